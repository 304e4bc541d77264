// Stand-in for the WeChat SDK's WXAPIFactory (host library, not shipped here).
// WeChat is not installed here: registerApp and sendReq answer false and nothing is paid.
// handleIntent reads a response that WeChat would deliver from the intent's extras
// (EXTRA_COMMAND_TYPE, EXTRA_ERR_CODE, EXTRA_ERR_STR) and hands it to the handler's onResp.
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

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new NotInstalledApi();
	}

	private static class NotInstalledApi implements IWXAPI {
		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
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
