package com.jalrevex.corgi.protocol;

/**
 * Ids and result codes for client and game-server messages. Each P_..._REQ id is followed by its
 * P_..._RES at id + 1. Every result code is built as (n << 20) + the RES id, so the low 20 bits
 * name the response it belongs to and n counts 1, 2, 3... within that response. Example:
 * E_GAME_SET_ZONE_STATUS_FAILED = 2293852 = 2 * 1048576 + 196700.
 */
public class ClientProtocols extends Protocols
{
	/**
	 * These three share the low bits 196698 (9633882 - 9 * 1048576), the id just below
	 * P_GAME_CG_SET_ZONE_STATUS_REQ. So they are entries 9, 10 and 11 of that response, not of the
	 * groups after them.
	 */
	public final static int E_GAME_QUERY_DUNGEON_GUIDE_LOAD_STAGE_CONFIG_FAILED  = 9633882;	// 基础配置数据不存在
	public final static int E_GAME_DUNGEON_FUNCTION_NOT_OPEN                     = 10682458;	// 功能未开启
	public final static int E_GAME_SECRET_FUNCTION_NOT_OPEN                      = 11731034;	// 秘境功能未开放
	//---------------------------------------------------------------------------------------------------------------
	// 设置章节状态    P_GAME_CG_SET_ZONE_STATUS_REQ
	public final static int P_GAME_CG_SET_ZONE_STATUS_REQ                        = 196699;	// 客户端请求
	/**
	 * Index 1 is success in every group here: 1245276 - 196700 = 1048576. A new code for this
	 * response takes the next free index, 7 here, so values stay unique.
	 */
	public final static int P_GAME_GC_SET_ZONE_STATUS_RES                        = 196700;	// 返回结果
	public final static int E_GAME_SET_ZONE_STATUS_SUCCESS                       = 1245276;	// 设置成功
	public final static int E_GAME_SET_ZONE_STATUS_FAILED                        = 2293852;	// 设置失败
	public final static int E_GAME_SET_ZONE_STATUS_LOAD_PLAYER_FAILED            = 3342428;	// 玩家数据不存在
	/**
	 * Lines 16 and 17 share the same description text but sit at indexes 4 and 5; only the value
	 * tells them apart.
	 */
	public final static int E_GAME_SET_ZONE_STATUS_LOAD_CAMPAIGN_CONFIG_FAILED   = 4391004;	// 相关配置数据不存在
	public final static int E_GAME_SET_ZONE_STATUS_LOAD_ZONE_CONFIG_FAILED       = 5439580;	// 相关配置数据不存在
	public final static int E_GAME_SET_ZONE_STATUS_SECRET_ZONE_NOT_OPEN_FAILED   = 6488156;	// 秘境功能未开放
	
	// 设置副本状态    P_GAME_CG_SET_DUNGEON_STATUS_REQ
	public final static int P_GAME_CG_SET_DUNGEON_STATUS_REQ                     = 196701;	// 客户端请求
	/**
	 * Same layout as the zone group, moved by 2 because the RES id is 196702, so index 1 is
	 * 1245278.
	 */
	public final static int P_GAME_GC_SET_DUNGEON_STATUS_RES                     = 196702;	// 返回结果
	public final static int E_GAME_SET_DUNGEON_STATUS_SUCCESS                    = 1245278;	// 设置成功
	public final static int E_GAME_SET_DUNGEON_STATUS_FAILED                     = 2293854;	// 设置失败
	public final static int E_GAME_SET_DUNGEON_STATUS_LOAD_PLAYER_FAILED         = 3342430;	// 玩家数据不存在
	public final static int E_GAME_SET_DUNGEON_STATUS_LOAD_CAMPAIGN_CONFIG_FAILED= 4391006;	// 相关配置数据不存在
	public final static int E_GAME_SET_DUNGEON_STATUS_LOAD_DUNGEON_CONFIG_FAILED = 5439582;	// 相关配置数据不存在
	public final static int E_GAME_SET_DUNGEON_STATUS_LOAD_ZONE_CONFIG_FAILED    = 6488158;	// ZoneConfig配置数据不存在
	public final static int E_GAME_SET_DUNGEON_STATUS_SECRET_ZONE_NOT_OPEN_FAILED= 7536734;	// 秘境功能未开放
	/**
	 * 8585310 = 8 * 1048576 + 196702, the highest index in this group.
	 */
	public final static int E_GAME_SET_DUNGEON_STATUS_NOT_HAVE_ZONE_INFO_FAILED  = 8585310;	// 章节信息不存在
	
	// 设置副本对话状态  P_GAME_CG_SET_DUNGEON_DIALOG_STATE_REQ
	public final static int P_GAME_CG_SET_DUNGEON_DIALOG_STATE_REQ                       = 196703;	// 设置副本对话状态请求
	public final static int P_GAME_GC_SET_DUNGEON_DIALOG_STATE_RES                       = 196704;	// 设置副本对话状态返回
	public final static int E_GAME_SET_DUNGEON_DIALOG_STATE_SUCCESS                      = 1245280;	// 设置成功
	public final static int E_GAME_SET_DUNGEON_DIALOG_STATE_FAILED                       = 2293856;	// 设置失败
	public final static int E_GAME_SET_DUNGEON_DIALOG_STATE_LOAD_PLAYER_FAILED           = 3342432;	// 玩家信息不存在
	public final static int E_GAME_SET_DUNGEON_DIALOG_STATE_LOAD_CAMPAIGN_CONFIG_FAILED  = 4391008;	// 相关配置数据不存在
	public final static int E_GAME_SET_DUNGEON_DIALOG_STATE_LOAD_DUNGEON_CONFIG_FAILED   = 5439584;	// 相关配置数据不存在
	public final static int E_GAME_SET_DUNGEON_DIALOG_STATE_LOAD_ZONE_CONFIG_FAILED      = 6488160;	// zoneConfig配置数据不存在
	public final static int E_GAME_SET_DUNGEON_DIALOG_STATE_SECRET_ZONE_NOT_OPEN_FAILED  = 7536736;	// 秘境功能未开放
	public final static int E_GAME_SET_DUNGEON_DIALOG_STATE_NOT_HAVE_ZONE_INFO_FAILED    = 8585312;	// 章节信息不存在
	public final static int E_GAME_SET_DUNGEON_DIALOG_STATE_NOT_HAVE_DUNGEON_INFO_FAILED = 9633888;	// 副本信息不存在
	
	// 重置副本挑战次数  P_GAME_CG_RESET_DUNGEON_COMPLETE_TIMES_REQ
	public final static int P_GAME_CG_RESET_DUNGEON_COMPLETE_TIMES_REQ                   = 196705;	// 重置副本挑战次数请求
	public final static int P_GAME_GC_RESET_DUNGEON_COMPLETE_TIMES_RES                   = 196706;	// 重置副本挑战次数返回
	public final static int E_GAME_RESET_DUNGEON_COMPLETE_TIMES_SUCCESS                  = 1245282;	// 重置成功
	public final static int E_GAME_RESET_DUNGEON_COMPLETE_TIMES_FAILED                   = 2293858;	// 重置失败
	public final static int E_GAME_RESET_DUNGEON_COMPLETE_TIMES_LOAD_PLAYER_FAILD        = 3342434;	// 玩家不存在
	public final static int E_GAME_RESET_DUNGEON_COMPLETE_TIMES_LOAD_DUNGEON_CONFIG_FAILD= 4391010;	// 相关配置数据不存在
	public final static int E_GAME_RESET_DUNGEON_COMPLETE_TIMES_LOAD_CAMPAIGN_CONFIG_FAILD= 5439586;	// 相关配置数据不存在
	public final static int E_GAME_RESET_DUNGEON_COMPLETE_TIMES_LOAD_ZONE_CONFIG_FAILD   = 6488162;	// zoneConfig配置数据不存在
	public final static int E_GAME_RESET_DUNGEON_COMPLETE_TIMES_SECRET_ZONE_NOT_OPEN_FAILD= 7536738;	// 秘境功能未开放
	public final static int E_GAME_RESET_DUNGEON_COMPLETE_TIMES_LOAD_GAME_CONFIG_FAILD   = 8585314;	// 相关配置数据不存在
	public final static int E_GAME_RESET_DUNGEON_COMPLETE_TIMES_NOT_HAVE_DUNGEON_INFO_FAILD= 9633890;	// 副本信息不存在
	public final static int E_GAME_RESET_DUNGEON_COMPLETE_TIMES_STILL_HAVE_ENTER_COUNT_FAILD = 10682466;	// 副本还有挑战次数
	public final static int E_GAME_RESET_DUNGEON_COMPLETE_TIMES_NOT_HAVE_RESET_COUNT_FAILD   = 11731042;	// 副本没有重置次数
	/**
	 * The reset group runs to index 12: 12 * 1048576 + 196706 = 12779618.
	 */
	public final static int E_GAME_RESET_DUNGEON_COMPLETE_TIMES_CONSUME_NOT_ENOUGH_FAILD     = 12779618;	// 消耗不足
	// ============================================挑战系统====================================================================
	/*查询玩家可进入的副本列表  P_GAME_CG_QUERY_DUNGEON_LIST_REQ*/
	public final static int P_GAME_CG_QUERY_DUNGEON_LIST_REQ	= 196707;		//查询玩家副本列表请求
	public final static int P_GAME_GC_QUERY_DUNGEON_LIST_RES 	= 196708;		//查询玩家副本列表返回
	public final static int E_GAME_QUERY_DUNGEON_LIST_SUCCESS   = 1245284;			//查询成功
	public final static int E_GAME_QUERY_DUNGEON_LIST_FAILED_GET_PLAYERNODE_FAILED   = 2293860;			//玩家数据不存在
	public final static int E_GAME_QUERY_DUNGEON_LIST_FAILED_CAMPAIGNCONF_ERROR = 3342436;			//error配置
	
	/********************************************************************副本给奖部分*************************************************************************/
	//EPGC Request Proto  副本给奖部分
	public static final int P_GAME_CG_DUNGEON_GET_REWARD_REQ =					196709;			//get dungeon reward request
	public static final int P_GAME_GC_DUNGEON_GET_REWARD_RES = 					196710;			//get dungeon reward response
	//Valid Protocol  副本给奖部分
	public static final int E_GAME_DUNGEON_GET_REWARD_SUCCESS = 					1245286;			//领取成功
	/**
	 * This group has no plain FAILED code, so index 2 is the player-load failure. Only index 1
	 * keeps the same meaning across groups.
	 */
	public static final int E_GAME_DUNGEON_GET_REWARD_LOAD_PLAYER_FAILD = 		2293862;			//领取奖励失败,玩家数据不存在
	public static final int E_GAME_DUNGEON_GET_REWARD_LOAD_CAMPAIGN_CONFIG_FAILD=3342438;			//领取奖励, CampaignConfig数据表不存在
	public static final int E_GAME_DUNGEON_GET_REWARD_LOAD_ZONE_CONFIG_FAILD=	4391014;			//领取奖励, ZoneConfig数据表不存在
	public static final int E_GAME_DUNGEON_GET_REWARD_SECRET_ZONE_NOT_OPEN_FAILD=5439590;			//领取奖励 ,秘境组功能还没开放
	public static final int E_GAME_DUNGEON_GET_REWARD_LOAD_DIFFICULTY_CONFIG_FAILD=6488166;			//领取奖励 ,DungeonDifficultyConfig数据不存在
	public static final int E_GAME_DUNGEON_GET_REWARD_LOAD_STAR_REWARD_CONDITION_CONFIG_FAILD=7536742;			//领取奖励 ,DungeonStarRewardConditionConfig数据不存在
	public static final int E_GAME_DUNGEON_GET_REWARD_LOAD_STAR_REWARD_CONFIG_FAILD=8585318;			//领取奖励 ,DungeonStarRewardConfig数据不存在
	public static final int E_GAME_DUNGEON_GET_REWARD_LOAD_REWARD_ALREADY_PICKED_FAILD=9633894;			//领取奖励 ,奖励已领取
	public static final int E_GAME_DUNGEON_GET_REWARD_LOAD_STAR_NOT_ENOUGH_FAILD= 10682470;			//领取奖励 ,星数不足
	
	
	// ============================================挑战系统=====================================================================
	//副本连战请求  P_GAME_CG_CONTINUE_COMBAT_REQ
	public final static int P_GAME_CG_CONTINUE_COMBAT_REQ                 		 = 196711;	//副本连战请求
	public final static int P_GAME_GC_CONTINUE_COMBAT_RES                 		 = 196712;	//副本连战返回
	public final static int E_GAME_CONTINUE_COMBAT_SUCCESS                        = 1245288;	//副本连战成功
	public final static int E_GAME_CONTINUE_COMBAT_FAILED_LOAD_PLAYER             = 2293864;	//玩家不存在
	public final static int E_GAME_CONTINUE_COMBAT_FAILED_IS_NOT_COMMON_DUNGEON   = 3342440;	//不是普通副本，不能连战
	public final static int E_GAME_CONTINUE_COMBAT_FAILED_CAMPAIGNCONFIG_ERROR    = 4391016;	//相关配置数据不存在
	public final static int E_GAME_CONTINUE_COMBAT_FAILED_LOAD_DUNGEON_CONFIG_ERROR  = 5439592;	//相关配置数据不存在
	public final static int E_GAME_CONTINUE_COMBAT_FAILED_LOAD_ZONE_CONFIG_ERROR  = 6488168;	//相关配置数据不存在
	public final static int E_GAME_CONTINUE_COMBAT_FAILED_SECRET_ZONE_NOT_OPEN_ERROR= 7536744;	//秘境功能未开放
	public final static int E_GAME_CONTINUE_COMBAT_FAILED_GAMECONFIG_ERROR        = 8585320;	//相关配置数据不存在
	public final static int E_GAME_CONTINUE_COMBAT_FAILED_LEVEL_NOT_MEET          = 9633896;	//等级不满足要求
	public final static int E_GAME_CONTINUE_COMBAT_FAILED_VIPLEVEL_NOT_MEET       = 10682472;	//VIP等级不满足要求
	public final static int E_GAME_CONTINUE_COMBAT_FAILED_DUNGEON_NOT_CLEARANCE   = 11731048;	//副本未通关
	public final static int E_GAME_CONTINUE_COMBAT_FAILED_DUNGEON_EXCEED_MAX_ENTER_TIMES = 12779624;	//超过最大挑战次数
	public final static int E_GAME_CONTINUE_COMBAT_FAILED_COOL_DOWN_NOT_OVER      = 13828200;	//冷却时间未到
	public final static int E_GAME_CONTINUE_COMBAT_FAILED_CONSUMABLE_NOT_ENOUGH   = 14876776;	//连战消耗材料不足
	/**
	 * Index 15 of the continue-combat response: 15925352 - 15 * 1048576 = 196712.
	 */
	public final static int E_GAME_CONTINUE_COMBAT_FAILED_DUNGEON_LEVEL_LEVEL_NOT_MATCH    = 15925352;	//副本等级不匹配
	
	//战斗请求  P_GAME_CG_COMBAT_REQ
	public final static int P_GAME_CG_COMBAT_REQ                    = 196713;	//战斗请求
	public final static int P_GAME_GC_COMBAT_RES                    = 196714;	//战斗返回
	public final static int E_GAME_COMBAT_SUCCESS                         = 1245290;	//战斗成功
	public final static int E_GAME_COMBAT_FAILED                          = 2293866;	//战斗失败
	/**
	 * Lines 110, 117 and 123 carry the same description at indexes 3, 10 and 16; only the value
	 * tells them apart.
	 */
	public final static int E_GAME_COMBAT_FAILED_LOAD_CAMPAIGN_CONFIG_FAILED   = 3342442;	//相关配置数据不存在
	public final static int E_GAME_COMBAT_FAILED_LOAD_DUNGEON_CONFIG_FAILED    = 4391018;	//相关配置数据不存在
	public final static int E_GAME_COMBAT_FAILED_LOAD_ZONE_CONFIG_FAILED       = 5439594;	//相关配置数据不存在
	public final static int E_GAME_COMBAT_FAILED_SECRET_ZONE_NOT_OPEN_FAILD   = 6488170;	//秘境功能未开放
	public final static int E_GAME_COMBAT_FAILED_LOAD_DIFFICULT_CONFIG_FAILED  = 7536746;	//副本难度配置数据不存在
	public final static int E_GAME_COMBAT_FAILED_NOT_HAVE_ZONE_INFO_FAILED     = 8585322;	//没有该章节信息或章节没开启
	public final static int E_GAME_COMBAT_FAILED_GET_PLAYER_FAILED             = 9633898;	//玩家数据不存在
	public final static int E_GAME_COMBAT_ERROR_CAMPAIGNCONFIG_ERROR           = 10682474;	//相关配置数据不存在
	public final static int E_GAME_COMBAT_FAILED_DUNGEON_EXCEED_MAX_ENTER_TIMES= 11731050;	//超过最大挑战次数
	public final static int E_GAME_COMBAT_FAILED_CONSUMABLE_NOT_ENOUGH         = 12779626;	//战斗消耗材料不足
	public final static int E_GAME_COMBAT_FAILED_CREATE_COMBAT_PLAYER_FAILED   = 13828202;	//创建角色对战数据失败
	public final static int E_GAME_COMBAT_FAILED_CREATE_COMBAT_NPCS_FAILED     = 14876778;	//创建npc或boss对战数据失败
	public final static int E_GAME_COMBAT_FAILED_COMPUTE_COMBAT_FAILED         = 15925354;	//计算对战失败
	public final static int E_GAME_COMBAT_FAILED_CAMPAIGNCONFIG_ERROR          = 16973930;	//相关配置数据不存在
	public final static int E_GAME_COMBAT_FAILED_ZONE_STATUS_ERROR             = 18022506;	//章节状态错误
	public final static int E_GAME_COMBAT_FAILED_PLAYER_LEVEL_NOT_MEET         = 19071082;	//等级不满足要求
	public final static int E_GAME_COMBAT_FAILED_NOT_HAVE_AVATAR_ON_POSITION   = 20119658;	//没有角色站在指定位置
	/**
	 * The name has no COMBAT prefix, yet 21168234 - 20 * 1048576 = 196714, so by value this is
	 * index 20 of P_GAME_GC_COMBAT_RES.
	 */
	public final static int E_GAME_SECRET_ZONE_NOT_OPEN_FAILD      			   = 21168234;	//秘境功能未开放
	public final static int E_GAME_COMBAT_FAILED_PRE_DUNGEON_NOT_OPEN             = 22216810;	//前置副本未开启
	/**
	 * Index 22, the largest in the file: 22 * 1048576 + 196714 = 23265386. An int holds indexes up
	 * to 2047 when the RES id is below 1048576; index 2048 would wrap to a negative value.
	 */
	public final static int E_GAME_COMBAT_FAILED_DUNGEON_LEVEL_LEVEL_NOT_MATCH    = 23265386;	//副本等级不匹配
	
	// ============================================挑战系统=====================================================================
	//EPGC ILLUSTRATION 碎片合成部分
	public static final int P_GAME_CG_MERGE_ILLUSTRATION_REQ = 					196715;
	public static final int P_GAME_GC_MERGE_ILLUSTRATION_RES = 					196716;
	
	public static final int E_GAME_MERGE_ILLUSTRATION_SUCCESS=					1245292;//合成成功
	public static final int E_GAME_MERGE_ILLUSTRATION_ERROR_LOAD_PLAYER_FAILED=	2293868;//合成失败 玩家数据不存在 
	public static final int E_GAME_MERGE_ILLUSTRATION_ERROR_INVALID_ID_CONFIG=	3342444;//合成失败 卡片图鉴id不存在
	public static final int E_GAME_MERGE_ILLUSTRATION_FAILED_CONSUMALBLE_NOT_ENOUGH=4391020;//合成失败 材料不足
	/**
	 * The name covers the whole card-picture feature, but its low bits are 196716, so by value it
	 * is index 5 of the merge-illustration group.
	 */
	public static final int E_GAME_CARD_PICTURE_FUNCTION_NOT_OPEN=				5439596;//卡片图鉴功能未开放
	public static final int E_GAME_MERGE_ILLUSTRATION_FAILED_LOAD_CONFIG=		6488172;//卡片图鉴合成问题，读配置表有问题
	public static final int E_GAME_MERGE_ILLUSTRATION_FAILED_COUNT_ERROR=		7536748;//卡片图鉴合成问题，合成消耗数量有误，无法合成
	
	
	//EPGC Level Reward 等级奖励部分
	public static final int P_GAME_CG_GET_LEVELUP_REWARD_REQ = 					196717;
	public static final int P_GAME_GC_GET_LEVELUP_REWARD_RES = 					196718;
	
	public static final int E_GAME_GET_LEVELUP_REWARD_SUCCESS = 				1245294;//领取等级奖励成功
	public static final int E_GAME_GET_LEVELUP_REWARD_FAILED_LOAD_PLAYER=		2293870;//领取等级奖励失败，读取玩家信息失败	
	public static final int E_GAME_GET_LEVELUP_REWARD_FAILED_ALREADY_PICKED_THIS_LEVEL=3342446;//领取等级奖励失败，这级奖励已经领取过了。
	public static final int E_GAME_GET_LEVELUP_REWARD_FAILED_COST_NOT_ENOUGH=	4391022;//领取等级奖励失败，这级奖励需要花费的物品不足
	/**
	 * Index 5 of 196718: 5 * 1048576 + 196718 = 5439598.
	 */
	public static final int E_GAME_GET_LEVELUP_REWARD_FAILED_BIGGER_TAHN_MAXLEVEL=5439598;//领取等级奖励失败，错误的奖励等级值
	
	// 处理异常返回消息
	public static final int P_GC_FC_RETURN_EXCEPTION_CALLBACK = 196719; //处理异常情况返回回调
	
	//---------------------------------------------------------------------------------------------------------
	// 查询竞技场排名 P_GAME_CG_QUERY_ARENA_RANK_REQ
	public static final int P_GAME_CG_QUERY_ARENA_RANK_REQ						= 196720;
	/**
	 * RES is still REQ + 1 after the parity change, 196720 and 196721, and the first code is
	 * 1245297.
	 */
	public static final int P_GAME_GC_QUERY_ARENA_RANK_RES						= 196721;
	
	public static final int E_GAME_QUERY_ARENA_RANK_SUCCESS						= 1245297;	//成功返回
	public static final int E_GAME_QUERY_ARENA_RANK_FAILED_ADD_PLAYER_FAILED	= 2293873;	//玩家添加失败
	public static final int E_GAME_QUERY_ARENA_RANK_ERROR_ARENACONFIG_ERROR		= 3342449;	//配置读取错误
	public static final int E_GAME_QUERY_ARENA_RANK_FAILED_PLAYER_NOT_IN_ARENAGRADE	= 4391025;//玩家不在竞技场等级中
	public final static int E_GAME_QUERY_ARENA_RANK_FAILED_NOT_POSITON_AVATAR		= 5439601;//指定位置上无角色
	
	//竞技场对战 P_GAME_CG_ARENA_COMBAT_REQ
	public static final int P_GAME_CG_ARENA_COMBAT_REQ							= 196722;	//竞技场对战请求
	public static final int P_GAME_GC_ARENA_COMBAT_RES							= 196723;	//竞技场对战返回
	
	public static final int E_GAME_ARENA_COMBAT_SUCCESS							= 1245299;	//对战成功
	/**
	 * Lines 174 and 175 have the same description at indexes 2 and 3; the value alone tells which
	 * side of the fight failed to load.
	 */
	public static final int E_GAME_ARENA_COMBAT_FAILED_PLAYERA_IS_NULL			= 2293875;	//玩家不存在
	public static final int E_GAME_ARENA_COMBAT_FAILED_PLAYERB_IS_NULL			= 3342451;	//玩家不存在
	public static final int E_GAME_ARENA_COMBAT_ERROR_ARENACONFIG_ERROR			= 4391027;	//读取配置错误
	public static final int E_GAME_ARENA_COMBAT_FAILED_SYNC_PLAYER_FAILED		= 5439603;	//同步玩家数据失败
	public static final int E_GAME_ARENA_COMBAT_FAILED_CREATE_COMBAT_PLAYER_FAILED	= 6488179;//创建角色对战数据失败
	public static final int E_GAME_ARENA_COMBAT_FAILED_COMPUTE_COMBAT_FAILED	= 7536755;	//计算对战过程失败
	public static final int E_GAME_ARENA_COMBAT_FAILED_CONSUMABLE_NOT_ENOUGH	= 8585331;	//消耗品不足
	public final static int E_GAME_ARENA_COMBAT_ERROR_SYNC_CONSUME_FAILED		= 9633907;	//消耗品同步出错
	public static final int E_GAME_ARENA_COMBAT_FAILED_PLAYER_LOGIN_AT_OTHER_SERVER= 10682483;//指定的玩家没有登陆到该服务器上
	public static final int E_GAME_ARENA_COMBAT_FAILED_ARENAA_IS_NULL			= 11731059;	//玩家得到的竞技场数据为空！
	public static final int E_GAME_ARENA_COMBAT_FAILED_ROBOT_CONFIG_IS_NULL		= 12779635;	//竞技场机器人配置不存在
	public static final int E_GAME_ARENA_COMBAT_FAILED_ARENA_ROBOT_IS_NULL		= 13828211;	//查找竞技场机器人失败
	public static final int E_GAME_ARENA_COMBAT_FAILED_ARENAB_IS_NULL			= 14876787;	//对手的竞技场数据为空
	public static final int E_GAME_ARENA_COMBAT_FAILED_PLAYERID_WRONG			= 15925363;	//玩家ID错误，对战失败
	/**
	 * The name covers the whole arena feature, but 16973939 - 16 * 1048576 = 196723, so by value
	 * it is index 16 of arena combat.
	 */
	public static final int E_GAME_ARENA_FUNCTION_NOT_OPEN						= 16973939;	//竞技场功能未开放
	/**
	 * Lines 189, 190 and 191 share one meaning at indexes 17, 18 and 19, each with its own value.
	 */
	public static final int E_GAME_ARENA_COMBAT_FAILED_NOT_POSITON_AVATAR		= 18022515;	//指定位置上无角色
	public static final int E_GAME_ARENA_COMBAT_FAILED_NOT_POSITON				= 19071091;	//指定位置上无角色
	public static final int E_GAME_ARENA_COMBAT_FAILED_OT_HAVE_AVATAR_ON_POSITION=20119667;	//没有角色站在指定位置
	
	
	
	//查询玩家竞技场积分  P_GAME_CG_QUERY_GRADE_POINT_REQ
	public final static int P_GAME_CG_QUERY_GRADE_POINT_REQ = 196724;
	public final static int P_GAME_GC_QUERY_GRADE_POINT_RES = 196725;
	
	public final static int E_GAME_QUERY_GRADE_POINT_SUCCESS = 1245301;
	public final static int E_GAME_QUERY_GRADE_POINT_FAILED_GET_PLAYER_FAILED = 2293877;
	public final static int E_GAME_QUERY_GRADE_POINT_ERROR_ARENACONFIG_ERROR = 3342453;
	public final static int E_GAME_QUERY_GRADE_POINT_FAILED_PLAYER_LOGIN_AT_OTHER_SERVER = 4391029;
	/**
	 * Codes in this group have no description; by the layout they are indexes 1 to 5 of 196725.
	 */
	public final static int E_GAME_QUERY_GRADE_POINT_FAILED_PLAYER_NOT_IN_ARENA = 5439605;
	
	//请求 P_GAME_CG_QUERY_RANK_TOPFEW_REQ
	//返回 P_GAME_GC_QUERY_RANK_TOPFEW_RES
	public final static int P_GAME_CG_QUERY_RANK_TOPFEW_REQ = 196726;
	public final static int P_GAME_GC_QUERY_RANK_TOPFEW_RES = 196727;
	//错误码
	public final static int E_GAME_QUERY_RANK_TOPFEW_SUCCESS = 1245303;
	public final static int E_GAME_QUERY_RANK_TOPFEW_ERROR_ARENACONFIG_ERROR = 2293879;
	/**
	 * Index 2 of 196727 is a config error here, not a player failure; meaning by index differs per
	 * group.
	 */
	public final static int E_GAME_QUERY_RANK_TOPFEW_FAILED_PLAYER_NOT_IN_ARENA = 3342455;
	
	//请求 P_GAME_CG_QUERY_ARENA_PLAYERINIFO_REQ
	//返回 P_GAME_GC_QUERY_ARENA_PLAYERINIFO_RES
	public final static int P_GAME_CG_QUERY_ARENA_PLAYERINIFO_REQ = 196728;
	public final static int P_GAME_GC_QUERY_ARENA_PLAYERINIFO_RES = 196729;	
	//错误码
	public final static int E_GAME_QUERY_ARENA_PLAYERINIFO_SUCCESS = 1245305;
	public final static int E_GAME_QUERY_ARENA_PLAYERINIFO_FAILED_GET_PLAYERINFO_FAILED = 2293881;
	public final static int E_GAME_QUERY_ARENA_PLAYERINIFO_FAILED_DATA_ERROR = 3342457;
	/**
	 * The robot-data error sits among the player-info codes as index 4 of 196729.
	 */
	public final static int E_GAME_QUERY_ARENA_ROBOTINIFO_FAILED_DATA_ERROR = 4391033;
	public final static int E_GAME_QUERY_ARENA_PLAYERINIFO_ERROR_ARENACONFIG_ERROR = 5439609;
	//GOODS ============================================================================================================================================================
	//请求 P_GAME_CG_BUY_AND_USE_REQ
	//返回 P_GAME_GC_BUY_AND_USE_RES
	public final static int P_GAME_CG_BUY_AND_USE_REQ = 196730;
	public final static int P_GAME_GC_BUY_AND_USE_RES = 196731;
	
	public final static int E_GAME_BUY_AND_USE_SUCCESS = 1245307;
	public final static int E_GAME_BUY_AND_USE_FAILED = 2293883;
	public final static int E_GAME_BUY_AND_USE_FAILED_GET_PLAYER_FAILED = 3342459;
	public final static int E_GAME_BUY_AND_USE_CONSUMABLE_IS_NOT_ENOUGH = 4391035;
	public final static int E_GAME_BUY_AND_USE_ERROR_GOODCONFIG_ERROR = 5439611;
	public final static int E_GAME_BUY_AND_USE_FAILED_VIPLEVEL_ERROR = 6488187;
	public final static int E_GAME_BUY_AND_USE_ERROR_GOODSTATUSCONFIG_ERROR = 7536763;
	public final static int E_GAME_BUY_AND_USE_FAILED_GOODSTATUS_CLOSED = 8585339;
	public final static int E_GAME_BUY_AND_USE_FAILED_TIME_OUT_OF_RANGE = 9633915;
	public final static int E_GAME_BUY_AND_USE_ERROR_ITEMCONFIG_ERROR = 10682491;
	public final static int E_GAME_BUY_AND_USE_FAILED_EXCEED_BUY_COUNT = 11731067;
	public final static int E_GAME_BUY_AND_USE_FAILED_PLAYERLEVEL_ERROR = 12779643;
	public final static int E_GAME_BUY_AND_USE_FAILED_GOODS_COOLDOWN = 13828219;
	public final static int E_GAME_BUY_AND_USE_FAILED_REFRESH_GOODS = 14876795;
	public final static int E_GAME_BUY_AND_USE_FAILED_GOODSTATUS_NOT_OPEN = 15925371;
	/**
	 * The name covers the whole shop, but 16973947 - 16 * 1048576 = 196731, so by value it is
	 * index 16 of buy-and-use.
	 */
	public final static int E_GAME_GOODS_SHOP_FUNCTION_NOT_OPEN = 16973947;
	/**
	 * Lines 246 and 247 repeat the meaning of 244 and 237 at indexes 17 and 18; each value is
	 * distinct.
	 */
	public final static int E_GAME_BUY_AND_USE_GOODS_FAILED_GOODSTATUS_NOT_OPEN = 18022523;
	public final static int E_GAME_BUY_AND_USE_GOODS_FAILED_GOODSTATUS_CLOSED = 19071099;
	public final static int E_GAME_BUY_AND_USE_FAILED_ITEM_CANNOT_USE = 20119675;
	/**
	 * Index 20 of buy-and-use: 20 * 1048576 + 196731 = 21168251.
	 */
	public final static int E_GAME_BUY_AND_USE_LOAD_CONFIG_FAILED = 21168251;
	
	//请求 P_GAME_CG_CONSUME_ITEM_REQ
	//返回 P_GAME_GC_CONSUME_ITEM_RES
	public final static int P_GAME_CG_CONSUME_ITEM_REQ = 196732;
	public final static int P_GAME_GC_CONSUME_ITEM_RES = 196733;
	
	public final static int E_GAME_CONSUME_ITEM_SUCCESS = 1245309;
	public final static int E_GAME_CONSUME_ITEM_FAILED = 2293885;
	public final static int E_GAME_CONSUME_ITEM_FAILED_GET_PLAYER_FAILED = 3342461;
	public final static int E_GAME_CONSUME_ITEM_ERROR_ITEMCONFIG_ERROR = 4391037;
	/**
	 * Last code in the file, index 5 of 196733: 5 * 1048576 + 196733 = 5439613.
	 */
	public final static int E_GAME_CONSUME_ITEM_FAILED_CONSUMABLE_NOT_ENOUGH = 5439613;
}
