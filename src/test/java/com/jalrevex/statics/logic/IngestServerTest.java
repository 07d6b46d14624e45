/*
 * Starts the ingest server from its Main and posts form bodies to it on port 8055. A compressed
 * account payload posted to /ingesttest/account/<time> must appear unchanged as the last entry of
 * the Redis list "account" and is removed again in finally. A post to /ingesttest/config/<time>
 * must answer an eventType "configdata" whose message, read as ConfigurationData, matches
 * ../config/config.properties.
 */
package com.jalrevex.statics.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalrevex.commondata.ConfigurationData;
import com.jalrevex.commondata.JacksonCommon;
import com.jalrevex.commondata.ServerUtils;

import java.io.FileInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * The statistics ingest server, started by its Main from target/ (config in ../config).
 */
@Tag("statics")
public class IngestServerTest
{
	/**
	 * Forced to HTTP/1.1 for every request to the server.
	 */
	private final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	private HttpResponse<String> post(String path, String body) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(new URI("http://127.0.0.1:8055" + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}

	@Test
	public void postGoesOnTheListOfItsTypeAndConfigIsAnswered() throws Exception
	{
		Main.main(new String[0]);
		String payload = ServerUtils.compress("[{\"a\":\"account\",\"b\":24001}]");
		try (Jedis jedis = new Jedis("127.0.0.1", 6379))
		{
			try
			{
				// The compressed payload is URL-encoded because the body is sent as a form.
				HttpResponse<String> response = post("/ingesttest/account/" + System.currentTimeMillis(), "data=" + URLEncoder.encode(payload, "UTF-8"));
				assertEquals(200, response.statusCode());
				// Index -1 is the list's tail, where the post must have appended its payload.
				assertEquals(payload, jedis.lindex("account", -1));
			}
			finally
			{
				// Count -1 removes one matching entry, searching from the tail.
				jedis.lrem("account", -1, payload);
			}
		}

		HttpResponse<String> response = post("/ingesttest/config/" + System.currentTimeMillis(), "port=24001");
		Map<?, ?> answer = JacksonCommon.getInstance().readJsonObject(response.body(), Map.class);
		assertEquals("configdata", answer.get("eventType"));
		ConfigurationData config = JacksonCommon.getInstance().readJsonObject((String) answer.get("message"), ConfigurationData.class);
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream("../config/config.properties"))
		{
			properties.load(in);
		}
		assertEquals(Boolean.parseBoolean(properties.getProperty("functionOpen")), config.isFunctionOpen());
		assertEquals(properties.getProperty("accountRecycleTime"), config.getAccountRecycleTime());
		assertEquals(properties.getProperty("dataRecycleTime"), config.getDataRecycleTime());
		// articleStatistics is ';'-separated in the file, so a value like "a;b;c" must give three
		// entries.
		assertEquals(properties.getProperty("articleStatistics").split(";").length, config.getArticleStatistics().size());
	}
}
