/*
 * Opens UpdateAppActivity with a fixed confirmation prompt and the package URL the page gave. Call
 * setSystemPropActivity before update, because update starts the screen from that Activity.
 */
package com.yx129.util;

import android.app.Activity;
import android.content.Intent;

import com.yx129.activity.UpdateAppActivity;
import com.yx129.bean.NetStatus;

/**
 * 网页发起的安装包更新
 */
public class SystemProp {

    private Activity activity;

    public void setSystemPropActivity(Activity activity) {
        this.activity = activity;
    }

    //打开更新界面，确认后下载并安装url处的安装包
    public void update(String version, String url) {
        Intent intent = new Intent(activity, UpdateAppActivity.class);
        // The INFORMATION and URL extras use the same keys that YxUtil.getFinalAppVersion puts in
        // the Intent it builds for this screen.
        intent.putExtra(NetStatus.INFORMATION, "是否下载并安装新版本？");
        intent.putExtra(NetStatus.URL, url);
        activity.startActivity(intent);
    }
}
