/*
 * Lists every gag for a server query: entries keyed by player id come first, then entries keyed by
 * device UDID. Each entry's time is rendered as a string in the configured time zone. Both maps
 * come from GagMgr, and the reply carries them in one GagInfo list, along with the echoed callback
 * and a fixed result code.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.chat.data.GagMgr;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_QueryGagReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(Sync_XG_QueryGagReqHandler.class);

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("recv Sync_XG_QueryGagReqHandler");
        ServersProtocolsForServer.Sync_XG_QueryGagReq request = (ServersProtocolsForServer.Sync_XG_QueryGagReq)message.getProtoBufMessage();
        ServersProtocolsForServer.Sync_GX_QueryGagRes.Builder builder = ServersProtocolsForServer.Sync_GX_QueryGagRes.newBuilder();

        // gag type 1: gagged by player id
        for (Map.Entry<Integer, Long> entry : GagMgr.getInstance().getGagPlayerIds().entrySet())
        {
            CommonProtocols.GagInfo.Builder gagInfo = CommonProtocols.GagInfo.newBuilder();
            gagInfo.setPlayerId(entry.getKey());
            gagInfo.setGagType(1);
            // The stored long value is turned into a date-time string using the zone from
            // TimeZoneData, so the text in the reply depends on that setting.
            String dateTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), entry.getValue(), -1);
            gagInfo.setGagTime(dateTimeStr);
            builder.addGagInfos(gagInfo.build());
        }

        // gag type 0: gagged by device UDID
        for (Map.Entry<String, Long> entry : GagMgr.getInstance().getGagUDIDs().entrySet())
        {
            // UDID entries reuse the same GagInfo message but set only udid, never playerId. The
            // receiver tells the two kinds apart by gagType or by which field is present.
            CommonProtocols.GagInfo.Builder gagInfo = CommonProtocols.GagInfo.newBuilder();
            gagInfo.setUdid(entry.getKey());
            gagInfo.setGagType(0);
            String dateTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), entry.getValue(), -1);
            gagInfo.setGagTime(dateTimeStr);
            builder.addGagInfos(gagInfo.build());
        }

        builder.setCallback(request.getCallback());
        builder.setResult(557072);
        ServerDataGS.transmitter.sendToServer(sender, 549410, builder.build());
        return HandlerAction.TERMINAL;
    }
}
