/*
 * Generic JSON response handler that passes a successful reply to an optional CallBackHandler. On
 * failure it shows a toast with the error body or a network warning. It shows no progress prompt.
 */
package com.yx129.handler;

import android.app.Activity;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.yx129.R;
import com.yx129.util.YxUtil;

import org.json.JSONObject;

public class YxJsonHttpResponseHandler extends JsonHttpResponseHandler {
	private static final String TAG = "YxJsonHttpResponseHandler";
	/**
	 * Optional; if it is never set, successful replies are silently dropped.
	 */
	protected CallBackHandler callBackHandler;
	protected Activity context;

	public YxJsonHttpResponseHandler(Activity context) {
		super();
		this.context = context;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFinish() {
	}

	/**
	 * The reply is passed on unchanged, even if it is null or has a failure code; checking the
	 * code is the callback's job.
	 */
	public void onSuccess(JSONObject ret) {
		if (this.callBackHandler != null) {
			this.callBackHandler.handler(ret);
		}
	}

	@Override
	public void onFailure(Throwable error, String responseBody) {
		String result_msg = this.context
				.getString(R.string.netWorkUnWorkWarning);
		if (responseBody != null) {
			if (YxUtil.isNull(responseBody)) {
				result_msg = this.context
						.getString(R.string.netWorkUnWorkWarning);
			} else {
				result_msg = responseBody;
			}
		}
		YxUtil.showToast(this.context, result_msg);
	}

	public void setCallBackHandler(CallBackHandler callBackHandler) {
		this.callBackHandler = callBackHandler;
	}
}
