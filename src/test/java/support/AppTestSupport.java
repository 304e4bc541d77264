/*
 * Helpers the app's tests share. They reset the servers, put a registered student into the
 * device's saved login and poll the main looper until background work ends, and they also build
 * test JPEGs and questions. Server calls go through the app's own HttpClient, UserListLoader and
 * ApiUrls, so requests take the form the screens send. freshServer must run before any helper that
 * talks to a server, and waitFor is the loop that nextStarted and the test classes build on.
 */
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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import server.BackendServer;
import server.WxPayServer;

/** What the tests share: the server stand-in, and waiting for the app's background work. */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/**
	 * Starts the server stand-ins once per JVM and empties the app's; the device's HTTPS trusts
	 * the certificate of WeChat's pay server stand-in.
	 */
	public static void freshServer() {
		// ensureStarted starts the server only once per JVM, and reset empties it for each test.
		BackendServer.ensureStarted();
		BackendServer.reset();
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The trust comes from what WxPayServer.ensureStarted returns; set as the default for
			// HttpsURLConnection, it replaces the JVM's default trust for those connections.
			tmf.init(WxPayServer.ensureStarted());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, tmf.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		} catch (Exception e) {
			// Checked errors become an AssertionError, so the calling test fails at once.
			throw new AssertionError(e);
		}
	}

	/**
	 * Registers a student on the server stand-in and remembers it on the device as a login would,
	 * through the app's own calls; returns the student the server gives.
	 */
	public static StudentInfo loggedInStudent(String nickname, String password) {
		String hash = AppUtils.md5WithSalt(password);
		// The reply is not checked; the user is then looked up with the same nickname and hash,
		// and the first entry the loader returns is taken.
		HttpClient.post(ApiUrls.registerUrl, "nickname=" + nickname + "&password=" + hash + "&onlyid=android:test");
		StudentInfo student = (StudentInfo) new UserListLoader()
				.fetchUsers("utype=stu&nickname=" + nickname + "&password=" + hash).get(0);
		Context context = RuntimeEnvironment.getApplication();
		UserPrefs.setNickname(context, nickname);
		// The plain password is saved here; only the hash is sent to the server.
		UserPrefs.setPassword(context, password);
		UserPrefs.setUid(context, student.getUid());
		UserPrefs.setRemembered(context, true);
		return student;
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	public static void waitFor(BooleanSupplier condition) {
		// Real time is capped at 15 seconds. Each round idles the main looper first so results
		// posted from background threads run, then checks the condition, then sleeps 50 ms.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// An exception thrown by the condition is not caught and ends the wait.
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
		// getNextStartedActivity removes the intent it returns, so each call sees the next start;
		// the array carries the intent out of the lambda.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** A JPEG of random dots (so it is not tiny), as a camera or a teacher's client would give. */
	public static byte[] jpeg(int width, int height) {
		try {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			// The seed depends only on the size, so equal sizes give equal bytes; for example, 300
			// by 200 uses seed 9500.
			Random random = new Random(width * 31 + height);
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					// Each pixel gets a random 24-bit color.
					image.setRGB(x, y, random.nextInt(0x1000000));
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Asks a question through the app's own upload call, with the `$`-joined fields QuizActivity
	 * sends (reward 20 + 5); returns the server's reply.
	 */
	public static String askQuestion(StudentInfo student, String password, String grade, String subject,
			String title, int hours) {
		try {
			// The 200 by 150 image goes through a temporary file because upload takes a path.
			File file = File.createTempFile("quiz", ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			out.write(jpeg(200, 150));
			out.close();
			// For example, name$uid$hash$初三$encoded subject$浮力题$20$5$24; only the subject is
			// URL-encoded, in UTF-8.
			String fields = student.getNickname() + "$" + student.getUid() + "$" + AppUtils.md5WithSalt(password)
					+ "$" + grade + "$" + URLEncoder.encode(subject, "utf-8") + "$" + title + "$20$5$" + hours;
			return HttpClient.upload(ApiUrls.quizUrl, fields, file.getPath());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
