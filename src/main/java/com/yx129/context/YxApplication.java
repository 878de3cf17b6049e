/*
 * Process-wide application object. onCreate stores itself in a static for getInstance, creates the
 * location holder and starts the location service. That service's listener copies address,
 * province and city into the holder. onCreate then initializes the config manager and registers
 * the crash handler. The class also tracks opened activities so finishAll can close them together,
 * and it holds per-run values such as host, hospital id and home URL.
 */
package com.yx129.context;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.yx129.bean.Location;
import com.yx129.bean.YxCfgManager;
import com.yx129.bean.YxHttpApi;
import com.yx129.util.CrashHandler;
import com.yx129.util.YxLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品应用程序入口
 */

public class YxApplication extends FrontiaApplication {

    public String hospitalName;
    private String hostName;          //本次运行正在访问的服务器域名或IP地址
    private String version = null;    //版本号
    private String homeUrl;           //首页地址
    private int hospitalId = 0;      //医院ID


    //Activity
    public Activity currentActivty;   //当前Activity

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static YxApplication yxApplication;          //全局应用数据



    /**
     * addActivity appends without checking for duplicates, and only finishAll empties the list.
     */
    private List<Activity> listActivity = new ArrayList<Activity>();

    //定位服务
    private GetLocation getLocation;
    //定位信息
    private Location mLocation;


    @Override
    public void onCreate() {   //应用程序入口
        super.onCreate();
        yxApplication = this;
        // Created before the location service so that listener callbacks always write into an
        // existing object.
        mLocation = new Location();
        //实例化定位服务，程序运行时仅启动一次定位服务
        getLocation = new GetLocation(this, new MainLocationListenner());


        //初始化配置管理工具
        try {
            // A YxException here is only printed; startup goes on to register the crash handler.
            YxCfgManager.getYxCfgInstance().initSharedPreferences(getApplicationContext());
        } catch (YxException e) {
            e.printStackTrace();
        }

        //捕获崩溃日志
        CrashHandler crashHandler = CrashHandler.getInstance();
        //注册crashHandler
        crashHandler.init(this);
    }

    /**
     * Returns the live object the listener keeps updating, so callers see later fixes without
     * calling again.
     */
    public Location getLocation() {
        return mLocation;
    }

    public class MainLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored and the previous address, province and city are kept.
            if (location != null) {
                YxLog.d("YxApplication", location.getAddrStr());
                mLocation.setDetailAdr(location.getAddrStr());
                mLocation.setProvince(location.getProvince());
                mLocation.setCity(location.getCity());
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            // Same copy as onReceiveLocation, applied to point-of-interest results.
            if (poiLocation != null) {
                YxLog.d("YxApplication", poiLocation.getAddrStr());
                mLocation.setDetailAdr(poiLocation.getAddrStr());
                mLocation.setProvince(poiLocation.getProvince());
                mLocation.setCity(poiLocation.getCity());

            }
        }
    }

    public void addActivity(Activity ac) {
        // The most recently added activity becomes current, even if an earlier one is still on
        // screen.
        this.currentActivty = ac;
        listActivity.add(ac);
    }

    public List<Activity> getListActivity() {
        return listActivity;
    }

    //关闭退出应用
    public void finishAll() {
        if (listActivity != null && listActivity.size() > 0) {
            for (Activity ac : listActivity) {
                // Each finish is guarded on its own, so one failure does not stop the remaining
                // activities from closing.
                try {
                    ac.finish();
                } catch (Exception e) {
                    Log.d("", e.getMessage());
                }
            }
        }

        // Replaced rather than cleared, so a list obtained earlier from getListActivity still
        // holds the finished activities.
        listActivity = new ArrayList<Activity>();
    }

    public static YxApplication getInstance() {
        return yxApplication;
    }

    public Activity getCurrentActivity() {
        return currentActivty;
    }

    public String getHostName() {
        //版本名含"t"时使用设置的服务器地址
        if (getVersion().contains("t")) {
            return hostName;
        } else {
            return YxHttpApi.API_HOST;
        }
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }


    public String getVersion() {
        // Looked up once and cached; if the lookup throws, version stays null and the next call
        // tries again.
        if (version == null) {
            PackageManager manager = this.getPackageManager();
            PackageInfo info;
            try {
                info = manager.getPackageInfo(this.getPackageName(), 0);
                version = info.versionName;
            } catch (Exception e) {
                Log.e("", e.getMessage());
            }
        }
        return version;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setHospitalId(int hospitalId) {
        this.hospitalId = hospitalId;
    }

    public int getHospitalId() {
        return this.hospitalId;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String url) {
        homeUrl = url;
    }


}
