package com.jalrevex.corgi.server.authserver.cyaggregate;

import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.authserver.HttpClientPipelineFactory;
import com.jalrevex.corgi.server.authserver.ServerDataAS;
import com.jalrevex.corgi.server.common.FutureComplete_Connect_Ex;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sf.json.JSONObject;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.util.CharsetUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The handler of one sign-in check with a platform (PlatformIP:PlatformPort over HTTPS), attached to
 * its HTTP connection by FutureComplete_Connect_Ex. The platform answers 200 with the user of the
 * token ({"userId":..}); when that is the client's user the platform's login runs and the client is
 * answered as a local login is. Any other answer, or a connection that ends without one, is answered
 * 21102599 (session check failed); the client is answered once.
 */
public abstract class AbstractCyAggregate_CheckSessionId_HttpHandler extends SimpleChannelUpstreamHandler
{
	private static final Logger logger = LoggerFactory.getLogger(AbstractCyAggregate_CheckSessionId_HttpHandler.class);
	private static final ChannelFactory factory = new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool());

	protected final Channel channel;
	protected final Protocol message;
	protected final String userId;
	private final AtomicBoolean answered = new AtomicBoolean();

	protected AbstractCyAggregate_CheckSessionId_HttpHandler(Channel channel, Protocol message, String userId)
	{
		this.channel = channel;
		this.message = message;
		this.userId = userId;
	}

	/** The platform's login transaction for the confirmed user; gives back its result. */
	protected abstract int login(AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder, HashMap<Integer, Integer> areaList);

	/** POSTs path?parameter=value; this handler is in the connection's pipeline before it connects. */
	public void check(String path, String parameter, String value)
	{
		try
		{
			HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, path + "?" + parameter + "=" + URLEncoder.encode(value, "UTF-8"));
			request.setHeader(HttpHeaders.Names.HOST, ServerDataAS.platformIP);
			request.setHeader(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
			request.setHeader(HttpHeaders.Names.CONTENT_LENGTH, "0");
			Channel checkChannel = factory.newChannel(new HttpClientPipelineFactory(true, this, ServerDataAS.platformIP, ServerDataAS.platformPort).getPipeline());
			checkChannel.connect(new InetSocketAddress(ServerDataAS.platformIP, ServerDataAS.platformPort)).addListener(new FutureComplete_Connect_Ex(request, this));
		}
		catch (Exception e)
		{
			logger.error("check of userId={} not sent: {}", userId, e.toString());
			answer(null);
		}
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
	{
		HttpResponse response = (HttpResponse) e.getMessage();
		String content = response.getContent().toString(CharsetUtil.UTF_8);
		logger.info("check of userId={}: {} {}", userId, response.getStatus(), content);
		if (response.getStatus().getCode() == 200 && !userId.isEmpty() && userId.equals(JSONObject.fromObject(content).optString("userId")))
			answer(new HashMap<Integer, Integer>());
		ctx.getChannel().close();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception
	{
		logger.warn("check of userId={} failed: {}", userId, e.getCause().toString());
		ctx.getChannel().close();
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
	{
		answer(null);
	}

	/** Answers the client once: logged in (areaList given) or 21102599, then closed. */
	private void answer(HashMap<Integer, Integer> areaList)
	{
		if (!answered.compareAndSet(false, true))
			return;
		AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder = AuthProtocolsForClient.AC_LoginRes.newBuilder();
		ac_LoginResBuilder.setCallback(((AuthProtocolsForClient.CA_LoginReq) message.getProtoBufMessage()).getCallback());
		ac_LoginResBuilder.setIsShowActivityInterface(BaseInfoConfigMgr.getInstance().getCfg().isOpenWarmUpActivity());
		if (areaList == null)
		{
			ServerDataAS.transmitter.sendAndClose(channel, 131079, ac_LoginResBuilder.setResult(21102599).build());
			return;
		}
		ac_LoginResBuilder.setResult(login(ac_LoginResBuilder, areaList));
		logger.info("platform login userId = {}, result = {}, areas = {}", userId, ac_LoginResBuilder.getResult(), areaList);
		ServerDataAS.transmitter.send(channel, 131079, ac_LoginResBuilder.build());
	}
}
