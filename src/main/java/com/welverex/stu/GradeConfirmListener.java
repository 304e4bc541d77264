/*
 * Handles the grade picker's confirm button the same way as the gender one. An unchanged grade
 * only shows a toast, and a new grade is sent as a modifyGrade request through the activity's
 * shared UserInfoTask. The popup closes in both cases.
 */
package com.welverex.stu;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import app.storage.UserPrefs;

//响应年级选择框确认键
class GradeConfirmListener implements View.OnClickListener{
	final MyInfoActivity activity;
	GradeConfirmListener(MyInfoActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		String gradeStr = activity.gradeSpinner.getSelectedItem().toString();
		if(gradeStr.equals(activity.loginStuInfo.getGrade())){
			Toast.makeText(activity, "选择的年级相同，无需修改", Toast.LENGTH_SHORT).show();
			activity.gradePopup.dismiss();
		}else{
			String password = UserPrefs.getPassword(activity);
			String urlString = "http://www.quizserver.example:9527/a/modifyGrade";
			String queryString = "utype=stu&uid="+activity.loginStuInfo.getUid()+"&password="+password+"&grade="+gradeStr;
	        // Cancelling a running earlier task keeps at most one user-info request in the shared
	        // field at a time.
	        if(activity.userInfoTask!=null && activity.userInfoTask.getStatus()==AsyncTask.Status.RUNNING){
	        	activity.userInfoTask.cancel(true);
	        }
	        // Passes 2 with the new grade, where the gender listener passes 1.
	        activity.userInfoTask = activity.new UserInfoTask(urlString, queryString, 2, gradeStr);
	        activity.userInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			activity.gradePopup.dismiss();
		}
	}
}
