/*
 * Robolectric tests, run with native graphics so real JPEGs encode, decode and draw, of asking a
 * question with a photo. The main screen's popup offers album or camera, CropImageActivity crops
 * the picture, and QuizActivity's spinners and title are filled and submitted to the local
 * BackendServer. Helpers build red-and-blue test images, fake touch drags on the crop frame, pick
 * spinner positions and tap the title bar's OK. A nested ContentProvider registered under the
 * media store authority gives the camera path an output Uri and maps it back to a file. Points
 * checks depend on the server's balance, set through startingPoints before a student is created.
 */
package com.welverex.stu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.storage.UserPrefs;
import model.StudentInfo;
import quiz.ImageUtil;
import server.BackendServer;
import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AskQuestionTest {

	/**
	 * The crop screen writes its result here; startQuiz also writes its input image here, so the
	 * tests share this one file.
	 */
	private static final String CROP_PATH = ImageUtil.baseDir + "/welverex/stu/crop.jpg";

	@Before
	public void setUp() {
		AppTestSupport.freshServer();
	}

	@Test
	public void askFromAlbumCropUploadAndSeeItAtHome() throws Exception {
		StudentInfo student = AppTestSupport.loggedInStudent("xiaoming", "secret1");
		MainActivity main = startMain(student);
		assertEquals(0, homeRows(main));

		main.findViewById(R.id.image_quiz).performClick();
		assertTrue(main.quizPopup.isShowing());
		main.quizPopup.getContentView().findViewById(R.id.quiz_pho).performClick();
		assertFalse(main.quizPopup.isShowing());
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		// the gallery hands back a file:// Uri: left half red, right half blue
		File picked = jpeg(ImageUtil.baseDir + "/DCIM/pick.jpg", 400, 300);
		// Returning the picker result with a file Uri makes MainActivity start the crop screen,
		// passing that file's path as picPath.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent cropIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(picked.getPath(), cropIntent.getStringExtra("picPath"));

		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		View frame = crop.findViewById(R.id.cropimage_cropImg);
		// the 320 px wide view shows the image 320x240, centred; the frame starts centred, 200x240:
		// move it fully left, then pull its bottom-right corner 40 px in
		float top = (frame.getHeight() - 240) / 2f;
		assertEquals(320, frame.getWidth());
		// Starting at the frame's centre (160, top+120), a huge left drag pushes the frame against
		// the image's left edge, so it spans view x 0 to 200.
		drag(frame, 160, top + 120, -1000, 0);
		// Grabbing the bottom-right corner at (200, top+240) and moving it 40 px up and left
		// leaves a 160x200 frame. The view shows the 400x300 image at scale 0.8, so that is
		// 200x250 image pixels, the size asserted below.
		drag(frame, 200, top + 240, -40, -40);
		crop.findViewById(R.id.cropimage_save).performClick();
		assertEquals(CropImageActivity.CROP_RESULT_CODE, shadowOf(crop).getResultCode());
		Intent cropped = shadowOf(crop).getResultIntent();
		assertEquals(CROP_PATH, cropped.getStringExtra(CropImageActivity.CROP_IMAGE_PATH_EXTRA));
		Bitmap part = BitmapFactory.decodeFile(CROP_PATH);
		assertEquals(200, part.getWidth());
		assertEquals(250, part.getHeight());
		// The crop covers source x 0 to 200, so pixel (190, 240) comes from the red left half;
		// thresholds allow for JPEG loss.
		assertTrue(Color.red(part.getPixel(190, 240)) > 200 && Color.blue(part.getPixel(190, 240)) < 60);

		shadowOf(main).receiveResult(cropIntent, CropImageActivity.CROP_RESULT_CODE, cropped);
		Intent quizIntent = shadowOf(main).getNextStartedActivity();
		QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, quizIntent).setup().get();
		assertNotNull(((BitmapDrawable) ((ImageView) quiz.findViewById(R.id.imageview_quizPhonto)).getDrawable()).getBitmap());

		choose(quiz, 2, 1, 2, 1, 2); // 初一, 数学, 三小时, 20 + 10
		((EditText) quiz.findViewById(R.id.edit_title)).setText("这道几何题怎么证明？");
		AlertDialog confirm = clickOk(quiz);
		assertEquals(View.VISIBLE, confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(quiz::isFinishing);
		assertEquals("提问成功，请耐心等待回答吧.", ShadowToast.getTextOfLatestToast());
		assertEquals(QuizActivity.RESULT_QUIZ, shadowOf(quiz).getResultCode());
		assertTrue(shadowOf(quiz).getResultIntent().getBooleanExtra(QuizActivity.EXTRA_QUIZ_OK, false));
		// Asking costs 20 points plus 10 extra, 30 in all, which the home row shows; the server's
		// balance must end at 70.
		assertEquals(70, (int) BackendServer.pointsOf("xiaoming"));
		// Grade, subject and time positions are saved to UserPrefs; points is not saved and starts
		// at 0 next time.
		assertEquals(2, UserPrefs.getGradePos(quiz));
		assertEquals(1, UserPrefs.getSubjectPos(quiz));
		assertEquals(2, UserPrefs.getLimitTimePos(quiz));

		shadowOf(main).receiveResult(quizIntent, QuizActivity.RESULT_QUIZ, shadowOf(quiz).getResultIntent());
		// Handing the quiz result to main makes it reload the list, so waitFor polls for the new
		// row.
		AppTestSupport.waitFor(() -> homeRows(main) == 1);
		View row = homeRow(main, 0);
		assertEquals("这道几何题怎么证明？", text(row, R.id.queslist_item_title));
		assertEquals("初一 数学", text(row, R.id.queslist_item_grade));
		assertEquals("30", text(row, R.id.queslist_item_points));
		TextView points = (TextView) main.findViewById(R.id.more_points);
		AppTestSupport.waitFor(() -> points.getText().toString().equals("剩余知币：70"));

		// the next question starts at the remembered choices
		QuizActivity next = Robolectric.buildActivity(QuizActivity.class, quizIntent).setup().get();
		assertEquals(2, spinner(next, R.id.spinner_grade).getSelectedItemPosition());
		assertEquals(1, spinner(next, R.id.spinner_subject).getSelectedItemPosition());
		assertEquals(2, spinner(next, R.id.spinner_limittime).getSelectedItemPosition());
		assertEquals(0, spinner(next, R.id.spinner_points).getSelectedItemPosition());
	}

	@Test
	public void cameraPhotoIsCroppedOrDeletedOnCancel() throws Exception {
		// Registers the nested Media provider and mounts external storage, so the camera path can
		// create its output Uri.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = startMain(AppTestSupport.loggedInStudent("xiaohong", "secret2"));

		main.findViewById(R.id.image_quiz).performClick();
		main.quizPopup.getContentView().findViewById(R.id.quiz_cacel).performClick();
		assertFalse(main.quizPopup.isShowing());
		main.findViewById(R.id.image_quiz).performClick();
		main.quizPopup.getContentView().findViewById(R.id.quiz_cam).performClick();
		Intent capture = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera writes the photo where the media provider put the new row
		File photo = jpeg(Media.path(output), 400, 300);
		// the system recreates the screen while the camera is open
		Bundle state = new Bundle();
		// Saving state and rebuilding main checks that the photo location survives recreation. The
		// result then arrives with null data, so main must use what it saved.
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(main, state);
		main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
		main.onActivityResult(MainActivity.REQUEST_TAKE_PHOTO, Activity.RESULT_OK, null);
		Intent cropIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(photo.getPath(), cropIntent.getStringExtra("picPath"));
		assertEquals(MainActivity.REQUEST_TAKE_PHOTO, cropIntent.getIntExtra(CropImageActivity.PHOTO_TYPE_EXTRA, -1));

		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		// Cancelling the crop of a camera photo must finish with RESULT_CANCELED and no data, and
		// must delete the photo file.
		crop.findViewById(R.id.cropimage_cacel).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		assertNull(shadowOf(crop).getResultIntent());
		assertFalse(photo.exists());
	}

	@Test
	public void unselectedFieldDollarAndTooFewPointsStopBeforeTheDialog() throws Exception {
		// The balance checks below rely on the server holding 30 for this student.
		BackendServer.startingPoints = 30;
		QuizActivity quiz = startQuiz(AppTestSupport.loggedInStudent("xiaogang", "secret3"));

		// Time position 0 counts as unselected, so a toast shows and no dialog opens.
		choose(quiz, 1, 1, 0, 1, 1);
		assertNull(clickOk(quiz));
		assertEquals("请选择限制时间", ShadowToast.getTextOfLatestToast());

		// With a time chosen, a $ in the title is refused the same way.
		choose(quiz, 1, 1, 1, 1, 1);
		((EditText) quiz.findViewById(R.id.edit_title)).setText("a$b");
		assertNull(clickOk(quiz));
		assertEquals("提问语句不能含有特殊字符", ShadowToast.getTextOfLatestToast());

		((EditText) quiz.findViewById(R.id.edit_title)).setText("");
		choose(quiz, 1, 1, 1, 2, 1); // 30 + 0 fits, 30 + 10 does not
		clickOk(quiz).dismiss();
		choose(quiz, 1, 1, 1, 2, 2);
		// This check uses the client's view of the balance, 30, which starts the toast.
		assertNull(clickOk(quiz));
		assertEquals("30,不足以提交此问题,请充值后再提问", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverSidePointsCheckAndServerMessageEachShow() throws Exception {
		BackendServer.startingPoints = 30;
		StudentInfo student = AppTestSupport.loggedInStudent("xiaoli", "secret4");
		student.setPoints("500"); // the balance the app last saw; the server holds 30
		QuizActivity quiz = startQuiz(student);
		choose(quiz, 1, 1, 1, 1, 4); // 20 + 20
		// The client allows 40 against its stale 500, so the dialog opens; the server then refuses
		// with its own 30, and the screen stays open.
		clickOk(quiz).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> "30,不足以提交此问题,请充值后再提问".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(quiz.isFinishing());

		// an image the server can't take: its message shows and the question is not counted
		QuizActivity empty = startQuiz(student);
		// Truncates the JPEG that startQuiz just wrote to zero bytes, so the upload carries no
		// image.
		new FileOutputStream(CROP_PATH).close();
		choose(empty, 1, 1, 1, 1, 1); // 20 + 0
		clickOk(empty).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(empty::isFinishing);
		assertEquals("没有收到图片", ShadowToast.getTextOfLatestToast());
		// The screen still finishes, but its result marks the question as failed, and the server
		// balance stays 30.
		assertFalse(shadowOf(empty).getResultIntent().getBooleanExtra(QuizActivity.EXTRA_QUIZ_OK, true));
		assertEquals(30, (int) BackendServer.pointsOf("xiaoli"));
	}

	private static MainActivity startMain(StudentInfo student) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("loginStuInfo", student);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		AppTestSupport.waitFor(() -> main.findViewById(R.id.list_question) != null);
		return main;
	}

	private static QuizActivity startQuiz(StudentInfo student) throws IOException {
		// Each quiz gets a fresh 200x250 JPEG at CROP_PATH, the size the album test's crop
		// produced, passed as cropImagePath.
		jpeg(CROP_PATH, 200, 250);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class);
		intent.putExtra("loginStuInfo", student);
		intent.putExtra("cropImagePath", CROP_PATH);
		intent.putExtra("menuheight", 60);
		return Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
	}

	/** The home tab's question list: its number of questions, and a question's row as it shows. */
	private static int homeRows(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.list_question);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View homeRow(MainActivity main, int index) {
		ListView list = (ListView) main.findViewById(R.id.list_question);
		// The outer adapter's positions include headers, so their count is added to reach question
		// rows.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static Spinner spinner(Activity activity, int id) {
		return (Spinner) activity.findViewById(id);
	}

	private static void choose(QuizActivity quiz, int grade, int subject, int time, int points, int extra) {
		int[] ids = { R.id.spinner_grade, R.id.spinner_subject, R.id.spinner_limittime, R.id.spinner_points, R.id.spinner_extra };
		int[] positions = { grade, subject, time, points, extra };
		for (int i = 0; i < ids.length; i++) {
			spinner(quiz, ids[i]).setSelection(positions[i]);
		}
	}

	/** Taps the title bar's OK button; returns the confirm dialog if one opened. */
	private static AlertDialog clickOk(QuizActivity quiz) {
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		quiz.findViewById(R.id.titleview_image_rightbutton).performClick();
		// A dialog counts as new only if the latest one changed; otherwise validation stopped with
		// a toast and null comes back.
		AlertDialog dialog = ShadowDialog.getLatestDialog() == before ? null : (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null) {
			assertTrue(dialog.isShowing());
			assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		}
		return dialog;
	}

	private static void drag(View view, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Down at (x, y), then move and up 10 ms apart at (x+dx, y+dy), so the view sees a single
		// drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** A real JPEG, left half red and right half blue. */
	private static File jpeg(String path, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.RED);
		// Clipping to the right half makes the second fill blue only there: a 400 px width gives
		// red at x 0 to 199 and blue at 200 to 399.
		canvas.clipRect(width / 2, 0, width, height);
		canvas.drawColor(Color.BLUE);
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/** The device's media provider: a new image row gets a file path, which a query returns. */
	public static class Media extends ContentProvider {
		static String path(Uri uri) {
			// Maps the row id at the end of the Uri to a camera file path, so id 1 gives
			// DCIM/Camera/IMG_1.jpg under baseDir.
			return ImageUtil.baseDir + "/DCIM/Camera/IMG_" + uri.getLastPathSegment() + ".jpg";
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Every insert returns row 1 under the given Uri, so the photo path is the same on
			// each run.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row whose only value is the file path for that Uri, in the caller's projected
			// column.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path(uri) });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
