/*
 * Wraps purchase bookkeeping calls to the game database. Each method builds one DoTransact object,
 * runs it through DBEasy.doTransact on the game DB client, and returns true only when the
 * transaction ran and the object's own result is true. A transaction that did not run and a false
 * result both come back as false, so callers cannot tell them apart.
 */
package com.jalrevex.corgi.server.gameserver.purchase.data;

import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.purchase.db.DoTransact_add_record;
import com.jalrevex.corgi.server.gameserver.purchase.db.DoTransact_query_record;
import com.jalrevex.corgi.server.gameserver.purchase.db.DoTransact_update_rmbAndVip;
import com.jalrevex.gamedata.dbcommon.DBEasy;

/**
 * Purchase records (purchase_history) and the player's purchase totals, written at once on the
 * game database.
 */
public class Purchase
{
	/**
	 * Whether the order of this account type is already recorded.
	 */
	public static boolean queryRecord(String orderId, int accountType)
	{
		DoTransact_query_record tt = new DoTransact_query_record(orderId, accountType);
		// false therefore means either that no record for this order and account type was found or
		// that the query transaction did not run.
		return DBEasy.doTransact(ServerDataGS.dbCluster.getGameDBClient(), tt) && tt.getResult();
	}

	public static boolean updateCostRMBAndVip(int playerId, int remainingCostRMB, int allCostRMB)
	{
		DoTransact_update_rmbAndVip tt = new DoTransact_update_rmbAndVip(playerId, remainingCostRMB, allCostRMB);
		return DBEasy.doTransact(ServerDataGS.dbCluster.getGameDBClient(), tt) && tt.getResult();
	}

	public static boolean addPurchaseRecord(int playerId, int rmb, int realMoneyAll, String appleProductId, String orderId, String channelUniqueId,
			int realMoney, int channelId, int accountType, int appleGoodsId, int manual, String uuid, int iBusinessId, int iRmbBusiness,
			String purchaseChannel)
	{
		// All fifteen values are passed on to DoTransact_add_record in the same order as this
		// method's parameters.
		DoTransact_add_record tt = new DoTransact_add_record(playerId, rmb, realMoneyAll, appleProductId, orderId, channelUniqueId, realMoney, channelId,
				accountType, appleGoodsId, manual, uuid, iBusinessId, iRmbBusiness, purchaseChannel);
		return DBEasy.doTransact(ServerDataGS.dbCluster.getGameDBClient(), tt) && tt.getResult();
	}
}
