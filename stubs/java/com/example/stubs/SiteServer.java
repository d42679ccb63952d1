/*
 * Replaces the resource site's web handlers (appHandler.ashx, /app/activity/*.ashx, the resource
 * pages of ActivityCatetory.aspx, skin pictures, avatars and file downloads) that the app asks on its fixed hosts. An in-process HTTP server on
 * 127.0.0.1 that the JVM's http.proxyHost/http.proxyPort point every host at; it answers each
 * (absolute-URI) request by its path, filtering and paging stubs/data/site.xml, and keeps
 * registered users, password changes and feedback in memory while it runs.
 */
package com.example.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class SiteServer {
	private static final int PAGE_SIZE = 10;
	private static HttpServer server;
	private static final Map<String, List<Map<String, String>>> data = new HashMap<>();
	/** Feedback received, "type: content" each. */
	public static final List<String> FEEDBACK = Collections.synchronizedList(new ArrayList<String>());

	private SiteServer() {
	}

	/** Starts the server once, points the JVM's HTTP proxy at it and returns its port. */
	public static synchronized int start() {
		try {
			if (server == null) {
				load();
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/", SiteServer::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "SiteServer");
					t.setDaemon(true);
					return t;
				}));
				server.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		return port;
	}

	/** Each element of site.xml becomes a row of its tag: its attributes, and its text as "text". */
	private static void load() throws Exception {
		try (InputStream in = SiteServer.class.getResourceAsStream("/site.xml")) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				Map<String, String> row = new HashMap<>();
				NamedNodeMap attrs = n.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++)
					row.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
				row.put("text", n.getTextContent());
				data.computeIfAbsent(n.getNodeName(), k -> Collections.synchronizedList(new ArrayList<>())).add(row);
			}
		}
	}

	private static List<Map<String, String>> rows(String tag) {
		return data.getOrDefault(tag, Collections.emptyList());
	}

	private static Map<String, String> find(String tag, String key, String value) {
		synchronized (rows(tag)) {
			for (Map<String, String> row : rows(tag))
				if (row.get(key).equals(value))
					return row;
		}
		return null;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			Map<String, String> q = form(uri.getRawQuery());
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
				q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
			switch (name) {
			case "apphandler.ashx":
				List<Map<String, String>> items = new ArrayList<>();
				for (Map<String, String> s : rows("slide"))
					items.add(map("img_url", s.get("img"), "img_linkurl", s.get("link"), "img_titlename", s.get("title")));
				send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(items));
				return;
			case "activityhander.ashx":
				resourceList(ex, q);
				return;
			case "activitycatetory.ashx":
				categories(ex, q.getOrDefault("key", ""));
				return;
			case "activityresdetailed.ashx":
				Map<String, String> r = find("res", "id", q.getOrDefault("rid", ""));
				xml(ex, "<Results>" + (r == null ? "" : el("Result", "Format", r.get("format"), "Title", r.get("title"),
						"ID", r.get("id"), "Dtime", r.get("time"), "Size", r.get("size"), "Source", r.get("source"),
						"Point", r.get("point"))) + "</Results>");
				return;
			case "activitycatetory.aspx":
				Map<String, String> page = find("res", "id", q.getOrDefault("id", ""));
				if (page != null) {
					resourcePage(ex, page);
					return;
				}
				break;
			case "activityarticlehandler.ashx":
				articles(ex, q);
				return;
			case "activitytkhander.ashx":
				question(ex, q);
				return;
			case "activitylogin.ashx":
			case "activityregister.ashx":
			case "activitypassword.ashx":
				user(ex, name, q);
				return;
			case "activitymessagehandler.ashx":
				String content = q.getOrDefault("content", "");
				if (content.isEmpty()) {
					xml(ex, message("0", "请填写建议内容"));
				} else {
					FEEDBACK.add(q.getOrDefault("type", "") + ": " + content);
					xml(ex, message("1", "提交成功，感谢您的建议"));
				}
				return;
			case "activitydown.ashx":
				down(ex, q);
				return;
			case "avatar.aspx":
				if (find("user", "id", q.getOrDefault("uid", "")) != null) {
					send(ex, 200, "image/png", png(path + q.get("uid"), 48, 48));
					return;
				}
				break;
			default:
				if (isPicture(path)) {
					boolean icon = path.startsWith("/skin/");
					send(ex, 200, "image/png", png(path, icon ? 48 : 320, icon ? 48 : 160));
					return;
				}
			}
			send(ex, 404, "text/plain", "not found: " + path);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	/** activityHander.ashx?p=N&action=...: the resources of a channel, grade, list type, search, category, province or year. */
	private static void resourceList(HttpExchange ex, Map<String, String> q) throws IOException {
		String action = q.getOrDefault("action", "");
		Predicate<Map<String, String>> filter;
		switch (action) {
		case "tp":
			filter = r -> r.get("type").equals(q.get("t"));
			break;
		case "grade":
			filter = r -> r.get("grade").equals(q.get("g"));
			break;
		case "search":
			filter = r -> r.get("title").contains(q.getOrDefault("key", ""));
			break;
		case "catetory":
			filter = r -> r.get("cat").startsWith(q.getOrDefault("key", ""));
			break;
		case "prv":
			filter = r -> r.get("prv").equals(q.get("diqu"));
			break;
		case "zhenti":
			filter = r -> r.get("year").equals(q.get("year"));
			break;
		default:
			filter = r -> Arrays.asList(r.get("lists").split(" ")).contains(action);
		}
		StringBuilder sb = new StringBuilder("<Results>");
		for (Map<String, String> r : page(rows("res"), filter, q.get("p")))
			sb.append(el("PageResult", "Res_ID", r.get("id"), "Res_Title", r.get("title"), "Res_Format", r.get("format"),
					"Res_Source", r.get("source"), "Res_Type", r.get("type"), "Res_Hits", r.get("hits"),
					"Res_Up_Time", r.get("time"), "Res_Size", r.get("size"), "Res_Point", r.get("point")));
		xml(ex, sb.append("</Results>").toString());
	}

	/** ActivityCatetory.aspx?id=N: the page that the resource detail shows, an HTML page of that resource. */
	private static void resourcePage(HttpExchange ex, Map<String, String> r) throws IOException {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(escape(r.get("title"))).append("</title></head><body><h1>").append(escape(r.get("title")))
				.append("</h1><ul>");
		String[] fields = { "格式", "format", "大小", "size", "来源", "source", "上传时间", "time", "下载扣点", "point" };
		for (int i = 0; i < fields.length; i += 2)
			sb.append("<li>").append(fields[i]).append("：").append(escape(r.get(fields[i + 1]))).append("</li>");
		send(ex, 200, "text/html; charset=utf-8", sb.append("</ul></body></html>").toString());
	}

	private static List<Map<String, String>> page(List<Map<String, String>> all, Predicate<Map<String, String>> filter,
			String p) {
		List<Map<String, String>> hits = new ArrayList<>();
		for (Map<String, String> r : all)
			if (filter.test(r))
				hits.add(r);
		int from = (p == null || p.isEmpty() ? 0 : Integer.parseInt(p) - 1) * PAGE_SIZE;
		return from >= hits.size() ? Collections.emptyList() : hits.subList(from, Math.min(from + PAGE_SIZE, hits.size()));
	}

	/** ActivityCatetory.ashx?action=getrescatetory&key=K: the children of K. */
	private static void categories(HttpExchange ex, String key) throws IOException {
		StringBuilder sb = new StringBuilder("<Results>");
		for (Map<String, String> c : rows("cat")) {
			String k = c.get("key");
			if (!parent(k).equals(key))
				continue;
			boolean hasChildren = false;
			for (Map<String, String> d : rows("cat"))
				hasChildren |= parent(d.get("key")).equals(k);
			sb.append(el("Result", "Childkey", k, "KeyName", c.get("name"), "ParentKey", key, "isch", hasChildren ? "1" : "0"));
		}
		xml(ex, sb.append("</Results>").toString());
	}

	private static String parent(String key) {
		return key.substring(0, key.length() - 2);
	}

	/** ActivityarticleHandler.ashx: mod=getlist&p=N, or mod=getdetail&rid&move=top|previous|next (within its cid). */
	private static void articles(HttpExchange ex, Map<String, String> q) throws IOException {
		StringBuilder sb = new StringBuilder("<Results>");
		List<Map<String, String>> all = rows("article");
		if ("getlist".equals(q.get("mod"))) {
			for (Map<String, String> a : page(all, a -> true, q.get("p")))
				sb.append(el("Result", "articleID", a.get("id"), "cid", a.get("cid"), "title", a.get("title"),
						"UpdateTime", a.get("time")));
		} else {
			Map<String, String> a = neighbour(all, q.getOrDefault("rid", ""), q.getOrDefault("move", "top"), "cid", null);
			if (a != null)
				sb.append(el("Result", "articleID", a.get("id"), "cid", a.get("cid"), "title", a.get("title"),
						"UpdateTime", a.get("time"), "Content", a.get("text")));
		}
		xml(ex, sb.append("</Results>").toString());
	}

	/**
	 * The row with that id for move top (or any other move), or the one before or after it among the rows
	 * whose group field equals group (the row's own value when group is null).
	 */
	private static Map<String, String> neighbour(List<Map<String, String>> all, String id, String move, String field,
			String group) {
		Map<String, String> row = null;
		for (Map<String, String> r : all)
			if (r.get("id").equals(id))
				row = r;
		int step = "next".equals(move) ? 1 : "previous".equals(move) ? -1 : 0;
		if (row == null || step == 0)
			return row;
		String g = group != null ? group : row.get(field);
		List<Map<String, String>> same = new ArrayList<>();
		for (Map<String, String> r : all)
			if (r.get(field).equals(g))
				same.add(r);
		int i = same.indexOf(row);
		return i < 0 || i + step < 0 || i + step >= same.size() ? null : same.get(i + step);
	}

	/**
	 * ActivityTKHander.ashx?mod=getdetail&ac&move&sub&rid[&p]: with ac=group, next and previous walk the
	 * questions of group sub from p (or rid); otherwise the question rid itself.
	 */
	private static void question(HttpExchange ex, Map<String, String> q) throws IOException {
		String rid = q.getOrDefault("rid", "");
		Map<String, String> x = "group".equals(q.get("ac"))
				? neighbour(rows("ques"), q.getOrDefault("p", rid), q.getOrDefault("move", "top"), "sub", q.get("sub"))
				: find("ques", "id", rid);
		xml(ex, "<Results>" + (x == null ? "" : el("ques", "title", x.get("title"), "paperID", x.get("id"),
				"Paper_Memo", x.get("memo"), "QuesAnswer", x.get("answer"), "Paper_UpdateTime", x.get("time"),
				"Knowledge", x.get("knowledge"), "leve", x.get("leve"), "typeName", x.get("type"))) + "</Results>");
	}

	/** ActivityLogin.ashx (GET userid=name, password), ActivityRegister.ashx, ActivityPassword.ashx (POST). */
	private static void user(HttpExchange ex, String handler, Map<String, String> q) throws IOException {
		String password = q.getOrDefault("password", "");
		Map<String, String> u;
		synchronized (rows("user")) {
			if (handler.equals("activitypassword.ashx")) {
				u = find("user", "id", q.getOrDefault("userid", ""));
				if (u == null || !u.get("password").equals(password)) {
					xml(ex, message("0", u == null ? "用户不存在" : "原密码错误"));
				} else if (q.getOrDefault("newpassword", "").isEmpty()) {
					xml(ex, message("0", "新密码不能为空"));
				} else {
					u.put("password", q.get("newpassword"));
					u.put("question", q.getOrDefault("question", ""));
					u.put("answer", q.getOrDefault("anser", ""));
					xml(ex, message("1", "密码修改成功，请重新登录"));
				}
				return;
			}
			if (handler.equals("activityregister.ashx")) {
				String name = q.getOrDefault("username", "").trim();
				if (name.isEmpty() || password.isEmpty()) {
					xml(ex, message("0", "用户名和密码不能为空"));
					return;
				}
				if (find("user", "name", name) != null) {
					xml(ex, message("0", "该用户名已被注册"));
					return;
				}
				int id = 0;
				for (Map<String, String> r : rows("user"))
					id = Math.max(id, Integer.parseInt(r.get("id")));
				u = map("id", Integer.toString(id + 1), "name", name, "password", password,
						"rname", name.substring(0, name.indexOf('@') < 0 ? name.length() : name.indexOf('@')), "level", "4");
				rows("user").add(u);
			} else {
				u = find("user", "name", q.getOrDefault("userid", ""));
				if (u == null || !u.get("password").equals(password)) {
					xml(ex, message("0", "用户名或密码错误"));
					return;
				}
			}
		}
		xml(ex, message("1", handler.equals("activitylogin.ashx") ? "登录成功" : "注册成功", "username", u.get("name"),
				"userID", u.get("id"), "userRName", u.get("rname"), "UserLevel", u.get("level")));
	}

	/** ActivityDown.ashx: action=DownChk&uid (may the user download), DownRes&ResID, DownPaper&ResID (the file). */
	private static void down(HttpExchange ex, Map<String, String> q) throws IOException {
		String action = q.getOrDefault("action", ""), id = q.getOrDefault("ResID", "");
		if (action.equals("DownChk")) {
			boolean known = find("user", "id", q.getOrDefault("uid", "")) != null;
			xml(ex, message(known ? "1" : "0", known ? "开始下载" : "用户不存在，请重新登录"));
			return;
		}
		Map<String, String> r = action.equals("DownRes") ? find("res", "id", id)
				: action.equals("DownPaper") ? find("ques", "id", id) : null;
		if (r == null) {
			send(ex, 404, "text/plain", "no file: " + id);
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String k : new String[] { "id", "title", "format", "size", "source", "time", "memo", "answer" })
			if (r.containsKey(k))
				sb.append(k).append(": ").append(r.get(k)).append("\r\n");
		send(ex, 200, "application/octet-stream", sb.toString());
	}

	/** Carousel pictures of the data, and skin/img/<format>.png for the formats of the data and doc. */
	private static boolean isPicture(String path) {
		if (find("slide", "img", path) != null)
			return true;
		if (!path.startsWith("/skin/img/") || !path.endsWith(".png"))
			return false;
		String format = path.substring(10, path.length() - 4);
		return format.equals("doc") || find("res", "format", format) != null;
	}

	/** A solid PNG whose colour follows from the name. */
	private static byte[] png(String name, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	private static String message(String state, String msg, String... more) {
		String[] kv = new String[more.length + 4];
		kv[0] = "state";
		kv[1] = state;
		kv[2] = "msg";
		kv[3] = msg;
		System.arraycopy(more, 0, kv, 4, more.length);
		return el("Message", kv);
	}

	private static String el(String tag, String... kv) {
		StringBuilder sb = new StringBuilder("<").append(tag).append('>');
		for (int i = 0; i < kv.length; i += 2)
			sb.append('<').append(kv[i]).append('>').append(escape(kv[i + 1])).append("</").append(kv[i]).append('>');
		return sb.append("</").append(tag).append('>').toString();
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void xml(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body);
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
