/*
 * Loads the forgot-password web page from the application's host name into a WebView, with a back
 * button that closes the screen. Every load goes through YxWebViewClient.shouldOverrideUrlLoading,
 * which checks network availability first. With a network it shows the WebView and the progress
 * bar and loads the URL; without one it shows the reload panel with an error text. A failed page
 * load also switches to the reload panel, and clicking that panel (Reload) clears the WebView and
 * runs the same check-and-load path again for the URL that failed.
 */
package com.yx129.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yx129.R;
import com.yx129.bean.YxHttpApi;
import com.yx129.context.YxApplication;
import com.yx129.net.YxHttpUtil;
import com.yx129.util.YxUtil;

/**
 * 忘记密码界面
 * */
public class ForgetPwdActivity extends Activity implements OnClickListener{
	private Context mContext;
	//返回按钮
	private Button btn_pubtop_back;
	//标题
	private TextView txt_pubtop_title;
	//网页视图
	private WebView web_main_web;
	//进度条
	private ProgressBar progressbar;
	//Webview 客户端
	private YxWebViewClient webViewClient;
    //退出按钮
	private Button btn_main_exit;
	//重新加载布局
	private View ll_reload;
	//出错提示信息
	private TextView tv_error;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);
		init();
		setViewContent();
	}
	//初始化控件及变量
	private void init(){
		mContext=this;
		txt_pubtop_title=(TextView) findViewById(R.id.txt_pubtop_title);
		btn_pubtop_back=(Button) findViewById(R.id.btn_pubtop_back);
		web_main_web=(WebView) findViewById(R.id.web_main_web);
		progressbar=(ProgressBar) findViewById(R.id.progressbar);
		btn_main_exit=(Button) findViewById(R.id.btn_main_exit);
		// The layout's exit button is hidden on this screen.
		btn_main_exit.setVisibility(View.GONE);
		webViewClient=new YxWebViewClient();
		web_main_web.setWebViewClient(webViewClient);
		ll_reload=findViewById(R.id.ll_reload);
		tv_error=(TextView) findViewById(R.id.tv_error);
		YxHttpUtil.setWebViewSettings(web_main_web.getSettings(), this);
	}
	/**
	 * 设置界面内容
	 */
	private void setViewContent() {
		txt_pubtop_title.setText(R.string.forget_pwd_txt);
		btn_pubtop_back.setOnClickListener(this);		
		YxHttpUtil.setWebViewSettings(web_main_web.getSettings(), this);
		// Calling the client's method directly, instead of loadUrl, sends the first load through
		// the network check.
		webViewClient.shouldOverrideUrlLoading(web_main_web,YxApplication.getInstance().getHostName()+YxHttpApi.FORGET_PWD);		
	}

	
	/**
	 * WebviewClient
	 * */
	private class YxWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try{
				if(YxUtil.isNetworkAvailable(mContext)){
					ll_reload.setVisibility(View.GONE);
					web_main_web.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}else{
					ll_reload.setVisibility(View.VISIBLE);
					ll_reload.setOnClickListener(new Reload(url));
					tv_error.setText(getResources().getString(R.string.netWorkUnWork));
					web_main_web.setVisibility(View.GONE);
				}
			}catch (Exception e) {
				Log.d("", e.getMessage());
			}
			// Returning true tells the WebView not to load the link itself. Any load has already
			// been started above, so links clicked inside the page also pass the network check.
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			progressbar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			progressbar.setVisibility(View.GONE);
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();//证书无效时取消加载
			super.onReceivedSslError(view, handler, error);
		}
		@Override
		public void onReceivedError(WebView view,int errorCode, String description, String failingUrl) {
			progressbar.setVisibility(View.GONE);
			ll_reload.setVisibility(View.VISIBLE);
			// The reload listener is rebuilt with failingUrl, so a retry targets the address that
			// failed, which may differ from the page first requested.
			ll_reload.setOnClickListener(new Reload(failingUrl));
			tv_error.setText(getResources().getString(R.string.errorWork));
			web_main_web.setVisibility(View.GONE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}	
	/**
	 * 按错误码提示出错信息，确定后重新加载
	 * @param errorCode
	 */
	public void errorCase(int errorCode, String failingUrl) {
		String error;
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

		YxUtil.promptDialog(this, errorCode+error, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// 加载出错重新加载
				web_main_web.reload();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pubtop_back://返回按钮
		finish();//退出当前页
		break;
		default:	
		}
	}	
	public class Reload implements OnClickListener {
		public String url;
		public Reload(String url) {
			this.url = url;
		}
		@Override
		public void onClick(View arg0) {
			// The old content is blanked before the retry, so the previous page or error page is
			// not shown while loading.
			web_main_web.clearView();
			webViewClient.shouldOverrideUrlLoading(web_main_web, url);
		}	
	}
}
