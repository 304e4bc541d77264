/*
 * Shows a static about screen: a title bar whose height comes from the caller, two fixed-size
 * images, styled text blocks with a built-in description, and the installed version name read from
 * the package manager. Everything is set up once in onCreate, and the lifecycle overrides only
 * log.
 */
package com.welverex.stu;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverex.stu.widget.TitleView;

public class MoreAboutActivity extends Activity {
	private static final String TAG = "MoreAboutActivity";
	private TitleView titleView;
	private ImageView rjjjImage, bqssImage;
	private TextView rjjjText, briefText, bqssText, bqssContent, versionText;
	
	/**
	 * Default pixel height, used when the caller passes no titleHeight extra.
	 */
	private int titleHeight = 103;
	private String briefContent = "        知题app是示例科技公司为用户提供的信息存储空间，为用户提供讨论、交流的平台。知题(学生版)android客户端针对学生间关于作业的答疑交流程序，为广大学生提供提问、浏览收藏、评价等功能，方便广大学生更快更好的解决疑难问题，提供学习成绩。";
	/**
	 * Placeholder only: onCreate always overwrites it with either the version or an error text.
	 */
	private String versionName = "1.0.0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The caller supplies its own title height so that this title bar matches it, with 103 as
		// the fallback.
		titleHeight = getIntent().getIntExtra("titleHeight", 103);
		
		titleView = (TitleView) findViewById(R.id.more_about_title);
		titleView.setColorAndHeight(Color.WHITE, titleHeight);
		titleView.setTitle("关于知题");
		titleView.setTitleTextSize(24);
		titleView.setLeftButton(R.drawable.icon_back_btn_press, new MoreAboutBackClickListener(this));
					
		rjjjImage = (ImageView) findViewById(R.id.more_about_rjjj_img);
		LayoutParams rjjjParams = rjjjImage.getLayoutParams();
		// Sizes are raw pixels, so the images appear at different physical sizes on screens of
		// different density.
		rjjjParams.height = 256;
		rjjjParams.width = 256;
		rjjjImage.setLayoutParams(rjjjParams);

		bqssImage = (ImageView) findViewById(R.id.more_about_bqss_img);
		LayoutParams bqssParams = bqssImage.getLayoutParams();
		bqssParams.height = 260;
		bqssParams.width = 255;
		bqssImage.setLayoutParams(bqssParams);
				
		rjjjText = (TextView) findViewById(R.id.more_about_rjjj);
		rjjjText.setTextSize(20);
		
		bqssText = (TextView) findViewById(R.id.more_about_bqss);
		bqssText.setTextSize(20);
				
		bqssContent = (TextView) findViewById(R.id.moreabout_bqss_con);
		bqssContent.setTextSize(17);
				
		briefText = (TextView) findViewById(R.id.more_about_textbrief);
		briefText.setTextSize(18);
		briefText.setText(briefContent);
				
		versionText = (TextView) findViewById(R.id.more_about_textversion);
		versionText.setTextSize(16);
				
		// Prefixes a V, e.g. versionName 1.2 shows V1.2; if the lookup throws, an error text is
		// shown instead.
		try {
			versionName = "V" + getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "获取版本信息错误";
		}
				
		versionText.setText(versionName);
	}
	
	/**
	 * getPackageInfo declares NameNotFoundException, which this method passes up to the catch in
	 * onCreate.
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		String versionName = packInfo.versionName;
		return versionName;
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
