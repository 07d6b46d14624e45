/*
 * Keeps one guild's members in a ConcurrentHashMap keyed by player id, together with a role-order
 * helper object. Each GuildMember records a player id, a role id and the time it last entered the
 * guild. GuildManager iterates the live map directly when broadcasting to members.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildMemberMgr
{
	private static final Logger logger = LoggerFactory.getLogger(GuildMemberMgr.class);

	/**
	 * 公会成员数据结构
	 *
	 */
	public static class GuildMember
	{
		// 持有者玩家ID
		private int playerId;

		// 公会权限ID
		private int roleId;

		// 最后进入公会的时间
		private long enterGuildTime;

		/**
		 * Creates an empty member whose fields are left for the setters to fill.
		 */
		public GuildMember()
		{
		}

		/**
		 * 创建公会后，第一时间填充的数据
		 *
		 * @param playerId
		 * @param roleId
		 */
		public void initByCreateGuild(int playerId, int roleId)
		{
			// The creator receives the given role, and the enter time is set to now.
			this.playerId = playerId;
			this.roleId = roleId;
			this.enterGuildTime = System.currentTimeMillis();
		}

		/**
		 * 加入公会后第一时间刷新的数据
		 *
		 * @param guildId
		 * @param playerId
		 */
		public void initByEnterGuild(int guildId, int playerId)
		{
			this.playerId = playerId;
			// A joining member always starts with role 0 and an enter time of now. checkConstruct
			// counts its construction wait from that time, so rejoining restarts the wait.
			this.roleId = 0;
			this.enterGuildTime = System.currentTimeMillis();
		}

		@Override
		public String toString()
		{
			// The role is printed as eight hex digits; role 5 shows as 0x00000005.
			return String.format("playerId=%d roleId=0x%08X", playerId, roleId);
		}

		public int getPlayerId()
		{
			return playerId;
		}

		public void setPlayerId(int playerId)
		{
			this.playerId = playerId;
		}

		public int getRoleId()
		{
			return roleId;
		}

		public void setRoleId(int roleId)
		{
			this.roleId = roleId;
		}

		public long getEnterGuildTime()
		{
			return enterGuildTime;
		}

		public void setEnterGuildTime(long enterGuildTime)
		{
			this.enterGuildTime = enterGuildTime;
		}

		public GuildMemberRoleOrderMgr.GuildMemberRoleOrder genNewGuildMemberRoleOrder(GuildPlayer guildPlayer)
		{
			// The values are copied into a new order entry, so later contribution changes do not
			// alter an entry that already exists.
			return new GuildMemberRoleOrderMgr.GuildMemberRoleOrder(guildPlayer.getTotalContribution(),
				this.getEnterGuildTime(), this.getPlayerId());
		}
	}

	// 会员列表
	private ConcurrentHashMap<Integer, GuildMember> playerId_members = new ConcurrentHashMap<Integer, GuildMember>();

	// 排序对象
	private GuildMemberRoleOrderMgr guildMemberRoleOrderMgr = new GuildMemberRoleOrderMgr();

	public ConcurrentHashMap<Integer, GuildMember> getPlayerId_members()
	{
		// The live map is returned, not a copy, so callers' changes act on the guild's member set
		// directly.
		return playerId_members;
	}

	public void setPlayerId_members(ConcurrentHashMap<Integer, GuildMember> playerId_members)
	{
		this.playerId_members = playerId_members;
	}

	public GuildMember getGuildMemberById(int playerId)
	{
		return this.playerId_members.get(playerId);
	}

	public void addMember(int playerId, GuildMember guildMember)
	{
		// put replaces any existing member with the same player id, so adding a duplicate keeps
		// only the latest object.
		this.playerId_members.put(playerId, guildMember);
	}

	public GuildMember removeMember(int playerId)
	{
		// Returns null when the player was not a member.
		GuildMember member = this.playerId_members.remove(playerId);
		return member;
	}

	public GuildMemberRoleOrderMgr getGuildMemberRoleOrderMgr()
	{
		return guildMemberRoleOrderMgr;
	}

	public void setGuildMemberRoleOrderMgr(GuildMemberRoleOrderMgr guildMemberRoleOrderMgr)
	{
		this.guildMemberRoleOrderMgr = guildMemberRoleOrderMgr;
	}

	/**
	 * 获得某一类公会职位的人数
	 *
	 * @param roleId
	 */
	public int getRoleCount(int roleId)
	{
		// A linear scan over all members; it returns 0 for an empty guild or a role nobody holds.
		int count = 0;

		for (Map.Entry<Integer, GuildMember> kv : this.playerId_members.entrySet())
		{
			if (kv.getValue().getRoleId() == roleId)
				count++;
		}

		return count;
	}

	public void dump()
	{
		// Output appears only when trace logging is enabled for this class.
		logger.trace("dump GuildMembers  size={}", this.playerId_members.size());

		for (Map.Entry<Integer, GuildMember> kv : this.playerId_members.entrySet())
		{
			logger.trace("playerId={} guildMember={}", kv.getKey(), kv.getValue().toString());
		}
	}

	@Override
	public String toString()
	{
		return "GuildMemberMgr [playerId_members=" + playerId_members + "]";
	}
}
