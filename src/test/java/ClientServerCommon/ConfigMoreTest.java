/*
 * Loads every client config file into the shared GameConfigContainer once, lets CfgDB build a
 * config database from it, and checks lookups on that database against values in the shipped data.
 * The one-time load in load() fills the static cd field that all four tests read, so every test
 * depends on it and on the files in the client config directory. Several tests follow a chain of
 * lookups, such as start player to consumable item to reward set, so a change to one table can
 * break assertions further down the chain.
 */
package ClientServerCommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.corgi.gameconfiguration.CfgDB;

import system.Collections.Generic.List_1;

/**
 * Loads the shipped client configs the way the servers do (container + CfgDB.initialize) and reads
 * them with the calls the game code makes.
 */
public class ConfigMoreTest
{
	/**
	 * Database for player config 1, set only in load() and shared by every test.
	 */
	private static ConfigDatabase cd;

	@BeforeAll
	public static void load() throws Exception
	{
		GameConfigContainer container = GameConfigContainer.Instance();
		// Cleared first so entries left by earlier loads cannot end up in the database being
		// built.
		container.Clear();
		for (File file : new File(AppPath.PATH_conf_client).listFiles())
		{
			// Each key is the config directory path followed by the file name, and each value is
			// the whole file read as UTF-8 text.
			container.Add(AppPath.PATH_conf_client + file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		// initialize has to run after every file is added, because it builds from the container.
		// The container is then cleared, so the tests rely on the built database no longer needing
		// it.
		CfgDB.initialize(false);
		container.Clear();
		cd = CfgDB.getPlayerConfig(1);
	}

	@Test
	public void newPlayerAndItemsFromShippedData()
	{
		InitPlayerConfig.Player player = cd.get_InitPlayerConfig().get_player();
		assertEquals(1, player.get_player_level());
		assertEquals(1, player.Get_avatarsCount());
		// the start avatar is an avatar id, its consumable a plain item of type 0
		assertEquals(3, IDSeg.ToAssetType(player.Get_avatarsByIndex(0).get_resource_id()));
		int itemId = player.Get_consumablesByIndex(0).get_consumable_id();
		assertEquals(7, IDSeg.ToAssetType(itemId));
		// The same negative id shows up as the item's first fixed reward at the end of this test.
		assertEquals(255, IDSeg.ToAssetType(-16777215));
		assertEquals(4, ItemConfig._Type.ToItemType(117702657));

		// The item is found by the consumable id read above, so this step checks that the player
		// and item tables agree.
		ItemConfig.Item item = cd.get_ItemConfig().GetItemById(itemId);
		assertEquals(1, item.GetConsumeRewardCount());
		// The consume reward's id names a reward set in the reward config, and that set is
		// expected to drop all of its 2 groups.
		RewardSet rewardSet = cd.get_RewardConfig().GetRewardSetById(item.GetConsumeReward(0).get_id());
		assertTrue(rewardSet.get_dropAll());
		assertEquals(2, rewardSet.Get_rewardGroupsCount());
		assertEquals(-16777215, item.GetFixReward(0, 0).get_id());
		// An id with no item gives null rather than throwing.
		assertNull(cd.get_ItemConfig().GetItemById(1));
	}

	@Test
	public void vipLimitsAndLevels()
	{
		VipConfig vipConfig = cd.get_VipConfig();
		assertEquals(2, vipConfig.get_maxVipLevel());
		// The first argument is the VIP level and the second the limit type, as the two zero cases
		// below show. Level 1 with type 1 allows 130.
		assertEquals(130, vipConfig.GetVipLimitByVipLevel(1, 1));
		// an unknown level or limit type has no limit
		assertEquals(0, vipConfig.GetVipLimitByVipLevel(9, 1));
		assertEquals(0, vipConfig.GetVipLimitByVipLevel(1, 99));

		LevelConfig levelConfig = cd.get_LevelConfig();
		// Reaching level 2 takes 200 player experience.
		assertEquals(200, levelConfig.GetLevelByLevel(2).get_playerExp());
		// Function 23 is open and unlocks at player level 3. Function 24 is not open.
		assertTrue(levelConfig.GetFunctionStatusByOpenFunction(23));
		assertEquals(3, levelConfig.GetPlayerLevelByOpenFunciton(23));
		assertFalse(levelConfig.GetFunctionStatusByOpenFunction(24));
	}

	@Test
	public void questConditionCompare()
	{
		QuestConfig.Quest quest = cd.get_QuestConfig().GetQuestById(1);
		QuestConfig.Condition condition = quest.GetConditionByIndex(0);
		// Quest 1's first condition is of type 18. The comparison passes for 2 and 3 and fails for
		// 1.
		assertEquals(18, condition.get_type());
		assertTrue(QuestConfig.CompareConditionValue(condition, 2));
		assertTrue(QuestConfig.CompareConditionValue(condition, 3));
		assertFalse(QuestConfig.CompareConditionValue(condition, 1));
	}

	@Test
	public void stringsAndTieredCosts()
	{
		StringsConfig strings = cd.get_StringsConfig();
		assertEquals("You joined the guild %s.", strings.GetString("UI", "ServerText_EmailBody_Guild_Join"));
		// For this key the key text itself comes back.
		assertEquals("ServerText_None", strings.GetString("UI", "ServerText_None"));

		// a skill sells for the rewards of the highest tier its level reaches
		SkillConfig.Skill skill = cd.get_SkillConfig().GetSkillById(838860801);
		// At level 4 the first reward counts 20, and at level 5 it counts 100. Level 0 reaches no
		// tier and gives an empty list.
		List_1<Reward> rewards = skill.GetSellRewards(4);
		assertEquals(20, rewards.get_Item(0).get_count());
		assertEquals(100, skill.GetSellRewards(5).get_Item(0).get_count());
		assertEquals(0, skill.GetSellRewards(0).get_Count());

		// the guild task refresh costs start at the first paid refresh
		List_1<IncreaseCost> increaseCosts = cd.get_GuildConfig().get_TaskInfo().get_RefreshIncreaseCosts();
		// Refresh 0 costs nothing. Refreshes 1 and 5 both cost 10 in the first cost, so the cost
		// stays flat at least up to the fifth.
		assertEquals(0, IncreaseCost.GetCosts(increaseCosts, 0).get_Count());
		assertEquals(10, IncreaseCost.GetCosts(increaseCosts, 1).get_Item(0).get_count());
		assertEquals(10, IncreaseCost.GetCosts(increaseCosts, 5).get_Item(0).get_count());
	}
}
