/*
 * Splits JPush broadcasts by action. A custom message is only logged and re-sent as two in-app
 * broadcasts. An opened notification pulls a quiz id from its JSON extra and starts StartActivity
 * with typeQuiz and that id. Any other action is ignored.
 */
package com.welverex.stu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送接收：自定义消息通知各页面刷新知币；点开通知则打开对应的问题
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "PushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.v(TAG, "message " + (bundle == null ? "" : bundle.getString(JPushInterface.EXTRA_MESSAGE)));
			Intent points = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
			// setPackage limits delivery to receivers inside this app; the second broadcast below
			// is restricted the same way.
			points.setPackage(context.getPackageName());
			context.sendBroadcast(points);
			Intent pay = new Intent(MyInfoActivity.ACTION_PAY_MESSAGE);
			pay.setPackage(context.getPackageName());
			context.sendBroadcast(pay);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// Stays empty when there is no extra, the JSON is malformed or lacks the key, because
			// optString also returns an empty string for a missing key; StartActivity therefore
			// always gets a non-null id.
			String quizId = "";
			try {
				String extra = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA);
				if (extra != null) {
					quizId = new JSONObject(extra).optString(MainActivity.KEY_QUIZ_ID);
				}
			} catch (Exception e) {
				Log.e(TAG, "notification extra", e);
			}
			Intent start = new Intent(context, StartActivity.class);
			start.putExtra(StartActivity.startTypeExtra, StartActivity.typeQuiz);
			start.putExtra(MainActivity.KEY_QUIZ_ID, quizId);
			// Needed because a receiver's context is not an activity, so the start must open a new
			// task.
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(start);
		}
	}
}
