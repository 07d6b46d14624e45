/*
 * Builds the damage leaderboard for one boss event, identified by map number and event index.
 * addBossHurtRank adds each hit to two per-player totals, one for percentage and one for raw
 * value. It keeps rank ordered by total percentage from highest to lowest and limits it to the
 * size the caller passes in. rankMinHurt holds the lowest ranked total and is the bar a player
 * must beat to enter a full board. The gen methods and getBossRankPlayer read rank and the totals
 * to fill protocol messages; getPlayerIdByRank turns a 1-based place into a player id.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.data.struct;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildStageConfig;

import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.danhome.util.Alchemy.AlchemyUtil;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 伏魔战内存数据，BOSS的伤害排行榜
 * @see com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr
 */
public class BossHurtRank
{
	// 地图ID
	private int mapNum;
	// 事件在地图内所有战斗事件的索引值
	private int index;
	// BossID
	private int eventId;
	// BOSS总血量
	private double totalHP;
	// 排名列表，存玩家ID，累计伤害百分比越大排名越靠前
	private ArrayList<Integer> rank = new ArrayList<Integer>();

	// 1. 玩家的累计伤害百分比
	private ConcurrentHashMap<Integer, Double> playerHurtPercentMap = new ConcurrentHashMap<>();

	// 2. 伤害值
	private ConcurrentHashMap<Integer, Double> playerHurtValueMap = new ConcurrentHashMap<>();

	/**
	 * Exposed only through getCacheranksize; addBossHurtRank uses the maxRankSize its caller
	 * passes instead.
	 */
	private static final int cacheRankSize = 20;
	// 排名生成的基线数据
	private double rankMinHurt;

	/**
	 * totalHP stays 0 until setTotalHP is called, so until then genBossRank reports a damage of 0
	 * for every ranked player.
	 */
	public BossHurtRank(int mapNum, int index, int eventId)
	{
		this.mapNum = mapNum;
		this.index = index;
		this.eventId = eventId;
	}

	public BossHurtRank()
	{

	}

	public int getMapNum()
	{
		return mapNum;
	}

	public void setMapNum(int mapNum)
	{
		this.mapNum = mapNum;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getEventId()
	{
		return eventId;
	}

	public void setEventId(int eventId)
	{
		this.eventId = eventId;
	}

	public double getRankMinHurt()
	{
		return rankMinHurt;
	}

	public void setRankMinHurt(double rankMinHurt)
	{
		this.rankMinHurt = rankMinHurt;
	}

	public ArrayList<Integer> getRank()
	{
		return rank;
	}

	public void setRank(ArrayList<Integer> rank)
	{
		this.rank = rank;
	}

	public ConcurrentHashMap<Integer, Double> getPlayerHurtPercentMap()
	{
		return playerHurtPercentMap;
	}

	public void setPlayerHurtPercentMap(ConcurrentHashMap<Integer, Double> playerHurtPercentMap)
	{
		this.playerHurtPercentMap = playerHurtPercentMap;
	}

	public static int getCacheranksize()
	{
		return cacheRankSize;
	}

	public ConcurrentHashMap<Integer, Double> getPlayerHurtValueMap()
	{
		return playerHurtValueMap;
	}

	public void setPlayerHurtValueMap(ConcurrentHashMap<Integer, Double> playerHurtValueMap)
	{
		this.playerHurtValueMap = playerHurtValueMap;
	}

	public double getTotalHP()
	{
		return totalHP;
	}

	public void setTotalHP(double totalHP)
	{
		this.totalHP = totalHP;
	}

	// 新增Boss伤害排行
	public void addBossHurtRank(int mapNum, int index, int bossId, int playerId, double hurtPercent, double hurtValue, int maxRankSize)
	{
		// A hit with a non-positive percentage or value is ignored completely, and neither total
		// changes.
		if(hurtPercent <= 0 || hurtValue <= 0)
			return;

		// A player seen for the first time starts from 0 in each map.
		double playerHistoryHurtPercent = this.playerHurtPercentMap.get(playerId) == null ? 0 : this.playerHurtPercentMap.get(playerId);
		playerHistoryHurtPercent += hurtPercent;
		this.playerHurtPercentMap.put(playerId, playerHistoryHurtPercent);

		double playerHistoryHurtValue = this.playerHurtValueMap.get(playerId) == null ? 0 : this.playerHurtValueMap.get(playerId);
		playerHistoryHurtValue += hurtValue;
		this.playerHurtValueMap.put(playerId, playerHistoryHurtValue);

		// A full board is left unchanged when the player's new total is not above the cutoff, so a
		// total equal to the cutoff stays out. Example: maxRankSize 3 with totals 0.5, 0.3 and 0.2
		// gives a cutoff of 0.2; a total of 0.2 is turned away, but 0.25 gets in.
		boolean isRankNeedChange = true;
		// 1. 当前的排名已满，且不高于最低排名值，不计入排名
		if(rank.size() >= maxRankSize && this.rankMinHurt >= playerHistoryHurtPercent)
			isRankNeedChange = false;

		// 2. 进入最低线，需要查找应该插入的位置
		if(isRankNeedChange)
		{
			// 2.1 - 先移除该玩家原有的排名
			this.rank.remove(Integer.valueOf(playerId));

			// 2.2 - 遍历排名
			boolean isInsert = false;
			// The player's old entry is removed first so that it moves rather than appearing
			// twice. The new entry goes before the first strictly smaller total, so on a tie the
			// earlier player stays ahead. Trace: [A 0.5, B 0.3, C 0.2] with D at 0.25 gives [A, B,
			// D, C], C is cut, and the cutoff becomes 0.25.
			for(int i = 0; i < this.rank.size(); i++)
			{
				int playerIdRank = this.rank.get(i);
				double hurtPercentInRank = this.playerHurtPercentMap.get(playerIdRank);
				if(playerHistoryHurtPercent > hurtPercentInRank)
				{
					isInsert = true;
					this.rank.add(i, playerId);
					break;
				}
			}

			// No smaller total was found, so the player goes to the bottom.
			if(false == isInsert)
				this.rank.add(playerId);

			// 2.3 移除超出最大排名数量的数据
			if(rank.size() > maxRankSize)
				rank.remove(rank.size() - 1);

			// 2.4 重新获取 伤害基线
			int playerIdLast = this.rank.get(this.rank.size() - 1);
			// The cutoff becomes the total of whoever is now last, even while the board is not yet
			// full.
			this.rankMinHurt = this.playerHurtPercentMap.get(playerIdLast);
		}
		// 3. 未超过排名伤害基线，不用进入排行榜
		else
		{
			return;
		}
	}

	// 获取某次Boss数据
	public CommonGuild.BossRank genSmallBossRank(ConfigDatabase cd, int activityNum)
	{
		// The map number, index, id and name are filled only when StageUtil finds map base info
		// for this activity and map; otherwise an empty BossRank is returned. The event name is
		// always looked up with type 0.
		GuildStageConfig guildStageCfg = cd.get_GuildStageConfig();
		
		CommonGuild.BossRank.Builder builder = CommonGuild.BossRank.newBuilder();
		GuildStageConfig.MapBaseInfo mapBaseInfo = StageUtil.getMapBaseInfo(guildStageCfg, activityNum, this.mapNum);
		if(null != mapBaseInfo)
		{
			builder.setMapNum(this.getMapNum());
			builder.setIndex(this.getIndex());
			builder.setId(this.getEventId());
			
			GuildStageConfig.Event eventCfg = guildStageCfg.GetEventByTypeAndEventId(0, this.getEventId());
			if(eventCfg != null)
			{
				builder.setName(eventCfg.get_Name());
			}
		}

		return builder.build();
	}
	// 获取某次Boss数据
	public CommonGuild.BossRank genBossRank(ConfigDatabase cd, int activityNum, int eventType)
	{
		// Event type 3 takes its reward config from the map's pass-boss reward id and type 4 from
		// its challenge-boss reward id. For any other type, or when no reward config is found,
		// only the map number, id and name are set, with no rank entries. Unlike genSmallBossRank,
		// this method does not set the index.
		GuildStageConfig guildStageCfg = cd.get_GuildStageConfig();
		
		CommonGuild.BossRank.Builder builder = CommonGuild.BossRank.newBuilder();
		GuildStageConfig.MapBaseInfo mapBaseInfo = StageUtil.getMapBaseInfo(cd.get_GuildStageConfig(), activityNum, mapNum);
		if(null != mapBaseInfo)
		{
			GuildStageConfig.BossReward bossRewardCfg = null;
			// 3: 通关Boss, 4: 挑战Boss
			if(eventType == 3)
			{
				bossRewardCfg = guildStageCfg.GetPassBossReward(mapBaseInfo.get_PassBossRewardId());
			}
			else if(eventType == 4)
			{
				bossRewardCfg = guildStageCfg.GetChallengeBossReward(mapBaseInfo.get_ChallengeBossRewardId());
			}
			
			builder.setMapNum(this.getMapNum());
			builder.setId(this.getEventId());
			
			GuildStageConfig.Event eventCfg = guildStageCfg.GetEventByTypeAndEventId(0, this.getEventId());
			if(eventCfg != null)
			{
				builder.setName(eventCfg.get_Name());
			}

			if(bossRewardCfg != null)
			{
				for(int i = 0; i < this.rank.size(); i++)
				{
					CommonProtocols.Rank.Builder builderRank = CommonProtocols.Rank.newBuilder();
					int playerIdRank = this.rank.get(i);
					// The name is set only when the player is loaded in memory.
					PlayerNode playerNode = ServerDataGS.playerManager.getMemoryPlayerNode(playerIdRank);
					if(playerNode != null)
						builderRank.setName(playerNode.getGamePlayer().getFixName());

					Double tmp1 = this.playerHurtPercentMap.get(playerIdRank);
					double hurtPercent = tmp1 == null ? 0 : tmp1;
					// Damage is recomputed as percentage times totalHP rather than read from
					// playerHurtValueMap. Example: 0.25 × 8000 = 2000.
					double hurtValue = hurtPercent * this.totalHP;
					builderRank.setRankValue(i + 1);
					builderRank.setDoubleValue(hurtPercent);
					builderRank.setDamage(hurtValue);

					// 设置排行榜奖励
					GuildStageConfig.RankReward rankReward = bossRewardCfg.GetRewardByRank(i + 1);
					// Rewards are looked up by 1-based place, and a place with no configured
					// reward gets none.
					if(null != rankReward)
					{
						builderRank.setShowReward(AlchemyUtil.GenShowReward(cd, rankReward.get_Reward()));
					}

					builder.addRanks(builderRank);
				}
			}
		}

		return builder.build();
	}

	// 获取玩家某次Boss排名信息
	public CommonProtocols.Rank getBossRankPlayer(ConfigDatabase cd, int playerId)
	{
		CommonProtocols.Rank.Builder builder = CommonProtocols.Rank.newBuilder();
		// A player who is not on the board gets no RankValue, but still gets a percentage and
		// damage, each 0 if never recorded.
		for(int i = 0; i < this.rank.size(); i++)
		{
			if(this.rank.get(i) == playerId)
				builder.setRankValue(i + 1);
		}

		Double tmp1 = this.playerHurtPercentMap.get(playerId);
		double hurtPercent = tmp1 == null ? 0 : tmp1;
		builder.setDoubleValue(hurtPercent);

		Double tmp2 = this.playerHurtValueMap.get(playerId);
		double hurtValue = tmp2 == null ? 0 : tmp2;
		builder.setDamage(hurtValue);

		return builder.build();
	}

	// 根据排名获取玩家ID
	public int getPlayerIdByRank(ConfigDatabase cd, int rankValue)
	{
		// Places are 1-based; 0, negative or past-the-end values return 0. Example: rankValue 1
		// reads rank.get(0).
		if(rankValue <= 0 || rankValue > this.rank.size())
			return 0;

		return this.rank.get(rankValue - 1);
	}
}
