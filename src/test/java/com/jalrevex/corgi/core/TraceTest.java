/*
 * Checks trace support. MessageCollector is run against a local HTTP server that answers the
 * version check and records each collect request. CallbackTraceUtil's wrapped callbacks are
 * checked for the session id they see. The collector's settings come from a link-track namespace
 * written through TestSupport before the collector is first fetched. A rule that ignores protocol
 * 5 is tested by sending 5 alongside another id. The server is stopped in finally so the fixed
 * port is freed.
 */
package com.jalrevex.corgi.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.framework.apollo.core.enums.ConfigFileFormat;
import com.jalrevex.corgi.core.net.handler.message.BaseMessageHandler;
import com.jalrevex.corgi.core.util.trace.callback.CallbackTraceUtil;
import com.jalrevex.corgi.core.util.trace.collect.MessageCollector;
import com.jalrevex.message.convert.decoder.ProtoMessageDecoder;
import com.jalrevex.servicebus.ServiceBusCallBack;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class TraceTest
{
	/**
	 * A fixed loopback port, used both to bind the server and to build the addresses in the
	 * config.
	 */
	private static final int PORT = 21310;

	/**
	 * Replies 200 with the body's UTF-8 length. An empty body gives length 0, which HttpServer
	 * treats as a chunked body that close() ends.
	 */
	private static void answer(HttpExchange exchange, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@Test
	void messageCollectorSendsTheTraceToTheCollectAddress() throws Exception
	{
		List<JSONObject> collected = new CopyOnWriteArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		// The version answer echoes the decoder's own VERSION, so the two sides match.
		server.createContext("/version", exchange -> answer(exchange, "{\"data\":{\"version\":\"" + ProtoMessageDecoder.VERSION + "\"}}"));
		server.createContext("/collect", exchange ->
		{
			// Each collect request body is parsed as JSON and kept for the assertions.
			collected.add(JSONObject.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			answer(exchange, "");
		});
		server.start();
		try
		{
			TestSupport.initApollo();
			Properties properties = new Properties();
			properties.setProperty("message_collect_enable", "true");
			properties.setProperty("message_collect_topic", "trace_test");
			properties.setProperty("address_version", "http://127.0.0.1:" + PORT + "/version");
			properties.setProperty("address_decoder", "http://127.0.0.1:" + PORT + "/register");
			properties.setProperty("address_collect", "http://127.0.0.1:" + PORT + "/collect");
			// The rule is JSON text and matches protocol id 5 exactly.
			properties.setProperty("ignore_protocol_id_rules", "[{\"equal\":5}]");
			properties.setProperty("decoder_register_enable", "true");
			properties.setProperty("decoder_register_interval", "1");
			TestSupport.writeConfig("loho.link_track", ConfigFileFormat.Properties, properties);

			// Fetched only after the namespace file is written, and expected to start enabled.
			MessageCollector collector = MessageCollector.getInstance();
			assertTrue(collector.isEnable());
			byte[] bytes = { 1, 2, 3, 4 };
			// nothing is sent until the collector has checked the remote decoder's version
			assertTrue(TestSupport.await(() ->
			{
				// Both collects repeat until something arrives. Protocol 5 should be dropped by
				// the ignore rule, so the first collected message is the other one.
				collector.collect(5, 42, "s1", bytes);
				collector.collect(196609, 42, "s1", bytes);
				return !collected.isEmpty();
			}, 5000));

			JSONObject message = collected.get(0);
			assertEquals("trace_test", message.getString("topic"));
			JSONObject data = message.getJSONObject("data");
			assertEquals(196609, data.getIntValue("protocolId"));
			assertEquals(42, data.getIntValue("biPlayerId"));
			assertEquals("s1", data.getString("biSessionId"));
			// The raw bytes travel as standard Base64 text.
			assertEquals(Base64.getEncoder().encodeToString(bytes), data.getString("messageBytes"));
			// Waits 200 ms so any late sends arrive, then checks that every collected message has
			// the one protocol id that was not ignored.
			Thread.sleep(200);
			assertTrue(collected.stream().allMatch(m -> m.getJSONObject("data").getIntValue("protocolId") == 196609));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	void tracedCallbackRunsWithTheCallersSessionId()
	{
		AtomicReference<String> seen = new AtomicReference<>();
		// The wrapped callback is expected to set the handler's session id from its sessionId
		// argument while it runs.
		ServiceBusCallBack traced = CallbackTraceUtil.trace(new ServiceBusCallBack()
		{
			@Override
			public void onSuccess(String body, String sessionId)
			{
				seen.set(BaseMessageHandler.getSessionId());
			}

			@Override
			public void onFailed(Exception exception, String sessionId)
			{
			}
		});
		// Inside the callback the session id is s9. Afterwards it is null again on this thread.
		traced.onSuccess("body", "s9");
		assertEquals("s9", seen.get());
		assertNull(BaseMessageHandler.getSessionId());
	}
}
