/*
 * A transaction step built with the new name and the guild id. The caller runs doProc on a
 * connection, then reads getResult.
 */
package com.jalrevex.corgi.server.gameserver.guild.db;

import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Renames a guild; result is 1 when the guild row was changed, else -1.
 */
public class DoTransact_Change_GuildName implements InterfaceTransact
{
	@Override
	public String getName()
	{
		return this.getClass().getSimpleName();
	}

	private String guildName;
	private int guildId;

	private int result = -1;

	public int getResult()
	{
		return result;
	}

	public DoTransact_Change_GuildName(String guildName, int guildId)
	{
		this.guildName = guildName;
		this.guildId = guildId;
	}

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{
		// Reset first so a repeated run never reports an earlier success; an SQLException from the
		// update leaves it at -1.
		result = -1;
		// Uses slot 0 of the statement and row set arrays.
		if (RowGuild.updateGuildName(0, con, vps, vrs, guildName, guildId))
		{
			result = 1;
		}
	}
}
