/*
 * Loads a list of activity entries, each with a code, start and end time strings, an email body
 * and rewards, and exposes them by count and index in file order. There is no lookup by code and
 * no time check here; the time strings are kept unparsed.
 */
package ClientServerCommon;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class MyCardConfig extends Configuration
{
	private List_1<MyCardActivityInfo> MyCardActivityInfos = new List_1<MyCardActivityInfo>();

	public static class MyCardActivityInfo
	{
		private String Code = "";
		private String StartTime = "";
		private String EndTime = "";
		private String EmailBody = "";
		private List_1<Reward> Rewards = new List_1<Reward>();

		public String get_Code()
		{
			return Code;
		}

		public String get_StartTime()
		{
			return StartTime;
		}

		public String get_EndTime()
		{
			return EndTime;
		}

		public String get_EmailBody()
		{
			return EmailBody;
		}

		public int Get_RewardsCount()
		{
			return Rewards.size();
		}

		public Reward Get_RewardsByIndex(int index)
		{
			return Rewards.get(index);
		}

		public static MyCardActivityInfo read(Element e)
		{
			MyCardActivityInfo item = new MyCardActivityInfo();
			// Each string field starts empty and is replaced by whatever getStr returns for its
			// child.
			item.Code = getStr(e, "Code");
			item.StartTime = getStr(e, "StartTime");
			item.EndTime = getStr(e, "EndTime");
			item.EmailBody = getStr(e, "EmailBody");
			item.Rewards = readList(e, "Rewards", Reward::read);
			return item;
		}
	}

	public int Get_MyCardActivityInfosCount()
	{
		return MyCardActivityInfos.size();
	}

	public MyCardActivityInfo Get_MyCardActivityInfosByIndex(int index)
	{
		return MyCardActivityInfos.get(index);
	}

	@Override
	public void load(Element root)
	{
		// Replaces the whole list on each load, with entries built one per child by
		// MyCardActivityInfo.read.
		this.MyCardActivityInfos = readList(root, "MyCardActivityInfos", MyCardActivityInfo::read);
	}
}
