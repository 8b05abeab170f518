/*
 * Receives WeChat's callback intent and hands it to the shared IWXAPI along with wxHandler. For
 * each response, it shows a toast chosen from the error code and then closes itself. Requests
 * coming from WeChat are ignored.
 */
package com.belnovex.volunteer.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.belnovex.volunteer.R;
import com.belnovex.volunteer.util.WeiXinUtil;

public class WXEntryActivity extends Activity {
	private static IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the instance cached by WeiXinUtil, which creates and registers it on first use.
		api = WeiXinUtil.getApi(this);
		api.handleIntent(getIntent(), wxHandler);
	}
	
	IWXAPIEventHandler wxHandler = new IWXAPIEventHandler() {
		@Override
		public void onResp(BaseResp resp) {
			int result;
			// For example, ERR_USER_CANCEL shows errcode_cancel, and any unlisted code shows
			// errcode_unknown.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.errcode_success;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.errcode_cancel;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.errcode_deny;
				break;
			default:
				result = R.string.errcode_unknown;
				break;
			}
			Toast.makeText(WXEntryActivity.this, result, Toast.LENGTH_SHORT).show();
			// Finishing after the toast closes the activity as soon as the response is handled.
			finish();
		}

		@Override
		public void onReq(BaseReq baseReq) {
		}
	};
}
