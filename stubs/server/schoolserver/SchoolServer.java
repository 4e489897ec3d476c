/*
 * SchoolServer: a small stand-in for the school's servers (accounts, data API, images and uploads,
 * app update, socket.io push), used for running and testing the parent app. State is in memory,
 * loaded at start from stubs/server/seed.json (dates there are day offsets from today). The app
 * reaches it as its HTTP proxy (http.proxyHost/http.proxyPort), so requests carry absolute URIs on
 * made-up hosts: everything is answered by path, whatever the host.
 * Test hook: POST /stub/send (from, to, content[, groupId]) plays a teacher or group member writing
 * to a parent, stores the message and pushes "chat/<to>" to every open socket.io session.
 */
package schoolserver;

import com.alibaba.fastjson.*;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.*;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.*;

public class SchoolServer {
	static final String JSON_CT = "application/json;charset=UTF-8", TEXT = "text/plain; charset=UTF-8";
	final JSONObject seed;
	final Map<String, JSONObject> users = new ConcurrentHashMap<>(), students = new LinkedHashMap<>(), teachers = new LinkedHashMap<>(),
			groups = new LinkedHashMap<>(), questions = new HashMap<>(), hws = new LinkedHashMap<>();
	final Map<String, String> tokens = new ConcurrentHashMap<>(), codes = new ConcurrentHashMap<>(), names = new HashMap<>(); // names: subject and knowledge ids
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final List<JSONObject> msgs = new ArrayList<>(); // oldest first; keys t teacher, p parent, s student, g group, from, c content, time
	final Map<String, Sess> sessions = new ConcurrentHashMap<>();
	final AtomicInteger seq = new AtomicInteger(100);
	HttpServer http;
	ExecutorService pool;

	@SuppressWarnings("serial")
	static class Sess extends LinkedBlockingQueue<String> { volatile long seen = System.currentTimeMillis(); } // socket.io session: packets to send

	public static void main(String[] args) throws Exception {
		SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("school.port", 18080));
		System.out.println("SchoolServer on 127.0.0.1:" + s.port() + " (use it as the HTTP proxy)");
		Thread.currentThread().join();
	}

	/** port 0 = any free one (see port()); binds system property school.host, default 127.0.0.1. */
	public static SchoolServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		SchoolServer s = new SchoolServer(loadSeed());
		s.http = HttpServer.create(new InetSocketAddress(System.getProperty("school.host", "127.0.0.1"), port), 50);
		s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "school-server"); t.setDaemon(true); return t; });
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); pool.shutdownNow(); }

	/** The file in system property school.seed (default stubs/server/seed.json), else /seed.json on the classpath. */
	static JSONObject loadSeed() throws IOException {
		Path f = Paths.get(System.getProperty("school.seed", "stubs/server/seed.json"));
		InputStream in = Files.exists(f) ? Files.newInputStream(f) : SchoolServer.class.getResourceAsStream("/seed.json");
		if (in == null) throw new FileNotFoundException(f.toAbsolutePath().toString());
		try (in) { return JSON.parseObject(new String(in.readAllBytes(), UTF_8), Feature.OrderedField); }
	}

	SchoolServer(JSONObject seed) throws IOException {
		this.seed = seed;
		Map.of("users", users, "students", students, "teachers", teachers, "groups", groups, "questions", questions).forEach((k, to) -> {
			for (Object o : seed.getJSONArray(k)) to.put(((JSONObject) o).getString("id"), (JSONObject) o);
		});
		for (Object x : seed.getJSONArray("homework")) {
			JSONArray a = (JSONArray) x;
			while (a.size() < 12) a.add(null);
			hws.put(a.getString(0), o("id", a.get(0), "student", a.get(1), "type", a.get(2), "subjectId", a.get(3), "day", a.get(4), "status", a.get(5),
					"kid", a.get(6), "q", a.get(7), "a", a.get(8), "img", a.get(9), "ansImg", a.get(10), "uImg", a.get(11)));
		}
		for (Object o : seed.getJSONArray("subjects")) names.put(((JSONObject) o).getString("id"), ((JSONObject) o).getString("name"));
		for (Object o : seed.getJSONObject("kps").values()) for (Object k : (JSONArray) o) names.put(((JSONArray) k).getString(0), ((JSONArray) k).getString(1));
		long now = System.currentTimeMillis();
		for (Object o : seed.getJSONArray("messages")) {
			JSONObject m = ((JSONObject) o).clone();
			m.put("time", now - m.getLongValue("ago") * 60000);
			msgs.add(m);
		}
		msgs.sort(Comparator.comparingLong(m -> m.getLongValue("time")));
		Matcher m = Pattern.compile("[\\w-]+/[\\w-]+\\.(png|jpg)").matcher(JSON.toJSONString(seed)); // seed image paths ("dir/name.png", also inside URLs) -> generated pictures
		while (m.find()) if (!files.containsKey(m.group())) files.put(m.group(), picture(m.group()));
	}

	static byte[] picture(String path) throws IOException {
		boolean big = !path.startsWith("head/");
		int w = big ? 320 : 96, h = big ? 240 : 96, c = path.hashCode();
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color((c & 0x7f7f7f) | 0x404040)); g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE); g.fillOval(w / 4, h / 4, w / 2, h / 2); g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(im, path.endsWith(".jpg") ? "jpg" : "png", b);
		return b.toByteArray();
	}

	// ---- HTTP plumbing

	void handle(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "/" : uri.getPath();
			Map<String, String> p = new HashMap<>();
			List<Object[]> parts = new ArrayList<>();
			form(uri.getRawQuery(), "[&?]", p); // "?token=" may be appended to a URL that has a query already
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/socket.io")) { socketIo(ex, p, body); return; }
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("multipart/")) multipart(body, ct, p, parts); else form(new String(body, UTF_8), "&", p);
			Object r = null;
			int code = 200;
			if (path.startsWith("/api/m/")) r = api(path.substring(7), p);
			else if (path.equals("/app/version.json")) {
				JSONObject v = seed.getJSONObject("version");
				r = o("android_p", o("description", v.get("description"), "releasetime", date(v.getIntValue("releaseDay")), "url", v.get("url"), "version", v.get("version")));
			} else if (path.equals("/app/parent.apk")) { send(ex, 200, "application/vnd.android.package-archive", ("stand-in parent app " + seed.getJSONObject("version").get("version")).getBytes(UTF_8)); return; }
			else if (path.equals("/app_upload.do")) r = upload(parts);
			else if (path.equals("/stub/send")) { r = stubSend(p); code = ((JSONObject) r).getBooleanValue("ok") ? 200 : 400; }
			else {
				String k = path.substring(1);
				byte[] f = files.get(k);
				for (String key : files.keySet()) if (f == null && k.endsWith("/" + key)) f = files.get(key);
				if (f == null) send(ex, 404, TEXT, ("not found: " + path).getBytes(UTF_8));
				else send(ex, 200, k.endsWith(".png") ? "image/png" : k.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream", f);
				return;
			}
			if (r == null) { r = err("100001", "接口不存在"); code = 404; }
			send(ex, code, JSON_CT, JSON.toJSONString(r, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF_8));
		} catch (Throwable e) {
			if (!(e instanceof InterruptedException)) e.printStackTrace(); // a long-poll cut by stop() is no fault
			try { send(ex, 500, TEXT, String.valueOf(e).getBytes(UTF_8)); } catch (Exception ignored) { }
		} finally { ex.close(); }
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}

	static void form(String s, String sep, Map<String, String> p) {
		if (s != null && !s.isEmpty()) for (String kv : s.split(sep)) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)).trim());
		}
	}

	static String dec(String s) { try { return URLDecoder.decode(s, UTF_8); } catch (RuntimeException e) { return s; } }

	/** multipart/form-data (handled as ISO-8859-1 text, byte for byte): fields into p, files into parts as {filename, bytes}. */
	static void multipart(byte[] body, String ct, Map<String, String> p, List<Object[]> parts) {
		String b = new String(body, ISO_8859_1), sep = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (int i = b.indexOf(sep), he, next; i >= 0 && (he = b.indexOf("\r\n\r\n", i)) > 0 && (next = b.indexOf(sep, he)) > 0; i = next) {
			String h = new String(b.substring(i, he).getBytes(ISO_8859_1), UTF_8), name = attr(h, "name"), fn = attr(h, "filename");
			byte[] data = b.substring(he + 4, Math.max(he + 4, next - 2)).getBytes(ISO_8859_1);
			if (fn != null) parts.add(new Object[]{fn, data}); else if (name != null) p.put(name, new String(data, UTF_8).trim());
		}
	}

	static String attr(String h, String a) {
		Matcher m = Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(h);
		return m.find() ? m.group(1) : null;
	}

	// ---- helpers

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		return j;
	}

	static JSONObject env(String code, String msg, Object body) { return o("head", o("statusCode", code, "msg", msg), "body", body); }
	static JSONObject ok(Object body) { return env("000000", "", body); }
	static JSONObject err(String code, String msg) { return env(code, msg, null); }
	static String s(Map<String, String> p, String k) { return p.getOrDefault(k, ""); }
	static boolean blank(String s) { return s == null || s.trim().isEmpty(); }
	static String date(int offset) { return LocalDate.now().plusDays(offset).toString(); }
	static int num(String s, int d) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; } }
	static double r1(double d) { return Math.round(d * 10) / 10.0; }

	/** "2026-12-5" (any separators) -> date; blank or unreadable -> null. */
	static LocalDate day(String s) {
		String[] a = s == null ? new String[0] : s.trim().split("\\D+");
		try { return LocalDate.of(num(a[0], 0), num(a[1], 0), num(a[2], 0)); } catch (Exception e) { return null; }
	}

	JSONObject user(String key, String val) {
		for (JSONObject u : users.values()) if (val != null && val.equals(u.getString(key))) return u;
		return null;
	}

	/** A person by id (account or teacher), with name and headUrl. */
	JSONObject who(String id) {
		JSONObject u = users.get(id);
		return u != null ? u : teachers.getOrDefault(id, o("name", id, "headUrl", seed.getString("defaultHead")));
	}

	String login(JSONObject u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.getString("id"));
		return t;
	}

	String sms(String mobile) {
		String c = String.format("%06d", new SecureRandom().nextInt(1000000));
		codes.put(mobile, c);
		System.out.println("SMS to " + mobile + ": 验证码 " + c);
		return c;
	}

	boolean useCode(String mobile, String code) { return code != null && codes.remove(mobile, code); }

	List<String> kids(JSONObject u) {
		JSONArray a = u.getJSONArray("children");
		return a == null ? List.of() : a.toJavaList(String.class);
	}

	List<String> classOf(JSONObject child) {
		List<String> r = new ArrayList<>();
		for (JSONObject s : students.values()) if (s.get("classId").equals(child.get("classId"))) r.add(s.getString("id"));
		return r;
	}

	/** Column i of a student's stats row for a knowledge point (see seed "_stats"); null if none. */
	Double stat(String sid, String kid, int i) {
		JSONObject s = seed.getJSONObject("stats").getJSONObject(sid);
		return s == null || s.getJSONArray(kid) == null ? null : s.getJSONArray(kid).getDouble(i);
	}

	Double videoTime(String sid, int daysAgo) {
		JSONArray a = seed.getJSONObject("videoTimes").getJSONArray(sid);
		return a == null || daysAgo >= a.size() ? null : a.getDouble(daysAgo);
	}

	static double avg(Collection<String> ids, Function<String, Double> f) {
		double sum = 0; int n = 0;
		for (String id : ids) { Double d = f.apply(id); if (d != null) { sum += d; n++; } }
		return n == 0 ? 0 : sum / n;
	}

	/** Page _index (1-based) of _size, counted from the newest end of an oldest-first list; the page stays oldest first. */
	static <T> List<T> newestPage(List<T> asc, Map<String, String> p) {
		int size = Math.max(1, num(p.get("_size"), 10)), to = asc.size() - (Math.max(1, num(p.get("_index"), 1)) - 1) * size;
		return to <= 0 ? List.of() : asc.subList(Math.max(0, to - size), to);
	}

	static JSONArray imgs(JSONArray paths) {
		JSONArray r = new JSONArray();
		if (paths != null) for (Object x : paths) r.add(o("path", x, "cover", "thumb/" + x)); // cover: a thumbnail path, served as the same picture
		return r;
	}

	static boolean correct(JSONObject q, String ua) {
		if (ua == null) return false;
		String a = q.getString("answer").trim(), u = ua.trim();
		if (q.getIntValue("codeId") == 353) { a = sorted(a); u = sorted(u); }
		return a.equalsIgnoreCase(u);
	}

	static String sorted(String s) {
		char[] c = s.toUpperCase().replaceAll("[^A-Z]", "").toCharArray();
		Arrays.sort(c);
		return new String(c);
	}

	/** Right rate in percent, from the child's answers; "" when not done. */
	String rate(JSONObject h) {
		JSONArray q = h.getJSONArray("q"), a = h.getJSONArray("a");
		if (h.getIntValue("status") == 1 || a == null || q.isEmpty()) return "";
		int right = 0;
		for (int i = 0; i < q.size(); i++) if (correct(questions.get(q.getString(i)), i < a.size() ? a.getString(i) : null)) right++;
		return String.valueOf(Math.round(100.0 * right / q.size()));
	}

	// ---- the data API (/api/m/...)

	synchronized Object api(String n, Map<String, String> p) {
		String m = s(p, "mobile");
		JSONObject u = users.get(tokens.getOrDefault(s(p, "token"), ""));
		switch (n) {
			case "login.html":
				u = user("loginName", p.get("userid"));
				if (u == null) u = user("mobile", p.get("userid"));
				if (u == null || !u.get("password").equals(p.get("passwd"))) return err("100001", "用户名或密码错误");
				return ok(o("token", login(u), "userType", u.get("userType")));
			case "ucent/sendCode.html":
				return user("mobile", m) == null ? err("100001", "该手机号未注册") : ok(o("code", sms(m)));
			case "ucent/resetPasswdByMobileCode.html":
				u = user("mobile", p.get("userid"));
				if (u == null || blank(p.get("newPasswd"))) return err("100001", u == null ? "该手机号未注册" : "新密码不能为空");
				if (!useCode(u.getString("mobile"), p.get("code"))) return err("100003", "验证码错误");
				u.put("password", p.get("newPasswd"));
				return env("000000", "密码修改成功", null);
			case "ucent/registCode.html":
			case "ucent/findPsdCode.html": {  // plain JSON {isOk, msg}
				boolean reg = n.contains("regist");
				if (m.isEmpty() || reg == (user("mobile", m) != null)) return o("isOk", reg ? 0 : 2, "msg", reg ? "该手机号已注册" : "该手机号未注册");
				sms(m);
				return o("isOk", 1);
			}
			case "ucent/regist.html":
			case "ucent/findPsd.html": {  // loginName (= the mobile), password, code -> {isOk, token | msg}
				String mob = s(p, "loginName");
				boolean reg = n.contains("regist");
				u = user("mobile", mob);
				if (reg ? u != null || user("loginName", mob) != null : u == null) return o("isOk", 0, "msg", reg ? "该手机号已注册" : "该手机号未注册");
				if (blank(p.get("password"))) return o("isOk", 0, "msg", "密码不能为空");
				if (!useCode(mob, p.get("code"))) return o("isOk", 0, "msg", "验证码错误");
				if (reg) {
					u = o("id", "u" + seq.incrementAndGet(), "userType", "3", "loginName", mob, "mobile", mob, "name", "家长" + mob.substring(Math.max(0, mob.length() - 4)),
							"headUrl", seed.get("defaultHead"), "children", new JSONArray());
					users.put(u.getString("id"), u);
				}
				u.put("password", p.get("password"));
				return o("isOk", 1, "token", login(u));
			}
			default:
				if (u == null) return err("100002", "登录已过期,请重新登录");
		}
		String uid = u.getString("id"), cid = u.getString("current");
		JSONObject child = cid == null ? null : students.get(cid);
		JSONArray r = new JSONArray();
		List<JSONObject> l = new ArrayList<>();
		switch (n) {
			case "common/queryUserInfo.html":
				return ok(o("userId", uid, "userName", u.get("name"), "headUrl", u.get("headUrl")));
			case "ucent/setHeadUrl.html":
				if (blank(p.get("headUrl"))) return err("100001", "头像地址不能为空");
				u.put("headUrl", p.get("headUrl"));
				return env("000000", "头像设置成功", null);
			case "parent/children.html":
				for (String s : kids(u)) r.add(o("id", s, "name", students.get(s).get("name"), "type", s.equals(cid) ? 1 : 0));
				return ok(r);
			case "parent/changeChild.html": {
				String c = s(p, "childId");
				if (!kids(u).contains(c)) return err("100004", "请选择要切换的孩子");
				u.put("current", c);
				return ok("已切换到" + students.get(c).get("name"));
			}
			case "statistic/subjectlist.html":
			case "common/querySchoolSubjectBase.html":
				for (JSONObject s : seed.getJSONArray("subjects").toJavaList(JSONObject.class))
					r.add(n.startsWith("stat") ? o("subjectId", s.get("id"), "subjectName", s.get("name")) : o("id", s.get("id"), "name", s.get("name")));
				return ok(r);
			case "statistic/workave.html":
			case "statistic/videodata.html": {  // class average over the child's class, grade average over all students
				JSONArray kps = seed.getJSONObject("kps").getJSONArray(s(p, "subjectId"));
				for (Object x : child == null || kps == null ? List.of() : kps) {
					String k = ((JSONArray) x).getString(0);
					if (stat(cid, k, 0) == null) continue;
					if (n.endsWith("workave.html"))
						r.add(o("kid", k, "knowledge", names.get(k), "rightRate", stat(cid, k, 0), "classRightRate", r1(avg(classOf(child), s -> stat(s, k, 0))),
								"gradeRightRate", (int) Math.round(avg(students.keySet(), s -> stat(s, k, 0)))));
					else
						r.add(o("kid", k, "knowledge", names.get(k), "videoRate", stat(cid, k, 1), "aveVideoRate", r1(avg(classOf(child), s -> stat(s, k, 1))),
								"videoNum", stat(cid, k, 2).intValue(), "videos", stat(cid, k, 3).intValue(), "answerNum", stat(cid, k, 4).intValue()));
				}
				return ok(r);
			}
			case "statistic/learnrecord.html": {  // newest day first
				JSONArray rows = seed.getJSONObject("learn").getJSONArray(String.valueOf(cid));
				List<JSONArray> days = rows == null ? new ArrayList<>() : rows.toJavaList(JSONArray.class);
				days.sort((a, b) -> b.getIntValue(0) - a.getIntValue(0));
				for (JSONArray a : days) {
					String d = date(a.getIntValue(0));
					r.add(o("id", cid + "-" + d, "statdate", d, "videoNum", a.get(1), "questionNum", a.get(2), "tikuNum", a.get(3), "workNum", a.get(4),
							"errorNum", a.get(5), "userId", cid, "schoolId", seed.get("schoolId")));
				}
				return ok(r);
			}
			case "statistic/videoClassave.html":  // the last 7 days, oldest first, "MM-dd"
				for (int i = 6; child != null && i >= 0; i--) {
					int k = i;
					r.add(o("statdate", date(-i).substring(5), "videoTime", Objects.requireNonNullElse(videoTime(cid, i), 0.0),
							"aveVideoTime", r1(avg(classOf(child), s -> videoTime(s, k)))));
				}
				return ok(r);
			case "leavemsg/teachers.html":
				for (JSONObject t : teachers.values())
					if (t.getJSONArray("students").contains(cid)) r.add(o("teacherId", t.get("id"), "teacherName", t.get("name"), "teacherHeadUrl", t.get("headUrl")));
				return ok(o("teacheres", r));
			case "leavemsg/privateMsgs.html": {  // the conversation of this parent and teacherId about studentId
				String s = blank(p.get("studentId")) ? cid : p.get("studentId");
				for (JSONObject x : msgs) if (uid.equals(x.get("p")) && s(p, "teacherId").equals(x.get("t")) && Objects.equals(s, x.get("s"))) l.add(x);
				for (JSONObject x : newestPage(l, p))
					r.add(o("content", x.get("c"), "crTime", x.get("time"), "headUrl", who(x.getString("from")).get("headUrl"), "myFlag", uid.equals(x.get("from"))));
				return ok(r);
			}
			case "leavemsg/sendPrivateMsg.html": {
				String t = s(p, "leaveUserId");
				if (!teachers.containsKey(t) || child == null || blank(p.get("content")))
					return err("100001", child == null ? "请选择孩子" : blank(p.get("content")) ? "消息内容不能为空" : "老师不存在");
				msgs.add(o("t", t, "p", uid, "s", cid, "from", uid, "c", p.get("content"), "time", System.currentTimeMillis()));
				return ok(null);
			}
			case "leavemsg/groupMsgs.html":
			case "leavemsg/sendGroupChatMsg.html": {
				JSONObject g = groups.get(s(p, "groupId"));
				if (g == null || !g.getJSONArray("members").contains(uid)) return err("100001", "群组不存在");
				if (n.contains("send")) {
					if (blank(p.get("content"))) return err("100001", "消息内容不能为空");
					msgs.add(o("g", g.get("id"), "from", uid, "c", p.get("content"), "time", System.currentTimeMillis()));
					return ok(null);
				}
				for (JSONObject x : msgs) if (g.get("id").equals(x.get("g"))) l.add(x);
				for (JSONObject x : newestPage(l, p)) {
					JSONObject w = who(x.getString("from"));
					r.add(o("content", x.get("c"), "createTime", x.get("time"), "myFlag", uid.equals(x.get("from")), "fromUserName", w.get("name"), "fromUserHeadUrl", w.get("headUrl")));
				}
				return ok(r);
			}
			case "leavemsg/recentTalk.html": {  // a row per group of the parent and per (teacher, child) conversation, newest first
				Map<String, JSONObject> talks = new LinkedHashMap<>();
				for (JSONObject g : groups.values())
					if (g.getJSONArray("members").contains(uid))
						talks.put("g" + g.get("id"), o("groupFlag", true, "groupId", g.get("id"), "groupName", g.get("name"), "groupHeadUrl", g.get("headUrl"), "lastMsg", "", "t", 0L));
				for (JSONObject x : msgs) {
					JSONObject row = talks.get("g" + x.get("g")), t = teachers.get(x.getString("t"));
					if (t != null && uid.equals(x.get("p")))
						talks.put(x.get("t") + "/" + x.get("s"), row = o("groupFlag", false, "toUserId", t.get("id"), "toUserName", t.get("name"), "toUserHeadUrl", t.get("headUrl"), "studentId", x.get("s")));
					if (row != null) { row.put("lastMsg", x.get("c")); row.put("t", x.get("time")); }
				}
				l.addAll(talks.values());
				l.sort((a, b) -> Long.compare(b.getLongValue("t"), a.getLongValue("t")));
				for (JSONObject x : l) { x.remove("t"); r.add(x); }
				return ok(r);
			}
			case "homework/p/todayHomeworkList.html":
				for (JSONObject h : hws.values())
					if (h.get("student").equals(cid) && h.getIntValue("day") == 0)
						r.add(o("hwId", h.get("id"), "type", h.get("type"), "subjectName", names.get(h.getString("subjectId")), "status", h.get("status"), "rightRate", rate(h)));
				return ok(r);
			case "homework/p/previousHomeworkList.html": {  // before today, newest first; start/end like "2026-12-5"
				String sub = s(p, "subjectId");
				LocalDate from = day(p.get("start")), to = day(p.get("end")), today = LocalDate.now();
				for (JSONObject h : hws.values()) {
					LocalDate d = today.plusDays(h.getIntValue("day"));
					if (h.get("student").equals(cid) && d.isBefore(today) && (sub.isEmpty() || sub.equals(h.get("subjectId")))
							&& (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) l.add(h);
				}
				l.sort((a, b) -> b.getIntValue("day") - a.getIntValue("day"));
				int size = Math.max(1, num(p.get("_size"), 20)), start = Math.min(l.size(), (Math.max(1, num(p.get("_index"), 1)) - 1) * size);
				for (JSONObject h : l.subList(start, Math.min(start + size, l.size())))
					r.add(o("hwId", h.get("id"), "type", h.get("type"), "subjectName", names.get(h.getString("subjectId")), "knowledge", names.get(h.getString("kid")),
							"startTime", date(h.getIntValue("day")), "rightRate", rate(h), "status", h.get("status"), "statusDesc", h.getIntValue("status") == 1 ? "未交" : "已交"));
				return ok(r);
			}
			case "homework/p/examHomeworkDetail.html":
			case "homework/p/imageHomeworkDetail.html": {
				JSONObject h = hws.get(s(p, "hwId"));
				if (h == null || !h.get("student").equals(cid)) return err("100005", "作业不存在");
				JSONObject d = o("endTime", date(h.getIntValue("day") + 1)), ui = h.getJSONObject("uImg");
				if (n.contains("image")) {
					d.put("contentImageList", imgs(h.getJSONArray("img")));
					d.put("answerImageList", imgs(h.getJSONArray("ansImg")));
				}
				JSONArray q = h.getJSONArray("q"), a = h.getJSONArray("a");
				for (int i = 0; i < q.size(); i++) {
					JSONObject qq = questions.get(q.getString(i));
					String ua = a == null ? null : a.getString(i);
					r.add(o("content", qq.get("content"), "answer", qq.get("answer"), "codeId", qq.get("codeId"), "userAnswer", o("userAnswer", ua, "correct", correct(qq, ua)),
							"imageList", ui == null ? null : imgs(ui.getJSONArray(q.getString(i))))); // no answer pictures at all: null
				}
				d.put("exams", r);
				return ok(d);
			}
			default:
				return null;
		}
	}

	// ---- uploads, apk, test hook

	JSONArray upload(List<Object[]> parts) {
		JSONArray r = new JSONArray();
		for (Object[] f : parts) {
			String fn = (String) f[0], path = "upload/" + seq.incrementAndGet() + "." + (fn.matches(".*\\.\\w{1,5}") ? fn.replaceAll(".*\\.", "").toLowerCase() : "jpg");
			byte[] data = (byte[]) f[1];
			files.put(path, data);
			BufferedImage im = null;
			try { im = ImageIO.read(new ByteArrayInputStream(data)); } catch (Exception ignored) { }
			r.add(o("status", true, "msg", path, "width", im == null ? "0" : "" + im.getWidth(), "height", im == null ? "0" : "" + im.getHeight()));
		}
		if (r.isEmpty()) r.add(o("status", false, "msg", "没有上传文件"));
		return r;
	}

	/** POST /stub/send from=<teacherId | member id> to=<parent id> content=..[&groupId=..]: store the message, push "chat/<to>". */
	synchronized JSONObject stubSend(Map<String, String> p) {
		String from = s(p, "from"), to = s(p, "to"), gid = s(p, "groupId"), c = p.get("content");
		JSONObject parent = users.get(to), sender = who(from), g = groups.get(gid);
		if (blank(c) || parent == null) return o("ok", false, "msg", "need content and to=<parent id>");
		if (gid.isEmpty() ? !teachers.containsKey(from) || parent.get("current") == null : g == null)
			return o("ok", false, "msg", gid.isEmpty() ? "from must be a teacher id, and the parent needs a current child" : "unknown groupId");
		long now = System.currentTimeMillis();
		msgs.add(gid.isEmpty() ? o("t", from, "p", to, "s", parent.get("current"), "from", from, "c", c, "time", now) : o("g", gid, "from", from, "c", c, "time", now));
		JSONObject notf = o("pushType", gid.isEmpty() ? 2 : 3, "studentId", parent.getString("current"), "sendUserId", from, "sendUserName", sender.get("name"),
				"sendUserTitle", sender.get("name") + "发来一条消息", "content", c, "groupId", gid, "groupName", g == null ? "" : g.get("name"));
		String packet = "42" + JSON.toJSONString(List.of("chat/" + to, notf.toJSONString()));
		// Stale sessions are dropped only here, when a test message is sent, after 90000 ms
		// without a request. A real engine.io server closes a session itself when no ping arrives
		// within pingInterval plus pingTimeout.
		sessions.values().removeIf(q -> now - q.seen > 90000);
		sessions.values().forEach(q -> q.add(packet));
		return o("ok", true, "event", "chat/" + to, "sessions", sessions.size(), "notf", notf);
	}

	// ---- socket.io: engine.io protocol 3, long-polling only

	void socketIo(HttpExchange ex, Map<String, String> p, byte[] body) throws Exception {
		String sid = p.get("sid");
		if (sid == null) {  // handshake: open packet, then socket.io CONNECT of the default namespace
			sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, new Sess());
			String open = "0" + JSON.toJSONString(o("sid", sid, "upgrades", new JSONArray(), "pingInterval", 25000, "pingTimeout", 60000));
			send(ex, 200, TEXT, payload(List.of(open, "40")));
			return;
		}
		Sess q = sessions.get(sid);
		if (q == null) { send(ex, 400, JSON_CT, "{\"code\":1,\"message\":\"Session ID unknown\"}".getBytes(UTF_8)); return; }
		q.seen = System.currentTimeMillis();
		if ("POST".equals(ex.getRequestMethod())) {
			for (String pk : packets(body)) {
				if (pk.startsWith("2")) q.add("3" + pk.substring(1));  // ping -> pong
				if (pk.equals("1")) sessions.remove(sid);
			}
			send(ex, 200, "text/html", "ok".getBytes(UTF_8));
			return;
		}
		List<String> out = new ArrayList<>();
		String first = q.poll(20, TimeUnit.SECONDS);
		if (first == null) out.add("6"); else { out.add(first); q.drainTo(out); }
		q.seen = System.currentTimeMillis();
		send(ex, 200, TEXT, payload(out));
	}

	/** Text payload "<length>:<packet>...". Non-ASCII (only inside JSON strings) is \\u-escaped, so lengths agree in chars and bytes. */
	static byte[] payload(List<String> packets) {
		StringBuilder b = new StringBuilder();
		for (String pk : packets) {
			StringBuilder a = new StringBuilder();
			for (char c : pk.toCharArray()) a.append(c < 127 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
			b.append(a.length()).append(':').append(a);
		}
		return b.toString().getBytes(UTF_8);
	}

	/** Client packets: the binary payload that client posts (0|1, length digits, 0xFF, data) or text "<len>:<packet>". */
	static List<String> packets(byte[] b) {
		List<String> r = new ArrayList<>();
		boolean bin = b.length > 0 && (b[0] == 0 || b[0] == 1);
		String s = bin ? null : new String(b, UTF_8);
		for (int i = 0, len, end; bin ? i < b.length : i < s.length(); i = end) {
			if (bin) {
				boolean text = b[i++] == 0;
				for (len = 0; i < b.length && b[i] != (byte) 0xFF; ) len = len * 10 + b[i++];
				end = Math.min(b.length, ++i + len);
				// A binary packet (type byte 1) is skipped over and dropped in this stub. A real
				// engine.io server hands it on as a binary message.
				if (text) r.add(new String(b, i, end - i, UTF_8));
			} else {
				int c = s.indexOf(':', i);
				if (c < 0) break;
				end = Math.min(s.length(), c + 1 + num(s.substring(i, c), 0));
				r.add(s.substring(c + 1, end));
			}
		}
		return r;
	}
}
