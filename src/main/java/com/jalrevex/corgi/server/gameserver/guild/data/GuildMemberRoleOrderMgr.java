/*
 * Recomputes guild member roles, at most once per 10-second window per instance, by ranking
 * members whose role is auto-sorted. resort gives the leader the passed leader role, leaves
 * members with non-auto-sort roles alone and clears the rest to role 0. Members whose player node
 * is in memory are then ranked by GuildMemberRoleOrderComparator. Auto-sort quotas from the guild
 * level config are filled top-down in config order, and the remaining ranked members get the last
 * configured role. lastRefreshTimeMS is the only state kept between calls.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildConfig;

import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildMemberRoleOrderMgr
{
	
	private static final Logger logger = LoggerFactory.getLogger(GuildMemberRoleOrderMgr.class);
	
	/**
	 * Holds the three ranking keys of one member; newCopy builds a separate object with the same
	 * field values.
	 */
	public static class GuildMemberRoleOrder
	{
		private int totalContribution;
		private long enterGuildTime;
		private int playerId;
		
		public int getTotalContribution()
		{
			return totalContribution;
		}
		
		public void setTotalContribution(int totalContribution)
		{
			this.totalContribution = totalContribution;
		}
		
		public long getEnterGuildTime()
		{
			return enterGuildTime;
		}
		
		public void setEnterGuildTime(long enterGuildTime)
		{
			this.enterGuildTime = enterGuildTime;
		}
		
		public int getPlayerId()
		{
			return playerId;
		}
		
		public void setPlayerId(int playerId)
		{
			this.playerId = playerId;
		}
		
		public GuildMemberRoleOrder(int totalContribution, long enterGuildTime, int playerId)
		{
			this.totalContribution = totalContribution;
			this.enterGuildTime = enterGuildTime;
			this.playerId = playerId;
		}
		
		public static GuildMemberRoleOrder newCopy(GuildMemberRoleOrder normal)
		{
			GuildMemberRoleOrder copy = new GuildMemberRoleOrder(normal.getTotalContribution(), normal.getEnterGuildTime(), normal.getPlayerId());
			return copy;
		}
		
		@Override
		public String toString()
		{
			return "GuildMemberRoleOrder [totalContribution=" + totalContribution + ", enterGuildTime=" + enterGuildTime + ", playerId=" + playerId + "]";
		}
		
	};
	
	private long lastRefreshTimeMS = 0;
	
	/**
	 * Window length in seconds; resort multiplies it by 1000 to compare against millisecond times.
	 */
	public static final long dSecond = 10;      // 10 second
	
	public static class GuildMemberRoleOrderComparator implements Comparator<GuildMemberRoleOrder>
	{
		@Override
		public int compare(GuildMemberRoleOrder kv1, GuildMemberRoleOrder kv2)
		{
			if (kv1.getTotalContribution() != kv2.getTotalContribution())
			{
				// A higher total contribution sorts first, so the best contributors take the
				// earliest quota slots.
				return kv2.getTotalContribution() - kv1.getTotalContribution();
			}
			else if (kv1.getEnterGuildTime() != kv2.getEnterGuildTime())
			{
				// On equal contribution, the earlier guild entry time ranks higher, and player id
				// breaks any remaining tie.
				int cmp = Long.compare(kv1.getEnterGuildTime(), kv2.getEnterGuildTime());
				return cmp;
			}
			else if (kv1.getPlayerId() != kv2.getPlayerId())
			{
				return kv1.getPlayerId() - kv2.getPlayerId();
			}
			return 0;
		}
	};
	
	/*
	 * 重新计算role顺序
	 * 并且间隔大于一個刷新周期
	 */
	public void resort(long nowMS, Guild guild, ConfigDatabase cd, int leaderRoleId)
	{
		
		long dTimeMS = nowMS - lastRefreshTimeMS;
		// Runs when nowMS is 0 or the gap exceeds 10000 ms in either direction: with last 50000,
		// now 58000 is skipped, while 61000 (or 39000, a clock moving back) runs.
		if (nowMS == 0 || dTimeMS > dSecond * 1000 || dTimeMS < -dSecond * 1000)
		{
			lastRefreshTimeMS = nowMS;
			
			ArrayList<GuildMemberRoleOrder> members = new ArrayList<>();
			
			GuildConfig.GuildLevel levelCfg = GuildUtil.getGuildLevelConfig(cd, guild.getGuildLevel());
			
			// Insertion order follows the level's role limit list, which decides which role
			// receives the highest-ranked members.
			LinkedHashMap<Integer, Integer> mapLimit = new LinkedHashMap<>();	// roleId-num
			
			for (int i = 0; i < levelCfg.Get_RoleLimitsCount(); i++)
			{
				GuildConfig.Role role = cd.get_GuildConfig().GetRoleByRoleId(levelCfg.Get_RoleLimitsByIndex(i).get_RoleId());
				if (role != null && role.get_AutoSort())
				{
					mapLimit.put(levelCfg.Get_RoleLimitsByIndex(i).get_RoleId(), levelCfg.Get_RoleLimitsByIndex(i).get_CountLimit());
				}
			}
			
			int roleCount = cd.get_GuildConfig().Get_RolesCount();
			// The last role in the config list is given to ranked members beyond all quotas.
			int roleDefault = cd.get_GuildConfig().Get_RolesByIndex(roleCount - 1).get_Id();
			
			// collect auto-sorted members online and reset their roles
			for (Map.Entry<Integer, GuildMemberMgr.GuildMember> kv : guild.getGuildMemberMgr().getPlayerId_members().entrySet())
			{
				int playerId = kv.getKey();
				GuildMemberMgr.GuildMember member = kv.getValue();
				
				if (playerId == guild.getGuildLeaderId())
				{
					member.setRoleId(leaderRoleId);
				}
				else
				{
					
					GuildConfig.Role role = cd.get_GuildConfig().GetRoleByRoleId(member.getRoleId());
					if ((role != null) && (!role.get_AutoSort()))
					{
						continue;
					}
					else
					{
						// Members not found in memory are not ranked, so they remain at role 0
						// after this pass.
						member.setRoleId(0);		// temp role: 0
						PlayerNode playerNode = ServerDataGS.playerManager.getMemoryPlayerNode(playerId);
						if (playerNode != null)
						{
							members.add(member.genNewGuildMemberRoleOrder(playerNode.getGamePlayer().getGuildPlayer()));
						}
					}
				}
			}
			
			Collections.sort(members, new GuildMemberRoleOrderComparator());
			
			int tempCount = 0;
			for (Map.Entry<Integer, Integer> entry : mapLimit.entrySet())
			{
				int limitCount = entry.getValue();
				int roleId = entry.getKey();
				// Quotas fill consecutive ranks: with limits A=1 and B=2 and five ranked members,
				// rank 0 gets A, ranks 1–2 get B, and ranks 3–4 get the default.
				for (int i = tempCount; i < members.size() && i < (limitCount + tempCount); i++)
				{
					int playerId = members.get(i).getPlayerId();
					guild.getGuildMemberMgr().getPlayerId_members().get(playerId).setRoleId(roleId);
				}
				// Advances by the full quota even when there are fewer members, so later roles may
				// get none.
				tempCount += limitCount;
			}
			
			for (int i = tempCount; i < members.size(); i++)
			{
				int playerId = members.get(i).getPlayerId();
				guild.getGuildMemberMgr().getPlayerId_members().get(playerId).setRoleId(roleDefault);
			}
			
			return;
		}
	}
}
