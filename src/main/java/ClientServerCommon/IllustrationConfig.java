/*
 * Loads illustration entries from one dom4j element and indexes the same list twice, by Id and by
 * FragmentId, so an illustration can be found from either value. Both maps are filled in load
 * after the list is read; when two entries share a FragmentId, the later one wins that map while
 * both remain reachable by Id.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class IllustrationConfig extends Configuration
{
	private List_1<Illustration> Illustrations = new List_1<Illustration>();
	private HashMap<Integer, Illustration> illustrationsById = new HashMap<Integer, Illustration>();
	private HashMap<Integer, Illustration> illustrationsByFragmentId = new HashMap<Integer, Illustration>();

	public static class Illustration
	{
		private int Id;
		private int FragmentId;
		private int FragmentCount;
		private List_1<Cost> cost = new List_1<Cost>();

		public int get_Id()
		{
			return Id;
		}

		public int get_FragmentId()
		{
			return FragmentId;
		}

		public int get_FragmentCount()
		{
			return FragmentCount;
		}

		public int Get_CostCount()
		{
			return cost.size();
		}

		public Cost Get_CostByIndex(int index)
		{
			return cost.get(index);
		}

		public static Illustration read(Element e)
		{
			Illustration item = new Illustration();
			item.Id = getInt(e, "Id");
			item.FragmentId = getInt(e, "FragmentId");
			item.FragmentCount = getInt(e, "FragmentCount");
			// The child list is read from the element named Cost, and each entry is parsed by
			// Cost.read.
			item.cost = readList(e, "Cost", Cost::read);
			return item;
		}
	}

	public Illustration GetIllustrationById(int key)
	{
		return illustrationsById.get(key);
	}

	public Illustration GetIllustrationByFragmentId(int key)
	{
		return illustrationsByFragmentId.get(key);
	}

	@Override
	public void load(Element root)
	{
		this.Illustrations = readList(root, "Illustrations", Illustration::read);
		for (Illustration entry : this.Illustrations)
		{
			this.illustrationsById.put(entry.Id, entry);
		}
		// A second pass over the same list; lookups return null for any fragment id no entry
		// carried.
		for (Illustration entry : this.Illustrations)
		{
			this.illustrationsByFragmentId.put(entry.FragmentId, entry);
		}
	}
}
