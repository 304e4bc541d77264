/*
 * Left title-bar button handler that closes the payment result activity it was built with by
 * calling finish.
 */
package com.welverex.stu.wxapi;

import android.view.View;

import com.welverex.stu.widget.TitleView;

class BackClickListener implements TitleView.LeftClickListener {
    final WXPayEntryActivity activity;

    BackClickListener(WXPayEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClick(View view) {
        activity.finish();
    }
}
