/*
 * Handles a guild leader's request to rename their guild. Under the player lock it checks config,
 * feature access, membership and leadership, then the new name's length, characters and
 * uniqueness. It then chooses which cost to pay, screens the name and applies it under the guild
 * lock. Each failure sets a result code and breaks out of a do/while(false) block, and costs are
 * deducted only after the rename succeeds. The reply always echoes the requested name and carries
 * the cost sync data.
 */
package com.jalrevex.corgi.server.gameserver.guild.logic;

import ClientServerCommon.ChangeNameConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.common.SQLFilter;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.sensitivewords.SensitiveworldsMgr;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_SetGuildNameReqHandler extends MessageHandler
{
	private static Logger	logger	= LoggerFactory.getLogger(CG_SetGuildNameReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_SetPlayerNameReqHandler, playerId = {}", sender.getClientUID().getPlayerID());

		// 解析请求
		GameProtocolsForClient.CG_SetGuildNameReq request = (GameProtocolsForClient.CG_SetGuildNameReq) message.getProtoBufMessage();
		GameProtocolsForClient.GC_SetGuildNameRes.Builder builder = GameProtocolsForClient.GC_SetGuildNameRes.newBuilder();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		// 发送结果
		int result = 1245663;
		int playerId = sender.getClientUID().getPlayerID();

		// 用于记录消耗的数据区别
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		// 获取玩家配置信息
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		// 要改的名字
		String guildName = request.getGuildName();
		// Covers validation, payment and the rename, and is released in the finally block on every
		// exit path.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			do 
			{
				if (null == builder)
				{
					result = 2294239;
					break;
				}
				

				PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null || playerNode.getPlayerInfo() == null)
				{
					result = 2294239;
					break;
				}

				// 公会配置
				GuildConfig guildCfg = cd.get_GuildConfig();
				// 改名配置
				ChangeNameConfig changeNameConfig = cd.get_ChangeNameConfig();
				if (null == changeNameConfig || null == guildCfg)
				{
					result = 3342815;
					break;
				}
				
				//判断 ：是否开启工会功能
				if(!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
				{
					result = 6488425;
					break;
				}
				
				// 检测
				if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
				{
					result = 7537001;
					break;
				}
				
				// 公会验证
				Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
				if(null == guild)
				{
					result = 5439875;
					break;
				}
				
				// The player must also be in the guild's member list, not only mapped to the
				// guild; both failures give the same result code.
				GuildMemberMgr.GuildMember			gm = guild.getGuildMemberMgr().getGuildMemberById(playerId);
				if(null == gm)
				{
					result = 5439875;
					break;
				}
				
				if(guildName == null || guildName.length() == 0)
				{
					result = 10682847;
					break;
				}
				
				if(playerId != guild.getGuildLeaderId())
				{
					result = 9634271;
					break;
				}
				
				boolean		flag = false;
				
				
				// 字符串长度
				if (request.getGuildName() !=  null && request.getGuildName().length() > 0)
				{
					// Length is counted in UTF-16 chars and must not exceed the configured
					// maximum: with a maximum of 12, a 12-char name passes and a 13-char name
					// fails.
					if (request.getGuildName().length() <= guildCfg.get_NameMaxLength())
					{
						flag = true;
					}
				}

				// 字符串长度超过上限的后果
				if (false == flag)
				{
					result = 8585581;
					break;
				}
				
				// 仅支持中文、英文或数字
				if(!request.getGuildName().equals(request.getGuildName().replaceAll("[^\u4e00-\u9fa5a-zA-Z0-9]", "")))
				{
					result = 9634157;
					break;
				}
				
				// 存在同名
				if(GuildMgr.getInstance().existGuildName(request.getGuildName()) && !guildName.equals(guild.getGuildName()))
				{
					result = 10682733;
					break;
				}

				// 消耗与奖励检查
				ArrayList<Cost> costs = new ArrayList<Cost>();
				// The configured rename item is the first choice of payment.
				if (changeNameConfig.get_ChangeGuildNameItem() != null)
				{
					costs.add(new Cost(changeNameConfig.get_ChangeGuildNameItem().get_id(), changeNameConfig.get_ChangeGuildNameItem().get_count()));
				}

				Cost notEnoughCost = new Cost();
				// Falls back to the configured cost list when no item is set or the player cannot
				// afford it, so a player without the item but with the listed resources pays those
				// instead. The shortfall is returned only if the fallback also fails.
				if (false == CostAndRewardManager.checkCosts(playerNode, costs, cd, 25000, notEnoughCost) || changeNameConfig.get_ChangeGuildNameItem() == null)
				{
					costs = new ArrayList<Cost>();
					for(int i = 0; i < changeNameConfig.Get_ChangeGuildNameCostsCount(); i++)
					{
						costs.add(new Cost(changeNameConfig.Get_ChangeGuildNameCostsByIndex(i).get_id(), 
								changeNameConfig.Get_ChangeGuildNameCostsByIndex(i).get_count()));
					}

					notEnoughCost = new Cost();
					if (false == CostAndRewardManager.checkCosts(playerNode, costs, cd, 25000, notEnoughCost))
					{
						crsForClient.setNotEnoughCost(notEnoughCost);

						// 需要返回数据差异
						builder.setCostAndRewardAndSync(crsForClient.toProtobuf());

						result = 7537119;
						break;
					}
				}

				// 敏感词检查
				String name = SQLFilter.sql_inj(guildName);
				do
				{
					// The name must come back from sql_inj unchanged and pass testNameNoBanWords,
					// or it is rejected.
					if (true == guildName.equals(name) && true == SensitiveworldsMgr.getInstance().testNameNoBanWords(guildName))
					{
						
					}
					else
					{
						result = 6488543;
						break;
					}

					// 加锁
					GuildMgr.lockGuild(guild);
					// The guild lock is held only for the rename. A failed rename still unlocks in
					// finally, and its break skips the deduction.
					try
					{
						if(!guild.changeGuildName(guild.getGuildId(), guildName))
						{
							result = 5439967;
							break;
						}
					}
					finally 
					{
						GuildMgr.unlockGuild(guild);
					}
					
					// 消耗资源
					CostAndRewardAndSync crsForRes = new CostAndRewardAndSync();
					// Deduction runs only after the rename has succeeded, using whichever cost
					// list was chosen above.
					CostAndRewardManager.consumeCosts(playerNode, costs, cd, 25000, 0, 0);
					crsForRes.setCosts(costs);
					crsForClient.megerCostAndRewardAndSync(crsForRes);
					
				} while (false);

			} while (false);

		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// 设置回调和结果

		builder.setCallback(request.getCallback());
		builder.setResult(result);
		// The requested name is echoed whether or not the rename happened.
		builder.setGuildName(guildName);

		// 消耗描述
		builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
		
		ServerDataGS.transmitter.sendToClient(sender, 197087, builder.build());
		return HandlerAction.TERMINAL;
	}
}
