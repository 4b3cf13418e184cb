/*
 * Generic response envelope with code, msg and result. It has only getters, so its fields are
 * filled by a deserializer that writes fields by JSON key name.
 */
package cn.edu.evlario.nbc.ui.utils;

/**
 * 平台接口的通用结果：{"code":10000,"msg":"...","result":T}，code 为 10000 表示成功。
 */
public class GsonResult<T> {
    private int code;
    private String msg;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
