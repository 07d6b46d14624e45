/*
 * Keeps a player's partner state in memory: a map from position id to a map of partner id to
 * avatar Guid, plus the list of opened partner ids. The getters return the live collections, which
 * PartnerManager changes directly before persisting, while copyOpenPartnerIds hands out a separate
 * list. genPartnerInfos serializes one position for PartnerDB, and the check methods inspect or
 * prune a single position's map.
 */
package com.jalrevex.corgi.server.gameserver.partner.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 伙伴信息类
 */
public class PartnerData
{
	// 伙伴信息
	private HashMap<Integer, HashMap<Integer, Guid>>	partners		= new HashMap<>(); // <positionId <partnerId ,AvatarGuid>>
	/**
	 * Kept in insertion order; duplicates are not rejected here, and checkPartnerOpen only tests
	 * membership.
	 */
	private List<Integer>								openPartnerIds	= new ArrayList<>();

	public List<Integer> copyOpenPartnerIds()
	{
		// Copies element by element so callers can change the result without touching the player's
		// own list.
		List<Integer> _openPartnerIds = new ArrayList<Integer>();
		for (int i = 0; i < openPartnerIds.size(); i++)
		{
			_openPartnerIds.add(openPartnerIds.get(i));
		}

		return _openPartnerIds;
	}

	public DBProtocolsForServer.PartnerInfos genPartnerInfos(Integer _positionId)
	{
		DBProtocolsForServer.PartnerInfos.Builder builder = DBProtocolsForServer.PartnerInfos.newBuilder();
		// The position must already exist in partners: an absent id gives null here and the loop
		// throws. Every stored Guid must also be non-null, since toString is called on each one.
		for (Map.Entry<Integer, Guid> entry : partners.get(_positionId).entrySet())
		{
			DBProtocolsForServer.PartnerInfos.PartnerInfo.Builder _PartnerInfo = DBProtocolsForServer.PartnerInfos.PartnerInfo.newBuilder();
			_PartnerInfo.setPartnerId(entry.getKey());
			_PartnerInfo.setAvatarGuid(entry.getValue().toString());
			builder.addPartnerInfos(_PartnerInfo.build());
		}

		return builder.build();
	}

	// 检查将要上阵的据点是否已经上阵过了
	public boolean checkAvatarAlreadySetup(Integer _positionId, Integer _partnerId, Guid _avatarGuid)
	{
		if (partners.containsKey(_positionId))
		{
			HashMap<Integer, Guid> partnerId_Guid = partners.get(_positionId);
			// True only when this exact slot of this position holds the same avatar; the avatar
			// sitting in another slot does not count.
			if (partnerId_Guid.get(_partnerId) != null && partnerId_Guid.get(_partnerId).equals(_avatarGuid))
				return true;
		}

		return false;
	}

	// 检查将要上阵的角色是否已经上阵到其他的据点了
	public Partner checkAvatarAlreadySetupOtherPlace(Integer _positionId, Guid _avatarGuid)
	{
		// Only the given position's map is searched, and matches are removed from it as a side
		// effect.
		Partner partner = null;
		if (partners.containsKey(_positionId))
		{
			HashMap<Integer, Guid> partnerId_Guid = partners.get(_positionId);
			if (partnerId_Guid.containsValue(_avatarGuid))
			{
				Set<Integer> partnerIdSet = partnerId_Guid.keySet();
				// Removal goes through the iterator, because removing through the map while
				// looping over keySet would throw ConcurrentModificationException.
				for (Iterator<Integer> iterator = partnerIdSet.iterator(); iterator.hasNext();)
				{
					Integer partnerId = iterator.next();
					if (_avatarGuid.equals(partnerId_Guid.get(partnerId)))
					{
						// Every matching slot is removed, and the returned Partner describes the
						// last match visited, with resource id 0 and a null Guid. Example:
						// position 3 holding {1: g, 2: h}, searched for g, loses slot 1 and
						// returns Partner(3, 1, 0, null).
						iterator.remove();
						partner = new Partner(_positionId, partnerId, 0, null);
					}
				}
			}
		}

		return partner;
	}

	public HashMap<Integer, Guid> getPartners(Integer _positionId)
	{
		if (partners.containsKey(_positionId))
			return partners.get(_positionId);

		return null;
	}

	public boolean checkPartnerOpen(Integer _partnerId)
	{
		return openPartnerIds.contains(_partnerId);
	}

	public HashMap<Integer, HashMap<Integer, Guid>> getPartners()
	{
		return partners;
	}

	public void setPartners(HashMap<Integer, HashMap<Integer, Guid>> partner)
	{
		this.partners = partner;
	}

	public List<Integer> getOpenPartnerIds()
	{
		return openPartnerIds;
	}

	public void setOpenPartnerIds(List<Integer> openPartnerIds)
	{
		this.openPartnerIds = openPartnerIds;
	}
}
