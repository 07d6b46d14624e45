/*
 * Tracks remote server addresses so that dropped connections are retried in the background.
 * onConnected records an address in servers and clears it from disconnectedServers; onDisconnected
 * queues it for retry only if it had connected before. startThread runs AutoReconnect_Runnable,
 * built with a ten-second interval. On each pass it walks disconnectedServers and starts one
 * thread per address that calls simpleServer.connectTo. An address stays queued until onConnected
 * removes it, so connectingServers keeps a later pass from starting a second attempt for it.
 */
package com.jalrevex.corgi.server;

import com.jalrevex.corgi.gameconfiguration.KodThreadName;
import com.jalrevex.corgi.server.common.LoopRunnable;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentSkipListSet;

import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerReconnect {
    private static final Logger logger= LoggerFactory.getLogger(ServerReconnect.class);
    public static final boolean USE_SERVERS_RECONNECT = false;
    /**
     * Server whose connectTo the reconnect threads call; it must be assigned before any queued
     * address is retried.
     */
    public static SimpleServer simpleServer;
    
    /**
     * Every address reported to onConnected; nothing here removes entries, so the set is the
     * record of servers seen connected.
     */
    public static ConcurrentSkipListSet<String> servers = new ConcurrentSkipListSet<String>();
    /**
     * Addresses waiting to be reconnected; an entry is removed only by onConnected, not by a
     * failed or finished attempt.
     */
    public static ConcurrentSkipListSet<String> disconnectedServers = new ConcurrentSkipListSet<String>();
    // Addresses whose connect is under way, each on its own thread.
    private static ConcurrentSkipListSet<String> connectingServers = new ConcurrentSkipListSet<String>();
    
    private static String managerServerAddr = "";
    
    /**
     * Each call starts another loop thread with its own runnable, so calling it twice doubles the
     * passes over disconnectedServers.
     */
    public static void startThread()
    {
        Thread t = new Thread(new AutoReconnect_Runnable(), KodThreadName.genName("KOD_AutoReconnect"));
        t.start();
    }
    
    public static void setManagerAddr(String addr)
    {
        managerServerAddr = addr;
    }
    public static String getManagerAddr()
    {
        return managerServerAddr;
    }
    /**
     * Static synchronized like onDisconnected, so the add to servers and the remove from
     * disconnectedServers are not interleaved with a disconnect for the same address.
     */
    public static synchronized void onConnected(String remoteAddrPort, Channel chan)
    {
        servers.add(remoteAddrPort);
        disconnectedServers.remove(remoteAddrPort);
    }
    public static synchronized void onDisconnected(String remoteAddrPort)
    {
        if(servers.contains(remoteAddrPort))
            disconnectedServers.add(remoteAddrPort);
    }
    public static class AutoReconnect_Runnable extends LoopRunnable{

        /**
         * Interval in milliseconds handed to LoopRunnable: 10 * 1000 = 10000.
         */
        public static long TEN_SECOND = 10*1000;
        public AutoReconnect_Runnable() {
            super(TEN_SECOND);
        }

        @Override
        public void execute() {
            try
            {
                // Iterating a ConcurrentSkipListSet is weakly consistent, so connect and
                // disconnect callbacks may change the set during this loop without a
                // ConcurrentModificationException.
                for(String remoteAddrPort : disconnectedServers)
                {
                    if(remoteAddrPort != null)
                    {
                        try
                        {
                            int index1 = remoteAddrPort.indexOf("/");
                            int index2 = remoteAddrPort.indexOf(":");
                            String ip = remoteAddrPort.substring(index1+1,index2);
                            String strPort = remoteAddrPort.substring(index2+1);
                            int port = Integer.parseInt(strPort);
                            // connectTo returns only after a connection succeeds, so each address
                            // is tried on a thread of its own, and one still being tried is left to it.
                            if(!connectingServers.add(remoteAddrPort))
                                continue;
                            logger.warn("will AutoReconnect ip={} port={}", ip,port);
                            new Thread(() -> {
                                try
                                {
                                    simpleServer.connectTo(new InetSocketAddress(ip,port));
                                }
                                catch(Exception e)
                                {
                                    logger.error("Exception {}",e.getMessage());
                                }
                                finally
                                {
                                    // Cleared in finally so the address can be tried again on a
                                    // later pass even when connectTo throws.
                                    connectingServers.remove(remoteAddrPort);
                                }
                            }, KodThreadName.genName("KOD_Reconnect")).start();
                        }
                        catch(Exception e)
                        {
                            logger.error("Exception {}",e.getMessage());
                        }
                    }
                }
            }
            catch(Exception e)
            {
                logger.error("Exception {}",e.getMessage());
            }
            
        }
        
    }

}
