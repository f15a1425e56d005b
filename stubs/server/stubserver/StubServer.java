package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Local stand-in for the app's backend: a com.sun.net.httpserver server on 127.0.0.1.
 * Each endpoint is a route: the URL path after the base, with trailing key/value segments
 * stripped (e.g. "Index/API/searchVideo"), mapped to a Handler that gets the merged params
 * (query string, form or multipart body, key/value path segments) and returns the reply body.
 * Replies are computed from the in-memory Store seeded from data.json.
 * Other paths: images get a placeholder PNG, .mp4/.apk a few bytes, "version.xml" the update
 * info, "webservice/sms.php" stands in for the SMS gateway.
 */
public class StubServer {

	/** One endpoint: params in, reply body out (String, JSONObject, JSONArray or Reply). */
	public interface Handler {
		Object handle(Params p) throws Exception;
	}

	/** Merged request params; file parts of a multipart body are in files. */
	public static class Params extends HashMap<String, String> {
		private static final long serialVersionUID = 1L;
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public String method = "GET";
		public String path = "";

		/** The value, or "" when absent. */
		public String val(String key) {
			String v = get(key);
			return v == null ? "" : v;
		}

		/** The value as an int, or def when absent or not a number. */
		public int num(String key, int def) {
			try {
				return Integer.parseInt(val(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** A raw reply: status, content type and bytes. */
	public static class Reply {
		public final int status;
		public final String type;
		public final byte[] body;
		/** Content-Range value of a partial reply, else null. */
		String range;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** Path of the SMS gateway stand-in, after the base. */
	public static final String SMS_PATH = "webservice/sms.php";

	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final String base;
	private final Store store;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		store = Store.load(base);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		route("version.xml", p -> versionXml());
		route(SMS_PATH, this::sms);
		// Each area registers its routes in its constructor.
		new AccountApi(this);
		new HomeApi(this);
		new CourseApi(this);
		new VideoApi(this);
		new EcodeApi(this);
		new CommunityApi(this);
		new MeApi(this);
	}

	/** Starts a server on any free loopback port. */
	public static StubServer start() {
		return start(0);
	}

	/** Starts a server on the given loopback port (0 = any free port). */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Base URL, like http://127.0.0.1:PORT/ (for URL_Path.IP_PortNumber). */
	public String baseUrl() {
		return base;
	}

	/** The SMS gateway URL (for LoginRegistUrlPath.SMS_CODE_URL). */
	public String smsUrl() {
		return base + SMS_PATH + "?method=Submit";
	}

	/** Puts the store back to its seed, so that each test class starts from the same data. */
	public void reset() throws Exception {
		synchronized (store) {
			store.reset(base);
		}
	}

	public Store store() {
		return store;
	}

	/** Adds an endpoint; path is relative to the base, without key/value segments. */
	public void route(String path, Handler h) {
		routes.put(trim(path), h);
	}

	/** Absolute URL for a path stored relative to the base; absolute or empty values pass. */
	public String url(String rel) {
		if (rel == null || rel.isEmpty() || rel.startsWith("http://") || rel.startsWith("https://")) {
			return rel == null ? "" : rel;
		}
		return base + (rel.startsWith("/") ? rel.substring(1) : rel);
	}

	/** Keeps an uploaded file so it is served at path; returns its URL. */
	public String saveFile(String path, byte[] bytes) {
		synchronized (uploads) {
			uploads.put(trim(path), bytes);
		}
		return url(trim(path));
	}

	/** Text of the last SMS sent to phone, or null. */
	public String lastSms(String phone) {
		synchronized (store) {
			JSONObject last = null;
			for (JSONObject m : store.all("sms", "mobile", phone)) {
				last = m;
			}
			return last == null ? null : last.optString("content");
		}
	}

	/** The verification code (first run of 4 or more digits) in the last SMS to phone, or null. */
	public String lastSmsCode(String phone) {
		String text = lastSms(phone);
		if (text == null) {
			return null;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{4,}").matcher(text);
		return m.find() ? m.group() : null;
	}

	// ---- dispatch ----

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Params p = new Params();
			p.method = ex.getRequestMethod();
			String raw = ex.getRequestURI().getRawPath();
			List<String> segs = new ArrayList<String>();
			for (String s : raw.split("/")) {
				if (!s.isEmpty()) {
					segs.add(decode(s));
				}
			}
			p.path = String.join("/", segs);
			parseForm(ex.getRequestURI().getRawQuery(), p);
			readBody(ex, p);
			reply = dispatch(segs, p, ex.getRequestHeaders());
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		send(ex, reply);
	}

	private Reply dispatch(List<String> segs, Params p, Headers headers) throws Exception {
		// Longest registered prefix wins; the rest are key/value pairs.
		for (int i = segs.size(); i > 0; i--) {
			Handler h = routes.get(String.join("/", segs.subList(0, i)));
			if (h != null) {
				for (int k = i; k < segs.size(); k += 2) {
					p.put(segs.get(k), k + 1 < segs.size() ? segs.get(k + 1) : "");
				}
				Object out;
				synchronized (store) {
					out = h.handle(p);
				}
				return toReply(out);
			}
		}
		return staticFile(p.path, headers.getFirst("Range"));
	}

	private static Reply toReply(Object out) {
		if (out instanceof Reply) {
			return (Reply) out;
		}
		String text = String.valueOf(out);
		String type = text.startsWith("<") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8";
		return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Uploaded files, placeholder images, video and package bytes; 404 otherwise. */
	private Reply staticFile(String path, String range) throws IOException {
		String name = path.toLowerCase();
		byte[] body;
		String type;
		synchronized (uploads) {
			body = uploads.get(path);
		}
		if (name.matches(".*\\.(png|jpg|jpeg|gif|bmp|webp)$")) {
			type = "image/png";
			if (body == null) {
				body = png(path.hashCode());
			}
		} else if (name.matches(".*\\.(mp4|flv|3gp|avi|mkv|mov)$")) {
			type = "video/mp4";
			if (body == null) {
				body = video();
			}
		} else if (name.endsWith(".apk")) {
			type = "application/vnd.android.package-archive";
			if (body == null) {
				body = apk(path);
			}
		} else if (body != null) {
			type = "application/octet-stream";
		} else {
			System.err.println("stubserver: no route for /" + path);
			String msg = Store.obj("error", "no route for /" + path).toString();
			return new Reply(404, "application/json; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
		}
		// "bytes=N-" resumes a download from N.
		if (range != null && range.startsWith("bytes=")) {
			String from = range.substring(6).split("-")[0].trim();
			int start = from.isEmpty() ? 0 : Integer.parseInt(from);
			if (start > 0 && start < body.length) {
				byte[] rest = new byte[body.length - start];
				System.arraycopy(body, start, rest, 0, rest.length);
				Reply part = new Reply(206, type, rest);
				part.range = "bytes " + start + "-" + (body.length - 1) + "/" + body.length;
				return part;
			}
		}
		return new Reply(200, type, body);
	}

	private static void send(HttpExchange ex, Reply r) throws IOException {
		if (r.range != null) {
			ex.getResponseHeaders().set("Content-Range", r.range);
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(r.status, head ? -1 : (r.body.length == 0 ? -1 : r.body.length));
		if (!head && r.body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(r.body);
			}
		}
		ex.close();
	}

	// ---- request parsing ----

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void parseForm(String raw, Params p) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				p.put(k, v);
			}
		}
	}

	private static void readBody(HttpExchange ex, Params p) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0; ) {
				buf.write(b, 0, n);
			}
		}
		if (buf.size() == 0) {
			return;
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(buf.toByteArray(), type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p);
		} else if (type == null || type.toLowerCase().contains("x-www-form-urlencoded")) {
			parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
		}
	}

	/** Text parts become params; file parts go to p.files (and their file name to p). */
	private static void parseMultipart(byte[] body, String boundary, Params p) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = Math.max(dataStart, next - 2); // CRLF before the delimiter
			byte[] data = new byte[dataEnd - dataStart];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				p.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
				p.files.put(name, data);
			} else {
				p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- generic handlers ----

	/** The update info the version check reads; versioncode etc. from the store's "version". */
	private String versionXml() {
		JSONObject v = store.root().optJSONObject("version");
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n"
				+ "<version>" + esc(v.optString("version")) + "</version>\n"
				+ "<versioncode>" + v.optInt("versioncode") + "</versioncode>\n"
				+ "<url>" + esc(url(v.optString("apk"))) + "</url>\n"
				+ "<description>" + esc(v.optString("description")) + "</description>\n"
				+ "<content>" + esc(v.optString("content")) + "</content>\n"
				+ "</info>\n";
	}

	/**
	 * SMS gateway (method=Submit, account, password, mobile, content): keeps the message in the
	 * store's "sms" list and answers SubmitResult XML; code 2 = sent, 4085 = the daily limit
	 * per number (store "sms_daily_limit") is reached, 40x = a missing or bad field.
	 */
	private String sms(Params p) throws Exception {
		String mobile = p.val("mobile").trim();
		String code;
		String msg;
		String smsid = "0";
		int today = 0;
		String day = Store.now().substring(0, 10);
		for (JSONObject m : store.all("sms", "mobile", mobile)) {
			if (m.optString("time").startsWith(day)) {
				today++;
			}
		}
		if (!"Submit".equals(p.val("method"))) {
			code = "0";
			msg = "提交失败";
		} else if (p.val("account").isEmpty()) {
			code = "401";
			msg = "帐号不能为空";
		} else if (p.val("password").isEmpty()) {
			code = "402";
			msg = "密码不能为空";
		} else if (mobile.isEmpty()) {
			code = "403";
			msg = "手机号码不能为空";
		} else if (p.val("content").isEmpty()) {
			code = "404";
			msg = "短信内容不能为空";
		} else if (!mobile.matches("1\\d{10}")) {
			code = "406";
			msg = "手机格式不正确";
		} else if (today >= store.root().optInt("sms_daily_limit", 5)) {
			code = "4085";
			msg = "同一手机号验证码短信发送超出" + store.root().optInt("sms_daily_limit", 5) + "条";
		} else {
			smsid = store.nextId("sms", "smsid");
			store.add("sms", new JSONObject().put("smsid", smsid).put("mobile", mobile)
					.put("content", p.val("content")).put("account", p.val("account")).put("time", Store.now()));
			code = "2";
			msg = "提交成功";
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SubmitResult>\n<code>" + code + "</code>\n<msg>"
				+ esc(msg) + "</msg>\n<smsid>" + smsid + "</smsid>\n</SubmitResult>\n";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String trim(String path) {
		String s = path;
		while (s.startsWith("/")) {
			s = s.substring(1);
		}
		while (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	// ---- generated files ----

	/** A 16x16 PNG of one solid colour picked from seed. */
	static byte[] png(int seed) throws IOException {
		int w = 16;
		int rgb = 0x404040 | (seed & 0xbfbfbf);
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int y = 0, i = 0; y < w; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		while (!d.finished()) {
			z.write(b, 0, d.deflate(b));
		}
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] ihdr = { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 }; // 8-bit RGB
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(int4(data.length));
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	/** An MP4 "ftyp" box and an empty "mdat": a few bytes that look like a video file. */
	private static byte[] video() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(int4(24));
		out.write("ftypisom".getBytes(StandardCharsets.ISO_8859_1));
		out.write(int4(0x200));
		out.write("isommp41".getBytes(StandardCharsets.ISO_8859_1));
		out.write(int4(8));
		out.write("mdat".getBytes(StandardCharsets.ISO_8859_1));
		return out.toByteArray();
	}

	/** A small zip archive naming the requested package file. */
	private static byte[] apk(String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write(("Manifest-Version: 1.0\nName: " + path + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** Shorthand for {result:{status, message}} replies. */
	public static JSONObject result(int status, String message) {
		return Store.obj("result", Store.obj("status", status, "message", message));
	}
}
