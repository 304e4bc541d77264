/*
 * Shows a fixed-portrait help screen. A title bar with a back button sits above an expandable list
 * filled by HelpExpandableAdapter. The only input is the title height passed in the launching
 * intent, and the lifecycle callbacks just log.
 */
package com.welverex.stu;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.quiz.adapter.HelpExpandableAdapter;
import com.welverex.stu.widget.TitleView;

public class HelpActivity extends Activity
{
	private TitleView titleView;
	private ExpandableListView helpList;
	private HelpExpandableAdapter adapter;
	/**
	 * Holds the height passed by the caller. The field default is overwritten in onCreate.
	 */
	private int titleHeight=103; 
	private final static String TAG="HelpActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Uses 103 when the caller sends no height, which matches the field default.
		titleHeight=getIntent().getIntExtra("titleHeight", 103);
		initViews();
	}
	
	public void initViews()
	{
		titleView=(TitleView) findViewById(R.id.more_help_title);
		titleView.setSize(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
		titleView.setTitle("使用帮助");
		titleView.setTitleTextSize(24);
		titleView.setLeftButton(R.drawable.icon_back_btn_press, new HelpBackClickListener(this));
		
		helpList=(ExpandableListView) findViewById(R.id.help_expandableListView);
		// The adapter receives this activity as its context and provides all the list's groups and
		// children.
		adapter=new HelpExpandableAdapter(this);
		helpList.setAdapter(adapter);	
	}

	
	@Override
	protected void onStart()
	{
		super.onStart();
		Log.v(TAG,"---onStart");
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		Log.v(TAG,"---onRestart");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.v(TAG,"---onResume");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.v(TAG,"---onPause");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Log.v(TAG,"---onStop");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.v(TAG,"---onDestroy");
	}

}
