/*
 * Answers a client's query for the level-reward list. Under the player lock, it checks that the
 * player is loaded, that the config table exists and that the activity is active. It then walks
 * every configured upgrade reward and reports each reward's id with a state code worked out from
 * the player's level and the set of claimed levels. The lock is released in finally, and the
 * reply, which holds the result and any entries, is sent afterwards.
 */
package com.jalrevex.corgi.server.gameserver.levelreward.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.LevelRewardConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.levelreward.ActivityHandleLevelRewardManager;
import com.jalrevex.corgi.server.gameserver.levelreward.data.LevelReward;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询等级奖励收到的消息 CG_QueryLevelRewardReq
 */
public class CG_QueryLevelRewardReqHandler extends MessageHandler
{
	private static final Logger	logger	= LoggerFactory.getLogger(CG_QueryLevelRewardReqHandler.class);
	private ActivityHandleLevelRewardManager manager = null;
	
	public CG_QueryLevelRewardReqHandler(ActivityHandleLevelRewardManager manager)
	{
		this.manager = manager;
	}

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		// 客户端发送的消息
		GameProtocolsForClient.CG_QueryLevelRewardReq request = (GameProtocolsForClient.CG_QueryLevelRewardReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_QueryLevelRewardRes.Builder queryLevelRewardBuilder = GameProtocolsForClient.GC_QueryLevelRewardRes.newBuilder();
		// The success path never overwrites this starting code, so the client gets this value when
		// the list is built.
		int result = 1245382;

		int playerId = sender.getClientUID().getPlayerID();
		//每个玩家回话层都不一样
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		queryLevelRewardBuilder.setCallback(request.getCallback());

		logger.info("recv CG_QueryLevelRewardReq, playerId = {}", playerId);

		// 对玩家锁住，无其他消息能访问。
		ServerDataGS.playerManager.lockPlayer(playerId);
		// The try/finally keeps the lock balanced even if building the list throws.
		try
		{
			// 取出玩家指针
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);

			if (null == playerNode ||
				playerNode.getPlayerInfo() == null)
			{
				logger.warn("get player failed");

				// 获取玩家失败
				result = 3342534;
			}
			else
			{
				// 获取等级，从配置表中取出等级奖励，以及是否领取是/否，返回客户端
				// 搜索等级奖励
				LevelRewardConfig levelRewardConfig = cd.get_LevelRewardConfig();
				if (null == levelRewardConfig)
				{
					// 等级奖励配置表有问题
					logger.warn("E_GAME_QUERY_LEVELREWARD_ERROR_LEVELREWARD_CONFIG_ERROR");
					result = 4391110;
				}
				else
				{
					// 如果当前活动已经关闭，那么就直接给客户端返回等级奖励结束
					int activityId = levelRewardConfig.get_activityId();
					// When the activity is inactive, the reply has no reward entries, only this
					// result.
					boolean isStart = manager.isActivityActivate(activityId, playerNode);
					if (!isStart)
					{
						result = 6488262;
					}
					else
					{
						// 遍历升级奖励
						for (int i = 0; i < levelRewardConfig.Get_upgradeRewardsCount(); i++)
						{
							// 活动对应更新的内容
							LevelRewardConfig.UpgradeReward upgradeReward = levelRewardConfig.Get_upgradeRewardsByIndex(i);
							// The claimed set is keyed by level, the same key the claim handler
							// stores, so the lookup uses the level and not the id.
							int level = upgradeReward.get_level();
							int state = 0;
							int id = upgradeReward.get_id();
							// The level check comes first. So a reward above the player's level
							// reports state 2 even if its level is in the claimed set. For
							// example, a player at level 20 with level 10 claimed sees level 10 as
							// 0, level 20 as 1 and level 30 as 2.
							if (playerNode.getGamePlayer().getLevel() < level)
							{
								// 等级不满足
								state = 2;
							}
							else if (playerNode.getPlayerInfo().getLevelRewardData().getLevelReward().contains(new Integer(level)))
							{
								// 已经领过了
								state = 0;
							}
							else
							{
								// 等级达到奖励条件，并且没有领取
								state = 1;
							}

							// Entries are added in config index order, so the client receives them
							// in the table's order.
							LevelReward levelReward = new LevelReward(id, state);
							queryLevelRewardBuilder.addLevelRewards(levelReward.toProtobuf());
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

		queryLevelRewardBuilder.setResult(result);
		// 注意，发给客户端前不允许有任何锁。
		ServerDataGS.transmitter.sendToClient(sender, 196806, queryLevelRewardBuilder.build());

		// The reply has already been sent here, so no other handler needs to process the message.
		return HandlerAction.TERMINAL;
	}
}
