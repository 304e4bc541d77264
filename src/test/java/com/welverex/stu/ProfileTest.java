/*
 * Robolectric tests for MyInfoActivity, opened from MainActivity's More tab: editing the profile,
 * changing the password, setting the avatar from the album or camera, and binding an email
 * address. The setup leaves main, info and infoIntent ready for each test, and the tests reach
 * into the activity's own fields, such as its edit boxes, popups and userInfoTask, to fill and
 * confirm popups. A nested content provider under the "media" authority answers the media-store
 * calls that the avatar flow makes. Helpers wait for the running edit task or for a new toast, and
 * compare a shown bitmap with the image bytes it was decoded from.
 */
package com.welverex.stu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppTestSupport.waitFor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.storage.UserPrefs;
import model.HttpClient;
import model.StudentInfo;
import quiz.ApiUrls;
import quiz.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BackendServer;
import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private StudentInfo student;
	private MainActivity main;
	private Intent infoIntent;
	private MyInfoActivity info;

	/** The device's media store, as far as changing the avatar uses it. */
	public static class MediaStoreStandIn extends ContentProvider {
		final List<File> files = new ArrayList<>();
		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			files.add(new File(Environment.getExternalStorageDirectory(), files.size() + values.getAsString(MediaStore.Images.Media.TITLE)));
			return ContentUris.withAppendedId(uri, files.size());
		}
		@Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { files.get((int) ContentUris.parseId(uri) - 1).getPath() });
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void openMyInfoFromTheMoreTab() {
		AppTestSupport.freshServer();
		student = AppTestSupport.loggedInStudent("小明", "secret1");
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("loginStuInfo", student)).setup().get();
		main.findViewById(R.id.layout_more).performClick();
		main.findViewById(R.id.more_lin).performClick();
		infoIntent = AppTestSupport.nextStarted(main);
		info = Robolectric.buildActivity(MyInfoActivity.class, infoIntent).setup().get();
	}

	@Test
	public void moreTabAndMyInfoShowTheStudent() throws Exception {
		// The More tab shows the nickname together with the remaining points.
		assertEquals("小明 剩余知币：100", texts(main, R.id.more_nickname, R.id.more_points));
		// Downloads the avatar from the server so that the shown bitmap can be compared with it.
		byte[] avatar = HttpClient.openStream(student.getAvatar(), "").readAllBytes();
		waitFor(() -> shows(avatar, main.findViewById(R.id.more_avatar)));

		assertEquals("小明 未填写 未填写 未填写 1.0 100 未填写 未填写", texts(info, R.id.myinfo_text_nickname, R.id.myinfo_text_gender,
				R.id.myinfo_text_grade, R.id.myinfo_text_school, R.id.myinfo_text_credit, R.id.myinfo_text_points,
				R.id.myinfo_text_email, R.id.myinfo_text_mobile));
		// The email and mobile fields keep 25dp of right padding while unbound; after an email is
		// bound, the padding is expected to be 0.
		assertEquals(AppUtils.dpToPx(info, 25), info.findViewById(R.id.myinfo_text_email).getPaddingRight());
		assertEquals(AppUtils.dpToPx(info, 25), info.findViewById(R.id.myinfo_text_mobile).getPaddingRight());
		waitFor(() -> shows(avatar, info.avatarImage));
	}

	@Test
	public void editsNicknameGenderGradeAndSchoolWithinTheirRules() {
		// Registering this nickname first makes the later rename to it fail on the server.
		HttpClient.post(ApiUrls.registerUrl, "nickname=小刚&password=x&onlyid=b");
		click(R.id.myinfo_nickname);
		info.nicknameEdit.setText("12345");
		ok(info.nicknamePopup, R.id.myinfo_pop_nickname_ok);
		assertEquals("用户名不能全为数字", toast());
		// A nickname of only digits is rejected before any request is made, so no edit task
		// exists.
		assertNull(info.userInfoTask);
		info.nicknameEdit.setText("小刚");
		ok(info.nicknamePopup, R.id.myinfo_pop_nickname_ok);
		assertEquals("该昵称已被注册", finished());
		assertEquals("小明", texts(info, R.id.myinfo_text_nickname));
		click(R.id.myinfo_nickname);
		info.nicknameEdit.setText("小红");
		ok(info.nicknamePopup, R.id.myinfo_pop_nickname_ok);
		assertEquals("修改昵称成功", finished());
		assertEquals("小红", UserPrefs.getNickname(info));

		click(R.id.myinfo_gender);
		// Spinner position 1 is the second gender option, and grade position 2 is the third year
		// of senior high, as the final check shows.
		info.genderSpinner.setSelection(1);
		ok(info.genderPopup, R.id.myinfo_pop_gender_ok);
		assertEquals("修改性别成功", finished());
		click(R.id.myinfo_grade);
		info.gradeSpinner.setSelection(2);
		ok(info.gradePopup, R.id.myinfo_pop_grade_ok);
		assertEquals("修改年级成功", finished());
		click(R.id.myinfo_grade);
		// Confirming the grade unchanged is refused locally with its own toast.
		ok(info.gradePopup, R.id.myinfo_pop_grade_ok);
		assertEquals("选择的年级相同，无需修改", toast());
		click(R.id.myinfo_school);
		ok(info.schoolPopup, R.id.myinfo_pop_school_ok);
		assertEquals("学校名称不能为空", toast());
		info.schoolEdit.setText("一中");
		ok(info.schoolPopup, R.id.myinfo_pop_school_ok);
		assertEquals("修改学校成功", finished());

		assertEquals("小红 女生 高三 一中", texts(info, R.id.myinfo_text_nickname, R.id.myinfo_text_gender, R.id.myinfo_text_grade, R.id.myinfo_text_school));
		// Logs in with the new nickname and checks that the server's profile holds every edit.
		String onServer = HttpClient.post(ApiUrls.loginUrl, "utype=stu&nickname=小红&password=" + AppUtils.md5WithSalt("secret1"));
		assertTrue(onServer, onServer.contains("<gender>女生</gender><credit>1.0</credit><points>100</points><school>一中</school><grade>高三</grade>"));
	}

	@Test
	public void changesPasswordAndGoesBackToLogin() {
		click(R.id.myinfo_modifypassword);
		// Too short and mismatched new passwords are both refused locally, and no task starts.
		password("secret1", "abc", "abc");
		assertEquals("新密码至少6个字符", toast());
		password("secret1", "newpass1", "newpass2");
		assertEquals("两次输入的新密码不一致", toast());
		assertNull(info.userInfoTask);
		password("wrongpw1", "newpass1", "newpass1");
		assertEquals("原密码错误", finished());

		// The popup is opened again before the valid attempt.
		click(R.id.myinfo_modifypassword);
		password("secret1", "newpass1", "newpass1");
		assertEquals("修改密码成功，请重新登录", finished());
		assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(info).getComponent().getClassName());
		assertTrue(info.isFinishing() && main.isFinishing());
		assertFalse(UserPrefs.isRemembered(info));
		// The new password works on the server, and the user is sent back to login with the
		// remembered login cleared.
		assertEquals("OK", HttpClient.post(ApiUrls.loginDetectUrl, "utype=stu&nickname=小明&password=" + AppUtils.md5WithSalt("newpass1")));
	}

	@Test
	public void avatarFromAlbumIsCroppedUploadedAndHandedBackToTheMoreTab() throws Exception {
		// The provider's list is read back later to find the file behind the crop output URI.
		MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		ContentValues photo = new ContentValues();
		photo.put(MediaStore.Images.Media.TITLE, "photo.jpg");
		// The first insert gets id 1, which is the album picture handed back below.
		Uri picked = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo); // the album's picture
		click(R.id.myinfo_avatar);
		ok(info.avatarPopup, R.id.myinfo_pop_avatar_album);
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// The crop output is a second entry that the app inserted, and writing the JPEG to its
		// file does what the cropper would.
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] image = AppTestSupport.jpeg(150, 150);
		Files.write(media.files.get((int) ContentUris.parseId(output) - 1).toPath(), image);
		int toasts = ShadowToast.shownToastCount();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("修改头像成功", toast());
		waitFor(() -> shows(image, info.avatarImage));
		// The server now serves exactly the uploaded bytes at the student's new avatar URL.
		assertArrayEquals(image, HttpClient.openStream(info.loginStuInfo.getAvatar(), "").readAllBytes());

		// points spent elsewhere reach this screen through the pay message; then a new nickname
		assertEquals("OK", AppTestSupport.askQuestion(student, "secret1", "高一", "数学", "题", 24));
		// The question cost points on the server, and the pay broadcast makes the screen reload
		// its balance, from 100 down to 75.
		info.sendBroadcast(new Intent(MyInfoActivity.ACTION_PAY_MESSAGE));
		waitFor(() -> info.loginStuInfo.getPoints().equals("75"));
		click(R.id.myinfo_nickname);
		info.nicknameEdit.setText("小红");
		ok(info.nicknamePopup, R.id.myinfo_pop_nickname_ok);
		finished();

		info.findViewById(R.id.titleview_image_leftbutton).performClick();
		assertTrue(info.isFinishing());
		// MyInfoActivity's result is what lets the More tab show the new nickname, the new points
		// and the new avatar.
		shadowOf(main).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals("小红 剩余知币：75", texts(main, R.id.more_nickname, R.id.more_points));
		waitFor(() -> shows(image, main.findViewById(R.id.more_avatar)));
	}

	@Test
	public void cameraPhotoGoesToTheCropAndAnEmptyAlbumAnswerIsRefused() {
		// With storage removed, choosing the camera is refused.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(R.id.myinfo_avatar);
		ok(info.avatarPopup, R.id.myinfo_pop_avatar_camera);
		assertEquals("请插入存储卡！", toast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(R.id.myinfo_avatar);
		ok(info.avatarPopup, R.id.myinfo_pop_avatar_camera);
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the app's avatar file, and that file then goes to the crop.
		Uri photo = Uri.fromFile(AppUtils.getAvatarFile());
		assertEquals(photo, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(photo, shadowOf(info).getNextStartedActivity().getData());

		click(R.id.myinfo_avatar);
		ok(info.avatarPopup, R.id.myinfo_pop_avatar_album);
		// An album answer with no data URI is refused, and no crop starts.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertEquals("选择图片出错，请稍候再试", toast());
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void bindsTheEmailWithTheMailedCode() {
		click(R.id.myinfo_email);
		Intent emailIntent = shadowOf(info).getNextStartedActivity();
		EmailAuthActivity email = Robolectric.buildActivity(EmailAuthActivity.class, emailIntent).setup().get();
		TextView address = email.findViewById(R.id.emailauth_email);
		address.setText("xm@example");
		email.findViewById(R.id.emailauth_getCheckCode).performClick();
		// The address format is checked before any request, and submitting without a code is
		// refused locally.
		assertEquals("您输入的邮箱格式不正确", toast());
		email.findViewById(R.id.emailauth_submit).performClick();
		assertEquals("您还没有输入验证码", toast());

		address.setText("xm@example.com");
		assertEquals("验证邮件发送成功，赶紧查看邮件进行绑定吧", answer(email, R.id.emailauth_getCheckCode));
		assertEquals("邮件已发送", texts(email, R.id.emailauth_getCheckCode));
		// The server's outbox holds the sent mail, and a six-digit code is read from its body.
		BackendServer.Mail mail = BackendServer.outbox().get(0);
		assertEquals("xm@example.com", mail.to());
		Matcher code = Pattern.compile("\\d{6}").matcher(mail.body());
		assertTrue(code.find());

		((TextView) email.findViewById(R.id.emailauth_checkcode)).setText(code.group().equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", answer(email, R.id.emailauth_submit));
		assertFalse(email.isFinishing());
		((TextView) email.findViewById(R.id.emailauth_checkcode)).setText(code.group());
		assertEquals("绑定邮箱成功", answer(email, R.id.emailauth_submit));
		assertTrue(email.isFinishing());
		shadowOf(info).receiveResult(emailIntent, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
		assertEquals("xm@example.com", texts(info, R.id.myinfo_text_email));
		assertEquals(0, info.findViewById(R.id.myinfo_text_email).getPaddingRight());
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void click(int id) {
		info.findViewById(id).performClick();
	}

	private static void ok(PopupWindow popup, int button) {
		popup.getContentView().findViewById(button).performClick();
	}

	private void password(String original, String newOne, String again) {
		info.originalPasswordEdit.setText(original);
		info.newPasswordEdit.setText(newOne);
		info.confirmPasswordEdit.setText(again);
		ok(info.passwordPopup, R.id.myinfo_pop_password_ok);
	}

	/** Waits for the running edit to finish and returns its toast. */
	private String finished() {
		// The task reference is taken before waiting, so the wait follows this edit's task. It
		// must only be called after an edit that reached the server, because the field is null
		// otherwise.
		AsyncTask<?, ?, ?> task = info.userInfoTask;
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		return toast();
	}

	/** Clicks a button that asks the server, waits for the answer and returns its toast. */
	private static String answer(Activity activity, int button) {
		int toasts = ShadowToast.shownToastCount();
		activity.findViewById(button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return toast();
	}

	private static String texts(Activity activity, int... ids) {
		String shown = "";
		for (int id : ids) {
			// Joins the texts with single spaces, in the order of the ids.
			shown += (shown.isEmpty() ? "" : " ") + ((TextView) activity.findViewById(id)).getText();
		}
		return shown;
	}

	/** Whether the view shows the image decoded from these bytes (at the size it is shown). */
	private static boolean shows(byte[] image, Object view) {
		Object drawable = ((ImageView) view).getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(image, 0, image.length, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.max(1, options.outWidth / shown.getWidth());
		return shown.sameAs(BitmapFactory.decodeByteArray(image, 0, image.length, options));
	}
}
