// 商城服务器替身：替代无法获得的商城 PHP 服务器（测试与本地运行用）。
package mallserver;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城服务器的状态与各 PHP 文件（POST）的处理。状态由 stubs/server/data.json 播种，由请求改变；
 * 测试经公开方法查看、推动它（像用户在别处看到的、像商家做的）。
 */
public class MallState {
	static final int PAGE = 4; // 列表每页条数
	static final int ONE_PAGE = 20; // App 只取第 0 页的列表（地址、评论）
	static KeyPair rsa; // 支付宝私钥，进程里生成一次

	final String base; // 服务器根地址，以 / 结尾
	final File dataFile;
	final Random rnd = new Random();
	JSONObject seed;
	String version;
	Map<String, JSONObject> products, shops, news, users;
	Map<String, String> catParent, newsParent, cityNames, tokens, sms;
	Map<String, List<JSONObject>> addresses;
	Map<String, List<String>> favP, favS;
	List<JSONObject> cart, orders, pComments, nComments, feedback;
	Map<String, byte[]> avatars;
	Map<String, Integer> groupJoins;
	int seq, orderSeq;

	MallState(String base, File dataFile) throws Exception {
		this.base = base;
		this.dataFile = dataFile;
		synchronized (MallState.class) {
			if (rsa == null) {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(1024);
				rsa = g.generateKeyPair();
			}
		}
		reset();
	}

	/** 状态回到种子数据 */
	public synchronized void reset() throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
		version = seed.getString("version");
		products = byId(seed.getJSONArray("products"));
		shops = byId(seed.getJSONArray("shops"));
		news = byId(seed.getJSONArray("news"));
		parents(seed.getJSONArray("categories"), null, catParent = new HashMap<String, String>());
		parents(seed.getJSONArray("newsCategories"), null, newsParent = new HashMap<String, String>());
		cityNames = new HashMap<String, String>();
		for (String c : seed.getString("cities").split(";")) cityNames.put(c.split(",")[0], c.split(",")[2]);
		tokens = new HashMap<String, String>();
		sms = new HashMap<String, String>();
		users = new LinkedHashMap<String, JSONObject>();
		addresses = new HashMap<String, List<JSONObject>>();
		favP = new HashMap<String, List<String>>();
		favS = new HashMap<String, List<String>>();
		cart = new ArrayList<JSONObject>();
		orders = new ArrayList<JSONObject>();
		feedback = new ArrayList<JSONObject>();
		avatars = new HashMap<String, byte[]>();
		groupJoins = new HashMap<String, Integer>();
		seq = 1000;
		orderSeq = 100001;
		pComments = withIds(seed.getJSONArray("productComments"));
		nComments = withIds(seed.getJSONArray("newsComments"));
		for (JSONObject s : list(seed.getJSONArray("users"))) {
			JSONObject u = addUser(s.getString("name"), md5(s.getString("password")), s.getString("tel"), s.getString("uname"), "0");
			addressesOf(u).addAll(withIds(s.optJSONArray("addresses")));
		}
	}

	// ---------------- 供测试查看、推动的状态 ----------------

	/** 发给该手机号的短信验证码（没有则 null） */
	public synchronized String smsCode(String tel) { return sms.get(tel); }
	/** 服务器提供的最新版本号（app_update.php 与它比较） */
	public synchronized String appVersion() { return version; }
	public synchronized void setAppVersion(String v) { version = v; }
	/** 安装包地址（app_update.php 的 android_app_url） */
	public String apkUrl() { return base + "download/" + seed.optString("apk"); }
	/** 用户：name、pwd（md5）、tel、uname、type、photo、uid；没有则 null */
	public synchronized JSONObject user(String name) { return users.get(name); }
	/** 该用户当前的一个 token（未登录则 null） */
	public synchronized String tokenOf(String name) {
		for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(name)) return e.getKey();
		return null;
	}
	/** 该用户的订单（先下的在前）：id、sid（状态）、price、post、remark、jid、contact、address、items[]… */
	public synchronized List<JSONObject> orders(String name) { return byKey(orders, "user", name); }
	/** 像商家那样改订单状态：0 未付款 1 已付款 4 已发货 2 已完成 7 申请退款 5 已退款 3 交易关闭 */
	public synchronized void setOrderStatus(String orderId, int sid) throws JSONException {
		for (JSONObject o : orders) if (o.getString("id").equals(orderId)) o.put("sid", sid);
	}
	/** 该用户的购物车行：id、pid、num、gid、guige_name、buff、type、price */
	public synchronized List<JSONObject> cart(String name) { return byKey(cart, "user", name); }
	/** 收藏的商品、商家 id（新收藏的在前） */
	public synchronized List<String> productFavourites(String name) { return new ArrayList<String>(favList(favP, name)); }
	public synchronized List<String> shopFavourites(String name) { return new ArrayList<String>(favList(favS, name)); }
	/** 收货地址：id、name、tel、sheng、city、quyu、address、code */
	public synchronized List<JSONObject> addresses(String name) { return new ArrayList<JSONObject>(addressesOf(users.get(name))); }
	/** 收到的反馈：name、message、time */
	public synchronized List<JSONObject> feedback() { return new ArrayList<JSONObject>(feedback); }
	/** 评论：name、pinglun、num（商品）、time、reply_content */
	public synchronized List<JSONObject> productComments(String pid) { return byKey(pComments, "pid", pid); }
	public synchronized List<JSONObject> newsComments(String nid) { return byKey(nComments, "nid", nid); }
	/** 该用户上传的头像字节（没有则 null） */
	public synchronized byte[] avatar(String name) {
		String photo = users.get(name).optString("photo");
		return avatars.get(photo.substring(photo.lastIndexOf('/') + 1));
	}
	/** 商品上架、下架 */
	public synchronized void setOnSale(String pid, boolean on) throws JSONException { products.get(pid).put("off", !on); }
	/** 像商家那样上架一件新商品（键同 data.json 的 products：shop、tid、name、price、price_yj、shiyong、renqi），返回它的 id */
	public synchronized String addProduct(JSONObject p) throws JSONException {
		String id = next();
		products.put(id, new JSONObject(p.toString()).put("id", id));
		return id;
	}
	/** group_status.php 为该团长记下的参团次数 */
	public synchronized int groupJoins(String leader) { Integer n = groupJoins.get(leader); return n == null ? 0 : n; }
	/** 支付宝私钥（PKCS8 的 Base64）：App 应从 partner_rsa 解出它 */
	public static String alipayPrivateKey() { return b64(rsa.getPrivate().getEncoded()); }

	// ---------------- 按 PHP 文件分派 ----------------

	/** token 无效就答“请用户先登录！”的文件 */
	static final List<String> NEED_LOGIN = Arrays.asList("user_info.php", "user_photo.php", "user_update.php", "feedback.php",
			"product_shoucang.php", "product_shoucang_list.php", "partner_shoucang_list.php", "product_pinglun.php", "news_pinglun.php",
			"ShoppingCart.php", "ShoppingCart_list.php", "ShoppingCart_update.php", "address.php", "address_add.php", "address_del.php",
			"order_check.php", "order_add.php", "order_my.php", "order_back.php", "order_status.php", "order_del.php");

	/** 处理一次 POST；不认识的文件返回 null */
	public synchronized String post(String file, Map<String, String> p) {
		try {
			Object r = call(file, p, userOf(p));
			return r == null ? null : r.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return fail("服务器出错了！").toString();
		}
	}

	Object call(String f, Map<String, String> p, JSONObject u) throws Exception {
		if (u == null && NEED_LOGIN.contains(f)) return fail("请用户先登录！");
		switch (f) {
		case "login.php": return login(p);
		case "register.php": return register(p);
		case "send.php": return sendSms(p);
		case "up.php": return resetPwd(p);
		case "user_info.php":
			return ok().put("info", pick(u, "name", "uname", "tel", "photo").put("photo", u.optString("photo").isEmpty() ? img("avatar") : u.get("photo")));
		case "user_photo.php": return userPhoto(p, u);
		case "user_update.php": return userUpdate(p, u);
		case "pweb.php":
			JSONObject pg = seed.getJSONObject("pages").optJSONObject(s(p, "id"));
			return pg == null ? fail("页面不存在！") : pick(pg, "name", "content").put("returns", "1");
		case "feedback.php":
			if (s(p, "message").trim().isEmpty()) return fail("反馈内容不能为空！");
			feedback.add(o("name", u.get("name"), "message", s(p, "message"), "time", now()));
			return ok().put("message", "反馈成功！");
		case "certificate.php": return ok().put("img", img(seed.getString("certificate")));
		case "app_update.php": return appUpdate(p);
		case "home_update.php": return home();
		case "product_fenlei.php": return tree(seed.getJSONArray("news".equals(p.get("type")) ? "newsCategories" : "categories"), "news".equals(p.get("type")) ? "nc" : "c");
		case "product.php": return product(p, u);
		case "partner.php": return partner(p);
		case "product_shoucang.php": return favourite(p, u);
		case "product_shoucang_list.php":
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (String id : favList(favP, u.getString("name"))) l.add(pdcItem(products.get(id)));
			return paged(ok(), "product", l, s(p, "page"), PAGE);
		case "partner_shoucang_list.php":
			l = new ArrayList<JSONObject>();
			for (String id : favList(favS, u.getString("name"))) l.add(pick(shops.get(id), "id", "name", "address", "operate", "level", "uname", "tel").put("logo", img("s" + id)));
			return paged(ok(), "partner", l, s(p, "page"), PAGE);
		case "product_pinglun_list.php": return comments(pComments, "pid", p);
		case "product_pinglun.php": return reviewProduct(p, u);
		case "news.php": return news(p);
		case "news_pinglun_list.php": return comments(nComments, "nid", p);
		case "news_pinglun.php":
			if (!news.containsKey(s(p, "id"))) return fail("该资讯不存在！");
			if (s(p, "pinglun").trim().isEmpty()) return fail("评论内容不能为空！");
			nComments.add(o("id", next(), "nid", s(p, "id"), "name", u.get("name"), "pinglun", s(p, "pinglun"), "time", today(), "reply_content", ""));
			return ok().put("message", "评论成功！");
		case "ShoppingCart.php": return cartAdd(p, u);
		case "ShoppingCart_list.php": return cartList(u);
		case "ShoppingCart_update.php": return cartUpdate(p, u);
		case "address.php": return address(p, u);
		case "address_add.php": return addressAdd(p, u);
		case "address_del.php":
			JSONObject a = addressOf(u, s(p, "id"));
			if (a == null) return fail("该地址不存在！");
			addressesOf(u).remove(a);
			return ok().put("message", "删除地址成功！");
		case "order_check.php": return orderCheck(p, u);
		case "order_add.php": return orderAdd(p, u);
		case "order_my.php": return p.containsKey("id") ? orderDetail(p, u) : orderList(p, u);
		case "order_back.php": // 退款：已付款的订单
			JSONObject ord = orderOf(u, s(p, "id"));
			if (ord == null || ord.getInt("sid") != 1) return fail("该订单不能申请退款！");
			if (s(p, "content").trim().isEmpty()) return fail("请输入退款理由！");
			ord.put("sid", 7).put("refund", s(p, "content"));
			return ok().put("message", "退款申请已提交！");
		case "order_status.php": // 确认收货：已发货的订单
			ord = orderOf(u, s(p, "id"));
			if (ord == null || ord.getInt("sid") != 4) return fail("该订单不能确认收货！");
			ord.put("sid", 2);
			return ok().put("message", "成功确认收货!");
		case "order_del.php":
			int n = 0;
			for (String id : s(p, "id").split(",")) if (orders.remove(orderOf(u, id.trim()))) n++;
			return n == 0 ? fail("订单不存在！") : ok().put("message", "删除成功");
		default: return null;
		}
	}

	// ---------------- 账户 ----------------

	Object login(Map<String, String> p) throws Exception {
		if ("zx".equals(p.get("type"))) { // 退出登录
			tokens.remove(s(p, "token"));
			return ok();
		}
		JSONObject u = users.get(s(p, "name"));
		if (u == null) return fail("用户名不存在！");
		if (!u.getString("pwd").equalsIgnoreCase(s(p, "password"))) return fail("密码错误！");
		return ok().put("token", newToken(u));
	}

	Object register(Map<String, String> p) throws Exception {
		String n = s(p, "name"), pw = s(p, "password"), tel = s(p, "tel");
		if (n.isEmpty() || pw.isEmpty()) return fail("用户名和密码不能为空！");
		if (users.containsKey(n)) return fail("该用户名已被注册！");
		if (!tel.matches("1\\d{10}")) return fail("手机号格式不正确！");
		return ok().put("token", newToken(addUser(n, md5(pw), tel, s(p, "uname"), s(p, "type")))); // 存 md5，与登录一致
	}

	Object sendSms(Map<String, String> p) throws Exception {
		JSONObject u = users.get(s(p, "name"));
		if (u == null) return fail("用户名不存在！");
		if (!u.getString("tel").equals(s(p, "tel"))) return fail("手机号与注册手机号不一致！");
		sms.put(s(p, "tel"), String.format("%06d", rnd.nextInt(1000000)));
		return ok().put("message", "验证码已发送，请注意查收！");
	}

	Object resetPwd(Map<String, String> p) throws Exception {
		JSONObject u = users.get(s(p, "name"));
		String tel = s(p, "tel");
		if (u == null) return fail("用户名不存在！");
		if (!u.getString("tel").equals(tel)) return fail("手机号与注册手机号不一致！");
		if (sms.get(tel) == null || !sms.get(tel).equals(s(p, "yzm"))) return fail("验证码错误！");
		sms.remove(tel);
		u.put("pwd", s(p, "newpwd"));
		dropTokens(u);
		return ok().put("message", "密码重置成功，请重新登录！");
	}

	Object userPhoto(Map<String, String> p, JSONObject u) throws Exception {
		byte[] b;
		try {
			b = Base64.getMimeDecoder().decode(s(p, "photo").replace(' ', '+')); // JPEG 的 Base64（NO_WRAP），未编码：表单解码把 + 变成了空格，换回
		} catch (IllegalArgumentException e) {
			b = new byte[0];
		}
		if (b.length == 0) return fail("头像上传失败，图片格式不正确！");
		String name = "avatar_" + u.get("uid") + "_" + next() + "_" + Long.toString(System.currentTimeMillis(), 36) + ".jpg"; // 文件名不重用（重置后也不），免得 App 的图片缓存拿旧图
		avatars.put(name, b);
		u.put("photo", base + "images/" + name);
		return ok().put("message", "头像修改成功！");
	}

	Object userUpdate(Map<String, String> p, JSONObject u) throws Exception {
		if (!u.getString("pwd").equalsIgnoreCase(s(p, "oldpwd"))) return fail("旧密码不正确！");
		if (!s(p, "tel").isEmpty() && !s(p, "tel").equals(u.getString("tel"))) return fail("原手机号不正确！");
		if (s(p, "uname").isEmpty()) return fail("公司/个人不能为空！");
		if (!s(p, "phone").isEmpty()) u.put("tel", s(p, "phone"));
		u.put("uname", s(p, "uname")).put("pwd", s(p, "password"));
		dropTokens(u);
		return ok().put("message", "修改成功，请重新登录！");
	}

	Object appUpdate(Map<String, String> p) throws Exception {
		String[] have = s(p, "version").split("\\."), offer = version.split("\\.");
		int cmp = 0;
		for (int i = 0; cmp == 0 && i < Math.max(have.length, offer.length); i++)
			cmp = Integer.compare(i < offer.length ? toInt(offer[i], 0) : 0, i < have.length ? toInt(have[i], 0) : 0);
		if (cmp <= 0) return fail("当前版本是最新版本！");
		return ok().put("version", version).put("android_app_url", apkUrl()).put("upinfo", seed.getString("upinfo"));
	}

	/** 首页各块：{type, subClass:[…]} */
	Object home() throws Exception {
		JSONObject h = seed.getJSONObject("home");
		JSONArray blocks = new JSONArray(), l = new JSONArray();
		int i = 0;
		for (JSONObject a : list(h.getJSONArray("scroll_ad")))
			l.put(pick(a, "title", "type", "id").put("img", img("ad" + ++i)).put("id", a.getString("type").equals("url") ? base + a.get("id") : a.get("id")));
		blocks.put(o("type", "scroll_ad", "subClass", l));
		l = new JSONArray();
		for (JSONObject a : list(h.getJSONArray("new_option"))) l.put(pick(a, "title", "coloe", "id").put("icon", img("icon" + a.get("id"))));
		blocks.put(o("type", "new_option", "subClass", l));
		l = new JSONArray();
		for (String id : strings(h.getJSONArray("option"))) {
			String digest = "";
			for (JSONObject c : list(findCat(seed.getJSONArray("categories"), id).optJSONArray("subclass"))) digest += c.getString("name") + " ";
			l.put(o("title", findCat(seed.getJSONArray("categories"), id).get("name"), "digest", digest.trim(), "img", img("c" + id), "id", id));
		}
		blocks.put(o("type", "option", "subClass", l));
		for (String t : new String[] { "product", "product2" }) {
			l = new JSONArray();
			for (String id : strings(h.getJSONArray(t)))
				l.put(o("title", products.get(id).get("name"), "name", products.get(id).get("name"), "img", img("p" + id + "_1"), "img_bit", img("p" + id + "_big"), "id", id));
			blocks.put(o("type", t, "subClass", l));
		}
		l = new JSONArray();
		for (String id : strings(h.getJSONArray("partner"))) l.put(o("img", img("s" + id), "id", id, "img_bit", img("s" + id + "_1"), "name", shops.get(id).get("name")));
		blocks.put(o("type", "partner", "subClass", l));
		l = new JSONArray();
		for (JSONObject a : list(seed.getJSONArray("industries"))) l.put(pick(a, "id", "digest", "title").put("img", img("i" + a.get("id"))));
		blocks.put(o("type", "option_partner", "subClass", l));
		return ok().put("time", h.getString("time")).put("json", blocks);
	}

	// ---------------- 商品、商家、收藏、评论、新闻 ----------------

	/** product.php：id 详情 · keyword[,tid] 搜索 · 只有 tid 子分类数组 · tid|pid(商家),page,sort 列表 */
	Object product(Map<String, String> p, JSONObject u) throws Exception {
		final String tid = s(p, "tid"), sort = s(p, "sort");
		if (p.containsKey("id")) return productDetail(s(p, "id"), u);
		if (p.containsKey("tid") && !p.containsKey("page") && !p.containsKey("keyword")) {
			JSONObject c = findCat(seed.getJSONArray("categories"), tid);
			if ("0".equals(tid)) return tree(seed.getJSONArray("categories"), "c"); // 顶级分类
			return c == null ? new JSONArray() : tree(c.optJSONArray("subclass"), "c");
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject pr : onSale()) {
			boolean in = p.containsKey("keyword") ? pr.getString("name").contains(s(p, "keyword")) && (tid.isEmpty() || under(catParent, pr.getString("tid"), tid))
					: p.containsKey("tid") ? under(catParent, pr.getString("tid"), tid) : pr.getString("shop").equals(s(p, "pid"));
			if (in) l.add(pr);
		}
		final String k = sort.equals("1") ? "shiyong" : sort.equals("2") ? "renqi" : sort.equals("3") ? "price" : "id";
		Collections.sort(l, (a, b) -> k.equals("price") ? num(a, k).compareTo(num(b, k)) : num(b, k).compareTo(num(a, k))); // 价格升序，其余降序
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject pr : l) items.add(pdcItem(pr));
		return paged(ok(), "product", items, s(p, "page"), PAGE);
	}

	Object productDetail(String id, JSONObject u) throws Exception {
		JSONObject pr = products.get(id);
		if (pr == null) return fail("该商品不存在！");
		if (pr.optBoolean("off")) return fail("该商品已下架！");
		JSONObject sh = shops.get(pr.getString("shop"));
		JSONArray photos = new JSONArray(), specs = new JSONArray();
		for (int i = 1; i <= 2; i++) photos.put(o("img", img("p" + id + "_" + i), "img_big", img("p" + id + "_" + i + "_big")));
		for (JSONObject g : list(pr.optJSONArray("guige_list"))) specs.put(pick(g, "id", "name", "price").put("pid", id));
		JSONObject a = pick(pr, "id", "name", "shiyong", "renqi", "price", "price_yj", "post").put("returns", "1").put("photo_string", photos);
		a.put("price_guige", specs.length() > 0 ? specs.getJSONObject(0).get("price") : pr.get("price"));
		a.put("shoucang", u != null && favList(favP, u.getString("name")).contains(id) ? "1" : "0");
		a.put("concent", "<p>" + pr.get("name") + "</p><p>" + sh.get("name") + "：" + sh.get("operate") + "。</p>");
		a.put("partner_id", sh.get("id")).put("partner_tel", sh.get("tel")).put("partner", sh.get("name"));
		if (specs.length() > 0) a.put("guige_list", specs); // 没有规格、属性的商品不带这两个键
		if (pr.has("buff")) a.put("buff", pr.getJSONArray("buff"));
		return a;
	}

	/** partner.php：id 详情 · keyword 搜索 · page,pid(行业)[,city] 列表 */
	Object partner(Map<String, String> p) throws Exception {
		if (p.containsKey("id")) {
			JSONObject sh = shops.get(s(p, "id"));
			if (sh == null) return fail("该商家不存在！");
			String id = sh.getString("id");
			JSONObject a = pick(sh, "id", "name", "tel", "level", "operate", "uname", "utel", "net", "address").put("returns", "1").put("shoucang", "0");
			a.put("logo", img("s" + id)).put("concent", "<p>" + sh.get("name") + "，主营" + sh.get("operate") + "。</p><p>地址：" + sh.get("address") + "</p>");
			a.put("location_x", String.valueOf(sh.get("x"))).put("location_y", String.valueOf(sh.get("y")));
			return a.put("img", new JSONArray().put(o("img", img("s" + id + "_1"))).put(o("img", img("s" + id + "_2"))));
		}
		String kw = p.get("keyword"), pid = s(p, "pid"), city = s(p, "city");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject sh : shops.values())
			if ((kw == null || sh.getString("name").contains(kw)) && (pid.isEmpty() || pid.equals(sh.getString("pid")))
					&& (city.isEmpty() || city.equals("-1") || Arrays.asList(sh.get("sheng"), sh.get("city"), sh.get("quyu")).contains(city)))
				l.add(shopItem(sh));
		return paged(ok(), "partner", l, s(p, "page"), PAGE);
	}

	/** product_shoucang.php：type=add|del，action=partner 为商家 */
	Object favourite(Map<String, String> p, JSONObject u) throws Exception {
		boolean shop = "partner".equals(p.get("action"));
		String id = s(p, "id");
		List<String> l = favList(shop ? favS : favP, u.getString("name"));
		if ("add".equals(p.get("type"))) {
			if ((shop ? shops : products).get(id) == null) return fail(shop ? "该商家不存在！" : "该商品不存在！");
			if (l.contains(id)) return fail(shop ? "您已收藏过该商家！" : "您已收藏过该商品！");
			l.add(0, id);
			return ok().put("message", "收藏成功!");
		}
		return l.remove(id) ? ok().put("message", "已取消收藏") : fail("收藏中没有该项！");
	}

	/** 商品、新闻的评论列表（没有 returns，新的在前） */
	Object comments(List<JSONObject> all, String key, Map<String, String> p) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : byKey(all, key, s(p, "id"))) l.add(0, pick(c, "id", "name", "pinglun", "time", "reply_content").put("num", c.opt("num")));
		return paged(new JSONObject(), "array", l, s(p, "page"), ONE_PAGE);
	}

	/** 评价订单里的一件商品：订单完成后，每件一次 */
	Object reviewProduct(Map<String, String> p, JSONObject u) throws Exception {
		JSONObject ord = orderOf(u, s(p, "orderId")), item = null;
		if (ord == null) return fail("订单不存在！");
		for (JSONObject it : list(ord.getJSONArray("items"))) if (it.getString("id").equals(s(p, "id"))) item = it;
		if (item == null) return fail("订单中没有该商品！");
		if (ord.getInt("sid") != 2 && ord.getInt("sid") != 6) return fail("订单完成后才能评价！");
		if (item.getString("type").equals("1")) return fail("您已评价过该商品！");
		if (s(p, "pinglun").trim().isEmpty()) return fail("评论内容不能为空！");
		int n = Math.max(0, Math.min(10, Math.round(num(s(p, "num")).floatValue()))); // 星级×2，如 "8.0"
		item.put("type", "1");
		pComments.add(o("id", next(), "pid", item.get("pid"), "name", u.get("name"), "pinglun", s(p, "pinglun"), "num", String.valueOf(n), "time", today(), "reply_content", ""));
		return ok().put("message", "评论成功！");
	}

	/** news.php：id 详情 · keyword 搜索 · pid,page 列表（新的在前） */
	Object news(Map<String, String> p) throws Exception {
		if (p.containsKey("id")) {
			JSONObject n = news.get(s(p, "id"));
			if (n == null) return fail("该资讯不存在！");
			return pick(n, "id", "name", "time").put("returns", "1").put("content", "<h3>" + n.get("name") + "</h3><p>" + n.get("digest") + "</p>");
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject n : news.values())
			if (p.containsKey("keyword") ? n.getString("name").contains(s(p, "keyword")) : under(newsParent, n.getString("pid"), s(p, "pid")))
				l.add(0, pick(n, "id", "name", "time", "digest").put("photo", img("n" + n.get("id"))));
		return paged(ok(), "array", l, s(p, "page"), PAGE);
	}

	// ---------------- 购物车 ----------------

	Object cartAdd(Map<String, String> p, JSONObject u) throws Exception {
		JSONObject pr = products.get(s(p, "pid")), spec = null;
		String gid = s(p, "gid"), buff = "";
		if (pr == null) return fail("该商品不存在！");
		if (pr.optBoolean("off")) return fail("该商品已下架！");
		if (toInt(s(p, "num"), 0) < 1) return fail("请正确填写数量！");
		List<JSONObject> specs = list(pr.optJSONArray("guige_list"));
		for (JSONObject g : specs) if (g.getString("id").equals(gid)) spec = g;
		if (!gid.isEmpty() && spec == null) return fail("该规格不存在！");
		if (spec == null && !specs.isEmpty()) spec = specs.get(0); // 没选规格按第一个
		try {
			for (JSONObject b : list(s(p, "buff").isEmpty() ? null : new JSONArray(s(p, "buff")))) { // 原样的 [{"id":属性,"val":值}]
				String t = attr(pr, b.optString("id"), b.optString("val"));
				if (t == null) return fail("商品属性不正确！");
				buff += (buff.isEmpty() ? "" : " ") + t;
			}
		} catch (JSONException e) {
			return fail("商品属性不正确！");
		}
		Object price = spec == null ? pr.get("price") : spec.get("price");
		for (JSONObject d : list(seed.optJSONArray("0".equals(p.get("type")) ? "hot" : "1".equals(p.get("type")) ? "group" : "-")))
			if (d.getString("pid").equals(pr.getString("id"))) price = d.get("price"); // 热卖（type=0）、团购（type=1）按活动价
		String id = next();
		cart.add(o("id", id, "user", u.get("name"), "pid", pr.get("id"), "num", String.valueOf(toInt(s(p, "num"), 1)), "gid", spec == null ? "" : spec.get("id"),
				"guige_name", spec == null ? "" : spec.get("name"), "price", price, "buff", buff, "type", s(p, "type")));
		return ok().put("id", id);
	}

	/** 购物车按商家分组：[{partner:{name, post, list:[…]}}] */
	Object cartList(JSONObject u) throws Exception {
		Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
		for (JSONObject r : cart(u.getString("name"))) {
			JSONObject pr = products.get(r.getString("pid"));
			String sid = pr.getString("shop");
			if (!groups.containsKey(sid)) groups.put(sid, o("id", sid, "name", shops.get(sid).get("name"), "post", "0", "list", new JSONArray()));
			JSONObject g = groups.get(sid);
			if (num(pr, "post").compareTo(num(g, "post")) > 0) g.put("post", pr.get("post"));
			g.getJSONArray("list").put(rowItem(r).put("del", pr.optBoolean("off") ? "1" : "0"));
		}
		JSONArray a = new JSONArray();
		for (JSONObject g : groups.values()) a.put(o("partner", g));
		return ok().put("array", a);
	}

	/** ShoppingCart_update.php：id,num 改数量 · type=del,id=csv 删除 */
	Object cartUpdate(Map<String, String> p, JSONObject u) throws Exception {
		List<JSONObject> rows = rowsOf(u, s(p, "id"));
		if ("del".equals(p.get("type"))) {
			if (rows.isEmpty()) return fail("请选择要删除的商品！");
			cart.removeAll(rows);
			return ok().put("message", "删除成功！");
		}
		if (rows.isEmpty()) return fail("购物车中没有该商品！");
		if (toInt(s(p, "num"), 0) < 1) return fail("请正确填写数量！");
		rows.get(0).put("num", String.valueOf(toInt(s(p, "num"), 1)));
		return ok().put("message", "修改数量成功！");
	}

	// ---------------- 收货地址 ----------------

	/** address.php：id 一条（地区为 id）· page 列表（地址为全称） */
	Object address(Map<String, String> p, JSONObject u) throws Exception {
		if (p.containsKey("id")) {
			JSONObject a = addressOf(u, s(p, "id"));
			return a == null ? fail("该地址不存在！") : ok().put("address", a);
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : addressesOf(u)) l.add(pick(a, "id", "name", "tel").put("address", fullAddress(a)));
		return paged(ok(), "address", l, s(p, "page"), ONE_PAGE);
	}

	/** address_add.php：带 id 为修改 */
	Object addressAdd(Map<String, String> p, JSONObject u) throws Exception {
		boolean edit = p.containsKey("id");
		if (s(p, "name").trim().isEmpty()) return fail("请输入姓名！");
		if (s(p, "tel").trim().isEmpty()) return fail("请输入手机号！");
		if (!cityNames.containsKey(s(p, "sheng"))) return fail("请选择所在地区！");
		if (s(p, "address").trim().isEmpty()) return fail("请输入详细地址！");
		JSONObject a = edit ? addressOf(u, s(p, "id")) : new JSONObject().put("id", next());
		if (a == null) return fail("该地址不存在！");
		for (String k : new String[] { "name", "tel", "sheng", "city", "quyu", "address", "code" }) a.put(k, s(p, k));
		if (!edit) addressesOf(u).add(a);
		return ok().put("message", edit ? "修改地址成功！" : "添加地址成功！");
	}

	// ---------------- 订单 ----------------

	/** 结算前核对：所选购物车行、商品总价、运费、快递、第一个收货地址 */
	Object orderCheck(Map<String, String> p, JSONObject u) throws Exception {
		List<JSONObject> rows = rowsOf(u, s(p, "inventory"));
		Object bad = checkRows(rows);
		if (bad != null) return bad;
		JSONArray arr = new JSONArray();
		int count = 0;
		for (JSONObject r : rows) {
			arr.put(rowItem(r));
			count += r.getInt("num");
		}
		BigDecimal post = maxPost(rows);
		JSONObject a = ok().put("array", arr).put("count", String.valueOf(count)).put("price", money(total(rows))).put("post", money(post));
		if (post.signum() > 0) { // 要运费时可选快递：运费加上快递的加价，App 以所选快递的价格算总价
			JSONArray pl = new JSONArray();
			for (JSONObject c : list(seed.getJSONArray("couriers"))) {
				String pr = money(post.add(num(c, "add")));
				pl.put(pick(c, "id", "name").put("price", pr).put("price_max", pr));
			}
			a.put("post_list", pl);
		}
		if (!addressesOf(u).isEmpty()) a.put("address", pick(addressesOf(u).get(0), "id", "name", "tel").put("address", fullAddress(addressesOf(u).get(0))));
		return a;
	}

	/** 下单：所选购物车行成为一张未付款的订单；答复的 price 是应付的金额（商品加运费） */
	Object orderAdd(Map<String, String> p, JSONObject u) throws Exception {
		List<JSONObject> rows = rowsOf(u, s(p, "inventory"));
		Object bad = checkRows(rows);
		if (bad != null) return bad;
		JSONObject ad = addressOf(u, s(p, "address"));
		if (ad == null) return fail("请选择收货地址！");
		BigDecimal post = maxPost(rows);
		for (JSONObject c : list(seed.getJSONArray("couriers")))
			if (post.signum() > 0 && c.getString("id").equals(s(p, "post_id"))) post = post.add(num(c, "add"));
		JSONObject sh = shops.get(products.get(rows.get(0).getString("pid")).getString("shop"));
		JSONArray items = new JSONArray();
		String body = "";
		for (JSONObject r : rows) {
			items.put(pick(r, "pid", "price", "num", "buff", "guige_name").put("gtype", r.get("type")).put("id", next()).put("type", "0")
					.put("name", products.get(r.getString("pid")).get("name")).put("img", img("p" + r.get("pid") + "_1")));
			body += (body.isEmpty() ? "" : "，") + products.get(r.getString("pid")).get("name");
		}
		JSONObject ord = o("id", String.valueOf(orderSeq++), "user", u.get("name"), "time", now(), "shop", sh.get("id"), "sid", 0,
				"price", money(total(rows)), "post", money(post), "remark", s(p, "remark"), "jid", s(p, "jid"), "contact", ad.get("name"),
				"tel", ad.get("tel"), "address", fullAddress(ad), "code", ad.optString("code"), "items", items,
				"type", sh.has("alipay") ? "alipay" : "", "body", body);
		orders.add(ord);
		cart.removeAll(rows);
		return alipay(pick(ord, "type", "body").put("price", money(total(rows).add(post))).put("returns", "1").put("order_id", ord.get("id")).put("partner", sh.get("name")), ord);
	}

	/** 订单列表：status "" 全部、0、1（含申请退款 7）、4、2（含 6）；新的在前 */
	Object orderList(Map<String, String> p, JSONObject u) throws Exception {
		String st = s(p, "status");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject ord : orders(u.getString("name"))) {
			int sid = ord.getInt("sid"), n = 0;
			if (!st.isEmpty() && !st.equals(String.valueOf(sid)) && !(st.equals("1") && sid == 7) && !(st.equals("2") && sid == 6)) continue;
			JSONArray imgs = new JSONArray();
			String del = "0";
			for (JSONObject it : list(ord.getJSONArray("items"))) {
				imgs.put(o("img", it.get("img")));
				n += it.getInt("num");
				if (products.get(it.getString("pid")).optBoolean("off")) del = "1";
			}
			l.add(0, pick(ord, "id", "time", "price").put("del", del).put("num", String.valueOf(n)).put("status", statusText(sid)).put("status_id", sid).put("img", imgs));
		}
		return paged(ok(), "order", l, s(p, "page"), PAGE);
	}

	Object orderDetail(Map<String, String> p, JSONObject u) throws Exception {
		JSONObject ord = orderOf(u, s(p, "id"));
		if (ord == null) return fail("订单不存在！");
		int sid = ord.getInt("sid");
		JSONObject a = pick(ord, "id", "time", "price", "type", "remark", "post", "contact", "tel", "address", "code", "body").put("returns", "1");
		a.put("partner_id", ord.get("shop")).put("partner", shops.get(ord.getString("shop")).get("name")).put("status", String.valueOf(sid == 6 ? 2 : sid));
		JSONArray pl = new JSONArray();
		for (JSONObject it : list(ord.getJSONArray("items"))) pl.put(pick(it, "id", "name", "price", "num", "buff", "img", "type", "guige_name"));
		a.put("product", pl);
		return sid == 0 ? alipay(a, ord) : a;
	}

	/** 团购状态（group_status.php）：为团长记一次参团 */
	public synchronized String groupStatus(String jid) throws JSONException {
		for (JSONObject g : list(seed.getJSONArray("group")))
			if (strings(g.getJSONArray("leaders")).contains(jid)) {
				groupJoins.put(jid, groupJoins(jid) + 1);
				return ok().put("joins", String.valueOf(groupJoins(jid))).toString();
			}
		return "0".equals(jid) ? ok().toString() : fail("该团购不存在！").toString();
	}

	// ---------------- 工具 ----------------

	/** 收支付宝的商家：带上 partner_rsa = Base64(md5(订单号+答复里的价格)+"partner_rsa") + Base64(私钥的 Base64) */
	JSONObject alipay(JSONObject a, JSONObject ord) throws Exception {
		JSONObject pay = shops.get(ord.getString("shop")).optJSONObject("alipay");
		if (pay == null) return a;
		String sign = b64((md5(ord.getString("id") + a.getString("price")) + "partner_rsa").getBytes("UTF-8"));
		return a.put("alipay_user", pay.get("user")).put("alipay_pid", pay.get("pid")).put("http_return", base + "alipay_notify.php")
				.put("rsa", b64(rsa.getPublic().getEncoded())).put("partner_rsa", sign + b64(alipayPrivateKey().getBytes("UTF-8")));
	}

	Object checkRows(List<JSONObject> rows) throws JSONException {
		if (rows.isEmpty()) return fail("请选择要结算的商品！");
		for (JSONObject r : rows) {
			JSONObject pr = products.get(r.getString("pid"));
			if (pr.optBoolean("off")) return fail(pr.get("name") + "已下架！");
			if (!pr.getString("shop").equals(products.get(rows.get(0).getString("pid")).getString("shop"))) return fail("不同商家的商品请分开结算！");
		}
		return null;
	}

	BigDecimal total(List<JSONObject> rows) {
		BigDecimal t = BigDecimal.ZERO;
		for (JSONObject r : rows) t = t.add(num(r, "price").multiply(num(r, "num")));
		return t;
	}

	BigDecimal maxPost(List<JSONObject> rows) throws JSONException {
		BigDecimal m = BigDecimal.ZERO;
		for (JSONObject r : rows) m = m.max(num(products.get(r.getString("pid")), "post"));
		return m;
	}

	JSONObject rowItem(JSONObject r) throws JSONException {
		return pick(r, "id", "num", "price", "guige_name", "buff").put("pro_id", r.get("pid")).put("name", products.get(r.getString("pid")).get("name"))
				.put("img", img("p" + r.get("pid") + "_1"));
	}

	List<JSONObject> rowsOf(JSONObject u, String csv) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (String id : csv.split(",")) for (JSONObject r : cart(u.optString("name"))) if (r.optString("id").equals(id.trim()) && !l.contains(r)) l.add(r);
		return l;
	}

	/** 属性值的文字，如“颜色:白色”；不是该商品的属性则 null */
	String attr(JSONObject pr, String id, String val) throws JSONException {
		for (JSONObject b : list(pr.optJSONArray("buff")))
			for (JSONObject v : list(b.getJSONArray("array")))
				if (b.getString("id").equals(id) && v.getString("id").equals(val)) return b.get("name") + ":" + v.get("name");
		return null;
	}

	static String statusText(int sid) {
		String[] t = { "未付款", "已付款", "已完成", "交易关闭", "已发货", "已退款", "已完成", "退款申请中" };
		return sid >= 0 && sid < t.length ? t[sid] : "";
	}

	JSONObject pdcItem(JSONObject pr) throws JSONException {
		return pick(pr, "id", "name", "shiyong", "renqi", "price", "price_yj").put("img", img("p" + pr.get("id") + "_1"));
	}

	JSONObject shopItem(JSONObject sh) throws JSONException {
		return pick(sh, "id", "name", "address", "operate", "level").put("logo", img("s" + sh.get("id")));
	}

	List<JSONObject> onSale() {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject pr : products.values()) if (!pr.optBoolean("off")) l.add(pr);
		return l;
	}

	String fullAddress(JSONObject a) {
		String s = "";
		for (String k : new String[] { "sheng", "city", "quyu" }) if (cityNames.containsKey(a.optString(k))) s += cityNames.get(a.optString(k));
		return s + a.optString("address");
	}

	/** 第 page 页（从 0 起），count 为总条数，rows 为页数 */
	static JSONObject paged(JSONObject a, String key, List<JSONObject> all, String page, int size) throws JSONException {
		int n = all.size(), pg = Math.max(0, toInt(page, 0));
		return a.put("count", String.valueOf(n)).put("rows", String.valueOf((n + size - 1) / size))
				.put(key, new JSONArray(all.subList(Math.min(n, pg * size), Math.min(n, pg * size + size))));
	}

	/** 分类树：[{id, name, num, img, subclass(有子类时)}] */
	JSONArray tree(JSONArray src, String img) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject c : list(src)) {
			JSONObject it = pick(c, "id", "name").put("num", String.valueOf(list(c.optJSONArray("subclass")).size())).put("img", img(img + c.get("id")));
			if (c.has("subclass")) it.put("subclass", tree(c.getJSONArray("subclass"), img));
			out.put(it);
		}
		return out;
	}

	static JSONObject findCat(JSONArray a, String id) throws JSONException {
		for (JSONObject c : list(a)) {
			JSONObject f = c.getString("id").equals(id) ? c : findCat(c.optJSONArray("subclass"), id);
			if (f != null) return f;
		}
		return null;
	}

	static void parents(JSONArray a, String parent, Map<String, String> m) throws JSONException {
		for (JSONObject c : list(a)) {
			m.put(c.getString("id"), parent);
			parents(c.optJSONArray("subclass"), c.getString("id"), m);
		}
	}

	/** 分类 c 是否在 root 之下（含自身） */
	static boolean under(Map<String, String> parent, String c, String root) {
		for (; c != null; c = parent.get(c)) if (c.equals(root)) return true;
		return false;
	}

	JSONObject addUser(String name, String pwd, String tel, String uname, String type) {
		JSONObject u = o("name", name, "pwd", pwd, "tel", tel, "uname", uname, "type", type, "photo", "", "uid", String.valueOf(users.size() + 1));
		users.put(name, u);
		return u;
	}

	String newToken(JSONObject u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.optString("name"));
		return t;
	}

	JSONObject userOf(Map<String, String> p) { return users.get(tokens.get(s(p, "token"))); }

	void dropTokens(JSONObject u) { tokens.values().removeAll(Collections.singleton(u.optString("name"))); }

	List<JSONObject> addressesOf(JSONObject u) {
		if (!addresses.containsKey(u.optString("name"))) addresses.put(u.optString("name"), new ArrayList<JSONObject>());
		return addresses.get(u.optString("name"));
	}

	JSONObject addressOf(JSONObject u, String id) { List<JSONObject> l = byKey(addressesOf(u), "id", id); return l.isEmpty() ? null : l.get(0); }

	JSONObject orderOf(JSONObject u, String id) { List<JSONObject> l = byKey(orders(u.optString("name")), "id", id); return l.isEmpty() ? null : l.get(0); }

	List<String> favList(Map<String, List<String>> m, String name) {
		if (!m.containsKey(name)) m.put(name, new ArrayList<String>());
		return m.get(name);
	}

	static List<JSONObject> byKey(List<JSONObject> l, String k, String v) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : l) if (o.optString(k).equals(v)) r.add(o);
		return r;
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	static List<String> strings(JSONArray a) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) l.add(a.optString(i));
		return l;
	}

	static Map<String, JSONObject> byId(JSONArray a) throws JSONException {
		Map<String, JSONObject> m = new LinkedHashMap<String, JSONObject>();
		for (JSONObject o : list(a)) m.put(o.getString("id"), new JSONObject(o.toString()));
		return m;
	}

	List<JSONObject> withIds(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : list(a)) l.add(new JSONObject(o.toString()).put("id", next()));
		return l;
	}

	/** 取出几个键组成新对象（缺的键为 ""） */
	static JSONObject pick(JSONObject src, String... keys) {
		JSONObject j = new JSONObject();
		for (String k : keys) o(j, k, src.opt(k) == null ? "" : src.opt(k));
		return j;
	}

	String img(String name) { return base + "images/" + name + ".png"; }

	String next() { return String.valueOf(++seq); }

	static JSONObject ok() { return o("returns", "1"); }

	static JSONObject fail(String msg) { return o("returns", "0", "message", msg); }

	/** 由键值对造 JSON 对象 */
	static JSONObject o(Object... kv) { return o(new JSONObject(), kv); }

	static JSONObject o(JSONObject j, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
			return j;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	static String s(Map<String, String> p, String k) { return p.containsKey(k) ? p.get(k) : ""; }

	static int toInt(String s, int d) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return d;
		}
	}

	static BigDecimal num(JSONObject o, String k) { return num(o.optString(k, "0")); }

	static BigDecimal num(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	static String money(BigDecimal b) { return b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(); }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

	static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
