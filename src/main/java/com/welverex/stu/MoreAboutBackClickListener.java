/*
 * Finishes MoreAboutActivity when the left title-bar button is clicked, which pops it off the back
 * stack.
 */
package com.welverex.stu;

import android.view.View;

import com.welverex.stu.widget.TitleView;

class MoreAboutBackClickListener implements TitleView.LeftClickListener {
	
    private final MoreAboutActivity activity;

    MoreAboutBackClickListener(MoreAboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClick(View v) {
		activity.finish();
    }
}
