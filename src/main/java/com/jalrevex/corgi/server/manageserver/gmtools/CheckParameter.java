/*
 * Validates IDs entered through the GM tools against the game's configuration tables. Each check
 * fetches the current config database through getDefautConfig, runs one table lookup and reports
 * whether a record came back. GUID checks are the exception: they go to the sync client in
 * ServerDataMS, which answers for a given player, area and type.
 */
package com.jalrevex.corgi.server.manageserver.gmtools;

import ClientServerCommon.AvatarConfig;
import ClientServerCommon.BeastConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.EquipmentConfig;
import ClientServerCommon.IllustrationConfig;
import ClientServerCommon.ItemConfig;
import ClientServerCommon.RewardSet;
import ClientServerCommon.SkillConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;

public class CheckParameter
{
	/**
	 * Three numeric kinds, 1 to 3. They are public static ints that are not final.
	 */
	public static int TYPE_AVATAR = 1; 
	public static int TYPE_EQUIP = 2; 
	public static int TYPE_SKILL = 3; 
	
	/**
	 * Returns true only when the reward table has a set for this id. A missing id makes the lookup
	 * return null, which gives false.
	 */
	public static boolean checkRewardId(int id)
	{
		RewardSet rewardSet = getDefautConfig().get_RewardConfig().GetRewardSetById(id);
		if(rewardSet != null)
			return true;
		else
			return false;
	}
	
	public static boolean checkItemId(int id)
	{
		ItemConfig.Item item = getDefautConfig().get_ItemConfig().GetItemById(id);
		if(item != null)
			return true;
		else
			return false;
	}
	
	public static boolean checkFragmentId(int id)
	{
		IllustrationConfig.Illustration ill = getDefautConfig().get_IllustrationConfig().GetIllustrationByFragmentId(id);
		if(ill != null)
			return true;
		else
			return false;
	}
	
	public static boolean checkBeastFragmentId(int id)
	{
		BeastConfig.BaseInfo baseInfo = getDefautConfig().get_BeastConfig().GetBaseInfoByBeastFragmentId(id);
		if(baseInfo != null)
			return true;
		else
			return false;
	}
	
	/**
	 * The null test is reversed compared with the other checks, but the result is the same: true
	 * only when a beast part exists.
	 */
	public static boolean checkBeastPartId(int id)
	{
		BeastConfig.BeastPart beastPart = getDefautConfig().get_BeastConfig().GetBeastPartByBeastPartId(id);
		if(beastPart == null)
			return false;
		else
			return true;
	}
	
	public static boolean checkAvatarId(int id)
	{
		AvatarConfig.Avatar avatar = getDefautConfig().get_AvatarConfig().GetAvatarById(id);
		if(avatar != null)
			return true;
		else
			return false;
	}
	
	public static boolean checkEquipId(int id)
	{
		EquipmentConfig.Equipment equip = getDefautConfig().get_EquipmentConfig().GetEquipmentById(id);
		if(equip != null)
			return true;
		else
			return false;
	}
	
	public static boolean checkSkillId(int id)
	{
		SkillConfig.Skill skill = getDefautConfig().get_SkillConfig().GetSkillById(id);
		if(skill != null)
			return true;
		else
			return false;
	}
	
	public static boolean checkBeastId(int id)
	{
		BeastConfig.BaseInfo beast = getDefautConfig().get_BeastConfig().GetBaseInfoByBeastId(id);
		if(beast != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Unlike the config checks, this one asks the sync client, so the answer depends on that
	 * remote call rather than on local tables.
	 */
	public static boolean checkGuid(int playerId, int areaId, int type, String guid)
	{
		return ServerDataMS.syncClient.checkGuid(playerId, areaId, type, guid);
	}
	
	/**
	 * Every check goes through here, so each call asks CfgDB for its default database instead of
	 * keeping a copy in this class.
	 */
	public static ConfigDatabase getDefautConfig()
	{
		return CfgDB.getDefautConfig();
	}
}
