/*
 * Same rollback as the choice dialog's cancel: helpPayFlagCopy is restored from helpPayFlag, so
 * the committed payee stays unchanged when entry of the other user's info is abandoned.
 */
package com.welverex.stu.pay;

import android.content.DialogInterface;

//取消输入代充值用户信息，将copy复位为helpPayFlag
class HelpPayResetListener implements DialogInterface.OnClickListener {
	final PayActivity activity;

	HelpPayResetListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.helpPayFlagCopy = activity.helpPayFlag;
	}
}
