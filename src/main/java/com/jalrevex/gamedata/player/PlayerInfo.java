/*
 * Holds one player's game state as a single aggregate: one object per game feature, an integer
 * flag, and a link to the owning PlayerNode. The constructor builds a fresh instance of every
 * feature object and stores the given node, so every feature getter returns a non-null object on a
 * new player. After that the class is plain storage. Each getter hands out the live object, which
 * callers change in place. Each setter swaps in a whole new object. No method reads or combines
 * two fields, so the only required order is that construction comes first.
 */
package com.jalrevex.gamedata.player;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.gameserver.activity.fixtime.data.PlayerFixedTimeActivityData;
import com.jalrevex.corgi.server.gameserver.activity.operationactivty.data.OperationActivity;
import com.jalrevex.corgi.server.gameserver.assistant.data.AssisantData;
import com.jalrevex.corgi.server.gameserver.avatar.data.AvatarData;
import com.jalrevex.corgi.server.gameserver.beast.data.BeastData;
import com.jalrevex.corgi.server.gameserver.chat.data.ChatData;
import com.jalrevex.corgi.server.gameserver.dan.data.DanData;
import com.jalrevex.corgi.server.gameserver.danhome.data.DanHomeData;
import com.jalrevex.corgi.server.gameserver.diner.data.DinerInfoData;
import com.jalrevex.corgi.server.gameserver.domineer.data.DomineerData;
import com.jalrevex.corgi.server.gameserver.dungeon.data.DungeonData;
import com.jalrevex.corgi.server.gameserver.email.data.EmailData;
import com.jalrevex.corgi.server.gameserver.equipment.data.EquipmentData;
import com.jalrevex.corgi.server.gameserver.exchange.data.ExchangeData;
import com.jalrevex.corgi.server.gameserver.firstpurchase.FirstPurchase;
import com.jalrevex.corgi.server.gameserver.firstthree.data.FirstThreeData;
import com.jalrevex.corgi.server.gameserver.fivestarevaluatereward.data.EvaluateData;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendData;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.FriendCampaignData;
import com.jalrevex.corgi.server.gameserver.goods.data.UniqueGoodsData;
import com.jalrevex.corgi.server.gameserver.goods.data.counter.PlayerGiftCounterData;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildData;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageData;
import com.jalrevex.corgi.server.gameserver.illusion.data.IllusionData;
import com.jalrevex.corgi.server.gameserver.illustration.data.IllustrationData;
import com.jalrevex.corgi.server.gameserver.initinfo.data.ClientLoginMessage;
import com.jalrevex.corgi.server.gameserver.inviteCode.data.InviteData;
import com.jalrevex.corgi.server.gameserver.levelreward.data.LevelRewardData;
import com.jalrevex.corgi.server.gameserver.levelupreward.data.LevelUpRewardData;
import com.jalrevex.corgi.server.gameserver.marvellous.data.Marvellous;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.MelaleucaFloorData;
import com.jalrevex.corgi.server.gameserver.meridian.data.MeridianData;
import com.jalrevex.corgi.server.gameserver.monthcard.data.MonthCardInfo;
import com.jalrevex.corgi.server.gameserver.mysteryShop.data.MysteryShopData;
import com.jalrevex.corgi.server.gameserver.mysteryer.data.MysteryerData;
import com.jalrevex.corgi.server.gameserver.notice.data.NoticeData;
import com.jalrevex.corgi.server.gameserver.partner.data.PartnerData;
import com.jalrevex.corgi.server.gameserver.position.data.PositionData;
import com.jalrevex.corgi.server.gameserver.purchase.data.PurchaseData;
import com.jalrevex.corgi.server.gameserver.qininfo.data.QinInfoData;
import com.jalrevex.corgi.server.gameserver.qininfo.data.struct.QinInfoAnswerCount;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestData;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.SevenElevenGift;
import com.jalrevex.corgi.server.gameserver.sign.data.SignData;
import com.jalrevex.corgi.server.gameserver.skill.data.SkillData;
import com.jalrevex.corgi.server.gameserver.startserverreward.data.StartServerRewardData;
import com.jalrevex.corgi.server.gameserver.tavern.data.TavernData;
import com.jalrevex.corgi.server.gameserver.treasureBowl.data.TreasureBowlData;
import com.jalrevex.corgi.server.gameserver.tutorial.data.TutorialData;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeData;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaData;
import com.jalrevex.gamedata.player.consume.ConsumableData;

/**
 * Every field except flag and playerNode is a feature state object that this class creates itself.
 * After construction, that field's setter is the only way its reference changes.
 */
public class PlayerInfo
{
	/**
	 * Each feature object below belongs to this one player. The constructor gives every one a
	 * fresh instance, so a field is null only if a setter is later passed null.
	 */
	private AvatarData avatarData;
	private SkillData skillData;
	private EquipmentData equipData;
	/**
	 * The only feature type imported from the gamedata.player.consume package. The other feature
	 * types come from the gameserver feature packages.
	 */
	private ConsumableData consumableData;
	private DomineerData domineerData;
	private PositionData positionData;
	private UniqueGoodsData uniqueGoodsData;
	private PartnerData partnerData;
	private PlayerFixedTimeActivityData playerFixedTimeActivityData;
	private MeridianData meridianData;
	private MysteryShopData mysteryShopData;
	private TavernData tavernData;
	private DinerInfoData dinerInfoData;
	private NoticeData noticeData;
	private SignData signData;
	private PurchaseData purchaseData;
	private DungeonData dungeonData;
	private StartServerRewardData startServerRewardData;
	private LevelUpRewardData levelUpRewardData;
	/**
	 * WorldChat and PlayerNode are not imported, so they live in this same
	 * com.jalrevex.gamedata.player package. WorldChat is one of two fields built with constructor
	 * arguments rather than a no-argument constructor.
	 */
	private WorldChat worldChat;
	private ClientLoginMessage clientLoginMessage;
	/**
	 * The only field not created here. It holds whatever node the constructor or setPlayerNode was
	 * given, including null.
	 */
	private PlayerNode playerNode;
	private ExchangeData exchangeData;
	private IllustrationData illustrationData;
	private EmailData emailData;
	private LevelRewardData levelRewardData;
	private AssisantData assisantData;
	private TutorialData tutorialData;
	private MelaleucaFloorData melaleucaFloorData;
	private TreasureBowlData treasureBowlData;
	private QuestData questData;
	private MonthCardInfo monthCardInfo;
	private WolfSmokeData wolfSmokeData;
	private ChatData chatData;
	private QinInfoData qinInfoData;
	/**
	 * Kept beside qinInfoData as a separate object rather than inside it. Like worldChat, it is
	 * built with 0 and a timestamp.
	 */
	private QinInfoAnswerCount qinInfoAnswerCount;
	private EvaluateData evaluateData;
	private FriendData friendData;
	private Marvellous marvellous;
	private OperationActivity operationActivityData;
	private FirstPurchase firstPurchase;
	private PlayerGiftCounterData playerGiftCounterData;
	
	/**
	 * A plain int that starts at 1, not the int default of 0. Nothing in this class reads it, so
	 * its meaning lies with the callers of getFlag and setFlag.
	 */
	private int flag;
	// 好友使者
	private FriendCampaignData friendCampaignData;

	//魔域
	private IllusionData illusionData;

	//千变
	private MysteryerData mysteryerData;

	private ZentiaData zentiaData;
	private DanData danData;
	
	private DanHomeData danHomeData;
	
	/**
	 * GuildData and GuildStageData are separate objects, so replacing one through its setter
	 * leaves the other untouched.
	 */
	private GuildData guildData;
	
	private GuildStageData guildStageData;
	private InviteData inviteData;
	private FirstThreeData firstThreeData;
	/**
	 * Built eagerly like every other feature object, so getTempSsevenElevenGift returns a non-null
	 * object on a new player.
	 */
	private SevenElevenGift tempSsevenElevenGift;
	private BeastData beastData;

	/**
	 * Builds the default state for a new player. Each feature object comes from its no-argument
	 * constructor, except worldChat and qinInfoAnswerCount, which get explicit starting values.
	 * Nothing is read into the objects here, so any other contents must come later, through the
	 * setters or by changing the objects the getters return.
	 */
	public PlayerInfo(PlayerNode playerNode, ConfigDatabase cd)
	{
		avatarData = new AvatarData();
		skillData = new SkillData();
		equipData = new EquipmentData();
		consumableData = new ConsumableData();
		domineerData = new DomineerData();
		positionData = new PositionData();
		uniqueGoodsData = new UniqueGoodsData();
		partnerData = new PartnerData();
		meridianData = new MeridianData();
		mysteryShopData = new MysteryShopData();
		tavernData = new TavernData();
		dinerInfoData = new DinerInfoData();
		noticeData = new NoticeData();
		signData = new SignData();
		purchaseData = new PurchaseData();
		dungeonData = new DungeonData();
		startServerRewardData = new StartServerRewardData();
		levelUpRewardData = new LevelUpRewardData();
		// Gets 0 and the wall-clock time in epoch milliseconds. System.currentTimeMillis() is
		// called again for qinInfoAnswerCount, so the two stored times can differ. For example, if
		// a millisecond tick falls between the two calls, worldChat might hold 1000 while
		// qinInfoAnswerCount holds 1001.
		worldChat = new WorldChat(0, System.currentTimeMillis());
		chatData = new ChatData();
		clientLoginMessage = new ClientLoginMessage();
		exchangeData = new ExchangeData();
		illustrationData = new IllustrationData();
		emailData = new EmailData();
		levelRewardData = new LevelRewardData();
		playerFixedTimeActivityData = new PlayerFixedTimeActivityData();
		assisantData = new AssisantData();
		tutorialData = new TutorialData();
		melaleucaFloorData = new MelaleucaFloorData();
		treasureBowlData = new TreasureBowlData();
		questData = new QuestData();
		monthCardInfo = new MonthCardInfo();
		wolfSmokeData = new WolfSmokeData();
		qinInfoData = new QinInfoData();
		// Same starting pair as worldChat: 0 and the current time in milliseconds. The time is
		// read anew rather than shared with worldChat.
		qinInfoAnswerCount = new QinInfoAnswerCount(0, System.currentTimeMillis());
		this.evaluateData = new EvaluateData();
		this.friendData = new FriendData();
		this.operationActivityData = new OperationActivity();
		this.firstPurchase = new FirstPurchase();
		this.playerGiftCounterData = new PlayerGiftCounterData();
		this.marvellous = new Marvellous();

		this.friendCampaignData = new FriendCampaignData();
		this.illusionData = new IllusionData();
		this.mysteryerData = new MysteryerData();

		this.zentiaData = new ZentiaData();
		this.danData = new DanData();
		this.danHomeData = new DanHomeData();
		this.guildData = new GuildData();
		this.guildStageData = new GuildStageData();
		this.inviteData = new InviteData();
		this.firstThreeData = new FirstThreeData();
		this.tempSsevenElevenGift = new SevenElevenGift();
		this.beastData = new BeastData();
		// Setting 1 explicitly means a caller that never calls setFlag sees 1 from getFlag, not 0.
		this.flag = 1;
		// Assigned last and stored as given. A null node is accepted, and getPlayerNode then
		// returns null.
		this.playerNode = playerNode;
	}

	/**
	 * Returns the node from the constructor or from the latest setPlayerNode call, whichever came
	 * last.
	 */
	public PlayerNode getPlayerNode()
	{
		return playerNode;
	}

	/**
	 * Like every getter here, returns the live object, not a copy. Anything the caller changes on
	 * it changes this player's state directly.
	 */
	public FirstThreeData getFirstThreeData(){return firstThreeData;}
	
	/**
	 * Like every setter here, replaces the reference with no null check and no copy. An object
	 * fetched earlier from the getter stays usable, but it is no longer this player's state.
	 */
	public void setFirstThreeData(FirstThreeData firstThreeData){this.firstThreeData = firstThreeData;}
	
	public InviteData getInviteData(){return inviteData;}
	
	public void setInviteData(InviteData inviteData){this.inviteData = inviteData;}
	
	public FirstPurchase getFirstPurchase()
	{
		return firstPurchase;
	}

	public void setFirstPurchase(FirstPurchase firstPurchase)
	{
		this.firstPurchase = firstPurchase;
	}

	/**
	 * The only way playerNode changes after construction. Nothing else in the object is updated to
	 * match the new node.
	 */
	public void setPlayerNode(PlayerNode playerNode)
	{
		this.playerNode = playerNode;
	}

	/**
	 * Starts as an empty ClientLoginMessage from the constructor, not as null, until
	 * setClientLoginMessage replaces it.
	 */
	public ClientLoginMessage getClientLoginMessage()
	{
		return clientLoginMessage;
	}

	public void setClientLoginMessage(ClientLoginMessage clientLoginMessage)
	{
		this.clientLoginMessage = clientLoginMessage;
	}

	public AvatarData getAvatarData()
	{
		return avatarData;
	}

	public void setAvatarData(AvatarData avatarData)
	{
		this.avatarData = avatarData;
	}

	public SkillData getSkillData()
	{
		return skillData;
	}

	public void setSkillData(SkillData skillData)
	{
		this.skillData = skillData;
	}

	public EquipmentData getEquipData()
	{
		return equipData;
	}

	public void setEquipData(EquipmentData equipData)
	{
		this.equipData = equipData;
	}

	public ConsumableData getConsumableData()
	{
		return consumableData;
	}

	public void setConsumableData(ConsumableData consumable)
	{
		// The parameter is named consumable rather than consumableData, but it is stored in the
		// same consumableData field that getConsumableData returns.
		this.consumableData = consumable;
	}

	public DomineerData getDomineerData()
	{
		return domineerData;
	}

	public void setDomineerData(DomineerData domineerData)
	{
		this.domineerData = domineerData;
	}

	public PositionData getPositionData()
	{
		return positionData;
	}

	public void setPositionData(PositionData positionData)
	{
		this.positionData = positionData;
	}

	public UniqueGoodsData getUniqueGoodsData()
	{
		return uniqueGoodsData;
	}

	public void setUniqueGoodsData(UniqueGoodsData uniqueGoodsData)
	{
		this.uniqueGoodsData = uniqueGoodsData;
	}

	public PartnerData getPartnerData()
	{
		return partnerData;
	}

	public void setPartnerData(PartnerData partnerData)
	{
		this.partnerData = partnerData;
	}

	public PlayerFixedTimeActivityData getPlayerFixedTimeActivityData()
	{
		return playerFixedTimeActivityData;
	}

	public void setPlayerFixedTimeActivityData(PlayerFixedTimeActivityData playerFixedTimeActivityData)
	{
		this.playerFixedTimeActivityData = playerFixedTimeActivityData;
	}

	public MeridianData getMeridianData()
	{
		return meridianData;
	}

	public void setMeridianData(MeridianData meridianData)
	{
		this.meridianData = meridianData;
	}

	public MysteryShopData getMysteryShopData()
	{
		return mysteryShopData;
	}

	public void setMysteryShopData(MysteryShopData mysteryShopData)
	{
		this.mysteryShopData = mysteryShopData;
	}

	public TavernData getTavernData()
	{
		return tavernData;
	}

	public void setTavernData(TavernData tavernData)
	{
		this.tavernData = tavernData;
	}

	public DinerInfoData getDinerInfoData()
	{
		return dinerInfoData;
	}

	public void setDinerInfoData(DinerInfoData dinerInfoData)
	{
		this.dinerInfoData = dinerInfoData;
	}

	public NoticeData getNoticeData()
	{
		return noticeData;
	}

	public void setNoticeData(NoticeData noticeData)
	{
		this.noticeData = noticeData;
	}

	public SignData getSignData()
	{
		return signData;
	}

	public void setSignData(SignData signData)
	{
		this.signData = signData;
	}

	public StartServerRewardData getStartServerRewardData()
	{
		return startServerRewardData;
	}

	public void setStartServerRewardData(StartServerRewardData startServerRewardData)
	{
		this.startServerRewardData = startServerRewardData;
	}

	public PurchaseData getPurchaseData()
	{
		return purchaseData;
	}

	public void setPurchaseData(PurchaseData purchaseData)
	{
		this.purchaseData = purchaseData;
	}

	public DungeonData getDungeonData()
	{
		return dungeonData;
	}

	public void setDungeonData(DungeonData dungeonData)
	{
		this.dungeonData = dungeonData;
	}

	public LevelUpRewardData getLevelUpRewardData()
	{
		return levelUpRewardData;
	}

	public void setLevelUpRewardData(LevelUpRewardData levelUpRewardData)
	{
		this.levelUpRewardData = levelUpRewardData;
	}

	/**
	 * Returns the object built in the constructor with its creation time, unless setWorldChat has
	 * replaced it.
	 */
	public WorldChat getWorldChat()
	{
		return worldChat;
	}

	/**
	 * A replacement object brings its own starting values. The constructor's 0 and timestamp are
	 * not carried over.
	 */
	public void setWorldChat(WorldChat worldChat)
	{
		this.worldChat = worldChat;
	}

	public ExchangeData getExchangeData()
	{
		return exchangeData;
	}

	public void setExchangeData(ExchangeData exchangeData)
	{
		this.exchangeData = exchangeData;
	}

	public IllustrationData getIllustrationData()
	{
		return illustrationData;
	}

	public void setIllustrationData(IllustrationData illustrationData)
	{
		this.illustrationData = illustrationData;
	}

	public EmailData getEmailData()
	{
		return emailData;
	}

	public void setEmailData(EmailData emailData)
	{
		this.emailData = emailData;
	}

	public LevelRewardData getLevelRewardData()
	{
		return levelRewardData;
	}

	public void setLevelRewardData(LevelRewardData levelRewardData)
	{
		this.levelRewardData = levelRewardData;
	}

	public AssisantData getAssisantData()
	{
		return assisantData;
	}

	public void setAssisantData(AssisantData assisantData)
	{
		this.assisantData = assisantData;
	}

	public TutorialData getTutorialData()
	{
		return tutorialData;
	}

	public void setTutorialData(TutorialData tutorialData)
	{
		this.tutorialData = tutorialData;
	}

	public MelaleucaFloorData getMelaleucaFloorData()
	{
		return melaleucaFloorData;
	}

	public void setMelaleucaFloorData(MelaleucaFloorData melaleucaFloorData)
	{
		this.melaleucaFloorData = melaleucaFloorData;
	}

	public TreasureBowlData getTreasureBowlData() {
		return treasureBowlData;
	}

	public void setTreasureBowlData(TreasureBowlData treasureBowlData) {
		this.treasureBowlData = treasureBowlData;
	}

	public QuestData getQuestData() {
		return questData;
	}

	public void setQuestData(QuestData questData) {
		this.questData = questData;
	}

	public MonthCardInfo getMonthCardInfo() {
		return monthCardInfo;
	}

	public void setMonthCardInfo(MonthCardInfo monthCardInfo) {
		this.monthCardInfo = monthCardInfo;
	}

	public WolfSmokeData getWolfSmokeData()
	{
		return wolfSmokeData;
	}

	public void setWolfSmokeData(WolfSmokeData wolfSmokeData)
	{
		this.wolfSmokeData = wolfSmokeData;
	}

	public ChatData getChatData() {
		return chatData;
	}

	public void setChatData(ChatData chatData) {
		this.chatData = chatData;
	}

	public QinInfoData getQinInfoData() {
		return qinInfoData;
	}

	public void setQinInfoData(QinInfoData qinInfoData) {
		this.qinInfoData = qinInfoData;
	}

	/**
	 * Returns the object built with 0 and the construction time, unless setQinInfoAnswerCount has
	 * replaced it. It is separate from what getQinInfoData returns.
	 */
	public QinInfoAnswerCount getQinInfoAnswerCount() {
		return qinInfoAnswerCount;
	}

	public void setQinInfoAnswerCount(QinInfoAnswerCount qinInfoAnswerCount) {
		this.qinInfoAnswerCount = qinInfoAnswerCount;
	}
	
	/**
	 * The getters and setters for evaluateData and marvellous are interleaved, but each pair still
	 * reads and writes only its own field.
	 */
	public EvaluateData getEvaluateData()
	{
		return this.evaluateData;
	}
	
	public Marvellous getMarvellous()
	{
		return this.marvellous;
	}
	
	public void setMarvellous(Marvellous marvellous)
	{
		this.marvellous = marvellous;
	}
	
	public void setEvaluateData(EvaluateData evaluateData)
	{
		this.evaluateData = evaluateData;
	}

	public FriendData getFriendData() {
		return friendData;
	}

	public void setFriendData(FriendData friendData) {
		this.friendData = friendData;
	}	

	public OperationActivity getOperationActivityData() {
		return operationActivityData;
	}

	public void setOperationActivityData(OperationActivity operationActivityData) {
		this.operationActivityData = operationActivityData;
	}

	public PlayerGiftCounterData getPlayerGiftCounterData()
	{
		return playerGiftCounterData;
	}

	public void setPlayerGiftCounterData(PlayerGiftCounterData playerGiftCounterData)
	{
		this.playerGiftCounterData = playerGiftCounterData;
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * Stores any int unchanged, including 0 or a negative value. There is no range check, and the
	 * default of 1 is lost once this is called.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	public FriendCampaignData getFriendCampaignData()
	{
		return this.friendCampaignData;
	}

	public void setFriendCampaignData(FriendCampaignData friendCampaignData)
	{
		this.friendCampaignData = friendCampaignData;
	}

	public IllusionData getIllusionData()
	{
		return illusionData;
	}

	public void setIllusionData(IllusionData illusionData)
	{
		this.illusionData = illusionData;
	}

	public MysteryerData getMysteryerData()
	{
		return mysteryerData;
	}

	public void setMysteryerData(MysteryerData mysteryerData)
	{
		this.mysteryerData = mysteryerData;
	}

	/**
	 * The same get and set behaviour as the longer accessors: the live object out, a whole-object
	 * swap in.
	 */
	public ZentiaData getZentiaData() { return zentiaData; }

	public void setZentiaData(ZentiaData zentiaData) { this.zentiaData = zentiaData; }

	public DanData getDanData()
	{
		return danData;
	}

	public void setDanData(DanData danData)
	{
		this.danData = danData;
	}
	
	public DanHomeData getDanHomeData()
	{
		return danHomeData;
	}

	public void setDanHomeData(DanHomeData danHomeData)
	{
		this.danHomeData = danHomeData;
	}

	public GuildData getGuildData() {
		return guildData;
	}

	public void setGuildData(GuildData guildData) {
		this.guildData = guildData;
	}

	public GuildStageData getGuildStageData() {
		return guildStageData;
	}

	public void setGuildStageData(GuildStageData guildStageData) {
		this.guildStageData = guildStageData;
	}

	public SevenElevenGift getTempSsevenElevenGift() {
		return tempSsevenElevenGift;
	}

	public void setTempSsevenElevenGift(SevenElevenGift tempSsevenElevenGift) {
		this.tempSsevenElevenGift = tempSsevenElevenGift;
	}

	public BeastData getBeastData() {
		return beastData;
	}

	/**
	 * BeastData is the last feature object made in the constructor. As with the others, passing
	 * null here makes getBeastData return null from then on.
	 */
	public void setBeastData(BeastData beastData) {
		this.beastData = beastData;
	}

}
