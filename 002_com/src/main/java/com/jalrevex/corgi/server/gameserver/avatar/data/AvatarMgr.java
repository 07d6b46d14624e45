package com.jalrevex.corgi.server.gameserver.avatar.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

/**
 * The avatar counterpart of SkillMgr: keeps the player's avatar list and basic card counts in
 * memory.
 */
public class AvatarMgr
{

	static public Avatar getAvatar(Guid guid, PlayerNode playerNode)
	{
		return playerNode.getPlayerInfo().getAvatarData().getAvatar(guid);
	}

	static public boolean addAvatar(PlayerNode playerNode, Avatar avatar)
	{
		AvatarData avatarData = playerNode.getPlayerInfo().getAvatarData();
		if(avatarData.addAvatar(avatar))
		{
			if(Card.isBasicCard(playerNode, avatar))
			{
				avatarData.addBasicCard(avatar.getResourceId());
			}
			return true;
		}
		return false;
	}

	static public boolean removeAvatar(PlayerNode playerNode, Guid guid, ConfigDatabase cd)
	{
		Avatar avatar = getAvatar(guid, playerNode);
		if(null == avatar)
		{
			return false;
		}

		if(playerNode.getPlayerInfo().getAvatarData().removeAvatar(guid))
		{
			if(Card.isBasicCard(playerNode, avatar))
			{
				removeBasicAvatar(playerNode, avatar);
			}
			return true;
		}
		return false;
	}

	/**
	 * Counts a basic avatar in the basic counts; does nothing when the avatar is not basic.
	 */
	static public void moveAvatarToBasic(PlayerNode playerNode, Avatar avatar)
	{
		if(Card.isBasicCard(playerNode, avatar))
		{
			playerNode.getPlayerInfo().getAvatarData().addBasicCard(avatar.getResourceId());
		}
	}

	static private void removeBasicAvatar(PlayerNode playerNode, Avatar avatar)
	{
		AvatarData avatarData = playerNode.getPlayerInfo().getAvatarData();
		int amount = avatarData.getBasicCardCount(avatar.getResourceId());
		if(amount > 0)
		{
			--amount;
			if(amount > 0)
			{
				avatarData.getBasicAvatarMap().put(avatar.getResourceId(), amount);
			}
			else
			{
				avatarData.getBasicAvatarMap().remove(avatar.getResourceId());
			}
		}
	}

	/**
	 * An avatar counted as basic before the change that still reports isFromBasic leaves the
	 * basic count.
	 */
	static public void updateAvatar(PlayerNode playerNode, Avatar avatar, boolean isBasicCardBefore)
	{
		if(isBasicCardBefore && avatar.isFromBasic())
		{
			removeBasicAvatar(playerNode, avatar);
		}
	}

	/**
	 * Looks up an avatar in a protocol list by guid string; returns null when none matches.
	 */
	static public CommonProtocols.Avatar getAvatar(List<CommonProtocols.Avatar> avatars, String guid)
	{
		for(CommonProtocols.Avatar avatar : avatars)
		{
			if(avatar.getGuid().equals(guid))
			{
				return avatar;
			}
		}
		return null;
	}
}
