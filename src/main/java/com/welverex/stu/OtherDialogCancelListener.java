/*
 * Closes schoolPopup when its cancel button is tapped, without sending anything or changing the
 * student's data.
 */
package com.welverex.stu;

import android.view.View;

//响应其他信息框的取消键
class OtherDialogCancelListener implements View.OnClickListener{
	final MyInfoActivity activity;
	OtherDialogCancelListener(MyInfoActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		activity.schoolPopup.dismiss();
	}
}
