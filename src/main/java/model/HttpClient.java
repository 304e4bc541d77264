/*
 * Sends POST requests over HttpURLConnection and reads each whole reply into memory. post and
 * openStream send a UTF-8 form body, while upload builds a multipart body by hand with one text
 * part and one file part. Every request goes through open for the shared timeouts and settings,
 * and through reply, which treats any status other than 200 as an error and always disconnects.
 * post and upload never throw; failures are logged and FAIL_MESSAGE is returned in place of a
 * reply.
 */
package model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 与服务器通信：表单POST（UTF-8）与带文件的multipart上传
 */
public class HttpClient {
	private static final String TAG = "HttpClient";
	private static final int TIMEOUT = 10000;
	private static final String FAIL_MESSAGE = "网络连接失败，请稍后再试";
	private static final String FORM_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

	/** 当前是否有已连接的网络 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 表单POST，返回服务器回复的文字；连不上服务器时返回给用户看的提示 */
	public static String post(String url, String params) {
		try {
			// The reply is decoded as UTF-8 and trimmed; a caller cannot tell FAIL_MESSAGE apart
			// from a server reply with the same text.
			return new String(readAll(openStream(url, params)), "UTF-8").trim();
		} catch (Exception e) {
			Log.e(TAG, "post " + url, e);
			return FAIL_MESSAGE;
		}
	}

	/** 表单POST，返回回复的内容（供XML解析） */
	public static InputStream openStream(String url, String params) throws Exception {
		HttpURLConnection conn = open(url);
		conn.setRequestProperty("Content-Type", FORM_TYPE);
		// A null params sends an empty body.
		byte[] body = (params == null ? "" : params).getBytes("UTF-8");
		// Fixed-length streaming sends the body with a Content-Length header instead of buffering
		// it first.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		// The reply has been fully read and the connection closed before this returns, so the
		// stream reads from memory.
		return new ByteArrayInputStream(reply(conn));
	}

	/** multipart上传：一段文字（以$连接的参数）和一个文件 */
	public static String upload(String url, String params, String filePath) {
		String boundary = "----QuizBoundary" + System.currentTimeMillis();
		String crlf = "\r\n";
		try {
			File file = new File(filePath);
			HttpURLConnection conn = open(url);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			String text = "--" + boundary + crlf
					+ "Content-Disposition: form-data; name=\"params\"" + crlf
					+ "Content-Type: text/plain; charset=UTF-8" + crlf + crlf
					+ params + crlf
					+ "--" + boundary + crlf
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + crlf
					+ "Content-Type: application/octet-stream" + crlf + crlf;
			byte[] head = text.getBytes("UTF-8");
			byte[] tail = (crlf + "--" + boundary + "--" + crlf).getBytes("UTF-8");
			// The declared length is head plus file size plus tail, which must equal the total of
			// the bytes written below.
			conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
			OutputStream out = conn.getOutputStream();
			out.write(head);
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write(tail);
			out.close();
			return new String(reply(conn), "UTF-8").trim();
		} catch (Exception e) {
			Log.e(TAG, "upload " + url, e);
			return FAIL_MESSAGE;
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		return conn;
	}

	private static byte[] reply(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// A status other than 200 becomes an IOException, so callers fall into their catch
				// blocks.
				throw new IOException("HTTP " + code);
			}
			return readAll(conn.getInputStream());
		} finally {
			// Runs whether the body was read or an error was thrown, so every request's connection
			// is released here.
			conn.disconnect();
		}
	}

	/** 读完输入流并关闭它 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// Reads in 8 KB chunks until the end of the stream, holding the whole content in memory.
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
