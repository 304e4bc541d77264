// Stand-in for the WeChat SDK's BaseResp (host library, not shipped here).
package wechatbase;

public class BaseResp {
	public int errCode;
	public String errStr;
	private final int type;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
