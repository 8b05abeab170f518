/*
 * Profile screen for the logged-in user, built from AppInfo.userInfo. The group id, kept in power,
 * chooses the role label, where the exchange row leads, and whether the extra volunteer rows and
 * points request appear. The head photo comes from a cached file when one exists; otherwise
 * HeadPhotoUtil is started and reports through handler with 292 or 293. Changing the photo runs a
 * long press, then PhotoDialog, then onActivityResult with 289 or 290 to crop into headPhoto, then
 * 291 to show, save and, for power 5 only, upload. Upload replies (56), points replies (65) and
 * error text (19) all arrive on the same handler.
 */
package com.belnovex.volunteer.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.activity.AboutActivity;
import com.belnovex.volunteer.activity.FollowActActivity;
import com.belnovex.volunteer.activity.ListActivity;
import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.MyMessageActivity;
import com.belnovex.volunteer.activity.MyQRCodeActivity;
import com.belnovex.volunteer.activity.MyRankActivity;
import com.belnovex.volunteer.activity.ScanSignActivity;
import com.belnovex.volunteer.dialog.PhotoDialog;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.entity.UserInfo;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.thread.UploadFileThread;
import com.belnovex.volunteer.util.FilePathUtil;
import com.belnovex.volunteer.util.HeadPhotoUtil;
import com.belnovex.volunteer.util.IntentUtil;
import com.belnovex.volunteer.util.MyJSON;
import com.belnovex.volunteer.util.SharedPreferencesUtil;
import com.belnovex.volunteer.util.UriPathUtil;
import com.belnovex.volunteer.view.CircleImageView;

import java.io.File;
import java.util.HashMap;

public class MyInfoFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private TextView pw_tv;
    private TextView username_tv;
    private TextView points_tv;
    private TextView exchangeinfo_tv;
    private CircleImageView head_civ;
    private Uri imageUri;
    /**
     * Group id of the user; only 3, 4 and 5 get a role label and an exchange action.
     */
    private int power;
    private File headPhoto;
    private UserInfo us;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A group id of 0 is handled as 5, so that user gets the volunteer rows and the points
        // request.
        power = AppInfo.userInfo.getGroupid();
        if (power == 0) {
            power = 5;
        }
        us = AppInfo.userInfo;
        // Resolved before init and initData, because initData decodes or downloads into this file.
        headPhoto = FilePathUtil.getHeadPhotoPath(context, us.getUsername());
        View v = null;
        if (container != null) {
            v = inflater.inflate(R.layout.my_info_layout, container, false);
        }
        init(v);
        initData();
        // Only power 5 asks the server for points; other roles keep the values initData set from
        // the cached user info.
        if (power == 5) {
            getPoints();
        }
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void init(View v) {
        if (v != null) {
            head_civ = (CircleImageView) v.findViewById(R.id.my_in_head_civ);
            username_tv = (TextView) v.findViewById(R.id.my_in_username_tv);
            TextView head_title_tv = (TextView) v.findViewById(R.id.head_title_tv);
            pw_tv = (TextView) v.findViewById(R.id.my_in_pw_tv);
            ImageView back_iv = (ImageView) v.findViewById(R.id.head_back_iv);
            back_iv.setVisibility(View.GONE);
            // Uses the context stored in onAttach, which runs before onCreateView.
            head_title_tv.setText(context.getString(R.string.my_info));
            exchangeinfo_tv = (TextView) v.findViewById(R.id.my_in_exchangeinfo_tv);
            points_tv = (TextView) v.findViewById(R.id.my_in_points_tv);
            v.findViewById(R.id.my_in_exit_login_btn).setOnClickListener(this);
            v.findViewById(R.id.my_in_orcode_rl).setOnClickListener(this);
            v.findViewById(R.id.my_in_about_rl).setOnClickListener(this);
            v.findViewById(R.id.my_in_exchangeinfo_rl).setOnClickListener(this);
            head_civ.setOnClickListener(this);
            head_civ.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPhotoDialog();
                    return true;
                }
            });
            showView(v);
        }
    }

    private void showView(View v) {
        switch (power) {
            case 3:
                exchangeinfo_tv.setText(getResources().getString(R.string.read_exchange));
                pw_tv.setText(getString(R.string.street_admin));
                break;
            case 4:
                // A ret_id above 0 selects the ret_id_admin label instead of community_admin.
                if (us.getRet_id() > 0) {
                    pw_tv.setText(getString(R.string.ret_id_admin));
                } else {
                    pw_tv.setText(getString(R.string.community_admin));
                }
                exchangeinfo_tv.setText(getResources().getString(R.string.read_exchange));
                break;
            case 5:
                // findViewById returns null once a stub has been inflated and replaced, so the
                // null check keeps the rows from being inflated twice.
                ViewStub viewStub = (ViewStub) v.findViewById(R.id.my_in_cmt_vs);
                if (viewStub != null) {
                    View view = viewStub.inflate();
                    view.findViewById(R.id.my_in_myinfo_rl).setOnClickListener(this);
                    view.findViewById(R.id.my_in_followact_rl).setOnClickListener(this);
                    view.findViewById(R.id.my_in_point_info_rl).setOnClickListener(this);
                    view.findViewById(R.id.my_in_appraise_rl).setOnClickListener(this);
                    view.findViewById(R.id.my_in_ranking_rl).setOnClickListener(this);
                }
                pw_tv.setText(getString(R.string.volunteer));
                break;
        }
    }

    public void showPhotoDialog() {
        // The temp.jpg Uri is built once and reused, so PhotoDialog, toCamera and request 289 all
        // point at the same file.
        if (imageUri == null) {
            String path = FilePathUtil.getImageCachePath(context).getAbsolutePath();
            File file = new File(path + "/temp.jpg");
            imageUri = FilePathUtil.getUriForFile(context, file);
        }
        PhotoDialog photoDialog = new PhotoDialog(getActivity(), imageUri);
        photoDialog.show();
    }

    private void initData() {
        if (us != null) {
            // The literal string "null" counts as missing, so name falls back to username; if both
            // are missing, the text is left as the layout set it.
            if (us.getName() != null && !"null".equals(us.getName())) {
                username_tv.setText(us.getName());
            } else if (us.getUsername() != null && !"null".equals(us.getUsername())) {
                username_tv.setText(us.getUsername());
            }
            // -1 in either field means unknown and shows "0/0"; score 12 and total 40 show
            // "12/40".
            if (us.getScore() != -1 && us.getTotal_score() != -1) {
                points_tv.setText(us.getScore() + "/" + us.getTotal_score());
            } else {
                points_tv.setText("0/0");
            }
            // If the cached file exists it is decoded directly; otherwise HeadPhotoUtil gets the
            // server photo path, handler and target file, and the 292 and 293 branches of handler
            // update the view.
            if (headPhoto != null && headPhoto.exists()) {
                head_civ.setImageBitmap(BitmapFactory.decodeFile(headPhoto.getAbsolutePath()));
            } else {
                if (headPhoto != null && us != null) {
                    new HeadPhotoUtil(us.getPhoto_path(), handler, headPhoto).start();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_in_head_civ:
                Toast.makeText(context, context.getResources().getString(R.string.long_click_set_photo), Toast.LENGTH_SHORT).show();
                break;
            case R.id.my_in_orcode_rl:
                Intent intent = new Intent(context, MyQRCodeActivity.class);
                intent.putExtra("username", us.getUsername());
                intent.putExtra("name", us.getName());
                startActivity(intent);
                break;
            case R.id.my_in_exchangeinfo_rl:
                // Roles 3 and 4 both open ScanSignActivity with the username, 5 opens ListActivity
                // with type 52, and any other role does nothing.
                switch (power) {
                    case 3:
                        Intent intent1 = new Intent(context, ScanSignActivity.class);
                        intent1.putExtra("username", us.getUsername());
                        startActivity(intent1);
                        break;
                    case 4:
                        Intent intent2 = new Intent(context, ScanSignActivity.class);
                        intent2.putExtra("username", us.getUsername());
                        startActivity(intent2);
                        break;
                    case 5:
                        Intent intent3 = new Intent(context, ListActivity.class);
                        intent3.putExtra("type", 52);
                        startActivity(intent3);
                        break;
                }
                break;
            case R.id.my_in_about_rl:
                Intent intent5 = new Intent(context, AboutActivity.class);
                startActivity(intent5);
                break;
            case R.id.my_in_exit_login_btn:
                // Logging out drops the saved login and deletes the whole image cache, which holds
                // temp.jpg and the cached QR image, then opens login with come_my "my" and
                // finishes the host activity.
                SharedPreferencesUtil.delectLoginInfo(context);
                // 清除头像缓存
                FilePathUtil.RecursionDeleteFile(FilePathUtil.getImageCachePath(context));
                Intent intent6 = new Intent(context, LoginActivity.class);
                intent6.putExtra("come_my", "my");
                startActivity(intent6);
                getActivity().finish();
                break;
            // 志愿者人员
            case R.id.my_in_myinfo_rl:
                // These rows exist only in the ViewStub inflated for power 5, so other roles never
                // get these clicks.
                Intent intentx = new Intent(context, MyMessageActivity.class);
                startActivity(intentx);
                break;
            case R.id.my_in_followact_rl:
                Intent intent_fa = new Intent(context, FollowActActivity.class);
                startActivity(intent_fa);
                break;
            case R.id.my_in_appraise_rl:
                Intent intentz = new Intent(context, ListActivity.class);
                intentz.putExtra("type", 67);
                startActivity(intentz);
                break;
            case R.id.my_in_ranking_rl:
                Intent intenty = new Intent(context, MyRankActivity.class);
                startActivity(intenty);
                break;
            case R.id.my_in_point_info_rl:
                Intent intentb = new Intent(context, ListActivity.class);
                intentb.putExtra("type", 66);
                startActivity(intentb);
                break;
        }
    }

    /**
     * This has its own signature rather than the Fragment callback's, so it runs only when
     * something calls it directly with the request code and data.
     */
    public void onActivityResult(int requestCode, Intent data) {
        switch (requestCode) {
            case 289:
                // Crops whatever was written to imageUri into headPhoto.
                IntentUtil.cropImg(getActivity(), imageUri, headPhoto);
                break;
            case 290:
                if (data != null) {
                    // On KitKat and later the picked Uri is first resolved to a file path and
                    // rebuilt with getUriForFile; an unresolved path shows an error and no crop
                    // starts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String p = UriPathUtil.getPath(context, data.getData());
                        if (p != null) {
                            IntentUtil.cropImg(getActivity(), FilePathUtil.getUriForFile(context, new File(p)), headPhoto);
                        } else {
                            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        IntentUtil.cropImg(getActivity(), data.getData(), headPhoto);
                    }
                }
                break;
            case 291:
                if (data != null) {
                    try {
                        // A null decode does nothing; any exception is only printed, so the old
                        // photo stays on screen.
                        Bitmap bitmap = BitmapFactory.decodeFile(headPhoto.getAbsolutePath());
                        if (bitmap != null) {
                            head_civ.setImageBitmap(bitmap);
                            FilePathUtil.saveImageFile(bitmap, headPhoto);
                            // Non-volunteers still get the new photo shown and saved locally, but
                            // no upload; they see the admin_set_photo message instead.
                            if (power == 5) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("username", us.getUsername());
                                // The upload reply comes back on handler as what 56.
                                UploadFileThread up = new UploadFileThread(context, "user/update_photo/", headPhoto.getAbsolutePath(), map, handler, 56);
                                up.start();
                            } else {
                                Toast.makeText(context, R.string.admin_set_photo, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // 292 carries the downloaded bitmap; 293 falls back to the default icon and
                // deletes any leftover file at headPhoto.
                if (msg.what == 292) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        head_civ.setImageBitmap(bitmap);
                    }
                } else if (msg.what == 293) {
                    head_civ.setImageResource(R.mipmap.head_icon);
                    if (headPhoto.exists()) {
                        FilePathUtil.RecursionDeleteFile(headPhoto);
                    }
                } else if (msg.what == 56) {
                    String obj = (String) msg.obj;
                    if (obj != null && obj.length() > 0) {
                        // onlyOneResult gives the reply's code: "0" is success, "101" is an
                        // expired login, and anything else is handled as an error.
                        String str = MyJSON.onlyOneResult(obj);
                        if ("0".equals(str)) {
                            Toast.makeText(context, context.getString(R.string.set_photo_success), Toast.LENGTH_SHORT).show();
                            // 更改成功后删除二维码
                            File f = new File(FilePathUtil.getImageCachePath(context).getAbsolutePath() + "/" + us.getUsername() + "_qr.jpg");
                            if (f.exists()) {
                                FilePathUtil.RecursionDeleteFile(f);
                            }
                        } else if ("101".equals(str)) {
                            // Same expired-login handling as the template list: a toast, then
                            // login with come_my "token" replacing the task.
                            Toast.makeText(context, context.getString(R.string.login_too_long_time), Toast.LENGTH_SHORT).show();
                            Intent intent1 = new Intent(context, LoginActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent1.putExtra("come_my", "token");
                            context.startActivity(intent1);
                        } else {
                            // Index 1 of codeMessageResult holds the server message;
                            // non-volunteers see admin_set_photo instead of it, and a null message
                            // shows a generic error.
                            if (MyJSON.codeMessageResult(obj)[1] != null) {
                                if (power == 5) {
                                    Toast.makeText(context, MyJSON.codeMessageResult(obj)[1], Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, R.string.admin_set_photo, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else if (msg.what == 65) {
                    String obj = (String) msg.obj;
                    if (obj != null && obj.length() > 0) {
                        String str = MyJSON.onlyOneResult(obj);
                        if ("0".equals(str)) {
                            // pointsResult gives score at index 0 and total at index 1, in the
                            // same "score/total" format initData uses; a null result leaves the
                            // text unchanged.
                            int[] si = MyJSON.pointsResult(obj);
                            if (si != null) {
                                points_tv.setText(si[0] + "/" + si[1]);
                            }
                        } else if ("101".equals(str)) {
                            Toast.makeText(context, context.getString(R.string.login_too_long_time), Toast.LENGTH_SHORT).show();
                            Intent intent1 = new Intent(context, LoginActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent1.putExtra("come_my", "token");
                            context.startActivity(intent1);
                        } else {
                            if (MyJSON.codeMessageResult(obj)[1] == null) {
                                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, MyJSON.codeMessageResult(obj)[1], Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else if (msg.what == 19) {
                    // What 19 carries a ready-made text that is shown as it is; an empty text is
                    // skipped.
                    String obj = (String) msg.obj;
                    if (obj != null && obj.length() > 0) {
                        Toast.makeText(context, obj, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    // 获取积分
    private void getPoints() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", AppInfo.userInfo.getUsername());
        // The reply comes back on handler as what 65.
        HttpThread ht = new HttpThread(context, "user/get_point/", handler, 65, map, 17);
        ht.start();
    }

    public void toCamera() {
        // Expects imageUri to be set, which happens in showPhotoDialog; before that it is still
        // null.
        IntentUtil.toCamera(getActivity(), imageUri);
    }

}
