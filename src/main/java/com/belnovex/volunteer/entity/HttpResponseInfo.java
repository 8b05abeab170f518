/*
 * Carries the common envelope of a server reply: a string code, a message, and an untyped data
 * payload that callers cast to the shape they expect.
 */
package com.belnovex.volunteer.entity;

//服务器返回的通用信息
public class HttpResponseInfo {
    private String code; //错误码
    private String msg; //消息
    private Object data; //数据（JSONObject或JSONArray等）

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

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    //消息是否不为空
    public boolean msgNotEmpty() {
        // The null check runs first so an absent message returns false instead of throwing. An
        // empty string also counts as no message.
        return msg != null && msg.length() > 0;
    }
}
