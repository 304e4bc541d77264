/*
 * Performs one blocking POST over HttpURLConnection: it writes the body as UTF-8 XML and reads the
 * whole reply through HttpClient.readAll only on HTTP 200. Call it off the main thread.
 */
package com.welverex.stu.pay.wx;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import model.HttpClient;

// 向微信支付接口 POST XML，返回应答内容，任何失败返回 null
public class WxHttpPost {

	public static byte[] post(String url, String entity) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// 15-second limits on connect and read stop a stalled server from blocking the caller
			// indefinitely.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(entity.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return HttpClient.readAll(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Disconnect runs on every path, the null returns included.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
