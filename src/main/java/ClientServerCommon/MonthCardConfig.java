/*
 * Loads month-card definitions and a reset date-time, then indexes the cards by id. Each card is
 * read from its element with its numeric settings and three optional reward blocks, each a pair of
 * reward set ids. Cards are available both in file order by index and by id. Before load runs,
 * resetDateTime is DateTime(0), the list is empty, and GetMonthCardById returns null for every id.
 */
package ClientServerCommon;

import java.util.HashMap;

import org.dom4j.Element;

import system.DateTime;
import system.Collections.Generic.List_1;

public class MonthCardConfig extends Configuration
{
	private DateTime resetDateTime = new DateTime(0);
	private List_1<MonthCard> monthCards = new List_1<MonthCard>();
	private HashMap<Integer, MonthCard> monthCardsById = new HashMap<Integer, MonthCard>();

	public static class MonthCard
	{
		private int id;
		private int type;
		private int goodsId;
		private int durationDay;
		private int remainDaysLimit;
		private int freeTimes;
		private RewardAndIcon buyRewardAndIcon = new RewardAndIcon();
		private RewardAndIcon dailyRewardAndIcon = new RewardAndIcon();
		private RewardAndIcon tenRewardAndIcon = new RewardAndIcon();

		public int get_id()
		{
			return id;
		}

		public int get_type()
		{
			return type;
		}

		public int get_goodsId()
		{
			return goodsId;
		}

		public int get_durationDay()
		{
			return durationDay;
		}

		public int get_remainDaysLimit()
		{
			return remainDaysLimit;
		}

		public int get_freeTimes()
		{
			return freeTimes;
		}

		public RewardAndIcon get_buyRewardAndIcon()
		{
			return buyRewardAndIcon;
		}

		public RewardAndIcon get_dailyRewardAndIcon()
		{
			return dailyRewardAndIcon;
		}

		public RewardAndIcon get_tenRewardAndIcon()
		{
			return tenRewardAndIcon;
		}

		/**
		 * Reads the six numeric settings first, then replaces each reward block only when its
		 * child element is present.
		 */
		public static MonthCard read(Element e)
		{
			MonthCard item = new MonthCard();
			item.id = getInt(e, "id");
			item.type = getInt(e, "type");
			item.goodsId = getInt(e, "goodsId");
			item.durationDay = getInt(e, "durationDay");
			item.remainDaysLimit = getInt(e, "remainDaysLimit");
			item.freeTimes = getInt(e, "freeTimes");
			// When a reward element is absent, the field keeps the empty RewardAndIcon made at
			// construction. The three getters therefore never return null, and callers read ids of
			// 0 for that block instead.
			if (e.element("buyRewardAndIcon") != null)
			{
				item.buyRewardAndIcon = RewardAndIcon.read(e.element("buyRewardAndIcon"));
			}
			if (e.element("dailyRewardAndIcon") != null)
			{
				item.dailyRewardAndIcon = RewardAndIcon.read(e.element("dailyRewardAndIcon"));
			}
			if (e.element("tenRewardAndIcon") != null)
			{
				item.tenRewardAndIcon = RewardAndIcon.read(e.element("tenRewardAndIcon"));
			}
			return item;
		}
	}

	public static class RewardAndIcon
	{
		private int fixTimeRewardSetId;
		private int randomRewardSetId;

		public int get_fixTimeRewardSetId()
		{
			return fixTimeRewardSetId;
		}

		public int get_randomRewardSetId()
		{
			return randomRewardSetId;
		}

		/**
		 * Builds a new pair from the two reward set ids. It is used only for elements that exist,
		 * as checked in MonthCard.read.
		 */
		public static RewardAndIcon read(Element e)
		{
			RewardAndIcon item = new RewardAndIcon();
			item.fixTimeRewardSetId = getInt(e, "fixTimeRewardSetId");
			item.randomRewardSetId = getInt(e, "randomRewardSetId");
			return item;
		}
	}

	public DateTime get_resetDateTime()
	{
		return resetDateTime;
	}

	public int Get_monthCardsCount()
	{
		return monthCards.size();
	}

	public MonthCard Get_monthCardsByIndex(int index)
	{
		return monthCards.get(index);
	}

	public MonthCard GetMonthCardById(int key)
	{
		return monthCardsById.get(key);
	}

	@Override
	public void load(Element root)
	{
		this.resetDateTime = getDateTime(root, "resetDateTime");
		this.monthCards = readList(root, "monthCards", MonthCard::read);
		// Indexes the cards after the list is read. A later card with a repeated id replaces the
		// earlier one in lookups, while both stay in the indexed list.
		for (MonthCard entry : this.monthCards)
		{
			this.monthCardsById.put(entry.id, entry);
		}
	}
}
