/*
 * Holds the push-binding values read from a JSON object. Each field falls back to an empty string
 * when its key is missing or JSON null, or when the object itself is null, so no getter returns
 * null.
 */
package com.yx129.bean;

import com.yx129.util.YxJsonUtil;

import org.json.JSONObject;

/**
 * 百度推送绑定信息
 */
public class BaiduKeyEntity {

    private String channelId;

    private String userId;

    private String appid;

    private String requestId;

    public BaiduKeyEntity(JSONObject json) {
        // The JSON keys are snake_case (channel_id, user_id, app_id, request_id). The Java fields
        // are camelCase.
        channelId = YxJsonUtil.getString(json, "channel_id", "");
        userId = YxJsonUtil.getString(json, "user_id", "");
        appid = YxJsonUtil.getString(json, "app_id", "");
        requestId = YxJsonUtil.getString(json, "request_id", "");
    }

    public String getChannelId() {
        return channelId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppid() {
        return appid;
    }

    public String getRequestId() {
        return requestId;
    }
}
