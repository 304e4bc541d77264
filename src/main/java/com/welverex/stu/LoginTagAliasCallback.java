/*
 * Receives the JPush result of setting LoginActivity's alias. Success is logged. Code 6002, logged
 * as a timeout, re-posts MSG_SET_ALIAS with the same alias to aliasHandler so that
 * LoginAliasHandler tries again. Any other code is logged as an error.
 */
package com.welverex.stu;

import android.util.Log;

import cn.jpush.android.api.TagAliasCallback;

import model.HttpClient;

import java.util.Set;

class LoginTagAliasCallback implements TagAliasCallback {
	final LoginActivity activity;
	
    LoginTagAliasCallback(LoginActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void gotResult(int code, String alias, Set tags) {
        switch (code) {
        case 0:
            Log.i("LoginActivity", "Set tag and alias success");
            break;
        case 6002:
            Log.i("LoginActivity", "Failed to set alias and tags due to timeout. Try again after 5s.");
            // A retry is queued only while a network is available; without one, the alias attempt
            // ends after logging.
            if (HttpClient.isNetworkAvailable(activity.getApplicationContext())) {
            	// The delay is 1000 * 5 = 5000 ms, which matches the five seconds in the log text.
            	activity.aliasHandler.sendMessageDelayed(activity.aliasHandler.obtainMessage(LoginActivity.MSG_SET_ALIAS, alias), 1000 * 5);
            } else {
            	Log.i("LoginActivity", "No network");
            }
            break;
        default:
            Log.e("LoginActivity", "Failed with errorCode = " + code);
        }
    }
}
