/*
 * Changes the password from MyInfoActivity's password popup. The old, new and repeated new
 * passwords are each checked with AppUtils.checkPassword, and then the two new entries must match.
 * Both old and new passwords are then hashed with AppUtils.md5WithSalt and posted through a
 * UserInfoTask, after which the popup closes.
 */
package com.welverex.stu;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import quiz.AppUtils;

class MyInfoPasswordSaveClickListener implements View.OnClickListener {
    private final MyInfoActivity activity;

    MyInfoPasswordSaveClickListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	String originalPwd = activity.originalPasswordEdit.getText().toString();
    	String newPwd = activity.newPasswordEdit.getText().toString();
    	String repeatNewPwd = activity.confirmPasswordEdit.getText().toString();
    	String originalPwdRes = AppUtils.checkPassword(originalPwd);
    	String newPwdRes = AppUtils.checkPassword(newPwd);
    	String repeatNewPwdRes = AppUtils.checkPassword(repeatNewPwd);
		// Only the first failing field is reported, checked in the order old, new, repeat. The new
		// and repeat messages get a prefix naming that field. On any failure the popup stays open.
		if (!originalPwdRes.equals("OK") || !newPwdRes.equals("OK") || !repeatNewPwdRes.equals("OK")) {
			if (!originalPwdRes.equals("OK")) {
				Toast.makeText(activity, originalPwdRes, Toast.LENGTH_LONG).show();
			} else if (!newPwdRes.equals("OK")) {
				Toast.makeText(activity, "新" + newPwdRes, Toast.LENGTH_LONG).show();
			} else if (!repeatNewPwdRes.equals("OK")) {
				Toast.makeText(activity, "确认的新" + repeatNewPwdRes, Toast.LENGTH_LONG).show();
			}
		} else {
			// The match check runs only after all three pass the format check. For example, two
			// valid but different new passwords stop here with a short toast.
			if (!newPwd.equals(repeatNewPwd)) {
				Toast.makeText(activity, "两次输入的新密码不一致",Toast.LENGTH_SHORT).show();
				return;
			}

	    	// The old password is hashed from what the user typed, unlike the nickname and school
	    	// saves, which send the stored UserPrefs password.
	    	String encPwd = AppUtils.md5WithSalt(originalPwd);
	    	String encNewPwd = AppUtils.md5WithSalt(newPwd);
	    	String postStr = "utype=stu&uid=" + activity.loginStuInfo.getUid() + "&password=" + encPwd + 
					"&newpassword=" + encNewPwd;
			// A running userInfoTask from any other MyInfo edit is cancelled first, because they
			// share this field.
			if (activity.userInfoTask != null) {
				if (activity.userInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
					activity.userInfoTask.cancel(true);
				}
			}
			// The task receives the code 4 and an empty string as its extra arguments.
			activity.userInfoTask = activity.new UserInfoTask("http://www.service.example:9527/a/modifyPassword", postStr, 4, "");
			activity.userInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			activity.passwordPopup.dismiss();	
		}
    }
}
