/*
 * Answers a client's request for the player at a given rank in a given arena grade. The handler
 * checks that the requesting player is loaded and has the function open, looks up the grade in the
 * config, bounds the rank by the grade's topFew, then asks ArenaManager which player id holds that
 * rank. Robot ids are filled from robot config, other ids from the loaded PlayerNode; a failure
 * leaves the player field unset and changes only the result code. Each path that completes sends
 * one response carrying the request's callback and ends handling with TERMINAL.
 */
package com.jalrevex.corgi.server.gameserver.arena.logic;

import ClientServerCommon.ArenaConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.RobotConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaManager;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryArenaPlayerInfoReqHandler extends MessageHandler
{
	private static final Logger	logger	= LoggerFactory.getLogger(CG_QueryArenaPlayerInfoReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		GameProtocolsForClient.CG_QueryArenaPlayerInfoReq request = (GameProtocolsForClient.CG_QueryArenaPlayerInfoReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_QueryArenaPlayerInfoRes.Builder builder = GameProtocolsForClient.GC_QueryArenaPlayerInfoRes.newBuilder();
		builder.setCallback(request.getCallback());

		int playerIdCurrent = sender.getClientUID().getPlayerID();
		// The config database is looked up per requesting player, and every later config read uses
		// it.
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerIdCurrent);
		// This starting code is what gets sent when a player record is filled in; every failure
		// branch overwrites it.
		int result = 1245305;

		int rank = request.getRank();
		int arenaGradeId = request.getArenaGradeId();

		logger.info("recv CG_QueryPlayerInfoReq, playerId = {}, rank = {}, arenaGradeId={} ", playerIdCurrent, rank, arenaGradeId);

		PlayerNode playerNode_tmp = ServerDataGS.playerManager.getPlayerNode(playerIdCurrent);
		// A requester who is not loaded gets the same code as a missing target player further
		// down.
		if (playerNode_tmp != null && playerNode_tmp.getPlayerInfo() != null)
		{
			if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode_tmp, 18))
			{
				result = 16973939;
			}
			else
			{
				ArenaConfig.ArenaGrade arenaGrade = cd.get_ArenaConfig().GetArenaGradeById(arenaGradeId);

				if (null == arenaGrade)
				{
					result = 5439609;
				}
				else
				{
					int topFew = arenaGrade.get_topFew();
					
					// Valid ranks run from 1 to topFew: with topFew 10, ranks 0 and 11 are
					// rejected and rank 10 is looked up.
					if (rank > topFew || rank <= 0)
					{
						result = 5439609;						
					}					
					else
					{
						int playerId = ArenaManager.getInstance().getPlayerIdByRank(arenaGradeId, rank);
						// Ids that ArenaManager calls robots are resolved in RobotConfig, never in
						// the player manager.
						if (ArenaManager.isRobot(playerId))
						{
							RobotConfig.Robot robot = cd.get_RobotConfig().getRobotByRobotId(playerId);
							if (robot == null)
							{
								result = 4391033;
							}
							else
							{
								ArenaManager.genPlayerProtoByRobot(cd, robot, builder);
							}
						}
						else
						{
							PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
							if (null == playerNode || playerNode.getPlayerInfo() == null)
							{
								result = 2293881;
							}
							else
							{							
								// The target is serialized with the requester's config database,
								// not one looked up for the target.
								builder.setPlayer(playerNode.toProtoBuffer(cd));
							}
						}
					}
				}
			}
		}
		else
		{
			result = 2293881;
		}

		builder.setResult(result);
		Protocol queryPlayerInfoResProtocol = new Protocol(196729);
		queryPlayerInfoResProtocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, queryPlayerInfoResProtocol);

		return HandlerAction.TERMINAL;
	}
}
