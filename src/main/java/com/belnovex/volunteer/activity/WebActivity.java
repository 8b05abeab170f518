/*
 * Shows a page in a WebView and, when a url extra is given, lets the user share that page as a
 * link through the WX messaging SDK. init chooses between share-preview mode and a fallback
 * document from HttpThread.getServer(), then attaches a WebView client that shows a progress
 * dialog while each page loads. The share button first checks that the app is installed, then
 * opens ShareDialog. wXScene builds the request from the share_title and share_text extras, or
 * from default strings.
 */
package com.belnovex.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.belnovex.volunteer.R;
import com.belnovex.volunteer.dialog.CircleProgressBarDialog;
import com.belnovex.volunteer.dialog.ShareDialog;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.WeiXinUtil;

public class WebActivity extends Activity implements View.OnClickListener{
	private WebView wv;
	private TextView title_tv;
	private TextView right_tv;
	private ImageView back_iv;
	private String url;
	private String aTitle, share_text;
	
	private CircleProgressBarDialog cDialog;
	
	private Context context;
	/**
	 * Static, so the API handle is created on the first share and reused by later WebActivity
	 * instances.
	 */
	private static IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		context = this;
		
		url = getIntent().getStringExtra("url");
		aTitle = getIntent().getStringExtra("share_title");
		share_text = getIntent().getStringExtra("share_text");
		init();
	}
	
	private void init(){
		title_tv = (TextView) findViewById(R.id.head2_title_tv);
		right_tv = (TextView) findViewById(R.id.head2_right_tv);
		// A url of length 0 or 1 counts as absent. The header then gets the register title, the
		// share button is not made visible, and the server document loads instead.
		if(url != null && url.length() > 1){
			title_tv.setText(R.string.share_preview);
			right_tv.setText(R.string.share);
			right_tv.setVisibility(View.VISIBLE);
			right_tv.setOnClickListener(this);
		}else{
			url = HttpThread.getServer() + "doc/reading_notes.php";
			title_tv.setText(R.string.register_word);
		}
		back_iv = (ImageView) findViewById(R.id.head2_back_iv);
		back_iv.setOnClickListener(this);
		
		wv = (WebView) findViewById(R.id.web_wv);
		wv.loadUrl(url);
		wv.setWebViewClient(wc);
		WebSettings webSettings = wv.getSettings();
		// A wide viewport with overview mode lets pages scale to the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
	}
	
	/**
	 * The progress dialog is created lazily and reused for every page load.
	 */
	private void showDialog(){
		if(cDialog == null){
			cDialog = new CircleProgressBarDialog(context);
		}
		cDialog.show();
	}
	
	private void dismissDialog(){
		if(cDialog != null){
			cDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.head2_back_iv){
			finish();
		}else if(id == R.id.head2_right_tv){
			if(api == null){
				api = WeiXinUtil.getApi(context);
			}
			if(api.isWXAppInstalled()){
				// Shares the URL the activity opened with, not whatever page the WebView has
				// navigated to since.
				showShareDialog(url);
			}else{
				Toast.makeText(context, R.string.has_not_weixin, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void showShareDialog(final String urlStr){
		final ShareDialog dialog = new ShareDialog(context);
		dialog.setWeiXinOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				wXScene(WeiXinUtil.SESSION, urlStr);
				dialog.dismiss();
			}
		});
		dialog.setPengYouQuanOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				wXScene(WeiXinUtil.TIMELINE, urlStr);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	// scene: WeiXinUtil.SESSION shares to a chat, WeiXinUtil.TIMELINE to the timeline
	private void wXScene(int scene, String url){
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		
		// Missing or empty extras fall back to the share_title and share_text resources.
		if(aTitle != null && aTitle.length() > 0){
			msg.title = aTitle;
		}else{
			msg.title = context.getResources().getString(R.string.share_title);
		}
		if(share_text != null && share_text.length() > 0){
			msg.description = share_text;
		}else{
			msg.description = context.getResources().getString(R.string.share_text);
		}
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.weixin_share_logo);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Appending the millisecond clock to "webpage" gives each request its own transaction id.
		req.transaction = "webpage" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any other scene value leaves req.scene unset here.
		if(scene == WeiXinUtil.SESSION){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else if(scene == WeiXinUtil.TIMELINE){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
	}
	
	/**
	 * Returning true after loadUrl keeps link navigation inside this WebView instead of passing it
	 * to another app.
	 */
	WebViewClient wc = new WebViewClient(){
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
		
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start shows the spinner, and onPageFinished hides it again.
            showDialog();
        }
		
		@Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissDialog();
        }
	};
}
