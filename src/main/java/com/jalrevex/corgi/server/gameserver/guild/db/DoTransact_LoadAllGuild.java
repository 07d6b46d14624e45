/*
 * Loads every guild and its related records from the database into caller-supplied collections in
 * one transaction. Guild rows are read first, filling the id map and the name set; the apply,
 * chat, member, message, news and guild stage readers then receive that same map. The collections
 * are filled in place, so the caller reads results from its own references.
 */
package com.jalrevex.corgi.server.gameserver.guild.db;

import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guildstage.db.RowGuildStageAll;
import com.jalrevex.corgi.server.gameserver.guildstage.db.RowGuildStageGuild;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoTransact_LoadAllGuild implements InterfaceTransact
{
	@Override
	public String getName()
	{
		return this.getClass().getSimpleName();
	}

	private static final Logger logger = LoggerFactory.getLogger(DoTransact_LoadAllGuild.class);

	/**
	 * The initial values are replaced in the constructor by the caller's collections.
	 */
	ConcurrentHashMap<Integer, Guild> guildId_guild = new ConcurrentHashMap<Integer, Guild>();
	ConcurrentSkipListSet<String> guildNames = new ConcurrentSkipListSet<String>();
	ArrayList<Integer> idxs = new ArrayList<Integer>();
	ConcurrentHashMap<Integer, PlayerNode> players = null;

	private int result = -1;

	public int getResult()
	{
		return result;
	}

	public void setResult(int result)
	{
		this.result = result;
	}

	public DoTransact_LoadAllGuild(ConcurrentHashMap<Integer, Guild> guildId_guild,
			ConcurrentSkipListSet<String> guildNames, ArrayList<Integer> idxs,
			ConcurrentHashMap<Integer, PlayerNode> players)
	{
		this.guildId_guild = guildId_guild;
		this.guildNames = guildNames;
		this.idxs = idxs;
		this.players = players;
	}

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{
		setResult(-1);
		int queryIndex = -1;

		++queryIndex;
		// Guild rows are read first; every later reader is handed the same guildId_guild map.
		RowGuild.selectPrivateList(queryIndex, con, vps, vrs, guildId_guild, guildNames);

		++queryIndex;
		RowGuildApply.selectPrivateList(queryIndex, con, vps, vrs, guildId_guild);

		++queryIndex;
		RowGuildChat.selectPrivateList(queryIndex, con, vps, vrs, guildId_guild);

		++queryIndex;
		RowGuildMember.selectPrivateList(queryIndex, con, vps, vrs, guildId_guild);

		++queryIndex;
		RowGuildMsg.selectPrivateList(queryIndex, con, vps, vrs, guildId_guild);

		++queryIndex;
		RowGuildNews.selectPrivateList(queryIndex, con, vps, vrs, guildId_guild);

		// The two guild stage readers are passed the same queryIndex as the news reader.
		RowGuildStageGuild.selectPrivate(queryIndex, con, vps, vrs, guildId_guild);

		RowGuildStageAll.selectPrivate(queryIndex, con, vps, vrs);

		// Set to 1 whenever every reader returns without throwing SQLException; their return
		// values are not checked.
		setResult(1);
	}
}
