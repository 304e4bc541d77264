/*
 * Drives the app inside Robolectric, one activity after another. Each pass of launch hands the
 * current activity to saveScreen, which renders its decor view to a PNG. It then hands the
 * activity to nextActivity, which turns the next intent that activity started into a live
 * activity. The chain stops when nothing is started in time, when an intent names no component, or
 * after ten screens.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.welverex.stu.StartActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android would, with Robolectric as the host: it creates StartActivity,
 * lets its start-up timer run, creates each activity the app then starts, saves a PNG of each
 * screen under target/screens/ and prints each activity's name. Run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void launch() throws Exception {
		Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Caps the chain at ten screens so an app that keeps starting activities cannot loop
		// forever; screen also numbers the files, e.g. 1-StartActivity.png.
		for (int screen = 1; activity != null && screen <= 10; screen++) {
			System.out.println("Activity: " + activity.getClass().getName());
			saveScreen(activity, new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png"));
			activity = nextActivity(activity);
		}
	}

	private static Activity nextActivity(Activity activity) throws Exception {
		// Polls 40 times (10000 / 250), so an activity that starts nothing within that many checks
		// ends the run with null.
		for (int waited = 0; waited < 10000; waited += 250) {
			Thread.sleep(250);
			// Runs the main-looper work queued so far, so start requests the activity has posted
			// are carried out before the started-intent queue is checked.
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				continue;
			}
			// An implicit intent has no component class to build here, so the chain ends instead
			// of failing in Class.forName.
			if (intent.getComponent() == null) {
				System.out.println("Started outside the app: " + intent.getAction());
				return null;
			}
			Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(next, intent).setup().get();
		}
		return null;
	}

	private static void saveScreen(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A decor view that was never laid out has zero width, and createBitmap rejects a zero
		// size; a fixed 480x800 measure and layout gives it one.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target/screens on first use; opening the stream below fails if the directory is
		// missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
