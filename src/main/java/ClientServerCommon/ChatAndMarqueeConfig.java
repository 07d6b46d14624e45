/*
 * Reads the world-chat and marquee settings from the root element. This covers three int
 * attributes and a reset time, each of which falls back to 0 or tick 0 when missing. It also
 * covers three optional color children, which stay null when absent.
 */
package ClientServerCommon;

import org.dom4j.Element;
import system.DateTime;

public class ChatAndMarqueeConfig extends Configuration
{
	private int worldChatFreeTimes;
	/**
	 * The tick-0 initial value is what the getter returns when the file is absent, because load
	 * then never runs.
	 */
	private DateTime ResetDateTime = new DateTime(0);
	private int marqueeCacheSize;
	private int marqueeBroadcastTimeDelay;
	private color marqueeDefaultColor;
	private color marqueeQuality4Color;
	private color marqueeQuality5Color;

	@Override
	public void load(Element e)
	{
		worldChatFreeTimes = getInt(e, "worldChatFreeTimes");
		// A time-only value such as ResetDateTime="05:00:00" lands on 0001-01-01, giving 5 * 3600
		// s * 10,000,000 = 180,000,000,000 ticks. A full "yyyy-MM-dd HH:mm:ss" value gives a
		// complete date instead.
		ResetDateTime = getDateTime(e, "ResetDateTime");
		marqueeCacheSize = getInt(e, "marqueeCacheSize");
		marqueeBroadcastTimeDelay = getInt(e, "marqueeBroadcastTimeDelay");
		// Each color is read only when its child element exists, so any of the three getters can
		// return null.
		if (e.element("marqueeDefaultColor") != null)
		{
			marqueeDefaultColor = color.read(e.element("marqueeDefaultColor"));
		}
		if (e.element("marqueeQuality4Color") != null)
		{
			marqueeQuality4Color = color.read(e.element("marqueeQuality4Color"));
		}
		if (e.element("marqueeQuality5Color") != null)
		{
			marqueeQuality5Color = color.read(e.element("marqueeQuality5Color"));
		}
	}

	public int get_worldChatFreeTimes()
	{
		return worldChatFreeTimes;
	}

	public DateTime get_ResetDateTime()
	{
		return ResetDateTime;
	}

	public int get_marqueeCacheSize()
	{
		return marqueeCacheSize;
	}

	public int get_marqueeBroadcastTimeDelay()
	{
		return marqueeBroadcastTimeDelay;
	}

	public color get_marqueeDefaultColor()
	{
		return marqueeDefaultColor;
	}

	public color get_marqueeQuality4Color()
	{
		return marqueeQuality4Color;
	}

	public color get_marqueeQuality5Color()
	{
		return marqueeQuality5Color;
	}
}
