/*
 * Reads and writes the login token, phone number and parrot name as strings in the application's
 * shared preferences, each keyed by an Actions constant and read with an empty-string default;
 * login state is derived from the token.
 */
package cn.garlania.android.utils;

import android.text.TextUtils;

import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.bean.ToyTypeBean;
import cn.garlania.android.global.Actions;

public class Tools {

    /**
     * 判断用户是否登录
     */
    public static boolean isUserLogin() {
        String userTocken = getUserTocken();
        // Any non-empty stored token counts as logged in; its content is not checked.
        if (userTocken == null || "".equals(userTocken)) {
            return false;
        }
        return true;
    }

    public static String getUserTocken() {
        return BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.USER_TOCKEN, "");
    }

    public static boolean setUserTocken(String tocken) {
        return BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.USER_TOCKEN, tocken);
    }

    public static String getUserPhone() {
        return BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.USER_PHONE, "");
    }

    public static boolean setUserPhone(String phone) {
        return BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.USER_PHONE, phone);
    }

    public static String getParrotName() {
        return BaseApplication.getInstance().mSharedPref.getSharePrefString(Actions.PARROT_NAME, "");
    }

    public static boolean setParrotName(String parrotName) {
        return BaseApplication.getInstance().mSharedPref.putSharePrefString(Actions.PARROT_NAME, parrotName);
    }


    public static void getTouguType(){}

    /**
     * 获取投骨的型号bean
     */
    public static ToyTypeBean getToyType_old(String toyName) {
        ToyTypeBean bean = null;
        // A new, unfilled ToyTypeBean comes back only when the name contains "CoolGrowth_"; any
        // other name, including an empty or null one, gives null.
        if (!TextUtils.isEmpty(toyName) && toyName.contains("CoolGrowth_")) {
            bean = new ToyTypeBean();
        }
        return bean;
    }
}
