/*
 * Binds a list of ActItemInfo records to rows of act_list_item_layout for an AdapterView. getView
 * reuses a recycled row through the ActView holder kept as the row's tag. It copies the non-null
 * text fields and colors the type label. It then restyles a four-step progress strip and a status
 * overlay from the record's act_active code. Rows are styled only by setters, so any value not set
 * on a given call keeps whatever an earlier record left on that recycled row.
 */
package com.belnovex.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.ActItemInfo;

import java.util.List;

/**
 * Keeps a reference to the caller's list and reads it on every call, so changes to that list show
 * once the AdapterView is told the data changed.
 */
public class ActAdapter extends BaseAdapter {
	private List<ActItemInfo> list;
	private Context context;

	public ActAdapter(List<ActItemInfo> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids follow positions and change when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position must be in 0..getCount()-1; list.get throws otherwise.
		ActItemInfo act = list.get(position);
		ActView v = null;

		// Inflating and looking up all fourteen child views happens only for a brand-new row. The
		// holder is attached with setTag so that later reuse of the same row skips the
		// findViewById lookups.
		if (convertView == null) {
			v = new ActView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.act_list_item_layout, null);
			v.name_tv = (TextView) convertView.findViewById(R.id.act_item_name);
			v.type_tv = (TextView) convertView.findViewById(R.id.act_item_type);
			v.startTime_tv = (TextView) convertView
					.findViewById(R.id.act_item_starttime);
			v.longTime_tv = (TextView) convertView
					.findViewById(R.id.act_item_longtime);
			v.points_tv = (TextView) convertView
					.findViewById(R.id.act_item_points_tv);
			v.frist_tv = (TextView) convertView
					.findViewById(R.id.act_item_frist_tv);
			v.second_tv = (TextView) convertView
					.findViewById(R.id.act_item_second_tv);
			v.third_tv = (TextView) convertView
					.findViewById(R.id.act_item_third_tv);
			v.four_tv = (TextView) convertView
					.findViewById(R.id.act_item_four_tv);
			v.frist_iv = (ImageView) convertView
					.findViewById(R.id.act_item_frist_iv);
			v.second_iv = (ImageView) convertView
					.findViewById(R.id.act_item_second_iv);
			v.third_iv = (ImageView) convertView
					.findViewById(R.id.act_item_third_iv);
			v.condition_iv = (ImageView) convertView
					.findViewById(R.id.act_list_condition_iv);
			v.recommend_iv = (ImageView) convertView
					.findViewById(R.id.act_list_recommend_iv);
			convertView.setTag(v);
		} else {
			// A recycled row carries the ActView set above, because each row this adapter creates
			// gets its tag before being returned.
			v = (ActView) convertView.getTag();
		}

		// Null fields are skipped rather than cleared, so a recycled row keeps the previous
		// record's text for that field.
		if (act.getAct_name() != null) {
			v.name_tv.setText(act.getAct_name());
		}
		if (act.getAct_type_desc() != null) {
			v.type_tv.setText(act.getAct_type_desc());
		}
		// A type color of 0 falls back to the act_item_type_color resource; any other int is
		// applied directly as an ARGB color, so 0xFFFF0000 paints the label opaque red.
		if (act.getAct_type_color() == 0) {
			v.type_tv.setBackgroundResource(R.color.act_item_type_color);
		} else {
			v.type_tv.setBackgroundColor(act.getAct_type_color());
		}

		if (act.getAct_begin_time() != null) {
			v.startTime_tv.setText(act.getAct_begin_time());
		}
		// The longTime text view is filled with the creator name here, not with a duration.
		if (act.getCreatedName() != null) {

			v.longTime_tv.setText(act.getCreatedName());
		}
		if (act.getAct_score() != null) {
			v.points_tv.setText(act.getAct_score());
		}
		// Only a recommend value of exactly 1 shows the badge; every other value hides it with
		// GONE, which also frees its layout space.
		if (act.getRecommend() == 1) {
			v.recommend_iv.setVisibility(View.VISIBLE);

		} else {
			v.recommend_iv.setVisibility(View.GONE);
		}

		// The strip highlights one stage by giving its label white text on btn_text_color, while
		// the other labels get act_bg text on white. The arrow before the highlighted label uses
		// w_o_next, the one after it o_w_next, and the rest white_next. Codes 1, 3, 4 and 5 move
		// the highlight from the first label to the fourth, and codes 6 and 7 highlight none and
		// show an overlay. Any other code, such as 2, leaves the recycled row's previous styling
		// untouched.
		switch (act.getAct_active()) {
		// Registration open: the first label is highlighted and the status overlay is hidden.
		case 1:// 报名中
			v.frist_tv.setTextColor(context.getResources().getColor(R.color.white));
			v.frist_tv.setBackgroundColor(context.getResources().getColor(
					R.color.btn_text_color));
			v.second_tv.setTextColor(context.getResources()
					.getColor(R.color.act_bg));
			v.second_tv.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			v.third_tv.setTextColor(context.getResources()
					.getColor(R.color.act_bg));
			v.third_tv.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			v.four_tv.setTextColor(context.getResources()
					.getColor(R.color.act_bg));
			v.four_tv.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			v.frist_iv.setBackgroundResource(R.mipmap.o_w_next);
			v.second_iv.setBackgroundResource(R.mipmap.white_next);
			v.third_iv.setBackgroundResource(R.mipmap.white_next);
			v.condition_iv.setVisibility(View.GONE);
			break;

		// Registration closed: the highlight moves to the second label, and the arrows on either
		// side of it switch.
		case 3:// 活动报名结束
			v.frist_tv.setTextColor(context.getResources().getColor(R.color.act_bg));
			v.frist_tv.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			v.second_tv.setTextColor(context.getResources()
					.getColor(R.color.white));
			v.second_tv.setBackgroundColor(context.getResources().getColor(
					R.color.btn_text_color));
			v.third_tv
					.setTextColor(context.getResources().getColor(R.color.act_bg));
			v.third_tv.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			v.four_tv.setTextColor(context.getResources()
					.getColor(R.color.act_bg));
			v.four_tv.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			v.frist_iv.setBackgroundResource(R.mipmap.w_o_next);
			v.second_iv.setBackgroundResource(R.mipmap.o_w_next);
			v.third_iv.setBackgroundResource(R.mipmap.white_next);
			v.condition_iv.setVisibility(View.GONE);
			break;

		// Activity started: the third label is highlighted.
		case 4:// 活动开始
			v.frist_tv.setTextColor(context.getResources().getColor(R.color.act_bg));
			v.frist_tv.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			v.second_tv.setTextColor(context.getResources()
					.getColor(R.color.act_bg));
			v.second_tv.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			v.third_tv.setTextColor(context.getResources()
					.getColor(R.color.white));
			v.third_tv.setBackgroundColor(context.getResources().getColor(
					R.color.btn_text_color));
			v.four_tv.setTextColor(context.getResources()
					.getColor(R.color.act_bg));
			v.four_tv.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			v.frist_iv.setBackgroundResource(R.mipmap.white_next);
			v.second_iv.setBackgroundResource(R.mipmap.w_o_next);
			v.third_iv.setBackgroundResource(R.mipmap.o_w_next);
			v.condition_iv.setVisibility(View.GONE);
			break;

		// Activity ended: the last label is highlighted, and since no arrow follows it, only
		// third_iv becomes w_o_next.
		case 5: // 活动结束
			v.frist_tv.setTextColor(context.getResources().getColor(R.color.act_bg));
			v.frist_tv.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			v.second_tv.setTextColor(context.getResources()
					.getColor(R.color.act_bg));
			v.second_tv.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			v.third_tv.setTextColor(context.getResources()
					.getColor(R.color.act_bg));
			v.third_tv.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			v.four_tv.setTextColor(context.getResources()
					.getColor(R.color.white));
			v.four_tv.setBackgroundColor(context.getResources().getColor(
					R.color.btn_text_color));
			v.frist_iv.setBackgroundResource(R.mipmap.white_next);
			v.second_iv.setBackgroundResource(R.mipmap.white_next);
			v.third_iv.setBackgroundResource(R.mipmap.w_o_next);
			v.condition_iv.setVisibility(View.GONE);
			break;

		// Cancelled: every label and arrow returns to the plain style, and the overlay becomes
		// visible with the cancel image.
		case 6:  //活动取消
			v.frist_tv.setTextColor(context.getResources().getColor(R.color.act_bg));
			v.frist_tv.setBackgroundColor(context.getResources().getColor(R.color.white));
			v.second_tv.setTextColor(context.getResources().getColor(R.color.act_bg));
			v.second_tv.setBackgroundColor(context.getResources().getColor(R.color.white));
			v.third_tv.setTextColor(context.getResources().getColor(R.color.act_bg));
			v.third_tv.setBackgroundColor(context.getResources().getColor(R.color.white));
			v.four_tv.setTextColor(context.getResources().getColor(R.color.act_bg));
			v.four_tv.setBackgroundColor(context.getResources().getColor(R.color.white));
			v.frist_iv.setBackgroundResource(R.mipmap.white_next);
			v.second_iv.setBackgroundResource(R.mipmap.white_next);
			v.third_iv.setBackgroundResource(R.mipmap.white_next);
			v.condition_iv.setVisibility(View.VISIBLE);
			v.condition_iv.setImageResource(R.mipmap.cancel);
			break;
		// Frozen: the strip is plain as in the cancelled case, but the overlay shows the freeze
		// image.
		case 7: // 活动冻结
			v.frist_tv.setTextColor(context.getResources().getColor(R.color.act_bg));
			v.frist_tv.setBackgroundColor(context.getResources().getColor(R.color.white));
			v.second_tv.setTextColor(context.getResources().getColor(R.color.act_bg));
			v.second_tv.setBackgroundColor(context.getResources().getColor(R.color.white));
			v.third_tv.setTextColor(context.getResources().getColor(R.color.act_bg));
			v.third_tv.setBackgroundColor(context.getResources().getColor(R.color.white));
			v.four_tv.setTextColor(context.getResources().getColor(R.color.act_bg));
			v.four_tv.setBackgroundColor(context.getResources().getColor(R.color.white));
			v.frist_iv.setBackgroundResource(R.mipmap.white_next);
			v.second_iv.setBackgroundResource(R.mipmap.white_next);
			v.third_iv.setBackgroundResource(R.mipmap.white_next);
			v.condition_iv.setVisibility(View.VISIBLE);
			v.condition_iv.setImageResource(R.mipmap.freeze);
			break;
		}
		// The returned view is either the newly inflated row or the recycled convertView, now
		// rebound to this position.
		return convertView;
	}

	/**
	 * Holder cached in each row's tag; its fields are filled once per inflated row and read on
	 * every rebind.
	 */
	class ActView {
		TextView name_tv;
		TextView type_tv;
		TextView startTime_tv;
		TextView longTime_tv;
		TextView points_tv;
		TextView frist_tv;
		TextView second_tv;
		TextView third_tv;
		TextView four_tv;
		ImageView frist_iv;
		ImageView second_iv;
		ImageView third_iv;
		ImageView condition_iv;
		ImageView recommend_iv;
	}

}
