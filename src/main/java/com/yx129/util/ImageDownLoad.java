/*
 * Downloads an image by URL into the public Pictures directory on a background AsyncTask and
 * reports the outcome in a toast. Call setImageDownLoad first to supply the Activity and the
 * isShow flag. showDownLoadDialog then moves to the UI thread and either starts the download at
 * once, when isShow is 0, or starts it only after the user confirms in a dialog.
 */
package com.yx129.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;

import com.yx129.net.YxHttpService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 网页中的图片下载到本机相册目录
 */
public class ImageDownLoad {

    private Activity activity;

    //非0时先询问是否下载
    private byte isShow;

    public void setImageDownLoad(Activity activity, byte isShow) {
        this.activity = activity;
        this.isShow = isShow;
    }

    public void showDownLoadDialog(final String url) {
        // The dialog and AsyncTask.execute both need the UI thread, and callers may be on another
        // thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isShow == 0) {
                    new DownLoadTask().execute(url);
                    return;
                }
                new AlertDialog.Builder(activity).setTitle("提示").setMessage("是否保存图片？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new DownLoadTask().execute(url);
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
    }

    private class DownLoadTask extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... params) {
            String url = params[0];
            // A null stream means the fetch failed. The toast then reports failure, and no file is
            // created.
            InputStream in = YxHttpService.httpGet(url);
            if (in == null) {
                return null;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String name = url.substring(url.lastIndexOf('/') + 1);
            if (name.indexOf('?') >= 0) {
                name = name.substring(0, name.indexOf('?'));
            }
            // The millisecond prefix keeps two downloads of the same name from overwriting each
            // other. For example, it produces "1700000000000_photo.jpg".
            File file = new File(dir, System.currentTimeMillis() + "_" + name);
            FileOutputStream out = null;
            try {
                // This creates Pictures if it is missing. If creation fails, the problem shows up
                // when the FileOutputStream below throws.
                dir.mkdirs();
                out = new FileOutputStream(file);
                byte[] buf = new byte[4096];
                int len;
                // read returns -1 at the end of the stream, which ends the loop. Each pass copies
                // at most 4096 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                return file;
            } catch (Exception e) {
                YxLog.e("ImageDownLoad", e.getMessage());
                // Any error deletes the partly written file, so a failed download leaves nothing
                // behind.
                file.delete();
                return null;
            } finally {
                // Both streams are closed on success and on failure. A close error is only logged
                // and does not change the returned file.
                try {
                    in.close();
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    YxLog.e("ImageDownLoad", e.getMessage());
                }
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // This runs on the UI thread, so the toast can be shown directly.
            YxUtil.showToast(activity, file == null ? "图片下载失败" : "图片已保存到" + file.getAbsolutePath());
        }
    }
}
