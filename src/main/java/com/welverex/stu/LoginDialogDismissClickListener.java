/*
 * View click listener that closes LoginActivity's registerPopup; the null check turns a click
 * before the popup exists into a no-op.
 */
package com.welverex.stu;

import android.view.View;

class LoginDialogDismissClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    LoginDialogDismissClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.registerPopup != null) {
        	activity.registerPopup.dismiss();
        }
    }
}
