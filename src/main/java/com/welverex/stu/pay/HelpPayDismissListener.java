/*
 * Cancel handler that copies helpPayFlag back into helpPayFlagCopy, so the next choice dialog
 * starts from the last confirmed payee rather than an abandoned tap.
 */
package com.welverex.stu.pay;

import android.content.DialogInterface;

//取消为谁充值的选择，将copy复位为helpPayFlag
class HelpPayDismissListener implements DialogInterface.OnClickListener {
	final PayActivity activity;

	HelpPayDismissListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.helpPayFlagCopy = activity.helpPayFlag;
	}
}
