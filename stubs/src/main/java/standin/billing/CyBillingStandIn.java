// Stand-in for the CY (aggregate) billing service that the purchase server sends order receipt
// updates to (CyAggregate_UpdateReceiptHttpClient, address in config/PurchaseServerConfig.xml,
// CyBilling). It answers every request that the order is not paid.
package standin.billing;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.util.CharsetUtil;

public class CyBillingStandIn
{
	public static final String UNPAID = "{\"status\":\"0\",\"desc\":\"unpaid\"}";

	// java standin.billing.CyBillingStandIn <port>
	public static void main(String[] args)
	{
		ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(() -> Channels.pipeline(new HttpRequestDecoder(), new HttpResponseEncoder(), new SimpleChannelUpstreamHandler()
		{
			@Override
			public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
			{
				HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
				response.setContent(ChannelBuffers.copiedBuffer(UNPAID, CharsetUtil.UTF_8));
				response.setHeader("Content-Length", response.getContent().readableBytes());
				e.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
			}
		}));
		bootstrap.bind(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])));
	}
}
