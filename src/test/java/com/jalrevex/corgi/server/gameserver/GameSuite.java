package com.jalrevex.corgi.server.gameserver;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import net.sf.json.JSONObject;

/**
 * The suite stack the server tests share, started once for the whole test run from the programs'
 * Main on the ports of config/ManagerServerConfig.xml: the manage server in this JVM, the
 * statistics ingest server (from target/, it reads ../config), the auth server and the game server
 * GameServer1 in processes of their own (output in target/suite-*.log), stopped when the JVM ends.
 */
public final class GameSuite
{
	public static final File	ROOT	= new File(System.getProperty("user.dir"));

	static boolean		manageStarted;
	static Process		ingest;
	static Process		auth;
	static Process		game;

	private GameSuite()
	{
	}

	/** Starts what is not running yet, a program that ended included, and waits for its port. */
	public static synchronized void start() throws Exception
	{
		if (!manageStarted)
		{
			com.jalrevex.corgi.server.manageserver.Main.main(new String[0]);
			manageStarted = true;
			Runtime.getRuntime().addShutdownHook(new Thread(GameSuite::stopAll));
		}
		if (ingest == null || !ingest.isAlive())
			ingest = start(new File(ROOT, "target"), "suite-ingest.log", "com.jalrevex.statics.logic.Main");
		if (auth == null || !auth.isAlive())
			auth = start(ROOT, "suite-auth.log", "-Djavax.net.ssl.trustStore=stubs/signin-standin.p12", "-Djavax.net.ssl.trustStorePassword=standin",
					"com.jalrevex.corgi.server.authserver.Main");
		// the game server connects to the auth server's server port when it logs in
		awaitPort(8012, 90);
		awaitPort(8011, 90);
		if (game == null || !game.isAlive())
		{
			loadTestData();
			game = start(ROOT, "suite-game.log", "com.jalrevex.corgi.server.gameserver.Main", "GameServer1");
		}
		awaitPort(8021, 120);
		awaitPort(8055, 60);
	}

	/** Ends the game server (the next start() starts it again). */
	public static synchronized void stopGame() throws InterruptedException
	{
		if (game != null)
			game.destroyForcibly().waitFor();
	}

	/** Runs the test data files src/test/resources/suite/*.sql (idempotent statements) on MariaDB. */
	static void loadTestData() throws Exception
	{
		File[] files = new File(ROOT, "src/test/resources/suite").listFiles((directory, name) -> name.endsWith(".sql"));
		if (files == null)
			return;
		Arrays.sort(files);
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?allowMultiQueries=true", "root", "");
				Statement statement = db.createStatement())
		{
			for (File file : files)
				statement.execute(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
	}

	static void stopAll()
	{
		for (Process process : new Process[] { game, auth, ingest })
		{
			if (process != null)
			{
				try
				{
					process.destroyForcibly().waitFor();
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public static Process start(File directory, String log, String... mainAndArguments) throws Exception
	{
		String[] command = new String[mainAndArguments.length + 3];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		System.arraycopy(mainAndArguments, 0, command, 3, mainAndArguments.length);
		return new ProcessBuilder(command).directory(directory).redirectErrorStream(true)
				.redirectOutput(new File(ROOT, "target/" + log)).start();
	}

	/** A GM command with its parameters (e.g. "Cmd_Set_Level&AREA=1&...") on the manage server's GM port 8002: its answer. */
	public static JSONObject gm(String commandAndParameters) throws Exception
	{
		return get(8002, commandAndParameters);
	}

	/** GET http://127.0.0.1:port/path, read for up to 40 s: its JSON answer. */
	public static JSONObject get(int port, String path) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
		connection.setReadTimeout(40000);
		try (InputStream in = connection.getInputStream())
		{
			return JSONObject.fromObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public static void awaitPort(int port, int seconds) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(300))
		{
			try (Socket socket = new Socket("127.0.0.1", port))
			{
				return;
			}
			catch (Exception e)
			{
			}
		}
		throw new AssertionError("nothing listens on " + port + " after " + seconds + " s");
	}
}
