/*
 * Closes HelpActivity when the left button of its title bar is clicked, by calling finish on the
 * held activity.
 */
package com.welverex.stu;

import android.view.View;

import com.welverex.stu.widget.TitleView;

class HelpBackClickListener implements TitleView.LeftClickListener {
	
    private final HelpActivity activity;

    HelpBackClickListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClick(View v) {
	    activity.finish();
    }
}
