/*
 * Registers a name for a player in id_name inside a transaction, using insert ignore so a clashing
 * row is skipped rather than overwritten. The search for a free name follows the same steps as in
 * DoTransact_Change_PlayerName. With suffixing off, any existing row for the name yields -1, with
 * no fixed-name exception.
 */
package com.jalrevex.corgi.server.gameserver.playername.db;

import com.jalrevex.corgi.server.common.CommonServerConfig;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class DoTransact_Update_PlayerName implements InterfaceTransact
{
	@Override
	public String getName()
	{
		return getClass().getSimpleName();
	}

	private String				name;		// 用户输入的名字
	private String				nameNew;	// 服务器不能重名，会对重名的Name加后缀

	private PlayerNode			playerNode	= null;
	private int					result		= -1;

	public int getResult()
	{
		return result;
	}

	public void setResult(int result)
	{
		this.result = result;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getNameNew()
	{
		return nameNew;
	}

	public DoTransact_Update_PlayerName(String name, PlayerNode playerNode)
	{
		this.name = name;
		this.playerNode = playerNode;
	}

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{
		setResult(-1);
		int queryIndex = -1;
		boolean ret = true;

		nameNew = name;

		// With suffixing on, a taken name "Ann" leads to checks of Ann1, Ann2 and so on up to
		// Ann98. The first free one is inserted and kept in nameNew.
		if (CommonServerConfig.OPT_isSuffixPlayerNameOpen)
		{
			int i = 1;
			do
			{
				// Slots grow by one per statement, so the vps array must hold up to 100 entries or
				// indexing throws.
				queryIndex++;
				boolean existName = RowPlayerNameId.queryPlayerName(queryIndex, con, vps, vrs, nameNew);
				if (false == existName)
				{
					queryIndex++;
					ret = RowPlayerNameId.insertPlayerNameIds(queryIndex, con, vps, playerNode.getPlayerId(), nameNew);
					if (ret == true)
					{
						setResult(1);
					}
					else
					{
						setResult(-1);
					}
					return;
				}
				nameNew = name + i;
			} while (++i < 100);
			setResult(-1);
		}
		else
		{
			queryIndex++;
			boolean existName = RowPlayerNameId.queryPlayerName(queryIndex, con, vps, vrs, nameNew);

			if (existName == true)
			{
				// 名字重复
				setResult(-1);
			}
			else
			{
				queryIndex++;
				ret = RowPlayerNameId.insertPlayerNameIds(queryIndex, con, vps, playerNode.getPlayerId(), nameNew);
				if (ret == true)
				{
					setResult(1);
				}
				else
				{
					setResult(-1);
				}
			}
		}
	}

}
