/*
 * Handles a client request to raise one owned beast's breakthrough level, under the player's lock.
 * The beast is found by the request's guid. The handler then checks the beast config, function 63,
 * base info, the shown flag, the maximum breakthrough, and the breakthrough entry for the beast's
 * current level. Costs are checked in two stages, an upgrade item first and then the item plus
 * fragments, so each shortage gets its own result code. Both costs are then consumed. BeastMgr
 * applies the breakthrough, the client gets the updated beast and sync data, observers are
 * notified, and player power is recalculated. The response is sent after the lock is released, on
 * every path.
 */
package com.jalrevex.corgi.server.gameserver.beast.logic;

import ClientServerCommon.BeastConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.corgi.server.gameserver.beast.data.BeastMgr;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.genplayer.PowerMgr;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 灵兽突破
 */
public class CG_BeastBreakthoughtReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_BeastBreakthoughtReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_BeastBreakthoughtReq, playerId = {}", sender.getClientUID().getPlayerID());
		
		GameProtocolsForClient.CG_BeastBreakthoughtReq request = (GameProtocolsForClient.CG_BeastBreakthoughtReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_BeastBreakthoughtRes.Builder response = GameProtocolsForClient.GC_BeastBreakthoughtRes.newBuilder();
		Protocol res = new Protocol(197095);
		response.setCallback(request.getCallback());
		
		int playerId = sender.getClientUID().getPlayerID();
		// Success value; each failing check below replaces it and breaks out of the
		// do-while(false).
		int result = 1245671;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		// The guid is built before the lock is taken; BeastMgr.getBeast resolves it against this
		// player's beasts.
		Guid guid = Guid.genNewGuid(request.getGuid());
		PlayerNode pn = null;
		
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			do
			{
				pn = ServerDataGS.playerManager.getPlayerNode(playerId);
				if(pn == null || pn.getPlayerInfo() == null)
				{
					result = 3342823;
					break;
				}

				BeastConfig bc = cd.get_BeastConfig();
				if(bc == null)
				{
					result = 4391399;
					break;
				}
				
				// The function-closed and not-shown codes are the same values the activate handler
				// uses.
				if(FunctionOpenUtil.isFunctionOpen(cd, pn, 63) == false)
				{
					result = 3342817;
					break;
				}
				
				Beast beast = BeastMgr.getBeast(guid, pn);
				if(beast == null)
				{
					result = 5439975;
					break;
				}
				
				BeastConfig.BaseInfo bi = bc.GetBaseInfoByBeastId(beast.getResourceId());
				if(bi == null)
				{
					result = 10682855;
					break;
				}
				
				if(bi.get_IsShow() == false)
				{
					result = 6488545;
					break;
				}
									
				// A beast already at the configured maximum is rejected before any config entry or
				// cost is read.
				if(beast.getBreakthoughtLevel() >= bc.get_MaxBreakthought())
				{
					result = 6488551;
					break;
				}

				// The entry is chosen by the current breakthrough level, so its costs pay for
				// moving from that level to the next one.
				BeastConfig.BeastBreakthought beastBreakthought = bc.GetBeastBreakthoughtByBreakthoughtNow(beast.getBreakthoughtLevel());
				if(beastBreakthought == null)
				{
					result = 7537127;
					break;
				}

				// 检查消耗
				ArrayList<Cost> costs = new ArrayList<Cost>();
				Cost costNotEnough = new Cost();
				CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();

				// A missing item cost in config is treated as an error, not as free.
				ClientServerCommon.Cost upItemCost = beastBreakthought.get_UpItemCost();
				if(upItemCost == null)
				{
					result = 8585703;
					break;
				}
				else
				{
					costs.add(new Cost(upItemCost.get_id(), upItemCost.get_count()));
				}
				boolean checkCostResult = CostAndRewardManager.checkCosts(pn, costs, cd, 26000, costNotEnough);
				if(checkCostResult == false)
				{
					crsForClient.setNotEnoughCost(costNotEnough);
					response.setCostAndRewardAndSync(crsForClient.toProtobuf());
					result = 9634279;
					break;
				}

				// The fragment cost joins the same list, so the second check covers both costs
				// together. Example: enough items but too few fragments passes the first check,
				// fails this one, and returns 11731431 instead of 9634279.
				costs.add(new Cost(bi.get_FragmentId(), beastBreakthought.get_UpCostFragmentCount()));
				checkCostResult = CostAndRewardManager.checkCosts(pn, costs, cd, 26000, costNotEnough);
				if(checkCostResult == false)
				{
					crsForClient.setNotEnoughCost(costNotEnough);
					response.setCostAndRewardAndSync(crsForClient.toProtobuf());
					result = 11731431;
					break;
				}

				// 扣除消耗
				crsForCost.setCosts(costs);
				// Both entries are consumed in one call, only after the combined list passed the
				// second check.
				CostAndRewardManager.consumeCosts(pn, costs,cd, 26000, 0, 0);
				crsForClient.megerCostAndRewardAndSync(crsForCost);

				// 上突破
				BeastMgr.beastBreakthought(pn, beast, beastBreakthought);

				response.setBeast(beast.toProtoBuffer());
				response.setCostAndRewardAndSync(crsForClient.toProtobuf());
				pn.getPlayerInfo().getAssisantData().getBeast().notifyObservers();

				// Power is recalculated after the breakthrough and stored as an int by truncation;
				// for example, 1234.9 is stored as 1234.
				float newPower = PowerMgr.calPower(pn, cd);
				PlayerAttributeMgr.setPlayerPower(pn, (int)newPower);
			}
			while(false);
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		response.setResult(result);
		res.setProtoBufMessage(response.build());
		ServerDataGS.transmitter.sendToClient(sender,res);

		return HandlerAction.TERMINAL;
	}

}
