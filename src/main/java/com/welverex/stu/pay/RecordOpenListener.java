/*
 * Opens PayRecordActivity from the pay page's title right button, passing the title height and the
 * logged-in student as extras.
 */
package com.welverex.stu.pay;

import android.content.Intent;
import android.view.View;

import com.welverex.stu.widget.TitleView;

//打开充值记录
class RecordOpenListener implements TitleView.OnTitleRightClickListener {
	final PayActivity activity;

	RecordOpenListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRightClick(View view) {
		Intent recordIntent = new Intent(activity, PayRecordActivity.class);
		recordIntent.putExtra("titleHeight", activity.titleHeight);
		recordIntent.putExtra("loginStuInfo", activity.stuInfo);
		// PayRecordActivity.RESULT_RECORD_CHANGED serves as the request code, so the answer
		// reaches PayActivity's onActivityResult with that code.
		activity.startActivityForResult(recordIntent, PayRecordActivity.RESULT_RECORD_CHANGED);
	}
}
