package com.jalrevex.corgi.server.gameserver.dan.util;

import ClientServerCommon.DanConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;

import java.util.ArrayList;
import java.util.List;

public class DanUtil
{
	/**
	 * The attribute ids a new dan gets: those of the dan attribute group the algorithm id names;
	 * none when no such group is configured.
	 */
	public static List<Integer> genAttributesByAlgorithmId(int resourceId, int level, int breakthoughtLevel, int algorithmId)
	{
		List<Integer> attributes = new ArrayList<Integer>();
		DanConfig.DanAttributeGroup group = CfgDB.getDefautConfig().get_DanConfig().GetDanAttributeGroup(algorithmId);
		if (group == null)
			return attributes;

		for (int i = 0; i < group.Get_AttributeIdsCount(); i++)
			attributes.add(group.Get_AttributeIdsByIndex(i));
		return attributes;
	}
}
