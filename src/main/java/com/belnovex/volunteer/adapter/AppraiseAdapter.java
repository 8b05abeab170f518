/*
 * Shows AppraiseBaseInfo entries as rows of sign_list_item_layout. Each row has the user name, the
 * name, a score label with a star rating, and an avatar fetched by the shared Universal Image
 * Loader instance. Rows are recycled through an AppraiseView holder stored as the view tag.
 */
package com.belnovex.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.AppraiseBaseInfo;

import java.util.List;

public class AppraiseAdapter extends BaseAdapter {
	private Context context;
	private List<AppraiseBaseInfo> list;
	private ImageLoader imageLoader;
	public AppraiseAdapter(Context context, List<AppraiseBaseInfo> list) {
		// ImageLoader.getInstance returns the library's singleton, which must be configured with
		// init before displayImage is used.
		imageLoader = ImageLoader.getInstance();
		this.context = context;
		this.list = list;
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
		AppraiseBaseInfo abi = list.get(position);
		AppraiseView v = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.sign_list_item_layout, null);
			v = new AppraiseView();
			v.photo_iv  = (ImageView)convertView.findViewById(R.id.sign_headicon_iv);
			v.username_tv  = (TextView)convertView.findViewById(R.id.sign_username_tv);
			v.name_tv  = (TextView)convertView.findViewById(R.id.sign_name_tv);
			v.score_tv  = (TextView)convertView.findViewById(R.id.sign_nothas_score_tv);
			v.score_rb = (RatingBar)convertView.findViewById(R.id.sign_score_rb);
			convertView.setTag(v);
		}else{
			v = (AppraiseView)convertView.getTag();
		}
		if(abi.getUserName()!=null){
			v.username_tv.setText(abi.getUserName());
		}
		if(abi.getName()!=null){
			v.name_tv.setText(abi.getName());
		}
		// Scores 0 to 3 map to the star count and a matching label, with 0 showing the not-scored
		// text and no stars. Any other score leaves the recycled row's previous label and rating.
		switch (abi.getScore()) {
		case 0:
			v.score_tv.setText(R.string.not_has_score);
			v.score_rb.setRating(0);
			break;
		case 1:
			v.score_tv.setText(R.string.commonly);
			v.score_rb.setRating(1);
			break;
		case 2:
			v.score_tv.setText(R.string.well);
			v.score_rb.setRating(2);
			break;
		case 3:
			v.score_tv.setText(R.string.excellent);
			v.score_rb.setRating(3);
			break;
		}
		// The load is requested on every bind, including reuse, so a recycled row's image view is
		// pointed at this record's photo path.
		imageLoader.displayImage(abi.getPhotoPath(), v.photo_iv);  
		return convertView;
	}
	
	class AppraiseView{
		ImageView photo_iv;
		TextView  username_tv;
		TextView  name_tv;
		TextView score_tv;
		RatingBar score_rb;
	}

}
