/*
 * Handles an exchange code request under the player lock: it checks that the player is loaded and
 * the code's length, reads the code's batch id from the manager database, takes that batch's
 * limits from ExchangeCodeConfigManager and runs DoTransact_UseExchangeCode. The batch reward goes
 * to the player and into the sync block only when the result ends as 1245232. The reply is built
 * and sent after the lock is released, on each path that returns normally.
 */
package com.jalrevex.corgi.server.gameserver.exchangeCode.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.exchangeCode.data.ConfigInfo;
import com.jalrevex.corgi.server.gameserver.exchangeCode.data.ExchangeCodeConfigManager;
import com.jalrevex.corgi.server.gameserver.exchangeCode.data.ExchangeManager;
import com.jalrevex.corgi.server.gameserver.exchangeCode.db.DoTransact_UseExchangeCode;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A player uses an exchange code: the code's batch (table exchange_code of the manager database)
 * gives its limits and reward, DoTransact_UseExchangeCode records the use, and the reward is the
 * player's. The answer 196656 carries the transaction's result and the reward.
 */
public class CG_ExchangeCodeReqHandler extends MessageHandler
{
	private static final Logger	logger	= LoggerFactory.getLogger(CG_ExchangeCodeReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_ExchangeCodeReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_ExchangeCodeReq request = (GameProtocolsForClient.CG_ExchangeCodeReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_ExchangeCodeRes.Builder builder = GameProtocolsForClient.GC_ExchangeCodeRes.newBuilder();
		builder.setCallback(request.getCallback());
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		// Trimmed before the length check, so a code of only spaces becomes empty and gets
		// 5439536.
		String code = request.getCode().trim();
		// Starts at the value that later gates the reward; each failure branch overwrites it.
		int result = 1245232;

		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342384;
			}
			// a code fits the code column of table exchange_code
			else if (code.length() == 0 || code.length() > 64)
			{
				result = 5439536;
			}
			else
			{
				DBClient dbClient = ServerDataGS.dbCluster.getManagerDbClient();
				// The batch is read by a query of its own, before the transaction; only the first
				// row's config_id is used.
				List<String> batch = DBEasy.doQueryStringList(dbClient, "select config_id from exchange_code where code = ?", new Object[] { code });
				// Looked up only when the list is non-empty, since get(0) on an empty list would
				// throw.
				ConfigInfo config = batch.isEmpty() ? null : ExchangeCodeConfigManager.getInstance().getConfigInfo(Integer.parseInt(batch.get(0)));
				if (batch.isEmpty())
				{
					result = 6488112;
				}
				else if (config == null)
				{
					result = 4390960;
				}
				else
				{
					DoTransact_UseExchangeCode transact = new DoTransact_UseExchangeCode(ServerUtil.getAccountId(playerId), code, config,
							ExchangeManager.ExchangeCodeType.Normal);
					// When doTransact returns false the transaction's own result is ignored and
					// 2293808 is sent.
					result = DBEasy.doTransact(dbClient, transact) ? transact.getResult() : 2293808;
					if (result == 1245232)
					{
						// Keyed by the same batch id as config; the one Reward object is added to
						// the player and merged into the client's sync block.
						Reward reward = ExchangeCodeConfigManager.getInstance().getReward(Integer.parseInt(batch.get(0)));
						CostAndRewardManager.addReward(playerNode, reward, cd, 0);
						crsForClient.mergeReward(reward);
					}
				}
			}
		}
		finally
		{
			// In finally so that an exception inside does not leave the player locked.
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// Holds nothing unless a reward was merged above.
		builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
		builder.setResult(result);
		Protocol protocol = new Protocol(196656);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
