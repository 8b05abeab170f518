/*
 * Lists EnteredInfo entries in rows of entered_list_item_layout. Each row shows the user name, the
 * name, an avatar loaded through the Universal Image Loader singleton, and a sign-in status icon
 * with text. Rows are recycled through an EnterView holder kept in the view tag.
 */
package com.belnovex.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.EnteredInfo;

import java.util.List;

public class EnteredAdapter extends BaseAdapter {
	private Context context;
	private List<EnteredInfo> eList;	
	private ImageLoader imageLoader;//头像
	/**
	 * The loader singleton must already be initialized with a configuration before the first
	 * getView call.
	 */
	public EnteredAdapter(Context context, List<EnteredInfo> eList) {
		imageLoader= ImageLoader.getInstance();
		this.context = context;
		this.eList = eList;
	}
	@Override
	public int getCount() {
		return eList.size();
	}

	@Override
	public Object getItem(int position) {
		return eList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EnteredInfo en = eList.get(position);
		EnterView v = null;
		if(convertView==null){
			v = new EnterView();
			convertView = LayoutInflater.from(context).inflate(R.layout.entered_list_item_layout, null);
			v.userName_tv=(TextView)convertView.findViewById(R.id.ennd_username_tv);
			v.name_tv=(TextView)convertView.findViewById(R.id.ennd_name_tv);
			v.photo_iv=(ImageView)convertView.findViewById(R.id.ennd_headicon_iv);
		    v.sign_iv=(ImageView)convertView.findViewById(R.id.ennd_sign_iv);
		    v.sign_tv=(TextView)convertView.findViewById(R.id.ennd_sign_tv);
			convertView.setTag(v);
		}else{
			 v = (EnterView)convertView.getTag();
		}
		if(en.getUserName()!=null){
			v.userName_tv.setText(en.getUserName());
		}
		if(en.getName()!=null){
			v.name_tv.setText(en.getName());
		}
		// Sign-in state 0 shows the red cross with the unsigned text, 1 the scan-wait icon with
		// the signing text, and 2 the check icon with the signed text. Any other value keeps the
		// recycled row's icon and text.
		if(en.getSigned_in()==0){
			v.sign_iv.setImageResource(R.mipmap.red_x);
			v.sign_tv.setText(R.string.unsigned);
		}else if(en.getSigned_in()==1){
			v.sign_iv.setImageResource(R.mipmap.scan_wait);
			v.sign_tv.setText(R.string.signing);
		}else if(en.getSigned_in()==2){
			v.sign_iv.setImageResource(R.mipmap.check_icon);
			v.sign_tv.setText(R.string.signed);
		}
		// Requested on every bind, so a reused row reloads the avatar for the current entry's head
		// path.
		imageLoader.displayImage(en.getHeadPath(), v.photo_iv); 
		return convertView;
	}
	class EnterView{
		TextView userName_tv;
		TextView name_tv;
		ImageView photo_iv;
	    ImageView sign_iv;
	    TextView  sign_tv;
	}

}
