/*
 * Closes the grade picker popup without sending a request or changing the student's data.
 */
package com.welverex.stu;

import android.view.View;

//响应年级选择框取消键
class GradeDialogCancelListener implements View.OnClickListener{
	final MyInfoActivity activity;
	GradeDialogCancelListener(MyInfoActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		activity.gradePopup.dismiss();
	}
}
