/*
 * Sends a click on QuizActivity's left title-bar button to finishWithResult, so backing out of a
 * quiz goes through that result path.
 */
package com.welverex.stu;

import android.view.View;

import com.welverex.stu.widget.TitleView;

class QuizBackClickListener implements TitleView.LeftClickListener {
	
    private final QuizActivity activity;

    QuizBackClickListener(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClick(View v) {
		activity.finishWithResult();
    }
}
