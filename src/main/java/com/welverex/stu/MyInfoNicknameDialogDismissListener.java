/*
 * Closes MyInfoActivity's nicknamePopup when clicked, without sending anything to the server.
 */
package com.welverex.stu;

import android.view.View;

class MyInfoNicknameDialogDismissListener implements View.OnClickListener {
    private final MyInfoActivity activity;

    MyInfoNicknameDialogDismissListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	activity.nicknamePopup.dismiss();
    }
}
