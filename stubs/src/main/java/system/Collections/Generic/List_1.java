// Stands in for the C#-to-Java runtime's System.Collections.Generic.List<T> (system.Collections.Generic.List_1).
package system.Collections.Generic;

import java.util.ArrayList;

public class List_1<T> extends ArrayList<T>
{
	private static final long serialVersionUID = 1L;

	public void Add(T item)
	{
		add(item);
	}

	public int get_Count()
	{
		return size();
	}

	public T get_Item(int index)
	{
		return get(index);
	}
}
