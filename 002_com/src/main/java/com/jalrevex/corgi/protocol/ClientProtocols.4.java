package com.jalrevex.corgi.protocol;

/**
 * Protocol ids here run upward from 196734, and each request id is followed directly by its
 * response id, so a new pair takes the next two unused numbers. The first six constants are
 * indexes 6 to 11 on response id 196733, for example 6488189 = 196733 + 6 * 1048576.
 */
public class ClientProtocols extends Protocols{
	//请求消费失败：零星道具类型出错
	public final static int E_GAME_CONSUME_ITEM_ERROR_ITEMTYPE_ERROR = 6488189;		
	//使用VIP零时道具时VIP等级不足
	public final static int E_GAME_CONSUME_ITEM_FAILED_VIPLEVEL_NOT_MATCH = 7536765;
	//使用用户等级零时道具时用户等级不足
	public final static int E_GAME_CONSUME_ITEM_FAILED_PLAYERLEVEL_NOT_MATCH = 8585341;
	//使用话费充值零时道具时手机号不是数字
	public final static int E_GAME_CONSUME_ITEM_FAILED_PHONE_NUM_WRONG_NOT_NUMBER = 9633917;
	//使用话费充值零时道具时手机号长度错误
	public final static int E_GAME_CONSUME_ITEM_FAILED_PHONE_NUM_WRONG_LENGTH_ERROR = 10682493;
	//物品下标错误
	public final static int E_GAME_CONSUME_ITEM_INDEX_ERROR = 11731069;
	
	/** 玩家的名字变化 **/
	//请求玩家随机名字
	public final static int P_GAME_CG_FETCH_RANDOM_PLAYERNAMES_REQ = 196734;
	/**
	 * Each result code is its response id plus an outcome index shifted left by 20 bits, so the
	 * low 20 bits name the response and the high bits name the outcome. Here 196735 + 1 * 1048576
	 * = 1245311 (0x13007F) and 196735 + 2 * 1048576 = 2293887. A mask of 0xFFFFF gets back 196735,
	 * and a right shift by 20 gets back the index.
	 */
	public final static int P_GAME_GC_FETCH_RANDOM_PLAYERNAMES_RES = 196735;
	public final static int E_GAME_FETCH_RANDOM_NAMES_SUCCESS = 1245311;
	public final static int E_GAME_FETCH_RANDOM_NAMES_SUCCESS_NAMES_RUN_OUT = 2293887;
	//修改玩家名
	public final static int P_GAME_CG_SET_PLAYERNAME_REQ = 196736;
	public final static int P_GAME_GC_SET_PLAYERNAME_RES = 196737;	
	public final static int E_GAME_SET_PLAYERNAME_SUCCESS = 1245313;
	public final static int E_GAME_SET_PLAYERNAME_FAILED_LOAD_PLAYER =  2293889;
	public final static int E_GAME_SET_PLAYERNAME_FAILED_CONFIG_ERROR =  3342465;
	public final static int E_GAME_SET_PLAYERNAME_FAILED_NETWORK_ERROR =  4391041;
	/**
	 * Codes with the same index in different groups never collide, because only the response id
	 * part differs. For example, 5439617 here and 5439628 in the tutorial group are both index 5.
	 * This holds only while every response id stays unique.
	 */
	public final static int E_GAME_SET_PLAYERNAME_FAILED_PLAYERNAME_ALREADY_USED =  5439617;
	public final static int E_GAME_SET_PLAYERNAME_FAILED_PLAYERNAME_CAN_NOT_RESET =  6488193;
	public final static int E_GAME_SET_PLAYERNAME_FAILED_PLAYERNAME_HAS_BANNED_WORD = 7536769;
	public final static int E_GAME_SET_PLAYERNAME_FAILED_PLAYERNAME_COST_NOT_ENOUGH = 8585345;
	public final static int E_GAME_SET_PLAYERNAME_FAILED_EMPTY_PLAYERNAME =  9633921;
    /**
     * Indexes within a response start at 1 and rise by one per outcome, with no gaps. The next
     * result code for this response would be 196737 + 11 * 1048576 = 11731073.
     */
    public final static int E_GAME_SET_PLAYERNAME_FAILED_PLAYERNAME_LENGTH_LIMIT = 10682497;


	/** 客户端请求邮箱列表信息 **/
	public final static int P_GAME_CG_QUERY_EMAIL_LIST_INFO_REQ = 196738;
	public final static int P_GAME_GC_QUERY_EMAIL_LIST_INFO_RES = 196739;
	public final static int E_GAME_QUERY_EMAIL_LIST_INFO_SUCCESS = 1245315;
	public final static int E_GAME_QUERY_EMAIL_LIST_INFO_FAILD =  2293891;
	public final static int E_GAME_QUERY_EMAIL_LIST_INFO_LOAD_PLAYER_FAILD =  3342467;
	public final static int E_GAME_QUERY_EMAIL_LIST_INFO_EMAIL_TYPE_NOT_RIGHT =  4391043;
	/** 客户端请求领取邮件的附件 **/
	public final static int P_GAME_CG_GET_ATTACHMENTS_REQ = 196740;
	public final static int P_GAME_GC_GET_ATTACHMENTS_RES = 196741;
	public final static int E_GAME_GET_ATTACHMENTS_SUCCESS = 1245317;
	public final static int E_GAME_GET_ATTACHMENTS_FAILD =  2293893;
	public final static int E_GAME_GET_ATTACHMENTS_LOAD_PLAYER_FAILD =  3342469;
	public final static int E_GAME_GET_ATTACHMENTS_NOT_HAVE_EMAIL_INFO =  4391045;
	public final static int E_GAME_GET_ATTACHMENTS_EMAIL_NOT_HAVE_ATTACHMENT =  5439621;
	public final static int E_GAME_GET_ATTACHMENTS_EMAIL_ALREADY_PICKED =  6488197;
	/** 向客户端同步未读邮箱数量 **/
	public final static int P_GAME_GC_SYNC_UN_READ_EMAIL_COUNT = 196742;
	/**
	 * The sync message has no request id. Its result codes are built on 196742 itself, the id of
	 * the message sent to the client.
	 */
	public final static int E_GAME_SYNC_UN_READ_EMAIL_COUNT_SUCCESS = 1245318;
	public final static int E_GAME_SYNC_UN_READ_EMAIL_COUNT_FAILD =  2293894;
	
	/** 客户端请求获取任务列表 **/
	public final static int P_GAME_CG_QUERY_TASK_LIST_REQ = 196743;
	/**
	 * Because 196742 is used alone by the sync message, requests from here on take odd ids and
	 * responses take even ones.
	 */
	public final static int P_GAME_GC_QUERY_TASK_LIST_RES = 196744;
	public final static int E_GAME_QUERY_TASK_LIST_SUCCESS = 1245320;
	public final static int E_GAME_QUERY_TASK_LIST_FAILD_GET_PLAYER_FAILED =  2293896;
	public final static int E_GAME_QUERY_TASK_LIST_FAILD_CONFIG_ERROR =  3342472;
	
	/** 客户端请求完成任务/领取任务奖励 **/
	public final static int P_GAME_CG_TASK_CONDITION_REQ = 196745;
	public final static int P_GAME_GC_TASK_CONDITION_RES = 196746;
	public final static int E_GAME_TASK_CONDITION_SUCCESS = 1245322;
	public final static int E_GAME_TASK_CONDITION_FAILD_CONFIG_ERROR = 2293898;
	
	/** 新手引导中领取头像和设置玩家名 **/
	public final static int P_GAME_CG_GET_TUTORIAL_AVATAR_AND_SET_PLAYERNAME_REQ = 196747;
	public final static int P_GAME_GC_GET_TUTORIAL_AVATAR_AND_SET_PLAYERNAME_RES = 196748;
	public final static int E_GAME_GET_TUTORIAL_AVATAR_AND_SET_PLAYERNAME_SUCCESS = 1245324;
	public final static int E_GAME_GET_TUTORIAL_AVATAR_AND_SET_PLAYERNAME_FAILED_LOAD_PLAYER = 2293900;
	public final static int E_GAME_GET_TUTORIAL_AVATAR_AND_SET_PLAYERNAME_FAILED_CONFIG_ERROR = 3342476;
	public final static int E_GAME_GET_TUTORIAL_AVATAR_AND_SET_PLAYERNAME_FAILED_NETWORK_ERROR = 4391052;
	public final static int E_GAME_GET_TUTORIAL_AVATAR_AND_SET_PLAYERNAME_FAILED_PLAYERNAME_ALREADY_USED = 5439628;
	public final static int E_GAME_GET_TUTORIAL_AVATAR_AND_SET_PLAYERNAME_FAILED_PLAYERNAME_HAS_BANNED_WORD = 6488204;
	public final static int E_GAME_GET_TUTORIAL_AVATAR_AND_SET_PLAYERNAME_FAILED_PLAYER_ALREADY_HAS_NAME = 7536780;
	public final static int E_GAME_GET_TUTORIAL_AVATAR_AND_SET_PLAYERNAME_FAILED_RESOURCEID_ERROR = 8585356;
	
	/** 玩家通知完成过新手教程 **/
	public final static int P_GAME_CG_COMPLETE_TUTORIAL_REQ = 196749;
	public final static int P_GAME_GC_COMPLETE_TUTORIAL_RES = 196750;
	public final static int E_GAME_COMPLETE_TUTORIAL_SUCCESS = 1245326;
	public final static int E_GAME_COMPLETE_TUTORIAL_FAILED_LOAD_PLAYER = 2293902;
	public final static int E_GAME_COMPLETE_TUTORIAL_FAILED_CONFIG_ERROR = 3342478;
	/** 新手引导战斗 **/
	public final static int P_GAME_CG_NOVICECOMBAT_REQ = 196751;
	public final static int P_GAME_GC_NOVICECOMBAT_RES = 196752;
	public final static int E_GAME_NOVICECOMBAT_SUCCESS = 1245328;
	public final static int E_GAME_NOVICECOMBAT_FAILED = 2293904;
	
	/** 梅法层级请求玩家信息 **/
	public final static int P_GAME_CG_QUERY_MELALEUCA_FLOOR_PLAYER_INFO_REQ = 196753;
	public final static int P_GAME_GC_QUERY_MELALEUCA_FLOOR_PLAYER_INFO_RES = 196754;
	public final static int E_GAME_QUERY_MELALEUCA_FLOOR_PLAYER_INFO_SUCCESS = 1245330;
	public final static int E_GAME_QUERY_MELALEUCA_FLOOR_PLAYER_INFO_FAILED_LOAD_PLAYER = 2293906;
	public final static int E_GAME_QUERY_MELALEUCA_FLOOR_PLAYER_INFO_FAILED_LOAD_CONFIG = 3342482;
	/**
	 * Its name lacks the query prefix, but 4391058 = 196754 + 4 * 1048576 places it at index 4 of
	 * the floor player info response.
	 */
	public final static int E_GAME_MELALEUCA_FLOOR_NOT_OPEN						   = 4391058;
	
	
	/** 梅法层级请求层级信息 **/
	public final static int P_GAME_CG_QUERY_MELALEUCA_FLOOR_INFO_REQ = 196755;
	public final static int P_GAME_GC_QUERY_MELALEUCA_FLOOR_INFO_RES = 196756;
	public final static int E_GAME_QUERY_MELALEUCA_FLOOR_INFO_SUCCESS = 1245332;
	public final static int E_GAME_QUERY_MELALEUCA_FLOOR_INFO_FAILED = 2293908;
	public final static int E_GAME_QUERY_MELALEUCA_FLOOR_INFO_FAILED_LOAD_CONFIG = 3342484;
	public final static int E_GAME_QUERY_MELALEUCA_FLOOR_INFO_FAILED_LOAD_NPC_CONFIG = 4391060;
	public final static int E_GAME_QUERY_MELALEUCA_FLOOR_INFO_FAILED_ERROR_LAYER = 5439636;
	
	/** 梅法层级挑战 **/
	public final static int P_GAME_CG_MELALEUCA_FLOOR_COMBAT_REQ = 196757;
	public final static int P_GAME_GC_MELALEUCA_FLOOR_COMBAT_RES = 196758;
	public final static int E_GAME_MELALEUCA_FLOOR_COMBAT_SUCCESS = 1245334;
	public final static int E_GAME_MELALEUCA_FLOOR_COMBAT_FAILED_LOAD_PLAYER = 2293910;
	public final static int E_GAME_MELALEUCA_FLOOR_COMBAT_FAILED_LOAD_CONFIG = 3342486;
	public final static int E_GAME_MELALEUCA_FLOOR_COMBAT_FAILED_ERROR_LAYERS = 4391062;
	public final static int E_GAME_MELALEUCA_FLOOR_COMBAT_FAILED_CREATE_COMBAT_PLAYER = 5439638;
	public final static int E_GAME_MELALEUCA_FLOOR_COMBAT_FAILED_CREATE_COMBAT_NPC = 6488214;
	public final static int E_GAME_MELALEUCA_FLOOR_COMBAT_FAILED_MAX_CHALLENGE_COUNT = 7536790;
	public final static int E_GAME_MELALEUCA_FLOOR_COMBAT_FAILED_ALLREADY_COMBAT = 8585366;
	
	/** 梅法层级连续挑战 **/
	public final static int P_GAME_CG_MELALEUCA_FLOOR_CONSEQUENT_COMBAT_REQ = 196759;
	public final static int P_GAME_GC_MELALEUCA_FLOOR_CONSEQUENT_COMBAT_RES = 196760;
	public final static int E_GAME_MELALEUCA_FLOOR_CONSEQUENT_COMBAT_SUCCESS = 1245336;
	public final static int E_GAME_MELALEUCA_FLOOR_CONSEQUENT_COMBAT_FAILED = 2293912;
	public final static int E_GAME_MELALEUCA_FLOOR_CONSEQUENT_COMBAT_FAILED_LOAD_PLAYER = 3342488;
	public final static int E_GAME_MELALEUCA_FLOOR_CONSEQUENT_COMBAT_FAILED_LOAD_CONFIG = 4391064;
	public final static int E_GAME_MELALEUCA_FLOOR_CONSEQUENT_COMBAT_FAILED_ERROR_LAYERS = 5439640;
	public final static int E_GAME_MELALEUCA_FLOOR_CONSEQUENT_COMBAT_FAILED_CREATE_COMBAT_PLAYER = 6488216;
	public final static int E_GAME_MELALEUCA_FLOOR_CONSEQUENT_COMBAT_FAILED_CREATE_COMBAT_NPC = 7536792;
	public final static int E_GAME_MELALEUCA_FLOOR_CONSEQUENT_COMBAT_FAILED_MAX_CHALLENGE_COUNT = 8585368;
	public final static int E_GAME_MELALEUCA_FLOOR_CONSEQUENT_COMBAT_FAILED_CURRENT_LAYER_TOO_LOW = 9633944;
	public final static int E_GAME_MELALEUCA_FLOOR_CONSEQUENT_COMBAT_FAILED_ERROR_COMBAT_COUNT = 10682520;
	public final static int E_GAME_MELALEUCA_FLOOR_CONSEQUENT_COMBAT_FAILED_ALLREADY_COMBAT = 11731096;
	

	/** 梅法层级请求本周排行榜 **/
	public final static int P_GAME_CG_MELALEUCA_FLOOR_THIS_WEEK_RANK_REQ = 196761;
	public final static int P_GAME_GC_MELALEUCA_FLOOR_THIS_WEEK_RANK_RES = 196762;
	public final static int E_GAME_MELALEUCA_FLOOR_THIS_WEEK_RANK_SUCCESS = 1245338;
	public final static int E_GAME_MELALEUCA_FLOOR_THIS_WEEK_RANK_FAILED_LOAD_PLAYER = 2293914;
	public final static int E_GAME_MELALEUCA_FLOOR_THIS_WEEK_RANK_FAILED_LOAD_CONFIG = 3342490;
	
	/** 梅法层级请求上周排行榜 **/
	public final static int P_GAME_CG_MELALEUCA_FLOOR_LAST_WEEK_RANK_REQ = 196763;
	public final static int P_GAME_GC_MELALEUCA_FLOOR_LAST_WEEK_RANK_RES = 196764;
	public final static int E_GAME_MELALEUCA_FLOOR_LAST_WEEK_RANK_SUCCESS = 1245340;
	public final static int E_GAME_MELALEUCA_FLOOR_LAST_WEEK_RANK_FAILED_LOAD_PLAYER = 2293916;
	public final static int E_GAME_MELALEUCA_FLOOR_LAST_WEEK_RANK_FAILED_LOAD_CONFIG = 3342492;
	/** 梅法层级请求领取奖励 **/
	public final static int P_GAME_CG_MELALEUCA_FLOOR_GET_REWARD_REQ = 196765;
	public final static int P_GAME_GC_MELALEUCA_FLOOR_GET_REWARD_RES = 196766;
	public final static int E_GAME_MELALEUCA_FLOOR_GET_REWARD_SUCCESS = 1245342;
	public final static int E_GAME_MELALEUCA_FLOOR_GET_REWARD_FAILED_LOAD_PLAYER = 2293918;
	public final static int E_GAME_MELALEUCA_FLOOR_GET_REWARD_FAILED_LOAD_CONFIG = 3342494;
	public final static int E_GAME_MELALEUCA_FLOOR_GET_REWARD_FAILED_NO_REWARD = 4391070;
	public final static int E_GAME_MELALEUCA_FLOOR_GET_REWARD_FAILED_ALLREADY_GET = 5439646;
	/** 客户端请求玩家间消息 **/
	public final static int P_GAME_CG_QUERY_PLAYER_MESSAGE_REQ = 196767;
	public final static int P_GAME_GC_QUERY_PLAYER_MESSAGE_RES = 196768;
	public final static int E_GAME_QUERY_PLAYER_MESSAGE_SUCCESS = 1245344;
	public final static int E_GAME_QUERY_PLAYER_MESSAGE_FAILED_ERROR_PLAYER_ID = 2293920;
	public final static int E_GAME_QUERY_PLAYER_MESSAGE_FAILED_LOAD_PLAYER = 3342496;
	public final static int E_GAME_QUERY_PLAYER_MESSAGE_FAILED_LOAD_CONFIG = 4391072;
	
	/** 开服活动 **/
	public final static int P_GAME_CG_PICK_START_SERVER_REWARD_REQ = 196769;
	public final static int P_GAME_GC_PICK_START_SERVER_REWARD_RES = 196770;
	public final static int E_GAME_PICK_START_SERVER_REWARD_SUCCESS = 1245346;
	public final static int E_GAME_PICK_START_SERVER_REWARD_FAILED_LOAD_PLAYER = 2293922;
	public final static int E_GAME_PICK_START_SERVER_REWARD_FAILED_ALREADY_PICKED = 3342498;
	public final static int E_GAME_PICK_START_SERVER_REWARD_FAILED_CONFIG_ERROR = 4391074;
	public final static int E_GAME_PICK_START_SERVER_REWARD_FAILED_DAYCOUNT_NOT_ENOUGH = 5439650;
	public final static int E_GAME_PICK_START_SERVER_REWARD_FAILED_NOT_OPEN = 6488226;


	/** 固定时间领取活动奖励 **/
	public final static int P_GAME_CG_QUERY_GET_FIXEDTIME_ACTIVITY_REWARD_REQ = 196771;
	public final static int P_GAME_GC_QUERY_GET_FIXEDTIME_ACTIVITY_REWARD_RES = 196772;
	/**
	 * Despite the P_ prefix, this value is 196772 + 1 * 1048576, a result code for the response
	 * just above rather than a protocol id. The two failure codes that follow use indexes 2 and 3
	 * of that same response.
	 */
	public final static int P_GAME_CG_QUERY_GET_FIXEDTIME_ACTIVITY_REWARD_SUCCESS = 	1245348;
	public final static int E_GAME_CG_QURY_GET_FIXEDTIME_REWARD_FAILED_LOAD_PLAYER = 	2293924;
	public final static int E_GAME_CG_QURY_GET_FIXEDTIME_REWARD_FAILED_LOAD_CONFIG = 	3342500;

	public final static int P_GAME_CG_GET_FIXEDTIME_ACTIVITY_REWARD_REQ = 196773;
	public final static int P_GAME_GC_GET_FIXEDTIME_ACTIVITY_REWARD_RES = 196774;
	/**
	 * In this group index 1 is the load-player failure and success is index 3 (196774 + 3 *
	 * 1048576 = 3342502). A caller cannot read index 1 as success for this response.
	 */
	public final static int E_GAME_GET_FIXEDTIME_ACTIVITY_REWARD_FAILED_LOAD_PLAYER = 1245350;
	public final static int E_GAME_GET_FIXEDTIME_ACTIVITY_REWARD_FAILED_GENERATE_REWARD = 2293926;
	public final static int E_GAME_GET_FIXEDTIME_ACTIVITY_REWARD_SUCCESS = 3342502;
	public final static int E_GAME_GET_FIXEDTIME_ACTIVITY_REWARD_FAILED_WRONG = 4391078;
	public final static int E_GAME_GET_FIXEDTIME_ACTIVITY_REWARD_FAILED_LOAD_ACTIVITY_CONFIG = 5439654;
	public final static int E_GAME_GET_FIXEDTIME_ACTIVITY_REWARD_FAILED_LEVEL_WRONG = 6488230;


	// --------------------------聚宝盆活动---------------------
	/** 请求聚宝盆活动信息 **/
	public final static int P_GAME_CG_QUERY_TREASURE_BOWL_REQ = 196775;
	public final static int P_GAME_GC_QUERY_TREASURE_BOWL_RES = 196776;
	public final static int E_GAME_QUERY_TREASURE_BOWL_SUCCESS = 1245352;
	public final static int E_GAME_QUERY_TREASURE_BOWL_FAILED_GET_PLAYER_FAILED = 2293928;
	public final static int E_GAME_QUERY_TREASURE_BOWL_ERROR_EXCHANGE_CONFIG_ERROR = 3342504;
	public final static int E_GAME_QUERY_TREASURE_BOWL_FUNCTION_IS_OVER = 4391080;

	/** 聚宝盆活动兑换 **/
	public final static int P_GAME_CG_EXCHANGE_TREASURE_BOWL_REQ = 196777;
	public final static int P_GAME_GC_EXCHANGE_TREASURE_BOWL_RES = 196778;
	public final static int E_GAME_EXCHANGE_TREASURE_BOWL_SUCCESS = 1245354;
	public final static int E_GAME_EXCHANGE_TREASURE_BOWL_FAILED_GET_PLAYER_FAILED = 2293930;
	public final static int E_GAME_EXCHANGE_TREASURE_BOWL_ERROR_EXCHANGE_CONFIG_ERROR = 3342506;
	public final static int E_GAME_EXCHANGE_TREASURE_BOWL_FAILED_COSTS_NOT_MEEET_REQUIREMENT = 4391082;
	public final static int E_GAME_EXCHANGE_TREASURE_BOWL_FAILED_CONSUMABLE_NOT_ENOUGH = 5439658;
	public final static int E_GAME_EXCHANGE_TREASURE_BOWL_FAILED_EXTEND_MAX_EXCHANGE_COUNT = 6488234;
	public final static int E_GAME_EXCHANGE_TREASURE_BOWL_FAILED_EQUIP_ALREADY_BREAKTHOUGH = 7536810;
	public final static int E_GAME_EXCHANGE_TREASURE_BOWL_FAILED_VIPLEVEL_NOT_MEET = 8585386;
	public final static int E_GAME_EXCHANGE_TREASURE_BOWL_FAILED_PLAYERLEVEL_NOT_MEET = 9633962;
	public final static int E_GAME_EXCHANGE_TREASURE_BOWL_FAILED_EXCHANGE_NOT_OPEN = 10682538;
	public final static int E_GAME_EXCHANGE_TREASURE_BOWL_FAILED_EXCHANGE_ALREADY_CLOSED = 11731114;
	public final static int E_GAME_EXCHANGE_TREASURE_BOWL_FAILED_EXCHANGE_OUT_OF_TIME = 12779690;
	public final static int E_GAME_EXCHANGE_TREASURE_BOWL_FUNCTION_NOT_OPEN = 13828266;
	/**
	 * Index 14 is the largest in this class. An index can go up to 2047; at 2048 the sum passes
	 * Integer.MAX_VALUE and the code becomes negative.
	 */
	public final static int E_GAME_EXCHANGE_TREASURE_BOWL_FUNCTION_IS_OVER = 14876842;

	/** --------------客户端请求好友列表-----------------**/
	public final static int P_GAME_CG_QUERY_FRIEND_LIST_REQ = 196779;
	public final static int P_GAME_GC_QUERY_FRIEND_LIST_RES = 196780;
	public final static int E_GAME_QUERY_FRIEND_LIST_SUCCESS = 1245356;
	public final static int E_GAME_QUERY_FRIEND_LIST_FAILED = 2293932;
	public final static int E_GAME_QUERY_FRIEND_LIST_LOAD_PLAYER_FAILED = 3342508;
	public final static int E_GAME_QUERY_FRIEND_LIST_LOAD_CONFIG_FAILED = 4391084;
	public final static int E_GAME_QUERY_FRIEND_LIST_FUNCTION_NOT_OPEN_FAILED = 5439660;


	/** -------------客户端请求随机好友-----------------**/
	public final static int P_GAME_CG_RANDOM_FRIEND_REQ = 196781;
	public final static int P_GAME_GC_RANDOM_FRIEND_RES = 196782;
	public final static int E_GAME_RANDOM_FRIEND_SUCCESS = 1245358;
	public final static int E_GAME_RANDOM_FRIEND_FAILED = 2293934;
	public final static int E_GAME_RANDOM_FRIEND_LOAD_PLAYER_FAILED = 3342510;
	public final static int E_GAME_RANDOM_FRIEND_LOAD_CONFIG_FAILED = 4391086;

	/** ------------客户端请求邀请好友-----------------**/
	public final static int P_GAME_CG_INVITE_FRIEND_REQ = 196783;
	public final static int P_GAME_GC_INVITE_FRIEND_RES = 196784;
	public final static int E_GAME_INVITE_FRIEND_SUCCESS = 1245360;
	public final static int E_GAME_INVITE_FRIEND_FAILED = 2293936;
	public final static int E_GAME_INVITE_FRIEND_FAILED_LOAD_CONFIG = 3342512;
	public final static int E_GAME_INVITE_FRIEND_LOAD_PLAYER_FAILED = 4391088;
	public final static int E_GAME_INVITE_FRIEND_LOAD_INVITED_FAILED = 5439664;
	public final static int E_GAME_INVITE_FRIEND_PLAYER_FRIEND_NUM_MAX_FAILED = 6488240;
}
