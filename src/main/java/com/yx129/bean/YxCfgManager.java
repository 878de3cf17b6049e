/*
 * Provides one lazily created, process-wide instance that stores typed settings in the private
 * SharedPreferences file yx_cfg. Call initSharedPreferences with a non-null Context before write
 * or read, because both use the preferences field without checking it. write chooses the put
 * method from the runtime type of the value. read chooses the get method from the type of the
 * default.
 */
package com.yx129.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.yx129.context.YxException;

/**
 * 配置管理工具，配置项保存在SharedPreferences中
 */
public class YxCfgManager {

    private static final String CFG_NAME = "yx_cfg";

    private static YxCfgManager yxCfgManager;

    private SharedPreferences preferences;

    /**
     * The method is synchronized, so two threads that make the first call together still get a
     * single instance.
     */
    public static synchronized YxCfgManager getYxCfgInstance() {
        if (yxCfgManager == null) {
            yxCfgManager = new YxCfgManager();
        }
        return yxCfgManager;
    }

    public void initSharedPreferences(Context context) throws YxException {
        if (context == null) {
            throw new YxException("配置初始化失败：context为空");
        }
        // Calling this again simply re-fetches the same named file.
        preferences = context.getSharedPreferences(CFG_NAME, Context.MODE_PRIVATE);
    }

    //按值的类型保存
    public void write(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as text. For example, a Double 1.5 is saved as "1.5" and
            // comes back from read as a String. A null value goes to putString with null, which
            // SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    //按默认值的类型读取，未保存时返回默认值
    public Object read(String key, Object defValue) {
        // This check returns a missing key's default object unchanged, including null, without
        // touching any getter.
        if (!preferences.contains(key)) {
            return defValue;
        }
        // The default must have the same type the key was stored with. For example, reading a
        // stored Integer with a Long default makes getLong throw ClassCastException.
        if (defValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return preferences.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return preferences.getFloat(key, (Float) defValue);
        }
        // A String or null default reads the value as a String, which again requires the key to
        // hold a String.
        return preferences.getString(key, defValue == null ? null : String.valueOf(defValue));
    }
}
