/*
 * Parses tasks, each with an id, a type and a list of integer data values, and indexes them by id
 * after load. get_tasks hands out the stored list itself, and GetTaskById gives null for an
 * unknown id.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class TaskConfig extends Configuration
{
	private List_1<Task> tasks = new List_1<Task>();
	private HashMap<Integer, Task> tasksById = new HashMap<Integer, Task>();

	public static class Task
	{
		private int id;
		private int type;
		private List_1<Integer> dataValues = new List_1<Integer>();

		public int get_id()
		{
			return id;
		}

		public int get_type()
		{
			return type;
		}

		// The data values are listed in type order.
		public int GetDataValueByType(int type)
		{
			// The parameter named type hides the task's own type field, so the position read comes
			// from the argument, not from get_type(). Type 0 reads the first value, type 2 the
			// third.
			return dataValues.get(type);
		}

		public static Task read(Element e)
		{
			Task item = new Task();
			item.id = getInt(e, "id");
			item.type = getInt(e, "type");
			item.dataValues = getInts(e, "dataValues");
			return item;
		}
	}

	public List_1<Task> get_tasks()
	{
		return tasks;
	}

	public Task GetTaskById(int key)
	{
		return tasksById.get(key);
	}

	@Override
	public void load(Element root)
	{
		this.tasks = readList(root, "tasks", Task::read);
		for (Task entry : this.tasks)
		{
			// A repeated id keeps the last task in the map, while get_tasks still lists both.
			this.tasksById.put(entry.id, entry);
		}
	}
}
