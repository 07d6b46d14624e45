/*
 * Per-player in-memory record of the highest level whose level-up reward has been claimed,
 * starting at 1.
 */
package com.jalrevex.corgi.server.gameserver.levelupreward.data;

public class LevelUpRewardData
{
	private int currentPickedLevel = 1;

	public int getCurrentPickedLevel()
	{
		return this.currentPickedLevel;
	}
	
	public void setCurrentPickedLevel(int currentPickedLevel)
	{
		this.currentPickedLevel = currentPickedLevel;
	}
}
