/*
 * Fetches and shows the signed-in user's rank figures. onCreate binds the views first, then
 * getData starts an HttpThread for "user/myrank/". The thread replies through handler with what
 * 71. handler parses the reply with JsonUtil and fills the four TextViews. Otherwise it shows an
 * error toast, or on code "101" restarts at LoginActivity.
 */
package com.belnovex.volunteer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.HttpResponseInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.JsonUtil;

public class MyRankActivity extends Activity {

	/**
	 * These views receive rank[0] to rank[3] from JsonUtil.myRankInfoResult, in that order.
	 * initView binds them before getData starts the request, so they are set before any reply
	 * reaches handler.
	 */
	private TextView rank_integral_tv, rank_ranking_tv, rank_serve_tv,
			rank_evaluate_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_rank);
		initView();
		getData();
	}

	private void initView() {
		((TextView) findViewById(R.id.head_title_tv))
				.setText(R.string.my_rank_title);
		rank_integral_tv = (TextView) findViewById(R.id.rank_integral_tv);
		rank_ranking_tv = (TextView) findViewById(R.id.rank_ranking_tv);
		rank_serve_tv = (TextView) findViewById(R.id.rank_serve_tv);
		rank_evaluate_tv = (TextView) findViewById(R.id.rank_evaluate_tv);
		findViewById(R.id.head_back_iv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Messages are handled on the thread that created the activity, so views can be updated here.
	 * A null msg.obj is reported as app_error before msg.what is even looked at.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strData = (String) msg.obj;
			if (strData == null) {
				Toast.makeText(MyRankActivity.this, R.string.app_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (msg.what == 71) {
					HttpResponseInfo hr = JsonUtil.getHttpResponseInfo(strData);
					if (hr == null) {
						Toast.makeText(MyRankActivity.this, R.string.data_error,
								Toast.LENGTH_SHORT).show();
					} else {
						if ("0".equals(hr.getCode())) {
							String[] rank = JsonUtil.myRankInfoResult(hr
									.getData());
							if (rank == null) {
								Toast.makeText(MyRankActivity.this,
										R.string.get_data_error, Toast.LENGTH_SHORT).show();
							} else {
								// Each missing field falls back to "0", or "0%" for the fourth, so
								// a partial reply still fills every view.
								rank_integral_tv
										.setText(rank[0] == null ? "0" : rank[0]);
								rank_ranking_tv
										.setText(rank[1] == null ? "0" : rank[1]);
								rank_serve_tv
										.setText(rank[2] == null ? "0" : rank[2]);
								rank_evaluate_tv
										.setText(rank[3] == null ? "0%" : rank[3]);
							}
						} else {
							if ("101".equals(hr.getCode())) {
								Toast.makeText(MyRankActivity.this,
										getString(R.string.login_too_long_time), Toast.LENGTH_SHORT)
										.show();
								Intent intent_login = new Intent(
										MyRankActivity.this, LoginActivity.class);
								// NEW_TASK with CLEAR_TASK starts LoginActivity in a fresh task,
								// so Back cannot return to this screen after the redirect.
								intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent_login.putExtra("come_my", "token");
								startActivity(intent_login);
							} else if (hr.msgNotEmpty()) {
								Toast.makeText(MyRankActivity.this, hr.getMsg(),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyRankActivity.this,
										R.string.get_data_error, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else if (msg.what == 19) {
					// For what 19 the obj string is shown as it is.
					Toast.makeText(MyRankActivity.this, strData, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private void getData() {
		// 71 must match the msg.what branch in handler, because the result comes back as a message
		// rather than a return value.
		HttpThread thread = new HttpThread(this, "user/myrank/",
				handler, 71, null, 17);
		thread.start();
	}
}
