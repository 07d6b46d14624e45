/*
 * Makes the requested position the player's master position. Under the player lock it requires the
 * position to exist and to hold at least one avatar outside the position's employ location. It
 * then calls PositionMgr.replaceMasterPosition, refreshes the game player's position and
 * recomputes player power. The response carries only the result code and callback, with no
 * position data.
 */
package com.jalrevex.corgi.server.gameserver.position.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.position.data.Location;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.corgi.server.gameserver.position.data.PositionMgr;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.ItemType;
import com.jalrevex.gamedata.player.genplayer.PowerMgr;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_SetMasterPositionReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_SetMasterPositionReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{

		GameProtocolsForClient.CG_SetMasterPositionReq req = (GameProtocolsForClient.CG_SetMasterPositionReq)message.getProtoBufMessage();

		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_SetMasterPositionRes.Builder builder = GameProtocolsForClient.GC_SetMasterPositionRes.newBuilder();
		Protocol protocol = new Protocol(196633);
		builder.setCallback(req.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		int result = 1245209;

		logger.info("recv CG_SetMasterPositionReq, playerId = {}", playerId);

		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);

			if (playerNode != null && playerNode.getPlayerInfo() != null)
			{
				int positionId = req.getPositionId();
				// Only opened positions are in the map, so an unknown id gives 3342361 before any
				// location is examined.
				if (playerNode.getPlayerInfo().getPositionData().getPositions().containsKey(positionId) == false)
				{
					// 没有该阵位
					result = 3342361;
				}
				else
				{
					Position position = playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId);

					// 判断设置主力阵位的时候是否有神兽可以替换
					boolean avaliable = false;
					// Scans every location without stopping early, and the flag only ever turns
					// true. It does so on an avatar whose location id differs from the employ
					// location id. For example, an avatar at the employ location plus equipment
					// elsewhere leaves it false and gives 4390937.
					for (Map.Entry<Guid, Location> entry : position.getLocations().entrySet())
					{
						// 是否是神兽
						if (ItemType.isAvatar(entry.getValue().getResourceId()) == true)
						{
							// 判断不是主阵位上的神兽
							if (entry.getValue().getLocationId() != position.getEmployLocationId())
							{
								avaliable = true;
							}
						}
					}

					if (avaliable == false)
					{
						result = 4390937;
					}
					else
					{
						// 替换阵容
						PositionMgr.replaceMasterPosition(playerNode, positionId);
						PositionMgr.refeshGamePlayerPositon(playerNode);
						// 计算队伍战斗力
						float power = PowerMgr.calPower(playerNode, cd);
						// The int cast truncates the float power, so 987.6 becomes 987.
						PlayerAttributeMgr.setPlayerPower(playerNode, (int) power);
					}
				}
			}
			else
			{
				logger.warn("get playerInfo failed, playerId = {}", playerId);
				// Missing player data gives 2293785, and no position is changed.
				result = 2293785;
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		builder.setResult(result);
		builder.setCallback(req.getCallback());
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}

}
