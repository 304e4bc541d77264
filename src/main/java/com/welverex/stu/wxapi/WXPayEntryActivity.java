/*
 * Shows the outcome of a WeChat payment. onCreate and onNewIntent pass the incoming intent to the
 * IWXAPI, which calls back onReq or onResp. For a pay response, onResp shows success or failure
 * text. On failure it starts OrderErrorTask, which posts the error code with the stored uid,
 * password and order number on a background thread and only logs the reply. A title bar with a
 * back button finishes the activity.
 */
package com.welverex.stu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.storage.UserPrefs;
import model.HttpClient;

import com.welverex.stu.R;
import com.welverex.stu.widget.TitleView;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";

    /**
     * Starting value only; initViews replaces it with the stored menu height.
     */
    private int titleHeight = 103;
    private TitleView titleView;
    private IWXAPI payApi;
    private TextView payTextView;
    private OrderErrorTask orderErrorTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        payApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent runs before initViews, so a response here can arrive before payTextView is
        // assigned.
        payApi.handleIntent(getIntent(), this);

        initViews();
    }

    public void initViews() {
        this.titleHeight = UserPrefs.getMenuHeight(this);

        titleView = (TitleView) findViewById(R.id.wxpay_title);
        titleView.setSize(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
        titleView.setTitle("微信支付");
        titleView.setTitleTextSize(24);
        titleView.setLeftButton(R.drawable.icon_back_btn_press, new BackClickListener(this));

        payTextView = (TextView) findViewById(R.id.wxpay_text);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        payApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.v(TAG, "onPayFinish, errStr = " + resp.errStr + " errCode = " + resp.errCode);

        // Looked up again here so the view is available even when this callback comes from
        // handleIntent in onCreate.
        payTextView = (TextView) findViewById(R.id.wxpay_text);

        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) { // 微信支付
            // errCode 0 is the only value treated as success; any other code becomes the status
            // sent to the server.
            if (resp.errCode == 0) {
                payTextView.setText("支付成功");
            } else {
                payTextView.setText("支付失败，请稍后重试");

                // A report still running is cancelled, so a newer failure takes over from it.
                if (orderErrorTask != null && orderErrorTask.getStatus() == AsyncTask.Status.RUNNING) {
                    orderErrorTask.cancel(true);
                }
                orderErrorTask = new OrderErrorTask();
                // The thread-pool executor lets this run alongside other AsyncTasks instead of
                // queuing on the default serial executor.
                orderErrorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(resp.errCode));
            }
        }
    }

    class OrderErrorTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            Log.v("WXOrderErrorTask", "onPreExecute");
        }

        @Override
        protected String doInBackground(String... params) {
            return requestPayStatus(params);
        }

        protected String requestPayStatus(String... params) {
            String password = UserPrefs.getPassword(WXPayEntryActivity.this);
            String uid = UserPrefs.getUid(WXPayEntryActivity.this);
            // Form-style body. uid fills both uid and helpuid, and params[0] is the error code, so
            // errCode -1 gives status=-1.
            String paramStr = "uid=" + uid + "&password=" + password
                    + "&helpuid=" + uid + "&order_num=" + UserPrefs.getOrderNum(WXPayEntryActivity.this)
                    + "&status=" + params[0];

            // Blocks on the background thread; the returned string is handed to onPostExecute.
            return HttpClient.post("http://www.payserver.example:9527/a/payOrder", paramStr);
        }

        @Override
        protected void onPostExecute(String result) {
            // The server reply is only logged; nothing on screen changes.
            logResult(result);
        }

        protected void logResult(String result) {
            Log.v("WXOrderErrorTask", "onPostExecute " + result);
        }
    }
}
