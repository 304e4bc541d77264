/*
 * Binds or changes a student's email through a two-step server exchange: first request a
 * verification mail for an address, then submit the code from it. The logged-in StudentInfo
 * arrives as a serialized extra. requestCheckCode and submitCheckCode build form parameters and
 * start an EmailRequestTask, which shows a loading dialog, posts on a pool thread and handles the
 * reply on the UI thread. submitCheckCode relies on the email field that requestCheckCode sets, so
 * the request must come first. returnResult hands the possibly updated StudentInfo back with
 * RESULT_EMAIL_CODE, both after a successful bind and on the back key.
 */
package com.welverex.stu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.storage.UserPrefs;
import com.welverex.stu.widget.LoadingDialog;
import com.welverex.stu.widget.TitleView;
import model.HttpClient;
import model.StudentInfo;
import quiz.AppUtils;

public class EmailAuthActivity extends Activity implements View.OnClickListener
{
	private TitleView titleView;
	private StudentInfo stuInfo;
	private EditText emailEdit;
	private EditText checkCodeEdit;
	private Button getCodeButton;
	private Button submitButton;
	private String email;
	private String checkCode;
	public static final int RESULT_EMAIL_CODE=4;	
	/**
	 * This default is replaced in onCreate by the menu height stored in UserPrefs.
	 */
	private int titleHeight=103;
	private boolean emailBound=false;
 	private Dialog progressDialog;
	/**
	 * Only one task is tracked at a time. Each new request cancels a still-running one before
	 * replacing it.
	 */
	private EmailRequestTask requestTask;
	private final static String TAG="EmailAuthActivity";
 	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emailauth);
		
		stuInfo=(StudentInfo) getIntent().getSerializableExtra("loginStuInfo");		
		titleHeight=UserPrefs.getMenuHeight(this);
		// A stored email equal to the placeholder text counts as unbound. This only picks between
		// the bind and update titles.
		if(stuInfo.getEmail().equals("未填写"))
		{
			emailBound=false;			
		}
		else
		{
			emailBound=true;
		}		
		
		initViews();
	}
	
	
	public void initViews()
	{
		titleView=(TitleView) findViewById(R.id.title_emailauth);
		titleView.setSize(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
		if(!emailBound)
		{
			titleView.setTitle("绑定邮箱");
		}
		else
		{
			titleView.setTitle("更新邮箱");
		}		
		titleView.setTitleTextSize(24);
		titleView.setLeftButton(R.drawable.icon_back_btn_press, new EmailAuthBackClickListener(this));
		emailEdit=(EditText) findViewById(R.id.emailauth_email);
		checkCodeEdit=(EditText) findViewById(R.id.emailauth_checkcode);
		getCodeButton=(Button) findViewById(R.id.emailauth_getCheckCode);
		submitButton=(Button) findViewById(R.id.emailauth_submit);	
		
		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.emailauth_getCheckCode:
			requestCheckCode();
			break;
			
		case R.id.emailauth_submit:
			submitCheckCode();
			break;

		default:
			break;
		}
	}
	
	public void requestCheckCode()
	{
		email=emailEdit.getText().toString();
		// The address is stored in the email field before validation. A rejected address therefore
		// never starts a request.
		if(!AppUtils.isValidEmail(email))
		{
			Toast.makeText(this, "您输入的邮箱格式不正确", Toast.LENGTH_SHORT).show();
		}
		else
		{
			String password=UserPrefs.getPassword(this);
			// The stored password is sent with each request alongside uid and the address typed
			// into the field.
			String params="utype=stu&uid="+stuInfo.getUid()+"&password="+password+"&email="+email;		
			// Cancelling the old task keeps two replies from racing to update the button or finish
			// the activity.
			if(requestTask!=null && requestTask.getStatus()==AsyncTask.Status.RUNNING)
			{
				requestTask.cancel(true);
			}
			requestTask=new EmailRequestTask("http://www.quiz-app.example:9527/a/emailGetCode", params, 0);
			requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}		
	}
	
	public void submitCheckCode()
	{
		checkCode=checkCodeEdit.getText().toString();
		// The code is checked for empty input first, then for whether a code request was ever
		// made.
		if(checkCode.equals(""))
		{
			Toast.makeText(this, "您还没有输入验证码", Toast.LENGTH_SHORT).show();
		}
		else if(email==null)
		{
			Toast.makeText(this, "您还没有选择获取邮件验证码", Toast.LENGTH_SHORT).show();
		}
		else
		{
			String password=UserPrefs.getPassword(this);
			String params="utype=stu&uid="+stuInfo.getUid()+"&password="+password+"&email="+email+"&checkcode="+checkCode;		
			if(requestTask!=null && requestTask.getStatus()==AsyncTask.Status.RUNNING)
			{
				requestTask.cancel(true);
			}
			requestTask=new EmailRequestTask("http://www.quiz-app.example:9527/a/emailAuth", params, 1);
			requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	
	class EmailRequestTask extends AsyncTask<Void, Void, String>
	{
		private String url;				
		private String params;
		private int requestType; //0:请求验证码,1:验证提交
				
		public EmailRequestTask(String url, String params, int requestType)
		{
			super();
			this.url = url;			
			this.params = params;
			this.requestType = requestType;
		}

		@Override
		protected void onPreExecute()
		{
			Log.v("UserInfoTask", "onPreExecute");
			// The dialog lives in an activity field so that onDestroy can dismiss it if the task
			// is still running.
			progressDialog=LoadingDialog.create(EmailAuthActivity.this,"…提交中…");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			return HttpClient.post(url,this.params);
		}

		@Override
		protected void onPostExecute(String result)
		{
			progressDialog.dismiss();
			// A reply counts as success if it contains "OK" anywhere. Any other reply is shown
			// verbatim as a long toast.
			if(result.contains("OK"))
			{			
				switch(requestType)
				{
				case 0:
					Toast.makeText(getApplicationContext(), "验证邮件发送成功，赶紧查看邮件进行绑定吧", Toast.LENGTH_SHORT).show();
					// After one successful send, the button is disabled so another code cannot be
					// requested.
					getCodeButton.setClickable(false);
					getCodeButton.setText("邮件已发送");
					break;
					
				case 1:
					String email=result.replace("OK$","");
					stuInfo.setEmail(email);
					Toast.makeText(getApplicationContext(), "绑定邮箱成功", Toast.LENGTH_SHORT).show();
					returnResult();
					break;
				
				default:
					break;
				}
					
			}
			else
			{
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			}	
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
		{
			// The back key also returns stuInfo, so the caller always receives the student object,
			// changed or not.
			returnResult();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	public void returnResult()
	{
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("loginStuInfo", stuInfo);
		intent.putExtras(bundle);
		setResult(RESULT_EMAIL_CODE, intent);
		finish();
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
		// A cancelled AsyncTask skips onPostExecute, so the dialog it opened must be dismissed
		// here.
		if(requestTask!=null && requestTask.getStatus()==AsyncTask.Status.RUNNING)
		{
			requestTask.cancel(true);
			progressDialog.dismiss();
		}
	}

}
