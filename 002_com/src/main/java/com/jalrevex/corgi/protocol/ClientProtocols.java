package com.jalrevex.corgi.protocol;

/**
 * Protocol numbers and error codes for the common, activity, combat, KLSSO,
 * third-party authorization, session, auth, interface and game modules.
 */
public class ClientProtocols extends Protocols
{
	/************ common begin ***************/
	// 协议号
	public final static int P_COMMON								= 1;
	// AUTH服务器不可用
	public final static int E_AUTH_SERVER_UNAVAILABLE				= 1048577;
	// 服务器处理错误
	public final static int E_SERVER_PROC_ERROR						= 2097153;
	// 公共位置错误，一般为系统错误
	public final static int E_COMMON_UNKNOWN_ERROR					= 3145729;
	// 客户端序列化错误
	public final static int E_COMMON_PROTOBUF_SERIALIZE_ERROR		= 4194305;
	// 客户端反序列化错误
	public final static int E_COMMON_PROTOBUF_DESERIALIZE_ERROR		= 5242881;
	// Socket連接錯誤
	public final static int E_COMMON_SOCKET_ERROR					= 6291457;
	//客户端配置不是最新的
	public final static int E_COMMON_CONFIG_IS_NOT_LATEST			= 7340033;

	/************ common end ***************/
	/************ 判断活动id是否符合条件 begin ***************/
	//协议号，判断活动id是否符合条件
	public final static int P_COMMON_ACTIVITY_CHECK = 2;
	//错误码，玩家等级不在范围内
	public final static int E_ACTIVITY_CHECK_FAILED_PLAYER_LEVEL_NOT_IN_RANGE = 1048578;
	//错误码，活动时间不在范围内
	public final static int E_ACTIVITY_CHECK_FAILED_TIME_NOT_IN_RANGE = 2097154;
	//错误码，活动关闭
	public final static int E_ACTIVITY_CHECK_FAILED_CLOSED = 3145730;
	//错误码，活动不是打开状态
	public final static int E_ACTIVITY_CHECK_FAILED_CUR_IS_NOT_ON = 4194306;
	/************ 判断活动id是否符合条件 end ***************/
	/************ 判断对应的活动id的时间是否符合条件 begin ***************/
	
	//协议号，判断对应的活动id的时间是否符合条件
	public final static int P_COMMON_ACTIVITY_TIME = 3;
	//错误码，获取不到活动表里对应的case是否打开的配置
	public final static int E_GAME_ACTIVITY_TIME_CONFIG_ERROR = 1048579;
	//错误码，当前case处于关闭状态
	public final static int E_GAME_ACTIVITY_TIME_CLOSED = 2097155;
	//错误码，未到活动开始时间
	public final static int E_GAME_ACTIVITY_TIME_NOT_BEGIN = 3145731;
	//错误码，已经参与过该活动
	public final static int E_GAME_ACTIVITY_TIME_TAKEN_PART_IN = 4194307;
	//错误码，当前case符合要求
	public final static int E_GAME_ACTIVITY_TIME_CORRECT = 5242883;
	/************ 判断对应的活动id的时间是否符合条件 end ***************/

	/************ combat begin ***************/

	public final static int P_COMBAT = 4;

	// 初始化战斗时，发现玩家1的出战英雄数量为零
	public final static int E_COMBAT_SERVER_ERROR_PLAYER_1_AVATAR_NUM_IS_ZERO		= 1048580;
	// 初始化战斗时，发现玩家2的出战英雄数量为零
	public final static int E_COMBAT_SERVER_ERROR_PLAYER_2_AVATAR_NUM_IS_ZERO		= 2097156;
	// 玩家1战报错误（数量与预想不同）
	public final static int E_COMBAT_SERVER_ERROR_PLAYER_1_BAD_COUNT				= 3145732;
	// 玩家2战报错误（数量与预想不同）
	public final static int E_COMBAT_SERVER_ERROR_PLAYER_2_BAD_COUNT				= 4194308;
	// 玩家1和玩家2战报数量不相同
	public final static int E_COMBAT_SERVER_ERROR_PLAYER_1_2_COUNT_NOT_SAME			= 5242884;

	// 战报数量错误
	public final static int E_COMBAT_BATTLE_RECORD_ERROR_BAD_BATTLE_RECORD_COUNT	= 6291460;
	// 队伍战报错误
	public final static int E_COMBAT_BATTLE_RECORD_ERROR_BAD_TEAM_RECORD			= 7340036;

	/************ combat end ***************/
	/************************************** 验证KLSSO begin ******************************************/
	//协议号，验证KLSSO
	public final static int P_KLSSO = 5;
	//成功
	public final static int E_CHECK_KLSSO_SUCCESS = 1048581;
	//失败
	public final static int E_CHECK_KLSSO_FAILED  = 2097157;
	//无效的status
	public final static int E_CHECK_KLSSO_ERROR_BAD_STATUS = 3145733;
	//KLSSO服务器内容异常
	public final static int E_CHECK_KLSSO_ERROR_IS_NOT_READABLE = 4194309;
	//内容异常1
	public final static int E_CHECK_KLSSO_ERROR_INVALID_CONTENT1 = 5242885;
	//内容异常2
	public final static int E_CHECK_KLSSO_ERROR_INVALID_CONTENT2 = 6291461;
	//内容数据异常1
	public final static int E_CHECK_KLSSO_ERROR_INVALID_DATA1 = 7340037;
	//内容数据异常2
	public final static int E_CHECK_KLSSO_ERROR_INVALID_DATA2 = 8388613;
	//校验KLSSO发生异常
	public final static int E_CHECK_KLSSO_FAILED_COMMON_ERROR = 9437189;
	/************************************** 验证KLSSO end ******************************************/
	
	/********************************** 验证360平台的authorizationCode begin ***********************************/
	//协议号，验证360平台的authorizationCode
	public final static int P_QIHU360AUTHORIZATIONCODE = 6;
	//成功
	public final static int E_CHECK_QIHU360AUTHORIZATIONCODE_SUCCESS = 1048582;
	//失败
	public final static int E_CHECK_QIHU360AUTHORIZATIONCODE_FAILED  = 2097158;
	//无效的status
	public final static int E_CHECK_QIHU360AUTHORIZATIONCODE_ERROR_BAD_STATUS = 3145734;
	//QIHU360服务器内容异常
	public final static int E_CHECK_QIHU360AUTHORIZATIONCODE_ERROR_IS_NOT_READABLE = 4194310;
	//内容异常1
	public final static int E_CHECK_QIHU360AUTHORIZATIONCODE_ERROR_INVALID_CONTENT1 = 5242886;
	//内容异常2
	public final static int E_CHECK_QIHU360AUTHORIZATIONCODE_ERROR_INVALID_CONTENT2 = 6291462;
	//内容数据异常1
	public final static int E_CHECK_QIHU360AUTHORIZATIONCODE_ERROR_INVALID_DATA1 = 7340038;
	//内容数据异常2
	public final static int E_CHECK_QIHU360AUTHORIZATIONCODE_ERROR_INVALID_DATA2 = 8388614;
	//token无效的status
	public final static int E_CHECK_QIHU360TOKEN_ERROR_BAD_STATUS = 9437190;
	//QIHU360服务器内容异常
	public final static int E_CHECK_QIHU360TOKEN_ERROR_IS_NOT_READABLE = 10485766;
	//内容异常1
	public final static int E_CHECK_QIHU360TOKEN_ERROR_INVALID_CONTENT1 = 11534342;
	//内容异常2
	public final static int E_CHECK_QIHU360TOKEN_ERROR_INVALID_CONTENT2 = 12582918;
	//内容数据异常1
	public final static int E_CHECK_QIHU360TOKEN_ERROR_INVALID_DATA1 = 13631494;
	//内容数据异常2
	public final static int E_CHECK_QIHU360TOKEN_ERROR_INVALID_DATA2 = 14680070;
	//校验360平台authorizationCode发生异常
	public final static int E_CHECK_QIHU360AUTHORIZATIONCODE_FAILED_COMMON_ERROR = 15728646;
	/********************************** 验证360平台的authorizationCode end ***********************************/
	
	/********************************** 验证小米平台的sessionUid begin ***********************************/
	//协议号，验证小米平台的sessionUid
	public final static int P_XIAOMISESSIONUID = 7;
	//成功
	public final static int E_CHECK_XIAOMISESSIONUID_SUCCESS = 1048583;
	//失败
	public final static int E_CHECK_XIAOMISESSIONUID_FAILED  = 2097159;
	//无效的status
	public final static int E_CHECK_XIAOMISESSIONUID_ERROR_BAD_STATUS = 3145735;
	//XIAOMI服务器内容异常
	public final static int E_CHECK_XIAOMISESSIONUID_ERROR_IS_NOT_READABLE = 4194311;
	//内容异常1
	public final static int E_CHECK_XIAOMISESSIONUID_ERROR_INVALID_CONTENT1 = 5242887;
	//内容异常2
	public final static int E_CHECK_XIAOMISESSIONUID_ERROR_INVALID_CONTENT2 = 6291463;
	//内容数据异常1
	public final static int E_CHECK_XIAOMISESSIONUID_ERROR_INVALID_DATA1 = 7340039;
	//内容数据异常2
	public final static int E_CHECK_XIAOMISESSIONUID_ERROR_INVALID_DATA2 = 8388615;
	//校验XIAOMI平台sessionUid发生异常
	public final static int E_CHECK_XIAOMISESSIONUID_FAILED_COMMON_ERROR = 9437191;
	/********************************** 验证小米平台的sessionUid end ***********************************/
	
	/********************************** 验证豌豆荚平台的tokenUid begin ***********************************/
	//协议号，验证豌豆荚平台的tokenUid
	public final static int P_WANDOUJIATOKENUID = 8;
	//成功
	public final static int E_CHECK_WANDOUJIATOKENUID_SUCCESS = 1048584;
	//失败
	public final static int E_CHECK_WANDOUJIATOKENUID_FAILED  = 2097160;
	//无效的status
	public final static int E_CHECK_WANDOUJIATOKENUID_ERROR_BAD_STATUS = 3145736;
	//WANDOUJIA服务器内容异常
	public final static int E_CHECK_WANDOUJIATOKENUID_ERROR_IS_NOT_READABLE = 4194312;
	//内容异常1
	public final static int E_CHECK_WANDOUJIATOKENUID_ERROR_INVALID_CONTENT1 = 5242888;
	//内容异常2
	public final static int E_CHECK_WANDOUJIATOKENUID_ERROR_INVALID_CONTENT2 = 6291464;
	//内容数据异常1
	public final static int E_CHECK_WANDOUJIATOKENUID_ERROR_INVALID_DATA1 = 7340040;
	//内容数据异常2
	public final static int E_CHECK_WANDOUJIATOKENUID_ERROR_INVALID_DATA2 = 8388616;
	//校验WANDOUJIA平台tokenUid发生异常
	public final static int E_CHECK_WANDOUJIATOKENUID_FAILED_COMMON_ERROR = 9437192;
	/********************************** 验证豌豆荚平台的tokenUid end ***********************************/
	
	
	/********************************** 验证OPPO平台的token begin ***********************************/
	//协议号，验证OPPO平台的token
	public final static int P_OPPOTOKEN = 9;
	//成功
	public final static int E_CHECK_OPPOTOKEN_SUCCESS = 1048585;
	//失败
	public final static int E_CHECK_OPPOTOKEN_FAILED  = 2097161;
	//无效的status
	public final static int E_CHECK_OPPOTOKEN_ERROR_BAD_STATUS = 3145737;
	//OPPO服务器内容异常
	public final static int E_CHECK_OPPOTOKEN_ERROR_IS_NOT_READABLE = 4194313;
	//内容异常1
	public final static int E_CHECK_OPPOTOKEN_ERROR_INVALID_CONTENT1 = 5242889;
	//内容异常2
	public final static int E_CHECK_OPPOTOKEN_ERROR_INVALID_CONTENT2 = 6291465;
	//内容数据异常1
	public final static int E_CHECK_OPPOTOKEN_ERROR_INVALID_DATA1 = 7340041;
	//内容数据异常2
	public final static int E_CHECK_OPPOTOKEN_ERROR_INVALID_DATA2 = 8388617;
	//校验OPPO平台token发生异常
	public final static int E_CHECK_OPPOTOKEN_FAILED_COMMON_ERROR = 9437193;
	/********************************** 验证OPPO平台的token end ***********************************/
	
	
	/************ 背包容量 start ***************/
	//协议号，背包容量
	public final static int P_PACKAGE_CAPACITY = 10;
	//背包空间不足
	public final static int E_PACKAGE_CAPACITY_NOT_ENOUGH = 1048586;
	/************ 背包容量 end ***************/
	
	/************************************** 验证sessionid begin ******************************************/
	//协议号，验证sessionid
	public final static int P_SESSIONID = 11;
	//成功
	public final static int E_CHECK_SESSIONID_SUCCESS = 1048587;
	//失败
	public final static int E_CHECK_SESSIONID_FAILED  = 2097163;
	//无效的status
	public final static int E_CHECK_SESSIONID_ERROR_BAD_STATUS = 3145739;
	//服务器内容异常
	public final static int E_CHECK_SESSIONID_ERROR_IS_NOT_READABLE = 4194315;
	//内容异常1
	public final static int E_CHECK_SESSIONID_ERROR_INVALID_CONTENT1 = 5242891;
	//内容异常2
	public final static int E_CHECK_SESSIONID_ERROR_INVALID_CONTENT2 = 6291467;
	//内容数据异常
	public final static int E_CHECK_SESSIONID_ERROR_INVALID_DATA = 7340043;
	
	//校验sessionid发生异常
	public final static int E_CHECK_SESSIONID_FAILED_COMMON_ERROR = 8388619;
	/************************************** 验证sessionid end ******************************************/
	
	/************************************** 验证dk session begin ******************************************/
	//协议号，验证dk session
	public final static int P_DKSESSIONID = 12;
	//成功
	public final static int E_CHECK_DKSESSIONID_SUCCESS = 1048588;
	//失败
	public final static int E_CHECK_DKSESSIONID_FAILED  = 2097164;
	//无效的status
	public final static int E_CHECK_DKSESSIONID_ERROR_BAD_STATUS = 3145740;
	//DKsession服务器内容异常
	public final static int E_CHECK_DKSESSIONID_ERROR_IS_NOT_READABLE = 4194316;
	//内容异常1
	public final static int E_CHECK_DKSESSIONID_ERROR_INVALID_CONTENT1 = 5242892;
	//内容异常2
	public final static int E_CHECK_DKSESSIONID_ERROR_INVALID_CONTENT2 = 6291468;
	//内容数据异常
	public final static int E_CHECK_DKSESSIONID_ERROR_INVALID_DATA = 7340044;
	
	//校验dk session发生异常
	public final static int E_CHECK_DKSESSIONID_FAILED_COMMON_ERROR = 8388620;
	/************************************** 验证dk session end ******************************************/
	
	/************************************** 验证萌象sign begin ******************************************/
	//协议号，验证萌象sign
	public final static int P_XXWANSIGN = 13;
	//成功
	public final static int E_CHECK_MENGXIANGSIGN_SUCCESS = 1048589;
	//失败
	public final static int E_CHECK_MENGXIANGSIGN_FAILED  = 2097165;
	/************************************** 验证萌象sign end ******************************************/


	/************ AUTH服务器协议集合 begin ***************/

	/*********** 客户端与AUTH服务器通信 begin ************/

	/******************************* 查询Manifest begin ******************************/
	// 协议号，用来查询AUTH服务器的Manifest信息
	public final static int P_AUTH_CA_QUERY_MANIFEST_REQ			= 131073;

	// 协议号，返回AUTH服务器的Manifest信息
	public final static int P_AUTH_AC_QUERY_MANIFEST_RES			= 131074;

	// 成功
	public final static int E_AUTH_QUERY_MANIFEST_SUCCESS			= 1179650;

	// 错误，服务器正在维护
	public final static int E_AUTH_QUERY_MANIFEST_FAILED_SERVER_IS_UNDER_MAINTENANCE	= 2228226;
	/******************************* 查询Manifest end ******************************/

	/******************************* 创建账号begin ******************************/
	// 创建账号
	public final static int P_AUTH_CA_CREATE_ACCOUNT_REQ			= 131075;

	// 创建账号
	public final static int P_AUTH_AC_CREATE_ACCOUNT_RES			= 131076;

	// 创建账号成功
	public final static int E_AUTH_CREATE_ACCOUNT_SUCCESS			= 1179652;

	// 创建账号失败
	public final static int E_AUTH_CREATE_ACCOUNT_FAILED 			= 2228228;

	// 错误，注册失败，账号已经注册过
	public final static int E_AUTH_CREATE_ACCOUNT_FAILED_EMAIL_ALREADY_USED  = 3276804;

	// 错误，注册失败，密码为空
	public final static int E_AUTH_CREATE_ACCOUNT_FAILED_PASSWORD_IS_NULL = 4325380;

	// 错误，注册失败，邮箱长度不对
	public final static int E_AUTH_CREATE_ACCOUNT_FAILED_EMAIL_LENGTH_NOT_VALID = 5373956;

	// 错误，注册失败，邮箱格式不对
	public final static int E_AUTH_CREATE_ACCOUNT_FAILED_EMAIL_FORMAT_NOT_VALID = 6422532;

	// 错误，注册失败，无法获取数据库连接
	public final static int E_AUTH_CREATE_ACCOUNT_GET_CONNECTION_FAILED = 7471108;

	// 错误，注册失败，密码不合法
	public final static int E_AUTH_CREATE_ACCOUNT_FAILED_PASSWORD_NOT_VALID = 8519684;
	// 错误，注册失败，UDID为空
	public final static int E_AUTH_CREATE_ACCOUNT_FAILED_UDID_IS_NULL = 9568260;
	// 错误，注册失败，注册过程中发生错误
	public final static int E_AUTH_CREATE_ACCOUNT_FAILED_BAD_PARAM = 10616836;
	// 错误，注册失败，验证KLSSO发生系统错误
	public final static int E_AUTH_CREATE_ACCOUNT_FAILED_CHECK_KLSSO_FAILED = 11665412;
	
	// 错误，注册失败，USERID已经被使用
	public final static int E_AUTH_CREATE_ACCOUNT_FAILED_UID_ALREADY_USED = 12713988;

	/******************************* 创建账号end***************************/

	/******************************* 登录 begin ***************************/
	// 登录账号
	public final static int P_AUTH_CA_LOGIN_REQ						= 131077;
	// 快速登录
	public final static int P_AUTH_CA_QUICK_LOGIN_REQ				= 131078;

	// 回复登录
	public final static int P_AUTH_AC_LOGIN_RES						= 131079;

	// 登录成功
	public final static int E_AUTH_LOGIN_SUCCESS					= 1179655;

	// 登录失败
	public final static int E_AUTH_LOGIN_FAILED 					= 2228231;

	// 错误，登录失败，密码或用户错误
	public final static int E_AUTH_LOGIN_FAILED_INCORRECT_NAME_OR_PASSWORD	 = 3276807;
	// 错误，登录失败，密码为空
	public final static int E_AUTH_LOGIN_FAILED_PASSWORD_IS_NULL	 = 4325383;

	// 错误，登录失败，邮箱格式不对
	public final static int E_AUTH_LOGIN_FAILED_EMAIL_FORMAT_NOT_VALID	 = 5373959;
	// 错误，登录失败，邮箱长度不对
	public final static int E_AUTH_LOGIN_FAILED_EMAIL_LENGTH_NOT_VALID	 = 6422535;

	// 错误，登录失败，RANDOM的运算发生错误
	public final static int E_AUTH_LOGIN_FAILED_RANDOM_SEED_LENGTH_INVALID	 = 7471111;

	// 错误，登录失败，无法获取数据库连接
	public final static int E_AUTH_LOGIN_GET_CONNECTION_FAILED = 8519687;

	// 快速登录成功
	public final static int E_AUTH_QUICK_LOGIN_SUCCESS				= 9568263;

	// 快速登录失败
	public final static int E_AUTH_QUICK_LOGIN_FAILED 				= 10616839;
	// 错误，快速登录失败，UDID为空
	public final static int E_AUTH_QUICK_LOGIN_FAILED_UDID_IS_NULL = 11665415;
	// 错误，快速登录失败，RANDOM的运算发生错误
	public final static int E_AUTH_QUICK_LOGIN_FAILED_RANDOM_SEED_LENGTH_INVALID	 = 12713991;
	// 错误，快速登录失败，无法获取数据库连接
	public final static int E_AUTH_QUICK_LOGIN_GET_CONNECTION_FAILED = 13762567;
	// 错误，快速登录失败，验证KLSSO发生系统错误
	public final static int E_AUTH_QUICK_LOGIN_FAILED_CHECK_KLSSO_FAILED = 14811143;
	//错误，登录失败，密码不合法
	public final static int E_AUTH_LOGIN_FAILED_PASSWORD_NOT_VALID = 15859719;
	//错误，登录失败，UDID为空
	public final static int E_AUTH_LOGIN_FAILED_UDID_IS_NULL = 16908295;
	//错误，登录失败，登录过程中发生错误
	public final static int E_AUTH_LOGIN_FAILED_BAD_PARAM = 17956871;
	//错误，登录失败，验证KLSSO发生系统错误
	public final static int E_AUTH_LOGIN_FAILED_CHECK_KLSSO_FAILED = 19005447;
	//错误，快速登录失败，登录过程中发生错误
	public final static int E_AUTH_QUICK_LOGIN_FAILED_BAD_PARAM = 20054023;
	//错误，登录失败，验证已有的sessionid发生系统错误
	public final static int E_AUTH_LOGIN_FAILED_CHECK_SESSIONID_FAILED = 21102599;
	//错误，登录失败，验证已有的dksession发生系统错误
	public final static int E_AUTH_LOGIN_FAILED_CHECK_DKSESSIONID_FAILED = 22151175;
	//错误，登录失败，验证中发生异常，无法合理的解析返回认证服务器数据
	public final static int E_AUTH_LOGIN_FAILED_CHECK_STATUS_FAILED = 23199751;
	//错误，登录失败，验证中发生异常，无法合理的解析返回认证服务器数据中的error_code
	public final static int E_AUTH_LOGIN_FAILED_CHECK_ERRORCODE_FAILED = 24248327;
	//错误，登录失败，验证中发生异常，无法合理的解析返回认证服务器数据中的userid
	public final static int E_AUTH_LOGIN_FAILED_CHECK_USERID_FAILED = 25296903;
	//错误，登录失败，验证中发生异常，无法合理的解析返回认证服务器数据中的username
	public final static int E_AUTH_LOGIN_FAILED_CHECK_USERNAME_FAILED= 26345479;
	
	
	
	/******************************* 登录end ***************************/

	/******************************* 绑定账号begin **************************/
	// 绑定账号
	public final static int P_AUTH_CA_BIND_ACCOUNT_REQ				= 131080;

	// 绑定账号
	public final static int P_AUTH_AC_BIND_ACCOUNT_RES				= 131081;

	// 绑定账号成功
	public final static int E_AUTH_BIND_ACCOUNT_SUCCESS				= 1179657;

	// 绑定账号失败
	public final static int E_AUTH_BIND_ACCOUNT_FAILED 				= 2228233;

	// 错误，绑定账号，无法获取数据库连接
	public final static int E_AUTH_BIND_ACCOUNT_GET_CONNECTION_FAILED	 = 3276809;

	// 错误，绑定账号，邮箱已经使用
	public final static int E_AUTH_BIND_ACCOUNT_FAILED_EMAIL_ALREADY_USED	 = 4325385;

	// 错误，绑定账号，没有可以绑定的账号
	public final static int E_AUTH_BIND_ACCOUNT_FAILED_NOT_ACCOUNT_CAN_BIND	 = 5373961;

	// 错误，绑定账号，UDID为空
	public final static int E_AUTH_BIND_ACCOUNT_FAILED_UDID_IS_NULL = 6422537;

	// 错误，绑定账号过程中发生错误，邮箱格式不对
	public final static int E_AUTH_BIND_ACCOUNT_FAILED_EMAIL_FORMAT_NOT_VALID	 = 7471113;
	// 错误，绑定账号过程中发生错误，邮箱长度不对
	public final static int E_AUTH_BIND_ACCOUNT_FAILED_EMAIL_LENGTH_NOT_VALID	 = 8519689;
	//错误，绑定账号过程中发生错误，密码不合法
	public final static int E_AUTH_BIND_ACCOUNT_FAILED_PASSWORD_NOT_VALID = 9568265;
	//错误，绑定账号过程中发生错误
	public final static int E_AUTH_BIND_ACCOUNT_FAILED_BAD_PARAM = 10616841;
	
	//错误，绑定账号过程中发生错误,验证KLSSO发生系统错误
	public final static int E_AUTH_BIND_ACCOUNT_FAILED_CHECK_KLSSO_FAILED = 11665417;
	/******************************* 绑定账号end ***************************/


	/******************************* 重新设置密码begin ***************************/
	// 重新设置密码
	public final static int P_AUTH_CA_RESET_PASSWORD_REQ			= 131082;

	// 重新设置密码
	public final static int P_AUTH_AC_RESET_PASSWORD_RES			= 131083;

	// 重新设置密码成功
	public final static int E_AUTH_RESET_PASSWORD_SUCCESS				= 1179659;

	// 重新设置密码失败
	public final static int E_AUTH_RESET_PASSWORD_FAILED				= 2228235;

	// 错误，重新设置密码，邮箱长度不对
	public final static int E_AUTH_RESET_PASSWORD_FAILED_EMAIL_LENGTH_NOT_VALID 	= 3276811;

	// 错误，重新设置密码，邮箱格式不对
	public final static int E_AUTH_RESET_PASSWORD_FAILED_EMAIL_FORMAT_NOT_VALID 	= 4325387;

	// 错误，重新设置密码，账号密码不对应
	public final static int E_AUTH_RESET_PASSWORD_FAILED_INCORRECT_NAME_OR_PASSWORD 	= 5373963;

	// 错误，重新设置密码，数据库连接失败
	public final static int E_AUTH_RESET_PASSWORD_GET_CONNECTION_FAILED		 	= 6422539;
	//错误，重置密码过程中发生错误，密码不合法
	public final static int E_AUTH_RESET_PASSWORD_FAILED_PASSWORD_NOT_VALID = 7471115;
	//错误，重新设置密码过程中发生错误
	public final static int E_AUTH_RESET_PASSWORD_ACCOUNT_FAILED_BAD_PARAM = 8519691;

	/******************************* 重新设置密码 end ******************************/

	/******************************* 认证激活码begin ******************************/
	// 认证激活码
	public final static int P_AUTH_CA_AUTH_ACTIVITY_CODE_REQ		= 131084;

	// 回复认证激活码
	public final static int P_AUTH_AC_AUTH_ACTIVITY_CODE_RES		= 131085;

	// 认证激活码成功
	public final static int E_AUTH_ACTIVITY_CODE_SUCCESS			= 1179661;

	// 认证激活码失败
	public final static int E_AUTH_ACTIVITY_CODE_FAILED 			= 2228237;
	// 认证激活码失败，认证过程中发生错误
	public final static int E_AUTH_ACTIVITY_CODE_FAILED_BAD_PARAM		 	= 3276813;

	// 认证激活码失败，UDID为空
	public final static int E_AUTH_ACTIVITY_CODE_FAILED_UDID_IS_NULL	 	= 4325389;

	// 认证激活码失败，登录账号已经不存在
	public final static int E_AUTH_ACTIVITY_CODE_FAILED_ACCOUNT_NOT_EXIST		= 5373965;

	// 认证激活码失败，KLSSO失败
	public final static int E_AUTH_ACTIVITY_CODE_FAILED_CHECK_KLSSO_FAILED	= 6422541;

	// 认证激活码失败，错误的激活码
	public final static int E_AUTH_ACTIVITY_CODE_FAILED_ACTIVITY_CODE_ERROR	= 7471117;

	// 认证激活码失败，已经使用过的激活码
	public final static int E_AUTH_ACTIVITY_CODE_FAILED_ACTIVITY_CODE_ALREADY_USED = 8519693;
	// 认证激活码，错误，连接失败，
	public final static int E_AUTH_ACTIVITY_CODE_GET_CONNECTION_FAILED		 = 9568269;

	/******************************* 认证激活码 end ******************************/

	/*********** 客户端与AUTH服务器通信 end ************/

	/************ AUTH服务器协议集合 end ***************/

	/************ AUTH服务器跟INTERFACE服务器协议集合 begin ************/

	/******************************* 通行证验证 begin ******************************/
	// 协议号，通行证验证
	public final static int P_INTERFACE_CI_AUTH_TOKEN_REQ			= 196609;

	// 协议号，通行证验证返回
	public final static int P_INTERFACE_IC_AUTH_TOKEN_RES			= 196610;

	// 通行证验证：成功
	public final static int E_INTERFACE_AUTH_TOKEN_SUCCESS			= 1245186;

	// 通行证验证：失败
	public final static int E_INTERFACE_AUTH_TOKEN_FAILED 			= 2293762;

	// 通行证验证：通行证过期
	public final static int E_INTERFACE_AUTH_TOKEN_FAILED_EXPIRED	 = 3342338;

	// 通行证验证：无效的通行证
	public final static int E_INTERFACE_AUTH_TOKEN_FAILED_INCORRECT_TOKEN	 = 4390914;

	// 通行证验证：连接错误
	public final static int E_INTERFACE_AUTH_TOKEN_GET_CONNECTION_FAILED	 = 5439490;
	
	// 通行证验证：同一游戏服务器最大同时在线人数大于设定的数量
	public final static int	E_INTERFACE_AUTH_TOKEN_MAX_ONLINE_NUM = 6488066;
	
	
	// 通行证验证：同一游戏服务器最大设备登录人数大于设定的数量
	public final static int	E_INTERFACE_AUTH_TOKEN_MAX_DEVICE_NUM = 7536642;
	
	
	// 通行证验证：同一游戏服务器最大账号登录人数大于设定的数量
	public final static int	E_INTERFACE_AUTH_TOKEN_MAX_ACCOUNT_NUM = 8585218;
	/******************************* 通行证验证 end ******************************/

	/******************************* 主动断开 begin ******************************/
	// 协议号，主动断开连接
	public final static int P_INTERFACE_IC_CLIENT_DISCONNECT		= 196611;

	// 错误，心跳超时
	public final static int E_INTERFACE_CLIENT_DISCONNECT_TIME_OUT	 = 1245187;
	
	// 错误，同一玩家多次认证
	public final static int E_INTERFACE_CLIENT_DISCONNECT_SAME_PLAYER_AUHT = 2293763;
	/******************************* 主动断开 end ******************************/

	/************ AUTH服务器跟INTERFACE服务器协议集合 end **************/

	/************ INTERFACE服务器跟GAME服务器协议集合 begin ************/

	/******************************* 查询初始化信息 begin ******************************/
	// 协议号，查询初始化信息请求
	public final static int P_GAME_CG_QUERY_INITINFO_REQ				= 196612;
	// 协议号，查询初始化信息回复
	public final static int P_GAME_GC_QUERY_INITINFO_RES				= 196613;
	// 查询初始化信息：成功
	public final static int E_GAME_QUERY_INIT_INFO_SUCCESS			= 1245189;
	// 查询初始化信息：失败
	public final static int E_GAME_QUERY_INIT_INFO_FAILED			= 2293765;
	// 查询初始化信息：玩家未激活
	public final static int E_GAME_QUERY_INIT_INFO_FAILED_PLAYER_NOT_ACTIVITY = 3342341;
	
	// 查询初始化信息：账号被冻结
	public final static int E_GAME_QUERY_INIT_INFO_ISFROZEN		= 4390917;
	/******************************* 查询初始化信息 end ******************************/

	/******************************* 技能升级 begin ******************************/
	// 协议号，技能升级请求
	public final static int P_GAME_CG_SKILL_LEVEL_UP_REQ				= 196614;
	// 协议号，技能升级回复
	public final static int P_GAME_GC_SKILL_LEVEL_UP_RES				= 196615;
	// 技能升级：成功
	public final static int E_GAME_SKILL_LEVEL_UP_SUCCESS			= 1245191;
	// 技能升级：失败，加载玩家失败
	public final static int E_GAME_SKILL_LEVEL_UP_FAILED_LOAD_PLAYER = 2293767;
	// 技能升级：错误，参数错误，没有该技能
	public final static int E_GAME_SKILL_LEVEL_UP_FAILED_NO_THISSKILL = 3342343;
	// 技能升级：错误，天赋技能不能吞噬其他技能
	public final static int E_GAME_SKILL_LEVEL_UP_FAILED_GENIUS_SKILL_CANNOT_EAT_OTHER = 4390919;
	
	// 技能升级：错误，天赋技能不能被吞噬
	public final static int E_GAME_SKILL_LEVEL_UP_FAILED_GENIUS_SKILL_CANNOT_BE_EATEN = 5439495;
	
	// 技能升级：错误，被消耗的技能在使用状态
	public final static int E_GAME_SKILL_LEVEL_UP_FAILED_DESTROYSKILL_IS_ON = 6488071;
	
	// 技能升级：错误，配置错误
	public final static int E_GAME_SKILL_LEVEL_UP_ERROR_CONFIG_ERROR = 7536647;
	
	// 技能升级：错误，参数错误，被吞噬技能id错误
	public final static int E_GAME_SKILL_LEVEL_UP_FAILED_DESTROYGUIDS_WRONG = 8585223;
	
	// 技能升级：错误，技能等级已达上限
	public final static int E_GAME_SKILL_LEVEL_UP_FAILED_IS_MAXLEVEL	= 9633799;
	
	// 技能升级：错误，技能等级已是最大等级
	public final static int E_GAME_SKILL_LEVEL_UP_FAILED_LEVEL_ALREADY_MAX = 10682375;
	
	// 技能升级：错误，消耗品不足
	public final static int E_GAME_SKILL_LEVEL_UP_FAILED_CONSUMABLE_NOT_ENOUGH = 11730951;


	
	/******************************* 技能升级 end ******************************/
	
	/******************************* 装备突破 begin ******************************/
	// 协议号，装备突破请求
	public final static int P_GAME_CG_EQUIP_BREAKTHOUGHT_REQ					= 196616;
	// 协议号，装备突破回复
	public final static int P_GAME_GC_EQUIP_BREAKTHOUGHT_RES					= 196617;
	// 装备突破：成功
	public final static int E_GAME_EQUIP_BREAKTHOUGHT_SUCCESS					= 1245193;
	// 装备突破：失败，加载玩家失败
	public final static int E_GAME_EQUIP_BREAKTHOUGHT_FAILED_LOAD_PLAYER		= 2293769;
}
