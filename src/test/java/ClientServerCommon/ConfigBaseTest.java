/*
 * Exercises the client configuration database the way the servers load it. Every file under the
 * client config path is fed into GameConfigContainer, CfgDB.initialize builds the configs, and
 * each test reads a ConfigDatabase through the same lookup calls the game code makes. The static
 * cd is loaded once before all tests. One test switches CfgDB to empty configs, and the after-all
 * hook loads the shipped files again. The expected values come from the shipped data files.
 */
package ClientServerCommon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.corgi.gameconfiguration.CfgDB;

import system.ClrInt32;
import system.ClrSingle;
import system.Collections.Generic.List_1;

/**
 * Loads the shipped client configs as the servers do (container + CfgDB.initialize) and reads the
 * A..H configs with the calls the game code makes.
 */
public class ConfigBaseTest
{
	/**
	 * Shared by all tests. The reference stays the object loaded in load() even after a test
	 * reinitialises CfgDB.
	 */
	private static ConfigDatabase cd;

	@BeforeAll
	public static void load() throws Exception
	{
		cd = loadShipped();
	}

	@AfterAll
	public static void restore() throws Exception
	{
		// The result is discarded; what matters is CfgDB's global state, which this reload
		// restores after initialize(true) in the lookup test.
		loadShipped();
	}

	private static ConfigDatabase loadShipped() throws Exception
	{
		GameConfigContainer container = GameConfigContainer.Instance();
		// Cleared first so that files from an earlier load are not fed in twice.
		container.Clear();
		for (File file : new File(AppPath.PATH_conf_client).listFiles())
		{
			// Each file is keyed by the config path plus its name, and its contents are read as
			// UTF-8.
			container.Add(AppPath.PATH_conf_client + file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		// false builds the configs from the container; the lookup test passes true and gets empty
		// configs instead.
		CfgDB.initialize(false);
		// Cleared once the configs are built, so the container holds nothing afterwards.
		container.Clear();
		// Player 1's config; the first test asserts it is the same object as the default config.
		return CfgDB.getPlayerConfig(1);
	}

	@Test
	public void lookupsReadShippedDataAndAbsentFilesGiveEmptyConfigs()
	{
		assertSame(ConfigDatabase.get_DefaultCfg(), cd);
		assertEquals("Guard", cd.get_AssetDescConfig().GetAssetDescById(50331649).get_name());
		assertEquals(3, cd.get_AvatarConfig().GetAvatarById(50331649).get_qualityLevel());
		// An id absent from the data gives null rather than an exception.
		assertNull(cd.get_AvatarConfig().GetAvatarById(1));
		// Zone 1 at difficulty 1 lists dungeon 101 first, and the next line checks that dungeon
		// 101 points back to zone 1.
		assertEquals(101, cd.get_CampaignConfig().GetZoneById(1).GetDungeonDifficultyByDifficulty(1).Get_dungeonsByIndex(0).get_dungeonId());
		assertEquals(1, cd.get_CampaignConfig().GetDungeonById(101).get_ZoneId());
		assertTrue(cd.get_CampaignConfig().IsActivityZoneId(2));
		assertFalse(cd.get_CampaignConfig().IsActivityZoneId(1));

		// the composite skill level steps up at the listed breakthroughs; sell rewards by level tier
		AvatarConfig.Avatar archer = cd.get_AvatarConfig().GetAvatarById(50331650);
		assertEquals(0, archer.GetCompositeSkillLevelByBreakThroughLevel(0));
		assertEquals(1, archer.GetCompositeSkillLevelByBreakThroughLevel(2));
		assertEquals(2, archer.GetCompositeSkillLevelByBreakThroughLevel(5));
		assertEquals(50, ((Reward) cd.get_AvatarConfig().GetSellGeneralRewardsByLevel(12, 3).get_Item(0)).get_count());
		// Tier 5 at level 12 has no rewards, which shows up as an empty list rather than null.
		assertEquals(0, cd.get_AvatarConfig().GetSellGeneralRewardsByLevel(12, 5).get_Count());

		// a role missing from the level's limits is rejected with -1
		GuildConfig guildConfig = cd.get_GuildConfig();
		assertEquals(3, guildConfig.GetGuildLevelByLevel(2).GetRoleLimitCoutByRoleId(2));
		assertEquals(-1, guildConfig.GetGuildLevelByLevel(2).GetRoleLimitCoutByRoleId(9));
		assertTrue(guildConfig.GetRoleByRoleId(2).hasRight(10));
		// Right 10 is granted to role 2 but not to role 3.
		assertFalse(guildConfig.GetRoleByRoleId(3).hasRight(10));
		assertEquals(1, guildConfig.GetGuildTaskById(100).get_Total());

		// rank rewards are tiers: rank 5 falls in the tier listed as 10, rank 11 in none
		GuildStageConfig.BossReward bossReward = cd.get_GuildStageConfig().GetChallengeBossReward(1);
		assertEquals(20, bossReward.GetRewardByRank(5).get_Reward().get_count());
		assertNull(bossReward.GetRewardByRank(11));
		// A map count with no entry gives -1 as the index.
		assertEquals(-1, cd.get_GuildStageConfig().GetInitIndexByMapNum(9));

		assertEquals(2, cd.get_AppleGoodConfig().GetGoodIdByRMB(30, 0, 0));
		// 30 finds good 2, while 25 finds no good and gives 0, even though sub good 0 of good 101
		// costs 25.
		assertEquals(0, cd.get_AppleGoodConfig().GetGoodIdByRMB(25, 0, 0));
		assertEquals(25, cd.get_AppleGoodConfig().GetSubGoodInfoById(101, 0).get_costRMB());

		CfgDB.initialize(true);
		ConfigDatabase empty = CfgDB.getDefautConfig();
		// Sections still exist when empty: the guild config is present, but there are no avatars
		// and no guild level 1.
		assertNotNull(empty.get_GuildConfig());
		assertEquals(0, empty.get_AvatarConfig().Get_avatarsCount());
		assertNull(empty.get_GuildConfig().GetGuildLevelByLevel(1));
	}

	@Test
	public void configuredDateTimeConvertsToMillisecondsWithoutZone()
	{
		// 2015-01-01 05:00:00 is 1420088400000 ms after 1970-01-01 00:00:00
		assertEquals(1420088400000L, ConvertTicksToMs.DateTimeToInt64(cd.get_ChatAndMarqueeConfig().get_ResetDateTime()));
		// The epoch start converts to 0, so no local time zone offset is applied.
		assertEquals(0L, ConvertTicksToMs.DateTimeToInt64(Configuration.parseDateTime("1970-01-01 00:00:00")));
	}

	@Test
	public void avatarAttributesAndPowerCombineAllParts()
	{
		AttributeCalculator calculator = cd.get_AttributeCalculator();
		List_1 cheers = AttributeCalculator.CreateAvatarListHelper();
		// This cheer avatar's id, 50331650, is also added to ids below, and the combination bonus
		// depends on it being there.
		cheers.Add(new AttributeCalculator.Avatar(50331650, 1, 0, -1, 1));
		List_1 ids = AttributeCalculator.CreateIntListHelper();
		ClrInt32 cheerId = new ClrInt32();
		cheerId.setValue(50331650);
		ids.Add(cheerId);

		AttributeCalculator.Avatar avatar = new AttributeCalculator.Avatar(50331649, 2, 1, 0);
		avatar.equipments.Add(new AttributeCalculator.Equipment(67108865, 3, 1));
		avatar.skills.Add(new AttributeCalculator.Skill(838860801, 2));
		avatar.domineers.Add(new AttributeCalculator.Domineer(1660944385, 2));
		List_1 meridianModifiers = AttributeCalculator.CreatePropertyModifierListHelper();
		// The same modifier from stage 1's enemy addition is used for the meridian here and again
		// as the set applied further down, so both scale hp by 1.1.
		meridianModifiers.Add(cd.get_FriendCampaignConfig().GetStageById(1).get_EnemyAddition().Get_modifiersByIndex(0));
		avatar.meridians.Add(new AttributeCalculator.Meridian(meridianModifiers, 1));

		// hp: (1000 + 100 + 500) * 1.1 (meridian) * 1.1 (combination with the cheer) + 800 * 0.1 (cheer)
		// attack: 100 + 10 + 50 + equipment 80 + skill 12 + 120 * 0.1 (cheer)
		List_1 attributes = calculator.CalculateAvatarAttributes(avatar, cheers, ids);
		// Traced: 1600 * 1.1 = 1760, then * 1.1 = 1936, plus 80 from the cheer = 2016. Attack sums
		// to 264.
		assertEquals(2016f, ((ClrSingle) attributes.get_Item(1)).getValue(), 0.01f);
		assertEquals(264f, ((ClrSingle) attributes.get_Item(2)).getValue(), 0.01f);

		// without the cheer's id the combination does not apply
		List_1 noIds = AttributeCalculator.CreateIntListHelper();
		// 1600 * 1.1 = 1760, plus the cheer's 80, gives 1840.
		assertEquals(1840f, ((ClrSingle) calculator.CalculateAvatarAttributes(avatar, cheers, noIds).get_Item(1)).getValue(), 0.01f);

		// power: 2016 * 0.1 + 264 * 1 + domineer 100 + 10 + extra 4.4
		List_1 powerValues = AttributeCalculator.CreateFloatListHelper();
		ClrSingle extra = new ClrSingle();
		extra.setValue(4.4f);
		powerValues.Add(extra);
		assertSame(avatar, calculator.CalculateAvatarPower(avatar, cheers, ids, powerValues));
		// 201.6 + 264 + 100 + 10 + 4.4 = 580. The power is stored on the avatar, and the same
		// avatar is returned.
		assertEquals(580f, avatar.powerValue, 0.01f);

		PropertyModifierSet modifierSet = new PropertyModifierSet();
		modifierSet.AddOneModifier(cd.get_FriendCampaignConfig().GetStageById(1).get_EnemyAddition().Get_modifiersByIndex(0));
		List_1 modified = calculator.ApplyPropertyModifiers(attributes, modifierSet, true);
		// A new list comes back and the input keeps its value: 2016 * 1.1 = 2217.6 in the copy,
		// and 2016 stays in the original.
		assertNotSame(attributes, modified);
		assertEquals(2217.6f, ((ClrSingle) modified.get_Item(1)).getValue(), 0.01f);
		assertEquals(2016f, ((ClrSingle) attributes.get_Item(1)).getValue(), 0.01f);
	}

	@Test
	public void danAttributeCopiesAndComparesByEntry()
	{
		DanConfig.DanAttribute attribute = cd.get_DanConfig().GetDanAttributeById(1);
		DanConfig.DanAttribute copy = DanConfig.DanAttribute.CopyFrom(attribute);
		// CopyFrom builds a separate object that FuncEquals still finds equal entry by entry.
		assertNotSame(attribute, copy);
		assertTrue(DanConfig.DanAttribute.FuncEquals(attribute, copy));
		assertEquals(15f, copy.get_PowerAttributes().GetValue(3), 0.001f);
		assertFalse(DanConfig.DanAttribute.FuncEquals(attribute, cd.get_DanConfig().GetDanAttributeById(2)));
		// An attribute compared with null is unequal, while null compared with null is equal.
		assertFalse(DanConfig.DanAttribute.FuncEquals(attribute, null));
		assertTrue(DanConfig.DanAttribute.FuncEquals(null, null));
	}

	@Test
	public void uiTypeParsesNumbersAndFallsBack()
	{
		assertEquals(12, _UIType.ParseUIType("12", 0));
		// A 0x prefix is read as hex, so "0x10" gives 16.
		assertEquals(16, _UIType.ParseUIType("0x10", 0));
		// Text that is not a number gives the fallback argument, and so does null.
		assertEquals(7, _UIType.ParseUIType("Shop", 7));
		assertEquals(7, _UIType.ParseUIType(null, 7));
	}
}
