/*
 * Shows the app's main screen as a WebView with a native top bar (title, back/refresh button,
 * "more" button). The start page comes from Intent extras, and loads from setup, push redirects,
 * reload clicks, onStart and webViewLoadUrl all go through
 * YxWebViewClient.shouldOverrideUrlLoading, which applies the network check, the reload panel and
 * the photo hook. Each page start runs setPageTitle, which updates the top bar from the URL. Pages
 * call back through JsInterface, registered as "partner4java", for camera, downloads, date
 * picking, dialing, logout and voice playback. A broadcast receiver handles push redirects and
 * Home/recent-apps presses. Shared state includes currentAccessUrl, homeUrl, isBackGround and one
 * MediaPlayer.
 */
package com.yx129.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.yx129.R;
import com.yx129.bean.BaiduKeyEntity;
import com.yx129.bean.PushMessageEntity;
import com.yx129.bean.User;
import com.yx129.bean.UserManager;
import com.yx129.bean.YxAppCfg;
import com.yx129.bean.YxHttpApi;
import com.yx129.context.GetLocation;
import com.yx129.context.YxApplication;
import com.yx129.handler.IWebViewLoad;
import com.yx129.handler.YxJsonHttpResponseHandler;
import com.yx129.net.YxHttpUtil;
import com.yx129.push.PushUtils;
import com.yx129.util.ImageDownLoad;
import com.yx129.util.SystemProp;
import com.yx129.util.YxLog;
import com.yx129.util.YxUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener,IWebViewLoad{

	private static final String TAG = "MainActivity";

	/**
	 * Passed to PhotoActivity.start when a page URL asks for a client photo.
	 */
	private static final int FILE_SELECTED = 0;

	private Activity mContext;

	private ContentView cView;

	/**
	 * Run for the Back key and the top back button. If the page defines a global object Y, it
	 * calls Y.appBack.go(). Otherwise it calls goback() on the injected "partner4java" interface,
	 * which ends in jsCallGoback.
	 */
	private final String jsCallback = "javascript: if(typeof Y =='object'){Y.appBack.go()} else {partner4java.goback()}";

	/**
	 * Start page from the "homeUrl" extra. setPageTitle keeps its part up to ".php" to decide when
	 * the back button is hidden.
	 */
	private String homeUrl = "";

	private YxWebViewClient webViewClient;

	private MediaPlayer mediaPlayer;

	/**
	 * Base directory on external storage. play() caches downloaded voice files under a subfolder
	 * named by the account id.
	 */
	private final String voiceDirect = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/yx/";

	/**
	 * Last URL seen by setPageTitle or set by a push broadcast. onStart reloads it after the app
	 * returns from the background.
	 */
	private String currentAccessUrl = "";

	/**
	 * True only until the first setPageTitle run, so the patient_fill_detail.php rule applies to
	 * the first page after start.
	 */
	private boolean isLogin = true;

	private boolean isMsg = false;

	/**
	 * Set in onPageStarted and paired with endTime in onPageFinished to log each page's load time.
	 */
	private long startTime;

	private long endTime;

	private String address = "";

	protected Handler handler = new Handler();

	/**
	 * Set by exit() and by Home/recent-apps broadcasts, cleared in onStart after the current page
	 * is reloaded.
	 */
	private boolean isBackGround;

	private final YxAppCfg appCfg = new YxAppCfg();

	private GetLocation getLocation;

	/**
	 * Filled in init only for a logged-in user and returned to pages by
	 * getDisplayWidth/getDisplayHeigth. Both stay 0 if the Display query throws.
	 */
	private int displayWidth;

	private int displayHeight;

	private ArrayList<String> urlList;

	/**
	 * Cleared at each navigation through the client, set on SSL or load errors.
	 */
	private boolean isError;

	/**
	 * Long-pressing the back button sends the app to the home screen instead of navigating.
	 * Returning false leaves the long press unconsumed.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			exit();
			return false;
		}
	};
	/**
	 * Posted from init for a logged-in user. With a non-empty account id it reads the push key
	 * config and starts PushManager with the "api_key" manifest metadata. Any exception shows a
	 * failure toast instead of crashing.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			if (UserManager.getLoginUserInfo() != null
					&& UserManager.getLoginUserInfo().getAcc_id() != null
					&& !UserManager.getLoginUserInfo().getAcc_id().equals("")) {
				try {
					appCfg.getBaiduKey();
					PushManager.startWork(getApplicationContext(),
							0,
							PushUtils.getMetaValue(getApplicationContext(),
									"api_key"));
				} catch (Exception e) {
					Log.d("",e.getMessage());
					YxUtil.showToast(mContext, "获取推送数据失败:user_id not null");
				}
			} else {
				YxLog.d(TAG, "get baidu key faile, relogin");
			}
		}

		// Builds a JSON body with acc_id and the channel, user, app and request ids parsed from
		// the stored push config. It posts the body as UTF-8 to the PUSBBAIDUKEY endpoint.
		private void pushBaiduKey() {
			String apiUrl = YxApplication.getInstance().getHostName()
					+ YxHttpApi.PUSBBAIDUKEY;
			YxLog.d(TAG, "-----pusbBaidukey  apiUrl : " + apiUrl);
			JSONObject jsonObject = new JSONObject();
			try {
				BaiduKeyEntity baiduKeyEntity = new BaiduKeyEntity(
						new JSONObject(appCfg.getBaiduKey()));
				if (baiduKeyEntity == null) {
					YxLog.d(TAG, "get baidu key fail!");
				} else {
					jsonObject.put("acc_id", UserManager.getLoginUserInfo()
							.getAcc_id());
					jsonObject.put("channel_id", baiduKeyEntity.getChannelId());
					jsonObject.put("user_id", baiduKeyEntity.getUserId());
					jsonObject.put("app_id", baiduKeyEntity.getAppid());
					jsonObject.put("request_id",
							baiduKeyEntity.getRequestId());
					StringEntity entity = new StringEntity(
							jsonObject.toString(), "UTF-8");
					YxHttpUtil.getClient().post(
							mContext,
							apiUrl,
							entity,
							"UTF-8",
							new YxJsonHttpResponseHandler(mContext));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created on the UI thread with the activity, so runnables posted here run on the main thread.
	 * JS interface calls and the delayed version commit rely on that.
	 */
	public Handler mHandler = new Handler();

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate. It must run even when init finished the
		// activity early, and it does, because registration happens before init.
		unregisterReceiver(mRecevier);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);
		mContext = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.baiud.pushdemo.action.MESSAGE");
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mRecevier, filter);
		init();
		setView();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				YxUtil.getFinalAppVersion(mContext);
				commintAppVersion();
			}
		}, 2000);

	}

	@Override
	protected void onStart() {
		// On return from the home screen, the page the user was on is reloaded through the client
		// (not homeUrl), provided a home URL was given.
		if (isBackGround) {
			if (homeUrl != null && homeUrl.length() > 0 && webViewClient != null) {
				webViewClient.shouldOverrideUrlLoading(cView.web_main_web,
						currentAccessUrl);
			}
		}
		isBackGround = false;
		super.onStart();
	}

	
	/**
	 * Binds every view and reads the launch extras. Push setup, screen size capture and
	 * registration with the application happen only when a user with acc_id and is_doctor is
	 * logged in. Otherwise it opens LoginActivity and finishes.
	 */
	private void init() {
		mContext = this;
		urlList = new ArrayList<String>();
		cView = new ContentView();
		cView.txt_pubtop_title = (TextView) this
				.findViewById(R.id.txt_pubtop_title);
		cView.btn_pubtop_back = (Button) this
				.findViewById(R.id.btn_pubtop_back);
		cView.btn_pubtop_back
				.setOnLongClickListener(longClickListener);
		// Hidden until setPageTitle decides, from the first page, whether to show back or refresh.
		cView.btn_pubtop_back.setVisibility(View.GONE);
		cView.btn_main_exit = (Button) this.findViewById(R.id.btn_main_exit);
		cView.web_main_web = (WebView) this.findViewById(R.id.web_main_web);
		cView.progressbar = (ProgressBar) this.findViewById(R.id.progressbar);
		cView.ll_reload = findViewById(R.id.ll_reload);
		cView.tv_error = (TextView) findViewById(R.id.tv_error);
		cView.layout_main_top = findViewById(R.id.layout_main_top);
		homeUrl = getIntent().getStringExtra("homeUrl");
		// Defaults to "" so setView falls back to homeUrl when no page was requested.
		currentAccessUrl = getIntent().getStringExtra("currentAccessUrl") != null ? getIntent()
				.getStringExtra("currentAccessUrl") : "";
		isMsg = getIntent().getBooleanExtra("isMsg", false);
		if (UserManager.getLoginUserInfo() != null
				&& UserManager.getLoginUserInfo().getAcc_id() != null
				&& UserManager.getLoginUserInfo().getIs_doctor() != null) {
			handler.post(runnable);
			try {
				Display display = mContext.getWindowManager()
						.getDefaultDisplay();
				displayWidth = display.getWidth();
				displayHeight = display.getHeight();
			} catch (Exception e) {

			}
			initExitActivity();
		} else {
			YxLog.d(TAG, "accid is invalidate ,need to login!");
			startActivity(new Intent(mContext, LoginActivity.class));
			YxUtil.showToast(mContext, getString(R.string.need_relogin));
			finish();
		}
	}

	/**
	 * Configures the WebView, its clients and the JS bridge, then loads the first page. Calling
	 * shouldOverrideUrlLoading directly makes the first load go through the same network check and
	 * photo hook as later ones.
	 */
	private void setView() {
		try {
			cView.txt_pubtop_title.setText("首页");
			cView.btn_main_exit.setVisibility(View.VISIBLE);
			cView.btn_pubtop_back.setOnClickListener(this);
			cView.btn_main_exit.setOnClickListener(this);
			webViewClient = new YxWebViewClient();
			YxHttpUtil.setWebViewSettings(
					cView.web_main_web.getSettings(), this);
			cView.web_main_web.setWebViewClient(webViewClient);
			cView.web_main_web.setWebChromeClient(new MYWebChromeClient());
			JsInterface js = new JsInterface();
			// This name must match the fallback call in jsCallback.
			cView.web_main_web.addJavascriptInterface(js,
					"partner4java");
			if (YxUtil.isNetworkAvailable(mContext)) {
				if (currentAccessUrl != null && !currentAccessUrl.equals("")) {
					YxLog.d(TAG, "url : " + currentAccessUrl);
					webViewClient.shouldOverrideUrlLoading(
							cView.web_main_web, currentAccessUrl);
				} else {
					webViewClient
							.shouldOverrideUrlLoading(cView.web_main_web,
									homeUrl);
				}
			} else {
				YxUtil.showToast(mContext, "请检查网络链接是否正常，稍后再试");
			}
		} catch (Exception e) {
			Log.d("",e.getMessage());
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pubtop_back:
			if (!"首页".equalsIgnoreCase(cView.txt_pubtop_title.getText()
					.toString())
					|| !User.DOCTOR.equals(UserManager.getLoginUserInfo()
							.getIs_doctor())) {
				cView.web_main_web
						.loadUrl(jsCallback);
			} else {
				cView.web_main_web.reload();
			}
			break;
		case R.id.btn_main_exit:
			MoreDialogActivity.start(mContext, "更多", this);
			break;
		}
	}

	/**
	 * Holds the views looked up once in init, so the rest of the class reaches them through cView.
	 */
	private class ContentView {
		private TextView txt_pubtop_title;
		private Button btn_pubtop_back;
		private ProgressBar progressbar;
		private Button btn_main_exit;
		private WebView web_main_web;
		private View ll_reload;
		private TextView tv_error;
		private View layout_main_top;
	}

	/**
	 * Does not finish the activity. It starts the home launcher and flags isBackGround, so onStart
	 * reloads currentAccessUrl when the user comes back.
	 */
	public void exit() {
		isBackGround = true;
		Intent MyIntent = new Intent(Intent.ACTION_MAIN);
		MyIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(MyIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are always consumed and handed to the page script. Other keys get the
		// default handling.
		boolean return_val = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			cView.web_main_web
					.loadUrl(jsCallback);
			return_val = true;
		} else {
			return_val = super.onKeyDown(keyCode, event);
		}
		return return_val;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							String photo = intent.getStringExtra("photo");
							String js = "javascript:uploadBase64MedicalRecord("
									+ "'" + photo + "')";
							cView.web_main_web.loadUrl(js);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				};
				if(intent != null){
					if(intent.hasExtra("photo")){
						handler.post(runnable);
					}	
				}			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class YxWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			YxLog.d(TAG, "shouldOverrideUrlLoading url : " + url);
			isError = false;
			try {
				if (YxUtil.isNetworkAvailable(mContext)) {
					cView.ll_reload.setVisibility(View.GONE);
					cView.web_main_web.setVisibility(View.VISIBLE);
					// The progress bar is hidden again in onPageFinished or in either error
					// callback.
					cView.progressbar.setVisibility(View.VISIBLE);
					if (url.contains("?action=getClientPhoto")) {
						PhotoActivity.start(mContext, currentAccessUrl, FILE_SELECTED);
					} else {
						cView.web_main_web.loadUrl(url);
					}
				} else {
					cView.ll_reload.setVisibility(View.VISIBLE);
					cView.ll_reload.setOnClickListener(new Reload(url));
					cView.tv_error.setText(getResources().getString(
							R.string.netWorkUnWork));
				}
			} catch (Exception e) {
				Log.d("",e.getMessage());
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, final String url,
				Bitmap favicon) {
			startTime = System.currentTimeMillis();
			if (YxUtil.isNetworkAvailable(mContext)) {
				setPageTitle(view, url);
				super.onPageStarted(view, url, favicon);
			} else {
				YxUtil.showToast(mContext, "无法与服务器通讯，请连接到移动数据或wifi");
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			cView.progressbar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
			endTime = System.currentTimeMillis();
			Log.d("com.yx129", "=====time=====" + (endTime - startTime) + "ms");
			msgMethod();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			cView.progressbar.setVisibility(View.GONE);
			handler.cancel();
			isError = true;
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			cView.progressbar.setVisibility(View.GONE);
			cView.ll_reload.setVisibility(View.VISIBLE);
			cView.ll_reload.setOnClickListener(new Reload(failingUrl));
			cView.tv_error.setText(getResources()
					.getString(R.string.errorWork));
			cView.web_main_web.setVisibility(View.GONE);
			isError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Hands any WebView download to whatever app handles ACTION_VIEW for the URL, instead of
	 * downloading in-app.
	 */
	private void enabelWebDownload() {
		cView.web_main_web.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	/**
	 * Adds this activity to the application's activity list and keeps the application context cast
	 * to YxApplication.
	 */
	private void initExitActivity() {
		YxApplication exitAllActivity = YxApplication.getInstance();
		exitAllActivity.addActivity(mContext);
		mExitAllActivity = (YxApplication) this.getApplicationContext();
	}

	private YxApplication mExitAllActivity;

	/**
	 * Handles the two actions registered in onCreate. A push message stores and loads its
	 * "currentAccessUrl" extra. A system-dialog close with reason "homekey" or "recentapps" marks
	 * the activity as backgrounded.
	 */
	BroadcastReceiver mRecevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.baiud.pushdemo.action.MESSAGE")) {
				String toUrl = intent.getStringExtra("currentAccessUrl");
				currentAccessUrl = toUrl;
				webViewClient
						.shouldOverrideUrlLoading(cView.web_main_web, toUrl);

			} else if (intent.getAction().equals(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				if ("homekey".equals(reason)) {
					isBackGround = true;
				} else if ("recentapps".equals(reason)) {
					isBackGround = true;
				}
			}
		}
	};

	/**
	 * Acts only when the launch intent has isMsg=true, and parses its "data" extra into
	 * PushMessageEntity. With an empty url, it calls the payload's callback function with the raw
	 * JSON quoted. The flag is kept, so this runs again after every later page finish. With a url,
	 * it removes the flag first so the load happens once.
	 */
	private void msgMethod() {
		try {
			if (!getIntent().hasExtra("isMsg")) {
				return;
			} else if (!getIntent().getBooleanExtra("isMsg", false)) {
				return;
			}
			String jsonString = getIntent().getStringExtra("data");
			JSONObject jsonObject = new JSONObject(jsonString);
			PushMessageEntity dataEntity = new PushMessageEntity(jsonObject);
			if (dataEntity.getUrl().equals("")) {
				String jsString = "javascript:" + dataEntity.getCallback()
						+ "(" + "'" + jsonString + "')";
				YxLog.i("PushMessageEntity", jsString);
				cView.web_main_web.loadUrl(jsString);
			} else {
				YxLog.i("PushMessageEntity", dataEntity.getUrl());
				getIntent().removeExtra("isMsg");
				cView.web_main_web.loadUrl(dataEntity.getUrl());
			}
		} catch (Exception e) {
			try {
				YxLog.d(TAG, "----push msgMethod has Exception");
			} catch (Exception e2) {
			}
		}
	}
	/**
	 * Reports hospital id, app version code, OS release, type "1" and acc_id to COMMITAPPVERSION.
	 * It runs 2 s after onCreate.
	 */
	private void commintAppVersion() {
		int version = YxUtil.getAppVersion(mContext);
		String api = YxApplication.getInstance().getHostName() + YxHttpApi.COMMITAPPVERSION;
		JSONObject param = new JSONObject();
		try {
			param.put("hospital_id", YxApplication.getInstance().getHospitalId());
			param.put("app_version", version);
			param.put("system_version", Build.VERSION.RELEASE);
			param.put("type", "1");
			param.put("acc_id", UserManager.getLoginUserInfo().getAcc_id());
			StringEntity entity = new StringEntity(param.toString());
			YxHttpUtil.post(mContext, api, entity, new YxJsonHttpResponseHandler(mContext));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Methods here are callable from page JavaScript as partner4java. They run on a WebView
	 * background thread, which is why the UI-touching ones post to mHandler.
	 */
	public class JsInterface {

		@JavascriptInterface
		public void toCamera(final byte flag) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					PhotoActivity.start(mContext, YxHttpApi.GET_POTHO, flag);
				}
			});
		}
		
		@JavascriptInterface
		public String getDeviceVesion(){
			return Build.VERSION.RELEASE;
		}

		@JavascriptInterface
		public void downLoad(String url, byte isShow) {
			ImageDownLoad downloader = new ImageDownLoad();
			downloader.setImageDownLoad(MainActivity.this,isShow);
			downloader.showDownLoadDialog(url);
		}
		
		@JavascriptInterface
		public void downLoadApk(String url, byte isShow) {
			SystemProp sp = new SystemProp();
			sp.setSystemPropActivity(mContext);
			sp.update("0", url);
		}

		@JavascriptInterface
		public int getDisplayWidth() {
			return displayWidth;
		}

		@JavascriptInterface
		public int getDisplayHeigth() {
			return displayHeight;
		}
		
		@JavascriptInterface
		public void getDatePicker(String birthDayStr){
			getDatePiker(birthDayStr);
		}

		@JavascriptInterface
		public void startMipcaCapture() {
			MipcaActivityCapture.start(mContext, MainActivity.this);
		}

		@JavascriptInterface
		public void toBrowser(String url) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}

		@JavascriptInterface
		public int getHospitalId() {
			return YxApplication.getInstance().getHospitalId();
		}

		@JavascriptInterface
		public void exitApp() {
			exit();
		}

		@JavascriptInterface
		public void goback() {
			jsCallGoback();
		}

		@JavascriptInterface
		public void callTel(String tel) {
			final Intent phoneIntent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + tel));
			startActivity(phoneIntent);
		}

		@JavascriptInterface
		public void showTopbar(int flag) {
			callShowTopbar(flag);
		}

		@JavascriptInterface
		public void setPageTitle(String title) {
			callSetPageTitle(title);
		}

		@JavascriptInterface
		public void exitLogin() {
			loginOut();
		}
		
		@JavascriptInterface
		public void playVoice(String url){
			play(url);
		}
	}

	/**
	 * Records url as currentAccessUrl, then takes the title from a "title=" parameter. It ends at
	 * the first '&', else the first '#', and is URL-decoded. Example:
	 * "a.php?title=News%20List&x=1" gives temp "News%20List&x=1", '&' at 11, so the title is "News
	 * List". '&' is checked first, so "Home#top&x" gives "Home#top". A separator at index 0 is
	 * ignored and the whole rest is used.
	 */
	public void setPageTitle(WebView view, String url) {
		try {
			currentAccessUrl = url;
			int location = url.indexOf("title=");
			if (location > 0) {
				try {
					String temp = url.substring(location + 6, url.length());
					if (temp != null) {
						int locatio_end = temp.indexOf("&");
						int locatio_end2 = temp.indexOf("#");
						String titleString = "";
						if (locatio_end > 0) {
							titleString = temp.substring(0, locatio_end);
						} else if (locatio_end2 > 0) {
							titleString = temp.substring(0, locatio_end2);
						} else {
							titleString = temp;
						}
						titleString = URLDecoder.decode(titleString, "UTF-8");
						cView.txt_pubtop_title.setText(titleString);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 判断路径
			int homelocation = homeUrl.indexOf(".php");
			String homeTempUrl = "";
			if (homelocation > 0) {
				homeTempUrl = homeUrl.substring(0, homelocation + 4);
			}
			//判度首次加载和医生端
			if (UserManager.getLoginUserInfo().getIs_doctor().equals(User.DOCTOR)
					&& "首页".equalsIgnoreCase(cView.txt_pubtop_title
							.getText().toString())) {
				cView.btn_pubtop_back
						.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.refresh_light));
				cView.btn_pubtop_back.setVisibility(View.VISIBLE);
			}
			//判断page 和标题，控制返回
			else if (currentAccessUrl.contains(homeTempUrl)) {
				cView.btn_pubtop_back.setVisibility(View.GONE);
			} else if ("首页".equalsIgnoreCase(cView.txt_pubtop_title
					.getText().toString())) {
				cView.btn_pubtop_back.setVisibility(View.GONE);
			} else {
				cView.btn_pubtop_back.setVisibility(View.VISIBLE);
				cView.btn_pubtop_back
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.back_font_light));
			}
			//登陆后
			if (isLogin) {
				if (currentAccessUrl.contains("patient_fill_detail.php")) {
					cView.btn_pubtop_back.setVisibility(View.GONE);
				}
				isLogin = false;
			}

			// Runs on every page start, setting the page cookie yxApp=topShow through the page's
			// setCookie function.
			String js = "javascript:setCookie('yxApp','topShow')";
			view.loadUrl(js);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces JS alert and confirm with non-cancelable native dialogs. Returning true tells the
	 * WebView the result arrives later through confirm or cancel.
	 */
	class MYWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			String leftTitle = "确认";
			String rightTitle = "取消";
			String showMessage = message;
			if (message != null) {
				// A confirm message may carry button labels as "left|right|message".
				// "Yes|No|Delete?" gives positive "Yes", neutral "No", text "Delete?". Fewer than
				// three parts keeps the defaults. Extra parts after the third are dropped.
				String[] arr = message.split("\\|");
				if (arr.length > 2) {
					leftTitle = arr[0];
					rightTitle = arr[1];
					showMessage = arr[2];
				}
			}

			builder.setMessage(showMessage);
			builder.setPositiveButton(leftTitle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			builder.setNeutralButton(rightTitle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

	}

	/**
	 * Posts acc_address and acc_id to COMMITLOCATION. The whole JSON text is URL-encoded before it
	 * is wrapped in the entity.
	 */
	private void commitLocationInfo() {
		String url = YxApplication.getInstance().getHostName()
				+ YxHttpApi.COMMITLOCATION;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("acc_address", YxApplication
					.getInstance().getLocation().getDetailAdr());
			jsonObject.put("acc_id", UserManager.getLoginUserInfo()
					.getAcc_id());
			StringEntity entity = new StringEntity(URLEncoder.encode(
					jsonObject.toString(), "UTF-8"));
			YxHttpUtil.getClient().post(mContext, url, entity, "UTF-8",
					new YxJsonHttpResponseHandler(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void callSetPageTitle(final String title) {
		// Posted because JS interface calls arrive off the UI thread.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				cView.txt_pubtop_title.setText(title);				
			}
		});
	}

	public void callShowTopbar(final int flag) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (flag == 1) {
					cView.layout_main_top.setVisibility(View.GONE);
				} else {
					cView.layout_main_top.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Disables auto-login, opens LoginActivity, posts a logout for the current acc_id and
	 * finishes. acc_id is read before the logged-in user is cleared, so this order must stay.
	 */
	public void loginOut() {
		YxUtil.showToast(mContext, "退出登录成功");
		YxAppCfg appCfg = new YxAppCfg();
		appCfg.setIsAutoLogin(false);
		startActivity(new Intent(mContext, LoginActivity.class));
		String url = YxApplication.getInstance().getHostName()
				+ YxHttpApi.LOGOUT;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("acc_id", UserManager.getLoginUserInfo()
					.getAcc_id());
			StringEntity entity = new StringEntity(jsonObject.toString());
			UserManager.setLoginUserInfo(null);
			YxHttpUtil.getClient().post(mContext, url, entity, "UTF-8",
					new YxJsonHttpResponseHandler(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * On the main thread, steps back in WebView history. With no history left, it sends the app to
	 * the home screen instead of closing the activity.
	 */
	public void jsCallGoback() {
		try {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (cView.web_main_web.canGoBack()) {
						cView.web_main_web.goBack();
					} else {
						exit();
					}				
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Last date sent to the page through setDate.
	 */
	public String birthDay = "";
	/**
	 * Opens a date picker preset from a "y-m-d" string, or 1990-01-01 when the string is empty
	 * (month is zero-based, so m=0). A parse failure keeps the values read so far: "2001-x-5"
	 * opens at 2001-01-01. The chosen date goes to setDate without zero padding, e.g. "2001-3-7".
	 */
	public void getDatePiker(String dateStr) {
		final Calendar c = Calendar.getInstance(Locale.CHINESE);
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				int month = monthOfYear + 1;
				try {
					// Compares year, then month (both 1-based), then day against the calendar
					// captured when the picker opened, so only dates after today are rejected.
					if (c.get(Calendar.YEAR) < year
							|| ((c.get(Calendar.YEAR) == year) && (c
									.get(Calendar.MONTH) + 1) < month)
							|| (c.get(Calendar.YEAR) == year
									&& (c.get(Calendar.MONTH) + 1) == month && c
									.get(Calendar.DATE) < dayOfMonth)) {
						Toast.makeText(mContext, "日期超过今天，请重新输入！",
								Toast.LENGTH_SHORT).show();
					} else {
						birthDay = year + "-" + month + "-" + dayOfMonth;
						cView.web_main_web.loadUrl("javascript:setDate('"
								+ birthDay + "')");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


		};

		try {
			int y = 1990;
			int m = 0;
			int d = 1;
			
			if (dateStr.length() > 0) {
				try {
					String str[] = dateStr.split("-");
					y = Integer.parseInt(str[0]);
					m = Integer.parseInt(str[1]) - 1;
					d = Integer.parseInt(str[2]);
				} catch (Exception e) {
					Log.e(getClass().getName(), "", e);
				}
			}
			
			DatePickerDialog dialog = new DatePickerDialog(this, dateListener, y, m, d);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Works on a new thread. Type 1 deletes the files directly inside app_webview, then that
	 * directory and the two WebView databases. Any other type posts WebView.clearCache(true) to
	 * the main thread. A toast naming the type is always shown afterwards.
	 */
	public void clearCache(final int type){
		new Thread(){
			public void run(){		
				try{
					if(type == 1){
						getCacheDir();
						final String cachePath = getPackageName();
						File webView = new File("/data/data/"+cachePath+"/app_webview");
						if(webView != null && webView.exists() && webView.isDirectory()){
							for(File f:webView.listFiles()){
								f.delete();
							}
							webView.delete();
						}
						mContext.deleteDatabase("/data/data/"+cachePath+"/databases/webview.db");
						mContext.deleteDatabase("/data/data/"+cachePath+"/databases/webviewCache.db");
					}else{
						mHandler.post(new Runnable(){
							@Override
							public void run(){
								cView.web_main_web.clearCache(true);
							}
						});
					}
				}catch(Exception e){
					YxLog.d("",e.getMessage());
				}finally{
					mHandler.post(new Runnable(){

						@Override
						public void run(){	
							YxUtil.showToast(mContext, "("+type+")已经清除了缓存！");
						}				
					});
				}
			}
		}.start();
	}
	
	
	/**
	 * Bound to one URL. A click clears the WebView and retries through the client, so the network
	 * check runs again.
	 */
	public class Reload implements View.OnClickListener {
		public String url;

		public Reload(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View view) {
			cView.web_main_web.clearView();
			webViewClient.shouldOverrideUrlLoading(cView.web_main_web, url);
		}
	}
	
	@Override
	public void webViewLoadUrl(String url) {
		if (YxUtil.isNetworkAvailable(mContext)) {
			webViewClient.shouldOverrideUrlLoading(cView.web_main_web, url);
		} else {
			YxUtil.showToast(mContext, getString(R.string.netWorkUnWorkWarning));
		}
	}
	
	/**
	 * 404 and 501 get their own messages, other codes a generic one. Confirming reloads the
	 * current page.
	 */
	public void errorCase(int errorCode,String failingUrl){
		String error = "";
		switch (errorCode) {
		case 404:
			error = "找不到页面，确定要重新加载吗？";
			break;
		case 501:	
			error = "网络出现异常，确定要重新加载吗？";
			break;
		default:
			error = "加载出错，确定要重新加载吗？";
			break;
		}
		YxUtil.promptDialog(MainActivity.this,error,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cView.web_main_web.reload();
			}
		});
	}
	
	/**
	 * Downloads url to fileName in the background. It returns 0 on success, or -1 after deleting
	 * the partial file, and on success plays the file on the main thread.
	 */
	public class DownloadVoiceTask extends AsyncTask<Void, Integer, Integer> {
		
		private String fileName;
		private String url;
		
		DownloadVoiceTask(String url,String tempName){
			fileName = tempName;
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			Log.d("", "onPreExecute....");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			FileOutputStream out = null;
			try {
				byte[] buffer = new byte[1024];
				URL target = new URL(url);
				HttpURLConnection connect = (HttpURLConnection) target
						.openConnection();
				connect.setRequestProperty("User-Agent",
						"Mozilla/5.0 ( compatible ) ");
				connect.setRequestMethod("GET");
				connect.setIfModifiedSince(0);
				// "identity" asks the server not to compress the response, so the bytes written
				// are the file itself.
				connect.setRequestProperty("Accept-Encoding", "identity");
				connect.connect();
				File downloadFile = new File(fileName);
				if (!downloadFile.exists()) {
					downloadFile.createNewFile();
				}
				out = new FileOutputStream(downloadFile);
				InputStream in = connect.getInputStream();
				while (true) {
					int lenght = in.read(buffer);
					// read returns -1 at end of stream, which stops the copy.
					if (lenght <= 0) {
						break;
					}
					out.write(buffer, 0, lenght);
				}
			} catch (Exception e) {
				Log.d("", "", e);
				new File(fileName).delete();
				return -1;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {

					}
				}
			}

			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer integer) {
			if(integer != -1){
				playVoice(fileName);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
	
	public void play(String url){
		try{
			if(mediaPlayer == null){
				mediaPlayer = new MediaPlayer();
			}
			if(url == null || url.length() == 0)
				return;
			if(url.startsWith("http://")){
				File direct = new File(voiceDirect+UserManager.getLoginUserInfo().getAcc_id());
				if(!direct.exists()){
					direct.mkdirs();
				}
				int nameStart = url.lastIndexOf("/")+1;
				int dot = url.lastIndexOf(".");
				String tempName = url.substring(nameStart,dot >= nameStart ? dot : url.length());
				File f = new File(direct.getAbsolutePath(),tempName);
				if(f.exists()){
					playVoice(f.getAbsolutePath());	
				}else{
					DownloadVoiceTask downloadTast = new DownloadVoiceTask(url, f.getAbsolutePath());
					downloadTast.executeOnExecutor(Executors.newCachedThreadPool());
				}
			}else{
				playVoice(url);
			}
		}catch(Exception e){
			Log.e("","",e);
		}
	}
	
	/**
	 * Resets the shared player and prepares it synchronously before starting. When playback
	 * completes or fails, the player is released and the field nulled, so the next play() creates
	 * a new one.
	 */
	public void playVoice(String url){
		try{
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try{
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}catch(Exception e){
						Log.e("","",e);
					}
				}			
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mediaPlayer.release();
					mediaPlayer = null;
					YxUtil.showToast(mContext, "play exception");
					return false;
				}
			});
		}catch(Exception e){
			Log.e("","",e);
		}
	}
}
