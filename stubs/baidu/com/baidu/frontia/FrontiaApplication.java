package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for Baidu's Frontia SDK, which is not served here: a plain Application the app can extend.
 */
public class FrontiaApplication extends Application {
}
