/*
 * Checks StartActivity's two launch paths. With no saved login it shows the splash, then opens
 * LoginActivity, whose main views must exist, and finishes. With no active network it toasts the
 * no-network text and opens the system settings.
 */
package com.welverex.stu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void freshInstallOpensLoginAfterTheSplash() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Nothing has been started right at setup; the login screen comes only after the splash.
		assertNull(shadowOf(start).getNextStartedActivity());

		Intent intent = AppTestSupport.nextStarted(start);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(start.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		int[] views = { R.id.login_relative, R.id.login_nickname, R.id.login_password,
				R.id.login_btn_login, R.id.login_btn_failed, R.id.login_btn_new };
		for (int id : views) {
			assertNotNull(login.findViewById(id));
		}
	}

	@Test
	public void withoutNetworkToastsThenOpensSystemSettings() {
		Context context = RuntimeEnvironment.getApplication();
		// A null active network is how Robolectric reports no connection to the app.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(context.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());

		// nextStarted polls until the settings screen is started after the toast.
		Intent intent = AppTestSupport.nextStarted(start);
		assertEquals(Settings.ACTION_SETTINGS, intent.getAction());
	}
}
