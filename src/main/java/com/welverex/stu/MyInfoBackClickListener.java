/*
 * Sends a click on MyInfoActivity's left title-bar button to finishWithResult, so leaving the
 * screen goes through that result path.
 */
package com.welverex.stu;

import android.view.View;

import com.welverex.stu.widget.TitleView;

class MyInfoBackClickListener implements TitleView.LeftClickListener {
	
    private final MyInfoActivity activity;

    MyInfoBackClickListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClick(View v) {
		activity.finishWithResult();
    }
}
