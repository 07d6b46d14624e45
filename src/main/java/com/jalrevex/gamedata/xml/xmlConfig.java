/*
 * Reads XML with dom4j from a file path or from an in-memory string and passes the root element to
 * an IXmlLoader. It also offers static helpers that turn element text into numbers, booleans,
 * strings and times, each with a fallback. Parse errors are logged and answered with false or the
 * fallback value rather than thrown.
 */
package com.jalrevex.gamedata.xml;

import com.jalrevex.corgi.server.common.ServerUtil;

import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class xmlConfig
{
	private static final Logger logger = LoggerFactory.getLogger(xmlConfig.class);
	
	private static final boolean enableLog = false;

	// 创建不解析外部实体的读取器
	private static SAXReader createReader()
	{
		SAXReader reader = new SAXReader();
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException e)
		{
			logger.error("{}", ExceptionUtils.getStackTrace(e));
		}
		return reader;
	}

	// 加载配置
	public static boolean load(String filepath, IXmlLoader loader)
	{
		SAXReader reader = createReader();
		Document document = null;
		
		try
		{
			document = reader.read(filepath);
		}
		catch (DocumentException e)
		{
			logger.error("{}", ExceptionUtils.getStackTrace(e));
		}

		if (document == null)
		{
			return false;
		}

		Element root = document.getRootElement();

		return loader.reload(root);
	}

	// 从内存加载配置
	public static boolean loadFromMemory(String content, IXmlLoader loader)
	{
		Document document = null;
		
		try
		{
			document = createReader().read(new StringReader(content));
		}
		catch (DocumentException e)
		{
			logger.error("{}", ExceptionUtils.getStackTrace(e));
		}

		if (document == null)
		{
			return false;
		}

		Element root = document.getRootElement();

		return loader.reload(root);
	}

	public static HashMap<String, String> getAttribute(Element element)
	{
		HashMap<String, String> kv = new HashMap<String, String>();
		Attribute at;
		for (Iterator<Attribute> it = element.attributeIterator(); it.hasNext();)
		{
			at = it.next();
			kv.put(at.getName(), at.getValue());
		}
		return kv;
	}

	// 解析int
	public static int parseInt(String text, int defaultValue)
	{
		Long value = null;
		if (text != null)
		{
			try
			{
				value = Long.valueOf(text);
				if (value == null)
				{
					return defaultValue;
				}
				return value.intValue();
			}
			catch (Exception e)
			{
				logger.error("{}", ExceptionUtils.getStackTrace(e));
			}
		}
		return defaultValue;
	}

	// 解析十六进制
	public static int parseHexInt(String text, int defaultValue)
	{
		Long value = null;
		if (text != null)
		{
			try
			{
				value = Long.valueOf(text, 16);
				if (value == null)
				{
					return defaultValue;
				}
				return value.intValue();
			}
			catch (Exception e)
			{
				logger.error("{}", ExceptionUtils.getStackTrace(e));
			}
		}
		return defaultValue;
	}

	public static float parseFloat(String text, float defaultValue)
	{
		Float value = null;
		if (text != null)
		{
			try
			{
				value = Float.valueOf(text);
				if (value == null)
				{
					return defaultValue;
				}
				return value;
			}
			catch (Exception e)
			{
				logger.error("{}", ExceptionUtils.getStackTrace(e));
			}
		}
		return defaultValue;
	}

	public static double parseDouble(String text, double defaultValue)
	{
		Double value = null;
		if (text != null)
		{
			try
			{
				value = Double.valueOf(text);
				if (value == null)
				{
					return defaultValue;
				}
				return value;
			}
			catch (Exception e)
			{
				logger.error("{}", ExceptionUtils.getStackTrace(e));
			}
		}
		return defaultValue;
	}

	/**
	 * Only null falls back to the default; an empty string is returned as is.
	 */
	public static String parseStr(String text, String defaultValue)
	{
		if (text != null)
		{
			return text;
		}
		return defaultValue;
	}

	// 根据时区解析时间
	public static long parseDatetime(String text, int timezone, long defaultValue)
	{
		Date dt;
		if (text != null)
		{
			if (text.trim().equals(""))
			{
				text = "1970-01-01 08:00:00";
			}
			try
			{
				dt = ServerUtil.getDate(text);
				if (dt == null)
				{
					return defaultValue;
				}
				// 去掉系统默认时区的偏移，再加上指定时区的偏移
				return (dt.getTime() - TimeZone.getDefault().getRawOffset()) + timezone * 60 * 60 * 1000;
			}
			catch (Exception e)
			{
				logger.error("{}", ExceptionUtils.getStackTrace(e));
			}
		}
		return defaultValue;
	}

	/**
	 * Moves currentTime by six fields read from text, or from defaultString when text is blank,
	 * added in order as years, months, days, hours, minutes and seconds in the zone that
	 * timezoneInt names. A field that fails to parse stops the remaining additions, and the time
	 * reached so far is returned.
	 */
	public static long parseTimeString(String text, String defaultString, long currentTime, int timezoneInt)
	{

		if (text == null || text.trim().equals(""))
		{
			text = defaultString;
		}

		String[] cells = TimeSplit(text);

		Calendar now = Calendar.getInstance();
		TimeZone timezone = TimeZone.getTimeZone(ServerUtil.getTimeZoneStringFromInt(timezoneInt));
		now.setTimeZone(timezone);
		now.setTimeInMillis(currentTime);
		try
		{
			now.add(Calendar.YEAR, Integer.parseInt(cells[0]));
			now.add(Calendar.MONTH, Integer.parseInt(cells[1]));
			now.add(Calendar.DATE, Integer.parseInt(cells[2]));
			now.add(Calendar.HOUR_OF_DAY, Integer.parseInt(cells[3]));
			now.add(Calendar.MINUTE, Integer.parseInt(cells[4]));
			now.add(Calendar.SECOND, Integer.parseInt(cells[5]));
		}
		catch (NumberFormatException e)
		{
			logger.error("{}", ExceptionUtils.getStackTrace(e));
		}
		return now.getTimeInMillis();
	}

	/**
	 * Only true, in any letter case, gives true; any other non-null text gives false, not the
	 * default.
	 */
	public static boolean parseBool(String text, boolean defaultValue)
	{
		boolean ret;
		if (text != null)
		{
			try
			{
				ret = Boolean.parseBoolean(text);
				return ret;
			}
			catch (Exception e)
			{
				logger.error("{}", ExceptionUtils.getStackTrace(e));
			}
		}
		return defaultValue;
	}

	/**
	 * Each run of digits fills the next of six cells; the cells start at 0, so the added leading
	 * zero is harmless. Other characters only end a run, so minus signs are dropped. For example,
	 * 1-2-3 4:5:6 gives 01, 02, 03, 04, 05, 06, and 0-0-1 fills only the first three cells and
	 * leaves the rest at 0.
	 */
	private static String[] TimeSplit(String timeString)
	{
		String[] cells = { "0", "0", "0", "0", "0", "0" };

		int j = 0;

		char lastChar = '-';
		char currentChar = '-';

		int len = timeString.length();

		for (int i = 0; i < len; i++)
		{
			currentChar = timeString.charAt(i);
			if (Character.isDigit(currentChar))
			{
				cells[j] += currentChar;
				lastChar = currentChar;
			}
			else if (Character.isDigit(lastChar) && !Character.isDigit(currentChar))
			{
				j++;
				lastChar = currentChar;
			}
		}

		return cells;
	}
}
