/*
 * Reads nickname and password from the help-pay dialog fields and looks that user up with a
 * UserInfoTask on the thread pool.
 */
package com.welverex.stu.pay;

import android.content.DialogInterface;
import android.os.AsyncTask;

//提交代充值用户信息，获取该用户id
class HelpPaySubmitListener implements DialogInterface.OnClickListener {
	final PayActivity activity;

	HelpPaySubmitListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String nickname = activity.helpPayNickname.getText().toString();
		String password = activity.helpPayPassword.getText().toString();
		// Keeps one lookup at a time: a running task is cancelled with interrupt before the field
		// is replaced, so its onPostExecute does not run after the newer submit.
		if (activity.userInfoTask != null && activity.userInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			activity.userInfoTask.cancel(true);
		}
		activity.userInfoTask = activity.new UserInfoTask(nickname, password);
		activity.userInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
