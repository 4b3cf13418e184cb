// Stand-in for the enterprise library's GsonBaseInfo: the code/message envelope of a server answer.
package cn.rongcloud.rce.lib.model.internal;

public class GsonBaseInfo {
    private int code;
    private String msg;

    public GsonBaseInfo() {
    }

    public GsonBaseInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "GsonBaseInfo{code=" + code + ", msg='" + msg + "'}";
    }
}
