/*
 * Handles a client's request to renew a hired diner: under the player's lock it runs a chain of
 * checks, rolls the record's random diner list if a system refresh is due, charges the configured
 * costs, extends the diner's deadline and hands the updated data to DinerMgr. Every failed check
 * sets its own result code and leaves the labeled block through break work, so the finally clause
 * releases the lock before one GC_RenewDinerRes reply, carrying the result and callback, is sent.
 */
package com.jalrevex.corgi.server.gameserver.diner.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.DinerConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.diner.data.Diner;
import com.jalrevex.corgi.server.gameserver.diner.data.DinerData;
import com.jalrevex.corgi.server.gameserver.diner.data.DinerMgr;
import com.jalrevex.corgi.server.gameserver.diner.data.RecordDiner;
import com.jalrevex.corgi.server.gameserver.diner.data.RecordDinerData;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_RenewDinerReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_RenewDinerReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		GameProtocolsForClient.CG_RenewDinerReq request = (GameProtocolsForClient.CG_RenewDinerReq) message.getProtoBufMessage();
		// Registering the request's callback lets the base handler answer this same client
		// callback if handling throws.
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
	
		GameProtocolsForClient.GC_RenewDinerRes.Builder builder = GameProtocolsForClient.GC_RenewDinerRes.newBuilder();
		Protocol protocol = new Protocol(196660);
		builder.setCallback(request.getCallback());
		
		int dinerId = request.getDinerId();
		int qualityType = request.getQualityType();
		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		
		//错误码
		int result = 1245236;
	
		// result keeps its initial value only when every check passes, so that value is what a
		// successful renewal reports.
		logger.info("recv CG_RenewDinerReq, playerId = {}", playerId);
		// The lock is taken before any player state is read and released in the finally block;
		// every exit from the try, including each break work, passes through it.
		ServerDataGS.playerManager.lockPlayer(playerId);
		work:
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			
			// Without a loaded player node and player info, nothing is checked or charged; only a
			// warning is logged and an error code returned.
			if (playerNode != null && playerNode.getPlayerInfo() != null)
			{
				//检查功能开启
				if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 19))
				{
					result = 6488118;
					break work;
				}
				
				//检查酒馆普通配置表
				DinerConfig dinerCfg = cd.get_DinerConfig();
				if (dinerCfg == null)
				{
					result = 3342388;
					break work;
				}
				
				//检查酒馆英雄配置表
				DinerConfig.Diner cfgDiner = dinerCfg.GetDinerById(dinerId);
				if (cfgDiner == null)
				{
					result = 4390964;
					break work;
				}
				
				//检查酒馆数据
				DinerData dinerData = playerNode.getPlayerInfo().getDinerInfoData().getDinerData();
				if (dinerData == null || dinerData.getDiner(dinerId, qualityType) == null)
				{
					result = 5439540;
					break work;
				}
				
				//验证客户端传递的酒馆类型
				if (qualityType != 1 && qualityType != 3
					&& qualityType != 2)
				{
					result = 10682420;
					break work;
				}
				
				//被刷新随机酒馆
				long nowTime = System.currentTimeMillis();
				RecordDinerData recordDinerData = playerNode.getPlayerInfo().getDinerInfoData().getRecordDinerData();
				RecordDiner recordDiner = recordDinerData.getRecordDiner(qualityType);
				
				//系统刷新判断
				if (RecordDiner.canSystemReset(recordDiner.getLastResetTime(), nowTime, dinerCfg))
				{
					// Only the reset time is stamped here; a reset alone does not change the
					// record's diner list.
					recordDiner.setLastResetTime(nowTime);
				}
				// When a system refresh is due, the record for this quality type gets a new random
				// diner list and its refresh time becomes now, which also reopens renewal for
				// diners last paid before now.
				if (RecordDiner.canSystemRefreshMultiTimes(qualityType, nowTime, recordDiner.getLastRefreshTime(), dinerCfg))
				{
					DinerConfig.DinerBag dinerBag = dinerCfg.GetDinerBagByRefreshType(qualityType, 3);
					if (dinerBag == null)
					{
						result = 4390962;
						break work;
					}
					
					//随机酒馆
					ArrayList<Integer> ids = DinerMgr.randomRefreshDiners(dinerBag, dinerCfg);
					// A null list aborts with the same code as a missing bag, before the record's
					// ids or refresh time are changed.
					if (ids == null)
					{
						result = 4390962;
						break work;
					}
					
					recordDiner.setDinerIds(ids);
					recordDiner.setQualityType(qualityType);
					recordDiner.setLastRefreshTime(nowTime);
				}
				
				
				//检查酒馆是否在刷新的英雄中 
				if (!recordDinerData.existsRecordDiner(qualityType, dinerId))
				{
					// The diner must be in the record's current list, so a refresh that rolled it
					// out blocks renewal.
					result = 6488116;
					break work;
				}
				
			
				//检查酒馆是否在工作
				Diner diner = dinerData.getDiner(dinerId, qualityType);
				// Only a diner still working can be renewed; a deadline already in the past
				// rejects the request.
				if (System.currentTimeMillis() > diner.getDeadLineTime())
				{
					result = 7536692;
					break work;
				}
				
				//本次刷新后已雇佣或续费过的酒馆不能再续费
				if (diner.getLastHireOrRenewTime() >= recordDiner.getLastRefreshTime())
				{
					// A hire or renew time at or after the last refresh means this diner was already
					// paid for in the current refresh cycle.
					result = 8585268;
					break work;
				}

				ArrayList<Cost> costs = new ArrayList<Cost>();
				
				// Copies each configured cost into Cost objects so one list can be checked,
				// consumed and reported to the client.
				for (int i = 0; i < cfgDiner.Get_CostsCount(); ++i)
				{
					costs.add(new Cost(cfgDiner.Get_CostsByIndex(i).get_id(), cfgDiner.Get_CostsByIndex(i).get_count()));
				}
				// 检查并消费
				Cost notEnoughCost = new Cost();
				// Costs are checked before the diner is stamped or charged; on a shortfall the
				// missing cost goes back to the client and nothing is consumed.
				if (!CostAndRewardManager.checkCosts(playerNode, costs, cd, 11401, notEnoughCost))
				{
					crsForClient.setNotEnoughCost(notEnoughCost);
					builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
					result = 9633844;
					break work;
				}
				// This stamp blocks later renewals while it is at or after the record's last
				// refresh time.
				diner.setLastHireOrRenewTime(nowTime);
				CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
				// consumeCosts uses the same list and code as checkCosts, and the consumed costs
				// are merged into the reply's sync data.
				CostAndRewardManager.consumeCosts(playerNode, costs, cd, 11401, 0, 0);
				crsForCost.setCosts(costs);
				crsForClient.megerCostAndRewardAndSync(crsForCost);
				builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
				
				Diner needRenewDiner = dinerData.getDiner(dinerId, qualityType);
				// RemainTime is in hours and is converted to milliseconds before being added to
				// the existing deadline, e.g. RemainTime 24 adds 24 * 3600 * 1000 = 86,400,000 ms,
				// so remaining time is extended rather than restarted.
				needRenewDiner.setDeadLineTime(needRenewDiner.getDeadLineTime() + cfgDiner.get_RemainTime() * 3600 * 1000);
				
				//酒馆续费,更新酒馆数据
				DinerMgr.renewDinerData(dinerData, recordDinerData, needRenewDiner, playerId);
				
				//组织酒馆数据
				CommonProtocols.HiredDiner.Builder hiredDinerBuilder = CommonProtocols.HiredDiner.newBuilder();
				// The reply's hire time is the renewal time, not the original hire, and its end
				// time is the extended deadline.
				hiredDinerBuilder.setAvatarGuid(needRenewDiner.getAvatarGuid().toString());
				hiredDinerBuilder.setEndTime(needRenewDiner.getDeadLineTime());
				hiredDinerBuilder.setHireTime(nowTime);
				hiredDinerBuilder.setDinerId(dinerId);
				hiredDinerBuilder.setQualityType(qualityType);
				hiredDinerBuilder.setState(cfgDiner.get_State());
				builder.setHiredDiner(hiredDinerBuilder);
			
				break work;
			}
			else
			{
				logger.warn("get playerInfo failed, playerId = {}", playerId);
				result = 2293812;
				break work;
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		// The reply is built and sent after the lock is released, for success and every failure
		// alike.
		builder.setResult(result);
		builder.setCallback(request.getCallback());
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return MessageHandler.HandlerAction.TERMINAL;
	}
	
	
}
