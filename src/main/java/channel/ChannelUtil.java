/*
 * Reads one manifest meta-data value through PackageManager; a missing bundle, a missing CHANNEL
 * entry and an unknown package all end at the same empty-string return.
 */
package channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取清单中application的meta-data "CHANNEL"（打包渠道）
 */
public class ChannelUtil {

	/** 没有声明时返回"" */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// getString gives null both when CHANNEL is absent and when it was declared as a
				// non-string value, such as a purely numeric one.
				String channel = info.metaData.getString("CHANNEL");
				if (channel != null) {
					return channel;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
