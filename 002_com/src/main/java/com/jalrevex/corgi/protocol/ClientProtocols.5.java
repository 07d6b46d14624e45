package com.jalrevex.corgi.protocol;

/**
 * Message IDs and result codes for the client/game-server protocol. Each response ID is its
 * request ID plus one (0x300B3 to 0x300B4, and so on up to 0x300E5 to 0x300E6). Result codes are
 * built on the response ID, never the request ID. New IDs must stay below 0x100000. Past that they
 * spill into the index bits, and the codes of two messages can collide.
 */
public class ClientProtocols extends Protocols
{
	/**
	 * These four codes use the literal 0x300B0 as their base rather than a named constant, so they
	 * would not follow if that ID were renumbered. For example, 7<<20 | 0x300B0 gives 0x7300B0.
	 */
	public static final int E_GAME_INVITE_FRIEND_INVITED_FRIEND_NUM_MAX_FAILED = 		7<<20 | 0x300B0;
	public static final int E_GAME_INVITE_FRIEND_ALREADY_BE_FRIEND_FAILED = 			8<<20 | 0x300B0;
	public static final int E_GAME_INVITE_FRIEND_CAN_NOT_INVITE_SELF_FAILED = 		9<<20 | 0x300B0;
	public static final int E_GAME_INVITE_FRIEND_ALREADY_INVITE_FAILED = 				10<<20 | 0x300B0;
	//GC  只下发客户端 玩家 被邀请玩家
	public static final int P_GAME_GC_RECEIVE_INVITE_FRIEND_RES	=		 			0x300B1;
	/**
	 * 0x300B1 and 0x300B2 are pushed from server to client with no CG request before them. They
	 * fall outside the request-plus-one pairing and have no result codes of their own.
	 */
	public static final int P_GAME_GC_RECEIVE_REFUSE_FRIEND_RES	=		 			0x300B2;
	
	//接受邀请
	public static final int P_GAME_CG_ANSWER_FRIEND_REQ	=		 					0x300B3;
	public static final int P_GAME_GC_ANSWER_FRIEND_RES	=		 					0x300B4;
	/**
	 * Result codes pack two fields into one int: the response message ID in the low 20 bits and a
	 * per-message result index from bit 20 upward. Here 1<<20 is 0x100000, and OR-ing 0x300B4
	 * gives 0x1300B4. Because << binds tighter than |, no parentheses are needed. A receiver
	 * recovers the ID with code & 0xFFFFF and the index with code >>> 20. Indexes must stay below
	 * 2048, because 2048<<20 sets bit 31 and the code turns negative.
	 */
	public static final int E_GAME_ANSWER_FRIEND_SUCCESS							= 1<<20 | P_GAME_GC_ANSWER_FRIEND_RES;
	public static final int E_GAME_ANSWER_FRIEND_FAILED								= 2<<20 | P_GAME_GC_ANSWER_FRIEND_RES;
	
	//加载配置表
	public static final int E_GAME_ANSWER_FRIEND_FAILED_LOAD_CONFIG		= 			3<<20 | P_GAME_GC_ANSWER_FRIEND_RES;

	public static final int E_GAME_ANSWER_FRIEND_LOAD_PLAYER_FAILED		= 			4<<20 | P_GAME_GC_ANSWER_FRIEND_RES;

	//邀请者
	public static final int E_GAME_ANSWER_FRIEND_LOAD_INVITOR_PLAYER_FAILED		= 	5<<20 | P_GAME_GC_ANSWER_FRIEND_RES;

	public static final int E_GAME_ANSWER_FRIEND_PLAYER_FRIEDN_NUM_MAX_FAILED		= 6<<20 | P_GAME_GC_ANSWER_FRIEND_RES;

	public static final int E_GAME_ANSWER_FRIEND_INVITOR_FRIEDN_NUM_MAX_FAILED		= 7<<20 | P_GAME_GC_ANSWER_FRIEND_RES;
	/**
	 * This is a success-type outcome for a refusal, at index 8, separate from
	 * E_GAME_ANSWER_FRIEND_SUCCESS at index 1. Anything that checks only for index 1 would treat a
	 * handled refusal as a failure.
	 */
	public static final int E_GAME_ANSWER_FRIEND_SUCCESS_REFUSE						= 8<<20 | P_GAME_GC_ANSWER_FRIEND_RES;
	public static final int E_GAME_ANSWER_FRIEND_ALREADY_AGREE_FAILED				= 9<<20 | P_GAME_GC_ANSWER_FRIEND_RES;

	public static final int E_GAME_ANSWER_FRIEND_ALREADY_REFUSE_FAILED				= 10<<20 | P_GAME_GC_ANSWER_FRIEND_RES;
	/**
	 * 11<<20 | 0x300B4 gives 0xB300B4. All answer-friend codes share one base, so every index
	 * within this group must be unique. Reusing an index would give two names the same value.
	 */
	public static final int E_GAME_ANSWER_FRIEND_ALREADY_BE_FRIEND_FAILED			= 11<<20 | P_GAME_GC_ANSWER_FRIEND_RES;
	/**
	 * Like 0x300B1 and 0x300B2, this is a GC-only message with no request ID and no result codes.
	 * Its ID sits between the answer pair and the remove pair, so neither of those pairs can move
	 * into 0x300B5.
	 */
	public static final int P_GAME_GC_ADD_FRIEND_RES	=		 					0x300B5;
	
	//删除好友
	public static final int P_GAME_CG_REMOVE_FRIEND_REQ	=		 					0x300B6;
	public static final int P_GAME_GC_REMOVE_FRIEND_RES	=		 					0x300B7;
	public static final int E_GAME_REMOVE_FRIEND_SUCCESS							= 1<<20 | P_GAME_GC_REMOVE_FRIEND_RES;
	public static final int E_GAME_REMOVE_FRIEND_FAILED								= 2<<20 | P_GAME_GC_REMOVE_FRIEND_RES;
	//加载配置表
	public static final int E_GAME_REMOVE_FRIEND_FAILED_LOAD_CONFIG		= 			3<<20 | P_GAME_GC_REMOVE_FRIEND_RES;
	
	//加载自身玩家
	public static final int E_GAME_REMOVE_FRIEND_LOAD_PLAYER_FAILED		= 			4<<20 | P_GAME_GC_REMOVE_FRIEND_RES;
	public static final int E_GAME_REMOVE_FRIEND_LOAD_REMOVER_FAILED	= 			5<<20 | P_GAME_GC_REMOVE_FRIEND_RES;
	//不是好友
	public static final int E_GAME_REMOVE_FRIEND_NOT_FRIEND_FAILED		= 			6<<20 | P_GAME_GC_REMOVE_FRIEND_RES;
	/**
	 * This is a GC-only ID with no request and no result codes. It is distinct from
	 * P_GAME_GC_REMOVE_FRIEND_RES (0x300B7), which carries the remove results.
	 */
	public static final int P_GAME_GC_DEL_FRIEND_RES	=		 					0x300B8;

	
	//模糊查询同名朋友
	public static final int P_GAME_CG_QUERY_PLAYER_NAME_REQ	=		 					0x300B9;
	public static final int P_GAME_GC_QUERY_PLAYER_NAME_RES	=		 					0x300BA;
	public static final int E_GAME_QUERY_PLAYER_NAME_SUCCESS								= 1<<20 | P_GAME_GC_QUERY_PLAYER_NAME_RES;
	public static final int E_GAME_QUERY_PLAYER_NAME_FAILED									= 2<<20 | P_GAME_GC_QUERY_PLAYER_NAME_RES;
	public static final int E_GAME_QUERY_PLAYER_NAME_FAILED_NO_FIND_MATCH					= 3<<20 | P_GAME_GC_QUERY_PLAYER_NAME_RES;
	
	
	//查询图鉴
	public static final int P_GAME_CG_QUERY_ILLUSTRATION_REQ	=		 					0x300BB;
	public static final int P_GAME_GC_QUERY_ILLUSTRATION_RES	=		 					0x300BC;
	public static final int E_GAME_QUERY_ILLUSTRATION_SUCCESS								= 1<<20 | P_GAME_GC_QUERY_ILLUSTRATION_RES;
	public static final int E_GAME_QUERY_ILLUSTRATION_ERROR_LOAD_PLAYER_FAILED	=			2<<20 | P_GAME_GC_QUERY_ILLUSTRATION_RES;
	
	
	//领取激活码
	public static final int P_GAME_CG_SETTING_EXCHANGE_REWARD_REQ	=		 			0x300BD;
	public static final int P_GAME_GC_SETTING_EXCHANGE_REWARD_RES	=					0x300BE;
	public static final int E_GAME_SETTING_EXCHANGE_REWARD_SUCCESS								= 1<<20 | P_GAME_GC_SETTING_EXCHANGE_REWARD_RES;			//成功
	public static final int E_GAME_SETTING_EXCHANGE_REWARD_FAILED_LOAD_PLAYER					= 2<<20 | P_GAME_GC_SETTING_EXCHANGE_REWARD_RES;			//失败
	/**
	 * The three database errors differ only by index (3, 4 and 5). The number is the only thing
	 * that tells them apart on the wire.
	 */
	public static final int E_GAME_SETTING_EXCHANGE_REWARD_FAILED_DB_ERROR1						= 3<<20 | P_GAME_GC_SETTING_EXCHANGE_REWARD_RES;			//数据库错误1
	public static final int E_GAME_SETTING_EXCHANGE_REWARD_FAILED_DB_ERROR2						= 4<<20 | P_GAME_GC_SETTING_EXCHANGE_REWARD_RES;			//数据库错误2
	public static final int E_GAME_SETTING_EXCHANGE_REWARD_FAILED_DB_ERROR3						= 5<<20 | P_GAME_GC_SETTING_EXCHANGE_REWARD_RES;			//数据库错误3
	public static final int E_GAME_SETTING_EXCHANGE_REWARD_FAILED_NOT_VALID_REWARD_SET_ID		= 6<<20 | P_GAME_GC_SETTING_EXCHANGE_REWARD_RES;			//不存在的礼包
	public static final int E_GAME_SETTING_EXCHANGE_REWARD_FAILED_ALREADY_USED					= 7<<20 | P_GAME_GC_SETTING_EXCHANGE_REWARD_RES;			//已经兑换为使用，不能再次兑换
	public static final int E_GAME_SETTING_EXCHANGE_REWARD_FAILED_NOT_VALID_KEY					= 8<<20 | P_GAME_GC_SETTING_EXCHANGE_REWARD_RES;			//不是有效的兑换码
	public static final int E_GAME_SETTING_EXCHANGE_REWARD_FAILED_UNKNOWN						= 9<<20 | P_GAME_GC_SETTING_EXCHANGE_REWARD_RES;			//未知原因
	public static final int E_GAME_SETTING_EXCHANGE_REWARD_FAILED_CAN_NOT_GET_THIS_TYPE_EXCHANGE= 10<<20 | P_GAME_GC_SETTING_EXCHANGE_REWARD_RES;			//不能兑换改类型的礼包
	public static final int E_GAME_SETTING_EXCHANGE_REWARD_FAILED_PLAYER_ALREADY_ACTIVITY		= 11<<20 | P_GAME_GC_SETTING_EXCHANGE_REWARD_RES;			//玩家已经绑定过 同批 次 兑换码
	public static final int E_GAME_SETTING_EXCHANGE_REWARD_FAILED_NOT_OPEN						= 12<<20 | P_GAME_GC_SETTING_EXCHANGE_REWARD_RES;			//没有开启

	public static final int P_GAME_CG_PURCHASE_REQ								=		 	0x300BF;
	public static final int P_GAME_GC_PURCHASE_RES								=			0x300C0;

	public static final int E_GAME_PURCHASE_SUCCESS										= 1<<20 | P_GAME_GC_PURCHASE_RES;	//成功
	public static final int E_GAME_PURCHASE_FAILED										= 2<<20 | P_GAME_GC_PURCHASE_RES;	//失败
	public static final int E_GAME_PURCHASE_NO_SUCH_GOODS								= 3<<20 | P_GAME_GC_PURCHASE_RES;	//没有该商品
	public static final int E_GAME_PURCHASE_ALREADY_PROCESSED							= 4<<20 | P_GAME_GC_PURCHASE_RES;	//已经处理
	public static final int E_GAME_PURCHASE_FAILED_DATABASE_FAILED						= 5<<20 | P_GAME_GC_PURCHASE_RES;	//数据库失败
	public static final int E_GAME_PURCHASE_FAILED_CLOSED								= 6<<20 | P_GAME_GC_PURCHASE_RES;	//结束
	/**
	 * Worked decode: 7<<20 | 0x300C0 gives 0x7300C0. Then 0x7300C0 & 0xFFFFF is 0x300C0, the
	 * purchase response, and 0x7300C0 >>> 20 is 7.
	 */
	public static final int E_GAME_PURCHASE_FAILED_GET_PLAYER_FAILED					= 7<<20 | P_GAME_GC_PURCHASE_RES;	//获取玩家失败
	public static final int E_GAME_PURCHASE_ERROR_APPLEGOODCONFIG_ERROR					= 8<<20 | P_GAME_GC_PURCHASE_RES;	//商品配置错误
	public static final int E_GAME_PURCHASE_FUNCTION_NOT_OPEN							= 9<<20 | P_GAME_GC_PURCHASE_RES;	//没有开启
	/**
	 * This is a second success-type code, at index 10, for the month-card case. A caller that
	 * tests only E_GAME_PURCHASE_SUCCESS would miss it.
	 */
	public static final int E_GAME_PURCHASE_MONTH_CARD_SUCCESS							= 10<<20 | P_GAME_GC_PURCHASE_RES;	//购买成功
	
	/**
	 * 注册推送成功协议
	 */
	public static final int P_GAME_CG_SEND_NOTIFICATION_TOKEN_REQ					= 0x300C1;
	public static final int P_GAME_GC_SEND_NOTIFICATION_TOKEN_RES					= 0x300C2;

	/**
	 * Only index 1 is defined for this response.
	 */
	public static final int E_GAME_SEND_NOTIFICATION_TOKEN_SUCCESS									= 1<<20 | P_GAME_GC_SEND_NOTIFICATION_TOKEN_RES;//成功

	/**
	 * 等级打点礼包领取
	 */
	public static final int P_GAME_CG_LEVELREWARD_GET_REWARDS_REQ					= 0x300C3;
	public static final int P_GAME_GC_LEVELREWARD_GET_REWARDS_RES					= 0x300C4;
	public static final int E_GAME_LEVELREWARD_GET_REWARDS_SUCCESS									= 1<<20 | P_GAME_GC_LEVELREWARD_GET_REWARDS_RES;   //成功
	public static final int E_GAME_LEVELREWARD_GET_REWARDS_FAILED									= 2<<20 | P_GAME_GC_LEVELREWARD_GET_REWARDS_RES;   //失败
	public static final int E_GAME_LEVELREWARD_GET_REWARDS_FAILED_ACTIVITY_NULL_FAILED				= 3<<20 | P_GAME_GC_LEVELREWARD_GET_REWARDS_RES;		//活动不存在
	public static final int E_GAME_LEVELREWARD_GET_REWARDS_FAILED_ACTIVITY_START_FAILED				= 4<<20 | P_GAME_GC_LEVELREWARD_GET_REWARDS_RES;	//活动未开始
	public static final int E_GAME_LEVELREWARD_GET_REWARDS_FAILED_GET_PLAYER_FAILED					= 5<<20 | P_GAME_GC_LEVELREWARD_GET_REWARDS_RES;		//获取玩家失败
	public static final int E_GAME_LEVELREWARD_GET_REWARDS_ERROR_LEVELREWARD_CONFIG_ERROR			= 6<<20 | P_GAME_GC_LEVELREWARD_GET_REWARDS_RES;		//配置错误
	public static final int E_GAME_LEVELREWARD_GET_REWARDS_FAILED_LEVELR_FAILED						= 7<<20 | P_GAME_GC_LEVELREWARD_GET_REWARDS_RES;		//不满足领取等级
	public static final int E_GAME_LEVELREWARD_GET_REWARDS_FAILED_ALREADY_GET						= 8<<20 | P_GAME_GC_LEVELREWARD_GET_REWARDS_RES;		//已领取满足等级奖励
	public static final int E_GAME_LEVELREWARD_FUNCTION_NOT_OPEN									= 9<<20 | P_GAME_GC_LEVELREWARD_GET_REWARDS_RES;		//功能未开启
	
	/**
	 * 查询等级礼包信息
	 */
	public static final int P_GAME_CG_QUERY_LEVELREWARD_REQ					= 0x300C5;
	public static final int P_GAME_GC_QUERY_LEVELREWARD_RES					= 0x300C6;
	public static final int E_GAME_QUERY_LEVELREWARD_SUCCESS									= 1<<20 | P_GAME_GC_QUERY_LEVELREWARD_RES;   //成功
	public static final int E_GAME_QUERY_LEVELREWARD_FAILED									= 2<<20 | P_GAME_GC_QUERY_LEVELREWARD_RES;   //失败
	public static final int E_GAME_QUERY_LEVELREWARD_FAILED_GET_PLAYER_FAILED				= 3<<20 | P_GAME_GC_QUERY_LEVELREWARD_RES;		//获取玩家失败
	public static final int E_GAME_QUERY_LEVELREWARD_ERROR_LEVELREWARD_CONFIG_ERROR			= 4<<20 | P_GAME_GC_QUERY_LEVELREWARD_RES;	//配置错误
	public static final int E_GAME_QUERY_LEVELREWARD_FAILED_ACTIVITY_NULL_FAILED			= 5<<20 | P_GAME_GC_QUERY_LEVELREWARD_RES;		//活动不存在
	public static final int E_GAME_QUERY_LEVELREWARD_FAILED_ACTIVITY_START_FAILED			= 6<<20 | P_GAME_GC_QUERY_LEVELREWARD_RES;		//活动未开始
	
	/**
	 * 查询物品兑换列表
	 */
	public static final int P_GAME_CG_QUERY_EXCHANGE_LIST_REQ					= 0x300C7;
	public static final int P_GAME_GC_QUERY_EXCHANGE_LIST_RES					= 0x300C8;
	public static final int E_GAME_QUERY_EXCHANGE_LIST_SUCCESS									= 1<<20 | P_GAME_GC_QUERY_EXCHANGE_LIST_RES;   //成功
	/**
	 * Indexes count separately for each response ID. Index 2 here is 0x2300C8 and index 2 for the
	 * exchange response is 0x2300CA, so equal indexes in different groups never clash.
	 */
	public static final int E_GAME_QUERY_EXCHANGE_LIST_FAILED_GET_PLAYER_FAILED				= 2<<20 | P_GAME_GC_QUERY_EXCHANGE_LIST_RES;	
	public static final int E_GAME_QUERY_EXCHANGE_LIST_ERROR_EXCHANGE_CONFIG_ERROR			= 3<<20 | P_GAME_GC_QUERY_EXCHANGE_LIST_RES;	
	
	/**
	 * 兑换物品请求
	 */
	public static final int P_GAME_CG_EXCHANGE_REQ								= 0x300C9;
	public static final int P_GAME_GC_EXCHANGE_RES								= 0x300CA;
	public static final int E_GAME_EXCHANGE_SUCCESS										= 1<<20 | P_GAME_GC_EXCHANGE_RES;   //成功
	public static final int E_GAME_EXCHANGE_FAILED_GET_PLAYER_FAILED					= 2<<20 | P_GAME_GC_EXCHANGE_RES;	 
	public static final int E_GAME_EXCHANGE_ERROR_EXCHANGE_CONFIG_ERROR					= 3<<20 | P_GAME_GC_EXCHANGE_RES;
	public static final int E_GAME_EXCHANGE_FAILED_COSTS_NOT_MEEET_REQUIREMENT			= 4<<20 | P_GAME_GC_EXCHANGE_RES;
	public static final int E_GAME_EXCHANGE_FAILED_CONSUMABLE_NOT_ENOUGH				= 5<<20 | P_GAME_GC_EXCHANGE_RES;
	public static final int E_GAME_EXCHANGE_FAILED_EXTEND_MAX_EXCHANGE_COUNT			= 6<<20 | P_GAME_GC_EXCHANGE_RES;
	public static final int E_GAME_EXCHANGE_FAILED_AVATAR_NOT_EXISTS					= 7<<20 | P_GAME_GC_EXCHANGE_RES;
	public static final int E_GAME_EXCHANGE_FAILED_EQUIP_NOT_EXISTS						= 8<<20 | P_GAME_GC_EXCHANGE_RES;
	public static final int E_GAME_EXCHANGE_FAILED_VIPLEVEL_NOT_MEET					= 9<<20 | P_GAME_GC_EXCHANGE_RES;
	public static final int E_GAME_EXCHANGE_FAILED_PLAYERLEVEL_NOT_MEET					= 10<<20 | P_GAME_GC_EXCHANGE_RES;
	public static final int E_GAME_EXCHANGE_FAILED_EXCHANGE_NOT_OPEN					= 11<<20 | P_GAME_GC_EXCHANGE_RES;
	public static final int E_GAME_EXCHANGE_FAILED_EXCHANGE_ALREADY_CLOSED				= 12<<20 | P_GAME_GC_EXCHANGE_RES;
	public static final int E_GAME_EXCHANGE_FAILED_EXCHANGE_OUT_OF_TIME					= 13<<20 | P_GAME_GC_EXCHANGE_RES;
	public static final int E_GAME_EXCHANGE_FUNCTION_NOT_OPEN							= 14<<20 | P_GAME_GC_EXCHANGE_RES;
	
	
	/**
	 * Index 15 is a separate value from E_GAME_EXCHANGE_FUNCTION_NOT_OPEN at index 14. The two
	 * never compare equal, so a handler has to test for the one it is actually sent.
	 */
	public static final int E_GAME_EXCHANGE_NOT_OPEN									= 15<<20 | P_GAME_GC_EXCHANGE_RES;
	/**
	 * 查询任务信息
	 */
	public static final int P_GAME_CG_QUERY_QUESTINFO_REQ						= 0x300CB;
	public static final int P_GAME_GC_QUERY_QUESTINFO_RES						= 0x300CC;
	/**
	 * In this group index 1 means the function is not open and success is index 2. A client
	 * therefore cannot assume index 1 means success for every message; compare against the named
	 * constants instead.
	 */
	public static final int E_GAME_QUEST_FUNCTION_NOT_OPEN						= 1<<20 | P_GAME_GC_QUERY_QUESTINFO_RES;
	public static final int E_GAME_QUERY_QUESTINFO_SUCCESS						= 2<<20 | P_GAME_GC_QUERY_QUESTINFO_RES;
	public static final int E_GAME_QUERY_QUESTINFO_FAILED_LOAD_PLAYER			= 3<<20 | P_GAME_GC_QUERY_QUESTINFO_RES;

	/**
	 * 领取任务奖励
	 */
	public static final int P_GAME_CG_PICK_QUEST_REWARD_REQ						= 0x300CD;
	public static final int P_GAME_GC_PICK_QUEST_REWARD_RES						= 0x300CE;
	public static final int E_GAME_PICK_QUEST_REWARD_SUCCESS					= 1<<20 | P_GAME_GC_PICK_QUEST_REWARD_RES;
	public static final int E_GAME_PICK_QUEST_REWARD_FAILED_LOAD_PLAYER			= 2<<20 | P_GAME_GC_PICK_QUEST_REWARD_RES;
	public static final int E_GAME_PICK_QUEST_REWARD_FAILED_LOAD_QUEST			= 3<<20 | P_GAME_GC_PICK_QUEST_REWARD_RES;
	public static final int E_GAME_PICK_QUEST_REWARD_FAILED_PHASE_ERROR			= 4<<20 | P_GAME_GC_PICK_QUEST_REWARD_RES;
	public static final int E_GAME_PICK_QUEST_REWARD_FAILED_CONFIG_ERROR		= 5<<20 | P_GAME_GC_PICK_QUEST_REWARD_RES;

	/**
	 * 通用月卡礼包信息查询
	 */
	public static final int P_GAME_CG_MONTHCARD_QUERY_REQ							= 0x300CF;
	public static final int P_GAME_GC_MONTHCARD_QUERY_RES							= 0x300D0;
	public static final int E_GAME_MONTHCARD_QUERY_SUCCESS							= 1<<20 | P_GAME_GC_MONTHCARD_QUERY_RES;
	public static final int E_GAME_MONTHCARD_QUERY_FAILED_LOAD_PLAYER				= 2<<20 | P_GAME_GC_MONTHCARD_QUERY_RES;
	public static final int E_GAME_MONTHCARD_QUERY_FAILED_CONFIG_ERROR				= 3<<20 | P_GAME_GC_MONTHCARD_QUERY_RES;
	public static final int E_GAME_MONTHCARD_QUERY_FUNCTION_NOT_OPEN				= 4<<20 | P_GAME_GC_MONTHCARD_QUERY_RES;


	/**
	 * 通用月卡礼包领取
	 */
	public static final int P_GAME_CG_MONTHCARD_PICK_REWARD_REQ							= 0x300D1;
	public static final int P_GAME_GC_MONTHCARD_PICK_REWARD_RES							= 0x300D2;
	public static final int E_GAME_MONTHCARD_PICK_REWARD_SUCCESS						= 1<<20 | P_GAME_GC_MONTHCARD_PICK_REWARD_RES;
	public static final int E_GAME_MONTHCARD_PICK_FUNCTION_NOT_OPEN						= 2<<20 | P_GAME_GC_MONTHCARD_PICK_REWARD_RES;
	public static final int E_GAME_MONTHCARD_PICK_REWARD_FAILED_LOAD_PLAYER				= 3<<20 | P_GAME_GC_MONTHCARD_PICK_REWARD_RES;
	public static final int E_GAME_MONTHCARD_PICK_REWARD_FAILED_CONFIG_ERROR			= 4<<20 | P_GAME_GC_MONTHCARD_PICK_REWARD_RES;
	public static final int E_GAME_MONTHCARD_PICK_REWARD_FAILED_PARAMATAR				= 5<<20 | P_GAME_GC_MONTHCARD_PICK_REWARD_RES;
	public static final int E_GAME_MONTHCARD_PICK_REWARD_FAILED_NO_THIS_CARD			= 6<<20 | P_GAME_GC_MONTHCARD_PICK_REWARD_RES;
	public static final int E_GAME_MONTHCARD_PICK_REWARD_FAILED_YOU_NOT_BUY_THIS_CARD	= 7<<20 | P_GAME_GC_MONTHCARD_PICK_REWARD_RES;
	public static final int E_GAME_MONTHCARD_PICK_REWARD_FAILED_TENTIMESREWARD			= 8<<20 | P_GAME_GC_MONTHCARD_PICK_REWARD_RES;
	public static final int E_GAME_MONTHCARD_PICK_REWARD_FAILED_TENTIMEBEFORE_REWARD	= 9<<20 | P_GAME_GC_MONTHCARD_PICK_REWARD_RES;
	public static final int E_GAME_MONTHCARD_PICK_REWARD_FAILED_BUYFREWARD				= 10<<20 | P_GAME_GC_MONTHCARD_PICK_REWARD_RES;
	public static final int E_GAME_MONTHCARD_PICK_REWARD_FAILED_BUYSREWARD				= 11<<20 | P_GAME_GC_MONTHCARD_PICK_REWARD_RES;
	public static final int E_GAME_MONTHCARD_PICK_REWARD_FAILED_DAILYFREWARD			= 12<<20 | P_GAME_GC_MONTHCARD_PICK_REWARD_RES;
	public static final int E_GAME_MONTHCARD_PICK_REWARD_FAILED_ONEBYONEREWARD			= 13<<20 | P_GAME_GC_MONTHCARD_PICK_REWARD_RES;

	/**
	 * 查询天阶周积分信息
	 */
	public static final int P_GAME_CG_QUERY_MELALEUCA_FLOOR_WEEK_REWARD_INFO_REQ	= 0x300D3;
	public static final int P_GAME_GC_QUERY_MELALEUCA_FLOOR_WEEK_REWARD_INFO_RES	= 0x300D4;
	public static final int E_GAME_QUERY_MELALEUCA_FLOOR_WEEK_REWARD_INFO_SUCCESS			= 1<<20 | P_GAME_GC_QUERY_MELALEUCA_FLOOR_WEEK_REWARD_INFO_RES;
	public static final int E_GAME_QUERY_MELALEUCA_FLOOR_WEEK_REWARD_INFO_FAILED			= 2<<20 | P_GAME_GC_QUERY_MELALEUCA_FLOOR_WEEK_REWARD_INFO_RES;
	public static final int E_GAME_QUERY_MELALEUCA_FLOOR_WEEK_REWARD_INFO_FAILED_LOAD_PLAYER= 3<<20 | P_GAME_GC_QUERY_MELALEUCA_FLOOR_WEEK_REWARD_INFO_RES;

	/**
	 * 加入极地之战
	 */
	public static final int P_GAME_CG_JOIN_WOLF_SMOKE_REQ						= 0x300D5;
	public static final int P_GAME_GC_JOIN_WOLF_SMOKE_RES						= 0x300D6;
	/**
	 * The wolf-smoke groups each restart at index 1 on their own response ID. Related failures,
	 * such as a player not having joined, get a different index in each group: 5 for join, 4 for
	 * reset, 5 for combat, 4 for query.
	 */
	public static final int E_GAME_JOIN_WOLF_SMOKE_SUCCESS						= 1<<20 | P_GAME_GC_JOIN_WOLF_SMOKE_RES;
	public static final int E_GAME_JOIN_WOLF_SMOKE_FAILED_LOAD_PLAYER			= 2<<20 | P_GAME_GC_JOIN_WOLF_SMOKE_RES;
	public static final int E_GAME_JOIN_WOLF_SMOKE_FAILED_CONFIG_ERROR			= 3<<20 | P_GAME_GC_JOIN_WOLF_SMOKE_RES;
	public static final int E_GAME_JOIN_WOLF_SMOKE_FAILED_POSITION_ERROR		= 4<<20 | P_GAME_GC_JOIN_WOLF_SMOKE_RES;
	public static final int E_GAME_JOIN_WOLF_SMOKE_ALREADY_JOIN					= 5<<20 | P_GAME_GC_JOIN_WOLF_SMOKE_RES;
	public static final int E_GAME_JOIN_WOLF_SMOKE_FAILED_LOAD_ENEMYPLAYER		= 6<<20 | P_GAME_GC_JOIN_WOLF_SMOKE_RES;
	public static final int E_GAME_JOIN_WOLF_SMOKE_FAILED_NOT_HAVA_AVATAR		= 7<<20 | P_GAME_GC_JOIN_WOLF_SMOKE_RES;

	/**
	 * 查询极地之战对手
	 */
	public static final int P_GAME_CG_QUERY_WOLF_SMOKE_ENEMY_REQ					= 0x300D7;
	public static final int P_GAME_GC_QUERY_WOLF_SMOKE_ENEMY_RES					= 0x300D8;
	public static final int E_GAME_QUERY_WOLF_SMOKE_ENEMY_SUCCESS						= 1<<20 | P_GAME_GC_QUERY_WOLF_SMOKE_ENEMY_RES;
	public static final int E_GAME_QUERY_WOLF_SMOKE_ENEMY_FAILED						= 2<<20 | P_GAME_GC_QUERY_WOLF_SMOKE_ENEMY_RES;

	/**
	 * 查询极地之战阵地信息
	 */
	public static final int P_GAME_CG_QUERY_WOLF_SMOKE_POSITION_REQ					= 0x300D9;
	public static final int P_GAME_GC_QUERY_WOLF_SMOKE_POSITION_RES					= 0x300DA;
	public static final int E_GAME_QUERY_WOLF_SMOKE_POSITION_SUCCESS						= 1<<20 | P_GAME_GC_QUERY_WOLF_SMOKE_POSITION_RES;
	public static final int E_GAME_QUERY_WOLF_SMOKE_POSITION_FAILED							= 2<<20 | P_GAME_GC_QUERY_WOLF_SMOKE_POSITION_RES;

	/**
	 * 重置极地之战对手
	 */
	public static final int P_GAME_CG_RESET_WOLF_SMOKE_REQ						= 0x300DB;
	public static final int P_GAME_GC_RESET_WOLF_SMOKE_RES						= 0x300DC;
	public static final int E_GAME_RESET_WOLF_SMOKE_SUCCESS						= 1<<20 | P_GAME_GC_RESET_WOLF_SMOKE_RES;
	public static final int E_GAME_RESET_WOLF_SMOKE_FAILED_LOAD_PLAYER			= 2<<20 | P_GAME_GC_RESET_WOLF_SMOKE_RES;
	public static final int E_GAME_RESET_WOLF_SMOKE_FAILED_CONFIG_ERROR			= 3<<20 | P_GAME_GC_RESET_WOLF_SMOKE_RES;
	public static final int E_GAME_RESET_WOLF_SMOKE_NOT_JOIN					= 4<<20 | P_GAME_GC_RESET_WOLF_SMOKE_RES;
	public static final int E_GAME_RESET_WOLF_SMOKE_TIMES_NOT_JOIN				= 5<<20 | P_GAME_GC_RESET_WOLF_SMOKE_RES;

	/**
	 * 极地SOS 功能战斗
	 */
	public static final int P_GAME_CG_COMBAT_WOLF_SMOKE_REQ						= 0x300DD;
	public static final int P_GAME_GC_COMBAT_WOLF_SMOKE_RES						= 0x300DE;
	public static final int E_GAME_COMBAT_WOLF_SMOKE_SUCCESS						= 1<<20 | P_GAME_GC_COMBAT_WOLF_SMOKE_RES;
	public static final int E_GAME_COMBAT_WOLF_SMOKE_FAILED						= 2<<20 | P_GAME_GC_COMBAT_WOLF_SMOKE_RES;
	public static final int E_GAME_COMBAT_WOLF_SMOKE_FAILED_LOAD_PLAYER			= 3<<20 | P_GAME_GC_COMBAT_WOLF_SMOKE_RES;
	public static final int E_GAME_COMBAT_WOLF_SMOKE_FAILED_CONFIG_ERROR			= 4<<20 | P_GAME_GC_COMBAT_WOLF_SMOKE_RES;
	public static final int E_GAME_COMBAT_WOLF_SMOKE_NOT_JOIN					= 5<<20 | P_GAME_GC_COMBAT_WOLF_SMOKE_RES;
	public static final int E_GAME_COMBAT_WOLF_SMOKE_FAILD_ADD_ADDITION			= 6<<20 | P_GAME_GC_COMBAT_WOLF_SMOKE_RES;
	public static final int E_GAME_COMBAT_WOLF_SMOKE_FAILD_LOAD_COMBAT			= 7<<20 | P_GAME_GC_COMBAT_WOLF_SMOKE_RES;
	public static final int E_GAME_COMBAT_WOLF_SMOKE_FAILD_LOAD_ENEMYCOMBAT1	= 8<<20 | P_GAME_GC_COMBAT_WOLF_SMOKE_RES;
	public static final int E_GAME_COMBAT_WOLF_SMOKE_FAILD_LOAD_ENEMYCOMBAT2	= 9<<20 | P_GAME_GC_COMBAT_WOLF_SMOKE_RES;
	public static final int E_GAME_COMBAT_WOLF_SMOKE_ERROR_BAD_BATTLE_RECORD_COUNT	= 10<<20 | P_GAME_GC_COMBAT_WOLF_SMOKE_RES;
	public static final int E_GAME_COMBAT_WOLF_SMOKE_ERROR_BAD_TEAM_RECORD		= 11<<20 | P_GAME_GC_COMBAT_WOLF_SMOKE_RES;
	public static final int E_GAME_COMBAT_WOLF_SMOKE_ERROR_POSITION				= 12<<20 | P_GAME_GC_COMBAT_WOLF_SMOKE_RES;

	/**
	 * 查询极地之战
	 */
	public static final int P_GAME_CG_QUERY_WOLF_SMOKE_REQ						= 0x300DF;
	public static final int P_GAME_GC_QUERY_WOLF_SMOKE_RES						= 0x300E0;
	public static final int E_GAME_QUERY_WOLF_SMOKE_SUCCESS						= 1<<20 | P_GAME_GC_QUERY_WOLF_SMOKE_RES;
	public static final int E_GAME_QUERY_WOLF_SMOKE_FAILED_LOAD_PLAYER			= 2<<20 | P_GAME_GC_QUERY_WOLF_SMOKE_RES;
	public static final int E_GAME_QUERY_WOLF_SMOKE_FAILED_CONFIG_ERROR			= 3<<20 | P_GAME_GC_QUERY_WOLF_SMOKE_RES;
	public static final int E_GAME_QUERY_WOLF_SMOKE_NOT_JOIN			= 		4<<20 | P_GAME_GC_QUERY_WOLF_SMOKE_RES;
	public static final int E_GAME_QUERY_WOLF_SMOKE_FUNCTION_NOT_OPEN  =		5<<20 | P_GAME_GC_QUERY_WOLF_SMOKE_RES;
	public static final int E_GAME_QUERY_WOLF_SMOKE_AREA_OPEN_TIME  =		6<<20 | P_GAME_GC_QUERY_WOLF_SMOKE_RES;
	public static final int E_GAME_QUERY_WOLF_SMOKE_CTEATE_ACCOUNT_TIME =		7<<20 | P_GAME_GC_QUERY_WOLF_SMOKE_RES;


	/**
	 * 查询极地之战功勋商店
	 */
	public static final int P_GAME_CG_QUERY_WOLF_SMOKE_SHOP_REQ				= 0x300E1;
	public static final int P_GAME_GC_QUERY_WOLF_SMOKE_SHOP_RES				= 0x300E2;
	public static final int E_GAME_QUERY_WOLF_SMOKE_SHOP_SUCCESS							= 1<<20 | P_GAME_GC_QUERY_WOLF_SMOKE_SHOP_RES;
	public static final int E_GAME_QUERY_WOLF_SMOKE_SHOP_FAILED_LOAD_PLAYER					= 2<<20 | P_GAME_GC_QUERY_WOLF_SMOKE_SHOP_RES;
	public static final int E_GAME_QUERY_WOLF_SMOKE_SHOP_FAILED_CONFIG_ERROR					= 3<<20 | P_GAME_GC_QUERY_WOLF_SMOKE_SHOP_RES;
	public static final int E_GAME_QUERY_WOLF_SMOKE_SHOP_NOT_JOIN				= 4<<20 | P_GAME_GC_QUERY_WOLF_SMOKE_SHOP_RES;


	/**
	 * 刷新极地之战功勋商店
	 */
	public static final int P_GAME_CG_REFRESH_WOLF_SMOKE_SHOP_REQ				= 0x300E3;
	public static final int P_GAME_GC_REFRESH_WOLF_SMOKE_SHOP_RES				= 0x300E4;
	public static final int E_GAME_REFRESH_WOLF_SMOKE_SHOP_SUCCESS							= 1<<20 | P_GAME_GC_REFRESH_WOLF_SMOKE_SHOP_RES;
	public static final int E_GAME_REFRESH_WOLF_SMOKE_SHOP_FAILED_LOAD_PLAYER					= 2<<20 | P_GAME_GC_REFRESH_WOLF_SMOKE_SHOP_RES;
	public static final int E_GAME_REFRESH_WOLF_SMOKE_SHOP_FAILED_CONFIG_ERROR					= 3<<20 | P_GAME_GC_REFRESH_WOLF_SMOKE_SHOP_RES;
	public static final int E_GAME_REFRESH_WOLF_SMOKE_SHOP_NOT_JOIN				= 4<<20 | P_GAME_GC_REFRESH_WOLF_SMOKE_SHOP_RES;
	public static final int E_GAME_REFRESH_WOLF_SMOKE_SHOP_GOODS_WRONG			= 5<<20 | P_GAME_GC_REFRESH_WOLF_SMOKE_SHOP_RES;
	public static final int E_GAME_REFRESH_WOLF_SMOKE_SHOP_MEDALS_NOT_ENOUGH	= 6<<20 | P_GAME_GC_REFRESH_WOLF_SMOKE_SHOP_RES;


	/**
	 * 购买极地之战功勋商店
	 */
	public static final int P_GAME_CG_BUY_WOLF_SMOKE_SHOP_REQ				= 0x300E5;
	/**
	 * No result codes are defined for this response in this class.
	 */
	public static final int P_GAME_GC_BUY_WOLF_SMOKE_SHOP_RES				= 0x300E6;



}
