/*
 * Generic envelope for server replies; the type parameter sets what data holds.
 */
package cn.garlania.android.bean;

/**
 * 服务端的应答：code 为 "200" 时成功，msg 给用户看，data 是内容
 */
public class BaseRespBean<T> {

    /**
     * A string, not a number, so callers test "200".equals(code), which also copes with a null
     * code.
     */
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
