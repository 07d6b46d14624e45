/*
 * Forwards a command string as an HTTP GET to a host and port taken from a URL prefix, over one
 * static Netty client bootstrap. The constructor parses the prefix and URL-encodes the content
 * into the request path. sendRequest builds a receive handler bound to the caller's SyncMessager
 * and starts the connect. When the connection completes, the listener attaches that handler to the
 * channel and writes the request. The reply then reaches the handler through
 * EFun_HttpReceiveClientHandlerPipeLine, which reads the channel attachment.
 */
package com.jalrevex.corgi.server.purchaseserver.efun.webfunc;

import com.jalrevex.corgi.server.authserver.HttpClientPipelineFactory;
import com.jalrevex.corgi.server.syncclient.SyncMessager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpVersion;

/**
 * 将Purchase解析后的请求转发至指定服务器，并把返回信息交给Purchase
 */
public class EFun_TransferClientHandler
{
    private static boolean ssl = false;
    private        String urlPrefix;
    private        String message;
    private        String host;
    private        int    port;

    /**
     * Runs once the connect attempt finishes, on a Netty I/O thread rather than the caller's
     * thread.
     */
    public static class FutureComplete_Connect implements ChannelFutureListener
    {
        private HttpRequest                   request;
        private EFun_HttpReceiveClientHandler eFunReceiveServerHttpHandler = null;

        public FutureComplete_Connect(HttpRequest request, EFun_HttpReceiveClientHandler purchaseServerHttpHandler)
        {
            this.request = request;
            this.eFunReceiveServerHttpHandler = purchaseServerHttpHandler;
        }

        @Override
        public void operationComplete(ChannelFuture future) throws Exception
        {
            // The handler is attached before the write so that the shared pipeline handler can
            // find it as soon as response bytes arrive.
            Channel channel = future.getChannel();
            if (channel.isConnected())
            {
                // connection ready
                channel.setAttachment(eFunReceiveServerHttpHandler);
                channel.write(request);
            }
            else
            {
                // connection failed, report error
                System.out.println("-----------> " + channel.isConnected());
                // On a failed connect no request is written; the handler is still attached and the
                // channel is closed.
                channel.setAttachment(eFunReceiveServerHttpHandler);
                channel.close();
            }
        }
    }

    public EFun_TransferClientHandler(String urlPrefix, String content) throws Exception
    {
        // 组装消息，并与url合并, 使用utf-8编码
        String message = content.toString();
        this.urlPrefix = urlPrefix;
        // The whole content becomes one encoded path segment, so "/", "?" and "&" turn into
        // percent escapes and spaces become "+"; for example "a b" gives "/a+b".
        this.message = "/" + URLEncoder.encode(message, "UTF-8");
        urlPrefix = urlPrefix.substring(7);
        int index = urlPrefix.indexOf(":");
        this.host = urlPrefix.substring(0, index);
        this.port = Integer.parseInt(urlPrefix.substring(index + 1, urlPrefix.length()));
    }

    /**
     * Static and shared by every instance, so all forwarded requests use the same two cached
     * thread pools and pipeline factory.
     */
    private static ClientBootstrap bootstrap =
            new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));

    static
    {
        bootstrap.setPipelineFactory(new HttpClientPipelineFactory(ssl, new EFun_HttpReceiveClientHandlerPipeLine()));
    }

    public Channel sendRequest(SyncMessager syncMessager) throws IOException, InterruptedException
    {
        EFun_HttpReceiveClientHandler eFun_HttpReceiveClientHandler = new EFun_HttpReceiveClientHandler(syncMessager);
        // The URI given here is replaced by setUri below, so the request path is only the encoded
        // message.
        HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, urlPrefix);
        // The empty buffer is used only to compute a Content-Length of 0 and is never set as the
        // request body.
        ChannelBuffer channelBuffer = ChannelBuffers.copiedBuffer("", Charset.forName("UTF-8"));
        request.setUri(message);
        request.setHeader(HttpHeaders.Names.HOST, host);
        // Asks the server to close after replying, so each channel carries exactly one request.
        request.setHeader(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
        request.setHeader(HttpHeaders.Names.ACCEPT_ENCODING, HttpHeaders.Values.GZIP);
        request.setHeader(HttpHeaders.Names.CONTENT_LENGTH, Integer.toString(channelBuffer.readableBytes()));

        // Connect to the server.
        ChannelFuture future = bootstrap.connect(new InetSocketAddress(host, port));
        // The channel object exists as soon as connect is called, so the handler is bound to it
        // before the connection completes.
        eFun_HttpReceiveClientHandler.initChannel(future.getChannel());

        // When the channel is created, connect message
        future.addListener(new FutureComplete_Connect(request, eFun_HttpReceiveClientHandler));
        // The returned channel may not yet be connected; callers wait on the SyncMessager instead.
        return future.getChannel();
    }

}
