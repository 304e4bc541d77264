/*
 * Lets a student top up a coin balance, for themselves or for another user, through one of three
 * payment channels chosen on screen. The amount, channel and recipient are each picked in a
 * single-choice dialog that writes to a pending field and commits it only on confirm. Tapping pay
 * first checks the login with the server in LoginDetectTask, and only then does startPay branch.
 * Alipay runs the SDK in AliPayTask and reports success through PayRecordTask. WeChat fetches a
 * prepay id, records an unpaid order with WxOrderTask and then sends a signed PayReq. A broadcast
 * receiver refreshes the balance, and the back key returns the updated StudentInfo to the caller.
 */
package com.welverex.stu.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welverex.stu.LoginActivity;
import com.welverex.stu.MainActivity;
import com.welverex.stu.R;
import com.welverex.stu.pay.wx.WxHttpPost;
import com.welverex.stu.pay.wx.WxPayUtil;
import com.welverex.stu.widget.LoadingDialog;
import com.welverex.stu.widget.TitleView;

import app.remote.UserListLoader;
import app.storage.PayFailStore;
import app.storage.UserPrefs;
import model.StudentInfo;
import model.HttpClient;
import quiz.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayActivity extends Activity implements View.OnClickListener{

	/**
	 * Any broadcast carrying this action, received while the activity is alive, starts a fresh
	 * UpdatePointsTask.
	 */
	public static final String ACTION_PAY_MESSAGE = "com.welverex.stu.PAY_MESSAGE_RECEIVED_ACTION";
	private static final String COIN_RECHARGE_TITLE = "知币充值";
	private static final String UNIT_YUAN = "元";
	private static final String LOG_TAG = "PayActivity";
	public static final String EXTRA_QUIZ_ID = "quizid"; 
	/**
	 * Result code set by returnResult; the caller checks it to pick up the StudentInfo bundled
	 * under "loginStuInfo".
	 */
	public static final int RESULT_RECHARGE = 5; 
	
	private TitleView titleView;
	private LinearLayout payLayout;
	private LinearLayout helpPayLayout;
	private LinearLayout payMethodLayout;
	private TextView curPointsText;// 当前知币值
	TextView moneyText;// 本次充值金额
	TextView moneyPointsText;// 本次充值知币
	ImageView payMethodImage;
	TextView payMethodText;
	TextView helpPayText; 
	private Button payButton;
	
	private AliPayTask aliPayTask;
	
	private PayRecordTask payRecordTask;
	
	private UpdatePointsTask updatePointsTask;
	
	private WxPrepayIdTask wxPrepayIdTask;
	
	private WxOrderTask wxOrderTask;
	
	StudentInfo stuInfo;
	/**
	 * Fallback used when the launching intent carries no titleHeight extra; onCreate overwrites it
	 * before the title bar is sized.
	 */
	int titleHeight = 103;
	
	private MessageReceiver messageReceiver;
	
	/**
	 * These three arrays are parallel by index and must keep the same length and order. Coins are
	 * always yuan × 10, the same factor PayRecordTask uses, so index 2 gives "20", "200知币" and 200
	 * paypoints.
	 */
	String[] moneyAmounts = {"5", "10", "20", "30", "50"};
	String[] moneyPointsLabels = {"50知币", "100知币", "200知币", "300知币", "500知币"};
	String[] moneyLabels = {
			"5元(50知币)", 
			"10元(100知币)", 
			"20元(200知币)", 
			"30元(300知币)", 
			"50元(500知币)" 
			};
	/**
	 * Committed amount index. moneyIndexCopy holds the row ticked in the open dialog until the
	 * user confirms.
	 */
	int selectedMoneyIndex = 0;
	int moneyIndexCopy = selectedMoneyIndex;
	
	/**
	 * Index 0, 1 and 2 are exactly the branches in startPay, and payMethodIcons must stay aligned
	 * with these names.
	 */
	String[] payMethodNames = {"支付宝充值", "微信支付充值", "银联支付充值"};
	int[] payMethodIcons = {R.drawable.icon_pay_alipay,
						R.drawable.icon_pay_wxpay,
						R.drawable.icon_pay_unpay};
	int selectedPayMethod = 0;
	int selectedPayMethodCopy = selectedPayMethod; //对话框取消后用于恢复selectedPayMethod
	
	/**
	 * These initializers run once with index 0 and are recomputed together only in the money
	 * dialog's confirm handler. Index 0 gives a title ending "5元", a subject ending "5元(50知币)" and
	 * selectedMoney "5".
	 */
	String rechargeTitle = COIN_RECHARGE_TITLE + moneyAmounts[selectedMoneyIndex] + UNIT_YUAN;
	String rechargeSubject =  COIN_RECHARGE_TITLE + moneyLabels[selectedMoneyIndex];
	String selectedMoney = moneyAmounts[selectedMoneyIndex];
	
	int helpPayFlag = 0; // 对应pay_helppay 0:为自己充值  1：帮别人代充    因为是单选，不用boolean类型
	/**
	 * Sent to the server as helpuid. initData sets it to the student's own uid, and a successful
	 * UserInfoTask replaces it with the looked-up user's uid.
	 */
	String helpUid; // 被充值用户id
	/**
	 * Pending value of helpPayFlag while the recipient dialogs are open; a failed lookup resets it
	 * to 0.
	 */
	int helpPayFlagCopy = helpPayFlag;
	private String[] helpPayOptions = {"为自己充值","帮别人代充"};
	
	private LoginDetectTask loginDetectTask;
	private PayReq wxPayReq ; 
	/**
	 * Parsed unifiedorder response, stored by WxPrepayIdTask before buildWxPayReq reads its
	 * prepay_id.
	 */
	private Map prepayParams; 
	IWXAPI wxApi;
	/**
	 * Created on a background thread in WxPrepayIdTask and read later by WxOrderTask, so an order
	 * must be fetched before it is recorded.
	 */
	private String orderNum;     //订单号
	UserInfoTask userInfoTask;
	/**
	 * Shared by several tasks: each onPreExecute replaces it, so the field always holds the most
	 * recently created loading dialog.
	 */
	private Dialog progressDialog;
	private Dialog userInfoDialog;
	private View helpPayView;
	EditText helpPayNickname;
	EditText helpPayPassword;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_pay);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
    	Intent sIntent = getIntent();
    	// Extras are read before initViews and initData, because the title bar needs titleHeight
    	// and initData dereferences stuInfo.
    	titleHeight = sIntent.getIntExtra("titleHeight", 103);
    	stuInfo = (StudentInfo)sIntent.getSerializableExtra("loginStuInfo");
    	
		// The WeChat API object is created once here; startWxPay registers the app again just
		// before each send.
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("YOUR_WX_APP_ID");	
		
		// Views must be looked up first, because initData binds listeners and text to the fields
		// initViews fills.
		initViews();
		initData();
		
		// Registered last and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerMessageReceiver();
    }
    
   public void initViews(){
	   titleView = (TitleView)findViewById(R.id.pay_title);
	   titleView.setColorAndHeight(Color.WHITE, titleHeight);
		titleView.setTitle("充值");
		titleView.setTitleTextSize(24);
		titleView.setLeftButton(R.drawable.icon_back_btn_press, new BackClickListener(this));
		// The left button leaves the screen and the right one opens the payment record list; both
		// listeners take this activity.
		titleView.setRightButton(R.drawable.icon_payrecord_bg, new RecordOpenListener(this));
		
		payLayout = (LinearLayout)findViewById(R.id.pay_lin);
		curPointsText = (TextView)findViewById(R.id.pay_curpoints);
		moneyText = (TextView)findViewById(R.id.pay_money);
		moneyPointsText = (TextView)findViewById(R.id.pay_moneypoints);
		payButton = (Button)findViewById(R.id.pay_btn);
		payMethodLayout = (LinearLayout)findViewById(R.id.pay_method);
		payMethodImage = (ImageView)findViewById(R.id.pay_method_img);
		payMethodText = (TextView)findViewById(R.id.pay_method_text);
		helpPayLayout = (LinearLayout)findViewById(R.id.pay_lin_helppay);
		helpPayText = (TextView)findViewById(R.id.pay_helppay_text);
   }
   
   public void initData(){
	   // The defaults shown are index 0 for amount and method and the student themselves as
	   // recipient, matching the field initializers.
	   payLayout.setOnClickListener(this); 
	   curPointsText.setText(stuInfo.getPoints());
	   moneyText.setText(moneyAmounts[selectedMoneyIndex] + "元");
	   moneyPointsText.setText(moneyPointsLabels[selectedMoneyIndex]);
	   payButton.setOnClickListener(this);
	   payMethodLayout.setOnClickListener(this);
	   payMethodImage.setImageResource(payMethodIcons[selectedPayMethod]);
	   payMethodText.setText(payMethodNames[selectedPayMethod]);
	   helpPayLayout.setOnClickListener(this);
	   helpPayText.setText("自己");
	   // Recharging oneself still sends a helpuid, equal to the student's own uid.
	   helpUid = stuInfo.getUid();
   }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pay_lin_helppay:
			showHelpPayDialog();
			break;
		case R.id.pay_lin:
			showMoneyDialog();
			break;
		case R.id.pay_method:
			showPayMethodDialog();
			break;
		case R.id.pay_btn:
			// The pay button never pays directly; payment starts only if the login check in
			// LoginDetectTask returns exactly "OK".
			startLoginDetect();
			break;
		}
	}
	
	/**是否帮别人代冲*/
    public void showHelpPayDialog(){
    	// The current helpPayFlag is pre-ticked, and choice, confirm and cancel are handled by
    	// separate listener classes that receive this activity.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("请选择为谁充值");
    	builder.setSingleChoiceItems(helpPayOptions, helpPayFlag, new HelpPayChoiceListener(this));
    	builder.setPositiveButton("确定", new HelpPayConfirmListener(this));
    	builder.setNegativeButton("取消", new HelpPayDismissListener(this));
    	
    	Dialog d = builder.create();
    	d.show();
    }
    
    
    /**帮别人代冲对话框，输入被充值用户的用户信息*/
    public void showHelpPayInfoDialog(){
    	ViewGroup viewGroup = (ViewGroup)findViewById(R.id.payhelpinfo);
    	// attachToRoot is false, so the inflated form appears only inside the dialog and is not
    	// added to the activity layout.
    	helpPayView = LayoutInflater.from(this).inflate(R.layout.payhelpinfo, viewGroup, false);
    	// Kept in fields so the submit listener can read what was typed after the dialog closes.
    	helpPayNickname = (EditText)helpPayView.findViewById(R.id.helppay_nickname);
    	helpPayPassword = (EditText)helpPayView.findViewById(R.id.helppay_password);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("请输入代充值用户信息");
    	builder.setView(helpPayView);
    	builder.setPositiveButton("确定", new HelpPaySubmitListener(this));
    	builder.setNegativeButton("取消",  new HelpPayResetListener(this));
    	// The back key cannot dismiss this dialog, so one of the two button listeners always runs.
    	builder.setCancelable(false);
    	
    	Dialog d = builder.create();
    	d.show();
    }
    
    /** 选择充值金额*/
    public void showMoneyDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("请选择充值金额");
    	// Ticking a row only records it; labels and derived strings change when the user presses
    	// confirm.
    	builder.setSingleChoiceItems(moneyLabels, selectedMoneyIndex, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			moneyIndexCopy = which;
    		}
		});
    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			// Committing the index recomputes every derived string. Picking "30元(300知币)" at
    			// index 3 makes selectedMoney "30" and the title end in "30元".
    			selectedMoneyIndex = moneyIndexCopy;
    			moneyText.setText(moneyAmounts[selectedMoneyIndex] + "元");
    			moneyPointsText.setText(moneyPointsLabels[selectedMoneyIndex]);
    			
    			rechargeTitle = COIN_RECHARGE_TITLE + moneyAmounts[selectedMoneyIndex] + UNIT_YUAN;
    			rechargeSubject =  COIN_RECHARGE_TITLE + moneyLabels[selectedMoneyIndex];
    			selectedMoney = moneyAmounts[selectedMoneyIndex];
    			
    			Log.v("pay_money_pos", moneyIndexCopy + " " + selectedMoneyIndex + " " + rechargeTitle + " " + rechargeSubject + " " + selectedMoney);
    		}
		});
    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			//对话框取消时复位，将copy为selectedMoneyIndex
    			moneyIndexCopy = selectedMoneyIndex;
    		}
		});
    	Dialog d = builder.create();
    	d.show();
    }
    
    /** 选择充值方式*/
    public void showPayMethodDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("请选择充值方式");
    	// Same pending-then-commit scheme as the money dialog, using selectedPayMethodCopy.
    	builder.setSingleChoiceItems(payMethodNames,
    			selectedPayMethod,
    			new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedPayMethodCopy = which;
					}
				});
    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedPayMethod = selectedPayMethodCopy;
				// Icon and label are read from the parallel arrays at the committed index.
				payMethodImage.setImageResource(payMethodIcons[selectedPayMethod]);
				payMethodText.setText(payMethodNames[selectedPayMethod]);
			}
		});
    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//对话框取消时复位，将copy为selectedPayMethod
				selectedPayMethodCopy = selectedPayMethod;
			}
		});
    	Dialog d = builder.create();
    	d.show();
    }
    
    public void startLoginDetect(){
    	// A running check is cancelled before a new one starts. A cancelled AsyncTask delivers
    	// onCancelled instead of onPostExecute, so only the newest check can call startPay.
    	if(loginDetectTask != null && loginDetectTask.getStatus() == AsyncTask.Status.RUNNING){
			loginDetectTask.cancel(true);
		}
    	loginDetectTask = new LoginDetectTask();
    	// Run on the thread pool rather than the default serial executor, so it is not queued
    	// behind other running tasks.
    	loginDetectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**发起支付*/
    public void startPay(){
		if(selectedPayMethod == 0){
			// 调用支付宝接口
			String orderInfo = PaySigner.buildOrderInfo(rechargeTitle, rechargeSubject, selectedMoney);
			String sign = PaySigner.sign(orderInfo);
			try {
				// 仅需对sign 做URL编码
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Toast.makeText(PayActivity.this, "支付参数获取失败，请稍候再试", Toast.LENGTH_SHORT).show();
				return;
			}
			// The final string has the form orderInfo&sign="<encoded sign>"&<sign type>, which
			// AliPayTask hands unchanged to the SDK.
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ PaySigner.getSignType();
			// 启动支付宝充值任务
			if(aliPayTask != null && aliPayTask.getStatus() == AsyncTask.Status.RUNNING){
				aliPayTask.cancel(true);
			}
			aliPayTask = new AliPayTask();
			aliPayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payInfo);
		}else if(selectedPayMethod == 1){
			// 微信支付
			//微信支付金额单位是分，所以要乘100
			String fee = new StringBuilder().append(Integer.parseInt(selectedMoney) * 100).toString();
			if(wxPrepayIdTask != null && wxPrepayIdTask.getStatus() == AsyncTask.Status.RUNNING){
				wxPrepayIdTask.cancel(true);
			}
			wxPrepayIdTask = new WxPrepayIdTask();
			// The subject and the fee arrive in WxPrepayIdTask as items[0] and items[1].
			wxPrepayIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rechargeSubject, fee);
		}else if(selectedPayMethod == 2){
			//银联支付
			Toast.makeText(PayActivity.this, "银联支付暂未开通", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(PayActivity.this, "支付方式选择错误，请重新选择", Toast.LENGTH_SHORT).show();
		}
	}
    
    public void handlePayResult(String result){
		// The raw SDK result is parsed by AlipayResult. Status "9000" is treated as paid, "8000"
		// only shows a pending toast, and any other value counts as failed.
		AlipayResult alipayResult = new AlipayResult(result);
		String resultStatus = alipayResult.getResultStatus();
		
		if(TextUtils.equals(resultStatus, "9000")){
			Toast.makeText(PayActivity.this, "支付成功，正在为您查询服务器状态", Toast.LENGTH_SHORT).show();
			//启动告诉服务器支付成功任务
			if(payRecordTask != null && payRecordTask.getStatus() == AsyncTask.Status.RUNNING){
				payRecordTask.cancel(true);
			}
			payRecordTask = new PayRecordTask();
			// The amount passed is selectedMoney as it stands when the result arrives, not a copy
			// taken when the payment began.
			payRecordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedMoney);
		}else if(TextUtils.equals(resultStatus, "8000")){
			Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
    
    /**发起微信支付*/
    public void startWxPay(){
    	// A new request object is built for every payment, so no fields carry over from an earlier
    	// attempt.
    	wxPayReq = new PayReq ();
		buildWxPayReq();
		wxApi.registerApp("YOUR_WX_APP_ID");
		wxApi.sendReq(wxPayReq);
    }
    
    private void buildWxPayReq() {
		wxPayReq.appId = "YOUR_WX_APP_ID";
		wxPayReq.partnerId = "YOUR_WX_PARTNER_ID";
		
		// Relies on WxPrepayIdTask having stored a map with a non-null prepay_id; that task only
		// proceeds when both are present.
		wxPayReq.prepayId = (String) prepayParams. get("prepay_id");
		wxPayReq.packageValue = "Sign=WXPay";
		
		// A fresh nonce and timestamp are made per request and are part of the signed fields
		// below.
		wxPayReq.nonceStr = WxPayUtil.createNonceStr();
		wxPayReq.timeStamp = String.valueOf(WxPayUtil.createTimeStamp());
		
		// The six pairs copy the request fields set above. The sign is computed last because any
		// change to those fields afterwards would make it stop matching.
		List<NameValuePair > signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", wxPayReq.appId));
		signParams.add(new BasicNameValuePair("noncestr", wxPayReq.nonceStr ));
		signParams.add(new BasicNameValuePair("package", wxPayReq.packageValue ));
		signParams.add(new BasicNameValuePair("partnerid", wxPayReq.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", wxPayReq.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", wxPayReq.timeStamp));
		
		wxPayReq.sign = WxPayUtil.createSign(signParams);
		Log.e("orion genPayReq", signParams.toString ());
		
	}
	
    /**
     * Bundles the current stuInfo so the caller sees any new points, then closes the screen with
     * RESULT_RECHARGE.
     */
    public void returnResult(){
    	Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("loginStuInfo", stuInfo);
		resultIntent.putExtras(bundle);
		
		setResult(RESULT_RECHARGE, resultIntent);
		finish();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts; auto-repeat events from a held key have a repeat count
		// above 0 and are skipped.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			returnResult();
		}
		// Every back event is consumed, so the default back handling never finishes the activity
		// without a result; other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("PayActivity onActivityResult", requestCode + " " + resultCode);
		// The switch is on resultCode, not requestCode. When the record screen reports
		// RESULT_RECORD_CHANGED, the whole stuInfo is replaced and the balance is redrawn.
		switch(resultCode){
		case PayRecordActivity.RESULT_RECORD_CHANGED:
			stuInfo = (StudentInfo)data.getSerializableExtra("loginStuInfo");
			curPointsText.setText(stuInfo.getPoints());
			break;
		}
	}

	/**
	 * Runs the Alipay SDK off the main thread and routes its result string to handlePayResult.
	 */
	class AliPayTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute() {
			Log.v("AliPayTask", "onPreExecute");
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			// 构造PayTask 对象
			PayTask alipay = new PayTask(PayActivity.this);
			// 调用支付接口，获取支付结果
			String result = alipay.pay(params[0]);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.v("AliPayTask", "onPostExecute " + result);
			// onPostExecute runs on the UI thread, so handlePayResult can show toasts and start
			// the next task.
			handlePayResult(result);
		}
	}
	
	/**
	 * Reports a successful Alipay payment to the server and either updates the balance or queues
	 * the record locally on failure.
	 */
	class PayRecordTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			Log.v("PayRecordTask", "onPreExecute");
			progressDialog = LoadingDialog.create(PayActivity.this, "…查询中…");
			progressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// 告诉服务器支付记录
			String password = UserPrefs.getPassword(PayActivity.this);
			// Points are yuan × 10, so params[0] = "50" gives paypoints "500".
			String paypoints = new StringBuilder().append(Integer.parseInt(params[0])*10).toString() ;
			String body = "utype=stu" +
					"&uid=" + stuInfo.getUid() +
					"&password=" + password +
					"&helpuid=" + helpUid +
					"&paymoney=" + params[0] +
					"&paypoints=" + paypoints;
			String result = HttpClient.post("http://www.app-server.example:9527/a/getPaypoint", body);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.v("PayRecordTask", "onPostExecute " + result);
			progressDialog.dismiss();
			// A reply containing "OK" carries the new balance, and removing "OK" leaves the
			// number: "OK350" becomes "350".
			if(result.contains("OK")){
				Toast.makeText(PayActivity.this, "充值完成", Toast.LENGTH_SHORT).show();
				String points = result.replace("OK", "");
				// When recharging someone else, the student's own balance is left unchanged on
				// screen and in stuInfo.
				if(helpPayFlag == 0) { //如果是为自己充值
					stuInfo.setPoints(points);
					curPointsText.setText(points);
				}
			}else{
				Toast.makeText(PayActivity.this, "充值任务未完成，已帮您加入任务队列，请进入充值记录中点击继续", Toast.LENGTH_SHORT).show();
				//把未完成的充值记录存入数据库
				PayFailStore payFailStore = new PayFailStore(getApplicationContext());
				// The points are recomputed from selectedMoney with the same × 10 factor, and the
				// record is stored under helpUid with channel "alipay".
				String points =  new StringBuilder().append(Integer.parseInt(selectedMoney)*10).toString() ;
				String recordTime = AppUtils.getCurrentTime();
				// The store is opened only for this one insert and closed right after; the
				// returned row id is only logged.
				payFailStore.open();
				long rowId = payFailStore.insertPayFail(helpUid, selectedMoney, points, "alipay", recordTime);
				Log.v("PayActivity rowId", "" + rowId);
				payFailStore.close();
			}
		}
	}
	
	/**
	 * Checks the stored nickname and password with the server before any payment starts.
	 */
	class LoginDetectTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			Log.v("LoginDetectTask", "onPreExecute");
			progressDialog = LoadingDialog.create(PayActivity.this, "…检测用户状态中…");
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String nickname = UserPrefs.getNickname(PayActivity.this);
			String password = UserPrefs.getPassword(PayActivity.this);
			
			String body = "utype=stu" +
					"&nickname=" + nickname +
					"&password=" + password;
			
			String result = HttpClient.post("http://www.app-server.example:9527/a/loginDetect", body);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.v("LoginDetectTask", "onPostExecute " + result);
			
			progressDialog.dismiss();
			
			// Exact matches are required. "OK" continues to payment, "Fail" forces a fresh login,
			// and any other reply, including a failed request, only shows a retry toast.
			if(result.equals("OK")){
				startPay();
			}else if(result.equals("Fail")){
				Toast.makeText(PayActivity.this, "登录状态错误，请重新登录", Toast.LENGTH_SHORT).show();
				
				// The remembered login is cleared, the main screen is closed through its static
				// instance, the login screen is opened with CLEAR_TOP, and this screen finishes.
				UserPrefs.setRemembered(PayActivity.this, false);
				MainActivity.instance.finish();
				Intent loginIntent = new Intent(PayActivity.this,
						LoginActivity.class);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
				
				finish();
			}else{
				Toast.makeText(PayActivity.this, "连接服务器检测用户状态失败，请稍候再试", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	// 获取用户信息任务
	class UserInfoTask extends AsyncTask<Void, Void, ArrayList>{

		/**
		 * Credentials typed in the recipient form; they are used only for this lookup.
		 */
		String nickname;
		String password;
		
		public UserInfoTask(String nickname, String password){
			this.nickname = nickname;
			this.password = password;
		}
		
		@Override
		protected void onPreExecute() {
			Log.v("LoginTask", "onPreExecute");
			userInfoDialog = LoadingDialog.create(PayActivity.this, "获取用户信息中…");
			userInfoDialog.setCancelable(false);	
			userInfoDialog.show();
		}
		
		@Override
		protected ArrayList doInBackground(Void... params) {
			// The typed password is salted and hashed before sending; this local copy shadows the
			// field of the same name.
			String password = AppUtils.md5WithSalt(this.password);
			
			String body = "utype=stu" +
					"&nickname=" + Uri.encode(nickname) +
					"&password=" + password;
	 		// An empty list from the loader is treated as a failed lookup.
	 		UserListLoader loader = new UserListLoader();
			return loader.fetchUsers(body);
		}

		@Override
		protected void onPostExecute(ArrayList list) {
			if (userInfoDialog != null) {
				userInfoDialog.dismiss();
			}
			// On an empty list only the pending flag is reset; helpPayFlag, helpUid and the label
			// keep their previous values. Otherwise the first entry becomes the recipient.
			if(list.size() == 0){
				helpPayFlagCopy = 0;
				Toast.makeText(getApplicationContext(), "获取用户信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}else{
				helpPayFlag = 1;
				helpPayText.setText(nickname);
				//把被充值用户的id传给服务器
				helpUid = ((StudentInfo)list.get(0)).getUid();
			}
			Log.v("pay_helppay_pos", helpPayFlag + " " + helpUid);
		}
		
	}
	
	// 获取最新知币任务
	class UpdatePointsTask extends AsyncTask<Void, Void, String>{
		
		/**
		 * Refreshes the balance inside stuInfo only; the displayed text is not touched, and the
		 * value reaches the caller through returnResult.
		 */
		@Override
		protected void onPreExecute() {
			Log.v("UpdatePointsTask", "onPreExecute");
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String password = UserPrefs.getPassword(PayActivity.this);

			String body = "utype=stu" +
					"&uid=" + stuInfo.getUid() +
					"&password=" + password;
			String result = HttpClient.post("http://www.app-server.example:9527/a/getpoint", body);
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.v("UpdatePointsTask", "onPostExecute " + result);
			if(result.contains("OK")){
				// The reply uses the same format as PayRecordTask, so "OK120" stores "120".
				String points = result.replace("OK", "");
				stuInfo.setPoints(points);
			}
		}
	}
	
	/**
	 * Creates an order number, requests a prepay id from the WeChat unified order endpoint and
	 * returns the parsed XML as a map.
	 */
	class WxPrepayIdTask extends AsyncTask<String, Void, Map>{
		
		@Override
		protected void onPreExecute() {
			Log.v("WXGetPrepayIdTask", "onPreExecute");
			progressDialog = LoadingDialog.create(PayActivity.this, getString(R.string.getting_prepayid));
			progressDialog.show();
		}

		@Override
		protected Map doInBackground(String... items) {
			// The order number is built from the uid, saved in UserPrefs and kept in orderNum for
			// WxOrderTask.
			orderNum = WxPayUtil.createOrderNum(stuInfo.getUid());
			UserPrefs.setOrderNum(PayActivity.this, orderNum);
			String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
			String entity = WxPayUtil. buildProductArgs(items[0], items[1], orderNum );
			Log.v("orion genProductArgs",  entity);
			
			Map <String, String> xml = null;
			// A null byte array leaves the map null, which onPostExecute reports as a failed
			// order.
			byte[ ] buf = WxHttpPost.post(url, entity);
			if (buf != null) {
				String content = new String(buf);
				Log.v("orion Result", content);
				xml = WxPayUtil. parseXml(content);
			}
			return xml;
		}
		
		@Override
		protected void onPostExecute(Map result) {
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			// All three must be present before the order is recorded; a missing prepay_id or order
			// number only shows a retry toast.
			if(result != null && result.get("prepay_id") != null && orderNum != null){
				Log.v("WXGetPrepayIdTask", "onPostExecute " + result.get("prepay_id"));
				prepayParams = result;
				// 获取微信预支付订单成功后，首先告诉服务器订单状态为未支付，其次开始微信支付
				if(wxOrderTask != null && wxOrderTask.getStatus() == AsyncTask.Status.RUNNING){
					wxOrderTask.cancel(true);
				}
				wxOrderTask = new WxOrderTask();
				// "0" arrives in WxOrderTask as items[0] and is sent to the server as the order
				// status.
				wxOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
			}else{
				Toast.makeText(PayActivity.this, "获取预支付订单失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Records the WeChat order and its status on the server, and only after that opens the WeChat
	 * payment.
	 */
	class WxOrderTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute() {
			Log.v("WXOrderTask", "onPreExecute");
			progressDialog = LoadingDialog.create(PayActivity.this, "支付中…");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... items) {
			String password = UserPrefs.getPassword(PayActivity.this);

			String body = "uid=" + stuInfo.getUid() +
					"&password=" + password +
					"&helpuid=" + helpUid +
					"&order_num=" + orderNum +
					"&status=" + items[0];
			String result = HttpClient.post("http://www.app-server.example:9527/a/payOrder", body);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.v("WXOrderTask", "onPostExecute " + result);
			
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			// Only an exact "OK" reply calls startWxPay, so the payment is sent only after the
			// server holds the order.
			if(result.equals("OK")){
				//开始微信支付
				startWxPay();
			}else{
				Toast.makeText(PayActivity.this, "更新用户订单信息失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	//对于收到的消息类型，开发者可自行处理
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Filtered only by action, so any matching broadcast sent while registered triggers a
			// refresh.
			if (ACTION_PAY_MESSAGE.equals(intent.getAction())) {
				// A running refresh is cancelled first, so only the newest reply updates stuInfo.
				if(updatePointsTask != null && updatePointsTask.getStatus() == AsyncTask.Status.RUNNING){
					updatePointsTask.cancel(true);
				}
				updatePointsTask = new UpdatePointsTask();
				updatePointsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	public void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		
		IntentFilter filter = new IntentFilter();
		// The priority only affects where this receiver sits among the receivers of an ordered
		// broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(ACTION_PAY_MESSAGE);
		
		// Registered on the activity context, so onDestroy must unregister it.
		registerReceiver(messageReceiver, filter);
	}
	
	/***************************************************覆写activity生命周期函数********************************************/
	@Override
	protected void onStart() {
		super.onStart();
		Log.v(LOG_TAG, "---onStart");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v(LOG_TAG, "---onRestart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.v(LOG_TAG, "---onResume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.v(LOG_TAG, "---onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.v(LOG_TAG, "---onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(LOG_TAG, "---onDestroy");
		
		if(messageReceiver != null){
			unregisterReceiver(messageReceiver);
		}
		
		// Only the Alipay, prepay-id and user-info tasks are cancelled here, and each only if it
		// is still running.
		if (aliPayTask != null && aliPayTask.getStatus() == AsyncTask.Status.RUNNING) {
			aliPayTask.cancel(true);
		}
		
		if (wxPrepayIdTask != null && wxPrepayIdTask.getStatus() == AsyncTask.Status.RUNNING) {
			wxPrepayIdTask.cancel(true);
		}
		
		if(userInfoTask != null && userInfoTask.getStatus() == AsyncTask.Status.RUNNING){
			userInfoTask.cancel(true);
		}
	}
}
