/*
 * Maps the checked radio button to statusFilter, 0 for successful and 1 for unfinished records,
 * and reloads through onRefresh; any other id changes nothing. Value 1 is also the only state in
 * which RecordItemClickListener resumes a payment.
 */
package com.welverex.stu.pay;

import android.widget.RadioGroup;

import com.welverex.stu.R;

//切换充值成功/未完成记录
class RecordTabListener implements RadioGroup.OnCheckedChangeListener {
	final PayRecordActivity activity;

	RecordTabListener(PayRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.payrecord_success) {
			activity.statusFilter = 0;
			activity.onRefresh();
		} else if (checkedId == R.id.payrecord_fail) {
			activity.statusFilter = 1;
			activity.onRefresh();
		}
	}
}
