/*
 * Drives an HTTP client library with single, looped and multi-threaded GET and POST requests and
 * prints the status or body of each response. setup must run first, because it creates the config,
 * the empty header map, the client and the proxy that every test method reads. Each request
 * returns an HttpResponseFuture. Tests either block on get() or attach an ExecuteData listener
 * whose run() reads the response when it is ready. Two static atomic counters are updated from the
 * issuing threads and from listener callbacks, and main runs only setup and testAsyncGet.
 */
package test;

import com.jalrevex.corgi.http.common.HttpResponseFuture;
import com.jalrevex.corgi.http.httpclient.ExecuteData;
import com.jalrevex.corgi.http.httpclient.HttpClient;
import com.jalrevex.corgi.http.httpclient.HttpClientConfig;
import com.jalrevex.corgi.http.httpclient.LongLinkHttpClient;

import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponse;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.perf4j.slf4j.Slf4JStopWatch;

public class HttpClientSample
{
	/**
	 * Shared by every test method and null until setup assigns it.
	 */
	HttpClient client;
	Proxy proxy;
	/**
	 * Passed unchanged with every request; setup leaves it empty.
	 */
	Map<String, Object> header;
	HttpClientConfig config;

	/**
	 * Atomic and static because worker threads and listener callbacks increment these at the same
	 * time.
	 */
	static AtomicInteger requestCount = new AtomicInteger(0);
	static AtomicInteger successCount = new AtomicInteger(0);
	
	public static void main(String[] args) throws Exception{
		HttpClientSample httpClientSample = new HttpClientSample();
		httpClientSample.setup();
		httpClientSample.testAsyncGet();
	}

	public void setup()
	{
		config = new HttpClientConfig();
		header = new HashMap<String, Object>();

		// Held through the HttpClient type, so the next call needs a cast to reach onStart on
		// LongLinkHttpClient; setup calls initClearQueue before onStart.
		client = new LongLinkHttpClient(config);

		client.initClearQueue();
		((LongLinkHttpClient) client).onStart("127.0.0.1", 5050,false);

		// Only testProxy passes this proxy; every other test calls the two-argument execGet.
		proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 3128));
	}

	public void testAsyncGet() throws URISyntaxException, InterruptedException, ExecutionException
	{
		
		// Holds a single URL, so each innermost pass issues exactly one request.
		final String[] urls = {"http://127.0.0.1:5050/home/live?mane=24&age=45"};
		// Stopped once the worker threads are started, so it times only their launch, not the
		// requests.
		final Slf4JStopWatch watch = new Slf4JStopWatch("testAsyncGet_");
		// With a bound of 1, a single worker thread is started.
		for (int j = 0 ; j < 1; j++) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					int kk = 1;
					// Each pass runs 30 rounds of 5000 requests with a 500 ms sleep after each
					// round: 150000 requests and about 15 s of sleep, timed by the per-pass watch
					// below.
					while(true) {
						final Slf4JStopWatch watch = new Slf4JStopWatch("testAsyncGet_" + System.currentTimeMillis());
						for (int i = 0; i < 30; i++) {
							for (int j = 0 ; j < 5000; j++) {
								for (final String url :urls) {
									try {
										final HttpResponseFuture resp = client.execGet(new URI(url), header);
										resp.setAttachment(url);
										// A busy future is skipped before requestCount is
										// incremented and gets no listener, so the count covers
										// only accepted requests.
										if (resp.isBusy()) {
											System.out.println("Busy");
											continue;
										}
										requestCount.incrementAndGet();
										// The callback reads the finished response, counts only
										// status 200 as success, and releases the response after
										// printing in both branches.
										resp.addListener(new ExecuteData() {
											@Override
											public HttpResponseFuture run() {
												try {
													if(resp.get().getStatus().code() == 200){
														successCount.incrementAndGet();
														System.out.println(resp.get().content().toString(Charset.forName("UTF-8")));
														resp.get().release();
													} else {
														System.out.println(resp.get().getStatus().code());
														resp.get().release();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												return resp;
											}
										});
									} catch (URISyntaxException e) {
										e.printStackTrace();
									}
								}
							}

							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						watch.stop();
					}
				}
			}).start();	
		}
		watch.stop();
		
	}

	public void testBusyStatus() throws URISyntaxException, InterruptedException, ExecutionException
	{
		// Caps the config at one concurrent request before the loop below issues 20 GETs without
		// waiting for any of them.
		config.setMaxConcurentRequests(1);
		final String[] urls = {"http://www.google.com", "http://www.google.com"};
		for (int i = 0; i < 10; i++)
		{
			for (final String url :urls)
			{
				final HttpResponseFuture future = client.execGet(new URI(url), header);
				future.setAttachment(url);
				// Unlike testAsyncGet, a busy future is only reported here; it still gets a
				// listener below.
				if (future.isBusy())
				{
					System.out.println("Busy");
				}

				future.addListener(new ExecuteData()
				{
					@Override
					public HttpResponseFuture run()
					{
						try
						{
							FullHttpResponse r = future.get();

							System.out.println(r.getStatus() + "\t" + r.content().readableBytes() + "\t" + url);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						return future;
					}
				});
			}
		}
		// Keeps the method from returning for 10 s so the listeners have time to print.
		Thread.sleep(10000);
	}

	public void testSyncGet() throws Exception
	{
		URI uri = new URI("http://www.facebook.com");
		HttpResponseFuture resp = client.execGet(uri, header);
		// get() blocks until the response arrives.
		HttpResponse r = resp.get();
		System.out.println(r.getStatus() + " " + uri);
	}

	public void testAsyncPost() throws Exception
	{
		final String[] urls = {"http://10.23.1.61:5050/xianyue"};
		final Map<String, Object> postParams = new HashMap<String , Object>();
		postParams.put("key1", "value1");
		StringBuilder builder = new StringBuilder();
		// Appends "value3" once per iteration, so n iterations give key2 a value of 6n characters;
		// with n = 1 it is "value3".
		for (int i = 0 ; i < 1; i++) {
			builder.append("value3");
		}
		postParams.put("key2",builder.toString());
		for (int i = 0 ; i < 1; i++) {
			new Thread(new Runnable() {
				public void run() {
					int k = 0;
					try {
						Slf4JStopWatch watch = new Slf4JStopWatch("testAsyncPost_" + System.currentTimeMillis());
						while(true) {
							// Each pass issues 3000 POSTs per URL, then the pass counter k is
							// checked.
							for (int j = 0 ; j < 3000; j++) {
							for (final String url : urls)
							{
								final HttpResponseFuture resp = client.execPost(new URI(url), header, postParams);
								if (resp.isBusy())
								{
									System.out.println("Busy");
									continue;
								}
								
								// In this method successCount counts accepted requests and
								// requestCount counts 200 responses, the reverse of their use in
								// testAsyncGet.
								successCount.incrementAndGet();
								resp.addListener(new ExecuteData()
								{
									@Override
									public HttpResponseFuture run()
									{
										FullHttpResponse r = null;
										try
										{
											r = resp.get();
											if (r.getStatus().code() == 200)
											{
												requestCount.incrementAndGet();
												System.out.println(r.content().toString(Charset.forName("UTF-8")));
											} else
											{
												System.out.println(r.getStatus().code());
												System.out.println(r.content().toString(Charset.forName("UTF-8")));
											}
											// Runs for both status branches, but is skipped if
											// get() or printing throws.
											r.release();
										} catch (Exception e)
										{
											e.printStackTrace();
										}

										return resp;
									}
								});
							}
							}
							// After 300 passes (900000 POSTs to the one URL) the counters are
							// printed, the thread waits 30 s for outstanding responses, prints
							// them again, stops the watch and leaves the loop.
							if (++k == 300) {
								System.out.println(successCount);
								System.out.println(requestCount);
								Thread.sleep(30000);
								System.out.println(successCount);
								System.out.println(requestCount);
								watch.stop();
								break;
							}
							Thread.sleep(500);
						}
						
					} catch (Exception e) {
					}	
					
				}
			}).start();
		}
	}

	public void testProxy() throws Exception
	{
		URI uri = new URI("http://www.facebook.com");
		// The three-argument execGet sends the request through the proxy built in setup.
		HttpResponseFuture resp = client.execGet(uri, header, proxy);
		HttpResponse r = resp.get();
		System.out.println(r);
	}

	public void testHttps() throws URISyntaxException, InterruptedException, ExecutionException
	{
		URI uri = new URI("https://sample-app.example");
		HttpResponseFuture future = client.execGet(uri, header);
		System.out.println(future.get());
	}

	public void testHttpAndHttps() throws InterruptedException, ExecutionException, URISyntaxException
	{
		String[] urls = {"http://www.baidu.com", "https://www.google.com", "http://personal-site.example",
				"https://sample-app.example", "https://github.com"};
		for (String url : urls)
		{
			URI uri = new URI(url);
			HttpResponseFuture future = client.execGet(uri, header);
			System.out.println(future.get());
		}
	}

	public void testNoProxy() throws Exception
	{
		URI uri = new URI("http://github.com");
		HttpResponseFuture resp = client.execGet(uri, header);
		FullHttpResponse r = resp.get();
		String s = r.content().toString(Charset.forName("UTF-8"));
		System.out.println(s);
	}

	public void testCheckTimeout() throws Exception
	{
		for (int i = 0; i < 10; i++)
		{
			URI uri = new URI("http://personal-site.example");
			HttpResponseFuture resp = client.execGet(uri, header);
			FullHttpResponse r = resp.get();
			String s = r.content().toString(Charset.forName("UTF-8"));
			System.out.println(s.length());
		}
	}

	public void testPotentialError() throws URISyntaxException, InterruptedException, ExecutionException
	{

		for (int i = 0; i < 1; i++)
		{
			URI uri = new URI("http://personal-site.example");
			// A listener is attached and the loop then blocks on get() as well, so only one
			// request is outstanding at a time.
			final HttpResponseFuture get = client.execGet(uri, header);
			get.addListener(new ExecuteData()
			{
				@Override
				public HttpResponseFuture run()
				{
					try
					{
						HttpResponse resp = get.get();
						System.out.println(resp);
					} catch (Exception e)
					{
					}
					return get;
				}
			});
			get.get();
		}
	}

	public void testConnectionRefused() throws URISyntaxException, InterruptedException, ExecutionException
	{
		HttpResponseFuture resp = client.execGet(new URI("http://127.0.0.1"), header);
		// Targets port 80 on the local host; a refused connection surfaces as an exception from
		// get().
		resp.get();
	}

	public void testGetBigFile() throws URISyntaxException, InterruptedException, ExecutionException
	{
		HttpResponseFuture resp = client.execGet(new URI("http://192.168.1.1/videos/AdbeRdr940_zh_CN.exe"), header);
		resp.get();
	}

	public void testCRCerror() throws URISyntaxException, InterruptedException, ExecutionException
	{
		HttpResponseFuture f = client.execGet(new URI("http://www.allshizuo.com/index.php"), header);
		FullHttpResponse resp = f.get();
		String string = resp.content().toString(Charset.forName("UTF-8"));
		System.out.println(string);
	}

	public void testAsyncLoop() throws InterruptedException, ExecutionException, URISyntaxException
	{
		// limits the number of requests in flight to 10
		final Semaphore semaphore = new Semaphore(10);
		final String[] urls =
				{"http://www.sohu.com/", "http://192.168.1.1:8088/c.html", "http://192.168.1.1:8088/qunar.html",
						"http://192.168.1.1:8088/CHANGES"};
		// Cycles over the four URLs and never returns.
		while (true)
		{
			for (String s : urls)
			{
				URI uri = new URI(s);
				final HttpResponseFuture resp = client.execGet(uri, header);
				resp.addListener(new ExecuteData()
				{
					@Override
					public HttpResponseFuture run()
					{
						// Each completed request returns one permit, letting the issuing loop
						// continue.
						semaphore.release();
						return resp;
					}
				});
				// The request is sent before its permit is taken, so with 10 permits the eleventh
				// request goes out and the loop then waits here until a listener releases one.
				semaphore.acquire();
			}
		}
	}
	
	
}
