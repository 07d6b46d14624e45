/*
 * Runs the example server program (test.Main, expected to open ports 5050 and 5051) as a child
 * Java process, and an in-process echo server on 5060 whose listener answers with method, URI and
 * body. The tests drive the short-link and long-link clients and the client sample against these
 * servers and read each answer through HttpResponseFuture.get. startExample waits for both example
 * ports to accept before returning, so it can also bring the example back after a test destroys
 * it. The child process in the example field is destroyed after all tests.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.http.common.HttpResponseFuture;
import com.jalrevex.corgi.http.httpclient.HttpClient;
import com.jalrevex.corgi.http.httpclient.HttpClientConstant;
import com.jalrevex.corgi.http.httpclient.LongLinkHttpClient;
import com.jalrevex.corgi.httpserver.HttpReturnContent;
import com.jalrevex.corgi.httpserver.HttpServer;
import com.jalrevex.corgi.httpserver.IRequestListener;
import com.jalrevex.corgi.httpserver.KodHttpMessage;

import io.netty.handler.codec.http.FullHttpResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The HTTP server library (com.jalrevex.corgi.httpserver) and the HTTP client library
 * (com.jalrevex.corgi.http), each example run from its own start (the server example as a program
 * of its own, so that it can be restarted). The long-link client keeps static state, so its tests
 * share this one class.
 */
public class HttpLibrariesTest
{
	/**
	 * Echo server port, also the target of the client tests; 5059 next to it is expected to have
	 * no listener.
	 */
	static final int ECHO_PORT = 5060;
	/**
	 * Replaced on each restart, so stopExample destroys whichever child is current.
	 */
	static Process example;

	@BeforeAll
	static void startServers() throws Exception
	{
		startExample();
		HttpServer echo = new HttpServer();
		echo.setListener(new IRequestListener()
		{
			@Override
			public String execute(KodHttpMessage message)
			{
				// For URIs starting with "/later" the listener writes its reply itself and returns
				// NO_RETURN in place of a body string.
				if (message.getUri().startsWith("/later"))
				{
					message.sendResponseAndClose("later");
					return HttpReturnContent.NO_RETURN;
				}
				// A GET with no body shows up as "null" here, so request i=3 expects "GET /q?i=3
				// null"; a form POST of a=1 2 expects "POST /p a=1+2".
				return message.getMethod() + " " + message.getUri() + " " + message.getRealContent();
			}

			@Override
			public String sendError()
			{
				return "error";
			}
		});
		assertTrue(echo.onStart(ECHO_PORT));
	}

	@AfterAll
	static void stopExample()
	{
		example.destroy();
	}

	static void startExample() throws Exception
	{
		// Uses the Java executable of the current test run when its path is known, else "java"
		// from the PATH, with the test classpath so that test.Main can be found.
		String java = ProcessHandle.current().info().command().orElse("java");
		example = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "test.Main")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/test.Main.log"))).start();
		// waitForPort gives up silently after about 10 s, so a slow start only shows later as a
		// refused connection.
		waitForPort(5050);
		waitForPort(5051);
	}

	@Test
	void exampleServerAnswersAndClosesItsSecondPort() throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:5050/any").openConnection();
		try (InputStream in = conn.getInputStream())
		{
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("This is "));
		}
		// Polls up to 300 times 50 ms (15 s) for the second port to close after the first answer.
		for (int i = 0; i < 300 && isOpen(5051); i++)
		{
			Thread.sleep(50);
		}
		assertFalse(isOpen(5051));
		assertTrue(isOpen(5050));
	}

	@Test
	void longLinkAnswersReachTheirOwnFutures() throws Exception
	{
		LongLinkHttpClient client = new LongLinkHttpClient();
		client.onStart("127.0.0.1", ECHO_PORT);
		List<HttpResponseFuture> futures = new ArrayList<>();
		// All 20 GETs go out on the one link before any answer is read, so each future must hold
		// the echo of its own i.
		for (int i = 0; i < 20; i++)
		{
			futures.add(client.execGet(new URI("http://127.0.0.1:" + ECHO_PORT + "/q?i=" + i), new HashMap<>()));
		}
		for (int i = 0; i < 20; i++)
		{
			FullHttpResponse response = futures.get(i).get();
			assertEquals("GET /q?i=" + i + " null", response.content().toString(StandardCharsets.UTF_8));
		}
	}

	/** A reply the listener defers (and sends before the connection closes) carries the long-link request's flag as well. */
	@Test
	void deferredLongLinkReplyCarriesTheRequestsFlag() throws Exception
	{
		// A raw socket sends the long-link header by hand, and readAllBytes returns only when the
		// server closes the connection; ISO_8859_1 maps each byte to one char, so the four body
		// bytes survive the round trip unchanged.
		try (Socket socket = new Socket("127.0.0.1", ECHO_PORT))
		{
			socket.getOutputStream().write(("POST /later HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: keep-alive\r\nLink-Sign: Kod-LongLink\r\n"
					+ "Content-Length: 4\r\n\r\n\0\0\0\7").getBytes(StandardCharsets.ISO_8859_1));
			assertTrue(new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n\0\0\0\7later"));
		}
	}

	@Test
	void sampleCountsItsAnswersAlsoAfterTheServerRestarts() throws Exception
	{
		HttpClientSample sample = new HttpClientSample();
		sample.setup();
		assertEquals(50, countAnswers(sample));
		// waitFor lets the old process exit before the new one binds the same ports; the sample's
		// client is reused across the restart.
		example.destroy();
		example.waitFor();
		startExample();
		assertEquals(50, countAnswers(sample));
	}

	static int countAnswers(HttpClientSample sample) throws Exception
	{
		List<HttpResponseFuture> futures = Collections.synchronizedList(new ArrayList<>());
		for (int i = 0; i < 50; i++)
		{
			// All 50 requests are issued before the first get, so they are in flight together.
			futures.add(sample.client.execGet(new URI("http://127.0.0.1:5050/home/live?mane=24&age=45"), sample.header));
		}
		int success = 0;
		for (HttpResponseFuture future : futures)
		{
			if (future.get().getStatus().code() == 200
					&& future.get().content().toString(StandardCharsets.UTF_8).startsWith("This is "))
			{
				success++;
			}
		}
		return success;
	}

	@Test
	void shortLinkClientRequestsAndConnectionError() throws Exception
	{
		HttpClient client = new HttpClient();
		Map<String, Object> headers = new HashMap<>();
		Map<String, Object> params = new HashMap<>();
		params.put("a", "1 2");
		String base = "http://127.0.0.1:" + ECHO_PORT;
		assertEquals("GET /g?x=1 null", text(client.execGet(base + "/g?x=1")));
		assertEquals("POST /p a=1+2", text(client.execPost(new URI(base + "/p"), headers, params)));
		assertEquals("POST /t {\"k\":1}", text(client.execTextPost(new URI(base + "/t"), headers, "{\"k\":1}", "application/json")));
		// Nothing listens on 5059, so the future yields the CONN_ERROR constant, which is compared
		// with get's result directly.
		assertEquals(HttpClientConstant.CONN_ERROR, client.execGet("http://127.0.0.1:5059/").get());
		client.close();
	}

	static String text(HttpResponseFuture future) throws Exception
	{
		return future.get().content().toString(StandardCharsets.UTF_8);
	}

	static boolean isOpen(int port)
	{
		// A connection that opens counts as open and is closed at once; any IOException, refusal
		// included, counts as closed.
		try (Socket socket = new Socket("127.0.0.1", port))
		{
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	static void waitForPort(int port) throws InterruptedException
	{
		for (int i = 0; i < 200 && !isOpen(port); i++)
		{
			Thread.sleep(50);
		}
	}
}
