/*
 * Typed accessors for app settings stored through the shared YxCfgManager instance, keyed by the
 * string constants declared here. Getters read with a default ("" for strings, false for most
 * flags, true for isFirst, 0 for ints) and cast the result. Each key must therefore have been
 * written with the matching type, or the cast throws ClassCastException. Instances hold no state;
 * every call goes to the manager, whose preferences YxApplication.onCreate initializes. The key
 * constants are not final, so reassigning one changes which stored entry its accessors use.
 */
package com.yx129.bean;

/**
 * App配置信息类
 */
public class YxAppCfg {


    // 输出日志到文件使能
    public static final Boolean IS_DEBUG2FILE = false;


    // 日志输出使能
    public static final Boolean IS_DEBUG = true;


    //APP版本更新的文件名
    public static final String APP_TEMP_NANE = "app_temp_name.apk";

    //app的临时路径
    public static final String APP_TEMP_DIR = "";


    //账号类型
    public static String ACCOUNT_TYPE = "account_type";


    //是否是第一次启动应用（默认为true）
    public static String IS_FIRST = "isFirst";


    //百度推送KEY
    public static String BAIDU_KEY = "baidu_key";


    //记住登录状态
    public static String IS_REMEMBER_LOGIN = "is_Rememer_login";


    //自动登录状态
    public static String IS_AUTO_LOGIN = "is_auto_login";


    //消息提示
    public static String IS_OPEN_MESSAGE = "is_open_message";


    //医院ID
    public static String HOSPITAL_ID = "hospital_id";

    //邮箱地址
    public static String EMAIL = "email";

    //账号
    public static String ACCOUNT = "account";

    //密码
    public static String PASSWORD = "password";

    //登录用户的信息
    public static String LOGIN_USER_INFO = "login_user_info";


    //登录时返回的数据
    public static String LOGIN_JSON = "login_json";

    //消息数量
    public static String MESSAGE_QUANTITY = "message_quantity";


    //账号ID
    public static String ACC_ID = "acc_id";

    /**
     * Shared path for string settings; get below pairs with it, reading with "" as the default.
     */
    private void set(String key, String value) {
        YxCfgManager.getYxCfgInstance().write(key, value);
    }

    /**
     * A key never written reads as "". A key written with a non-String value fails on this cast.
     */
    private String get(String key) {
        return (String) YxCfgManager.getYxCfgInstance().read(key, "");
    }

    public void setAccountType(String accountType) {
        set(ACCOUNT_TYPE, accountType);
    }

    public String getAccountType() {
        return get(ACCOUNT_TYPE);
    }

    public void setIsFirst(boolean isFirst) {
        YxCfgManager.getYxCfgInstance().write(IS_FIRST, isFirst);
    }

    /**
     * Defaults to true, so a fresh install reports a first launch until setIsFirst(false) has been
     * written.
     */
    public Boolean getIsFirst() {
        return (Boolean) YxCfgManager.getYxCfgInstance().read(IS_FIRST, true);
    }

    public void setBaiduKey(String baiduKey) {
        set(BAIDU_KEY, baiduKey);
    }

    public String getBaiduKey() {
        return get(BAIDU_KEY);
    }

    public void setIsRememberLogin(boolean isRememberLogin) {
        YxCfgManager.getYxCfgInstance().write(IS_REMEMBER_LOGIN, isRememberLogin);
    }

    public boolean getIsRememberLogin() {
        // Unboxes the stored Boolean into a primitive; with no entry, the default false is
        // returned.
        return (Boolean) YxCfgManager.getYxCfgInstance().read(IS_REMEMBER_LOGIN, false);
    }

    public void setIsAutoLogin(boolean isAutoLogin) {
        YxCfgManager.getYxCfgInstance().write(IS_AUTO_LOGIN, isAutoLogin);
    }

    public boolean getIsAutoLogin() {
        return (Boolean) YxCfgManager.getYxCfgInstance().read(IS_AUTO_LOGIN, false);
    }

    public void setIsOpenMessage(boolean isOpenMessage) {
        YxCfgManager.getYxCfgInstance().write(IS_OPEN_MESSAGE, isOpenMessage);
    }

    public boolean getIsOpenMessage() {
        return (Boolean) YxCfgManager.getYxCfgInstance().read(IS_OPEN_MESSAGE, false);
    }

    public void setHospitalId(int hospitalId) {
        YxCfgManager.getYxCfgInstance().write(HOSPITAL_ID, hospitalId);
    }

    public int getHospitalId() {
        // Reads back the int written by setHospitalId, boxed as Integer, or 0 when none has been
        // stored.
        return (Integer) YxCfgManager.getYxCfgInstance().read(HOSPITAL_ID, 0);
    }


    private YxCfgManager getCfgMan() {
        return YxCfgManager.getYxCfgInstance();
    }


    public void setEmail(String eamil) {
        getCfgMan().write(EMAIL, eamil);
    }

    /**
     * Reads the EMAIL key written by setEmail, with "" when unset.
     */
    public String getEamil() {
        return (String) getCfgMan().read(EMAIL, "");
    }

    public void setAccount(String account) {
        getCfgMan().write(ACCOUNT, account);
    }

    public String getAccount() {
        return (String) getCfgMan().read(ACCOUNT, "");
    }

    public void setPassword(String password) {
        getCfgMan().write(PASSWORD, password);
    }

    public String getPassword() {
        return (String) getCfgMan().read(PASSWORD, "");
    }

    public void setLoginUserInfo(String loginUserInfo) {
        getCfgMan().write(LOGIN_USER_INFO, loginUserInfo);
    }

    public String getLoginUserInfo() {
        return (String) getCfgMan().read(LOGIN_USER_INFO, "");
    }

    public void setMessageQuanitity(int messageQuanitity) {
        getCfgMan().write(MESSAGE_QUANTITY, messageQuanitity);
    }

    public int getMessageQuanitity() {
        // Same int-unboxing pattern as getHospitalId, under the MESSAGE_QUANTITY key.
        return (Integer) getCfgMan().read(MESSAGE_QUANTITY, 0);
    }


    public void setAcc_id(String acc_id) {
        getCfgMan().write(ACC_ID, acc_id);
    }

    /**
     * Stored under the ACC_ID key, separate from any User object's acc_id field.
     */
    public String getAcc_id() {
        return (String) getCfgMan().read(ACC_ID, "");
    }


}
