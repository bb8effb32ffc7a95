/*
 * Stand-in for the app's backend at Constants.SERVERURL (the /Api/*.ashx paths, /Api/PayOrder.aspx and
 * the about page /Admin/about/AboutWeb.aspx) and for the version server (/json/version.aspx), which
 * cannot be had. ../shared/API.md describes each path. The JDK's HTTP server on 127.0.0.1, with Gson.
 *
 * Seeded data (dealers, car models, products, service phones, the vehicle records dealers sold, the
 * latest version, the about page) is read from the class path: backend/data.json, with the files it
 * serves under /files/ from backend/files/. Users, cars, SMS codes, orders, vouchers and feedback live
 * in memory and start empty. Every answer is computed from the request and that store.
 *
 * Parameters come from the query string, a form-encoded body or multipart fields; their names are
 * matched ignoring case, as the ASP.NET backend did (register sends loginpwd, Login sends Loginpwd).
 * Passwords and SMS codes are read from the body only. SMS.ashx keeps the code it texts (codes) and
 * does not answer it; register.ashx and FgPwd.ashx take it back and check it.
 *
 * In tests: new BackendServer().start(0) gives the base URL; stop() ends it. Alone:
 * java -cp gson.jar:<classes and resources> com.prisatix.server.BackendServer 8022
 */
package com.prisatix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BackendServer {
	// The seeded data, as in data.json; field names are the JSON keys the app reads.
	static class Dealer { String Id, Name, Address, Phone; }
	static class CModel { String Id, Name; }
	static class Phone { String Area, Tel; }
	static class Vehicle { String FrameNumber, Owner, CModelId; }
	static class Product {
		String ProductId, DealerId, CModelId, ProductName, ProductPic, ProductSales, DisplayPrice, Processing, Mask, ProductDesc;
		int ValidDays;
	}
	static class Data {
		List<Dealer> dealers; List<CModel> cmodels; List<Product> products; List<Phone> phones; List<Vehicle> vehicles;
		String avatar, background, version, apk, about;
		Map<String, String> alipay, wxpay;
	}

	// The in-memory store; public so tests can read (and age) what the app left there.
	public static class User {
		public String id, pwd, firstName, lastName, dealerId, clientId, nick = "";
		String phone;
		public byte[] avatar;
		public int avatarVersion;
		public final List<Car> cars = new CopyOnWriteArrayList<>();
		public final List<Voucher> vouchers = new CopyOnWriteArrayList<>();
	}
	public static class Car { public String id, carNumber, status, dealerId; String name, cModelId; }
	public static class Order {
		public String id, number, productId, status, payDate = "", carId = "", reason = "";
		String userId, orderDate, payPrice = "";
	}
	public static class Voucher { public String time, status; String productId; }
	public static class Feedback { public String userId, contents; }

	/** Last SMS code sent to each phone: texted to the phone, never answered to the app. */
	public final Map<String, String> codes = new ConcurrentHashMap<>();
	private final List<User> users = new CopyOnWriteArrayList<>();
	public final List<Order> orders = new CopyOnWriteArrayList<>();
	public final List<Feedback> feedback = new CopyOnWriteArrayList<>();

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final AtomicInteger ids = new AtomicInteger();
	private final Data data;
	private final KeyPair alipayKeys;
	private HttpServer http;

	public BackendServer() {
		try (InputStream in = resource("data.json")) {
			data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			// The key pair is made fresh for each server instance, not issued by Alipay. Its
			// private half is what Alipay.ashx hands out, so a signature made with it verifies
			// only against alipayPublicKey() of this same instance.
			alipayKeys = generator.generateKeyPair();
		} catch (IOException | NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts on 127.0.0.1 (port 0: a free one) and returns the base URL, e.g. http://127.0.0.1:41234. */
	public String start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
		return baseUrl();
	}

	private String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public User userByPhone(String phone) {
		return users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
	}

	public Order order(String id) {
		return orders.stream().filter(o -> o.id.equals(id)).findFirst().orElse(null);
	}

	/** The public half of the key whose private half Alipay.ashx hands out, to verify the app's signature. */
	public PublicKey alipayPublicKey() {
		return alipayKeys.getPublic();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8022;
		System.out.println("backend stand-in at " + new BackendServer().start(port));
	}

	// ---- HTTP ----

	/** One request: its parameters (names lower-cased), uploaded files by field name, and its base URL. */
	static class Req {
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Set<String> form = new HashSet<>();
		boolean body;
		String base;

		String get(String name) {
			String v = params.get(name.toLowerCase(Locale.ROOT));
			return v == null ? "" : v.trim();
		}

		/** A field of the body only: passwords and SMS codes are not read from the URL. */
		String secret(String name) {
			return form.contains(name.toLowerCase(Locale.ROOT)) ? get(name) : "";
		}

		void put(String name, String value) {
			params.putIfAbsent(name.toLowerCase(Locale.ROOT), value);
			if (body) form.add(name.toLowerCase(Locale.ROOT));
		}

		void putEncoded(String query) {
			if (query == null) return;
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.isEmpty()) continue;
				put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		static String decode(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}

		/** Reads the fields of a multipart/form-data body: text fields into params, file fields into files. */
		void putMultipart(String contentType, byte[] body) {
			String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
			// ISO-8859-1 maps each byte to one char and back, so a file's bytes survive the split.
			String all = new String(body, StandardCharsets.ISO_8859_1);
			Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
			for (String part : all.split(Pattern.quote("--" + boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) continue;
				String head = part.substring(0, split), content = part.substring(split + 4);
				if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
				Matcher m = name.matcher(head);
				if (!m.find()) continue;
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (head.contains("filename=")) files.put(m.group(1).toLowerCase(Locale.ROOT), bytes);
				else put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String rawPath = ex.getRequestURI().getPath(), path = rawPath.toLowerCase(Locale.ROOT);
			String host = ex.getRequestHeaders().getFirst("Host");
			Req q = new Req();
			q.base = host == null ? baseUrl() : "http://" + host;
			q.putEncoded(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			q.body = true;
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) q.putMultipart(type, body);
			else if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))
				q.putEncoded(new String(body, StandardCharsets.US_ASCII));

			if (path.startsWith("/files/")) {
				serveFile(ex, rawPath.substring("/files/".length()));
			} else if (path.equals("/admin/about/aboutweb.aspx")) {
				send(ex, 200, "text/html;charset=utf-8", data.about.getBytes(StandardCharsets.UTF_8));
			} else {
				Object answer;
				synchronized (this) {
					answer = route(path, q);
				}
				if (answer == null) sendJson(ex, 404, fail("no such path: " + rawPath));
				else sendJson(ex, 200, answer);
			}
		} catch (RuntimeException e) {
			sendJson(ex, 500, fail(String.valueOf(e)));
		}
	}

	private Object route(String path, Req q) {
		switch (path) {
		case "/api/sms.ashx": return sms(q);
		case "/api/register.ashx": return register(q);
		case "/api/login.ashx": return login(q);
		case "/api/fgpwd.ashx": return forgotPassword(q);
		case "/api/updatepwd.ashx": return changePassword(q);
		case "/api/check.ashx": return check(q);
		case "/api/pinformation.ashx": return userInfo(q);
		case "/api/perfect.ashx": return perfect(q);
		case "/api/addcnumber.ashx": return addCar(q);
		case "/api/updatecnumber.ashx": return updateCar(q);
		case "/api/dealer.ashx": return ok("elements", data.dealers);
		case "/api/cmodels.ashx": return ok("elements", data.cmodels);
		case "/api/phone.ashx": return ok("elements", data.phones);
		case "/api/products.ashx": return products(q);
		case "/api/indexcoupon.ashx": return homeProducts(q);
		case "/api/productsdetail.ashx": return productDetail(q);
		case "/api/orderinfo.ashx": return placeOrder(q);
		case "/api/userorderlist.ashx": return orderList(q);
		case "/api/orderdetail.ashx": return orderDetail(q);
		case "/api/deleteorder.ashx": return deleteOrder(q);
		case "/api/alipay.ashx": return alipay(q);
		case "/api/payorder.aspx": return wxpay(q);
		case "/api/alipaynotify.ashx": return alipayNotify(q);
		case "/api/orderreturn.ashx": return refund(q);
		case "/api/coupon.ashx": return vouchers(q);
		case "/api/feedback.ashx": return addFeedback(q);
		case "/json/version.aspx": return version(q);
		default: return null;
		}
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		Matcher avatar = Pattern.compile("avatar/(\\w+)-\\d+").matcher(name);
		if (avatar.matches()) {
			User u = userById(avatar.group(1));
			if (u != null && u.avatar != null) {
				send(ex, 200, imageType(u.avatar), u.avatar);
				return;
			}
		} else if (name.matches("\\w[\\w.-]*")) {
			try (InputStream in = BackendServer.class.getResourceAsStream("/backend/files/" + name)) {
				if (in != null) {
					send(ex, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", in.readAllBytes());
					return;
				}
			}
		}
		sendJson(ex, 404, fail("no such file: " + name));
	}

	private static String imageType(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
		return "application/octet-stream";
	}

	private void sendJson(HttpExchange ex, int status, Object answer) throws IOException {
		send(ex, status, "application/json;charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static InputStream resource(String name) {
		InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name);
		if (in == null) throw new IllegalStateException("backend/" + name + " is not on the class path");
		return in;
	}

	// ---- answers ----

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	private static Map<String, Object> ok(Object... keysAndValues) {
		Map<String, Object> m = map("res", 1);
		m.putAll(map(keysAndValues));
		return m;
	}

	private static Map<String, Object> fail(String msg) {
		return map("res", 0, "msg", msg);
	}

	private static boolean anyEmpty(String... values) {
		return Stream.of(values).anyMatch(String::isEmpty);
	}

	private String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	/** An order's total: the product's price and its fee. */
	private static String total(Product p) {
		return new BigDecimal(p.ProductSales).add(new BigDecimal(p.Processing)).setScale(2).toPlainString();
	}

	private User userById(String id) {
		return users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
	}

	private Dealer dealer(String id) {
		return data.dealers.stream().filter(d -> d.Id.equals(id)).findFirst().orElse(null);
	}

	private String cmodelName(String id) {
		return data.cmodels.stream().filter(c -> c.Id.equals(id)).map(c -> c.Name).findFirst().orElse("");
	}

	private Product product(String id) {
		return data.products.stream().filter(p -> p.ProductId.equals(id)).findFirst().orElse(null);
	}

	// ---- users and cars ----

	private Object sms(Req q) {
		String phone = q.get("loginphone");
		if (phone.isEmpty()) return fail("手机号不能为空");
		String code = String.format("%06d", random.nextInt(1_000_000));
		// No text message is sent anywhere. The code is only stored in codes, where a test reads
		// it to play the user typing it in.
		codes.put(phone, code);
		return ok();
	}

	/** Whether the request carries the code last texted to that phone. */
	private boolean codeMatches(Req q) {
		return q.secret("code").equals(codes.get(q.get("loginphone")));
	}

	private Object register(Req q) {
		String phone = q.get("loginphone"), pwd = q.secret("loginpwd"), first = q.get("firstname"), last = q.get("lastname");
		if (anyEmpty(phone, pwd, first, last, q.get("dealerid"), q.get("cnumber"))) return fail("信息不完整");
		if (!codeMatches(q)) return fail("验证码输入错误");
		if (userByPhone(phone) != null) return fail("该手机号已注册");
		User u = new User();
		u.id = nextId();
		u.phone = phone;
		u.pwd = pwd;
		u.firstName = first;
		u.lastName = last;
		u.dealerId = q.get("dealerid");
		u.clientId = q.get("clientid");
		u.cars.add(checkedCar(first + last, q.get("cnumber"), u.dealerId));
		users.add(u);
		return ok();
	}

	/** The car check: a seeded record with the same owner name → 已通过, another owner → 未通过, none → 待审核. */
	private Car checkedCar(String owner, String frameNumber, String dealerId) {
		Car c = new Car();
		c.id = nextId();
		c.name = owner;
		c.dealerId = dealerId;
		recheck(c, frameNumber);
		return c;
	}

	private void recheck(Car c, String frameNumber) {
		Vehicle v = data.vehicles.stream().filter(r -> r.FrameNumber.equalsIgnoreCase(frameNumber)).findFirst().orElse(null);
		c.carNumber = frameNumber;
		c.status = v == null ? "待审核" : v.Owner.equals(c.name) ? "已通过" : "未通过";
		c.cModelId = v == null ? "" : v.CModelId;
	}

	private Object login(Req q) {
		User u = userByPhone(q.get("loginphone"));
		if (u == null || !u.pwd.equals(q.secret("loginpwd"))) return fail("手机号或密码错误");
		u.clientId = q.get("clientid");
		return ok("userid", u.id);
	}

	private Object forgotPassword(Req q) {
		if (!codeMatches(q)) return fail("验证码输入错误");
		User u = userByPhone(q.get("loginphone"));
		if (u == null) return fail("该手机号未注册");
		u.pwd = q.secret("loginpwd");
		return ok();
	}

	private Object changePassword(Req q) {
		User u = userById(q.get("userid"));
		if (u == null || !u.pwd.equals(q.secret("orderpwd"))) return fail("原密码错误");
		u.pwd = q.secret("newpwd");
		return ok();
	}

	private Object check(Req q) {
		User u = userById(q.get("userid"));
		if (u == null) return fail("用户不存在");
		boolean approved = u.cars.stream().anyMatch(c -> "已通过".equals(c.status));
		return ok("code", approved ? 0 : 1);
	}

	private Object userInfo(Req q) {
		User u = userById(q.get("userid"));
		if (u == null) return fail("用户不存在");
		Dealer d = dealer(u.dealerId);
		String avatar = u.avatar == null ? "files/" + data.avatar : "files/avatar/" + u.id + "-" + u.avatarVersion;
		List<Object> cars = u.cars.stream()
				.map(c -> map("Id", c.id, "Name", c.name, "CarNumber", c.carNumber, "Status", c.status))
				.collect(Collectors.toList());
		return ok("UName", u.firstName + u.lastName, "Nick", u.nick, "Phone", u.phone, "Dealer", d == null ? "" : d.Name,
				"FName", u.firstName, "LName", u.lastName, "Hander", q.base + "/" + avatar,
				"BgPic", q.base + "/files/" + data.background, "elements", cars);
	}

	/** The nickname (GET userid, nick), or the avatar (POST multipart, file field "pic"). */
	private Object perfect(Req q) {
		User u = userById(q.get("userid"));
		if (u == null) return fail("用户不存在");
		byte[] pic = q.files.get("pic");
		if (pic != null) {
			u.avatar = pic;
			u.avatarVersion++;
			return ok();
		}
		u.nick = q.get("nick");
		return ok();
	}

	private Object addCar(Req q) {
		User u = userById(q.get("userid"));
		if (u == null) return fail("用户不存在");
		String frame = q.get("cnumber");
		if (u.cars.stream().anyMatch(c -> c.carNumber.equalsIgnoreCase(frame))) return fail("该车架号已添加");
		String dealerId = q.get("dealerid").isEmpty() ? u.dealerId : q.get("dealerid");
		u.cars.add(checkedCar(q.get("firstname") + q.get("lastname"), frame, dealerId));
		return ok();
	}

	private Object updateCar(Req q) {
		String id = q.get("cnumberid"), frame = q.get("carnumber");
		Car car = users.stream().flatMap(u -> u.cars.stream()).filter(c -> c.id.equals(id)).findFirst().orElse(null);
		if (car == null) return fail("车架号记录不存在");
		recheck(car, frame);
		return ok();
	}

	// ---- catalogue ----

	private Map<String, Object> tile(Product p, String base) {
		return map("ProductId", p.ProductId, "ProductName", p.ProductName, "ProductPic", base + "/files/" + p.ProductPic,
				"ProductSales", p.ProductSales, "DisplayPrice", p.DisplayPrice, "Mask", p.Mask);
	}

	private Object products(Req q) {
		String dealerId = q.get("dealerid"), cmodelId = q.get("cmodelsid");
		return ok("elements", data.products.stream()
				.filter(p -> dealerId.isEmpty() || p.DealerId.equals(dealerId))
				.filter(p -> cmodelId.isEmpty() || p.CModelId.equals(cmodelId))
				.map(p -> tile(p, q.base)).collect(Collectors.toList()));
	}

	private Object homeProducts(Req q) {
		User u = userById(q.get("userid"));
		return ok("elements", data.products.stream()
				.filter(p -> u == null || p.DealerId.equals(u.dealerId))
				.map(p -> tile(p, q.base)).collect(Collectors.toList()));
	}

	private Object productDetail(Req q) {
		Product p = product(q.get("productsid"));
		if (p == null) return fail("商品不存在");
		Map<String, Object> m = ok();
		m.putAll(tile(p, q.base));
		m.putAll(map("ProductDetailPic", m.get("ProductPic"), "ProductPrice", p.ProductSales,
				"PriceCount", total(p), "CModelsName", cmodelName(p.CModelId),
				"DealerName", dealer(p.DealerId).Name, "ProductDesc", p.ProductDesc));
		return m;
	}

	// ---- orders and payment ----

	/** An order as POrderInfo reads it, with the user's cars to choose from as element. */
	private Map<String, Object> orderAnswer(Order o, String base) {
		Product p = product(o.productId);
		User u = userById(o.userId);
		List<Object> cars = u.cars.stream()
				.map(c -> map("Id", c.id, "CarNumber", c.carNumber, "CModelName", cmodelName(c.cModelId)))
				.collect(Collectors.toList());
		return map("OrderId", o.id, "OrderNumber", o.number, "Status", o.status, "ProductId", p.ProductId,
				"ProductName", p.ProductName, "ProductPic", base + "/files/" + p.ProductPic, "ProductPrice", p.ProductSales,
				"ProductSales", p.ProductSales, "Processing", p.Processing, "PriceCount", total(p),
				"OrderDate", o.orderDate, "CModelsName", cmodelName(p.CModelId), "element", cars);
	}

	private Object placeOrder(Req q) {
		User u = userById(q.get("userid"));
		if (u == null) return fail("请先登录");
		Product p = product(q.get("productsid"));
		if (p == null) return fail("商品不存在");
		Order o = new Order();
		o.id = nextId();
		LocalDateTime now = LocalDateTime.now();
		o.number = now.format(STAMP) + String.format("%04d", Integer.parseInt(o.id));
		o.userId = u.id;
		o.productId = p.ProductId;
		o.status = "待支付";
		o.orderDate = now.format(TIME);
		orders.add(o);
		Map<String, Object> m = ok();
		m.putAll(orderAnswer(o, q.base));
		return m;
	}

	private Object orderList(Req q) {
		User u = userById(q.get("userid"));
		if (u == null) return fail("用户不存在");
		String key = q.get("key");
		return ok("elements", orders.stream().filter(o -> o.userId.equals(u.id))
				.filter(o -> key.isEmpty() || key.equals("0") && o.status.equals("待支付")
						|| key.equals("1") && o.status.equals("已支付") || key.equals("2") && o.status.contains("退款"))
				.sorted(Comparator.comparing((Order o) -> Integer.parseInt(o.id)).reversed())
				.map(o -> orderAnswer(o, q.base)).collect(Collectors.toList()));
	}

	private Object orderDetail(Req q) {
		Order o = order(q.get("orderid"));
		if (o == null) return fail("订单不存在");
		Product p = product(o.productId);
		Car car = userById(o.userId).cars.stream().filter(c -> c.id.equals(o.carId)).findFirst().orElse(null);
		return ok("OrderDate", o.orderDate, "PayDate", o.payDate, "OrderNumber", o.number,
				"CarNumber", car == null ? "" : car.carNumber, "ProductPic", q.base + "/files/" + p.ProductPic,
				"ProductName", p.ProductName, "ProductSales", p.ProductSales, "Processing", p.Processing,
				"PriceCount", total(p), "PayPrice", o.payPrice, "Status", o.status);
	}

	private Object deleteOrder(Req q) {
		Order o = order(q.get("orderid"));
		if (o == null || !o.status.equals("待支付")) return fail("只能删除待支付的订单");
		orders.remove(o);
		return ok();
	}

	/** Checks that the order is unpaid and records the chosen car on it; null when fine. */
	private Map<String, Object> chooseCar(Order o, String carId) {
		if (o == null) return fail("订单不存在");
		if (!o.status.equals("待支付")) return fail("订单不是待支付");
		o.carId = carId;
		return null;
	}

	private Object alipay(Req q) {
		Order o = order(q.get("orderid"));
		Map<String, Object> refused = chooseCar(o, q.get("cnumberid"));
		if (refused != null) return refused;
		Product p = product(o.productId);
		return ok("partner", data.alipay.get("partner"), "seller_id", data.alipay.get("seller_id"),
				"out_trade_no", o.number, "subject", p.ProductName, "total_fee", total(p),
				"notify_url", q.base + "/Api/AlipayNotify.ashx",
				"privatekey", Base64.getEncoder().encodeToString(alipayKeys.getPrivate().getEncoded()));
	}

	/** WeChat's app-pay fields, signed as WeChat signs them: MD5 of the sorted k=v pairs + "&key=", upper-case. */
	private Object wxpay(Req q) {
		Order o = order(q.get("orderid"));
		Map<String, Object> refused = chooseCar(o, q.get("cnumberid"));
		if (refused != null) return refused;
		Map<String, String> fields = new TreeMap<>();
		fields.put("appid", data.wxpay.get("appid"));
		fields.put("partnerid", data.wxpay.get("partnerid"));
		// The prepay id is made up here from the time and random hex; WeChat Pay's own servers,
		// which issue real prepay ids, are never called.
		fields.put("prepayid", "wx" + LocalDateTime.now().format(STAMP) + hex(8));
		fields.put("package", "Sign=WXPay");
		fields.put("noncestr", hex(16));
		fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		String joined = fields.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
		Map<String, Object> m = ok();
		m.putAll(fields);
		m.put("sign", md5(joined + "&key=" + data.wxpay.get("key")).toUpperCase(Locale.ROOT));
		return m;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return toHex(b);
	}

	private static String toHex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	private static String md5(String s) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Alipay's call to notify_url: TRADE_SUCCESS pays the order and issues its voucher. */
	private Object alipayNotify(Req q) {
		String number = q.get("out_trade_no");
		Order o = orders.stream().filter(x -> x.number.equals(number)).findFirst().orElse(null);
		if (o == null) return fail("订单不存在");
		if (!q.get("trade_status").equals("TRADE_SUCCESS")) return fail("交易未成功: " + q.get("trade_status"));
		if (!o.status.equals("待支付")) return fail("订单不是待支付");
		Product p = product(o.productId);
		o.status = "已支付";
		o.payDate = LocalDateTime.now().format(TIME);
		o.payPrice = total(p);
		Voucher v = new Voucher();
		v.productId = p.ProductId;
		v.time = LocalDate.now().plusDays(p.ValidDays).toString();
		v.status = "未使用";
		userById(o.userId).vouchers.add(v);
		return ok();
	}

	private Object refund(Req q) {
		Order o = order(q.get("orderid"));
		if (o == null || !o.status.equals("已支付")) return fail("只有已支付的订单可以退款");
		o.status = "退款中";
		o.reason = q.get("reason");
		return ok();
	}

	// ---- vouchers, feedback, version ----

	/** A voucher's status as shown: an unused one past its date reads 已失效. */
	private static String shownStatus(Voucher v) {
		boolean unused = v.status.equals("未使用") || v.status.equals("正在使用");
		return unused && LocalDate.parse(v.time).isBefore(LocalDate.now()) ? "已失效" : v.status;
	}

	private Object vouchers(Req q) {
		User u = userById(q.get("userid"));
		if (u == null) return fail("请先登录");
		String key = q.get("key");
		List<Object> list = new ArrayList<>();
		for (Voucher v : u.vouchers) {
			String status = shownStatus(v);
			boolean shown = key.isEmpty() || key.equals("1") && (status.equals("未使用") || status.equals("正在使用"))
					|| key.equals("2") && status.equals("已使用") || key.equals("3") && status.equals("已失效");
			if (!shown) continue;
			Product p = product(v.productId);
			list.add(map("Name", p.ProductName, "Money", p.DisplayPrice, "Pic", q.base + "/files/" + p.ProductPic,
					"Yes", "有效期", "Time", v.time, "Desc", p.ProductDesc, "Status", status));
		}
		return ok("elements", list);
	}

	private Object addFeedback(Req q) {
		User u = userById(q.get("userid"));
		if (u == null) return fail("请先登录");
		if (q.get("contents").isEmpty()) return fail("请输入内容");
		Feedback f = new Feedback();
		f.userId = u.id;
		f.contents = q.get("contents");
		feedback.add(f);
		return ok();
	}

	private Object version(Req q) {
		return ok("ver_and", data.version, "durl_and", q.base + "/files/" + data.apk);
	}
}
