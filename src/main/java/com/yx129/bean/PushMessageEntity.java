/*
 * Reads a push payload's url and callback through YxJsonUtil. Both default to an empty string, so
 * callers test for an empty string rather than null to tell which kind of message arrived.
 */
package com.yx129.bean;

import com.yx129.util.YxJsonUtil;

import org.json.JSONObject;

/**
 * 推送消息：有url时打开该页面，否则调用页面的js回调
 */
public class PushMessageEntity {

    private String url;

    private String callback;

    public PushMessageEntity(JSONObject json) {
        url = YxJsonUtil.getString(json, "url", "");
        callback = YxJsonUtil.getString(json, "callback", "");
    }

    public String getUrl() {
        return url;
    }

    public String getCallback() {
        return callback;
    }
}
