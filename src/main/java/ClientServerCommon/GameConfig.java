/*
 * Loads general game settings from a dom4j element: energy and stamina limits and timings, the
 * formation grid size, the player name limit, and two optional nested sections for friends and
 * initial avatars. load reads the scalar values first and then each nested section through its own
 * static read. The getters return what load stored.
 */
package ClientServerCommon;

import org.dom4j.Element;
import system.Collections.Generic.List_1;
import system.DateTime;

public class GameConfig extends Configuration
{
	public static class FriendInfo
	{
		private int randomFriendNum;

		public static FriendInfo read(Element e)
		{
			FriendInfo o = new FriendInfo();
			o.randomFriendNum = getInt(e, "randomFriendNum");
			return o;
		}

		public int get_randomFriendNum()
		{
			return randomFriendNum;
		}
	}

	public static class InitAvatar
	{
		private int avatarResourceId;

		public static InitAvatar read(Element e)
		{
			InitAvatar o = new InitAvatar();
			o.avatarResourceId = getInt(e, "avatarResourceId");
			return o;
		}

		public int get_avatarResourceId()
		{
			return avatarResourceId;
		}
	}

	/**
	 * Wraps the ordered list of initial avatars, read by index together with Get_initAvatarsCount.
	 */
	public static class InitAvatarConfig
	{
		private List_1<InitAvatar> initAvatars = new List_1<InitAvatar>();

		public static InitAvatarConfig read(Element e)
		{
			InitAvatarConfig o = new InitAvatarConfig();
			o.initAvatars = readList(e, "initAvatars", InitAvatar::read);
			return o;
		}

		public InitAvatar Get_initAvatarsByIndex(int index)
		{
			return initAvatars.get_Item(index);
		}

		public int Get_initAvatarsCount()
		{
			return initAvatars.get_Count();
		}
	}

	private int maxEnergy;
	/**
	 * Read with getLong, unlike staminaGenerateTime, which is read as an int.
	 */
	private long energyGenerateTime;
	private int staminaGenerateTime;
	/**
	 * Both restore times start as DateTime(0) and are replaced when load runs.
	 */
	private DateTime restoreUseEnergyItemDataTime = new DateTime(0);
	private DateTime restoreUseStaminaItemDataTime = new DateTime(0);
	private int maxRowInFormation;
	private int maxColumnInFormation;
	private int playerNameMax;
	private FriendInfo friendConfig;
	private InitAvatarConfig initAvatarConfig;

	@Override
	public void load(Element e)
	{
		maxEnergy = getInt(e, "maxEnergy");
		energyGenerateTime = getLong(e, "energyGenerateTime");
		staminaGenerateTime = getInt(e, "staminaGenerateTime");
		restoreUseEnergyItemDataTime = getDateTime(e, "restoreUseEnergyItemDataTime");
		restoreUseStaminaItemDataTime = getDateTime(e, "restoreUseStaminaItemDataTime");
		maxRowInFormation = getInt(e, "maxRowInFormation");
		maxColumnInFormation = getInt(e, "maxColumnInFormation");
		playerNameMax = getInt(e, "playerNameMax");
		// Both nested sections are optional: a missing child leaves friendConfig or
		// initAvatarConfig null, so callers must check the getters for null.
		if (e.element("friendConfig") != null)
		{
			friendConfig = FriendInfo.read(e.element("friendConfig"));
		}
		if (e.element("initAvatarConfig") != null)
		{
			initAvatarConfig = InitAvatarConfig.read(e.element("initAvatarConfig"));
		}
	}

	public int get_maxEnergy()
	{
		return maxEnergy;
	}

	public long get_energyGenerateTime()
	{
		return energyGenerateTime;
	}

	public int get_staminaGenerateTime()
	{
		return staminaGenerateTime;
	}

	public DateTime get_restoreUseEnergyItemDataTime()
	{
		return restoreUseEnergyItemDataTime;
	}

	public DateTime get_restoreUseStaminaItemDataTime()
	{
		return restoreUseStaminaItemDataTime;
	}

	public int get_maxRowInFormation()
	{
		return maxRowInFormation;
	}

	public int get_maxColumnInFormation()
	{
		return maxColumnInFormation;
	}

	public int get_playerNameMax()
	{
		return playerNameMax;
	}

	public FriendInfo get_friendConfig()
	{
		return friendConfig;
	}

	public InitAvatarConfig get_initAvatarConfig()
	{
		return initAvatarConfig;
	}
}
