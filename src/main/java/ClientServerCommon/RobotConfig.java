/*
 * Loads robot entries and indexes them by robetId; each robot has a level and a list of the
 * package's top-level Npc battle units, not NpcConfig.Npc. load reads the "robots" list through
 * Robot.read, which reads each robot's "npcs" with Npc.read. Robots are then reached by index or
 * through getRobotByRobotId, which returns null for an id that was not loaded.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class RobotConfig extends Configuration
{
	private List_1<Robot> robots = new List_1<Robot>();
	private HashMap<Integer, Robot> robotsByRobetId = new HashMap<Integer, Robot>();

	public static class Robot
	{
		private int robetId;
		private int level;
		private List_1<Npc> npcs = new List_1<Npc>();

		public int get_robetId()
		{
			return robetId;
		}

		public int get_level()
		{
			return level;
		}

		public int Get_npcsCount()
		{
			return npcs.size();
		}

		public Npc Get_npcsByIndex(int index)
		{
			return npcs.get(index);
		}

		public static Robot read(Element e)
		{
			Robot item = new Robot();
			item.robetId = getInt(e, "robetId");
			item.level = getInt(e, "level");
			item.npcs = readList(e, "npcs", Npc::read);
			return item;
		}
	}

	public int Get_robotsCount()
	{
		return robots.size();
	}

	public Robot Get_robotsByIndex(int index)
	{
		return robots.get(index);
	}

	public Robot getRobotByRobotId(int key)
	{
		return robotsByRobetId.get(key);
	}

	@Override
	public void load(Element root)
	{
		this.robots = readList(root, "robots", Robot::read);
		for (Robot entry : this.robots)
		{
			this.robotsByRobetId.put(entry.robetId, entry);
		}
	}
}
