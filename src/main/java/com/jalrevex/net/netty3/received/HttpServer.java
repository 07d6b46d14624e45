/*
 * Starts the Netty 3 HTTP listener that receives pushed data and returns the port it actually
 * bound. Binding is retried in a loop: a bind clash swaps in a random high port, and the next pass
 * tries that port until one succeeds. The caller must use the returned port, since it can differ
 * from the one requested.
 */
package com.jalrevex.net.netty3.received;

import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.ChannelException;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpServer
{
	private static final Logger logger = LoggerFactory.getLogger(HttpServer.class);
    private static boolean ssl = false;

    public static int start(int port)
    {
    	// The factory runs 5 boss and 128 worker threads, each drawn from its own cached pool.
    	ServerBootstrap serverBootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
                Executors.newCachedThreadPool(), 5, Executors.newCachedThreadPool(), 128));
    	
        // child options apply to each accepted connection rather than to the listening socket.
        serverBootstrap.setOption("child.tcpNoDelay", true);
        serverBootstrap.setOption("child.keepAlive", false);
        // 200*1024*1024 is a 209715200-byte receive buffer per connection.
        serverBootstrap.setOption("child.receiveBufferSize", 200*1024*1024);
        
        serverBootstrap.setPipelineFactory(new HttpServerPipelineFactory(ssl, new StaticRevReqDataHandler()));

        boolean isBindFailed = true;
        
        int newPort = 0;
        
        // bindPort returns the same port on success and a new random one on a clash, e.g.
        // start(8080) with 8080 taken gets 52417 and the next pass binds 52417.
        while(isBindFailed){
        	newPort = bindPort(serverBootstrap,port);
        	if(newPort == port){
        		isBindFailed =false;
        		System.out.println("-bindPort-"+port);
        	}else{
	        	port = newPort;
	        	newPort = 0;
	        	if(port >=65534){
	        		port = 1;
	        	}
        	}
        }
        
        logger.debug("server start success");
        // After the loop newPort equals the port that was bound.
        return newPort;
    }
    
    public static int bindPort(ServerBootstrap serverBootstrap,int port){
        try{
        	serverBootstrap.bind(new InetSocketAddress(port));
        }catch(Exception e){
        	if(e instanceof ChannelException){
        		logger.error("Address already in use: bind");
        		// Only ChannelException, raised on a bind failure, triggers a new port.
        		port = getRandomPort(port);
        	}
        }
        
        return port;
    }
    
    private static int getRandomPort(int oldPort){
    	int port = oldPort;
    	Random random = new Random();
    	// Redraws until the value differs from the failed port, so a retry never repeats it;
    	// nextInt(2000)+51999 yields 51999 to 53998.
    	while(port == oldPort){
    		port = random.nextInt(2000)+51999;
    	}
    	return  port;
    }
}
