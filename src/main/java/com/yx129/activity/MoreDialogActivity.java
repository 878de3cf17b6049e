/*
 * Shows a menu whose entries come from the logged-in user's info and acts on the tapped entry by
 * its url string: an about dialog, logout, closing, "saomiao", a 1002 result for "clean", or
 * loading the url through the caller's IWebViewLoad. The static start() stores the title and
 * callback in static fields that initView and the item listener read later. The launch only runs
 * after start() returns, so fields set after startActivityForResult are still in place when
 * onCreate runs. The instance registers itself with YxApplication during init.
 */
package com.yx129.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yx129.R;
import com.yx129.adpater.MoreDialogAdapter;
import com.yx129.bean.MoreDialogEntity;
import com.yx129.bean.UserManager;
import com.yx129.bean.YxAppCfg;
import com.yx129.bean.YxHttpApi;
import com.yx129.context.YxApplication;
import com.yx129.handler.IWebViewLoad;
import com.yx129.handler.YxJsonHttpResponseHandler;
import com.yx129.net.YxHttpUtil;
import com.yx129.util.YxUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreDialogActivity extends Activity implements View.OnClickListener{
	private Activity mContext;
	private MoreDialogAdapter adapter;
	private List<MoreDialogEntity> dataArrayList = new ArrayList<MoreDialogEntity>();
	private YxApplication mExitAllActivity;
	/**
	 * Set by start() and cleared in onDestroy. Because it is static, it is shared by every
	 * instance.
	 */
	private static Context fromContext; 
	private static IWebViewLoad webViewLoad;
    /**
     * An empty string keeps the layout's default heading. Being static, a title stays in place for
     * later launches until start() sets another one.
     */
    private static String mTitle = ""; 
    
	public static void start(Activity mContext,String title,IWebViewLoad iWebViewLoad){
		fromContext=mContext;
		Intent intent = new Intent(mContext,MoreDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1001. For the "clean" entry the caller receives resultCode 1002 under this
		// request code.
		mContext.startActivityForResult(intent,1001);
		webViewLoad=iWebViewLoad;
		mTitle = title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Reuses PhotoActivity's layout, which supplies the list, the back button and the heading
		// view.
		setContentView(R.layout.photo_activity);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fromContext = null;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_select_back:
				finish();
				break;
			default:
				break;
		}
	}
	
	public void init(){
		mContext = this;
		initExitActivity();
		initView();
	}
	
	@SuppressWarnings("deprecation")
	public void initView(){
		ListView listView = (ListView) findViewById(R.id.select_listview);
		Button btn_select_back = (Button)findViewById(R.id.btn_select_back);
		btn_select_back.setOnClickListener(this);
		if(!mTitle.equals("")){
			TextView txt_upapp_content = (TextView)findViewById(R.id.txt_upapp_content);
			txt_upapp_content.setText(mTitle);
		}
		adapter = new MoreDialogAdapter(mContext);
		// Replaces the empty initial list. The item listener indexes this same field, so positions
		// match the adapter's rows.
		dataArrayList = UserManager.getLoginUserInfo().getMoreDialogEntities();
		adapter.setData(dataArrayList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> ad, View view, int item, long position) {
				// The entry's url doubles as a command. The fixed keywords are checked first, and
				// anything else is treated as a page to load.
				if (dataArrayList.get(item).getUrl().equals("about")) {
					showAbout();
				} else if (dataArrayList.get(item).getUrl().equals("exit")) {
				    YxUtil.showToast(mContext, "退出登录成功");
				    YxAppCfg config = new YxAppCfg();
				    config.setIsAutoLogin(false);
					// LoginActivity is started before logout(). logout() still reads the current
					// user's acc_id before clearing it.
					startActivity(new Intent(mContext, LoginActivity.class));
					
					logout();
					finish();
				} else if (dataArrayList.get(item).getUrl().equals("cancel")) {
					finish();
				} else if (dataArrayList.get(item).getUrl().equals("saomiao")) {
					MipcaActivityCapture.start(mContext, webViewLoad);
					finish();
				} else if (dataArrayList.get(item).getUrl().equals("clean")) {
					// Closing with resultCode 1002 tells the caller, through onActivityResult for
					// request 1001, that "clean" was chosen.
					setResult(1002);
					finish();
				} else {
					// Without a network the menu stays open, so the user can retry.
					if (YxUtil.isNetworkAvailable(mContext)) {
						webViewLoad.webViewLoadUrl(dataArrayList.get(item).getUrl());
						finish();
					} else {
						YxUtil.showToast(mContext, "请检查网络链接是否正常，稍后再试");
					}
				}
			}
		});
	}

	private void clearCacheFolder() {
		// Sets resultCode 1001, which is distinct from the 1002 used by the "clean" entry.
		setResult(1001);
	}
	
	/*退出账号*/
	private void logout(){
		String url = YxApplication.getInstance().getHostName() + YxHttpApi.LOGOUT;
		JSONObject jsonObject = new JSONObject();
		StringEntity entity;
		 try {
			// acc_id must be read before setLoginUserInfo(null) on the next lines, because after
			// that the user info is gone. The JSON body is then sent as a POST to the host's
			// LOGOUT path.
			jsonObject.put("acc_id", UserManager.getLoginUserInfo().getAcc_id());
			entity = new StringEntity(jsonObject.toString());
			UserManager.setLoginUserInfo(null);
			YxHttpUtil.getClient().post(mContext, url,entity,"UTF-8",new YxJsonHttpResponseHandler(MoreDialogActivity.this));
		 } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		 } catch (JSONException e) {
			e.printStackTrace();
		 }
	}
	
	private void initExitActivity(){
		YxApplication exitAllActivity = (YxApplication) getApplication();
		// Adds this activity to the application's tracked activities.
		exitAllActivity.addActivity(mContext);
		mExitAllActivity = (YxApplication) getApplicationContext();
	}
	
	private void showAbout() {
		try {
			View v = LayoutInflater.from(this).inflate(R.layout.about, null);
			TextView textView = (TextView) v.findViewById(R.id.version);
			textView.setText("版本号:" + YxUtil.getAppVersionName(this));
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					// Confirming the about dialog also closes the menu activity underneath it.
					finish();
				}
			});
			b.setTitle("关于");
			AlertDialog aboutDialog = b.create();
			// Zero spacing lets the inflated about layout fill the dialog.
			aboutDialog.setView(v, 0, 0, 0, 0);
			aboutDialog.show();
		} catch (Exception e) {
		}
	}
	
}
