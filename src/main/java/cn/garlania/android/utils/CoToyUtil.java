/*
 * Reads fields out of toy Bluetooth names by fixed character position after checking the name
 * prefix, and builds an eight-digit binary string from a fixed control code. Each field getter
 * returns an empty string when the name is not a toy name or is too short to hold its field.
 */
package cn.garlania.android.utils;

import android.text.TextUtils;

public class CoToyUtil {

    public static boolean isToyBleName(String name) {
        //玩具名以CG、RS或者CoolGrowth开头
        if (!TextUtils.isEmpty(name) && (name.startsWith("CG-A") || name.startsWith("CG-B") ||name.startsWith("RS") || name.startsWith("CG") || name.startsWith("CoolGrowth"))) {
            return true;
        }
        return false;
    }

    public static boolean isParrotToy(String name) {
        //鹦鹉玩具名以RS开头
        if(name.startsWith("RS")){
            return true;
        }
        return false;
    }

    /**
     * CG-A0001201
     * 获取玩具的连接模式：Control()
     */
    public static String getControlMode(String name) {
        // For "CG-A0001201" the character at index 3 is returned, giving "A"; the next getters
        // read indexes 4, 5 and 6 of the same layout.
        if (CoToyUtil.isToyBleName(name)) {
            if (name.length() >= 4) {
                return name.substring(3, 4);
            }
        }
        return "";
    }

    /**
     * CG-A0001201
     * 获取玩具的遥控方式：CoToy
     */
    public static String getControlMethod(String name) {
        if (CoToyUtil.isToyBleName(name)) {
            if (name.length() >= 5) {
                return name.substring(4, 5);
            }
        }
        return "";
    }

    /**
     * CG-A0001201
     * 获取toy的类型
     */
    public static String getToyType(String name) {
        if (CoToyUtil.isToyBleName(name)) {
            if (name.length() >= 6) {
                return name.substring(5, 6);
            }
        }
        return "";
    }

    /**
     * CG-A0001201
     * 获取toy的方向
     */
    public static String getDirection(String name) {
        if (CoToyUtil.isToyBleName(name)) {
            if (name.length() >= 7) {
                return name.substring(6, 7);
            }
        }
        return "";
    }

    /**
     * 获取toy的控制码
     */
    public static String getSkill(String name) {
        // Two characters are read, so the name needs at least 9 characters; "CG-A0001201" yields
        // "12".
        String skill = "";
        if (CoToyUtil.isToyBleName(name)) {
            if (name.length() >= 9) {
                skill = name.substring(7, 9);
            }
        }
        return skill;
    }

    /**
     * 获取撸撸猪模式
     */
    public static String getSkillAnalysis(String name) {
        // The name is only logged here; the result depends on the fixed code below and nothing
        // else.
        String skillString = "";
        // 使用固定的控制码，不取玩具名中的控制码
        String skill = "60";
        if(!TextUtils.isEmpty(skill) && Utils.isNumeric(skill)) {
            LogUtils.e("skill = " + skill + " name = " + name);
            // "60" is read as hexadecimal, giving 96, whose binary form "1100000" has seven
            // digits.
            int skillNum = Integer.parseInt(skill, 16);//获取玩具的码字
            LogUtils.e("skillNum = " + skillNum);
            String binary = Integer.toBinaryString(skillNum);
            StringBuilder stringBuilder = new StringBuilder();

            // Leading zeros pad the binary text to eight digits, so 96 becomes "01100000"; a value
            // needing more than eight digits would be left as it is.
            if (binary.length() < 8) {
                int addNumber = 8 - binary.length();

                for (int i = 0; i < addNumber; i++)
                    stringBuilder.append("0");

            }

            stringBuilder.append(binary);
            skillString = stringBuilder.toString();
        }
        return skillString;
    }
}
