package com.cysarix.dushu.ui.bean;

/**
 * The envelope every reply shares: code 0 is success, anything else comes with msg saying why.
 */
public class BaseBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
