/*
 * Builds every game config in one pass. The constructor creates each config class with its
 * no-argument constructor. The private load helper then looks up that class's XML text in the
 * GameConfigContainer, parses it with dom4j and passes the root element to the config's own load.
 * The resulting instances sit in final fields with one getter each, so the set of instances a
 * ConfigDatabase exposes never changes after construction. A failure in one file is logged and
 * does not stop the others from loading.
 */
package ClientServerCommon;

import java.io.StringReader;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.corgi.gameconfiguration.CfgDB;

/**
 * All game configs, each built from its own file in the container (see Configuration for the file
 * names and the XML convention). CfgDB builds a new one on every (re)load and holds it as the default.
 */
public class ConfigDatabase
{
	private static final Logger logger = LoggerFactory.getLogger(ConfigDatabase.class);

	/**
	 * One instance per config class. The field's type name is also the stem of the XML file it is
	 * read from.
	 */
	private final ActivityConfig activityConfig;
	private final AllPlayerGiftCounterConfig allPlayerGiftCounterConfig;
	private final AppleGoodConfig appleGoodConfig;
	private final ArenaConfig arenaConfig;
	private final AssetDescConfig assetDescConfig;
	private final AttributeCalculator attributeCalculator;
	private final AvatarConfig avatarConfig;
	private final BeastConfig beastConfig;
	private final CampaignConfig campaignConfig;
	private final ChangeNameConfig changeNameConfig;
	private final ChatAndMarqueeConfig chatAndMarqueeConfig;
	private final DailySignInConfig dailySignInConfig;
	private final DanConfig danConfig;
	private final DinerConfig dinerConfig;
	private final DomineerConfig domineerConfig;
	private final EquipmentConfig equipmentConfig;
	private final FirstThreeDayConfig firstThreeDayConfig;
	private final FriendCampaignConfig friendCampaignConfig;
	private final FriendConfig friendConfig;
	private final GameConfig gameConfig;
	private final GoodConfig goodConfig;
	private final GoodStatusConfig goodStatusConfig;
	private final GuildConfig guildConfig;
	private final GuildExchangeShopConfig guildExchangeShopConfig;
	private final GuildPrivateShopConfig guildPrivateShopConfig;
	private final GuildPublicShopConfig guildPublicShopConfig;
	private final GuildStageConfig guildStageConfig;
	private final IllusionConfig illusionConfig;
	private final IllustrationConfig illustrationConfig;
	private final InitPlayerConfig initPlayerConfig;
	private final InviteCodeConfig inviteCodeConfig;
	private final ItemConfig itemConfig;
	private final LevelConfig levelConfig;
	private final LevelRewardConfig levelRewardConfig;
	private final MarvellousAdventureConfig marvellousAdventureConfig;
	private final MelaleucaFloorConfig melaleucaFloorConfig;
	private final MeridianConfig meridianConfig;
	private final MonthCardConfig monthCardConfig;
	private final MyCardConfig myCardConfig;
	private final MysteryerConfig mysteryerConfig;
	private final MysteryShopConfig mysteryShopConfig;
	private final NpcConfig npcConfig;
	private final PartnerConfig partnerConfig;
	private final PositionConfig positionConfig;
	private final QinInfoConfig qinInfoConfig;
	private final QuestConfig questConfig;
	private final RewardConfig rewardConfig;
	private final RobotConfig robotConfig;
	private final SceneConfig sceneConfig;
	private final SevenElevenGiftConfig sevenElevenGiftConfig;
	private final SkillConfig skillConfig;
	private final SpecialGoodsConfig specialGoodsConfig;
	private final StartServerRewardConfig startServerRewardConfig;
	private final StringsConfig stringsConfig;
	private final TaskConfig taskConfig;
	private final TavernConfig tavernConfig;
	private final TreasureBowlConfig treasureBowlConfig;
	private final TutorialConfig tutorialConfig;
	private final VipConfig vipConfig;
	private final WolfSmokeConfig wolfSmokeConfig;
	private final ZentiaConfig zentiaConfig;

	/**
	 * The calls are independent, because load touches only the container and the config passed to
	 * it. Their order therefore does not change the result, and a failing file leaves the others
	 * untouched. Adding a config takes a field, a line here and a getter, and the class's simple
	 * name must match its file name.
	 */
	public ConfigDatabase(GameConfigContainer container)
	{
		activityConfig = load(container, new ActivityConfig());
		allPlayerGiftCounterConfig = load(container, new AllPlayerGiftCounterConfig());
		appleGoodConfig = load(container, new AppleGoodConfig());
		arenaConfig = load(container, new ArenaConfig());
		assetDescConfig = load(container, new AssetDescConfig());
		attributeCalculator = load(container, new AttributeCalculator());
		avatarConfig = load(container, new AvatarConfig());
		beastConfig = load(container, new BeastConfig());
		campaignConfig = load(container, new CampaignConfig());
		changeNameConfig = load(container, new ChangeNameConfig());
		chatAndMarqueeConfig = load(container, new ChatAndMarqueeConfig());
		dailySignInConfig = load(container, new DailySignInConfig());
		danConfig = load(container, new DanConfig());
		dinerConfig = load(container, new DinerConfig());
		domineerConfig = load(container, new DomineerConfig());
		equipmentConfig = load(container, new EquipmentConfig());
		firstThreeDayConfig = load(container, new FirstThreeDayConfig());
		friendCampaignConfig = load(container, new FriendCampaignConfig());
		friendConfig = load(container, new FriendConfig());
		gameConfig = load(container, new GameConfig());
		goodConfig = load(container, new GoodConfig());
		goodStatusConfig = load(container, new GoodStatusConfig());
		guildConfig = load(container, new GuildConfig());
		guildExchangeShopConfig = load(container, new GuildExchangeShopConfig());
		guildPrivateShopConfig = load(container, new GuildPrivateShopConfig());
		guildPublicShopConfig = load(container, new GuildPublicShopConfig());
		guildStageConfig = load(container, new GuildStageConfig());
		illusionConfig = load(container, new IllusionConfig());
		illustrationConfig = load(container, new IllustrationConfig());
		initPlayerConfig = load(container, new InitPlayerConfig());
		inviteCodeConfig = load(container, new InviteCodeConfig());
		itemConfig = load(container, new ItemConfig());
		levelConfig = load(container, new LevelConfig());
		levelRewardConfig = load(container, new LevelRewardConfig());
		marvellousAdventureConfig = load(container, new MarvellousAdventureConfig());
		melaleucaFloorConfig = load(container, new MelaleucaFloorConfig());
		meridianConfig = load(container, new MeridianConfig());
		monthCardConfig = load(container, new MonthCardConfig());
		myCardConfig = load(container, new MyCardConfig());
		mysteryerConfig = load(container, new MysteryerConfig());
		mysteryShopConfig = load(container, new MysteryShopConfig());
		npcConfig = load(container, new NpcConfig());
		partnerConfig = load(container, new PartnerConfig());
		positionConfig = load(container, new PositionConfig());
		qinInfoConfig = load(container, new QinInfoConfig());
		questConfig = load(container, new QuestConfig());
		rewardConfig = load(container, new RewardConfig());
		robotConfig = load(container, new RobotConfig());
		sceneConfig = load(container, new SceneConfig());
		sevenElevenGiftConfig = load(container, new SevenElevenGiftConfig());
		skillConfig = load(container, new SkillConfig());
		specialGoodsConfig = load(container, new SpecialGoodsConfig());
		startServerRewardConfig = load(container, new StartServerRewardConfig());
		stringsConfig = load(container, new StringsConfig());
		taskConfig = load(container, new TaskConfig());
		tavernConfig = load(container, new TavernConfig());
		treasureBowlConfig = load(container, new TreasureBowlConfig());
		tutorialConfig = load(container, new TutorialConfig());
		vipConfig = load(container, new VipConfig());
		wolfSmokeConfig = load(container, new WolfSmokeConfig());
		zentiaConfig = load(container, new ZentiaConfig());
	}

	/**
	 * A file that is absent or cannot be parsed leaves the config empty.
	 */
	private static <T extends Configuration> T load(GameConfigContainer container, T config)
	{
		// The class's simple name is the file stem. For ChangeNameConfig the key is
		// AppPath.PATH_conf_client + "ChangeNameConfig.xml", so renaming a config class changes
		// which file it reads.
		String name = AppPath.PATH_conf_client + config.getClass().getSimpleName() + ".xml";
		String text = container.Get(name);
		// When the container has no text for the name, load is never called. The config keeps only
		// its field initializers; for example, ChangeNameConfig's single Cost items stay null.
		if (text == null)
		{
			return config;
		}
		try
		{
			SAXReader reader = new SAXReader();
			// Turns off fetching of an external DTD named in a DOCTYPE, so parsing reads only the
			// given text. If the underlying SAX parser rejects this feature name, setFeature
			// throws inside the try, the error is logged and the config stays as constructed.
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = reader.read(new StringReader(text));
			// An exception from the config's own load, such as a malformed number in getInt, stops
			// that load midway. Fields assigned before the failing read keep their values, and
			// later ones keep their initial values.
			config.load(document.getRootElement());
		}
		catch (Exception e)
		{
			// Every failure, whether from setFeature, parsing or load, is logged with its full
			// stack trace and swallowed, and the same config object is still returned.
			logger.error("load {} failed, {}", name, ExceptionUtils.getStackTrace(e));
		}
		// Both paths return the object passed in, so every field assigned in the constructor is
		// non-null.
		return config;
	}

	/**
	 * Returns whatever instance CfgDB currently holds. A caller that keeps the returned reference
	 * keeps reading that instance even after CfgDB builds a new one on reload.
	 */
	public static ConfigDatabase get_DefaultCfg()
	{
		return CfgDB.getDefautConfig();
	}

	/**
	 * Like every getter below, returns the same instance on every call for the life of this
	 * ConfigDatabase, never null.
	 */
	public ActivityConfig get_ActivityConfig()
	{
		return activityConfig;
	}

	public AllPlayerGiftCounterConfig get_AllPlayerGiftCounterConfig()
	{
		return allPlayerGiftCounterConfig;
	}

	public AppleGoodConfig get_AppleGoodConfig()
	{
		return appleGoodConfig;
	}

	public ArenaConfig get_ArenaConfig()
	{
		return arenaConfig;
	}

	public AssetDescConfig get_AssetDescConfig()
	{
		return assetDescConfig;
	}

	/**
	 * Loaded through the same generic helper, so AttributeCalculator must extend Configuration and
	 * is read from "AttributeCalculator.xml" under the same path.
	 */
	public AttributeCalculator get_AttributeCalculator()
	{
		return attributeCalculator;
	}

	public AvatarConfig get_AvatarConfig()
	{
		return avatarConfig;
	}

	public BeastConfig get_BeastConfig()
	{
		return beastConfig;
	}

	public CampaignConfig get_CampaignConfig()
	{
		return campaignConfig;
	}

	/**
	 * With no ChangeNameConfig.xml, both single Cost items of the returned config are null and its
	 * two lists are empty.
	 */
	public ChangeNameConfig get_ChangeNameConfig()
	{
		return changeNameConfig;
	}

	/**
	 * With no file, the returned config has null colors, zero counts and delays, and a
	 * ResetDateTime of tick 0.
	 */
	public ChatAndMarqueeConfig get_ChatAndMarqueeConfig()
	{
		return chatAndMarqueeConfig;
	}

	/**
	 * With no file, the returned config has empty reward and cost lists, and GetMonthRewardByMonth
	 * gives null for every month.
	 */
	public DailySignInConfig get_DailySignInConfig()
	{
		return dailySignInConfig;
	}

	/**
	 * With no file, every lookup on the returned DanConfig gives null, and its group count is 0.
	 */
	public DanConfig get_DanConfig()
	{
		return danConfig;
	}

	public DinerConfig get_DinerConfig()
	{
		return dinerConfig;
	}

	public DomineerConfig get_DomineerConfig()
	{
		return domineerConfig;
	}

	public EquipmentConfig get_EquipmentConfig()
	{
		return equipmentConfig;
	}

	public FirstThreeDayConfig get_FirstThreeDayConfig()
	{
		return firstThreeDayConfig;
	}

	public FriendCampaignConfig get_FriendCampaignConfig()
	{
		return friendCampaignConfig;
	}

	public FriendConfig get_FriendConfig()
	{
		return friendConfig;
	}

	public GameConfig get_GameConfig()
	{
		return gameConfig;
	}

	public GoodConfig get_GoodConfig()
	{
		return goodConfig;
	}

	public GoodStatusConfig get_GoodStatusConfig()
	{
		return goodStatusConfig;
	}

	public GuildConfig get_GuildConfig()
	{
		return guildConfig;
	}

	public GuildExchangeShopConfig get_GuildExchangeShopConfig()
	{
		return guildExchangeShopConfig;
	}

	public GuildPrivateShopConfig get_GuildPrivateShopConfig()
	{
		return guildPrivateShopConfig;
	}

	public GuildPublicShopConfig get_GuildPublicShopConfig()
	{
		return guildPublicShopConfig;
	}

	public GuildStageConfig get_GuildStageConfig()
	{
		return guildStageConfig;
	}

	public IllusionConfig get_IllusionConfig()
	{
		return illusionConfig;
	}

	public IllustrationConfig get_IllustrationConfig()
	{
		return illustrationConfig;
	}

	public InitPlayerConfig get_InitPlayerConfig()
	{
		return initPlayerConfig;
	}

	public InviteCodeConfig get_InviteCodeConfig()
	{
		return inviteCodeConfig;
	}

	public ItemConfig get_ItemConfig()
	{
		return itemConfig;
	}

	public LevelConfig get_LevelConfig()
	{
		return levelConfig;
	}

	public LevelRewardConfig get_LevelRewardConfig()
	{
		return levelRewardConfig;
	}

	public MarvellousAdventureConfig get_MarvellousAdventureConfig()
	{
		return marvellousAdventureConfig;
	}

	public MelaleucaFloorConfig get_MelaleucaFloorConfig()
	{
		return melaleucaFloorConfig;
	}

	public MeridianConfig get_MeridianConfig()
	{
		return meridianConfig;
	}

	public MonthCardConfig get_MonthCardConfig()
	{
		return monthCardConfig;
	}

	public MyCardConfig get_MyCardConfig()
	{
		return myCardConfig;
	}

	public MysteryerConfig get_MysteryerConfig()
	{
		return mysteryerConfig;
	}

	public MysteryShopConfig get_MysteryShopConfig()
	{
		return mysteryShopConfig;
	}

	public NpcConfig get_NpcConfig()
	{
		return npcConfig;
	}

	public PartnerConfig get_PartnerConfig()
	{
		return partnerConfig;
	}

	public PositionConfig get_PositionConfig()
	{
		return positionConfig;
	}

	public QinInfoConfig get_QinInfoConfig()
	{
		return qinInfoConfig;
	}

	public QuestConfig get_QuestConfig()
	{
		return questConfig;
	}

	public RewardConfig get_RewardConfig()
	{
		return rewardConfig;
	}

	public RobotConfig get_RobotConfig()
	{
		return robotConfig;
	}

	public SceneConfig get_SceneConfig()
	{
		return sceneConfig;
	}

	public SevenElevenGiftConfig get_SevenElevenGiftConfig()
	{
		return sevenElevenGiftConfig;
	}

	public SkillConfig get_SkillConfig()
	{
		return skillConfig;
	}

	public SpecialGoodsConfig get_SpecialGoodsConfig()
	{
		return specialGoodsConfig;
	}

	public StartServerRewardConfig get_StartServerRewardConfig()
	{
		return startServerRewardConfig;
	}

	public StringsConfig get_StringsConfig()
	{
		return stringsConfig;
	}

	public TaskConfig get_TaskConfig()
	{
		return taskConfig;
	}

	public TavernConfig get_TavernConfig()
	{
		return tavernConfig;
	}

	public TreasureBowlConfig get_TreasureBowlConfig()
	{
		return treasureBowlConfig;
	}

	public TutorialConfig get_TutorialConfig()
	{
		return tutorialConfig;
	}

	public VipConfig get_VipConfig()
	{
		return vipConfig;
	}

	public WolfSmokeConfig get_WolfSmokeConfig()
	{
		return wolfSmokeConfig;
	}

	public ZentiaConfig get_ZentiaConfig()
	{
		return zentiaConfig;
	}
}
