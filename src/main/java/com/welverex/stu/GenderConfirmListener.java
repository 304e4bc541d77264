/*
 * Handles the gender picker's confirm button. If the chosen gender matches the logged-in student's
 * current one, it only shows a toast. Otherwise it sends a modifyGender request through the
 * activity's shared UserInfoTask. The popup closes in both cases.
 */
package com.welverex.stu;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import app.storage.UserPrefs;

//响应性别选择框确认键
class GenderConfirmListener implements View.OnClickListener{
	final MyInfoActivity activity;
	GenderConfirmListener(MyInfoActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		String genderString = activity.genderSpinner.getSelectedItem().toString();
		if(genderString.equals(activity.loginStuInfo.getGender())){
			Toast.makeText(activity, "选择的性别相同，无需修改", Toast.LENGTH_SHORT).show();
			activity.genderPopup.dismiss();
		}else{
			String password = UserPrefs.getPassword(activity);
			String urlString = "http://www.quizserver.example:9527/a/modifyGender";
			String queryString = "utype=stu&uid="+activity.loginStuInfo.getUid()+"&password="+password+"&gender="+genderString;
	        // Both picker listeners store their request in this one field, so a still-running
	        // earlier request is cancelled before the field is replaced.
	        if(activity.userInfoTask!=null && activity.userInfoTask.getStatus()==AsyncTask.Status.RUNNING){
	        	activity.userInfoTask.cancel(true);
	        }
	        // UserInfoTask receives 1 and the chosen gender along with the request; the grade
	        // listener passes 2 instead.
	        activity.userInfoTask = activity.new UserInfoTask(urlString, queryString, 1, genderString);
	        activity.userInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			activity.genderPopup.dismiss();
		}
	}
}
