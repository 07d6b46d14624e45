/*
 * Returns the details of one guild, chosen by the id in the request, to the requesting server. The
 * reply holds basic fields, the creation time as a string, leader id and name, the guild's rank
 * from GuildMgr, construct figures and a sorted member list. If no guild has that id, the reply
 * carries only the callback and a not-exist result. Member entries are built from the default
 * config through GuildUtil, sorted by role and contribution, then copied into the reply.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic.guild;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.corgi.server.manageserver.gmtools.forward.ErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_GuildQueryReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(Sync_XG_GuildQueryReqHandler.class);
	
	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		logger.debug(" Receive Sync_XG_GuildQueryReqHandler begin");
		ServersProtocolsForServer.Sync_XG_GuildQueryReq request = (ServersProtocolsForServer.Sync_XG_GuildQueryReq) message.getProtoBufMessage();
		ServersProtocolsForServer.Sync_GX_GuildQueryRes.Builder builder = ServersProtocolsForServer.Sync_GX_GuildQueryRes.newBuilder();
		builder.setCallback(request.getCallback());
		
		// This is replaced only by the not-exist code; when the guild is found, this value goes
		// out as the result.
		int result = 610320;
		do
		{
			// The default config is fetched before the lookup and is used only to build each
			// member's entry.
			ConfigDatabase cd = CfgDB.getDefautConfig();
			Guild guild = GuildMgr.getInstance().getGuildByGuildId(request.getGuildId());
			if(guild==null)
			{
				result = ErrorCode.GUILD_NOT_EXIST.code;
				break;
			}
			builder.setGuildId(guild.getGuildId());
			builder.setGuildName(guild.getGuildName());
			builder.setGuildLevel(guild.getGuildLevel());
			// The creation time is held as milliseconds for Date and is sent as text formatted by
			// ServerUtil.getStringTime.
			builder.setGuildCreateTime(ServerUtil.getStringTime(new Date(guild.getGuildCreateTime())));
			builder.setGuildLeaderPlayerId(guild.getGuildLeaderId());
			builder.setLeaderName(GuildUtil.getPlayerName(guild.getGuildLeaderId()));
			// The rank is requested from GuildMgr by guild id rather than computed in this
			// handler.
			builder.setGuildRank(GuildMgr.getInstance().getRank(guild.getGuildId()));
			builder.setGuildConstruct(guild.getGuildConstruct());
			builder.setGuildAccomplishConstructCount(guild.getGuildAccomplishConstructCount());
			
			// 对公会成员进行排序
			List<CommonGuild.GuildMemberInfo> members = new ArrayList<>();
			for(GuildMemberMgr.GuildMember member : guild.getGuildMemberMgr().getPlayerId_members().values())
			{
				members.add(GuildUtil.genNetProtoBuilder_GuildMember(cd, member));
			}
			// Lower role id comes first, and within one role higher total contribution comes
			// first. For example, role 1 with 50, role 1 with 80 and role 2 with 100 sort as 80,
			// 50, 100.
			Collections.sort(members, new Comparator<CommonGuild.GuildMemberInfo>()
			{
				@Override
				public int compare(CommonGuild.GuildMemberInfo o1, CommonGuild.GuildMemberInfo o2)
				{
					if (o1.getRoleId() == o2.getRoleId())
					{
						return o2.getTotalContribution() - o1.getTotalContribution();
					}
					return o1.getRoleId() - o2.getRoleId();
				}
			});
			
			// Members are added only after sorting, so the reply keeps the sorted order.
			for(CommonGuild.GuildMemberInfo memberInfo : members)
			{
				builder.addGuildMembers(memberInfo);
			}
			
		}while(false);
		builder.setResult(result);
		ServerDataGS.transmitter.sendToServer(sender, 551202, builder.build());
		logger.debug("Sync_XG_GuildQueryReqHandler Over");
		return HandlerAction.TERMINAL;
	}
	

}
