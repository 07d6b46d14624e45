/*
 * Holds a bundle of granted items in six per-kind lists (avatars, equipment, dans, beasts, skills,
 * consumables) plus a beast-decomposed flag, and converts it between forms. Config rewards and raw
 * id/count tuples are expanded into item objects, protobuf messages are read and written, and
 * display lists and name strings are built from a ConfigDatabase. Non-consumable items are one
 * object per unit, while consumables are one Consume per id that carries an amount. megerReward
 * copies its argument, regenerates colliding guids and combines consumables through
 * mergeConsumable. The from* and copy methods append into this instance and return it, so the
 * callers shown here call them on a new Reward().
 */
package com.jalrevex.gamedata.player.costandreward;

import ClientServerCommon.AssetDescConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.DanConfig;
import ClientServerCommon.IDSeg;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.corgi.server.gameserver.dan.data.Dan;
import com.jalrevex.corgi.server.gameserver.dan.util.DanUtil;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Reward
{
	private static final Logger				logger				= LoggerFactory.getLogger(Reward.class);
	
	private ArrayList<Equipment>			equipments			= new ArrayList<Equipment>();
	private ArrayList<Avatar>				avatars				= new ArrayList<Avatar>();
	private ArrayList<Skill>				skills				= new ArrayList<Skill>();
	/**
	 * Unlike the item lists, which hold one object per unit, this list is meant to hold one entry
	 * per id: the builders add to an existing entry instead of appending a second one.
	 */
	private ArrayList<Consume>				consumables			= new ArrayList<Consume>();
	private ArrayList<Dan>					dans				= new ArrayList<Dan>();
	private ArrayList<Beast>				beasts				= new ArrayList<Beast>();
	
	/**
	 * Only carried through protobuf and copy; nothing in this class sets it from item contents.
	 */
	private boolean isBeastDecomposed = false;
	
	public Reward()
	{
	}
	
	/**
	 * Stores the caller's lists by reference, so later changes on either side are shared.
	 * toProtobuf tolerates a null list, but the merge, copy, clear and display methods iterate the
	 * lists directly.
	 */
	public Reward(ArrayList<Equipment> equipments, ArrayList<Avatar> avatars, ArrayList<Skill> skills,
					ArrayList<Consume> consumables, ArrayList<Dan> dans, ArrayList<Beast> beasts)
	{
		this.equipments = equipments;
		this.avatars = avatars;
		this.skills = skills;
		this.consumables = consumables;
		this.dans = dans;
		this.beasts = beasts;
	}
	
	/**
	 * Getters return the live list, and callers such as getRewardFromCosts add to it through the
	 * getter.
	 */
	public java.util.ArrayList<Equipment> getEquipments()
	{
		return equipments;
	}
	
	public void setEquipments(java.util.ArrayList<Equipment> equipments)
	{
		this.equipments = equipments;
	}
	
	public java.util.ArrayList<Avatar> getAvatars()
	{
		return avatars;
	}
	
	public void setAvatars(java.util.ArrayList<Avatar> avatars)
	{
		this.avatars = avatars;
	}
	
	public java.util.ArrayList<Skill> getSkills()
	{
		return skills;
	}
	
	public void setSkills(java.util.ArrayList<Skill> skills)
	{
		this.skills = skills;
	}
	
	public java.util.ArrayList<Consume> getConsumables()
	{
		return consumables;
	}
	
	public void setConsumables(java.util.ArrayList<Consume> consumables)
	{
		this.consumables = consumables;
	}
	
	public ArrayList<Dan> getDans()
	{
		return dans;
	}

	public void setDans(ArrayList<Dan> dans)
	{
		this.dans = dans;
	}
	
	public ArrayList<Beast> getBeasts()
	{
		return beasts;
	}
	
	public void setBeasts(ArrayList<Beast> beasts)
	{
		this.beasts = beasts;
	}
	
	public boolean isBeastDecomposed()
	{
		return isBeastDecomposed;
	}

	public void setBeastDecomposed(boolean isBeastDecomposed)
	{
		this.isBeastDecomposed = isBeastDecomposed;
	}

	// merge two consumable list.
	static public ArrayList<Consume> mergeConsumable(ArrayList<Consume> retConsumable, ArrayList<Consume> retConsumable_add)
	{
		// A null base list becomes a new empty list, and a null added list returns the base
		// unchanged, so the result is never null.
		if (retConsumable == null)
			retConsumable = new ArrayList<Consume>();
	
		if (retConsumable_add == null)
			return retConsumable;

		// The map keeps one entry per id, so a later duplicate id in the base list replaces an
		// earlier one.
		HashMap<Integer, Consume> consumableMap = new HashMap<Integer, Consume>();
		for (Consume consumable : retConsumable)
		{
			consumableMap.put(consumable.getId(), consumable);
		}
		
		for (Consume consumable : retConsumable_add)
		{
			// Neither input entry is changed for a shared id: a fresh copy of the added entry
			// receives the existing amount through addAmount. For example, base {5:3} plus added
			// {5:2} yields one new id-5 entry built from the added one with 3 added.
			if (consumableMap.containsKey(consumable.getId()))
			{
				Consume add_consumable_copy = new Consume().copy(consumable);
				Consume dest_consumable = consumableMap.get(consumable.getId());
				add_consumable_copy.addAmount(dest_consumable.getAmount());
				consumableMap.put(consumable.getId(), add_consumable_copy);
			}
			else
			{
				// A new id puts the added object itself into the result, so that entry is shared
				// with the added list.
				consumableMap.put(consumable.getId(), consumable);
			}
		}

		// Id 0 is dropped from the result, whichever list it came from.
		consumableMap.remove(0);

		Iterator<Map.Entry<Integer, Consume>> iter = consumableMap.entrySet().iterator();
		// The base list object is cleared and refilled, so the caller's list changes in place and
		// its order follows HashMap iteration, not the input order.
		retConsumable.clear();
		while (iter.hasNext())
		{
			Map.Entry<Integer, Consume> entry = iter.next();
			retConsumable.add(entry.getValue());
		}

		return retConsumable;
	}
	
	/**
	 * Writes the flag, then each non-null, non-empty list in the order equipment, dans, beasts,
	 * avatars, skills, consumables. A null list simply contributes no entries.
	 */
	public CommonProtocols.Reward toProtobuf()
	{
		CommonProtocols.Reward.Builder builder = CommonProtocols.Reward.newBuilder();
		builder.setIsBeastDecomposed(isBeastDecomposed());
		if (equipments != null && !equipments.isEmpty())
			for(Equipment equip:equipments)
				builder.addEquips(equip.toProtoBuffer());

		if (dans != null && !dans.isEmpty())
			for(Dan dan: dans)
				builder.addDans(dan.toProtoBuffer());
		
		if (beasts != null && !beasts.isEmpty())
			for(Beast beast: beasts)
				builder.addBeasts(beast.toProtoBuffer());
		
		if (avatars != null && !avatars.isEmpty())
			for(Avatar avatar:avatars)
				builder.addAvatars(avatar.toProtoBuffer());
		
		if (skills != null && !skills.isEmpty())
			for(Skill skill:skills)
				builder.addSkills(skill.toProtoBuffer());
		
		if (consumables != null && !consumables.isEmpty())
			for (Consume consumable : consumables)
				builder.addConsumables(consumable.toProtobuf());
		
		return builder.build();
	}
	
	/**
	 * Appends decoded items to the current lists instead of replacing them, and overwrites the
	 * flag. Because it returns this, new Reward().fromProtobuf(msg) gives a reward holding only
	 * the message's contents.
	 */
	public Reward fromProtobuf(CommonProtocols.Reward reward)
	{
		setBeastDecomposed(reward.getIsBeastDecomposed());
		if(reward.getAvatarsList() != null)
		{
			for(CommonProtocols.Avatar oneAvatar : reward.getAvatarsList())
			{
				Avatar avatar = new Avatar();
				avatars.add(avatar.fromProtoBuffer(oneAvatar));
			}
		}
		
		if(reward.getEquipsList() != null)
		{
			for(CommonProtocols.Equipment oneEquip : reward.getEquipsList())
			{
				Equipment equip = new Equipment();
				equipments.add(equip.fromProtoBuffer(oneEquip));
			}
		}
		
		if(reward.getDansList() != null)
		{
			for(CommonProtocols.Dan oneDan : reward.getDansList())
			{
				Dan dan = new Dan();
				dans.add(dan.fromProtoBuffer(oneDan));
			}
		}
		
		if(reward.getBeastsList() != null)
		{
			for(CommonProtocols.Beast oneBeast : reward.getBeastsList())
			{
				Beast beast = new Beast();
				beasts.add(beast.fromProtoBuffer(oneBeast));
			}
		}
		if(reward.getSkillsList() != null)
		{
			for(CommonProtocols.Skill oneSkill : reward.getSkillsList())
			{
				Skill skill = new Skill();
				skills.add(skill.fromProtobuf(oneSkill));
			}
		}
		if(reward.getConsumablesList() != null)
		{
			for(CommonProtocols.Consumable oneConsumable : reward.getConsumablesList())
			{
				Consume consumable = new Consume();
				consumables.add(consumable.fromProtobuf(oneConsumable));
			}
		}
		return this;
	}
	
	/**
	 * Linear scan that returns the first entry with the id, or null when there is none.
	 */
	private static Consume findFirstConsumable(ArrayList<Consume> consumes ,int id)
	{
		for(Consume c : consumes)
		{
			if(c.getId() == id)
			{
				return c;
			}
		}
		return null;
	}

	public Reward fromClientServerCommon(ClientServerCommon.Reward rewardCfg)
	{
		// A null config yields a separate empty Reward and leaves this one untouched, so callers
		// must use the returned object.
		if(rewardCfg == null)
		{
			return new Reward();
		}
		// The ItemType checks are tried in this order and the first match wins; an id that matches
		// none is treated as a consumable. Item kinds get one new object per unit, so a count of 3
		// at level 10 gives three objects each set to level 10, and a count of zero or less adds
		// none.
		if(ItemType.isAvatar(rewardCfg.get_id()))
		{
			for(int i = 0; i < rewardCfg.get_count(); i++)
			{
				Avatar avatar = Avatar.genNewAvatar(rewardCfg.get_id());	
				avatar.setLevel(rewardCfg.get_level());	
				avatar.setBreakthoughtLevel(rewardCfg.get_breakthoughtLevel());
				avatars.add(avatar);
			}
		}
		else if(ItemType.isEquipment(rewardCfg.get_id()))
		{
			for(int i = 0; i < rewardCfg.get_count(); i++)
			{
				Equipment equip = Equipment.genNewEquip(rewardCfg.get_id());
				equip.setLevel(rewardCfg.get_level());
				equip.setBreakthoughtLevel(rewardCfg.get_breakthoughtLevel());
				equipments.add(equip);
			}
		}
		else if(ItemType.isDan(rewardCfg.get_id()))
		{
			for(int i = 0; i < rewardCfg.get_count(); i++)
			{
				Dan dan = Dan.genNewDan(rewardCfg.get_id());
				dan.setLevel(rewardCfg.get_level());
				dan.setBreakthoughtLevel(rewardCfg.get_breakthoughtLevel());
				// Attributes are generated after level and breakthrough are set, because those
				// values are read back from the dan just built.
				List<Integer> attributes = DanUtil.genAttributesByAlgorithmId(dan.getResourceId(), dan.getLevel(), dan.getBreakthoughtLevel(), rewardCfg.get_attributeAlgorithmId());
				dan.setAttributes(attributes);
				dans.add(dan);
			}
		}
		else if(ItemType.isBeast(rewardCfg.get_id()))
		{
			for(int i = 0; i < rewardCfg.get_count(); i++)
			{
				Beast beast = Beast.genNewBeast(rewardCfg.get_id());
				beast.setLevel(rewardCfg.get_level());
				beast.setBreakthoughtLevel(rewardCfg.get_breakthoughtLevel());
				beasts.add(beast);
			}
		}
		else if(ItemType.isSkill(rewardCfg.get_id()))
		{
			for(int i = 0; i < rewardCfg.get_count(); i++)
			{
				Skill skill = Skill.genNewSkill(rewardCfg.get_id());
				skill.setResourceId(rewardCfg.get_id());
				skill.setLevel(rewardCfg.get_level());
				skills.add(skill);
			}
		}
		else
		{
			// Consumables are summed into an existing entry with the same id: an entry at 10 plus
			// a count of 5 becomes 15. Unlike the item branches, a zero or negative count is still
			// applied here.
			Consume exsitConsume = null;
			exsitConsume = findFirstConsumable(consumables, rewardCfg.get_id());
			if(exsitConsume != null)
			{
				exsitConsume.setAmount(rewardCfg.get_count() + exsitConsume.getAmount());
			}
			else
			{
				consumables.add(new Consume(rewardCfg.get_id(), rewardCfg.get_count()));
			}
		}
		return this;
	}

	/**
	 * Uses the same dispatch as fromClientServerCommon, but takes the values as arguments and has
	 * no null guard. RewardDBGroup.genReward builds each stored entry through it.
	 */
	public Reward fromIdAndCount(int id, int count, int level, int breakthoughtLevel, int attributeAlgorithmId)
	{
		if(ItemType.isAvatar(id))
		{
			for(int i = 0; i < count; i++)
			{
				Avatar avatar = Avatar.genNewAvatar(id);	
				avatar.setLevel(level);	
				avatar.setBreakthoughtLevel(breakthoughtLevel);
				avatars.add(avatar);
			}
		}
		else if(ItemType.isEquipment(id))
		{
			for(int i = 0; i < count; i++)
			{
				Equipment equip = Equipment.genNewEquip(id);
				equip.setLevel(level);
				equip.setBreakthoughtLevel(breakthoughtLevel);
				equipments.add(equip);
			}
		}
		else if(ItemType.isDan(id))
		{
			for(int i = 0; i < count; i++)
			{
				Dan dan = Dan.genNewDan(id);	
				dan.setLevel(level);
				dan.setBreakthoughtLevel(breakthoughtLevel);
				List<Integer> attributes = DanUtil.genAttributesByAlgorithmId(dan.getResourceId(), dan.getLevel(), dan.getBreakthoughtLevel(), attributeAlgorithmId);
				dan.setAttributes(attributes);
				dans.add(dan);
			}
		}
		else if(ItemType.isBeast(id))
		{
			for(int i = 0; i < count; i++)
			{
				Beast beast = Beast.genNewBeast(id);
				beast.setLevel(level);
				beast.setBreakthoughtLevel(breakthoughtLevel);
				beasts.add(beast);
			}
		}
		else if(ItemType.isSkill(id))
		{
			for(int i = 0; i < count; i++)
			{
				Skill skill = Skill.genNewSkill(id);
				skill.setResourceId(id);
				skill.setLevel(level);
				skills.add(skill);
			}
		}
		else
		{
			Consume exsitConsume = null;
			exsitConsume = findFirstConsumable(consumables, id);
			if(exsitConsume != null)
			{
				exsitConsume.setAmount(count + exsitConsume.getAmount());
			}
			else
			{
				consumables.add(new Consume(id, count));
			}
		}
		return this;
	}
	
	/**
	 * Linear guid scan using equals; megerReward uses these helpers to detect a collision before
	 * appending.
	 */
	private static boolean IfExistGuid_Avatar(List<Avatar> list, Guid guid)
	{
		for (Avatar avatar : list)
			if (avatar.getGuid().equals(guid))
				return true;
		return false;
	}
	
	private static boolean IfExistGuid_Equip(List<Equipment> list, Guid guid)
	{
		for (Equipment equip : list)
			if (equip.getGuid().equals(guid))
				return true;
		return false;
	}
	
	private static boolean IfExistGuid_Dan(List<Dan> list, Guid guid)
	{
		for(Dan dan : list)
			if(dan.getGuid().equals(guid))
				return true;
		return false;
	}
	
	private static boolean IfExistGuid_Beast(List<Beast> list, Guid guid)
	{
		for(Beast beast : list)
			if(beast.getGuid().equals(guid))
				return true;
		return false;
	}
	
	private static boolean IfExistGuid_Skill(List<Skill> list, Guid guid)
	{
		for (Skill skill : list)
			if (skill.getGuid().equals(guid))
				return true;
		
		return false;
	}

	/**
	 * Appends, for every entry of the given reward, an element built by that type's copy method,
	 * and takes the given reward's flag. Existing entries of this reward are kept.
	 */
	public Reward copy(Reward reward)
	{
		setBeastDecomposed(reward.isBeastDecomposed());
		for (Avatar avatar : reward.getAvatars())
			this.avatars.add(new Avatar().copy(avatar));
		for (Equipment equipment : reward.getEquipments())
			this.equipments.add(new Equipment().copy(equipment));
		for (Dan dan : reward.getDans())
			this.dans.add(new Dan().copy(dan));
		for (Beast beast : reward.getBeasts())
			this.beasts.add(new Beast().copy(beast));
		for (Skill skill : reward.getSkills())
			this.skills.add(new Skill().copy(skill));
		for (Consume consumable : reward.consumables)
			this.consumables.add(new Consume().copy(consumable));
			
		return this;
	}
	
	/**
	 * Appends the given reward into this one and returns this. Guid collisions are checked against
	 * this reward's lists as they grow, so two incoming items that share a guid also end up
	 * distinct. Consumables are combined per id through mergeConsumable, which reorders this
	 * reward's consumable list.
	 */
	public Reward megerReward(Reward _reward)
	{
		// 把另一个 Reward 的拷贝加入到本 Reward 中，防止两个对象引用同一份数据
		// 同时因为 guid 可能重复，重复的重新生成
		if (this == _reward)
		{
			// Merging a reward into itself is refused: the call is logged with a stack trace and
			// this is returned unchanged.
			logger.error("megerReward merge self {}", ExceptionUtils.getStackTrace(new Throwable())); // 防止出错，检查调用，及时修复相关代码
			return this;
		}
		
		// Works on a copy, so the argument keeps its own objects and guids even when guids are
		// regenerated below.
		Reward reward = new Reward();
		reward.copy(_reward);
		
		if (reward != null)
		{
			for (Avatar avatar : reward.getAvatars())
			{
				if (IfExistGuid_Avatar(avatars, avatar.getGuid()))
					avatar.setGuid(new Guid());
				avatars.add(avatar);
			}
			
			for (Equipment equipment : reward.getEquipments())
			{
				if (IfExistGuid_Equip(equipments, equipment.getGuid()))
					equipment.setGuid(new Guid());
				equipments.add(equipment);
			}
			
			for (Dan dan : reward.getDans())
			{
				if (IfExistGuid_Dan(dans, dan.getGuid()))
					dan.setGuid(new Guid());
				dans.add(dan);
			}
			
			for (Beast beast : reward.getBeasts())
			{
				if (IfExistGuid_Beast(beasts, beast.getGuid()))
					beast.setGuid(new Guid());
				beasts.add(beast);
			}
			
			for (Skill skill : reward.getSkills())
			{
				if (IfExistGuid_Skill(skills, skill.getGuid()))
					skill.setGuid(new Guid());
				skills.add(skill);
			}
			
			consumables = mergeConsumable(consumables, reward.getConsumables());
		}
		
		return this;
	}
	
	/**
	 * Gives every non-consumable item a fresh guid. Consumables carry no guid here and are left as
	 * they are.
	 */
	public void refreshGuid()
	{
		for (int i = 0; i < avatars.size(); ++i)
			avatars.get(i).setGuid(new Guid());
		
		for (int i = 0; i < equipments.size(); ++i)
			equipments.get(i).setGuid(new Guid());
		
		for (int i = 0; i < dans.size(); ++i)
			dans.get(i).setGuid(new Guid());
		
		for (int i = 0; i < beasts.size(); ++i)
			beasts.get(i).setGuid(new Guid());
		
		for (int i = 0; i < skills.size(); ++i)
			skills.get(i).setGuid(new Guid());
	}
	
	/**
	 * Keeps only costs whose ids are consumable-type, each as its own Consume entry. Other costs
	 * are dropped, duplicate ids are not combined, and a null list gives an empty reward.
	 */
	public static Reward getRewardFromCosts(List<Cost> costs)
	{
		Reward reward = new Reward();
		if (costs == null)
			return reward;
		
		for (Cost cost : costs)
		{
			int typeId = IDSeg.ToAssetType(cost.getId());
			// asset type 7: consumable
			if (ItemType.isSpecialType(cost.getId()) || typeId == 7)
			{
				reward.getConsumables().add(new Consume(cost.getId(), cost.getCount()));
			}
		}
		
		return reward;
	}
	
	/**
	 * Empties the item lists but keeps each consumable entry with its amount set to 0, so the
	 * consumable ids stay in the list. genShowRewardList then reports them with count 0, and
	 * genRewardNameStr with x0.
	 */
	public void clear()
	{
		this.avatars.clear();
		this.equipments.clear();
		this.skills.clear();
		this.dans.clear();
		this.beasts.clear();
		for (Consume c : consumables)
			c.setAmount(0);
	}
	
	/**
	 * Builds one display entry per item object with count 1, so three identical avatars give three
	 * entries, then one entry per consumable carrying its amount. The order is avatars, equipment,
	 * dans, beasts, skills, consumables.
	 */
	public Vector<CommonProtocols.ShowReward> genShowRewardList(ConfigDatabase cd)
	{
		Vector<CommonProtocols.ShowReward> showRewards = new Vector<CommonProtocols.ShowReward>();
		for (Avatar tmp : getAvatars())
		{
			CommonProtocols.ShowReward.Builder builder = CommonProtocols.ShowReward.newBuilder();
			builder.setId(tmp.getResourceId());
			builder.setLevel(tmp.getLevel());
			builder.setBreakthought(tmp.getBreakthoughtLevel());
			builder.setCount(1);
			showRewards.add(builder.build());
		}
		
		for (Equipment tmp : getEquipments())
		{
			CommonProtocols.ShowReward.Builder builder = CommonProtocols.ShowReward.newBuilder();
			builder.setId(tmp.getResourceId());
			builder.setLevel(tmp.getLevel());
			builder.setBreakthought(tmp.getBreakthoughtLevel());
			builder.setCount(1);
			showRewards.add(builder.build());
		}
		
		for (Dan tmp : getDans())
		{
			CommonProtocols.ShowReward.Builder builder = CommonProtocols.ShowReward.newBuilder();
			builder.setId(tmp.getResourceId());
			builder.setLevel(tmp.getLevel());
			builder.setBreakthought(tmp.getBreakthoughtLevel());
			builder.setCount(1);
			// Only dans whose resource id passes ItemType.isDan get their attribute ids and the
			// attribute groups resolved from the config database.
			if (ItemType.isDan(tmp.getResourceId()))
			{
				builder.addAllAttributeIds(tmp.getAttributes());
				List<CommonProtocols.DanAttributeGroup> danAttributeGroupList = DanUtil.getDanAttributeGroupProList(cd, tmp.getResourceId(), tmp.getAttributes());
				builder.addAllDanAttributeGroups(danAttributeGroupList);
			}
			showRewards.add(builder.build());
		}
		
		for (Beast tmp : getBeasts())
		{
			CommonProtocols.ShowReward.Builder builder = CommonProtocols.ShowReward.newBuilder();
			builder.setId(tmp.getResourceId());
			builder.setLevel(tmp.getLevel());
			builder.setBreakthought(tmp.getBreakthoughtLevel());
			builder.setCount(1);
			showRewards.add(builder.build());
		}
		
		for (Skill tmp : getSkills())
		{
			CommonProtocols.ShowReward.Builder builder = CommonProtocols.ShowReward.newBuilder();
			builder.setId(tmp.getResourceId());
			builder.setLevel(tmp.getLevel());
			builder.setBreakthought(tmp.getBreakthoughtLevel());
			builder.setCount(1);
			showRewards.add(builder.build());
		}
		
		for (Consume tmp : consumables)
		{
			CommonProtocols.ShowReward.Builder builder = CommonProtocols.ShowReward.newBuilder();
			builder.setId(tmp.getId());
			builder.setCount(tmp.getAmount());
			showRewards.add(builder.build());
		}
		
		return showRewards;
	}
	
	/**
	 * Joins name-and-count pieces with a full-width comma; for example, two avatars and a
	 * consumable of amount 5 give NameAx1，NameBx1，NameCx5. hasInit puts the separator only before
	 * the second and later pieces, and an empty reward gives an empty string.
	 */
	public String genRewardNameStr(ConfigDatabase cd)
	{
		StringBuilder result = new StringBuilder();
		AssetDescConfig descCofig = cd.get_AssetDescConfig();
		boolean hasInit = false;
		for (Avatar tmp : getAvatars())
		{
			if(hasInit)
			{
				result.append("，");
			}
			result.append(descCofig.GetAssetDescById(tmp.getResourceId()).get_name() + "x1");
			hasInit = true;
		}
		
		for (Equipment tmp : getEquipments())
		{
			if(hasInit)
			{
				result.append("，");
			}
			result.append(descCofig.GetAssetDescById(tmp.getResourceId()).get_name() + "x1");
			hasInit = true;
		}
		
		for (Dan tmp : getDans())
		{
			if(hasInit)
			{
				result.append("，");
			}
			// Dans are named through the icon id chosen by resource id and breakthrough level, not
			// through the dan's own resource id.
			DanConfig.DanIcon danIconCfg = cd.get_DanConfig().GetDanIconByResourseIdAndBreakLevel(tmp.getResourceId(), tmp.getBreakthoughtLevel());
			result.append(descCofig.GetAssetDescById(danIconCfg.get_IconId()).get_name() + "x1");
			hasInit = true;
		}
		
		for (Beast tmp : getBeasts())
		{
			if(hasInit)
			{
				result.append("，");
			}
			result.append(descCofig.GetAssetDescById(tmp.getResourceId()).get_name() + "x1");
			hasInit = true;
		}
		
		for (Skill tmp : getSkills())
		{
			if(hasInit)
			{
				result.append("，");
			}
			result.append(descCofig.GetAssetDescById(tmp.getResourceId()).get_name() + "x1");
			hasInit = true;
		}
		
		for (Consume tmp : consumables)
		{
			if(hasInit)
			{
				result.append("，");
			}
			result.append(descCofig.GetAssetDescById(tmp.getId()).get_name() + "x" + tmp.getAmount());
			hasInit = true;
		}
		
		return result.toString();
	}
}
