/*
 * Reads a named meta-data value from the application entry of this app's own manifest.
 */
package com.yx129.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 推送工具
 */
public class PushUtils {

    //读取AndroidManifest.xml中application的meta-data值
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // The result is null when the application has no meta-data at all, when the key is
            // absent, or when the stored value is not a String, because Bundle.getString returns
            // null for other types.
            return metaData == null ? null : metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package name, so this branch only guards the checked
            // exception.
            return null;
        }
    }
}
