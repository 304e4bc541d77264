package server;

/*
 * BackendServer: a stand-in for the app's own server, which can't be had here.
 *
 * A small working replacement built on the JDK's com.sun.net.httpserver: it keeps its state
 * (students, teachers, questions, answers, favourites, pay records, pay orders, stored images,
 * mails) in memory and computes every reply from what it was sent. Nothing is preset.
 * Paths, parameters and replies follow the app's own requests (app/remote/*.java for the XML tags).
 *
 * Start:  javac -d target/stubs stubs/server/*.java && java -cp target/stubs server.BackendServer [port]
 *         (listens on 127.0.0.1:9527, and starts WxPayServer, WeChat's pay server stand-in, on 443)
 * Tests:  BackendServer.ensureStarted(); BackendServer.reset(); ... BackendServer.outbox()
 *
 * Two things no app call does are here because a teacher's client and a mail box would
 * supply them: POST /t/answer (quizid, nickname of the teacher, image) stores a teacher's
 * answer, and mails "sent" are printed to standard output and kept in outbox().
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public final class BackendServer {
	public static final int PORT = 9527;
	public static final int PAGE_SIZE = 12;

	/** Settings a test may change; reset() puts them back. */
	public static volatile int startingPoints = 100;
	public static volatile String updateVersion = "1.0.0";
	public static volatile String updateDescription = "";

	/** A mail the server "sent". */
	public record Mail(String to, String subject, String body) {}

	static final class User {
		final int uid;
		final String utype;
		String nickname, password = "", onlyid = "";
		String gender = "未填写", grade = "未填写", school = "未填写", email = "未填写", mobile = "未填写";
		int points;
		boolean ownAvatar;
		String pendingEmail, checkCode;
		final LinkedHashSet<Integer> loves = new LinkedHashSet<>();
		User(int uid, String utype, String nickname) { this.uid = uid; this.utype = utype; this.nickname = nickname; }
		boolean stu() { return utype.equals("stu"); }
	}

	static final class Quiz {
		int id, uid, points, extra, hours, acceptUid;
		String grade, subject, title, image;
		long loadtime;
		final List<Answer> answers = new ArrayList<>();
	}

	static final class Answer {
		int tuid, status;
		String images;
		long time;
	}

	record Pay(int uid, int suid, String money, String points, String source, long time) {}
	record Order(int uid, String helpuid, String status) {}
	record Part(String name, String filename, byte[] data) {}
	record Reply(int code, String type, byte[] body) {}

	private static final String TEXT = "text/plain; charset=UTF-8", XML = "text/xml; charset=UTF-8";
	private static final byte[] DEFAULT_AVATAR = solidJpeg();
	private static final byte[] APK = smallApk();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Object LOCK = new Object();

	private static final Map<Integer, User> users = new LinkedHashMap<>();
	private static final Map<Integer, Quiz> quizzes = new LinkedHashMap<>();
	private static final List<Pay> pays = new ArrayList<>();
	private static final Map<String, Order> orders = new HashMap<>();
	private static final Map<String, byte[]> files = new HashMap<>();
	private static final List<Mail> outbox = new ArrayList<>();
	private static int nextUid = 1, nextQuizid = 1;
	private static long clockOffset;
	private static BackendServer shared;

	private final HttpServer http;
	private final ExecutorService pool;

	private BackendServer(HttpServer http, ExecutorService pool) { this.http = http; this.pool = pool; }

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("BackendServer listening on 127.0.0.1:" + port);
		WxPayServer.main(args);
	}

	/** Starts a server on 127.0.0.1:port (state is shared by all servers of this JVM). */
	public static BackendServer start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
			http.createContext("/", BackendServer::handle);
			http.setExecutor(pool);
			http.start();
			return new BackendServer(http, pool);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Starts the server on 9527 (and WxPayServer) once per JVM; later calls return the same one. */
	public static synchronized BackendServer ensureStarted() {
		WxPayServer.ensureStarted();
		if (shared == null) shared = start(PORT);
		return shared;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		synchronized (BackendServer.class) { if (shared == this) shared = null; }
	}

	/** Forgets everything (users, questions, records, files, mails, clock) and restores the settings. */
	public static void reset() {
		synchronized (LOCK) {
			users.clear(); quizzes.clear(); pays.clear(); orders.clear(); files.clear(); outbox.clear();
			nextUid = 1; nextQuizid = 1; clockOffset = 0;
			startingPoints = 100; updateVersion = "1.0.0"; updateDescription = "";
		}
	}

	public static List<Mail> outbox() { synchronized (LOCK) { return new ArrayList<>(outbox); } }

	/** A student's points by nickname, or null when there is no such student. */
	public static Integer pointsOf(String nickname) {
		synchronized (LOCK) { User u = student(nickname); return u == null ? null : u.points; }
	}

	/** The status last reported for a pay order (/a/payOrder), or null when none was. */
	public static String orderStatus(String orderNum) {
		synchronized (LOCK) { Order o = orders.get(orderNum); return o == null ? null : o.status(); }
	}

	/** Moves the server's clock on, so questions' hours run out. */
	public static void passHours(double hours) { synchronized (LOCK) { clockOffset += (long) (hours * 3600_000L); } }

	/** A teacher's answer (what POST /t/answer does): "OK" or the reason it was refused. */
	public static String answer(String quizid, String teacherNickname, byte[]... images) {
		synchronized (LOCK) { return storeAnswer(quizid, teacherNickname, Arrays.asList(images)); }
	}

	/** AppUtils.md5WithSalt, as the app hashes passwords. */
	public static String md5WithSalt(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((s + ",examplequiz2015").getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP ----

	private static void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
			synchronized (LOCK) { r = route(ex, body, base); }
		} catch (Exception e) {
			e.printStackTrace();
			r = new Reply(500, TEXT, "服务器错误".getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type());
		ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
		ex.getResponseBody().write(r.body());
		ex.close();
	}

	private static Reply route(HttpExchange ex, byte[] body, String base) {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/static/")) return staticFile(path, base);
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		List<Part> parts = new ArrayList<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parts = multipart(body, type);
			for (Part part : parts) if (part.filename() == null && part.name() != null) p.put(part.name(), new String(part.data(), StandardCharsets.UTF_8));
		} else {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		switch (path) {
			case "/a/stuRegister": return text(register(p));
			case "/a/loginDetect": return text(loginUser(p) != null ? "OK" : "Fail");
			case "/a/login": { User u = loginUser(p); return xml(u == null ? List.of() : List.of(userItem(u, base))); }
			case "/a/emailFind": return text(emailFind(p));
			case "/a/getpoint": { User u = auth(p.get("uid"), p.get("password")); return text(u == null ? "密码错误" : "OK" + u.points); }
			case "/a/quiz": return text(quizUpload(parts));
			case "/a/query": return xml(page(query(p), p, q -> quizItem(q, base, false)));
			case "/a/myRecord": return xml(myQuizzes(p, false, base));
			case "/a/getMyLove": return xml(myQuizzes(p, true, base));
			case "/a/myLove": return text(myLove(p));
			case "/a/quizInfo": return xml(quizInfo(p, base));
			case "/a/assess": return text(assess(p));
			case "/a/avatar": return text(avatar(parts));
			case "/a/modifyNickname": return text(modify(p, "newnickname"));
			case "/a/modifyGender": return text(modify(p, "gender"));
			case "/a/modifyGrade": return text(modify(p, "grade"));
			case "/a/modifySchool": return text(modify(p, "school"));
			case "/a/modifyPassword": return text(modify(p, "newpassword"));
			case "/a/emailGetCode": return text(emailGetCode(p));
			case "/a/emailAuth": return text(emailAuth(p));
			case "/a/getPaypoint": return text(payPoints(p));
			case "/a/payRecord": return xml(payRecords(p));
			case "/a/payOrder": return text(payOrder(p));
			case "/t/answer": {
				List<byte[]> images = new ArrayList<>();
				for (Part part : parts) if (part.filename() != null) images.add(part.data());
				if (p.containsKey("image")) images.add(Base64.getMimeDecoder().decode(p.get("image")));
				return text(storeAnswer(p.get("quizid"), p.get("nickname"), images));
			}
			default: return new Reply(404, TEXT, "Not Found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Reply staticFile(String path, String base) {
		if (path.endsWith("/update.xml")) {
			String x = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><update><version>" + esc(updateVersion)
					+ "</version><url>" + esc(base + apkPath()) + "</url><description>"
					+ esc(updateDescription.isEmpty() ? "新版本 " + updateVersion : updateDescription) + "</description></update>";
			return new Reply(200, XML, x.getBytes(StandardCharsets.UTF_8));
		}
		if (path.equals(apkPath())) return new Reply(200, "application/vnd.android.package-archive", APK);
		byte[] data = path.equals("/static/avatar/default.jpg") ? DEFAULT_AVATAR : files.get(path);
		return data == null ? new Reply(404, TEXT, "Not Found".getBytes(StandardCharsets.UTF_8)) : new Reply(200, "image/jpeg", data);
	}

	private static String apkPath() { return "/static/apk/stu-" + updateVersion + ".apk"; }

	// ---- accounts ----

	private static String register(Map<String, String> p) {
		String nick = p.getOrDefault("nickname", "").trim(), pw = p.getOrDefault("password", "");
		if (nick.isEmpty() || pw.isEmpty()) return "昵称和密码不能为空";
		if (student(nick) != null) return "该昵称已被注册";
		User u = newUser("stu", nick);
		u.password = pw;
		u.onlyid = p.getOrDefault("onlyid", "");
		u.points = startingPoints;
		return "OK";
	}

	private static User loginUser(Map<String, String> p) {
		User u = student(p.getOrDefault("nickname", "").trim());
		return u != null && u.password.equals(p.get("password")) ? u : null;
	}

	private static String modify(Map<String, String> p, String field) {
		User u = auth(p.get("uid"), p.get("password"));
		if (u == null) return field.equals("newpassword") ? "原密码错误" : "密码错误";
		String v = p.getOrDefault(field, "").trim();
		if (v.isEmpty()) return "修改内容不能为空";
		switch (field) {
			case "newnickname":
				User other = student(v);
				if (other != null && other != u) return "该昵称已被注册";
				u.nickname = v;
				break;
			case "gender": u.gender = v; break;
			case "grade": u.grade = v; break;
			case "school": u.school = v; break;
			default: u.password = v;
		}
		return "OK";
	}

	private static String avatar(List<Part> parts) {
		String[] f = textPart(parts).split("\\$", -1);
		User u = f.length >= 3 ? auth(f[1], f[2]) : null;
		if (u == null) return "密码错误";
		byte[] image = filePart(parts);
		if (image == null) return "没有收到图片";
		files.put("/static/avatar/" + u.uid + ".jpg", image);
		u.ownAvatar = true;
		return "OK";
	}

	private static String emailGetCode(Map<String, String> p) {
		User u = auth(p.get("uid"), p.get("password"));
		if (u == null) return "密码错误";
		String email = p.getOrDefault("email", "").trim();
		if (!email.contains("@")) return "邮箱格式不正确";
		for (User o : users.values()) if (o != u && o.stu() && o.email.equals(email)) return "该邮箱已被其他账号绑定";
		u.pendingEmail = email;
		u.checkCode = String.format("%06d", RANDOM.nextInt(1_000_000));
		mail(email, "邮箱验证码", "您好 " + u.nickname + "，您的邮箱验证码是：" + u.checkCode);
		return "OK";
	}

	private static String emailAuth(Map<String, String> p) {
		User u = auth(p.get("uid"), p.get("password"));
		if (u == null) return "密码错误";
		String email = p.getOrDefault("email", "").trim();
		if (u.checkCode == null || !email.equals(u.pendingEmail) || !u.checkCode.equals(p.getOrDefault("checkcode", "").trim()))
			return "验证码错误";
		u.email = email;
		u.pendingEmail = null;
		u.checkCode = null;
		return "OK$" + email;
	}

	private static String emailFind(Map<String, String> p) {
		String email = p.getOrDefault("email", "").trim();
		User u = null;
		for (User o : users.values()) if (o.stu() && o.email.equals(email)) u = o;
		if (u == null || email.isEmpty()) return "该邮箱未绑定任何账号";
		StringBuilder pw = new StringBuilder();
		for (int i = 0; i < 8; i++) pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
		u.password = md5WithSalt(pw.toString());
		mail(email, "找回密码", "您好 " + u.nickname + "，您的新密码是：" + pw + "，请登录后及时修改。");
		return "OK";
	}

	// ---- questions ----

	private static String quizUpload(List<Part> parts) {
		// account$uid$password$grade$subject(URL-encoded)$title$points$extra$hours
		String[] f = textPart(parts).split("\\$", -1);
		if (f.length < 9) return "提问参数错误";
		User u = auth(f[1], f[2]);
		if (u == null) return "密码错误";
		int points = num(f[6], -1), extra = num(f[7], -1), hours = num(f[8], -1);
		if (points < 0 || extra < 0 || hours <= 0) return "提问参数错误";
		byte[] image = filePart(parts);
		if (image == null) return "没有收到图片";
		if (u.points < points + extra) return "积分不足";
		Quiz q = new Quiz();
		q.id = nextQuizid++;
		q.uid = u.uid;
		q.grade = f[3];
		q.subject = dec(f[4]);
		q.title = f[5];
		q.points = points;
		q.extra = extra;
		q.hours = hours;
		q.loadtime = now();
		q.image = "/static/quiz/q" + q.id + ".jpg";
		files.put(q.image, image);
		quizzes.put(q.id, q);
		u.points -= points + extra;
		return "OK";
	}

	private static List<Quiz> query(Map<String, String> p) {
		String solved = p.getOrDefault("solved", "all"), grade = p.getOrDefault("grade", "all"), subject = p.getOrDefault("subject", "all");
		List<Quiz> list = new ArrayList<>();
		for (Quiz q : quizzes.values()) {
			if (solved.equals("True") && q.acceptUid == 0 || solved.equals("False") && q.acceptUid != 0) continue;
			if (!grade.equals("all") && !grade.equals(q.grade) || !subject.equals("all") && !subject.equals(q.subject)) continue;
			list.add(q);
		}
		list.sort(Comparator.comparingInt((Quiz q) -> q.id).reversed());
		return list;
	}

	private static List<Map<String, String>> myQuizzes(Map<String, String> p, boolean loves, String base) {
		User u = auth(p.get("uid"), p.get("password"));
		if (u == null) return List.of();
		List<Quiz> list = new ArrayList<>();
		if (loves) {
			for (int id : u.loves) if (quizzes.containsKey(id)) list.add(quizzes.get(id));
			Collections.reverse(list);
		} else {
			for (Quiz q : quizzes.values()) if (q.uid == u.uid) list.add(q);
			list.sort(Comparator.comparingInt((Quiz q) -> q.id).reversed());
		}
		return page(list, p, q -> quizItem(q, base, true));
	}

	private static String myLove(Map<String, String> p) {
		User u = auth(p.get("uid"), p.get("password"));
		if (u == null) return "密码错误";
		int id = num(p.get("quizid"), -1);
		switch (p.getOrDefault("operation", "")) {
			case "1":
				if (!quizzes.containsKey(id)) return "问题不存在";
				u.loves.remove(id);
				u.loves.add(id);
				return "OK";
			case "0": u.loves.remove(id); return "OK";
			case "2": return u.loves.contains(id) ? "OK" : "NO";
			default: return "操作参数错误";
		}
	}

	private static List<Map<String, String>> quizInfo(Map<String, String> p, String base) {
		Quiz q = quizzes.get(num(p.get("quizid"), -1));
		if (auth(p.get("uid"), p.get("password")) == null || q == null) return List.of();
		List<Map<String, String>> items = new ArrayList<>();
		items.add(detailItem(q, "stu", q.uid, q.image == null ? "" : base + q.image, q.loadtime, status(q)));
		for (Answer a : q.answers) {
			StringBuilder urls = new StringBuilder();
			for (String img : a.images.split("@")) urls.append(urls.length() > 0 ? "@" : "").append(base).append(img);
			items.add(detailItem(q, "tea", a.tuid, urls.toString(), a.time, a.status));
		}
		return items;
	}

	private static String assess(Map<String, String> p) {
		User u = auth(p.get("suid"), p.get("password"));
		if (u == null) return "密码错误";
		Quiz q = quizzes.get(num(p.get("quizid"), -1));
		if (q == null) return "问题不存在";
		if (q.uid != u.uid) return "该问题不是您的提问";
		Answer a = null;
		for (Answer x : q.answers) if (x.tuid == num(p.get("tuid"), -1)) a = x;
		if (a == null) return "该回答不存在";
		if (a.status != 0) return "您已评价过该回答";
		if (status(q) == -1) return "该问题因超时已关闭";
		switch (p.getOrDefault("status", "")) {
			case "1":
				a.status = 1;
				q.acceptUid = a.tuid;
				users.get(a.tuid).points += q.points + q.extra;
				return "OK";
			case "0": a.status = 2; return "OK";
			case "-1": a.status = 3; return "OK";
			default: return "评价参数错误";
		}
	}

	private static String storeAnswer(String quizid, String teacher, List<byte[]> images) {
		Quiz q = quizzes.get(num(quizid, -1));
		if (q == null) return "问题不存在";
		if (teacher == null || teacher.trim().isEmpty()) return "缺少老师昵称";
		if (images.isEmpty()) return "没有收到图片";
		if (status(q) == 1) return "该问题已解决";
		if (status(q) == -1) return "该问题已关闭";
		for (Answer x : q.answers) if (x.status == 0) return "已有回答等待评价";
		User t = null;
		for (User o : users.values()) if (!o.stu() && o.nickname.equals(teacher.trim())) t = o;
		if (t == null) t = newUser("tea", teacher.trim());
		Answer a = new Answer();
		a.tuid = t.uid;
		a.time = now();
		List<String> names = new ArrayList<>();
		for (byte[] img : images) {
			String name = "/static/quiz/a" + q.id + "_" + (q.answers.size() + 1) + "_" + (names.size() + 1) + ".jpg";
			files.put(name, img);
			names.add(name);
		}
		a.images = String.join("@", names);
		q.answers.add(a);
		return "OK";
	}

	/** 0 open, 1 solved, -1 closed (its hours ran out unsolved). */
	private static int status(Quiz q) { return q.acceptUid != 0 ? 1 : now() >= q.loadtime + q.hours * 3600_000L ? -1 : 0; }

	// ---- pay ----

	private static String payPoints(Map<String, String> p) {
		User u = auth(p.get("uid"), p.get("password"));
		if (u == null) return "密码错误";
		User help = users.get(num(p.get("helpuid"), -1));
		if (help == null || !help.stu()) return "充值对象不存在";
		int points = num(p.get("paypoints"), -1);
		if (points < 0) return "充值参数错误";
		help.points += points;
		String source = p.getOrDefault("source", "");
		pays.add(new Pay(u.uid, help.uid, p.getOrDefault("paymoney", ""), String.valueOf(points), source.isEmpty() ? "alipay" : source, now()));
		return "OK" + u.points;
	}

	private static List<Map<String, String>> payRecords(Map<String, String> p) {
		User u = auth(p.get("uid"), p.get("password"));
		if (u == null) return List.of();
		List<Pay> list = new ArrayList<>();
		for (Pay x : pays) if (x.uid() == u.uid) list.add(x);
		Collections.reverse(list);
		return page(list, p, x -> row("suid", x.suid(), "money", x.money(), "points", x.points(), "source", x.source(), "loadtime", time(x.time())));
	}

	private static String payOrder(Map<String, String> p) {
		User u = auth(p.get("uid"), p.get("password"));
		if (u == null) return "密码错误";
		String num = p.getOrDefault("order_num", "");
		if (num.isEmpty()) return "订单号不能为空";
		orders.put(num, new Order(u.uid, p.getOrDefault("helpuid", ""), p.getOrDefault("status", "")));
		return "OK";
	}

	// ---- items ----

	private static Map<String, String> userItem(User u, String base) {
		int quiznum = 0;
		for (Quiz q : quizzes.values()) if (q.uid == u.uid) quiznum++;
		return row("uid", u.uid, "nickname", u.nickname, "avatar", base + "/static/avatar/" + (u.ownAvatar ? u.uid : "default") + ".jpg",
				"gender", u.gender, "credit", "1.0", "points", u.points, "school", u.school, "grade", u.grade,
				"email", u.email, "mobile", u.mobile, "quiznum", quiznum);
	}

	private static Map<String, String> quizItem(Quiz q, String base, boolean mine) {
		int st = status(q);
		Map<String, String> m = row("uid", q.uid, "nickname", users.get(q.uid).nickname, "quizid", q.id, "grade", q.grade,
				"subject", q.subject, "title", q.title, "content", base + q.image, "points", q.points, "extra", q.extra,
				"limittime", q.hours, "loadtime", time(q.loadtime), "solved", st == 1 ? "True" : "False");
		if (mine) {
			boolean answering = false;
			for (Answer a : q.answers) answering |= a.status == 0;
			m.put("answering", answering ? "True" : "False");
			m.put("acceptuid", String.valueOf(q.acceptUid));
		}
		m.put("istimeout", st == -1 ? "True" : "False");
		return m;
	}

	private static Map<String, String> detailItem(Quiz q, String utype, int uid, String content, long time, int status) {
		return row("utype", utype, "uid", uid, "nickname", users.get(uid).nickname, "quizid", q.id, "grade", q.grade,
				"subject", q.subject, "title", q.title, "content", content, "points", q.points, "extra", q.extra,
				"limittime", q.hours, "loadtime", time(time), "status", status);
	}

	private static Map<String, String> row(Object... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], String.valueOf(kv[i + 1]));
		return m;
	}

	/** The 1-based page (parameter "page", as the app counts) of 12. */
	private static <T> List<Map<String, String>> page(List<T> list, Map<String, String> p, java.util.function.Function<T, Map<String, String>> f) {
		int from = (Math.max(1, num(p.get("page"), 1)) - 1) * PAGE_SIZE;
		List<Map<String, String>> out = new ArrayList<>();
		for (int i = from; i < Math.min(list.size(), from + PAGE_SIZE); i++) out.add(f.apply(list.get(i)));
		return out;
	}

	// ---- helpers ----

	private static User newUser(String utype, String nickname) {
		User u = new User(nextUid++, utype, nickname);
		users.put(u.uid, u);
		return u;
	}

	private static User student(String nickname) {
		for (User u : users.values()) if (u.stu() && u.nickname.equals(nickname)) return u;
		return null;
	}

	private static User auth(String uid, String password) {
		User u = users.get(num(uid, -1));
		return u != null && u.stu() && u.password.equals(password) ? u : null;
	}

	private static void mail(String to, String subject, String body) {
		outbox.add(new Mail(to, subject, body));
		System.out.println("MAIL to=" + to + " subject=" + subject + " body=" + body);
	}

	private static long now() { return System.currentTimeMillis() + clockOffset; }

	private static String time(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

	private static int num(String s, int dflt) {
		try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
	}

	private static Reply text(String s) { return new Reply(200, TEXT, s.getBytes(StandardCharsets.UTF_8)); }

	private static Reply xml(List<Map<String, String>> items) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>");
		for (Map<String, String> item : items) {
			sb.append("<item>");
			item.forEach((k, v) -> sb.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>'));
			sb.append("</item>");
		}
		return new Reply(200, XML, sb.append("</list>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** a=b&c=d, URL-decoded where it can be, else taken as sent. */
	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) into.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
		}
	}

	private static String dec(String s) {
		try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
	}

	private static List<Part> multipart(byte[] body, String contentType) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		List<Part> parts = new ArrayList<>();
		if (!bm.find()) return parts;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(body, delim, 0);
		while (i >= 0) {
			int start = i + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			parts.add(new Part(attr(head, "name"), attr(head, "filename"), data));
			i = next;
		}
		return parts;
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static String textPart(List<Part> parts) {
		for (Part p : parts) if (p.filename() == null) return new String(p.data(), StandardCharsets.UTF_8);
		return "";
	}

	private static byte[] filePart(List<Part> parts) {
		for (Part p : parts) if (p.filename() != null && p.data().length > 0) return p.data();
		return null;
	}

	private static byte[] solidJpeg() {
		try {
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0x9E, 0xC9, 0xE8));
			g.fillRect(0, 0, 96, 96);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static byte[] smallApk() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("stand-in.txt"));
				zip.write("A stand-in download served by BackendServer; not an installable app.\n".getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
