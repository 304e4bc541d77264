// Stand-in for the JPush push SDK's JPushInterface (host library, not shipped here).
// Only the members the app calls. No push service runs here: setting an alias and tags
// succeeds, answered on the main thread, and the alias is kept. A test may have the next
// answer carry another code (answerNext, e.g. 6002 as a timed-out service gives); nothing
// in the app calls answerNext.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

	private static volatile int nextCode = 0;
	private static volatile String alias;

	public static void answerNext(int code) {
		nextCode = code;
	}

	/** The alias last set with success, or null. */
	public static String alias() {
		return alias;
	}

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Empty here, while the JPush SDK's init starts its push service for the app.
	 */
	public static void init(Context context) {
	}

	/**
	 * Empty here, while the SDK's resumePush restarts a push service stopped with stopPush.
	 */
	public static void resumePush(Context context) {
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		final int code = nextCode;
		nextCode = 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					JPushInterface.alias = alias;
				}
				callback.gotResult(code, alias, tags);
			}
		});
	}
}
