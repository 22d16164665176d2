package cn.garlania.android.bean;

/**
 * 玩具的型号
 */
public class ToyTypeBean {
}
