/*
 * Sends HTTP requests over one persistent connection per "host:port" and matches each reply to its
 * request by a number carried in the body. onStart connects, registers the channel with
 * ChannelPools and creates the pending-request map for that key; it must run before execRequest,
 * which otherwise completes with CONN_ERROR. Each build method puts a 4-byte counter value at the
 * front of the body. execRequest files the future under that value's string in the key's map. The
 * static host, port, bootstrap and isAcitve are shared with ResponseHandler, which clears isAcitve
 * on disconnect and sets it again after reconnecting, while the build methods wait as long as it
 * is false.
 */
package com.jalrevex.corgi.http.httpclient;

import com.jalrevex.corgi.http.common.HttpResponseFuture;
import com.jalrevex.corgi.http.common.LongLinkConnectionListener;
import com.jalrevex.corgi.http.common.Utils;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.CharsetUtil;

import java.net.Proxy;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LongLinkHttpClient extends HttpClient {

	private Logger logger = LoggerFactory.getLogger(LongLinkHttpClient.class);

	/**
	 * Maps each "host:port" key to a map from a message-flag string to its pending
	 * HttpResponseFuture; the inner type is left raw and is cast back where it is read.
	 */
	private final Map<String, Map> mLongFutures = new ConcurrentHashMap<>();

	/**
	 * Counter that supplies the per-request message flag; it is shared by all keys and both build
	 * methods.
	 */
	private AtomicInteger flag = new AtomicInteger(0);

	/**
	 * Static and overwritten by each onStart call, so createPing and the reconnect in
	 * ResponseHandler use the host and port of the last call.
	 */
	static String host;
	static int port;
	static Bootstrap bootstrap;
	static volatile boolean isAcitve = true;

	/**
	 * Read once at class load from system properties; a non-numeric value makes class
	 * initialisation fail. RECONNECT_DELAY is used in seconds by ResponseHandler.
	 */
	static final int RECONNECT_DELAY = Integer.parseInt(System.getProperty("reconnectDelay", "5"));
	static final int READ_TIMEOUT = Integer.parseInt(System.getProperty("readTimeout", "60"));
	static final int WRITE_TIMEOUT = Integer.parseInt(System.getProperty("writeTimeout", "30"));
	static final int ALL_TIMEOUT = Integer.parseInt(System.getProperty("allTimeout", "100") );

	public LongLinkHttpClient() {
		super(new HttpClientConfig(), true);
	}

	public LongLinkHttpClient(HttpClientConfig config) {
		super(config, true);
	}

	/**
	 * Plain HTTP form of the method below.
	 */
	public void onStart(String host, int port) {
		onStart(host, port, false);
	}

	/**
	 * The key "host:port" must equal the key execRequest builds from the URI, whose port defaults
	 * to 80, or 443 for https, when the URI has none.
	 */
	public void onStart(String host, int port, boolean isHttps) {
		// The statics are set before the connect, so they change even if it fails.
		LongLinkHttpClient.host = host;
		LongLinkHttpClient.port = port;
		bootstrap = isHttps ? mHttpsBootstrap : mHttpBootstrap;
		String key = host + ":" + port;
		// The pending map is created even when the connect below fails, so a later reconnect can
		// still be used.
		Map<String, HttpResponseFuture> mEachChannelFuture = mLongFutures.get(key);
		if (mEachChannelFuture == null) {
			mEachChannelFuture = new ConcurrentHashMap<>();
			mLongFutures.put(key, mEachChannelFuture);
		}
		ChannelFuture cf;
		try {
			// sync blocks the caller until the connect finishes; on failure only a log entry is
			// left and no pool entry is added.
			cf = bootstrap.connect(host, port).sync();
			ChannelPools.getInstance().put(key, cf);

		} catch (Exception e) {
			logger.error("connect to {} failed", key, e);
		}
	}

	@Override
	public void clearTimeOutReq() {

		checkLongLinkTimeoutIfNeeded();
	}

	/**
	 * Synchronized so only one thread sweeps at a time. It sweeps at most once per timerInterval
	 * ms: with an interval of 1000 and a last check at 5000, a call at 5800 does nothing and one
	 * at 6001 sweeps.
	 */
	protected synchronized void checkLongLinkTimeoutIfNeeded() {

		if (System.currentTimeMillis() - mLastCheckTime > mConf.timerInterval) {

			Set set = mLongFutures.entrySet();

			for (Iterator it = set.iterator(); it.hasNext();) {

				Map.Entry<String, Map> temp = (Map.Entry<String, Map>) it.next();
				Iterator<String> it2 = temp.getValue().keySet().iterator();

				while (it2.hasNext()) {

					String key = it2.next();
					HttpResponseFuture r = ((Map<String, HttpResponseFuture>) temp.getValue()).get(key);
					// Done or timed-out futures are dropped through the iterator, so replies that
					// never arrive do not keep filling the per-key limit that execRequest checks.
					if (r.isDone() || r.isTimeout()) {

						it2.remove();
					}
				}

				System.out.println(" the size -->"+temp.getValue().size());

			}

			mLastCheckTime = System.currentTimeMillis();
		}

	}

	@Override
	protected DefaultFullHttpRequest buildTextRequest(HttpMethod method, URI uri, Map<String, Object> headers, String params,
			Proxy proxy, boolean isCompress, String contentType) {

		// Blocks the calling thread in 2.5 s steps until a reconnect sets isAcitve back to true
		// or the thread is interrupted.
		while(!isAcitve) {
			logger.error("Connection is not active,please wait");
			try {
				Thread.sleep(2500);
			} catch (InterruptedException e) {
				logger.error("exception is {}",e.getMessage());
				Thread.currentThread().interrupt();
				break;
			}
		}

		DefaultFullHttpRequest request = null;
		// A request sent through an HTTP proxy needs the full URI as its target, while a direct
		// request uses only the path.
		String path = proxy != null && proxy.type() == Proxy.Type.HTTP ? uri.toString() : Utils.getPath(uri);
		String compressContent = params;

		// When the counter reaches Integer.MAX_VALUE it is reset to 0, so the next flag is 1
		// again.
		int msgFlag = flag.incrementAndGet();
		if(msgFlag >= Integer.MAX_VALUE) {

			flag.set(0);
		}

		// the body starts with the message flag so the response can be matched to its request
		ByteBuf content = null;
		// The int is written big-endian. For params "a=1" the buffer holds 4 + 3 = 7 bytes and
		// Content-Length becomes 7, which includes the flag.
		if (compressContent == null) {

			content = UnpooledByteBufAllocator.DEFAULT.directBuffer(4);
			content.writeInt(msgFlag);

		} else {
			byte[] data = compressContent.getBytes(CharsetUtil.UTF_8);
			content = UnpooledByteBufAllocator.DEFAULT.directBuffer(data.length + 4);
			content.writeInt(msgFlag);
			content.writeBytes(data);
		}

		request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, method, path, content);

		request.headers().set(HttpHeaders.Names.CONTENT_TYPE, contentType);
		request.headers().set(HttpHeaders.Names.CONTENT_LENGTH, content.readableBytes());
		// A URI port of -1 means the URI has none, so the Host header then carries only the host
		// name.
		request.headers().set(HttpHeaders.Names.HOST, uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort());
		request.headers().set(HttpHeaders.Names.USER_AGENT, mConf.userAgent);
		request.headers().set(HttpHeaders.Names.ACCEPT, "*/*");
		request.headers().set(HttpHeaders.Names.ACCEPT_ENCODING, HttpHeaders.Values.GZIP);
		request.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.KEEP_ALIVE);
		request.headers().set("Link-Sign","Kod-LongLink");

		if (isCompress) {

			request.headers().set(HttpHeaders.Names.CONTENT_ENCODING, HttpHeaders.Values.GZIP);
		}

		// Caller headers are applied last: a non-null value replaces a default above, and a null
		// value removes that header, for example dropping Accept-Encoding.
		for (Entry<String, Object> entry : headers.entrySet()) {

			Object v = entry.getValue();
			if (v == null) {
				request.headers().remove(entry.getKey());
				continue;
			}
			request.headers().set(entry.getKey(), entry.getValue());
		}

		return request;
	}

	/**
	 * Form-encodes params into the body and otherwise builds the same flagged request as
	 * buildTextRequest, with a fixed form content type.
	 */
	@Override
	public DefaultFullHttpRequest buildRequest(HttpMethod httpMethod, URI uri, Map<String, Object> headers,
											   Map<String, Object> params, Proxy proxy, boolean isCompress) {

		while(!isAcitve) {
			logger.error("Connection is not active,please wait");
			try {
				Thread.sleep(2500);
			} catch (InterruptedException e) {
				logger.error("exception is {}",e.getMessage());
				Thread.currentThread().interrupt();
				break;
			}
		}


		StringBuilder sb = null;
		DefaultFullHttpRequest request = null;
		String path = proxy != null && proxy.type() == Proxy.Type.HTTP ? uri.toString() : Utils.getPath(uri);
		String compressContent = null;

		// Each entry becomes key=value with both parts URL-encoded, joined by "&": {a:"x y",
		// b:"1"} gives "a=x+y&b=1". An exception while encoding is caught, and the loop goes on to
		// the next entry.
		if (params != null) {

			sb = new StringBuilder(32);
			for (Entry<String, Object> e : params.entrySet()) {

				if (sb.length() > 0) {
					sb.append("&");
				}

				try {
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
					sb.append("=");
					sb.append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
				} catch (Exception e1) {
				}
			}

			compressContent = sb.toString();
		}

		int msgFlag = flag.incrementAndGet();
		if(msgFlag >= Integer.MAX_VALUE) {

			flag.set(0);
		}

		ByteBuf content = null;
		if (compressContent == null) {

			content = UnpooledByteBufAllocator.DEFAULT.directBuffer(4);
			content.writeInt(msgFlag);

		} else {
			byte[] data = compressContent.getBytes(CharsetUtil.UTF_8);
			content = UnpooledByteBufAllocator.DEFAULT.directBuffer(data.length + 4);
			content.writeInt(msgFlag);
			content.writeBytes(data);
		}
		request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, httpMethod, path, content);

		request.headers().set(HttpHeaders.Names.CONTENT_TYPE, HttpHeaders.Values.APPLICATION_X_WWW_FORM_URLENCODED);
		request.headers().set(HttpHeaders.Names.CONTENT_LENGTH, content.readableBytes());
		request.headers().set(HttpHeaders.Names.HOST, uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort());
		request.headers().set(HttpHeaders.Names.USER_AGENT, mConf.userAgent);
		request.headers().set(HttpHeaders.Names.ACCEPT, "*/*");
		request.headers().set(HttpHeaders.Names.ACCEPT_ENCODING, HttpHeaders.Values.GZIP);
		request.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.KEEP_ALIVE);
		request.headers().set("Link-Sign","Kod-LongLink");
		if (isCompress) {
			request.headers().set(HttpHeaders.Names.CONTENT_ENCODING, HttpHeaders.Values.GZIP);
		}

		for (Entry<String, Object> entry : headers.entrySet()) {

			Object v = entry.getValue();
			if (v == null) {
				request.headers().remove(entry.getKey());
				continue;
			}
			request.headers().set(entry.getKey(), entry.getValue());
		}

		return request;
	}

	/**
	 * Reads the flag back from the body, applies the limits, files the future under the flag and
	 * writes the request on the pooled channel. Every early exit returns the future already
	 * completed as busy, CONN_ERROR or UNKOWN_HOST.
	 */
	@Override
	protected HttpResponseFuture execRequest(DefaultFullHttpRequest request, URI uri, Proxy proxy) {

		HttpResponseFuture future = new HttpResponseFuture(mConf.requestTimeoutInMs, request);

		future.setHttpClient(this);
		ByteBuf content = request.content();
		// Mark and reset put the reader index back, so the body is written with its flag intact.
		content.markReaderIndex();
		int msgFlag = content.readInt();
		content.resetReaderIndex();

		checkLongLinkTimeoutIfNeeded();
		if (proxy == null) {
			proxy = Proxy.NO_PROXY;
		}
		try {
			// The global check comes before the counter is raised, so a request is refused only
			// once the count is already above maxLongLinkHttpRequest.
			if (concurentRequestsCount.intValue() > mConf.maxLongLinkHttpRequest) {
				future.setBusy();
				return future;
			}
			String key = uri.getHost() + ":" + Utils.getPort(uri);
			concurentRequestsCount.incrementAndGet();

			ChannelFuture cf = ChannelPools.getInstance().getChannelFutrueByKey(key);
			if(cf == null) {
				logger.error("ChannelFuture is {}",cf);
				future.done(CONN_ERROR);
				return future;
			}
			Channel ch = cf.channel();
			future.setChannel(ch);
			Map<String, HttpResponseFuture> mEachChannelFuture = mLongFutures.get(key);
			if(mEachChannelFuture == null) {
				logger.error("mLongFutures is null");
				future.done(CONN_ERROR);
				return future;
			}
			// Per-connection limit: the caller waits 10 ms, runs a sweep so later calls may find
			// room, and gets a busy future.
			if (mEachChannelFuture.size() > mConf.maxEachLongLinkHttpRequest) {
				Thread.sleep(10);
				checkLongLinkTimeoutIfNeeded();
				future.setBusy();
				return future;
			}

			// Registered under the flag string that ResponseHandler reads back from the reply
			// body, before the request goes out, so that a quick reply finds it.
			mEachChannelFuture.put(String.valueOf(msgFlag), future);

			// 分配所有的请求到连接池中的某一个channel
			ch.writeAndFlush(future.getRequest()).addListener(new LongLinkConnectionListener(mEachChannelFuture, future));

		} catch (InterruptedException e) {
			// Only the sleep above can throw this.
			future.done(UNKOWN_HOST);
		}

		try {
			Thread.sleep(0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return future;
	}

	public static DefaultFullHttpRequest createPing() {

		String path = "http://"+host+":"+port;
		DefaultFullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, path);

		request.headers().set(HttpHeaders.Names.CONTENT_TYPE, HttpHeaders.Values.APPLICATION_X_WWW_FORM_URLENCODED);
		request.headers().set(HttpHeaders.Names.CONTENT_LENGTH, 0);
		request.headers().set(HttpHeaders.Names.HOST, host);
		request.headers().set(HttpHeaders.Names.ACCEPT, "*/*");
		request.headers().set(HttpHeaders.Names.ACCEPT_ENCODING, HttpHeaders.Values.GZIP);
		request.headers().set(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.KEEP_ALIVE);
		System.out.println("create ping");
		return request;
	}
}
