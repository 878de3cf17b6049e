/*
 * Installs itself as the process's default handler for uncaught exceptions. On a crash it logs the
 * stack trace and posts it to the server as JSON on a separate thread, together with the app
 * version code, OS release, device model and hospital id. It waits up to five seconds for that
 * thread, then hands the exception to whichever handler was the default before init. getInstance
 * returns the single lazily created instance. Call init with a Context before any crash, because
 * sendErrorLog reads mContext.
 */
package com.yx129.util;

import android.content.Context;
import android.os.Build;

import com.yx129.bean.YxHttpApi;
import com.yx129.context.YxApplication;

import org.json.JSONObject;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 捕获未处理的异常，把崩溃日志发送到服务端，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler crashHandler;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context mContext;

    public static synchronized CrashHandler getInstance() {
        if (crashHandler == null) {
            crashHandler = new CrashHandler();
        }
        return crashHandler;
    }

    public void init(Context context) {
        mContext = context;
        // This check stops a repeated init from recording this handler as its own previous
        // default. Without it, uncaughtException would call itself again and again.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        final String log = getStackTrace(ex);
        YxLog.e(TAG, log);
        // The post runs on its own thread, so the network call does not run on the crashing
        // thread. That thread may be the main thread, where Android forbids network access.
        Thread sender = new Thread() {
            public void run() {
                sendErrorLog(log);
            }
        };
        sender.start();
        try {
            // The join limits the wait to 5000 ms. If the post has not finished by then, the
            // previous handler still runs, and the log may never arrive.
            sender.join(5000);
        } catch (InterruptedException e) {
            YxLog.e(TAG, e.getMessage());
        }
        // When there was no previous default handler, nothing further is done with the exception
        // here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private String getStackTrace(Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    //发送错误日志
    private void sendErrorLog(String log) {
        HttpURLConnection conn = null;
        try {
            JSONObject json = new JSONObject();
            json.put("error", log);
            json.put("app_version", YxUtil.getAppVersion(mContext));
            json.put("system_version", Build.VERSION.RELEASE);
            json.put("model", Build.MODEL);
            json.put("hospital_id", YxApplication.getInstance().getHospitalId());
            // The endpoint is the application's host name followed by YxHttpApi.SEND_ERROR, joined
            // with no separator.
            conn = (HttpURLConnection) new URL(YxApplication.getInstance().getHostName()
                    + YxHttpApi.SEND_ERROR).openConnection();
            // Only the connect timeout is set. Together with the 5 s join, this keeps a dead host
            // from holding up the crash path.
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            // The body is encoded as UTF-8 to match the charset declared in the Content-Type
            // header.
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            // Reading the response code sends the request and waits for the status, which appears
            // in debug builds only.
            YxLog.d(TAG, "error_log response " + conn.getResponseCode());
        } catch (Exception e) {
            YxLog.e(TAG, "send error log failed " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
