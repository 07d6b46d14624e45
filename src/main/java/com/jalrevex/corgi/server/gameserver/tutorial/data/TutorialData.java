/*
 * Holds the ids of the tutorials a player has finished, kept free of duplicates by addTutorialId,
 * and compares them against the configured tutorial list to find those still to do.
 */
package com.jalrevex.corgi.server.gameserver.tutorial.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.TutorialConfig;

import java.util.ArrayList;
import java.util.List;

public class TutorialData
{
	private List<Integer> tutorialIds = new ArrayList<Integer>();

	/**
	 * Walks the configured tutorials in config order and keeps each id not yet recorded; for
	 * example, configured ids 1,2,3 with recorded id 2 give 1,3.
	 */
	public List<Integer> getUnDoTutorialIds(ConfigDatabase cd)
	{
		List<Integer> unDoTutorialIds = new ArrayList<Integer>();
		TutorialConfig tutorialCfg = cd.get_TutorialConfig();
		for (int i = 0; i < tutorialCfg.Get_tutorialsCount(); i++)
		{
			Integer tutorialId = tutorialCfg.Get_tutorialsByIndex(i).get_id();
			if (!tutorialIds.contains(tutorialId))
			{
				unDoTutorialIds.add(tutorialId);
			}
		}
		return unDoTutorialIds;
	}

	/**
	 * Returns false and leaves the list unchanged when the id is already present, which
	 * TutorialManager uses to skip persisting.
	 */
	public boolean addTutorialId(Integer tutorialId)
	{
		if (tutorialIds.contains(tutorialId))
		{
			return false;
		}
		tutorialIds.add(tutorialId);
		return true;
	}

	public boolean checkTutorialIdExit(Integer tutorialId)
	{
		if (tutorialIds.contains(tutorialId))
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the stored list itself rather than a copy, so edits by the caller change this
	 * player's state.
	 */
	public List<Integer> getTutorialIds()
	{
		return tutorialIds;
	}

	public void setTutorialIds(List<Integer> tutorialIds)
	{
		this.tutorialIds = tutorialIds;
	}
}
