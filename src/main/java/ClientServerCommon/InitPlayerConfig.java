/*
 * Holds the starting state given to a new player, read from a configuration element tree by load.
 * load looks for a "player" child and hands it to Player.read. Player.read fills the scalar
 * counters with getInt and builds five lists, one per owned kind, with each entry parsed by the
 * matching nested read method. After reading, the nested types expose their private fields only
 * through getters and through count and by-index accessor pairs. Nothing is validated or
 * cross-checked, so values are kept exactly as read.
 */
package ClientServerCommon;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class InitPlayerConfig extends Configuration
{
	/**
	 * Stays null until load finds a "player" child, so callers of get_player must handle null when
	 * the element is absent.
	 */
	private Player player;

	public static class Player
	{
		private int player_level;
		private int player_experience;
		private int vip_level;
		private int game_money;
		private int real_money;
		private int energy;
		private int spirit;
		private int iron;
		private int medals;
		private int badge;
		private int soulCount;
		private int grade_point;
		private int strength_point;
		private int three_token;
		private int trial_stamp;
		private int wineSoul;
		private int zentia;
		private int qinInfoAnserCount;
		/**
		 * Each list starts empty and is replaced as a whole by readList in read, so a Player
		 * created with the plain constructor reports a count of 0 for every list.
		 */
		private List_1<Avatar> avatars = new List_1<Avatar>();
		private List_1<Equipment> equipments = new List_1<Equipment>();
		private List_1<Dan> dans = new List_1<Dan>();
		private List_1<Skill> skills = new List_1<Skill>();
		private List_1<Consumable> consumables = new List_1<Consumable>();

		public int get_player_level()
		{
			return player_level;
		}

		public int get_player_experience()
		{
			return player_experience;
		}

		public int get_vip_level()
		{
			return vip_level;
		}

		public int get_game_money()
		{
			return game_money;
		}

		public int get_real_money()
		{
			return real_money;
		}

		public int get_energy()
		{
			return energy;
		}

		public int get_spirit()
		{
			return spirit;
		}

		public int get_iron()
		{
			return iron;
		}

		public int get_medals()
		{
			return medals;
		}

		public int get_badge()
		{
			return badge;
		}

		public int get_soulCount()
		{
			return soulCount;
		}

		public int get_grade_point()
		{
			return grade_point;
		}

		public int get_strength_point()
		{
			return strength_point;
		}

		public int get_three_token()
		{
			return three_token;
		}

		public int get_trial_stamp()
		{
			return trial_stamp;
		}

		public int get_wineSoul()
		{
			return wineSoul;
		}

		public int get_zentia()
		{
			return zentia;
		}

		public int get_qinInfoAnserCount()
		{
			return qinInfoAnserCount;
		}

		/**
		 * Count and by-index accessors come in pairs, so iterate from 0 to count minus one. The
		 * index methods pass the value straight to the list with no check of their own.
		 */
		public int Get_avatarsCount()
		{
			return avatars.size();
		}

		public Avatar Get_avatarsByIndex(int index)
		{
			return avatars.get(index);
		}

		public int Get_equipmentsCount()
		{
			return equipments.size();
		}

		public Equipment Get_equipmentsByIndex(int index)
		{
			return equipments.get(index);
		}

		public int Get_dansCount()
		{
			return dans.size();
		}

		public Dan Get_dansByIndex(int index)
		{
			return dans.get(index);
		}

		public int Get_skillsCount()
		{
			return skills.size();
		}

		public Skill Get_skillsByIndex(int index)
		{
			return skills.get(index);
		}

		public int Get_consumablesCount()
		{
			return consumables.size();
		}

		public Consumable Get_consumablesByIndex(int index)
		{
			return consumables.get(index);
		}

		/**
		 * Fills every scalar first and then the five lists. Each call names its own key, so
		 * reordering these lines does not change the result.
		 */
		public static Player read(Element e)
		{
			Player item = new Player();
			item.player_level = getInt(e, "player_level");
			item.player_experience = getInt(e, "player_experience");
			item.vip_level = getInt(e, "vip_level");
			item.game_money = getInt(e, "game_money");
			item.real_money = getInt(e, "real_money");
			item.energy = getInt(e, "energy");
			item.spirit = getInt(e, "spirit");
			item.iron = getInt(e, "iron");
			item.medals = getInt(e, "medals");
			item.badge = getInt(e, "badge");
			item.soulCount = getInt(e, "soulCount");
			item.grade_point = getInt(e, "grade_point");
			item.strength_point = getInt(e, "strength_point");
			item.three_token = getInt(e, "three_token");
			item.trial_stamp = getInt(e, "trial_stamp");
			item.wineSoul = getInt(e, "wineSoul");
			item.zentia = getInt(e, "zentia");
			item.qinInfoAnserCount = getInt(e, "qinInfoAnserCount");
			item.avatars = readList(e, "avatars", Avatar::read);
			item.equipments = readList(e, "equipments", Equipment::read);
			item.dans = readList(e, "dans", Dan::read);
			item.skills = readList(e, "skills", Skill::read);
			item.consumables = readList(e, "consumables", Consumable::read);
			return item;
		}
	}

	/**
	 * Avatar and Equipment read the same four keys into the same four fields. They are separate
	 * types, so a change to one is not carried over to the other.
	 */
	public static class Avatar
	{
		private int resource_id;
		private int level;
		private int experience;
		private int breakthought_level;

		public int get_resource_id()
		{
			return resource_id;
		}

		public int get_level()
		{
			return level;
		}

		public int get_experience()
		{
			return experience;
		}

		public int get_breakthought_level()
		{
			return breakthought_level;
		}

		public static Avatar read(Element e)
		{
			Avatar item = new Avatar();
			item.resource_id = getInt(e, "resource_id");
			item.level = getInt(e, "level");
			item.experience = getInt(e, "experience");
			item.breakthought_level = getInt(e, "breakthought_level");
			return item;
		}
	}

	public static class Equipment
	{
		private int resource_id;
		private int level;
		private int experience;
		private int breakthought_level;

		public int get_resource_id()
		{
			return resource_id;
		}

		public int get_level()
		{
			return level;
		}

		public int get_experience()
		{
			return experience;
		}

		public int get_breakthought_level()
		{
			return breakthought_level;
		}

		public static Equipment read(Element e)
		{
			Equipment item = new Equipment();
			item.resource_id = getInt(e, "resource_id");
			item.level = getInt(e, "level");
			item.experience = getInt(e, "experience");
			item.breakthought_level = getInt(e, "breakthought_level");
			return item;
		}
	}

	/**
	 * Dan replaces the experience value of Avatar with an algorithmId. Skill, further down, has no
	 * breakthrough level.
	 */
	public static class Dan
	{
		private int resource_id;
		private int level;
		private int breakthought_level;
		private int algorithmId;

		public int get_resource_id()
		{
			return resource_id;
		}

		public int get_level()
		{
			return level;
		}

		public int get_breakthought_level()
		{
			return breakthought_level;
		}

		public int get_algorithmId()
		{
			return algorithmId;
		}

		public static Dan read(Element e)
		{
			Dan item = new Dan();
			item.resource_id = getInt(e, "resource_id");
			item.level = getInt(e, "level");
			item.breakthought_level = getInt(e, "breakthought_level");
			item.algorithmId = getInt(e, "algorithmId");
			return item;
		}
	}

	public static class Skill
	{
		private int resource_id;
		private int level;
		private int experience;

		public int get_resource_id()
		{
			return resource_id;
		}

		public int get_level()
		{
			return level;
		}

		public int get_experience()
		{
			return experience;
		}

		public static Skill read(Element e)
		{
			Skill item = new Skill();
			item.resource_id = getInt(e, "resource_id");
			item.level = getInt(e, "level");
			item.experience = getInt(e, "experience");
			return item;
		}
	}

	/**
	 * Unlike the other entries, both fields are boxed Integer, so the getters return objects.
	 * Compare them with equals or unbox them first, because == on two Integer objects compares
	 * references.
	 */
	public static class Consumable
	{
		private Integer consumable_id;
		private Integer amount;

		public Integer get_consumable_id()
		{
			return consumable_id;
		}

		public Integer get_amount()
		{
			return amount;
		}

		public static Consumable read(Element e)
		{
			Consumable item = new Consumable();
			item.consumable_id = getInt(e, "consumable_id");
			item.amount = getInt(e, "amount");
			return item;
		}
	}

	public Player get_player()
	{
		return player;
	}

	@Override
	public void load(Element root)
	{
		// The child is looked up twice, once to test for it and once to read it. When it is
		// missing, player keeps its earlier value instead of being passed a null element.
		if (root.element("player") != null)
		{
			this.player = Player.read(root.element("player"));
		}
	}
}
