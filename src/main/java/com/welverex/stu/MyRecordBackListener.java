/*
 * Finishes the record page when its title bar's left button is tapped, returning to the previous
 * screen.
 */
package com.welverex.stu;

import android.view.View;

import com.welverex.stu.widget.TitleView;

//响应我的记录页面的返回键
class MyRecordBackListener implements TitleView.LeftClickListener{
	final MyRecordActivity activity;
	MyRecordBackListener(MyRecordActivity activity){
		this.activity = activity;
	}
	@Override
	public void onLeftClick(View view) {
		activity.finish();
	}	
}
