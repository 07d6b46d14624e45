/*
 * Builds a ranked list of every guild for a requesting server. Each guild held by GuildMgr yields
 * a rank record, and the records are sorted. They are then numbered from 1 in sorted order and
 * added to the reply along with the request's callback and a result code. The content depends only
 * on the guilds present when the handler runs.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic.guild;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_GuildQueryListReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(Sync_XG_GuildQueryListReqHandler.class);

	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		logger.debug(" Receive Sync_XG_GuildQueryListReq begin");
		ServersProtocolsForServer.Sync_XG_GuildQueryListReq request = (ServersProtocolsForServer.Sync_XG_GuildQueryListReq) message.getProtoBufMessage();
		ServersProtocolsForServer.Sync_GX_GuildQueryListRes.Builder builder = ServersProtocolsForServer.Sync_GX_GuildQueryListRes.newBuilder();
		builder.setCallback(request.getCallback());
		
		// This is never reassigned, and the do/while(false) has no break, so this value always
		// goes out as the result.
		int result = 610320;
		do
		{
			List<CommonGuild.GuildRankRecord.Builder> guildRanks = new ArrayList<>();
			for (Map.Entry<Integer, Guild> kv : GuildMgr.getInstance().getGuildId_guild().entrySet())
			{
				Guild guild = kv.getValue();
				guildRanks.add(guild.genNewGuildRankRecord());
			}
			// Order is higher level first, then higher construct value, then earlier construct
			// time, then lower guild id. For example, two level-5 guilds with construct 300 and
			// 200 sort as 300 then 200. With equal construct, the one with the smaller time comes
			// first.
			Collections.sort(guildRanks, new Comparator<CommonGuild.GuildRankRecord.Builder>()
			{
				@Override
				public int compare(CommonGuild.GuildRankRecord.Builder kv1, CommonGuild.GuildRankRecord.Builder kv2)
				{
					if (kv1.getGuildLevel() != kv2.getGuildLevel())
					{
						return kv2.getGuildLevel() - kv1.getGuildLevel();
					}

					if (kv1.getGuildConstruct() != kv2.getGuildConstruct())
					{
						return kv2.getGuildConstruct() - kv1.getGuildConstruct();
					}
					if (kv1.getGuildConstructTime() != kv2.getGuildConstructTime())
					{
						return Long.compare(kv1.getGuildConstructTime(), kv2.getGuildConstructTime());
					}
					return kv1.getGuildId() - kv2.getGuildId();
				}
			});
			// Ranks are set after sorting so index 0 gets rank 1. Setting them earlier would
			// number guilds in map iteration order.
			for (int i = 0; i < guildRanks.size(); ++i)
			{
				guildRanks.get(i).setRank(i + 1);
			}

			// The builders are added in sorted order, so the reply's list order matches the ranks
			// just assigned.
			for (CommonGuild.GuildRankRecord.Builder rank : guildRanks)
			{
				builder.addGuildRanks(rank);
			}
		}while(false);
		builder.setResult(result);
		
		ServerDataGS.transmitter.sendToServer(sender, 552994, builder.build());
		logger.debug("Sync_XG_GuildQueryListReq Over");
		return HandlerAction.TERMINAL;
	}

}
