// Stand-in for the WeChat SDK's BaseReq (host library, not shipped here).
package wechatbase;

public abstract class BaseReq {
}
