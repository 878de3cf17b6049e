/*
 * Shows the first-run guide pages in a ViewFlipper. Each tap on the flipper moves to the next
 * page. A tap on the last page, or on the start image at any time, opens LoginActivity and closes
 * the guide.
 */
package com.yx129.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ViewFlipper;

import com.yx129.R;

/**
 * 第一次启动时的引导界面，点击翻页，最后进入登录界面
 */
public class GuideActivity extends Activity implements View.OnClickListener {

    private ViewFlipper flipper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, because Android rejects window feature
        // requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_activity);
        flipper = (ViewFlipper) findViewById(R.id.flipper_guide_guide);
        flipper.setOnClickListener(this);
        findViewById(R.id.iv_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Take three pages as an example. Taps on pages 0 and 1 advance the flipper. A tap on page
        // 2, or any tap on iv_start, goes to login.
        if (v.getId() == R.id.flipper_guide_guide
                && flipper.getDisplayedChild() < flipper.getChildCount() - 1) {
            flipper.showNext();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing removes the guide from the back stack, so Back from login does not return
            // here.
            finish();
        }
    }
}
