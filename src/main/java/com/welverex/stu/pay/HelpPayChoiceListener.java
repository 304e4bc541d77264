/*
 * Stores the tapped row index only in helpPayFlagCopy; helpPayFlag stays unchanged until
 * HelpPayConfirmListener acts on the copy.
 */
package com.welverex.stu.pay;

import android.content.DialogInterface;

//记下为谁充值的选择
class HelpPayChoiceListener implements DialogInterface.OnClickListener {
	final PayActivity activity;

	HelpPayChoiceListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.helpPayFlagCopy = which;
	}
}
