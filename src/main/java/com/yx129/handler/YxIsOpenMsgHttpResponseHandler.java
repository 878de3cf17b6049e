/*
 * Handles the reply of a request that tells whether a message option is enabled. It records the
 * result in YxAppCfg and opens RegisterActivity only when the reply's code field equals
 * NetStatus.SUCCESS. If the request fails, it shows an error and returns the user to
 * LoginActivity, finishing the calling Activity.
 */
package com.yx129.handler;

import android.app.Activity;
import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.yx129.R;
import com.yx129.activity.LoginActivity;
import com.yx129.activity.RegisterActivity;
import com.yx129.bean.NetStatus;
import com.yx129.bean.YxAppCfg;
import com.yx129.util.YxJsonUtil;
import com.yx129.util.YxLog;
import com.yx129.util.YxUtil;

import org.json.JSONObject;

public class YxIsOpenMsgHttpResponseHandler extends JsonHttpResponseHandler {
	private static final String TAG = "YxIsOpenMsgHttpResponseHandler";
	protected Activity context;

	public YxIsOpenMsgHttpResponseHandler(Activity context) {
		super();
		this.context = context;
	}

	@Override
	public void onSuccess(JSONObject ret) {
		YxUtil.closePrompt();

		YxAppCfg infoCfg = new YxAppCfg();

		// The option is true unless ISOPENMSG equals NetStatus.NOMESSEGE; a missing field reads as
		// 0. A reply without the success code only clears the flag and starts nothing.
		if (ret != null && YxJsonUtil.getInt(ret, NetStatus.CODE, 0) == NetStatus.SUCCESS) {
			infoCfg.setIsOpenMessage(YxJsonUtil.getInt(ret, NetStatus.ISOPENMSG, 0) != NetStatus.NOMESSEGE);
			context.startActivity(new Intent(context, RegisterActivity.class));
		} else {
			infoCfg.setIsOpenMessage(false);
		}
	}

	@Override
	public void onStart() {
		// This prompt is closed in onSuccess and again in onFinish. onFailure relies on onFinish
		// to close it.
		YxUtil.loadPrompt(context);
	}

	@Override
	public void onFinish() {
		YxUtil.closePrompt();

	}

	@Override
	public void onFailure(Throwable error, JSONObject responseBody) {
		try {
			// Falls back to the login failure text when there is no body. A non-empty body is
			// shown verbatim as its JSON string.
			String result_msg = context.getString(R.string.login_fail);
			if (responseBody != null) {
				YxLog.d(TAG, "----onFailure " + responseBody.toString());

				if (YxUtil.isNull(responseBody.toString())) {
					result_msg = context.getString(R.string.login_fail);
				} else {
					result_msg = responseBody.toString();
				}
			}

			YxUtil.showToast(context, result_msg);
			context.startActivity(new Intent(context, LoginActivity.class));
			context.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
