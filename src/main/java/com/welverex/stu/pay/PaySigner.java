/*
 * Builds and signs an Alipay mobile order string. buildOrderInfo joins key="value" pairs with & in
 * a fixed order and puts a fresh trade number in each order. sign signs whatever string it is
 * given, so it must get the order string exactly as it will be sent, since any change in order or
 * quoting changes the signed bytes. getSignType supplies the matching sign_type pair.
 */
package com.welverex.stu.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

// 支付宝订单信息与签名
public class PaySigner {
	// 商户信息（占位，需换成商户自己的）
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER_ID";
	private static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE_KEY";
	private static final String NOTIFY_URL = "YOUR_ALIPAY_NOTIFY_URL";

	/** 构造支付宝订单信息 */
	public static String buildOrderInfo(String subject, String body, String price) {
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// Each call creates a new trade number, so building twice for one payment yields two
		// different orders.
		orderInfo += "&out_trade_no=" + "\"" + createOutTradeNo() + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}

	/** 商户订单号：时间加随机数 */
	private static String createOutTradeNo() {
		// Ten digits from month through second are followed by a random 0 to 99999 without
		// padding, so trade numbers are 11 to 15 digits long.
		String time = new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date());
		return time + new Random().nextInt(100000);
	}

	/** 用商户私钥对订单信息签名（RSA），私钥不可用时返回空串 */
	public static String sign(String content) {
		try {
			// The key text is Base64-decoded to PKCS#8 bytes; any decode, key or signing failure
			// lands in the catch and yields an empty string, which callers must check for.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64Codec.decode(RSA_PRIVATE));
			PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(privateKey);
			// Signs the UTF-8 bytes, matching the _input_charset declared in the order string.
			signature.update(content.getBytes("UTF-8"));
			return Base64Codec.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
