/*
 * Derives a per-process storage key: getKey asks getProcessName for the name ActivityManager lists
 * for this pid and appends it only when it differs from the package name, e.g. key "k" in a
 * process named "p" becomes "k_p".
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * 按进程区分存储键：主进程用原键，其他进程在键后加上 "_" + 进程名
 */
public class KeyUtil {

	public static String getKey(Context context, String key) {
		String processName = getProcessName(context);
		// An unknown process name falls back to the plain key, so a failed lookup behaves like the
		// main process.
		if (processName == null || processName.equals(context.getPackageName())) {
			return key;
		}
		return key + "_" + processName;
	}

	private static String getProcessName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing service or a null list skips the loop and yields null.
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			int pid = Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}
}
