/*
 * Parses a list of tutorial ids and one tutorial combat setup. load reads the tutorial list,
 * replaces the default combat only when a tutorialCombat child exists, then indexes tutorials by
 * id. The combat holds a scene id and two ordered NPC lists, each read through count and index
 * getters.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.Collections.Generic.List_1;

public class TutorialConfig extends Configuration
{
	private List_1<Tutorial> tutorials = new List_1<Tutorial>();
	private TutorialCombat tutorialCombat = new TutorialCombat();
	private HashMap<Integer, Tutorial> tutorialsById = new HashMap<Integer, Tutorial>();

	public static class Tutorial
	{
		/**
		 * Boxed, unlike the int ids of the other config types; GetTutorialById boxes its int key,
		 * and Integer keys compare by value, so lookups still match.
		 */
		private Integer id;

		public Integer get_id()
		{
			return id;
		}

		public static Tutorial read(Element e)
		{
			Tutorial item = new Tutorial();
			item.id = getInt(e, "id");
			return item;
		}
	}

	public static class TutorialCombat
	{
		private int sceneId;
		/**
		 * Read from an element with this exact spelling, so the field and the element name must
		 * change together.
		 */
		private List_1<Npc> sponorNpcs = new List_1<Npc>();
		private List_1<Npc> opponentNpcs = new List_1<Npc>();

		public int get_sceneId()
		{
			return sceneId;
		}

		public int GetSponorNpcCount()
		{
			return sponorNpcs.size();
		}

		public Npc GetSponorNpcByIndex(int index)
		{
			return sponorNpcs.get(index);
		}

		public int GetOpponentNpcCount()
		{
			return opponentNpcs.size();
		}

		public Npc GetOpponentNpcByIndex(int index)
		{
			return opponentNpcs.get(index);
		}

		public static TutorialCombat read(Element e)
		{
			TutorialCombat item = new TutorialCombat();
			item.sceneId = getInt(e, "sceneId");
			item.sponorNpcs = readList(e, "sponorNpcs", Npc::read);
			item.opponentNpcs = readList(e, "opponentNpcs", Npc::read);
			return item;
		}
	}

	public int Get_tutorialsCount()
	{
		return tutorials.size();
	}

	public Tutorial Get_tutorialsByIndex(int index)
	{
		return tutorials.get(index);
	}

	public TutorialCombat get_tutorialCombat()
	{
		return tutorialCombat;
	}

	public Tutorial GetTutorialById(int key)
	{
		return tutorialsById.get(key);
	}

	@Override
	public void load(Element root)
	{
		this.tutorials = readList(root, "tutorials", Tutorial::read);
		// Without this child, tutorialCombat keeps the instance from its initializer, so
		// get_tutorialCombat never returns null.
		if (root.element("tutorialCombat") != null)
		{
			this.tutorialCombat = TutorialCombat.read(root.element("tutorialCombat"));
		}
		for (Tutorial entry : this.tutorials)
		{
			// A repeated id keeps the last tutorial in the map; the list keeps both.
			this.tutorialsById.put(entry.id, entry);
		}
	}
}
