/*
 * Loads and changes guild rows through DBEasy on a JDBC connection supplied by the caller, using
 * slot queryIndex of the caller's statement and row-set arrays. selectPrivateList reads the whole
 * guild table page by page into a map by guild id and a set of lowercased names. insertGuild adds
 * a row and returns the value DBEasy reports for it. The two update methods rewrite the name or
 * the leader and return DBEasy's boolean. Unlike the other classes in this package, these methods
 * do not queue SQL and they declare SQLException.
 */
package com.jalrevex.corgi.server.gameserver.guild.db;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 针对工会功能的读写数据库的调用
 *
 */

public class RowGuild
{
	private static final Logger logger = LoggerFactory.getLogger(RowGuild.class);

	/**
	 * Fills both passed collections; a guild id that is already in the map is overwritten by the
	 * loaded row.
	 */
	public static void selectPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs,
			ConcurrentHashMap<Integer, Guild> guildId_guild, ConcurrentSkipListSet<String> guildNames) throws SQLException
	{
		long totalNum = 0;
		int startIndex = 0;
		// Page size for each LIMIT query.
		int wantNum = 5000;

		while (true)
		{
			// LIMIT offset,count fetches one page at a time; startIndex moves forward by wantNum
			// after each non-empty page.
			String sql = "SELECT * FROM guild" + " LIMIT " + startIndex + "," + wantNum;

			// The previous statement in this slot is closed before the slot is reused, and the
			// previous row set likewise through closeRowSet.
			if (vps[queryIndex] != null)
				vps[queryIndex].close();
			vps[queryIndex] = con.prepareStatement(sql);

			DBEasy.closeRowSet(vrs, queryIndex);
			vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);

			// A null row set ends loading with whatever has been read so far.
			if (vrs[queryIndex] != null)
			{
				CachedRowSet rs = vrs[queryIndex];
				int curLoadNum = 0;

				while (rs.next())
				{
					++curLoadNum;
					// curLoadNum counts rows on this page only, while totalNum keeps the running
					// count for the log.
					++totalNum;

					int guildId = rs.getInt("guild_id");
					Guild guild = new Guild();

					guild.setGuildId(guildId);
					guild.setGuildName(rs.getString("guild_name"));
					guild.setGuildLeaderId(rs.getInt("guild_leader_id"));
					guild.setGuildLevel(rs.getInt("guild_level"));
					guild.setGuildCreateTime(ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), rs.getString("guild_create_time")));
					guild.setGuildAnnouncement(rs.getString("guild_announcement"));
					guild.setGuildDeclaration(rs.getString("guild_declaration"));
					guild.setGuildConstruct(rs.getInt("guild_construct"));
					guild.setGuildConstructTime(ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), rs.getString("guild_construct_time")));
					guild.setGuildAllowAutoEnter(rs.getInt("guild_allow_auto_enter") != 0);

					// Parses the blob that GuildDB.updateGuildPublicShop and insertGuild write
					// from toBytes.
					guild.getGuildPublicShop().fromBytes(rs.getBytes("guild_public_shop"));

					// The stored text is parsed together with the current time taken at load.
					guild.getGuildActiveList().fromDBString(System.currentTimeMillis(), rs.getString("guild_active_list"));

					guild.setGuildAccomplishConstructCount(rs.getInt("guild_accomplish_construct_count"));
					guild.setGuildConstructLastRefreshTime(ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(),
							rs.getString("guild_construct_last_refresh_time")));
					// Names are kept lowercased: a guild name is unique whatever its case.
					guildNames.add(rs.getString("guild_name").toLowerCase());
					guildId_guild.put(guildId, guild);
				}
				logger.debug("===server Guild step=== loading...total={}", totalNum);
				// Loading stops only after a page returns no rows, so a short last page still
				// costs one more query: for 12000 rows, offsets 0, 5000 and 10000 load 5000, 5000
				// and 2000, and offset 15000 loads 0 and ends with total=12000.
				if (curLoadNum == 0)
				{
					logger.debug("===server Guild step=== total={}", totalNum);
					break;
				}

				startIndex += wantNum;
			}
			else
			{
				logger.debug("===server Guild step=== total={}", totalNum);
				break;
			}
		}
	}

	public static int insertGuild(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, Guild guild) throws SQLException
	{
		String sql = "INSERT INTO `guild` (guild_name,guild_leader_id,guild_level,guild_create_time,"
				+ "guild_announcement,guild_declaration,guild_construct,guild_construct_time,guild_allow_auto_enter,guild_public_shop) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// guild_id is not in the column list; RETURN_GENERATED_KEYS lets the key created for the
		// new row be reported back.
		vps[queryIndex] = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

		// The order must match the ten placeholders: times become zone strings, the flag becomes 1
		// or 0, and the shop is bound as raw bytes rather than hex text.
		Object[] objList =
		{
				guild.getGuildName(),
				guild.getGuildLeaderId(),
				guild.getGuildLevel(),
				ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), guild.getGuildCreateTime(), 1),
				guild.getGuildAnnouncement(),
				guild.getGuildDeclaration(),
				guild.getGuildConstruct(),
				ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(), guild.getGuildConstructTime(), 1),
				guild.isGuildAllowAutoEnter() ? 1 : 0,
				guild.getGuildPublicShop().toBytes()
		};

		// DBEasy's returned int is passed back as the new guild id; the Guild object itself is not
		// given that id here.
		int lastInsertGuildId = DBEasy.doPrivateUpdateReturnValue(vps[queryIndex], sql, objList);
		return lastInsertGuildId;
	}

	public static boolean updateGuildName(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String guildName, int guildId) throws SQLException
	{
		// The name is bound as a parameter, so it goes to the database without manual escaping.
		String sql = "UPDATE guild SET guild_name = ? WHERE guild_id = ?";
		vps[queryIndex] = con.prepareStatement(sql);
		boolean ret = DBEasy.doPrivateUpdate(vps[queryIndex], sql, new Object[] { guildName, guildId });
		return ret;
	}

	public static boolean updateGuildLeaderId(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int leaderId, int guildId) throws SQLException
	{
		// Both values are ints formatted into the text, so no parameters are passed to
		// doPrivateUpdate.
		String sql = String.format("UPDATE guild SET guild_leader_id = %d WHERE guild_id = %d",
				leaderId, guildId);
		vps[queryIndex] = con.prepareStatement(sql);
		boolean ret = DBEasy.doPrivateUpdate(vps[queryIndex], sql, null);
		return ret;
	}

}
