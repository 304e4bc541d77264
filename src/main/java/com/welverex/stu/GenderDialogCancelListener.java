/*
 * Closes the gender picker popup without sending a request or changing the student's data.
 */
package com.welverex.stu;

import android.view.View;

//响应性别选择框取消键
class GenderDialogCancelListener implements View.OnClickListener{
	final MyInfoActivity activity;
	GenderDialogCancelListener(MyInfoActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		activity.genderPopup.dismiss();
	}
}
