/*
 * Robolectric tests of the student account flows, run against a local BackendServer that
 * freshServer prepares before every test: registering, logging in, finding a password by email,
 * auto-login on the start screen and quitting. Each test drives real activities by typing into
 * EditTexts and clicking views, then checks the started Intent, the latest toast and what
 * UserPrefs holds. Work the app does off the main thread is awaited with waitFor, which polls a
 * condition.
 */
package com.welverex.stu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import app.storage.UserPrefs;
import model.HttpClient;
import model.StudentInfo;
import quiz.ApiUrls;
import quiz.AppUtils;
import server.BackendServer;
import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTestSupport.freshServer();
	}

	private LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private void register(LoginActivity login, String nickname, String password, String again) {
		// Opens the register popup only when it is not already showing, so repeated calls in one
		// test reuse the same popup and overwrite its three fields instead of stacking a second
		// one.
		if (login.registerPopup == null || !login.registerPopup.isShowing()) {
			login.findViewById(R.id.login_btn_new).performClick();
		}
		View popup = login.registerPopup.getContentView();
		type(popup, R.id.register_nickname, nickname);
		type(popup, R.id.register_password, password);
		type(popup, R.id.register_password_again, again);
		popup.findViewById(R.id.register_btn_register).performClick();
	}

	private static StudentInfo studentOf(Intent intent) {
		// Fails unless the Intent targets MainActivity; the logged-in student travels in it as the
		// serializable loginStuInfo extra.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return (StudentInfo) intent.getSerializableExtra("loginStuInfo");
	}

	private void assertRemembered(String nickname, String password, String uid) {
		assertTrue(UserPrefs.isRemembered(context));
		assertEquals(nickname, UserPrefs.getNickname(context));
		// The stored password must equal the salted MD5 of the typed one, and no value in the user
		// preferences file may be the plain text.
		assertEquals(AppUtils.md5WithSalt(password), UserPrefs.getPassword(context));
		assertFalse(context.getSharedPreferences("user", 0).getAll().containsValue(password));
		assertEquals(uid, UserPrefs.getUid(context));
	}

	@Test
	public void registerLogsTheNewStudentIn() {
		LoginActivity login = openLogin();
		register(login, "小明", "secret_1", "secret_1");

		StudentInfo student = studentOf(AppTestSupport.nextStarted(login));
		assertEquals("小明", student.getNickname());
		assertRemembered("小明", "secret_1", student.getUid());
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerRulesAreToldAndATakenNicknameGetsTheServersMessage() {
		AppTestSupport.loggedInStudent("taken", "secret_1");
		LoginActivity login = openLogin();
		// Each row holds nickname, password, repeat and the expected toast: an all-digit name, a
		// 5-character password, then mismatched repeats. The client rejects all three, so no
		// account named newbie reaches the server.
		String[][] cases = {
				{ "12345", "secret_1", "secret_1", "用户名不能全为数字" },
				{ "newbie", "12345", "12345", "密码至少6个字符" },
				{ "newbie", "secret_1", "secret_2", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			register(login, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(null, BackendServer.pointsOf("newbie"));

		// A taken name passes the local checks, so the refusal comes from the server: once waitFor
		// sees the message in the popup's hint, the same text must be the latest toast, and
		// nothing is started.
		register(login, "taken", "secret_9", "secret_9");
		TextView hint = (TextView) login.registerPopup.getContentView().findViewById(R.id.register_hint);
		AppTestSupport.waitFor(() -> "该昵称已被注册".equals(hint.getText().toString()));
		assertEquals("该昵称已被注册", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginStoresTheStudentAndOpensMain() {
		StudentInfo known = AppTestSupport.loggedInStudent("lily", "secret_1");
		// With remembering off, the stored nickname is still prefilled, but the login must be done
		// by hand, and it turns remembering back on.
		UserPrefs.setRemembered(context, false);
		LoginActivity login = openLogin();
		assertEquals("lily", ((EditText) login.findViewById(R.id.login_nickname)).getText().toString());
		type(login.getWindow().getDecorView(), R.id.login_password, "secret_1");
		login.findViewById(R.id.login_btn_login).performClick();

		StudentInfo student = studentOf(AppTestSupport.nextStarted(login));
		assertEquals(known.getUid(), student.getUid());
		assertEquals("lily", student.getNickname());
		assertRemembered("lily", "secret_1", known.getUid());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		AppTestSupport.loggedInStudent("lily", "secret_1");
		UserPrefs.setRemembered(context, false);
		LoginActivity login = openLogin();
		View root = login.getWindow().getDecorView();
		View button = login.findViewById(R.id.login_btn_login);

		// The nickname is checked before the password, so an empty nickname gives its own toast
		// first, and the password toast follows once a nickname is typed.
		type(root, R.id.login_nickname, "");
		button.performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(root, R.id.login_nickname, "lily");
		button.performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		type(root, R.id.login_password, "wrong_1");
		button.performClick();
		AppTestSupport.waitFor(() -> "登录失败，用户名或密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertFalse(UserPrefs.isRemembered(context));
	}

	private void findPassword(LoginActivity login, String email) {
		login.findViewById(R.id.login_btn_failed).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.findpassword_edit)).setText(email);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the confirm click posted, so toasts from local checks
		// are visible when this returns; server replies still need waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void findPasswordMailsANewOneToTheBoundEmail() {
		StudentInfo student = AppTestSupport.loggedInStudent("lily", "secret_1");
		String auth = "utype=stu&uid=" + student.getUid() + "&password=" + AppUtils.md5WithSalt("secret_1")
				+ "&email=lily@mail.example";
		assertEquals("OK", HttpClient.post(ApiUrls.emailCodeUrl, auth));
		// The email is bound first: a code is requested, the digits are kept from the first
		// outgoing mail, and the code is confirmed. The confirm reply is OK$ followed by the bound
		// address.
		String code = BackendServer.outbox().get(0).body().replaceAll("\\D", "");
		assertEquals("OK$lily@mail.example", HttpClient.post(ApiUrls.emailAuthUrl, auth + "&checkcode=" + code));
		LoginActivity login = openLogin();

		// A malformed address fails locally, an unbound one is refused by the server, and the
		// bound one gets a new password as the second mail in the outbox.
		findPassword(login, "lily@");
		assertEquals("您输入的邮箱格式不正确", ShadowToast.getTextOfLatestToast());

		findPassword(login, "nobody@mail.example");
		AppTestSupport.waitFor(() -> "该邮箱未绑定任何账号".equals(ShadowToast.getTextOfLatestToast()));

		findPassword(login, "lily@mail.example");
		AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("新密码已发送"));
		assertEquals("lily@mail.example", BackendServer.outbox().get(1).to());
	}

	@Test
	public void rememberedStudentStartsStraightIntoMain() {
		StudentInfo student = AppTestSupport.loggedInStudent("lily", "secret_1");
		// a password an earlier version kept as it was typed still signs in
		context.getSharedPreferences("user", 0).edit().putString("password", "secret_1").commit();
		// The start screen must hold at least 1900 ms before opening MainActivity, measured from
		// before the activity is built until its started Intent is read.
		long started = System.currentTimeMillis();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

		assertEquals(student.getUid(), studentOf(AppTestSupport.nextStarted(start)).getUid());
		assertTrue(System.currentTimeMillis() - started >= 1900);
		assertTrue(start.isFinishing());
	}

	@Test
	public void aRefusedRememberedStudentIsForgottenAndSentToLogin() {
		AppTestSupport.loggedInStudent("lily", "secret_1");
		// Overwriting the stored password makes the server refuse the remembered login, so the
		// start screen opens login, shows the error and clears remembering.
		UserPrefs.setPassword(context, "changed_1");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

		Intent login = AppTestSupport.nextStarted(start);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("用户名或密码错误，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(UserPrefs.isRemembered(context));
	}

	@Test
	public void anUnreachableServerIsTriedThreeTimesThenTheAppCloses() throws Exception {
		AppTestSupport.loggedInStudent("lily", "secret_1");
		// Stops the real server and takes its port with a socket that accepts and at once closes
		// each connection, counting them. The start screen must give up after exactly three tries,
		// toast, finish without starting anything and keep the login remembered.
		BackendServer.ensureStarted().stop();
		AtomicInteger attempts = new AtomicInteger();
		try (ServerSocket broken = new ServerSocket(BackendServer.PORT, 50, InetAddress.getLoopbackAddress())) {
			Thread hangUp = new Thread(() -> {
				while (true) {
					// try-with-resources closes each accepted socket at once; accept throws once
					// the ServerSocket closes at the end of the test, which ends the thread.
					try (Socket s = broken.accept()) {
						attempts.incrementAndGet();
					} catch (IOException e) {
						return;
					}
				}
			});
			hangUp.start();
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

			AppTestSupport.waitFor(start::isFinishing);
			assertEquals(3, attempts.get());
			assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(start).getNextStartedActivity());
			assertTrue(UserPrefs.isRemembered(context));
		}
	}

	@Test
	public void quitForgetsTheStudentAndReturnsToLogin() {
		StudentInfo student = AppTestSupport.loggedInStudent("lily", "secret_1");
		Intent intent = new Intent(context, MainActivity.class).putExtra("loginStuInfo", student);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		main.findViewById(R.id.layout_more).performClick();
		// The more tab's entry opens MyInfoActivity, built here from that Intent. Quitting there
		// must forget the student, open login and finish both screens.
		main.findViewById(R.id.more_lin).performClick();
		Intent myInfoIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyInfoActivity.class.getName(), myInfoIntent.getComponent().getClassName());
		MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class, myInfoIntent).setup().get();

		myInfo.findViewById(R.id.myinfo_btn_quit).performClick();
		Intent login = shadowOf(myInfo).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(UserPrefs.isRemembered(context));
		assertTrue(myInfo.isFinishing());
		assertTrue(main.isFinishing());
	}
}
