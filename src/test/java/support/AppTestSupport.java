package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.remote.UserListLoader;
import app.storage.UserPrefs;
import model.HttpClient;
import model.StudentInfo;
import quiz.ApiUrls;
import quiz.AppUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.BackendServer;

/** What the tests share: the server stand-in, and waiting for the app's background work. */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Starts the server stand-in once per JVM and empties it. */
	public static void freshServer() {
		BackendServer.ensureStarted();
		BackendServer.reset();
	}

	/**
	 * Registers a student on the server stand-in and remembers it on the device as a login would,
	 * through the app's own calls; returns the student the server gives.
	 */
	public static StudentInfo loggedInStudent(String nickname, String password) {
		String hash = AppUtils.md5WithSalt(password);
		HttpClient.post(ApiUrls.registerUrl, "nickname=" + nickname + "&password=" + hash + "&onlyid=android:test");
		StudentInfo student = (StudentInfo) new UserListLoader()
				.fetchUsers("utype=stu&nickname=" + nickname + "&password=" + hash).get(0);
		Context context = RuntimeEnvironment.getApplication();
		UserPrefs.setNickname(context, nickname);
		UserPrefs.setPassword(context, password);
		UserPrefs.setUid(context, student.getUid());
		UserPrefs.setRemembered(context, true);
		return student;
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next activity the given one starts, and returns its intent. */
	public static Intent nextStarted(Activity activity) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}
}
