/*
 * Holds an RGBA colour whose four float parts are set only by read, taken from the element's r, g,
 * b and a values through Configuration.getFloat.
 */
package ClientServerCommon;

import org.dom4j.Element;

public class color
{
	private float r;
	private float g;
	private float b;
	private float a;

	public static color read(Element e)
	{
		color o = new color();
		o.r = Configuration.getFloat(e, "r");
		o.g = Configuration.getFloat(e, "g");
		o.b = Configuration.getFloat(e, "b");
		o.a = Configuration.getFloat(e, "a");
		return o;
	}

	public float get_r()
	{
		return r;
	}

	public float get_g()
	{
		return g;
	}

	public float get_b()
	{
		return b;
	}

	public float get_a()
	{
		return a;
	}
}
