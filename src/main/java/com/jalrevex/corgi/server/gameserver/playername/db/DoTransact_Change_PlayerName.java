/*
 * Runs inside a transaction to set a player's name in the id_name table, writing with replace
 * into. With suffixing on, it tries the typed name and then numbered variants until one is free.
 * With suffixing off, it accepts the name only if it is unused or equals the player's fixed name.
 * Callers read getResult for 1 or -1, and getNameNew for the name actually chosen.
 */
package com.jalrevex.corgi.server.gameserver.playername.db;

import com.jalrevex.corgi.server.common.CommonServerConfig;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class DoTransact_Change_PlayerName implements InterfaceTransact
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

	public DoTransact_Change_PlayerName(String name, PlayerNode playerNode)
	{
		this.name = name;
		this.playerNode = playerNode;
	}

	@Override
	public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{
		setResult(-1);
		// Each statement takes the next slot in vps and vrs, so at most 100 slots are used: up to
		// 99 name checks and one write.
		int queryIndex = -1;
		boolean ret = true;

		nameNew = name;

		if (CommonServerConfig.OPT_isSuffixPlayerNameOpen)
		{
			int i = 1;
			do
			{
				queryIndex++;
				boolean existName = RowPlayerNameId.queryPlayerName(queryIndex, con, vps, vrs, nameNew);
				if (false == existName)
				{
					queryIndex++;
					ret = RowPlayerNameId.replacePlayerNameIds(queryIndex, con, vps, playerNode.getPlayerId(), nameNew);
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
				// For the typed name "Bob", the checks go Bob, Bob1, Bob2 and so on up to Bob98,
				// which is 99 candidates, before the result is left at -1.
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
				// When the taken name equals the fixed name, the result is 1 but no row is
				// written.
				if(nameNew.equals(playerNode.getGamePlayer().getFixName()))
				{
					// 与固化名字相同，允许
					setResult(1);
				}
				else
				{
					// 名字重复
					setResult(-1);
				}
			}
			else
			{
				queryIndex++;
				ret = RowPlayerNameId.replacePlayerNameIds(queryIndex, con, vps, playerNode.getPlayerId(), nameNew);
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
