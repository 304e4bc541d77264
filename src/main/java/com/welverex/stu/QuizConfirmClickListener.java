/*
 * Dialog confirm handler that replaces the activity's pointsTask. A still-running task is
 * cancelled with interrupt, then a new PointsCheckTask is run on the shared thread pool instead of
 * the serial default executor.
 */
package com.welverex.stu;

import android.content.DialogInterface;
import android.os.AsyncTask;

class QuizConfirmClickListener implements DialogInterface.OnClickListener {
    private final QuizActivity activity;

    QuizConfirmClickListener(QuizActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
		if (activity.pointsTask != null) {
			if (activity.pointsTask.getStatus() == AsyncTask.Status.RUNNING) {
				activity.pointsTask.cancel(true);
			}
		}
		// An AsyncTask can execute only once, so every click needs a fresh inner-class instance
		// bound to the activity.
		activity.pointsTask = activity.new PointsCheckTask();
		activity.pointsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);    	
    }
}
