// Stand-in for the app's web backend (every host it names, http and https): an HTTP server on
// 127.0.0.1 that the JVM's proxy settings send the app's requests to. It keeps accounts, codes,
// games, orders, teams and points in memory, loaded from stubs/server/seed.json.
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Backend {
	private static final String TASK = "https://www.task-server.example/app/index.php/Home/";
	private static final String SERVICE = "http://www.service.example/app/index.php/Home/";
	private static final String LOGIN = "请先登录";
	/** The button of a pass or task page whose check-in succeeded: it calls the app's "android" interface. */
	private static final String SUCCESS = "<button onclick=\"android.Success()\">确定</button>";
	private static final String[] GAME_ST = {"待签到", "未开始", "进行中", "已完赛", "强制结束", "超时结束"};
	private static final String[] ORDER_ST = {"", "待付款", "已付款", "已完成"};
	private static final String[] PAY = {"未支付", "微信支付", "支付宝"};
	private static final String[] TICKET_ST = {"", "未使用", "可使用", "已使用", "已过期", "待付款"};

	private record Reply(int status, String type, byte[] body) {}

	private final Map<String, List<JSONObject>> db = new HashMap<>();
	private final JSONObject seed;
	private final Map<String, String> vdata = new HashMap<>(); // imei -> vdata
	private final Map<String, String> codes = new HashMap<>(); // phone -> SMS code not yet used
	private final Set<String> verified = new HashSet<>(); // phones whose register code was checked
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Random random = new Random();
	private String alipayKey;

	private Backend() throws Exception {
		seed = new JSONObject(Files.readString(Path.of("stubs/server/seed.json")));
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String k = it.next();
			JSONArray a = seed.optJSONArray(k);
			if (a == null) continue;
			List<JSONObject> l = new ArrayList<>();
			for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
			db.put(k, l);
		}
		for (JSONObject g : db.get("mylines")) { // seeded games: "used" seconds so far
			long start = sec() - g.getLong("used");
			g.put("start", g.getInt("mylinest_id") >= 2 ? start : 0).put("end", g.getInt("mylinest_id") >= 3 ? sec() : 0);
		}
	}

	/** Starts the server once per JVM (a system property guards it: Robolectric loads this class once per sandbox). */
	public static synchronized void ensureStarted() throws Exception {
		if (System.getProperty("backend.running") != null) return;
		System.setProperty("java.awt.headless", "true");
		Backend b = new Backend();
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(System.getProperty("http.proxyPort"))));
		SSLContext tls = tls();
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					Thread h = new Thread(() -> b.connection(s, tls), "backend-conn");
					h.setDaemon(true);
					h.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "backend-accept");
		t.setDaemon(true);
		t.start();
		System.setProperty("backend.running", "127.0.0.1:" + server.getLocalPort());
	}

	private static SSLContext tls() throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("backend.tls.keystore"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		// Conscrypt, not the JDK's TLS: once Robolectric has made Conscrypt provider #1, SunJSSE fails.
		Provider conscrypt = (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
		SSLContext ctx = SSLContext.getInstance("TLS", conscrypt);
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// ---- transport: absolute-form http, or CONNECT then TLS; keep-alive ----

	private void connection(Socket socket, SSLContext tls) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String first = line(in);
			if (first != null && first.startsWith("CONNECT ")) {
				headers(in);
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				String authority = first.split(" ")[1];
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, authority.substring(0, authority.lastIndexOf(':')), s.getPort(), true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				in = ssl.getInputStream();
				out = ssl.getOutputStream();
				first = line(in);
			}
			for (String req = first; req != null; req = line(in)) {
				Map<String, String> h = headers(in);
				byte[] body = in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
				String target = req.split(" ")[1];
				if (target.startsWith("http")) target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
				Reply r;
				try {
					synchronized (this) {
						r = request(target, h.getOrDefault("content-type", ""), body);
					}
				} catch (Exception e) {
					e.printStackTrace();
					r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
				out.write(("HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + r.type
						+ "\r\nContent-Length: " + r.body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(r.body);
				out.flush();
			}
		} catch (IOException e) {
			System.err.println("backend: " + e);
		}
	}

	private static Map<String, String> headers(InputStream in) throws IOException {
		Map<String, String> h = new HashMap<>();
		for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
			int i = l.indexOf(':');
			if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(Locale.ROOT), l.substring(i + 1).trim());
		}
		return h;
	}

	/** One CRLF line, read byte by byte (TLS may follow on the same socket). */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
		return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
	}

	private static void form(String s, Map<String, String> p) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			String[] a = kv.split("=", 2);
			p.put(URLDecoder.decode(a[0], StandardCharsets.UTF_8), a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
		}
	}

	// ---- routing ----

	private Reply request(String target, String type, byte[] body) throws Exception {
		Map<String, String> p = new LinkedHashMap<>();
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		if (q >= 0) form(target.substring(q + 1), p);
		if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), p);
		int i = path.indexOf("index.php/Home/");
		if (i < 0) {
			if (path.endsWith(".png") || path.endsWith(".jpg")) {
				for (Map.Entry<String, byte[]> e : uploads.entrySet())
					if (path.endsWith("/" + e.getKey())) return new Reply(200, "image/png", e.getValue());
				return new Reply(200, "image/png", png(path, null));
			}
			if (path.endsWith(".apk")) return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(Path.of("target/srt.apk")));
			if (path.endsWith("QAhelp/find.html"))
				return html("帮助", "<p>问：怎样打卡？</p><p>答：走近打卡点，手机收到信标信号后自动打开任务书；也可扫描打卡点的二维码。</p>"
						+ "<p>问：信标没反应怎么办？</p><p>答：打开蓝牙和定位，摇一摇手机重新扫描。</p>");
			return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
		String[] seg = path.substring(i + 15).split("/");
		for (int k = 2; k + 1 < seg.length; k += 2) p.put(seg[k], URLDecoder.decode(seg[k + 1], StandardCharsets.UTF_8));
		String route = seg[0] + "/" + (seg.length > 1 ? seg[1] : "");
		if (List.of(System.getProperty("backend.down", "").split(",")).contains(route))
			return new Reply(503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
		Object r = route.equals("Util/upload") ? upload(type, body) : call(route, p);
		if (r instanceof Reply reply) return reply;
		if (r == null) return new Reply(404, "application/json; charset=utf-8", fail("接口不存在").toString().getBytes(StandardCharsets.UTF_8));
		return new Reply(200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
	}

	private Object call(String route, Map<String, String> p) throws Exception {
		JSONObject me = find("customers", "customer_token", p.get("customer_token"));
		String phone = p.get("customer_code");
		switch (route) {
		case "Util/getVdata": {
			String v = hex(16);
			vdata.put(p.get("imei"), v);
			return ok(v);
		}
		case "Mversion/getVersion":
			return seed.getJSONObject("version");
		case "Area/getAreaLoc":
			return page(db.get("areas"), p);
		case "Customer/authlogin":
			return me == null ? fail("登录已失效，请重新登录") : ok(me);
		case "Customer/login": {
			JSONObject c = find("customers", "customer_code", phone);
			if (c == null) return fail("该手机号未注册");
			if (!c.getString("customer_pwd").equals(md5(p.get("customer_pwd")))) return fail("密码错误");
			return ok(c.put("customer_ldate", now()));
		}
		case "Customer/setVcode":
		case "Customer/getVcode": {
			if (p.get("vdate") == null || !p.get("vdate").equals(vdata.get(p.get("imei")))) return fail("请求已失效，请重新打开页面");
			if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号格式有误");
			boolean known = find("customers", "customer_code", phone) != null;
			if (known && route.endsWith("setVcode")) return fail("该手机号已注册");
			if (!known && route.endsWith("getVcode")) return fail("该手机号未注册");
			String code = String.format("%05d", random.nextInt(100000));
			codes.put(phone, code);
			Files.writeString(Path.of("target/stub-sms.txt"), phone + " " + code + "\n", StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return ok("验证码已发送");
		}
		case "Customer/validateCode":
		case "Customer/vcodeLogin": {
			if (phone == null || !codes.containsKey(phone) || !codes.get(phone).equals(p.get("customer_vcode"))) return fail("验证码错误或已失效");
			codes.remove(phone);
			if (route.endsWith("validateCode")) {
				verified.add(phone);
				return ok("验证成功");
			}
			JSONObject c = find("customers", "customer_code", phone);
			return c == null ? fail("该手机号未注册") : ok(c.put("customer_ldate", now()));
		}
		case "Customer/register": {
			String cn = p.getOrDefault("customer_cn", "").trim(), pwd = p.getOrDefault("customer_pwd", "");
			if (!verified.contains(phone)) return fail("请先验证手机号");
			if (find("customers", "customer_code", phone) != null) return fail("该手机号已注册");
			if (cn.isEmpty()) return fail("昵称不能为空");
			if (pwd.length() < 6) return fail("密码至少6位");
			verified.remove(phone);
			JSONObject c = new JSONObject().put("customer_id", next("customers", "customer_id")).put("customer_cn", cn)
					.put("customer_code", phone).put("customer_pwd", md5(pwd)).put("customer_token", hex(16))
					.put("customer_qid", "").put("customer_wxid", "").put("customer_headurl", "Uploads/head/0.png")
					.put("customer_signature", "").put("customer_cdate", now()).put("customer_ldate", now())
					.put("customer_Ipaddress", "127.0.0.1").put("customer_vcode", "").put("customer_address", "")
					.put("customer_level", 1).put("area_id", 0);
			db.get("customers").add(c);
			return ok(c);
		}
		case "Customer/modify": {
			if (me == null) return fail(LOGIN);
			if (p.containsKey("customer_pwd")) {
				if (p.get("customer_pwd").length() < 6) return fail("密码至少6位");
				me.put("customer_pwd", md5(p.get("customer_pwd"))).put("customer_token", hex(16));
			}
			if (p.containsKey("customer_cn")) {
				if (p.get("customer_cn").trim().isEmpty()) return fail("昵称不能为空");
				me.put("customer_cn", p.get("customer_cn").trim());
			}
			if (p.containsKey("customer_headurl")) me.put("customer_headurl", p.get("customer_headurl"));
			return ok(me);
		}
		case "Myline/getMyline": {
			if (me == null) return fail(LOGIN);
			JSONObject g = null;
			for (JSONObject m : all("mylines", "customer_id", me)) if (state(m) < 3) g = m;
			return g == null ? fail("没有进行中的活动") : ok(g.getLong("myline_id"));
		}
		case "Myline/gameover": {
			JSONObject g = own("mylines", "myline_id", p, me);
			if (g == null) return fail("没有找到该活动");
			if (state(g) >= 3) return fail("该活动已结束");
			g.put("mylinest_id", 4).put("end", sec());
			return ok("已退出活动");
		}
		case "Myline/getList": {
			if (me == null) return fail(LOGIN);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject g : all("mylines", "customer_id", me)) l.add(0, game(g));
			return page(l, p);
		}
		case "Myline/selectMyline": {
			if (me == null) return fail(LOGIN);
			JSONObject t = find("tickets", "ordersinfo_cn", p.get("ticketinfo_cn"));
			String bad = ticketProblem(t);
			if (bad != null) return fail(bad);
			JSONObject line = null;
			for (JSONObject l : all("lines", "goods_id", t)) if (line == null && (!p.containsKey("line_id") || l.optString("line_id").equals(p.get("line_id")))) line = l;
			if (line == null) return fail("该门票没有这条线路");
			t.put("ordersinfost_id", 3).put("ordersinfo_udate", now());
			JSONObject o = find("orders", "orders_id", t.get("orders_id"));
			boolean done = o != null;
			for (JSONObject x : o == null ? List.<JSONObject>of() : all("tickets", "orders_id", o)) done &= x.getInt("ordersinfost_id") == 3;
			if (done) o.put("ordersst_id", 3);
			JSONObject g = new JSONObject().put("myline_id", next("mylines", "myline_id")).put("line_id", line.getLong("line_id"))
					.put("customer_id", me.getLong("customer_id")).put("mylinest_id", 0).put("myline_adate", now())
					.put("myline_team", "").put("myline_group", "").put("myline_preview", 0).put("myline_print", "0")
					.put("start", 0).put("end", 0).put("visits", new JSONArray()).put("team", new JSONArray());
			db.get("mylines").add(g);
			return ok(new JSONObject().put("myline_id", g.getLong("myline_id")));
		}
		case "Task/refresh": {
			JSONObject g = find("mylines", "myline_id", p.get("myline_id"));
			if (g == null) return fail("没有找到该活动");
			JSONObject line = find("lines", "line_id", g.get("line_id"));
			List<JSONObject> need = needed(g);
			List<String> macs = new ArrayList<>();
			for (JSONObject s : need) macs.add(point(s).getString("point_mac"));
			JSONArray v = g.getJSONArray("visits");
			return new JSONObject().put("mylinest_id", state(g)).put("myline_id", g.getLong("myline_id"))
					.put("pointmap_cn", need.isEmpty() ? "" : need.get(0).getString("pointmap_cn"))
					.put("pointmap_mac", String.join(",", macs))
					.put("pointmap_pop", "Uploads/pop/" + (v.length() == 0 ? 0 : v.getJSONObject(v.length() - 1).getLong("pointmap_id")) + ".png")
					.put("pointmap_rssi", need.isEmpty() ? -80 : point(need.get(0)).getInt("point_rssi"))
					.put("line_time", line.getInt("line_time")).put("line_utime", used(g)).put("linetype_id", line.getInt("linetype_id"))
					.put("myline_print", g.getString("myline_print")).put("line_order", line.getInt("line_order"));
		}
		case "Task/location": {
			JSONObject g = find("mylines", "myline_id", p.get("myline_id"));
			if (g == null) return fail("没有找到该活动");
			JSONArray a = new JSONArray();
			for (JSONObject s : all("pointmaps", "line_id", g)) a.put(new JSONObject().put("pointmap_cn", s.getString("pointmap_cn")).put("pointmap_id", s.getLong("pointmap_id"))
					.put("pointmap_flag", s.getString("pointmap_flag")).put("point_lon", point(s).getString("point_lon")).put("point_lat", point(s).getString("point_lat")));
			return new JSONObject().put("Code", 1).put("pointmap", a);
		}
		case "Ticketline/getLineList": {
			if (me == null) return fail(LOGIN);
			JSONObject t = find("tickets", "ordersinfo_cn", p.get("ticketinfo_cn"));
			String bad = ticketProblem(t);
			return bad != null ? fail(bad) : ok(new JSONArray(all("lines", "goods_id", t)));
		}
		case "Goodsv3/getList": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject g : db.get("goods"))
				if (g.optString("goodstype_id").equals(p.get("goodstype_id")) && (!p.containsKey("area_id") || g.optString("area_id").equals(p.get("area_id")))) l.add(g);
			return page(l, p);
		}
		case "Orders/addOrders": {
			if (me == null) return fail(LOGIN);
			JSONObject goods = find("goods", "goods_id", p.get("goods_id"));
			if (goods == null) return fail("没有找到该活动");
			int n = Integer.parseInt(p.getOrDefault("orders_quantity", "0"));
			JSONObject o = null;
			for (JSONObject x : all("orders", "customer_id", me)) if (x.getLong("goods_id") == goods.getLong("goods_id") && x.getInt("ordersst_id") == 1) o = x;
			if (n == 0) return o == null ? fail("当前无订单") : ok(order(o));
			if (n < 0) {
				if (o != null) removeOrder(o);
				return fail("订单已取消");
			}
			if (o == null) {
				if (goods.getInt("goodstatus_id") != 1) return fail("该活动暂不可报名");
				o = new JSONObject().put("orders_id", next("orders", "orders_id")).put("orders_cn", "SRT" + System.nanoTime() % 1000000000000L)
						.put("customer_id", me.getLong("customer_id")).put("goods_id", goods.getLong("goods_id")).put("orders_cdate", now())
						.put("orders_quantity", 0).put("ordersst_id", 1).put("orderspay_id", 0);
				db.get("orders").add(o);
			}
			List<JSONObject> ts = all("tickets", "orders_id", o);
			for (int k = n; k < ts.size(); k++) db.get("tickets").remove(ts.get(k));
			for (int k = ts.size(); k < n; k++)
				db.get("tickets").add(new JSONObject().put("ordersinfo_id", next("tickets", "ordersinfo_id")).put("ordersinfo_cn", code15())
						.put("goods_id", goods.getLong("goods_id")).put("orders_id", o.getLong("orders_id")).put("ordersinfo_udate", now()).put("ordersinfost_id", 5));
			o.put("orders_quantity", n);
			return ok(order(o));
		}
		case "Orders/getList": {
			if (me == null) return fail(LOGIN);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject o : all("orders", "customer_id", me)) if (!p.containsKey("ordersst_id") || o.optString("ordersst_id").equals(p.get("ordersst_id"))) l.add(0, order(o));
			return page(l, p);
		}
		case "Orders/getInfo": {
			JSONObject o = own("orders", "orders_id", p, me);
			if (o == null) return fail("没有找到该订单");
			JSONObject goods = find("goods", "goods_id", o.get("goods_id"));
			JSONArray data = new JSONArray();
			for (JSONObject t : all("tickets", "orders_id", o)) {
				int st = t.getInt("ordersinfost_id");
				data.put(new JSONObject(t.toString()).put("qrcode", SERVICE + "Util/qrcode/text/" + t.getString("ordersinfo_cn"))
						.put("orders", new JSONObject().put("orders_cn", o.getString("orders_cn"))).put("ordersinfost", new JSONObject().put("ordersinfost_cn", TICKET_ST[st]))
						.put("customer_id", me.getLong("customer_id")).put("customer", new JSONObject().put("customer_cn", me.getString("customer_cn"))));
			}
			JSONObject msg = new JSONObject().put("goods_id", goods.optString("goods_id")).put("goods_cn", goods.getString("goods_cn"))
					.put("goods_price", goods.optString("goods_price")).put("goods_url", goods.getString("goods_url"))
					.put("goods_address", goods.getString("goods_address")).put("goods_time", goods.getString("goods_time")).put("data", data);
			return ok(msg.toString());
		}
		case "Orders/remove": {
			JSONObject o = own("orders", "orders_id", p, me);
			if (o == null) return fail("没有找到该订单");
			if (o.getInt("ordersst_id") != 1) return fail("只能删除未付款的订单");
			removeOrder(o);
			return ok("删除成功");
		}
		case "Weixin/pay":
		case "Alipay/pay": {
			JSONObject o = own("orders", "orders_id", p, me);
			if (o == null) return fail("没有找到该订单");
			if (o.getInt("ordersst_id") != 1) return fail("该订单无需支付");
			JSONObject pay = seed.getJSONObject("pay");
			if (route.startsWith("Alipay")) {
				if (alipayKey == null) {
					KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
					kpg.initialize(1024);
					alipayKey = Base64.getEncoder().encodeToString(kpg.generateKeyPair().getPrivate().getEncoded());
				}
				return new JSONObject().put("privateKey", alipayKey).put("partner", pay.getString("partner"))
						.put("seller", pay.getString("seller")).put("notify", pay.getString("notify"));
			}
			JSONObject r = new JSONObject().put("appid", pay.getString("appid")).put("noncestr", hex(16)).put("package", "Sign=WXPay")
					.put("partnerid", pay.getString("partnerid")).put("prepayid", "wx" + hex(14)).put("timestamp", String.valueOf(sec()));
			StringBuilder s = new StringBuilder();
			for (String k : new String[] {"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) s.append(k).append('=').append(r.getString(k)).append('&');
			return r.put("sign", md5(s + "key=" + pay.getString("apikey")).toUpperCase(Locale.ROOT));
		}
		case "Mycard/getList":
			return me == null ? fail(LOGIN) : page(all("cards", "customer_id", me), p);
		case "Point/getPointList":
			if (me == null || me.getInt("customer_level") != 10) return fail("没有权限");
			return ok(new JSONArray(db.get("points")));
		case "Point/modify": {
			if (me == null || me.getInt("customer_level") != 10) return fail("没有权限");
			JSONObject pt = find("points", "point_id", p.get("point_id"));
			if (pt == null) return fail("没有找到该点位");
			pt.put("point_lon", p.get("point_lon")).put("point_lat", p.get("point_lat")).put("point_rdate", now());
			return ok(new JSONObject().put("point_lat", pt.getString("point_lat")).put("point_lon", pt.getString("point_lon")));
		}
		case "Team/getTeam": {
			JSONObject g = find("mylines", "myline_id", p.get("myline_id"));
			if (g == null) return fail("没有找到该活动");
			JSONArray a = new JSONArray();
			for (int k = 0; k < g.getJSONArray("team").length(); k++) a.put(new JSONObject().put("team_cn", g.getJSONArray("team").getString(k)));
			return ok(a).put("myline_team", g.getString("myline_team"));
		}
		case "Team/setTeam": {
			JSONObject g = own("mylines", "myline_id", p, me);
			if (g == null) return fail("没有找到该活动");
			if (state(g) > 1) return fail("活动已开始，不能再修改队伍");
			if (p.getOrDefault("myline_team", "").trim().isEmpty()) return fail("队伍名称必须填写");
			if (p.getOrDefault("team_cn", "").trim().isEmpty()) return fail("必须指定队长");
			JSONArray team = new JSONArray();
			for (String k : new String[] {"team_cn", "team_cn2", "team_cn3", "team_cn4", "team_cn5"})
				if (!p.getOrDefault(k, "").trim().isEmpty()) team.put(p.get(k).trim());
			g.put("myline_team", p.get("myline_team").trim()).put("team", team);
			return ok("设置成功");
		}
		case "Team/teamqrcode":
			return find("mylines", "myline_id", p.get("myline_id")) == null ? fail("没有找到该活动") : ok(SERVICE + "Util/qrcode/myline_id/" + p.get("myline_id"));
		case "Util/qrcode":
			return new Reply(200, "image/png", png(null, p.containsKey("myline_id") ? TASK + "Taskv3/index/myline_id/" + p.get("myline_id") : p.get("text")));
		case "TaskPass/passcode":
			return new Reply(200, "image/png", png(null, TASK + "TaskPass/pass/myline_id/" + p.get("myline_id")));
		case "TaskPass/pass": {
			JSONObject g = find("mylines", "myline_id", p.get("myline_id"));
			if (me == null) return html("通行证", "<p>" + LOGIN + "</p>");
			if (g == null || state(g) > 2) return html("通行证", "<p>该活动已结束或不存在</p>");
			return html("通行证", "<p>" + checkIn(g, null) + "</p>" + SUCCESS);
		}
		case "Taskv3/task":
		case "Taskv3/index": {
			JSONObject g = find("mylines", "myline_id", p.get("myline_id"));
			if (g == null) return html("任务书", "<p>没有找到该活动</p>");
			String code = p.containsKey("pointmap_mac") ? p.get("pointmap_mac") : p.get("pointmap_qr");
			String done = route.endsWith("task") && (code != null || state(g) == 0) ? checkIn(g, code) : "";
			String msg = done.isEmpty() ? "" : "<p><b>" + done + "</b></p>"
					+ (done.startsWith("签到") || done.startsWith("打卡成功") ? SUCCESS : "");
			JSONObject line = find("lines", "line_id", g.get("line_id"));
			StringBuilder b = new StringBuilder(msg).append("<p>线路：").append(esc(line.getString("line_cn"))).append("（").append(esc(line.getString("linetype_cn")))
					.append("）</p><p>状态：").append(GAME_ST[state(g)]).append("</p><p>用时：").append(used(g)).append(" 秒</p><ul>");
			for (JSONObject s : all("pointmaps", "line_id", g)) b.append("<li>").append(esc(s.getString("pointmap_cn"))).append(visited(g, s) ? " ✔ " + visitTime(g, s) : "").append("</li>");
			return html(route.endsWith("task") ? "任务书" : state(g) >= 3 ? "完赛证书" : "活动说明", b.append("</ul>").toString());
		}
		case "Taskv3/pointhistory": {
			JSONObject s = find("pointmaps", "pointmap_id", p.get("pointmap_id"));
			if (s == null) return html("打卡点回顾", "<p>没有找到该打卡点</p>");
			StringBuilder b = new StringBuilder("<p>").append(esc(s.getString("pointmap_cn"))).append("</p><ul>");
			for (JSONObject g : db.get("mylines"))
				if (visited(g, s)) b.append("<li>").append(esc(find("customers", "customer_id", g.get("customer_id")).getString("customer_cn"))).append(" ").append(visitTime(g, s)).append("</li>");
			return html("打卡点回顾", b.append("</ul>").toString());
		}
		case "goods/index": {
			JSONObject g = find("goods", "goods_id", p.get("goods_id"));
			if (g == null) return html("活动详情", "<p>没有找到该活动</p>");
			return html(esc(g.getString("goods_cn")), "<p>时间：" + esc(g.getString("goods_time")) + "</p><p>地点：" + esc(g.getString("goods_address"))
					+ "</p><p>价格：￥" + g.get("goods_price") + "</p><p>" + (g.getInt("goodstatus_id") == 1 ? "报名中" : "暂停报名") + "</p>");
		}
		case "Util/portocol2":
			return html("用户协议", "<p>参加活动前请确认身体状况良好，遵守交通规则和景区规定，注意人身与财物安全。</p><p>活动期间请保持手机蓝牙与定位开启，以便打卡。</p>");
		default:
			return null;
		}
	}

	// ---- games ----

	private JSONObject point(JSONObject stop) throws Exception {
		return find("points", "point_id", stop.get("point_id"));
	}

	private boolean visited(JSONObject g, JSONObject stop) throws Exception {
		return !visitTime(g, stop).isEmpty();
	}

	private String visitTime(JSONObject g, JSONObject stop) throws Exception {
		JSONArray v = g.getJSONArray("visits");
		for (int i = 0; i < v.length(); i++) if (v.getJSONObject(i).getLong("pointmap_id") == stop.getLong("pointmap_id")) return v.getJSONObject(i).getString("mylineinfo_cdate");
		return "";
	}

	private long used(JSONObject g) throws Exception {
		long start = g.getLong("start"), end = g.getLong("end");
		return start == 0 ? 0 : (end > 0 ? end : sec()) - start;
	}

	/** The game's state (GAME_ST); a countdown line (type 3) past its time ends as 5. */
	private int state(JSONObject g) throws Exception {
		JSONObject line = find("lines", "line_id", g.get("line_id"));
		if (g.getInt("mylinest_id") == 2 && line.getInt("linetype_id") == 3 && used(g) > line.getInt("line_time"))
			g.put("mylinest_id", 5).put("end", g.getLong("start") + line.getInt("line_time"));
		return g.getInt("mylinest_id");
	}

	/** The checkpoints the game needs now: the start (first) one before it starts; then the next one, or all left if the line is unordered. */
	private List<JSONObject> needed(JSONObject g) throws Exception {
		int st = state(g);
		List<JSONObject> stops = all("pointmaps", "line_id", g), left = new ArrayList<>();
		if (st == 1) return stops.subList(0, 1);
		if (st == 2) for (JSONObject s : stops) if (!visited(g, s)) left.add(s);
		boolean ordered = find("lines", "line_id", g.get("line_id")).getInt("line_order") == 1;
		return ordered && !left.isEmpty() ? left.subList(0, 1) : left;
	}

	/** Checks the game in: sign-in in state 0, else at a needed checkpoint whose MAC or QR is code (null: a pass, any needed one). */
	private String checkIn(JSONObject g, String code) throws Exception {
		int st = state(g);
		if (st == 0) {
			g.put("mylinest_id", 1);
			return "签到成功，请前往起点开始";
		}
		if (st > 2) return "该活动已结束";
		for (JSONObject s : needed(g)) {
			JSONObject pt = point(s);
			if (code == null || pt.getString("point_mac").equalsIgnoreCase(code) || pt.getString("point_qr").equals(code)) {
				g.getJSONArray("visits").put(new JSONObject().put("pointmap_id", s.getLong("pointmap_id")).put("mylineinfo_cdate", now()));
				if (st == 1) g.put("mylinest_id", 2).put("start", sec());
				if (needed(g).isEmpty()) g.put("mylinest_id", 3).put("end", sec());
				return "打卡成功：" + s.getString("pointmap_cn") + (g.getInt("mylinest_id") == 3 ? "，恭喜完赛！" : "");
			}
		}
		return "这不是当前需要的打卡点";
	}

	private JSONObject game(JSONObject g) throws Exception {
		int st = state(g);
		return new JSONObject(g.toString()).put("line", new JSONObject().put("line_cn", find("lines", "line_id", g.get("line_id")).getString("line_cn")))
				.put("customer", new JSONObject().put("customer_cn", find("customers", "customer_id", g.get("customer_id")).getString("customer_cn")))
				.put("mylinest", new JSONObject().put("mylinest_cn", GAME_ST[st])).put("myline_score", g.getJSONArray("visits").length() * 10)
				.put("myline_ms", used(g) * 1000);
	}

	// ---- tickets and orders ----

	private String ticketProblem(JSONObject t) throws Exception {
		if (t == null) return "门票无效";
		int st = t.getInt("ordersinfost_id");
		return st == 1 ? null : st == 5 ? "订单未付款" : "门票" + TICKET_ST[st];
	}

	private void removeOrder(JSONObject o) throws Exception {
		db.get("tickets").removeAll(all("tickets", "orders_id", o));
		db.get("orders").remove(o);
	}

	private JSONObject order(JSONObject o) throws Exception {
		JSONObject goods = find("goods", "goods_id", o.get("goods_id"));
		double sum = o.getInt("orders_quantity") * goods.getDouble("goods_price");
		return new JSONObject(o.toString()).put("customer", new JSONObject().put("customer_cn", find("customers", "customer_id", o.get("customer_id")).getString("customer_cn")))
				.put("goods", new JSONObject().put("goods_cn", goods.getString("goods_cn")).put("goods_url", goods.getString("goods_url")))
				.put("orders_am", sum).put("orders_account", sum).put("ordersst", new JSONObject().put("ordersst_cn", ORDER_ST[o.getInt("ordersst_id")]))
				.put("orderspay", new JSONObject().put("orderspay_cn", PAY[o.getInt("orderspay_id")]));
	}

	private String code15() {
		String c;
		do {
			c = "T" + hex(7).toUpperCase(Locale.ROOT);
		} while (find("tickets", "ordersinfo_cn", c) != null);
		return c;
	}

	// ---- store helpers ----

	private JSONObject find(String table, String key, Object value) {
		if (value == null) return null;
		for (JSONObject o : db.get(table)) if (o.optString(key).equals(String.valueOf(value))) return o;
		return null;
	}

	/** The rows of table whose key equals row's, e.g. a line's stops or a customer's orders. */
	private List<JSONObject> all(String table, String key, JSONObject row) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : db.get(table)) if (o.getLong(key) == row.getLong(key)) l.add(o);
		return l;
	}

	/** The row of table with p's key, if it belongs to the logged-in customer me. */
	private JSONObject own(String table, String key, Map<String, String> p, JSONObject me) throws Exception {
		JSONObject o = find(table, key, p.get(key));
		return me != null && o != null && o.getLong("customer_id") == me.getLong("customer_id") ? o : null;
	}

	private long next(String table, String key) throws Exception {
		long max = 0;
		for (JSONObject o : db.get(table)) max = Math.max(max, o.getLong(key));
		return max + 1;
	}

	private static JSONObject page(List<JSONObject> all, Map<String, String> p) throws Exception {
		int size = p.containsKey("curr") ? 10 : Math.max(1, all.size());
		int curr = Math.max(1, Integer.parseInt(p.getOrDefault("curr", "1")));
		return new JSONObject().put("count", all.size()).put("page", Math.max(1, (all.size() + size - 1) / size)).put("curr", curr)
				.put("data", new JSONArray(all.subList(Math.min(all.size(), (curr - 1) * size), Math.min(all.size(), curr * size))));
	}

	private static JSONObject ok(Object msg) throws Exception {
		return new JSONObject().put("Code", 1).put("Msg", msg);
	}

	private static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("Code", 0).put("Msg", msg);
	}

	private String hex(int bytes) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < bytes; i++) b.append(String.format("%02x", random.nextInt(256)));
		return b.toString();
	}

	private static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
		return b.toString();
	}

	private static long sec() {
		return Instant.now().getEpochSecond(); // java.time: Robolectric fakes System.currentTimeMillis in this class
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	// ---- files, images, pages ----

	/** Stores a multipart upload's file part; answers its path as plain text. */
	private Reply upload(String type, byte[] body) {
		String all = new String(body, StandardCharsets.ISO_8859_1), boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		for (String part : all.split(boundary)) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0 || !part.substring(0, h).contains("filename=")) continue;
			String name = "Uploads/head/" + (uploads.size() + 1) + ".png";
			uploads.put(name, part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			return new Reply(200, "text/plain; charset=utf-8", name.getBytes(StandardCharsets.UTF_8));
		}
		return new Reply(400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
	}

	/** A PNG: a QR code of qr, or (qr null) a square in a colour taken from path. */
	private static byte[] png(String path, String qr) throws Exception {
		BufferedImage img;
		if (qr == null) {
			img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			int[] px = new int[64 * 64];
			java.util.Arrays.fill(px, path.hashCode() & 0xFFFFFF);
			img.setRGB(0, 0, 64, 64, px, 0, 64);
		} else {
			BitMatrix m = new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, 256, 256, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
			img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < m.getWidth(); x++) for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Reply html(String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
