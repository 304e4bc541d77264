/*
 * Robolectric tests of the question detail screen against the reset server. They cover how the
 * question and its answers are shown and how the favourite button toggles and persists. They also
 * cover which taps let the asker accept or reject an answer and with which reason, and how answer
 * images open in a paged, zoomable viewer. setUp asks one question, which the server numbers 1,
 * and BackendServer.answer adds answers to it or to later questions. openDetail reaches the detail
 * through the home list and saves the intent, so detail() can open the same question again; text,
 * rows, drag and assertNotified come from BrowseTest.
 */
package com.welverex.stu;

import static com.welverex.stu.BrowseTest.drag;
import static com.welverex.stu.BrowseTest.assertNotified;
import static com.welverex.stu.BrowseTest.rows;
import static com.welverex.stu.BrowseTest.text;
import static com.welverex.stu.BrowseTest.width;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppTestSupport.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import model.StudentInfo;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionDetailTest {
	private static final String PW = "secret1";
	private StudentInfo asker;
	private Intent detailIntent;
	/**
	 * Timing for touch(): time is the last event's time and down is the start of the current
	 * gesture; the zoom test seeds time from the uptime clock.
	 */
	private long down, time;

	@Before
	public void setUp() {
		freshServer();
		asker = loggedInStudent("小明", PW);
		// The question gets 24 hours; the second test later asks one with 1 hour and moves the
		// server two hours on to close it.
		askQuestion(asker, PW, "初三", "物理", "浮力题", 24);
	}

	/** Opens the home list's first question as the given student would. */
	private ListView openDetail(StudentInfo student) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("loginStuInfo", student);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ListView home = (ListView) main.findViewById(R.id.list_question);
		waitFor(() -> rows(home) > 0);
		// Home position 1 is the newest question: once the second test asks question 2, this opens
		// that one, whose state then reads closed.
		home.performItemClick(null, 1, 1);
		// Kept so detail() can reopen the same question in a fresh activity.
		detailIntent = nextStarted(main);
		return detail();
	}

	private ListView detail() {
		// Every call builds a new activity, so a second open shows what the server stored, not the
		// previous screen's state.
		QueDetailActivity detail = Robolectric.buildActivity(QueDetailActivity.class, detailIntent).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.list_quedetail);
		waitFor(() -> rows(list) > 0);
		return list;
	}

	/**
	 * Row 0 is the question and row 1 the first answer, while performItemClick positions are one
	 * higher: 1 is the question and 2 the first answer.
	 */
	private static String state(ListView list, int row) {
		return text(list, row, R.id.quedetail_item_solved);
	}

	private static int loveIcon(View screen) {
		// The resource id the favourite button's drawable was created from, which tells ques_love
		// and ques_love_checked apart.
		return shadowOf(((ImageView) screen.findViewById(R.id.titleview_image_rightbutton)).getDrawable()).getCreatedFromResId();
	}

	private static PopupWindow popup() {
		// The latest PopupWindow Robolectric saw in this test; it is still returned after it is
		// dismissed, and it is null if none was ever shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps an answer's row and picks accept (0) or reject (1) in the assess popup. */
	private static void assess(ListView list, int position, int choice) {
		// The popup must be open after the tap and closed after the choice, so a tap that only
		// toasts fails the first check.
		list.performItemClick(null, position, position);
		assertTrue(popup().isShowing());
		((ListView) popup().getContentView().findViewById(R.id.assess_list)).performItemClick(null, choice, choice);
		assertFalse(popup().isShowing());
	}

	@Test
	public void detailShowsQuestionAndAnswerAndTheFavouriteButtonTogglesIt() {
		// The question row shows the 200-wide image that askQuestion uploads, and the answer row
		// the first of its two images, 300 wide.
		BackendServer.answer("1", "王老师", jpeg(300, 200), jpeg(240, 180));
		ListView list = openDetail(asker);
		assertEquals("浮力题", text(list, 0, R.id.quedetail_item_title));
		assertEquals("提问者：小明", text(list, 0, R.id.quedetail_item_nickname));
		assertEquals("未解决", state(list, 0));
		assertEquals("回答者：王老师", text(list, 1, R.id.quedetail_item_nickname));
		assertEquals("等待采纳", state(list, 1));
		// getChildAt counts child views including the one ahead of the question, so child 1 is the
		// question and child 2 the answer.
		ImageView question = (ImageView) list.getChildAt(1).findViewById(R.id.quedetail_item_content);
		ImageView answer = (ImageView) list.getChildAt(2).findViewById(R.id.quedetail_item_content);
		waitFor(() -> width(question) == 200 && width(answer) == 300);

		View screen = list.getRootView();
		assertEquals(R.drawable.ques_love, loveIcon(screen));
		screen.findViewById(R.id.titleview_image_rightbutton).performClick();
		waitFor(() -> loveIcon(screen) == R.drawable.ques_love_checked);

		// A new screen for the same question must show the favourite as set, which proves the
		// server kept it; tapping again removes it.
		View again = detail().getRootView();
		waitFor(() -> loveIcon(again) == R.drawable.ques_love_checked);
		again.findViewById(R.id.titleview_image_rightbutton).performClick();
		waitFor(() -> loveIcon(again) == R.drawable.ques_love);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyTheAskerAssessesTheWaitingAnswerOfAnOpenQuestion() {
		BackendServer.answer("1", "王老师", jpeg(300, 200));
		// Another student's tap on the answer gives only a toast and never creates the assess
		// popup.
		ListView list = openDetail(loggedInStudent("小红", PW));
		list.performItemClick(null, 2, 2);
		assertEquals("该问题不是您的提问，暂时无法评价，感兴趣可以收藏该问题。", ShadowToast.getTextOfLatestToast());
		assertNull(popup());

		list = openDetail(asker);
		// The asker's tap on the open question itself only toasts; the answer row opens the popup.
		list.performItemClick(null, 1, 1);
		assertEquals("该问题正在为您解决中", ShadowToast.getTextOfLatestToast());
		assess(list, 2, 0);
		// list is reassigned below, so the lambda needs this effectively final copy.
		ListView accepted = list;
		// After accepting, the answer reads accepted and the question reads solved, and later taps
		// on either only toast.
		waitFor(() -> rows(accepted) == 2 && "已被采纳".equals(state(accepted, 1)));
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已解决", state(list, 0));
		list.performItemClick(null, 2, 2);
		assertEquals("您已评价过该回答", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 1, 1);
		assertEquals("该问题已解决", ShadowToast.getTextOfLatestToast());

		// Question 2 has a one-hour limit; after two server hours it is closed and its answer can
		// no longer be assessed.
		askQuestion(asker, PW, "初三", "物理", "过时的", 1);
		BackendServer.answer("2", "王老师", jpeg(300, 200));
		BackendServer.passHours(2);
		ListView closed = openDetail(asker);
		assertEquals("已关闭", state(closed, 0));
		closed.performItemClick(null, 2, 2);
		assertEquals("该问题因超时已关闭", ShadowToast.getTextOfLatestToast());
		// popup() still returns the popup dismissed earlier, so the check is on isShowing rather
		// than on null.
		assertFalse(popup().isShowing());
	}

	@Test
	public void rejectingAsksForOneOfTheTwoReasons() {
		BackendServer.answer("1", "王老师", jpeg(300, 200));
		ListView list = openDetail(asker);
		assess(list, 2, 1);
		AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		// Rejecting opens a dialog listing two reasons; pressing OK without clicking one still
		// submits, and the answer reads not accepted.
		assertEquals(2, reasons.getListView().getCount());
		reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list) == 2 && "未被采纳".equals(state(list, 1)));

		// a new answer, seen after pulling down, is assessed in its own name
		BackendServer.answer("1", "李老师", jpeg(300, 200));
		// Dragging down from y 100 to 400 reloads the list, and the new answer appears as row 2,
		// at click position 3.
		drag(list, 100, 100, 100, 400);
		assertNotified(list);
		waitFor(() -> rows(list) == 3);
		// The first answer, already rejected, cannot be assessed again.
		list.performItemClick(null, 2, 2);
		assertEquals("您已评价过该回答", ShadowToast.getTextOfLatestToast());
		assess(list, 3, 1);
		reasons = ShadowAlertDialog.getLatestAlertDialog();
		// Picking the second reason instead marks the new answer as complained about.
		shadowOf(reasons).clickOnItem(1);
		reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list) == 3 && "被投诉!".equals(state(list, 2)));
	}

	/** One touch event 10 ms after the last, with each pointer's x and y. */
	private void touch(View view, int action, float... xy) {
		// Pointers come in x,y pairs with ids 0 to n-1; an odd last value is dropped by the
		// integer division.
		int n = xy.length / 2;
		time += 10;
		// Only ACTION_DOWN sets the down time, and later events of the gesture keep it, as
		// MotionEvent expects.
		down = action == MotionEvent.ACTION_DOWN ? time : down;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The trailing arguments are meta state 0, button state 0, x and y precision 1, device 0,
		// edge flags 0, source 0x1002 (InputDevice.SOURCE_TOUCHSCREEN) and flags 0.
		view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0x1002, 0));
	}

	/**
	 * Reads one entry of the image's 3x3 matrix, such as Matrix.MSCALE_X for the x scale or
	 * MTRANS_X for the x shift.
	 */
	private static float matrix(ImageView view, int index) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[index];
	}

	@Test
	public void answerImagesOpenInTheViewerWhichPagesAndZooms() {
		// Three answer images give three urls, three pages and three dots.
		BackendServer.answer("1", "王老师", jpeg(300, 200), jpeg(240, 180), jpeg(180, 120));
		ListView list = openDetail(asker);
		list.getChildAt(2).findViewById(R.id.quedetail_item_content).performClick();
		Intent intent = nextStarted((QueDetailActivity) list.getContext());
		assertEquals(3, intent.getStringArrayExtra("imgUrls").length);
		ImageDisplayActivity viewer = Robolectric.buildActivity(ImageDisplayActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.imagedisplay_viewpager);
		ViewGroup dots = (ViewGroup) viewer.findViewById(R.id.imagedisplay_lin);
		assertEquals(3, dots.getChildCount());
		// The current page's dot is the disabled one, and the others stay enabled.
		assertFalse(dots.getChildAt(0).isEnabled());

		// a swipe to the left shows the next image and its dot; a dot's tap shows its image
		drag(pager, 280, 200, 30, 200);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
		dots.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(dots.getChildAt(1).isEnabled() && !dots.getChildAt(2).isEnabled());

		// the third image, shown, zooms with two fingers and then moves with one
		ImageView[] shown = new ImageView[1];
		// The pager holds several pages at once, so the shown page is found by its bitmap width,
		// where 180 is the third image; the one-element array lets the lambda store it.
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				shown[0] = width((ImageView) pager.getChildAt(i)) == 180 ? (ImageView) pager.getChildAt(i) : shown[0];
			}
			return shown[0] != null;
		});
		ImageView photo = shown[0];
		float scale = matrix(photo, Matrix.MSCALE_X);
		// Starts the event clock at the current uptime, and touch adds 10 ms per event.
		time = SystemClock.uptimeMillis();
		touch(photo, MotionEvent.ACTION_DOWN, 60, 200);
		// The second finger goes down at x 260, as ACTION_POINTER_DOWN with pointer index 1
		// shifted into the action's index bits.
		touch(photo, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 200, 260, 200);
		for (int i = 1; i <= 5; i++) {
			// Each step moves each finger 10 px outward, so their distance grows from 200 to 300
			// px (x 10 and 310) after five steps, a ratio of 1.5, above the 1.2 the assertion
			// needs.
			touch(photo, MotionEvent.ACTION_MOVE, 60 - i * 10, 200, 260 + i * 10, 200);
		}
		touch(photo, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 200, 310, 200);
		touch(photo, MotionEvent.ACTION_UP, 10, 200);
		assertTrue(matrix(photo, Matrix.MSCALE_X) > scale * 1.2f);

		// With one finger, a 60 px drag to the left must shift the image left.
		float x = matrix(photo, Matrix.MTRANS_X);
		drag(photo, 200, 200, 140, 200);
		assertTrue(matrix(photo, Matrix.MTRANS_X) < x);
	}
}
