/*
 * Runs the gift feature's database work and decides whether a player may still activate a digit.
 * doSevenElevenGift borrows a manager database connection and runs one DoTransact_SevenElevenGift
 * for the requested SevenElevenGiftType. It then copies any gift or exchange code result into the
 * caller's objects and returns the connection. canActiveOrGetReward works only from the player's
 * in-memory gift state and the config. The shared instance also owns the GiftNunberCounter used
 * for lucky draws.
 */
package com.jalrevex.corgi.server.gameserver.sevenelevengifts.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.SevenElevenGiftConfig;

import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.db.DoTransact_SevenElevenGift;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SevenElevenGiftMgr
{
	private final static Logger logger = LoggerFactory.getLogger(SevenElevenGiftMgr.class);
	
	/**
	 * Returned by getInstance, so every caller shares this one numberCounter and its tallies.
	 */
	public static final SevenElevenGiftMgr sevenElevenGiftMgr = new SevenElevenGiftMgr();
	
	public enum SevenElevenGiftType
	{
		QUERY_GIFT,
		TURN_NUMBER,
		NUMBER_CONVERT
	}
	
	private GiftNunberCounter numberCounter = new GiftNunberCounter();
	
	public static SevenElevenGiftMgr getInstance()
	{
		return sevenElevenGiftMgr;
	}
	
	public GiftNunberCounter getNumberCounter()
	{
		return numberCounter;
	}
	
	/**
	 * 
	 * @param playerId 查看奖励的玩家ID
	 * @param deviceId 查看奖励的设备ID
	 * @param position
	 * @param convertType 兑换类型
	 * @param gift 返回QUERY_GIFT或TURN_NUMBER的奖励
	 * @param exchangeCode 返回NUMBER_CONVERT的奖励
	 * @param type
	 * @return 执行结果
	 */
	public int doSevenElevenGift(int playerId, String deviceId, int position,int convertType, SevenElevenGift gift, SevenElevenGiftExchangeCode exchangeCode, SevenElevenGiftType type)
	{
		// A failed getConnection is only logged; con stays null and the check below turns that
		// into a -1 result.
		DBClient dbClient = ServerDataGS.dbCluster.getManagerDbClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
		} catch (SQLException e)
		{
			logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}
		try
		{
			if (con == null)
			{
				return -1;
			}

			DoTransact_SevenElevenGift transact = new DoTransact_SevenElevenGift(playerId, deviceId, position,convertType, type);
			// A failed transaction returns -1 before any copy, so gift and exchangeCode keep their
			// earlier contents.
			if (!DBEasy.doTransact(con, transact))
			{
				return -1;
			}
			// Both must be non-null, because callers may pass null for an output they do not need
			// and the transaction's result may itself be null.
			if (transact.getGift() != null && gift != null)
			{
				gift.copyData(transact.getGift());
			}
			if (transact.getSevenElevenGiftExchangeCode() != null && exchangeCode != null)
			{
				exchangeCode.copyData(transact.getSevenElevenGiftExchangeCode());
			}
			// A -1 from this method can mean the transaction's own result or a connection or
			// transaction failure.
			return transact.getResult();
		} finally
		{
			// Runs on every exit path, including the early -1 returns, so a borrowed connection is
			// handed back.
			if (con != null)
			{
				try
				{
					dbClient.returnConnection(con);
				} catch (SQLException e)
				{
					logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
		
	}
	
	/**
	 * 玩家能够激活或选定修改数字(如果玩家数字没有满的话)
	 * @param playerNode
	 * @param cd
	 * @return true如果能修改,false不能修改
	 */
	public static boolean canActiveOrGetReward(PlayerNode playerNode, ConfigDatabase cd)
	{
    	SevenElevenGift sevenElevenGift = playerNode.getPlayerInfo().getTempSsevenElevenGift();
    	if(sevenElevenGift.getConvertType() != 0)
    	{
    		return false;
    	}
    	// With all three digits already set the answer is true, and levels are not checked.
    	if(sevenElevenGift.getUnitPos() != -1 && sevenElevenGift.getDecadePos() != -1 && sevenElevenGift.getHundredPos() != -1)
        {
    		return true;
        }
    	
    	SevenElevenGiftConfig sevenElevenGiftConfig = cd.get_SevenElevenGiftConfig();
		int level = playerNode.getGamePlayer().getLevel();
		
		// Example: a level 10 player with the unit digit set and the tens digit at -1 gets true
		// from a type 2 entry that needs level 5. Entries above the player's level are skipped,
		// and types other than 1, 2 and 3 match no case.
		for(int i = 0; i < sevenElevenGiftConfig.Get_NumberPositionsCount(); i++)
		{
			SevenElevenGiftConfig.NumberPosition numberPositionCfg = sevenElevenGiftConfig.Get_NumberPositionsByIndex(i);
			if(level >= numberPositionCfg.get_NeedLevel())
			{
				switch(numberPositionCfg.get_NumberPositionType())
				{
				// 个位
				case 1:
				{
					if(sevenElevenGift.getUnitPos() == -1)
					{
						return true;
					}
				}break;
				
				// 十位
				case 2:
				{
					if(sevenElevenGift.getDecadePos() == -1)
					{
						return true;
					}
				}break;
				
				// 百位
				case 3:
				{
					if(sevenElevenGift.getHundredPos() == -1)
					{
						return true;
					}
				}break;
	        }
			}
		}
		
		// Reached when every position unlocked at this level already has its digit.
		return false;
	}
}
