/*
 * Holds the logged-in account's id, phone and doctor or patient flag, plus the entries of the
 * "more" menu. The JSON constructor reads is_doctor, acc_id and a menu string, which it parses as
 * a JSON array into entries. setMoreDialogEntities always appends three fixed local entries,
 * about, exit and cancel, after whatever list it receives.
 */
package com.yx129.bean;

import com.yx129.util.YxJsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户,医生or患者
 */
public class User implements Serializable {

    //医生
    public static final String DOCTOR = "1";

    //患者
    public static final String PATIENT = "2";

    //医生or患者id
    private String acc_id = "";

    //手机号
    private String phone = "";

    //医生or患者标识
    private String is_doctor = "";

    //more的dialog 中的数据
    private List<MoreDialogEntity> moreDialogEntities = new ArrayList<MoreDialogEntity>();

    public User() {
    }

    /**
     * With a null json, the fields stay "" and the menu list stays empty, without the three fixed
     * entries. A menu value that is not JSON array text, such as "", makes new JSONArray throw
     * JSONException out of the constructor.
     */
    public User(JSONObject json) throws JSONException {
        if (json != null) {
            setIs_doctor(YxJsonUtil.getString(json, "is_doctor", ""));
            setAcc_id(YxJsonUtil.getString(json, "acc_id", ""));
            String menu = YxJsonUtil.getString(json, "menu", "");

            if (moreDialogEntities.size() == 0) {
                setMoreDialogEntities(MoreDialogEntity.constructArrayList(new JSONArray(menu)));
            }
        }
    }

    public String getAcc_id() {
        return acc_id;
    }

    public void setAcc_id(String acc_id) {
        this.acc_id = acc_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIs_doctor() {
        return is_doctor;
    }

    public void setIs_doctor(String is_doctor) {
        this.is_doctor = is_doctor;
    }

    public List<MoreDialogEntity> getMoreDialogEntities() {
        return moreDialogEntities;
    }

    /**
     * Appends to the caller's list in place and then keeps that same list. Example: a server menu
     * of 2 entries becomes 5, ending with about, exit and cancel in that order. Calling this twice
     * on one list adds the three entries twice.
     */
    public void setMoreDialogEntities(List<MoreDialogEntity> moreDialogEntities) {
        //加入"关于"
        MoreDialogEntity about_entity = new MoreDialogEntity();
        about_entity.setTitle("关于");
        about_entity.setUrl("about");
        moreDialogEntities.add(about_entity);

        //加入"退出登录"
        MoreDialogEntity exit_Entity = new MoreDialogEntity();
        exit_Entity.setUrl("exit");
        exit_Entity.setTitle("退出登录");
        moreDialogEntities.add(exit_Entity);

        //加入“取消”
        MoreDialogEntity cancel_Entity = new MoreDialogEntity();
        cancel_Entity.setUrl("cancel");
        cancel_Entity.setTitle("取消");
        moreDialogEntities.add(cancel_Entity);
        this.moreDialogEntities = moreDialogEntities;
    }

}
