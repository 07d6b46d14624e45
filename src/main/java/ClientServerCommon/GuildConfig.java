/*
 * Loads the guild settings tree from one XML element. load reads scalar limits, then the optional
 * Construction and TaskInfo blocks, then four lists, and last indexes levels, roles and
 * construction tasks into hash maps by id. Each nested static class has its own read factory that
 * pulls attributes and child lists the same way, so the whole tree is built top-down in one call.
 * Callers reach entries by list index and count or through the id lookups, which return null for
 * an unknown id. GetGuildTaskById instead scans lists, the public task list before the invisible
 * tasks under TaskInfo.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;
import system.Collections.Generic.List_1;
import system.DateTime;

public class GuildConfig extends Configuration
{
	/**
	 * A task id paired with a weight; it is the element type of the Counter task list, the two
	 * refresh lists and the five construction task groups.
	 */
	public static class TaskMini
	{
		private int TaskId;
		private int TaskWeight;

		public static TaskMini read(Element e)
		{
			TaskMini o = new TaskMini();
			o.TaskId = getInt(e, "TaskId");
			o.TaskWeight = getInt(e, "TaskWeight");
			return o;
		}

		public int get_TaskId()
		{
			return TaskId;
		}

		public int get_TaskWeight()
		{
			return TaskWeight;
		}
	}

	/**
	 * Counter settings with its own TaskMini list; GuildConstruction also keys each Counter by
	 * CounterId so GetCounterById can find it.
	 */
	public static class Counter
	{
		private int CounterId;
		private int Priority;
		private int ActiveThreshold;
		private int ActiveDelta;
		private int MaxActiveCount;
		private List_1<TaskMini> Tasks = new List_1<TaskMini>();

		public static Counter read(Element e)
		{
			Counter o = new Counter();
			o.CounterId = getInt(e, "CounterId");
			o.Priority = getInt(e, "Priority");
			o.ActiveThreshold = getInt(e, "ActiveThreshold");
			o.ActiveDelta = getInt(e, "ActiveDelta");
			o.MaxActiveCount = getInt(e, "MaxActiveCount");
			o.Tasks = readList(e, "Tasks", TaskMini::read);
			return o;
		}

		public int get_Priority()
		{
			return Priority;
		}

		public int get_ActiveThreshold()
		{
			return ActiveThreshold;
		}

		public int get_ActiveDelta()
		{
			return ActiveDelta;
		}

		public int get_MaxActiveCount()
		{
			return MaxActiveCount;
		}

		/**
		 * Index must lie in 0..Get_TasksCount()-1; no range check is made here, it is left to
		 * List_1.
		 */
		public TaskMini Get_TasksByIndex(int index)
		{
			return Tasks.get_Item(index);
		}

		public int Get_TasksCount()
		{
			return Tasks.get_Count();
		}

		public List_1<TaskMini> get_Tasks()
		{
			return Tasks;
		}

		/**
		 * Boxes the int field, so the result is never null even though the Integer return type
		 * allows it.
		 */
		public Integer get_CounterId()
		{
			return CounterId;
		}
	}

	/**
	 * One refresh stage: a completion count, an optional Counter and two TaskMini lists, one named
	 * for default refresh and one for cost refresh.
	 */
	public static class GuildTaskRefresh
	{
		private int CompleteCount;
		private Counter counter;
		private List_1<TaskMini> DefaultRefreshTasks = new List_1<TaskMini>();
		private List_1<TaskMini> CostRefreshTasks = new List_1<TaskMini>();

		public static GuildTaskRefresh read(Element e)
		{
			GuildTaskRefresh o = new GuildTaskRefresh();
			o.CompleteCount = getInt(e, "CompleteCount");
			// Counter is optional: with no Counter child get_Counter returns null, while both
			// TaskMini lists below are still read.
			if (e.element("Counter") != null)
			{
				o.counter = Counter.read(e.element("Counter"));
			}
			o.DefaultRefreshTasks = readList(e, "DefaultRefreshTasks", TaskMini::read);
			o.CostRefreshTasks = readList(e, "CostRefreshTasks", TaskMini::read);
			return o;
		}

		public int get_CompleteCount()
		{
			return CompleteCount;
		}

		public Counter get_Counter()
		{
			return counter;
		}

		public List_1<TaskMini> get_DefaultRefreshTasks()
		{
			return DefaultRefreshTasks;
		}

		public List_1<TaskMini> get_CostRefreshTasks()
		{
			return CostRefreshTasks;
		}
	}

	/**
	 * Full definition of one guild task; instances come from both GuildConfig.GuildTasks and
	 * GuildTaskInfo.InvisibleTasks, and GetGuildTaskById matches on TaskId across both lists.
	 */
	public static class GuildOneTask
	{
		private int TaskId;
		private int TaskType;
		private String TaskName = "";
		private String TaskDesc = "";
		private String TaskExtRewardDesc = "";
		private int TaskIconId;
		private int TaskQuality;
		/**
		 * Kept as one raw string; this class does not split or parse it.
		 */
		private String TaskParamList = "";
		private int Total;
		private int CompleteLimitPerDay;
		private Reward ExtReward;
		private List_1<Reward> Rewards = new List_1<Reward>();

		public static GuildOneTask read(Element e)
		{
			GuildOneTask o = new GuildOneTask();
			o.TaskId = getInt(e, "TaskId");
			o.TaskType = getInt(e, "TaskType");
			o.TaskName = getStr(e, "TaskName");
			o.TaskDesc = getStr(e, "TaskDesc");
			o.TaskExtRewardDesc = getStr(e, "TaskExtRewardDesc");
			o.TaskIconId = getInt(e, "TaskIconId");
			o.TaskQuality = getInt(e, "TaskQuality");
			o.TaskParamList = getStr(e, "TaskParamList");
			o.Total = getInt(e, "Total");
			o.CompleteLimitPerDay = getInt(e, "CompleteLimitPerDay");
			// ExtReward is optional and stays null when the element has no ExtReward child; the
			// Rewards list is read separately either way.
			if (e.element("ExtReward") != null)
			{
				o.ExtReward = Reward.read(e.element("ExtReward"));
			}
			o.Rewards = readList(e, "Rewards", Reward::read);
			return o;
		}

		public int get_TaskType()
		{
			return TaskType;
		}

		public String get_TaskName()
		{
			return TaskName;
		}

		public String get_TaskDesc()
		{
			return TaskDesc;
		}

		public String get_TaskExtRewardDesc()
		{
			return TaskExtRewardDesc;
		}

		public int get_TaskIconId()
		{
			return TaskIconId;
		}

		public int get_TaskQuality()
		{
			return TaskQuality;
		}

		public String get_TaskParamList()
		{
			return TaskParamList;
		}

		public int get_Total()
		{
			return Total;
		}

		public int get_CompleteLimitPerDay()
		{
			return CompleteLimitPerDay;
		}

		public Reward get_ExtReward()
		{
			return ExtReward;
		}

		public Reward Get_RewardsByIndex(int index)
		{
			return Rewards.get_Item(index);
		}

		public int Get_RewardsCount()
		{
			return Rewards.get_Count();
		}

		/**
		 * Boxes the int field, so the result is never null.
		 */
		public Integer get_TaskId()
		{
			return TaskId;
		}
	}

	/**
	 * Daily task limits, IncreaseCost lists for refresh and dice, and the refresh stages;
	 * InvisibleTasks has no id map and is searched only by GetGuildTaskById after the public list.
	 */
	public static class GuildTaskInfo
	{
		private int MaxCompletedTaskPerDay;
		private int FreeRefreshCountPerDay;
		private int FreeDiceCountPerDay;
		private List_1<IncreaseCost> RefreshIncreaseCosts = new List_1<IncreaseCost>();
		private List_1<IncreaseCost> DiceIncreaseCosts = new List_1<IncreaseCost>();
		private List_1<GuildTaskRefresh> GuildTaskRefreshes = new List_1<GuildTaskRefresh>();
		private List_1<GuildOneTask> InvisibleTasks = new List_1<GuildOneTask>();

		public static GuildTaskInfo read(Element e)
		{
			GuildTaskInfo o = new GuildTaskInfo();
			o.MaxCompletedTaskPerDay = getInt(e, "MaxCompletedTaskPerDay");
			o.FreeRefreshCountPerDay = getInt(e, "FreeRefreshCountPerDay");
			o.FreeDiceCountPerDay = getInt(e, "FreeDiceCountPerDay");
			o.RefreshIncreaseCosts = readList(e, "RefreshIncreaseCosts", IncreaseCost::read);
			o.DiceIncreaseCosts = readList(e, "DiceIncreaseCosts", IncreaseCost::read);
			o.GuildTaskRefreshes = readList(e, "GuildTaskRefreshes", GuildTaskRefresh::read);
			o.InvisibleTasks = readList(e, "InvisibleTasks", GuildOneTask::read);
			return o;
		}

		public int get_MaxCompletedTaskPerDay()
		{
			return MaxCompletedTaskPerDay;
		}

		public int get_FreeRefreshCountPerDay()
		{
			return FreeRefreshCountPerDay;
		}

		public int get_FreeDiceCountPerDay()
		{
			return FreeDiceCountPerDay;
		}

		/**
		 * Hands out the stored list object itself, so changes made through the returned reference
		 * alter this config for every later caller.
		 */
		public List_1<IncreaseCost> get_RefreshIncreaseCosts()
		{
			return RefreshIncreaseCosts;
		}

		public List_1<IncreaseCost> get_DiceIncreaseCosts()
		{
			return DiceIncreaseCosts;
		}

		public GuildTaskRefresh Get_GuildTaskRefreshesByIndex(int index)
		{
			return GuildTaskRefreshes.get_Item(index);
		}

		public int Get_GuildTaskRefreshesCount()
		{
			return GuildTaskRefreshes.get_Count();
		}

		public GuildOneTask Get_InvisibleTasksByIndex(int index)
		{
			return InvisibleTasks.get_Item(index);
		}

		public int Get_InvisibleTasksCount()
		{
			return InvisibleTasks.get_Count();
		}
	}

	/**
	 * Construction settings: read fills a Cost list, a Counter list and four TaskMini groups, then
	 * indexes the counters by CounterId for GetCounterById.
	 */
	public static class GuildConstruction
	{
		private int PlayerMaxCompletedTaskPerDay;
		private long WaitTime;
		private DateTime RefreshDateTime = new DateTime(0);
		private List_1<Cost> RefershCosts = new List_1<Cost>();
		private List_1<Counter> Counters = new List_1<Counter>();
		private List_1<TaskMini> DefaultTaskGroup = new List_1<TaskMini>();
		private List_1<TaskMini> DefaultRefreshTaskGroup = new List_1<TaskMini>();
		private List_1<TaskMini> CostRefreshTaskGroup = new List_1<TaskMini>();
		private List_1<TaskMini> LastTaskGroup = new List_1<TaskMini>();
		private HashMap<Integer, Counter> CountersMap = new HashMap<Integer, Counter>();

		public static GuildConstruction read(Element e)
		{
			GuildConstruction o = new GuildConstruction();
			o.PlayerMaxCompletedTaskPerDay = getInt(e, "PlayerMaxCompletedTaskPerDay");
			o.WaitTime = getLong(e, "WaitTime");
			o.RefreshDateTime = getDateTime(e, "RefreshDateTime");
			o.RefershCosts = readList(e, "RefershCosts", Cost::read);
			o.Counters = readList(e, "Counters", Counter::read);
			o.DefaultTaskGroup = readList(e, "DefaultTaskGroup", TaskMini::read);
			o.DefaultRefreshTaskGroup = readList(e, "DefaultRefreshTaskGroup", TaskMini::read);
			o.CostRefreshTaskGroup = readList(e, "CostRefreshTaskGroup", TaskMini::read);
			o.LastTaskGroup = readList(e, "LastTaskGroup", TaskMini::read);
			// Runs after Counters is read so the map matches the parsed list; for a repeated
			// CounterId HashMap.put keeps the later Counter, so GetCounterById returns it while
			// the list still holds both.
			for (Counter item : o.Counters)
			{
				o.CountersMap.put(item.CounterId, item);
			}
			return o;
		}

		public int get_PlayerMaxCompletedTaskPerDay()
		{
			return PlayerMaxCompletedTaskPerDay;
		}

		public long get_WaitTime()
		{
			return WaitTime;
		}

		public DateTime get_RefreshDateTime()
		{
			return RefreshDateTime;
		}

		public Cost Get_RefershCostsByIndex(int index)
		{
			return RefershCosts.get_Item(index);
		}

		public int Get_RefershCostsCount()
		{
			return RefershCosts.get_Count();
		}

		public Counter Get_CountersByIndex(int index)
		{
			return Counters.get_Item(index);
		}

		public int Get_CountersCount()
		{
			return Counters.get_Count();
		}

		public TaskMini Get_DefaultTaskGroupByIndex(int index)
		{
			return DefaultTaskGroup.get_Item(index);
		}

		public int Get_DefaultTaskGroupCount()
		{
			return DefaultTaskGroup.get_Count();
		}

		public TaskMini Get_DefaultRefreshTaskGroupByIndex(int index)
		{
			return DefaultRefreshTaskGroup.get_Item(index);
		}

		public int Get_DefaultRefreshTaskGroupCount()
		{
			return DefaultRefreshTaskGroup.get_Count();
		}

		public TaskMini Get_CostRefreshTaskGroupByIndex(int index)
		{
			return CostRefreshTaskGroup.get_Item(index);
		}

		public int Get_CostRefreshTaskGroupCount()
		{
			return CostRefreshTaskGroup.get_Count();
		}

		public TaskMini Get_LastTaskGroupByIndex(int index)
		{
			return LastTaskGroup.get_Item(index);
		}

		public int Get_LastTaskGroupCount()
		{
			return LastTaskGroup.get_Count();
		}

		/**
		 * Returns null for an id with no Counter; the int argument is boxed to match the Integer
		 * keys.
		 */
		public Counter GetCounterById(int id)
		{
			return CountersMap.get(id);
		}
	}

	/**
	 * Pairs a RoleId with a CountLimit; a GuildLevel holds one entry per role it limits.
	 */
	public static class RoleLimit
	{
		private int RoleId;
		private int CountLimit;

		public static RoleLimit read(Element e)
		{
			RoleLimit o = new RoleLimit();
			o.RoleId = getInt(e, "RoleId");
			o.CountLimit = getInt(e, "CountLimit");
			return o;
		}

		public Integer get_RoleId()
		{
			return RoleId;
		}

		public Integer get_CountLimit()
		{
			return CountLimit;
		}
	}

	/**
	 * Settings for one guild level, keyed by Level in GuildLevelsMap; its RoleLimits list has no
	 * map and is scanned by GetRoleLimitCoutByRoleId.
	 */
	public static class GuildLevel
	{
		private int Level;
		private int MemberMax;
		private int NextLevelNeedConstruct;
		private int MaxConstructionCountPerDay;
		private int StageTalentPointCount;
		private List_1<RoleLimit> RoleLimits = new List_1<RoleLimit>();

		public static GuildLevel read(Element e)
		{
			GuildLevel o = new GuildLevel();
			o.Level = getInt(e, "Level");
			o.MemberMax = getInt(e, "MemberMax");
			o.NextLevelNeedConstruct = getInt(e, "NextLevelNeedConstruct");
			o.MaxConstructionCountPerDay = getInt(e, "MaxConstructionCountPerDay");
			o.StageTalentPointCount = getInt(e, "StageTalentPointCount");
			o.RoleLimits = readList(e, "RoleLimits", RoleLimit::read);
			return o;
		}

		public int get_Level()
		{
			return Level;
		}

		public int get_MemberMax()
		{
			return MemberMax;
		}

		public int get_NextLevelNeedConstruct()
		{
			return NextLevelNeedConstruct;
		}

		public int get_MaxConstructionCountPerDay()
		{
			return MaxConstructionCountPerDay;
		}

		public int get_StageTalentPointCount()
		{
			return StageTalentPointCount;
		}

		public RoleLimit Get_RoleLimitsByIndex(int index)
		{
			return RoleLimits.get_Item(index);
		}

		public int Get_RoleLimitsCount()
		{
			return RoleLimits.get_Count();
		}

		// -1 when the level has no limit entry for the role, which rejects it.
		public int GetRoleLimitCoutByRoleId(int roleId)
		{
			// Linear scan that returns the first match: with entries {RoleId 2, CountLimit 5} then
			// {RoleId 2, CountLimit 9}, roleId 2 yields 5 and the second entry is never reached.
			for (RoleLimit limit : RoleLimits)
			{
				if (limit.RoleId == roleId)
				{
					return limit.CountLimit;
				}
			}
			return -1;
		}
	}

	/**
	 * A guild role: display name and colour, sort settings, an offer flag and a list of integer
	 * right codes tested by hasRight.
	 */
	public static class Role
	{
		private int Id;
		private String Name = "";
		private String Color = "";
		private int SortIndex;
		private boolean AutoSort;
		private boolean CanOffered;
		private List_1<Integer> Rights = new List_1<Integer>();

		public static Role read(Element e)
		{
			Role o = new Role();
			o.Id = getInt(e, "Id");
			o.Name = getStr(e, "Name");
			o.Color = getStr(e, "Color");
			o.SortIndex = getInt(e, "SortIndex");
			o.AutoSort = getBool(e, "AutoSort");
			o.CanOffered = getBool(e, "CanOffered");
			// Rights are read through getInts as a flat integer list, not through readList.
			o.Rights = getInts(e, "Rights");
			return o;
		}

		public int get_Id()
		{
			return Id;
		}

		public String get_Name()
		{
			return Name;
		}

		public String get_Color()
		{
			return Color;
		}

		public int get_SortIndex()
		{
			return SortIndex;
		}

		public boolean get_AutoSort()
		{
			return AutoSort;
		}

		public boolean get_CanOffered()
		{
			return CanOffered;
		}

		public int Get_RightsByIndex(int index)
		{
			return Rights.get_Item(index);
		}

		public int Get_RightsCount()
		{
			return Rights.get_Count();
		}

		/**
		 * Tests membership only, so the order of Rights and any repeated code do not change the
		 * result.
		 */
		public boolean hasRight(int right)
		{
			return Rights.contains(right);
		}
	}

	/**
	 * One construction task, keyed by its lower-case id in ConstructionTasksMap; CostAsset and
	 * ItemEx stay null when their child is absent, while readList is called for both cost and
	 * reward lists regardless.
	 */
	public static class ConstructionTask
	{
		private int id;
		private String TaskName = "";
		private int TaskQuality;
		private int TaskIconId;
		private String TaskDesc = "";
		private int GuildConstruct;
		private int PlayerContribution;
		private CostAsset costAsset;
		private ItemEx itemEx;
		private List_1<Cost> OneClickCompletedCosts = new List_1<Cost>();
		private List_1<Reward> Rewards = new List_1<Reward>();

		public static ConstructionTask read(Element e)
		{
			ConstructionTask o = new ConstructionTask();
			o.id = getInt(e, "id");
			o.TaskName = getStr(e, "TaskName");
			o.TaskQuality = getInt(e, "TaskQuality");
			o.TaskIconId = getInt(e, "TaskIconId");
			o.TaskDesc = getStr(e, "TaskDesc");
			o.GuildConstruct = getInt(e, "GuildConstruct");
			o.PlayerContribution = getInt(e, "PlayerContribution");
			if (e.element("CostAsset") != null)
			{
				o.costAsset = CostAsset.read(e.element("CostAsset"));
			}
			if (e.element("ItemEx") != null)
			{
				o.itemEx = ItemEx.read(e.element("ItemEx"));
			}
			o.OneClickCompletedCosts = readList(e, "OneClickCompletedCosts", Cost::read);
			o.Rewards = readList(e, "Rewards", Reward::read);
			return o;
		}

		public String get_TaskName()
		{
			return TaskName;
		}

		public int get_TaskQuality()
		{
			return TaskQuality;
		}

		public int get_TaskIconId()
		{
			return TaskIconId;
		}

		public String get_TaskDesc()
		{
			return TaskDesc;
		}

		public int get_GuildConstruct()
		{
			return GuildConstruct;
		}

		public int get_PlayerContribution()
		{
			return PlayerContribution;
		}

		public CostAsset get_CostAsset()
		{
			return costAsset;
		}

		public ItemEx get_ItemEx()
		{
			return itemEx;
		}

		public Cost Get_OneClickCompletedCostsByIndex(int index)
		{
			return OneClickCompletedCosts.get_Item(index);
		}

		public int Get_OneClickCompletedCostsCount()
		{
			return OneClickCompletedCosts.get_Count();
		}

		public Reward Get_RewardsByIndex(int index)
		{
			return Rewards.get_Item(index);
		}

		public int Get_RewardsCount()
		{
			return Rewards.get_Count();
		}
	}

	/**
	 * Scalar guild limits set only by load; this class stores them without range checks.
	 */
	private int MaxGuildLevel;
	private int RoleIdLeader;
	private int NameMaxLength;
	private int AnnouncementMaxLength;
	private int DeclarationMaxLength;
	private int ChangeLeaderVipLimit;
	private int ChatShowCount;
	private int NewsShowCount;
	private int MsgShowCount;
	private int MsgLengthLimit;
	private int MsgCountLimitPerDay;
	private long MsgDayLimit;
	private DateTime MsgCountRefreshDateTime = new DateTime(0);
	/**
	 * Construction and TaskInfo stay null when load finds no matching child, so get_Construction
	 * and get_TaskInfo can return null.
	 */
	private GuildConstruction Construction;
	private GuildTaskInfo TaskInfo;
	private List_1<GuildLevel> GuildLevels = new List_1<GuildLevel>();
	private List_1<Role> Roles = new List_1<Role>();
	private List_1<ConstructionTask> ConstructionTasks = new List_1<ConstructionTask>();
	private List_1<GuildOneTask> GuildTasks = new List_1<GuildOneTask>();
	/**
	 * The three maps are written only at the end of load, from the lists read there, and start
	 * empty.
	 */
	private HashMap<Integer, GuildLevel> GuildLevelsMap = new HashMap<Integer, GuildLevel>();
	private HashMap<Integer, Role> RolesMap = new HashMap<Integer, Role>();
	private HashMap<Integer, ConstructionTask> ConstructionTasksMap = new HashMap<Integer, ConstructionTask>();

	@Override
	public void load(Element e)
	{
		MaxGuildLevel = getInt(e, "MaxGuildLevel");
		RoleIdLeader = getInt(e, "RoleIdLeader");
		NameMaxLength = getInt(e, "NameMaxLength");
		AnnouncementMaxLength = getInt(e, "AnnouncementMaxLength");
		DeclarationMaxLength = getInt(e, "DeclarationMaxLength");
		ChangeLeaderVipLimit = getInt(e, "ChangeLeaderVipLimit");
		ChatShowCount = getInt(e, "ChatShowCount");
		NewsShowCount = getInt(e, "NewsShowCount");
		MsgShowCount = getInt(e, "MsgShowCount");
		MsgLengthLimit = getInt(e, "MsgLengthLimit");
		MsgCountLimitPerDay = getInt(e, "MsgCountLimitPerDay");
		MsgDayLimit = getLong(e, "MsgDayLimit");
		MsgCountRefreshDateTime = getDateTime(e, "MsgCountRefreshDateTime");
		if (e.element("Construction") != null)
		{
			Construction = GuildConstruction.read(e.element("Construction"));
		}
		if (e.element("TaskInfo") != null)
		{
			TaskInfo = GuildTaskInfo.read(e.element("TaskInfo"));
		}
		GuildLevels = readList(e, "GuildLevels", GuildLevel::read);
		Roles = readList(e, "Roles", Role::read);
		ConstructionTasks = readList(e, "ConstructionTasks", ConstructionTask::read);
		GuildTasks = readList(e, "GuildTasks", GuildOneTask::read);
		// Indexing runs after all four lists are read; for a repeated key HashMap.put keeps the
		// last entry, so two GuildLevels with Level 3 leave the second one in GuildLevelsMap.
		for (GuildLevel item : GuildLevels)
		{
			GuildLevelsMap.put(item.Level, item);
		}
		for (Role item : Roles)
		{
			RolesMap.put(item.Id, item);
		}
		for (ConstructionTask item : ConstructionTasks)
		{
			ConstructionTasksMap.put(item.id, item);
		}
	}

	public int get_MaxGuildLevel()
	{
		return MaxGuildLevel;
	}

	public int get_RoleIdLeader()
	{
		return RoleIdLeader;
	}

	public int get_NameMaxLength()
	{
		return NameMaxLength;
	}

	public int get_AnnouncementMaxLength()
	{
		return AnnouncementMaxLength;
	}

	public int get_DeclarationMaxLength()
	{
		return DeclarationMaxLength;
	}

	public int get_ChangeLeaderVipLimit()
	{
		return ChangeLeaderVipLimit;
	}

	public int get_ChatShowCount()
	{
		return ChatShowCount;
	}

	public int get_NewsShowCount()
	{
		return NewsShowCount;
	}

	public int get_MsgShowCount()
	{
		return MsgShowCount;
	}

	public int get_MsgLengthLimit()
	{
		return MsgLengthLimit;
	}

	public int get_MsgCountLimitPerDay()
	{
		return MsgCountLimitPerDay;
	}

	public long get_MsgDayLimit()
	{
		return MsgDayLimit;
	}

	public DateTime get_MsgCountRefreshDateTime()
	{
		return MsgCountRefreshDateTime;
	}

	public GuildConstruction get_Construction()
	{
		return Construction;
	}

	public GuildTaskInfo get_TaskInfo()
	{
		return TaskInfo;
	}

	public GuildLevel Get_GuildLevelsByIndex(int index)
	{
		return GuildLevels.get_Item(index);
	}

	public int Get_GuildLevelsCount()
	{
		return GuildLevels.get_Count();
	}

	public Role Get_RolesByIndex(int index)
	{
		return Roles.get_Item(index);
	}

	public int Get_RolesCount()
	{
		return Roles.get_Count();
	}

	/**
	 * Looks up by the Level value, not the list position: with levels 1 to 5 stored, an argument
	 * of 5 finds the Level 5 entry and 6 returns null.
	 */
	public GuildLevel GetGuildLevelByLevel(int id)
	{
		return GuildLevelsMap.get(id);
	}

	public Role GetRoleByRoleId(int id)
	{
		return RolesMap.get(id);
	}

	/**
	 * Null for an unknown id; ConstructionTasks has no index accessor, so this map is the only way
	 * to reach a construction task here.
	 */
	public ConstructionTask GetConstructionTaskById(int id)
	{
		return ConstructionTasksMap.get(id);
	}

	// Looks in the listed tasks first, then in the invisible ones.
	public GuildOneTask GetGuildTaskById(int taskId)
	{
		// Linear scan of GuildTasks, which has no map; the first matching TaskId wins, so an id
		// present in both lists always resolves to the public one.
		for (GuildOneTask task : GuildTasks)
		{
			if (task.TaskId == taskId)
			{
				return task;
			}
		}
		// TaskInfo is null when load saw no TaskInfo child; the guard then skips the invisible
		// search and any id not in GuildTasks returns null.
		if (TaskInfo != null)
		{
			for (GuildOneTask task : TaskInfo.InvisibleTasks)
			{
				if (task.TaskId == taskId)
				{
					return task;
				}
			}
		}
		return null;
	}
}
