/*
 * Handles the JSON reply of a login request made for an Activity and shows a login progress prompt
 * while the request runs. A reply whose code field equals NetStatus.SUCCESS is stored as the
 * logged-in user and opens MainActivity with the home URL taken from the reply. Any other reply,
 * or a failed request, shows a message and opens LoginActivity. In each of these outcomes the
 * owning Activity is finished afterwards.
 */
package com.yx129.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.yx129.R;
import com.yx129.activity.LoginActivity;
import com.yx129.activity.MainActivity;
import com.yx129.bean.NetStatus;
import com.yx129.bean.User;
import com.yx129.bean.UserManager;
import com.yx129.bean.YxAppCfg;
import com.yx129.context.YxApplication;
import com.yx129.util.YxJsonUtil;
import com.yx129.util.YxLog;
import com.yx129.util.YxUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class YxAutoLoginJsonHttpResponseHandler extends JsonHttpResponseHandler {
	public static final String TAG = "YxAutoLoginJsonHttpResponseHandler";
	protected String phone = "";
	protected String password = "";
	public Activity context;
	/**
	 * Built lazily by showTip and reused, so later messages replace the text of the same builder.
	 */
	private AlertDialog.Builder tipDialog;

	public YxAutoLoginJsonHttpResponseHandler(Activity context) {
		super();
		this.context = context;
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		YxUtil.closePrompt();
		setUserInfo(jsonObject);
	}

	@Override
	public void onFailure(Throwable throwable, JSONObject responseBody) {
		YxUtil.closePrompt();
		try {
			// A non-empty error body is shown as is; otherwise the message comes from the
			// exception, and an IOException gets a fixed network message.
			if (responseBody != null && responseBody.toString().length() > 0) {
				YxLog.d(TAG, "----onFailure " + responseBody.toString());
				String result = "";
				if (YxUtil.isNull(responseBody.toString())) {
					result = context.getResources().getString(
							R.string.login_fail);
				} else {
					result = responseBody.toString();
				}
				YxUtil.showToast(context, result);
			} else {
				if (throwable instanceof IOException) {
					YxUtil.showToast(context, "您的网络不给力，请稍后再试！");
				} else if (throwable != null && throwable.getMessage() != null) {
					YxUtil.showToast(context, throwable.getMessage());
				} else {
					YxUtil.showToast(context, "出现了一个未知错误");
				}
			}
		} catch (Exception e) {
			YxUtil.showToast(context, e.getMessage());
		}
		// Whatever went wrong, the user is sent back to the login screen. NEW_TASK lets the start
		// work even though this Activity is finished on the next line.
		context.startActivity(new Intent(context, LoginActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		context.finish();
	}

	@Override
	public void onStart() {
		YxUtil.loadPromptNotTitle(context, context
				.getString(R.string.login_warning));
	}

	@Override
	public void onFinish() {
		YxUtil.closePrompt();
	}

	/**
	 * Routes the reply three ways: success code, any other non-null reply, or null. A missing code
	 * field reads as 0, so it only counts as success if NetStatus.SUCCESS is 0.
	 */
	protected void setUserInfo(JSONObject jsonObject) {
		if (jsonObject != null
				&& YxJsonUtil.getInt(jsonObject, NetStatus.CODE, 0) == NetStatus.SUCCESS) {
			YxAppCfg infoCfg = new YxAppCfg();
			YxLog.d(TAG, "----" + jsonObject.toString());

			try {
				infoCfg.setAcc_id(jsonObject.getString(YxAppCfg.ACC_ID));
				// The whole reply is kept as a string beside the parsed User. A User parse failure
				// is only printed, and navigation to MainActivity still goes ahead.
				infoCfg.setLoginUserInfo(jsonObject.toString());

				User user = null;
				try {
					user = new User(jsonObject);
					UserManager.setLoginUserInfo(user);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(context, MainActivity.class);
				// 组装URL地址
				String accessUrl = YxJsonUtil.getString(jsonObject, NetStatus.URL, "");
				if (YxApplication.getInstance().getVersion().contains("t") && accessUrl.contains("minisite")) {
					String reStr = accessUrl.substring(0,
							accessUrl.indexOf("minisite")
									+ "minisite".length() + 1);
					accessUrl = accessUrl.replace(reStr, YxApplication
							.getInstance().getHostName());
				}

				// The same URL becomes both the application's home URL and the two extras read by
				// MainActivity.
				YxApplication.getInstance().setHomeUrl(accessUrl);
				intent.putExtra("currentAccessUrl", accessUrl);
				intent.putExtra("homeUrl", accessUrl);
				context.startActivity(intent);
			} catch (Exception e) {
				YxUtil.showToast(context, "登录出现异常：" + e.getMessage());
			}
		} else if (jsonObject != null && !"".equals(jsonObject)) {
			// The server's message is shown if present, or the generic login failure text if not.
			String result_msg = YxJsonUtil.getString(jsonObject, NetStatus.MESSGE,
					context.getString(R.string.login_fail));

			// One device model gets a dialog instead of a toast for this message.
			if ("Coolpad 5890".equalsIgnoreCase(android.os.Build.MODEL)) {

				showTip(result_msg);
			} else {
				YxUtil.showToast(context, result_msg);
			}
			context.startActivity(new Intent(context, LoginActivity.class));
		} else {
			YxUtil.showToast(context, context.getString(R.string.login_fail));
			context.startActivity(new Intent(context, LoginActivity.class));
		}
		// Reached on every path, so the calling Activity never stays on the stack after a reply.
		context.finish();
	}

	private void showTip(String message) {
		try {
			// The first call creates the builder with a no-op OK button and a title. Later calls
			// only change the message and show it again. Exceptions are swallowed.
			if (tipDialog == null) {
				tipDialog = new AlertDialog.Builder(context);
				tipDialog.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				tipDialog.setTitle("提示");

				tipDialog.setMessage(message);
				tipDialog.show();
			} else {
				tipDialog.setMessage(message);
				tipDialog.show();
			}
		} catch (Exception e) {
		}
	}
}
