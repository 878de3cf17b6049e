/*
 * A menu entry of title and URL. constructArrayList builds the entries from a server JSON array of
 * objects. The class is Serializable, so a list of entries can be passed in an Intent or Bundle.
 */
package com.yx129.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * "更多"菜单项
 */
public class MoreDialogEntity implements Serializable {

    /**
     * Both fields start as empty strings, so an entry that is never set gives "" rather than null.
     */
    private String title = "";

    private String url = "";

    //由服务端返回的菜单数组[{title,url}]构造
    public static List<MoreDialogEntity> constructArrayList(JSONArray array) throws JSONException {
        List<MoreDialogEntity> list = new ArrayList<MoreDialogEntity>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            MoreDialogEntity entity = new MoreDialogEntity();
            entity.setTitle(item.optString("title", ""));
            entity.setUrl(item.optString("url", ""));
            list.add(entity);
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
