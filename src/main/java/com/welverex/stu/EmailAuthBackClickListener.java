/*
 * Routes a click on the left title-bar button to EmailAuthActivity.returnResult, so going back
 * leaves the screen through that method.
 */
package com.welverex.stu;

import android.view.View;

import com.welverex.stu.widget.TitleView;

class EmailAuthBackClickListener implements TitleView.LeftClickListener {
	
    private final EmailAuthActivity activity;

    EmailAuthBackClickListener(EmailAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClick(View v) {
		activity.returnResult();
    }
}
