// Stand-in for the JPush push SDK's TagAliasCallback (host library, not shipped here).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
