/*
 * Makes QuizActivity's right title-bar button submit the quiz by calling the activity's submit
 * method directly.
 */
package com.welverex.stu;

import android.view.View;

import com.welverex.stu.widget.TitleView;

class QuizRightClickListener implements TitleView.OnTitleRightClickListener {
	
    private final QuizActivity activity;

    QuizRightClickListener(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRightClick(View v) {
		activity.submit();
    }
}
