/*
 * Robolectric tests of how the app reacts to its push SDK and keeps its push-side storage. A
 * custom-message broadcast must refresh the student's points on three open screens. An opened
 * notification must lead through StartActivity to the pushed question. Login must set the push
 * alias and retry it after a delay, and the channel and the per-process WxopPrefs storage must
 * read back as expected. Each test starts from AppTestSupport.freshServer() and talks to the reset
 * server through the app's own HttpClient; push() builds the broadcasts, and
 * AppTestSupport.waitFor keeps idling the main looper until background results arrive.
 */
package com.welverex.stu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import app.device.DeviceChannel;
import app.storage.UserPrefs;
import app.util.WxopPrefs;
import cn.jpush.android.api.JPushInterface;
import com.welverex.stu.pay.PayActivity;
import model.HttpClient;
import model.StudentInfo;
import quiz.ApiUrls;
import quiz.AppUtils;
import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The Robolectric application that every test sends broadcasts to and reads preferences from.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTestSupport.freshServer();
		// Clears the push alias before each test, because the third test asserts that the alias is
		// still empty after the first attempt fails; the idle below lets any callback posted to
		// the main looper run first.
		JPushInterface.setAliasAndTags(context, "", null, (code, alias, tags) -> { });
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the push service hands the app's receiver. */
	private Intent push(String action) {
		// Both the category and the target package are the app's package name, and setPackage
		// keeps the broadcast to this app's own receivers.
		return new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName());
	}

	/**
	 * Presses back and reads the points from the StudentInfo that the activity left as its result
	 * under loginStuInfo. With no result set, getResultIntent gives null and the call throws, and
	 * waitFor does not catch that. Inside waitFor, back is pressed again on every poll.
	 */
	private static String pointsAfterBack(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ((StudentInfo) shadowOf(activity).getResultIntent().getSerializableExtra("loginStuInfo")).getPoints();
	}

	@Test
	public void aPushMessageRefreshesThePointsOnEveryScreen() {
		StudentInfo student = AppTestSupport.loggedInStudent("lily", "secret_1");
		Intent withStudent = new Intent().putExtra("loginStuInfo", student);
		// Each screen gets its own copy of the intent, and all three stay open while the push
		// arrives.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(withStudent)).setup().get();
		MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class, new Intent(withStudent)).setup().get();
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent(withStudent)).setup().get();
		// Buys 30 points with helpuid set to the student's own uid; the reply is OK followed by
		// the new balance, 130, which every screen must then show.
		assertEquals("OK130", HttpClient.post(ApiUrls.payPointUrl, "utype=stu&uid=" + student.getUid() + "&password="
				+ AppUtils.md5WithSalt("secret_1") + "&helpuid=" + student.getUid() + "&paymoney=3&paypoints=30"));

		// A custom message whose body is the word points; the test expects this broadcast alone to
		// update all three screens.
		context.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "points"));
		TextView mainPoints = (TextView) main.findViewById(R.id.more_points);
		AppTestSupport.waitFor(() -> mainPoints.getText().toString().equals("剩余知币：130"));
		AppTestSupport.waitFor(() -> "130".equals(myInfo.loginStuInfo.getPoints()));
		// PayActivity's balance is only visible through its back result, so that is polled.
		// MyInfoActivity's field already read 130 above, so its back result is checked just once.
		AppTestSupport.waitFor(() -> "130".equals(pointsAfterBack(pay)));
		assertEquals("130", pointsAfterBack(myInfo));
	}

	@Test
	public void openingAPushedNotificationShowsThatQuestion() {
		StudentInfo student = AppTestSupport.loggedInStudent("lily", "secret_1");
		assertEquals("OK", AppTestSupport.askQuestion(student, "secret_1", "初一", "数学", "sum", 24));

		context.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"quizid\":\"1\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records activities started from the application context; the receiver must
		// start StartActivity with the quiz start type.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(StartActivity.typeQuiz, opened.getIntExtra(StartActivity.startTypeExtra, -1));

		// Built with that very intent, StartActivity must forward to the question detail with
		// quizid 1, the id the reset server gave the only question.
		StartActivity start = Robolectric.buildActivity(StartActivity.class, opened).setup().get();
		Intent detail = AppTestSupport.nextStarted(start);
		assertEquals(QueDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("quizid"));
		QueDetailActivity quiz = Robolectric.buildActivity(QueDetailActivity.class, detail).setup().get();
		ListView list = (ListView) quiz.findViewById(R.id.list_quedetail);
		// Position 0 of the detail list is not the question, so the wait is for more than one
		// entry and the question's row is built from position 1.
		AppTestSupport.waitFor(() -> list.getCount() > 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("sum", ((TextView) row.findViewById(R.id.quedetail_item_title)).getText().toString());
		assertEquals("提问者：lily", ((TextView) row.findViewById(R.id.quedetail_item_nickname)).getText().toString());
	}

	@Test
	public void afterLoginTheAliasIsSetAndATimeoutIsRetriedAfterFiveSeconds() {
		StudentInfo student = AppTestSupport.loggedInStudent("lily", "secret_1");
		// Clears the remembered flag that loggedInStudent set; the saved nickname, password and
		// uid stay.
		UserPrefs.setRemembered(context, false);
		// The test expects the first alias request to fail with code 6002, since right after login
		// the alias is still empty.
		JPushInterface.answerNext(6002);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_password)).setText("secret_1");
		login.findViewById(R.id.login_btn_login).performClick();
		AppTestSupport.nextStarted(login);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", JPushInterface.alias());

		// Advancing the main looper's clock by five seconds runs the delayed retry, which now sets
		// the alias to the student's uid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(student.getUid(), JPushInterface.alias());
	}

	@Test
	public void theChannelIsTheManifests() {
		// Expects the channel value that the app's manifest carries.
		assertEquals("welverex", DeviceChannel.getChannel(context));
	}

	@Test
	public void wxopPrefsReadBackUnderTheSameSuffixInTheSameProcess() {
		// In the main process all three types read back, and a key never written gives 0 from
		// getLong.
		WxopPrefs.putLong(context, "time", 42L);
		WxopPrefs.putInt(context, "count", 7);
		WxopPrefs.putString(context, "id", "abc");
		assertEquals(42L, WxopPrefs.getLong(context, "time"));
		assertEquals(7, WxopPrefs.getInt(context, "count", 0));
		assertEquals("abc", WxopPrefs.getString(context, "id", ""));
		assertEquals(0L, WxopPrefs.getLong(context, "other"));

		// Robolectric now reports this pid as the package's :pushcore process, so WxopPrefs reads
		// other storage and does not find the id written above.
		ActivityManager.RunningAppProcessInfo pushProcess = new ActivityManager.RunningAppProcessInfo(
				context.getPackageName() + ":pushcore", Process.myPid(), null);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(pushProcess));
		assertEquals("", WxopPrefs.getString(context, "id", ""));
		WxopPrefs.putString(context, "id", "push");
		assertEquals("push", WxopPrefs.getString(context, "id", ""));
		// The main process's file .mta-wxop still holds abc under wxop_id, so the write made as
		// the push process went elsewhere.
		assertEquals("abc", context.getSharedPreferences(".mta-wxop", 0).getString("wxop_id", ""));
	}
}
