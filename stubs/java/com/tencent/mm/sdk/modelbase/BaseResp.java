// 微信 SDK 的替身：微信返回的结果。
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;

    /**
     * The SDK's ErrCode also has -1, -3 and -5.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
