/*
 * Parses small config fragments with dom4j, read the same way the servers read them, and checks
 * two things. Rewards and tavern cards whose two numbers are swapped must get different drawn-set
 * keys. A counter group must also survive a byte round trip and then return the counter that has
 * the higher configured priority.
 */
package com.jalrevex.corgi.server.gameserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import ClientServerCommon.GuildConfig;
import ClientServerCommon.Reward;
import ClientServerCommon.TavernConfig;

import com.jalrevex.corgi.server.gameserver.goods.data.GachaMultiPart;
import com.jalrevex.corgi.server.gameserver.guild.data.CounterGroup;
import com.jalrevex.corgi.server.gameserver.tavern.data.MultiPart;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * The keys of the special draws' already-drawn sets and the activation order of the counters
 * (guild construction, mystery shop refreshes), on config read as the servers read it.
 */
class DrawKeysAndCountersTest
{
	/**
	 * Parses a whole XML string and returns its root element, which is the form the config read
	 * methods take.
	 */
	static Element element(String xml) throws Exception
	{
		return DocumentHelper.parseText(xml).getRootElement();
	}

	@Test
	void distinctRewardsAndCardsGetDistinctDrawnKeys() throws Exception
	{
		// id 1 count 2 and id 2 count 1 add up to the same number
		assertNotEquals(GachaMultiPart.genRewardMessage(Reward.read(element("<Reward id=\"1\" count=\"2\"/>"))),
				GachaMultiPart.genRewardMessage(Reward.read(element("<Reward id=\"2\" count=\"1\"/>"))));
		// Same check for cards: resource 1 at level 2 must not key like resource 2 at level 1.
		assertNotEquals(MultiPart.genCardMessage(TavernConfig.Card.read(element("<Card ResourceId=\"1\" Level=\"2\"/>"))),
				MultiPart.genCardMessage(TavernConfig.Card.read(element("<Card ResourceId=\"2\" Level=\"1\"/>"))));
	}

	@Test
	void countersRestoredFromBytesActivateInConfiguredPriority() throws Exception
	{
		// Both counters share threshold, delta and cap, and only Priority differs (1 against 5),
		// so the id that is returned shows which priority wins.
		GuildConfig.GuildConstruction config = GuildConfig.GuildConstruction.read(element("<Construction>"
				+ "<Counters CounterId=\"1\" Priority=\"1\" ActiveThreshold=\"1\" ActiveDelta=\"1\" MaxActiveCount=\"9\"/>"
				+ "<Counters CounterId=\"2\" Priority=\"5\" ActiveThreshold=\"1\" ActiveDelta=\"1\" MaxActiveCount=\"9\"/></Construction>"));
		CounterGroup group = new CounterGroup();
		group.initByConfig(config);
		// The restored group is matched to the config with fixedByConfig before it counts, so the
		// expected 2 is checked on the state rebuilt from bytes.
		CounterGroup restored = new CounterGroup().fromBytes(group.toBytes());
		restored.fixedByConfig(config);
		assertEquals(2, restored.countAndGetActiveCounter(config));
	}
}
