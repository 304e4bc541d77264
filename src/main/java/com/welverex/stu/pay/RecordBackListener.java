/*
 * Title-bar left-button handler for the record page; it calls PayRecordActivity.returnResult, so
 * back from the title goes through the page's own result path.
 */
package com.welverex.stu.pay;

import android.view.View;

import com.welverex.stu.widget.TitleView;

//响应充值记录页面的返回键
class RecordBackListener implements TitleView.LeftClickListener {
	final PayRecordActivity activity;

	RecordBackListener(PayRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeftClick(View view) {
		activity.returnResult();
	}
}
