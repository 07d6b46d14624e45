/*
 * Turns the loaded growth, combination and power-factor tables into attribute lists and power for
 * avatar descriptions built by callers. CalculateAvatarPower calls CalculateAvatarAttributes,
 * which builds each avatar's own list with calculateOwnAttributes and then layers combinations and
 * cheers on it. New list slots are created only through add, so a list is only as long as the
 * highest type touched. Without load the tables are empty, so no growth, combination or power
 * factor applies. The Create…ListHelper factories give callers empty lists of the types these
 * methods take.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.ClrInt32;
import system.ClrSingle;
import system.Collections.Generic.List_1;

/**
 * Computes an avatar's combat attributes and power. An attribute list holds one ClrSingle per
 * attribute type, the list index being the type (1 is max HP).
 * - Every piece (the avatar itself, its equipment, skills and illusion) adds the attributes of the
 *   growth entry of its id: base + perLevel * (level - 1) + perBreakthrough * breakthrough.
 * - Meridians and the guard beast add their property modifiers, after the growth attributes.
 * - A combination adds its modifiers when the avatar is its avatarId and every required id is among
 *   the battle and cheer avatar ids.
 * - Every cheer avatar adds cheerRate of its own attributes (calculated without cheers).
 * - Power is the sum of every attribute times its power factor, plus the growth power of every
 *   domineer at its level, plus the given extra power values.
 * A modifier of modifyType 1 adds attributeValue, one of modifyType 2 multiplies by
 * (1 + attributeValue); others change nothing.
 */
public class AttributeCalculator extends Configuration
{
	public static class Avatar
	{
		public int id;
		public int level;
		public int breakthrough;
		public int battlePosition;
		/**
		 * Set to -1 by the four-argument constructor.
		 */
		public int partnerIndex;
		/**
		 * 0 means no illusion; any other id adds that id's growth at level 1 with no breakthrough.
		 */
		public int illusionId;
		/**
		 * Output of CalculateAvatarPower; the constructors leave it at 0.
		 */
		public float powerValue;
		public List_1<Meridian> meridians = new List_1<Meridian>();
		public List_1<Equipment> equipments = new List_1<Equipment>();
		public List_1<Skill> skills = new List_1<Skill>();
		public List_1<Domineer> domineers = new List_1<Domineer>();
		// The guard beast's modifiers; null without a beast.
		public List_1<PropertyModifier> guildBeastInfo;

		public Avatar(int id, int level, int breakthrough, int battlePosition)
		{
			this(id, level, breakthrough, battlePosition, -1);
		}

		public Avatar(int id, int level, int breakthrough, int battlePosition, int partnerIndex)
		{
			this.id = id;
			this.level = level;
			this.breakthrough = breakthrough;
			this.battlePosition = battlePosition;
			this.partnerIndex = partnerIndex;
		}
	}

	public static class Meridian
	{
		/**
		 * May be null; applyModifiers then skips it.
		 */
		public List_1<PropertyModifier> modifiers;
		public int buffId;

		public Meridian(List_1<PropertyModifier> modifiers)
		{
			this.modifiers = modifiers;
		}

		public Meridian(List_1<PropertyModifier> modifiers, int buffId)
		{
			this.modifiers = modifiers;
			this.buffId = buffId;
		}
	}

	public static class Equipment
	{
		public int id;
		public int level;
		public int breakthrough;

		public Equipment(int id, int level, int breakthrough)
		{
			this.id = id;
			this.level = level;
			this.breakthrough = breakthrough;
		}
	}

	public static class Skill
	{
		public int id;
		public int level;

		public Skill(int id, int level)
		{
			this.id = id;
			this.level = level;
		}
	}

	public static class Domineer
	{
		public int id;
		public int level;

		public Domineer(int id, int level)
		{
			this.id = id;
			this.level = level;
		}
	}

	static class GrowthAttribute
	{
		/**
		 * Index into the attribute list; add drops negative types.
		 */
		int type;
		float base;
		float perLevel;
		float perBreakthrough;

		static GrowthAttribute read(Element e)
		{
			GrowthAttribute o = new GrowthAttribute();
			o.type = getInt(e, "type");
			o.base = getFloat(e, "base");
			o.perLevel = getFloat(e, "perLevel");
			o.perBreakthrough = getFloat(e, "perBreakthrough");
			return o;
		}
	}

	static class Growth
	{
		/**
		 * Read only for domineers in CalculateAvatarPower; attribute growth ignores it.
		 */
		float powerBase;
		float powerPerLevel;
		List_1<GrowthAttribute> attributes = new List_1<GrowthAttribute>();

		static Growth read(Element e)
		{
			Growth o = new Growth();
			o.powerBase = getFloat(e, "powerBase");
			o.powerPerLevel = getFloat(e, "powerPerLevel");
			o.attributes = readList(e, "attributes", GrowthAttribute::read);
			return o;
		}
	}

	static class Combination
	{
		int avatarId;
		List_1<Integer> requiredIds = new List_1<Integer>();
		List_1<PropertyModifier> modifiers = new List_1<PropertyModifier>();

		static Combination read(Element e)
		{
			Combination o = new Combination();
			o.avatarId = getInt(e, "avatarId");
			o.requiredIds = getInts(e, "requiredIds");
			o.modifiers = readList(e, "modifiers", PropertyModifier::read);
			return o;
		}
	}

	private float cheerRate;
	private HashMap<Integer, Growth> growths = new HashMap<Integer, Growth>();
	private List_1<Combination> combinations = new List_1<Combination>();
	/**
	 * Attribute types without an entry contribute nothing to power.
	 */
	private HashMap<Integer, Float> powerFactors = new HashMap<Integer, Float>();

	@Override
	public void load(Element e)
	{
		// powerFactors is only added to and never reset, so a reload keeps types absent from the
		// new element, while growths and combinations are replaced.
		cheerRate = getFloat(e, "cheerRate");
		growths = readMap(e, "growths", Growth::read);
		combinations = readList(e, "combinations", Combination::read);
		for (Element child : e.elements("powerFactors"))
		{
			powerFactors.put(getInt(child, "type"), getFloat(child, "factor"));
		}
	}

	public static List_1<Avatar> CreateAvatarListHelper()
	{
		return new List_1<Avatar>();
	}

	public static List_1<ClrSingle> CreateFloatListHelper()
	{
		return new List_1<ClrSingle>();
	}

	public static List_1<ClrInt32> CreateIntListHelper()
	{
		return new List_1<ClrInt32>();
	}

	public static List_1<PropertyModifier> CreatePropertyModifierListHelper()
	{
		return new List_1<PropertyModifier>();
	}

	public List_1<ClrSingle> CalculateAvatarAttributes(Avatar avatar, List_1<Avatar> cheerAvatars, List_1<ClrInt32> cheerAndBattleAvatarIds)
	{
		List_1<ClrSingle> attributes = calculateOwnAttributes(avatar);
		// Combinations apply after own attributes and before cheers. A multiplying combination
		// therefore scales growth, meridian and beast values but not the cheer share added below.
		for (Combination combination : combinations)
		{
			if (combination.avatarId == avatar.id && containsAll(cheerAndBattleAvatarIds, combination.requiredIds))
			{
				applyModifiers(attributes, combination.modifiers);
			}
		}
		// A null cheer list means no cheers. A null id list makes every combination with a
		// required id fail, while one with no required ids still applies.
		if (cheerAvatars != null)
		{
			for (Avatar cheer : cheerAvatars)
			{
				List_1<ClrSingle> cheerAttributes = calculateOwnAttributes(cheer);
				for (int type = 0; type < cheerAttributes.get_Count(); type++)
				{
					// Example: cheerRate 0.2 and a cheer HP of 500 add 100 to slot 1. The cheer's
					// own combinations and cheers are not counted.
					add(attributes, type, cheerAttributes.get_Item(type).getValue() * cheerRate);
				}
			}
		}
		return attributes;
	}

	// Sets avatar.powerValue and returns the avatar.
	public Avatar CalculateAvatarPower(Avatar avatar, List_1<Avatar> cheerAvatars, List_1<ClrInt32> cheerAndBattleAvatarIds, List_1<ClrSingle> powerValues)
	{
		List_1<ClrSingle> attributes = CalculateAvatarAttributes(avatar, cheerAvatars, cheerAndBattleAvatarIds);
		float power = 0f;
		// Example: attack 100 with factor 2 and HP 1000 with factor 0.5 give 700 before domineer
		// and extra values.
		for (int type = 0; type < attributes.get_Count(); type++)
		{
			Float factor = powerFactors.get(type);
			if (factor != null)
			{
				power += attributes.get_Item(type).getValue() * factor;
			}
		}
		for (Domineer domineer : avatar.domineers)
		{
			Growth growth = growths.get(domineer.id);
			if (growth != null)
			{
				// A domineer at level 1 adds exactly powerBase. Domineer growth attributes are not
				// added to the attribute list.
				power += growth.powerBase + growth.powerPerLevel * (domineer.level - 1);
			}
		}
		if (powerValues != null)
		{
			for (ClrSingle value : powerValues)
			{
				power += value.getValue();
			}
		}
		avatar.powerValue = power;
		return avatar;
	}

	// With newList the given list is left as it is and a changed copy is returned.
	public List_1<ClrSingle> ApplyPropertyModifiers(List_1<ClrSingle> attributes, PropertyModifierSet modifierSet, boolean newList)
	{
		List_1<ClrSingle> result = attributes;
		if (newList)
		{
			// The copy gets fresh ClrSingle objects through add, because the modifiers change
			// values in place and shared objects would change the caller's list.
			result = new List_1<ClrSingle>();
			for (int type = 0; type < attributes.get_Count(); type++)
			{
				add(result, type, attributes.get_Item(type).getValue());
			}
		}
		List_1<PropertyModifier> modifiers = new List_1<PropertyModifier>();
		// The set's modifiers are copied into a list so the shared applyModifiers loop can be
		// reused.
		for (int i = 0; i < modifierSet.Get_modifiersCount(); i++)
		{
			modifiers.Add(modifierSet.Get_modifiersByIndex(i));
		}
		applyModifiers(result, modifiers);
		return result;
	}

	private List_1<ClrSingle> calculateOwnAttributes(Avatar avatar)
	{
		List_1<ClrSingle> attributes = new List_1<ClrSingle>();
		addGrowth(attributes, avatar.id, avatar.level, avatar.breakthrough);
		for (Equipment equipment : avatar.equipments)
		{
			addGrowth(attributes, equipment.id, equipment.level, equipment.breakthrough);
		}
		for (Skill skill : avatar.skills)
		{
			addGrowth(attributes, skill.id, skill.level, 0);
		}
		if (avatar.illusionId != 0)
		{
			// Illusion growth is always taken at level 1, so its perLevel contributes nothing.
			addGrowth(attributes, avatar.illusionId, 1, 0);
		}
		// Modifiers run after all growth is summed, so a multiplier scales the combined base,
		// equipment, skill and illusion value, and later multipliers compound with earlier ones.
		for (Meridian meridian : avatar.meridians)
		{
			applyModifiers(attributes, meridian.modifiers);
		}
		if (avatar.guildBeastInfo != null)
		{
			applyModifiers(attributes, avatar.guildBeastInfo);
		}
		return attributes;
	}

	private void addGrowth(List_1<ClrSingle> attributes, int id, int level, int breakthrough)
	{
		Growth growth = growths.get(id);
		// An unknown id adds nothing rather than failing.
		if (growth == null)
		{
			return;
		}
		for (GrowthAttribute attribute : growth.attributes)
		{
			// Example: base 100, perLevel 10 and perBreakthrough 50 at level 5 with breakthrough 2
			// add 100 + 40 + 100 = 240.
			add(attributes, attribute.type, attribute.base + attribute.perLevel * (level - 1) + attribute.perBreakthrough * breakthrough);
		}
	}

	private static void applyModifiers(List_1<ClrSingle> attributes, List_1<PropertyModifier> modifiers)
	{
		if (modifiers == null)
		{
			return;
		}
		for (PropertyModifier modifier : modifiers)
		{
			int type = modifier.get_attributeType();
			if (modifier.get_modifyType() == 1)
			{
				add(attributes, type, modifier.get_attributeValue());
			}
			else if (modifier.get_modifyType() == 2)
			{
				// Adding 0 first makes the slot exist before it is read, so a multiplier on an
				// untouched type stays 0. Example: 200 with attributeValue 0.1 becomes 220.
				add(attributes, type, 0f);
				ClrSingle value = attributes.get_Item(type);
				value.setValue(value.getValue() * (1 + modifier.get_attributeValue()));
			}
		}
	}

	private static void add(List_1<ClrSingle> attributes, int type, float delta)
	{
		if (type < 0)
		{
			return;
		}
		// Pads with zeros up to the type; for example, type 3 on an empty list appends the four
		// slots 0 to 3.
		while (attributes.get_Count() <= type)
		{
			ClrSingle zero = new ClrSingle();
			zero.setValue(0f);
			attributes.Add(zero);
		}
		ClrSingle value = attributes.get_Item(type);
		value.setValue(value.getValue() + delta);
	}

	private static boolean containsAll(List_1<ClrInt32> ids, List_1<Integer> required)
	{
		// Each required id must appear at least once, and a duplicate in required needs no extra
		// copy in ids. An empty required list passes.
		for (int id : required)
		{
			boolean found = false;
			if (ids != null)
			{
				for (ClrInt32 present : ids)
				{
					if (present.getValue() == id)
					{
						found = true;
						break;
					}
				}
			}
			if (!found)
			{
				return false;
			}
		}
		return true;
	}
}
