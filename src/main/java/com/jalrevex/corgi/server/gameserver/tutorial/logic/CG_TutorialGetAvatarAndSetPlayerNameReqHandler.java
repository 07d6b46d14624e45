/*
 * Handles the tutorial step where a new player picks a starting avatar and sets a name. Under the
 * player lock it runs a chain of checks: the player is loaded, the tutorial is configured and not
 * yet done, the avatar resource is among the configured initial avatars, the name passes the SQL
 * filter and the ban-word test, and PlayerAttributeMgr.setName accepts it. The first failing check
 * sets the result code and skips the rest. On success it grants the avatar as a reward, places it
 * in the default position, records the tutorial and calls BPUtil.newStages, roleBuild and
 * serverEvent. A response with the result and reward sync (plus position data on success) is
 * always sent after unlocking.
 */
package com.jalrevex.corgi.server.gameserver.tutorial.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GameConfig;
import ClientServerCommon.PositionConfig;
import ClientServerCommon.TutorialConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.SQLFilter;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.position.data.Location;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.corgi.server.gameserver.position.data.PositionMgr;
import com.jalrevex.corgi.server.gameserver.tutorial.data.TutorialManager;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.sensitivewords.SensitiveworldsMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_TutorialGetAvatarAndSetPlayerNameReqHandler extends MessageHandler
{
	private static Logger logger = LoggerFactory.getLogger(CG_TutorialGetAvatarAndSetPlayerNameReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{

		logger.info("recv CG_GetTutorialAvatarAndSetPlayerNameReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_GetTutorialAvatarAndSetPlayerNameReq request = (GameProtocolsForClient.CG_GetTutorialAvatarAndSetPlayerNameReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		GameProtocolsForClient.GC_GetTutorialAvatarAndSetPlayerNameRes.Builder builder = GameProtocolsForClient.GC_GetTutorialAvatarAndSetPlayerNameRes.newBuilder();
		builder.setCallback(request.getCallback());
		// Collects the reward sync for the response; it stays empty on every failing path.
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		Protocol protocol = new Protocol(196748);
		int playerId = sender.getClientUID().getPlayerID();
		int result = 1245324;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		int tutorialId = request.getTutorialId();
		int resourceId = request.getResourceId();
		String playerName = request.getPlayerName();
		PlayerNode playerNode = null;
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 2293900;
			}
			else
			{
				TutorialConfig.Tutorial tutorial = cd.get_TutorialConfig().GetTutorialById(tutorialId);
				if(tutorial == null)
				{
					result = 3342476;
				}
				else if(playerNode.getPlayerInfo().getTutorialData().checkTutorialIdExit(tutorialId))
				{
					// An already finished tutorial gets the same code as an unknown one, so the
					// avatar can be granted only once per tutorial id.
					result = 3342476;
				}
				else
				{
					GameConfig.InitAvatarConfig initAvatarConfig = cd.get_GameConfig().get_initAvatarConfig();
					if (initAvatarConfig == null || initAvatarConfig.Get_initAvatarsCount() == 0)
					{
						result = 3342476;
					}
					else
					{
						boolean isValid = false;
						// The loop does not stop at a match; any configured entry with the
						// requested resource id makes it valid.
						for (int i = 0; i < initAvatarConfig.Get_initAvatarsCount(); i++)
						{
							if ((initAvatarConfig.Get_initAvatarsByIndex(i).get_avatarResourceId() == resourceId))
							{
								isValid = true;
							}
						}
						if (!isValid)
						{
							result = 8585356;
						}
						else
						{
							// The name is accepted only if the filter returns it unchanged, so a
							// name the filter would alter is rejected rather than stored in
							// filtered form.
							String name = SQLFilter.sql_inj(playerName);
							if (playerName.equals(name) && SensitiveworldsMgr.getInstance().testNameNoBanWords(playerName))
							{
								// setName can still refuse the name; that refusal returns its own
								// result code before any avatar is created.
								if (!PlayerAttributeMgr.setName(playerNode, playerName))
								{
									result = 5439628;
								}
								else
								{
									playerNode.getGamePlayer().setName(playerName);
									Avatar avatar = Avatar.genNewAvatar(resourceId);

									Reward reward = new Reward();
									reward.getAvatars().add(avatar);

									// The reward is applied to the player first, then merged into
									// a temporary sync that is folded into crsForClient for the
									// response.
									CostAndRewardAndSync crs_tmp = new CostAndRewardAndSync();
									CostAndRewardManager.addReward(playerNode, reward, cd, 12800);
									crs_tmp.mergeReward(reward);
									crsForClient.megerCostAndRewardAndSync(crs_tmp);

									PositionConfig positionConfig = cd.get_PositionConfig();
									// Index 0 of the configured default positions selects the
									// position id; if the player has no position with that id, the
									// avatar is granted but not placed.
									int positionId = positionConfig.GetDefaultPosition(0);
									Position position = playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId);
									if (position != null)
									{
										Location location = new Location(avatar.getGuid(), 0, avatar.getResourceId());
										// The position is refreshed and saved before the new
										// location is set on it.
										position.refreshPosition();
										PositionMgr.updatePosition(playerNode, positionId);
										PositionMgr.changeLocation(playerNode, location, positionId, null);
									}
									builder.setPositionData(playerNode.getPlayerInfo().getPositionData().toProtoBuffer(playerNode));

									// The tutorial is recorded only after the name and avatar are
									// in place, so any rejection above leaves it open for another
									// attempt.
									TutorialManager.addTutorialId(playerNode, tutorialId);
									BPUtil.newStages(playerNode, tutorialId);
									BPUtil.roleBuild(playerNode);
									BPUtil.serverEvent(BPUtil.getVersion(playerNode), "", BPUtil.getGameChannelId(playerNode), BPUtil.getUserId(playerNode), sender.getClientUID().getDeviceInfo().getUDID(), "RoleBuild");
								}
							}
							else
							{
								result = 6488204;
							}
						}
					}
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
