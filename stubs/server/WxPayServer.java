package server;

/*
 * WxPayServer: a stand-in for WeChat's pay server (api.mch.weixin.qq.com), a billing service that
 * is not rebuilt here. It answers only the call the app makes, POST /pay/unifiedorder: it checks
 * that out_trade_no and total_fee are there and that the sign follows the rule of the app's
 * WxPayUtil.createSign (names sorted, name=value&, then key=<merchant key>, MD5 in upper case,
 * with the merchant key placeholder the app carries), and answers with a new prepay_id, or with
 * return_code FAIL and a return_msg. Nothing is paid.
 *
 * It listens with TLS on 127.0.0.1:443 (stubs/hosts points the name here) with a self-signed
 * certificate for api.mch.weixin.qq.com that keytool makes into a temporary key store at start.
 * The tests make the device's HTTPS trust the key store that ensureStarted() returns.
 *
 * Start: with BackendServer (its main and ensureStarted).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WxPayServer {
	public static final String HOST = "api.mch.weixin.qq.com";
	public static final int PORT = 443;
	private static final String API_KEY = "YOUR_WX_API_KEY";
	private static final char[] STORE_PASSWORD = "wxpay-stand-in".toCharArray();
	private static final Pattern ELEMENT = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
	private static final AtomicLong prepayIds = new AtomicLong();
	private static KeyStore keyStore;

	private WxPayServer() {
	}

	public static void main(String[] args) {
		ensureStarted();
		System.out.println("WxPayServer listening on 127.0.0.1:" + PORT);
	}

	/** Starts the server once per JVM; returns its key store (the certificate to trust). */
	public static synchronized KeyStore ensureStarted() {
		if (keyStore != null) return keyStore;
		try {
			KeyStore store = makeKeyStore();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, STORE_PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/pay/unifiedorder", WxPayServer::handle);
			https.start();
			keyStore = store;
			return store;
		} catch (Exception e) {
			throw new IllegalStateException("WeChat pay stand-in not started", e);
		}
	}

	private static KeyStore makeKeyStore() throws Exception {
		File file = File.createTempFile("wxpay", ".p12");
		file.delete();
		file.deleteOnExit();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "wxpay", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "2", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
				"-keystore", file.getPath(), "-storepass", new String(STORE_PASSWORD)).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) throw new IOException("keytool: " + out);
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			store.load(in, STORE_PASSWORD);
		}
		return store;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String reply = unifiedOrder(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static String unifiedOrder(String xml) {
		Map<String, String> params = new TreeMap<>();
		Matcher m = ELEMENT.matcher(xml);
		while (m.find()) params.put(m.group(1), m.group(2));
		String sign = params.remove("sign");
		if (isEmpty(params.get("out_trade_no"))) return fail("缺少参数out_trade_no");
		if (isEmpty(params.get("total_fee"))) return fail("缺少参数total_fee");
		if (sign == null || !sign.equals(sign(params))) return fail("签名错误");
		String prepayId = "wx" + System.currentTimeMillis() + prepayIds.incrementAndGet();
		// A real success reply also carries appid, mch_id, nonce_str and a sign of its own; this
		// one has none of them.
		return "<xml><return_code>SUCCESS</return_code><return_msg>OK</return_msg><result_code>SUCCESS</result_code>"
				+ "<prepay_id>" + prepayId + "</prepay_id><trade_type>APP</trade_type></xml>";
	}

	private static String sign(Map<String, String> sorted) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		sb.append("key=").append(API_KEY);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String fail(String msg) {
		return "<xml><return_code>FAIL</return_code><return_msg>" + msg + "</return_msg></xml>";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
