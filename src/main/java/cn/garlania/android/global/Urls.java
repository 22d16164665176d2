/*
 * Collects the server's relative endpoint paths for terms, SMS verification, registration and
 * login, password recovery, and application, profile and feedback calls, each written to follow
 * ROOT_URL.
 */
package cn.garlania.android.global;

/**
 * 
 * @Description: Url的管理类
 */
public class Urls {

		/**
		 * Ends in a slash while none of the paths below starts with one, so ROOT_URL + LOGIN joins
		 * with exactly one slash before user/userLogin.
		 */
		public static final String ROOT_URL = "http://203.0.113.10:81/index.php/admin/";

		//条约协议
		public static String RULER = "rules/getRuleInfo";


		public static String VERIF = "user/send";				//发送短信验证码
		public static String FIND_passwordVERIF = "user/backSend";				//请求找回手机验证码
		public static String REGISTER = "user/userRegister";		//注册

		public static String LOGIN = "user/userLogin";			//登录
		public static String SUBMIT_VERIF = "user/backVerif";	//提交后台找回密码的手机验证码
		public static String FIND_PASSWORD = "user/upPwd";			//找回密码


		public static String GET_APPLICATIONS = "applications/getapplications";			//获取应用列表
		public static String GET_APPLICATION = "applications/getapplication";		//获取应用内容
		public static String ADD_APPLICATION = "user/addApplication";			//是否添加应用
		public static String GET_USER_APPLICATION = "user/getApplication";			//获取用户应用
		public static String GET_PROVINCE_CITY = "user/getdistrict";			//获取省份和城市
		public static String ADD_USER_FEEDBACK = "user/upUser";			//修改用户信息
		public static String UPDATE_USER_PASSWORD = "user/updatePwd";			//修改用户密码
		public static String USER_FEEDBACK = "user/feedback";			//提交用户意见反馈

}
