package com.yx129.bean;

/**
 * 当前登录用户
 */
public class UserManager {

    private static UserManager userManager;

    private static User loginUserInfo;

    public static synchronized UserManager getInstance() {
        if (userManager == null) {
            userManager = new UserManager();
        }
        return userManager;
    }

    public static User getLoginUserInfo() {
        return loginUserInfo;
    }

    public static void setLoginUserInfo(User user) {
        loginUserInfo = user;
    }
}
