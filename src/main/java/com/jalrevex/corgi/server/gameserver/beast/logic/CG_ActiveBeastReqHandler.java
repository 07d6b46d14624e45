/*
 * Handles a client request to activate a beast by resource id, under the player's lock. It checks
 * in order that the player is loaded, the beast config exists, function 63 is open, the beast is
 * not already owned, and its base info exists and is shown. It then reads the breakthrough entry
 * for the beast's minimum active breakthrough. The fragment cost from that entry is checked, then
 * consumed. A new beast is granted as a reward, saved to the database and announced to observers.
 * Each failure sets its own result code and leaves the do-while(false) block. The lock is released
 * in finally, and a response carrying the result, callback and cost/reward sync is always sent
 * afterwards.
 */
package com.jalrevex.corgi.server.gameserver.beast.logic;

import ClientServerCommon.BeastConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.corgi.server.gameserver.beast.data.BeastData;
import com.jalrevex.corgi.server.gameserver.beast.db.BeastInfoDB;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 激活灵兽
 */
public class CG_ActiveBeastReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_ActiveBeastReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_ActiveBeastReq, playerId = {}", sender.getClientUID().getPlayerID());
		
		GameProtocolsForClient.CG_ActiveBeastReq request = (GameProtocolsForClient.CG_ActiveBeastReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_ActiveBeastRes.Builder response = GameProtocolsForClient.GC_ActiveBeastRes.newBuilder();
		Protocol res = new Protocol(197089);
		response.setCallback(request.getCallback());
		
		int playerId = sender.getClientUID().getPlayerID();
		// This starting value is the result the client gets when every step succeeds. Each failed
		// check overwrites it before breaking out.
		int result = 1245665;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		int resourceId = request.getId();
		PlayerNode pn = null;
		
		// Everything that reads or changes the player node happens between this lock and the
		// unlock in finally. Sending the response happens after the unlock.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			do
			{
				pn = ServerDataGS.playerManager.getPlayerNode(playerId);
				if(pn == null || pn.getPlayerInfo() == null)
				{
					result = 4391393;
					break;
				}

				BeastConfig bc = cd.get_BeastConfig();
				if(bc == null)
				{
					result = 5439969;
					break;
				}
				
				if(FunctionOpenUtil.isFunctionOpen(cd, pn, 63) == false)
				{
					result = 3342817;
					break;
				}
				
				BeastData beastData = pn.getPlayerInfo().getBeastData();
				// A beast already present under this resource id cannot be activated again.
				if(beastData.getBeasts().containsKey(resourceId))
				{
					result = 7537121;
					break;
				}

				BeastConfig.BaseInfo bi = bc.GetBaseInfoByBeastId(resourceId);
				if(bi == null)
				{
					result = 8585697;
					break;
				}
				
				if(bi.get_IsShow() == false)
				{
					result = 6488545;
					break;
				}

				// The activation price comes from the breakthrough entry at the beast's configured
				// minimum active breakthrough, not from breakthrough 0.
				BeastConfig.BeastBreakthought beastBreakthought = bc.GetBeastBreakthoughtByBreakthoughtNow(bi.get_MinActiveBreakthought());
				if(beastBreakthought == null)
				{
					result = 9634273;
					break;
				}

				// 检查消耗
				ArrayList<Cost> costs = new ArrayList<Cost>();
				Cost costNotEnough = new Cost();
				CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();

				costs.add(new Cost(bi.get_FragmentId(), beastBreakthought.get_ActiveCostFragmentCount()));
				// On shortage, checkCosts fills costNotEnough, which is returned to the client in
				// the sync data so it can show what is missing.
				boolean checkCostResult = CostAndRewardManager.checkCosts(pn, costs, cd, 26003, costNotEnough);
				if(checkCostResult == false)
				{
					crsForClient.setNotEnoughCost(costNotEnough);
					response.setCostAndRewardAndSync(crsForClient.toProtobuf());
					result = 10682849;
					break;
				}

				// 扣除消耗
				crsForCost.setCosts(costs);
				// Consumption runs only after the full cost list passed checkCosts, and uses the
				// same list and the same 26003 argument.
				CostAndRewardManager.consumeCosts(pn, costs,cd, 26003, 0, 0);
				crsForClient.megerCostAndRewardAndSync(crsForCost);

				// 激活灵兽
				Beast beast = Beast.genNewBeast(resourceId);
				
				// 给奖励
				Reward reward = new Reward();
				reward.getBeasts().add(beast);
				CostAndRewardAndSync crsForReq = new CostAndRewardAndSync();
				// The new beast reaches the player through addReward, with the same 26003 argument
				// as the cost step. crsForReq records it for the client sync.
				CostAndRewardManager.addReward(pn, reward, cd, 26003);
				crsForReq.mergeReward(reward);

				crsForClient.megerCostAndRewardAndSync(crsForReq);

				// 同步到客户端
				response.setCostAndRewardAndSync(crsForClient.toProtobuf());
				// Saving and notifying happen only on the success path. An early break skips both,
				// so nothing is written after a failed check.
				BeastInfoDB.updateBeastInfo(pn); // 保存到DB
				pn.getPlayerInfo().getAssisantData().getBeast().notifyObservers();
			}
			while(false);
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		// Reached on every path, so even a failure before the player node was loaded still sends a
		// reply with the callback.
		response.setResult(result);
		res.setProtoBufMessage(response.build());
		ServerDataGS.transmitter.sendToClient(sender,res);

		return HandlerAction.TERMINAL;
	}

}
