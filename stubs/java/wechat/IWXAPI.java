// Stand-in for the WeChat SDK's IWXAPI (host library, not shipped here). Only the members the
// app calls.
package wechat;

import android.content.Intent;

import wechatbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
