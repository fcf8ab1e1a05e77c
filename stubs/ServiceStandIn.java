/*
 * Most POST replies are JSON objects with rspcode and rspmsg, and an unknown path still gets
 * status 200 with rspcode 1. Any exception while answering gives a 500 with no body.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's account and points server (the host service.example that
 * LoadDataManager posts to, mapped to 127.0.0.1 by -Djdk.net.hosts.file) and for its content
 * server. It keeps accounts, passwords, SMS codes, captchas, orders and points in memory and
 * answers on 127.0.0.1:80 and 127.0.0.1:8080 (MyHttpClient). GET serves files from a folder,
 * with Range. It never marks an order paid: points are added only when the app reports a paid
 * order (App005). SMS codes are printed here, as the real server would send them.
 *
 * Run by hand: java stubs/ServiceStandIn.java [content folder]
 */
public class ServiceStandIn {
	private static final String CAPTCHA_KEY = "CHANGEME";

	static class Account {
		String password;
		String phone;
		int points;
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, String> captchaAnswers = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, Integer> pageStats = new HashMap<>();
	private final Random random = new Random();
	private final File contentDir;
	private final HttpServer[] servers = new HttpServer[2];
	private int versionNumber = 5;
	private String versionDescription = "";

	public ServiceStandIn(File contentDir) {
		this.contentDir = contentDir;
	}

	public static void main(String[] args) throws IOException {
		new ServiceStandIn(new File(args.length > 0 ? args[0] : ".")).start();
		System.out.println("Stand-in server on 127.0.0.1:80 and :8080");
	}

	public ServiceStandIn start() throws IOException {
		int[] ports = { 80, 8080 };
		for (int i = 0; i < ports.length; i++) {
			servers[i] = HttpServer.create(new InetSocketAddress("127.0.0.1", ports[i]), 0);
			servers[i].createContext("/", this::handle);
			servers[i].start();
		}
		return this;
	}

	public void stop() {
		for (HttpServer server : servers) {
			if (server != null) {
				server.stop(0);
			}
		}
	}

	/** The newest version that checkUpdate reports. */
	public synchronized void setVersion(int number, String description) {
		versionNumber = number;
		versionDescription = description;
	}

	/** Seeds an account, as if it had registered before (phone null: not verified). */
	public synchronized void addAccount(String uid, String passwordMd5, int points, String phone) {
		Account account = new Account();
		account.password = passwordMd5;
		account.points = points;
		account.phone = phone;
		accounts.put(uid, account);
	}

	/** The last SMS code sent to phone, as the user would read it on the phone. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized Integer points(String phone) {
		Account account = accounts.get(phone);
		return account == null ? null : account.points;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if ("GET".equals(exchange.getRequestMethod())) {
				serveFile(exchange);
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> form = new HashMap<>();
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			String reply;
			synchronized (this) {
				reply = answer(exchange.getRequestURI().getPath(), form);
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\');
			}
			b.append(c);
		}
		return b.append('"').toString();
	}

	private static String reply(int code, String msg, String extra) {
		return "{\"rspcode\":" + code + ",\"rspmsg\":" + quote(msg) + (extra == null ? "" : "," + extra) + "}";
	}

	private String answer(String path, Map<String, String> f) throws Exception {
		String uid = f.get("UID");
		Account account = uid == null ? null : accounts.get(uid);
		switch (path) {
		case "/appman/customer/register":
			return register(uid, f.get("UPWD"), null);
		case "/appman/customer/registerNew":
			if (!checkSms(uid, f.get("phoneVCode"))) {
				return reply(1, "手机验证码错误", null);
			}
			return register(uid, f.get("UPWD"), uid);
		case "/appman/customer/postRegVerify": {
			int a = 1 + random.nextInt(9), b = 1 + random.nextInt(9);
			captchaAnswers.put(f.get("UDID"), "" + (a + b));
			return reply(0, "成功", "\"captcha\":" + quote(encryptCaptcha(a + " + " + b + " = ?")));
		}
		case "/appman/customer/checkCaptcha":
			if (!String.valueOf(f.get("captchaResult")).equals(captchaAnswers.remove(f.get("UDID")))) {
				return reply(1, "验证码错误", null);
			}
			return sendSms(f.get("phone"));
		case "/appman/app/sms/sendVcode":
			return sendSms(f.get("phone"));
		case "/appman/customer/login":
			if (account == null) {
				return reply(1, "用户不存在", null);
			}
			if (!account.password.equals(f.get("UPWD"))) {
				return reply(1, "密码错误", null);
			}
			return reply(0, "成功", "\"data\":{\"uid\":" + quote(uid) + ",\"integral\":" + account.points
					+ (account.phone == null ? "" : ",\"phone\":" + quote(account.phone)) + "}");
		case "/appman/customer/password/resetPwdNew":
			if (account == null) {
				return reply(2, "用户不存在", null);
			}
			if (!checkSms(f.get("UPhoneNO"), f.get("UPhoneCheckNO"))) {
				return reply(2, "手机验证码错误", null);
			}
			account.password = f.get("UPWD");
			return reply(1, "成功", null);
		case "/app_cms/App004Action.action":
			if (account == null || !account.password.equals(f.get("UPWD1"))) {
				return reply(1, "原密码错误", null);
			}
			account.password = f.get("UPWD2");
			return reply(0, "成功", null);
		case "/appman/customer/info/prefect":
			if (account == null || !checkSms(f.get("UPhoneNO"), f.get("UPhoneCheckNO"))) {
				return reply(1, "手机验证码错误", null);
			}
			account.phone = f.get("UPhoneNO");
			return reply(0, "成功", null);
		case "/appman/customer/integral/query":
			return account == null ? reply(1, "用户不存在", null) : reply(0, "成功", "\"integral\":" + account.points);
		case "/appman/customer/integral/spend":
		case "/app_cms/App008Action.action": {
			if (account == null) {
				return reply(1, "用户不存在", null);
			}
			int spend = Integer.parseInt(f.get("UIntegarl"));
			if (spend > account.points) {
				return reply(1, "积分不足", "\"integarl\":" + account.points);
			}
			account.points -= spend;
			return reply(0, "成功", "\"integarl\":" + account.points);
		}
		case "/app_cms/App005Action.action":
			if (account == null) {
				return reply(1, "用户不存在", null);
			}
			account.points += Integer.parseInt(f.get("UIntegarl"));
			return reply(0, "成功", "\"integarl\":" + account.points);
		case "/app_cms/App013Action.action":
			return account == null ? reply(1, "用户不存在", null) : reply(0, "成功", "\"integarl\":" + account.points);
		case "/appman/payment/wxpay/unifiedorder": {
			if (account == null) {
				return reply(1, "用户不存在", null);
			}
			String prepayId = "wx" + Long.toHexString(random.nextLong());
			String nonce = Long.toHexString(random.nextLong());
			String time = "" + System.currentTimeMillis() / 1000;
			String sign = md5(prepayId + nonce + time + f.get("UAmt") + f.get("Integral"));
			return reply(0, "成功", "\"out_trade_no\":" + quote(prepayId) + ",\"data\":{\"partnerid\":\"1900000000\",\"prepayid\":"
					+ quote(prepayId) + ",\"noncestr\":" + quote(nonce) + ",\"timestamp\":" + quote(time)
					+ ",\"package\":\"Sign=WXPay\",\"sign\":" + quote(sign) + "}");
		}
		case "/appman/payment/alipay/pay": {
			String orderNo = "ali" + Long.toHexString(random.nextLong());
			return reply(0, "成功", "\"out_trade_no\":" + quote(orderNo) + ",\"data\":" + quote("out_trade_no=" + orderNo
					+ "&total_amount=" + f.get("UAmt")));
		}
		case "/appman/app/version/checkUpdate":
			return reply(0, "成功", "\"data\":{\"number\":" + versionNumber + ",\"description\":"
					+ quote(versionDescription) + ",\"download_url\":\"http://127.0.0.1/zeroenglish.apk\"}");
		case "/appman/app/appinfo/sales/querySales":
			return reply(0, "成功", "\"data\":{\"list\":[{\"price\":6,\"priceRate\":10},{\"price\":30,\"priceRate\":11},"
					+ "{\"price\":68,\"priceRate\":12}],\"alipay\":0,\"cardpay\":0,\"wechatpay\":1,\"liyupay\":0}");
		case "/appman/app/reportStat/addPageAccStatHist":
			pageStats.merge(f.get("PageId"), Integer.parseInt(f.get("DCount")), Integer::sum);
			return reply(0, "成功", null);
		case "/appman/app/reportStat/getPageStatInfoByPageId":
			return "{\"value\":" + pageStats.getOrDefault(f.get("pageId"), 0) + "}";
		case "/app_cms/App011Action.action":
			System.out.println("Feedback from " + uid + ": " + f.get("FeedBackInfo"));
			return reply(0, "成功", null);
		default:
			return reply(1, "未知的请求 " + path, null);
		}
	}

	private String register(String uid, String password, String phone) {
		if (uid == null || password == null) {
			return reply(1, "参数错误", null);
		}
		if (accounts.containsKey(uid)) {
			return reply(1, "该手机号已注册", null);
		}
		Account account = new Account();
		account.password = password;
		account.phone = phone;
		accounts.put(uid, account);
		return reply(0, "成功", null);
	}

	private String sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("SMS code for " + phone + ": " + code);
		return reply(0, "成功", null);
	}

	private boolean checkSms(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
	}

	/** The protocol's captcha: DES of the question, written as signed bytes joined by "_". */
	private static String encryptCaptcha(String question) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CAPTCHA_KEY.getBytes(), "DES"));
		StringBuilder b = new StringBuilder();
		for (byte x : cipher.doFinal(question.getBytes(StandardCharsets.UTF_8))) {
			b.append(b.length() == 0 ? "" : "_").append(x);
		}
		return b.toString();
	}

	private static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			b.append(String.format("%02x", x));
		}
		return b.toString();
	}

	/** Serves a file of the content folder, from the byte that a Range header names. */
	private void serveFile(HttpExchange exchange) throws IOException {
		File file = new File(contentDir, exchange.getRequestURI().getPath());
		if (!file.isFile() || !file.getCanonicalPath().startsWith(contentDir.getCanonicalPath())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long start = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			start = Long.parseLong(range.substring(6, range.indexOf('-')));
		}
		if (start >= file.length() && start > 0) {
			exchange.sendResponseHeaders(416, -1);
			exchange.close();
			return;
		}
		long length = file.length() - start;
		if (start > 0) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
		}
		exchange.sendResponseHeaders(start > 0 ? 206 : 200, length == 0 ? -1 : length);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(start);
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		}
		exchange.close();
	}
}
