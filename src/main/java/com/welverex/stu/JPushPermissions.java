/*
 * Exposes the app's custom push-message permission name as a constant string inside a nested
 * holder class.
 */
package com.welverex.stu;

/**
 * 权限声明类
 */
public final class JPushPermissions {

	public static final class MessagePermission {

		public static final String jpushMessagePermission = "com.welverex.stu.permission.JPUSH_MESSAGE";
	}
}
