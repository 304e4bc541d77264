/*
 * Title-bar left-button handler that hands back navigation to PayActivity.returnResult, so leaving
 * by the title goes through the activity's own result path.
 */
package com.welverex.stu.pay;

import android.view.View;

import com.welverex.stu.widget.TitleView;

//响应充值页面的返回键
class BackClickListener implements TitleView.LeftClickListener {
	final PayActivity activity;

	BackClickListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeftClick(View view) {
		activity.returnResult();
	}
}
