package com.jalrevex.corgi.server.gameserver.purchase.data;

import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.purchase.db.DoTransact_add_record;
import com.jalrevex.corgi.server.gameserver.purchase.db.DoTransact_query_record;
import com.jalrevex.corgi.server.gameserver.purchase.db.DoTransact_update_rmbAndVip;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Purchase records (purchase_history) and the player's purchase totals, written at once on the
 * game database.
 */
public class Purchase
{
	private static final Logger logger = LoggerFactory.getLogger(Purchase.class);

	/**
	 * Whether the order of this account type is already recorded.
	 */
	public static boolean queryRecord(String orderId, int accountType)
	{
		DoTransact_query_record tt = new DoTransact_query_record(orderId, accountType);
		return doTransact(tt) && tt.getResult();
	}

	public static boolean updateCostRMBAndVip(int playerId, int remainingCostRMB, int allCostRMB)
	{
		DoTransact_update_rmbAndVip tt = new DoTransact_update_rmbAndVip(playerId, remainingCostRMB, allCostRMB);
		return doTransact(tt) && tt.getResult();
	}

	public static boolean addPurchaseRecord(int playerId, int rmb, int realMoneyAll, String appleProductId, String orderId, String channelUniqueId,
			int realMoney, int channelId, int accountType, int appleGoodsId, int manual, String uuid, int iBusinessId, int iRmbBusiness,
			String purchaseChannel)
	{
		DoTransact_add_record tt = new DoTransact_add_record(playerId, rmb, realMoneyAll, appleProductId, orderId, channelUniqueId, realMoney, channelId,
				accountType, appleGoodsId, manual, uuid, iBusinessId, iRmbBusiness, purchaseChannel);
		return doTransact(tt) && tt.getResult();
	}

	private static boolean doTransact(InterfaceTransact tt)
	{
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			return DBEasy.doTransact(con, tt);
		}
		catch (SQLException e)
		{
			logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
			return false;
		}
		finally
		{
			if (con != null)
			{
				try
				{
					dbClient.returnConnection(con);
				}
				catch (SQLException e)
				{
					logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}
}
