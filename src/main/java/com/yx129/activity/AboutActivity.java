/*
 * Shows the app's version name in three ways: as this activity's own screen, as a newly inflated
 * view a caller can embed, or in an alert dialog. Each of the three reads the name from
 * YxUtil.getAppVersionName on every call.
 */
package com.yx129.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yx129.R;
import com.yx129.util.YxUtil;

public class AboutActivity extends Activity{

    private int displayWidth;
    private int displayHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        TextView textView = (TextView)findViewById(R.id.version);
        textView.setText("版本号:"+YxUtil.getAppVersionName(this));
    }

    /**
     * Inflates the about layout without a parent and fills in its version label. Any Exception or
     * OutOfMemoryError is logged and null is returned, so callers must check for null.
     */
    public View getView() {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.about, null);
            TextView textView = (TextView) view.findViewById(R.id.version);
            textView.setText("版本号:" + YxUtil.getAppVersionName(this));
            return view;
        } catch (OutOfMemoryError error) {
            Log.e("", error.getMessage());
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
        return null;
    }
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon_logo);
        builder.setTitle("关于");
        builder.setMessage("您现在使用是版本号"+YxUtil.getAppVersionName(this)+"\n示例软件出品");
        // The listener is empty because the dialog's positive button dismisses the dialog on its
        // own.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

}
