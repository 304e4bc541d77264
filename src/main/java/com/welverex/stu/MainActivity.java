/*
 * Runs the student app's main screen. Two fragments share one content frame, and the bottom menu
 * tabs swap them by hiding one and showing the other. A popup offers camera or gallery input for a
 * new question. A chosen image goes through onActivityResult to a crop screen and then a quiz
 * screen, and the quiz result triggers a list refresh and a points query. An update check starts
 * in onCreate, and a broadcast receiver restarts the points query. Both AsyncTasks deliver their
 * results on the UI thread, to the fragments held as listener interfaces.
 */
package com.welverex.stu;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import app.home.HomeFragment;
import app.home.MoreFragment;
import app.storage.UserPrefs;
import update.UpdateInfo;
import update.UpdateInstaller;
import update.UpdateParser;
import model.StudentInfo;
import model.HttpClient;
import quiz.AppUtils;

import java.lang.reflect.Field;
import java.util.Date;

public class MainActivity extends FragmentActivity implements OnClickListener {
	private final static String TAG = "MainActivity";
	/**
	 * Set to the current activity in onCreate and never cleared here, which gives other classes a
	 * static handle to it.
	 */
	public static MainActivity instance = null;
	PopupWindow quizPopup;
	private View popupView;

	private FrameLayout menuLayout, homeLayout, moreLayout;
	private HomeFragment homeFragment;
	private MoreFragment moreFragment;
	private ImageView quizButton, quizCamButton, quizPhotoButton, quizCancelButton;

	/**
	 * Fallback pixel values only; initViews overwrites both from measurement before the fragments
	 * receive menuHeight.
	 */
	private int menuHeight = 103;
	private int mainHeight = 1024;
	/**
	 * Holds the camera target or the chosen gallery image. It is saved in onSaveInstanceState and
	 * restored in onCreate, so a capture result can still be resolved if the activity is recreated
	 * while the camera app runs.
	 */
	private Uri photoUri = null;

	/**
	 * Starts at 0, so the first back press always shows the exit hint.
	 */
	private long lastBackTime;
	public StudentInfo loginInfo;
	
	private String latestMessage = "当前为最新版本，无需升级！";
	private String newVersionMessage = "发现新版本，即将升级！";
	/**
	 * Kept so that a running check can be cancelled in onDestroy.
	 */
	private UpdateCheckTask updateTask;
	private UpdateInstaller uInstaller;
	
	/**
	 * Only one points query should deliver a result: each new start cancels a running one first,
	 * and a cancelled AsyncTask skips onPostExecute.
	 */
	private PointsTask pointsTask;
	/**
	 * Both are set in initFragments to the more and home fragments, which implement these
	 * interfaces.
	 */
	private PointsListener pointsListener;
	private RefreshListener refreshListener;
	
	public static final String MESSAGE_RECEIVED_ACTION = "com.welverex.stu.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_QUIZ_ID = "quizid";
	private MessageReceiver messageReceiver;
	
	/**
	 * Request codes for the gallery picker and the camera; handleImageResult also forwards them to
	 * the crop screen as photoType. The crop and quiz screens are started with the literal codes 3
	 * and 2.
	 */
	public static final int REQUEST_PICK_PHOTO = 0;
	public static final int REQUEST_TAKE_PHOTO = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		instance = this;
		
		// Order matters: initViews measures menuHeight and reads loginInfo, which initFragments
		// puts into the fragment arguments, and initListeners needs the views that initViews
		// found.
		initViews();
		initListeners();
		initFragments();
		registerMessageReceiver();
		
		if (updateTask != null && updateTask.getStatus() == Status.RUNNING) {
			updateTask.cancel(true);
		}
		// Runs on the thread pool executor, so the check does not queue behind other AsyncTasks on
		// the default serial executor.
		updateTask = new UpdateCheckTask();
		updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	public void initViews() {
		loginInfo = (StudentInfo) getIntent().getSerializableExtra("loginStuInfo");
		
		menuLayout = (FrameLayout) findViewById(R.id.frameLayout_menu);
		homeLayout = (FrameLayout) findViewById(R.id.layout_home);
		moreLayout = (FrameLayout) findViewById(R.id.layout_more);
		quizButton = (ImageView) findViewById(R.id.image_quiz);

		// Example of the height formula: a 1920 px screen with a 75 px status bar and a 103 px
		// menu gives 1920 - 75 - 103 * 2 = 1639. Both values are persisted in UserPrefs.
		menuHeight = getMenuHeight();
		int screenHeight = getScreenHeight();
		int statusBarHeight = getStatusBarHeight();
		mainHeight = screenHeight - statusBarHeight - menuHeight * 2;
		UserPrefs.setMainHeight(this, mainHeight);
		UserPrefs.setMenuHeight(this, menuHeight);

	}

	public void initListeners() {
		homeLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		quizButton.setOnClickListener(this);

	}

	public int getMenuHeight() {
		// Measuring with 0, 0 (MeasureSpec.UNSPECIFIED) yields the menu's natural height during
		// onCreate, before any layout pass has set its real height.
		menuLayout.measure(0, 0);
		return menuLayout.getMeasuredHeight();
	}

	public void initFragments() {
		// Both fragments get the same Bundle instance, carrying the measured menu height and the
		// login info.
		Bundle args = new Bundle();
		args.putInt("menuheight", menuHeight);
		args.putSerializable("loginStuInfo", loginInfo);
		
		homeFragment = new HomeFragment();
		homeFragment.setArguments(args); 
		
		moreFragment = new MoreFragment();
		moreFragment.setArguments(args);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Both fragments stay attached to one frame. Home is added last, so it draws above more
		// until a tab switch hides one of them, and the tab state marks home as selected to match.
		ft.add(R.id.frame_content, moreFragment);
		ft.add(R.id.frame_content, homeFragment);
		ft.commit();

		homeLayout.setSelected(true);
		moreLayout.setSelected(false);
		
		pointsListener = moreFragment;
		refreshListener = homeFragment;
	}

	/**
	 * Hiding instead of removing lets each fragment keep its views and state between tab taps.
	 */
	public void showHomeTab() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(moreFragment).show(homeFragment);
		ft.commit();
		homeLayout.setSelected(true);
		moreLayout.setSelected(false);

	}

	public void showMoreTab() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(homeFragment).show(moreFragment);
		ft.commit();
		moreLayout.setSelected(true);
		homeLayout.setSelected(false);

	}

	public void showQuizPopup() {
		// The popup and its buttons are built once and then reused; the camera and gallery buttons
		// route back to onClick.
		if (quizPopup == null) {
			ViewGroup container = (ViewGroup) findViewById(R.id.popwindow_quiz_container);

			popupView = LayoutInflater.from(MainActivity.this).inflate(
					R.layout.popwindow_quiz, container, false);

			quizPopup = new PopupWindow(popupView,
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			quizCamButton = (ImageView) popupView.findViewById(R.id.quiz_cam);
			quizPhotoButton = (ImageView) popupView.findViewById(R.id.quiz_pho);
			quizCancelButton = (ImageView) popupView.findViewById(R.id.quiz_cacel);

			quizCamButton.setOnClickListener(this);
			quizPhotoButton.setOnClickListener(this);

		}
		// setOutsideTouchable only dismisses the popup on an outside touch when a background
		// drawable is set. These settings and the cancel listener are reapplied on every show.
		quizPopup.setBackgroundDrawable(new BitmapDrawable());
		quizPopup.setOutsideTouchable(true);
		quizPopup.setFocusable(true);
		quizPopup.setAnimationStyle(R.style.animation);
		quizCancelButton.setOnClickListener(new MainDialogDismissClickListener(this));
		quizPopup.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.BOTTOM, 0, 0);

	}

	public void takePhoto() {
		if (AppUtils.isSdCardMounted()) {
			Toast.makeText(this, "请横屏拍照提问哦", Toast.LENGTH_SHORT).show();
			// The camera writes straight into a new MediaStore row. insert returns that row's
			// content URI, which goes out as EXTRA_OUTPUT and stays in photoUri, because the
			// result intent may carry no URI when EXTRA_OUTPUT is given.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			
			String filePath = AppUtils.QUIZ_IMAGE_NAME;
			ContentValues values = new ContentValues();
	        values.put(MediaStore.Images.Media.TITLE, filePath);
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);			
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else {
			Toast.makeText(this, "请插入存储卡！", Toast.LENGTH_SHORT).show();
		}		
		// Runs on both branches, so the popup also closes when no storage card is mounted.
		quizPopup.dismiss();
	}
	
	
	public void pickPhoto() {
		Intent intent;
		// GET_CONTENT with the openable category limits the choice to images that can be opened as
		// a stream; the chosen URI comes back as the result intent's data.
		intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK_PHOTO); 
		
		quizPopup.dismiss();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("onActivityResult", requestCode + " " + resultCode);
		
		// Results are dispatched by resultCode, not requestCode: RESULT_OK is handled as a picker
		// or camera image, QuizActivity.RESULT_QUIZ as a quiz outcome and
		// CropImageActivity.CROP_RESULT_CODE as a finished crop.
		if (resultCode == RESULT_OK) {
			handleImageResult(requestCode, data);
		} else if (resultCode == QuizActivity.RESULT_QUIZ) {
			// quizOK gates only the list refresh; points are queried again after every quiz
			// result.
			if (data.getBooleanExtra("quizOK", false)) {
				refreshListener.onRefresh();
			}
			if (pointsTask != null && pointsTask.getStatus() == Status.RUNNING) {
				pointsTask.cancel(true);
			}
			pointsTask = new PointsTask();
			pointsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (resultCode == CropImageActivity.CROP_RESULT_CODE) {
			// The cropped file path, the login info and the menu height are passed on to the quiz
			// screen.
			String imagePath = data.getStringExtra("cropImagePath");
			Intent quizIntent = new Intent(this, QuizActivity.class);
			Bundle quizBundle = new Bundle();
			quizBundle.putSerializable("loginStuInfo", loginInfo);
			quizBundle.putString("cropImagePath", imagePath);
			quizBundle.putInt("menuheight", menuHeight);
			quizIntent.putExtras(quizBundle);
			startActivityForResult(quizIntent, 2);	
		} 
		
	}
	
	private void handleImageResult(int requestCode, Intent data) {
		String imagePath  = "";
		// The gallery must return a URI. For the camera, a returned URI replaces the one inserted
		// in takePhoto; otherwise that inserted URI is used.
		if (requestCode == REQUEST_PICK_PHOTO) {
			if (data == null || data.getData() == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			photoUri = data.getData();	
		} else if (requestCode == REQUEST_TAKE_PHOTO) {
			if (data != null && data.getData() != null) {
				photoUri = data.getData();
			}			 
					
		}   //end of if select from photo or camera
		
		Log.i("photoUri", photoUri.toString());
		
		// The DATA column maps a content URI to a file path, and the crop screen receives that
		// path rather than the URI.
		String[] projection = { MediaStore.Images.Media.DATA };  //images.media.data => physical path
		Cursor cursor = getContentResolver().query(photoUri, projection, null, null, null);   //photoUri is the provider(content://...)
		if (cursor != null) {
			if(cursor.moveToFirst()) {				
				int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
				imagePath = cursor.getString(columnIndex);				
			}					
			cursor.close();
			Log.i(TAG, "imagePath = " + imagePath);

			Intent intent = new Intent(this, CropImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("picPath", imagePath);
			// photoType carries the original request code: 0 for the gallery, 1 for the camera.
			bundle.putInt("photoType", requestCode);
			intent.putExtras(bundle);
			startActivityForResult(intent, 3);
			
		} else {
			String photoPath = photoUri.toString();  
			if (photoPath.contains("file://")) {     
				imagePath = photoPath.replace("file://", "");
				Log.i(TAG, "imagePath = " + imagePath);

				Intent intent = new Intent(this, CropImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("picPath", imagePath);
				bundle.putInt("photoType", requestCode);
				intent.putExtras(bundle);
				startActivityForResult(intent, 3);
				
			 } else {
				Toast.makeText(this, "不是有效的图片", Toast.LENGTH_SHORT).show();
			}					
					
		} //end of if cursor 	
		
	}
	
	@Override
	public void onClick(View v) {
		// The cancel button has no case here because showQuizPopup gives it its own listener.
		switch (v.getId()) {
		case R.id.layout_home:
			showHomeTab();
			break;
		case R.id.layout_more:
			showMoreTab();
			break;
		case R.id.image_quiz:
			showQuizPopup();
			break;
		case R.id.quiz_pho:
			pickPhoto();
			break;
		case R.id.quiz_cam:
			takePhoto();
			break;
		}

	}
	
	/**
	 * 取得状态栏高度
	 */
	public int getStatusBarHeight() {  
		// Reads the internal status_bar_height resource id by reflection; if any step throws, the
		// 50 px default is returned.
		int result = 50;  
		try {  
			Class<?> c = Class.forName("com.android.internal.R$dimen");  
			Object o = c.newInstance();  
			Field field = c.getField("status_bar_height");  
			int statusId = Integer.parseInt(field.get(o).toString());	//status_bar_height  	
			result = getResources().getDimensionPixelSize(statusId);	//取status_bar_height的值 	
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		return result;  
	}  
	
	/**
	 * 取得屏幕高度
	 */
	public int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  	
		int height = dm.heightPixels; 
		return height;
	}
	
	/**
	 * Fetches and parses the update descriptor off the UI thread, then hands the result to
	 * handleUpdateInfo on the UI thread.
	 */
	class UpdateCheckTask extends AsyncTask<Void, Void, UpdateInfo> {
		@Override
		protected void onPreExecute() {
			Log.v("UpdateTask", "onPreExecute");
		}

		protected UpdateInfo checkVersion(Void... params) {
			String updateUrl = "http://www.quizhub.example:9527/static/welverex/stu/update.xml";		
			UpdateParser parser = new UpdateParser();
			return parser.parse(updateUrl);
		}
		
		@Override
		protected UpdateInfo doInBackground(Void... params) {
			return checkVersion(params);
		}
		
		protected void handleVersionResult(UpdateInfo info) {
			Log.v("UpdateTask", "onPostExecute");
			handleUpdateInfo(info);
		}

		@Override
		protected void onPostExecute(UpdateInfo result) {
			handleVersionResult(result);
		}
	}
	
	public void handleUpdateInfo(UpdateInfo info){
		try {
			// A null result, or a version equal to the installed one, means no update. Any
			// exception, such as a null version, is also treated as up to date. Otherwise the
			// installer gets the download URL and the description.
			if (info == null || info.getVersion().equals(AppUtils.getAppVersion(MainActivity.this)) ) {
				Log.v("MainActivity UpdateInfo", latestMessage);
			} else {			
				Toast.makeText(MainActivity.this, newVersionMessage, Toast.LENGTH_SHORT).show();
				uInstaller = new UpdateInstaller(MainActivity.this);
				uInstaller.setUpdateInfo(info.getUrl(), info.getDescription());
				uInstaller.startUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();  
			Log.v("MainActivity UpdateInfo", latestMessage);
		}
	}
	
	/**
	 * Queries the student's points with a form-encoded POST carrying the user type, the uid and
	 * the password stored in UserPrefs.
	 */
	class PointsTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			Log.v("UpdatePointsTask", "onPreExecute");
		}
		
		protected String queryPoints(Void... params) {
			String password = UserPrefs.getPassword(MainActivity.this);
			String url = "http://www.quizhub.example:9527/a/getpoint";
			String reqParam = "utype=stu&uid=" + loginInfo.getUid() + "&password=" + password;
			return HttpClient.post(url, reqParam);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return queryPoints(params);
		}
		
		protected void handlePointsResult(String result) {
			Log.v("UpdatePointsTask", "onPostExecute " + result);
			// A reply counts as success when it contains OK. Every OK is stripped and the rest is
			// the points text, e.g. OK128 gives 128, which updates loginInfo and the more
			// fragment.
			if (result.contains("OK")) {
				String points = result.replace("OK", "");
				loginInfo.setPoints(points);
				pointsListener.onPointsReceived(points);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			handlePointsResult(result);
		}
	}
	
	/**
	 * Restarts the points query whenever a MESSAGE_RECEIVED_ACTION broadcast arrives, cancelling
	 * any query still running.
	 */
	public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				if (pointsTask != null && pointsTask.getStatus() == Status.RUNNING) {
					pointsTask.cancel(true);
				}
				pointsTask = new PointsTask();
				pointsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
        }
    }
	
	public void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The priority only affects the delivery order of ordered broadcasts. The receiver lives
		// from onCreate until onDestroy unregisters it.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(messageReceiver, filter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//监听返回按键
				
		// Back presses more than 2000 ms apart only show a hint and reset the timer; a second
		// press within 2000 ms finishes. For example, presses at 0 and 1500 ms exit, but presses
		// at 0 and 2500 ms do not. Key repeats from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			long currentBackTime = new Date().getTime();
			if (currentBackTime - lastBackTime > 2000) {
				Toast.makeText(this, "再按一次后退键退出", Toast.LENGTH_SHORT).show();
				lastBackTime = currentBackTime;
			} else {
				finish();
			}
		}
		// Back is always reported as handled, so the default back behaviour never runs; other keys
		// go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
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
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "---onPause");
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
		// Pairs with registerMessageReceiver in onCreate, and the pending update check is
		// cancelled so its result is not delivered after destruction.
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);			
		}
		
		if (updateTask != null && updateTask.getStatus() == Status.RUNNING) {
			updateTask.cancel(true);
		}
	}
	
	/**
	 * Implemented by the more fragment to receive the points text from PointsTask.
	 */
	public interface PointsListener {
		void onPointsReceived(String points);
	}	
	
	/**
	 * Implemented by the home fragment; called after a quiz result that has quizOK set.
	 */
	public interface RefreshListener {
		void onRefresh();
	}
}
