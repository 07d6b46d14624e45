/*
 * Applies partner changes to a player's in-memory PartnerData, then queues the matching database
 * write through PartnerDB. Both changing methods update memory first, so the write is built from
 * the already-updated state. checkAvatarAlreadySetup decides whether an avatar is already placed
 * in a position, matching by Guid and by resource id, and uses AvatarMgr to resolve the avatars
 * placed there.
 */
package com.jalrevex.corgi.server.gameserver.partner.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarMgr;
import com.jalrevex.corgi.server.gameserver.partner.db.PartnerDB;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.HashMap;
import java.util.Map;

public class PartnerManager
{
	public static void openPartner(PlayerNode playerNode, Integer partnerId)
	{
		// 开启侠客/伙伴
		playerNode.getPlayerInfo().getPartnerData().getOpenPartnerIds().add(partnerId);
		// 写入DB
		PartnerDB.addPartnerOpen(playerNode.getPlayerId(), partnerId);
	}

	public static void setupPartner(PlayerNode playerNode, Integer positionId, Partner partner)
	{
		// 上阵伙伴
		HashMap<Integer, HashMap<Integer, Guid>> partners = playerNode.getPlayerInfo().getPartnerData().getPartners();
		// put replaces any avatar the slot already held. The position map is created on first use
		// so that genPartnerInfos, called from updatePartner, finds it.
		if (partners.containsKey(positionId))
		{
			partners.get(positionId).put(partner.getPartnerId(), partner.getAvatarGuid());
		}
		else
		{
			HashMap<Integer, Guid> partnerId_AvatarGuid = new HashMap<>();
			partnerId_AvatarGuid.put(partner.getPartnerId(), partner.getAvatarGuid());
			partners.put(positionId, partnerId_AvatarGuid);
		}
		// 写入DB
		PartnerDB.updatePartner(playerNode, positionId);
	}

	public static boolean checkAvatarAlreadySetup(PlayerNode playerNode, Integer positionId, Avatar _avatar)
	{
		PartnerData partnerData = playerNode.getPlayerInfo().getPartnerData();
		if (partnerData.getPartners().containsKey(positionId))
		{
			HashMap<Integer, Guid> partnerId_Guid = partnerData.getPartners().get(positionId);
			// An identical Guid matches at once. Otherwise each placed avatar is compared by
			// resource id, so two different avatars built from the same resource also count as
			// placed. Placed avatars that AvatarMgr cannot find are skipped.
			if (partnerId_Guid.containsValue(_avatar.getGuid()))
				return true;
			else
			{
				for (Map.Entry<Integer, Guid> entry : partnerId_Guid.entrySet())
				{
					Avatar avatarTemp = AvatarMgr.getAvatar(entry.getValue(), playerNode);
					// 同一个侠客不可以登场两次
					if (avatarTemp != null && avatarTemp.getResourceId() == _avatar.getResourceId())
					{
						return true;
					}
				}
			}
		}
		return false;
	}
}
