/*
 * Acts as a process-wide registry of server endpoint URLs kept in mutable static fields. There are
 * two groups. The first is full URLs with a built-in root, which setWebRoot can rebase; the second
 * is script URLs that stay empty until updata joins HOST with each script name. Values read before
 * updata or setWebRoot runs are empty strings or still carry the built-in root.
 */
package pts.LianShang.data;

/**
 * 商城接口
 * 
 */
public class Interfaces {
	/**
	 * The fixed URLs below end in an empty appkey= parameter, so they carry a key only when one is
	 * appended to them.
	 */
	public static String appKey = "";
	/**
	 * Joined to script names by plain concatenation with no separator added, so it must end with a
	 * slash: a root X/ gives X/login.php.
	 */
	public static String HOST = "";// 服务器根地址

	/**
	 * Fixed URLs start with the exact text held in URL_SHARE, which setWebRoot finds and replaces;
	 * a URL whose prefix no longer matches URL_SHARE is not rebased.
	 */
	public static String zuhechaxun = "http://203.0.113.10/newmallapp/search_ok.php?appkey=";// 组合查询
	/**
	 * Tracks the current root of the fixed URLs, so it always equals the prefix that setWebRoot
	 * looks for.
	 */
	public static String URL_SHARE = "http://203.0.113.10/";// 服务器根地址
	/**
	 * 我的
	 */
	public static String daohang="http://203.0.113.10/newmallapp/bighouse/mama.php?appkey=";//我的导航
	public static String moredaohang="http://203.0.113.10/newmallapp/bighouse/index.php?appkey=";
	public static String tuangouremai="http://203.0.113.10/newmallapp/hotview/index.php?appkey=";
	public static String tuangou_car="http://203.0.113.10/newmallapp/hotview/group_my.php?appkey=";//团购车
	public static String wodefujin="http://203.0.113.10/lscy/nearby/fetch.php?appkey=";
	/**
	 * 登录
	 */
	public static String URL_LOGIN = "";// 登录
	public static String URL_REGISTER = "";// 注册
	public static String URL_SEND_SMS = "";// 注册验证、找回密码验证
	public static String URL_COMMIT = "";// 修改密码，找回密码
	/**
	 * 个人信息 
	 */
	public static String URL_USERINFO = "";// 个人中心接口
	public static String URL_ALTER_PORTRAIT = "";// 头像上传
	public static String URL_USER_UPDATA = "";// 编辑个人信息
	/**
	 * 产品分类
	 */
	public static String URL_PDCTYPE = "";
	public static String URL_PDCLIST = "";// 全部产品、根据产品分类id获取产品列表(首页、推荐产品)
	public static String URL_PDCDETAIL = "";// 产品详情
	public static String URL_PDCCOLLECT = "";// 收藏、取消收藏
	public static String URL_PDC_COLLECTLIST = "";// 收藏一览
	public static String URL_PDC_COMMENT = "";// 发表评论
	public static String URL_PDC_COMMENTLIST = "";// 产品评论列表

	/**
	 * 商家
	 */
	public static String URL_SHOPLIST = "";// 商家列表
	public static String URL_SHOPDETAIL = "";// 商家详情
	public static String URL_SHOP_COLLECT = "";// 收藏、取消收藏
	public static String URL_SHOP_COLLECTLIST = "";// 收藏一览
	/**
	 * 物流地址
	 */
	public static String URL_LOGISTIC_ADDRESS_ADD = "";// 物流地址添加
	public static String URL_LOGISTIC_ADDRESS_DEL = "";// 物流地址删除
	public static String URL_LOGISTIC_ADDRESS_LIST = "";// 物流地址一览
	public static String URL_LOGISTIC_ADDRESS_DETAIL = "";// 物流地址详情
	/**
	 * 新闻
	 */
	public static String URL_NEWS_TYPE = "";// 新闻分类
	public static String URL_NEWS_LIST = "";// 新闻列表
	public static String URL_NEWS_DETAIL = "";// 新闻详情接口
	public static String URL_NEWS_COMMENT = "";// 新闻评论
	public static String URL_NEWS_COMMNET_LIST = "";// 新闻评论一览
	/**
	 * 购物车
	 */
	public static String URL_SHOPPINGCART_ADD = "";// 加入购物车
	public static String URL_SHOPPINGCART_LIST = "";// 详情
	public static String URL_SHOPPINGCART_UPDATA_COUNT = "";// 更新购物车数量
	public static String URL_SHOPPINGCART_UPDATA_DEL = "";// 删除购物车
	/**
	 * 订单
	 */
	public static String URL_ORDER_CHECK = "";// 验证订单
	public static String URL_ORDER_ADD = "";// 生成订单
	public static String URL_UP_ORDER = "";// 支付
	public static String URL_ORDER_MY = "";// 我的订单列表接口
	public static String URL_DELETE_ORDER = "";// 删除订单接口
	public static String URL_TUI_KUAN = "";//退款
	public static String URL_SURE_RECEIVE = "";//确认收货
	public static String URL_ODER_MY_DETAIL = "";//订单详情
	/**
	 * 关于我们
	 */
	public static String URL_ABOUT_US = "";// 关于我们
	
	public static String URL_FEEDBACK = "";//反馈
	public static String URL_HOME = "";//首页更新
	public static String URL_RENZHENG = "";//身份证认证
	public static String URL_APP_UPDATA = "";//app在线升级
	/**
	 * Unlike the other endpoints it has no initializer, so it is null, not empty, until updata
	 * runs.
	 */
	public static String homeType;
	
	
	/**
	 * 固定根地址换成配置的地址
	 */
	public static void setWebRoot(String root) {
		// String.replace swaps every occurrence of the old root text, so with root R the search
		// URL becomes R followed by newmallapp/search_ok.php?appkey=. The old root ends in a
		// slash, so R needs one too or the path is joined with no separator.
		zuhechaxun = zuhechaxun.replace(URL_SHARE, root);
		daohang = daohang.replace(URL_SHARE, root);
		moredaohang = moredaohang.replace(URL_SHARE, root);
		tuangouremai = tuangouremai.replace(URL_SHARE, root);
		tuangou_car = tuangou_car.replace(URL_SHARE, root);
		wodefujin = wodefujin.replace(URL_SHARE, root);
		// Assigned after the replacements, which need the old value; a second call then rebases
		// from this root.
		URL_SHARE = root;
	}

	public static void updata() {
		// Each call recomputes every script URL from the current HOST, so changing HOST takes
		// another updata call; before HOST is set the results are bare names such as login.php.
		homeType = HOST+"product.php";//首页导航
		URL_LOGIN = HOST + "login.php";// 登录
		URL_REGISTER = HOST + "register.php";// 注册
		URL_SEND_SMS = HOST + "send.php";// 找回密码
		URL_COMMIT = HOST + "up.php";// 修改密码，
		URL_USERINFO = HOST + "user_info.php";// 个人信息
		URL_ALTER_PORTRAIT = HOST + "user_photo.php";// 头像上传
		URL_USER_UPDATA = HOST + "user_update.php";// 编辑个人信息接口
		URL_PDCTYPE = HOST + "product_fenlei.php";// 产品分类
		// Several fields share one script: homeType, list and detail all use product.php. Each
		// field is assigned on its own line, so renaming one script here does not move the others.
		URL_PDCLIST = HOST + "product.php";// 产品列表 (首页、推荐产品)
		URL_PDCDETAIL = HOST + "product.php";// 产品详情
		URL_PDCCOLLECT = HOST + "product_shoucang.php";// 产品收藏、取消收藏
		URL_PDC_COLLECTLIST = HOST + "product_shoucang_list.php";// 产品收藏一览
		URL_PDC_COMMENT = HOST + "product_pinglun.php";// 发表评论
		URL_PDC_COMMENTLIST = HOST + "product_pinglun_list.php";// 产品评论列表
        URL_SHOPLIST=HOST+"partner.php";//商家列表
        URL_SHOPDETAIL=HOST+"partner.php";//商家详情
        // Shop collect points at the same script as product collect.
        URL_SHOP_COLLECT=HOST+"product_shoucang.php";//收藏商家
        URL_SHOP_COLLECTLIST=HOST+"partner_shoucang_list.php";//商家收藏列表
        URL_LOGISTIC_ADDRESS_ADD=HOST+"address_add.php";//添加物流地址
        URL_LOGISTIC_ADDRESS_DEL=HOST+"address_del.php";//删除物流地址
        URL_LOGISTIC_ADDRESS_LIST=HOST+"address.php";//获取物流地址
        URL_LOGISTIC_ADDRESS_DETAIL=HOST+"address.php";//获取地址
		// News types use the same script as product categories.
		URL_NEWS_TYPE = HOST + "product_fenlei.php";// 获取新闻分类
		URL_NEWS_LIST = HOST + "news.php";// 获取新闻列表（会员乐园、时尚导购）
		URL_NEWS_DETAIL = HOST + "news.php";// 新闻详情
		URL_NEWS_COMMENT = HOST + "news_pinglun.php";// 发表新闻评论
		URL_NEWS_COMMNET_LIST = HOST + "news_pinglun_list.php";// 新闻评论列表接口
		URL_SHOPPINGCART_ADD = HOST + "ShoppingCart.php";// 加入购物车
		URL_SHOPPINGCART_LIST = HOST + "ShoppingCart_list.php";// 详情
		URL_SHOPPINGCART_UPDATA_COUNT = HOST + "ShoppingCart_update.php";// 更新购物车数量
		// Count update and delete share one script, as do the list and detail pairs for addresses,
		// shops and orders.
		URL_SHOPPINGCART_UPDATA_DEL = HOST + "ShoppingCart_update.php";// 删除购物车
		URL_ORDER_CHECK = HOST + "order_check.php";// 验证订单
		URL_ORDER_ADD = HOST + "order_add.php";// 生成订单
		URL_UP_ORDER = HOST + "order_up.php";// 支付
		URL_ORDER_MY = HOST + "order_my.php";// 我的订单列表接口
		URL_DELETE_ORDER = HOST + "order_del.php";// 删除订单接口
		URL_TUI_KUAN = HOST + "order_back.php";// 退款
		URL_SURE_RECEIVE = HOST + "order_status.php";// 确认收货
		URL_ODER_MY_DETAIL = HOST + "order_my.php";// 订单详情
		URL_ABOUT_US = HOST + "pweb.php";
		URL_FEEDBACK=HOST + "feedback.php";//反馈
		URL_HOME = HOST + "home_update.php";
		URL_RENZHENG=HOST + "certificate.php";
		URL_APP_UPDATA= HOST + "app_update.php";
		
	}
	
	
}
