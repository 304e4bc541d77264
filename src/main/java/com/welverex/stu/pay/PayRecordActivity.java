/*
 * Lists the student's payment records in a pull-to-refresh list with two views. When statusFilter
 * is 0, records are fetched from the server a page at a time; any other value loads all locally
 * stored failed payments at once. onRefresh and onLoadMore start a LoadRecordsTask, and
 * showRecords adds its result to the records list behind the adapter. The fields page, hasMore and
 * firstLoad track paging and the first-load dialog. A DealPayTask resubmits one failed payment,
 * updates the student's points, deletes the stored failure and refreshes the list, and the back
 * key returns the StudentInfo to the caller.
 */
package com.welverex.stu.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.quiz.adapter.PayRecordAdapter;
import app.remote.PayRecordLoader;
import app.storage.PayFailStore;
import app.storage.UserPrefs;
import model.PayRecord;
import model.StudentInfo;
import com.welverex.stu.R;
import com.welverex.stu.widget.LoadingDialog;
import com.welverex.stu.widget.TitleView;
import com.welverex.stu.widget.XListView;
import model.HttpClient;
import quiz.AppUtils;

import java.util.ArrayList;

public class PayRecordActivity extends Activity implements XListView.XListViewListener{
	private static final String TAG = "PayRecordActivity"; 
	/**
	 * Result code that returnResult sends, together with the StudentInfo in the "loginStuInfo"
	 * extra.
	 */
	public static final int RESULT_RECORD_CHANGED = 6;
	
	private StudentInfo loginStuInfo;
	private TitleView titleView;
	/**
	 * Falls back to 103 when the starting intent carries no "titleHeight" extra.
	 */
	private int titleHeight = 103;
	private RadioGroup filterGroup;
	RadioButton successButton;
	RadioButton failButton;

	TextView emptyView;
	XListView recordList;
	private Dialog loadingDialog;
	
	ArrayList records;
    private PayRecordAdapter adapter;
    private LoadRecordsTask loadTask;
	DealPayTask dealTask;
	
    private Handler handler;
    String uid;
    /**
     * 0 selects server records and any other value selects local failed payments; onRefresh treats
     * 1 as the local view.
     */
    int statusFilter = 0;
	/**
	 * Cleared when a page returns other than 12 items; while it is false, load-more sends no
	 * request.
	 */
	private boolean hasMore = true;
	/**
	 * Stays true until the first result arrives; only that first load shows and dismisses the
	 * loading dialog.
	 */
	boolean firstLoad = true;
    /**
     * The server page last requested, starting at 1 and sent as "&page=N"; the local store ignores
     * it.
     */
    private int page = 1;
    
    private int itemWidth = 128;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payrecord);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Both extras are read here because initViews needs titleHeight and initData needs
		// loginStuInfo.
		titleHeight = getIntent().getIntExtra("titleHeight", 103);
		loginStuInfo = (StudentInfo) getIntent().getSerializableExtra("loginStuInfo");
		
		initViews();
		initData();
	}
	
	/**
	 * 初始化界面部件
	 */
	public void initViews(){
		titleView = (TitleView) findViewById(R.id.payrecord_title);
		titleView.setSize(LayoutParams.MATCH_PARENT, titleHeight);
		titleView.setTitle("充值记录");
		titleView.setTitleTextSize(24);
		titleView.setLeftButton(R.drawable.icon_back_btn_press, new RecordBackListener(this));
		
		filterGroup = (RadioGroup) findViewById(R.id.payrecord_rg);
		successButton = (RadioButton) findViewById(R.id.payrecord_success);
		failButton = (RadioButton) findViewById(R.id.payrecord_fail);
		
		emptyView = (TextView) findViewById(R.id.payrecord_text);
		
		recordList = (XListView) findViewById(R.id.payrecord_list);
	}

	public void initData(){
		uid = loginStuInfo.getUid();
		handler = new Handler();
		// Row size is an eighth of a stored height; for example, a height of 1024 gives 128.
		itemWidth = UserPrefs.getMainHeight(PayRecordActivity.this)/8;
		
		records = new ArrayList<PayRecord>();
		adapter = new PayRecordAdapter(getApplicationContext(), records, itemWidth);
		recordList.setAdapter(adapter);
		recordList.setPullLoadEnable(true);
		recordList.setXListViewListener(this);
		recordList.setOnItemClickListener(new RecordItemClickListener(this));
		firstLoad = true;
		
		// The listener is registered before the button is checked so that the initial check
		// reaches it.
		filterGroup.setOnCheckedChangeListener(new RecordTabListener(this));
		successButton.setChecked(true);
	}


	//学生刷新（重新加载）
    @Override
    public void onRefresh() {
        // Starts again from page 1, and the empty hint stays hidden until the new result decides
        // whether to show it.
        page = 1;
        records.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        
        // The local list arrives in one piece, so pulling for more is switched off.
        if(statusFilter==1){
    		recordList.setPullLoadEnable(false);
    		hasMore = false;	
    	}else{
    		recordList.setPullLoadEnable(true);
    		hasMore = true;
    	}
        
		// Cancelling a running load stops its late result from being appended to the list just
		// cleared.
		if(loadTask!=null && loadTask.getStatus()==AsyncTask.Status.RUNNING){
			loadTask.cancel(true);
        }
		loadTask = new LoadRecordsTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "&page="+page);
     
    }
    
    //学生加载更多
    @Override
    public void onLoadMore() { 
        // page advances before the request so that it names the next page; showRecords steps it
        // back if that page is empty.
        if(hasMore){
            page++;
            if(loadTask!=null && loadTask.getStatus()==AsyncTask.Status.RUNNING){
        		loadTask.cancel(true);
            }
        	loadTask = new LoadRecordsTask();
        	loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "&page="+page);
        	
        }else{
        	// With nothing more to fetch, no request is sent and LoadNoMoreRunnable runs after 1.5
        	// seconds.
        	handler.postDelayed(new LoadNoMoreRunnable(this), 1500);	
        }
    }
    
    /**
	 * 异步加载充值记录
	 */
	class LoadRecordsTask extends AsyncTask<String, Integer, ArrayList>{

		@Override
		protected ArrayList doInBackground(String... params) {
			return loadRecords(params);
		}
		
		@Override
        protected void onPostExecute(ArrayList recordList) {
			showRecords(recordList);
        }
        
        @Override
        protected void onPreExecute(){
        	Log.v("PayRecordTask", "onPreExecute");
        	if(firstLoad){
        		loadingDialog = LoadingDialog.create(PayRecordActivity.this, "…加载中…");
        		loadingDialog.show();
        	}
        }	
        
        protected ArrayList loadRecords(String... params){
        	//网络充值记录
        	ArrayList recordList;
        	// The server query appends params[0], the caller's "&page=N" string; the local store
        	// returns every failed payment regardless of page.
        	if(statusFilter==0){
        		String password = UserPrefs.getPassword(PayRecordActivity.this);
				String uid = loginStuInfo.getUid();
				String queryString = "utype=stu&uid="+uid+"&password="+password + params[0];
				PayRecordLoader loader = new PayRecordLoader();
				recordList = loader.fetchPayRecords(queryString);
        	//本地充值失败项
        	}else{
        		PayFailStore payfailStore = new PayFailStore(getApplicationContext());
        		payfailStore.open();
        		recordList = payfailStore.getAll();
        		payfailStore.close();
        	}
        	return recordList;
        }
        
        protected void showRecords(ArrayList recordList){
        	Log.v("onPostExecute", ""+recordList.size());
        	if(firstLoad){
        		loadingDialog.dismiss();
        		firstLoad = false;
        	}
        	// A full page holds 12 records, so any other count marks the end. For example, a page
        	// of 7 sets hasMore to false, and the next load-more only schedules
        	// LoadNoMoreRunnable.
        	if(recordList.size()!=12){
        		hasMore = false;
        	}
        	// Page 1 fills the list that onRefresh cleared and adds a tappable retry hint if the
        	// list is empty; later pages are appended.
        	if(page==1){
				records.addAll(recordList);
        		adapter.notifyDataSetChanged();
				if(records.size()==0){
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setOnClickListener(new RecordRetryListener(this));
				}
				PayRecordActivity.this.recordList.setPullLoadEnable(true);
				stopLoadingAndSetTime();
			}else{
				// An empty later page means the previous one was the last, so page steps back and
				// the next attempt asks for that same page again.
				if(recordList.size()==0){
					//无更多数据，页码减一
					page--;
					stopLoading();
				}else{
					records.addAll(recordList);
                	adapter.notifyDataSetChanged();
                	stopLoading();
				}
			}
        }
        
	}
	
	class DealPayTask extends AsyncTask<PayRecord, Integer, String>{
		/**
		 * Load-time key of the stored failure, used to delete it once the payment succeeds.
		 */
		String recordId;
		
		public DealPayTask(String id){
			this.recordId = id;
		}
		
		@Override
		protected String doInBackground(PayRecord... record) {
			return requestPayment(record);
		}
        
		@Override
        protected void onPostExecute(String result) {
			showDealResult(result);
        }
        
        @Override
        protected void onPreExecute(){
        	Log.v("PayRecordDealTask", "onPreExecute");
        	loadingDialog = LoadingDialog.create(PayRecordActivity.this, "…继续充值中…");
    		loadingDialog.show();
        }	
        
        protected String requestPayment(PayRecord... record){
			String password = UserPrefs.getPassword(PayRecordActivity.this);
			String urlString = "http://www.quizserver.example:9527/a/getPaypoint";
			
			String uid = loginStuInfo.getUid();
			// Rebuilds the payment request from the stored record's helper uid, money, points and
			// source.
			String queryString = "utype=stu&uid="+uid+"&password="+password
					+ "&helpuid="+record[0].getSuid()
					+ "&paymoney="+record[0].getMoney()
					+ "&paypoints="+record[0].getPoints()
					+ "&source="+record[0].getSource();
			return HttpClient.post(urlString, queryString);
        }
        
        protected void showDealResult(String result){
        	Log.v("PayRecordDealTask", "onPostExecute " + result);
			//充值请求结果
			loadingDialog.dismiss();
			// A reply containing "OK" counts as success, and whatever remains after removing "OK"
			// becomes the student's points.
			if(result.contains("OK")){
				Toast.makeText(PayRecordActivity.this, "充值完成", Toast.LENGTH_SHORT).show();
				String points = result.replace("OK", "");
				//更新内存中的用户信息
				if(loginStuInfo.getUid()==uid){
					loginStuInfo.setPoints(points);
				}
				//删除刚刚充值项
				PayFailStore payfailStore = new PayFailStore(getApplicationContext());
				// The completed payment is removed from the local failures and the list is
				// reloaded so it no longer appears.
				payfailStore.open();
				payfailStore.deleteByLoadTime(recordId);
				payfailStore.close();
				//刷新页面
				onRefresh();
			}else{
				Toast.makeText(PayRecordActivity.this, "充值任务未完成，请稍候重试", Toast.LENGTH_SHORT).show();
			}
        }
        
	}
    
	/**
     * 停止刷新和加载更多
     */
    final void stopLoading(){
        recordList.stopRefresh();
        recordList.stopLoadMore();
    }
    
    /**
     * 停止刷新或加载并设置刷新时间
     */
    private void stopLoadingAndSetTime(){
        recordList.stopRefresh();
        recordList.stopLoadMore();
        String currentTime = AppUtils.getCurrentTime();
        recordList.setRefreshTime(currentTime);
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first back event calls returnResult. Returning true for every back event keeps
    	// the default handling from finishing the page a second time.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		returnResult();
		}
    	return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Hands the StudentInfo, including any points changed by DealPayTask, back to the caller and
	 * closes the page.
	 */
	public void returnResult(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("loginStuInfo", loginStuInfo);
		intent.putExtras(bundle);
		setResult(RESULT_RECORD_CHANGED, intent);
		finish();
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
		// A running load task is cancelled so its result never reaches the views of a destroyed
		// page.
		if(loadTask!=null && loadTask.getStatus()==AsyncTask.Status.RUNNING){
        	loadTask.cancel(true);
        }
	}	


}
