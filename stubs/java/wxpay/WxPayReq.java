// Stand-in for the WeChat SDK's pay request (host library, not shipped here).
package wxpay;

import wechatbase.BaseReq;

public class WxPayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
