package com.jalrevex.corgi.server.gameserver.diner.data;

import ClientServerCommon.DinerConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DinerMgr
{
	/**
	 * Looks up a hired diner in a protocol list by avatar guid string; returns null when none
	 * matches.
	 */
	public static CommonProtocols.HiredDiner getHiredDiner(List<CommonProtocols.HiredDiner> hiredDiners, String avatarGuid)
	{
		for (CommonProtocols.HiredDiner hiredDiner : hiredDiners)
		{
			if (hiredDiner.getAvatarGuid().equals(avatarGuid))
			{
				return hiredDiner;
			}
		}
		return null;
	}

	/**
	 * Saves the player's whole diner state after a renewal: the hired diners as one protobuf blob,
	 * and each quality type's record as "qualityType,lastResetTime,lastRefreshTime,id_id_..."
	 * joined by "|". The renewed diner has already been changed in dinerData.
	 */
	public static void renewDinerData(DinerData dinerData, RecordDinerData recordDinerData, Diner diner, int playerId)
	{
		CommonProtocols.HireDinerData.Builder hireDinerData = CommonProtocols.HireDinerData.newBuilder();
		for (ArrayList<Diner> diners : dinerData.getDiners().values())
		{
			for (Diner _diner : diners)
			{
				hireDinerData.addHireDiners(_diner.toProtoBuffer());
			}
		}

		StringBuilder records = new StringBuilder();
		for (Map.Entry<Integer, RecordDiner> entry : recordDinerData.getRecordDiners().entrySet())
		{
			RecordDiner record = entry.getValue();
			if (records.length() > 0)
				records.append('|');
			records.append(entry.getKey()).append(',').append(record.getLastResetTime()).append(',').append(record.getLastRefreshTime()).append(',');
			for (int i = 0; i < record.getDinerIds().size(); i++)
			{
				if (i > 0)
					records.append('_');
				records.append(record.getDinerIds().get(i));
			}
		}

		String sql = "replace into diner_info (player_id, hire_diner_data, record_diner_data) VALUES (?,?,?)";
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerId, sql, playerId,
				hireDinerData.build().toByteArray(), records.toString());
	}

	/**
	 * Count diners of the bag, drawn at random among those the config holds; null when the bag has
	 * fewer.
	 */
	public static ArrayList<Integer> randomRefreshDiners(DinerConfig.DinerBag dinerBag, DinerConfig dinerCfg)
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Integer id : dinerBag.get_DinerIds())
		{
			if (dinerCfg.GetDinerById(id) != null)
				ids.add(id);
		}
		if (ids.size() < dinerBag.get_Count())
			return null;

		Collections.shuffle(ids);
		return new ArrayList<Integer>(ids.subList(0, dinerBag.get_Count()));
	}
}
