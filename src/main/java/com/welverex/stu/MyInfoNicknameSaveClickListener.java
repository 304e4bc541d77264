/*
 * Saves a new nickname from MyInfoActivity. It validates the text with AppUtils.checkUsername,
 * then builds a form body with the uid and the password stored in UserPrefs. It then starts a
 * UserInfoTask on the activity and closes the nickname popup.
 */
package com.welverex.stu;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import app.storage.UserPrefs;
import quiz.AppUtils;

class MyInfoNicknameSaveClickListener implements View.OnClickListener {
    private final MyInfoActivity activity;

    MyInfoNicknameSaveClickListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	String nickname = activity.nicknameEdit.getText().toString();
		String res = AppUtils.checkUsername(nickname);
		// checkUsername returns the literal "OK" on success; any other return value is a message
		// that is shown as-is and stops the save.
		if (!res.equals("OK")) {
			Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();
			return;
		}
		
    	String encPwd = UserPrefs.getPassword(activity);
    	String postStr = "utype=stu&uid=" + activity.loginStuInfo.getUid() + "&password=" + encPwd + 
				"&newnickname=" + nickname;
		// All MyInfo edits share the single userInfoTask field, so a still-running earlier edit is
		// cancelled before it is replaced.
		if (activity.userInfoTask != null) {
			if (activity.userInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
				activity.userInfoTask.cancel(true);
			}
		}
		// The task also receives the code 0 and the new nickname. The popup closes right away,
		// before the request completes.
		activity.userInfoTask = activity.new UserInfoTask("http://www.service.example:9527/a/modifyNickname", postStr, 0, nickname);
		activity.userInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		activity.nicknamePopup.dismiss();				
    }
}
