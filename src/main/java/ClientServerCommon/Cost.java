/*
 * An id and count pair read from an element's id and count attributes, each 0 when missing.
 */
package ClientServerCommon;

import org.dom4j.Element;

public class Cost
{
	private int id;
	private int count;

	public static Cost read(Element e)
	{
		Cost o = new Cost();
		o.id = Configuration.getInt(e, "id");
		o.count = Configuration.getInt(e, "count");
		return o;
	}

	public int get_id()
	{
		return id;
	}

	public int get_count()
	{
		return count;
	}
}
