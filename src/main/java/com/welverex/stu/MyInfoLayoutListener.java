/*
 * On each global layout pass, loads the logged-in student's avatar into MyInfoActivity's
 * avatarImage through its imageLoader, at a 150 by 150 target size.
 */
package com.welverex.stu;

import android.view.ViewTreeObserver;

class MyInfoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener { 
    private final MyInfoActivity activity;

    MyInfoLayoutListener(MyInfoActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onGlobalLayout() {
		activity.imageLoader.setImageSize(150, 150);
		activity.imageLoader.loadImage(activity.loginStuInfo.getAvatar(), activity.avatarImage);
	}
}
