/*
 * Shows the service terms in a WebView. onCreate binds the title, back button and WebView, and
 * setView sets the title and configures the WebView. If the network is available, it then fetches
 * templates/agreement.html from the application host; otherwise it only shows a no-network toast.
 * The response handler shows a loading prompt while the request runs and loads a successful
 * response body into the WebView as HTML.
 */
package com.yx129.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.yx129.R;
import com.yx129.context.YxApplication;
import com.yx129.net.YxHttpUtil;
import com.yx129.util.YxUtil;

import org.apache.http.Header;

/**
 * 网络服务条款 界面
 * 
 */
public class TermsActivity extends Activity implements View.OnClickListener {

	/** 上下文环境 **/
	private Context mContext;
	
	/** Log 打印标识 **/
	private final static String TAG = "TermsActivity";

	/** ========= 布局　=========== **/
	private TextView txt_pubtop_title;
	private Button btn_pubtop_back;
	private WebView web_main_web;
	/** ========= 方法　=========== **/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Reuses the main_activity layout, which must contain the title, back button and
		// web_main_web ids looked up in init.
		setContentView(R.layout.main_activity);
		// init must run first, because setView uses the views it binds.
		init();
		setView();
	}

	private void setView() {
		
		txt_pubtop_title.setText(getString(R.string.terms_item));
		// The WebView is configured before any content is loaded into it.
		YxHttpUtil.setWebViewSettings(web_main_web.getSettings(),this);
		
		if(YxUtil.isNetworkAvailable(mContext)){
			// The page is fetched as text over HTTP and handed to the WebView, rather than the
			// WebView loading the URL itself.
			YxHttpUtil.get(YxApplication.getInstance().getHostName() + "templates/agreement.html", new MyAsyncHttpResponseHandler());
		}else{
			YxUtil.netWorkUnWorkToast(mContext);
		}
	}

	/** 初始化布局方法 **/
	private void init() {
		
		mContext = this;
		
		txt_pubtop_title = (TextView) this.findViewById(R.id.txt_pubtop_title);
		btn_pubtop_back = (Button) this.findViewById(R.id.btn_pubtop_back);
		web_main_web = (WebView) this.findViewById(R.id.web_main_web);
		btn_pubtop_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pubtop_back:
			finish();
			break;
		}
	}
	/** 重写MyAsyncHttpResponseHandler方法 **/
	private class MyAsyncHttpResponseHandler extends TextHttpResponseHandler {

		@Override
		public void onStart() {
			// The prompt opened here is closed in onFinish and again in onSuccess.
			YxUtil.loadPromptNotTitle(mContext);
			Log.d(TAG, "------MyAsyncHttpResponseHandler.onStart---");
		}
		
		@Override
		public void onFinish() {
			YxUtil.closePrompt();
			Log.d(TAG, "------MyAsyncHttpResponseHandler.onFinish---");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseBody) {
			YxUtil.closePrompt();
			Log.d(TAG, "------MyAsyncHttpResponseHandler.onSuccess--- statusCode = "+statusCode+"  responseBody = "+responseBody);
			// The body is passed as a string, with the charset carried in the MIME type and a null
			// encoding argument.
			web_main_web.loadData(responseBody, "text/html; charset=UTF-8", null);
		}
		
	}
}
