// Stand-in for the moments client's GsonBaseResult: the {code, msg} envelope of a server reply, read with Gson.
package io.rongcloud.moment.lib.model.internal;

public class GsonBaseResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
