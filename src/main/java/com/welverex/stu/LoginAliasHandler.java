/*
 * Handler callback for LoginActivity that, on a MSG_SET_ALIAS message, registers the message's
 * string payload as the JPush alias and reports the outcome to the activity's aliasCallback; other
 * message codes are only logged.
 */
package com.welverex.stu;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

class LoginAliasHandler implements Handler.Callback {
    final LoginActivity activity;

    LoginAliasHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case LoginActivity.MSG_SET_ALIAS:
                Log.d("LoginActivity", "Set alias in handler.");
                JPushInterface.setAliasAndTags(activity.getApplicationContext(), (String)msg.obj, null, activity.aliasCallback);
                break;
            default:
                Log.i("LoginActivity", "Unhandled msg - " + msg.what);
        }
        // Returning false lets the Handler still run its own handleMessage after this callback.
        return false;
    }
}
