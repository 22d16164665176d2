/*
 * Holds app-wide constants: key strings for device names and addresses, login token, phone number,
 * password and last login time; integer and name markers for the two Bluetooth device kinds; and
 * four lookup tables that map one-character code strings to display labels for toy control mode,
 * control method, type and direction.
 */
package cn.garlania.android.global;

import java.util.HashMap;

/**
 * 
 * @Description: 常量的定义
 */
public class Actions {

    public static  final String BLE_TYPE = "type";//设备类型
    public static  final String BLE_NAME = "name";//设备名称

    public static   String classFormate = "classFormate";

	public static  String BRAIN_NAME = "BRAIN_NAME";//脑设备名称
	public static  String BRAIN_ADDRESS = "BRAIN_ADDRESS";//脑设备地址

	public static String TOY_NAME = "TOY_NAME";//玩具名称
	public static  String TOY_ADDRESS = "TOY_ADDRESS";//玩具地址

	public static String PARROT_NAME ="PARROT_NAME";//鹦鹉名称
	public static String PARROT_ADDRESS ="PARROT_ADDRESS";//鹦鹉地址

	public static String USER_TOCKEN = "USER_TOCKEN";//鉴权

	public static  String USER_PHONE ="USER_PHONE";// 手机号

	public static String PASSWORD = "PASSWORD";//密码

	public static String LAST_LOGIN_TIME = "LAST_LOGIN_TIME";//上次登录时间

    public static final int BLE_TYPE_BRAIN = 2;//脑设备
    public static final int BLE_TYPE_TOY = 1;//玩具

	public static final String BLE_TYPE_TOY_NAME_STR = "CoolGrowth_";
    public static final String BLE_TYPE_BRAIN_NAME = "Garlania B+";

	/**
	 * The four tables are filled once, by the static block below, when the class loads. A lookup
	 * by an unlisted code returns null.
	 */
	public static final HashMap<String,String> TOY_CONTROL_MODE = new HashMap<String,String>();
	public static final HashMap<String,String> TOY_CONTROL_METHOD = new HashMap<String,String>();
	public static final HashMap<String,String> TOY_TYPE = new HashMap<String,String>();
	public static final HashMap<String,String> TOY_DIRECTION = new HashMap<String,String>();
    static {
		TOY_CONTROL_MODE.put("A","手控+脑控");
		TOY_CONTROL_MODE.put("B","手控");

		// Codes skip "4", and "5" means hand control alone, so TOY_CONTROL_METHOD.get("4") returns
		// null.
		TOY_CONTROL_METHOD.put("0","专注度");
		TOY_CONTROL_METHOD.put("1","专注度+辅助动作");
		TOY_CONTROL_METHOD.put("2","专注度+陀螺仪");
		TOY_CONTROL_METHOD.put("3","专注度+辅助动作+陀螺仪");
		TOY_CONTROL_METHOD.put("5","手控");

		TOY_TYPE.put("0","飞机");
		TOY_TYPE.put("1","机器人");
		TOY_TYPE.put("2","汽车");
		TOY_TYPE.put("3","实现，灯光");

		TOY_DIRECTION.put("0","前");
		TOY_DIRECTION.put("1","前后");
		TOY_DIRECTION.put("2","前后左右");
		TOY_DIRECTION.put("3","二档位控制");
		TOY_DIRECTION.put("4","三档位控制");
    }
    public static String toy_type = "type";//玩具类型
    public static String type = "type";//玩具类型

}
