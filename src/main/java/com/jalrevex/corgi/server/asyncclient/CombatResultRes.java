/*
 * Turns a combat result from the combat pool into one client reply. Subclasses give only the
 * response id, the game-state change in apply and the reply message, while handlerMessage fixes
 * the order: lock, decide the code, apply, unlock, send.
 */
package com.jalrevex.corgi.server.asyncclient;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The common course of a client combat's result: with the player locked, a successful combat
 * (544773) with records is applied by apply; a failed one passes its code on. The reply, built by
 * reply, goes out once, after the unlock.
 */
public abstract class CombatResultRes implements AsyncMessager
{
	private static final Logger	logger	= LoggerFactory.getLogger(CombatResultRes.class);
	protected int				callback;
	protected int				playerId;
	protected ClientNode		sender;
	protected ConfigDatabase	cd;
	protected CommonProtocols.CombatResultAndReward.Builder	combatResult	= CommonProtocols.CombatResultAndReward.newBuilder();

	protected CombatResultRes(int callback, int playerId, ClientNode sender, ConfigDatabase cd)
	{
		this.callback = callback;
		this.playerId = playerId;
		this.sender = sender;
		this.cd = cd;
	}

	public String getName()
	{
		return this.getClass().getSimpleName();
	}

	@Override
	public void handlerMessage(Protocol message)
	{
		ServersProtocolsForServer.QueryCombatResultRes res = (ServersProtocolsForServer.QueryCombatResultRes) message.getProtoBufMessage();
		logger.info("recv {}, playerId = {}", getName(), playerId);
		int result;
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			// The code packs a reason above bit 20 and the response id below it: 2 means no player
			// or an exception, 6 a success without records, 1 applied. With responseId 196861, 1
			// << 20 | 196861 gives 1048576 + 196861 = 1245437. A failure code from the combat is
			// passed on unchanged.
			if (playerNode == null || playerNode.getPlayerInfo() == null)
				result = 2 << 20 | responseId();
			else if (res.getResult() != 544773)
				result = res.getResult();
			else if (res.getBatttleRecordsCount() <= 0)
				result = 6 << 20 | responseId();
			else
			{
				List<BattleRecord> records = new ArrayList<BattleRecord>();
				for (CommonProtocols.BattleRecord proto : res.getBatttleRecordsList())
				{
					BattleRecord record = new BattleRecord();
					record.fromProtoBufClass(proto);
					records.add(record);
				}
				// combatResult is filled before apply runs, so if apply throws, the reply still
				// carries the records, but with code 2.
				combatResult.addAllBattleRecords(res.getBatttleRecordsList()).setCombatNumMax(res.getCombatNumMax()).setCombatNumReal(res.getCombatNumReal());
				result = 1 << 20 | responseId();
				// The last record decides the win; the count check above ensures there is at least
				// one.
				apply(playerNode, records, isWin(records.get(records.size() - 1)));
			}
		}
		catch (Exception e)
		{
			logger.error(ExceptionUtils.getStackTrace(e));
			result = 2 << 20 | responseId();
		}
		finally
		{
			// Unlocking in finally frees the player even when apply throws; reply and the send
			// then run without this lock.
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		Protocol protocol = new Protocol(responseId());
		protocol.setProtoBufMessage(reply(result));
		ServerDataGS.transmitter.sendToClient(sender, protocol);
	}

	/**
	 * The attacking team is the first team of a record.
	 */
	protected static boolean isWin(BattleRecord record)
	{
		// A record with no team records counts as a loss rather than failing.
		return record.getTeamRecords().size() > 0 && record.getTeamRecords().get(0).isWinner();
	}

	protected abstract int responseId();

	protected abstract void apply(PlayerNode playerNode, List<BattleRecord> records, boolean win) throws Exception;

	protected abstract com.google.protobuf.Message reply(int result);
}
