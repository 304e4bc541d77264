/*
 * Holds one compile-time constant flag, which is fixed at false.
 */
package com.welverex.stu;

public final class AppConfig {
	public static final boolean debugEnabled = false;
}
