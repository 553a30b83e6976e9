// Stand-in for the publisher's auth/maintenance service and its billing server, run on loopback
// as an HTTP proxy (CONNECT + TLS with target/standin.p12) for tests and runs. Not the real service.
package com.aldatia.standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_KEY = "YOUR_APP_KEY";

	private static final String AUTH_HOST = "api.authservice.example";
	private static final String SDK_HOST = "api-sdk.authservice.example";
	private static final String BILLING_HOST = "billing.example";
	private static final Set<String> HOSTS = new HashSet<String>(Arrays.asList(AUTH_HOST, SDK_HOST, BILLING_HOST));
	private static final String KEY_STORE = "target/standin.p12";
	private static final String STORE_PASS = "standin";
	private static final long TOKEN_LIFE_MS = 180 * 1000L;
	private static final String[] PROXY_PROPS = { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" };

	private static class Account {
		String account, password, npUid, gameUid;
		boolean active = true;
		Map<String, String> openIds = new HashMap<String, String>(); // channel -> OpenID
	}

	private static class TransferToken {
		String npUid, gameRoleInfo;
		long made;
	}

	private static class Answer {
		int code;
		String body;
		Answer(int code, String body) { this.code = code; this.body = body; }
	}

	private final ServerSocket serverSocket;
	private final SSLContext sslContext;
	private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());
	private final SecureRandom random = new SecureRandom();

	// state, guarded by this
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, Account> byOpenId = new HashMap<String, Account>(); // channel|OpenID -> account
	private final Map<String, TransferToken> tokens = new HashMap<String, TransferToken>();
	private final Set<String> trades = new HashSet<String>();
	private final Set<String> verifiedTrades = new LinkedHashSet<String>();
	private int nextId = 1;
	private int receiptFailures = 0; // receipt requests still to answer 503 with an empty body
	private String maintainTitle = null, maintainAnnouncement = null;
	private volatile boolean tradeCreationFails = false;

	private StandInServer() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(KEY_STORE);
		try {
			ks.load(in, STORE_PASS.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASS.toCharArray());
		sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** Starts a fresh server and points the JVM's proxy and trust store settings at it. */
	public static StandInServer start() {
		final StandInServer s;
		try {
			s = new StandInServer();
		} catch (Exception e) {
			throw new RuntimeException("stand-in server could not start", e);
		}
		String port = String.valueOf(s.serverSocket.getLocalPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.setProperty("javax.net.ssl.trustStore", KEY_STORE);
		System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASS);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				s.acceptLoop();
			}
		}, "stand-in-accept");
		t.setDaemon(true);
		t.start();
		System.out.println("[stand-in] listening on 127.0.0.1:" + port);
		return s;
	}

	/** Closes the server and every open connection, and clears the proxy settings. */
	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
		synchronized (sockets) {
			for (Socket so : sockets) {
				try {
					so.close();
				} catch (IOException e) {
					// ignore
				}
			}
			sockets.clear();
		}
		for (String p : PROXY_PROPS) {
			System.clearProperty(p);
		}
	}

	// ---- test hooks ----

	/** Announces a maintenance (status 1) with this title and announcement (may be the string "null"). */
	public synchronized void setMaintenance(String title, String announcement) {
		maintainTitle = title;
		maintainAnnouncement = announcement;
	}

	/** Makes every transfer token that many seconds older. */
	public synchronized void ageTokens(long seconds) {
		for (TransferToken t : tokens.values()) {
			t.made -= seconds * 1000L;
		}
	}

	/** When true, trade creation refuses: Status -1 and no TradeID. */
	public void setTradeCreationFails(boolean fails) {
		tradeCreationFails = fails;
	}

	/** When true, the receipt endpoint answers 503 with an empty body. */
	public synchronized void setReceiptUnreachable(boolean unreachable) {
		receiptFailures = unreachable ? Integer.MAX_VALUE : 0;
	}

	/** The next n receipt requests answer as an unreachable endpoint does; later ones are served. */
	public synchronized void failNextReceipts(int n) {
		receiptFailures = n;
	}

	/** Trade ids whose receipt was verified, in order. */
	public synchronized List<String> verifiedTradeIds() {
		return new ArrayList<String>(verifiedTrades);
	}

	/** The GameRoleInfo kept with a transfer token, null for an unknown one. */
	public synchronized String gameRoleInfo(String token) {
		TransferToken t = tokens.get(token);
		return t == null ? null : t.gameRoleInfo;
	}

	public synchronized int accountCount() {
		return accounts.size();
	}

	// ---- proxy / HTTP plumbing ----

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket so = serverSocket.accept();
				sockets.add(so);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							serve(so);
						} catch (Exception e) {
							System.out.println("[stand-in] connection error: " + e);
						} finally {
							close(so);
						}
					}
				}, "stand-in-conn").start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void close(Socket so) {
		try {
			so.close();
		} catch (IOException e) {
			// ignore
		}
		sockets.remove(so);
	}

	private void serve(Socket so) throws Exception {
		InputStream in = so.getInputStream();
		String line = readLine(in);
		if (line == null || line.length() == 0) return;
		System.out.println("[stand-in] " + line);
		Map<String, String> headers = readHeaders(in);
		String method = line.substring(0, line.indexOf(' '));
		String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
		if ("CONNECT".equalsIgnoreCase(method)) {
			String host = target.contains(":") ? target.substring(0, target.indexOf(':')) : target;
			if (!HOSTS.contains(host)) {
				write(so.getOutputStream(), new Answer(404, ""));
				return;
			}
			OutputStream out = so.getOutputStream();
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(so, host, so.getPort(), true);
			ssl.setUseClientMode(false);
			sockets.add(ssl);
			try {
				InputStream sin = ssl.getInputStream();
				String inner = readLine(sin);
				if (inner == null || inner.length() == 0) return;
				Map<String, String> h = readHeaders(sin);
				String hostHeader = h.containsKey("host") ? h.get("host") : host;
				if (hostHeader.contains(":")) hostHeader = hostHeader.substring(0, hostHeader.indexOf(':'));
				String m = inner.substring(0, inner.indexOf(' '));
				String path = inner.substring(inner.indexOf(' ') + 1, inner.lastIndexOf(' '));
				System.out.println("[stand-in] " + m + " https://" + hostHeader + path);
				write(ssl.getOutputStream(), handle(hostHeader, path, readBody(sin, h)));
			} finally {
				close(ssl);
			}
		} else {
			// plain http: the whole URL is in the request line
			String host = "";
			String path = target;
			if (target.startsWith("http://")) {
				int slash = target.indexOf('/', 7);
				host = slash < 0 ? target.substring(7) : target.substring(7, slash);
				path = slash < 0 ? "/" : target.substring(slash);
			} else if (headers.containsKey("host")) {
				host = headers.get("host");
			}
			if (host.contains(":")) host = host.substring(0, host.indexOf(':'));
			write(so.getOutputStream(), handle(host, path, readBody(in, headers)));
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') break;
			if (c != '\r') b.write(c);
		}
		if (c == -1 && b.size() == 0) return null;
		return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> h = new HashMap<String, String>();
		String line;
		while ((line = readLine(in)) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			if (colon > 0) h.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		return h;
	}

	private static String readBody(InputStream in, Map<String, String> headers) throws IOException {
		int len = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
		byte[] buf = new byte[len];
		int off = 0;
		while (off < len) {
			int n = in.read(buf, off, len - off);
			if (n < 0) break;
			off += n;
		}
		return new String(buf, 0, off, StandardCharsets.UTF_8);
	}

	private static void write(OutputStream out, Answer a) throws IOException {
		byte[] body = a.body.getBytes(StandardCharsets.UTF_8);
		String reason = a.code == 200 ? "OK" : a.code == 404 ? "Not Found" : a.code == 503 ? "Service Unavailable" : "Error";
		String head = "HTTP/1.1 " + a.code + " " + reason + "\r\n"
				+ "Content-Type: application/json; charset=utf-8\r\n"
				+ "Content-Length: " + body.length + "\r\n"
				+ "Connection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	/** Query string and form body together; values URL-decoded (kept raw when they don't decode). */
	private static Map<String, String> params(String query, String body) {
		Map<String, String> p = new HashMap<String, String>();
		for (String part : new String[] { query, body }) {
			if (part == null || part.length() == 0) continue;
			for (String pair : part.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					v = URLDecoder.decode(v, "UTF-8");
				} catch (Exception e) {
					// not encoded: keep as sent
				}
				p.put(k, v);
			}
		}
		return p;
	}

	private Answer handle(String host, String target, String body) throws Exception {
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> p = params(q < 0 ? "" : target.substring(q + 1), body);
		if (SDK_HOST.equals(host) && path.equals("/api/Open/GetMaintainStatusV3")) {
			return maintainStatus(p);
		}
		if (AUTH_HOST.equals(host) && path.startsWith("/api/MemberV3/")) {
			JSONObject r = member(path.substring("/api/MemberV3/".length()), p);
			if (r != null) return new Answer(200, r.toString());
		}
		if (BILLING_HOST.equals(host)) {
			if (path.equals("/IAP/MobileCreate") || path.equals("/IAP/GoogleIAPCreate")) return createTrade(p);
			if (path.equals("/IAP/MobileReceipt") || path.equals("/IAP/Receipt")) return receipt(p);
		}
		return new Answer(404, "");
	}

	// ---- maintenance ----

	private synchronized Answer maintainStatus(Map<String, String> p) throws Exception {
		JSONObject item = new JSONObject();
		item.put("Appid", get(p, "appid"));
		item.put("MaintainType", Integer.parseInt(get(p, "maintaintype")));
		item.put("MaintainStatus", maintainTitle == null ? 0 : 1);
		item.put("MaintainTitle", maintainTitle == null ? "" : maintainTitle);
		item.put("MaintainAnnouncement", maintainAnnouncement == null ? "" : maintainAnnouncement);
		JSONObject obj = new JSONObject().put("MaintainStatus", new JSONArray().put(item));
		JSONObject r = new JSONObject().put("code", 1).put("ResultObj", new JSONObject().put("Obj", obj));
		return new Answer(200, r.toString());
	}

	// ---- members ----

	private synchronized JSONObject member(String action, Map<String, String> p) throws Exception {
		String appId = get(p, "AppID");
		String openId = get(p, "OpenID");
		String channel = get(p, "OpenIDChannel");
		String account = get(p, "Account");
		String password = get(p, "Password");
		String token = get(p, "AccountTransferToken");
		String expected;
		if (action.equals("MakeLogin")) {
			expected = APP_KEY + get(p, "PackageName") + account + appId + password;
		} else if (action.equals("OpenID") || action.equals("OpenIDQuery")) {
			expected = APP_KEY + channel + openId + appId + APP_KEY;
		} else if (action.equals("GetAccountMigrate")) {
			expected = get(p, "NPUID") + APP_KEY + get(p, "PackageName") + appId + APP_KEY;
		} else if (action.equals("QueryAccountMigrate")) {
			expected = channel + get(p, "OSType") + appId + token + APP_KEY;
		} else if (action.equals("UseAccountMigrate") || action.equals("Cancel")) {
			expected = APP_KEY + get(p, "GameUID") + appId + token + APP_KEY;
		} else {
			return null;
		}
		if (!md5(expected).equals(get(p, "sign"))) return status(-100);

		if (action.equals("MakeLogin")) {
			if (account.length() == 0) {
				Account a = newAccount();
				return login(a, a.password);
			}
			Account a = find(account);
			int err = check(a, password);
			return err != 0 ? status(err) : login(a, a.password);
		}
		if (action.equals("OpenID")) {
			Account holder = byOpenId.get(channel + "|" + openId);
			if (account.length() == 0) {
				if (holder == null) {
					holder = newAccount();
					bind(holder, channel, openId);
				}
				return holder.active ? login(holder, "") : status(-108);
			}
			Account a = find(account);
			int err = check(a, password);
			if (err != 0) return status(err);
			if (holder != null && holder != a) return status(-115);
			bind(a, channel, openId);
			return login(a, "");
		}
		if (action.equals("OpenIDQuery")) {
			return status(byOpenId.containsKey(channel + "|" + openId) ? 2 : 3);
		}
		if (action.equals("GetAccountMigrate")) {
			Account a = null;
			for (Account x : accounts) {
				if (x.npUid.equals(get(p, "NPUID"))) a = x;
			}
			if (a == null) return status(-107);
			TransferToken t = new TransferToken();
			t.npUid = a.npUid;
			t.gameRoleInfo = get(p, "GameRoleInfo");
			t.made = System.currentTimeMillis();
			String code = randomString(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
			tokens.put(code, t);
			return status(1).put("AccountTransferToken", code);
		}
		if (action.equals("QueryAccountMigrate") || action.equals("UseAccountMigrate")) {
			TransferToken t = tokens.get(token);
			if (t == null) return status(-129);
			if (System.currentTimeMillis() - t.made > TOKEN_LIFE_MS) return status(-200);
			if (action.equals("QueryAccountMigrate")) return status(8).put("GameRoleInfo", t.gameRoleInfo);
			Account moved = null;
			for (Account x : accounts) {
				if (x.npUid.equals(t.npUid)) moved = x;
			}
			tokens.remove(token);
			if (moved == null) return status(-107);
			Account holder = byOpenId.get(channel + "|" + openId);
			if (holder != null) holder.openIds.remove(channel);
			bind(moved, channel, openId);
			return status(1);
		}
		// Cancel
		Account a;
		if (account.length() != 0) {
			a = find(account);
			int err = check(a, password);
			if (err != 0) return status(err);
		} else {
			a = byOpenId.get(channel + "|" + openId);
			if (a == null) return status(-107);
		}
		a.active = false;
		return status(1);
	}

	private Account newAccount() {
		Account a = new Account();
		int n = nextId++;
		a.npUid = String.valueOf(100000 + n);
		a.gameUid = String.valueOf(500000 + n);
		a.account = "guest" + randomString(8, "0123456789");
		a.password = randomString(10, "abcdefghijkmnpqrstuvwxyz23456789");
		accounts.add(a);
		return a;
	}

	private Account find(String account) {
		for (Account a : accounts) {
			if (a.account.equals(account)) return a;
		}
		return null;
	}

	/** 0 when the account exists, is active and the password matches; else the error status. */
	private static int check(Account a, String password) {
		if (a == null) return -107;
		if (!a.active) return -108;
		if (!a.password.equals(password)) return -110;
		return 0;
	}

	private void bind(Account a, String channel, String openId) {
		String old = a.openIds.get(channel);
		if (old != null) byOpenId.remove(channel + "|" + old);
		a.openIds.put(channel, openId);
		byOpenId.put(channel + "|" + openId, a);
	}

	private JSONObject login(Account a, String password) throws Exception {
		JSONArray channels = new JSONArray();
		for (String c : a.openIds.keySet()) {
			channels.put(c);
		}
		return status(1).put("Account", a.account).put("Password", password)
				.put("Token", randomString(32, "0123456789abcdef"))
				.put("NPGameUID", a.gameUid).put("NPUID", a.npUid)
				.put("BindingOpenIDArray", channels);
	}

	// ---- billing ----

	private synchronized Answer createTrade(Map<String, String> p) throws Exception {
		if (tradeCreationFails) return new Answer(200, "{\"Status\":-1}");
		String expected = get(p, "GameUID") + "GOOGLE" + get(p, "PackageName") + get(p, "ItemID") + get(p, "ts") + get(p, "AppID");
		if (!md5(expected).equals(get(p, "sign"))) return new Answer(200, new JSONObject().put("Status", -100).toString());
		String id = "NP" + System.currentTimeMillis() + (nextId++);
		trades.add(id);
		return new Answer(200, new JSONObject().put("TradeID", id).put("Status", 1).toString());
	}

	private synchronized Answer receipt(Map<String, String> p) throws Exception {
		if (receiptFailures > 0) {
			receiptFailures--;
			return new Answer(503, "");
		}
		String id = get(p, "tradeid");
		int code;
		if (!md5(id + get(p, "ts") + "buy").equals(get(p, "sign"))) {
			code = -100;
		} else if (!trades.contains(id)) {
			code = -2;
		} else {
			code = 1;
			verifiedTrades.add(id);
		}
		return new Answer(200, new JSONObject().put("Status", code).toString());
	}

	// ---- helpers ----

	private static JSONObject status(int code) throws Exception {
		return new JSONObject().put("Status", String.valueOf(code));
	}

	private static String get(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private String randomString(int len, String alphabet) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return sb.toString();
	}

	/** MD5 as the clients compute it: low byte of each char, lowercase hex. */
	private static String md5(String s) throws Exception {
		byte[] b = new byte[s.length()];
		for (int i = 0; i < s.length(); i++) {
			b[i] = (byte) s.charAt(i);
		}
		StringBuilder hex = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
			hex.append(String.format("%02x", x & 0xff));
		}
		return hex.toString();
	}
}
