/*
 * Shows a confirmation dialog before loading a URL into a WebView owned by another activity. start
 * stores the caller, the WebView and the URL in static fields and then launches this activity,
 * whose onCreate reads them to build the dialog, so start must run first. Confirming with the
 * network up loads the URL into that WebView and finishes the caller. Without a network it shows a
 * toast instead. Either way this activity then closes, and cancelling just closes it.
 */
package com.yx129.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.yx129.R;
import com.yx129.util.YxLog;
import com.yx129.util.YxUtil;

/** 透明页面 显示对话框 **/

public class TransparentActivity extends Activity {

	/** 上下文主体 **/
	private Context mContext;
	/** 启动TransparentActivity的Context **/
	private static Context startContext;
	/** 调用的webView **/
	private static WebView webView;
	/** 访问的URL地址 **/
	private static String resultString;

	/**
	 * context is cast to Activity, both here and when it is finished later, so callers must pass
	 * an Activity.
	 */
	public static void start(Context context, WebView mwebView, String url) {
		startContext = context;
		webView = mwebView;
		resultString = url;
		Intent intent = new Intent(context, TransparentActivity.class);
		((Activity) context).startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture_activity);
		mContext = this;
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("是否访问" + resultString);
			builder.setTitle("温馨提示");
			// Not cancelable, so only the two buttons can dismiss the dialog.
			builder.setCancelable(false);
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {

							if (YxUtil.isNetworkAvailable(mContext)) {
								YxLog.d("-------------------------",
										"==========resultStsring : "
												+ resultString + " --webView : "
												+ webView.toString());
								webView.loadUrl(resultString);
								// 关闭启动本页面的Activity
								((Activity) startContext).finish();
							} else {
								YxUtil.showToast(mContext, "请检查网络链接是否正常，稍后再试");
							}
						// Runs after both branches, so this activity closes whether or not the URL
						// was loaded.
						TransparentActivity.this.finish();
						}

					});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.create().show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
