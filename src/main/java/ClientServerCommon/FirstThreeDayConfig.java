/*
 * Loads settings for two parallel activities, a normal one and a ten one, from a dom4j element.
 * Each activity has an open flag, an activity id and a reset time. The DateTime fields start as
 * DateTime(0) until load replaces them, and the getters only return the stored values.
 */
package ClientServerCommon;

import org.dom4j.Element;
import system.DateTime;

public class FirstThreeDayConfig extends Configuration
{
	private boolean IsNormalActivityOpen;
	private boolean IsTenActivityOpen;
	private int NormalActivityId;
	private int TenActivityId;
	private DateTime NormalActivityResetTime = new DateTime(0);
	private DateTime TenActivityResetTime = new DateTime(0);

	@Override
	public void load(Element e)
	{
		IsNormalActivityOpen = getBool(e, "IsNormalActivityOpen");
		IsTenActivityOpen = getBool(e, "IsTenActivityOpen");
		NormalActivityId = getInt(e, "NormalActivityId");
		TenActivityId = getInt(e, "TenActivityId");
		NormalActivityResetTime = getDateTime(e, "NormalActivityResetTime");
		TenActivityResetTime = getDateTime(e, "TenActivityResetTime");
	}

	public boolean get_IsNormalActivityOpen()
	{
		return IsNormalActivityOpen;
	}

	public boolean get_IsTenActivityOpen()
	{
		return IsTenActivityOpen;
	}

	public int get_NormalActivityId()
	{
		return NormalActivityId;
	}

	public int get_TenActivityId()
	{
		return TenActivityId;
	}

	public DateTime normalActivityResetTime()
	{
		return NormalActivityResetTime;
	}

	public DateTime tenActivityResetTime()
	{
		return TenActivityResetTime;
	}
}
