/*
 * Handles a client's request to claim one level reward. The handler locks the player and then
 * checks these conditions in order: the player is loaded, the feature is open, the reward id
 * exists in the player's config, the activity is active, the player's level is high enough, and
 * the reward has not been claimed yet. The first check that fails sets the result code. On
 * success, it records the claim, grants the configured reward, puts the granted amounts into the
 * reply, queues a broadcast, notifies observers and logs the activity. The player is unlocked in a
 * finally block before the reply is sent, so the reply is always sent outside the lock.
 */
package com.jalrevex.corgi.server.gameserver.levelreward.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.LevelRewardConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.levelreward.ActivityHandleLevelRewardManager;
import com.jalrevex.corgi.server.gameserver.levelreward.data.LevelRewardMgr;
import com.jalrevex.corgi.server.gameserver.marquee.data.FlowMessageBroadcaster;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardGen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 领取等级奖励收到的消息类型 CG_LevelRewardGetRewardReq
 */
public class CG_LevelRewardGetRewardReqHandler extends MessageHandler
{
	private static final Logger	logger	= LoggerFactory.getLogger(CG_LevelRewardGetRewardReqHandler.class);
	/**
	 * Used only to ask whether the reward's activity is currently active for this player.
	 */
	private ActivityHandleLevelRewardManager manager = null;
	
	public CG_LevelRewardGetRewardReqHandler(ActivityHandleLevelRewardManager manager)
	{
		this.manager = manager;
	}

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		// 收到领取等级奖励消息
		GameProtocolsForClient.CG_LevelRewardGetRewardReq request = (GameProtocolsForClient.CG_LevelRewardGetRewardReq) message.getProtoBufMessage();

		// Registers the request's callback so that, if the handler throws, the client can still be
		// answered against the request it sent.
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		// 构造协议
		GameProtocolsForClient.GC_LevelRewardGetRewardRes.Builder builder = GameProtocolsForClient.GC_LevelRewardGetRewardRes.newBuilder();
		// This is the starting code. No success branch reassigns it, so this value is what the
		// client receives when the reward is granted.
		int result = 1245380;

		int playerId = sender.getClientUID().getPlayerID();
		//每个玩家回话层都不一样
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		// 返回给客户端的信息
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		// 回调信息
		builder.setCallback(request.getCallback());

		logger.info("recv CG_GetRewardReq, playerId = {}", playerId);

		// 对玩家锁住，无其他消息能访问。
		ServerDataGS.playerManager.lockPlayer(playerId);

		// Everything that reads or changes the player runs inside this try, so the finally block
		// releases the lock even if granting the reward throws.
		try
		{
			// 取出玩家指针
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);

			// 逐步判断各种失败的原因
			if (playerNode == null ||
				playerNode.getPlayerInfo() == null)
			{
				logger.warn("get player failed");

				result = 5439684;
			}
			else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 33))
			{
				// 系统功能未打开不能玩
				result = 9633988;
			}
			else
			{
				int levelRewardId = request.getLevelRewardId();
				// 搜索等级奖励
				LevelRewardConfig levelRewardConfig = cd.get_LevelRewardConfig();
				// An unknown reward id is handled the same way as a missing config table. Both
				// give the config-error result.
				if (null == levelRewardConfig || null == levelRewardConfig.GetLevelRewardById(levelRewardId))
				{
					// 等级奖励配置表有问题
					logger.warn("E_GAME_GET_REWARDS_ERROR_LEVELREWARD_CONFIG_ERROR");
					result = 6488260;
				}
				else
				{
					// 如果当前活动已经关闭，那么直接客户端提示活动已经结束
					int activityId = levelRewardConfig.get_activityId();
					// A closed activity rejects the claim before the player's level or claim state
					// is looked at.
					boolean isStart = manager.isActivityActivate(activityId, playerNode);
					if (!isStart)
					{
						result = 4391108;
						
					}
					else
					{
						// 升级奖励配置表中存储的奖励信息
						LevelRewardConfig.UpgradeReward upgradeReward = levelRewardConfig.GetLevelRewardById(levelRewardId);

						// The player's current level is compared with the level the reward
						// requires. For example, a player at level 19 asking for a level-20 reward
						// is refused here.
						if (playerNode.getGamePlayer().getLevel() < upgradeReward.get_level())
						{
							logger.warn("E_GAME_GET_REWARDS_FAILED_LEVELR_FAILED");
							// 等级不足
							result = 7536836;
						}
						else
						{
							// Claims are tracked by the reward's required level, not by its id. As
							// a result, two config entries with the same level share one claimed
							// flag.
							if (playerNode.getPlayerInfo().getLevelRewardData().getLevelReward().contains(upgradeReward.get_level()))
							{
								// 升级奖励已经领取过了
								result = 8585412;
							}
							else
							{
								// 将此奖励加入已领取列表中
								LevelRewardMgr.addLevelReward(playerNode, upgradeReward.get_level());

								// 产生需要增加的奖励
								Reward reward = RewardGen.getRewardFromCfgRewardList(upgradeReward.get_rewards());
								// 记录客户端需要同步的数值
								CostAndRewardAndSync crsHere = new CostAndRewardAndSync();
								
								// 记录服务器需要同步的数值
								crsHere.mergeReward(reward);
								// The player's own state is changed here. The separate crsHere
								// copy feeds only the client reply below.
								CostAndRewardManager.addReward(playerNode, reward, cd, 12100);
								crsForClient.megerCostAndRewardAndSync(crsHere);

								// The sync payload is set only on this success path, so every
								// failure reply carries only the callback and the result.
								builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
								
								//广播
								String activityName = cd.get_ActivityConfig().GetActivityById(activityId).get_name();
								
								// The reward is broadcast using the activity's configured display
								// name, which is looked up by the same activity id that was
								// checked earlier.
								FlowMessageBroadcaster.prepareBroadcastRewardMsg(playerNode, reward, activityName);
								
								//通知观察者
								playerNode.getPlayerInfo().getAssisantData().getLevelReward().notifyObservers();
								
								//活动跑环统计
								BPUtil.activity(playerNode, levelRewardConfig.get_activityId());
							}
						}
					}
				}
			}
		}
		finally
		{
			// 最后调用解锁
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		// The result is set after the lock is released, and the reply is sent unlocked.
		builder.setResult(result);
		ServerDataGS.transmitter.sendToClient(sender, 196804, builder.build());
		return HandlerAction.TERMINAL;
	}
}
