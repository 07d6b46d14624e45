/*
 * Looks up purchase records for a query, either by player id or by order id. Each matching row
 * becomes an OrderInfo with the role id, order id, account type, channel and two money amounts. A
 * request with neither key gets an immediate failure reply. Otherwise one query runs against the
 * game database, the rows are copied out and the row set is closed. Both paths reply under the
 * same message id, with the echoed callback and a result code.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_QueryOrderInfoReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(Sync_XG_QueryOrderInfoReqHandler.class);

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.debug("GameServer GameServerGameServerGameServer Receive QueryOrderInfoReqHandler begin");
        ServersProtocolsForServer.Sync_XG_QueryOrderInfoReq request = (ServersProtocolsForServer.Sync_XG_QueryOrderInfoReq) message.getProtoBufMessage();
        ServersProtocolsForServer.Sync_GX_QueryOrderInfoRes.Builder builder = ServersProtocolsForServer.Sync_GX_QueryOrderInfoRes.newBuilder();
        int result = 544916;
        int playerId = request.getPlayerId();
        String orderId = request.getOrderId();
        // neither a player id nor an order id was given
        if (playerId == 0 && (orderId == null || orderId.trim().length() == 0))
        {
            // This early reply sets the callback and result itself because it returns before the
            // shared send at the end of the method.
            result = 544917;
            builder.setCallback(request.getCallback());
            builder.setResult(result);
            ServerDataGS.transmitter.sendToServer(sender, 546338, builder.build());
            return HandlerAction.TERMINAL;
        }

        String sql = "";
        // A non-zero player id wins when both keys are given. For example, playerId 12 with
        // orderId "A1" queries by iRoleId = 12 and ignores the order id.
        if (playerId != 0)
            sql = String.format("select * from purchase_history where iRoleId=%d", playerId);
        else
            sql = String.format("select * from purchase_history where vOrderId='%s'",
                    orderId.replace("\\", "\\\\").replace("'", "''"));

        DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
        CachedRowSet rs = null;
        try
        {
            rs = dbClient.executeQuery(sql);
            while (rs.next())
            {
                CommonProtocols.OrderInfo.Builder info = CommonProtocols.OrderInfo.newBuilder();
                info.setPlayerId(rs.getInt("iRoleId"));
                info.setOrderId(rs.getString("vOrderId"));
                info.setAccountType(rs.getInt("iAccountType"));
                info.setChannelId(rs.getInt("iChannelId"));
                info.setRmb(rs.getInt("iRmb"));
                info.setRealMoney(rs.getInt("iRealmoneyAll"));
                builder.addOrderInfos(info);
            }
        }
        catch (SQLException e)
        {
            // On a query or read error the result becomes the failure code, but any OrderInfo
            // entries added before the error stay in the builder and are still sent.
            result = 544917;
            logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
        finally
        {
            // rs stays null when executeQuery itself threw, so closing is attempted only on a
            // returned row set. A failure to close is logged and does not change the result.
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (SQLException e)
                {
                    logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
                }
            }
        }

        logger.debug("GameServer GameServerGameServerGameServer Receive QueryOrderInfoReqHandler Over");
        builder.setCallback(request.getCallback());
        builder.setResult(result);
        ServerDataGS.transmitter.sendToServer(sender, 546338, builder.build());
        return HandlerAction.TERMINAL;
    }
}
