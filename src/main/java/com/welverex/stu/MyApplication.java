/*
 * Enables JPush debug logging and initialises the push library once, when the application process
 * starts and before any activity is created.
 */
package com.welverex.stu;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {
	private static final String TAG = "MyApplication";

	@Override
	public void onCreate() {
		Log.d(TAG, "[MyApplication] onCreate");
		super.onCreate();
		
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}
}
