/*
 * Lets a user fill in and submit a real-name authentication form. The form is first filled from
 * the MyInfo passed in the intent. The street, community and residential-area lists are loaded
 * from the server; streets and communities are stored in the local database and shown as cascading
 * spinners. The user can also pick a head photo, dates, skills and a management unit. Background
 * threads report back to mHandler by message code, and the handler updates the views and dismisses
 * the progress dialog. The selected ids are held in fields and read by onClick when the submit
 * button builds the upload request. Choosing a street rebuilds the community spinner, and choosing
 * a community rebuilds the residential-area spinner.
 */
package com.belnovex.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.adapter.CmtSpinnerAdapter;
import com.belnovex.volunteer.adapter.SrtSpinnerAdapter;
import com.belnovex.volunteer.adapter.StrResidentialAdapter;
import com.belnovex.volunteer.db.VolunteerDBUtil;
import com.belnovex.volunteer.dialog.CircleProgressBarDialog;
import com.belnovex.volunteer.dialog.DateDialog;
import com.belnovex.volunteer.dialog.ManagerUnitsDialog;
import com.belnovex.volunteer.dialog.PhotoDialog;
import com.belnovex.volunteer.dialog.SpinnerCheckBoxDialong;
import com.belnovex.volunteer.dialog.YesOrNoDialog;
import com.belnovex.volunteer.entity.CmtInfo;
import com.belnovex.volunteer.entity.ContentInfo;
import com.belnovex.volunteer.entity.MyInfo;
import com.belnovex.volunteer.entity.OrgInfo;
import com.belnovex.volunteer.entity.SkillInfo;
import com.belnovex.volunteer.entity.StreetInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.thread.UploadFileThread;
import com.belnovex.volunteer.util.FilePathUtil;
import com.belnovex.volunteer.util.HeadPhotoUtil;
import com.belnovex.volunteer.util.IntentUtil;
import com.belnovex.volunteer.util.MyJSON;
import com.belnovex.volunteer.util.SharedPreferencesUtil;
import com.belnovex.volunteer.util.StringUtil;
import com.belnovex.volunteer.util.TimeUtil;
import com.belnovex.volunteer.util.UriPathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One onClick serves both the screen's own views and the ManagerUnitsDialog buttons (md_on_btn,
 * md_off_btn), because showMdDialog registers this activity as that dialog's listener.
 */
public class AuthenticationActivity extends Activity implements OnClickListener {
	private ImageView aut_head_img_iv;
	private EditText aut_name_et, aut_educ_bg_et, aut_address_et, aut_workplace_et, aut_other_et;
	/**
	 * aut_speciality_et is a TextView, not an editor; clicking it opens the skill checklist
	 * instead of taking typed input.
	 */
	private TextView aut_manager_units_in_tv,
			aut_manager_units_cue_tv,aut_street_cmt_cue_tv, aut_birthday_tv, aut_party_standing_time_tv, aut_speciality_et;
	private Spinner aut_community_sp,aut_residential_sp, aut_street_sp, aut_sex_sp;
	private CmtSpinnerAdapter cmtAdapter;

	private Context context;
	private String username;
	/**
	 * Created lazily in showDialog() and reused; the handler dismisses it after every non-null
	 * message it receives.
	 */
	private CircleProgressBarDialog cDialog; // 进度条dialog
	/*
	 * 图片处理 start
	 */
	private Uri imageUri;// 拍照时候的圖片地址
	/**
	 * The per-user head photo file from FilePathUtil.getHeadPhotoPath; on submit it is uploaded
	 * only if it exists on disk.
	 */
	private File cropFile;// 剪切后图片文件
	/*
	 * 图片处理 end
	 */

	private Handler mHandler = new Handler() {
		// Runs on the main thread, since the no-argument Handler binds to the Looper of the thread
		// that builds the activity; the branch is chosen by msg.what.
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == 292) {
					Bitmap bitmap = (Bitmap) msg.obj;

					if (bitmap != null)
						aut_head_img_iv.setImageBitmap(bitmap);
				} else if (msg.what == 293) {
					aut_head_img_iv.setImageResource(R.mipmap.head_icon);
					if (cropFile.exists()) {
						FilePathUtil.RecursionDeleteFile(cropFile);
					}
				} else {
					// Every other code carries a String in obj; a null or empty string skips all
					// handling, but the progress dialog is still dismissed below.
					String resultStr = (String) msg.obj;

					if (resultStr != null && resultStr.length() > 0) {

						// codeMessageResult yields [code, message]. Code "109" opens a modal
						// dialog that leads back to login, and "101" reports a token error. Any
						// other code shows the server message if it has one.
						if (msg.what == 36) {// 请求实名认证注册接口返回值
							String[] strs = MyJSON
									.codeMessageResult(resultStr);
							if ("109".equals(strs[0])) {
								showDialog(strs[1]);
							} else if ("101".equals(strs[0])) {
								Toast.makeText(AuthenticationActivity.this,
										getString(R.string.token_error),
										Toast.LENGTH_SHORT).show();
							} else {
								if (strs[1] != null && strs[1].length() > 0)
									Toast.makeText(AuthenticationActivity.this,
											strs[1], Toast.LENGTH_SHORT).show();
							}
						} else if (msg.what == 41) {// 请求街道和社区列表接口返回值

							// For the street and community reply, only code "0" carries data;
							// "101" is a token error, and any other code shows the server message
							// or a generic error.
							String code = MyJSON.onlyOneResult(resultStr);

							if ("0".equals(code)) {

								// The map holds three lists, under the keys "street", "cmt" and
								// "contentList" (residential areas).
								HashMap<String, List> map = MyJSON
										.StreetCmtResult(resultStr);
								if (map != null) {
									srtList = map.get("street");
									List<CmtInfo> cmtListAll = map.get("cmt");
									contentInfo_list = map.get("contentList");

									// Streets and communities are written to the database before
									// the spinners are filled. setCmtSpinnerData later reads
									// communities back from db_util by street id. The "none"
									// placeholder is added to srtList only after this insert, so
									// it is never stored.
									if (srtList != null && srtList.size() > 0) {
										db_util.insertAllStreet(srtList);
									}
									if (cmtListAll != null && cmtListAll.size() > 0)
										db_util.insertAllCmt(cmtListAll);

									SharedPreferencesUtil
									.saveDBTimeInfo(context);
									// The street spinner is filled first so that isSet is true
									// before its selection listener rebuilds the community
									// spinner.
									setStreetSpinnerData();
									setAut_residential_sp();
								}
							} else if ("101".equals(code)) {
								Toast.makeText(AuthenticationActivity.this,
										getString(R.string.token_error),Toast.LENGTH_SHORT).show();
							} else {
								String[] strs = MyJSON.codeMessageResult(resultStr);
								if (strs[1] != null && strs[1].length() > 0)
									Toast.makeText(context, strs[1],Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(context, R.string.error,Toast.LENGTH_SHORT).show();
							}
						} else if (msg.what == 59) {// 请求技能职业列表接口返回值
							// The user's stored skill ids are marked checked before the dialog
							// opens, so the checklist starts with the current selection.
							skillListAll = MyJSON.getSkillResult(resultStr);
							if (skillListAll != null) {
								selectionSkillList();
								showSkillDialog();
							}
						} else if (msg.what == 19) {
							Toast.makeText(context, resultStr, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				// Reached for every message, photo codes included, so any request that showed the
				// progress dialog also closes it here.
				if (cDialog != null) {
					cDialog.dismiss();
				}
			}
		}
	};
	/**
	 * Built once in showMdDialog and kept, so reopening it reuses the same dialog instance.
	 */
	private ManagerUnitsDialog mdDialog;
	/**
	 * Endpoint passed to UploadFileThread on submit.
	 */
	private String httpPath;
	/**
	 * Holds the sex spinner position plus one, so 1..3. Example: position 2, the third entry
	 * sex_null, gives 3, which matches the default set in init().
	 */
	private int gender;
	/**
	 * A value of 0 means the "none" placeholder; a field that is 0 is left out of the submit map.
	 */
	private int cmt_id,srt_id;
	/**
	 * Date strings, taken from DateDialog or from mi. partytime is kept only if TimeUtil.isBigDate
	 * accepts it against the birthday text.
	 */
	private String birthday, partytime;
	private List<CmtInfo> cmtList;
	/**
	 * Every residential area from the server; set_aut_residential_sp filters it by community id
	 * into list_C.
	 */
	private List<ContentInfo>contentInfo_list;
	/**
	 * Residential areas for the selected community; index 0 is always the "none" entry, so spinner
	 * positions line up with this list.
	 */
	List<ContentInfo> list_C = new ArrayList<ContentInfo>();
	/**
	 * After setStreetSpinnerData, index 0 is a "none" StreetInfo with id 0, and each spinner
	 * position indexes this list directly.
	 */
	private List<StreetInfo> srtList;
	/**
	 * Stays null until the skill request returns; the checked flag on each entry holds the user's
	 * selection.
	 */
	private List<SkillInfo> skillListAll;
	/**
	 * Can be null, in which case initData fills nothing and no stored selections are restored.
	 */
	private MyInfo mi;
	/**
	 * Static, so it is shared by every instance: each init() replaces it and onDestroy() closes
	 * it.
	 */
	private static VolunteerDBUtil db_util;
	private int org_id;
	/**
	 * Six slots of label and value pairs. Slots 0, 2 and 4 are labels, and slots 1, 3 and 5 are
	 * filled with "(name)" by the street, community and residential listeners.
	 */
	private String[] street_cmt_cue;
	/**
	 * Id string of the chosen residential area; it is sent unless it is null or "0".
	 */
	private String ret_id;
	/**
	 * A one-shot flag. It is set when the street list is loaded, so the next community rebuild
	 * restores mi's community once and then clears it.
	 */
	private boolean isSet;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication_activity);
		context = this;
		// Relative endpoint for the real-name submission.
		httpPath = "user/real_name_auth/";
		// Falls back to the username saved under "LoginInfo" when the intent has none or an empty
		// one.
		username = getIntent().getStringExtra("username");
		if (username == null || username.length() == 0) {
			username = SharedPreferencesUtil.getSPInfo(this, "LoginInfo",
					"username");
		}
		// Built before init(), because the spinner listeners wired there write into slots 1, 3 and
		// 5 and read the labels.
		street_cmt_cue = new String[]{getString(R.string.aut_street_cmt_cue),null,getString(R.string.cmt),null,getString(R.string.xiaoqu),null};
		// 获取到用户上传过来的个人信息
		mi = this.getIntent().getParcelableExtra("user_info");
		// init() must run before initData(), because initData writes into the views that init()
		// looks up.
		init(); // 初始化
		
		initData();// 初始化个人信息
	}

	/**
	 * 初始化个人信息
	 * 
	 */
	private void initData() {
		// Street and community are not set here; selectionSrt and selectionCmt apply them later,
		// once the lists arrive.
		if (mi != null) {
			cropFile = FilePathUtil.getHeadPhotoPath(context, username);

			// A cached local photo is preferred. The remote one is fetched into cropFile only when
			// no local copy exists and mi has a photo value.
			if (cropFile != null && cropFile.exists()) {
				aut_head_img_iv.setImageBitmap(BitmapFactory.decodeFile(cropFile
						.getAbsolutePath()));
			} else if (cropFile != null && mi.getPhoto() != null
					&& mi.getPhoto().length() > 0) {
				HeadPhotoUtil hp = new HeadPhotoUtil(mi.getPhoto(), mHandler,cropFile);
				hp.start();
			}

			aut_name_et.setText(mi.getName());

			OrgInfo oi = mi.getOrg();
			if (oi != null) {
				org_id = oi.getOrg_id();
				aut_manager_units_in_tv.setText(oi.getOrg_name());
				aut_manager_units_cue_tv.setText(oi.getOrg_tree_name());
				aut_manager_units_cue_tv.setVisibility(View.VISIBLE);
			}

			// Stored gender values 1..3 map to positions 0..2. Zero or a negative value picks
			// position 0, and the sex listener then sets gender to 1.
			if (mi.getGender() > 0) {
				aut_sex_sp.setSelection(mi.getGender() - 1);
			} else {
				aut_sex_sp.setSelection(0);
			}

			birthday = mi.getBirthday();
			if (birthday != null)
				aut_birthday_tv.setText(birthday);

			partytime = mi.getParty_age();
			if (partytime != null)
				aut_party_standing_time_tv.setText(partytime);

			aut_educ_bg_et.setText(mi.getEdu_bg());

			aut_address_et.setText(mi.getAddress());

			// A skill_set string of "false" is treated as having no skills to display.
			if (!"false".equals(mi.getSkill_set())) {
				aut_speciality_et.setText(mi.getSkill_set());
			}

			aut_other_et.setText(mi.getSkill_other());

			aut_workplace_et.setText(mi.getWork_for());

		}
	}

	/**
	 * 匹配街道列表
	 */
	private void selectionSrt() {
		// Scans srtList for mi's street id. Setting the selection fires the street listener, which
		// rebuilds the community spinner for that street.
		if (mi != null && srtList != null) {
			if (mi.getStreet() != null) {
				int sid = mi.getStreet().getStreet_id();
				int count = srtList.size();
				for (int i = 0; i < count; i++) {
					if (sid == srtList.get(i).getStreet_id()) {
						aut_street_sp.setSelection(i);
						srt_id = sid;
					}
				}
			}
		}
	}
	/**
	 * 匹配社区列表
	 */
	private void selectionCmt() {
		// Matches mi's community id against the freshly rebuilt cmtList. The selection fires the
		// community listener, which filters the residential list.
		if (mi != null && cmtList != null) {
			if (mi.getCmt() != null) {
				int cid = mi.getCmt().getCmt_id();
				int count = cmtList.size();
				for (int i = 0; i < count; i++) {
					if (cid == cmtList.get(i).getCmt_id()) {
						aut_community_sp.setSelection(i);
						cmt_id = cid;
					}
				}
			}
		}
	}
	/**
	 * 匹配特长技能列表
	 */
	private void selectionSkillList() {
		// The stored ids are comma-separated. For example, "3,7" marks the skills with id 3 and id
		// 7 as checked. Each token must parse as an integer.
		if (mi != null && skillListAll != null) {
			String sk = mi.getSkill_ids();
			if (!StringUtil.isEmpty(sk)) {
				String[] strs = sk.split(",");
				for (String skillId : strs) {
					for (SkillInfo si : skillListAll) {
						if (Integer.valueOf(skillId) == si.getId()) {
							si.setChecked(true);
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * 创建初始化区分照片的文件对象
	 */
	private void initImageFile() {
		// Runs its body only while imageUri is unset, so the camera target and cropFile are
		// resolved once per activity.
		if (imageUri == null) {
			File file;

			String path = FilePathUtil.getImageCachePath(context)
					.getAbsolutePath();

			// 照片名称：temp.jpg;
			file = new File(path + "/temp.jpg");
			imageUri = FilePathUtil.getUriForFile(context, file);

			cropFile = FilePathUtil.getHeadPhotoPath(context, username);
		}
	}

	/**
	 * Looks up the views, starts the street and community request, and wires the listeners; the
	 * request's result is handled on the main thread after onCreate returns.
	 */
	private void init() {
		db_util = new VolunteerDBUtil(context);
		String[] sexs = new String[] { getString(R.string.sex_men),
				getString(R.string.sex_women), getString(R.string.sex_null) };

		gender = 3;

		ImageView aut_back_iv = (ImageView) findViewById(R.id.aut_back_iv);
		aut_head_img_iv = (ImageView) findViewById(R.id.aut_head_img_iv);
		aut_name_et = (EditText) findViewById(R.id.aut_name_et);
		aut_manager_units_in_tv = (TextView) findViewById(R.id.aut_manager_units_in_tv);
		aut_manager_units_cue_tv = (TextView) findViewById(R.id.aut_manager_units_cue_tv);
		aut_community_sp = (Spinner) findViewById(R.id.aut_community_sp);
		aut_residential_sp =(Spinner) findViewById(R.id.aut_residential_sp);
		aut_street_sp = (Spinner) findViewById(R.id.aut_street_sp);
		aut_street_cmt_cue_tv = (TextView)findViewById(R.id.aut_street_cmt_cue_tv);
		aut_sex_sp = (Spinner) findViewById(R.id.aut_sex_sp);
		aut_birthday_tv = (TextView) findViewById(R.id.aut_birthday_et);
		aut_party_standing_time_tv = (TextView) findViewById(R.id.aut_party_standing_time_tv);
		aut_educ_bg_et = (EditText) findViewById(R.id.aut_educ_bg_et);
		aut_address_et = (EditText) findViewById(R.id.aut_address_et);
		aut_speciality_et = (TextView) findViewById(R.id.aut_speciality_et);
		aut_workplace_et = (EditText) findViewById(R.id.aut_workplace_et);
		aut_other_et = (EditText) findViewById(R.id.aut_other_et);
		Button aut_submit_btn = (Button) findViewById(R.id.aut_submit_btn);
		View aut_head_img_rl = findViewById(R.id.aut_head_img_rl);

		// Started before the listeners below are attached. Its reply is delivered through the main
		// Looper only after onCreate finishes, so the listeners are in place by then.
		getStreetAndCmt();
		
		aut_manager_units_in_tv.setOnClickListener(this);
		aut_back_iv.setOnClickListener(this);
		aut_submit_btn.setOnClickListener(this);
		aut_head_img_rl.setOnClickListener(this);
		aut_birthday_tv.setOnClickListener(this);
		aut_party_standing_time_tv.setOnClickListener(this);
		aut_speciality_et.setOnClickListener(this);
		aut_community_sp.setOnItemSelectedListener(
				new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// position indexes cmtList, which setCmtSpinnerData keeps as the adapter's
						// own backing list.
						cmt_id = cmtList.get(position).getCmt_id();
						street_cmt_cue[3] ="("+ cmtList.get(position).getCmt_name()+")";
						setStreetCmtCue();
						
						// Rebuilds the residential spinner for the chosen community; choosing the
						// "none" entry passes id 0.
						set_aut_residential_sp(cmtList.get(position).getCmt_id());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
		
		aut_street_sp.setOnItemSelectedListener(
						new OnItemSelectedListener() {
 
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								srt_id = srtList.get(position).getStreet_id();
								street_cmt_cue[1] ="("+ srtList.get(position).getStreet_name()+")";
								setStreetCmtCue();
								// Each street change reloads that street's communities from the
								// local database into the community spinner.
								setCmtSpinnerData(srtList.get(position).getStreet_id());
								
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								
							}
						}); 
		aut_residential_sp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				 // list_C is empty while the spinner still shows the full contentInfo_list from
				 // setAut_residential_sp. A "none" entry is inserted so that position 0 resolves.
				 if(list_C.size()>0){
					 street_cmt_cue[5] ="("+ list_C.get(position).getRet_name()+")";
				 }else {
					 list_C.add(0, new ContentInfo("", "", getString(R.string.none)));
					 street_cmt_cue[5] ="("+ list_C.get(position).getRet_name()+")";
				}
				ret_id = list_C.get(position).getRet_id();
				setStreetCmtCue();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
 				
			}
		}) ;

		// 绑定Adapter到控件
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sexs);
		aut_sex_sp.setAdapter(arrayAdapter);

		aut_sex_sp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: choosing sex_women at position 1 stores gender 2.
				gender = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Concatenates all six slots, for example label(street)label(community)label(area), into the
	 * single cue line.
	 */
	private void setStreetCmtCue() {
		aut_street_cmt_cue_tv.setText(street_cmt_cue[0]+street_cmt_cue[1]+street_cmt_cue[2]+street_cmt_cue[3]+street_cmt_cue[4]+street_cmt_cue[5]);
		
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.aut_back_iv) {
			// CLEAR_TOP returns to an existing LoginActivity and removes the activities above it.
			Intent intent =new Intent(this,LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (i == R.id.aut_submit_btn) {
			// The real name and a management unit are both required. A missing org_id shows
			// real_null and returns before any request starts.
			if (aut_name_et.getText() != null
					&& aut_name_et.getText().toString().length() > 0) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("username", username);
				map.put("real_name", aut_name_et.getText().toString());

				if (org_id != 0) {
					map.put("org_id", org_id + "");
				} else {
					Toast.makeText(context,
							getResources().getString(R.string.real_null),
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (srt_id != 0) {
					map.put("street_id", srt_id + "");
				}
				
				if (cmt_id != 0) {
					map.put("cmt_id", cmt_id + "");
				}
				if(ret_id != null && !ret_id.equals("0"))
					map.put("ret_id", ret_id);
				// Gender is always sent; after the sex spinner's first selection it ranges 1..3.
				map.put("gender", gender + "");
				if (birthday != null && birthday.length() > 0)
					map.put("birth_date", birthday);

				if (partytime != null && partytime.length() > 0)
					map.put("party_join_date", partytime);

				if (aut_educ_bg_et.getText() != null
						&& aut_educ_bg_et.getText().toString().length() > 0)
					map.put("edu_bg", aut_educ_bg_et.getText().toString());

				if (aut_address_et.getText() != null
						&& aut_address_et.getText().toString().length() > 0)
					map.put("address", aut_address_et.getText().toString());

				// Builds a comma-joined id list from the checked skills. Example: skills 2 and 5
				// checked give "2,5". If none are checked, mi's stored ids are kept when
				// non-empty. If the list was never loaded, mi's ids are sent as they are, even
				// null, which HashMap permits.
				if (skillListAll != null && skillListAll.size() > 0) {
					String st = "";
					boolean isfrist = true;
					for (SkillInfo si : skillListAll) {
						if (si.isChecked()) {
							if (isfrist) {
								st += si.getId();
								isfrist = false;
							} else
								st += "," + si.getId();
						}
					}
					if (st.length() > 0)
						map.put("skill_set", st);
					else if (mi != null && !StringUtil.isEmpty(mi.getSkill_ids())) {
						map.put("skill_set", mi.getSkill_ids());
					}
				}else if(mi !=null){
					map.put("skill_set", mi.getSkill_ids());
				}
				
				if (aut_other_et.getText() != null
						&& aut_other_et.getText().toString().length() > 0)
					map.put("skill_other", aut_other_et.getText().toString());

				if (aut_workplace_et.getText() != null
						&& aut_workplace_et.getText().toString().length() > 0)
					map.put("work_for", aut_workplace_et.getText().toString());
				// A null path means the upload carries no photo. The what value of 36 routes the
				// reply to the submit branch of mHandler.
				String file = null;
				if (cropFile != null && cropFile.exists()) {
					file = cropFile.getAbsolutePath();
				}
				UploadFileThread up = new UploadFileThread(context, httpPath,
						file, map, mHandler, 36);
				up.start();
				// The progress dialog is dismissed by mHandler when the upload thread reports
				// back.
				showDialog();
			} else {
				Toast.makeText(context,
						getResources().getString(R.string.real_name_null),
						Toast.LENGTH_SHORT).show();
			}
		} else if (i == R.id.aut_head_img_rl) {
			showPhotoImage();
		} else if (i == R.id.aut_birthday_et) {
			final DateDialog dateDialog = new DateDialog(context);
			dateDialog.setTitleText(getResources().getString(R.string.birthday));
			dateDialog.setOnBtnOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					birthday = dateDialog.getDateString();
					aut_birthday_tv.setText(birthday);
					dateDialog.dismiss();
				}
			});
			dateDialog.setOffBtnOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dateDialog.dismiss();
				}
			});
			dateDialog.show();
		} else if (i == R.id.aut_party_standing_time_tv) {
			final DateDialog dateDialog = new DateDialog(context);
			dateDialog.setTitleText(getResources().getString(R.string.party_standing));
			dateDialog.setOnBtnOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String date = dateDialog.getDateString();
					// The party date is kept only when TimeUtil.isBigDate(date, birthday text)
					// returns true; otherwise a hint is shown. The dialog closes either way.
					if (TimeUtil.isBigDate(date,
							aut_birthday_tv.getText().toString())) {
						partytime = date;
						aut_party_standing_time_tv.setText(partytime);
					} else {
						Toast.makeText(context, R.string.party_date_cue,
								Toast.LENGTH_SHORT).show();
					}
					dateDialog.dismiss();
				}
			});
			dateDialog.setOffBtnOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dateDialog.dismiss();
				}
			});
			dateDialog.show();
		} else if (i == R.id.aut_speciality_et) {
			// Skills are fetched lazily. On the first click getSkill() runs, and the reply (code
			// 59) opens the dialog.
			if (skillListAll != null)
				showSkillDialog();
			else
				getSkill();
		} else if (i == R.id.aut_manager_units_in_tv) {
			showMdDialog();
		} else if (i == R.id.md_on_btn) {
			List<String> orgInfo = mdDialog.getOrgInfo();
			StringBuilder org_str = new StringBuilder();
			if (orgInfo != null) { // 由下级到上级拼接单位路径
				org_id = mdDialog.getOrgId();
				// The path is joined from the last entry down to the first. Example: ["A","B","C"]
				// gives "C -> B -> A". A single-entry list leaves the cue text unchanged but still
				// sets the unit label.
				if(orgInfo.size()>1){
					org_str.append(orgInfo.get(orgInfo.size()-1)).append(" -> ");
					for (int j = orgInfo.size()-2; j >0; j--) {
						org_str.append(orgInfo.get(j)).append(" -> ");
					}
					org_str.append(orgInfo.get(0));
				}
				if(org_str.length()>0){
					aut_manager_units_cue_tv.setText(org_str.toString());
					aut_manager_units_cue_tv.setVisibility(View.VISIBLE);
				}
				aut_manager_units_in_tv.setText(orgInfo.get(0));
				
				Log.d("tag", "org_id-->"+org_id);
			}
			mdDialog.dismiss();
		} else if (i == R.id.md_off_btn) {
			mdDialog.dismiss();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only request codes 257 (photo gallery) and 259 (camera) are handled, and only
		// grantResults[0] is checked.
		if (requestCode == 257) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				IntentUtil.toPhoto(this);
			} else {
				// 提示用户开启权限
				Toast.makeText(context,
						R.string.no_sd_card_read_and_write_permissions,
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 259) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				IntentUtil.toCamera(this, imageUri);

			} else {
				// 提示用户开启权限
				Toast.makeText(context, R.string.no_camera_permissions,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 显示提示dialog，确认后返回登录页
	 */
	private void showDialog(String message) {
		// Both buttons lead back to login and the dialog cannot be cancelled, so the user must
		// leave this screen.
		final YesOrNoDialog dialog = new YesOrNoDialog(this);
		dialog.setMessageText(message);
		dialog.goneCancelBtn();
		dialog.setOnBtnOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent(AuthenticationActivity.this,LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setOffBtnOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent(AuthenticationActivity.this,LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 显示单位管理选择dialog
	 */
	private void showMdDialog() {
		// Registering this activity as both button listeners routes the dialog's clicks to the
		// md_on_btn and md_off_btn branches of onClick.
		if (mdDialog == null) {
			mdDialog = new ManagerUnitsDialog(context);
			mdDialog.setOnBtnOnClickListener(this);
			mdDialog.setOffBtnOnClickListener(this);
		}
		mdDialog.show();
	}
	
	/**
	 * 获取街道和社区列表
	 */
	private void getStreetAndCmt() {
		// The reply arrives as what 41; no parameters are sent.
		HttpThread ht = new HttpThread(context, "user/list_street_cmt/", mHandler,
				41, null, 17);
		ht.start();
	}

	/**
	 * 获取职业技能列表
	 */
	private void getSkill() {
		// The reply arrives as what 59 and is parsed into skillListAll.
		HttpThread ht = new HttpThread(this, "user/skill/", mHandler, 59, null,
				17);
		ht.start();
	}

	/**
	 * 设置街道spinner数据
	 */
	private void setStreetSpinnerData() {
		// The "none" StreetInfo (id 0) at index 0 keeps spinner positions aligned with srtList.
		// isSet lets the community rebuild that follows restore mi's community.
		if (srtList != null) {
			srtList.add(0, new StreetInfo(0,getString(R.string.none)));
			SrtSpinnerAdapter srtAdapter = new SrtSpinnerAdapter(context,
					srtList);
			aut_street_sp.setAdapter(srtAdapter);
			selectionSrt();
			isSet=true;
		}
	}
	/**
	 * 设置小区spinner数据
	 */
	private void setAut_residential_sp() {
		// Gives the residential spinner the full list with a "none" head until a community
		// selection filters it into list_C.
		if (contentInfo_list != null) {
			contentInfo_list.add(0, new ContentInfo("", "", getString(R.string.none)));
			StrResidentialAdapter residentialAdapter = new StrResidentialAdapter(context,
					contentInfo_list);
			aut_residential_sp.setAdapter(residentialAdapter);
			selectionSrt();
			isSet=true;
		}
	}

	/**
	 * 设置社区spinner数据
	 */
	private void setCmtSpinnerData(int streetId) {
		// The same list instance is reused, so an existing adapter sees the new contents through
		// notifyDataSetChanged.
		if (cmtList == null) {
			cmtList = new ArrayList<CmtInfo>();
		} else {
			cmtList.clear();
		}

		// The placeholder id 0 sits at index 0. A streetId of 0 skips the database query and
		// leaves only this entry.
		cmtList.add(new CmtInfo(0, getString(R.string.none),0));
		List<CmtInfo> list = null;

		if (streetId != 0) {
			list = db_util.selectAllCmtByStreetId(streetId + "");
		}

		if (list != null && list.size() > 0) {
			for (CmtInfo c : list) {
				cmtList.add(c);
			}
		}

		// The placeholder was just added, so the size is at least 1 and cmt_id resets to its id 0.
		if (cmtList.size() > 0) {
			cmt_id = cmtList.get(0).getCmt_id();
		} else {
			cmt_id = 0;
		}

		// The first call creates and attaches the adapter. Later calls refresh it and move the
		// selection back to the placeholder.
		if (cmtAdapter == null) {
			cmtAdapter = new CmtSpinnerAdapter(context, cmtList);

			aut_community_sp.setAdapter(cmtAdapter);
		} else {
			cmtAdapter.notifyDataSetChanged();
			aut_community_sp.setSelection(0);
			cmt_id = 0;
		}
		
		// Only the first rebuild after the street list loads restores mi's community; later street
		// changes leave the selection at "none".
		if(isSet){
			selectionCmt();
			isSet = false;
		}
	}
//根据所选社区设置小区spinner数据
	private void set_aut_residential_sp(int cmt_id) {
		// Needs contentInfo_list from the code 41 reply. Entries match by string, so a cmt_id of
		// 12 keeps the areas whose getCmt_id() equals "12".
		list_C.clear();
		for(int i=0;i<contentInfo_list.size();i++){
			if(contentInfo_list.get(i).getCmt_id().equals(cmt_id+""))
				list_C.add(contentInfo_list.get(i));
		}
		// A "none" entry goes at index 0 so that spinner position 0 always exists, even when no
		// area matches.
		list_C.add(0, new ContentInfo("", "", getString(R.string.none)));
		StrResidentialAdapter residentialAdapter = new StrResidentialAdapter(context,
				list_C);
		
		aut_residential_sp.setAdapter(residentialAdapter);
		residentialAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles only RESULT_OK results. Camera (289) and gallery (290) results are sent to cropping
	 * into cropFile, and the crop result (291) is then shown.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 哪个请求的返回值
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 289:
				IntentUtil.cropImg(this, imageUri, cropFile);
				break;

			case 290:
				if (data != null) {
					// From KITKAT on, the picked URI is resolved to a file path and re-wrapped
					// with FilePathUtil.getUriForFile before cropping; a path that cannot be
					// resolved shows an error.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						String path = UriPathUtil.getPath(context,
								data.getData());
						if (path != null) {
							IntentUtil.cropImg(this, FilePathUtil
									.getUriForFile(context, new File(path)),
									cropFile);
						} else {
							Toast.makeText(context, R.string.error,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						IntentUtil.cropImg(this, data.getData(), cropFile);
					}
				}
				break;

			case 291:
				if (data != null) {
					try {
						// Reads back the file that the crop step wrote. It is then shown and saved
						// again to cropFile through FilePathUtil.saveImageFile.
						Bitmap bitmap = BitmapFactory.decodeFile(cropFile
								.getAbsolutePath());

						if (bitmap != null) {
							aut_head_img_iv.setImageBitmap(bitmap);
							FilePathUtil.saveImageFile(bitmap, cropFile);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	/**
	 * 显示请求等待dialog
	 */
	private void showDialog() {
		if (cDialog == null) {
			cDialog = new CircleProgressBarDialog(context);
		}
		cDialog.show();
	}
	/**
	 * 显示职业技能选择dialog
	 */
	private void showSkillDialog() {
		// Does nothing while the skill list is null or empty.
		if (skillListAll != null && skillListAll.size() > 0) {
			// dialog选择职业技能部分
			final SpinnerCheckBoxDialong sDialog = new SpinnerCheckBoxDialong(
					context, skillListAll);
			sDialog.setOnBtnOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog's list replaces skillListAll. The checked names are joined with
					// trailing spaces, for example "Cooking Driving ", for display.
					skillListAll = sDialog.getListInfo();
					if (skillListAll != null) {
						String skillNames = "";
						for (SkillInfo si : skillListAll) {
							if (si.isChecked()) {
								skillNames += si.getName() + " ";
							}
						}
						aut_speciality_et.setText(skillNames);
					}

					sDialog.dismiss();
				}
			});
			sDialog.setOffBtnOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sDialog.dismiss();
				}
			});
			sDialog.show();
		}
	}

	/**
	 * 显示选择照片获取方式的dialog
	 */
	private void showPhotoImage() {
		// 获取图片存放文件
		initImageFile();

		// The dialog receives imageUri, which initImageFile has just ensured is set, as the camera
		// target.
		PhotoDialog photoDialog = new PhotoDialog(this, imageUri);
		photoDialog.show();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Closes the shared static helper, which the next instance's init() replaces.
		if (db_util != null)
			db_util.close();
	}

}
