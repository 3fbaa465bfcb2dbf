/*
 * Tests the data layer with fixed inputs. It covers ParseData's beans for login, home, product
 * detail and orders. It also covers a long GBK answer served by a local JDK HTTP server, MD5, RSA
 * order signing with result parsing, and the StringUtils checks.
 */
package pts.LianShang.control;

import static org.junit.Assert.*;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pts.LianShang.alipay.Result;
import pts.LianShang.alipay.SignUtils;
import pts.LianShang.data.HomeBean;
import pts.LianShang.data.LoginBean;
import pts.LianShang.data.MyOrderBean;
import pts.LianShang.data.OrderDetailBean;
import pts.LianShang.data.PdcDetailBean;
import pts.LianShang.util.StringUtils;

/** 数据层：解析服务器的回答、MD5、签名、字符串检查 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	@Test
	public void answerWithReturnsOneOrZero() {
		LoginBean ok = ParseData.parseLogin("{\"returns\":\"1\",\"token\":\"t1\"}");
		assertEquals("1", ok.getReturns());
		assertEquals("t1", ok.getToken());
		LoginBean refused = ParseData.parseLogin("{\"returns\":\"0\",\"message\":\"密码错误\"}");
		assertEquals("0", refused.getReturns());
		assertEquals("密码错误", refused.getMessage());
		// A refusal keeps returns and message, and leaves the token null.
		assertNull(refused.getToken());
		// Input that is not JSON gives null rather than an exception.
		assertNull(ParseData.parseLogin("not json"));
	}

	@Test
	public void homePageBlocks() {
		// Each block's type picks which list of the bean its subClass fills: scroll_ad fills
		// posters, new_option fills news, product2 fills pdc2, and option_partner fills partners.
		// The news colour key is spelled coloe in both the JSON and the getter.
		HomeBean home = ParseData.parseHome("{\"returns\":\"1\",\"time\":\"9\",\"json\":["
				+ "{\"type\":\"scroll_ad\",\"subClass\":[{\"type\":\"product\",\"id\":\"3\",\"img\":\"a\"},{\"type\":\"url\",\"id\":\"x\",\"img\":\"b\"}]},"
				+ "{\"type\":\"new_option\",\"subClass\":[{\"title\":\"新闻\",\"coloe\":\"ff0000\",\"id\":\"5\"}]},"
				+ "{\"type\":\"product2\",\"subClass\":[{\"id\":\"7\",\"img_bit\":\"c\"}]},"
				+ "{\"type\":\"option_partner\",\"subClass\":[{\"id\":\"2\",\"title\":\"餐饮\"}]}]}");
		assertEquals("9", home.getTime());
		assertEquals(2, home.getList_poster().size());
		assertEquals("product", home.getList_poster().get(0).getType());
		assertEquals("ff0000", home.getList_news().get(0).getColoe());
		assertEquals("7", home.getList_pdc2().get(0).getId());
		// No product1 block is present, so that list stays null rather than empty.
		assertNull(home.getList_pdc1());
		assertEquals("餐饮", home.getList_option_partner().get(0).getTitle());
	}

	@Test
	public void productDetailSpecsAndAttributes() {
		PdcDetailBean pdc = ParseData.parsePdcDetail("{\"returns\":\"1\",\"id\":\"3\",\"price_guige\":\"12\","
				+ "\"photo_string\":[{\"img\":\"s\",\"img_big\":\"b\"}],"
				+ "\"guige_list\":[{\"id\":\"g1\",\"name\":\"大\",\"price\":\"20\"},{\"id\":\"g2\",\"name\":\"小\",\"price\":\"10\"}],"
				+ "\"buff\":[{\"id\":\"c\",\"name\":\"颜色\",\"array\":[{\"id\":\"r\",\"name\":\"红\"}]}]}");
		// price_guige is read as the spec price. The spec group name is the fixed label 规格, even
		// though the JSON has no such field.
		assertEquals("12", pdc.getGuige_price());
		assertEquals("b", pdc.getList_photoItems().get(0).getImg_big());
		assertEquals("规格", pdc.getGuige_name());
		assertEquals("小", pdc.getList().get(1).getGuige_name());
		assertEquals("10", pdc.getList().get(1).getGuige_price());
		// Each buff entry becomes an attribute group, and each of its values carries the group's
		// id as getGuige_title_id.
		PdcDetailBean colour = pdc.getList2().get(0);
		assertEquals("颜色", colour.getGuige_title());
		assertEquals("c", colour.getList().get(0).getGuige_title_id());
		// A returns of "0" still yields a bean, so callers must check getReturns.
		assertEquals("0", ParseData.parsePdcDetail("{\"returns\":\"0\",\"message\":\"无此产品\"}").getReturns());
	}

	@Test
	public void ordersAndTheirItems() {
		MyOrderBean orders = ParseData.parseMyOrder("{\"returns\":\"1\",\"count\":\"2\",\"rows\":\"1\",\"order\":["
				+ "{\"id\":\"1\",\"status_id\":\"0\",\"img\":[{\"img\":\"p1\"},{\"img\":\"p2\"}]},"
				+ "{\"id\":\"2\",\"status_id\":\"2\",\"img\":[]}]}");
		// The nested img objects become a String[] in order. An empty img array yields null, not a
		// zero-length array.
		assertArrayEquals(new String[] { "p1", "p2" }, orders.getList().get(0).getImg());
		assertNull(orders.getList().get(1).getImg());
		OrderDetailBean detail = ParseData.parseOrderDetail("{\"returns\":\"1\",\"id\":\"1\",\"status\":\"2\",\"type\":\"\","
				+ "\"product\":[{\"id\":\"8\",\"name\":\"茶\",\"num\":\"2\",\"type\":\"0\"}]}");
		assertEquals("茶", detail.getList().get(0).getName());
		assertEquals("2", detail.getList().get(0).getNum());
	}

	/** GET 的答复（GBK）比一次读的 2000 字节长：汉字不被读的分块截断 */
	@Test
	public void longGbkAnswerToGetKeepsItsChinese() throws Exception {
		// One ASCII byte followed by 3000 two-byte GBK characters makes 6001 bytes. That leading
		// byte puts bytes 1999 and 2000, the halves of one character, on either side of the
		// 2000-byte read boundary.
		StringBuilder sb = new StringBuilder("a");
		for (int i = 0; i < 3000; i++) {
			sb.append('商');
		}
		final String text = sb.toString();
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(com.sun.net.httpserver.HttpExchange e) throws java.io.IOException {
				byte[] b = text.getBytes("GBK");
				// The exact body length is sent, so the client sees a fixed-length response.
				e.sendResponseHeaders(200, b.length);
				e.getResponseBody().write(b);
				e.close();
			}
		});
		server.start();
		try {
			assertEquals(text, new MyHttp(org.robolectric.RuntimeEnvironment.getApplication()).obtainData("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
		} finally {
			// Stopped in finally, so a failed assertion does not leave the port bound.
			server.stop(0);
		}
	}

	@Test
	public void md5IsLowerHex() {
		// The digest is expected as 32 lowercase hex digits.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MDCode.getMd5Value("123456"));
	}

	@Test
	public void orderSignatureVerifiesWithThePublicKey() throws Exception {
		// A fresh 1024-bit RSA pair. The private key's standard encoding is Base64-encoded and
		// given to SignUtils.sign as the key string.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		String key = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT);
		String content = "partner=\"2088\"&total_fee=\"9.90\"";
		// The signature must verify as SHA1withRSA over the content's UTF-8 bytes with the
		// matching public key.
		Signature verifier = Signature.getInstance("SHA1WithRSA");
		verifier.initVerify(pair.getPublic());
		verifier.update(content.getBytes("UTF-8"));
		assertTrue(verifier.verify(Base64.decode(SignUtils.sign(content, key), Base64.DEFAULT)));
		// Result splits the string on ";" and takes each value from inside its braces.
		Result result = new Result("resultStatus={6001};memo={取消};result={}");
		assertEquals("6001", result.resultStatus);
		assertEquals("取消", result.memo);
	}

	@Test
	public void stringChecks() {
		// Only 11 digits starting with 1 pass. Ten digits, or a leading 2, fail.
		assertTrue(StringUtils.isPhone("13812345678"));
		assertFalse(StringUtils.isPhone("1381234567"));
		assertFalse(StringUtils.isPhone("23812345678"));
		// Blank text counts as empty, the same as null.
		assertTrue(StringUtils.isEmpty(" "));
		assertTrue(StringUtils.isEmpty(null));
		// Prices are padded to two decimals, and "0" gives an empty string instead of a price.
		assertEquals("9.90", StringUtils.getPrice("9.9"));
		assertEquals("", StringUtils.getPrice("0"));
	}
}
