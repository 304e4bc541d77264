/*
 * Toggles the favorite state of the question in QueDetailActivity when the title bar's right
 * button is clicked. It starts a FavoriteTask with "0" when the activity's favorited flag is set
 * and with "1" when it is not.
 */
package com.welverex.stu;

import android.os.AsyncTask;
import android.view.View;

import com.welverex.stu.widget.TitleView;

class QueDetailRightClickListener implements TitleView.OnTitleRightClickListener {
    private final QueDetailActivity activity;

    QueDetailRightClickListener(QueDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRightClick(View v) {		
    	if (activity.favorited) {
			// Both branches first cancel a still-running favoriteTask, so rapid taps leave only
			// the latest task referenced by the activity.
			if (activity.favoriteTask != null) {
				if (activity.favoriteTask.getStatus() == AsyncTask.Status.RUNNING) {
					activity.favoriteTask.cancel(true);
				}
			}
			activity.favoriteTask = activity.new FavoriteTask("0");
			activity.favoriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	} else {
			if (activity.favoriteTask != null) {
				if (activity.favoriteTask.getStatus() == AsyncTask.Status.RUNNING) {
					activity.favoriteTask.cancel(true);
				}
			}
			activity.favoriteTask = activity.new FavoriteTask("1");
			activity.favoriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    }
}
