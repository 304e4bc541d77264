/*
 * Commits the pending choice held in helpPayFlagCopy.
 */
package com.welverex.stu.pay;

import android.content.DialogInterface;

//确定为谁充值：帮别人代充时输入其用户信息，为自己充值时复位
class HelpPayConfirmListener implements DialogInterface.OnClickListener {
	final PayActivity activity;

	HelpPayConfirmListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 1 means another user; this branch does not set helpPayFlag, it only opens the info
		// dialog, while any other value resets flag, label and helpUid to the logged-in student.
		if (activity.helpPayFlagCopy == 1) {
			activity.showHelpPayInfoDialog();
		} else {
			activity.helpPayFlag = 0;
			activity.helpPayText.setText("自己");
			activity.helpUid = activity.stuInfo.getUid();
		}
	}
}
