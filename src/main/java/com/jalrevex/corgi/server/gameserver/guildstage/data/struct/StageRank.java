/*
 * Keeps a points leaderboard: id_Points holds each id's running total, and ranks holds ids ordered
 * from highest to lowest total, capped at MAXSIZE entries. minPoint caches the total of the last
 * ranked id. Points enter through addExplorePoint or addGuildPoint, which update the total and
 * re-insert the id at its new position. The getRankPros methods turn the head of ranks into Rank
 * messages, and the send methods walk ranks to mail rewards looked up by 1-based rank. Every id in
 * ranks needs an entry in id_Points, because those lookups unbox the map value directly.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.data.struct;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildStageConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.danhome.util.Alchemy.AlchemyUtil;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailGuildUtil;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageMsgUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class StageRank
{
	// 公会闯关类活动通用排名相关规则
	private static final long MAXSIZE = 10000;
	/**
	 * Ids ordered by points, highest first; an id only goes ahead of a strictly lower total, so on
	 * a tie the id already placed stays ahead.
	 */
	private ArrayList<Integer> ranks = new ArrayList<Integer>();
	private ConcurrentHashMap<Integer, Integer> id_Points = new ConcurrentHashMap<Integer, Integer>();
	private int week;
	/**
	 * Total of the last id in ranks, set after each re-rank; the add methods only compare against
	 * it once the list is full.
	 */
	private int minPoint;
	
	// 上一次刷新时间
	private long lastRefreshTime;

	public StageRank()
	{
	}

	// 增加探索排行榜数据点
	public synchronized void addExplorePoint(int id, int addValue)
	{
		// The do/while(false) block lets break jump to the end, so a zero or negative addValue
		// changes nothing.
		do
		{
			if (addValue <= 0)
			{
				break;
			}
			// An id with no entry starts from 0, so its first call stores addValue itself.
			int point = id_Points.get(id) == null ? 0 : id_Points.get(id);
			point += addValue;
			id_Points.put(id, point);
			// 是否需要判断重新排名
			boolean change = true;
			// With MAXSIZE ids already ranked, a total not above minPoint could not displace the
			// last entry, so the order is left alone; the new total is still kept in id_Points.
			if (ranks.size() >= MAXSIZE && point <= getMinPoint())
			{
				change = false;
			}
			if (change == true)
			{
				// Integer.valueOf makes this remove the element equal to id, not the element at
				// position id.
				ranks.remove(Integer.valueOf(id));
				boolean isInsert = false;
				// Linear scan for the first entry with a strictly lower total. Example: ranks
				// A=50, B=30, C=30; D reaching 40 is inserted at index 1 before B, while D
				// reaching 30 passes A, B and C and is appended last.
				for (int i = 0; i < ranks.size(); i++)
				{
					int playerId = ranks.get(i);
					int explorePoint = id_Points.get(playerId);
					if (point > explorePoint)
					{
						isInsert = true;
						ranks.add(i, id);
						break;
					}
				}
				
				if (!isInsert)
				{
					ranks.add(id);
				}
				
				// Only a newly added id can push the list past MAXSIZE; the lowest entry drops
				// off, but its total stays in id_Points.
				if (ranks.size() > MAXSIZE)
				{
					ranks.remove(ranks.size() - 1);
				}
				
				setMinPoint(id_Points.get(ranks.get(ranks.size() - 1)));
			}
		}
		while (false);
	}
	
	// 公会进度排行榜直接加值
	public void addGuildPoint(int id, int addValue)
	{
		// Same update and ordered re-insertion as addExplorePoint, step for step.
		do
		{
			if (addValue <= 0)
			{
				break;
			}
			int point = id_Points.get(id) == null ? 0 : id_Points.get(id);
			point += addValue;
			id_Points.put(id, point);
			// 是否需要判断重新排名
			boolean change = true;
			if (ranks.size() >= MAXSIZE && point <= getMinPoint())
			{
				change = false;
			}
			if (change == true)
			{
				ranks.remove(Integer.valueOf(id));
				boolean isInsert = false;
				for (int i = 0; i < ranks.size(); i++)
				{
					int playerId = ranks.get(i);
					int explorePoint = id_Points.get(playerId);
					if (point > explorePoint)
					{
						isInsert = true;
						ranks.add(i, id);
						break;
					}
				}
				
				if (!isInsert)
				{
					ranks.add(id);
				}
				
				if (ranks.size() > MAXSIZE)
				{
					ranks.remove(ranks.size() - 1);
				}
				
				setMinPoint(id_Points.get(ranks.get(ranks.size() - 1)));
			}
		}
		while (false);
	}

	/**
	 * Builds at most maxSize Rank messages from the head of ranks, each with its 1-based rank and
	 * total. The name is set only for players returned by getMemoryPlayerNode, and at most the
	 * first reward stored for that rank is shown.
	 */
	public List<CommonProtocols.Rank> getLastRankPros(ConfigDatabase cd, int maxSize, ConcurrentHashMap<Integer, Vector<CommonProtocols.ShowReward>> rankShowRewards)
	{
		// 上期排行榜，奖励为单个
		List<CommonProtocols.Rank> list = new ArrayList<CommonProtocols.Rank>();
		for (int i = 0; i < ranks.size() && i < maxSize; i++)
		{
			CommonProtocols.Rank.Builder rankBuilder = CommonProtocols.Rank.newBuilder();
			int playerId = ranks.get(i);
			int rank = i + 1;
			int point = id_Points.get(playerId);
			// 排行
			rankBuilder.setRankValue(rank);
			// 用来显示积分
			rankBuilder.setIntValue(point);
			PlayerNode playerNode = ServerDataGS.playerManager.getMemoryPlayerNode(playerId);
			if (playerNode != null)
			{
				rankBuilder.setName(playerNode.getGamePlayer().getFixName());
			}
			if (rankShowRewards != null)
			{
				// Keys are 1-based ranks, the same shape of map that sendExploreRankReward
				// returns.
				Vector<CommonProtocols.ShowReward> showRewards = rankShowRewards.get(rank);
				if (showRewards != null && showRewards.size() > 0)
				{
					rankBuilder.setShowReward(showRewards.get(0));
				}
			}
			list.add(rankBuilder.build());
		}
		return list;
	}
	
	// type为1时按玩家取名字，为2时按公会取名字
	public List<CommonProtocols.Rank> getRankPros(int type, ConfigDatabase cd, int maxSize, GuildStageConfig.RankRewardInfo ranRewardInfoCfg)
	{
		// 奖励按排名从配置生成
		List<CommonProtocols.Rank> list = new ArrayList<CommonProtocols.Rank>();
		for (int i = 0; i < ranks.size() && i < maxSize; i++)
		{
			CommonProtocols.Rank.Builder rankBuilder = CommonProtocols.Rank.newBuilder();
			int id = ranks.get(i);
			int rank = i + 1;
			int point = id_Points.get(id);
			// 排行
			rankBuilder.setRankValue(rank);
			// 用来显示积分
			rankBuilder.setIntValue(point);
			// Ids are read as player ids for type 1 and as guild ids for type 2; any other type
			// leaves the name unset.
			if (type == 1)
			{
				PlayerNode playerNode = ServerDataGS.playerManager.getMemoryPlayerNode(id);
				if (playerNode != null)
				{
					rankBuilder.setName(playerNode.getGamePlayer().getFixName());
				}
			}
			else if (type == 2)
			{
				Guild guild = GuildMgr.getInstance().getGuildByGuildId(id);
				if (guild != null)
				{
					rankBuilder.setName(guild.getGuildName());
				}
			}
			if (ranRewardInfoCfg != null)
			{
				// The reward is looked up in the config by rank; a rank with no config entry gets
				// no reward field.
				GuildStageConfig.RankReward rankRewardCfg = ranRewardInfoCfg.GetRankRewardByRank(rank);
				if (rankRewardCfg != null)
				{
					rankBuilder.setShowReward(AlchemyUtil.GenShowReward(cd, rankRewardCfg.get_Reward()));
				}
			}
			list.add(rankBuilder.build());
		}
		return list;
	}
	
	// 发送探索排行榜奖励
	public ConcurrentHashMap<Integer, Vector<CommonProtocols.ShowReward>> sendExploreRankReward(ConfigDatabase cd,
			GuildStageConfig.RankRewardInfo ranRewardInfoCfg, Guild guild)
	{
		// Collects, by rank, the rewards actually mailed, in the shape getLastRankPros reads back.
		ConcurrentHashMap<Integer, Vector<CommonProtocols.ShowReward>> rankShowRewards = new ConcurrentHashMap<>();
		for (int i = 0; i < ranks.size(); i++)
		{
			int rank = i + 1;
			if (ranRewardInfoCfg != null)
			{
				GuildStageConfig.RankReward rankRewardCfg = ranRewardInfoCfg.GetRankRewardByRank(rank);
				if (rankRewardCfg == null)
				{
					continue;
				}
				int rankPlayerId = ranks.get(i);
				// A ranked id that is no longer a member of this guild gets nothing, and its
				// reward is not passed down to the next rank.
				if (guild.getGuildMemberMgr().getGuildMemberById(rankPlayerId) != null)
				{
					Reward reward = new Reward().fromClientServerCommon(rankRewardCfg.get_Reward());
					String fmt = cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Guild_ExploreRankReward");
					fmt = String.format(fmt, rank, reward.genRewardNameStr(cd));
					EmailGuildUtil.sendPlayerEmail(rankPlayerId, fmt, reward);
					StageMsgUtil.personExploreRankRewardMsg(cd, rankPlayerId, reward, rank);
					rankShowRewards.put(rank, reward.genShowRewardList(cd));
				}
			}
		}
		// 给未上榜的成员发邮件
		ConcurrentHashMap<Integer, GuildMemberMgr.GuildMember> members = guild.getGuildMemberMgr().getPlayerId_members();
		for (Map.Entry<Integer, GuildMemberMgr.GuildMember> entry : members.entrySet())
		{
			int playerId = entry.getKey();
			// Every ranked member is skipped here, even one whose rank had no config entry or
			// whose config was null, so such a member receives neither mail.
			if (ranks.contains(playerId))
			{
				continue;
			}
			String fmt = cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Guild_ExploreRankNoReward");
			EmailGuildUtil.sendPlayerEmail(playerId, fmt, null);
		}
		return rankShowRewards;
	}
	
	// 发送速度排行榜奖励
	public void sendSpeedRankReward(ConfigDatabase cd, GuildStageConfig.RankRewardInfo ranRewardInfoCfg)
	{
		// Here ranks hold guild ids. Each rewarded guild's reward is mailed only to members who
		// appear in the player ids of at least one of its map infos.
		for (int i = 0; i < ranks.size(); i++)
		{
			int rank = i + 1;
			if (ranRewardInfoCfg != null)
			{
				GuildStageConfig.RankReward rankRewardCfg = ranRewardInfoCfg.GetRankRewardByRank(rank);
				if (rankRewardCfg == null)
				{
					continue;
				}
				Reward reward = new Reward().fromClientServerCommon(rankRewardCfg.get_Reward());
				Guild guild = GuildMgr.getInstance().getGuildByGuildId(ranks.get(i));
				if (guild == null)
				{
					continue;
				}
				
				// 获取所有参与地图的玩家
				HashSet<Integer> playerIds = new HashSet<Integer>();
				for (Map.Entry<Integer, MapInfo> entry : guild.getGuildStageMgr().getMapInfoMaps().entrySet())
				{
					playerIds.addAll(entry.getValue().getPlayerIds());
				}
				ConcurrentHashMap<Integer, GuildMemberMgr.GuildMember> members = guild.getGuildMemberMgr().getPlayerId_members();
				for (Map.Entry<Integer, GuildMemberMgr.GuildMember> entry : members.entrySet())
				{
					int playerId = entry.getKey();
					if (playerIds.contains(playerId))
					{
						String fmt = cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Guild_SpeedRankReward");
						fmt = String.format(fmt, rank, reward.genRewardNameStr(cd));
						EmailGuildUtil.sendPlayerEmail(playerId, fmt, reward);
					}
				}
				// The guild-wide message is sent once per rewarded guild, after the member mails.
				StageMsgUtil.guildSpeedRankMsg(cd, guild.getGuildStageMgr(), reward, rank);
			}
		}
	}
	
	// 清空排行榜信息
	public void clear()
	{
		// Points, order and minPoint are reset together so the full-list check in the add methods
		// starts over; week and lastRefreshTime keep their values.
		id_Points.clear();
		ranks.clear();
		setMinPoint(0);
	}
	
	public int getPointById(int id)
	{
		Integer point = id_Points.get(id);
		if (point == null)
		{
			return 0;
		}
		else
		{
			return point;
		}
	}
	
	public int getRankById(int id)
	{
		// Returns the 1-based position, or 0 when the id is not ranked. The cast makes indexOf
		// search by value; for example, ranks [7, 3] gives 2 for id 3.
		if (ranks.contains(id))
		{
			return ranks.indexOf((Integer) id) + 1;
		}
		else
		{
			return 0;
		}
	}
	
	public int getMinPoint()
	{
		return minPoint;
	}

	public void setMinPoint(int minPoint)
	{
		this.minPoint = minPoint;
	}

	/**
	 * Returns the list itself, not a copy; RowGuildStageAll appends loaded ids to it directly.
	 */
	public ArrayList<Integer> getRanks()
	{
		return ranks;
	}

	public void setRanks(ArrayList<Integer> ranks)
	{
		// Replaces the reference outright; the new list must only hold ids that have totals in
		// id_Points.
		this.ranks = ranks;
	}

	public ConcurrentHashMap<Integer, Integer> getId_Points()
	{
		return id_Points;
	}


	public void setId_Points(ConcurrentHashMap<Integer, Integer> id_Points)
	{
		this.id_Points = id_Points;
	}

	
	public int getWeek()
	{
		return week;
	}

	public void setWeek(int week)
	{
		this.week = week;
	}

	public long getLastRefreshTime()
	{
		return lastRefreshTime;
	}

	public void setLastRefreshTime(long lastRefreshTime)
	{
		this.lastRefreshTime = lastRefreshTime;
	}

}
