/*
 * Handles a client's report that a tutorial is finished. Under the player lock it checks that the
 * player is loaded and that the tutorial id exists in the player's config. If the id is not yet
 * recorded, it calls BPUtil.newStages and records the id. The lock is released in finally, and a
 * response carrying the callback and a result code is sent on every path, including failures.
 */
package com.jalrevex.corgi.server.gameserver.tutorial.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.TutorialConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.tutorial.data.TutorialManager;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_TutorialCompleteReqHandler extends MessageHandler
{
	private static Logger logger = LoggerFactory.getLogger(CG_TutorialCompleteReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{

		logger.info("recv CG_CompleteTutorialReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_CompleteTutorialReq request = (GameProtocolsForClient.CG_CompleteTutorialReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		GameProtocolsForClient.GC_CompleteTutorialRes.Builder builder = GameProtocolsForClient.GC_CompleteTutorialRes.newBuilder();
		Protocol protocol = new Protocol(196750);
		builder.setCallback(request.getCallback());
		int playerId = sender.getClientUID().getPlayerID();
		// Starting result code. It is kept both when the tutorial is newly recorded and when it
		// was already recorded, so a repeated completion gets the same answer as a first one.
		int result = 1245326;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		int tutorialId = request.getTutorialId();
		logger.info("tutorialId = {}", tutorialId);
		PlayerNode playerNode = null;
		// The lock covers the player lookup and the tutorial list update; every exit from the try
		// passes through the unlock in finally.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 2293902;
			}
			else
			{
				TutorialConfig.Tutorial tutorial = cd.get_TutorialConfig().GetTutorialById(tutorialId);
				if(tutorial == null)
				{
					result = 3342478;
				}
				else if(!playerNode.getPlayerInfo().getTutorialData().checkTutorialIdExit(tutorialId))
				{
					// Runs only the first time for an id: a second request for id 5 finds it
					// recorded and skips both calls.
					BPUtil.newStages(playerNode, tutorialId);
					TutorialManager.addTutorialId(playerNode, tutorialId);
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
