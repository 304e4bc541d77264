/*
 * Shows one quiz in detail. It reads the launching intent's extras, sets up a title bar with back
 * and favourite buttons, and places a QueDetailFragment that gets the same quiz id, student info
 * and main height. Favourite state comes from the server through FavoriteTask, which posts an
 * operation code. On an "OK" reply it swaps the right button icon and updates favorited, so the
 * two stay in step. A request with operation "2" starts as soon as the extras are read, so the
 * icon shows the stored state once the reply comes back.
 */
package com.welverex.stu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import app.home.QueDetailFragment;
import app.storage.UserPrefs;
import model.StudentInfo;
import com.welverex.stu.widget.TitleView;
import model.HttpClient;
import quiz.ApiUrls;

public class QueDetailActivity extends FragmentActivity{

	private static final String TAG = "QueDetailActivity";
	
	private QueDetailFragment quizFragment;
	private TitleView titleView;
	private StudentInfo loginStuInfo;
	private String quizId;
	private int menuHeight;
	private int mainHeight;
	/**
	 * Only the latest task is kept here; starting a new one replaces the reference.
	 */
	FavoriteTask favoriteTask;
	/**
	 * Starts false and becomes true after an "OK" reply to operation "1" or "2". An "OK" reply to
	 * operation "0" sets it back to false.
	 */
	boolean favorited = false;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quedetail);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		// loadQuiz must run first, because showQuizFragment copies the quizId, mainHeight and
		// loginStuInfo fields that loadQuiz fills from the intent.
		loadQuiz();
		showQuizFragment();
	}
	
	public void loadQuiz() {
		Intent intent = getIntent();
		loginStuInfo = (StudentInfo)intent.getSerializableExtra("loginStuInfo");		
		// When the extras are absent the heights fall back to 103 and 1024. The 1024 reaches the
		// fragment as its mainHeight argument.
		menuHeight = intent.getIntExtra("menuHeight", 103);
		mainHeight = intent.getIntExtra("mainHeight", 1024);
		quizId = intent.getStringExtra("quizid");
		
		// init the layout views
		titleView = (TitleView) findViewById(R.id.title_quedetail);
		titleView.setTitle("");
		titleView.setSize(ViewGroup.LayoutParams.MATCH_PARENT, menuHeight);
		titleView.setTitleTextSize(24.0F);
		titleView.setLeftButton(R.drawable.icon_back_btn_press, new QueDetailBackListener(this));
		titleView.setRightButton(R.drawable.ques_love, new QueDetailRightClickListener(this));
		
		// get priority favorite flag
		if(favoriteTask != null && favoriteTask.getStatus() == AsyncTask.Status.RUNNING)
			favoriteTask.cancel(true);
		// Any task still running has just been cancelled, so its onPostExecute will not run.
		// executeOnExecutor uses the shared pool rather than AsyncTask's serial default executor.
		favoriteTask = new FavoriteTask("2");
		favoriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void showQuizFragment() {
		Bundle bundle = new Bundle();
		bundle.putInt("mainHeight", mainHeight);
		bundle.putString("quizid", quizId);
		bundle.putSerializable("loginStuInfo", loginStuInfo);

		quizFragment = new QueDetailFragment();	
		quizFragment.setArguments(bundle);
	
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace swaps out whatever is in frame_quedetail, so each call leaves exactly one
		// QueDetailFragment there.
		ft.replace(R.id.frame_quedetail, quizFragment);
		ft.commit();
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
	
	class FavoriteTask extends AsyncTask<Void, Void, String> {

		private String operation;
		
		/**
		 * The code is sent as the operation form field; onPostExecute reacts to "0", "1" and "2"
		 * and ignores any other value.
		 */
		public FavoriteTask(String op) {
			operation = op;
		}
		
		@Override
		protected void onPreExecute() {
			Log.v("LoveConfirmTask", "");
		}

		@Override
		protected String doInBackground(Void... params) {			
			final String password = UserPrefs.getPassword(QueDetailActivity.this);
			// A form-style body; the values are concatenated as they are, without URL encoding.
			String parameters = "utype=stu"
					+ "&uid=" + loginStuInfo.getUid()
					+ "&password=" + password
					+ "&quizid=" + quizId
					+ "&operation=" + operation;
				
			String ret = HttpClient.post(ApiUrls.myLoveUrl, parameters);
			return ret;
		}
		
		@Override
		protected void onPostExecute(final String result) {
			Log.v("onPostExecute", ""+operation+" "+result);
			
			// For "0" and "1", an "OK" reply updates the icon and the flag, and any other reply is
			// shown to the user as a toast.
			if(operation.equals("0")) {
				if(result.equals("OK")) {
					Toast.makeText(QueDetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
					titleView.setImageRightButton(R.drawable.ques_love);
					favorited = false;					
				}
				else
					Toast.makeText(QueDetailActivity.this, result, Toast.LENGTH_SHORT).show();
			}
			else if(operation.equals("1")) {
				if(result.equals("OK")) {
					Toast.makeText(QueDetailActivity.this, "", Toast.LENGTH_SHORT).show();
					titleView.setImageRightButton(R.drawable.ques_love_checked);
					favorited = true;
				}
				else
					Toast.makeText(QueDetailActivity.this, result, Toast.LENGTH_SHORT).show();
			}
			else if(operation.equals("2")) {
				// For "2", a non-"OK" reply leaves the icon, the flag and the screen unchanged,
				// with no toast.
				if(result.equals("OK")) {
					titleView.setImageRightButton(R.drawable.ques_love_checked);
					favorited = true;
				}
			}
		}
	}
	

	
}
