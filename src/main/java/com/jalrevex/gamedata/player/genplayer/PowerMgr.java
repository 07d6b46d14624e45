/*
 * Computes the combat power of a player's lineup at the master position by building calculator
 * parameters for each avatar there and summing the `powerValue` of each result. The private
 * overload works in two stages. First it gathers shared context: partner avatars, with their
 * meridians, go into a cheer list, and the resource ids of partners and lineup avatars go into an
 * id list. Then it walks the position's locations. An avatar at an ordinary location goes through
 * `calAvatarPower`, which reads the player's own avatar, its items, domineers, skills and
 * illusion. The avatar at the employ location goes through `calAvatarDinerPower`, which takes its
 * stats from diner configuration instead. Both send their parameters, the shared lists and a list
 * of extra flat power values to `CalculateAvatarPower` on the calculator from `ConfigDatabase`.
 */
package com.jalrevex.gamedata.player.genplayer;

import ClientServerCommon.AttributeCalculator;
import ClientServerCommon.AvatarConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.DanConfig;
import ClientServerCommon.DinerConfig;
import ClientServerCommon.DomineerConfig;
import ClientServerCommon.IllusionConfig;
import ClientServerCommon.PowerAttribute;

import com.jalrevex.combat.record.GuardBeastData;
import com.jalrevex.common.Guid;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarMgr;
import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.corgi.server.gameserver.beast.data.BeastMgr;
import com.jalrevex.corgi.server.gameserver.dan.data.Dan;
import com.jalrevex.corgi.server.gameserver.dan.data.DanMgr;
import com.jalrevex.corgi.server.gameserver.diner.data.Diner;
import com.jalrevex.corgi.server.gameserver.diner.data.DinerInfoData;
import com.jalrevex.corgi.server.gameserver.domineer.data.Domineer;
import com.jalrevex.corgi.server.gameserver.domineer.data.DomineerData;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.equipment.data.EquipmentMgr;
import com.jalrevex.corgi.server.gameserver.illusion.data.IllusionData;
import com.jalrevex.corgi.server.gameserver.meridian.data.Meridian;
import com.jalrevex.corgi.server.gameserver.meridian.data.MeridianData;
import com.jalrevex.corgi.server.gameserver.meridian.data.MeridianMgr;
import com.jalrevex.corgi.server.gameserver.position.data.Location;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.corgi.server.gameserver.skill.data.SkillMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.ItemType;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import system.ClrInt32;
import system.ClrSingle;
import system.Collections.Generic.List_1;

public class PowerMgr
{
    /**
     * Used only for debug traces around each avatar calculation; resource ids are logged in hex.
     */
    private static final Logger logger = LoggerFactory.getLogger(PowerMgr.class);

    /**
     * 计算 掌门站位的战力
     */
    public static float calPower(PlayerNode playerNode, ConfigDatabase cd)
    {
        // The master position id is the key into the player's position map; the overload below
        // does all the work for that position.
        int positionId = playerNode.getPlayerInfo().getPositionData().getMasterPositionId();
        // If no position is stored under that id, the overload receives null and returns 0.
        Position position = playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId);
        return calPower(playerNode, cd, position);
    }

    /**
     * 计算指定站位的战力（上阵角色与门客）
     */
    private static float calPower(PlayerNode playerNode, ConfigDatabase cd, Position position)
    {
        // Running sum of each calculated avatar's `powerValue`; it stays 0 for a null position or
        // a position with no avatar locations.
        float totalPowerValue = 0;
        if (position != null)
        {
            int positionId= position.getPositionId();
            // Collects resource ids of both partners and lineup avatars; the same list is handed
            // to every per-avatar calculation as `cheerAndBattleAvatarIds`, and duplicates are not
            // removed.
            List_1 avatarIds=AttributeCalculator.CreateIntListHelper();

            // Calculator parameters for partner avatars, built once before any lineup avatar is
            // calculated so that every lineup avatar sees the same complete partner set.
            List_1 cheers = AttributeCalculator.CreateAvatarListHelper();
            // Partners for this position map an integer key to an avatar guid; a null map leaves
            // both lists holding only lineup entries.
            HashMap<Integer, Guid> partners = playerNode.getPlayerInfo().getPartnerData().getPartners(positionId);
            if (partners != null)
            {
                for (Map.Entry<Integer, Guid> entry : partners.entrySet())
                {
                    // A partner whose guid does not resolve to an avatar is skipped entirely,
                    // adding neither an id nor parameters.
                    Avatar avatar = AvatarMgr.getAvatar(entry.getValue(), playerNode);
                    if (avatar != null)
                    {
                    	// Ids are wrapped in `ClrInt32` because the list is a `List_1` created by
                    	// the calculator helper.
                    	ClrInt32 si= new ClrInt32();
                        si.setValue(avatar.getResourceId());
                        avatarIds.Add(si);

                        // Partners use the five-argument constructor with -1 as the fourth
                        // argument and the partner map key as the fifth; lineup avatars use the
                        // four-argument form with a real battle position.
                        AttributeCalculator.Avatar avatarParam = new AttributeCalculator.Avatar(avatar.getResourceId(), avatar.getLevel(), avatar.getBreakthoughtLevel(), -1, entry.getKey());

                        // Meridians are stored per avatar guid; a null map means the partner has
                        // none and gets no meridian entries.
                        HashMap<Integer, Meridian> meridians = playerNode.getPlayerInfo().getMeridianData().getMeridianDatas()
                                .get(avatar.getGuid());
                        if (meridians != null)
                        {
                            for (Meridian meridian : meridians.values())
                            {
                                if (meridian != null)
                                {
                                    List_1 modifierList = MeridianMgr.getMeridianPropertyModifiers(cd,
                                            meridian.getBuffId());
                                    // Each meridian contributes the property modifiers that
                                    // `MeridianMgr` resolves from its buff id, paired with that
                                    // buff id.
                                    avatarParam.meridians.Add(new AttributeCalculator.Meridian(modifierList, meridian.getBuffId()));
                                }
                            }
                        }
                        cheers.Add(avatarParam);
                    }
                }
            }
            // The first pass adds the ids of every avatar location, including the employ location,
            // so the id list is complete before the second pass starts calculating.
            for (Location location : position.getLocations().values())
            {
                if (ItemType.isAvatar(location.getResourceId()))
                {
                	 ClrInt32 si= new ClrInt32();
                     si.setValue(location.getResourceId());
                    avatarIds.Add(si);
                }
            }
            // The second pass picks the calculation per location: ordinary avatar locations use
            // the player's owned avatar, and the employ location uses diner data.
            for (Location location : position.getLocations().values())
            {
                // Only locations holding an avatar are calculated here; equipment, dans, skills
                // and beasts at the same location id are picked up inside `calAvatarPower`.
                if (location.getLocationId() != position.getEmployLocationId())
                {
                    if (ItemType.isAvatar(location.getResourceId()))
                    {
                        Avatar avatar = AvatarMgr.getAvatar(location.getGuid(), playerNode);
                        logger.debug("start calAavatarpower,playerId={}, avatarid={}",playerNode.getPlayerId(),Integer.toHexString(avatar.getResourceId()));
                        // Passing -1 makes `calAvatarPower` read the battle position from this
                        // position instead of using a client-supplied one.
                        AttributeCalculator.Avatar calAvatar=calAvatarPower(playerNode, avatar, cd, position, -1, cheers, avatarIds); 
                        logger.debug("end calAavatarpower,playerId={}, id={},powervalue={}",playerNode.getPlayerId(),Integer.toHexString(avatar.getResourceId()),calAvatar.powerValue);
                        totalPowerValue+=calAvatar.powerValue;
                    }
                }
                else if (location.getLocationId() == position.getEmployLocationId() && ItemType.isAvatar(location.getResourceId()))
                {
                    DinerInfoData dinerInfoData = playerNode.getPlayerInfo().getDinerInfoData();
                    if (dinerInfoData.getDinerData().isExistGuid(location.getGuid()))
                    {
                        Diner diner = dinerInfoData.getDinerData().getDiner(location.getGuid());
                        logger.debug("start calDinerAavatarpower,playerId={}, avatarid={}",playerNode.getPlayerId(),Integer.toHexString(location.getResourceId()));
                        // Passes the position id rather than the object; `calAvatarDinerPower`
                        // looks the position up again in the player's data.
                        AttributeCalculator.Avatar calAvatar=calAvatarDinerPower(playerNode, diner, cd, positionId, -1, cheers, avatarIds);
                        logger.debug("end calDinerAavatarpower,playerId={}, avatarid={},powervalue={}",playerNode.getPlayerId(),Integer.toHexString(location.getResourceId()),calAvatar.powerValue);
                        totalPowerValue+=calAvatar.powerValue;
                    }
                }
            }
        }
        // Example: lineup avatars calculated at 1200.5 and 800 plus a diner at 500 return 2500.5.
        return totalPowerValue;
    }

    /**
     * Builds calculator parameters for one owned avatar from its level, breakthrough, meridians,
     * items sharing its location, domineers, default and composite skills and illusion, then
     * returns the calculator's result, whose `powerValue` the caller adds up.
     */
    private static AttributeCalculator.Avatar calAvatarPower(PlayerNode playerNode, Avatar avatar, ConfigDatabase cd, Position position, int clientBattlePositon, List_1 cheerAvatars,
            List_1 cheerAndBattleAvatarIds)
    {
        IllusionData illusionData = playerNode.getPlayerInfo().getIllusionData();
        // Flat power values, one per dan at this location followed by one for the illusion, passed
        // to the calculator as its last argument.
        List_1 powerValueList=AttributeCalculator.CreateFloatListHelper();
        // Locations are keyed by guid, so this finds the avatar's own slot; its location id is
        // used both for the battle position and to match items sharing that slot.
        Location location = position.getLocations().get(avatar.getGuid());
        int battlePositon;
        // -1 means no client-supplied battle position, so it is derived from the location id.
        if (clientBattlePositon != -1)
        {
            battlePositon = clientBattlePositon;
        }
        else
        {
            battlePositon = position.getBattlePositon(location.getLocationId());
        }

        // The avatar's config supplies the country type for the default domineer, the default
        // skill ids and the composite skill id below.
        AvatarConfig.Avatar avatarConf = cd.get_AvatarConfig().GetAvatarById(avatar.getResourceId());
        AttributeCalculator.Avatar avatarParam = new AttributeCalculator.Avatar(avatar.getResourceId(), avatar.getLevel(), avatar.getBreakthoughtLevel(), battlePositon);
        // The illusion id is stored on the parameters and also drives the extra illusion power
        // further down; 0 means no illusion.
        int illusionId = illusionData.getUseAttrIllusionId(avatar.getResourceId());
        avatarParam.illusionId = illusionId;
        MeridianData meridianData = playerNode.getPlayerInfo().getMeridianData();
        if (meridianData.getMeridianDatas().containsKey(avatar.getGuid()))
        {
            HashMap<Integer, Meridian> meridians = meridianData.getMeridianDatas().get(avatar.getGuid());

            for (Meridian meridian : meridians.values())
            {
                if (meridian != null)
                {
                    List_1 modifierList = MeridianMgr.getMeridianPropertyModifiers(cd, meridian.getBuffId());
                    avatarParam.meridians.Add(new AttributeCalculator.Meridian(modifierList, meridian.getBuffId()));
                }
            }
        }
        // Every entry whose location id equals the avatar's belongs to it. The avatar's own entry
        // also matches but adds something only if one of the type checks below accepts its
        // resource id.
        for (Map.Entry<Guid, Location> entry : position.getLocations().entrySet())
        {
            Location temp = entry.getValue();
            if (temp != null && temp.getLocationId() == location.getLocationId())
            {
                if (ItemType.isEquipment(temp.getResourceId()))
                {
                    Equipment equip = EquipmentMgr.getEquipment(temp.getGuid(), playerNode);
                    avatarParam.equipments.Add(new ClientServerCommon.AttributeCalculator.Equipment(equip.getResourceId(), equip.getLevel(), equip
                            .getBreakthoughtLevel()));
                }
                else if (ItemType.isDan(temp.getResourceId()))
                {
					Dan dan = DanMgr.getDan(temp.getGuid(), playerNode);
					// A dan's power is the sum, over its attribute groups, of each attribute's
					// power formula evaluated at the dan's level. Example: attributes yielding 30
					// and 45 at that level give one list entry of 75.
					float danPower = 0.0f;
					for (int danAttributeGroupId : dan.getAttributes())
					{
						DanConfig.DanAttributeGroup danAttributeGroup = cd.get_DanConfig().GetDanAttributeGroup(danAttributeGroupId);
						// Group ids missing from config are skipped rather than failing the
						// calculation.
						if (danAttributeGroup == null)
						{
							continue;
						}

						for (int j = 0; j < danAttributeGroup.Get_AttributeIdsCount(); ++j)
						{
							int danAttributeId = danAttributeGroup.Get_AttributeIdsByIndex(j);

							//获取丹药属性公式，进行计算
							DanConfig.DanAttribute danAttribute = cd.get_DanConfig().GetDanAttributeById(danAttributeId);
							if (danAttribute != null)
							{
								PowerAttribute powerAttribute = danAttribute.get_PowerAttributes();
								if (null != powerAttribute)
								{
									danPower += powerAttribute.GetValue(dan.getLevel());
								}
							}
						}
					}
			    	 ClrSingle si= new ClrSingle();
			        si.setValue(danPower);
			        // One entry is added per dan even when its sum is 0.
			        powerValueList.Add(si);
                }
                else if (ItemType.isSkill(temp.getResourceId()))
                {
                    Skill skill = SkillMgr.getSkill(temp.getGuid(), playerNode);
                    avatarParam.skills.Add(new ClientServerCommon.AttributeCalculator.Skill(skill.getResourceId(), skill.getLevel()));
                }
                else if (ItemType.isBeast(temp.getResourceId()))
                {
                    Beast beast = BeastMgr.getBeast(temp.getGuid(), playerNode);
                    GuardBeastData guardBeastData = GuardBeastData.CreateGuardBeastData(cd, beast.getResourceId(), beast.getBreakthoughtLevel(), beast.getLevel(),
                            BeastMgr.getBeastPartAttributeIds(beast, cd));
                    // Only one guard beast is kept; if several beasts shared the location, the
                    // last one iterated would overwrite the earlier ones.
                    avatarParam.guildBeastInfo = guardBeastData.guardBeastParam;
                }
            }
        }
        DomineerData domineerData = playerNode.getPlayerInfo().getDomineerData();
        Domineer domineer = domineerData.getDomineer(avatar.getGuid());
        // Each owned domineer resource id is added both as a skill and as a domineer, all at the
        // domineer's single shared level.
        if (domineer != null && domineer.getDomineers().size() > 0)
        {
            for (int resourceId : domineer.getDomineers())
            {
                avatarParam.skills.Add(new ClientServerCommon.AttributeCalculator.Skill(resourceId, domineer.getLevel()));
                avatarParam.domineers.Add(new ClientServerCommon.AttributeCalculator.Domineer(resourceId, domineer.getLevel()));
            }
        }
        else
        {
            // Without owned domineers, the default domineer for the avatar's country type is used
            // at its configured level, again added as both a skill and a domineer.
            DomineerConfig.DefaultDomineer defaultDomineer = cd.get_DomineerConfig().GetDefaultDomineerByCountryType(avatarConf.get_countryType());
            avatarParam.skills.Add(new AttributeCalculator.Skill(defaultDomineer.get_DomineerId(), defaultDomineer.get_Level()));
            avatarParam.domineers.Add(new AttributeCalculator.Domineer(defaultDomineer.get_DomineerId(), defaultDomineer.get_Level()));
        }
        // Default skills from the avatar config always enter at level 1.
        int count = avatarConf.Get_avatarDefaultSkillIdsCount();
        for (int i = 0; i < count; ++i)
        {
            int skillId = avatarConf.Get_avatarDefaultSkillIdsByIndex(i);
            avatarParam.skills.Add(new AttributeCalculator.Skill(skillId, 1));
        }
        // A composite skill id of 0 means the avatar has none; otherwise its level comes from the
        // breakthrough level and is added only when positive. Example: if breakthrough 3 maps to
        // level 2, the pair (id, 2) is added.
        int compositeSkillId = avatarConf.get_compositeSkillId();
        if (compositeSkillId != 0)
        {
            AvatarConfig.Avatar avatarCfg = cd.get_AvatarConfig().GetAvatarById(avatarConf.get_id());
            if (avatarCfg != null)
            {
                int compositeSkillLevel = avatarCfg.GetCompositeSkillLevelByBreakThroughLevel(avatar.getBreakthoughtLevel());
                if (compositeSkillLevel > 0)
                {
                    avatarParam.skills.Add(new AttributeCalculator.Skill(compositeSkillId, compositeSkillLevel));
                }
            }
        }
        //幻装
        if (illusionId != 0)
        {
        	// An illusion id without config adds no illusion power.
        	IllusionConfig.Illusion illusionCfg = cd.get_IllusionConfig().GetIllusionById(illusionId);
        	if (illusionCfg != null)
        	{
        	    float illusionPower = 0.0f;
        	    for (int i = 0; i < illusionCfg.Get_DanAttributeIdsCount(); ++i)
        	    {
        	        int danAttributeId = illusionCfg.Get_DanAttributeIdsByIndex(i);
    	            //获取丹药属性公式，进行计算
        	        DanConfig.DanAttribute danAttribute = cd.get_DanConfig().GetDanAttributeById(danAttributeId);
        	        if (danAttribute != null)
        	        {
    	                PowerAttribute powerAttribute = danAttribute.get_PowerAttributes();
    	                if (null != powerAttribute)
    	                {
        	                // Illusion attributes use the formula's base value, not a level-scaled
        	                // value as dans do. Example: base values 10 and 25 give 35.
        	                illusionPower += powerAttribute.get_baseValue();
    	                }
        	        }
        	    }
    	    	 ClrSingle si= new ClrSingle();
    	         si.setValue(illusionPower);
    	         powerValueList.Add(si);
        	}
        }
        // The shared cheer list and id list are the same objects for every avatar in the position.
        AttributeCalculator.Avatar calAvatar=cd.get_AttributeCalculator().CalculateAvatarPower(avatarParam, cheerAvatars,
                cheerAndBattleAvatarIds,powerValueList);
        return calAvatar;
    }

    /**
     * Same flow as `calAvatarPower`, but the avatar's id, level, breakthrough, meridians and
     * domineers come from the diner config's avatar slice rather than from an owned avatar.
     */
    private static AttributeCalculator.Avatar calAvatarDinerPower(PlayerNode playerNode, Diner diner, ConfigDatabase cd, int positionId, int
    		 clientBattlePositon, List_1 cheerAvatars, List_1 cheerAndBattleAvatarIds)
    {
        int dinerId = diner.getDinerId();
        // The diner id selects its config entry, whose avatar slice defines the stats used for
        // power.
        DinerConfig.Diner dinerCfg = cd.get_DinerConfig().GetDinerById(dinerId);
        DinerConfig.AvatarSlice avatarSliceCfg = dinerCfg.get_AvatarSlice();
        List_1 danPowerList = AttributeCalculator.CreateFloatListHelper();
        IllusionData illusionData = playerNode.getPlayerInfo().getIllusionData();

        // Position is looked up again by id from the player's data.
        Position position = playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId);
        int battlePositon;
        // -1 means no client-supplied value, so the battle position of the employ location is
        // used.
        if (clientBattlePositon == -1)
        {
            battlePositon = position.getBattlePositon(position.getEmployLocationId());
        }
        else
        {
            battlePositon = clientBattlePositon;
        }

        cd.get_AvatarConfig().GetAvatarById(avatarSliceCfg.get_AvatarId());

        // The slice's configured level and breakthrough replace any player progress for this
        // avatar.
        AttributeCalculator.Avatar avatarParam = new AttributeCalculator.Avatar(avatarSliceCfg.get_AvatarId(), avatarSliceCfg.get_AvatarLevel(), avatarSliceCfg.get_BreakThroughLevel(), battlePositon);

        // Illusion lookup is keyed by the slice's avatar id, so an illusion applied to that avatar
        // id also applies here.
        int illusionId = illusionData.getUseAttrIllusionId(avatarSliceCfg.get_AvatarId());
        avatarParam.illusionId = illusionId;
        // Each meridian tuple's value is used as a buff id, resolved to modifiers exactly as for
        // owned avatars.
        for (int i = 0; i < avatarSliceCfg.Get_MeridiansMapCount(); ++i)
        {
            DinerConfig.ItemTuple itemTuple = avatarSliceCfg.Get_MeridiansMapByIndex(i);
            int buffId = itemTuple.get_Value();
            List_1 modifierList = MeridianMgr.getMeridianPropertyModifiers(cd, buffId);
            avatarParam.meridians.Add(new AttributeCalculator.Meridian(modifierList, buffId));
        }
        // Items placed at the employ location belong to the diner avatar and are handled the same
        // way as for owned avatars.
        for (Map.Entry<Guid, Location> entry : position.getLocations().entrySet())
        {
            Location temp = entry.getValue();
            if (temp.getLocationId() == position.getEmployLocationId())
            {
                if (ItemType.isEquipment(temp.getResourceId()))
                {
                    Equipment equip = EquipmentMgr.getEquipment(temp.getGuid(), playerNode);
                    avatarParam.equipments.Add(new ClientServerCommon.AttributeCalculator.Equipment(equip.getResourceId(), equip.getLevel(), equip
                            .getBreakthoughtLevel()));
                }
                else if (ItemType.isDan(temp.getResourceId()))
                {
					Dan dan = DanMgr.getDan(temp.getGuid(), playerNode);
					float danPower = 0.0f;
					for (int danAttributeGroupId : dan.getAttributes())
					{
						DanConfig.DanAttributeGroup danAttributeGroup = cd.get_DanConfig().GetDanAttributeGroup(danAttributeGroupId);
						if (danAttributeGroup == null)
						{
							continue;
						}

						for (int j = 0; j < danAttributeGroup.Get_AttributeIdsCount(); ++j)
						{
							int danAttributeId = danAttributeGroup.Get_AttributeIdsByIndex(j);

							//获取丹药属性公式，进行计算
							DanConfig.DanAttribute danAttribute = cd.get_DanConfig().GetDanAttributeById(danAttributeId);
							if (danAttribute != null)
							{
								PowerAttribute powerAttribute = danAttribute.get_PowerAttributes();
								if (null != powerAttribute)
								{
									danPower += powerAttribute.GetValue(dan.getLevel());
								}
							}
						}
					}
			    	 ClrSingle si= new ClrSingle();
			        si.setValue(danPower);
			        // One entry per dan, added even when the sum is 0.
			        danPowerList.Add(si);
                }
                else if (ItemType.isSkill(temp.getResourceId()))
                {
                    Skill skill = SkillMgr.getSkill(temp.getGuid(), playerNode);
                    avatarParam.skills.Add(new ClientServerCommon.AttributeCalculator.Skill(skill.getResourceId(), skill.getLevel()));
                }
                else if (ItemType.isBeast(temp.getResourceId()))
                {
                    Beast beast = BeastMgr.getBeast(temp.getGuid(), playerNode);
                    GuardBeastData guardBeastData = GuardBeastData.CreateGuardBeastData(cd, beast.getResourceId(), beast.getBreakthoughtLevel(), beast.getLevel(),
                            BeastMgr.getBeastPartAttributeIds(beast, cd));
                    avatarParam.guildBeastInfo = guardBeastData.guardBeastParam;
                }
            }
        }
        // Each domineering tuple's key is a resource id and its value a level, added both as a
        // skill and as a domineer. No default domineer, default skills or composite skill are
        // added for diners.
        for (int i = 0; i < avatarSliceCfg.Get_DomineeringMapCount() ;++i)
        {
            DinerConfig.ItemTuple itemTuple = avatarSliceCfg.Get_DomineeringMapByIndex(i);
            avatarParam.skills.Add(new AttributeCalculator.Skill(itemTuple.get_Key(), itemTuple.get_Value()));
            avatarParam.domineers.Add(new AttributeCalculator.Domineer(itemTuple.get_Key(), itemTuple.get_Value()));
        }
        //幻装
        if (illusionId != 0)
        {
        	IllusionConfig.Illusion illusionCfg = cd.get_IllusionConfig().GetIllusionById(illusionId);
        	if (illusionCfg != null)
        	{
        	    // Illusion power is summed from base values, as for owned avatars, and appended
        	    // after the dan entries.
        	    float illusionPower = 0.0f;
        	    for (int i = 0; i < illusionCfg.Get_DanAttributeIdsCount(); ++i)
        	    {
        	        int danAttributeId = illusionCfg.Get_DanAttributeIdsByIndex(i);
    	            //获取丹药属性公式，进行计算
        	        DanConfig.DanAttribute danAttribute = cd.get_DanConfig().GetDanAttributeById(danAttributeId);
        	        if (danAttribute != null)
        	        {
    	                PowerAttribute powerAttribute = danAttribute.get_PowerAttributes();
    	                if (null != powerAttribute)
    	                {
        	                illusionPower += powerAttribute.get_baseValue();
    	                }
        	        }
        	    }
    	    	 ClrSingle si= new ClrSingle();
    	         si.setValue(illusionPower);
    	         danPowerList.Add(si);
        	}
        }
        // Uses the same shared lists as the owned-avatar path, so partner effects apply to the
        // diner too.
        AttributeCalculator.Avatar calAvatar = cd.get_AttributeCalculator().CalculateAvatarPower(avatarParam, cheerAvatars, cheerAndBattleAvatarIds, danPowerList);
        return calAvatar;
    }
}
