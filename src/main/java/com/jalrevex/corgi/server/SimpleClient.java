/*
 * Despite its name, sets up a listening Netty ServerBootstrap whose accepted channels use
 * SimpleNetworkPipelineFactory. initialize fills null arguments with defaults, builds the
 * bootstrap with the ordinary NetworkHandler, and then calls the two registration hooks that
 * subclasses override. openPort needs initialize to have run first.
 */
package com.jalrevex.corgi.server;

import com.jalrevex.corgi.core.ConnectionHandler;
import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.core.DefaultController;
import com.jalrevex.corgi.core.Transmitter;

import java.net.SocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/**
 * SimpleClient to chat with ServerClient
 * 
 */
public class SimpleClient
{
	// 服务端引导器
	protected ServerBootstrap	serverBootstrap;
	// 自定义消息的处理控制器
	protected Controller		controller;
	// 自定义协议对象序列化、反序列化结构
	protected ChannelPipelineFactory pipelineFactory;
	// 客户端收发器
	protected Transmitter		transmitter;

	/**
	 * 初始化，绑定协议、消息处理器
	 * 
	 * @param controller
	 *            消息处理器
	 * @param transmitter
	 *            消息转化器（不自定义则使用默认的Transmitter）
	 * @param connectionHandler
	 *            连接信息拦截器
	 * @param executeThreadNum
	 *            执行线程数
	 */
	public void initialize(Controller controller, Transmitter transmitter, ConnectionHandler connectionHandler,int executeThreadNum)
	{
		// A null controller or transmitter is replaced with a default instance, so the pipeline
		// never receives null for either.
		if (controller == null)
			this.controller = new DefaultController();
		else
			this.controller = controller;

		if (transmitter == null)
			this.transmitter = new Transmitter();
		else
			this.transmitter = transmitter;

		serverBootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));

		// TCP无延迟的发送数据包 - Nagle算法的意思是花少的时间来提高带宽利用率，所以当信息足够大的时候再组合成一组发送。
		serverBootstrap.setOption("child.tcpNoDelay", true);
		// Keep Alive与TCP SO_KEEPALIVE选项需要相同
		serverBootstrap.setOption("child.keepAlive", true);
		// Passing false selects NetworkHandler rather than ServerNetworkHandler; the one factory
		// and its thread pools serve every accepted channel.
		serverBootstrap.setPipelineFactory(new SimpleNetworkPipelineFactory(this.controller, this.transmitter, connectionHandler,false, executeThreadNum));

		// 自定义协议类型绑定方法
		registerProtoBufType();
		//自定义协议类型、消息处理绑定方法
		registerMessageHandler();
	}

	/**
	 * 打开触口并绑定本地端口，产生Channel（TCP） Open the port and bind the local address.
	 */
	public boolean openPort(SocketAddress localAddress)
	{
		// Guards against openPort being called before initialize created the bootstrap.
		if (serverBootstrap == null)
			throw new NullPointerException("serverBootstap");

		// The result is whether the channel returned by bind is open after binding.
		return serverBootstrap.bind(localAddress).isOpen();
	}

	//向消息Controller中注册自定义的协议消息，由子类具体实现
	public void registerProtoBufType()
	{

	}

	/**
	 * Empty hooks run at the end of initialize, after this.controller is set, so a subclass
	 * override can register on it.
	 */
	public void registerMessageHandler()
	{

	}

}
