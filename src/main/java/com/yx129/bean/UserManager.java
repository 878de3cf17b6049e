/*
 * Keeps the logged-in user in one static field shared by the whole process. It is null until
 * setLoginUserInfo runs, and any caller can replace or clear it.
 */
package com.yx129.bean;

/**
 * 当前登录用户
 */
public class UserManager {

    private static User loginUserInfo;

    public static User getLoginUserInfo() {
        return loginUserInfo;
    }

    public static void setLoginUserInfo(User user) {
        loginUserInfo = user;
    }
}
