// Stand-in for the WeChat SDK's IWXAPIEventHandler (host library, not shipped here).
package wechat;

import wechatbase.BaseReq;
import wechatbase.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
