/*
 * Wraps one static AsyncHttpClient that every caller in the process shares, with a 20-second
 * timeout set once when the class loads. get and post hand requests straight to that client, and
 * post always labels the entity as application/json. setWebViewSettings turns on JavaScript and
 * DOM storage, uses default caching, and appends the app's version name to the WebView's user
 * agent.
 */
package com.yx129.net;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.yx129.util.YxUtil;

import org.apache.http.HttpEntity;

/**
 * 异步网络请求工具，全局共用一个AsyncHttpClient
 */
public class YxHttpUtil {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        // The timeout is in milliseconds, so 20000 is 20 seconds. It applies to every request made
        // through this shared client.
        client.setTimeout(20000);
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

    public static void get(String url, AsyncHttpResponseHandler handler) {
        client.get(url, handler);
    }

    public static void post(Context context, String url, HttpEntity entity,
                            AsyncHttpResponseHandler handler) {
        // The context argument ties the request to that context inside the library. The content
        // type is fixed whatever the entity holds.
        client.post(context, url, entity, "application/json", handler);
    }

    //网页中的js、本地存储及缓存设置
    public static void setWebViewSettings(WebSettings settings, Activity activity) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The result is the existing agent string plus " yxApp/" and the versionName. If the
        // package lookup fails, getAppVersionName gives "" and the suffix ends at "yxApp/".
        settings.setUserAgentString(settings.getUserAgentString() + " yxApp/"
                + YxUtil.getAppVersionName(activity));
    }
}
