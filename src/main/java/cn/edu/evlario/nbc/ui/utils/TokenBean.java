/*
 * Response envelope shaped like GsonResult with a String result holding the token. Its fields are
 * filled by JSON key name and have no setters.
 */
package cn.edu.evlario.nbc.ui.utils;

/**
 * 返回应用 Token 的接口结果：{"code":10000,"msg":"...","result":"token"}。
 */
public class TokenBean {
    private int code;
    private String msg;
    private String result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }
}
