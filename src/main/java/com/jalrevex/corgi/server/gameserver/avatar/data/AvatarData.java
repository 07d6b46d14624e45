/*
 * Keeps one player's avatar cards in a list that getAvatar searches one by one by guid, and keeps
 * a map from resource id to how many basic cards of that resource the player holds. addAvatar and
 * removeAvatar both go through getAvatar, so a guid already held is not added twice and an unknown
 * guid removes nothing.
 */
package com.jalrevex.corgi.server.gameserver.avatar.data;

import com.jalrevex.common.Guid;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * In-memory avatar state for one player: avatars with their own guid, plus a per-resource count
 * of basic cards.
 */
public class AvatarData
{
	private ArrayList<Avatar> avatars = new ArrayList<Avatar>();
	private HashMap<Integer, Integer> basicAvatarMap = new HashMap<Integer, Integer>();

	/**
	 * Returns the live map, not a copy; AvatarMgr puts and removes counts in it directly.
	 */
	public HashMap<Integer, Integer> getBasicAvatarMap()
	{
		return basicAvatarMap;
	}

	public ArrayList<Avatar> getAvatars()
	{
		return avatars;
	}

	public Avatar getAvatar(Guid guid)
	{
		for(Avatar _avatar : avatars)
		{
			if(_avatar.getGuid().equals(guid))
			{
				return _avatar;
			}
		}
		return null;
	}

	public boolean addAvatar(Avatar avatar)
	{
		if(getAvatar(avatar.getGuid()) == null)
		{
			return avatars.add(avatar);
		}
		return false;
	}

	public boolean removeAvatar(Guid guid)
	{
		Avatar _avatar = getAvatar(guid);
		if(_avatar != null)
		{
			return avatars.remove(_avatar);
		}
		return false;
	}

	public void addBasicCard(int resourcdId)
	{
		// A resource not yet in the map starts at 1; one already at 2 becomes 3.
		int amount = 1;
		if(basicAvatarMap.containsKey(resourcdId))
		{
			amount = basicAvatarMap.get(resourcdId) + 1;
		}
		basicAvatarMap.put(resourcdId, amount);
	}

	public int getBasicCardCount(int resourceId)
	{
		if(basicAvatarMap.containsKey(resourceId))
		{
			return basicAvatarMap.get(resourceId);
		}
		return 0;
	}
}
