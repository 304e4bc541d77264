/*
 * Retry handler for the empty view: it hides the view, marks the next load as a first load and
 * reloads through onRefresh.
 */
package com.welverex.stu.pay;

import android.view.View;

//记录为空时点击重新加载
class RecordRetryListener implements View.OnClickListener {
	RecordRetryListener(PayRecordActivity.LoadRecordsTask loadRecordsTask) {
	}

	@Override
	public void onClick(View view) {
		// 空提示在充值记录页面的布局中，其context即该页面
		PayRecordActivity activity = (PayRecordActivity) view.getContext();
		activity.emptyView.setVisibility(View.GONE);
		activity.firstLoad = true;
		activity.onRefresh();
	}
}
