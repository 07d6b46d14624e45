/*
 * Answers a request for a guild's id given its name, and replies to the sending server with the
 * request's callback, a result code and, when one is found, the id. The handler first checks the
 * name with GuildMgr. It then tries its own name-to-id map and confirms that the cached id still
 * points at a guild with that name. Otherwise it scans every guild and fills the map as it goes. A
 * reply is sent in every case, including a miss.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic.guild;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.manageserver.gmtools.forward.ErrorCode;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_GuildQueryIdByNameReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(Sync_XG_GuildQueryIdByNameReqHandler.class);
	/**
	 * Name-to-id cache kept for the life of this handler instance. Entries are added on lookups
	 * and removed when they no longer match the guild's current name.
	 */
	private ConcurrentHashMap<String, Integer> name_ids = new ConcurrentHashMap<String, Integer>();
	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		logger.debug(" Receive Sync_XG_GuildQueryIdByNameReq begin");
		
		ServersProtocolsForServer.Sync_XG_GuildQueryIdByNameReq request = (ServersProtocolsForServer.Sync_XG_GuildQueryIdByNameReq) message.getProtoBufMessage();
		ServersProtocolsForServer.Sync_GX_GuildQueryIdByNameRes.Builder builder = ServersProtocolsForServer.Sync_GX_GuildQueryIdByNameRes.newBuilder();
		builder.setCallback(request.getCallback());
		
		// This is the reply's result unless one of the not-exist branches below replaces it.
		int result = 610320;
		String guildName = request.getGuildName();
		// The do/while(false) block lets a failed check break straight to building and sending the
		// reply.
		do
		{
			if (!GuildMgr.getInstance().existGuildName(guildName))
			{
				result = ErrorCode.GUILD_NOT_EXIST.code;
				break;
			}
			
			Integer guildId = name_ids.get(guildName);
			// A cached id is used only if its guild still exists and still carries this exact
			// name. Otherwise the entry is removed so the scan below can refill it.
			if (guildId != null)
			{
				Guild cached = GuildMgr.getInstance().getGuildId_guild().get(guildId);
				if (cached == null || !guildName.equals(cached.getGuildName()))
				{
					name_ids.remove(guildName);
					guildId = null;
				}
			}
			if (guildId == null)
			{
				// Names already in the map are skipped, including the match test. So guildId is
				// set here only when this name is newly put into the map during the scan.
				for(Guild guild: GuildMgr.getInstance().getGuildId_guild().values())
				{
					if(!name_ids.containsKey(guild.getGuildName()))
					{
						name_ids.put(guild.getGuildName(),guild.getGuildId());
						if(guild.getGuildName().equals(guildName))
						{
							guildId = guild.getGuildId();
						}
					}
				}
			}
			// This is reached when the name passed existGuildName but neither the cache nor the
			// scan produced an id for it.
			if(guildId==null)
			{
				result = ErrorCode.GUILD_NOT_EXIST.code;
				
			}
			else
			{
				//找到了
				builder.setGuildId(guildId.intValue());
			}
		}while(false);
		builder.setResult(result);
		ServerDataGS.transmitter.sendToServer(sender, 553506, builder.build());
		logger.debug("Sync_XG_GuildQueryIdByNameReq Over");
		return HandlerAction.TERMINAL;
	
	}
}
