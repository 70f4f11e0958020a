// Stand-in for the service's servers, for runs and tests: HTTPS API, news feed and update download here (certificate stubs/server/stub.p12, trusted by this JVM's clients), long connection and live audio in LongConnServer and AudioRelay; content from a data file, state in memory.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {
	public static final int NEWS_PAGE_SIZE = 10;
	public JsonObject data;
	public final Properties settings = new Properties();
	/** Accounts by user id; identity 2 = visitor, 1 = registered. */
	public final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	/** Followed analyst ids per user id. */
	public final Map<Integer, Set<Integer>> follows = new HashMap<Integer, Set<Integer>>();
	/** Praise count per forecast id (starts at the data file's "praise"). */
	public final Map<Integer, Integer> praises = new HashMap<Integer, Integer>();
	/** CMDIds (status 500 with an error reply) and "news" (the feed, status 500) answered as failed while listed: for the app's error paths. */
	public final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
	/** The update download is sent without a Content-Length (chunked) while set. */
	public volatile boolean chunked;
	public LongConnServer longConn;
	public AudioRelay audio;
	private HttpsServer http;
	private URI api, news;
	private int nextId = 1001;

	public static class Account {
		public int id, identity;
		public String account, password, nickName, token;
	}

	public static StubServer start(String dataFile) throws Exception {
		StubServer s = new StubServer();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			s.data = JsonParser.parseReader(in).getAsJsonObject();
		}
		try (FileInputStream in = new FileInputStream("src/main/assets/settings.properties")) {
			s.settings.load(in);
		}
		for (JsonElement u : s.data.getAsJsonArray("users")) {
			JsonObject o = u.getAsJsonObject();
			s.addAccount(o.get("account").getAsString(), o.get("password").getAsString(), o.get("nickName").getAsString(), 1);
		}
		for (JsonElement f : s.data.getAsJsonArray("forecasts")) {
			s.praises.put(f.getAsJsonObject().get("id").getAsInt(), f.getAsJsonObject().get("praise").getAsInt());
		}
		s.api = URI.create(s.settings.getProperty("api_url"));
		s.news = URI.create(s.settings.getProperty("news_url"));
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/server/stub.p12")) {
			keys.load(in, "stubpass".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "stubpass".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		s.http = HttpsServer.create(new InetSocketAddress(s.api.getHost(), s.api.getPort()), 50);
		s.http.setHttpsConfigurator(new HttpsConfigurator(tls));
		s.http.createContext("/", s::handle);
		s.http.start();
		s.longConn = new LongConnServer(s);
		s.longConn.start();
		s.audio = new AudioRelay(s);
		s.audio.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		longConn.stop();
		audio.stop();
	}

	public static void main(String[] args) throws Exception {
		start(args[0]);
		System.out.println("stub server running, data " + args[0]);
		Thread.currentThread().join();
	}

	public synchronized Account addAccount(String account, String password, String nickName, int identity) {
		Account a = new Account();
		a.id = nextId++;
		a.account = account;
		a.password = password;
		a.nickName = nickName;
		a.identity = identity;
		a.token = UUID.randomUUID().toString();
		accounts.put(a.id, a);
		return a;
	}

	public synchronized Account account(String name) {
		for (Account a : accounts.values()) {
			if (a.account.equals(name)) {
				return a;
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), body;
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		if (path.equals(api.getPath()) && failing.contains(q.get("CMDId"))) {
			send(ex, 500, reply(-1, "服务器异常", "").getBytes(StandardCharsets.UTF_8));
			return;
		} else if (path.equals(api.getPath())) {
			JsonElement p = JsonParser.parseString(q.getOrDefault("JSon", "{}"));
			body = command(q.get("CMDId"), p.isJsonObject() ? p.getAsJsonObject() : new JsonObject());
		} else if (path.equals(news.getPath()) && failing.contains("news")) {
			send(ex, 500, new byte[0]);
			return;
		} else if (path.equals(news.getPath())) {
			body = news(Integer.parseInt(q.getOrDefault("page", "1")));
		} else if (path.equals("/download/" + data.getAsJsonObject("version").get("file").getAsString())) {
			byte[] b = new byte[data.getAsJsonObject("version").get("size").getAsInt()];
			for (int i = 0; i < b.length; i++) {
				b[i] = (byte) i;
			}
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			if (chunked) {
				ex.sendResponseHeaders(200, 0);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(b);
				}
				return;
			}
			send(ex, 200, b);
			return;
		} else {
			send(ex, 404, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, byte[] b) throws IOException {
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static String reply(int code, String des, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("Code", code);
		o.addProperty("Des", des);
		o.addProperty("Data", String.valueOf(data));
		return o.toString();
	}

	private static int num(JsonObject p, String key) {
		return p.has(key) ? p.get(key).getAsInt() : 0;
	}

	private static String str(JsonObject p, String key) {
		return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : "";
	}

	/** Items pageIndex (from 1) of pageSize; none past the end. */
	private static JsonArray page(List<JsonObject> all, int size, int index) {
		JsonArray a = new JsonArray();
		for (int i = Math.max(0, (index - 1) * size); i < all.size() && i < index * size; i++) {
			a.add(all.get(i));
		}
		return a;
	}

	private List<JsonObject> items(String section) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray(section)) {
			l.add(e.getAsJsonObject().deepCopy());
		}
		return l;
	}

	private JsonObject analyst(int id) {
		for (JsonObject a : items("analysts")) {
			if (num(a, "id") == id) {
				return a;
			}
		}
		return null;
	}

	/** The account as the visitor (10014) or the login/register reply reads it. */
	private static String user(Account a, boolean visitor) {
		JsonObject o = new JsonObject();
		o.addProperty(visitor ? "UserId" : "id", a.id);
		o.addProperty(visitor ? "Token" : "token", a.token);
		o.addProperty(visitor ? "UserName" : "nickName", a.nickName);
		o.addProperty(visitor ? "Password" : "account", visitor ? a.password : a.account);
		o.addProperty(visitor ? "Identity" : "identity", a.identity);
		JsonArray r = new JsonArray();
		r.add(o);
		return r.toString();
	}

	synchronized String command(String cmd, JsonObject p) {
		switch (cmd == null ? "" : cmd) {
		case "10014": { // visitor: a new one each call
			Account a = addAccount("", String.valueOf(100000 + (int) (Math.random() * 900000)), "", 2);
			a.account = a.nickName = "游客" + a.id;
			return user(a, true);
		}
		case "10008": { // login
			Account a = account(str(p, "UserName"));
			if (a == null || !a.password.equals(str(p, "Password"))) {
				return reply(-110, "账号或密码错误", "");
			}
			a.token = UUID.randomUUID().toString();
			return user(a, false);
		}
		case "10007": { // register
			if (account(str(p, "UserName")) != null) {
				return reply(-241, "该账号已经存在", "");
			}
			return user(addAccount(str(p, "UserName"), str(p, "Password"), str(p, "UserName"), 1), false);
		}
		case "10009": { // logout
			Account a = accounts.get(num(p, "UserId"));
			if (a == null) {
				return reply(-1, "用户不存在", "");
			}
			a.token = null;
			return reply(0, "注销成功", "");
		}
		case "31180": { // live list, one analyst's (AnalystsId) or all
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : items("lives")) {
				JsonObject a = analyst(num(o, "analystId"));
				if (num(p, "AnalystsId") == 0 || num(p, "AnalystsId") == num(o, "analystId")) {
					o.addProperty("analystNickName", str(a, "nickName"));
					o.addProperty("analystHeadImgUrl", str(a, "headImageUrl"));
					o.addProperty("analystOrgImgUrl", str(a, "orgImageUrl"));
					l.add(o);
				}
			}
			return page(l, num(p, "PageSize"), num(p, "PageIndex")).toString();
		}
		case "90360": // forecast list, newest first
		case "90362": { // forecast detail
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : items("forecasts")) {
				JsonObject a = analyst(num(o, "analystId"));
				if (cmd.equals("90362") ? num(p, "Id") == num(o, "id") : num(p, "OwnerId") == 0 || num(p, "OwnerId") == num(o, "analystId")) {
					o.addProperty("analystName", str(a, "nickName"));
					o.addProperty("headImageUrl", str(a, "headImageUrl"));
					o.addProperty("praise", praises.get(num(o, "id")));
					l.add(o);
				}
			}
			l.sort((x, y) -> Long.compare(y.get("addTime").getAsLong(), x.get("addTime").getAsLong()));
			if (cmd.equals("90362")) {
				return l.isEmpty() ? reply(-1, "解盘不存在", "") : page(l, 1, 1).toString();
			}
			return page(l, num(p, "PageSize"), num(p, "PageIndex")).toString();
		}
		case "31123": { // praise a forecast (LiveYcId)
			Integer n = praises.get(num(p, "LiveYcId"));
			if (n == null) {
				return reply(-1, "解盘不存在", "");
			}
			praises.put(num(p, "LiveYcId"), n + 1);
			return reply(0, "点赞成功", n + 1);
		}
		case "90390": { // analyst square: category (0 = all) and name query
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : items("analysts")) {
				if ((num(p, "Categroy") == 0 || num(p, "Categroy") == num(a, "category")) && str(a, "nickName").contains(str(p, "KeyQuery"))) {
					l.add(a);
				}
			}
			return page(l, num(p, "PageSize"), num(p, "PageIndex")).toString();
		}
		case "50075": // follow
		case "50095": { // unfollow
			if (!accounts.containsKey(num(p, "OwnerId")) || analyst(num(p, "AttentionId")) == null) {
				return reply(-1, "用户或分析师不存在", "");
			}
			if (!follows.containsKey(num(p, "OwnerId"))) {
				follows.put(num(p, "OwnerId"), new LinkedHashSet<Integer>());
			}
			Set<Integer> s = follows.get(num(p, "OwnerId"));
			if (cmd.equals("50075") ? !s.add(num(p, "AttentionId")) : !s.remove(num(p, "AttentionId"))) {
				return reply(-1, cmd.equals("50075") ? "已关注" : "未关注", "");
			}
			return reply(0, cmd.equals("50075") ? "关注成功" : "取消关注成功", "");
		}
		case "50060": { // followed analysts as FansInfo
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (int id : follows.getOrDefault(num(p, "OwnerId"), new LinkedHashSet<Integer>())) {
				JsonObject a = analyst(id), f = new JsonObject();
				if (str(a, "nickName").contains(str(p, "Query"))) {
					f.addProperty("UId", id);
					f.addProperty("NickName", str(a, "nickName"));
					f.addProperty("HeadImg", str(a, "headImageUrl"));
					f.addProperty("Intro", str(a, "intro"));
					f.addProperty("IsAnalyst", 1);
					int fans = 0;
					for (Set<Integer> s : follows.values()) {
						fans += s.contains(id) ? 1 : 0;
					}
					f.addProperty("FollowCount", fans);
					l.add(f);
				}
			}
			return page(l, num(p, "PageSize"), num(p, "PageIndex")).toString();
		}
		case "90320": { // version: newer when the data's versionDesNo is above the app's
			JsonObject v = data.getAsJsonObject("version").deepCopy(), r = new JsonObject();
			boolean newer = v.get("versionDesNo").getAsInt() > num(p, "VersionDesNo");
			r.addProperty("nature", newer ? v.get("nature").getAsInt() : 0);
			r.addProperty("versionNo", newer ? str(v, "versionNo") : str(p, "VersionNo"));
			r.addProperty("versionDesNo", newer ? str(v, "versionDesNo") : str(p, "VersionDesNo"));
			if (newer) {
				r.addProperty("description", str(v, "description"));
				r.add("publishTime", v.get("publishTime"));
				r.addProperty("downUrl", "https://" + api.getHost() + ":" + api.getPort() + "/download/" + str(v, "file"));
			}
			JsonArray a = new JsonArray();
			a.add(r);
			return a.toString();
		}
		default:
			return reply(-1, "未知命令 " + cmd, "");
		}
	}

	/** News feed page, newest first. */
	private synchronized String news(int page) {
		List<JsonObject> l = items("news");
		l.sort((x, y) -> Long.compare(y.get("timestamp").getAsLong(), x.get("timestamp").getAsLong()));
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		o.add("data", page(l, NEWS_PAGE_SIZE, page));
		return o.toString();
	}
}
