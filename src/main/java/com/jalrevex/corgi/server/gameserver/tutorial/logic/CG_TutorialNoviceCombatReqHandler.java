/*
 * Starts the scripted tutorial battle. It builds a sponsor team and an opponent team of NPCs from
 * the tutorial combat config, then packs them with the scene and a sequence id into CombatData.
 * That data goes to the async combat client together with a QueryNoviceCombatResultRes prepared
 * before the lock. On that path the handler returns without replying itself. Only when the player
 * is not loaded does it build and send an error response.
 */
package com.jalrevex.corgi.server.gameserver.tutorial.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.Npc;

import com.jalrevex.combat.record.CombatAvatarData;
import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.asyncclient.CombatData;
import com.jalrevex.corgi.server.asyncclient.QueryNoviceCombatResultRes;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_TutorialNoviceCombatReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_TutorialNoviceCombatReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_NoviceCombatReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_NoviceCombatReq request = (GameProtocolsForClient.CG_NoviceCombatReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_NoviceCombatRes.Builder builder = GameProtocolsForClient.GC_NoviceCombatRes.newBuilder();
		Protocol protocol = new Protocol(196752);
		builder.setCallback(request.getCallback());
		int result = 1245328;
		
		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		// Built before the player check so it holds the callback, player id, sender and config; it
		// is used only if the combat data is sent.
		QueryNoviceCombatResultRes queryNoviceCombatResultRes = 
				new QueryNoviceCombatResultRes(request.getCallback(), playerId, sender, cd);
		
		// A sequence id is taken for every request, including one that fails the player check and
		// never sends combat data.
		int sequenceId = ServerDataGS.asyncClient.getSequenceId();
		PlayerNode playerNode = null;
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 2293904;
			}
			else
			{
				// Each configured sponsor NPC becomes one combat avatar carrying its battle
				// position, scale, type and id; a count of zero yields an empty team.
				int sponorCount = cd.get_TutorialConfig().get_tutorialCombat().GetSponorNpcCount();
				CombatPlayer sponorPlayer = new CombatPlayer();
				for (int i = 0; i < sponorCount; i++)
				{
					Npc npcConfig = cd.get_TutorialConfig().get_tutorialCombat().GetSponorNpcByIndex(i);
					CombatAvatarData combatAvatarData = CombatAvatarData.createNpcCombatAvatar(cd, npcConfig.get_npcId(), 0, npcConfig.get_battlePosition(), null);
					combatAvatarData.setScale(npcConfig.get_scale());
					combatAvatarData.setNpcType(npcConfig.get_npcType());
					combatAvatarData.setNpcId(npcConfig.get_npcId());
					sponorPlayer.addCombatAvatarDatas(combatAvatarData);
				}

				// Opponents are built the same way from the opponent list and are added as the
				// passive side below.
				int opponentCount = cd.get_TutorialConfig().get_tutorialCombat().GetOpponentNpcCount();
				CombatPlayer opponentPlayer = new CombatPlayer();
				for (int i = 0; i < opponentCount; i++)
				{
					Npc npcConfig = cd.get_TutorialConfig().get_tutorialCombat().GetOpponentNpcByIndex(i);
					CombatAvatarData combatAvatarData = CombatAvatarData.createNpcCombatAvatar(cd, npcConfig.get_npcId(), 0, npcConfig.get_battlePosition(), null);
					combatAvatarData.setScale(npcConfig.get_scale());
					combatAvatarData.setNpcType(npcConfig.get_npcType());
					combatAvatarData.setNpcId(npcConfig.get_npcId());
					opponentPlayer.addCombatAvatarDatas(combatAvatarData);
				}

				CombatData combatData = new CombatData();
				combatData.setSequenceId(sequenceId);
				combatData.setIsLoseAutoSkip(1);
				combatData.addPlayer(sponorPlayer);
				combatData.addPassivePlayers(opponentPlayer);
				combatData.setSceneId(cd.get_TutorialConfig().get_tutorialCombat().get_sceneId());
				combatData.setCd(cd);
				// the response is sent by queryNoviceCombatResultRes once the combat result arrives
				ServerDataGS.asyncClient.send(combatData, queryNoviceCombatResultRes);
				// Returning here still runs the finally block, so the player is unlocked before
				// the handler exits.
				return HandlerAction.TERMINAL;
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		// Reached only when the player is missing, so result holds the code set in that branch.
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}

}
