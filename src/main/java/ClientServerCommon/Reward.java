/*
 * Holds one reward entry read from XML: id, count, level, breakthoughtLevel, an attribute
 * algorithm id, an increase and an int possibility. read fills all seven fields from attributes of
 * the element. set_id and set_count are the only setters, so code can change the id and count of a
 * reward after it has been read.
 */
package ClientServerCommon;

import org.dom4j.Element;

public class Reward
{
	private int id;
	private int count;
	private int level;
	private int breakthoughtLevel;
	private int attributeAlgorithmId;
	private int increase;
	private int possibility;

	public int get_id()
	{
		return id;
	}

	public void set_id(int id)
	{
		this.id = id;
	}

	public int get_count()
	{
		return count;
	}

	public void set_count(int count)
	{
		this.count = count;
	}

	public int get_level()
	{
		return level;
	}

	public int get_breakthoughtLevel()
	{
		return breakthoughtLevel;
	}

	public int get_attributeAlgorithmId()
	{
		return attributeAlgorithmId;
	}

	public int get_increase()
	{
		return increase;
	}

	public int get_possibility()
	{
		return possibility;
	}

	public static Reward read(Element e)
	{
		Reward item = new Reward();
		item.id = Configuration.getInt(e, "id");
		item.count = Configuration.getInt(e, "count");
		item.level = Configuration.getInt(e, "level");
		item.breakthoughtLevel = Configuration.getInt(e, "breakthoughtLevel");
		item.attributeAlgorithmId = Configuration.getInt(e, "attributeAlgorithmId");
		item.increase = Configuration.getInt(e, "increase");
		item.possibility = Configuration.getInt(e, "possibility");
		return item;
	}
}
