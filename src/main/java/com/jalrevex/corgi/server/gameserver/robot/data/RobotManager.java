/*
 * Seeds arena rankings with configured robots. loadArena first gives each configured robot that
 * has no stored name a random player name. Then, for each arena grade whose first rank holds no
 * player, it inserts that grade's robot list and after it any in-memory players who qualify.
 */
package com.jalrevex.corgi.server.gameserver.robot.data;

import ClientServerCommon.ArenaConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaManager;
import com.jalrevex.gamedata.name.NameManager;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RobotManager
{
	// singleton
	private static RobotManager robotManager = new RobotManager();
	
	private RobotManager()
	{
	}
	
	public synchronized static RobotManager getInstance()
	{
		return robotManager;
	}
	
	public void loadArena()
	{
		ConfigDatabase cd = CfgDB.getDefautConfig();
		int robotCount = cd.get_RobotConfig().Get_robotsCount();
		ArrayList<Integer> robotIds = new ArrayList<Integer>();
		for (int i = 0; i < robotCount; i++)
		{
			int robotId = cd.get_RobotConfig().Get_robotsByIndex(i).get_robetId();
			if(null == ServerDataGS.nameMgr.findRobPlayerNameById(robotId))
				robotIds.add(robotId);
		}
		// Names are paired with robot ids by position, so the returned list must hold at least
		// robotIds.size() entries or names.get(i) throws.
		if(robotIds.size() > 0)
		{
			List<String> names = NameManager.getInstance().getRandomPlayerNamesAndRemove(robotIds.size());
			for(int i=0 ;i<robotIds.size();i++)
			{
				ServerDataGS.nameMgr.insertNames(robotIds.get(i), names.get(i));
			}
		}
		for(Integer arenaGradeId : ArenaManager.getInstance().getArenaGradesList())
		{
			// A rank-1 player id of 0 marks a grade with no ranking yet, so grades that already
			// have entries are left alone.
			if(ArenaManager.getInstance().getPlayerIdByRank(arenaGradeId, 1) == 0)
			{
				ArenaConfig.ArenaGrade arenaGradeConfig = cd.get_ArenaConfig().GetArenaGradeById(arenaGradeId);
				int robotCountArena = arenaGradeConfig.Get_robotListCount();
				for (int j = 0; j < robotCountArena; j++)
				{
					int robotId = arenaGradeConfig.Get_robotListByIndex(j);
					//此处应该考虑robotId与真实用户id冲突的问题
					ArenaManager.getInstance().addPlayerAndRank(arenaGradeId,robotId);
				}

				if (ServerDataGS.playerManager.getAllMemoryPlayerNum() > 0)
				{
					for(Map.Entry<Integer, PlayerNode> entry: ServerDataGS.playerManager.getPlayerNodes().entrySet())
					{
						PlayerNode playerNode = entry.getValue();
						// Only players with a recorded grade-point update time, level 30 or above
						// and positive power are added, and they are inserted after the grade's
						// robots.
						if(playerNode != null && playerNode.getGamePlayer().getArenaPlayerData().getLastUpdateGradePointTime() > 0
								&& playerNode.getGamePlayer().getLevel() >= 30 && playerNode.getGamePlayer().getPower() > 0){
							int playerId = playerNode.getPlayerId();
							ArenaManager.getInstance().addPlayerAndRank(arenaGradeId,playerId);
						}
					}
				}
			}
		}
	}
}
