/*
 * Fetches the update document over HTTP and walks it with a pull parser, taking the text of any
 * version, url or description start tag wherever it sits and ignoring other tags. Every failure
 * returns null, and the finally block always disconnects.
 */
package update;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载并解析 <update><version/><url/><description/></update>
 */
public class UpdateParser {
	private static final int TIMEOUT = 10000;

	/** 读不到或解析失败时返回null */
	public UpdateInfo parse(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			UpdateInfo info = new UpdateInfo();
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("version".equals(name)) {
						// nextText consumes the element up to its end tag, so the following next()
						// moves past it.
						info.setVersion(parser.nextText());
					} else if ("url".equals(name)) {
						info.setUrl(parser.nextText());
					} else if ("description".equals(name)) {
						info.setDescription(parser.nextText());
					}
				}
				eventType = parser.next();
			}
			in.close();
			// A missing version means null; a missing url or description only leaves that field
			// null in the returned info.
			return info.getVersion() == null ? null : info;
		} catch (Exception e) {
			Log.e("UpdateParser", "parse " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
