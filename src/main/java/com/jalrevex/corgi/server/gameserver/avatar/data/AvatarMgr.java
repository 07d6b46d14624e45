package com.jalrevex.corgi.server.gameserver.avatar.data;

import ClientServerCommon.AvatarConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.TableSelect;
import com.jalrevex.corgi.server.gameserver.avatar.db.CardRows;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

/**
 * The avatar counterpart of SkillMgr: keeps the player's avatar list and basic card counts in
 * memory and writes each change to the avatar tables (an own row, or a count per resource for
 * basic avatars) the way SkillMgr and EquipmentMgr write theirs.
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
			int playerId = playerNode.getPlayerId();
			if(Card.isBasicCard(playerNode, avatar))
			{
				avatarData.addBasicCard(avatar.getResourceId());
				CardRows.addBasic(playerId, TableSelect.get_avatar_basic(playerId), avatar.getResourceId(), avatarData.getBasicCardCount(avatar.getResourceId()));
			}
			else
			{
				CardRows.addRow(playerId, TableSelect.get_avatar(playerId), avatar);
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
			else
			{
				AvatarConfig.Avatar avatarCfg = cd.get_AvatarConfig().GetAvatarById(avatar.getResourceId());
				// As with skills: quality 4 or higher, or above level 1, is only flagged deleted.
				boolean relDel = avatarCfg == null || (avatarCfg.get_qualityLevel() < 4 && avatar.getLevel() <= 1);
				int playerId = playerNode.getPlayerId();
				CardRows.removeRow(playerId, TableSelect.get_avatar(playerId), guid.toString(), relDel);
			}
			return true;
		}
		return false;
	}

	/**
	 * Removes the avatar's own row and counts it in the basic table instead; does nothing when
	 * the avatar is not basic.
	 */
	static public void moveAvatarToBasic(PlayerNode playerNode, Avatar avatar)
	{
		if(Card.isBasicCard(playerNode, avatar))
		{
			int playerId = playerNode.getPlayerId();
			AvatarData avatarData = playerNode.getPlayerInfo().getAvatarData();
			CardRows.removeRow(playerId, TableSelect.get_avatar(playerId), avatar.getGuid().toString(), true);
			avatarData.addBasicCard(avatar.getResourceId());
			CardRows.addBasic(playerId, TableSelect.get_avatar_basic(playerId), avatar.getResourceId(), avatarData.getBasicCardCount(avatar.getResourceId()));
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
			int playerId = playerNode.getPlayerId();
			CardRows.removeBasic(playerId, TableSelect.get_avatar_basic(playerId), avatar.getResourceId(), amount);
		}
	}

	/**
	 * An avatar counted as basic before the change that still reports isFromBasic leaves the
	 * basic count and gets its own row; otherwise its row is updated in place.
	 */
	static public void updateAvatar(PlayerNode playerNode, Avatar avatar, boolean isBasicCardBefore)
	{
		int playerId = playerNode.getPlayerId();
		if(isBasicCardBefore && avatar.isFromBasic())
		{
			removeBasicAvatar(playerNode, avatar);
			CardRows.addRow(playerId, TableSelect.get_avatar(playerId), avatar);
		}
		else
		{
			CardRows.updateRow(playerId, TableSelect.get_avatar(playerId), avatar);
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
