/*
 * Resumes payment of an unfinished record. A tap's list position is mapped to an index in records.
 * Only while the unfinished tab (statusFilter 1) is shown does it start a DealPayTask, with the
 * record's loadtime in the constructor and the record as the task argument.
 */
package com.welverex.stu.pay;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import model.PayRecord;

//点击未完成的充值记录，继续充值
class RecordItemClickListener implements AdapterView.OnItemClickListener {
	final PayRecordActivity activity;

	RecordItemClickListener(PayRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// 第0行是下拉刷新头
		int index = position - 1;
		// Position 1 is records[0]; the header (index -1), a footer past the end and any tap on
		// the successful tab are ignored.
		if (activity.statusFilter != 1 || index < 0 || index >= activity.records.size()) {
			return;
		}
		PayRecord record = (PayRecord) activity.records.get(index);
		if (activity.dealTask != null && activity.dealTask.getStatus() == AsyncTask.Status.RUNNING) {
			activity.dealTask.cancel(true);
		}
		activity.dealTask = activity.new DealPayTask(record.getLoadtime());
		activity.dealTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, record);
	}
}
