/*
 * Finishes the question detail page when its title bar's left button is tapped, returning to the
 * previous screen.
 */
package com.welverex.stu;

import android.view.View;

import com.welverex.stu.widget.TitleView;

//响应题目详情页面的返回键
class QueDetailBackListener implements TitleView.LeftClickListener{
	final QueDetailActivity activity;
	QueDetailBackListener(QueDetailActivity activity){
		this.activity = activity;
	}
	@Override
	public void onLeftClick(View view) {
		activity.finish();
	}	
}
