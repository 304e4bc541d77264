/*
 * Shows one of the student's record lists, chosen by the type extra, in a single QueListFragment
 * under a title bar. initViews reads the login info, title height and type from the launching
 * intent, sets the title and computes the free height. initFragment then packs these values with a
 * request string into the fragment's arguments, so the two must run in that order.
 */
package com.welverex.stu;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;

import app.home.MoreFragment;
import app.home.QueListFragment;
import app.storage.UserPrefs;
import model.StudentInfo;
import com.welverex.stu.widget.TitleView;

import java.lang.reflect.Field;

public class MyRecordActivity extends FragmentActivity {
	private static final String TAG = "MyRecordActivity";
	private TitleView titleView;
	private StudentInfo loginInfo;
	private int recordType;
	private int titleHeight = 103;
	private int mainHeight;
	private QueListFragment recordFragment;
	private String requestParam;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrecord);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		initViews();
		initFragment();
	}

	public void initViews() {
		loginInfo = (StudentInfo) getIntent().getSerializableExtra("loginStuInfo");
		titleHeight = getIntent().getIntExtra("titleHeight", 103);
		// Any value that matches neither constant, including a missing extra, gets the default
		// title, which is the same as the questions title.
		recordType = getIntent().getIntExtra("type", 0);
		
		titleView = (TitleView) findViewById(R.id.title_myrecord);
		
		switch (recordType) {
		case MoreFragment.TYPE_MY_QUESTION:
			titleView.setTitle("我的提问");
			break;
		case MoreFragment.TYPE_MY_FAVORITE:
			titleView.setTitle("我的收藏");
			break;
		default:
			titleView.setTitle("我的提问");
			break;
		}

		titleView.setColorAndHeight(Color.WHITE, titleHeight);
		titleView.setTitleTextSize(24);
		titleView.setLeftButton(R.drawable.icon_back_btn_press, new MyRecordBackListener(this));
		
		int screenHeight = getScreenHeight();
		int statusBarHeight = getStatusBarHeight();
		// Same formula as the main screen, with the title bar in place of the menu: e.g. 1920 - 75
		// - 103 * 2 = 1639 px.
		mainHeight = screenHeight - statusBarHeight - titleHeight * 2; 
	}
	
	public void initFragment() {
		String password = UserPrefs.getPassword(this);
		// A form-encoded user type, uid and stored password, passed to the fragment under the
		// param key.
		requestParam = "utype=stu&uid=" + loginInfo.getUid() + "&password=" + password;
		Bundle args = new Bundle();
		args.putString("param", requestParam);
		args.putInt("mainHeight", mainHeight);
		args.putInt("type", recordType);
		// The fragment receives the title height under the menuHeight key.
		args.putInt("menuHeight", titleHeight);
		args.putSerializable("loginStuInfo", loginInfo);
		recordFragment = new QueListFragment();
		recordFragment.setArguments(args);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace removes any fragment already in the container before adding the new one.
		ft.replace(R.id.frame_myrecord, recordFragment);
		ft.commit();
	}
	
	/**
	 * 取得状态栏高度
	 */
	public int getStatusBarHeight() {  
		// Falls back to 50 px if the reflective lookup of the internal status_bar_height id
		// throws.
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
	}	
}
