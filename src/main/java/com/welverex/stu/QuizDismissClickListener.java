/*
 * Dialog button listener for QuizActivity that only dismisses its dialog and leaves the quiz and
 * the activity's state unchanged.
 */
package com.welverex.stu;

import android.content.DialogInterface;

class QuizDismissClickListener implements DialogInterface.OnClickListener {
    private final QuizActivity activity;

    QuizDismissClickListener(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
