/*
 * Handles a client request to refresh the player's guild construction task in exchange for a
 * configured cost. The checks run under the player lock inside a do/while(false) block, and each
 * failure sets a numeric result and breaks out. The guild's daily count is read under a guild lock
 * held inside the player lock. On success the costs are consumed, the refresh is applied, and the
 * reply carries the cost sync and the new construction info. A reply is sent on every path.
 */
package com.jalrevex.corgi.server.gameserver.guild.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 刷新建设任务
 */
public class CG_RefreshConstructionTaskReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_RefreshConstructionTaskReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{

		logger.info("recv CG_RefreshConstructionTaskReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_RefreshConstructionTaskReq request =
			(GameProtocolsForClient.CG_RefreshConstructionTaskReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_RefreshConstructionTaskRes.Builder builder =
			GameProtocolsForClient.GC_RefreshConstructionTaskRes.newBuilder();
		// The reply uses this fixed protocol number on every path, success or failure.
		Protocol protocol = new Protocol(197025);
		builder.setCallback(request.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// Starting value of the result, which nothing on the success path changes, so it is what
		// the client receives when every check passes.
		int result = 1245601;

		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		
		// 用于记录消耗的数据区别
        CostAndRewardAndSync crsForClient	= new CostAndRewardAndSync();
		
		PlayerNode playerNode = null;
		// Covers every check, the deduction and the refresh, and is released in the finally block
		// on every exit, including breaks and exceptions.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			do
			{
				//判断 ：是否开启工会功能
				if(!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
				{
					result = 6488425;
					break;
				}
				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null || playerNode.getPlayerInfo() == null)
				{
					result = 3342753;
					break;
				}
				
				// 公会配置
				GuildConfig guildCfg = cd.get_GuildConfig();
				if (null == guildCfg)
				{
					result = 4391329;
					break;
				}
				
				// 检测开放
				if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
				{
					result = 7537001;
					break;
				}
				
				// 公会验证
				Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
				if(null == guild)
				{
					result = 5439905;
					break;
				}
				
				// 重置
				GuildManager.commonRefreshPlayerConstruct(playerNode, guildCfg);
				
				// 个人额度情况
				int completedCount = playerNode.getPlayerInfo().getGuildData().getGuildPlayerConstruct()
						.getConstructCompletedCount();
				int maxCompletedCount = guildCfg.get_Construction().get_PlayerMaxCompletedTaskPerDay();
				// This runs after commonRefreshPlayerConstruct, so the count reflects that call.
				// For example, with a daily maximum of 5 and 5 already completed, 5 >= 5 rejects
				// the request.
				if(completedCount >= maxCompletedCount)
				{
					result = 6488481;
					break;
				}
				
				// 加锁
				GuildMgr.lockGuild(guild);
				// The guild lock is held only while the guild's daily counter is refreshed and
				// read. A break here still runs the finally, so the guild is unlocked before the
				// loop exits.
				try
				{
					guild.refreshGuildConstructPerDay(guildCfg);
					GuildConfig.GuildLevel 		guildLevel = GuildUtil.getGuildLevelConfig(cd, guild.getGuildLevel());
					
					// 公会额度情况
					int accomplishCount = guild.getGuildAccomplishConstructCount();
					
					int maxAccomplishCount = guildLevel.get_MaxConstructionCountPerDay();
					if(accomplishCount >= maxAccomplishCount)
					{
						result = 7537057;
						break;
					}
				}
				finally 
				{
					GuildMgr.unlockGuild(guild);
				}
				
				// 检测消耗
				ArrayList<Cost> costs = new ArrayList<Cost>();
				// Builds the cost list from every configured refresh cost entry, converting each
				// with the same fixed arguments.
				for(int index = 0; index < guildCfg.get_Construction().Get_RefershCostsCount(); ++index)
				{
					costs.add(Cost.fromClientServerCommon(guildCfg.get_Construction().Get_RefershCostsByIndex(index), 1.0f ,1));
				}
				
				Cost notEnoughCost = new Cost();
				// checkCosts fills notEnoughCost with what the player lacks, and only that
				// shortfall goes back to the client; nothing is deducted.
				if (false == CostAndRewardManager.checkCosts(playerNode, costs, cd, 21007, notEnoughCost ))	
				{
					crsForClient.setNotEnoughCost(notEnoughCost );
					
					builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
					result = 8585633;
					break;
				}
				
				// 消耗资源
				CostAndRewardAndSync     crsForCost = new CostAndRewardAndSync();
				// Deduction happens only after every check has passed, so a rejected request costs
				// the player nothing.
				CostAndRewardManager.consumeCosts(playerNode, costs, cd, 21007, 0, 0);
				crsForCost.setCosts(costs);
				
				// Merging puts the spent costs into the object sent back, so the client's view of
				// the player's resources matches the server's.
				crsForClient.megerCostAndRewardAndSync(crsForCost);

				// 刷新
				GuildManager.costRefreshPlayerConstruct(playerNode, guildCfg);
				
				builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
				builder.setConstructionInfo(GuildUtil.genNetProtoBuilder_ConstructionInfo(guild, playerNode, cd));
			} while (false);
        }
    	finally
    	{
    		ServerDataGS.playerManager.unlockPlayer(playerId);
    	}

		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
