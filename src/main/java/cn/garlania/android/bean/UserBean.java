/*
 * Every field and accessor is static, so all instances and callers share one set of values, and
 * creating an instance adds no state of its own.
 */
package cn.garlania.android.bean;

import java.io.Serializable;

/**
 * Because the fields are static, Java serialization of an instance writes none of these values.
 */
public class UserBean implements Serializable {
    public static int X;
    public static int Y;
    public static int index;
    public static int speed;
    public static int distance;
    /**
     * A single shared flag that setIskill overwrites; nothing in this class resets it.
     */
    public static boolean iskill;

    public static int xin_count;

    public static int getXin_count() {
        return xin_count;
    }

    public static void setXin_count(int xin_count) {
        UserBean.xin_count = xin_count;
    }

    public static int getDistance() {
        return distance;
    }

    public static void setDistance(int distance) {
        UserBean.distance = distance;
    }

    public static int getSpeed() {
        return speed;
    }

    public static void setSpeed(int speed) {
        UserBean.speed = speed;
    }

    public static int getIndex() {
        return index;
    }

    public static void setIndex(int index) {
        UserBean.index = index;
    }

    public static int getX() {
        return X;
    }

    public static void setX(int x) {
        X = x;
    }

    public static int getY() {
        return Y;
    }

    public static void setY(int y) {
        Y = y;
    }

    public static boolean getIskill() {
        return iskill;
    }

    public static void setIskill(boolean iskill) {
        UserBean.iskill = iskill;
    }
}
