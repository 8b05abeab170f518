/*
 * Shows the signed-in volunteer's profile and lets them edit and resubmit it. On creation it
 * starts two HttpThread requests, one for the street, community and residential lists and one for
 * the profile, and their replies come back to mHandler, which dispatches on the message code and
 * fills the views. Tapping the header's right text toggles edit mode: read-only text views give
 * way to a gender radio group and three cascading spinners, where a street choice filters the
 * communities and a community choice filters the residential entries. Submit gathers the non-empty
 * fields into a map, and a success reply leaves edit mode and closes the screen.
 */
package com.belnovex.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.adapter.CmtSpinnerAdapter;
import com.belnovex.volunteer.adapter.SrtSpinnerAdapter;
import com.belnovex.volunteer.adapter.StrResidentialAdapter;
import com.belnovex.volunteer.db.VolunteerDBUtil;
import com.belnovex.volunteer.dialog.DateDialog;
import com.belnovex.volunteer.dialog.SpinnerCheckBoxDialong;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.entity.CmtInfo;
import com.belnovex.volunteer.entity.ContentInfo;
import com.belnovex.volunteer.entity.MyInfo;
import com.belnovex.volunteer.entity.SkillInfo;
import com.belnovex.volunteer.entity.StreetInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.FilePathUtil;
import com.belnovex.volunteer.util.HeadPhotoUtil;
import com.belnovex.volunteer.util.MyJSON;
import com.belnovex.volunteer.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人信息
 *
 */
public class MyMessageActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	//控件
	private ImageView head_img_iv;
	/**
	 * Address, education, other skills and workplace are typed directly, but they stay disabled
	 * until edit mode starts.
	 */
	private EditText address_et, educ_bg_et, other_et, workplace_et;
	/**
	 * Birthday, speciality and party date open dialogs when clicked instead of taking typed text;
	 * sex is replaced by the radio group while editing.
	 */
	private TextView birthday_et, speciality_et, sex_et, party_standing_et;
	private Button submit_btn;
	private TextView manager_units_et;
	private TextView head_right_tv,name_tv,
					 street_name_tv,community_name_tv,xiao_name_tv;
	private RadioGroup my_msg_sex_rg;
	/**
	 * Street, community and residential pickers, hidden outside edit mode; their selections
	 * cascade through onItemSelected.
	 */
	private Spinner my_msg_street_sp,my_msg_community_sp,my_msg_xiao_sp;
	private StrResidentialAdapter residentialAdapter;
	private CmtSpinnerAdapter cmtAdapter;
	private View my_msg_submit_rl;//提交按钮底部布局
	//数据
	private String birthday,partytime;//生日,参加党组时间
	/**
	 * Skills from the server with their checked flags; null until the skill reply arrives, which
	 * decides whether a speciality tap fetches them or shows the dialog.
	 */
	private List<SkillInfo> skillListAll;//全部技能列表
	private boolean isEditor=false;//判断是否处于编辑状态
	/**
	 * Set true when the speciality field is tapped before skills arrive, so the reply opens the
	 * dialog; entering edit mode prefetches with it false.
	 */
	private boolean isShow=false;//技能加载完成后是否弹出技能对话框
	private Bitmap bitmap;//头像
	private MyInfo mi;//个人信息
	/**
	 * Local cache file for the head photo, keyed by username; the 293 branch deletes it when
	 * loading fails.
	 */
	private File headPhoto;//头像文件
	private StreetInfo street;//选中的街道
	private CmtInfo cmt;//选中的社区
	private ContentInfo contentInfo;//选中的小区
	/**
	 * Id of the selected residential entry, sent as ret_id; the leading none entry gives "0".
	 */
	private String ret_id;
	/**
	 * Replaced wholesale by the list parsed in the 41 reply, after which initListData puts a none
	 * street with id 0 at index 0.
	 */
	private List<StreetInfo> srtList=new ArrayList<StreetInfo>();//街道
    private List<CmtInfo> cmtList=new ArrayList<CmtInfo>();//社区；

	private static VolunteerDBUtil db_util;
	
	private Context context;
	/**
	 * Every residential entry from the server; the community listener filters it by cmt_id into
	 * list_C.
	 */
	private List<ContentInfo> contentInfo_list = new ArrayList<ContentInfo>();
	/**
	 * Residential entries for the chosen community with a none entry first; residential spinner
	 * positions index directly into it.
	 */
	List<ContentInfo> list_C = new ArrayList<ContentInfo>();
	/**
	 * Communities of the chosen street with a none entry first, backing the community spinner so
	 * its positions index into this list.
	 */
	List<CmtInfo> list_cmt = new ArrayList<CmtInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_layout);
		context = this;
		init();
	}
	private void init() {
		//head
		TextView head_title_tv = findViewById(R.id.head2_title_tv);
		head_title_tv.setText(getResources().getString(R.string.my_info));
		head_right_tv=findViewById(R.id.head2_right_tv);
		//body
		name_tv=findViewById(R.id.my_msg_name_tv);
		manager_units_et = findViewById(R.id.my_msg_manager_units_et);
		street_name_tv=findViewById(R.id.my_msg_street_name_tv);
		community_name_tv=findViewById(R.id.my_msg_community_name_tv);
		xiao_name_tv = findViewById(R.id.my_msg_xiao_name_tv);
		my_msg_street_sp=findViewById(R.id.my_msg_street_sp);
		my_msg_community_sp=findViewById(R.id.my_msg_community_sp);
		my_msg_xiao_sp = findViewById(R.id.my_msg_xiao_sp);
		my_msg_street_sp.setOnItemSelectedListener(this);
		my_msg_xiao_sp.setOnItemSelectedListener(this);
		my_msg_community_sp.setOnItemSelectedListener(this);
		my_msg_sex_rg=findViewById(R.id.my_msg_sex_rg);
		// Outside edit mode gender shows as text and the radio group stays hidden; setIsEnabled
		// swaps the two.
		my_msg_sex_rg.setVisibility(View.GONE);
		sex_et=findViewById(R.id.my_msg_sex_et);
		sex_et.setEnabled(false);
		birthday_et=findViewById(R.id.my_msg_birthday_et);
		birthday_et.setEnabled(false);
		party_standing_et=findViewById(R.id.my_msg_party_standing_et);
		party_standing_et.setEnabled(false);
		educ_bg_et=findViewById(R.id.my_msg_educ_bg_et);
		educ_bg_et.setEnabled(false);
		address_et=findViewById(R.id.my_msg_address_et);
		address_et.setEnabled(false);
		speciality_et=findViewById(R.id.my_msg_speciality_et);
		speciality_et.setEnabled(false);
		workplace_et=findViewById(R.id.my_msg_workplace_et);
		workplace_et.setEnabled(false);
		other_et=findViewById(R.id.my_msg_speciality_other_et);
		other_et.setEnabled(false);
		head_img_iv=findViewById(R.id.my_msg_head_img_iv);
		submit_btn=findViewById(R.id.my_msg_submit_btn);
		my_msg_submit_rl=findViewById(R.id.my_msg_submit_rl);
		my_msg_submit_rl.setVisibility(View.GONE);
		//listener
		head_right_tv.setOnClickListener(this);
		sex_et.setOnClickListener(this);
		birthday_et.setOnClickListener(this);
		party_standing_et.setOnClickListener(this);
		speciality_et.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		ImageView head_back_btn = (ImageView)findViewById(R.id.head2_back_iv);
		head_back_btn.setOnClickListener(this);
		// The street and community lists are needed only once edit mode starts, while the profile
		// reply fills the read-only views.
		getStreetAndCmt();
		getData();
	}
	//设置个人数据
	private void initData() {
			if(mi!=null){
				if(bitmap==null){//尚未加载头像
					// The head photo is looked up in the local cache first; only when no cached
					// file exists and the profile has a photo address does a download start,
					// handed mHandler and the target file.
					headPhoto = FilePathUtil.getHeadPhotoPath(context,AppInfo.userInfo.getUsername());
					//先读本地数据
					if(headPhoto!=null&&headPhoto.exists()){
						head_img_iv.setImageBitmap(BitmapFactory.decodeFile(headPhoto.getAbsolutePath()));
					}else{//没有本地数据,则网络请求头像
						if(headPhoto!=null&&mi.getPhoto()!=null&&mi.getPhoto().length()>0){
							new HeadPhotoUtil(mi.getPhoto(),mHandler,headPhoto).start();
						}
					}
				}else{
					head_img_iv.setImageBitmap(bitmap);
				}
				name_tv.setText(mi.getName());
				manager_units_et.setText(mi.getOrg().getOrg_name());
				xiao_name_tv.setText(mi.getRet_name());
				// Gender 1 maps to the male label and 2 to the female one; any other value leaves
				// the field blank, which setIsEnabled later treats as male.
				if(mi.getGender()==1){
					sex_et.setText(getResources().getString(R.string.sex_men));
				}else if(mi.getGender()==2){
					sex_et.setText(getResources().getString(R.string.sex_women));
				}
				birthday_et.setText(mi.getBirthday());
				party_standing_et.setText(mi.getParty_age());
				educ_bg_et.setText(mi.getEdu_bg());
				address_et.setText(mi.getAddress());
				// The literal text "false" is treated as no skill set and is not shown.
				if(!"false".equals(mi.getSkill_set())){
					speciality_et.setText(mi.getSkill_set());
				}
				other_et.setText(mi.getSkill_other());
				workplace_et.setText(mi.getWork_for());
				// A street or community name of the literal text "null" is skipped, so the view
				// keeps its layout default.
				if(mi.getStreet()!=null&&!"null".equals(mi.getStreet().getStreet_name())){
					street_name_tv.setText(mi.getStreet().getStreet_name());
				}
				if(mi.getCmt()!=null&&!"null".equals(mi.getCmt().getCmt_name())){
					community_name_tv.setText(mi.getCmt().getCmt_name());
				}
			}
	}
	
	//获取个人信息数据
	private void getData(){
    	HashMap<String,String> map=new HashMap<String,String>();
    	map.put("username", AppInfo.userInfo.getUsername());
    	// Message code 54 is what mHandler's profile branch matches on.
    	HttpThread ht=new HttpThread(context,"user/my_info/",mHandler,54,map,17);
		ht.start();
	}
	//获取街道社区
	private void getStreetAndCmt(){
		// Code 41 routes the reply to the branch that replaces the street, community and
		// residential lists.
		HttpThread ht=new HttpThread(context,"user/list_street_cmt/",mHandler,41,null,17);
		ht.start();
	}
	//提交个人信息数据
	private void setData(){
				// Only fields with a value are added, so empty inputs are omitted rather than sent
				// blank.
				HashMap<String,String> map=new HashMap<String, String>();
				map.put("username", AppInfo.userInfo.getUsername());
				if(street!=null){
					map.put("street_id",""+street.getStreet_id());
				}
				if(cmt!=null){
					map.put("cmt_id",""+cmt.getCmt_id());
				}
				if(ret_id!=null){
					map.put("ret_id",ret_id);
				}
				// Gender comes from the radio group, which setIsEnabled always checks on entering
				// edit mode, so one of the two values is sent.
				if(my_msg_sex_rg.getCheckedRadioButtonId()==R.id.my_msg_men_rbtn){
					map.put("gender","1");
				}else if(my_msg_sex_rg.getCheckedRadioButtonId()==R.id.my_msg_women_rbtn){
					map.put("gender","2");
				}
				if(birthday!=null&&birthday.length()>0){
					map.put("birth_date",birthday);
				}
				if(partytime!=null&&partytime.length()>0){
					map.put("party_join_date",partytime);
				}
				if(educ_bg_et.getText()!=null&&educ_bg_et.getText().toString().length()>0){
					map.put("edu_bg", educ_bg_et.getText().toString());
				}
				if(address_et.getText()!=null&&address_et.getText().toString().length()>0){
					map.put("address", address_et.getText().toString());
				}
				if(workplace_et.getText()!=null&&workplace_et.getText().toString().length()>0){
					map.put("work_for", workplace_et.getText().toString());
				}
				// Checked skill ids are joined by commas, for example checked ids 3 and 7 give
				// "3,7"; with none checked the skill_set key is left out.
				if(skillListAll!=null&&skillListAll.size()>0){
					String st="";
					boolean isfrist=true;
					for(SkillInfo si:skillListAll){
						if(si.isChecked()){
							if(isfrist){
								st+=si.getId();
								isfrist=false;
							}else{
								st+=","+si.getId();
							}
						}
					}
					if(st.length()>0){
					map.put("skill_set",st);
					}
				}
				if(other_et.getText()!=null&&other_et.getText().toString().length()>0){
					map.put("skill_other", other_et.getText().toString());
				}
				// Code 61 routes the reply to the update branch, which on success leaves edit mode
				// and finishes the activity.
				HttpThread ht=new HttpThread(context,"user/updata_user_info/",mHandler,61,map,18);
				ht.start();
	}

	//处理街道社区列表
	private void initListData(){
		// Prepends a none street with id 0 so the street spinner has a no-choice entry at position
		// 0; choosing it filters communities to those whose street id is 0.
		if(srtList!=null){
			StreetInfo si = new StreetInfo(0,"无");
			 srtList.add(0, si);
		}else{
			srtList=new ArrayList<StreetInfo>();
		}
		if(cmtList==null){
			cmtList=new ArrayList<CmtInfo>();
		}
		if(contentInfo_list==null){
			contentInfo_list=new ArrayList<ContentInfo>();
		}
	}
	 /**
	  * Guards the one-time preselection of the saved residential entry; reset each time edit mode
	  * starts so the next residential fill restores it, while later picks by the user are not
	  * overridden.
	  */
	 boolean residentialRestored = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head2_back_iv:
			finish();
			break;
		case R.id.head2_right_tv:
			if(isEditor){//取消编辑
				setIsEnabled(false);
			}else{//编辑
				residentialRestored = false;
				// Building the street adapter starts the cascade: selecting the saved street fills
				// the communities, and the community selection fills the residential entries.
				setStreetSpinnerData();
				setIsEnabled(true);
				// Skills are prefetched without opening the dialog so a later speciality tap can
				// show it at once.
				if(skillListAll==null){
					isShow=false;
					getSkill();
				}
			}
			break;
		case R.id.my_msg_submit_btn://修改
			setData();
			break;
		case R.id.my_msg_birthday_et://生日
				final DateDialog dateDialog=new DateDialog(context);
				dateDialog.setTitleText(getResources().getString(R.string.birthday));
				dateDialog.setYearMonthDay(birthday_et.getText().toString());
				dateDialog.setOnBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the confirm button updates birthday; cancelling keeps the previous
						// value.
						birthday=dateDialog.getDateString();
						birthday_et.setText(birthday);
						dateDialog.dismiss();
					}
				});
				dateDialog.setOffBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dateDialog.dismiss();
					}
				});
				dateDialog.show();
			break;
		case R.id.my_msg_party_standing_et://参加党组时间
			final DateDialog dateDialog2=new DateDialog(context);
			dateDialog2.setTitleText(getResources().getString(R.string.party_standing));
			dateDialog2.setYearMonthDay(party_standing_et.getText().toString());
			dateDialog2.setOnBtnOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String date=dateDialog2.getDateString();
					// The chosen party date is kept only if TimeUtil.isBigDate accepts it against
					// the displayed birthday; otherwise a hint toast is shown and the old value
					// stays.
					if(TimeUtil.isBigDate(date, birthday_et.getText().toString())){
						partytime=date;
						party_standing_et.setText(partytime);
					}else{
						Toast.makeText(context, R.string.party_date_cue, Toast.LENGTH_SHORT).show();
					}
					dateDialog2.dismiss();
				}
			});
			dateDialog2.setOffBtnOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dateDialog2.dismiss();
				}
			});
			dateDialog2.show();
		break;
		case R.id.my_msg_speciality_et://特长
			// If skills have not loaded yet, the dialog is deferred until the 59 reply arrives.
			if(skillListAll!=null){
				showSkillDialog();
			}else{
				isShow=true;
				getSkill();
			}
			break;
		}
	}
	//设置编辑时是否显示不同组件
	private void setIsEnabled(boolean b) {
		if(b){
			isEditor=true;
			head_right_tv.setText(R.string.cancel);
			// Seeded from the displayed text so submitting without reopening the date dialogs
			// still sends the shown dates.
			birthday = birthday_et.getText().toString();
			partytime = party_standing_et.getText().toString();
			sex_et.setVisibility(View.GONE);
			// Anything other than the female label, including a blank gender, checks the male
			// button.
			if(getString(R.string.sex_women).equals(sex_et.getText().toString())){
				((RadioButton)findViewById(R.id.my_msg_women_rbtn)).setChecked(true);
			}else{
				((RadioButton)findViewById(R.id.my_msg_men_rbtn)).setChecked(true);
			}
			my_msg_sex_rg.setVisibility(View.VISIBLE);
			birthday_et.setEnabled(true);
			party_standing_et.setEnabled(true);
			educ_bg_et.setEnabled(true);
			address_et.setEnabled(true);
			workplace_et.setEnabled(true);
			other_et.setEnabled(true);
			speciality_et.setEnabled(true);
			
			my_msg_submit_rl.setVisibility(View.VISIBLE);
			my_msg_street_sp.setVisibility(View.VISIBLE);
			my_msg_community_sp.setVisibility(View.VISIBLE);
			my_msg_xiao_sp.setVisibility(View.VISIBLE);
			
			street_name_tv.setVisibility(View.GONE);
			community_name_tv.setVisibility(View.GONE);
			xiao_name_tv.setVisibility(View.GONE);
		}else{
			head_right_tv.setText(R.string.set_info);
			isEditor=false;
			sex_et.setVisibility(View.VISIBLE);
			my_msg_sex_rg.setVisibility(View.GONE);
			birthday_et.setEnabled(false);
			party_standing_et.setEnabled(false);
			educ_bg_et.setEnabled(false);
			address_et.setEnabled(false);
			workplace_et.setEnabled(false);
			other_et.setEnabled(false);
			speciality_et.setEnabled(false);
			
			my_msg_submit_rl.setVisibility(View.GONE);
			my_msg_street_sp.setVisibility(View.GONE);
			my_msg_community_sp.setVisibility(View.GONE);
			my_msg_xiao_sp.setVisibility(View.GONE);
			
			street_name_tv.setVisibility(View.VISIBLE);
			community_name_tv.setVisibility(View.VISIBLE);
			xiao_name_tv.setVisibility(View.VISIBLE);
		}
	}
	//获取所有专长信息
		private void getSkill(){
			HttpThread ht=new HttpThread(context,"user/skill/",mHandler,59,null,17);
			ht.start();
		}
	//街道下拉列表
	private void setStreetSpinnerData(){
		if(srtList!=null){
			SrtSpinnerAdapter srtAdapter=new SrtSpinnerAdapter(context, srtList);
			my_msg_street_sp.setAdapter(srtAdapter);
			if(mi!=null&&mi.getStreet()!=null){
				// Selects the first street whose name equals the profile's; with no match the
				// spinner stays at position 0. The selection fires onItemSelected, which fills the
				// community spinner.
				for(int i=0;i<srtList.size();i++){
					if(srtList.get(i).getStreet_name().equals(mi.getStreet().getStreet_name())){
						my_msg_street_sp.setSelection(i);
						break;
					}
			}
		  }
		}
	}
	//弹出技能对话框
	private void showSkillDialog(){
		// Nothing is shown when the list is empty; the dialog works on skillListAll's checked
		// flags.
		if(skillListAll!=null&&skillListAll.size()>0){
			final SpinnerCheckBoxDialong sDialog=new SpinnerCheckBoxDialong(context,skillListAll);
			sDialog.setOnBtnOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On confirm the dialog's list replaces skillListAll and its checked names are
					// joined into the field, so checked names A and C give "A,C"; none checked
					// gives an empty field.
					skillListAll=sDialog.getListInfo();
					if(skillListAll!=null){
						String s="";
						boolean isfrist=true;
						for(SkillInfo si:skillListAll){
							if(si.isChecked()){
								if(isfrist){
									s+=si.getName();
									isfrist=false;
								}else{
									s+=","+si.getName();
								}
							}
						}
						speciality_et.setText(s);
					}
					sDialog.dismiss();
				}
			});
			sDialog.setOffBtnOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sDialog.dismiss();
				}
			});
			sDialog.show();
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch(parent.getId()){
			case R.id.my_msg_street_sp://街道选择事件
				// Position indexes srtList because the street adapter was built from it.
				street=srtList.get(position);
				setCmtSpinnerData(srtList.get(position).getStreet_id());
				break;
			case R.id.my_msg_community_sp://社区选择事件
				// The residential list is rebuilt for each community: a none entry with ret id "0"
				// first, then every entry whose cmt_id text equals this community's numeric id, so
				// id 12 matches "12".
				cmt=list_cmt.get(position);
				list_C.clear();
				list_C.add(new ContentInfo("0", "0",getString(R.string.none)));

				for (int k = 0; k < contentInfo_list.size(); k++) {
					if(contentInfo_list.get(k).getCmt_id().equals(""+list_cmt.get(position).getCmt_id())){
						list_C.add(contentInfo_list.get(k));
					}
				}
				if (list_C != null) {
					residentialAdapter = new StrResidentialAdapter(context, list_C);
					my_msg_xiao_sp.setAdapter(residentialAdapter);
				}else{
					residentialAdapter = new StrResidentialAdapter(context, list_C);
					my_msg_xiao_sp.setAdapter(residentialAdapter);
				}
				break;
			case R.id.my_msg_xiao_sp:
				// Restoring the saved entry calls setSelection, which fires this listener again
				// for the restored position, so ret_id and contentInfo end on the saved entry; the
				// flag stops that second call from searching again.
				ret_id=list_C.get(position).getRet_id();
				contentInfo = list_C.get(position);
				if (!residentialRestored){
					for (int i=0; i < list_C.size(); i++) {
						if (xiao_name_tv.getText().toString().equals(list_C.get(i).getRet_name())){
							my_msg_xiao_sp.setSelection(i);
							residentialRestored = true;
							break;
						}
					}
				}
				break;
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	//社区下拉列表
	private void setCmtSpinnerData(int streetId){
		list_cmt.add(new CmtInfo(0, getString(R.string.none),0));
		// Cleared before refilling so each street change starts from a fresh list with the none
		// entry first.
		list_cmt.clear();
		list_cmt.add(new CmtInfo(0,getString(R.string.none),0));
		for(int i=0;i<cmtList.size();i++){
			if(streetId==cmtList.get(i).getStreet_id()){
				list_cmt.add(cmtList.get(i));
			}
		}
		if(list_cmt!=null){
			cmtAdapter=new CmtSpinnerAdapter(context,list_cmt);
			my_msg_community_sp.setAdapter(cmtAdapter);
		}else{
			list_cmt.add(new CmtInfo(0, getString(R.string.none),0));
			cmtAdapter=new CmtSpinnerAdapter(context,list_cmt);
			my_msg_community_sp.setAdapter(cmtAdapter);
		}
		// Preselects the community whose name matches the displayed one; its selection event then
		// rebuilds the residential spinner.
		for(int ia=0;ia<list_cmt.size();ia++){
			if(community_name_tv.getText().toString().equals(list_cmt.get(ia).getCmt_name())){
				my_msg_community_sp.setSelection(ia);
				break;
			}
		}
	}
	
	/**
	 * Created on the main thread, so each reply is handled on the UI thread and can touch views
	 * directly; branches are keyed by the what codes given to HttpThread and the download helper.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg!=null){
				if(msg.what==54){//个人信息
					String obj=(String) msg.obj;
					if(obj!=null&&obj.length()>0){
						String code = MyJSON.onlyOneResult(obj);
						// Code "0" means success; "101" sends the user to login in a fresh task,
						// clearing this screen, and anything else shows the server's message or a
						// generic error.
						if("0".equals(code)){
							mi = MyJSON.MyInfoResult(obj);
							if (mi != null) {
								initData();
							}
						}else if ("101".equals(code)) {
						Toast.makeText(context,getString(R.string.login_too_long_time), Toast.LENGTH_SHORT).show();
						Intent intent_login = new Intent(context,LoginActivity.class);
						intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent_login.putExtra("come_my","token");
						startActivity(intent_login);
						}else{
						String[] strs=MyJSON.codeMessageResult(obj);
						if(strs[1]!=null&&strs[1].length()>0){
						Toast.makeText(context, strs[1], Toast.LENGTH_SHORT).show();
						}else{
						Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
						}
						}
						}
				}else if(msg.what==41){//街道社区信息
					// Here a "101" code only shows a toast, without redirecting to login as the
					// profile and update branches do.
					String code = MyJSON.onlyOneResult((String)msg.obj);
					if("0".equals(code)){
						HashMap<String, List> map = MyJSON.StreetCmtResult((String)msg.obj);
						if (map != null) {
							srtList.clear();
							cmtList.clear();
							contentInfo_list.clear();
							// The parsed lists replace the fields, so the clear calls above act
							// only on the old lists.
							srtList = map.get("street");
							cmtList = map.get("cmt");
							contentInfo_list = map.get("contentList");
							initListData();
						}
					}else if("101".equals(code)){
						Toast.makeText(MyMessageActivity.this, getString(R.string.token_error), Toast.LENGTH_SHORT).show();
					}else{
						String[] strs=MyJSON.codeMessageResult((String)msg.obj);
						if(strs[1]!=null&&strs[1].length()>0){
						Toast.makeText(context, strs[1], Toast.LENGTH_SHORT).show();
						}else{
						Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
						}
					}
				}else if(msg.what==292){//加载头像
						bitmap = (Bitmap) msg.obj;
						if(bitmap!=null){
							head_img_iv.setImageBitmap(bitmap);
						}
				}else if(msg.what==293){//头像不存在,或加载错误
						// On a failed load the default icon is shown and the cached file is
						// removed, so the next initData downloads again instead of decoding it.
						head_img_iv.setImageResource(R.mipmap.head_icon);
						if(headPhoto.exists()){
							FilePathUtil.RecursionDeleteFile(headPhoto);//删除本地错误头像
						}
				}else if(msg.what==59){//专长
					String obj=(String) msg.obj;
					if(obj!=null&&obj.length()>0){
						skillListAll=MyJSON.getSkillResult(obj);
						if(skillListAll!=null){
							// Marks as checked each skill whose name matches an entry of the
							// displayed comma-separated text, so "A,B" checks the skills named A
							// and B; names with no matching skill are ignored.
							String[] strs=speciality_et.getText().toString().split(",");
							for(int i=0;i<strs.length;i++){
								for(SkillInfo si:skillListAll){
									if(strs[i].equals(si.getName())){
										si.setChecked(true);
										break;
									}
								}
							}
							if(isShow){
								showSkillDialog();
							}
						}else{
							Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
						}
						
					}
				}else if(msg.what==61){//修改个人信息
					String obj=(String) msg.obj;
					if(obj!=null&&obj.length()>0){
						String code = MyJSON.onlyOneResult(obj);
						// Success for an update is code "113", not "0".
						if("113".equals(code)){
							setIsEnabled(false);
							// Display texts are refreshed from the submitted choices before finish
							// closes the screen.
							if(my_msg_sex_rg.getCheckedRadioButtonId()==R.id.my_msg_men_rbtn){
								sex_et.setText(R.string.sex_men);
							}else if(my_msg_sex_rg.getCheckedRadioButtonId()==R.id.my_msg_women_rbtn){
								sex_et.setText(R.string.sex_women);
							}
							if(street!=null){
								street_name_tv.setText(street.getStreet_name());
							}
							if (cmt != null) {
								community_name_tv.setText(cmt.getCmt_name());
							}
							if (contentInfo != null) {
								xiao_name_tv.setText(contentInfo.getRet_name());
							}
							Toast.makeText(context, R.string.update_success, Toast.LENGTH_SHORT).show();
							finish();
						}else if ("101".equals(code)) {
						Toast.makeText(context,getString(R.string.login_too_long_time), Toast.LENGTH_SHORT).show();
						Intent intent_login = new Intent(context,LoginActivity.class);
						intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent_login.putExtra("come_my","token");
						startActivity(intent_login);
					    }else{
							Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
						}
					}
					//错误
				}else if(msg.what==19){
					String obj=(String) msg.obj;
					if(obj!=null&&obj.length()>0){
						Toast.makeText(context, obj, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(db_util!=null){
			db_util.close();
		}
	}

}
