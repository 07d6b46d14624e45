/*
 * Holds one configured notice and decides whether it applies to a given channel, area and moment.
 * The area and channel limits are int sets filled by parseConfig from comma-separated entries,
 * where a -1 entry opens the notice to everyone. Timing uses two optional windows, one compared
 * directly with now and one as offsets from the area start time; each is ignored while its end is
 * 0. toProtoBuffer copies the client-visible fields into the protocol message.
 */
package com.jalrevex.corgi.server.gameserver.notice.data;

import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.protocol.CommonProtocols;

import java.util.HashSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Notice
{
	private static final Logger logger								= LoggerFactory.getLogger(Notice.class);

	private int									id;
	private String								title;
	private String								content;
	private int									gotoUI;
	/**
	 * Both sets start empty, so until a setter runs, the access checks reject every channel and
	 * area.
	 */
	private HashSet<Integer>					channelLimit		= new HashSet<Integer>();
	private HashSet<Integer>					areaLimit			= new HashSet<Integer>();
	// 绝对时间
	private long								absoluteTimeBegin;
	private long								absoluteTimeEnd;
	// 相对时间
	private long								relativeTimeBegin;
	private long								relativeTimeEnd;
	private boolean								isActive;
	private int 								iconId;

	// 配置中常量字符串
	private static final int						NO_LIMIT			= -1;
	private static final String					LIMIT_SEPARATOR		= ",";
	private static final String					UNTIL_SEPARATOR		= ":";

	/**
	 * NoticeMgr fills the limit from config text, so a -1 entry lets every area through. An empty
	 * set lets none through.
	 */
	public boolean isAreaAccess(int area)
	{
		if(areaLimit.contains(NO_LIMIT))
		{
			return true;
		}
		
		return areaLimit.contains(area);
	}

	public boolean isChannelAccess(int channel)
	{
		if(channelLimit.contains(NO_LIMIT))
		{
			return true;
		}
		
		return channelLimit.contains(channel);
	}

	/**
	 * Example with an absolute window of begin 100 and end 200: now 150 passes, while now 100 or
	 * now 200 fails, so both ends are exclusive. The relative window works the same after the area
	 * start time is added, so a begin of 3600000 shows the notice only once more than an hour has
	 * passed since area start. When both windows are set, both must pass.
	 */
	public boolean isTimeValid(long now)
	{
		// a begin time is only checked together with a non-zero end time
		if(((absoluteTimeBegin >= now && absoluteTimeBegin != 0L || absoluteTimeEnd <= now) && absoluteTimeEnd != 0L) ||
				((relativeTimeBegin + AreaData.getAreaStartTimeMS() >= now && relativeTimeBegin != 0L ||
				relativeTimeEnd + AreaData.getAreaStartTimeMS() <= now) && relativeTimeEnd != 0L)
		)
		{
			return false;
		}
		
		return true;
	}
	
	public void setChannelLimit(String channelLimitStr)
	{
		// Replaces the whole set rather than merging into it.
		channelLimit = parseConfig(channelLimitStr);
	}

	public void setAreaLimit(String areaLimitStr)
	{
		areaLimit = parseConfig(areaLimitStr);
	}

	/**
	 * Turns "1, 3:5" into {1, 3, 4, 5}: entries are trimmed, blanks are skipped, and a:b adds
	 * every int from a to b inclusive. A reversed range such as 5:3 adds nothing, and an entry
	 * with more than one colon is logged and skipped. A non-numeric entry makes Integer.parseInt
	 * throw NumberFormatException out of the setter. config must be non-null, because split is
	 * called on it directly.
	 */
	private HashSet<Integer> parseConfig(String config)
	{
		HashSet<Integer> limit = new HashSet<Integer>();
		
		String[] ls = config.split(LIMIT_SEPARATOR);
		for(String s : ls)
		{
			s = s.trim();
			if(s.equals(""))
			{
				continue;
			}
			
			if(s.contains(UNTIL_SEPARATOR))
			{
				String[] as = s.split(UNTIL_SEPARATOR);
				if(as.length == 2)
				{
					for(int i=Integer.parseInt(as[0].trim()); i<=Integer.parseInt(as[1].trim()); i++)
					{
						limit.add(i);
					}
				}
				else
				{
					logger.error(ExceptionUtils.getStackTrace(new Throwable("parse exchangeCode config error. wrong config.")));
				}
			}
			else
			{
				limit.add(Integer.parseInt(s));
			}
		}
		
		return limit;
	}

	/**
	 * Only the absolute window goes to the client; the relative times and limit sets are used only
	 * by the server-side checks. isActive is sent as the isActivity field.
	 */
	public CommonProtocols.Notice toProtoBuffer()
	{
		CommonProtocols.Notice.Builder builder = CommonProtocols.Notice.newBuilder();
		builder.setId(id);
		
		builder.setTitle(title);
		builder.setGotoUI(gotoUI);
		builder.setTimeBegin(absoluteTimeBegin);
		builder.setTimeEnd(absoluteTimeEnd);
		builder.setContent(content);
		builder.setIsActivity(isActive);
		builder.setIconId(iconId);

		return builder.build();
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public int getGotoUI()
	{
		return gotoUI;
	}

	public void setGotoUI(int gotoUI)
	{
		this.gotoUI = gotoUI;
	}

	public HashSet<Integer> getChannelLimit()
	{
		return channelLimit;
	}

	public void setChannelLimit(HashSet<Integer> channelLimit)
	{
		this.channelLimit = channelLimit;
	}

	public HashSet<Integer> getAreaLimit()
	{
		return areaLimit;
	}

	public void setAreaLimit(HashSet<Integer> areaLimit)
	{
		this.areaLimit = areaLimit;
	}

	public long getAbsoluteTimeBegin()
	{
		return absoluteTimeBegin;
	}

	public void setAbsoluteTimeBegin(long absoluteTimeBegin)
	{
		this.absoluteTimeBegin = absoluteTimeBegin;
	}

	public long getAbsoluteTimeEnd()
	{
		return absoluteTimeEnd;
	}

	public void setAbsoluteTimeEnd(long absoluteTimeEnd)
	{
		this.absoluteTimeEnd = absoluteTimeEnd;
	}

	public long getRelativeTimeBegin()
	{
		return relativeTimeBegin;
	}

	public void setRelativeTimeBegin(long relativeTimeBegin)
	{
		this.relativeTimeBegin = relativeTimeBegin;
	}

	public long getRelativeTimeEnd()
	{
		return relativeTimeEnd;
	}

	public void setRelativeTimeEnd(long relativeTimeEnd)
	{
		this.relativeTimeEnd = relativeTimeEnd;
	}

	public boolean isActive() {
		return isActive;
	}
	
	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public int getIconId()
	{
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
}
