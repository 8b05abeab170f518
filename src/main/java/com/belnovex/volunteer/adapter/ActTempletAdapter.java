/*
 * Binds ActTempletItemInfo templates to rows of tpl_list_item_layout, reusing rows through a
 * TplView holder kept in the row tag. Each bind copies the name and type, picks the updated or
 * created time, and formats duration and score unless they hold -1. It then builds the category
 * text of item_btn, spelling out weekly or monthly days for cyclic templates.
 */
package com.belnovex.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.ActTempletItemInfo;
import com.belnovex.volunteer.util.TimeUtil;

import java.util.List;

public class ActTempletAdapter extends BaseAdapter {
	private List<ActTempletItemInfo> list;
	private Context context;

	/**
	 * The argument order is context then list, the reverse of ActAdapter's constructor.
	 */
	public ActTempletAdapter(Context context, List<ActTempletItemInfo> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActTempletItemInfo tpl = list.get(position);

		TplView v = null;

		if (convertView == null) {
			v = new TplView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tpl_list_item_layout, null);
			v.name_tv = (TextView) convertView.findViewById(R.id.tpl_item_name);

			v.type_tv = (TextView) convertView.findViewById(R.id.tpl_item_type);

			v.startTime_tv = (TextView) convertView
					.findViewById(R.id.tpl_item_starttime);

			v.longTime_tv = (TextView) convertView
					.findViewById(R.id.tpl_item_longtime);

			v.points_tv = (TextView) convertView
					.findViewById(R.id.tpl_item_points_tv);

			v.item_btn = (TextView) convertView.findViewById(R.id.tpl_item_btn);

			convertView.setTag(v);
		} else {
			v = (TplView) convertView.getTag();
		}

		if (tpl.getTpl_name() != null) {
			v.name_tv.setText(tpl.getTpl_name());
		}
		if (tpl.getTpl_type_name() != null) {
			v.type_tv.setText(tpl.getTpl_type_name());
		}

		if (tpl.getTpl_type_color() == 0) {

			v.type_tv.setBackgroundResource(R.color.act_item_type_color);
		} else {
			v.type_tv.setBackgroundColor(tpl.getTpl_type_color());
		}

		// An updated time equal to the literal "70/01/01 08:00" is treated like a missing one, and
		// the created time is shown instead.
		if (tpl.getTpl_updated() != null
				&& !"70/01/01 08:00".equals(tpl.getTpl_updated())) {
			v.startTime_tv.setText(tpl.getTpl_updated());
		} else if (tpl.getTpl_created() != null) {
			v.startTime_tv.setText(tpl.getTpl_created());
		}

		// A value of -1 marks an absent duration or score. The duration goes to
		// TimeUtil.getTimeBySecond in seconds, and the score is shown as its decimal string, so 20
		// becomes "20".
		if (tpl.getTpl_duration() != -1) {
			v.longTime_tv.setText(TimeUtil.getTimeBySecond(context,
					tpl.getTpl_duration()));
		}
		if (tpl.getTpl_score() != -1) {
			v.points_tv.setText(tpl.getTpl_score() + "");
		}

		// Category values other than 1, 2 and 3 leave item_btn with the text the recycled row last
		// had.
		switch (tpl.getTpl_category()) {
		case 1:// 只参加一次
			v.item_btn.setText(context.getResources().getString(R.string.only_one));
			break;

		case 2:// 周期
			String cycle = context.getResources().getString(R.string.cycle);
			// The cycle label is followed by two tab characters before the frequency part; a
			// frequency type other than 1 or 2 leaves only this prefix.
			String str_cycle = cycle + "\t\t";
			if (tpl.getTpl_frequency_type() == 1) {// 周
				str_cycle = str_cycle
						+ context.getResources().getString(R.string.cycle_week)
						+ ":";
				if (tpl.getTpl_frequency() != null
						&& tpl.getTpl_frequency().length() > 0) {
					// Weekly frequencies are appended as stored, with no splitting or suffix.
					str_cycle = str_cycle + tpl.getTpl_frequency();
				}
			} else if (tpl.getTpl_frequency_type() == 2) {// 月
				str_cycle = str_cycle
						+ context.getResources().getString(R.string.cycle_month)
						+ ":";
				if (tpl.getTpl_frequency() != null
						&& tpl.getTpl_frequency().length() > 1) {
					// A frequency longer than one character is split on commas, and each part gets
					// the day_h suffix, joined by commas: "1,15" yields 1 plus day_h, a comma,
					// then 15 plus day_h. A value such as "15" also lands here and yields one
					// entry. A one-character value takes the branch below, and an empty one adds
					// nothing after the colon.
					String[] strs = tpl.getTpl_frequency().split(",");
					for (int i = 0; i < strs.length; i++) {
						str_cycle = str_cycle
								+ strs[i]
								+ context.getResources().getString(
										R.string.day_h);
						if (i < strs.length - 1)
							str_cycle = str_cycle + ",";
					}
				} else if (tpl.getTpl_frequency() != null
						&& tpl.getTpl_frequency().length() == 1) {
					str_cycle = str_cycle
							+ tpl.getTpl_frequency()
							+ context.getResources().getString(R.string.day_h);
				}
			}
			v.item_btn.setText(str_cycle);
			break;

		case 3:// 时间限制
			v.item_btn.setText(context.getResources().getString(
					R.string.time_limit));
			break;
		}

		return convertView;
	}

	class TplView {
		TextView name_tv;
		TextView type_tv;
		TextView startTime_tv;
		TextView longTime_tv;
		TextView points_tv;
		TextView item_btn;
	}
}
