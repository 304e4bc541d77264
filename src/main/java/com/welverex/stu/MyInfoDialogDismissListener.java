/*
 * Closes MyInfoActivity's avatarPopup on click; the popup field must be non-null when this runs.
 */
package com.welverex.stu;

import android.view.View;

class MyInfoDialogDismissListener implements View.OnClickListener {
    private final MyInfoActivity activity;

    MyInfoDialogDismissListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.avatarPopup.dismiss();
    }
}
