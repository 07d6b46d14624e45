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
