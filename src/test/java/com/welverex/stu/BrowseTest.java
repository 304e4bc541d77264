/*
 * Robolectric tests that drive MainActivity's question list, its filter popup, its More menu,
 * cache clearing and tab and back-key handling against a BackendServer that is reset before every
 * test. setUp resets the server and creates the student that openMain passes to MainActivity in
 * the "loginStuInfo" extra, so every test works as that student unless it reassigns the field. The
 * list helpers count and read rows through the adapter, skipping header and footer views. Loads
 * run in the background, so tests poll with waitFor and idle the main looper where posted work
 * must run first.
 */
package com.welverex.stu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppTestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.remote.QuizListLoader;
import model.HttpClient;
import model.QueDetailItem;
import model.StudentInfo;
import quiz.ApiUrls;
import quiz.AppUtils;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	private static final String PW = "secret1";
	private StudentInfo me;
	private MainActivity main;

	@Before
	public void setUp() {
		freshServer();
		// Set after the reset and before the student is created, so this student starts with 1000
		// points. The paging test asks twelve questions at 24 and one at 1, which is 289 points,
		// more than the 100 that students get in the other test classes.
		BackendServer.startingPoints = 1000;
		me = loggedInStudent("小明", PW);
	}

	/**
	 * Builds MainActivity through create, start and resume with the current student. It also
	 * stores the activity in main, which openMenu and the tab test read afterwards.
	 */
	private ListView openMain() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("loginStuInfo", me);
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		return (ListView) main.findViewById(R.id.list_question);
	}

	/**
	 * Adapter counts include header and footer views. For example, 12 questions shown with one
	 * header and one footer give 14 − 1 − 1 = 12.
	 */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * The row + 1 assumes exactly one header view sits at adapter position 0. Passing a null
	 * convertView inflates a fresh row, so the text comes from the adapter's data whether or not
	 * that row is laid out.
	 */
	static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row + 1, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Assumes the drawable is a BitmapDrawable. It reports the decoded bitmap's width, not the
	 * view's width.
	 */
	static int width(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	/** The list was told of each change of its data (else its next layout throws). */
	static void assertNotified(ListView list) {
		// ListView.getCount returns the count the list recorded at its last notification or
		// layout, while the adapter's count is live, so the two differ after an unannounced
		// change.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	/** A finger moving across the view. */
	static void drag(View view, float fromX, float fromY, float toX, float toY) {
		// Sends seven events 20 ms apart: DOWN at i = 0, MOVE for i = 1..5 and UP at i = 6. The
		// fraction f stops at 1 for the last two events, so UP lands where the last MOVE ended.
		// For drag(list, 100, 300, 100, 100), y runs 300, 260, 220, 180, 140, 100, 100.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float f = Math.min(i, 5) / 5f;
			// All events share the down time t, and each event time adds i × 20 ms. The obtained
			// events are not recycled.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, fromX + (toX - fromX) * f, fromY + (toY - fromY) * f, 0));
		}
	}

	/**
	 * Switches to the More tab, then clicks a menu row whose id equals its position. Across these
	 * tests the rows are 0 my questions, 1 favourites, 2 help, 3 update check, 4 clear cache and 5
	 * about.
	 */
	private void openMenu(int item) {
		main.findViewById(R.id.layout_more).performClick();
		((ListView) main.findViewById(R.id.more_listview)).performItemClick(null, item, item);
	}

	/** A teacher answers the question and its asker accepts the answer. */
	private void solve(String quizid) {
		BackendServer.answer(quizid, "王老师", jpeg(60, 60));
		// The auth string carries the asker's uid, the salted MD5 of the password and the quiz id.
		// It is reused both to fetch the quiz and to assess it.
		String auth = "uid=" + me.getUid() + "&password=" + AppUtils.md5WithSalt(PW) + "&quizid=" + quizid;
		ArrayList items = new QuizListLoader().fetchQuizzes(ApiUrls.quizInfoUrl, "utype=stu&" + auth);
		// Prefixing "s" to auth turns its first key into "suid". The uid of the item at index 1 of
		// the fetched list is sent as tuid with status=1.
		HttpClient.post(ApiUrls.assessUrl, "s" + auth + "&status=1&tuid=" + ((QueDetailItem) items.get(1)).getUid());
	}

	@Test
	public void homeListShowsRowsAndLoadsPagesUntilThereAreNoMore() {
		// Quiz ids follow the order of asking, from 1 to 13. Only the twelfth question gets 1
		// instead of 24 as its last argument; after passHours(2) it is the one shown closed, at
		// row 1, because the newest rows come first.
		for (int i = 1; i <= 13; i++) {
			askQuestion(me, PW, "初一", "数学", "题" + i, i == 12 ? 1 : 24);
		}
		// Quiz 13 is the last one asked, so it is the solved question shown at row 0.
		solve("13");
		BackendServer.passHours(2);
		ListView list = openMain();
		// The first page shows 12 of the 13 questions.
		waitFor(() -> rows(list) == 12);
		assertEquals("题13", text(list, 0, R.id.queslist_item_title));
		assertEquals("初一 数学", text(list, 0, R.id.queslist_item_grade));
		// The time must read as yyyy-MM-dd HH:mm:ss.
		assertTrue(text(list, 0, R.id.queslist_item_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("25", text(list, 0, R.id.queslist_item_points));
		assertEquals("小明", text(list, 0, R.id.queslist_item_nickname));
		assertEquals("已解决", text(list, 0, R.id.queslist_item_solved));
		assertEquals("已关闭", text(list, 1, R.id.queslist_item_solved));
		assertEquals("未解决", text(list, 2, R.id.queslist_item_solved));
		// Child 0 is the header, so child 1 is the first question row.
		ImageView thumb = (ImageView) list.getChildAt(1).findViewById(R.id.queslist_item_content);
		waitFor(() -> width(thumb) == 200);

		// pulling up at the end of the list loads page 2
		list.setSelection(list.getAdapter().getCount() - 2);
		// setSelection only requests a layout, so the looper is idled briefly to put the list at
		// its end before the drag starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Moving the finger upward from y 300 to y 100 is the pull-up that loads the next page.
		drag(list, 100, 300, 100, 100);
		waitFor(() -> rows(list) == 13);
		// The oldest question arrives as the thirteenth row, on page 2.
		assertEquals("题1", text(list, 12, R.id.queslist_item_title));

		// the footer, tapped on the last page, says there is no more
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// Idles past the delayed work that follows the tap, so the toast and the footer removal
		// have both happened before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void emptyListRetriesWhenTappedAndPullingDownRefreshes() {
		ListView list = openMain();
		TextView empty = (TextView) main.findViewById(R.id.textview_question);
		// With no questions, the empty-state text appears in place of rows.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		askQuestion(me, PW, "初一", "数学", "题1", 24);
		// Tapping the empty text reloads the list, which picks up the question asked after the
		// first load.
		empty.performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals(View.GONE, empty.getVisibility());

		askQuestion(me, PW, "初一", "数学", "题2", 24);
		// A downward drag is the pull-to-refresh.
		drag(list, 100, 100, 100, 400);
		// Checked right after the drag and before the reload lands, to catch a data change the
		// list was not told about.
		assertNotified(list);
		waitFor(() -> rows(list) == 2);
		// The new question comes first, because the newest rows are on top.
		assertEquals("题2", text(list, 0, R.id.queslist_item_title));
	}

	@Test
	public void filterReloadsWithTheChosenStateGradeAndSubjectAndKeepsThemAfterMyQuestions() {
		// These four questions become quiz ids 1 to 4, so solve("1") solves the first one. Only
		// the fourth is unsolved, of the first grade and in mathematics, which is the only
		// combination the filter below keeps.
		askQuestion(me, PW, "初一", "数学", "解决了的", 24);
		askQuestion(me, PW, "初一", "物理", "物理题", 24);
		askQuestion(me, PW, "高一", "数学", "高一题", 24);
		askQuestion(me, PW, "初一", "数学", "要找的", 24);
		solve("1");
		ListView all = openMain();
		waitFor(() -> rows(all) == 4);

		// The right button of the home title bar opens the filter popup.
		main.findViewById(R.id.title_home).findViewById(R.id.titleview_image_rightbutton).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		int[][] choices = { { R.id.gv_queall, 2 }, { R.id.rv_grade, 2 }, { R.id.rv_subject, 1 } };  // 未解决 初一 数学
		for (int[] choice : choices) {
			AbsListView grid = (AbsListView) popup.getContentView().findViewById(choice[0]);
			// Each click passes a freshly inflated view for the chosen position and an id of 0.
			grid.performItemClick(grid.getAdapter().getView(choice[1], null, grid), choice[1], 0);
		}
		popup.getContentView().findViewById(R.id.btn_question_ok).performClick();
		assertFalse(popup.isShowing());
		// The reload that follows the OK button is posted, so the looper is idled before waiting
		// on the list.
		shadowOf(Looper.getMainLooper()).idle();
		// The list is looked up again after filtering rather than reusing the earlier reference.
		ListView list = (ListView) main.findViewById(R.id.list_question);
		waitFor(() -> rows(list) == 1);
		assertEquals("要找的", text(list, 0, R.id.queslist_item_title));

		// My questions loads its own list; the home list's refresh still asks with the filter
		openMenu(0);
		Activity record = Robolectric.buildActivity(MyRecordActivity.class, nextStarted(main)).setup().get();
		// My questions ignores the home filter and shows all four of the student's questions.
		waitFor(() -> rows((ListView) record.findViewById(R.id.list_question)) == 4);
		main.findViewById(R.id.layout_home).performClick();
		askQuestion(me, PW, "初一", "数学", "新的", 24);
		drag(list, 100, 100, 100, 400);
		// Waiting for more than one row and then requiring exactly 2 tells the filtered refresh
		// (the two matching questions) apart from an unfiltered one, which would show 5.
		waitFor(() -> rows(list) > 1);
		assertEquals(2, rows(list));
	}

	@Test
	public void myQuestionsAndMyFavouritesListTheirOwnQuestions() {
		// The second student's questions become quiz ids 1 and 2. The field is then replaced by a
		// third student, whose question is id 3 and who favourites quiz 2, so openMain and the
		// menu run as that third student.
		StudentInfo other = loggedInStudent("小红", PW);
		askQuestion(other, PW, "高一", "物理", "小红的题", 24);
		askQuestion(other, PW, "高一", "物理", "收藏的题", 24);
		me = loggedInStudent("小刚", PW);
		askQuestion(me, PW, "初二", "化学", "我的题", 24);
		HttpClient.post(ApiUrls.myLoveUrl, "utype=stu&uid=" + me.getUid() + "&password=" + AppUtils.md5WithSalt(PW)
				+ "&quizid=2&operation=1");
		openMain();
		String[] expected = { "我的题", "收藏的题" };
		// The loop index is both the menu row and the position in expected.
		for (int type = 0; type < 2; type++) {
			openMenu(type);
			Activity record = Robolectric.buildActivity(MyRecordActivity.class, nextStarted(main)).setup().get();
			ListView list = (ListView) record.findViewById(R.id.list_question);
			waitFor(() -> rows(list) > 0);
			assertEquals(1, rows(list));
			assertEquals(expected[type], text(list, 0, R.id.queslist_item_title));
		}
	}

	@Test
	public void clearCacheShowsTheCacheSizeAndEmptiesIt() throws Exception {
		askQuestion(me, PW, "初一", "数学", "题1", 24);
		ListView list = openMain();
		waitFor(() -> rows(list) == 1);
		ImageView thumb = (ImageView) list.getChildAt(1).findViewById(R.id.queslist_item_content);
		ImageView avatar = (ImageView) main.findViewById(R.id.more_avatar);
		// The avatar is expected at 96 pixels wide and the thumbnail at 200.
		waitFor(() -> width(thumb) == 200 && width(avatar) == 96);
		Thread.sleep(500); // each layout pass asks for the avatar again: let those loads finish too
		File thumbs = new File(main.getCacheDir(), "thumbs");
		// Assumes the thumbs cache holds exactly the two loaded images, and sums their sizes.
		long bytes = thumbs.listFiles()[0].length() + thumbs.listFiles()[1].length();

		openMenu(4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Rounds to hundredths of a megabyte. For example, 15000 bytes give 15000 × 100 / 1048576
		// = 1.43, which rounds to 1 and shows as "0.01MB".
		String size = Math.round(bytes * 100f / (1024 * 1024)) / 100f + "MB";
		// Anything under about 5243 bytes would round to "0.0MB", which would make the message
		// check meaningless.
		assertFalse("0.0MB".equals(size));
		assertEquals("当前缓存大小：" + size + "，是否清除？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("清除缓存成功!", ShadowToast.getTextOfLatestToast());
		// The directory itself remains, but it is emptied.
		assertEquals(0, thumbs.list().length);
	}

	@Test
	public void tabsSwitchAndBackTwiceWithinTwoSecondsLeaves() throws Exception {
		openMain();
		View home = main.findViewById(R.id.title_home), more = main.findViewById(R.id.title_more);
		main.findViewById(R.id.layout_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// isShown needs the view and all of its ancestors to be visible, so this checks which
		// title bar the tab switch actually shows.
		assertTrue(more.isShown() && !home.isShown());
		main.findViewById(R.id.layout_home).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isShown() && !more.isShown());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次后退键退出", ShadowToast.getTextOfLatestToast());
		// Sleeps instead of idling the looper, so more than the two-second window passes in real
		// time. The next press then counts as a first press again and does not finish the
		// activity.
		Thread.sleep(2100);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
