/*
 * Handles one dungeon combat request while holding the player's lock. The checks run inside a
 * labelled try: each failure sets a result code and breaks out, the finally releases the lock, and
 * the code after the block sends the failure reply. On success the handler takes the costs,
 * records the dungeon, hands the battle to the async combat client and returns early, so it sends
 * no reply itself.
 */
package com.jalrevex.corgi.server.gameserver.dungeon.logic;

import ClientServerCommon.CampaignConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.asyncclient.CombatData;
import com.jalrevex.corgi.server.asyncclient.QueryDungeonCombatResultRes;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.dungeon.ActivityHandleSecretManager;
import com.jalrevex.corgi.server.gameserver.dungeon.data.Dungeon;
import com.jalrevex.corgi.server.gameserver.dungeon.data.DungeonData;
import com.jalrevex.corgi.server.gameserver.dungeon.data.DungeonMgr;
import com.jalrevex.corgi.server.gameserver.dungeon.util.DungeonUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.genplayer.GenCombatNormalPlayer;
import com.jalrevex.gamedata.player.genplayer.GenCombatNpcPlayer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dungeon combat: checks the dungeon (its zone open, the secret zone's activity, today's wins,
 * the enter costs), takes the enter costs and fights the player's line-up, with the npc he chose
 * in the employ slot, against the dungeon's stages one after the other. QueryDungeonCombatResultRes
 * answers once the combat is fought.
 */
public class CG_CombatReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_CombatReqHandler.class);
	/**
	 * Shared with the status handler through ActivityHandleSecretManager.init. It is used only to
	 * test a secret zone's activity.
	 */
	private ActivityHandleSecretManager activityHandleSecretManager = null;

	public CG_CombatReqHandler(ActivityHandleSecretManager activityHandleSecretManager)
	{
		this.activityHandleSecretManager = activityHandleSecretManager;
	}

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_CombatReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_CombatReq request = (GameProtocolsForClient.CG_CombatReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_CombatRes.Builder builder = GameProtocolsForClient.GC_CombatRes.newBuilder();
		builder.setCallback(request.getCallback());
		int playerId = sender.getClientUID().getPlayerID();
		// Default result code. Every failed check overwrites it before breaking out, and a
		// successful request never sends it from here.
		int result = 2293866;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		int dungeonId = request.getDungeonId();
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		// One lock covers the checks, the cost consumption and the new dungeon record. The finally
		// unlocks on every path, including the early return.
		ServerDataGS.playerManager.lockPlayer(playerId);
		process:
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 9633898;
				break process;
			}
			CampaignConfig campaignCfg = cd.get_CampaignConfig();
			if (campaignCfg == null)
			{
				result = 3342442;
				break process;
			}
			CampaignConfig.Dungeon dungeonCfg = campaignCfg.GetDungeonById(dungeonId);
			if (dungeonCfg == null)
			{
				result = 4391018;
				break process;
			}
			int zoneId = dungeonCfg.get_ZoneId();
			CampaignConfig.Zone zoneCfg = campaignCfg.GetZoneById(zoneId);
			if (zoneCfg == null)
			{
				result = 5439594;
				break process;
			}
			boolean secret = campaignCfg.IsActivityZoneId(zoneId);
			// the function codes of the dungeon status request
			if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, secret ? 20 : 8))
			{
				result = secret ? 11731034 : 10682458;
				break process;
			}
			if (secret && !activityHandleSecretManager.isActivityActivate(zoneCfg.get_activityId(), playerNode))
			{
				result = 6488170;
				break process;
			}
			int difficulty = dungeonCfg.get_DungeonDifficulty();
			if (zoneCfg.GetDungeonDifficultyByDifficulty(difficulty) == null)
			{
				result = 7536746;
				break process;
			}
			DungeonData dungeonData = playerNode.getPlayerInfo().getDungeonData();
			// Opens newly earned zones first, so a player who has just passed the previous zone
			// can enter the next one. This changes only memory.
			DungeonMgr.openZones(playerNode, cd);
			if (!dungeonData.getZones().containsKey(zoneId))
			{
				result = 8585322;
				break process;
			}
			// wins today against the dungeon's limit, where it has one
			Dungeon dungeon = dungeonData.getDungeonById(dungeonId);
			// A dungeon never entered has no record, so no limit applies yet, and a limit of 0
			// means no limit. For example, a limit of 3 with 3 completions today is refused.
			if (dungeon != null && dungeonCfg.get_maxEnterTimes() > 0 && dungeon.getTodayCompleteTimes() >= dungeonCfg.get_maxEnterTimes())
			{
				result = 11731050;
				break process;
			}
			ArrayList<Cost> costs = new ArrayList<Cost>();
			for (int i = 0; i < dungeonCfg.Get_enterCostsCount(); i++)
			{
				costs.add(new Cost(dungeonCfg.Get_enterCostsByIndex(i).get_id(), dungeonCfg.Get_enterCostsByIndex(i).get_count()));
			}
			int logEventId = secret ? 12403 : 12402;
			Cost notEnoughCost = new Cost();
			// checkCosts fills notEnoughCost, which goes back to the client in the failure reply.
			if (!CostAndRewardManager.checkCosts(playerNode, costs, cd, logEventId, notEnoughCost))
			{
				crsForClient.setNotEnoughCost(notEnoughCost);
				builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
				result = 12779626;
				break process;
			}
			CombatPlayer combatPlayer = GenCombatNormalPlayer.loadCombatPlayerForDongeon(playerNode, cd, request.getPosition(), request.getNpcId());
			List<CombatPlayer> npcs = GenCombatNpcPlayer.loadCombatNpc(zoneId, dungeonId, difficulty, cd);
			// This refusal, like every earlier one, happens before any cost is taken or any
			// dungeon is recorded.
			if (combatPlayer.getCombatAvatarDatas().isEmpty() || npcs == null)
			{
				result = 13828202;
				break process;
			}
			// the result records the combat on the player's row of the dungeon
			if (dungeon == null)
			{
				dungeonData.putDungeon(zoneId, Dungeon.createDungeonWithStatus(zoneId, dungeonId, 0));
			}
			// Costs are consumed before the combat runs. crsForClient carries them to the result
			// handler for the client's reply.
			CostAndRewardManager.consumeCosts(playerNode, costs, cd, logEventId, 0, 0);
			crsForClient.setCosts(costs);

			// one battle a stage; after the first the line-up keeps the HP it has left
			CombatData combatData = new CombatData();
			for (CombatPlayer npc : npcs)
			{
				CombatPlayer stagePlayer = combatPlayer.copy();
				// For example, with three npc stages the first copy starts with full HP, because
				// no players have been added yet, and the second and third carry over HP.
				stagePlayer.setExtendsHP(combatData.getPlayers().size() > 0);
				combatData.addPlayer(stagePlayer);
				combatData.addPassivePlayers(npc);
			}
			combatData.setSequenceId(ServerDataGS.asyncClient.getSequenceId());
			combatData.setIsLoseAutoSkip(1);
			combatData.setCd(cd);
			ServerDataGS.asyncClient.send(combatData, new QueryDungeonCombatResultRes(request.getCallback(), playerId, zoneId, dungeonId,
					DungeonUtil.getDungeonType(campaignCfg, zoneId), sender, crsForClient, dungeonCfg, request.getNpcId(), cd));
			// Success ends here, and QueryDungeonCombatResultRes builds the client's answer.
			return HandlerAction.TERMINAL;
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// Only failures reach this point, and the reply goes out after the lock has been released.
		builder.setResult(result);
		Protocol protocol = new Protocol(196714);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
