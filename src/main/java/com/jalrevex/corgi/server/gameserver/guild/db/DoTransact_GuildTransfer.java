/*
 * Moves guild leadership inside one transaction: set the old leader's member role, point the
 * guild's leader id at the new leader, then set the new leader's member role. Each step runs only
 * if the previous one returned true, and result becomes 1 only when all three do.
 */
package com.jalrevex.corgi.server.gameserver.guild.db;

import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoTransact_GuildTransfer implements InterfaceTransact
{
	@Override
	public String getName()
	{
		return this.getClass().getSimpleName();
	}

	private static final Logger logger = LoggerFactory.getLogger(DoTransact_GuildTransfer.class);

	int oldLeaderPlayerId;
	int oldPlayerNewRoleId;
	int newLeaderPlayerId;
	int guildId;
	int newLeaderRoleId;

	private int result = -1;

	public int getResult()
	{
		return result;
	}

	public void setResult(int result)
	{
		this.result = result;
	}

	public DoTransact_GuildTransfer(int oldLeaderPlayerId, int oldPlayerNewRoleId, int newLeaderPlayerId, int guildId,
			int newLeaderRoleId)
	{
		this.oldLeaderPlayerId = oldLeaderPlayerId;
		this.oldPlayerNewRoleId = oldPlayerNewRoleId;
		this.newLeaderPlayerId = newLeaderPlayerId;
		this.guildId = guildId;
		this.newLeaderRoleId = newLeaderRoleId;
	}

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{
		setResult(-1);
		int queryIndex = -1;

		++queryIndex;
		// The old leader's role is changed first; if this fails, nothing else runs and result
		// stays -1.
		boolean ret = RowGuildMember.updateGuildMemberRoleId(queryIndex, con, vps, vrs, oldLeaderPlayerId,
				oldPlayerNewRoleId);
		if (ret)
		{
			++queryIndex;
			// queryIndex is advanced only for a step that runs, so the slots used are 0, 1, 2 in
			// order.
			ret = RowGuild.updateGuildLeaderId(queryIndex, con, vps, vrs, newLeaderPlayerId, guildId);
		}
		if (ret)
		{
			++queryIndex;
			ret = RowGuildMember.updateGuildMemberRoleId(queryIndex, con, vps, vrs, newLeaderPlayerId, newLeaderRoleId);
		}

		// ret is true here only when all three updates returned true.
		if (ret)
		{
			setResult(1);
		}
	}
}
