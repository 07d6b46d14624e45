/*
 * Holds one event on a map: its status (new stages start at 1 and the code treats 3 as completed),
 * the player who completed it, its stored reward, and the boss HP left at each location. It has
 * two independent locks, lock and combatLock. Each is taken only when it is free or more than
 * MaxLockTime old, and each is released by the matching unlock method. toStageInfoProto uses the
 * event config, the boss rank kept by GuildStageMgr and reward config to build what the client
 * shows for the stage.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.data.struct;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildStageConfig;

import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardDBGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 在伏魔战地图上的事件。
 * @see ClientServerCommon.GuildStageConfig.Event
 *
 */
public class Stage
{
	/**
	 * 10 * 1000 ms gives a lock lifetime of 10 seconds.
	 */
	private static final long MaxLockTime = 10 * 1000;

	// 第几个事件
	private int index;
	// 事件状态
	private int status = 1;
	// 完成事件的是哪个玩家
	private int completePlayerId;

	// 事件ID
	private int eventId;
	// 事件类型
	private int eventType;
	// 事件完成以后的奖励
	private DBProtocolsForServer.RewardDBGroup rewardDBGroup = DBProtocolsForServer.RewardDBGroup.newBuilder().build();
	// 战斗boss剩余血量，key为位置ID
	private HashMap<Integer, Double> bossHPLeft = new HashMap<Integer, Double>();
	// 是否boss死了-----这里是多线程下的数据
	private int isBossDead;
	// 最后一次攻打时间
	private long lastCombatTime;

	// 锁定状态
	private int lock;
	// 最后一次锁定时间
	private long lockTime;

	//战斗锁定状态
	private int combatLock;
	//战斗锁定时间
	private long combatLockTime;

	public Stage(int index)
	{
		this.index = index;
	}

	public Stage(int index, int eventId, int eventType)
	{
		this.index = index;
		this.eventId = eventId;
		this.eventType = eventType;
	}

	public synchronized void setIsBossDead(int isBossDead)
	{
		this.isBossDead = isBossDead;
	}

	/**
	 * Any positive stored value counts as dead.
	 */
	public synchronized boolean isBossDead()
	{
		return this.isBossDead > 0 ? true : false;
	}

	/**
	 * A held lock counts as free once more than MaxLockTime has passed. Example: lockTime 1000
	 * reads as locked through 11000 and as free from 11001.
	 */
	private boolean isLocked()
	{
		if(this.lock <= 0)
			return false;

		if(System.currentTimeMillis() > this.lockTime + MaxLockTime)
			return false;

		return true;
	}

	/**
	 * Returns true only to the caller that took the lock. No owner is recorded, so any call to
	 * unLock frees it, and an expired lock can be taken again without being unlocked.
	 */
	public synchronized boolean lock()
	{
		if(this.isLocked())
			return false;

		this.setLock(1);
		this.setLockTime(System.currentTimeMillis());

		return true;
	}

	public synchronized void unLock()
	{
		this.setLock(0);
	}

	/**
	 * Works like isLocked but on its own fields, so holding one lock never blocks the other.
	 */
	private boolean isCombatLocked()
	{
		if(this.combatLock <= 0)
			return false;

		if(System.currentTimeMillis() > this.combatLockTime + MaxLockTime)
			return false;

		return true;
	}

	public synchronized boolean combatLock()
	{
		if(isCombatLocked())
			return false;

		this.setCombatLock(1);
		this.setCombatLockTime(System.currentTimeMillis());

		return true;
	}

	public synchronized void unCombatLock()
	{
		this.setCombatLock(0);
	}

	// 转换到StageInfo 结构
	public CommonGuild.StageInfo toStageInfoProto(ConfigDatabase cd, int playerId, GuildStageConfig guildStageCfg, GuildStageConfig.Stage stageCfg, GuildStageConfig.Event eventCfg, GuildStageMgr guildStageMgr, int activityNum, int mapNum)
	{
		CommonGuild.StageInfo.Builder builder = CommonGuild.StageInfo.newBuilder();
		builder.setIndex(this.index);
		builder.setStatus(this.status);
		builder.setEventType(this.eventType);

		// completePlayerId is 0 until it is set, and the name is filled only when that player is
		// loaded in memory.
		PlayerNode playerNode = ServerDataGS.playerManager.getMemoryPlayerNode(this.completePlayerId);
		if(playerNode != null)
			builder.setName(playerNode.getGamePlayer().getFixName());

		if(eventCfg != null)
		{
			builder.setPlayer(StageUtil.genPlayerByEvent(cd, eventCfg));
			
			// Events still at status 1 get no icon. A completed type 1 event also gets none, and a
			// completed type 5 event switches to the completion box icon.
			if(this.getStatus() != 1)
			{
				// 已完成的类型1事件不展示事件图标
				if(!(this.getStatus() == 3 && eventCfg.get_Type() == 1))
				{
					builder.setIconId(eventCfg.get_Icon());
				}
                
				// 已完成的类型5事件展示完成宝箱图标
				if(this.getStatus() == 3 && this.getEventType() == 5)
				{
					builder.setIconId(guildStageCfg.get_BaseInfos().get_CompleteBoxIconId());
				}
			}
		}
		
		//上报事件的avatarHP
		for(Map.Entry<Integer, Double> entry : this.getBossHPLeft().entrySet())
		{
			// One AvatarHp is added per location stored in bossHPLeft, in HashMap order.
			CommonProtocols.AvatarHp.Builder avatarHpBuilder = CommonProtocols.AvatarHp.newBuilder();
			avatarHpBuilder.setLocationId(entry.getKey());
			avatarHpBuilder.setLeftHP(entry.getValue());
			builder.addAvatarHps(avatarHpBuilder.build());
		}
		
		
		// 3: 通关Boss, 4: 挑战Boss
		if(this.getEventType() == 3 || this.getEventType() == 4)
		{
			// For boss events, the base rewards from the reward config are merged into one shown
			// list. Rank rewards are added as extra rewards only for places currently held by the
			// viewing player. If there is no boss rank, no rewards are shown.
			GuildStageConfig.MapBaseInfo mapBaseInfo = StageUtil.getMapBaseInfo(guildStageCfg, activityNum, mapNum);
			BossHurtRank bossHurtRank = guildStageMgr.getBossHurtRank(cd, mapNum, this.getIndex());
			if(bossHurtRank != null)
			{
				GuildStageConfig.BossReward bossRewardCfg = null;
				if(this.getEventType() == 3)
				{
					bossRewardCfg = guildStageCfg.GetPassBossReward(mapBaseInfo.get_PassBossRewardId());
				}
				else if(this.getEventType() == 4)
				{
					bossRewardCfg = guildStageCfg.GetChallengeBossReward(mapBaseInfo.get_ChallengeBossRewardId());
				}

				if(bossRewardCfg != null)
				{
					Reward commonReward = new Reward();
					for(int i = 0; i < bossRewardCfg.Get_RewardsCount(); i++)
						commonReward.megerReward(new Reward().fromClientServerCommon(bossRewardCfg.Get_RewardsByIndex(i)));
					builder.addAllShowRewards(commonReward.genShowRewardList(cd));

					for(int i = 0; i < bossRewardCfg.Get_RankRewardsCount(); i++)
					{
						GuildStageConfig.RankReward rankRewardCfg = bossRewardCfg.Get_RankRewardsByIndex(i);
						// A place beyond the current board returns 0, which matches only a
						// playerId of 0.
						int rankPlayerId = bossHurtRank.getPlayerIdByRank(cd, rankRewardCfg.get_Rank());
						if(rankPlayerId == playerId)
						{
							Reward reward = new Reward();
							reward.megerReward(new Reward().fromClientServerCommon(rankRewardCfg.get_Reward()));
							builder.addAllExtraShowRewards(reward.genShowRewardList(cd));
						}
					}
				}
			}
		}
		else
		{
			// Events that are not bosses show the reward group stored on the stage.
			Reward reward = RewardDBGroup.genReward(this.getRewardDBGroup());
			builder.addAllShowRewards(reward.genShowRewardList(cd));
		}
		
		// 类型5事件展示完成宝箱图标
		if(this.getEventType() == 5)
		{
			// For type 5 this replaces any icon set above, whatever the status.
			builder.setIconId(guildStageCfg.get_BaseInfos().get_CompleteBoxIconId());
		}
		
		return builder.build();
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getCompletePlayerId()
	{
		return completePlayerId;
	}

	public void setCompletePlayerId(int completePlayerId)
	{
		this.completePlayerId = completePlayerId;
	}

	public int getEventId()
	{
		return eventId;
	}

	public void setEventId(int eventId)
	{
		this.eventId = eventId;
	}

	public int getEventType()
	{
		return eventType;
	}

	public void setEventType(int eventType)
	{
		this.eventType = eventType;
	}

	public HashMap<Integer, Double> getBossHPLeft()
	{
		return bossHPLeft;
	}

	public void setBossHPLeft(HashMap<Integer, Double> bossHPLeft)
	{
		this.bossHPLeft = bossHPLeft;
	}

	public DBProtocolsForServer.RewardDBGroup getRewardDBGroup()
	{
		return rewardDBGroup;
	}

	public void setRewardDBGroup(DBProtocolsForServer.RewardDBGroup rewardDBGroup)
	{
		this.rewardDBGroup = rewardDBGroup;
	}

	public int getLock()
	{
		return lock;
	}

	public void setLock(int lock)
	{
		this.lock = lock;
	}

	public long getLockTime()
	{
		return lockTime;
	}

	public void setLockTime(long lockTime)
	{
		this.lockTime = lockTime;
	}

	public int getCombatLock()
	{
		return combatLock;
	}

	public void setCombatLock(int combatLock)
	{
		this.combatLock = combatLock;
	}

	public long getCombatLockTime()
	{
		return combatLockTime;
	}

	public void setCombatLockTime(long combatLockTime)
	{
		this.combatLockTime = combatLockTime;
	}

	public static long getMaxlocktime()
	{
		return MaxLockTime;
	}

	public int getIsBossDead()
	{
		return isBossDead;
	}

	public long getLastCombatTime()
	{
		return lastCombatTime;
	}

	public void setLastCombatTime(long lastCombatTime)
	{
		this.lastCombatTime = lastCombatTime;
	}
}
