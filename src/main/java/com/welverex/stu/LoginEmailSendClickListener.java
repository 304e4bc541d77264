/*
 * Handles the send button of the find-password dialog: it stores the typed email on LoginActivity,
 * stops with a toast if AppUtils rejects the address, and otherwise starts a FindPasswordTask that
 * posts the address to the server.
 */
package com.welverex.stu;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import quiz.AppUtils;

class LoginEmailSendClickListener implements DialogInterface.OnClickListener {
    private final LoginActivity activity;

    LoginEmailSendClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.findPasswordEmail = activity.findPasswordEmailInput.getText().toString();
		if (!AppUtils.isValidEmail(activity.findPasswordEmail)) {
			Toast.makeText(activity, "您输入的邮箱格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String postStr = "utype=stu&email=" + activity.findPasswordEmail;
		// A still-running earlier task is cancelled before the shared findPasswordTask field is
		// overwritten, so repeated taps keep one current request.
		if (activity.findPasswordTask != null) {
			if (activity.findPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
				activity.findPasswordTask.cancel(true);
			}
		}
		activity.findPasswordTask = activity.new FindPasswordTask("http://www.service.example:9527/a/emailFind", postStr);
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// queuing behind them on the default serial executor.
		activity.findPasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);        			
    }
}
