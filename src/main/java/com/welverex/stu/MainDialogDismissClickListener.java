/*
 * Closes MainActivity's quizPopup when the bound view is clicked; that popup must already exist.
 */
package com.welverex.stu;

import android.view.View;

class MainDialogDismissClickListener implements View.OnClickListener {
    private final MainActivity activity;
    
    MainDialogDismissClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	activity.quizPopup.dismiss();
    }
}
