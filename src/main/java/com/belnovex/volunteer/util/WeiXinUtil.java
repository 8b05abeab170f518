/*
 * Lazily creates and caches one WeChat IWXAPI registered under APP_ID.
 */
package com.belnovex.volunteer.util;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinUtil {
	public static final int SESSION = 100;
	public static final int TIMELINE = 101;
	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	private static IWXAPI api;
	
	public static IWXAPI getApi(Context context){
		// Only the first call creates the instance. Later calls return the cached one and ignore
		// their context.
		if(api == null){
			api = WXAPIFactory.createWXAPI(context, APP_ID, true);
			api.registerApp(APP_ID);
		}
		return api;
	}
}
