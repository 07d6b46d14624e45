package com.jalrevex.corgi.protocol;

/**
 * Message ids and result codes shared between the client and the game server. Each P_ value is a
 * message id: a CG request is followed by its GC response one higher, as with 196618 and 196619.
 * Each E_ value is that response id plus an index times 0x100000 (1048576), so
 * E_GAME_EQUIP_LEVEL_UP_SUCCESS is 196619 + 1 × 1048576 = 1245195. These are compile-time
 * constants, so Java inlines them into every class that reads them. Changing a value means
 * recompiling all of those classes.
 */
public class ClientProtocols extends Protocols
{
	/**
	 * These codes build on response id 196617: 3342345 = 196617 + 3 × 1048576. Their indexes run
	 * from 3 to 12 without a gap.
	 */
	public final static int E_GAME_EQUIP_BREAKTHOUGHT_FAILED_LOAD_THISEQUIP = 3342345;
	public final static int E_GAME_EQUIP_BREAKTHOUGHT_FAILED_CONSUMABLE_NOT_ENOUGH = 4390921;
	public final static int E_GAME_EQUIP_BREAKTHOUGHT_FAILED_EQUIPMENT_LEVEL_NOT_ENOUGH = 5439497;
	public final static int E_GAME_EQUIP_BREAKTHOUGHT_FAILED_DESTORYGUIDS_WRONG = 6488073;
	public final static int E_GAME_EQUIP_BREAKTHOUGHT_FAILED_DESTROYEQUIPGUIS_IS_EMPTY = 7536649;
	public final static int E_GAME_EQUIP_BREAKTHOUGHT_FAILED_LOAD_DESTROYEQUIP = 8585225;
	/**
	 * Spelled FALIED in this one name. Other code refers to it by that spelling.
	 */
	public final static int E_GAME_EQUIP_BREAKTHOUGHT_FALIED_DESTROYEQUIP_TYPE_INVALID = 9633801;		//!摧毁装备类型无效
	public final static int E_GAME_EQUIP_BREAKTHOUGHT_FAILED_EXCEED_MAX_BREAKTHOUGHLEVEL = 10682377;
	public final static int E_GAME_EQUIP_BREAKTHOUGHT_FAILED_EQUIPMENTCONFIG_ERROR = 11730953;
	public final static int E_GAME_EQUIP_BREAKTHOUGHT_FUNCTION_NOT_OPEN = 12779529;


	//  装备升级
	public final static int P_GAME_CG_EQUIP_LEVEL_UP_REQ = 196618;
	public final static int P_GAME_GC_EQUIP_LEVEL_UP_RES = 196619;
	/**
	 * Index 1 is success, and later codes count up by one in declaration order. A new code for
	 * this group takes the next free index: 9 gives 196619 + 9 × 1048576 = 9633803.
	 */
	public final static int E_GAME_EQUIP_LEVEL_UP_SUCCESS = 1245195;
	public final static int E_GAME_EQUIP_LEVEL_UP_FAILED_LOAD_PLAYER = 2293771;
	public final static int E_GAME_EQUIP_LEVEL_UP_FAILED_CONFIG_ERROR = 3342347;		// 配置表错误
	public final static int E_GAME_EQUIP_LEVEL_UP_FAILED_GUID_ERROR = 4390923;		// 强化的GUID不存在
	public final static int E_GAME_EQUIP_LEVEL_UP_FAILED_IS_MAX_LEVEL = 5439499;		// 已经达到最大强化等级
	public final static int E_GAME_EQUIP_LEVEL_UP_FAILED_VIPLEVEL_INVALID = 6488075;	// VIP等级不足
	public final static int E_GAME_EQUIP_LEVEL_UP_FAILED_COST_NOT_ENOUGH = 7536651;
	public final static int E_GAME_EQUIP_LEVEL_UP_FUNCTION_NOT_OPEN = 8585227;

	// 武将升级
	public final static int P_GAME_CG_AVATAR_LEVEL_UP_REQ = 196620;
	public final static int P_GAME_GC_AVATAR_LEVEL_UP_RES = 196621;
	public final static int E_GAME_AVATAR_LEVEL_UP_SUCCESS = 1245197;
	public final static int E_GAME_AVATAR_LEVEL_UP_FAILED_LOAD_PLAYER = 2293773;
	public final static int E_GAME_AVATAR_LEVEL_UP_FAILED_LOAD_EQUIPMENT = 3342349;			// 被消耗的装备不存在
	public final static int E_GAME_AVATAR_LEVEL_UP_FAILED_CONFIG_ERROR = 4390925;
	public final static int E_GAME_AVATAR_LEVEL_UP_FAILED_COST_NOT_ENOUGH = 5439501;
	public final static int E_GAME_AVATAR_LEVEL_UP_FAILED_IS_MAX_LEVEL = 6488077;			// 已经到达最大强化等级，无法再强化
	public final static int E_GAME_AVATAR_LEVEL_UP_FAILED_EQUIPLEVEL_CANNOT_BIGGER_THAN_PLAYERLEVEL = 7536653;		// 武将等级不可以大于玩家等级
	public final static int E_GAME_AVATAR_LEVEL_UP_FAILED_VIPLEVEL_INVALID = 8585229;
	/**
	 * Index 9. The level cap here is the lower of the configured maximum and the player's level,
	 * per the comment's wording.
	 */
	public final static int E_GAME_AVATAR_LEVEL_UP_FAILED_EQUIPLEVEL_ADD_FIVE_BIGGER_THAN_MAXLEVEL = 9633805;	// 玩家点击加5级时，如果达到限度则不可以加指定级数，并且加的等级不可以大于玩家等级
	public final static int E_GAME_AVATAR_LEVEL_UP_FUNCTIONN_NOT_OPEN = 10682381;

	//  武将突破
	public final static int P_GAME_CG_AVATAR_BREAKTHOUGHT_REQ = 196622;
	public final static int P_GAME_GC_AVATAR_BREAKTHOUGHT_RES = 196623;
	public final static int E_GAME_AVATAR_BREAKTHOUGHT_SUCCESS = 1245199;
	public final static int E_GAME_AVATAR_BREAKTHOUGHT_FAILED_GET_PLAYERNODE_FAILED = 2293775;
	public final static int E_GAME_AVATAR_BREAKTHOUGHT_FAILED_AVATAR_GUID_WRONG = 3342351;
	public final static int E_GAME_AVATAR_BREAKTHOUGHT_FAILED_DESTORYGUIDS_WRONG = 4390927;
	public final static int E_GAME_AVATAR_BREAKTHOUGHT_FAILED_AVATARCONFIG_ERROR = 5439503;
	public final static int E_GAME_AVATAR_BREAKTHOUGHT_FAILED_SAME_CARD_NOT_ENOUGH = 6488079;		// 同卡牌张数不足
	public final static int E_GAME_AVATAR_BREAKTHOUGHT_FAILED_BREAKTHOUGHT_QUALITY_FAIL = 7536655;	// 突破消耗的卡牌品质不符合要求
	public final static int E_GAME_AVATAR_BREAKTHOUGHT_FAILED_CONSUMABLE_NOT_ENOUGH = 8585231;
	public final static int E_GAME_AVATAR_BREAKTHOUGHT_FAILED_EXCEED_MAX_BREAKTHOUGHLEVEL = 9633807;
	public final static int E_GAME_AVATAR_BREAKTHOUGHT_FAILED_DESTORY_COUNT_NOT_MEET = 10682383;
	public final static int E_GAME_AVATAR_BREAKTHOUGHT_FAILED_PLAYER_LEVEL_NOT_ENOUGH = 11730959;	//玩家等级不足
	public final static int E_GAME_AVATAR_BREAKTHOUGHT_FUNCTION_NOT_OPEN = 12779535;

	/**
	 * The domineer change and save groups have no header comment. They follow the same pairing:
	 * request 196624 and response 196625, then request 196626 and response 196627.
	 */
	public final static int P_GAME_CG_CHANGE_DOMINEER_REQ = 196624;
	public final static int P_GAME_GC_CHANGE_DOMINEER_RES = 196625;
	public final static int E_GAME_CHANGE_DOMINEER_SUCCESS = 1245201;
	public final static int E_GAME_CHANGE_DOMINEER_FAILED_LOAD_PLAYER = 2293777;
	public final static int E_GAME_CHANGE_DOMINEER_FAILED_PLAYER_LEVEL_NOT_ENOUGH = 3342353;		//! 玩家等级不足
	public final static int E_GAME_CHANGE_DOMINEER_FAILED_AVATAR_NOT_EXISTS = 4390929;		// 洗炼卡牌不存在
	public final static int E_GAME_CHANGE_DOMINEER_FAILED_DOMINEERCONFIG_ERROR = 5439505;
	public final static int E_GAME_CHANGE_DOMINEER_FAILED_RESULT_NOT_SAVE = 6488081;	// 原有的属性未保存
	public final static int E_GAME_CHANGE_DOMINEER_FAILED_AVATAR_BREAKTHROUGH_LEVEL_NOT_ENOUGH = 7536657;  	// 突破等级不足
	public final static int E_GAME_CHANGE_DOMINEER_FAILED_DESTROY_AVATAR_ERROR = 8585233;	// 消耗卡牌数量不足
	public final static int E_GAME_CHANGE_DOMINEER_FAILED_AVATARCONFIG_ERROR = 9633809;
	public final static int E_GAME_CHANGE_DOMINEER_FAILED_CONSUMABLE_IS_NOT_ENOUGH = 10682385;
	/**
	 * This constant belongs to the change group (196625 + 11 × 1048576) even though its name
	 * leaves out CHANGE. It applies when the change request is refused.
	 */
	public final static int E_GAME_DOMINEER_FUNCTION_NOT_OPEN = 11730961;
	/**
	 * Added after the function-not-open code, so it takes index 12, not a place next to the other
	 * avatar errors.
	 */
	public final static int E_GAME_CHANGE_DOMINEER_FAILED_AVATAR_IN_POSITION = 12779537;

	public final static int P_GAME_CG_SAVE_DOMINEER_REQ = 196626;
	public final static int P_GAME_GC_SAVE_DOMINEER_RES = 196627;
	public final static int E_GAME_SAVE_DOMINEER_SUCCESS = 1245203;
	public final static int E_GAME_SAVE_DOMINEER_FAILED_LOAD_PLAYER = 2293779;
	public final static int E_GAME_SAVE_DOMINEER_FAILED_AVATAR_NOT_EXISTS = 3342355;
	public final static int E_GAME_SAVE_DOMINEER_FAILED_DOMINEERCONFIG_ERROR = 4390931;
	public final static int E_GAME_SAVE_DOMINEER_FAILED_AVATARCONFIG_ERROR = 5439507;
	public final static int E_GAME_SAVE_DOMINEER_FAILED_VIP_NOT_ENOUGH = 6488083; //!VIP等级不足
	public final static int E_GAME_SAVE_DOMINEER_FAILED_NOT_RESULT_SAVE = 7536659;	// 原有属性为进行过保存

	//经脉随机
	public final static int P_GAME_CG_CHANGE_MEIRIDIAN_REQ = 196628;
	public final static int P_GAME_GC_CHANGE_MEIRIDIAN_RES = 196629;
	public final static int E_GAME_CHANGE_MEIRIDIAN_SUCCESS = 1245205;
	public final static int E_GAME_CHANGE_MEIRIDIAN_FAILED_LOAD_PLAYER = 2293781;
	public final static int E_GAME_CHANGE_MEIRIDIAN_FAILED_LOAD_AVATAR = 3342357;
	public final static int E_GAME_CHANGE_MEIRIDIAN_FAILED_CONFIG_ERROR = 4390933;
	public final static int E_GAME_CHANGE_MEIRIDIAN_FAILED_QUALITYLEVEL_WRONG = 5439509;
	public final static int E_GAME_CHANGE_MEIRIDIAN_FAILED_MERIDIANID_WRONG = 6488085;
	public final static int E_GAME_CHANGE_MEIRIDIAN_FAILED_AVATARLEVEL_WRONG = 7536661;
	public final static int E_GAME_CHANGE_MEIRIDIAN_FAILED_COST_NOT_ENOUGH = 8585237;
	public final static int E_GAME_CHANGE_MEIRIDIAN_FAILED_MERIDIAN_NOT_OPEN = 9633813;//经脉未开放
	public final static int E_GAME_CHANGE_MEIRIDIAN_FAILED_CHANGE_COST_NOT_ENOUGH = 10682389;//重置经脉时，水晶不足
	public final static int E_GAME_MEIRIDIAN_FUNCTION_NOT_OPEN = 11730965;
	/**
	 * Index 12 comes after the function-not-open code at 11, so the declaration order here
	 * reflects when each code was added, not the order checks run in.
	 */
	public final static int E_GAME_CHANGE_MEIRIDIAN_FAILED_PREMERIDIAN_NOT_OPEN = 12779541;
	
	//经脉保存
	public final static int P_GAME_CG_SAVE_MERIDIAN_REQ = 196630;
	public final static int P_GAME_GC_SAVE_MERIDIAN_RES = 196631;
	public final static int E_GAME_SAVE_MERIDIAN_SUCCESS = 1245207;
	public final static int E_GAME_SAVE_MERIDIAN_FAILED_LOAD_PLAYER = 2293783;
	public final static int E_GAME_SAVE_MEIRIDIAN_FAILED_LOAD_AVATAR = 3342359;
	/**
	 * The save group mixes MERIDIAN and MEIRIDIAN spellings in its names. Lookups must use the
	 * names exactly as declared.
	 */
	public final static int E_GAME_SAVE_MEIRIDIAN_FAILED_MERIDIANID_WRONG = 4390935;//没找到对应的经脉解锁
	public final static int E_GAME_SAVE_MEIRIDIAN_FAILED_CONFIG_ERROR = 5439511;//配置表中没有找到相应 内容
	public final static int E_GAME_SAVE_MEIRIDIAN_FAILED_NO_MERIDIAN_IN_AVATAR = 6488087;//此武将没用经脉
	public final static int E_GAME_SAVE_MEIRIDIAN_FAILED_NO_UNSAVEBUFF = 7536663;//此武将没有未存储的buff

	//设置主将
	public final static int P_GAME_CG_SET_MASTER_POSITION_REQ = 196632;
	public final static int P_GAME_GC_SET_MASTER_POSITION_RES = 196633;
	public final static int E_GAME_SET_MASTER_POSITION_SUCCESS = 1245209;
	public final static int E_GAME_SET_MASTER_POSITION_FAILED_LOAD_PLAYER = 2293785;
	public final static int E_GAME_SET_MASTER_POSITION_POSITIONID_ERROR = 3342361;
	public final static int E_GAME_SET_MASTER_POSITION_POSITION_NOT_HAVE_AVATAR = 4390937;
	
	//布阵
	public final static int P_GAME_CG_EM_BATTLE_REQ = 196634;
	public final static int P_GAME_GC_EM_BATTLE_RES = 196635;
	public final static int E_GAME_EM_BATTLE_SUCCESS = 1245211;
	public final static int E_GAME_EM_BATTLE_FAILED_LOAD_PLAYER = 2293787;
	public final static int E_GAME_EM_BATTLE_FAILED_POSITIONID_ERROR = 3342363;
	public final static int E_GAME_EM_BATTLE_FAILED_LOCATION_ERROR = 4390939;

	//装备部位穿戴置换
	public final static int P_GAME_CG_CHANGE_LOCATION_REQ = 196636;
	public final static int P_GAME_GC_CHANGE_LOCATION_RES = 196637;
	public final static int E_GAME_CHANGE_LOCATION_SUCCESS = 1245213;
	public final static int E_GAME_CHANGE_LOCATION_FAILED_LOAD_PLAYER = 2293789;
	public final static int E_GAME_CHANGE_LOCATION_FAILED_POSITIONID_ERROR = 3342365;
	public final static int E_GAME_CHANGE_LOCATION_FAILED_GUID_ERROR = 4390941;
	public final static int E_GAME_CHANGE_LOCATION_FAILED_AVATAR_IS_ON_POSITION = 5439517;
	public final static int E_GAME_CHANGE_LOCATION_FAILED_LOCATIONID_ERROR = 6488093;
	public final static int E_GAME_CHANGE_LOCATION_FAILED_EQUIPMENTCONFIG_ERROR = 7536669;
	public final static int E_GAME_CHANGE_LOCATION_FAILED_RESOURCEID_ERROR = 8585245;
	public final static int E_GAME_CHANGE_LOCATION_FAILED_EQUIPMENT_ALREADY_EQUIP = 9633821;
	public final static int E_GAME_CHANGE_LOCATION_FAILED_SKILLCONFIG_ERROR = 10682397;
	public final static int E_GAME_CHANGE_LOCATION_FAILED_SKILL_ALREADY_EQUIP = 11730973;
	public final static int E_GAME_CHANGE_LOCATION_FAILED_SKILL_ALREADY_MAX = 12779549;
	public final static int E_GAME_CHANGE_LOCATION_FAILED_LOCATION_ERROR = 13828125;
	public final static int E_GAME_CHANGE_LOCATION_FAILED_DANCONFIG_ERROR = 14876701;
	public final static int E_GAME_CHANGE_LOCATION_FAILED_DAN_ALREADY_EQUIP = 15925277;
	public final static int E_GAME_CHANGE_LOCATION_FAILED_BEAST_ALREADY_EQUIP = 16973853;
	/**
	 * Index 17 is the highest in use: 196637 + 17 × 1048576 = 18022429. Codes from different
	 * groups cannot collide while every response id stays below 0x100000, because the low 20 bits
	 * hold the response id and the bits above hold the index. An int fits indexes up to 2047
	 * before the sum passes 2147483647.
	 */
	public final static int E_GAME_CHANGE_LOCATION_FAILED_BEAST_ALREADY_MAX = 18022429;

	//开启位置
	public final static int P_GAME_CG_OPEN_POSITION_REQ = 196638;
	public final static int P_GAME_GC_OPEN_POSITION_RES = 196639;
	public final static int E_GAME_OPEN_POSITION_SUCCESS = 1245215;
	public final static int E_GAME_OPEN_POSITION_FAILED_LOAD_PLAYER = 2293791;
	public final static int E_GAME_OPEN_POSITION_FAILED_POSITION_ALREADY_OPEN = 3342367;
	public final static int E_GAME_OPEN_POSITION_FAILED_POSITIONCONFIG_ERROR = 4390943;
	public final static int E_GAME_OPEN_POSITION_FAILED_VIP_NOT_ENOUGH = 5439519;
	public final static int E_GAME_OPEN_POSITION_FAILED_LEVEL_NOT_ENOUGH = 6488095;//等级不足，不能开位置
	public final static int E_GAME_OPEN_POSITION_FAILED_CHANGE_COST_NOT_ENOUGH = 7536671;

	//查询登陆时需要展示的部位列表
	public final static int P_GAME_CG_QUERY_POSITION_LIST_REQ = 196640;
	public final static int P_GAME_GC_QUERY_POSITION_LIST_RES = 196641;
	public final static int E_GAME_QUERY_POSITION_LIST_SUCCESS = 1245217;
	public final static int E_GAME_QUERY_POSITION_LIST_FAILED_LOAD_PLAYER = 2293793;
	public final static int E_GAME_QUERY_POSITION_LIST_FAILED_POSITIONCONFIG_ERROR = 3342369;

	// 查询伙伴
	public final static int P_GAME_CG_QUERY_PARTNER_REQ = 196642;
	public final static int P_GAME_GC_QUERY_PARTNER_RES = 196643;
	public final static int E_GAME_QUERY_PARTNER_SUCCESS = 1245219;
	/**
	 * In the partner groups, index 2 is a general failure, not a player-load failure as in most
	 * other groups. The player-info load error moves to index 4 for query and index 3 for open and
	 * setup.
	 */
	public final static int E_GAME_QUERY_PARTNER_FAILED = 2293795;
	public final static int E_GAME_QUERY_PARTNER_LOAD_CONFIG_FAILED = 3342371;
	public final static int E_GAME_QUERY_PARTNER_LOAD_PLAYERINFO_FAILED = 4390947;
	public final static int E_GAME_QUERY_PARTNER_PLAYER_LEVEL_NOT_ENOUGH_FAILED = 5439523;
	public final static int E_GAME_QUERY_PARTNER_VIP_LEVEL_NOT_ENOUGH_FAILED = 6488099;

	// 开启伙伴
	public final static int P_GAME_CG_PARTNER_OPEN_REQ = 196644;
	public final static int P_GAME_GC_PARTNER_OPEN_RES = 196645;
	public final static int E_GAME_PARTNER_OPEN_SUCCESS = 1245221;
	public final static int E_GAME_PARTNER_OPEN_FAILED = 2293797;
	public final static int E_GAME_PARTNER_OPEN_LOAD_PLAYERINFO_FAILED = 3342373;
	public final static int E_GAME_PARTNER_OPEN_LOAD_CONFIG_FAILED = 4390949;
	public final static int E_GAME_PARTNER_OPEN_PLAYER_LEVEL_NOT_ENOUGH_FAILED = 5439525;
	public final static int E_GAME_PARTNER_OPEN_VIP_LEVEL_NOT_ENOUGH_FAILED = 6488101;
	public final static int E_GAME_PARTNER_OPEN_CONFIG_NOT_OPEN_FAILED = 7536677;
	public final static int E_GAME_PARTNER_OPEN_PLAYER_NOT_OPEN_FAILED = 8585253;
	public final static int E_GAME_PARTNER_OPEN_CONSUME_NOT_ENOUGH_FAILED = 9633829;
	public final static int E_GAME_PARTNER_OPEN_FUNCTION_NOT_OPEN = 10682405;

	// 设置伙伴
	public final static int P_GAME_CG_PARTNER_SETUP_REQ = 196646;
	public final static int P_GAME_GC_PARTNER_SETUP_RES = 196647;
	public final static int E_GAME_PARTNER_SETUP_SUCCESS = 1245223;
	public final static int E_GAME_PARTNER_SETUP_FAILED = 2293799;
	public final static int E_GAME_PARTNER_SETUP_LOAD_PLAYERINFO_FAILED = 3342375;
	public final static int E_GAME_PARTNER_SETUP_LOAD_AVATARINFO_FAILED = 4390951;
	public final static int E_GAME_PARTNER_SETUP_LOAD_CONFIG_FAILED = 5439527;
	public final static int E_GAME_PARTNER_SETUP_CONFIG_NOT_OPEN_FAILED = 6488103;
	public final static int E_GAME_PARTNER_SETUP_PLAYER_NOT_OPEN_FAILED = 7536679;
	public final static int E_GAME_PARTNER_SETUP_AVATAR_ALREADY_SETUP_FAILED = 8585255;

	// 聊天
	public final static int P_GAME_CG_CHAT_REQ = 196648;
	public final static int P_GAME_GC_CHAT_RES = 196649;
	public final static int E_GAME_CHAT_SUCCESS = 1245225;
	public final static int E_GAME_CHAT_FAILED_LOAD_SENDER = 2293801;
	public final static int E_GAME_CHAT_FAILED_LOAD_RECEIVER = 3342377;
	public final static int E_GAME_CHAT_ERROR_CHAT_TYPE_INVALID = 4390953;
	/**
	 * Indexes 5, 6, 7 and 14 in the chat group are success outcomes, so index 1 is not the only
	 * success here. Code that only tests for E_GAME_CHAT_SUCCESS will treat these as failures.
	 */
	public final static int E_GAME_CHAT_SUCCESS_PRIVATE_SUCCESS_RECEIVER_NOT_ONLINE = 5439529;
	public final static int E_GAME_CHAT_SUCCESS_PRIVATE_SUCCESS = 6488105;
	public final static int E_GAME_CHAT_SUCCESS_WORLD_SUCCESS = 7536681;
	public final static int E_GAME_CHAT_FAILED_CONSUMABLE_NOT_ENOUGH = 8585257;
	public final static int E_GAME_CHAT_FAILED_INTERNET_EXCEPTION= 9633833;
	public final static int E_GAME_CHAT_FAILED_PRIVATE_IN_GAGINGTIME= 10682409; //禁言状态下发送私聊消息
	public final static int E_GAME_CHAT_FAILED_PRIVATE_ALREADY_GAGED= 11730985; //已经被禁言时接收到禁言消息
	public final static int E_GAME_CHAT_FAILED_PRIVATE_ALREADY_GAGED_BY_GM= 12779561;// 被GM禁言状态下，发送私聊消息
	public final static int E_GAME_CHAT_FAILED_WORLD_FAILED_LEVEL_OR_VIP_TOO_LOW= 13828137;// 世界消息等级VIP不满足
	public final static int E_GAME_CHAT_SUCCESS_GUILD_SUCCESS = 14876713;
	public final static int E_GAME_CHAT_FUNCTION_NOT_OPEN = 15925289;
	public final static int E_GAME_CHAT_FAILED_NOT_IN_GUILD = 16973865;
	public final static int E_GAME_CHAT_FAILED_MSG_LENGTH_TOO_LONG= 18022441;

	//查询需要展示的聊天信息
	public final static int P_GAME_CG_QUERY_CHATMESSAGE_REQ = 196650;
	public final static int P_GAME_GC_QUERY_CHATMESSAGE_RES = 196651;
	public final static int E_GAME_QUERY_CHATMESSAGE_SUCCESS = 1245227;
	public final static int E_GAME_QUERY_CHATMESSAGE_FAILED = 2293803;

	//关闭显示的聊天信息
	public final static int P_GAME_CG_CLOSE_CHATMESSAGE_REQ = 196652;
	public final static int P_GAME_GC_CLOSE_CHATMESSAGE_RES = 196653;
	public final static int E_GAME_CLOSE_CHATMESSAGE_SUCCESS = 1245229;
	/**
	 * In this group index 2 reports a missing player, and the general failure comes after it at
	 * index 3.
	 */
	public final static int E_GAME_CLOSE_CHATMESSAGE_PLAYAERISNULL = 2293805;
	public final static int E_GAME_CLOSE_CHATMESSAGE_FAILED = 3342381;

	//服务器主动发送不同协议给客户端
	public final static int P_GAME_GC_SYNC_WORLD_AND_FLOW_MESSAGE = 196654;
	/**
	 * Built from the push id the same way: 196654 + 1048576.
	 */
	public final static int E_GAME_SYNC_WORLD_AND_FLOW_MESSAGE_SUCCESS = 1245230;

	//兑换码
	public final static int P_GAME_CG_EXCHANGECODE_REQ  = 196655;
	public final static int P_GAME_GC_EXCHANGECODE_RES  = 196656;
	public final static int E_GAME_EXCHANGECODE_SUCCESS = 1245232;
	public final static int E_GAME_EXCHANGECODE_CONNECT_DATABASE_FAILED = 2293808;
	public final static int E_GAME_EXCHANGECODE_LOAD_PLAYER_FAILED = 3342384;
	public final static int E_GAME_EXCHANGECODE_FAILED_LOAD_CONFIG = 4390960;
	public final static int E_GAME_EXCHANGECODE_ERROR_FORMAT = 5439536;
	public final static int E_GAME_EXCHANGECODE_ERROR_CODE = 6488112;
}
