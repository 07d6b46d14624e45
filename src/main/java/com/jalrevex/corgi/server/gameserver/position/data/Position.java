/*
 * Models one player formation: which item sits in which display slot, and how display slots map to
 * battle positions. A battle position packs the row into the high 16 bits and the column into the
 * low 16, so 65537 means row 1, column 1. Items are kept by guid in locations.
 * battlePosition2Location maps battle position to display slot and is inverted whenever a slot
 * must be turned back into a battle position. toProtoBuffer builds the client view;
 * toDBProtoBuffer and fromDBProtoBuffer save and load only the item placements.
 */
package com.jalrevex.corgi.server.gameserver.position.data;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.diner.data.Diner;
import com.jalrevex.corgi.server.gameserver.diner.data.DinerData;
import com.jalrevex.corgi.server.gameserver.partner.data.Partner;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.ItemType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Position
{
	private int positionId;
	//出战英雄 位置索引（保存时直接保存前端显示位置，战斗时换算成前后排）
	private int employLocationId;

	private HashMap<Guid, Location> locations = new HashMap<Guid, Location>();//guid 到阵型上位置信息的映射
	private HashMap<Integer, Integer> battlePosition2Location = new HashMap<Integer, Integer>();//战斗位置(0 1 2 65536 65537 65538，区分前后排) -> 显示位置索引

	/**
	 * Keeps the caller's map object itself rather than a copy, so changes made through either
	 * reference are seen by both.
	 */
	public Position(int _positionId, int _employLocationId, HashMap<Integer, Integer> _battlePosition2Location)
	{
		positionId = _positionId;
		employLocationId = _employLocationId;
		battlePosition2Location = _battlePosition2Location;
	}

	/**
	 * A new formation starts with the identity mapping over six battle positions, three per row.
	 * The employed slot starts at 65538, the third column of row 1.
	 */
	public Position(int _positionId)
	{
		positionId = _positionId;
		employLocationId = 65538;
		battlePosition2Location.put(0, 0);
		battlePosition2Location.put(1, 1);
		battlePosition2Location.put(2, 2);
		battlePosition2Location.put(65536, 65536);
		battlePosition2Location.put(65537, 65537);
		battlePosition2Location.put(65538, 65538);
	}
	
	/**
	 * refreshPosition empties the placed items as well, while refreshBattlePosition2Location keeps
	 * them and only restores the default mapping and employed slot.
	 */
	public void refreshPosition()
	{
		employLocationId = 65538;
		
		battlePosition2Location.clear();
		locations.clear();
		
		battlePosition2Location.put(0, 0);
		battlePosition2Location.put(1, 1);
		battlePosition2Location.put(2, 2);
		battlePosition2Location.put(65536, 65536);
		battlePosition2Location.put(65537, 65537);
		battlePosition2Location.put(65538, 65538);
	}
	
	public void refreshBattlePosition2Location()
	{
		employLocationId = 65538;
		
		battlePosition2Location.clear();
		
		battlePosition2Location.put(0, 0);
		battlePosition2Location.put(1, 1);
		battlePosition2Location.put(2, 2);
		battlePosition2Location.put(65536, 65536);
		battlePosition2Location.put(65537, 65537);
		battlePosition2Location.put(65538, 65538);

	}
	
	public int getPositionId()
	{
		return positionId;
	}

	public int getEmployLocationId()
	{
		return employLocationId;
	}

	public void setEmployLocationId(int employLocationId)
	{
		this.employLocationId = employLocationId;
	}

	public void setPositionId(int positionId)
	{
		this.positionId = positionId;
	}

	public HashMap<Integer, Integer> getBattlePosition2Location()
	{
		return battlePosition2Location;
	}

	public HashMap<Guid, Location> getLocations()
	{
		return locations;
	}

	public void setLocations(HashMap<Guid, Location> locations)
	{
		this.locations = locations;
	}

	/**
	 * Rebuilds the inverted map on every call, then looks up the display slot; a slot not in the
	 * mapping gives -1. If two battle positions shared one display slot, whichever the map
	 * iterates last would win.
	 */
	public int getBattlePositon(int locationIndex)
	{
		int locationId = -1;
		//创建一个临时表，用于翻转上面的键值对
		HashMap<Integer, Integer> location2BattlePositon = new HashMap<Integer, Integer>();
		
		//将 values全部变成key key全部变成values
		for(Map.Entry<Integer, Integer> entry: battlePosition2Location.entrySet())
		{
			location2BattlePositon.put(entry.getValue(), entry.getKey());
		}
		
		if(location2BattlePositon.containsKey(locationIndex))
		{
			locationId = location2BattlePositon.get(locationIndex);
		}

		return locationId;
	}

	//返回0，1（表示前后排）
	public int getBattlePositionRow(int locationId)
	{
		// For a slot missing from the mapping, -1 shifted and masked gives 65535 here, and the
		// column method likewise gives 65535.
		return (getBattlePositon(locationId)>>>16)&0xFFFF;
	}

	public int getBattlePositionColumn(int locationId)
	{
		return getBattlePositon(locationId)&0xFFFF;
	}

	//前排
	public static boolean isFront(int battlePosition)
	{
		// Tests only the high 16 bits: 2 gives true, while 65537 gives false.
		return ((battlePosition>>>16)&0xFFFF) == 0;
	}

	public CommonProtocols.Position toProtoBuffer(PlayerNode playerNode)
	{
		CommonProtocols.Position.Builder builder = CommonProtocols.Position.newBuilder();
		builder.setPositionId(positionId);

		for(Map.Entry<Integer, Integer> entry: battlePosition2Location.entrySet())
		{
			CommonProtocols.Pair.Builder pairBuilder = CommonProtocols.Pair.newBuilder();

			pairBuilder.setLocationId(entry.getKey());
			pairBuilder.setShowLocationId(entry.getValue());
			builder.addPairs(pairBuilder.build());
		}

		HashMap<Integer, Integer> location2BattlePositon = new HashMap<Integer, Integer>();
		//将 values全部变成key key全部变成值 
		for(Map.Entry<Integer, Integer> entry: battlePosition2Location.entrySet())
		{
			location2BattlePositon.put(entry.getValue(), entry.getKey());
		}

		// The employed slot is stored as a display slot. When it appears in the mapping, the
		// client gets its battle position; otherwise it gets the raw stored value.
		if(location2BattlePositon.containsKey(employLocationId))//如果佣兵id在阵法上
		{
			builder.setEmployLocationId(location2BattlePositon.get(employLocationId));//取出来前后排和位置信息
		}
		else
		{
			builder.setEmployLocationId(employLocationId);
		}
		builder.setEmployShowLocationId(employLocationId);//出战时的位置
		// Items whose display slot is not in the mapping are left out. Each remaining item is
		// filed by its resource type, and an item matching none of the type checks is dropped.
		for(Map.Entry<Guid, Location> entry: locations.entrySet())
		{
			//该位置在阵型上
			if(location2BattlePositon.containsKey(entry.getValue().getLocationId()))
			{
				int battlePosition = location2BattlePositon.get(entry.getValue().getLocationId());

				if(ItemType.isAvatar(entry.getValue().getResourceId()))
				{
					// The avatar in the employed slot is sent only while its diner record exists
					// and its deadline is still in the future.
					if(entry.getValue().getLocationId() == employLocationId)
					{
						DinerData dinerData = playerNode.getPlayerInfo().getDinerInfoData().getDinerData();
						Diner diner =  dinerData.getDiner(entry.getValue().getGuid());
						if (diner == null || diner.getDeadLineTime() <= System.currentTimeMillis())
						{
							continue;
						}
					}

					builder.addAvatarLocations(entry.getValue().toProtoBuffer(positionId, battlePosition));
				}
				else if(ItemType.isEquipment(entry.getValue().getResourceId()))
				{
					builder.addEquipLocations(entry.getValue().toProtoBuffer(positionId, battlePosition));
				}
				else if(ItemType.isSkill(entry.getValue().getResourceId()))
				{
					builder.addSkillLocations(entry.getValue().toProtoBuffer(positionId, battlePosition));
				}
				else if(ItemType.isDan(entry.getValue().getResourceId()))
				{
					builder.addDanLocations(entry.getValue().toProtoBuffer(positionId, battlePosition));
				}
				else if(ItemType.isBeast(entry.getValue().getResourceId()))
				{
					builder.addBeastLocations(entry.getValue().toProtoBuffer(positionId, battlePosition));
				}
			}
		}
		// Partners bound to this formation whose avatar still exists are sent with that avatar,
		// and their ids are removed from the open list. Every id left in the open list is sent
		// afterwards with no avatar attached.
		List<Integer> openPartnerIds = playerNode.getPlayerInfo().getPartnerData().copyOpenPartnerIds();//获取所有已开启的伙伴

		if(playerNode.getPlayerInfo().getPartnerData().getPartners().containsKey(positionId))
		{
			//找出当前阵型雇佣的对应佣兵
			HashMap<Integer, Guid> partnerId_AvatarGuid = playerNode.getPlayerInfo().getPartnerData().getPartners().get(positionId);
			Set<Map.Entry<Integer, Guid>> partnerEntries = partnerId_AvatarGuid.entrySet();	//Map 中所有的映射列表
			for(Map.Entry<Integer, Guid> p:partnerEntries)	//Map 中的每一项
			{
				if(playerNode.getPlayerInfo().getAvatarData().getAvatar(p.getValue()) != null)//判断雇佣的佣兵是否还存在
				{
					if(openPartnerIds.contains(p.getKey()))//partnerId
					{
						// p.getKey() is an Integer, so this calls remove(Object) and drops the
						// matching id, not the element at that index.
						openPartnerIds.remove(p.getKey());
					}
					Partner partner = new Partner();
					partner.setPositionId(positionId);
					partner.setPartnerId(p.getKey());
					partner.setResourceId(playerNode.getPlayerInfo().getAvatarData().getAvatar(p.getValue()).getResourceId());
					partner.setAvatarGuid(p.getValue());
					builder.addPartners(partner.toProtoBuffer());
				}
			}
		}
		
		 for(int i = 0; i != openPartnerIds.size(); ++i)
		 {
			Partner partner = new Partner();
			partner.setPositionId(positionId);
			partner.setPartnerId(openPartnerIds.get(i));
			builder.addPartners(partner.toProtoBuffer());
		 }
		
		return builder.build();
	}

	public DBProtocolsForServer.Locations toDBProtoBuffer()
	{
		DBProtocolsForServer.Locations.Builder builder = DBProtocolsForServer.Locations.newBuilder();
		for(Location location:locations.values())
		{
			DBProtocolsForServer.LocationDB.Builder locationDB = DBProtocolsForServer.LocationDB.newBuilder();
			locationDB.setLocationId(location.getLocationId());
			locationDB.setGuid(location.getGuid().toString());
			locationDB.setResourceId(location.getResourceId());
			locationDB.setIndex(location.getIndex());
			builder.addLocationDBs(locationDB);
		}
		
		return builder.build();
	}
	
	public void fromDBProtoBuffer(DBProtocolsForServer.Locations locations)
	{
		// Entries are added to whatever locations already holds, keyed by guid, so a repeated guid
		// replaces the earlier entry.
		for(DBProtocolsForServer.LocationDB locationDB:locations.getLocationDBsList())
		{
			Guid guid = Guid.genNewGuid(locationDB.getGuid());
			Location location = new Location(guid, locationDB.getLocationId(), locationDB.getResourceId(),locationDB.getIndex());
			this.locations.put(location.getGuid(), location);
		}
	}
}
