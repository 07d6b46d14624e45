// Stands in for org.syrebex.util.MInt of the outside miniLZO port (org.syrebex.lzo.Test calls it): a mutable int, the length an LZO call gives back.
package org.syrebex.util;

public class MInt
{
	public int v;
}
