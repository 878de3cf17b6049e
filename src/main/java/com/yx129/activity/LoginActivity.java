/*
 * Runs the login screen: it checks the phone and password fields, posts them as JSON to the login
 * endpoint, and on success stores the user, saves the remember-me settings and opens MainActivity
 * with the home URL from the reply. The static login is public, so other code can send the same
 * request with its own response handler. When the version string contains "t", three extra buttons
 * let the user change the application-wide host name and hospital id, which later requests read.
 * The back key asks before finishing every registered activity and ending the process.
 */
package com.yx129.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.yx129.R;
import com.yx129.bean.NetStatus;
import com.yx129.bean.User;
import com.yx129.bean.UserManager;
import com.yx129.bean.YxAppCfg;
import com.yx129.bean.YxCfgManager;
import com.yx129.bean.YxHttpApi;
import com.yx129.context.YxApplication;
import com.yx129.handler.CallBackHandler;
import com.yx129.handler.YxIsOpenMsgHttpResponseHandler;
import com.yx129.handler.YxLoginJsonHttpResponseHandler;
import com.yx129.net.YxHttpUtil;
import com.yx129.util.Md5Util;
import com.yx129.util.YxJsonUtil;
import com.yx129.util.YxLog;
import com.yx129.util.YxUtil;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private ContentView mView;
	private Context mContext;
	/**
	 * Holds the remember-login flag; the checkbox listener and the login button write it, and
	 * setViewContent reads the saved account and password from it.
	 */
	private YxAppCfg appCfg = new YxAppCfg();

	private static final String TAG = "LoginActivity";

	private YxApplication mExitAllActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or the window rejects the request.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		// 清空登录信息
		UserManager.setLoginUserInfo(null);
		// init must come first: it fills mView, and setViewContent dereferences those views.
		init();
		setViewContent();
	}

	/**
	 * Stores the context, registers this activity with the application for finishAll, and binds
	 * every view into mView. The three host and hospital buttons are hidden unless the version
	 * string contains "t"; otherwise they get their dialog listeners.
	 */
	protected void init() {
		this.mContext = this;
		initExitActivity();

		mView = new ContentView();
		mView.btn_login_forgotPassword = (Button) findViewById(R.id.btn_login_forgotPassword);
		mView.btn_login_login = (Button) findViewById(R.id.btn_login_login);
		mView.btn_login_reg = (Button) findViewById(R.id.btn_login_reg);
		mView.edt_login_password = (EditText) findViewById(R.id.edt_login_password);
		mView.edt_login_phone = (EditText) findViewById(R.id.edt_login_phone);
		mView.cbx_login_remember = (CheckBox) findViewById(R.id.cbx_login_remember);
		mView.bt_hostName = (Button) findViewById(R.id.bt_hostName);
		mView.bt_chose = (Button) findViewById(R.id.bt_chose);
		mView.bt_hospital = (Button) findViewById(R.id.bt_hospital);

		// 测试版本才显示地址和医院设置按钮
		if (!YxApplication.getInstance().getVersion().contains("t")) {
			mView.bt_hostName.setVisibility(View.GONE);
			mView.bt_chose.setVisibility(View.GONE);
			mView.bt_hospital.setVisibility(View.GONE);
		} else {
			mView.bt_hostName.setOnClickListener(hostNameListener);
			mView.bt_chose.setOnClickListener(choseListener);
			mView.bt_hospital.setOnClickListener(hospitalListener);
		}
	}

	/**
	 * The checkbox listener is set before the saved state is applied. So setChecked(true) below
	 * fires it and writes true back into appCfg, which keeps the flag unchanged.
	 */
	private void setViewContent() {
		mView.btn_login_forgotPassword.setOnClickListener(this);
		mView.btn_login_login.setOnClickListener(this);
		mView.btn_login_reg.setOnClickListener(this);
		mView.cbx_login_remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton view, boolean status) {
				if (view.isChecked()) {
					appCfg.setIsRememberLogin(true);
				} else {
					appCfg.setIsRememberLogin(false);
				}
			}
		});

		mView.edt_login_phone.setText(appCfg.getAccount());
		mView.edt_login_password.setText(appCfg.getPassword());
		boolean is_remember = appCfg.getIsRememberLogin();
		// When remember-login is off, the saved account stays filled in but the password field is
		// blanked, even if a password was stored.
		if (is_remember) {
			mView.cbx_login_remember.setChecked(true);
		} else {
			mView.edt_login_password.setText("");
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId())

		{
			case R.id.btn_pubtop_back: {
				finish();
				break;
			}
			case R.id.btn_login_login: {
				// Every exception raised while reading fields or starting the request is
				// swallowed, so the button just does nothing.
				try {
					if (YxUtil.isNetworkAvailable(mContext)) {

						String phoneString = mView.edt_login_phone.getText().toString();
						String password = mView.edt_login_password.getText().toString();

						// Each empty field shows its own toast and stops before any request is
						// made; the phone is checked first.
						if (YxUtil.isNull(phoneString)) {
							YxUtil.showToast(mContext, getString(R.string.need_input_phone));

							return;
						}
						if (YxUtil.isNull(password)) {
							YxUtil.showToast(mContext, getString(R.string.need_input_password));

							return;
						}
						// The remember flag is written from the checkbox before the request is
						// sent, so it is saved even if login then fails.
						if (mView.cbx_login_remember.isChecked()) {
							appCfg.setIsRememberLogin(true);
						} else {
							appCfg.setIsRememberLogin(false);
						}

						login(phoneString, password);
					} else {
						YxUtil.showToast(mContext, getString(R.string.netWorkUnWorkWarning));
					}
				} catch (Exception e1) {

				}
				break;
			}
			case R.id.btn_login_forgotPassword: {
				Intent logintIntent = new Intent(mContext, ForgetPwdActivity.class);
				startActivity(logintIntent);
				break;
			}
			case R.id.btn_login_reg: {

				if (YxUtil.isNetworkAvailable(mContext)) {
					// Registration starts with a GET to the host plus the ISOPENMESG path;
					// YxIsOpenMsgHttpResponseHandler, given this activity, handles what follows.
					String regUrl = YxApplication.getInstance().getHostName() + YxHttpApi.ISOPENMESG;

					YxHttpUtil.get(regUrl, new YxIsOpenMsgHttpResponseHandler(this));

				} else {
					YxUtil.showToast(mContext, getString(R.string.netWorkUnWorkWarning));
				}
				break;
			}
		}

	}

	/**
	 * Wires loginCallBackHandler into a new YxLoginJsonHttpResponseHandler and delegates to the
	 * static overload, so the reply comes back to this activity's callback.
	 */
	private void login(String account, String pwd) {
		YxLoginJsonHttpResponseHandler yxLoginJsonHttpResponseHandler = new YxLoginJsonHttpResponseHandler(this);
		yxLoginJsonHttpResponseHandler.setCallBackHandler(loginCallBackHandler);
		login(this, account, pwd, yxLoginJsonHttpResponseHandler);
	}

	/** 以手机号和密码登录，结果交给handler（自动登录也由此发出） **/
	public static void login(Activity context, String account, String pwd, JsonHttpResponseHandler handler) {
		
			try {

				// Builds the body from the phone, the MD5 of the raw password, the app version,
				// the hospital id and three location fields, then posts it as UTF-8 JSON to the
				// host plus the LOGIN path.
				String url = YxApplication.getInstance().getHostName() + YxHttpApi.LOGIN;
				JSONObject jsonObject = new JSONObject();
				YxLog.d(TAG, "===login begin=====");
				jsonObject.put("phone", account);

				String pswMd5 = Md5Util.GetMD5Code(pwd);
				jsonObject.put("password", pswMd5);
				jsonObject.put("app_version", YxUtil.getAppVersion(context));


				// On builds whose version lacks "t", the hospital id is reset from the hospital_id
				// string resource before each login, overriding any earlier value. A resource
				// value that is not an integer makes Integer.valueOf throw, which the catch below
				// shows as a toast.
				if(!YxApplication.getInstance().getVersion().contains("t")){
					String hospitalId = context.getResources().getString(R.string.hospital_id);
					YxApplication.getInstance().setHospitalId(Integer.valueOf(hospitalId));
				}
				// The id is sent as a string, e.g. 0 becomes "0".
				jsonObject.put("hospital_id", YxApplication.getInstance().getHospitalId()+"");
				
				jsonObject.put("addrStr", YxApplication.getInstance().getLocation().getDetailAdr());
				jsonObject.put("province", YxApplication.getInstance().getLocation().getProvince());
				jsonObject.put("city", YxApplication.getInstance().getLocation().getCity());

				StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");

				YxHttpUtil.getClient().post(context, url, entity, "UTF-8", handler);
			} catch (Exception e) {
				YxUtil.showToast(context, e.getMessage());

				YxLog.d(TAG, "===" + e.getMessage());
			}

	}

	/**
	 * 当按下android相关虚拟键盘时调用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back press by returning true and shows a confirm dialog; the label "确定" is
		// on the negative button and "取消" on the positive one.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			new AlertDialog.Builder(mContext).setTitle("提示").setMessage(getString(R.string.is_exit_app))
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							try {

								// Finishes all activities registered with the application first,
								// then asks the system to kill background processes for the
								// package name, then kills this process. If any step throws, the
								// fallback still kills the process.
								YxApplication.getInstance().finishAll();
								ActivityManager manager = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
								manager.killBackgroundProcesses("com.yx129"); // 包名
								// 调用 system 来结束掉进程
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);

							} catch (Exception e) {
								try {
									android.os.Process.killProcess(android.os.Process.myPid());
									System.exit(0);
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}

						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registers this activity with the application object so finishAll on exit also closes it.
	 */
	private void initExitActivity() {
		mExitAllActivity = (YxApplication) getApplication();
		mExitAllActivity.addActivity((Activity) mContext);
		mExitAllActivity = (YxApplication) getApplicationContext();
	}

	/**
	 * Callback set on the login response handler. A reply whose CODE field equals
	 * NetStatus.SUCCESS is treated as success; any other non-null reply shows its message, or a
	 * generic failure text; a null reply shows the failure text.
	 */
	public CallBackHandler loginCallBackHandler = new CallBackHandler() {
		@Override
		public void handler(JSONObject jsonObject) {

			try {
				if (jsonObject != null && YxJsonUtil.getInt(jsonObject, NetStatus.CODE, 0) == NetStatus.SUCCESS) {
					YxUtil.showToast(mContext, mContext.getResources().getString(R.string.login_success));
					// 记录用户信息
					YxAppCfg appCfg = new YxAppCfg();
					appCfg.setAccount(mView.edt_login_phone.getText().toString());
					User user = null;
					try {
						user = new User(jsonObject);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					// An empty "menu" field only shows an alert; login continues anyway.
					String menu = YxJsonUtil.getString(jsonObject, "menu", "");

					if (menu.length() == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("获取\"更多\"菜单数据为空");
						builder.create();
						builder.show();

					}
					// If building the User threw above, user is null here. The
					// NullPointerException goes to the outer catch and shows the login-failure
					// toast, so UserManager is not updated.
					user.setPhone(mView.edt_login_phone.getText().toString());
					UserManager.setLoginUserInfo(user);
					YxLog.d(TAG, "----" + jsonObject.toString() + "");
					try {
						// 若选择记住密码，则保存数据，下次启动时自动登录
						if (mView.cbx_login_remember.isChecked()) {
							// The password is kept only when the box is checked; otherwise an
							// empty string overwrites any earlier one. Auto-login follows the same
							// checkbox.
							appCfg.setPassword(mView.edt_login_password.getText().toString());
						} else {
							appCfg.setPassword("");
						}
						appCfg.setIsAutoLogin(mView.cbx_login_remember.isChecked());
						// getString throws when the reply has no acc id; the catch below then
						// shows a failure toast and MainActivity is not opened.
						appCfg.setAcc_id(jsonObject.getString(YxAppCfg.ACC_ID));
						appCfg.setLoginUserInfo(jsonObject.toString());

						Intent mainIntent = new Intent(mContext, MainActivity.class);
						String url = YxJsonUtil.getString(jsonObject, NetStatus.URL, "");
						
						// 测试版本将返回地址的主机部分替换为当前设置的地址
						if(YxApplication.getInstance().getVersion().contains("t") && url.contains("minisite")){
							String reStr = url.substring(0, url.indexOf("minisite")+9);
							url = url.replace(reStr, YxApplication.getInstance().getHostName());
						}
						
						// The resulting URL is both the application's home URL and the two intent
						// extras MainActivity receives; finish() then takes the login screen off
						// the back stack.
						YxApplication.getInstance().setHomeUrl(url);
						mainIntent.putExtra("currentAccessUrl", url);
						mainIntent.putExtra("homeUrl", url);
						mContext.startActivity(mainIntent);
						finish();
					} catch (Exception e1) {
						YxUtil.showToast(mContext,LoginActivity.this.getResources().getString(R.string.login_fail));
					}
				} else if (jsonObject != null && !"".equals(jsonObject)) {
					String msg = YxJsonUtil.getString(jsonObject, NetStatus.MESSGE,LoginActivity.this.getResources().getString(R.string.login_fail));
					// On one specific device model the message goes to a dialog; elsewhere it is a
					// toast.
					if ("Coolpad 5890".equalsIgnoreCase(Build.MODEL)) {
						showTip(msg);
					} else {
						YxUtil.showToast(mContext, msg);
					}
				} else {
					YxUtil.showToast(mContext, getString(R.string.login_fail));

				}
			} catch (Exception e) {
				YxUtil.showToast(mContext,LoginActivity.this.getResources().getString(R.string.login_fail));
			}

		}
	};

	/**
	 * Holds the view references bound in init; nothing else writes them.
	 */
	private class ContentView {
		private Button btn_login_forgotPassword;
		private Button btn_login_login;
		private Button btn_login_reg;
		private EditText edt_login_phone;
		private EditText edt_login_password;
		private CheckBox cbx_login_remember;
		private Button bt_hostName;
		private Button bt_hospital;
		private Button bt_chose;
	}

	/**
	 * Posts the toast through a Handler built on the calling thread, so the caller needs a Looper;
	 * the toast appears after the current message finishes.
	 */
	public void showToast(final String str) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Shows an edit box prefilled with the saved "host" value, or the built-in default. Pressing
	 * "确定" sets the typed text as the application's host name and saves it under the same key,
	 * with no format check. Any exception is ignored.
	 */
	private void setHostNameDialog() {
		try {

			final EditText dt = new EditText(this);
			String host = (String) YxCfgManager.getYxCfgInstance().read("host", "http://m.host.example/api/minisite/");
			dt.setText(host);

			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					YxApplication.getInstance().setHostName(dt.getText().toString());
					YxCfgManager.getYxCfgInstance().write("host", dt.getText().toString());
					Toast.makeText(mContext, "设置完成", Toast.LENGTH_SHORT).show();
				}
			});
			b.setTitle("测试地址设置");
			AlertDialog aboutDialog = b.create();

			aboutDialog.setView(dt, 0, 0, 0, 0);
			aboutDialog.show();

		} catch (Exception e) {

		}
	}

	private View.OnClickListener hostNameListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			setHostNameDialog();
		}
	};

	private View.OnClickListener choseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Fixed list of three host URLs; the one equal to the current host name is
			// preselected, else the first.
			final String[] hostNames = new String[] { "http://m.host.example/api/minisite/", "http://team.host.example/api/minisite/", "http://publish.host.example/api/minisite/" };

			int index = 0;
			for (int i = 0; i < hostNames.length; i++) {
				if (hostNames[i].equals(YxApplication.getInstance().getHostName())) {
					index = i;
					break;
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("服务地址列表");
			// Tapping an item applies it right away, both in memory and in the saved "host"
			// config, then dismisses; the "确定" button only closes the dialog.
			builder.setSingleChoiceItems(hostNames, index, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d("which", which + "");

					try {
						YxApplication.getInstance().setHostName(hostNames[which]);
						YxCfgManager.getYxCfgInstance().write("host", hostNames[which]);
						Toast.makeText(mContext, "设置完成", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};

	private View.OnClickListener hospitalListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The position of each name must match the switch below: index n sets the id in case
			// n. Adding or reordering names without changing the switch links a name to the wrong
			// id. Index 0 sets id 0.
			final String[] hostNames = new String[] { "示例助手", "示例医院一", "示例医院二", "示例医院三", "示例医院四", "示例医院五", "示例医院六", "示例医院七",
					"示例医院八", "示例医院九", "示例医院十", "示例医院十一", "示例医院十二", "示例医院十三", "示例医院" };
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("医院列表");

			// Preselection compares against the stored hospital name, so it works only after a
			// choice made here has set that name; otherwise the first entry is shown.
			int index = 0;
			for (int i = 0; i < hostNames.length; i++) {
				if (hostNames[i].equals(YxApplication.getInstance().getHospitalName())) {
					index = i;
					break;
				}
			}

			builder.setSingleChoiceItems(hostNames, index, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							YxApplication.getInstance().setHospitalId(0);
							break;
						case 1:
							YxApplication.getInstance().setHospitalId(326);
							break;
						case 2:
							YxApplication.getInstance().setHospitalId(279);
							break;
						case 3:
							YxApplication.getInstance().setHospitalId(283);
							break;
						case 4:
							YxApplication.getInstance().setHospitalId(232);
							break;
						case 5:
							YxApplication.getInstance().setHospitalId(214);
							break;
						case 6:
							YxApplication.getInstance().setHospitalId(215);
							break;
						case 7:
							YxApplication.getInstance().setHospitalId(218);
							break;
						case 8:
							YxApplication.getInstance().setHospitalId(222);
							break;
						case 9:
							YxApplication.getInstance().setHospitalId(306);
							break;
						case 10:
							YxApplication.getInstance().setHospitalId(220);
							break;
						case 11:
							YxApplication.getInstance().setHospitalId(281);
							break;
						case 12:
							YxApplication.getInstance().setHospitalId(348);
							break;
						case 13:
							YxApplication.getInstance().setHospitalId(350);
							break;
						case 14:
							YxApplication.getInstance().setHospitalId(2812);
							break;
					}
					// The name is stored next to the id so the next opening of this dialog
					// preselects it.
					YxApplication.getInstance().setHospitalName(hostNames[which]);
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};

	/**
	 * The builder is created once, on the first showTip call, and reused; later calls only swap
	 * the message.
	 */
	private AlertDialog.Builder tipDialog;

	private void showTip(String msg) {
		try {
			if (tipDialog == null) {
				tipDialog = new AlertDialog.Builder(this);
				tipDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				tipDialog.setTitle("提示");
				tipDialog.setMessage(msg);
				// Each show() on the builder creates and shows a new dialog, so repeated failures
				// can stack several dialogs.
				tipDialog.show();
			} else {
				tipDialog.setMessage(msg);
				tipDialog.show();
			}
		} catch (Exception e) {

		}
	}

}
