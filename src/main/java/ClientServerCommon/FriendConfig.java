/*
 * Loads the friend refresh time and the optional friend combat settings (scene id, round limit and
 * MaxRoundWhoWin) from a dom4j element.
 */
package ClientServerCommon;

import org.dom4j.Element;
import system.DateTime;

public class FriendConfig extends Configuration
{
	public static class FriendCombatInfo
	{
		private int SenceId;
		private int MaxCombatRound;
		private int MaxRoundWhoWin;

		public static FriendCombatInfo read(Element e)
		{
			FriendCombatInfo o = new FriendCombatInfo();
			o.SenceId = getInt(e, "SenceId");
			o.MaxCombatRound = getInt(e, "MaxCombatRound");
			o.MaxRoundWhoWin = getInt(e, "MaxRoundWhoWin");
			return o;
		}

		public int get_SenceId()
		{
			return SenceId;
		}

		public int get_MaxCombatRound()
		{
			return MaxCombatRound;
		}

		public int get_MaxRoundWhoWin()
		{
			return MaxRoundWhoWin;
		}
	}

	private DateTime RefreshTimeDateTime = new DateTime(0);
	private FriendCombatInfo FriendCombat;

	@Override
	public void load(Element e)
	{
		RefreshTimeDateTime = getDateTime(e, "RefreshTimeDateTime");
		// FriendCombat stays null when the element has no FriendCombat child, so get_FriendCombat
		// can return null.
		if (e.element("FriendCombat") != null)
		{
			FriendCombat = FriendCombatInfo.read(e.element("FriendCombat"));
		}
	}

	public DateTime get_RefreshTimeDateTime()
	{
		return RefreshTimeDateTime;
	}

	public FriendCombatInfo get_FriendCombat()
	{
		return FriendCombat;
	}
}
