/*
 * Loads arena grades into a map through ArenaGrade.read and exposes their ids and per-grade data.
 * Each grade carries a topFew value and a list of robot ids read as integers.
 */
package ClientServerCommon;

import java.util.HashMap;
import java.util.Set;

import org.dom4j.Element;
import system.Collections.Generic.List_1;

public class ArenaConfig extends Configuration
{
	public static class ArenaGrade
	{
		private int id;
		private int topFew;
		private List_1<Integer> robotList = new List_1<Integer>();

		public static ArenaGrade read(Element e)
		{
			ArenaGrade o = new ArenaGrade();
			o.id = getInt(e, "id");
			o.topFew = getInt(e, "topFew");
			o.robotList = getInts(e, "robotList");
			return o;
		}

		public int get_topFew()
		{
			return topFew;
		}

		public int Get_robotListByIndex(int index)
		{
			return robotList.get_Item(index);
		}

		public int Get_robotListCount()
		{
			return robotList.get_Count();
		}
	}

	private HashMap<Integer, ArenaGrade> arenaGradeMap = new HashMap<Integer, ArenaGrade>();

	@Override
	public void load(Element e)
	{
		arenaGradeMap = readMap(e, "ArenaGrade", ArenaGrade::read);
	}

	/**
	 * Returns the map's key view itself, not a copy. Removing an id from it removes that grade,
	 * and a later load swaps in a new map that this view does not follow.
	 */
	public Set<Integer> GetArenaGradeIds()
	{
		return arenaGradeMap.keySet();
	}

	public ArenaGrade GetArenaGradeById(int id)
	{
		return arenaGradeMap.get(id);
	}
}
