/*
 * Handles a client request to use (consume) an item. Under the player lock it checks the player,
 * whether function 5 is open, the item config, the amount, the VIP and player levels, the item
 * type against a fixed set, the reward group index and, for some type 2 items, a phone number.
 * BuyAndUseManager.consumableItem then performs the use and fills the reward, cost and view-reward
 * holders. On success they are merged into the reply, with extra view rewards, a broadcast or a
 * quest event depending on the item type. The reply is sent after unlocking on every path.
 */
package com.jalrevex.corgi.server.gameserver.goods.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ItemConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.CheckEmail;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.goods.data.BuyAndUseManager;
import com.jalrevex.corgi.server.gameserver.marquee.data.FlowMessageBroadcaster;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestEventFactory;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_ConsumeItemReqHandler extends MessageHandler
{
	private static final Logger	logger	= LoggerFactory.getLogger(CG_ConsumeItemReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		GameProtocolsForClient.CG_ConsumeItemReq request = (GameProtocolsForClient.CG_ConsumeItemReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_ConsumeItemRes.Builder builder = GameProtocolsForClient.GC_ConsumeItemRes.newBuilder();
		builder.setCallback(request.getCallback());

		Protocol protocol = new Protocol(196733);
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		// Left unchanged on success. Each failing check overwrites it before the reply is sent.
		int result = 1245309;

		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		logger.info("recv CG_ConsumeItemReq, playerId = {}", playerId);

		// These request fields are read before locking and are used unchanged inside it.
		int itemId = request.getItemID();
		int amount = request.getAmount();
		int index = request.getIndex();
		String phoneNum = request.getPhoneNum();
		ServerDataGS.playerManager.lockPlayer(playerId);
		// 检查失败时跳出，仍然发送回复
		process: try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if(playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342461;
				break process;
			}
			// 判断玩法解锁
			if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 5))
			{
				result = 16973947;
				break process;
			}
			ItemConfig.Item item = cd.get_ItemConfig().GetItemById(itemId);
			if (null == item)
			{
				result = 4391037;
				break process;
			}
			// 条件检查：使用道具数量、vip等级、玩家等级

			// 使用数量
			if (amount <= 0)// 不能为负数，也不能为零！
			{				
				result = 5439613;
				break process;
			}

			// 等级不足 vip等级
			if (playerNode.getGamePlayer().getVipLevel() < item.get_vipLevel())
			{
				result = 7536765;
				break process;
			}

			// 等级不足 player等级
			if (playerNode.getGamePlayer().getLevel() < item.get_playerLevel())
			{
				result = 8585341;
				break process;
			}

			int type = item.get_type();
			// Only items of types 3, 5, 2, 8, 12, 10, 9, 11 and 15 can be used here. Any other
			// type is rejected with 6488189.
			if (type != 3 
					&& type != 5 
					&& type != 2
					&& type != 8
					&& type != 12
					&& type != 10
					&& type != 9
					&& type != 11
					&& type != 15)			
			{
				result = 6488189;
				break process;
			}
			
			// The index picks one consume-reward group. For example, with 3 groups only 0, 1 and 2
			// are accepted.
			if(index < 0 || index >= item.Get_consumeRewardGroupCount())
			{
				result = 11731069;
				break process;
			}

			// 类型2的道具，奖励中有13类物品时需要手机号
			if (type==2)
			{								
				boolean check=false;
				// Scans every reward in the chosen group and sets check when any of them has item
				// type 13. Only in that case is a phone number required.
				for(int i=0;i<item.GetConsumeRewardCount(index); i++){
				 	if (ItemConfig._Type.ToItemType(item.GetConsumeReward(index, i).get_id())==13)
				 		{
				 			check=true;
				 		}
				}
				if (check==true)
				{
		 			if (!CheckEmail.checkPhoneNum(phoneNum))
			 			{
			 				result = 9633917;
			 				break process;
			 			}
				}
		 			// Once the format check passes, the phone number must also be exactly 11
		 			// characters long, or the request fails with 10682493.
		 			if (check==true && phoneNum.length() != 11)
			 		{
			 			result = 10682493;
			 			break process;
			 		}
		 		
			}

			//进入消耗阶段 数量、vip、level都OK
			//consumableItem得继续分流 item使用方式 
			Reward consumableReward = new Reward();
			ArrayList<Cost> consumableCosts = new ArrayList<Cost>();
			CostAndRewardAndSync crsHere = new CostAndRewardAndSync();
			CostAndRewardAndSync crsFromG = new CostAndRewardAndSync();
			Reward viewFixReward = new Reward();
			Reward viewRandomReward = new Reward();
			// consumableItem fills consumableReward, consumableCosts, crsFromG and both view
			// rewards, and returns false when the item cannot be used.
			boolean consumableResult = BuyAndUseManager.consumableItem(playerNode, item, request.getAmount(), consumableReward, consumableCosts, cd, crsFromG, index,
					phoneNum,viewFixReward,viewRandomReward);
			if (!consumableResult)
			{
				// On failure the reply carries only what consumableItem wrote into crsFromG, with
				// the same result value as the amount check.
				builder.setCostAndRewardAndSync(crsFromG.toProtobuf());
				result = 5439613;
				break process;
			}
			
			//消耗成功，合并消耗与奖励
			crsHere.setCosts(consumableCosts);
			crsHere.mergeReward(consumableReward);
			// crsFromG is merged first and the local costs and reward second, so the reply
			// combines both sources.
			crsForClient.megerCostAndRewardAndSync(crsFromG);
			crsForClient.megerCostAndRewardAndSync(crsHere);
			
			//增加额外的信息 展示奖励
			if (item.get_type() == 2 || item.get_type() == 3 || item.get_type() == 5)
			{
				// View rewards are sent only for types 2, 3 and 5, after the merge.
				crsForClient.setViewFixReward(viewFixReward);
				crsForClient.setViewRandomReward(viewRandomReward);
			}
			
			//广播获得的奖励给其他人看
			if (item.get_type() == 3 || item.get_type() == 5)
			{
				// The broadcast reads the merged reward from crsForClient, so it covers both
				// crsFromG and the local reward.
				FlowMessageBroadcaster.prepareBroadcastRewardMsg(playerNode, crsForClient.getRewardForRead(), FlowMessageBroadcaster.Position.GACHA);
			}
			if (item.get_type() == 8)
			{
				QuestEventFactory.createUseStaminaItemEvent(playerNode, cd);
			}

			// On an early break this is never set, and the reply then carries no cost or reward
			// sync.
			builder.setCostAndRewardAndSync(crsForClient.toProtobuf());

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
