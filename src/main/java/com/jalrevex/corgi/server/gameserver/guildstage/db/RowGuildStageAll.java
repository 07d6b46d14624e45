/*
 * Loads the guild_stage_all row with id 1 and installs its contents on GuildMgr: the activity
 * number plus a progress rank and a speed rank, each rebuilt as a StageRank from protobuf bytes.
 * selectPrivate prepares the query into vps at queryIndex, closes any earlier row set in that
 * slot, and stores the new result in vrs. Both rank columns go through the same steps: parse into
 * a StageRankDB builder, copy week, minPoint and lastRefreshTime, append the rank ids in stored
 * order, and rebuild the id-to-points map.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.db;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.StageRank;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowGuildStageAll
{
	private static final Logger logger = LoggerFactory.getLogger(RowGuildStageAll.class);
    public static void selectPrivate(int queryIndex,
            Connection con,PreparedStatement[] vps,CachedRowSet[] vrs) throws SQLException
    {
		// This is the single row that GuildStageDB.updateGuildStageAll writes. If it is absent,
		// the loop never runs and GuildMgr's ranks are not replaced.
		String sql = "select * from guild_stage_all where id = 1";

		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);

        // A null row set skips loading entirely.
        if (null != vrs[queryIndex]) 
        {
         	 CachedRowSet rs = vrs[queryIndex];
        	 
            while (rs.next())
            {
        		int activity_num = rs.getInt("activity_num");
        		GuildMgr.getInstance().setStageActivityNum(activity_num);
        		
        		byte[] progress_rank = rs.getBytes("progress_rank");
        		DBProtocolsForServer.StageRankDB.Builder progressRankDBBuilder = DBProtocolsForServer.StageRankDB.newBuilder(); 
        		// A null column leaves the builder empty, which yields a StageRank with week 0, no
        		// ranks and no points. A parse failure is only logged, and loading goes on with
        		// whatever the builder holds.
        		if(progress_rank != null)
        		{
        			try
					{
        				progressRankDBBuilder.mergeFrom(progress_rank);
					} 
					catch (InvalidProtocolBufferException e)
					{
						logger.error("GuildStageAll load  progress_rank information failed.");
					}
        		}
        		StageRank progressRank = new StageRank();
        		progressRank.setWeek(progressRankDBBuilder.getWeek());
        		progressRank.setMinPoint(progressRankDBBuilder.getMinPoint());
        		progressRank.setLastRefreshTime(progressRankDBBuilder.getLastRefreshTime());
        		// Ids are appended in stored order, which keeps the highest-first order that the
        		// add methods rely on; minPoint comes from the stored value and is not recomputed.
        		for(int i=0; i < progressRankDBBuilder.getRankIdsCount() ; i++)
        		{
        			progressRank.getRanks().add(progressRankDBBuilder.getRankIds(i));
        		}
        		// A fresh map replaces the default one; every id appended above needs an entry
        		// here, or reading the board fails when the value is unboxed.
        		ConcurrentHashMap<Integer, Integer> progress_id_Points = new ConcurrentHashMap<Integer, Integer>();
        		for(int i=0;i < progressRankDBBuilder.getIdPointsCount();i++)
        		{
        			DBProtocolsForServer.IdValueDB idValueDB = progressRankDBBuilder.getIdPoints(i);
        			progress_id_Points.put(idValueDB.getId(), idValueDB.getValue());
        		}
        		progressRank.setId_Points(progress_id_Points);
        		GuildMgr.getInstance().setProgressRank(progressRank);
        		
        		
        		// The speed rank goes through the same rebuild as the progress rank and is
        		// installed through setSpeedRank.
        		byte[] speed_rank = rs.getBytes("speed_rank");
        		DBProtocolsForServer.StageRankDB.Builder speedRankDBBuilder = DBProtocolsForServer.StageRankDB.newBuilder(); 
        		if(speed_rank != null)
        		{
        			try
					{
        				speedRankDBBuilder.mergeFrom(speed_rank);
					} 
					catch (InvalidProtocolBufferException e)
					{
						logger.error("GuildStageAll load speed_rank information failed.");
					}
        		}
        		StageRank speedRank = new StageRank();
        		speedRank.setWeek(speedRankDBBuilder.getWeek());
        		speedRank.setMinPoint(speedRankDBBuilder.getMinPoint());
        		speedRank.setLastRefreshTime(speedRankDBBuilder.getLastRefreshTime());
        		for(int i=0; i < speedRankDBBuilder.getRankIdsCount() ; i++)
        		{
        			speedRank.getRanks().add(speedRankDBBuilder.getRankIds(i));
        		}
        		ConcurrentHashMap<Integer, Integer> speed_id_Points = new ConcurrentHashMap<Integer, Integer>();
        		for(int i=0;i < speedRankDBBuilder.getIdPointsCount();i++)
        		{
        			DBProtocolsForServer.IdValueDB idValueDB = speedRankDBBuilder.getIdPoints(i);
        			speed_id_Points.put(idValueDB.getId(), idValueDB.getValue());
        		}
        		speedRank.setId_Points(speed_id_Points);
        		GuildMgr.getInstance().setSpeedRank(speedRank);
            }
        }
    }
    
}
