/*
 * Records a finished tutorial on the player's TutorialData and writes the list to the database
 * only when the id was new, so repeating an id causes no write.
 */
package com.jalrevex.corgi.server.gameserver.tutorial.data;

import com.jalrevex.corgi.server.gameserver.tutorial.db.TutorialDB;
import com.jalrevex.gamedata.player.PlayerNode;

public class TutorialManager
{
	public static void addTutorialId(PlayerNode playerNode, int tutorialId)
	{
		TutorialData tutorialData = playerNode.getPlayerInfo().getTutorialData();
		if (tutorialData.addTutorialId(tutorialId))
		{
			TutorialDB.updateTutorial(playerNode);
		}
	}
}
