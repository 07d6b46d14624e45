/*
 * Keeps every avatar's meridians in a two-level map, keyed first by avatar guid and then by
 * meridian id, and converts that map to and from the database message. toDBProtoBuf writes one
 * AvatarMeridian per guid, holding all of that avatar's meridians. fromDBProtoBuf parses the
 * message in the other direction. It drops any meridian whose avatar the player no longer owns, or
 * whose id is not in the meridian groups for that avatar's quality level. It then applies pending
 * buffs and registers the meridians that remain through addMeridian on the player's MeridianData.
 * The player's avatar data must therefore be loaded before fromDBProtoBuf runs.
 */
package com.jalrevex.corgi.server.gameserver.meridian.data;

import ClientServerCommon.AvatarConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MeridianConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MeridianData
{
	/**
	 * Returns the field itself, so callers that change the map change this object.
	 */
	public HashMap<Guid, HashMap<Integer, Meridian>> getMeridianDatas()
	{
		return meridianDatas;
	}


	public void setMeridianDatas(HashMap<Guid, HashMap<Integer, Meridian>> meridianDatas)
	{
		this.meridianDatas = meridianDatas;
	}

	/**
	 * An existing entry with the same guid and id is replaced, and the meridian's own guid is not
	 * compared with the guid argument.
	 */
	public void addMeridian(Guid guid,int MeridianId,Meridian meridian)
	{
		if(meridianDatas.containsKey(guid))
		{
			meridianDatas.get(guid).put(MeridianId,meridian);
		}
		else
		{
			HashMap<Integer, Meridian> meridians = new HashMap<Integer, Meridian>();
			meridians.put(MeridianId, meridian);
			meridianDatas.put(guid, meridians);
		}
	}

	/**
	 * Returns null both when the avatar has no meridians and when it lacks this meridian id.
	 */
	public Meridian getMeridian(int meridianId, Avatar avatar)
	{
		if(meridianDatas.containsKey(avatar.getGuid()))
		{
			return meridianDatas.get(avatar.getGuid()).get(meridianId);
		}

		return null;
	}

	public DBProtocolsForServer.MeridianInfo toDBProtoBuf()
	{
		DBProtocolsForServer.MeridianInfo.Builder builder = DBProtocolsForServer.MeridianInfo.newBuilder();
		for(Map.Entry<Guid, HashMap<Integer, Meridian>> entry : meridianDatas.entrySet())
		{
			DBProtocolsForServer.AvatarMeridian.Builder avatarMeridianBuilder = DBProtocolsForServer.AvatarMeridian.newBuilder();
			// The guid is stored as its string form; fromDBProtoBuf rebuilds it with
			// Guid.genNewGuid from that string.
			avatarMeridianBuilder.setGuid(entry.getKey().toString());
			for(Map.Entry<Integer, Meridian> meridianEntry : entry.getValue().entrySet())
			{
				DBProtocolsForServer.MeridianDB.Builder meridianBuilder = DBProtocolsForServer.MeridianDB.newBuilder();
				meridianBuilder.setBuffId(meridianEntry.getValue().getBuffId());
				meridianBuilder.setMeridianId(meridianEntry.getValue().getMeridianId());
				meridianBuilder.setTimes(meridianEntry.getValue().getTimes());
				// The pending buff is saved as well, so a roll that was not yet applied is still
				// present when the data is loaded again.
				meridianBuilder.setUnsaveBuffId(meridianEntry.getValue().getUnsavedBuffId());
				avatarMeridianBuilder.addMeridians(meridianBuilder.build());
			}
			builder.addAvatarMeridians(avatarMeridianBuilder.build());
		}

		return builder.build();
	}

	/**
	 * Results go into the map returned by playerNode.getPlayerInfo().getMeridianData(), which need
	 * not be this object; entries with the same guid and meridian id are replaced.
	 */
	public void fromDBProtoBuf(PlayerNode playerNode, DBProtocolsForServer.MeridianInfo message)
	{
		// Every record is parsed first, and filtering starts only after the avatar lookup map has
		// been built.
		ArrayList<Meridian> meridians = new ArrayList<>();
		for(DBProtocolsForServer.AvatarMeridian avatarMeridian : message.getAvatarMeridiansList())
		{
			Guid guid = Guid.genNewGuid(avatarMeridian.getGuid());
			for(DBProtocolsForServer.MeridianDB meridianDB : avatarMeridian.getMeridiansList())
			{
				Meridian meridian = new Meridian(meridianDB.getMeridianId());
				meridian.setGuid(guid);
				meridian.setBuffId(meridianDB.getBuffId());
				meridian.setUnsavedBuffId(meridianDB.getUnsaveBuffId());
				meridian.setTimes(meridianDB.getTimes());
				meridians.add(meridian);
			}
		}

		// Indexing the avatars by guid lets each meridian find its avatar with one map lookup; a
		// match depends on Guid equality between the parsed guid and the avatar's guid.
		HashMap<Guid, Avatar> avatarMap = new HashMap<>();
		for(Avatar avatar : playerNode.getPlayerInfo().getAvatarData().getAvatars())
		{
			avatarMap.put(avatar.getGuid(), avatar);
		}
		for(Meridian meridian : meridians)
		{
			// Meridians of avatars the player does not have are skipped, so they never reach the
			// player's map.
			if(!avatarMap.containsKey(meridian.getGuid()))
			{
				continue;
			}

			ConfigDatabase cd = CfgDB.getDefautConfig();
			int resourceId = avatarMap.get(meridian.getGuid()).getResourceId();
			AvatarConfig.Avatar avatarCfg = cd.get_AvatarConfig().GetAvatarById(resourceId);
			int qualityLevel = avatarCfg.get_qualityLevel();
			// The avatar's quality level selects which meridian groups, and so which meridian ids,
			// that avatar may have.
			MeridianConfig.MeridianConfigSetting meridianConfigSetting = cd.get_MeridianConfig().GetMeridianConfigSettingByQualityLevel(qualityLevel);
			boolean istheQualityLevelWithMeridian = false;
			// Searches the groups in nested order and stops both loops at the first config
			// meridian whose id matches.
			for(int i = 0; i < meridianConfigSetting.get_meridianGroups().get_Count(); i++)
			{
				MeridianConfig.MeridianGroup meridianGroupCfg = meridianConfigSetting.Get_meridianGroupsByIndex(i);
				for(int j = 0; j < meridianGroupCfg.get_meridians().get_Count(); j++)
				{
					MeridianConfig.Meridian meridianCfg = meridianGroupCfg.Get_meridiansByIndex(j);
					if(meridianCfg.get_id() == meridian.getMeridianId())
					{
						istheQualityLevelWithMeridian = true;
						break;
					}
				}
				if(istheQualityLevelWithMeridian)
				{
					break;
				}
			}

			// Example: a record with buff 3, unsaved buff 5 and times 2 is stored as buff 5,
			// unsaved buff 0 and times 3; with unsaved buff 0 it is stored unchanged.
			if(istheQualityLevelWithMeridian == true)
			{
				//保存未确认的状态
				if(meridian.getUnsavedBuffId() != 0)
				{
					meridian.setBuffId(meridian.getUnsavedBuffId());
					meridian.setUnsavedBuffId(0);
					meridian.addTimes();
				}
				playerNode.getPlayerInfo().getMeridianData().addMeridian(meridian.getGuid(), meridian.getMeridianId(), meridian);
			}
		}

	}
	
	private HashMap<Guid, HashMap<Integer, Meridian>> meridianDatas = new HashMap<>();
}
