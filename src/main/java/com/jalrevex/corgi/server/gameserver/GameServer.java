/*
 * Assembles the game server from a fixed set of feature modules, each held in a final field and
 * driven through the same three calls. initialize runs every module's setup, then the activity
 * manager singleton, and only then hands over to the base server's initialize.
 * registerProtoBufType and registerMessageHandler each call the base version first, then let the
 * modules add their message types and handlers to the shared controller. Guild, GuildStage and
 * Beast differ: they receive the controller in their setup call and appear in neither registration
 * method.
 */
package com.jalrevex.corgi.server.gameserver;

import com.jalrevex.corgi.core.ConnectionHandler;
import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.core.Transmitter;
import com.jalrevex.corgi.server.SimpleServer;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityMgr;
import com.jalrevex.corgi.server.gameserver.arena.Logic_Arena;
import com.jalrevex.corgi.server.gameserver.assistant.Logic_Assistant;
import com.jalrevex.corgi.server.gameserver.authtoken.Logic_AuthTokenServer;
import com.jalrevex.corgi.server.gameserver.avatar.Logic_Avatar;
import com.jalrevex.corgi.server.gameserver.beast.Logic_Beast;
import com.jalrevex.corgi.server.gameserver.chat.Logic_Chat;
import com.jalrevex.corgi.server.gameserver.dan.Logic_Dan;
import com.jalrevex.corgi.server.gameserver.diner.Logic_Diner;
import com.jalrevex.corgi.server.gameserver.domineer.Logic_Domineer;
import com.jalrevex.corgi.server.gameserver.email.Logic_Email;
import com.jalrevex.corgi.server.gameserver.equipment.Logic_Equipment;
import com.jalrevex.corgi.server.gameserver.exchange.Logic_Exchange;
import com.jalrevex.corgi.server.gameserver.exchangeCode.Logic_ExchangeCode;
import com.jalrevex.corgi.server.gameserver.fivestarevaluatereward.Logic_FiveStarEvaluateReward;
import com.jalrevex.corgi.server.gameserver.friend.Logic_Friend;
import com.jalrevex.corgi.server.gameserver.friendcampaign.Logic_FriendCampaign;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.Logic_FriendCampaignRank;
import com.jalrevex.corgi.server.gameserver.gmtools.Logic_gmtools;
import com.jalrevex.corgi.server.gameserver.goods.Logic_Goods;
import com.jalrevex.corgi.server.gameserver.guild.Logic_Guild;
import com.jalrevex.corgi.server.gameserver.guildstage.Logic_GuildStage;
import com.jalrevex.corgi.server.gameserver.illusion.Logic_Illusion;
import com.jalrevex.corgi.server.gameserver.illustration.Logic_Illustration;
import com.jalrevex.corgi.server.gameserver.initinfo.Logic_InitInfo;
import com.jalrevex.corgi.server.gameserver.inviteCode.Logic_InviteCode;
import com.jalrevex.corgi.server.gameserver.levelupreward.Logic_LevelupReward;
import com.jalrevex.corgi.server.gameserver.marvellous.Logic_Marvellous;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.Logic_MelaleucaFloor;
import com.jalrevex.corgi.server.gameserver.meridian.Logic_Meridian;
import com.jalrevex.corgi.server.gameserver.monthcard.Logic_MonthCard;
import com.jalrevex.corgi.server.gameserver.mysteryShop.Logic_MysteryShop;
import com.jalrevex.corgi.server.gameserver.notice.Logic_Notice;
import com.jalrevex.corgi.server.gameserver.partner.Logic_Partner;
import com.jalrevex.corgi.server.gameserver.playername.Logic_PlayerName;
import com.jalrevex.corgi.server.gameserver.position.Logic_Position;
import com.jalrevex.corgi.server.gameserver.purchase.Logic_Purchase;
import com.jalrevex.corgi.server.gameserver.qininfo.Logic_QinInfo;
import com.jalrevex.corgi.server.gameserver.quest.Logic_Quest;
import com.jalrevex.corgi.server.gameserver.sell.Logic_Sell;
import com.jalrevex.corgi.server.gameserver.setting.Logic_Setting;
import com.jalrevex.corgi.server.gameserver.sign.Logic_Sign;
import com.jalrevex.corgi.server.gameserver.skill.Logic_Skill;
import com.jalrevex.corgi.server.gameserver.startserverreward.Logic_StartServerReward;
import com.jalrevex.corgi.server.gameserver.tavern.Logic_Tavern;
import com.jalrevex.corgi.server.gameserver.treasureBowl.Logic_TreasureBowl;
import com.jalrevex.corgi.server.gameserver.tutorial.Logic_Tutorial;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.Logic_WolfSmoke;
import com.jalrevex.corgi.server.manageserver.ManageClientHandler;

/**
 * The module fields are final, so a server instance keeps the same module objects from
 * construction through registration.
 */
public class GameServer extends SimpleServer
{

	/**
	 * Field initializers run before the empty constructor body, so every module object exists
	 * before initialize is called.
	 */
	private final Logic_InitInfo logic_InitInfo = new Logic_InitInfo();						// 初始化数据
	private final Logic_AuthTokenServer logic_AuthTokenServer = new Logic_AuthTokenServer();	// 登录认证处理内容
	private final Logic_Avatar logic_Avatar = new Logic_Avatar();								// 小伙伴处理内容
	
	private final Logic_Skill logic_Skill = new Logic_Skill(); 								// 技能
	private final Logic_Equipment logic_Equipment = new Logic_Equipment(); 					// 装备
	private final Logic_Meridian logic_Meridian = new Logic_Meridian();						// 奇经八脉处理内容
	private final Logic_Domineer logic_Domineer = new Logic_Domineer();						// 御气术处理内容

	private final Logic_Position logic_Position = new Logic_Position();						// 职位处理内容
	
	private final Logic_Partner logic_Partner = new Logic_Partner();							// 同伴逻辑层
	
	private final Logic_Chat logic_Chat = new Logic_Chat();									// 聊天处理
	
	private final Logic_ExchangeCode logic_exchangeCode = new Logic_ExchangeCode();			//兑换码处理
	private final Logic_Goods logic_Goods = new Logic_Goods();								//道具处理
	private final Logic_Sell logic_Sell = new Logic_Sell();									// 出售处理
	
	private final Logic_Diner logic_Diner = new Logic_Diner();								//发型屋处理
	private final Logic_Tavern logic_Tavern = new Logic_Tavern();							// 酒馆内容处理
	private final Logic_MysteryShop logic_MysteryShop = new Logic_MysteryShop();			// 神秘商店逻辑
	
	private final Logic_Notice logic_Notice = new Logic_Notice();							//公告内容处理
	private final Logic_Sign logic_Sign = new Logic_Sign();									// 签到处理
	private final Logic_Setting logic_Setting = new Logic_Setting();						// 设置处理
	private final Logic_Purchase logic_Purchase = new Logic_Purchase();						// 内购处理
	private final Logic_StartServerReward logic_StartServerReward = new Logic_StartServerReward();	//开服豪礼处理
	private final Logic_LevelupReward logic_LevelupReward = new Logic_LevelupReward();      //等级礼包处理
	private final Logic_Arena logic_Arena = new  Logic_Arena();								//竞技处理
	private final Logic_Illustration logic_Illustration = new Logic_Illustration();			// 图鉴
	private final Logic_PlayerName logic_PlayerName = new Logic_PlayerName();				//名字
	private final Logic_gmtools logic_gmtools = new Logic_gmtools();
	private final Logic_Exchange logic_exchange = new Logic_Exchange();
	private final Logic_Assistant logic_Assistant = new Logic_Assistant();					//助手
	private final Logic_Email logic_Email = new Logic_Email();								// 邮件
	
	private final Logic_Tutorial logic_Tutorial = new Logic_Tutorial();					// 新手引导
	private final Logic_MelaleucaFloor logic_MelaleucaFloor = new Logic_MelaleucaFloor();		// 四季广场
	private final Logic_Quest logic_Quest = new Logic_Quest();									// 任务
	
	private final Logic_TreasureBowl logic_TreasureBowl = new Logic_TreasureBowl();		// 聚宝盆
    private final Logic_Friend logic_Friend = new Logic_Friend();                       // 好友系统
	private final Logic_WolfSmoke logic_WolfSmoke = new Logic_WolfSmoke();              // 狼烟协议
	private final Logic_QinInfo logic_QinInfo = new Logic_QinInfo();                    // 秦info
	private final Logic_MonthCard logic_MonthCard = new Logic_MonthCard();				// 月卡
	private final Logic_FiveStarEvaluateReward logic_fiveStarEvaluateReward = new Logic_FiveStarEvaluateReward();       //五星评价好评领取奖励 
	private final Logic_Marvellous logic_Marvellous = new Logic_Marvellous(); //精彩活动
	private final Logic_FriendCampaign logic_FriendCampaign = new Logic_FriendCampaign(); //兄弟战役
	private final Logic_Illusion logic_Illusion = new Logic_Illusion(); //幻境
	private final Logic_InviteCode logic_InviteCode = new Logic_InviteCode(); //好友邀请
    private final Logic_FriendCampaignRank logic_FriendCampaignRank = new Logic_FriendCampaignRank();//登仙图排名
	private final Logic_Dan logic_Dan = new Logic_Dan();
	/**
	 * Guild, GuildStage and Beast are set up with the controller passed to initialize and have no
	 * separate registration step in this class.
	 */
	private final Logic_Guild logic_Guild = new Logic_Guild();
	private final Logic_GuildStage logic_GuildStage = new Logic_GuildStage();
	private final Logic_Beast logic_Beast = new Logic_Beast();

	/**
	 * The constructor is empty. All wiring beyond module construction happens in initialize and
	 * the two registration overrides.
	 */
	public GameServer()
	{
		
	}
	
	/**
	 * Order matters here. Every module setup and the activity manager run before super.initialize,
	 * so whatever they prepare is in place before the base class continues startup. The
	 * controller, transmitter, connection handler, login-result handler and thread count are only
	 * forwarded.
	 */
	@Override
	public void initialize(Controller controller, Transmitter transmitter,
			ConnectionHandler connectionHandler,
			ManageClientHandler serverLoginResHandler, int executeThreadNum)
	{
		// Modules are set up one after another on the calling thread. An exception from any init
		// stops the sequence, and the base server is then never initialized.
		logic_InitInfo.init();
		logic_AuthTokenServer.init();
		logic_Avatar.init();
		logic_Skill.init();
		logic_Equipment.init();
		logic_Meridian.init();
		logic_Domineer.init();
		logic_Position.init();
		logic_Partner.init();
		logic_Chat.init();
		logic_exchangeCode.init();
		logic_Goods.init();
		logic_Sell.init();
		logic_Diner.init();
		logic_MysteryShop.init();
		logic_Tavern.init();
		logic_Notice.init();
		logic_Sign.init();
		logic_Setting.init();
		logic_Purchase.init();
		logic_StartServerReward.init();
		logic_LevelupReward.init();
		logic_Illustration.init();
		logic_Arena.init();
		logic_PlayerName.init();
		logic_gmtools.init();
		logic_exchange.init();
		logic_Assistant.init();
		logic_Email.init();
		logic_Tutorial.init();
		logic_MelaleucaFloor.init();
		logic_TreasureBowl.init();
        logic_Friend.init();
        logic_Quest.init();
		logic_WolfSmoke.init();
        logic_QinInfo.init();
		logic_MonthCard.init();
		logic_fiveStarEvaluateReward.init();
		logic_Marvellous.init();
		logic_FriendCampaign.init();
		logic_Illusion.init();
		logic_InviteCode.init();
        logic_FriendCampaignRank.init();
		logic_Dan.init();
		// These three calls use the controller parameter directly, while the registration methods
		// below use the inherited controller field.
		logic_Guild.init(controller);
		logic_GuildStage.init(controller);
		logic_Beast.init(controller);
		
		// getInstance returns a shared manager, so a second GameServer calling initialize would
		// run its init again with that server's controller.
		ActivityMgr.getInstance().init(controller);
		super.initialize(controller, transmitter, connectionHandler, serverLoginResHandler, executeThreadNum);
	}
	
	/**
	 * Fills the inherited controller with the message types this server can handle: base types
	 * first, then each module's types in the order listed.
	 */
	@Override
	public void registerProtoBufType()
	{
		super.registerProtoBufType();
		
		// Every module receives the same controller, so all message types go into one registry
		// keyed by message id.
		logic_InitInfo.registerProtoBufType(controller);
		logic_AuthTokenServer.registerProtoBufType(controller);
		logic_Avatar.registerProtoBufType(controller);
		logic_Skill.registerProtoBufType(controller);
		logic_Equipment.registerProtoBufType(controller);
		logic_Meridian.registerProtoBufType(controller);
		logic_Domineer.registerProtoBufType(controller);
		logic_Position.registerProtoBufType(controller);
		logic_Partner.registerProtoBufType(controller);
		logic_Chat.registerProtoBufType(controller);
		logic_exchangeCode.registerProtoBufType(controller);
		logic_Goods.registerProtoBufType(controller);
		logic_Sell.registerProtoBufType(controller);
		logic_Diner.registerProtoBufType(controller);
		logic_Tavern.registerProtoBufType(controller);
		logic_MysteryShop.registerProtoBufType(controller);
		logic_Notice.registerProtoBufType(controller);
		logic_Sign.registerProtoBufType(controller);
		logic_Setting.registerProtoBufType(controller);
		logic_Purchase.registerProtoBufType(controller);
		logic_StartServerReward.registerProtoBufType(controller);
		logic_LevelupReward.registerProtoBufType(controller);
		logic_Illustration.registerProtoBufType(controller);
		logic_Arena.registerProtoBufType(controller);
		logic_PlayerName.registerProtoBufType(controller);
		logic_gmtools.registerProtoBufType(controller);
		logic_exchange.registerProtoBufType(controller);
		logic_Assistant.registerProtoBufType(controller);
		logic_Email.registerProtoBufType(controller);

		logic_Tutorial.registerProtoBufType(controller);
		logic_MelaleucaFloor.registerProtoBufType(controller);
		logic_Quest.registerProtoBufType(controller);
		
		logic_TreasureBowl.registerProtoBufType(controller);
        logic_Friend.registerProtoBufType(controller);
		logic_WolfSmoke.registerProtoBufType(controller);
        logic_QinInfo.registerProtoBufType(controller);
		logic_MonthCard.registerProtoBufType(controller);
		logic_fiveStarEvaluateReward.registerProtoBufType(controller);
		logic_Marvellous.registerProtoBufType(controller);
		logic_FriendCampaign.registerProtoBufType(controller);
		logic_Illusion.registerProtoBufType(controller);
		logic_InviteCode.registerProtoBufType(controller);
        logic_FriendCampaignRank.registerProtoBufType(controller);
		logic_Dan.registerProtoBufType(controller);
	}

	/**
	 * Mirrors registerProtoBufType, adding handlers instead of types for the same modules.
	 * GameController looks up a handler by message id and drops any bound-client message that has
	 * none. A module left out of this method would have its messages ignored even with its types
	 * registered above.
	 */
	@Override
	public void registerMessageHandler()
	{
		super.registerMessageHandler();
		
		logic_InitInfo.registerMessageHandler(controller);
		logic_AuthTokenServer.registerMessageHandler(controller);
		logic_Avatar.registerMessageHandler(controller);
		logic_Skill.registerMessageHandler(controller);
		logic_Equipment.registerMessageHandler(controller);
		logic_Meridian.registerMessageHandler(controller);
		logic_Domineer.registerMessageHandler(controller);
		logic_Position.registerMessageHandler(controller);
		logic_Partner.registerMessageHandler(controller);
		logic_Chat.registerMessageHandler(controller);
		logic_exchangeCode.registerMessageHandler(controller);
		logic_Goods.registerMessageHandler(controller);
		logic_Sell.registerMessageHandler(controller);
		logic_Diner.registerMessageHandler(controller);
		logic_Tavern.registerMessageHandler(controller);
		logic_MysteryShop.registerMessageHandler(controller);
		logic_Notice.registerMessageHandler(controller);
		logic_Sign.registerMessageHandler(controller);
		logic_Setting.registerMessageHandler(controller);
		logic_Purchase.registerMessageHandler(controller);
		logic_StartServerReward.registerMessageHandler(controller);
		logic_LevelupReward.registerMessageHandler(controller);
		logic_Arena.registerMessageHandler(controller);
		logic_Illustration.registerMessageHandler(controller);
		logic_PlayerName.registerMessageHandler(controller);
		logic_gmtools.registerMessageHandler(controller);
		logic_exchange.registerMessageHandler(controller);
		logic_Assistant.registerMessageHandler(controller);
		logic_Email.registerMessageHandler(controller);

		logic_Tutorial.registerMessageHandler(controller);
		logic_MelaleucaFloor.registerMessageHandler(controller);
		logic_Quest.registerMessageHandler(controller);
		
		logic_TreasureBowl.registerMessageHandler(controller);
        logic_Friend.registerMessageHandler(controller);
		logic_WolfSmoke.registerMessageHandler(controller);
        logic_QinInfo.registerMessageHandler(controller);
		logic_MonthCard.registerMessageHandler(controller);
		logic_fiveStarEvaluateReward.registerMessageHandler(controller);
		logic_Marvellous.registerMessageHandler(controller);
		logic_FriendCampaign.registerMessageHandler(controller);
		logic_Illusion.registerMessageHandler(controller);
		logic_InviteCode.registerMessageHandler(controller);
        logic_FriendCampaignRank.registerMessageHandler(controller);
		// A new module has to be added to initialize, registerProtoBufType and this method to be
		// fully wired, as the existing modules are.
		logic_Dan.registerMessageHandler(controller);
	}
}
