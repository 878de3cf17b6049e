/*
 * Carries a request's content type, its text content and its image name-value pairs. The shown
 * code has only getters, so a new instance, like the one the HTTP test posts, has contentType 0
 * and null content and imgPairs.
 */
package com.yx129.bean;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * 请求参数：1 文本字符串，2 图片文件键值对
 */
public class RequestParams {

    private int contentType;

    private String content;

    private List<NameValuePair> imgPairs;

    public int getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    public List<NameValuePair> getImgPairs() {
        return imgPairs;
    }
}
