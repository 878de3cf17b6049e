/*
 * Server base address and endpoint paths. Every constant except API_HOST and TERMS_INFO_URL is a
 * relative path with no scheme or host. TERMS_INFO_URL is built from API_HOST when the class
 * loads, so it stays on that host even when YxApplication.getHostName returns a different one.
 */
package com.yx129.bean;

public final class YxHttpApi {

    public static final String API_HOST = "https://m.hospital-app.example/api/minisite/";

    //退出登录接口
    public static final String LOGOUT = "api/index.php?action=login&fun=phone_logout";


    //判断是否有新版本
    public static final String GETAPPVERION = "api/index.php?action=base&fun=android_get_version";


    //提交坐标
    public static final String COMMITLOCATION = "api/index.php?action=base&fun=get_location";


    //打开消息页面后，请求服务是否还打开消息
    public static final String ISOPENMESG = "api/index.php?action=base&fun=open_message";


    //返回接口版本号
    public static final String COMMITAPPVERSION = "api/index.php?action=register&fun=get_system_version";


    //获取百度KEY
    public static final String PUSBBAIDUKEY = "api/index.php?action=base&fun=baidu_get_key";


    //发送错误日志
    public static final String SEND_ERROR = "api/index.php?action=base&fun=error_log";


    /**
     * Unlike the other paths, this one is a bare page name outside api/index.php, with no query
     * string.
     */
    public static final String FORGET_PWD = "forget_password.php";

    //注册
    public static final String REGISTER = "api/index.php?action=register&fun=phone_register";

    //发送验证码
    public static final String SENDCAPTCHA = "api/index.php?action=register&fun=send_code";

    //登录
    public static final String LOGIN = "api/index.php?action=login&fun=phone_login";

    /**
     * Evaluates to API_HOST followed directly by templates/agreement.html, because API_HOST
     * already ends in a slash.
     */
    public static final String TERMS_INFO_URL = API_HOST + "templates/agreement.html";


    public static final String GET_POTHO = "api/index.php?action=getClientPhoto";


}
