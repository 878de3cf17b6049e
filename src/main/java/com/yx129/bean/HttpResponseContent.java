/*
 * A mutable holder for a server response body. content stays null until setContent is called.
 */
package com.yx129.bean;

/**
 * 服务端响应内容
 */
public class HttpResponseContent {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
