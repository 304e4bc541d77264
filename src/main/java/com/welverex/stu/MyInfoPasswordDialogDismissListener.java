/*
 * Closes MyInfoActivity's passwordPopup on click and sends no request.
 */
package com.welverex.stu;

import android.view.View;

class MyInfoPasswordDialogDismissListener implements View.OnClickListener {
    private final MyInfoActivity activity;

    MyInfoPasswordDialogDismissListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	activity.passwordPopup.dismiss();
    }
}
