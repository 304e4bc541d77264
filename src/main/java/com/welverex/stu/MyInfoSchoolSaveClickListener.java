/*
 * Saves the school name typed in MyInfoActivity's school popup. An empty name is rejected with a
 * toast. Otherwise the name is URI-encoded into a form body together with the uid and stored
 * password, sent by a UserInfoTask, and the popup closes.
 */
package com.welverex.stu;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import app.storage.UserPrefs;

class MyInfoSchoolSaveClickListener implements View.OnClickListener {
    private final MyInfoActivity activity;

    MyInfoSchoolSaveClickListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    	String school = activity.schoolEdit.getText().toString();
		if (school.equals("")) {
			Toast.makeText(activity, "学校名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
    	String encPwd = UserPrefs.getPassword(activity);
    	String postStr = "utype=stu&uid=" + activity.loginStuInfo.getUid() + "&password=" + encPwd + 
				"&school=" + Uri.encode(school);
		if (activity.userInfoTask != null) {
			if (activity.userInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
				activity.userInfoTask.cancel(true);
			}
		}
		// The task receives the code 3 and the raw, unencoded school name, separate from the
		// encoded copy in the body.
		activity.userInfoTask = activity.new UserInfoTask("http://www.service.example:9527/a/modifySchool", postStr, 3, school);
		activity.userInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		activity.schoolPopup.dismiss();				
    }
}
