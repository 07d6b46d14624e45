/*
 * Fills clearPlayerIds through one database transaction. It first reads the guild leader ids, then
 * the VIP player ids. It then passes both lists, with the default config, to
 * AccountClearUtil.getAllClearPlayerIds. The caller reads the result through getClearPlayerIds
 * after doProc returns.
 */
package com.jalrevex.gamedata.player.db.accountclear;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;

public class DoTransact_GetClearPlayerIds implements InterfaceTransact
{

	
	@Override
	public String getName()
	{
		return getClass().getSimpleName();
	}

	private ArrayList<Integer> clearPlayerIds = new  ArrayList<Integer>();
	
	
	
	public ArrayList<Integer> getClearPlayerIds()
	{
		return clearPlayerIds;
	}

	public void setClearPlayerIds(ArrayList<Integer> clearPlayerIds)
	{
		this.clearPlayerIds = clearPlayerIds;
	}

	@Override
	public void doProc(Connection con, PreparedStatement vps[], CachedRowSet vrs[]) throws SQLException
	{
		ConfigDatabase cd = CfgDB.getDefautConfig();
		
		// Starting at -1 means each pre-increment hands the three queries indexes 0, 1 and 2 in
		// call order. Each query therefore gets its own slot in vps and vrs, so the order of the
		// calls must be kept.
		int queryIndex = -1;
		
		//获取所有公会帮主的id
		ArrayList<Integer> guildLeaderIds = AccountClearUtil.getAllGuildLeaderIds(++queryIndex, con, vps, vrs);
		
		//获取所有vip玩家id
		ArrayList<Integer> vipPlayerIds = AccountClearUtil.getAllVipPlayerIds(++queryIndex, con, vps, vrs);
	
		clearPlayerIds =  AccountClearUtil.getAllClearPlayerIds(++queryIndex,con,vps,vrs,cd,guildLeaderIds,vipPlayerIds);
	}

}
