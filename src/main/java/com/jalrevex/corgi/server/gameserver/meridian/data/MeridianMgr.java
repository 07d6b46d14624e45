/*
 * Gathers static helpers for meridians. randomBuff rerolls a buff by weight from config. The two
 * getMeridianPropertyModifiers overloads build property modifier lists, one from a config buff and
 * one from protocol messages. replaceMeridian stores a meridian in the player's in-memory data and
 * then writes all of that player's meridian data to the database.
 */
package com.jalrevex.corgi.server.gameserver.meridian.data;

import ClientServerCommon.AttributeCalculator;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MeridianConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.meridian.db.MeridianDB;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

import system.Collections.Generic.List_1;

public class MeridianMgr
{
    /**
     * Rerolls a buff for the meridian, excluding the current buffId so the result differs from it.
     * Returns 0 when the meridian is not in config or has no buffs other than buffId.
     */
    public static int randomBuff(int buffId, int meridianId, ConfigDatabase cd)
    {
        ValueRandomer random = new ValueRandomer();
        int candidateCount = 0;
        MeridianConfig.Meridian meridianCfg = cd.get_MeridianConfig().GetMeridianById(meridianId);

        if (meridianCfg == null)
        {
            return 0;
        }

        int buffCount = meridianCfg.Get_meridianBuffsCount();
        if (buffCount <= 0)
        {
            return 0;
        }

        // Example: config buffs with ids 1, 2 and 3 and a current buffId of 2 give candidates 1
        // and 3; every entry whose id equals buffId is left out.
        for (int i = 0; i < buffCount; i++)
        {
            MeridianConfig.MeridianBuff meridianBuff = meridianCfg.Get_meridianBuffsByIndex(i);
            if (meridianBuff.get_id() != buffId)
            {
                random.addValue(meridianBuff.get_weight(), meridianBuff);
                candidateCount++;
            }
        }

        if (candidateCount == 0)
        {
            return 0;
        }

        // The total is set after all candidates are added and before the draw; the drawn index is
        // then mapped back to its buff through GetData.
        random.SetTotalValue();
        int idx = random.Random();
        MeridianConfig.MeridianBuff meridianBuff = (MeridianConfig.MeridianBuff)random.GetData(idx);
        return meridianBuff.get_id();
    }

    /**
     * When no buff config matches the id, the list is returned as created, with nothing added to
     * it.
     */
    public static List_1 getMeridianPropertyModifiers(ConfigDatabase cd,int buffId)
	{
		List_1 propertyModifiers = AttributeCalculator.CreatePropertyModifierListHelper();
		
		MeridianConfig.Buff buffCfg = cd.get_MeridianConfig().GetBuffById(buffId);
		if (buffCfg != null )
		{
			for (int i = 0; i < buffCfg.get_modifierSet().Get_modifiersCount(); i++)
			{
				propertyModifiers.Add(buffCfg.get_modifierSet().Get_modifiersByIndex(i));
			}
		}

		return propertyModifiers;
	}

	public static List_1 getMeridianPropertyModifiers(List<CommonProtocols.PropertyModifier> propertyModifiersProto)
	{
		List_1 propertyModifiers = AttributeCalculator.CreatePropertyModifierListHelper();
		
		for (int i = 0; i < propertyModifiersProto.size(); i++)
		{
			// Each protocol modifier is converted through this package's PropertyModifier into the
			// config type, and the input order is kept.
			propertyModifiers.Add(new com.jalrevex.corgi.server.gameserver.meridian.data.PropertyModifier(propertyModifiersProto.get(i)).toClientServerCommonPropertyModifier());
		}
		
		return propertyModifiers;
	}
	
	/**
	 * The put replaces any meridian with the same avatar guid and id, and the database write then
	 * covers the player's whole MeridianData, not only this meridian.
	 */
	public static void replaceMeridian(Meridian meridian, Guid avatarGuid, PlayerNode playerNode)
	{
		playerNode.getPlayerInfo().getMeridianData().addMeridian(avatarGuid, meridian.getMeridianId(), meridian);
		MeridianDB.replaceMeridian(playerNode.getPlayerId(), playerNode.getPlayerInfo().getMeridianData());
	}
}
