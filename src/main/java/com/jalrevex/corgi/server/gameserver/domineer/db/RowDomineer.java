/*
 * Loads a player's domineer records from the database into a fresh DomineerData and installs it on
 * the player's info. The row's domineer_info blob is parsed as a DomineerInfo protobuf, and each
 * entry becomes a Domineer keyed by its guid, carrying its level and two pipe-separated id lists.
 * The prepared statement and row set are stored in the caller's arrays at queryIndex.
 */
package com.jalrevex.corgi.server.gameserver.domineer.db;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.domineer.data.Domineer;
import com.jalrevex.corgi.server.gameserver.domineer.data.DomineerData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowDomineer
{
	private static final Logger	logger	= LoggerFactory.getLogger(RowDomineer.class);

	public static void selectPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		String sql = "select domineer_info from domineer where player_id=? limit 1";
		vps[queryIndex] = con.prepareStatement(sql);
		// The slot's previous row set is closed before it is replaced.
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		// Created up front so a player with no row, a null blob or no valid entries still gets an
		// empty container.
		DomineerData domineerData = new DomineerData();
		
		// With limit 1, at most one row is read.
		if (vrs[queryIndex] != null && vrs[queryIndex].next())
		{
			byte[] domineerInfo = vrs[queryIndex].getBytes("domineer_info");
			if (null != domineerInfo)
			{
				DBProtocolsForServer.DomineerInfo.Builder builder = DBProtocolsForServer.DomineerInfo.newBuilder();
				try
				{
					builder.mergeFrom(domineerInfo);
				}
				catch (InvalidProtocolBufferException e1)
				{
					// A malformed blob is only logged at debug level, and loading goes on with the
					// builder's contents.
					logger.debug(ExceptionUtils.getStackTrace(e1));
				}
				DBProtocolsForServer.DomineerInfo domineerResult = builder.build();
				for (DBProtocolsForServer.DomineerDb domineerDb : domineerResult.getDomineerDatasList())
				{
					Guid guid = Guid.genNewGuid(domineerDb.getGuid());
					// Entries whose guid cannot be rebuilt are skipped.
					if(null == guid)
					{
						continue;
					}
					Domineer domineer = new Domineer(guid);
					domineer.setLevel(domineerDb.getLevel());
					
					String domineers = domineerDb.getDomineers();
					if (null != domineers && !domineers.equals(""))
					{
						// Example: "3|7|x|0" adds 3 and 7; "x" fails to parse and is logged, and
						// both it and "0" leave the id at 0 and are dropped, so 0 never appears as
						// an id.
						String[] domineers_temp = domineers.split("\\|");
						for (int i = 0; i < domineers_temp.length; i++)
						{
							int domineerId = 0;
							try
							{
								domineerId = Integer.parseInt(domineers_temp[i]);
							}
							catch (Exception e)
							{
								logger.error("Integer.parseInt() Exception");
							}
							
							if(domineerId != 0)
							{
								domineer.getDomineers().add(domineerId);
							}
						}
					}
					
					String unsave_domineers = domineerDb.getUnsaveDomineers();
					if (null != unsave_domineers && !unsave_domineers.equals(""))
					{
						// Unsaved ids follow the same parsing and zero-skipping rules but go into
						// a separate list.
						String[] unsave_domineers_temp = unsave_domineers.split("\\|");
						for (int i = 0; i < unsave_domineers_temp.length; i++)
						{
							int domineerId = 0;
							try
							{
								domineerId = Integer.parseInt(unsave_domineers_temp[i]);
							}
							catch (Exception e)
							{
								logger.error("Integer.parseInt() Exception");
							}
							
							if(domineerId != 0)
							{
								domineer.getUnsaveDomineer().add(domineerId);
							}
						}
					}						
					
					domineerData.getDomineers().put(domineer.getGuid(), domineer);
				}
			}
		}

		// This replaces any domineer data already on the player's info.
		playerNode.getPlayerInfo().setDomineerData(domineerData);
	}
}
