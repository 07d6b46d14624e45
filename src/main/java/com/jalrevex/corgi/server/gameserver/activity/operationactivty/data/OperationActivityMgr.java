/*
 * Keeps a player's purchase total for the operation activity. Each purchase first lets
 * refreshAccumulate start a new period when one is due, then adds the amount. Every change is
 * written back by deleting and reinserting the player's operation_activity row.
 */
package com.jalrevex.corgi.server.gameserver.activity.operationactivty.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerNode;

/**
 * Operation activities: the money a player accumulates by purchases since the last daily reset.
 */
public class OperationActivityMgr
{
	private static OperationActivityMgr instance = new OperationActivityMgr();

	public static OperationActivityMgr getInstance()
	{
		return instance;
	}

	public void purchase(PlayerNode playerNode, int rmb, ConfigDatabase cd)
	{
		long now = System.currentTimeMillis();
		// Refreshing first makes a purchase made after the reset time count toward the new period,
		// not the old one.
		refreshAccumulate(now, playerNode, cd);
		AccumulateActivity accumulateActivity = playerNode.getPlayerInfo().getOperationActivityData().getAccumulateActivity();
		accumulateActivity.setAccumulateMoney(accumulateActivity.getAccumulateMoney() + rmb);
		save(playerNode.getPlayerId(), accumulateActivity);
	}

	/**
	 * Starts a new accumulation when the daily reset time has passed since the last one.
	 */
	public void refreshAccumulate(long now, PlayerNode playerNode, ConfigDatabase cd)
	{
		AccumulateActivity accumulateActivity = playerNode.getPlayerInfo().getOperationActivityData().getAccumulateActivity();
		// A refresh time of 0 means no period has started, so the first call always resets.
		// Otherwise the configured reset time, the last refresh and now decide whether to reset.
		if (accumulateActivity.getRefreshTime() != 0
			&& !ServerUtil.isNeedRefresh(cd.get_GameConfig().get_restoreUseStaminaItemDataTime(), accumulateActivity.getRefreshTime(), now))
			return;
		accumulateActivity.setAccumulateMoney(0);
		accumulateActivity.setRefreshTime(now);
		save(playerNode.getPlayerId(), accumulateActivity);
	}

	private void save(int playerId, AccumulateActivity accumulateActivity)
	{
		// The delete and then the insert replace the player's row instead of updating it in place,
		// and they are queued in this order.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, "delete from operation_activity where player_id=?", playerId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId,
			"insert into operation_activity(player_id, accumulate_money, refresh_time) values(?, ?, ?)", playerId,
			accumulateActivity.getAccumulateMoney(), accumulateActivity.getRefreshTime());
	}
}
