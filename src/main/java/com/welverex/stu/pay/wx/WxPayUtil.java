/*
 * Prepares WeChat Pay unified-order requests and reads the replies. buildProductArgs gathers the
 * request fields, signs them with createSign and writes all of them, sign included, as flat XML.
 * parseXml turns a reply back into a flat name-to-text map. createNonceStr, createTimeStamp and
 * createOrderNum supply the fresh values each request needs.
 */
package com.welverex.stu.pay.wx;

import android.util.Xml;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import quiz.AppUtils;

// 微信支付：统一下单参数、签名与应答解析
public class WxPayUtil {
	// 商户信息（占位，需换成商户自己的）
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String MCH_ID = "YOUR_WX_PARTNER_ID";
	private static final String API_KEY = "YOUR_WX_API_KEY";
	private static final String NOTIFY_URL = "YOUR_WX_NOTIFY_URL";

	public static String createNonceStr() {
		// Hashes a random 0 to 9999 joined with nanoTime, so two calls practically never give the
		// same nonce.
		return AppUtils.md5(String.valueOf(new Random().nextInt(10000)) + System.nanoTime());
	}

	public static long createTimeStamp() {
		// Unix time in whole seconds, not milliseconds.
		return System.currentTimeMillis() / 1000;
	}

	/** 参数按名排序后以 k=v& 连接，加 key=商户密钥，取 MD5 大写 */
	public static String createSign(List<NameValuePair> params) {
		// Sorting a copy leaves the caller's list in its original order.
		List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
		Collections.sort(sorted, new NameComparator());
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : sorted) {
			// Values are joined raw, without URL encoding, e.g. [b=2, a=1] becomes "a=1&b=2&"
			// before the key is appended.
			sb.append(pair.getName()).append('=').append(pair.getValue()).append('&');
		}
		sb.append("key=").append(API_KEY);
		return AppUtils.md5(sb.toString()).toUpperCase();
	}

	/** 订单号：用户id加时间加随机数 */
	public static String createOrderNum(String uid) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
		// uid followed by 14 time digits and a random 0 to 9999 without padding.
		return uid + time + new Random().nextInt(10000);
	}

	/** 统一下单请求的 XML（已签名），fee 以分为单位 */
	public static String buildProductArgs(String body, String fee, String orderNum) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", APP_ID));
		params.add(new BasicNameValuePair("body", body));
		params.add(new BasicNameValuePair("mch_id", MCH_ID));
		params.add(new BasicNameValuePair("nonce_str", createNonceStr()));
		params.add(new BasicNameValuePair("notify_url", NOTIFY_URL));
		params.add(new BasicNameValuePair("out_trade_no", orderNum));
		params.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
		params.add(new BasicNameValuePair("total_fee", fee));
		params.add(new BasicNameValuePair("trade_type", "APP"));
		// sign is computed over the nine fields above before it is added, so it never covers
		// itself; a field added after this line would not be signed.
		params.add(new BasicNameValuePair("sign", createSign(params)));

		StringBuilder sb = new StringBuilder("<xml>");
		// Fields are written in insertion order, which is already alphabetical here, so the XML
		// lists them in the same order as the signed string.
		for (NameValuePair pair : params) {
			sb.append('<').append(pair.getName()).append('>');
			sb.append(pair.getValue());
			sb.append("</").append(pair.getName()).append('>');
		}
		sb.append("</xml>");
		return sb.toString();
	}

	/** 解析应答 XML 为 名->值，解析失败返回 null */
	public static Map<String, String> parseXml(String content) {
		try {
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// The root <xml> tag is skipped and every other start tag becomes a key holding
				// its text. A repeated tag keeps only its last value. A child that itself contains
				// elements makes nextText throw, which ends in the null return.
				if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
					xml.put(parser.getName(), parser.nextText());
				}
				event = parser.next();
			}
			return xml;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Compares names only with String.compareTo, i.e. by UTF-16 code units, which for these ASCII
	 * field names is plain ASCII order.
	 */
	private static class NameComparator implements Comparator<NameValuePair> {
		@Override
		public int compare(NameValuePair a, NameValuePair b) {
			return a.getName().compareTo(b.getName());
		}
	}
}
