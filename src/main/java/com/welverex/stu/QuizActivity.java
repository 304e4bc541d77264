/*
 * Collects the details of a new question about a cropped photo and uploads them. initViews reads
 * the student, their point balance and the image path from the intent and wires the title bar.
 * initSpinners fills five spinners from FilterOptions and restores the grade, subject and time
 * positions saved after the last successful upload. submit checks the form, compares the points
 * needed with the balance from the intent and shows a confirmation dialog. PointsCheckTask reads
 * the balance from the server and, if it is still enough, starts SubmitQuizTask, which uploads the
 * image with a "$"-joined field string. The back key and both outcomes of SubmitQuizTask end in
 * finishWithResult.
 */
package com.welverex.stu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import app.storage.UserPrefs;
import model.StudentInfo;
import com.welverex.stu.widget.LoadingDialog;
import com.welverex.stu.widget.TitleView;
import model.HttpClient;
import quiz.ApiUrls;
import quiz.FilterOptions;
import quiz.ImageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QuizActivity extends Activity {

	public static final String EXTRA_QUIZ_OK = "quizOK";
	/**
	 * The result code is always 2, whatever the outcome; the caller tells success from failure by
	 * the EXTRA_QUIZ_OK boolean.
	 */
	public static final int RESULT_QUIZ = 2;
	
	private static final String TAG = "QuizActivity";
	private TitleView titleView;
	
	private StudentInfo loginStuInfo;

	private Spinner gradeSpinner;
	private Spinner subjectSpinner;
	private Spinner limitTimeSpinner;
	private Spinner pointsSpinner;
	private Spinner extraSpinner;	// extra points
	private EditText titleEdit;

	private ImageView photoView;
	private Bitmap photo;

	private int savedGrade;
	private int savedSubject;
	private int savedLimitTime;

	private ArrayAdapter gradeAdapter;
	private ArrayAdapter subjectAdapter;
	private ArrayAdapter limitTimeAdapter;
	private ArrayAdapter pointsAdapter;
	private ArrayAdapter extraAdapter;

	private String cropImagePath;
	private int menuHeight = 103;
	
	private SubmitQuizTask submitTask;
	PointsCheckTask pointsTask;

	private Dialog submitDialog;
	private Dialog loadingDialog;

	/**
	 * Parsed once from the intent and not changed later; PointsCheckTask checks against the
	 * server's number instead.
	 */
	private int userPoints = 0;
	/**
	 * Holds 20 until submit replaces it with the chosen reward plus the extra reward.
	 */
	private int requiredPoints = 20;
	
	/**
	 * Becomes true only after an exact "OK" reply from the upload.
	 */
	private boolean submitted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		initViews();
		initSpinners();
	}

	public void initViews() {
		Intent intent = getIntent();
		loginStuInfo = (StudentInfo)intent.getSerializableExtra("loginStuInfo");
		// Integer.parseInt throws NumberFormatException if the student's points string is not a
		// plain integer.
		userPoints = Integer.parseInt(loginStuInfo.getPoints());
		cropImagePath = intent.getStringExtra("cropImagePath");
		menuHeight = intent.getIntExtra("menuheight", 103);
		
		// init the layout views
		titleView = (TitleView) findViewById(R.id.title_quiz);
		titleView.setSize(ViewGroup.LayoutParams.MATCH_PARENT, menuHeight);
		titleView.setTitle("");
		titleView.setLeftButton(R.drawable.icon_back_btn_press, new QuizBackClickListener(this));
		titleView.setRightButton(R.drawable.icon_ok_press, new QuizRightClickListener(this));
		gradeSpinner = (Spinner) findViewById(R.id.spinner_grade);
		subjectSpinner = (Spinner) findViewById(R.id.spinner_subject);
		limitTimeSpinner = (Spinner) findViewById(R.id.spinner_limittime);
		pointsSpinner = (Spinner) findViewById(R.id.spinner_points);		
		photoView = (ImageView) findViewById(R.id.imageview_quizPhonto);
		titleEdit = (EditText) findViewById(R.id.edit_title);
		extraSpinner = (Spinner) findViewById(R.id.spinner_extra);
	}

	public void initSpinners() {
		// The decoded bitmap is only for the preview; the upload sends the file at cropImagePath.
		photo = ImageUtil.decodeFile(cropImagePath, 2);

		// init the spinners, restoring the saved grade, subject and limit time.
		photoView.setImageBitmap(photo);		
		savedGrade = UserPrefs.getGradePos(getApplicationContext());
		savedSubject = UserPrefs.getSubjectPos(getApplicationContext());
		savedLimitTime = UserPrefs.getLimitTimePos(getApplicationContext());
		gradeAdapter = new ArrayAdapter(this, R.drawable.spinner_quiz_item,  FilterOptions.gradeOptions);
		gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gradeSpinner.setAdapter(gradeAdapter);
		// Only grade, subject and time are restored. The points and extra spinners start at
		// position 0 every time, so the user must pick them again.
		gradeSpinner.setSelection(savedGrade, true);

		subjectAdapter = new ArrayAdapter(this, R.drawable.spinner_quiz_item, FilterOptions.subjectOptions);
		subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		subjectSpinner.setAdapter(subjectAdapter);
		subjectSpinner.setSelection(savedSubject, true);

		limitTimeAdapter = new ArrayAdapter(this, R.drawable.spinner_quiz_item, FilterOptions.durationOptions);
		limitTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		limitTimeSpinner.setAdapter(limitTimeAdapter);
		limitTimeSpinner.setSelection(savedLimitTime, true);

		pointsAdapter = new ArrayAdapter(this, R.drawable.spinner_quiz_item, FilterOptions.rewardOptions);
		pointsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pointsSpinner.setAdapter(pointsAdapter);

		extraAdapter = new ArrayAdapter(this, R.drawable.spinner_quiz_item, FilterOptions.extraRewardOptions);
		extraAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		extraSpinner.setAdapter(extraAdapter);
	}

	public void submit() {
		// Position 0 of each spinner counts as nothing chosen. A "$" in the title is refused
		// because SubmitQuizTask joins its fields with "$", so one inside the title would shift
		// every later field.
		if (gradeSpinner.getSelectedItemPosition() != 0
				&& subjectSpinner.getSelectedItemPosition() != 0
				&& limitTimeSpinner.getSelectedItemPosition() != 0
				&& pointsSpinner.getSelectedItemPosition() != 0
				&& extraSpinner.getSelectedItemPosition() != 0
				&& !titleEdit.getText().toString().contains("$")) {
			// check the points.
			// first get the points and extra points.
			requiredPoints = Integer.parseInt(pointsSpinner.getSelectedItem().toString()) + Integer.parseInt(extraSpinner.getSelectedItem().toString());
			// The sum is kept in requiredPoints for PointsCheckTask to reuse. For example, a
			// reward of 10 and an extra of 5 give 15; with userPoints 12 only the toast appears
			// and no dialog is shown.
			if(userPoints < requiredPoints)
			{
				// points not enough to submit question.
				Toast.makeText(this, "" + userPoints + ",不足以提交此问题,请充值后再提问", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// choose to submit
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("");
				builder.setMessage("是否提交此问题？");
				
				builder.setPositiveButton(android.R.string.ok, new QuizConfirmClickListener(this));
				builder.setNegativeButton(android.R.string.cancel,
						new QuizDismissClickListener(this));
				
				submitDialog = builder.create();
				submitDialog.show();			
			}
		}
		else
		{
			// The checks run in a fixed order, so only the first problem found is reported, with
			// the "$" check first.
			if(titleEdit.getText().toString().contains("$"))
				Toast.makeText(this, "提问语句不能含有特殊字符", Toast.LENGTH_SHORT).show();
			else if (gradeSpinner.getSelectedItemPosition() == 0)
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			else if (subjectSpinner.getSelectedItemPosition() == 0)
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			else if (limitTimeSpinner.getSelectedItemPosition() == 0)
				Toast.makeText(this, "请选择限制时间", Toast.LENGTH_SHORT).show();
			else if (pointsSpinner.getSelectedItemPosition() == 0)
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			else if (extraSpinner.getSelectedItemPosition() == 0)
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts; held-key repeats do nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finishWithResult();
		}
		// Returning true for every back event consumes it, so the default handling does not also
		// finish the activity. Other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void finishWithResult()
	{
		Intent intent = new Intent();
		intent.putExtra(QuizActivity.EXTRA_QUIZ_OK, submitted);
		// The same result code is set on success and on failure.
		setResult(QuizActivity.RESULT_QUIZ, intent);
		finish();
	}
	
	class SubmitQuizTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			Log.v("QuizTask", "");
			// loadingDialog is shared with PointsCheckTask; each onPreExecute overwrites it with a
			// new dialog, which its own onPostExecute then dismisses.
			loadingDialog = LoadingDialog.create(QuizActivity.this, "");
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {			
			final String password = UserPrefs.getPassword(QuizActivity.this);
			final String title = titleEdit.getText().toString();
			String subj = subjectSpinner.getSelectedItem().toString();
			try {
				// Only the subject is URL-encoded; if encoding throws, subj stays in its raw form.
				subj = URLEncoder.encode(subj, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// An empty title is replaced by this first hint message.
			final String hint = FilterOptions.hintMessages[0];
			
			// The field order is nickname, uid, password, grade, subject, title, reward, extra,
			// hours. The hours come from durationHours at the time spinner's position, so that
			// array must line up index for index with durationOptions.
			String parameters = loginStuInfo.getNickname() + "$"
					+ loginStuInfo.getUid() + "$"
					+ password + "$"
					+ gradeSpinner.getSelectedItem().toString() + "$"
					+ subj + "$"
					+ ((title.equals("")) ? hint : title) + "$"
					+ pointsSpinner.getSelectedItem().toString() + "$"
					+ extraSpinner.getSelectedItem().toString() + "$"
					+ FilterOptions.durationHours[limitTimeSpinner.getSelectedItemPosition()];

			// Sends the field string together with the cropped image file at cropImagePath.
			String ret = HttpClient.upload(ApiUrls.quizUrl, parameters, cropImagePath);
			return ret;
		}
		
		@Override
		protected void onPostExecute(final String result) {
			Log.v("QuizTask", ""+result);
			
			loadingDialog.dismiss();
			if (result.equals("OK")) {
				Toast.makeText(getApplicationContext(), "提问成功，请耐心等待回答吧.",
						Toast.LENGTH_LONG).show();

				// remember the chosen selections
				UserPrefs.setGradePos(getApplicationContext(),
						gradeSpinner.getSelectedItemPosition());
				UserPrefs.setSubjectPos(getApplicationContext(),
						subjectSpinner.getSelectedItemPosition());
				UserPrefs.setLimitTimePos(getApplicationContext(),
						limitTimeSpinner.getSelectedItemPosition());
				
				// submitted must be set before finishWithResult, so the result extra carries true.
				submitted = true;				
				finishWithResult();
			}
			else
			{
				submitted = false;
				// The activity finishes before the toast, but the toast uses the application
				// context, so the server's message still shows after the screen closes.
				finishWithResult();
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_LONG).show();
			}
		}

	}
	
	class PointsCheckTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			Log.v("getPointsTask", "");
			loadingDialog = LoadingDialog.create(QuizActivity.this, "");
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			final String password = UserPrefs.getPassword(QuizActivity.this);
			// A form-style body; the values are concatenated as they are, without URL encoding.
			String parameters = "utype=stu"
					+ "&uid=" + loginStuInfo.getUid()
					+ "&password=" + password;				
				
			String ret = HttpClient.post(ApiUrls.pointUrl, parameters);
			return ret;
		}

		@Override
		protected void onPostExecute(final String result) {
			Log.v("UpdatePointsTask", "onPostExecute " + result);
			
			loadingDialog.dismiss();
			if (result.contains("OK")) {
				// Every "OK" is removed, and what remains is parsed. For example, "OK42" gives 42.
				// A remainder that is not an integer throws NumberFormatException.
				int points = Integer.parseInt(result.replace("OK", ""));
				// The server's balance is compared with the requiredPoints that submit stored.
				if(points < requiredPoints) {
					Toast.makeText(getApplicationContext(), ""+points+",不足以提交此问题,请充值后再提问",
							Toast.LENGTH_LONG).show();					
				}
				else {
					// run the submit process
					if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) 
						submitTask.cancel(true);				        				
					// Any submission still running is cancelled first, so only this one can reach
					// onPostExecute.
					submitTask = new SubmitQuizTask();
					submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);					
				}
			} else {
				// A reply without "OK" only shows a toast; nothing is submitted.
				Toast.makeText(
						getApplicationContext(),
						"",
						Toast.LENGTH_LONG).show();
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
		// Cancelling makes AsyncTask call onCancelled instead of onPostExecute. This keeps the
		// tasks from dismissing dialogs or finishing an activity that is already destroyed.
		if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) 
			submitTask.cancel(true);
		if (pointsTask != null && pointsTask.getStatus() == AsyncTask.Status.RUNNING) 
			pointsTask.cancel(true);
	}
}
