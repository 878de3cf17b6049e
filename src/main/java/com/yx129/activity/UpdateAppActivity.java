/*
 * Update prompt that shows an HTML description passed in the launching intent. Clicking OK hides
 * Cancel, disables OK and starts a background download of the URL extra; any other click just
 * finishes. The downloaded file is kept only if its package name and signature set match the
 * installed app, and is deleted otherwise. onPostExecute then either starts installation or shows
 * a failure toast and closes the screen.
 */
package com.yx129.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yx129.R;
import com.yx129.bean.NetStatus;
import com.yx129.net.YxHttpService;
import com.yx129.util.YxUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 版本更新提示界面，确认后下载并安装更新
 * 
 * 
 */
public class UpdateAppActivity extends Activity implements View.OnClickListener {

	/** 上下文主体 **/
	private Context mContext;

	/** 内容描述文本 **/
	private TextView txt_content;

	/** 取消按钮 **/
	private Button btn_cancel;

	/** 更新按钮 **/
	private Button btn_ok;

	/** 主方法 **/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_app_activity);
		init();
	}

	private void init() {

		// 上下文主体
		mContext = this;

		txt_content = (TextView) this.findViewById(R.id.txt_upapp_content);
		btn_cancel = (Button) this.findViewById(R.id.btn_upapp_cancel);
		btn_ok = (Button) this.findViewById(R.id.btn_upapp_ok);
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		String content = getIntent().getStringExtra(NetStatus.INFORMATION);
		// The INFORMATION extra is rendered with Html.fromHtml so markup in the update notes shows
		// as formatted text.
		txt_content.setText(Html.fromHtml(content));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upapp_ok: // 更新操作
			// With Cancel hidden and OK unclickable, the screen waits on the download task's
			// result.
			btn_cancel.setVisibility(View.GONE);
			btn_ok.setClickable(false);
			// 更改按钮状态
			btn_ok.setBackgroundResource(R.drawable.cancel);
			String downloadFileUrl = getIntent().getStringExtra(NetStatus.URL);
			DownLoadFile downLoad = new DownLoadFile();
			downLoad.execute(downloadFileUrl);
			return;

		// Covers btn_upapp_cancel, which is the only other view given this listener.
		default:
			this.finish();
			return;
		}
	}

	/** 校验安装包与当前应用的包名及签名一致 **/
	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm = getPackageManager();
		// Reads the downloaded archive's metadata with its signatures; null means the file could
		// not be parsed as a package.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
				PackageManager.GET_SIGNATURES);
		// Rejects an archive that is unparseable, unsigned or declares a different package name
		// before any signature comparison.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			// Signatures are compared as sets, so order does not matter but membership must match
			// exactly: an apk carrying one extra signature fails.
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			// If the installed package cannot be looked up, the file is treated as not matching.
			return false;
		}
	}

	/** 下载执行方法 **/
	private final class DownLoadFile extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {

			// Only the first parameter is used; onClick passes the URL extra from the intent.
			String urlPath = params[0];
			// 存储卡的目录
			String filePath = Environment.getExternalStorageDirectory() + "/";
			File downFile = YxHttpService.downloadFile(urlPath, filePath);
			// Verification runs on the background thread right after the download; a mismatched
			// file is deleted and reported as null, the same as a failed download.
			if (downFile != null && !isSignedAsThisApp(downFile)) {
				downFile.delete();
				return null;
			}
			return downFile;
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			// 下载完成之后执行
			if (result != null) {
				// 执行进行更新操作
				YxUtil.installApp(mContext, result);
			} else {
				YxUtil.showToast(mContext, getString(R.string.update_app_fail));
				UpdateAppActivity.this.finish();
			}
		}

		@Override
		protected void onCancelled(File result) {
			// A cancelled task deletes any file it had already produced.
			if (result != null) {
				result.delete();
			}
		}
	}
}
