/*
 * Main-thread callback that turns StartActivity's delayed what codes into navigation. Code 1 opens
 * LoginActivity, 2 enters the app with the stored loginStuInfo, 3 opens system settings and 4 only
 * closes the screen. Each path ends with this activity finishing, so Back never returns to it.
 */
package com.welverex.stu;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class StartActivityHandler implements Handler.Callback {
    private final StartActivity activity;

    StartActivityHandler(StartActivity activity) {
        this.activity = activity;
    }

    @Override
	public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
			Intent loginIntent = new Intent();
			loginIntent.setClass(activity, LoginActivity.class);
			activity.startActivity(loginIntent);
			activity.finish();
            break;
        case 2:
        	activity.enterMainScreen(activity.loginStuInfo);
            break;
        case 3:
        	Intent settingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        	activity.startActivity(settingsIntent);
        	activity.finish();
        	break;
        case 4:
        	// The isFinishing guard avoids a second finish if the activity is already closing.
        	if (!activity.isFinishing()) {
        		activity.finish();
        	}
        	break;
    	default:
        }
        // Returning false lets the plain Handler's own handleMessage run too, and by default that
        // does nothing.
        return false;
    } 
}
