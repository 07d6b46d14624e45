/*
 * Sends one-shot HTTP and HTTPS requests over Netty and hands back an HttpResponseFuture for each.
 * Two bootstraps share one NIO event loop group and differ only in their channel initializer,
 * chosen per request by the URI scheme. buildRequest and buildTextRequest turn arguments into a
 * full request; execRequest then admits it against a concurrency cap, resolves the target, starts
 * an asynchronous connect and attaches a ConnectionListener. Pending futures are collected in
 * mFutures and pruned by checkTimeoutIfNeeded, called inline from execRequest or from the thread
 * started by initClearQueue. close() stops that thread's loop and shuts down the event loop group.
 */
package com.jalrevex.corgi.http.httpclient;

import com.jalrevex.corgi.http.common.ConnectionListener;
import com.jalrevex.corgi.http.common.HttpResponseFuture;
import com.jalrevex.corgi.http.common.Utils;
import com.jalrevex.corgi.http.httpclient.thread.ClearTimeOutReq;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpHeaders.Names;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.CharsetUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClient implements HttpClientConstant {
    final static Logger logger = LoggerFactory.getLogger(HttpClient.class);
    /**
     * Shared empty header map used when the caller passes no headers, because both build methods
     * iterate the header map and would throw on null.
     */
    final static Map<String, Object> EMPTY = new TreeMap<String, Object>();
    protected final Bootstrap mHttpBootstrap;
    protected final Bootstrap mHttpsBootstrap;
    EventLoopGroup group;
    /**
     * Time of the last sweep of mFutures; a sweep runs only when more than timerInterval
     * milliseconds have passed since it.
     */
    protected volatile long mLastCheckTime = System.currentTimeMillis();
    protected final HttpClientConfig mConf;
    /**
     * Read and changed only while holding this object's monitor: inside the synchronized sweep
     * method and the synchronized block in execRequest.
     */
    private final List<HttpResponseFuture> mFutures = new ArrayList<HttpResponseFuture>();
    /**
     * Incremented by execRequest on admission and decremented by recvRequest; it is compared with
     * maxConcurentHttpRequest to refuse new requests.
     */
    protected AtomicInteger concurentRequestsCount = new AtomicInteger(0);
    protected ClearTimeOutReq clearTimeOutReqRunnable;

    public HttpClient() {
        this(new HttpClientConfig(), false);//默认构造函数，不是长连接
    }
    public Bootstrap getmHttpBootstrap() {
        return mHttpBootstrap;
    }
    public HttpClient(HttpClientConfig config) {
        this(config, false);
    }
    public HttpClientConfig getmConf() {
        return mConf;
    }


    /**
     * The longLink flag reaches both initializers and the SO_KEEPALIVE option, so one client
     * instance is either all long-link or all short-link.
     */
    protected HttpClient(HttpClientConfig conf, boolean longLink) {
        mConf = conf;
        group = new NioEventLoopGroup();
        mHttpBootstrap = new Bootstrap();
        mHttpBootstrap.group(group).channel(NioSocketChannel.class)
                .handler(new HttpClientInitializer(mConf.maxLength, conf, longLink));//pipeline加入整个请求分片的解析流程

        mHttpsBootstrap = new Bootstrap();
        mHttpsBootstrap.group(group).channel(NioSocketChannel.class)
                .handler(new HttpsClientInitializer(mConf.maxLength, conf, longLink));
        conf(mHttpBootstrap, longLink);//初始化Bootstrap
        conf(mHttpsBootstrap, longLink);
    }

    /**
     * Only flags the cleaner runnable; the thread ends whenever its own loop checks the flag,
     * while shutdownGracefully lets already queued event loop tasks finish.
     */
    public void close() {
        if (clearTimeOutReqRunnable != null) {
            clearTimeOutReqRunnable.setClose(true);
        }
        group.shutdownGracefully();//退出
    }

    /**
     * Each call starts a new cleaner thread and replaces the stored runnable, so close() can stop
     * only the latest one.
     */
    public void initClearQueue() {
        clearTimeOutReqRunnable = new ClearTimeOutReq(this);
        Thread clearTimeOutReq = new Thread(clearTimeOutReqRunnable);
        clearTimeOutReq.start();
    }

    /**
     * Counterpart of the increment in execRequest; without it the counter only grows and every
     * later request is refused as busy.
     */
    public void recvRequest() {
        concurentRequestsCount.getAndDecrement();
    }

    protected DefaultFullHttpRequest buildRequest(HttpMethod method, URI uri, Map<String, Object> headers,
                                                  Map<String, Object> params, Proxy proxy) {
        return buildRequest(method, uri, headers, params, proxy, false);
    }

    protected DefaultFullHttpRequest buildTextRequest(HttpMethod method, URI uri, Map<String, Object> headers,
                                                      String params, Proxy proxy, String contentType) {
        return buildTextRequest(method, uri, headers, params, proxy, false, contentType);
    }

    protected DefaultFullHttpRequest buildRequest(HttpMethod method, URI uri, Map<String, Object> headers,
                                                  Map<String, Object> params, Proxy proxy, boolean isCompress) {
        DefaultFullHttpRequest request = null;
        String path = proxy != null && proxy.type() == Proxy.Type.HTTP ? uri.toString() : Utils.getPath(uri);
        String compressContent = null;
        // Builds a form-encoded body, e.g. {q: "a b", n: 1} becomes "q=a+b&n=1"; an empty map
        // still yields "", which produces an empty body with form headers and Content-Length 0.
        if (params != null) {
            StringBuilder sb = new StringBuilder(32);
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // The separator goes before every pair but the first, so no trailing "&" appears.
                if(sb.length() > 0){
                    sb.append("&");
                }
                try {
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
                    sb.append("=");
                    sb.append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
                } catch (Exception e1) {
                }
            }
            // A null value in params throws NullPointerException inside the try and is caught, so
            // that pair is skipped without an error.
            compressContent = sb.toString();
        }

        // A null params map gives a request with no body and no Content-Type or Content-Length
        // header.
        if (compressContent == null) {
            request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, method, path);
        } else {
            byte[] data = compressContent.getBytes(CharsetUtil.UTF_8);
            request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, method, path, Unpooled.wrappedBuffer(data));
            request.headers().set(Names.CONTENT_TYPE, "application/x-www-form-urlencoded");
            request.headers().set(Names.CONTENT_LENGTH, data.length);
        }

        request.headers().set(Names.HOST, uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort());//加入请求头部
        request.headers().set(Names.USER_AGENT, mConf.userAgent);
        request.headers().set(Names.ACCEPT, "*/*");
        request.headers().set(Names.ACCEPT_ENCODING, "gzip");
        // Each request asks the server to close the connection after replying, matching the
        // one-connection-per-request model of execRequest.
        request.headers().set(HttpHeaders.Names.CONNECTION, "close");
        // Only the header is set here; this method leaves the body bytes unchanged.
        if (isCompress)
            request.headers().set(Names.CONTENT_ENCODING, "gzip");
        // Caller headers are applied after the defaults so they override them, and a null value
        // removes the header, e.g. Connection mapped to null drops "close"; a null headers map
        // itself throws.
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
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
     * Same as buildRequest, but the body is the caller's string sent verbatim as UTF-8 under the
     * caller's content type, with no form encoding.
     */
    protected DefaultFullHttpRequest buildTextRequest(HttpMethod method, URI uri, Map<String, Object> headers,
                                                      String params, Proxy proxy, boolean isCompress, String contentType) {
        DefaultFullHttpRequest request = null;
        String path = proxy != null && proxy.type() == Proxy.Type.HTTP ? uri.toString() : Utils.getPath(uri);
        // An empty string still produces a body of length 0 with the given Content-Type set.
        String compressContent = params;
        if (compressContent == null) {
            request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, method, path);
        } else {
            byte[] data = compressContent.getBytes(CharsetUtil.UTF_8);
            request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, method, path, Unpooled.wrappedBuffer(data));
            request.headers().set(Names.CONTENT_TYPE, contentType);//"application/json" 其它协议
            request.headers().set(Names.CONTENT_LENGTH, data.length);
        }

        request.headers().set(Names.HOST, uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort());//加入请求头部
        request.headers().set(Names.USER_AGENT, mConf.userAgent);
        request.headers().set(Names.ACCEPT, "*/*");
        request.headers().set(Names.ACCEPT_ENCODING, "gzip");
        request.headers().set(HttpHeaders.Names.CONNECTION, "close");
        if (isCompress)
            request.headers().set(Names.CONTENT_ENCODING, "gzip");
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            Object v = entry.getValue();
            if (v == null) {
                request.headers().remove(entry.getKey());
                continue;
            }
            request.headers().set(entry.getKey(), entry.getValue());
        }
        return request;

    }

    public void clearTimeOutReq() {
        checkTimeoutIfNeeded();
    }

    /**
     * 每隔 timerInterval 移除已完成或已超时的请求
     */
    private synchronized void checkTimeoutIfNeeded() {
        // With timerInterval 1000 and the last sweep at t=0, a call at t=800 does nothing and a
        // call at t=1500 sweeps and resets the time to 1500.
        if (System.currentTimeMillis() - mLastCheckTime > mConf.timerInterval) {
            Iterator<HttpResponseFuture> it = mFutures.iterator();
            while (it.hasNext()) {
                HttpResponseFuture r = it.next();
                // Only futures that are neither done nor timed out stay in the list; every other
                // one is dropped.
                if (!r.isDone() && !r.isTimeout())
                    continue;
                it.remove();
            }
            System.out.println(" the size -->" + mFutures.size());
            mLastCheckTime = System.currentTimeMillis();
        }
    }

    private void conf(Bootstrap bootstrap, boolean isLongLink) {
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, mConf.connectionTimeOutInMs);
        bootstrap.option(ChannelOption.SO_RCVBUF, mConf.receiveBuffer);//优化socket 接收输入缓冲区
        bootstrap.option(ChannelOption.SO_SNDBUF, mConf.sendBuffer);
        bootstrap.option(ChannelOption.SO_REUSEADDR, true);//表示重用处于TIME_WAIT的连接来接收请求
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        // Keep-alive is enabled only for long-link clients, since short-link requests send
        // Connection: close.
        bootstrap.option(ChannelOption.SO_KEEPALIVE, isLongLink);

    }


    public HttpResponseFuture execGet(URI uri, Map<String, Object> headers) {
        return execGet(uri, headers, Proxy.NO_PROXY);
    }

    public HttpResponseFuture execGet(String uri) throws URISyntaxException {
        return execGet(new URI(uri), EMPTY, Proxy.NO_PROXY);
    }

    public HttpResponseFuture execGet(URI uri, Map<String, Object> headers, Proxy proxy) {

        DefaultFullHttpRequest request = buildRequest(HttpMethod.GET, uri, headers, null, proxy);
        return execRequest(request, uri, proxy);
    }


    public HttpResponseFuture execPost(URI uri, Map<String, Object> headers, Map<String, Object> params) {

        DefaultFullHttpRequest request = buildRequest(HttpMethod.POST, uri, headers, params, Proxy.NO_PROXY);
        return execRequest(request, uri, Proxy.NO_PROXY);
    }

    public HttpResponseFuture execPost(URI uri, Map<String, Object> headers, Map<String, Object> params,
                                       boolean isCompress) {

        DefaultFullHttpRequest request = buildRequest(HttpMethod.POST, uri, headers, params, Proxy.NO_PROXY, isCompress);
        return execRequest(request, uri, Proxy.NO_PROXY);
    }

    public HttpResponseFuture execPost(URI uri, Map<String, Object> headers, Map<String, Object> params, Proxy proxy) {
        DefaultFullHttpRequest request = buildRequest(HttpMethod.POST, uri, headers, params, proxy);
        return execRequest(request, uri, proxy);
    }

    public HttpResponseFuture execTextPost(URI uri, Map<String, Object> headers, String params, String ContentType) {

        DefaultFullHttpRequest request = buildTextRequest(HttpMethod.POST, uri, headers, params, Proxy.NO_PROXY, false, ContentType);
        return execRequest(request, uri, Proxy.NO_PROXY);
    }

    public HttpResponseFuture execTextPost(URI uri, Map<String, Object> headers, String params,
                                           boolean isCompress, String ContentType) {

        DefaultFullHttpRequest request = buildTextRequest(HttpMethod.POST, uri, headers, params, Proxy.NO_PROXY, isCompress, ContentType);
        return execRequest(request, uri, Proxy.NO_PROXY);
    }

    public HttpResponseFuture execTextPost(URI uri, Map<String, Object> headers, String params, Proxy proxy,
                                           Boolean isCompress, String contentType) {
        DefaultFullHttpRequest request = buildTextRequest(HttpMethod.POST, uri, headers, params, proxy,
                isCompress, contentType);
        return execRequest(request, uri, proxy);
    }

    protected HttpResponseFuture execRequest(DefaultFullHttpRequest request, URI uri, Proxy proxy) {
        HttpResponseFuture future = new HttpResponseFuture(mConf.requestTimeoutInMs, request);
        future.setHttpClient(this);//会回调providor实例
        // A request is admitted while the counter is at most the limit, so with a limit of 10 the
        // eleventh concurrent request is still admitted and the counter reaches 11 before later
        // ones are marked busy.
        if (concurentRequestsCount.intValue() > mConf.maxConcurentHttpRequest) {//上限
            future.setBusy();//busy
            return future;
        }
        concurentRequestsCount.incrementAndGet();//增加请求队列数量
        checkTimeoutIfNeeded();

        // A null proxy is treated as a direct connection, so proxy.type() below cannot throw.
        if (proxy == null)
            proxy = Proxy.NO_PROXY;

        boolean ssl = ("https".equals(uri.getScheme()));
        Bootstrap bootstrap = null;
        try {

            InetSocketAddress addr = null;
            // Direct connections resolve the host name here on the calling thread, and a lookup
            // failure ends the future with UNKOWN_HOST; with a proxy, the proxy's own address is
            // used and must be an InetSocketAddress or the cast throws.
            if (proxy.type() == Proxy.Type.DIRECT) {
                addr = new InetSocketAddress(InetAddress.getByName(uri.getHost()), Utils.getPort(uri));
            } else {
                addr = (InetSocketAddress) proxy.address();
            }

            bootstrap = ssl ? mHttpsBootstrap : mHttpBootstrap;
            ChannelFuture cf = null;

            // connect() returns at once, and the channel object is already available, so it can be
            // tied to the future before the connection completes.
            cf = bootstrap.connect(addr);

            Channel ch = cf.channel();//找到对应的socket channel

            future.setChannel(ch);//设置channel

            // The listener receives the future and URI and continues the request when the connect
            // completes; its flag is true only for SOCKS proxies.
            cf.addListener(new ConnectionListener(future, uri, proxy.type() == Proxy.Type.SOCKS)); // for socks5 no socket inputStream
            // The lock is the same monitor held by checkTimeoutIfNeeded, so adding here cannot
            // interleave with the sweep's iteration.
            synchronized (this) {
                mFutures.add(future);//把所有的future收集起来,当调用Bootstrap connect方法的时候，如果连接没有建立,listener会回调
            }
        } catch (UnknownHostException e) {
            future.done(UNKOWN_HOST);
        }
        //使之yield()
        try {
            Thread.sleep(0L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return future;
    }

}
