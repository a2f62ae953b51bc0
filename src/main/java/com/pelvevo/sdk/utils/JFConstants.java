/*
 * Shared string constants: broadcast action names for pay and login state, preference keys for
 * saved account details and auto-login, request operation names, the flag values YES and NO, keys
 * for results returned from the user activity, and a set of method name strings. Every field
 * except START_CODE is public static and not final, so any code can reassign it while the app
 * runs.
 */
package com.pelvevo.sdk.utils;

public class JFConstants {
	public static String BROAD_REQ_PAY_STATE = "broad.jvfeng.5qwan.pay.req.state";
	public static String BROAD_REQ_LOGIN_STATE = "broad.jvfeng.5qwan.login.req.state";
	

	
	public static String AUTO_LOGIN = "auto_login";
	public static String ACCOUNT_REMEMBER = "rememberPwd";

	public static String ACCOUNT_INPUT_PWD = "account_input_pwd";
	public static String ACCOUNT_NAME = "account_name";
	public static String ACCOUNT_PHONE = "account_phone";
	public static String ACCOUNT_PWD = "account_pwd";
	
	public static String SDK_NAME = "5qwan_sdk";

	public static final String START_CODE = "start_code";

	
	//请求操作
	public static String REQ_OP_USER_LOGIN = "user_login";		//登录
	public static String REQ_OP_USER_REGIST = "user_regist";		//注册
	public static String REQ_OP_USER_OPENIDS = "user_openids";		//查用户openids
	/**
	 * Each REQ_OP_ value is the lowercase form of the constant's name after that prefix; for
	 * example, REQ_OP_USER_ROLE is user_role.
	 */
	public static String REQ_OP_SET_USER_OPENIDS = "set_user_openids";
	public static String REQ_OP_SET_USER_FCMINFO = "set_user_fcminfo";
	public static String REQ_OP_OPENID_LOGIN = "openid_login";
	public static String REQ_OP_OPENID_CHECK = "openid_check";
	public static String REQ_OP_USER_ROLE = "user_role";

	public static String REQ_OP_USER_VIPINFO = "user_vipinfo";		//查用户VIP等级
	
	
	public static String REQ_OP_USER_FCMINFO = "user_fcminfo";		//查询防沉迷信息
	
	
	public static String REQ_OP_MODIFY_USER_PASSWORD = "modify_user_password";		//修改密码
	
	
	
	
	/**
	 * The flags are the strings 1 and 0, not booleans, so comparisons must use equals on these
	 * values.
	 */
	public static String YES = "1";
	public static String NO = "0";
	
	//用户activity返回
	public static String UserActivity_Result_Code = "Code";
	public static String UserActivity_Result_BUNDLE = "ReqData";
	
	
	
	/**
	 * Each METHOD_ value is a distinct lowercase string. A new one needs a value not already used,
	 * or two methods would compare equal.
	 */
	public static String METHOD_WRITE_DB = "write_db";
	public static String METHOD_DOWNLOAD_FILE = "download_file";
	public static String METHOD_DOWNLOAD = "download";
	public static String METHOD_PAY = "pay";
	public static String METHOD_REQ = "req";
	public static String METHOD_PAY_RESULT = "pay_result";
	public static String METHOD_PAY_WEB = "pay_web";
	public static String METHOD_PAY_BACK = "pay_back";
	public static String METHOD_PAY_STATISTIC = "pay_statistic";
	public static String METHOD_UPDATE = "update";
	public static String METHOD_EXEC = "exec";
	public static String METHOD_MESSAGE = "message";
	public static String METHOD_GET_MSG = "get_msg";
	public static String METHOD_SHOW_NOTIFY = "show_notify";
	public static String METHOD_QUIT_APP = "quit_app";
	public static String METHOD_DOWNLOAD_APK = "download_apk";
	public static String METHOD_START_APP = "start_app";
	public static String METHOD_GET_CONFIG = "get_config";
	public static String METHOD_CHANGE_SO = "change_so";
	public static String METHOD_CHECKORDER = "checkorder";
	public static String METHOD_UPDATE_CHANNEL = "update_channel";
}
