/*
 * Shows one shop item, loaded by the ware_id extra, and lets the user exchange points for it.
 * getWareData and the confirmed exchange each start an HttpThread that reports back to handler
 * with what 70 or 47. handler parses the result string with MyJSON, keeps the item in wi and calls
 * initData. initData fills the views and enables the submit button only when the item is active
 * and the score covers its cost. After a successful exchange the cached item is adjusted locally
 * instead of being reloaded.
 */
package com.belnovex.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnovex.volunteer.R;
import com.belnovex.volunteer.dialog.YesOrNoDialog;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.entity.WaresInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.MyJSON;

import java.util.HashMap;

public class WareInfoActivity extends Activity implements View.OnClickListener{
	private Context context;
	
	private int ware_id;
	private WaresInfo wi;
	
	/**
	 * Set when a swipe refresh starts, so the handler knows to stop the spinner once a detail or
	 * error reply arrives.
	 */
	private boolean isRefresh = false;//是否在刷新
	
	private TextView head_title_tv;
	private ImageView head_back_iv;
	private SwipeRefreshLayout wi_refresh_srl;
	
	private ImageView ware_icon_iv;
	private TextView ware_name_tv;
	private TextView ware_address_tv;
	private TextView ware_point_tv;
	private TextView ware_count_tv;
	private TextView ware_units_tv;
	private TextView ware_score_tv;
	
	private Button ware_submit_btn;
	
	
	/**
	 * Created during activity construction with the no-argument constructor, so it is bound to the
	 * main thread and may touch views directly. Null messages and null results are ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(msg != null){
				String result = (String) msg.obj;
				if(result != null){
					if(msg.what == 70){//商品详情返回结果
						// onlyOneResult yields the status code. Codes other than "0" and "101"
						// show the server message from codeMessageResult, or a generic error if it
						// is empty.
						String code = MyJSON.onlyOneResult(result);
						if("0".equals(code)){//请求成功
							wi = MyJSON.WaresInfoResult(result);
							initData();
						}else if("101".equals(code)){//登录超时
							Toast.makeText(context, R.string.login_too_long_time, Toast.LENGTH_SHORT).show();
							Intent intent_login = new Intent(context, LoginActivity.class);
							// NEW_TASK with CLEAR_TASK removes this and every other activity in
							// the task, so back cannot return here.
							intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent_login.putExtra("come_my", "token");
							startActivity(intent_login);
						}else{
							String[] error_message = MyJSON.codeMessageResult(result);
							if(error_message[1] != null && error_message[1].length() > 0){
								Toast.makeText(context, error_message[1], Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
							}
	            		}
						// The spinner stops whatever the code, so a failed refresh does not leave
						// it spinning.
						if(isRefresh){
							wi_refresh_srl.setRefreshing(false);
		                	isRefresh = false;
		                }
					}else if(msg.what == 47){//兑换结果
						String[] ex_result = MyJSON.ExWaresResult(result);
						// A null parse result counts as a failed exchange. Otherwise index 0 holds
						// the code and index 1 the message.
						if(ex_result == null){
							Toast.makeText(context, R.string.exchange_error, Toast.LENGTH_SHORT).show();
						}else if("0".equals(ex_result[0])){//兑换成功
							Toast.makeText(context, context.getResources().getString(R.string.exchange_success), Toast.LENGTH_SHORT).show();
							if(wi != null){
								// For example, score 500 and cost 120 become score 380, and stock
								// drops by one. initData then redraws the views and checks the
								// button again.
								wi.setScore(wi.getScore() - wi.getWarePoint());
								wi.setWare_count(wi.getWare_count() -1);
								initData();
							}
						}else{
							Toast.makeText(context, ex_result[1], Toast.LENGTH_SHORT).show();
						}
					}else if(msg.what == 19){//错误信息
						Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
						if(isRefresh){
							wi_refresh_srl.setRefreshing(false);
		                	isRefresh = false;
		                }
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ware_info_layout);
		context = this;
		// -1 marks a missing ware_id, which makes swipe refresh do nothing, though the first load
		// below still runs with it.
		ware_id = getIntent().getIntExtra("ware_id", -1);
		init();
		getWareData();
	}

	private void init(){
		head_title_tv = (TextView) findViewById(R.id.head_title_tv);
		head_title_tv.setText(R.string.ware_info);
		head_back_iv = (ImageView) findViewById(R.id.head_back_iv);
		wi_refresh_srl = (SwipeRefreshLayout) findViewById(R.id.wi_refresh_srl);
		
		ware_icon_iv = (ImageView) findViewById(R.id.ware_icon_iv);
		ware_name_tv = (TextView) findViewById(R.id.ware_name_tv);
		ware_point_tv = (TextView) findViewById(R.id.ware_point_tv);
		ware_address_tv = (TextView) findViewById(R.id.ware_address_tv);
		
		ware_count_tv = (TextView) findViewById(R.id.ware_count_tv);
		ware_units_tv = (TextView) findViewById(R.id.ware_units_tv);
		ware_score_tv = (TextView) findViewById(R.id.ware_score_tv);
		
		ware_submit_btn = (Button) findViewById(R.id.ware_submit_btn);
		
		wi_refresh_srl.setColorSchemeResources(R.color.volunteer_top_color);
		wi_refresh_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				if(ware_id != -1){
					getWareData();
					isRefresh = true;
				}
			}
		});
		
		ware_submit_btn.setOnClickListener(this);
		head_back_iv.setOnClickListener(this);
	}
	
	/**
	 * Sends username and ware_id to shop/get_shop_info/, and the reply arrives in handler as what
	 * 70. AppInfo.userInfo must already be set.
	 */
	public void getWareData(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", AppInfo.userInfo.getUsername());
		map.put("ware_id", "" + ware_id);
		HttpThread ht = new HttpThread(this, "shop/get_shop_info/", handler, 70, map, 17);
		ht.start();
	}
	
	private void initData(){
		if(wi != null){
			if(wi.getWareName() != null){
				ware_name_tv.setText(wi.getWareName());
			}
			if(wi.getWareAddress() != null){
				ware_address_tv.setText(wi.getWareAddress());
			}
			ware_point_tv.setText(wi.getWarePoint() + "");
			ware_count_tv.setText(wi.getWare_count() + "");
			if(wi.getWare_units() != null){
				ware_units_tv.setText(wi.getWare_units());
			}
			if(wi.getWareName() != null){
				ware_name_tv.setText(wi.getWareName());
			}
			ware_score_tv.setText(wi.getScore() + "");
			ImageLoader.getInstance().displayImage(wi.getIconPath(), ware_icon_iv);
			// Example: active 1, score 100 and cost 100 enable the button, while score 99 or
			// active 0 disable it.
			if(wi.getActive() == 1 && wi.getScore() >= wi.getWarePoint()){
				ware_submit_btn.setEnabled(true);
			}else{
				ware_submit_btn.setEnabled(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.ware_submit_btn){
			// The exchange needs a confirmation first. The request uses wi's own id rather than
			// ware_id, so wi must have loaded.
			final YesOrNoDialog dialog = new YesOrNoDialog(context);
			dialog.setMessageText(R.string.read_exchange);
			dialog.setOnBtnOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("username", AppInfo.userInfo.getUsername());
					map.put("shop_id", "" + wi.getWareId());
					HttpThread ht = new HttpThread(context, "shop/exchange/", handler, 47, map, 18);
					ht.start();
					dialog.dismiss();
				}
			});
			dialog.show();
		}else if(id == R.id.head_back_iv){
			finish();
		}
	}
}
