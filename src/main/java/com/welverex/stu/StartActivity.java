/*
 * Launch activity that decides where the app goes and keeps its screen up for about two seconds.
 * With no network it shows a toast and then opens system settings. With a network it starts JPush.
 * If UserPrefs remembers a login, it runs LoginDetectTask (up to three tries) and then LoginTask
 * to fetch the student; otherwise it opens LoginActivity. Each outcome is a what code (1 login, 2
 * enter app, 3 settings, 4 finish) that a Timer posts to handler, and StartActivityHandler then
 * navigates on the main thread.
 */
package com.welverex.stu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import model.StudentInfo;
import app.remote.UserListLoader;
import app.storage.UserPrefs;
import model.HttpClient;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends InstrumentedActivity {
	private static final String logTag = "StartActivity";
	private boolean networkAvailable = false;
	private boolean loggedIn = false;
	private LoginTask loginTask;
	private LoginDetectTask loginDetectTask;
	private String nickname;
	private String password;
	/**
	 * Timing state for the two-second minimum. loginStartTime is taken before the first detect
	 * request. loginElapsed first holds the detect time, then LoginTask adds its own duration, and
	 * the remaining wait is 2000 minus it.
	 */
	private long loginStartTime = 0L;
	private long loginEndTime = 2000L;
	private long loginElapsed = 2000L;
	private Timer timer;
	private DelayedMessageTask timerTask;
	/**
	 * The Handler binds to the looper of the thread constructing the activity, which is the main
	 * thread, so messages from Timer threads are handled on the UI thread.
	 */
	private Handler handler = new Handler(new StartActivityHandler(this));
	/**
	 * Filled from LoginTask's result so that a delayed what-2 message can pass it to
	 * enterMainScreen.
	 */
	StudentInfo loginStuInfo = new StudentInfo();
	
	public static final String startTypeExtra = "start_type";
	public static final String loginStuInfoExtra = "loginStuInfo";
	public static final int typeMain = 0;
	public static final int typeQuiz = 1;
	/**
	 * typeMain leads to MainActivity and any other value to QueDetailActivity; quizId is read from
	 * the intent only for typeQuiz.
	 */
	private int startType = typeMain;
	private String quizId;
	
	/**
	 * Counts LoginDetectTask runs; it is incremented in onPreExecute and the retries stop once it
	 * reaches 3.
	 */
	private int loginDetectAttempts = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(logTag, "---onCreate");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_start);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		startType = getIntent().getIntExtra(startTypeExtra, typeMain);
		if (startType == typeQuiz) {
			quizId = getIntent().getStringExtra("quizid");
		}
		
		networkAvailable = HttpClient.isNetworkAvailable(StartActivity.this);
		if (!networkAvailable) {
			Toast.makeText(getApplicationContext(), R.string.no_network_connection_toast,
					Toast.LENGTH_LONG).show();
			// After 2000 ms, message 3 opens system settings and closes this screen.
			timer = new Timer();
			timerTask = new DelayedMessageTask(3);
			timer.schedule(timerTask, 2000);
		} else {
			// JPush is started, and push delivery resumed, only on the network path, before any
			// login attempt.
			JPushInterface.init(getApplicationContext());
			
			JPushInterface.resumePush(getApplicationContext());

			loggedIn = UserPrefs.isRemembered(StartActivity.this);
			if (loggedIn) {
				// Resets the retry count and elapsed time and marks the start, so every detect
				// retry counts toward the same two-second window.
				loginDetectAttempts = 0;
				loginElapsed = 2000L;
				loginStartTime = System.currentTimeMillis();
				if (loginDetectTask != null && loginDetectTask.getStatus() == AsyncTask.Status.RUNNING) {
					loginDetectTask.cancel(true);
				}
				loginDetectTask = new LoginDetectTask();
				loginDetectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				// With no remembered login, message 1 opens LoginActivity after 2000 ms.
				timer = new Timer();
				timerTask = new DelayedMessageTask(1);
				timer.schedule(timerTask, 2000);
			}
		}
	}
	
	public void enterMainScreen(StudentInfo studentInfo) {
		// Both branches pass the student as a serializable extra and finish this activity so that
		// Back does not return here. The detail branch also forwards the menu and main heights
		// saved in UserPrefs and the quiz id.
		if (startType == typeMain) {
			Intent intent = new Intent(StartActivity.this, MainActivity.class);
			Bundle bundle = new Bundle();				
			bundle.putSerializable(loginStuInfoExtra, studentInfo);
			intent.putExtras(bundle);
			StartActivity.this.startActivity(intent);
			StartActivity.this.finish();
		} else {
			Intent intent = new Intent(StartActivity.this, QueDetailActivity.class);
			Bundle bundle = new Bundle();				
			bundle.putSerializable(loginStuInfoExtra, studentInfo);
			bundle.putInt("menuHeight", UserPrefs.getMenuHeight(this));
			bundle.putInt("mainHeight", UserPrefs.getMainHeight(this));
			bundle.putString("quizid", quizId);
			intent.putExtras(bundle);
			StartActivity.this.startActivity(intent);
			StartActivity.this.finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v(logTag, "---onStart");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v(logTag, "---onRestart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.v(logTag, "---onResume");

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.v(logTag, "---onPause");

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v(logTag, "---onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(logTag, "---onDestroy");
		// Cancels both tasks and the timer; Timer.cancel drops scheduled tasks, so no delayed what
		// code is posted after the activity is destroyed.
		if (loginDetectTask != null) {
			if (loginDetectTask.getStatus() == AsyncTask.Status.RUNNING) {
				loginDetectTask.cancel(true);
			}
		}
		if (loginTask != null) {
			if (loginTask.getStatus() == AsyncTask.Status.RUNNING) {
				loginTask.cancel(true);
			}
		}
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * Runs on the Timer's background thread and only posts a Message carrying what to handler; all
	 * navigation happens when StartActivityHandler receives it.
	 */
	class DelayedMessageTask extends TimerTask {
		private int what;
		
		public DelayedMessageTask(int what) {
			this.what = what;
		}
		
        public void run() {  
        	Message message = new Message();  
            message.what = what;  
            handler.sendMessage(message);
        }  
	}
	
	/**
	 * Checks the remembered credentials. "OK" moves on to LoginTask, and "Fail" clears the
	 * remembered flag and goes to the login screen. Any other reply is treated as a transient
	 * error and retried, then reported, and the activity closes.
	 */
	class LoginDetectTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			Log.v("LoginDetectTask", "onPreExecute");
			// Runs on the UI thread before each request, so the first run sees 1, the second 2 and
			// the third 3.
			loginDetectAttempts++;			
		}

		@Override
		protected String doInBackground(Void... params) {
			// Nickname and password are read from UserPrefs on the background thread and kept in
			// fields; LoginTask reads them again itself.
			nickname = UserPrefs.getNickname(StartActivity.this);
			password = UserPrefs.getPassword(StartActivity.this);
			String url = "http://www.service.example:9527/a/loginDetect";
			String postStr = "utype=stu&nickname=" + nickname + "&password=" + password;
			return HttpClient.post(url, postStr);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.v("LoginDetectTask", "onPostExecute " + result);
			loginEndTime = System.currentTimeMillis();
			// loginStartTime is not reset between retries, so this measures everything since
			// onCreate.
			loginElapsed = loginEndTime - loginStartTime;
			if (result.equals("OK")) {
				if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
					loginTask.cancel(true);
				}
				loginTask = new LoginTask();
				loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (result.equals("Fail")) {
				Toast.makeText(getApplicationContext(), "用户名或密码错误，请重新登录", Toast.LENGTH_LONG).show();
				UserPrefs.setRemembered(StartActivity.this.getApplicationContext(), false);
				// For example, if detection took 800 ms, the login screen opens after another 1200
				// ms; at 2000 ms or more it opens after only 100 ms.
				if (loginElapsed >= 2000L) {
					timer = new Timer();
					timerTask = new DelayedMessageTask(1);
					timer.schedule(timerTask, 100);
				} else {
					timer = new Timer();
					timerTask = new DelayedMessageTask(1);
					timer.schedule(timerTask, 2000 - loginElapsed);
				}
			} else {
				// After the first and second inconclusive replies a new task starts; the third
				// inconclusive reply gives up, for three requests in total.
				if (loginDetectAttempts < 3) {
					if (loginDetectTask != null && loginDetectTask.getStatus() == AsyncTask.Status.RUNNING) {
						loginDetectTask.cancel(true);
					}
					loginDetectTask = new LoginDetectTask();
					loginDetectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					// The raw reply text is shown, and message 4 then just finishes the activity
					// without opening another screen.
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
					if (loginElapsed >= 2000L) {
						timer = new Timer();
						timerTask = new DelayedMessageTask(4);
						timer.schedule(timerTask, 100);
					} else {
						timer = new Timer();
						timerTask = new DelayedMessageTask(4);
						timer.schedule(timerTask, 2000 - loginElapsed);
					}
				}
			}
		}
	}

	/**
	 * Fetches the student list with the remembered credentials. An empty list shows a toast and
	 * finishes the activity after the rest of the two seconds. Otherwise the first entry is the
	 * logged-in student.
	 */
	class LoginTask extends AsyncTask<Void, Void, ArrayList>  {

		@Override
		protected void onPreExecute() {
			Log.v("LoginDetectTask", "onPreExecute");
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			// Restarting the clock here makes onPostExecute add only this task's duration to the
			// detect time already in loginElapsed.
			loginStartTime = System.currentTimeMillis();
			nickname = UserPrefs.getNickname(StartActivity.this);
			password = UserPrefs.getPassword(StartActivity.this);
			String postStr = "utype=stu&nickname=" + nickname + "&password=" + password;

			UserListLoader loader = new UserListLoader();
			return loader.fetchUsers(postStr);
		}

		@Override
		protected void onPostExecute(ArrayList result) {
			Log.v("LoginTask", "onPostExecute " + result.size());
			loginEndTime = System.currentTimeMillis();
			// For example, 600 ms of detection plus 500 ms here gives 1100 ms, so the main screen
			// opens 900 ms later through message 2.
			loginElapsed += (loginEndTime - loginStartTime);
			if (result.size() == 0) {
				Toast.makeText(getApplicationContext(), "自动登录失败，请稍后再试", Toast.LENGTH_LONG).show();
				if (loginElapsed >= 2000L) {
					timer = new Timer();
					timerTask = new DelayedMessageTask(4);
					timer.schedule(timerTask, 100);
				} else {
					timer = new Timer();
					timerTask = new DelayedMessageTask(4);
					timer.schedule(timerTask, 2000 - loginElapsed);
				}
			} else {
				// Stored in the field because the delayed message 2 reads it from the activity
				// rather than from the Message.
				loginStuInfo = (StudentInfo)result.get(0);
				if (loginElapsed >= 2000L) {
					// The two seconds have already passed, so the app is entered immediately
					// without a timer.
					enterMainScreen((StudentInfo)result.get(0));
				} else {
					timer = new Timer();
					timerTask = new DelayedMessageTask(2);
					timer.schedule(timerTask, 2000 - loginElapsed);
				}
			}
		}
	}
}
