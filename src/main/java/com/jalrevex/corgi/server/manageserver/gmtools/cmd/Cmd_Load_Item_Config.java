/*
 * Exports resources from the default game configuration as JSON lists of id/name pairs. proc walks
 * the equipment, avatar, skill and item tables by index in that order, giving each entry the name
 * from the asset description config when one exists and otherwise its id in hex. It returns those
 * four lists plus a specialItems list under fixed keys.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd;

import ClientServerCommon.AssetDescConfig;
import ClientServerCommon.AvatarConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.EquipmentConfig;
import ClientServerCommon.ItemConfig;
import ClientServerCommon.SkillConfig;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.manageserver.gmtools.cmd.data.SimpleItem;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class Cmd_Load_Item_Config extends CmdProc
{
	public Cmd_Load_Item_Config(boolean needLog)
	{
		this.needLog = needLog;
	}
	
	@Override
	public Pair<Integer, String> proc(Context ctx) throws Exception
	{
		ConfigDatabase cd = CfgDB.getDefautConfig();
		// One AssetDescConfig lookup serves all four loops, so names come from the same table for
		// every kind.
		AssetDescConfig desc = cd.get_AssetDescConfig();
		
		List<SimpleItem> equips = new ArrayList<SimpleItem>();
		EquipmentConfig equipCfg = cd.get_EquipmentConfig();
		for (int i = 0; i < equipCfg.Get_equipmentsCount(); i++)
		{
			EquipmentConfig.Equipment equip = equipCfg.Get_equipmentsByIndex(i);
			int resourceId = equip.get_id();
			// Hex text is the fallback display name, e.g. an id of 0x2A0001 shows as "2a0001",
			// lowercase with no prefix, when no description exists.
			String resourceName = Integer.toHexString(resourceId);
			
			AssetDescConfig.AssetDesc ad = desc.GetAssetDescById(resourceId);
			// A description whose name is null is treated like a missing one, keeping the hex
			// fallback.
			if (ad != null && ad.get_name() != null)
				resourceName = ad.get_name();
			
			equips.add(new SimpleItem(resourceId, resourceName));
		}
		
		List<SimpleItem> avatars = new ArrayList<SimpleItem>();
		AvatarConfig avatarCfg = cd.get_AvatarConfig();
		for (int i = 0; i < avatarCfg.Get_avatarsCount(); i++)
		{
			AvatarConfig.Avatar avatar = avatarCfg.Get_avatarsByIndex(i);
			int resourceId = avatar.get_id();
			String resourceName = Integer.toHexString(resourceId);
			
			AssetDescConfig.AssetDesc ad = desc.GetAssetDescById(resourceId);
			if (ad != null && ad.get_name() != null)
				resourceName = ad.get_name();
			
			avatars.add(new SimpleItem(resourceId, resourceName));
		}
		
		List<SimpleItem> skills = new ArrayList<SimpleItem>();
		SkillConfig skillCfg = cd.get_SkillConfig();
		for (int i = 0; i < skillCfg.Get_skillsCount(); i++)
		{
			SkillConfig.Skill skill = skillCfg.Get_skillsByIndex(i);
			int resourceId = skill.get_id();
			String resourceName = Integer.toHexString(resourceId);
			
			AssetDescConfig.AssetDesc ad = desc.GetAssetDescById(resourceId);
			if (ad != null && ad.get_name() != null)
				resourceName = ad.get_name();
			
			skills.add(new SimpleItem(resourceId, resourceName));
		}
		
		List<SimpleItem> consumeItems = new ArrayList<SimpleItem>();
		ItemConfig itemCfg = cd.get_ItemConfig();
		for (int i = 0; i < itemCfg.Get_itemsCount(); i++)
		{
			ItemConfig.Item item = itemCfg.Get_itemsByIndex(i);
			int resourceId = item.get_id();
			String resourceName = Integer.toHexString(resourceId);
			
			AssetDescConfig.AssetDesc ad = desc.GetAssetDescById(resourceId);
			if (ad != null && ad.get_name() != null)
				resourceName = ad.get_name();
			
			consumeItems.add(new SimpleItem(resourceId, resourceName));
		}
		
		// No entries are added to specialItems, so its key always carries an empty array.
		List<SimpleItem> specialItems = new ArrayList<SimpleItem>();
		
		JSONObject jsonResult = new JSONObject();
		// Each list keeps the configuration's index order, so callers see entries in table order.
		jsonResult.element("equipments", equips);
		jsonResult.element("avatars", avatars);
		jsonResult.element("skills", skills);
		jsonResult.element("consumeItems", consumeItems);
		jsonResult.element("specialItems", specialItems);
		
		return new Pair<Integer, String>(1, jsonResult.toString());
	}
}
