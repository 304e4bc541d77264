/*
 * Dialog button listener for LoginActivity that only dismisses the dialog it is attached to and
 * leaves the activity's state untouched.
 */
package com.welverex.stu;

import android.content.DialogInterface;

class LoginDialogCancelClickListener implements DialogInterface.OnClickListener {
    private final LoginActivity activity;

    LoginDialogCancelClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
