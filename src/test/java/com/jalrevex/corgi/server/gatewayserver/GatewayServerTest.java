/*
 * Starts the gateway in-process through its Main on the client port and GM port below, then drives
 * it over HTTP. Client requests carry a URL-encoded JSON version description, and the gateway
 * answers which auth server to use or why not. GM commands edit the config file and the in-memory
 * state. The bytes of the config file are captured before Main starts and written back after all
 * tests, so edits made by one run do not carry into the next.
 */
package com.jalrevex.corgi.server.gatewayserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.corgi.server.gameserver.GameSuite;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The gateway started from its Main on the shipped config/GateServerConfig.xml; GM edits write
 * that file, so it is put back afterwards.
 */
public class GatewayServerTest
{
	static final int PORT = 27100;
	static final int GM_PORT = 27101;
	static final Path CONFIG = Paths.get(AppPath.file_GateServerConfig);
	/**
	 * Filled by start() before Main runs, so it holds the file as shipped rather than a copy
	 * already edited by a GM command.
	 */
	static byte[] shipped;

	@BeforeAll
	static void start() throws Exception
	{
		shipped = Files.readAllBytes(CONFIG);
		// Main returns while the gateway keeps answering on both ports; every test below relies on
		// that.
		Main.main(new String[] { Integer.toString(PORT), Integer.toString(GM_PORT) });
	}

	@AfterAll
	static void restore() throws Exception
	{
		// Runs once after all tests, whether or not they passed, so the GM edits and the reload
		// test never leave a changed file behind.
		Files.write(CONFIG, shipped);
	}

	@Test
	void clientIsSentToTheAuthServerOfItsVersionAndChannel() throws Exception
	{
		JSONObject open = client("{\"version\":\"1.1\",\"platform\":\"android\",\"revision\":120,\"channelId\":1,\"subChannel\":0}");
		assertEquals(1, open.getInt("state"));
		assertEquals("127.0.0.1", open.getString("ip"));
		assertEquals(27001, open.getInt("port"));

		JSONObject maintain = client("{\"version\":\"1.1\",\"platform\":\"android\",\"revision\":150,\"channelId\":2,\"subChannel\":0}");
		assertEquals(0, maintain.getInt("state"));
		assertEquals("under maintenance", maintain.getString("retMsg"));

		// A request without a channel still resolves, here to 27001. A version 1.9 request without
		// a platform gets state 0.
		assertEquals(27001, client("{\"version\":\"0.9\",\"platform\":\"iOS\",\"revision\":5}").getInt("port"));
		assertEquals(0, client("{\"version\":\"1.9\",\"revision\":1}").getInt("state"));
	}

	@Test
	void gmCommandsEditTheConfigAndTheEditsSurviveAReload() throws Exception
	{
		// Version 1.2 is refused (state 0) until the caller's IP is whitelisted. It is then routed
		// to 27002, which shows the whitelist picks a different auth server.
		String testVersion = "{\"version\":\"1.2\",\"platform\":\"android\",\"revision\":7}";
		assertEquals(0, client(testVersion).getInt("state"));
		assertEquals(0, gm("Cmd_Modify_Whitelist?oprs=insert&ip=127.0.0.1").getInt("retCode"));
		assertEquals(27002, client(testVersion).getInt("port"));
		// An insert without an ip is refused with -1. So is a second auth server with an existing
		// name on the next line.
		assertEquals(-1, gm("Cmd_Modify_Whitelist?oprs=insert").getInt("retCode"));

		assertEquals(0, gm("Cmd_Modify_AuthServer?oprs=insert&name=auth_new&ip=127.0.0.1&port=27009&state=Open&desc=new").getInt("retCode"));
		assertEquals(-1, gm("Cmd_Modify_AuthServer?oprs=insert&name=auth_new&ip=127.0.0.1&port=27010&state=Open&desc=again").getInt("retCode"));
		// Stays -1 if auth_new is not listed. The update then carries memoryId=-1, and its retCode
		// assertion fails.
		int memoryId = -1;
		JSONArray servers = gm("Cmd_Query_AuthServerInfo").getJSONArray("authServers");
		for (int i = 0; i < servers.size(); i++)
		{
			if ("auth_new".equals(servers.getJSONObject(i).getString("name")))
			{
				memoryId = servers.getJSONObject(i).getInt("memoryId");
			}
		}
		assertEquals(0, gm("Cmd_Modify_AuthServer?oprs=update&memoryId=" + memoryId + "&name=auth_new&ip=127.0.0.1&port=27011&state=Open&desc=moved").getInt("retCode"));
		assertEquals(4, gm("Cmd_Query_AuthServerInfo").getJSONArray("authServers").size());

		assertEquals(0, gm("Cmd_Modify_Appversion?oprs=insert&version=1.0&fromRevision=1&toRevision=9&authName=auth_new").getInt("retCode"));
		// fromRevision above toRevision is refused with -2. A non-numeric version is refused with
		// -3.
		assertEquals(-2, gm("Cmd_Modify_Appversion?oprs=insert&version=1.0&fromRevision=9&toRevision=1&authName=auth_new").getInt("retCode"));
		assertEquals(-3, gm("Cmd_Modify_Appversion?oprs=insert&version=one&fromRevision=1&toRevision=9&authName=auth_new").getInt("retCode"));
		JSONObject appVersion = null;
		JSONArray versions = gm("Cmd_Query_Config").getJSONArray("appVersions");
		for (int i = 0; i < versions.size(); i++)
		{
			if ("1.0".equals(versions.getJSONObject(i).getString("version")))
			{
				appVersion = versions.getJSONObject(i);
			}
		}
		int appMemoryId = appVersion.getInt("memoryId");
		assertEquals(0, gm("Cmd_Modify_Channel?oprs=insert&version=1.0&appMemoryId=" + appMemoryId + "&platform=iOS&channelId=3&subchannelId=0&revision=5&authName=auth_open").getInt("retCode"));
		assertEquals(1, gm("Cmd_Modify_Channel?oprs=query&version=1.0&appMemoryId=" + appMemoryId).getJSONArray("channels").size());
		assertEquals(-2, gm("Cmd_Modify_Maxversion?oprs=update&maxVersion=x").getInt("retCode"));
		assertEquals(0, gm("Cmd_Modify_Maxversion?oprs=update&maxVersion=1.5").getInt("retCode"));
		assertEquals(3, gm("Cmd_DataDic?dataType=serverState").getJSONArray("dataDic").size());

		// Reloading rereads the file, so the checks that follow prove the whitelist, auth server,
		// app version, channel and max version edits were written to disk. Revision 4 lies in
		// 1..9, so it goes to auth_new, which was moved to 27011. The iOS channel 3 entry points
		// to auth_open at 27001.
		assertEquals(0, gm("Cmd_Reload_Config").getInt("retCode"));
		assertEquals(27002, client(testVersion).getInt("port"));
		assertEquals("1.5", gm("Cmd_Modify_Maxversion?oprs=query").getString("maxVersion"));
		assertEquals(27011, client("{\"version\":\"1.0\",\"platform\":\"android\",\"revision\":4}").getInt("port"));
		assertEquals(27001, client("{\"version\":\"1.0\",\"platform\":\"iOS\",\"revision\":5,\"channelId\":3}").getInt("port"));
		assertEquals("auth_new", gm("Cmd_Client_Simulator?version=1.0&platform=android&revision=4").getString("authserver"));

		assertEquals(0, gm("Cmd_Modify_Whitelist?oprs=delete&ip=127.0.0.1").getInt("retCode"));
		assertEquals(0, client(testVersion).getInt("state"));
		assertEquals(1, gm("Cmd_No_Such").getInt("retCode"));
	}

	@Test
	void withoutItsPortsMainSaysSoAndExits() throws Exception
	{
		// A separate JVM on the same class path runs Main with no arguments, so the missing-ports
		// path can end the process without stopping the gateway this test class started.
		Process process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), Main.class.getName())
				.redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor());
		assertTrue(output.contains("please enter the server port and portForGM"));
		assertFalse(output.contains("start successfully"));
	}

	static JSONObject client(String json) throws Exception
	{
		// Only the JSON is URL-encoded, after the literal "client?" prefix.
		return GameSuite.get(PORT, "client?" + URLEncoder.encode(json, "UTF-8"));
	}

	static JSONObject gm(String command) throws Exception
	{
		return GameSuite.get(GM_PORT, command);
	}
}
