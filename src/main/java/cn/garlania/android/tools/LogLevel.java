package cn.garlania.android.tools;

/**
 * 日志等级的开关
 */
public enum LogLevel {

    /**
     * Only two states exist, so logging is either all on or all off, with no intermediate level.
     */
    FULL, //开

    NONE, //关

}
