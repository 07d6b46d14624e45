/*
 * Builds the Netty pipeline for each channel: a length-field frame decoder, a network handler, two
 * execution stages, the message dispatcher and an optional connection interceptor. The constructor
 * creates the two ordered thread pools once, so every pipeline made by one factory shares them and
 * the execution handlers. getPipeline makes a new decoder, network handler and MessageBaseHandler
 * for each channel, while the controller, transmitter and connectionHandler instances are shared
 * by all channels.
 */
package com.jalrevex.corgi.server;

import com.jalrevex.corgi.core.ConnectionHandler;
import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.core.MessageBaseHandler;
import com.jalrevex.corgi.core.NetworkHandler;
import com.jalrevex.corgi.core.ServerNetworkHandler;
import com.jalrevex.corgi.core.Transmitter;

import java.util.concurrent.TimeUnit;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.execution.OrderedMemoryAwareThreadPoolExecutor;

/**
 * 服务端Client的默认消息处理流程
 *
 * <pre>
 *            SimpleNetworkPipelineFactory
 *                      |
 *             getPipeline()
 *                      |
 *      frameDecoder（消息体的大小进行解码）
 *                      |
 *      networkHandler（根据输入输出网络I/O流对接与服务器的交互）
 *                      |
 *             executor（处理端线程点）
 *                      |
 *       syncClientExecutor（同步客户端线程点）
 *                      |
 *         messageBaseHandler（接受处理业务逻辑）
 *                      |
 *      connectionHandler（连接信息拦截器）
 * </pre>
 */
public class SimpleNetworkPipelineFactory implements ChannelPipelineFactory
{
	//自定义协议的消息处理控制器
	protected Controller						controller;
	//线程处理器
	protected final NormalExecutionHandler		normalExecutionHandler;

	/**
	 * Second execution stage, placed after normalExecutionHandler in every pipeline.
	 */
	protected final SyncClientExecutionHandler	syncClientExecutionHandler;
	//消息收发器
	protected Transmitter						transmitter;
	//连接管理
	protected ConnectionHandler					connectionHandler;
	//是否使用服务端网络处理程序
	protected boolean							useServerNetworkHandler	= true;

	/**
	 * 控制业务逻辑的处理流程
	 * 
	 * @param controller
	 *            消息处理器
	 * @param transmitter
	 *            消息转化器
	 * @param connectionHandler
	 *            连接信息拦截器
	 * @param useServerNetworkHandler
	 *            TRUE为采用服务端消息转化器ServerNetworkHandler，否则为一般消息转化器NetworkHandler
	 * @param executorThreadNum
	 *            执行线程数
	 */
	public SimpleNetworkPipelineFactory(Controller controller, Transmitter transmitter, ConnectionHandler connectionHandler, boolean useServerNetworkHandler,int executorThreadNum)
	{
		this.controller = controller;
		this.connectionHandler = connectionHandler;
		this.useServerNetworkHandler = useServerNetworkHandler;
		this.transmitter = transmitter;

		// OrderedMemoryAwareThreadPoolExecutor arguments: executorThreadNum core threads,
		// 1,000,000 bytes queued per channel, 8,000,000 bytes in total, idle threads kept 10
		// seconds; events of one channel run in order.
		OrderedMemoryAwareThreadPoolExecutor executor = new OrderedMemoryAwareThreadPoolExecutor(executorThreadNum, 1000000, 8000000, 10, TimeUnit.SECONDS);
		OrderedMemoryAwareThreadPoolExecutor syncClientExecutor = new OrderedMemoryAwareThreadPoolExecutor(executorThreadNum, 1000000, 8000000, 10, TimeUnit.SECONDS);

		// Built once here rather than in getPipeline, so all channels from this factory share the
		// same two pools.
		normalExecutionHandler = new NormalExecutionHandler(executor, false, true);
		syncClientExecutionHandler = new SyncClientExecutionHandler(syncClientExecutor, false, true);
	}

	/**
	 * 构造ChannelPipeline流处理，流程如上所述
	 */
	@Override
    public ChannelPipeline getPipeline() throws Exception
	{
		ChannelPipeline p = Channels.pipeline();

		// Length field sits at bytes 2 to 5 with no adjustment or stripping, so a length value of
		// 100 yields a 106-byte frame passed up with its header; frames over 2,048,000 bytes are
		// rejected.
		p.addLast("frameDecoder", new LengthFieldBasedFrameDecoder(2048000, 2, 4, 0, 0));

		if (useServerNetworkHandler)
		{
			p.addLast("networkHandler", new ServerNetworkHandler(transmitter));
		}
		else
		{
			p.addLast("networkHandler", new NetworkHandler(transmitter));
		}

		// The same handler instances are added to every pipeline this factory builds.
		p.addLast("executor", normalExecutionHandler);

		p.addLast("syncClientExecutor", syncClientExecutionHandler);

		p.addLast("messageBaseHandler", new MessageBaseHandler(controller));

		// The interceptor is optional; when given, one instance sees the events of every channel.
		if (connectionHandler != null)
			p.addLast("connectionHandler", connectionHandler);

		return p;
	}

}
