package com.jalrevex.corgi.server.gameserver.beast.util;

import ClientServerCommon.BeastConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Consume;

public class BeastUtil
{
	/**
	 * A beast id counts as activated once the player holds a beast of it.
	 */
	public static boolean isBeastHasActived(PlayerNode playerNode, int resourceId)
	{
		return playerNode.getPlayerInfo().getBeastData().getBeasts().containsKey(resourceId);
	}

	/**
	 * A beast the player already holds turns into its fragments: as many as activating a beast
	 * at its breakthrough level costs. Returns null when the config has no such beast or row.
	 */
	public static Consume getBeastDecomposeConsume(Beast beast, ConfigDatabase cd)
	{
		BeastConfig bc = cd.get_BeastConfig();
		if (bc == null)
		{
			return null;
		}
		BeastConfig.BaseInfo bi = bc.GetBaseInfoByBeastId(beast.getResourceId());
		BeastConfig.BeastBreakthought beastBreakthought = bc.GetBeastBreakthoughtByBreakthoughtNow(beast.getBreakthoughtLevel());
		if (bi == null || beastBreakthought == null)
		{
			return null;
		}
		return new Consume(bi.get_FragmentId(), beastBreakthought.get_ActiveCostFragmentCount());
	}
}
