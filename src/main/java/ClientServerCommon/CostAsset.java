/*
 * Describes an asset requirement as nine int values, all read by read from same-named attributes
 * of one element. Missing or blank attributes give 0. The getters return the values exactly as
 * read, with no check that a From value is at most its To value.
 */
package ClientServerCommon;

import org.dom4j.Element;

public class CostAsset
{
	private int type;
	private int subType;
	private int qualityLevel;
	private int count;
	private int iconId;
	private int levelFrom;
	private int levelTo;
	private int breakThroughLevelFrom;
	private int breakThroughLevelTo;

	/**
	 * Each getInt parses through Long and then truncates to int. An attribute such as "4294967297"
	 * (2^32 + 1) therefore becomes 1 instead of failing, while a non-numeric value throws and ends
	 * the whole file's load.
	 */
	public static CostAsset read(Element e)
	{
		CostAsset o = new CostAsset();
		o.type = Configuration.getInt(e, "type");
		o.subType = Configuration.getInt(e, "subType");
		o.qualityLevel = Configuration.getInt(e, "qualityLevel");
		o.count = Configuration.getInt(e, "count");
		o.iconId = Configuration.getInt(e, "iconId");
		o.levelFrom = Configuration.getInt(e, "levelFrom");
		o.levelTo = Configuration.getInt(e, "levelTo");
		o.breakThroughLevelFrom = Configuration.getInt(e, "breakThroughLevelFrom");
		o.breakThroughLevelTo = Configuration.getInt(e, "breakThroughLevelTo");
		return o;
	}

	public int get_type()
	{
		return type;
	}

	public int get_subType()
	{
		return subType;
	}

	public int get_qualityLevel()
	{
		return qualityLevel;
	}

	public int get_count()
	{
		return count;
	}

	public int get_iconId()
	{
		return iconId;
	}

	public int get_levelFrom()
	{
		return levelFrom;
	}

	public int get_levelTo()
	{
		return levelTo;
	}

	public int get_breakThroughLevelFrom()
	{
		return breakThroughLevelFrom;
	}

	public int get_breakThroughLevelTo()
	{
		return breakThroughLevelTo;
	}
}
