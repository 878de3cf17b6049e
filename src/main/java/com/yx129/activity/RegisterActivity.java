/*
 * Registration screen that collects a phone number, a password typed twice and, when SMS
 * verification is on, a verification code, then posts them as JSON to the server. On a success
 * response it stores the returned account data and opens MainActivity. The code button starts a
 * countdown: a worker thread sleeps one second per tick and posts a message, and handlerCodeTime
 * on the main thread updates the button and the counter. timeValidate and countTimeIsActive are
 * shared by onClick, the send-code callback, that thread and the handler.
 */
package com.yx129.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yx129.R;
import com.yx129.bean.NetStatus;
import com.yx129.bean.User;
import com.yx129.bean.UserManager;
import com.yx129.bean.YxAppCfg;
import com.yx129.bean.YxHttpApi;
import com.yx129.context.YxApplication;
import com.yx129.handler.CallBackHandler;
import com.yx129.handler.YxJsonHttpResponseHandler;
import com.yx129.net.YxHttpUtil;
import com.yx129.util.Md5Util;
import com.yx129.util.YxJsonUtil;
import com.yx129.util.YxLog;
import com.yx129.util.YxUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册模块
 * 
 * 
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "RegisterActivity";

	/** 上下文环境 **/
	private Context mContext;

	/** 页面内容 **/
	private ContentView cView;

	/** 所有页面 Activity **/
	private YxApplication mExitAllActivity;
	
	/** 判断是否开启短信验证 **/
	private boolean isOpenMSG = false;
	
	/** 验证码倒计时时间 **/
	private int timeValidate = 10;
	
	/** 是否再倒计时中 **/
	private boolean countTimeIsActive = false;
	
	/** 主方法 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_activity);
		// init must run before setView, because setView dereferences the cView fields that init
		// fills.
		init();
		setView();

	}

	/** 程序退出方法 **/

	private void initExitActivity() {
		// 创建关闭对象
		YxApplication exitAllActivity = (YxApplication) getApplication();
		// 添加Activity
		exitAllActivity.addActivity((Activity) mContext);
		// 创建关闭对象实例
		mExitAllActivity = (YxApplication) getApplicationContext();
	}

	/** 获取程序配置文件信息 **/
	protected YxAppCfg appCfg = new YxAppCfg();

	/** 初始化布局方法 **/
	protected void init() {

		// 上下文环境
		mContext = this;

		// Registers this activity with the application object; mContext must already be set, since
		// it is the value added.
		initExitActivity();
		// 页面内容
		cView = new ContentView();

		// 获取布局文件
		cView.txt_pubtop_title = (TextView) this
				.findViewById(R.id.txt_pubtop_title);
		cView.txt_reg_terms = (TextView) this.findViewById(R.id.txt_reg_terms);
		cView.btn_pubtop_back = (Button) this.findViewById(R.id.btn_pubtop_back);
		cView.btn_reg_reg = (Button) this.findViewById(R.id.btn_reg_reg);
		cView.btn_reg_getcaptcha = (Button) this.findViewById(R.id.btn_reg_getcaptcha);
		cView.edt_reg_password = (EditText) this.findViewById(R.id.edt_reg_password);
		cView.edt_reg_phone = (EditText) this.findViewById(R.id.edt_reg_phone);
		cView.edt_reg_check_psw = (EditText) this.findViewById(R.id.edt_reg_check_psw);
		cView.edt_reg_captcha = (EditText) this.findViewById(R.id.edt_reg_captcha);
		cView.cbx_reg_terms = (CheckBox) this.findViewById(R.id.cbx_reg_terms);
		// This row holds the code input and its button; setView hides it when SMS verification is
		// off.
		cView.layout_getcaptcha = (LinearLayout) this.findViewById(R.id.layout_getcaptcha);
	}

	/** 数据设置 **/
	public void setView() {

		// 设置标题
		cView.txt_pubtop_title.setText(R.string.register_txt);

		// 设置underline 点击文字显示
		String readContent = getString(R.string.tongyi)
				+ getString(R.string.tiaokuan) + getString(R.string.neirong);
		
		// Html.fromHtml lets markup inside the three concatenated string resources render as
		// styled, underlined text instead of raw tags.
		cView.txt_reg_terms.setText(Html.fromHtml(readContent));
		// 设置东击事件
		cView.txt_reg_terms.setOnClickListener(this);
		// All four clickable views share this activity as listener, and onClick dispatches on the
		// view id.
		cView.btn_pubtop_back.setOnClickListener(this);
		cView.btn_reg_reg.setOnClickListener(this);
		cView.btn_reg_getcaptcha.setOnClickListener(this);
		
		// 获取APP配置信息
		isOpenMSG = appCfg.getIsOpenMessage();
		// isOpenMSG is read once here; it controls both this row's visibility and whether onClick
		// demands a code before registering.
		if(isOpenMSG){
			cView.layout_getcaptcha.setVisibility(View.VISIBLE);
		}else{
			// GONE removes the row from layout entirely rather than leaving a blank gap.
			cView.layout_getcaptcha.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		// 判断点击对象
		switch (v.getId()) {
		case R.id.btn_pubtop_back:
			finish();
			break;

		case R.id.btn_reg_getcaptcha: // 点击获取验证码
			String reviceMsgPhone = cView.edt_reg_phone.getText().toString();
			// The pattern accepts exactly 11 digits starting with 1 whose second digit is 3–8:
			// 13900000000 passes, while 12900000000 and the 10-digit 1390000000 fail.
			if(YxUtil.isNull(reviceMsgPhone)){
				YxUtil.showToast(mContext, getString(R.string.need_input_phone));
			}else if(!reviceMsgPhone.matches("^[1][3-8]\\d{9}$")){
				YxUtil.showToast(mContext, getString(R.string.need_input_valid_phone));
			}else{
				// Shows 10 at once and decrements to 9 before the thread starts, so the first
				// handler tick displays 9 and the next ticks count down from there.
				cView.btn_reg_getcaptcha.setText(timeValidate+getString(R.string.get_after));
				timeValidate--;
				cView.btn_reg_getcaptcha.setTextColor(getResources().getColor(R.color.btn_reg_getps_focus));
				// The button stays unclickable until handlerCodeTime takes its reset branch.
				cView.btn_reg_getcaptcha.setClickable(false);
				// Must be set before the thread starts, or its loop condition is false at once and
				// it exits without ticking.
				countTimeIsActive = true;
				// 调用发送验证码接口
				handlerCaptchaMessage(reviceMsgPhone);
				
				// The thread only sleeps and posts messages; every counter change and button
				// update happens in handlerCodeTime on the main thread.
				Thread thread = new Thread(new CaptchaValidateTime());
				thread.start();
			}
			break;

		case R.id.txt_reg_terms: // 点击服务条款
			Intent mIntent = new Intent(mContext, TermsActivity.class);
			startActivity(mIntent);
			break;

		case R.id.btn_reg_reg:
			// The terms checkbox is checked first, so no field is validated until it is ticked.
			if (!cView.cbx_reg_terms.isChecked()) {
				YxUtil.showToast(mContext, getString(R.string.need_to_agree));

			} else {
				String phoneString = cView.edt_reg_phone.getText().toString();
				String password = cView.edt_reg_password.getText().toString();
				String checkPSW = cView.edt_reg_check_psw.getText().toString();
				String code = cView.edt_reg_captcha.getText().toString();
				
				// Checks run in order and the first failure shows a toast and stops; both password
				// fields must be at least 6 characters before they are compared.
				if (YxUtil.isNull(phoneString)) {
					YxUtil.showToast(mContext, getString(R.string.need_input_phone));

				} else if(!phoneString.matches("^[1][3-8]\\d{9}$")){
					YxUtil.showToast(mContext, getString(R.string.need_input_valid_phone));
					
				} else if (YxUtil.isNull(password)) {
					
					YxUtil.showToast(mContext, getString(R.string.need_input_password));

				} else if (password.length() < 6) {
					YxUtil.showToast(mContext, getString(R.string.password_limit));
				
				} else if (YxUtil.isNull(checkPSW)) {
					YxUtil.showToast(mContext, getString(R.string.need_confirm_passowd));

				} else if (checkPSW.length() < 6) {
					YxUtil.showToast(mContext, getString(R.string.password_limit));

				} else if (!password.equals(checkPSW)) {
					YxUtil.showToast(mContext, getString(R.string.passowd_diff));
			
				} else if(isOpenMSG && YxUtil.isNull(code)){
					// A code is required only when SMS verification is on; with it off an empty
					// code passes and register leaves it out of the body.
					YxUtil.showToast(mContext, getString(R.string.need_valid_code));
				}else {
					// 执行注册操作
					register(phoneString, password, code);
				}

			}
			break;

		default:
			break;
		}
	}

	/** 执行注册操作 **/
	private void register(final String account, final String pwd, final String code) {

		// The endpoint is the application's host name followed by the REGISTER path.
		String url = YxApplication.getInstance().getHostName()+YxHttpApi.REGISTER;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", account);
			// The password is not sent as typed; it goes through Md5Util.GetMD5Code first.
			jsonObject.put("password", Md5Util.GetMD5Code(pwd));
		    jsonObject.put("app_version", YxUtil.getAppVersion(mContext));
			jsonObject.put("addrStr", YxApplication.getInstance().getLocation().getDetailAdr());
			jsonObject.put("province", YxApplication.getInstance().getLocation().getProvince());
			jsonObject.put("city", YxApplication.getInstance().getLocation().getCity());
			// The code key is added only when non-empty, so with SMS off the body has no code
			// field.
			if(!YxUtil.isNull(code)){
				jsonObject.put("code", code);
			}
			jsonObject.put("hospital_id", YxApplication.getInstance().getHospitalId());
			// UTF-8 is given explicitly so the non-ASCII address, province and city values are
			// encoded correctly.
			StringEntity entity = new StringEntity(jsonObject.toString(),"UTF-8");
			YxJsonHttpResponseHandler responseHandler = new YxJsonHttpResponseHandler(this);
			// The server's JSON reply is delivered to loginCallBackHandler.
			responseHandler.setCallBackHandler(loginCallBackHandler);
			YxHttpUtil.getClient().post(mContext, url,entity, "UTF-8", responseHandler);
		
		}catch (Exception e) {
			// Any exception while building the body or reading location data is only printed, so
			// no request is sent and the user sees no message.
			e.printStackTrace();
		}
		
	}

	/** 自动登录成功后回调方法 **/
	public CallBackHandler loginCallBackHandler = new CallBackHandler() {

		@Override
		public void handler(JSONObject jsonObject) {
			try {
				// Success means the response's code field equals NetStatus.SUCCESS; a missing code
				// reads as 0.
				if (jsonObject != null
						&& YxJsonUtil.getInt(jsonObject, NetStatus.CODE, 0) == NetStatus.SUCCESS) {
					// 提示成功信息
					YxUtil.showToast(mContext,
							mContext.getString(R.string.login_success));

					// This local appCfg shadows the activity's field of the same name.
					YxAppCfg appCfg = new YxAppCfg();
					YxLog.d(TAG, "----" + jsonObject.toString());
					try {

						// getString throws if the ACC_ID key is absent; the inner catch then skips
						// everything below, so MainActivity is not opened even though the success
						// toast has already shown.
						appCfg.setAcc_id(jsonObject
								.getString(YxAppCfg.ACC_ID));

						appCfg.setLoginUserInfo(jsonObject.toString());

						// A User is built from the same JSON and registered with UserManager as
						// the logged-in user.
						User userInfo = new User(jsonObject);

						UserManager.setLoginUserInfo(userInfo);

						Intent mainIntent = new Intent(mContext,
								MainActivity.class);

						String url=YxJsonUtil.getString(jsonObject, NetStatus.URL,
								"");
						if(YxApplication.getInstance().getVersion().contains("t") && url.contains("minisite")){
							String reStr=url.substring(0,url.indexOf("minisite")+9);
							url=url.replace(reStr, YxApplication.getInstance().getHostName());
						}
						// The resulting url is stored as the application's home URL and passed to
						// MainActivity as both the current and the home URL extra.
						YxApplication.getInstance().setHomeUrl(url);
						mainIntent.putExtra("currentAccessUrl", url);
						mainIntent.putExtra("homeUrl", url);

						mContext.startActivity(mainIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else { // 服务器登录失败情况
					// A null response gets the generic failure text; otherwise the server's
					// message is shown, falling back to the same generic text when the message key
					// is absent.
					if (jsonObject == null || jsonObject.equals("")) {

						YxUtil.showToast(mContext,
								RegisterActivity.this.getString(R.string.fail_register));

					} else {

						YxUtil.showToast(mContext,
								YxJsonUtil.getString(jsonObject, NetStatus.MESSGE,
										getString(R.string.fail_register)));

					}
				}
			} catch (Exception e) {
				// The outer catch shows the exception's own message as a toast.
				YxUtil.showToast(mContext, e.getMessage());
			}

		}

	};

	/** 发送短信验证 **/
	private void handlerCaptchaMessage(String reviceMsgPhone) {
		
		// Requests an SMS code for the given phone; the countdown has already started by the time
		// this runs.
		String url = YxApplication.getInstance().getHostName() +YxHttpApi.SENDCAPTCHA;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", reviceMsgPhone);
			StringEntity entity = new StringEntity(jsonObject.toString());
			YxJsonHttpResponseHandler responseHandler = new YxJsonHttpResponseHandler(
					RegisterActivity.this);
			responseHandler.setCallBackHandler(new CallBackHandler() {
				@Override
				public void handler(JSONObject jsonObject) {
					// A null response is ignored, so the countdown keeps running.
					if (jsonObject != null) {
						String resultMsg  = YxJsonUtil.getString(jsonObject, NetStatus.MESSGE, "");
						// On success only the server's message is shown, and the countdown
						// continues.
						if (YxJsonUtil.getInt(jsonObject, NetStatus.CODE, 0) == NetStatus.SUCCESS) {
							YxLog.d(TAG, "---success  resultMsg : "+resultMsg);
							//提示
							YxUtil.showToast(mContext, resultMsg);
							
						} else {
							YxLog.d(TAG, "---fail  resultMsg : "+resultMsg);
							// Clearing the flag and zeroing the counter makes the thread's loop
							// condition false, and any message still delivered lands in the
							// handler's reset branch.
							countTimeIsActive = false;
					        timeValidate=0;
							YxUtil.showToast(mContext, resultMsg);
						}
					}
				}
			});
			YxHttpUtil.getClient().post(mContext, url, entity, "UTF-8",
					responseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/** 验证码倒计时 **/
	private class CaptchaValidateTime implements Runnable {
		
		@Override
		public void run() {
				
			// Both fields are re-read on every iteration, so changes made on the main thread stop
			// the loop.
			while (timeValidate > 0 && countTimeIsActive) {
				
				try {
					// An interruption is only printed; the loop goes on and still posts a tick.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message message = new Message();
				// The handler never inspects what, so each message simply counts as one tick.
				message.what = 1;
				handlerCodeTime.sendMessage(message);
			}
		}
	}
	
	/**
	 * Created with the no-argument constructor on the thread that builds the activity, so
	 * handleMessage runs on the main thread, where touching views is allowed.
	 */
	private Handler handlerCodeTime = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			// Each tick shows the current value and then decrements it; a tick that finds 0 resets
			// the button instead.
			if (timeValidate > 0) {
				cView.btn_reg_getcaptcha.setText(timeValidate+getString(R.string.reget_captcha));
				timeValidate--;
			}else {
				cView.btn_reg_getcaptcha.setClickable(true);
				cView.btn_reg_getcaptcha.setText(getString(R.string.get_captcha));
				cView.btn_reg_getcaptcha.setTextColor(Color.WHITE);
				// Restoring 10 readies the next request, and clearing the flag ends the worker
				// thread's loop.
				timeValidate = 10;
				countTimeIsActive = false;
			}
			super.handleMessage(msg);
		}
	};
	
	/****************** 类 ********************/
	/** 内容类 **/
	private class ContentView {
		
		/**
		 * Holder for view references, filled by init and read by setView, onClick and the
		 * countdown handler.
		 */
		private TextView txt_pubtop_title; // 标题
		private Button btn_pubtop_back;   // 返回键
		private TextView txt_reg_terms;   // 服务条款
		private Button btn_reg_reg;       // 注册按钮
		private EditText edt_reg_password; // 密码输入框
		private EditText edt_reg_phone;    // 手机号输入框
		private EditText edt_reg_check_psw;// 验证密码输入框
		private EditText edt_reg_captcha; // 验证码输入框
		private CheckBox cbx_reg_terms;   // 同意条款
		private LinearLayout layout_getcaptcha; // 验证码
		/**
		 * The code button inside layout_getcaptcha, whose text, colour and clickability the
		 * countdown changes.
		 */
		private Button btn_reg_getcaptcha;
	}
}
