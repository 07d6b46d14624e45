/*
 * Runs the database writes for creating a guild as one InterfaceTransact: insert the guild row,
 * insert its leader member, then update the leader's player row. Each step's success gates the
 * next. The generated guild id and a result code stay on the object for the caller to read after
 * doProc.
 */
package com.jalrevex.corgi.server.gameserver.guild.db;

import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayer;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoTransact_CreateGuild implements InterfaceTransact
{
	@Override
	public String getName()
	{
		return this.getClass().getSimpleName();
	}

	private static final Logger logger = LoggerFactory.getLogger(DoTransact_CreateGuild.class);

	private int playerId = 0;
	private Guild guild = null;
	private GuildPlayer guildPlayer = null;
	private GuildMemberMgr.GuildMember guildMemberLeader = null;

	private int guildId = 0;

	/**
	 * -1 means failed or not run, 1 means all three steps succeeded.
	 */
	private int result = -1;

	public int getResult()
	{
		return result;
	}

	public void setResult(int result)
	{
		this.result = result;
	}

	public int getGuildId()
	{
		return guildId;
	}

	public void setGuildId(int guildId)
	{
		this.guildId = guildId;
	}

	public DoTransact_CreateGuild(int playerId, Guild guild, GuildPlayer guildPlayer,
			GuildMemberMgr.GuildMember guildMemberLeader)
	{
		this.playerId = playerId;
		this.guild = guild;
		this.guildPlayer = guildPlayer;
		this.guildMemberLeader = guildMemberLeader;
	}

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{
		// Reset first so a failed re-run cannot leave an earlier success visible.
		setResult(-1);

		int queryIndex = -1;

		++queryIndex;
		// The id returned here is the new guild's id and is passed to the member insert; a value
		// of 0 or less stops the transaction with result -1.
		guildId = RowGuild.insertGuild(queryIndex, con, vps, vrs, guild);
		if (guildId <= 0)
		{
			return;
		}

		++queryIndex;
		// queryIndex gives each step its own slot in the vps/vrs arrays: 0, 1 and 2 in order.
		boolean ret = RowGuildMember.insertGuildLeaderMember(queryIndex, con, vps, vrs, guildId, guild,
				guildMemberLeader);
		if (!ret)
		{
			return;
		}

		++queryIndex;
		ret = RowGuildPlayer.updateGuildLeaderPlayer(queryIndex, con, vps, vrs, playerId, guildPlayer);
		if (!ret)
		{
			return;
		}

		// Reached only when the insert produced an id above 0 and both later calls returned true.
		setResult(1);
	}
}
