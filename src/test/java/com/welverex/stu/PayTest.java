/*
 * Robolectric tests for the recharge flow, which opens from MyInfoActivity's points row into
 * PayActivity. Alipay's answer is set with PayTask.answerPaid, and WeChat's answer is delivered
 * through the WeChat SDK's message channel. openPay fills the myInfo, payIntent and pay fields
 * that the other helpers read, and returnTo hands a finished activity's result back to its caller
 * the way the framework would. Choices are made in the latest AlertDialog, and outcomes are
 * awaited as toasts or server state such as BackendServer.pointsOf.
 */
package com.welverex.stu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppTestSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welverex.stu.pay.PayActivity;
import com.welverex.stu.pay.PayRecordActivity;
import com.welverex.stu.wxapi.WXPayEntryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.storage.UserPrefs;
import model.HttpClient;
import model.StudentInfo;
import quiz.ApiUrls;
import quiz.AppUtils;
import server.BackendServer;
import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private MyInfoActivity myInfo;
	private Intent payIntent;
	private PayActivity pay;

	@Before
	public void setUp() {
		AppTestSupport.freshServer();
	}

	@After
	public void tearDown() {
		// Sets Alipay back to unpaid, which unpaidAlipayAndUnionPayAddNothing relies on without
		// setting it itself.
		PayTask.answerPaid(false);
	}

	@Test
	public void paidAlipayRechargeAddsPointsShownBackInMyInfo() {
		openPay(AppTestSupport.loggedInStudent("amy", "pw1"));
		// Students start with 100 points.
		assertEquals("100", text(pay, R.id.pay_curpoints));
		pay.findViewById(R.id.pay_lin).performClick();
		// Row 2 of the amount dialog is 20 yuan, which adds 200 points. That is 10 points per
		// yuan; the default amount adds 50.
		choose(2);
		assertEquals("20元", text(pay, R.id.pay_money));

		PayTask.answerPaid(true);
		pay.findViewById(R.id.pay_btn).performClick();
		waitForToast("充值完成");
		assertEquals("300", text(pay, R.id.pay_curpoints));
		assertEquals(Integer.valueOf(300), BackendServer.pointsOf("amy"));

		// PayActivity's result must carry the new balance back to MyInfoActivity.
		backToMyInfo();
		assertEquals("300", text(myInfo, R.id.myinfo_text_points));
	}

	@Test
	public void unpaidAlipayAndUnionPayAddNothing() {
		openPay(AppTestSupport.loggedInStudent("amy", "pw1"));
		// The default method is Alipay, and answerPaid is still false here.
		pay.findViewById(R.id.pay_btn).performClick();
		waitForToast("支付失败");

		pay.findViewById(R.id.pay_method).performClick();
		// Row 2 of the method dialog is UnionPay, and row 1 is WeChat, as in the WeChat test.
		choose(2);
		pay.findViewById(R.id.pay_btn).performClick();
		waitForToast("银联支付暂未开通");
		assertEquals(Integer.valueOf(100), BackendServer.pointsOf("amy"));
		// The records screen first lists successful recharges, so nothing paid means no rows.
		assertEquals(0, openRecords().records());
	}

	@Test
	public void helpPayChecksTheOtherStudentAndCreditsThem() {
		// The second student must exist before amy opens the pay screen, so that checking the
		// nickname and password can succeed.
		AppTestSupport.loggedInStudent("bob", "pw2");
		openPay(AppTestSupport.loggedInStudent("amy", "pw1"));
		helpPayFor("bob", "wrong");
		waitForToast("获取用户信息失败，请稍后再试");
		// A failed check leaves the payee set to the student themself.
		assertEquals("自己", text(pay, R.id.pay_helppay_text));

		helpPayFor("bob", "pw2");
		waitFor(() -> "bob".equals(text(pay, R.id.pay_helppay_text)));
		PayTask.answerPaid(true);
		pay.findViewById(R.id.pay_btn).performClick();
		waitForToast("充值完成");
		assertEquals(Integer.valueOf(150), BackendServer.pointsOf("bob"));
		// The points go only to the payee, and the payer's shown balance stays unchanged.
		assertEquals(Integer.valueOf(100), BackendServer.pointsOf("amy"));
		assertEquals("100", text(pay, R.id.pay_curpoints));
	}

	@Test
	public void payWithAStaleLoginSendsTheStudentBackToLogin() {
		StudentInfo amy = AppTestSupport.loggedInStudent("amy", "pw1");
		Intent mainIntent = new Intent(context, MainActivity.class).putExtra("loginStuInfo", amy);
		// MainActivity is kept open here only so the test can check that the stale login finishes
		// it as well.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		openPay(amy);
		// The server now rejects the old password, while the app still holds it.
		changePassword(amy, "pw1", "pw9");

		pay.findViewById(R.id.pay_btn).performClick();
		waitForToast("登录状态错误，请重新登录");
		Intent login = shadowOf(pay).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(pay.isFinishing() && main.isFinishing());
		assertFalse(UserPrefs.isRemembered(context));
	}

	@Test
	public void failedRechargeIsKeptAndRetriedFromTheRecords() {
		StudentInfo amy = AppTestSupport.loggedInStudent("amy", "pw1");
		openPay(amy);
		PayTask.answerPaid(true);
		// the login check passes, then the password changes elsewhere before the recharge reaches the server
		List<Runnable> held = new ArrayList<>();
		// AsyncTask work is collected in held instead of being run. The first runHeld runs only
		// the login check; delivering its result on the main looper queues the recharge task,
		// which stays in held while the password changes.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		pay.findViewById(R.id.pay_btn).performClick();
		runHeld(held);
		changePassword(amy, "pw1", "pw9");
		// Later tasks run on the normal executor again. The recharge queued earlier still runs in
		// the second runHeld and fails against the new password.
		ShadowPausedAsyncTask.reset();
		runHeld(held);
		waitForToast("充值任务未完成，已帮您加入任务队列，请进入充值记录中点击继续");
		assertEquals(Integer.valueOf(100), BackendServer.pointsOf("amy"));

		// The password is restored so the retry from the records can authenticate.
		changePassword(amy, "pw9", "pw1");
		Records records = openRecords();
		assertEquals(0, records.records());
		// Switches the records screen to failed recharges, where the kept task appears.
		records.activity.findViewById(R.id.payrecord_fail).performClick();
		waitFor(() -> records.records() == 1);
		ListView list = records.list();
		// Adapter position 0 is the header, so position 1 is the only failed record.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("+50知币", ((TextView) row.findViewById(R.id.payrecordlist_item_points)).getText().toString());
		list.performItemClick(row, 1, 0);
		waitForToast("充值完成");
		waitFor(() -> records.records() == 0);
		assertEquals(Integer.valueOf(150), BackendServer.pointsOf("amy"));

		records.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The records screen's result must reach PayActivity, which then shows the retried 50
		// points.
		returnTo(pay, records.intent, records.activity);
		assertEquals("150", text(pay, R.id.pay_curpoints));
		backToMyInfo();
		assertEquals("150", text(myInfo, R.id.myinfo_text_points));
	}

	@Test
	public void successRecordsComeByPagesOfTwelve() {
		StudentInfo amy = AppTestSupport.loggedInStudent("amy", "pw1");
		for (int i = 0; i < 13; i++) {
			// Thirteen recharges of 5 yuan for 50 points each, made straight on the server. Only
			// the first is marked as a WeChat payment, so it is the oldest record and the last
			// row.
			HttpClient.post(ApiUrls.payPointUrl, "utype=stu&uid=" + amy.getUid() + "&password=" + AppUtils.md5WithSalt("pw1")
					+ "&helpuid=" + amy.getUid() + "&paymoney=5&paypoints=50" + (i == 0 ? "&source=wxpay" : ""));
		}
		openPay(amy);
		Records records = openRecords();
		assertEquals(12, records.records());
		ListView list = records.list();
		// The last adapter position is the footer; tapping it loads the next page.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor(() -> records.records() == 13);
		// the row that showed the WeChat record shows Alipay's icon for an Alipay one
		View row = list.getAdapter().getView(13, null, list);
		assertEquals(R.drawable.icon_pay_wxpay, payIcon(row));
		// Passing that row back as the convertView for an Alipay record checks that a recycled row
		// gets its icon reset.
		assertEquals(R.drawable.icon_pay_alipay, payIcon(list.getAdapter().getView(1, row, list)));
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		// Idles past the delayed work after the footer tap, so the no-more toast is showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(13, records.records());
	}

	private static int payIcon(View row) {
		// The ShadowDrawable reports which drawable resource the icon was created from.
		return shadowOf(((ImageView) row.findViewById(R.id.payrecordlist_item_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void weChatRechargeEndsUnpaidInWXPayEntryUnlessWeChatAnswersPaid() {
		openPay(AppTestSupport.loggedInStudent("amy", "pw1"));
		pay.findViewById(R.id.pay_method).performClick();
		choose(1);
		assertEquals("微信支付充值", text(pay, R.id.pay_method_text));
		pay.findViewById(R.id.pay_btn).performClick();
		// Tapping pay creates an order on the server with status "0" and stores its number in
		// UserPrefs.
		waitFor(() -> "0".equals(BackendServer.orderStatus(UserPrefs.getOrderNum(context))));
		String order = UserPrefs.getOrderNum(context);

		WXPayEntryActivity unpaid = Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswers(-2)).setup().get();
		assertEquals("支付失败，请稍后重试", text(unpaid, R.id.wxpay_text));
		// The errCode of WeChat's answer is expected to end up as the order's status on the
		// server.
		waitFor(() -> "-2".equals(BackendServer.orderStatus(order)));
		assertEquals(Integer.valueOf(100), BackendServer.pointsOf("amy"));

		WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswers(0)).setup().get();
		assertEquals("支付成功", text(paid, R.id.wxpay_text));
	}

	/** WeChat's answer to a pay request, sent through the SDK's own message channel as WeChat sends it. */
	private Intent weChatAnswers(int errCode) {
		// The PayResp is packed into the message bundle and addressed to the app's
		// wxapi.WXPayEntryActivity with the message token.
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = context.getPackageName();
		args.targetClassName = context.getPackageName() + ".wxapi.WXPayEntryActivity";
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
		// send starts that activity, and the intent it started is taken from the application's
		// shadow and given the token key as an extra before it is returned.
		assertTrue(MMessageActV2.send(context, args));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
	}

	private void openPay(StudentInfo student) {
		Intent intent = new Intent(context, MyInfoActivity.class).putExtra("loginStuInfo", student)
				.putExtra("menuheight", 100).putExtra("mainheight", 1000);
		// The menuheight and mainheight extras are passed along with the student when
		// MyInfoActivity is built.
		myInfo = Robolectric.buildActivity(MyInfoActivity.class, intent).setup().get();
		myInfo.findViewById(R.id.myinfo_points).performClick();
		// Kept so that backToMyInfo can hand PayActivity's result back against the intent that
		// started it.
		payIntent = shadowOf(myInfo).getNextStartedActivity();
		pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
	}

	private void backToMyInfo() {
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnTo(myInfo, payIntent, pay);
	}

	private static void returnTo(Activity caller, Intent started, Activity finished) {
		assertTrue(finished.isFinishing());
		// Delivers the finished activity's result code and data to the caller's onActivityResult,
		// which Robolectric does not do by itself.
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private Records openRecords() {
		pay.findViewById(R.id.titleview_image_rightbutton).performClick();
		Intent intent = shadowOf(pay).getNextStartedActivity();
		Records records = new Records(intent, Robolectric.buildActivity(PayRecordActivity.class, intent).setup().get());
		// Waits until the latest dialog, the records screen's loading dialog, has closed, so the
		// first page is in place.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return records;
	}

	private void helpPayFor(String nickname, String password) {
		pay.findViewById(R.id.pay_lin_helppay).performClick();
		choose(1);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) info.findViewById(R.id.helppay_nickname)).setText(nickname);
		((EditText) info.findViewById(R.id.helppay_password)).setText(password);
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void choose(int row) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Selects the row in the latest AlertDialog and confirms it with the positive button. The
		// idle then runs whatever the choice posted.
		shadowOf(dialog).clickOnItem(row);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Changes the password on the server as the app's own password change does (from another device). */
	private static void changePassword(StudentInfo student, String from, String to) {
		// The server answers "OK" only if the old password matched.
		assertEquals("OK", HttpClient.post(ApiUrls.modifyPasswordUrl, "utype=stu&uid=" + student.getUid()
				+ "&password=" + AppUtils.md5WithSalt(from) + "&newpassword=" + AppUtils.md5WithSalt(to)));
	}

	/** Runs the held background work on this thread, then hands its results to the screens. */
	private static void runHeld(List<Runnable> held) {
		// Runs tasks in the order they were queued. The loop also catches any tasks added while
		// others run.
		while (!held.isEmpty()) {
			held.remove(0).run();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Keeps the intent that started the records screen so that its result can later go back to
	 * PayActivity through returnTo.
	 */
	private static final class Records {
		final Intent intent;
		final PayRecordActivity activity;

		Records(Intent intent, PayRecordActivity activity) {
			this.intent = intent;
			this.activity = activity;
		}

		ListView list() {
			return (ListView) activity.findViewById(R.id.payrecord_list);
		}

		/** The rows shown, without the list's header and footer. */
		int records() {
			ListView list = list();
			// Unlike BrowseTest.rows, this uses the ListView's recorded count rather than the
			// adapter's live count.
			return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		}
	}
}
