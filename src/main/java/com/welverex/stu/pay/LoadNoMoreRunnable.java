/*
 * Ends paging on PayRecordActivity's list: shows a long toast, stops the loading indicator and
 * turns off pull-up loading, so further pulls request no more pages.
 */
package com.welverex.stu.pay;

import android.widget.Toast;

//没有更多充值记录
class LoadNoMoreRunnable implements Runnable {
	final PayRecordActivity activity;

	LoadNoMoreRunnable(PayRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast.makeText(activity, "没有更多了", Toast.LENGTH_LONG).show();
		activity.stopLoading();
		activity.recordList.setPullLoadEnable(false);
	}
}
