/*
 * Lets a requesting server overwrite one numeric field of a guild named by id: its level,
 * construct value or completed construct count. The request's field name picks the field. Its
 * value is parsed with CommonUtil.parseInt, using the current value as fallback. The guild is
 * written to GuildDB only when the value changed. The reply carries the callback and a result that
 * is set to not-exist only when no guild has the id.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic.guild;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildDB;
import com.jalrevex.corgi.server.manageserver.gmtools.CommonUtil;
import com.jalrevex.corgi.server.manageserver.gmtools.forward.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_GuildSetReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(Sync_XG_GuildSetReqHandler.class);

	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		logger.debug(" Receive Sync_XG_GuildSetReq begin");
		ServersProtocolsForServer.Sync_XG_GuildSetReq request = (ServersProtocolsForServer.Sync_XG_GuildSetReq) message.getProtoBufMessage();
		ServersProtocolsForServer.Sync_GX_GuildSetRes.Builder builder = ServersProtocolsForServer.Sync_GX_GuildSetRes.newBuilder();
		builder.setCallback(request.getCallback());
		
		int result = 610320;
		do
		{
			Guild guild = GuildMgr.getInstance().getGuildByGuildId(request.getGuildId());
			if(guild==null)
			{
				result = ErrorCode.GUILD_NOT_EXIST.code;
				break;
			}
			
			String fieldName = request.getFieldName();
			// A missing or blank field name breaks out with no change, and the reply still carries
			// the initial result.
			if(fieldName==null || fieldName.trim().length()==0)
				break;
			
			// Names are matched after trimming and case-sensitively. A name matching no case
			// changes nothing.
			switch(fieldName.trim())
			{
				case "guildLevel":
				{
					// The old value serves both as the parse fallback and to skip the database
					// write when nothing changed. For example, if parseInt returns the fallback 7,
					// the level stays 7 and GuildDB is not called.
					int oldLevel = guild.getGuildLevel();
					guild.setGuildLevel(CommonUtil.parseInt(request.getFieldValue(), oldLevel));
					if(oldLevel!=guild.getGuildLevel())
						GuildDB.updateGuildLevel(guild);
					break;
				}
				case "guildConstruct":
				{
					int oldConstruct = guild.getGuildConstruct();
					// This follows the same pattern for the construct value, persisted through
					// updateGuildConstruct.
					guild.setGuildConstruct(CommonUtil.parseInt(request.getFieldValue(), oldConstruct));
					if(oldConstruct!=guild.getGuildConstruct())
						GuildDB.updateGuildConstruct(guild);
					break;
				}
				case "guildAccomplishConstructCount":
				{
					int oldCount = guild.getGuildAccomplishConstructCount();
					// This follows the same pattern for the completed count, persisted through
					// updateGuildConstructCount.
					guild.setGuildAccomplishConstructCount(CommonUtil.parseInt(request.getFieldValue(), oldCount));
					if(oldCount!=guild.getGuildAccomplishConstructCount())
						GuildDB.updateGuildConstructCount(guild);
					break;
				}
			}
			
		}while(false);
		builder.setResult(result);
		ServerDataGS.transmitter.sendToServer(sender, 553250, builder.build());
		logger.debug("Sync_XG_GuildSetReq Over");
		return HandlerAction.TERMINAL;
	}
}
