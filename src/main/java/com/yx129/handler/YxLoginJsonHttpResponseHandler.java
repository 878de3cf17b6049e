/*
 * Login response handler that shows a login prompt and passes the JSON reply to a CallBackHandler
 * on success. On failure it shows a toast and stays on the current screen, starting no Activity,
 * unlike the auto-login handler.
 */
package com.yx129.handler;

import android.app.Activity;
import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.yx129.R;
import com.yx129.util.YxLog;
import com.yx129.util.YxUtil;

import java.io.IOException;

import org.json.JSONObject;

public class YxLoginJsonHttpResponseHandler extends JsonHttpResponseHandler {
	private static final String TAG = "YxLoginJsonHttpResponseHandler";
	private CallBackHandler callBackHandler;
	private Context context;

	public YxLoginJsonHttpResponseHandler(Activity context) {
		this.context = context;
	}

	@Override
	public void onStart() {
		YxUtil.loadPromptNotTitle(context, context
				.getString(R.string.login_warning));
	}

	@Override
	public void onFinish() {
	}

	public void setCallBackHandler(CallBackHandler callBackHandler) {
		this.callBackHandler = callBackHandler;
	}

	@Override
	public void onSuccess(JSONObject ret) {
		YxUtil.closePrompt();
		// With no callback set, the reply is discarded after the prompt closes.
		if (callBackHandler != null) {
			callBackHandler.handler(ret);
		}
	}

	@Override
	public void onFailure(Throwable error, JSONObject responseBody) {
		YxUtil.closePrompt();
		try {
			// Same message choice as the auto-login handler: a non-empty body, then an IOException
			// network message, then the exception text, then a generic unknown-error text.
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
				// Logs the exception's localized message, or null when there is no exception,
				// followed by the null or empty body.
				YxLog.d(TAG, "----onFailure "
						+ (error != null ? error.getLocalizedMessage() : null)
						+ responseBody);
				if (error instanceof IOException) {
					YxUtil.showToast(context, "您的网络不给力，请稍后再试！");
				} else if (error != null && error.getMessage() != null) {
					YxUtil.showToast(context, error.getMessage());
				} else {
					YxUtil.showToast(context, "出现了一个未知错误");
				}
			}
		} catch (Exception e) {
			YxLog.d(TAG, "----onFailure " + e.getMessage());
			YxUtil.showToast(context, e.getMessage());
		}
	}
}
