/*
 * Shows the signed-in student's profile and lets the user edit nickname, gender, grade, school,
 * password and avatar, or open the email and top-up screens. A StudentInfo arrives in the
 * launching intent, fills the text views, and stays the one shared model: tasks change it in
 * place, and email or pay results replace it whole. Each edit opens a bottom popup that is built
 * once and then reused. Its server call runs in an AsyncTask, and the model and views change on
 * the UI thread only after the server answers "OK". The avatar path is pick or shoot, then crop,
 * then a MediaStore lookup of the file path, then upload. Pressing back returns the model and any
 * new avatar path to the caller.
 */
package com.welverex.stu;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import model.StudentInfo;
import com.welverex.stu.pay.PayActivity;
import com.welverex.stu.widget.LoadingDialog;
import com.welverex.stu.widget.RecyclingImageView;
import com.welverex.stu.widget.TitleView;
import image.ImageCacheConfig;
import image.ImageLoader;
import model.HttpClient;
import app.storage.UserPrefs;
import quiz.AppUtils;

/**
 * Implements OnClickListener so one switch in onClick handles the profile rows, the quit button
 * and the avatar popup's album and camera buttons.
 */
public class MyInfoActivity extends FragmentActivity implements OnClickListener {
	
	private static final String TAG = "MyInfoActivity";
	
	// Request Code
	private static final int REQUEST_ALBUM = 0;
	/**
	 * The camera result does not use its Intent: the photo is read back from
	 * AppUtils.getAvatarFile(), where takePhoto told the camera to write it.
	 */
	private static final int REQUEST_CAMERA = 1;
	/**
	 * A crop result leads to loadAndUploadAvatar, the last step of the avatar chain.
	 */
	private static final int REQUEST_CROP = 2;
	/**
	 * Also used as the result code in finishWithResult, so the caller sees 4 whatever screen was
	 * last opened here.
	 */
	public static final int REQUEST_EMAIL = 4;
	
	private static final String THUMBS_DIR = "thumbs";	

	
	/**
	 * Values the gender spinner offers; the row's shown text comes from loginStuInfo, not from
	 * this array.
	 */
	private static final String[] GENDER_OPTIONS = {"男生", "女生"};
	private static final String[] GRADE_OPTIONS = {"高一", "高二", "高三", "小学", "初一", "初二", "初三", "其他"};
	
	/**
	 * Stays "" until an avatar upload succeeds, then holds the uploaded file's path;
	 * finishWithResult returns it as "imgPath".
	 */
	private String imagePath = ""; // 裁剪后的头像图片路径
	/**
	 * MediaStore row that startCrop creates as the crop output; loadAndUploadAvatar reads it back
	 * when the crop result has no Uri, and it is saved in the instance state so it is still there
	 * if the activity is recreated while the crop app is open.
	 */
	private Uri imageUri = null;
	// title菜单高度和主菜单高度
	private int menuHeight, mainHeight;
	
	/**
	 * Registered on avatarImage's tree observer in bindData; what it does on each layout pass is
	 * defined in MyInfoLayoutListener.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new MyInfoLayoutListener(this);
	
	// View
	private TitleView titleView; // 标题栏
	private LinearLayout avatarLayout; // 头像
	private LinearLayout nicknameLayout; // 昵称
	private LinearLayout genderLayout; // 性别
	private LinearLayout gradeLayout; // 年级
	private LinearLayout schoolLayout; // 学校
	private LinearLayout pointsLayout; // 充值
	private LinearLayout emailLayout; // 邮箱
	private LinearLayout modifyPasswordLayout; // 密码
	private Button quitButton; // 退出登录
	
	RecyclingImageView avatarImage; // 头像
	private TextView nicknameText; // 昵称文本
	private TextView genderText; // 性别文本
	private TextView gradeText; // 年级文本
	private TextView schoolText; // 学校文本
	private TextView creditText; // 信用度文本
	private TextView pointsText; // 金币数文本
	private TextView emailText; // 邮箱文本
	private TextView mobileText; // 手机文本
	
	// Popup Window
	PopupWindow avatarPopup; // 头像弹窗
	private View avatarPopupView;
	private Button avatarAlbumButton; // 相册
	private Button avatarCameraButton; // 拍摄
	private Button avatarCancelButton; // 取消
	
	PopupWindow nicknamePopup; // 昵称弹窗
	private View nicknamePopupView;
	EditText nicknameEdit;
	private Button nicknameCancelButton;
	private Button nicknameOkButton;
	
	PopupWindow genderPopup; // 性别弹窗
	private View genderPopupView;
	Spinner genderSpinner;
	private ArrayAdapter genderAdapter;
	private Button genderCancelButton;
	private Button genderOkButton;
	
	PopupWindow gradePopup; // 年级弹窗
	private View gradePopupView;
	Spinner gradeSpinner;
	private ArrayAdapter gradeAdapter;
	private Button gradeCancelButton;
	private Button gradeOkButton;
	
	PopupWindow schoolPopup; // 学校弹窗
	private View schoolPopupView;
	EditText schoolEdit;
	private Button schoolCancelButton;
	private Button schoolOkButton;
	
	PopupWindow passwordPopup; // 修改密码弹窗
	private View passwordPopupView;
	EditText originalPasswordEdit;
	EditText newPasswordEdit;
	EditText confirmPasswordEdit;
	private Button passwordCancelButton;
	private Button passwordOkButton;
	
	// 进度条
	private Dialog progressDialog;
	
	/**
	 * Model that every screen reads and that is handed back to the caller; it is not private, so
	 * other classes in this package can reach it.
	 */
	StudentInfo loginStuInfo;	
	
	// Task
	private AvatarUploadTask avatarUploadTask;
	/**
	 * Not private, so other classes in the package can set it; onDestroy cancels it if it is still
	 * running.
	 */
	UserInfoTask userInfoTask;
	private UpdatePointsTask updatePointsTask;
	
	private MessageReceiver messageReceiver;
	
	/**
	 * Set up in initExtras; onResume, onPause and onDestroy drive its work flags and disk cache.
	 */
	ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// imageUri must be restored before anything else, because an activity result for the crop
		// may arrive right after recreation.
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		// The layout must be set before initViews calls findViewById, and initExtras must run
		// first so that menuHeight and loginStuInfo are set before initViews and bindData read
		// them.
		setContentView(R.layout.activity_myinfo);
		initExtras();
		initViews();
		bindData();
		registerMessageReceiver();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}
	
	public void initExtras() {
		Intent intent = getIntent();
		loginStuInfo = (StudentInfo) intent.getSerializableExtra("loginStuInfo");
		// 103 and 1024 are the fallbacks used when the caller passed no heights.
		menuHeight = intent.getIntExtra("menuheight", 103);
		mainHeight = intent.getIntExtra("mainheight", 1024);
		
		// The thumbnail cache lives in the "thumbs" directory and may use a quarter of the memory
		// cache budget.
		ImageCacheConfig.Builder builder = new ImageCacheConfig.Builder(this, THUMBS_DIR);
		builder.setMemCacheSizePercent(0.25f);
		// The loader decodes at 150x150, the same size startCrop asks the crop app to produce.
		imageLoader = new ImageLoader(this, 150, 150);
		imageLoader.addImageCache(getSupportFragmentManager(), builder);
		imageLoader.setLoadingImage(R.drawable.avatar);
		imageLoader.setFadeIn(false);
	}
	
	public void initViews() {
		// 标题栏
		titleView = (TitleView) findViewById(R.id.title_myinfo);
		// The title bar takes the height the caller measured for its own menu, so both screens'
		// bars match.
		titleView.setSize(LayoutParams.MATCH_PARENT, menuHeight);
		titleView.setTitle("个人中心");
		titleView.setLeftButton(R.drawable.icon_back_btn_press, new MyInfoBackClickListener(this));
		
		avatarLayout = (LinearLayout) findViewById(R.id.myinfo_avatar);
		nicknameLayout = (LinearLayout) findViewById(R.id.myinfo_nickname);
		genderLayout = (LinearLayout) findViewById(R.id.myinfo_gender);
		gradeLayout = (LinearLayout) findViewById(R.id.myinfo_grade);
		schoolLayout = (LinearLayout) findViewById(R.id.myinfo_school);
		pointsLayout = (LinearLayout) findViewById(R.id.myinfo_points);
		emailLayout = (LinearLayout) findViewById(R.id.myinfo_email);
		modifyPasswordLayout = (LinearLayout) findViewById(R.id.myinfo_modifypassword);
		quitButton = (Button) findViewById(R.id.myinfo_btn_quit);
		avatarImage = (RecyclingImageView) findViewById(R.id.myinfo_img_avatar);
		avatarImage.setPadding(0, 8, 0, 8); // 图片上下空留8个像素
		nicknameText = (TextView) findViewById(R.id.myinfo_text_nickname);
		genderText = (TextView) findViewById(R.id.myinfo_text_gender);
		gradeText = (TextView) findViewById(R.id.myinfo_text_grade);
		schoolText = (TextView) findViewById(R.id.myinfo_text_school);
		creditText = (TextView) findViewById(R.id.myinfo_text_credit);
		pointsText = (TextView) findViewById(R.id.myinfo_text_points);
		emailText = (TextView) findViewById(R.id.myinfo_text_email);
		mobileText = (TextView) findViewById(R.id.myinfo_text_mobile);
	}
	
	/**
	 * Must run after initViews and initExtras: it needs the views and loginStuInfo, and a missing
	 * credit or email value would fail here.
	 */
	public void bindData() {
		
		avatarLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		pointsLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		modifyPasswordLayout.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		// The listener is attached after the views exist, so it sees the first layout of
		// avatarImage.
		avatarImage.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		
		nicknameText.setText(loginStuInfo.getNickname());
		genderText.setText(loginStuInfo.getGender());
		gradeText.setText(loginStuInfo.getGrade());
		schoolText.setText(loginStuInfo.getSchool());
		// Rounds the credit string to two decimals: "87.456" gives 8745.6, which rounds to 8746
		// and is divided back to 87.46. The string must parse as a double.
		double myCredit = (double)(Math.round(Double.parseDouble(loginStuInfo
				.getCredit()) * 100)) / 100;
		creditText.setText("" + myCredit);
		pointsText.setText(loginStuInfo.getPoints());
		emailText.setText(loginStuInfo.getEmail());
		mobileText.setText(loginStuInfo.getMobile());
		
		// 如果邮箱或手机有空留，padding调大值
		if (loginStuInfo.getEmail().equals("未填写")) {
			emailText.setPadding(0, 0, AppUtils.dpToPx(this, 25.0F), 0);
		}
		if (loginStuInfo.getMobile().equals("未填写")) {
			mobileText.setPadding(0, 0, AppUtils.dpToPx(this, 25.0F), 0);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Popup confirm and cancel buttons use their own listener classes; only the album and
		// camera buttons share this switch.
		switch (v.getId()) {
		case R.id.myinfo_avatar:
			showAvatarPopup();
			break;
		case R.id.myinfo_nickname:
			showNicknamePopup();
			break;
		case R.id.myinfo_gender:
			showGenderPopup();
			break;
		case R.id.myinfo_grade:
			showGradePopup();
			break;
		case R.id.myinfo_school:
			showSchoolPopup();
			break;
		case R.id.myinfo_points:
			Intent payIntent = new Intent(MyInfoActivity.this, PayActivity.class);
			payIntent.putExtra("titleHeight", menuHeight);
			payIntent.putExtra("loginStuInfo", loginStuInfo);
			// Request code 5 is written as a literal and matched by "case 5" in onActivityResult,
			// where only the points text is refreshed.
			startActivityForResult(payIntent, 5);
			break;
		case R.id.myinfo_email:
			Intent emailIntent = new Intent(MyInfoActivity.this, EmailAuthActivity.class);
			emailIntent.putExtra("loginStuInfo", loginStuInfo);
			// The result replaces loginStuInfo whole with the email screen's copy.
			startActivityForResult(emailIntent, REQUEST_EMAIL);
			break;
		case R.id.myinfo_modifypassword:
			showPasswordPopup();
			break;
		case R.id.myinfo_btn_quit:
			logout();
			break;
		case R.id.myinfo_pop_avatar_album:
			pickFromAlbum();
			break;
		case R.id.myinfo_pop_avatar_camera:
			takePhoto();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The popup and its fields are built only on the first call; later calls reuse them but clear
	 * all three password fields first.
	 */
	public void showPasswordPopup() {
		if (passwordPopup == null) {
			ViewGroup layout = (ViewGroup) findViewById(R.id.myinfo_pop_password);
			passwordPopupView = LayoutInflater.from(this).inflate(
					R.layout.myinfo_pop_password, layout, false);
			passwordPopup = new PopupWindow(passwordPopupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			originalPasswordEdit = (EditText) passwordPopupView.findViewById(R.id.myinfo_pop_password_original);
			newPasswordEdit = (EditText) passwordPopupView.findViewById(R.id.myinfo_pop_password_newpassword);
			confirmPasswordEdit = (EditText) passwordPopupView.findViewById(R.id.myinfo_pop_password_newpassword_confirm);
			passwordCancelButton = (Button) passwordPopupView.findViewById(R.id.myinfo_pop_password_cacel);
			// The cancel and OK handlers live in separate listener classes that hold this
			// activity.
			passwordCancelButton.setOnClickListener(new MyInfoPasswordDialogDismissListener(this));
			passwordOkButton = (Button) passwordPopupView.findViewById(R.id.myinfo_pop_password_ok);
			passwordOkButton.setOnClickListener(new MyInfoPasswordSaveClickListener(this));
		}
		originalPasswordEdit.setText("");
		newPasswordEdit.setText("");
		confirmPasswordEdit.setText("");
		// Each popup gets a non-null background before it is shown, so that outside touches and
		// the back key can close it; together with setFocusable(true), this lets the EditTexts
		// take input.
		passwordPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		passwordPopup.setOutsideTouchable(true);
		// ADJUST_RESIZE lets the keyboard shrink the popup instead of covering the fields.
		passwordPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		passwordPopup.setFocusable(true);
		passwordPopup.setAnimationStyle(R.style.animation);
		// Every popup is anchored to the bottom of the root layout and uses the shared slide
		// animation style.
		passwordPopup.showAtLocation((View) findViewById(R.id.activity_myinfo_lin), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Built only once, so the spinner keeps the last chosen grade between showings instead of
	 * resetting to the student's current one.
	 */
	public void showGradePopup() {
		if (gradePopup == null) {
			ViewGroup layout = (ViewGroup) findViewById(R.id.myinfo_pop_grade);
			gradePopupView = LayoutInflater.from(this).inflate(
					R.layout.myinfo_pop_grade, layout, false);
			gradePopup = new PopupWindow(gradePopupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			gradeSpinner = (Spinner) gradePopupView.findViewById(R.id.myinfo_pop_grade_spinner);
			
			gradeAdapter = new ArrayAdapter( 
					this, R.drawable.spinner_myinfo_pop, GRADE_OPTIONS);
			// The closed spinner uses the custom item resource, and the open list uses the
			// platform's dropdown row.
			gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			gradeSpinner.setAdapter(gradeAdapter);
			gradeCancelButton = (Button) gradePopupView.findViewById(R.id.myinfo_pop_grade_cacel);
			gradeCancelButton.setOnClickListener(new GradeDialogCancelListener(this));
			gradeOkButton = (Button) gradePopupView.findViewById(R.id.myinfo_pop_grade_ok);
			gradeOkButton.setOnClickListener(new GradeConfirmListener(this));
		}
		gradePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		gradePopup.setOutsideTouchable(true);
		gradePopup.setFocusable(true);
		gradePopup.setAnimationStyle(R.style.animation);
		gradePopup.showAtLocation((View) findViewById(R.id.activity_myinfo_lin), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Same lazy build as showGradePopup, but over GENDER_OPTIONS; here too the spinner keeps its
	 * last selection.
	 */
	public void showGenderPopup() {
		if (genderPopup == null) {
			ViewGroup layout = (ViewGroup) findViewById(R.id.myinfo_pop_gender);
			genderPopupView = LayoutInflater.from(this).inflate(
					R.layout.myinfo_pop_gender, layout, false);
			genderPopup = new PopupWindow(genderPopupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			genderSpinner = (Spinner) genderPopupView.findViewById(R.id.myinfo_pop_gender_spinner);
			
			genderAdapter = new ArrayAdapter( 
					this, R.drawable.spinner_myinfo_pop, GENDER_OPTIONS);
			genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			genderSpinner.setAdapter(genderAdapter);
			genderCancelButton = (Button) genderPopupView.findViewById(R.id.myinfo_pop_gender_cacel);
			genderCancelButton.setOnClickListener(new GenderDialogCancelListener(this));
			genderOkButton = (Button) genderPopupView.findViewById(R.id.myinfo_pop_gender_ok);
			genderOkButton.setOnClickListener(new GenderConfirmListener(this));
		}
		genderPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		genderPopup.setOutsideTouchable(true);
		genderPopup.setFocusable(true);
		genderPopup.setAnimationStyle(R.style.animation);
		genderPopup.showAtLocation((View) findViewById(R.id.activity_myinfo_lin), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * The school field is cleared on every showing, so the user always types a fresh value.
	 */
	public void showSchoolPopup() {
		if (schoolPopup == null) {
			ViewGroup layout = (ViewGroup) findViewById(R.id.myinfo_pop_school);
			schoolPopupView = LayoutInflater.from(this).inflate(
					R.layout.myinfo_pop_school, layout, false);
			schoolPopup = new PopupWindow(schoolPopupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			schoolEdit = (EditText) schoolPopupView.findViewById(R.id.myinfo_pop_school_edit);
			schoolCancelButton = (Button) schoolPopupView.findViewById(R.id.myinfo_pop_school_cacel);
			// Uses OtherDialogCancelListener rather than a school-named one; its behaviour is in
			// that class.
			schoolCancelButton.setOnClickListener(new OtherDialogCancelListener(this));
			schoolOkButton = (Button) schoolPopupView.findViewById(R.id.myinfo_pop_school_ok);
			schoolOkButton.setOnClickListener(new MyInfoSchoolSaveClickListener(this));
		}
		schoolEdit.setText("");
		schoolPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		schoolPopup.setOutsideTouchable(true);
		schoolPopup.setFocusable(true);
		schoolPopup.setAnimationStyle(R.style.animation);
		schoolPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		schoolPopup.showAtLocation((View) findViewById(R.id.activity_myinfo_lin), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Same pattern as showSchoolPopup: build once, clear the text, resize for the keyboard, show
	 * at the bottom.
	 */
	public void showNicknamePopup() {
		if (nicknamePopup == null) {
			ViewGroup layout = (ViewGroup) findViewById(R.id.myinfo_pop_nickname);
			nicknamePopupView = LayoutInflater.from(this).inflate(
					R.layout.myinfo_pop_nickname, layout, false);
			nicknamePopup = new PopupWindow(nicknamePopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			nicknameEdit = (EditText) nicknamePopupView.findViewById(R.id.myinfo_pop_nickname_edit);
			nicknameCancelButton = (Button) nicknamePopupView.findViewById(R.id.myinfo_pop_nickname_cacel);
			nicknameCancelButton.setOnClickListener(new MyInfoNicknameDialogDismissListener(this));
			nicknameOkButton = (Button) nicknamePopupView.findViewById(R.id.myinfo_pop_nickname_ok);
			nicknameOkButton.setOnClickListener(new MyInfoNicknameSaveClickListener(this));
		}
		nicknameEdit.setText("");
		nicknamePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		nicknamePopup.setOutsideTouchable(true);
		nicknamePopup.setFocusable(true);
		nicknamePopup.setAnimationStyle(R.style.animation);
		nicknamePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		nicknamePopup.showAtLocation((View) findViewById(R.id.activity_myinfo_lin), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Asks any app that can open image content for a picture; its Uri comes back under
	 * REQUEST_ALBUM and goes to startCrop.
	 */
	public void pickFromAlbum() {
		Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
		albumIntent.setType("image/*");
		startActivityForResult(albumIntent, REQUEST_ALBUM);
		// The popup is closed right after the picker starts; the result is handled separately in
		// onActivityResult.
		avatarPopup.dismiss();
	}
	
	public void takePhoto() {
		// The camera writes to a file, so without mounted external storage it is not started and a
		// toast is shown instead.
		if (AppUtils.isSdCardMounted()) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 保存的路径和名称
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AppUtils
					.getAvatarFile()));
			// 画质范围0-1
			cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(cameraIntent, REQUEST_CAMERA);
		} else {
			Toast.makeText(this, "请插入存储卡！", Toast.LENGTH_SHORT).show();
		}
		// Runs on both branches, so the popup closes even when the camera could not be started.
		avatarPopup.dismiss();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, "requestCode " + requestCode + " resultCode " + resultCode);
		// Any code other than RESULT_CANCELED counts as success, which also lets in the custom
		// code 4 that other screens return.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_ALBUM:
				// Some pickers return no Intent or no Uri; the user is told to try again and the
				// chain stops there.
				if (data == null || data.getData() == null) {
					Toast.makeText(this, "选择图片出错，请稍候再试", Toast.LENGTH_LONG).show();
				} else {
					startCrop(data.getData());
				}
				break;
			case REQUEST_CAMERA:
				startCrop(Uri.fromFile(AppUtils.getAvatarFile()));
				break;
			case REQUEST_CROP:
				loadAndUploadAvatar(data);
				break;
			case REQUEST_EMAIL:
				// Assumes the email screen always returns an Intent holding "loginStuInfo" when
				// not cancelled.
				this.loginStuInfo = (StudentInfo) data
						.getSerializableExtra("loginStuInfo");
				emailText.setText(this.loginStuInfo.getEmail());
				// Unlike bindData, this branch also removes the padding once an email has been
				// filled in.
				if (this.loginStuInfo.getEmail().equals("未填写")) {
					emailText.setPadding(0, 0, AppUtils.dpToPx(this, 25.0F), 0);
				} else {
					emailText.setPadding(0, 0, 0, 0);
				}
				break;
			case 5:
				this.loginStuInfo = (StudentInfo) data
						.getSerializableExtra("loginStuInfo");
				// Only the points text is refreshed; the other views already show the same fields.
				pointsText.setText(this.loginStuInfo.getPoints());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Each call inserts a new MediaStore image row titled AVATAR_IMAGE_NAME and uses its Uri as
	 * the crop output. That Uri goes in imageUri for loadAndUploadAvatar.
	 */
	public void startCrop(Uri uri) {
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(uri, "image/*");
		
		String name = AppUtils.AVATAR_IMAGE_NAME;
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, name);
		imageUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		cropIntent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片的宽高
		cropIntent.putExtra("outputX", 150);
		cropIntent.putExtra("outputY", 150);
		cropIntent.putExtra("return-data", true);
		startActivityForResult(cropIntent, REQUEST_CROP);
	}
	
	/**
	 * Prefers the Uri in the crop result and falls back to imageUri from startCrop. It then
	 * queries the DATA column to turn the content Uri into a file path, because HttpClient.upload
	 * takes a path.
	 */
	public void loadAndUploadAvatar(Intent data) {
		if (data != null && data.getData() != null) {
			imageUri = data.getData();
		}
		String pathArray[] = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(imageUri, pathArray,
				null, null, null);
		// This local hides the field of the same name; the field changes only after the upload
		// succeeds.
		String imagePath = "";
		// If the query finds no row, the path stays "" and is still passed to the upload task.
		if (cursor.moveToFirst()) {
			int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			imagePath = cursor.getString(index);
		}
		cursor.close();
		Log.i(TAG, "imagePath = " + imagePath);
		// A running upload is cancelled first, so only the newest crop's result reaches
		// onPostExecute.
		if (avatarUploadTask != null && avatarUploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			avatarUploadTask.cancel(true);
    	}
		avatarUploadTask = new AvatarUploadTask(imagePath);
		// THREAD_POOL_EXECUTOR lets the upload run alongside other AsyncTasks instead of queueing
		// behind them on the serial default.
		avatarUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void showAvatarPopup() {
		if (avatarPopup == null) {
			ViewGroup layout = (ViewGroup) findViewById(R.id.myinfo_pop_avatar);
			avatarPopupView = LayoutInflater.from(this).inflate(
					R.layout.myinfo_pop_avatar, layout, false);
			avatarPopup = new PopupWindow(avatarPopupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			avatarAlbumButton = (Button) avatarPopupView.findViewById(R.id.myinfo_pop_avatar_album);
			// The album and camera buttons reuse the activity's onClick, which sends them to
			// pickFromAlbum and takePhoto.
			avatarAlbumButton.setOnClickListener(this);
			avatarCameraButton = (Button) avatarPopupView.findViewById(R.id.myinfo_pop_avatar_camera);
			avatarCameraButton.setOnClickListener(this);
			avatarCancelButton = (Button) avatarPopupView.findViewById(R.id.myinfo_pop_avatar_cacel);
			avatarCancelButton.setOnClickListener(new MyInfoDialogDismissListener(this));
		}
		avatarPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		avatarPopup.setOutsideTouchable(true);
		avatarPopup.setFocusable(true);
		avatarPopup.setAnimationStyle(R.style.animation);
		avatarPopup.showAtLocation((View) findViewById(R.id.activity_myinfo_lin), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Uploads the cropped avatar file whose path it gets at construction, and on success refreshes
	 * the model and the on-screen image.
	 */
	class AvatarUploadTask extends AsyncTask<Void, Void, String> {
		
		private String imagePath = "";
		
		public AvatarUploadTask(String imagePath) {
			this.imagePath = imagePath;
		}
		
	    @Override
	    protected void onPreExecute() {
	    	Log.v("AvatarUploadTask", "onPreExecute");
	    	// progressDialog is one field shared by all tasks, so whichever task starts last owns
	    	// the dialog the others later dismiss.
	    	progressDialog = LoadingDialog.create(MyInfoActivity.this, "…上传中…");
    		progressDialog.show();
	    }

	    @Override
	    protected String doInBackground(Void... params) {
	    	// The credential is the string "stu$", the uid, "$" and the stored password; it is
	    	// read on the background thread with the rest of the request.
	    	String myPassword = UserPrefs.getPassword(MyInfoActivity.this);
	    	return HttpClient.upload("http://api.example:9527/a/avatar", 
	    			"stu$" + loginStuInfo.getUid() + "$" + myPassword, imagePath);
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	onUploadResult(result);
	    }
	    
	    /** 请求结果后的UI改变 */
	    protected void onUploadResult(String content) {
	    	progressDialog.dismiss();
	    	// Only an exact "OK" counts as success; any other response text is shown to the user
	    	// as the error message.
	    	if (content.equals("OK")) {
	    		MyInfoActivity.this.imagePath = imagePath;
	    		// A default avatar URL is turned into the student's own by swapping "default" for
	    		// the uid, so ".../default.png" with uid 42 becomes ".../42.png".
	    		if (loginStuInfo.getAvatar().contains("default")) {
	    			loginStuInfo.setAvatar(loginStuInfo.getAvatar().replace("default",
	    					loginStuInfo.getUid()));
	    		}
	    		Toast.makeText(getApplicationContext(), "修改头像成功", Toast.LENGTH_SHORT).show();
	    		// Clearing the loader's cache means a later load cannot serve the old thumbnail;
	    		// the new image is decoded straight from the uploaded file.
	    		imageLoader.clearCache();
	    		avatarImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
	    	} else {
	    		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();	    		
	    	}
	    }
	}
	
	/**
	 * Sends one profile change to a url with form params built by the caller, and changes the
	 * local copy only after the server answers "OK".
	 */
	class UserInfoTask extends AsyncTask<Void, Void, String> {
		
		// 0：昵称 1：性别 2：年级 3：学校  4：密码
		private int updateType;
		private String url;
		private String params;
		private String newValue;
		
		public UserInfoTask(String url, String params, int updateType, String newValue) {
			this.url = url;
			this.params = params;
			this.updateType = updateType;
			this.newValue = newValue;
		}
		
	    @Override
	    protected void onPreExecute() {
	    	Log.v("UserInfoTask", "onPreExecute");
	    	progressDialog = LoadingDialog.create(MyInfoActivity.this, "…修改中…");
    		progressDialog.show();
	    }

	    @Override
	    protected String doInBackground(Void... params) {
	    	// The Void varargs here are not the request body; requestUpdate posts the params
	    	// field.
	    	return requestUpdate(params);
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	onUpdateResult(result);
	    }
	    
	    /** 请求修改 */
	    protected String requestUpdate(Void... params) {
	    	return HttpClient.post(url, this.params);
	    }
	    
	    /** 请求结果后的UI改变 */
	    protected void onUpdateResult(String content) {
	    	progressDialog.dismiss();
	    	// Exact-match check, as in the upload task; on failure nothing local changes.
	    	if (content.equals("OK")) {
	    		switch (updateType) {
				case 0:
					loginStuInfo.setNickname(newValue);
					// Only the nickname is also saved to UserPrefs; the other fields change only
					// in loginStuInfo and reach other screens through finishWithResult.
					UserPrefs.setNickname(MyInfoActivity.this, newValue);
					nicknameText.setText(loginStuInfo.getNickname());
					Toast.makeText(getApplicationContext(), "修改昵称成功", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					loginStuInfo.setGender(newValue);
					genderText.setText(loginStuInfo.getGender());
					Toast.makeText(getApplicationContext(), "修改性别成功", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					loginStuInfo.setGrade(newValue);
					gradeText.setText(loginStuInfo.getGrade());
					Toast.makeText(getApplicationContext(), "修改年级成功", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					loginStuInfo.setSchool(newValue);
					schoolText.setText(loginStuInfo.getSchool());
					Toast.makeText(getApplicationContext(), "修改学校成功", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					// A password change forces a new login: the same teardown as logout, done only
					// after the server accepts it.
					Toast.makeText(getApplicationContext(), "修改密码成功，请重新登录", Toast.LENGTH_SHORT).show();
					UserPrefs.setRemembered(MyInfoActivity.this, false);
					// MainActivity.instance must be set, because it is finished directly so the
					// login screen is left as the only screen.
					MainActivity.instance.finish();
					Intent intent = new Intent(MyInfoActivity.this, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
	    	} else {
	    		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();	    		
	    	}
	    }
	}
	
	/**
	 * Clears the remembered-login flag so the login screen will not sign in again by itself,
	 * closes MainActivity and this screen, and opens LoginActivity.
	 */
	public void logout() {
		UserPrefs.setRemembered(MyInfoActivity.this, false);
		MainActivity.instance.finish();
		Intent intent = new Intent(MyInfoActivity.this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press of a hold finishes with a result; repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finishWithResult();
		}
		// Every back event is reported as handled, so the default back handling never finishes the
		// screen without a result; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns the possibly changed model and the new avatar path ("" if none was uploaded) under
	 * result code 4.
	 */
	public void finishWithResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("loginStuInfo", loginStuInfo);
		bundle.putString("imgPath", imagePath);
		intent.putExtras(bundle);
		setResult(REQUEST_EMAIL, intent);
		finish();
	}
	
	public static final String ACTION_PAY_MESSAGE = "com.welverex.stu.PAY_MESSAGE_RECEIVED_ACTION";
	public static final String EXTRA_QUIZ_ID = "quizid";
	
	
	
	/**
	 * Registered with high priority in onCreate, and removed in onDestroy.
	 */
	public void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(ACTION_PAY_MESSAGE);
		registerReceiver(messageReceiver, filter);
	}
	
	/**
	 * Each pay broadcast starts a new points fetch; a running fetch is cancelled first, and since
	 * a cancelled AsyncTask skips onPostExecute, only the latest answer is applied.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_PAY_MESSAGE.equals(intent.getAction())) {
				if (updatePointsTask != null && updatePointsTask.getStatus() == AsyncTask.Status.RUNNING) {
					updatePointsTask.cancel(true);
				}
				updatePointsTask = new UpdatePointsTask();
				updatePointsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	/**
	 * Fetches the current points after a payment broadcast, with no progress dialog.
	 */
	class UpdatePointsTask extends AsyncTask<Void, Void, String> {
		
		@Override
	    protected void onPreExecute() {
	    	Log.v("UpdatePointsTask", "onPreExecute");
	    }
		
	    @Override
	    protected String doInBackground(Void... params) {
	    	return requestPoints(params);
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	onPointsResult(result);
	    }
	    
	    /** 请求学豆 */
	    protected String requestPoints(Void... params) {
	    	String postUrl = "http://api.example:9527/a/getpoint";
	    	String myPassword = UserPrefs.getPassword(MyInfoActivity.this);
	    	// The form body carries utype, uid and the stored password as plain fields.
	    	String postParams = "utype=stu&uid=" + loginStuInfo.getUid() + "&password=" + myPassword;
	    	return HttpClient.post(postUrl, postParams);
	    }
	    
	    /** 获取学豆 */
	    protected void onPointsResult(String content) {
	    	Log.v("UpdatePointsTask", "onPostExecute " + content);
	    	// A reply such as "OK120" has "OK" removed and leaves "120"; it updates only
	    	// loginStuInfo, not pointsText.
	    	if (content.contains("OK")) {
	    		String points = content.replace("OK", "");
	    		loginStuInfo.setPoints(points);
	    	}
	    }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.v(TAG, "---onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v(TAG, "---onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "---onResume");
		// Lets the image loader run work again after onPause told it to exit early.
		imageLoader.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "---onPause");
		// Unpauses any paused work so it can see the exit-early flag, then writes the cache to
		// disk while the screen is in the background.
		imageLoader.setPauseWork(false);
		imageLoader.setExitTasksEarly(true);
		imageLoader.flushCache();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v(TAG, "---onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "---onDestroy");
		// Closes the image cache and removes the receiver registered in onCreate. Then it cancels
		// the upload and profile tasks that are still running, so they do not touch this finished
		// screen.
		imageLoader.closeCache();
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
		if (avatarUploadTask != null && avatarUploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			avatarUploadTask.cancel(true);
    	}
		if (userInfoTask != null && userInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			userInfoTask.cancel(true);
    	}
	}

}
