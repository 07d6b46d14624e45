/*
 * Rewrites the purchase server's config file so its manage proxy and billing ports point at local
 * netty listeners, starts the server through Main on six callback ports, then drives each
 * platform's callback and the GM commands over HTTP. The listeners record what the server hands on
 * in shared concurrent maps, and the tests poll those maps and the corgi_purchase MySQL database
 * through awaitOrder and awaitRow for up to about five seconds. Every order id, serial number and
 * pushInfo carries TAG, so stop can restore the shipped config and delete only this run's rows.
 * The config rewrite in start comes before Main.main, so the server reads the listener ports.
 */
package com.jalrevex.corgi.server.purchaseserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.server.common.MD5Util;
import com.jalrevex.corgi.server.purchaseserver.config.PurchaseServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

import net.sf.json.JSONObject;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.util.CharsetUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Starts the purchase server from Main on its real ports. The manage proxy port and the manage GM port are
 * listeners here that answer as the manage server's code does; the CY billing address is a listener here too.
 */
@Timeout(60)
public class PurchaseServerTest
{
	/**
	 * The six callback ports are handed to Main in this order, and each test posts to the port of
	 * its platform.
	 */
	static final int CY = 25110, GM = 25111, CMGE = 25112, EFUN = 25113, EFUN_WEB = 25114, APPOTA = 25115;
	/**
	 * Ports of the local listeners: PROXY and BILLING reach the server through the rewritten
	 * config file, MANAGE_GM through setManagerGMToolsPort after start.
	 */
	static final int PROXY = 25101, BILLING = 25102, MANAGE_GM = 25103;
	/**
	 * Read and rewritten by start, written back unchanged by stop; gmPurchaseServerTable also sees
	 * the server write to it.
	 */
	static final Path CONFIG = Paths.get(PurchaseServerConfig.file_PurchaseServerConfig);
	/**
	 * The start time makes each run's ids unique, so the LIKE patterns in stop match only rows
	 * made by this run.
	 */
	static final String TAG = "tpur" + System.currentTimeMillis();

	/**
	 * The config file's bytes as found before the test, kept for stop to write back.
	 */
	static byte[] shippedConfig;
	/**
	 * Orders the proxy listener received, keyed by orderId; concurrent because netty worker
	 * threads write while the test thread reads and removes.
	 */
	static Map<String, JSONObject> proxyOrders = new ConcurrentHashMap<String, JSONObject>();
	/**
	 * Receipt updates the billing listener received, keyed by the "orders" request header, with
	 * the request URI as value.
	 */
	static Map<String, String> billingUpdates = new ConcurrentHashMap<String, String>();
	/**
	 * Commands the manage GM listener received, keyed by the command name, with the decoded URI as
	 * value.
	 */
	static Map<String, String> manageGmCmds = new ConcurrentHashMap<String, String>();
	/**
	 * Counter behind nextOrder, only changed inside that synchronized method.
	 */
	static int orderSeq = 0;

	@BeforeAll
	static void start() throws Exception
	{
		// The replacements match the literal attributes Port="8013" and Port="8090"; a config
		// holding other values is written back unchanged and the server keeps those ports.
		shippedConfig = Files.readAllBytes(CONFIG);
		Files.write(CONFIG, new String(shippedConfig, StandardCharsets.UTF_8).replaceAll("Port=\"8013\"", "Port=\"" + PROXY + "\"")
				.replaceAll("Port=\"8090\"", "Port=\"" + BILLING + "\"").getBytes(StandardCharsets.UTF_8));

		// answers as manageserver.proxy.ProxyHttpServerHandler / ProxyPurchase: {"callBack":..,"result":"SUCCESS"}
		listen(PROXY, request ->
		{
			// The URI is percent-decoded and, after its leading '/', parsed whole as the order
			// JSON, e.g. "/%7B%22orderId%22..." becomes "{\"orderId\"...".
			String uri = decode(request.getUri());
			JSONObject order = JSONObject.fromObject(uri.substring(1));
			// Recorded before the answer is built, so awaitOrder can see the order once the server
			// has sent it.
			proxyOrders.put(order.getString("orderId"), order);
			JSONObject answer = new JSONObject();
			// The answer echoes the order's callBack number together with result SUCCESS.
			answer.accumulate("callBack", order.getInt("callBack"));
			answer.accumulate("result", "SUCCESS");
			return answer.toString();
		});
		// answers as manageserver.gmtools.GMHttpServerHandler does for a command that succeeded
		listen(MANAGE_GM, request ->
		{
			String uri = decode(request.getUri());
			// The key is the text between the leading '/' and the first '&', e.g.
			// "/Cmd_Query_Efun_Info&EFUNID=77" gives "Cmd_Query_Efun_Info"; a later command of the
			// same name replaces the earlier one.
			manageGmCmds.put(uri.substring(1, uri.indexOf('&')), uri);
			return "{\"retCode\":0,\"code\":\"0000\",\"message\":\"ok\"}";
		});
		// billing service: this test's stand-in records the receipt update and answers paid
		listen(BILLING, request ->
		{
			// The later test looks the update up by orderId in the header and checks that the
			// stored URI also contains it.
			billingUpdates.put(request.getHeader("orders"), request.getUri());
			return "{\"status\":\"1\",\"desc\":\"paid\"}";
		});

		// Ports go to Main as decimal strings; this runs after every listener is bound, so the
		// server's first calls find them.
		Main.main(new String[] { "" + CY, "" + GM, "" + CMGE, "" + EFUN, "" + EFUN_WEB, "" + APPOTA });
		// The GM tools port is set on the live config object rather than in the file.
		PurchaseServerConfig.getInstance().setManagerGMToolsPort(MANAGE_GM);
	}

	@AfterAll
	static void stop() throws Exception
	{
		// Writes back the shipped bytes, undoing both the port rewrite and what
		// gmPurchaseServerTable made the server save.
		Files.write(CONFIG, shippedConfig);
		// Gives server work still in flight half a second to land its rows before they are
		// deleted.
		Thread.sleep(500);
		try (Connection con = db(); Statement st = con.createStatement())
		{
			// CY, CMGE, Appota and eFun rows all contain TAG through pushInfo or the order id, in
			// body or uri.
			st.executeUpdate("delete from purchase_from_platform where body like '%" + TAG + "%' or uri like '%" + TAG + "%'");
			// Serial numbers of this run start with TAG, so the pattern TAG% matches only them.
			st.executeUpdate("delete from efun_activity_award where serialNo like '" + TAG + "%'");
		}
	}

	@Test
	void cyCallbackIsCheckedStoredAndHandedOn() throws Exception
	{
		// A CY callback with a valid sign must be answered {"status":1}, reach the proxy with
		// accountType 16, rmb "6" from goodsPrice 6 and playerId 1001, and be stored with
		// mini_receipt_info filled.
		String orderId = nextOrder();
		String[] form = cyCallback(orderId, true);
		assertEquals("{\"status\":1}", post(CY, form));
		JSONObject order = awaitOrder(orderId);
		assertEquals(16, order.getInt("accountType"));
		assertEquals("6", order.getString("rmb"));
		assertEquals(1001, order.getInt("playerId"));
		assertTrue(awaitRow("select orderId from purchase_from_platform where orderId='" + orderId + "' and mini_receipt_info is not null"));

		// The same callback with a broken sign is answered {"status":0}; after 700 ms the proxy
		// must still not have seen the order.
		String badOrder = nextOrder();
		assertEquals("{\"status\":0}", post(CY, cyCallback(badOrder, false)));
		Thread.sleep(700);
		assertNull(proxyOrders.get(badOrder));
	}

	@Test
	void proxyAnswerMarksOrderAndCyReceiptUpdateGoesToBilling() throws Exception
	{
		// After the proxy answers SUCCESS the stored row's flag turns 1, and a CY receipt update
		// reaches the billing listener within five seconds, keyed and addressed by the order id.
		String orderId = nextOrder();
		post(CY, cyCallback(orderId, true));
		awaitOrder(orderId);
		assertTrue(awaitRow("select flag from purchase_from_platform where orderId='" + orderId + "' and flag=1"));
		for (int i = 0; i < 50 && !billingUpdates.containsKey(orderId); i++)
			Thread.sleep(100);
		// If no update arrived in time, get returns null and the call throws rather than asserting
		// false.
		assertTrue(billingUpdates.get(orderId).contains(orderId));
	}

	@Test
	void cmgeCallback() throws Exception
	{
		// A signed CMGE form must be answered success and reach the proxy with accountType 17,
		// purchaseChannel "3" from payId, and amount 600 arriving as rmb "6".
		String orderId = nextOrder();
		String[] form = { "orderId", orderId, "amount", "600", "payId", "3", "remark", "cmge", "pushInfo", pushInfo() };
		assertEquals("success", post(CMGE, signed(form, "YOUR_CMGE_CLIENT_SECRET")));
		JSONObject order = awaitOrder(orderId);
		assertEquals(17, order.getInt("accountType"));
		assertEquals("6", order.getString("rmb"));
		assertEquals("3", order.getString("purchaseChannel"));

		// Renaming the first key after signing leaves the form without orderId while the sign
		// still covers it, and the server must answer failed.
		String[] missing = signed(form, "YOUR_CMGE_CLIENT_SECRET");
		missing[0] = "orderIdX";
		assertEquals("failed", post(CMGE, missing));
	}

	@Test
	void appotaCallback() throws Exception
	{
		// The hash is MD5 of the field values in this order, without names, followed by the
		// secret; it is filled in after the array is built because it covers the other values.
		String orderId = nextOrder();
		String[] form = { "amount", "2", "country_code", "US", "currency", "USD", "sandbox", "0", "state", pushInfo(), "status", "1", "target", "t",
				"transaction_id", orderId, "transaction_type", "BANK", "hash", "" };
		form[form.length - 1] = MD5Util.getMD5String("2USUSD0" + pushInfo() + "1t" + orderId + "BANK" + "YOUR_APPOTA_CLIENT_SECRET");
		assertEquals("success", post(APPOTA, form));
		// Amount "2" must arrive at the proxy as rmb "200", with accountType 19.
		JSONObject order = awaitOrder(orderId);
		assertEquals(19, order.getInt("accountType"));
		assertEquals("200", order.getString("rmb"));

		// Changing amount to "3" after hashing leaves the hash stale, so the server must answer
		// failed.
		form[1] = "3";
		assertEquals("failed", post(APPOTA, form));
	}

	@Test
	void eFunCallback() throws Exception
	{
		String orderId = nextOrder();
		// The eFun sign is MD5 of key, userId, serverCode, orderId and money; stone and the other
		// fields are not covered.
		String sign = MD5Util.getMD5String("EFUN_SIGN_KEY_PLACEHOLDER" + "u1" + "s1" + orderId + "30");
		String query = "userId=u1&serverCode=s1&orderId=" + orderId + "&money=30&stone=300&activityExtra=0&activityExtra2=30&currency=TWD&orderStatMonth=201501&remark="
				+ URLEncoder.encode(pushInfo(), "UTF-8");
		// A valid call is answered code "0000" and reaches the proxy with accountType 18 and rmb
		// "30" from money 30.
		assertEquals("{\"code\":\"0000\"}", get(EFUN, "/?" + query + "&sign=" + sign));
		JSONObject order = awaitOrder(orderId);
		assertEquals(18, order.getInt("accountType"));
		assertEquals("30", order.getString("rmb"));

		// money=31 under the sign for 30 is refused with "0011"; dropping stone keeps the sign
		// valid and is refused with "1000" instead.
		assertEquals("0011", JSONObject.fromObject(get(EFUN, "/?" + query.replace("money=30", "money=31") + "&sign=" + sign)).getString("code"));
		assertEquals("1000", JSONObject.fromObject(get(EFUN, "/?" + query.replace("&stone=300", "") + "&sign=" + sign)).getString("code"));
	}

	@Test
	void eFunWebRoleSearch() throws Exception
	{
		// The role search sign covers only key, userId and serverCode.
		String sign = MD5Util.getMD5String("EFUN_SIGN_KEY_PLACEHOLDER" + "77" + "s2");
		JSONObject answer = JSONObject.fromObject(get(EFUN_WEB, "/roleSearch?userId=77&serverCode=s2&gameCode=g&sign=" + sign));
		assertEquals("0000", answer.getString("code"));
		// The manage server's retCode must not be passed through in the answer to eFun.
		assertTrue(!answer.containsKey("retCode"));
		// The search is handed to the manage GM port as Cmd_Query_Efun_Info with EFUNID,
		// SERVERCODE and gameCode.
		assertEquals("/Cmd_Query_Efun_Info&EFUNID=77&SERVERCODE=s2&gameCode=g", URLDecoder.decode(manageGmCmds.get("Cmd_Query_Efun_Info"), "UTF-8"));

		// userId 78 under the sign made for 77 is refused with "0011".
		assertEquals("0011", JSONObject.fromObject(get(EFUN_WEB, "/roleSearch?userId=78&serverCode=s2&gameCode=g&sign=" + sign)).getString("code"));
	}

	@Test
	void eFunWebActivityAwardOncePerSerialNo() throws Exception
	{
		// The serial number starts with TAG so stop deletes its row.
		String serialNo = TAG + "s";
		// The award sign covers key, userId, serverCode and serialNo.
		String sign = MD5Util.getMD5String("EFUN_SIGN_KEY_PLACEHOLDER" + "77" + "1" + serialNo);
		String uri = "/activityAward?userId=77&serverCode=1&roleId=1001&packageId=2a&packageNum=2&serialNo=" + serialNo + "&sign=" + sign;
		assertEquals("0000", JSONObject.fromObject(get(EFUN_WEB, uri)).getString("code"));
		// The award is handed on as Cmd_Efun_Get_Reward, with roleId as PLAYERID, packageId as
		// RESOURCEID and packageNum as AMOUNT.
		assertEquals("/Cmd_Efun_Get_Reward&EFUNID=77&AREA=1&PLAYERID=1001&RESOURCEID=2a&AMOUNT=2", URLDecoder.decode(manageGmCmds.get("Cmd_Efun_Get_Reward"), "UTF-8"));
		assertTrue(awaitRow("select serialNo from efun_activity_award where serialNo='" + serialNo + "'"));

		// Repeating the same serialNo, even with a valid sign, is refused with "1006".
		assertEquals("1006", JSONObject.fromObject(get(EFUN_WEB, uri)).getString("code"));
	}

	@Test
	void gmPurchaseServerTable() throws Exception
	{
		assertEquals(0, gm("/Cmd_Purchase_Server?oprs=insert&serverType=9&serverIp=127.0.0.1&serverPort=25199").getInt("retCode"));
		assertEquals("http://127.0.0.1:25199", com.jalrevex.corgi.server.purchaseserver.config.PurchaseServerConfigMgr.getInstance().getServerType2Address(9));
		assertEquals(0, gm("/Cmd_Purchase_Server?oprs=update&serverType=9&serverIp=127.0.0.2&serverPort=25198").getInt("retCode"));
		JSONObject query = gm("/Cmd_Purchase_Server?oprs=query");
		assertTrue(query.getJSONArray("purchaseServers").toString().contains("{\"serverType\":9,\"serverIp\":\"127.0.0.2\",\"serverPort\":25198}"));
		// The update must also be written to the config file, which stop restores afterwards.
		assertTrue(new String(Files.readAllBytes(CONFIG), StandardCharsets.UTF_8).contains("25198"));
		assertEquals(0, gm("/Cmd_Purchase_Server?oprs=delete&serverType=9").getInt("retCode"));
		// After delete, the query no longer lists the updated port.
		assertTrue(!gm("/Cmd_Purchase_Server?oprs=query").toString().contains("25198"));
	}

	@Test
	void gmBillingMode() throws Exception
	{
		// The mode starts at 0 and reads back as 1 after the update.
		assertEquals(0, gm("/Cmd_Billing_Mode?oprs=query").getInt("billingMode"));
		assertEquals(0, gm("/Cmd_Billing_Mode?oprs=update&billingMode=1").getInt("retCode"));
		assertEquals(1, gm("/Cmd_Billing_Mode?oprs=query").getInt("billingMode"));
		// Put back to 0 so later tests see the starting mode.
		gm("/Cmd_Billing_Mode?oprs=update&billingMode=0");
	}

	@Test
	void gmAddMissOrderRequeuesStoredOrder() throws Exception
	{
		// Stores a CY order, then forgets it in proxyOrders so awaitOrder can only return the copy
		// sent again by Cmd_Add_Miss_Order.
		String orderId = nextOrder();
		post(CY, cyCallback(orderId, true));
		awaitOrder(orderId);
		assertTrue(awaitRow("select uuid from purchase_from_platform where orderId='" + orderId + "' and mini_receipt_info is not null"));
		// Runs after awaitRow, so the row and its uuid exist.
		String uuid = queryString("select uuid from purchase_from_platform where orderId='" + orderId + "'");
		proxyOrders.remove(orderId);

		assertEquals("success", gm("/Cmd_Add_Miss_Order?UUID=" + uuid).getString("result"));
		JSONObject order = awaitOrder(orderId);
		assertEquals(uuid, order.getString("uuid"));
		// The order sent again keeps the stored uuid and carries realMoney "0".
		assertEquals("0", order.getString("realMoney"));
	}

	// ---- helpers ----

	static synchronized String nextOrder()
	{
		// Gives TAG-1, TAG-2 and so on; synchronized so ids stay distinct if tests run in
		// parallel.
		return TAG + "-" + (++orderSeq);
	}

	static String pushInfo()
	{
		// '#'-separated fields with TAG in the fifth place, so stored bodies containing it match
		// stop's cleanup.
		return "1001#0#1#2001#" + TAG + "#0";
	}

	static String[] cyCallback(String orderId, boolean goodSign)
	{
		// Builds the receipt JSON from name/value pairs, encodes its UTF-8 bytes as Base64, and
		// signs the pushInfo and receipt in that order.
		JSONObject receipt = new JSONObject();
		String[] fields = { "orderId", orderId, "goodsRegisterId", "g1", "goodsNumber", "1", "goodsPrice", "6", "areaId", "1", "areaName", "a", "channelId", "2001",
				"roleId", "1001", "appDate", "2015-01-01", "userid", "u" };
		for (int i = 0; i < fields.length; i += 2)
			receipt.accumulate(fields[i], fields[i + 1]);
		String encoded = Base64.getEncoder().encodeToString(receipt.toString().getBytes(StandardCharsets.UTF_8));
		// With goodSign false an "x" is appended before hashing, so the sign no longer matches
		// what the server computes.
		String sign = MD5Util.getMD5String("pushInfo=" + pushInfo() + "&receipt=" + encoded + (goodSign ? "" : "x"));
		return new String[] { "receipt", encoded, "pushInfo", pushInfo(), "sign", sign };
	}

	// sign = MD5(params but sign sorted by name, as name=value joined by '&', then the secret)
	static String[] signed(String[] form, String secret)
	{
		// A TreeMap sorts names, so {orderId, amount, payId, ...} is signed as
		// "amount=600&orderId=...&payId=3&pushInfo=...&remark=cmge" followed by the secret; a
		// repeated name keeps its last value.
		java.util.TreeMap<String, String> sorted = new java.util.TreeMap<String, String>();
		for (int i = 0; i < form.length; i += 2)
			sorted.put(form[i], form[i + 1]);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet())
			sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
		// Returns a longer copy with the sign pair appended; the passed form is left unchanged.
		String[] out = java.util.Arrays.copyOf(form, form.length + 2);
		out[form.length] = "sign";
		out[form.length + 1] = MD5Util.getMD5String(sb + secret);
		return out;
	}

	static JSONObject awaitOrder(String orderId) throws InterruptedException
	{
		// Waits up to 50 × 100 ms, about five seconds, and returns null if the order never
		// arrived.
		for (int i = 0; i < 50 && !proxyOrders.containsKey(orderId); i++)
			Thread.sleep(100);
		return proxyOrders.get(orderId);
	}

	public static boolean awaitRow(String sql) throws Exception
	{
		// Polls up to 50 times, 100 ms apart; a row whose first column is SQL NULL counts as no
		// row.
		for (int i = 0; i < 50; i++)
		{
			if (queryString(sql) != null)
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	static String queryString(String sql) throws Exception
	{
		// Opens a new connection for each query and returns the first column of the first row, or
		// null when there is none.
		try (Connection con = db(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static Connection db() throws Exception
	{
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_purchase", "root", "");
	}

	static JSONObject gm(String uri) throws Exception
	{
		// Every GM answer is parsed as one JSON object.
		return JSONObject.fromObject(get(GM, uri));
	}

	static String get(int port, String uri) throws Exception
	{
		// Requests go to loopback on the given port, with uri holding the path and query.
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + uri).openConnection();
		return read(con);
	}

	static String post(int port, String[] form) throws Exception
	{
		// Names are sent as given and only values are URL-encoded as UTF-8; pairs are joined with
		// '&' in array order.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = con.getOutputStream())
		{
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Every form is posted to "/" on the given port.
		return read(con);
	}

	static String read(HttpURLConnection con) throws Exception
	{
		// The timeout is set before getInputStream, which sends the request and waits for the
		// answer; an error status makes getInputStream throw.
		con.setReadTimeout(30000);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = con.getInputStream())
		{
			// Reads until the server closes, which is how the listeners here end their answers.
			in.transferTo(bytes);
		}
		return bytes.toString("UTF-8");
	}

	static String decode(String uri)
	{
		try
		{
			return URLDecoder.decode(uri, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			// UTF-8 is always supported, so this branch only wraps the checked exception.
			throw new IllegalStateException(e);
		}
	}

	// a netty 3 HTTP listener that answers each request as HTTP/1.0 without Content-Length and closes
	static void listen(int port, Function<HttpRequest, String> answer)
	{
		// Boss and worker threads come from cached pools, so each listener handles its requests on
		// pool threads.
		ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(() -> Channels.pipeline(new HttpRequestDecoder(), new HttpResponseEncoder(), new SimpleChannelUpstreamHandler()
		{
			@Override
			public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
			{
				// HTTP/1.0 with no Content-Length leaves the client to read the body until the
				// connection closes.
				HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.OK);
				response.setContent(ChannelBuffers.copiedBuffer(answer.apply((HttpRequest) e.getMessage()), CharsetUtil.UTF_8));
				// The CLOSE listener closes the channel once the answer is written, ending the
				// body.
				e.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
			}
		}));
		// Binds on loopback only, so the server must address the listeners as 127.0.0.1.
		bootstrap.bind(new InetSocketAddress("127.0.0.1", port));
	}
}
