/*
 * Static helpers shared by the screens: a blank-string test, short toasts, a connectivity check,
 * one progress dialog, a confirmation dialog, package version lookups, an update check against the
 * server and APK installation. The progress dialog lives in one static field, so at most one
 * helper-made dialog is open at a time. Each show closes the previous dialog first, and
 * closePrompt clears the field. getFinalAppVersion asks the version API asynchronously and opens
 * UpdateAppActivity only when the server reports success with a higher version code.
 */
package com.yx129.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.yx129.R;
import com.yx129.activity.UpdateAppActivity;
import com.yx129.bean.NetStatus;
import com.yx129.bean.YxHttpApi;
import com.yx129.context.YxApplication;
import com.yx129.net.YxHttpUtil;

import org.json.JSONObject;

import java.io.File;

/**
 * 通用工具：提示框、网络状态、版本信息、安装更新
 */
public class YxUtil {

    private static final String TAG = "YxUtil";

    //当前显示的等待框
    private static ProgressDialog progressDialog;

    public static boolean isNull(String str) {
        // Whitespace-only text counts as empty, so " " is treated the same as null. LoginTest
        // relies on this when it refuses a blank password.
        return str == null || str.trim().length() == 0;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or a network that is not connected, gives false.
        return info != null && info.isConnected();
    }

    public static void netWorkUnWorkToast(Context context) {
        showToast(context, context.getString(R.string.netWorkUnWorkWarning));
    }

    public static void loadPrompt(Context context) {
        loadPrompt(context, "请稍候…");
    }

    public static void loadPrompt(Context context, String msg) {
        showProgress(context, "提示", msg);
    }

    public static void loadPromptNotTitle(Context context) {
        loadPromptNotTitle(context, "请稍候…");
    }

    public static void loadPromptNotTitle(Context context, String msg) {
        showProgress(context, null, msg);
    }

    private static void showProgress(Context context, String title, String msg) {
        // Closing first means a second loadPrompt replaces the open dialog instead of stacking
        // another one over it.
        closePrompt();
        progressDialog = new ProgressDialog(context);
        if (title != null) {
            progressDialog.setTitle(title);
        }
        progressDialog.setMessage(msg);
        // The dialog is cancelable, so Back can dismiss it. The field still points at it until
        // closePrompt runs.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public static void closePrompt() {
        if (progressDialog != null) {
            // An exception from dismiss is only logged, for example when the owning window is
            // already gone. The field is cleared either way.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                YxLog.d(TAG, e.getMessage());
            }
            progressDialog = null;
        }
    }

    public static void promptDialog(Activity activity, String msg,
                                    DialogInterface.OnClickListener okListener) {
        // The negative button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg)
                .setPositiveButton(R.string.ok_zh, okListener)
                .setNegativeButton(R.string.menu_cancel, null).show();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails, getAppVersion gives 0 and getAppVersionName gives "".
            return null;
        }
    }

    public static int getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    //向服务端查询最新版本，有更新时打开更新界面
    public static void getFinalAppVersion(final Context context) {
        // The extra parameters start with '&', so YxHttpApi.GETAPPVERION must already end inside a
        // query string. For example, version 14 and hospital 5 append
        // "&app_version=14&hospital_id=5".
        String url = YxApplication.getInstance().getHostName() + YxHttpApi.GETAPPVERION
                + "&app_version=" + getAppVersion(context)
                + "&hospital_id=" + YxApplication.getInstance().getHospitalId();
        YxHttpUtil.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject ret) {
                // Both conditions must hold. For example, a server version of 15 against a local
                // 14 opens the update screen, while 14 against 14 does nothing. A missing field
                // reads as 0.
                if (YxJsonUtil.getInt(ret, NetStatus.CODE, 0) == NetStatus.SUCCESS
                        && YxJsonUtil.getInt(ret, NetStatus.VERSION, 0) > getAppVersion(context)) {
                    Intent intent = new Intent(context, UpdateAppActivity.class);
                    // The server's message and package URL are passed on, defaulting to "" when
                    // absent.
                    intent.putExtra(NetStatus.INFORMATION, YxJsonUtil.getString(ret, NetStatus.INFORMATION, ""));
                    intent.putExtra(NetStatus.URL, YxJsonUtil.getString(ret, NetStatus.URL, ""));
                    context.startActivity(intent);
                }
            }
        });
    }

    public static void installApp(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets a Context that is not an Activity start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
