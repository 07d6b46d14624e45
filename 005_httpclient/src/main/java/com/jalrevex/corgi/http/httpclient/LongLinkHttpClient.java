/*
 * Sends many HTTP requests over one persistent connection per host:port and matches each response
 * to its request by a 4-byte integer id at the front of the request body. onStart must run first:
 * it picks the HTTP or HTTPS bootstrap, creates the pending-request map for the key and stores the
 * connected channel future in ChannelPools. The build methods wait while the static isAcitve flag
 * is false, then write the id and set the headers. execRequest reads the id back, registers the
 * future in that map under the id's decimal string and writes the request to the pooled channel.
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LongLinkHttpClient extends HttpClient {
	private Logger logger = LoggerFactory.getLogger(LongLinkHttpClient.class);

	// 每个 host:port 对应一组等待响应的请求，key 为请求 id
	private final Map<String,Map> mLongFutures = new ConcurrentHashMap<String, Map>();
	
	/**
	 * Source of request ids, incremented once per built request, so ids start at 1.
	 */
	private AtomicInteger flag = new AtomicInteger(0);
	/**
	 * These are static, so every instance shares them: the last onStart call decides the address
	 * createPing uses and the bootstrap that ResponseHandler reconnects with.
	 */
	static String host;
	static int port;
	static Bootstrap bootstrap;
	/**
	 * Volatile because ResponseHandler changes it on the Netty event loop while caller threads
	 * poll it in the build methods; it starts true, so requests can be built before any
	 * disconnect.
	 */
	static volatile boolean isAcitve = true;
	/**
	 * These are read from JVM system properties when the class loads, e.g. -DreconnectDelay=10
	 * makes ResponseHandler wait 10 seconds before reconnecting; a non-numeric value makes class
	 * initialisation fail.
	 */
	static final int RECONNECT_DELAY = Integer.parseInt(System.getProperty("reconnectDelay", "5"));
    static final int READ_TIMEOUT = Integer.parseInt(System.getProperty("readTimeout", "60"));
    static final int WRITE_TIMEOUT = Integer.parseInt(System.getProperty("writeTimeout", "30"));
    static final int ALL_TIMEOUT = Integer.parseInt(System.getProperty("allTimeout", "100"));
	
	/**
	 * Both constructors pass true as the second argument to the HttpClient base constructor; this
	 * one uses a default HttpClientConfig.
	 */
	public LongLinkHttpClient() {
		super(new HttpClientConfig(),true);
	}

	public LongLinkHttpClient(HttpClientConfig config) {
		super(config,true);
	}

    /**
     * Plain HTTP form of onStart.
     */
    public void onStart(String ip, int port){
        onStart(ip, port, false);
    }

	/**
	 * Connects synchronously, blocking the caller until the connection succeeds or fails; a
	 * failure is only logged, and then nothing is put into ChannelPools for the key.
	 */
	public void onStart(String ip, int port,boolean isHttps) {
		this.host = ip;
		this.port = port;

		bootstrap = isHttps?mHttpsBootstrap:mHttpBootstrap;
		// Same ip:port form that execRequest builds from the request URI, so requests must name
		// the host with exactly this string.
		String key = ip + ":" + port;
		Map<String,HttpResponseFuture> longMap = mLongFutures.get(key);
		// A repeated start reuses the existing map, so futures that are already pending stay
		// registered.
		if(longMap == null) {
			longMap = new ConcurrentHashMap<>();
			mLongFutures.put(key, longMap);
		}

		ChannelFuture f;
		try {
			f = bootstrap.connect(ip, port).sync();
			ChannelPools.getInstance().put(key, f);
		} catch (Exception e) {
			logger.error("connect to {} failed", key, e);
		}
	}


	/**
	 * Delegates to the throttled sweep, so calls closer together than timerInterval do nothing.
	 */
	@Override
	public void clearTimeOutReq() {
		checkLongLinkTimeoutIfNeeded();
	}

	/**
	 * 检查长链接上的请求，已完成或超时的从等待表中移除
	 */
	protected synchronized void checkLongLinkTimeoutIfNeeded() {
		// Runs at most once per mConf.timerInterval ms; e.g. with 1000 and a last check at t=5000,
		// calls return at once until t=6001.
		if (System.currentTimeMillis() - mLastCheckTime > mConf.timerInterval) {

			for (Map.Entry<String, Map> fs : mLongFutures.entrySet()) {
				// Removes entries through the key iterator, which a ConcurrentHashMap allows while
				// other threads are adding entries.
				for (Iterator<String> it = fs.getValue().keySet().iterator(); it.hasNext();) {
					String key = it.next();
					// Entries are dropped without being completed or aborted here; only their
					// presence in the map changes.
					HttpResponseFuture f = (HttpResponseFuture) fs.getValue().get(key);
					//判断超时？
					if (f.isDone() || f.isTimeout()) {
						it.remove();
					}
				}
                System.out.println(" the size -->"+fs.getValue().size());

			}
			// Stamped after the sweep, so the interval is measured from the end of the last pass.
			mLastCheckTime = System.currentTimeMillis();
		}
	}

	/**
	 * The body is the 4-byte id followed by the UTF-8 text. Before building, the method waits in
	 * 2.5 s steps while isAcitve is false; on an interrupt it restores the interrupt flag and
	 * builds anyway.
	 */
	@Override
	protected DefaultFullHttpRequest buildTextRequest(HttpMethod method, URI uri, Map<String, Object> headers,
			String formEntity,Proxy proxy,boolean needGzip, String contentType){
		//判断可用性
		while(isAcitve==false){
			logger.error("Connection is not active,please wait");
			try {
				Thread.sleep(2500);
			} catch (InterruptedException e) {
				logger.error("exception is {}",e.getMessage());
				Thread.currentThread().interrupt();
				break;
			}
		}

		ByteBuf content = null;
		// Through an HTTP proxy the full URI is the request target; otherwise only the path from
		// Utils.getPath is used.
		String path = proxy != null && proxy.type() == Proxy.Type.HTTP ? uri.toString() : Utils.getPath(uri);

		String veriableContent = formEntity;//构建表单参数

		// 请求 id 写在 body 前 4 个字节，响应按它找回对应的请求
		int idNum = flag.incrementAndGet();
		// incrementAndGet yields MAX_VALUE once, and then the counter resets, so the ids run ...,
		// 2147483646, 2147483647, 1.
		if (idNum >= Integer.MAX_VALUE){
			flag.set(0);
		}

		if (veriableContent == null) {
			// Sized exactly for the id, so a request with no text still carries its 4-byte id.
			content = UnpooledByteBufAllocator.DEFAULT.directBuffer(4);
			content.writeInt(idNum);
		}else {
			byte[] bytes = veriableContent.getBytes(CharsetUtil.UTF_8);
			// Capacity is the UTF-8 byte length plus 4; e.g. "a=1" gives a 7-byte buffer with the
			// id first.
			content = UnpooledByteBufAllocator.DEFAULT.directBuffer(bytes.length+4);
			content.writeInt(idNum);
			content.writeBytes(bytes);
		}
		//构建一个默认的请求
		DefaultFullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, method, path, content);
		request.headers().set(HttpHeaders.Names.CONTENT_TYPE, contentType);
		// Taken from the whole buffer, so Content-Length includes the 4 id bytes.
		request.headers().set(HttpHeaders.Names.CONTENT_LENGTH, content.readableBytes());
		request.headers().set(HttpHeaders.Names.HOST, uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort());
		request.headers().set(HttpHeaders.Names.USER_AGENT, mConf.userAgent);
		request.headers().set(HttpHeaders.Names.ACCEPT, "*/*");
		request.headers().set(HttpHeaders.Names.ACCEPT_ENCODING,"gzip");
		request.headers().set(HttpHeaders.Names.CONNECTION,"keep-alive");
		request.headers().set("Link-Sign","Kod-LongLink");
		if(needGzip){
			request.headers().set(HttpHeaders.Names.CONTENT_ENCODING,"gzip");
		}
		// 用户自定义的headers，如auth是通过这种方式传递过来的
		for (Map.Entry<String, Object> h : headers.entrySet()) {
			// Caller headers are applied last, so they override the defaults above; a null value
			// deletes that header.
			if (h.getValue() != null){
				request.headers().set(h.getKey(), h.getValue());
			} else {
				request.headers().remove(h.getKey());
			}
		}
		return request;
	}

    /**
     * 构建表单请求
     * */
    public DefaultFullHttpRequest buildRequest(HttpMethod method, URI uri, Map<String, Object> headers,
    		Map<String,Object> params,Proxy proxy,boolean needGzip) {
    	//判断可用性
    	while(isAcitve==false){
    		// Here an interrupt is only logged, and the loop keeps waiting until isAcitve turns
    		// true.
    		logger.error("Connection is not active,please wait");
    		try {
    			Thread.sleep(2500);
    		} catch (InterruptedException e) {
    			logger.error("exception is {}",e.getMessage());
    		}
    	}

        ByteBuf content = null;
        String path = proxy != null && proxy.type() == Proxy.Type.HTTP ? uri.toString() : Utils.getPath(uri);

        String veriableContent = null;//构建表单参数
        // Keys and values are URL-encoded as UTF-8 and joined with &, in the map's iteration
        // order; e.g. {a=1, b=x y} gives a=1&b=x+y. A null params map leaves a body holding just
        // the id.
        if(params!=null){
            StringBuilder postBody = new StringBuilder(32);
            for(Map.Entry<String, Object> param : params.entrySet()){
                if(postBody.length()>0){
                    postBody.append("&");
                }
                try {
                    postBody.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postBody.append("=");
                    postBody.append(URLEncoder.encode(param.getValue().toString(),"UTF-8"));
                } catch (Exception e) {
                }
            }
            veriableContent = postBody.toString();
        }
		// 请求 id 写在 body 前 4 个字节，响应按它找回对应的请求
		int idNum = flag.incrementAndGet();
		if (idNum >= Integer.MAX_VALUE){
			flag.set(0);
		}

        if (veriableContent == null) {
			content = UnpooledByteBufAllocator.DEFAULT.directBuffer(4);
			content.writeInt(idNum);
        }else {
            byte[] bytes = veriableContent.getBytes(CharsetUtil.UTF_8);
            content = UnpooledByteBufAllocator.DEFAULT.directBuffer(bytes.length+4);
			content.writeInt(idNum);
			content.writeBytes(bytes);
        }
        //构建一个默认的请求
        DefaultFullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1,
                method, path, content);

        // The content type is fixed to form-urlencoded here, unlike buildTextRequest, where the
        // caller chooses it.
        request.headers().set(HttpHeaders.Names.CONTENT_TYPE, HttpHeaders.Values.APPLICATION_X_WWW_FORM_URLENCODED);
        request.headers().set(HttpHeaders.Names.CONTENT_LENGTH, content.readableBytes());
        request.headers().set(HttpHeaders.Names.HOST, uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort());
        request.headers().set(HttpHeaders.Names.USER_AGENT, mConf.userAgent);
        request.headers().set(HttpHeaders.Names.ACCEPT, "*/*");
        request.headers().set(HttpHeaders.Names.ACCEPT_ENCODING,"gzip");
        request.headers().set(HttpHeaders.Names.CONNECTION,"keep-alive");
        request.headers().set("Link-Sign","Kod-LongLink");
        if(needGzip){
            request.headers().set(HttpHeaders.Names.CONTENT_ENCODING,"gzip");
        }
        // 用户自定义的headers，如auth是通过这种方式传递过来的
        for (Map.Entry<String, Object> h : headers.entrySet()) {
            if (h.getValue() != null){
                request.headers().set(h.getKey(), h.getValue());
            } else {
                request.headers().remove(h.getKey());
            }
        }
        return request;
    }
    
    /**
     * 执行请求
     * */
    @Override
	protected  HttpResponseFuture execRequest(DefaultFullHttpRequest request, URI uri, Proxy proxy){
    	
    	// Created with mConf.requestTimeoutInMs; the same object goes into the pending map, the
    	// sweep and ResponseHandler.
    	HttpResponseFuture f = new HttpResponseFuture(mConf.requestTimeoutInMs, request);
        f.setHttpClient(this);
        ByteBuf content = request.content();
    	// Peeks at the id with mark and reset, so the reader index goes back to the start and the
    	// id is still sent on the wire.
    	content.markReaderIndex();
		int reqId = content.readInt();
        content.resetReaderIndex();

		// When the interval has passed, this sweep keeps finished entries out of the per-link size
		// check below.
		checkLongLinkTimeoutIfNeeded();

        if (proxy==null) {
            proxy = Proxy.NO_PROXY;
        }
        try {
            // The test is strictly greater: with a limit of 100, a request is still accepted when
            // the count is 100. The count is incremented only after this check passes.
            if(concurentRequestsCount.intValue() >mConf.maxLongLinkHttpRequest){
                //超过设定的长链接最大数目
                f.setBusy();
                return f;
            }
			// The key built from the request URI must equal the ip:port string given to onStart.
			String key = uri.getHost()+":"+Utils.getPort(uri);
            concurentRequestsCount.incrementAndGet();
			ChannelFuture cf = ChannelPools.getInstance().getChannelFutrueByKey(key);
			// If no connection is stored for this key, the future completes at once with
			// CONN_ERROR.
			if(cf==null){
				logger.error("ChannelFuture is {}",cf);
				//连接不上
				f.done(CONN_ERROR);
				return f;
			}
			Channel channel = cf.channel();
			f.setChannel(channel);
			Map longfutureMap = mLongFutures.get(key);
			if(longfutureMap==null){
				logger.error("mLongFutures is null");
				//连接不上
				f.done(CONN_ERROR);
				return f;
			}else {
				// With more than maxEachLongLinkHttpRequest entries pending on this link, the
				// caller waits 10 ms, tries a sweep and gets a busy future instead of queueing.
				if(longfutureMap.size()>mConf.maxEachLongLinkHttpRequest){
					Thread.sleep(10);
					checkLongLinkTimeoutIfNeeded();
					//超过设定的长链接最大数目
					f.setBusy();
					return f;
				}
			}
			//长连接
			// Stored under the decimal string of the id, which is the form ResponseHandler looks
			// up.
			longfutureMap.put(String.valueOf(reqId), f);
			// The write completes asynchronously; the response arrives later through
			// ResponseHandler, which finds this future by the id in the response body.
			channel.writeAndFlush(f.getRequest())
					.addListener(new LongLinkConnectionListener(longfutureMap,f));
        } catch (InterruptedException e) {
			// Only the 10 ms wait can be interrupted, and an interrupt completes the future with
			// UNKOWN_HOST.
			f.done(UNKOWN_HOST);
        }
		try {
			Thread.sleep(0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return f;
    }

	/**
	 * Builds an empty GET with the absolute URI from the static host and port of the last onStart;
	 * it has no body and so carries no request id for ResponseHandler to match.
	 */
	public static DefaultFullHttpRequest createPing(){
		String uri = "http://"+host+":"+port;
		DefaultFullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1,
				HttpMethod.GET, uri);

		request.headers().set(HttpHeaders.Names.CONTENT_TYPE, HttpHeaders.Values.APPLICATION_X_WWW_FORM_URLENCODED);
		request.headers().set(HttpHeaders.Names.CONTENT_LENGTH, 0);
		request.headers().set(HttpHeaders.Names.HOST, host);
		request.headers().set(HttpHeaders.Names.ACCEPT, "*/*");
        request.headers().set(HttpHeaders.Names.ACCEPT_ENCODING,"gzip");
        request.headers().set(HttpHeaders.Names.CONNECTION,"keep-alive");
		System.out.println("create ping");
		return request;
	}
    
}
