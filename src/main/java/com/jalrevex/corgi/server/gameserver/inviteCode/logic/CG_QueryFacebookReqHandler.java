/*
 * Answers whether the client should show the share icon. Under the player lock it checks the
 * player, function 61 and both invite and quest config, refreshes the player's quests, then looks
 * up the quest that the invite config names as the share quest and sets isShowIcon from its phase.
 * The result code is sent back after unlocking; isShowIcon is set only when that quest is found.
 */
package com.jalrevex.corgi.server.gameserver.inviteCode.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.InviteCodeConfig;
import ClientServerCommon.QuestConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.quest.data.Quest;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestData;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestManager;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryFacebookReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryFacebookReqHandler.class);

	public CG_QueryFacebookReqHandler()
	{

	}

	@Override
	public HandlerAction handleClientMessage(ClientNode clientNode, Protocol protocol)
	{
		logger.info("recv CG_QueryFacebookReqHandler, playerId = {}",clientNode.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_QueryFacebookReq req = (GameProtocolsForClient.CG_QueryFacebookReq)protocol.getProtoBufMessage();
		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_QueryFacebookRes.Builder builder = GameProtocolsForClient.GC_QueryFacebookRes.newBuilder();
		Protocol resp = new Protocol(197103);
		builder.setCallback(req.getCallback());
		
		int playerId = clientNode.getClientUID().getPlayerID();
		// Success code, kept only when every check passes and the quest is found.
		int result = 1245679;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;

		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 2294255;
			}
			
			else if (FunctionOpenUtil.isFunctionOpen(cd, playerNode, 61) == false)
			{
				result = 3342831;
			}
			else
			{
				InviteCodeConfig inviteCodeCfg = cd.get_InviteCodeConfig();
				if (inviteCodeCfg == null)
				{
					result = 4391407;
				}
				else
				{
					//刷新任务
					QuestConfig config = cd.get_QuestConfig();
					if (config == null)
					{
						// Quest config is needed for the refresh, so its absence stops the request
						// before any quest is touched.
						result = 5439983;
					}
					else
					{
						QuestData questData = playerNode.getPlayerInfo().getQuestData();
						HashSet<Integer> changedQuestList = new HashSet<Integer>();
						// Refreshed before the lookup so the phase is read after any update
						// refreshQuest makes; questData, fetched above, is read through the same
						// reference.
						QuestManager.refreshQuest(changedQuestList, playerNode, config);

						//取得分享任务
						int facebookQuestId = inviteCodeCfg.get_FacebookQuestId();
						Quest quest = questData.getQuest(facebookQuestId);
						if (quest == null)
						{
							// A missing quest is treated as a failure and logged, leaving
							// isShowIcon unset in the reply.
							result = 6488559;
							logger.error("CG_QueryFacebookReq, can't get quest by facebookQuestId={}", facebookQuestId);
						}
						else
						{
							boolean isShowIcon = false; //预设不显示
							// Phases 3, 4 and 5 show the icon; any other phase, e.g. 2, keeps the
							// default false, which is still sent explicitly.
							if (quest.getPhase() == 3 || quest.getPhase() == 4 || quest.getPhase() == 5)
							{
								isShowIcon = true;
							}

							builder.setIsShowIcon(isShowIcon);
						}
					}
				}
			}

		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		builder.setResult(result);
		
		resp.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(clientNode, resp);
		
		return HandlerAction.TERMINAL;
	}
}
