/*
 * Splash screen that waits ACTION_DELAY milliseconds, then sets the hospital id and API host on
 * the application singleton. It then routes to the guide screen on first launch, to auto-login
 * when saved credentials exist, or otherwise to the login screen. The delay runs through a Handler
 * that posts actRunable, and onDestroy removes it so routing does not start after the activity is
 * destroyed. isRuned keeps the runnable from routing twice.
 */
package com.yx129.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.yx129.R;
import com.yx129.bean.YxAppCfg;
import com.yx129.bean.YxCfgManager;
import com.yx129.context.YxApplication;
import com.yx129.handler.YxAutoLoginJsonHttpResponseHandler;
import com.yx129.util.YxUtil;

public class EntryActivity extends Activity {
	
	private final static String TAG = "EntryActivity";
	
	private Activity context;
	
	/**
	 * 启动等待时间
	 */
	private int ACTION_DELAY = 2000;
	/**
	 * 是否执行完毕
	 */
	private boolean isRuned = false;
	private Handler runActHandler = new Handler();
	/**
	 * 等待结束后进入下一界面
	 */
	private final Runnable actRunable = new Runnable() {
		public void run() {
			if (!isRuned) {
				isRuned = true;
				welcomeActFinished();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState); 
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.welcome_activity);
      startAct();  
      // Setting context after posting is still in time, because the runnable runs later on the
      // same main thread, after onCreate has returned.
      context=this;
    }
	/**
	 * 启动延时任务
	 */
	private void startAct() {
		runActHandler.postDelayed(actRunable, ACTION_DELAY);
	}

	/**
	 * 取消延时任务
	 */
	private void stopAct() {
		runActHandler.removeCallbacks(actRunable);
	}

	@Override
	protected void onDestroy() {
		stopAct();
		super.onDestroy();
	}

    /**
     * 欢迎界面结束事件
     */
    private void welcomeActFinished() {
    	stopAct();
        isRuned = false;
        YxAppCfg appCfg=new YxAppCfg();
        
        String hospitalId=this.getResources().getString(R.string.hospital_id);
        // Integer.valueOf throws NumberFormatException if the hospital_id string resource is not a
        // whole number.
        YxApplication.getInstance().setHospitalId(Integer.valueOf(hospitalId));
        /**
         * 测试环境修改服务器地址
         */
        if(YxApplication.getInstance().getVersion().contains("t")){
            Object hostnameobj=YxCfgManager.getYxCfgInstance().read("host","http://m.sample-host.example/api/minisite/");
            if(hostnameobj!=null){
                String hostname = String.valueOf(hostnameobj);
                YxApplication.getInstance().setHostName(hostname);
            }else{
                YxApplication.getInstance().setHostName("http://m.sample-host.example/api/minisite/");
            }
        }else{
        	YxApplication.getInstance().setHostName("http://m.sample-host.example/api/minisite/");
        }
        if(appCfg.getIsFirst()){
        	/** 
        	 * 第一次启动程序 引导界面
        	 */
            startActivity (new Intent(context,GuideActivity.class)); 
            // The flag is cleared after the guide is started, so later launches skip the guide and
            // go to auto-login or the login screen.
            appCfg.setIsFirst(false);
            this.finish();
        }else if(appCfg.getIsAutoLogin() && !YxUtil.isNull(appCfg.getAccount()) && !YxUtil.isNull(appCfg.getPassword())){
           /**
            * 自动登录，结果由handler进入主界面或登录界面，并关闭本界面
            */
            LoginActivity.login(this, appCfg.getAccount(), appCfg.getPassword(), new YxAutoLoginJsonHttpResponseHandler(this));
        }else{
           /**
            * 程序登录界面
            */
            startActivity(new Intent(this,LoginActivity.class));
            this.finish();           
        }
    }    
}
