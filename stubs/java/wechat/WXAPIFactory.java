// Stand-in for the WeChat SDK's WXAPIFactory (host library, not shipped here).
// WeChat is a billing host and is not rebuilt: registerApp answers true, and sendReq answers a
// pay request the way WeChat answers an app, by starting the app's <package>.wxapi.WXPayEntryActivity
// with a pay response (type 5) whose errCode is -2, the user cancelled: nothing is paid. Only a
// test's own call to answerPaid(true) makes it answer errCode 0.
// handleIntent reads that response from the intent's extras (EXTRA_COMMAND_TYPE, EXTRA_ERR_CODE,
// EXTRA_ERR_STR) and hands it to the handler's onResp.
package wechat;

import android.content.Context;
import android.content.Intent;

import wechatbase.BaseReq;
import wechatbase.BaseResp;

public class WXAPIFactory {
	public static final int COMMAND_PAY_BY_WX = 5;
	public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

	private static volatile boolean paid;

	/** For tests only: makes the next pay requests answer paid (true) or cancelled (false). */
	public static void answerPaid(boolean value) {
		paid = value;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new UnpaidApi(context);
	}

	private static class UnpaidApi implements IWXAPI {
		private final Context context;

		UnpaidApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			String pkg = context.getPackageName();
			Intent resp = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
					.putExtra(EXTRA_COMMAND_TYPE, COMMAND_PAY_BY_WX)
					.putExtra(EXTRA_ERR_CODE, paid ? 0 : -2)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(resp);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
				return false;
			}
			BaseResp resp = new BaseResp(intent.getIntExtra(EXTRA_COMMAND_TYPE, 0));
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			handler.onResp(resp);
			return true;
		}
	}
}
