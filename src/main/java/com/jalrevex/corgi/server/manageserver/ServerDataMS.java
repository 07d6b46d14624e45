/*
 * Holds the manage server's shared state in static fields, namely the server synchronizer plus the
 * HTTP, sync-client, command and forwarding components, and offers static helpers that send
 * commands out through the inherited transmitter. Each mail or message helper builds a protobuf
 * request, wraps it in a Protocol with a fixed id, and sends it with sendToServerForManager to
 * servers of type 196608 in the given area. shutdownServer picks its target from Protocols.type of
 * the type it is given.
 */
package com.jalrevex.corgi.server.manageserver;

import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.Protocols;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.common.BaseServerData;
import com.jalrevex.corgi.server.manageserver.gmtools.GMHttpServer;
import com.jalrevex.corgi.server.manageserver.gmtools.cmd.CmdProcMgr;
import com.jalrevex.corgi.server.manageserver.gmtools.forward.ForwardMgr;
import com.jalrevex.corgi.server.manageserver.proxy.ProxyHttpServer;
import com.jalrevex.corgi.server.syncclient.SyncClient;
import com.jalrevex.gamedata.player.costandreward.Reward;

public class ServerDataMS extends BaseServerData
{

    /**
     * The registry of connected servers; ManageServerConnectionHandler and
     * ReloadConfigConfirmHandler both read and change it.
     */
    public static ServerSynchronizer serverSynchronizer = new ServerSynchronizer();
    
    //HTTP 相关
    public static GMHttpServer gmServer = new GMHttpServer();

    //向同步服务器发起连接
    public static SyncClient syncClient = new SyncClient();
    
    //处理SYNCSERVER 发过来的GM命令相关
    public static CmdProcMgr cmdProMgr = new CmdProcMgr();
    public static ForwardMgr forwardMgr = new ForwardMgr();

    //HTTP 代理
    public static ProxyHttpServer proxyServer = new ProxyHttpServer();

    /**
     * Sends one reward mail for playerId as protocol 545313 to the type-196608 servers of areaId.
     */
    public static void sendBatchRewardEmail(int playerId, Reward reward, String title, String body, int areaId)
    {
        ServersProtocolsForServer.Sync_SendBatchRewardEmailReq.Builder builder = ServersProtocolsForServer.Sync_SendBatchRewardEmailReq.newBuilder();
        // The callback is always 0 here.
        builder.setCallback( 0 ) ;
        builder.setReward( reward.toProtobuf() );
        builder.setTitle(title);
        builder.setBody(body);
        builder.setPlayerId(playerId);

        Protocol protocol = new Protocol( 545313 );
        protocol.setProtoBufMessage(builder.build() );
        transmitter.sendToServerForManager(196608, protocol, areaId);
    }

    /**
     * Sends a mail to a group of players filtered by the level range and the two time ranges, as
     * protocol 545569 to the type-196608 servers of areaId.
     */
    public static void sendGroupRewardEmail(Reward reward, int minLevel, int maxLevel, long startTime, long endTime,
            String title, String body, long createPlayerDataStartTime, long createPlayerDataEndTime, int areaId)
    {
        ServersProtocolsForServer.SendGroupRewardEmailReq.Builder builder = ServersProtocolsForServer.SendGroupRewardEmailReq.newBuilder();

        builder.setReward(reward.toProtobuf());
        builder.setMaxLevel( maxLevel);
        builder.setMinLevel(minLevel);
        builder.setStartTime(startTime);
        builder.setEndTime(endTime);
        builder.setTitle(title);
        builder.setBody(body);
        builder.setCreatePlayerDataStartTime(createPlayerDataStartTime);
        builder.setCreatePlayerDataEndTime(createPlayerDataEndTime);

        Protocol proto = new Protocol(545569);
        proto.setProtoBufMessage(builder.build());

        //只有Game服务器支持发送邮件
        transmitter.sendToServerForManager(196608, proto, areaId);
    }

    /**
     * Sends msg as protocol 544850 to the type-196608 servers of areaId.
     */
    public static void sendSystemMsg(String msg, int areaId)
    {
    	ServersProtocolsForServer.Sync_XF_SendSystemMsgReq.Builder buidler = ServersProtocolsForServer.Sync_XF_SendSystemMsgReq.newBuilder();
    	buidler.setMsg(msg);

        Protocol protocol = new Protocol(544850);
        protocol.setProtoBufMessage(buidler.build());

        transmitter.sendToServerForManager(196608, protocol, areaId);
    }
    
    /**
     * Compares Protocols.type(serverType) with three values. 196608 sends a shutdown request to
     * that type in one area only, 131072 sends it to every server of that type with no area
     * filter, and 65536 stops this process. Any other value does nothing.
     */
    public static void shutdownServer(int serverType, int areaId)
    {
        // 关闭GAME服务器
        if (Protocols.type(serverType) == 196608)
        {
        	//广播一个关服消息，Transmitter会负责把消息传达到各个GameServer.
            ServersProtocolsForServer.ShutdownReq.Builder builder = ServersProtocolsForServer.ShutdownReq.newBuilder();
            Protocol protocol = new Protocol(546081);

            builder.setCallback( 0 ) ;
            protocol.setProtoBufMessage(builder.build());

            //只停止指定areaID的GameServer
            transmitter.sendToServerForManager(196608, protocol, areaId);
        }
        // 关闭该类型的全部服务器
        else if (Protocols.type(serverType) == 131072)
        {
        	//广播一个关服消息，Transmitter会负责把消息传达到该类型的各个服务器.
            ServersProtocolsForServer.ShutdownReq.Builder builder = ServersProtocolsForServer.ShutdownReq.newBuilder();
            Protocol protocol = new Protocol(546081);

            builder.setCallback( 0 ) ;
            protocol.setProtoBufMessage(builder.build());
            transmitter.sendToServers(131072, protocol);
        }
        // 关闭本服务器
        else if (Protocols.type(serverType) == 65536)
        {
            // Exits only when no servers are registered with the synchronizer; otherwise the call
            // returns and nothing is stopped.
            if (serverSynchronizer.isEmpty())
            {
                System.exit(0);
            }
        }
    }
}
