/*
 * Runs the screen for adding a ware: the user enters a name, points, address and count, picks an
 * image, and the form is uploaded together with that image. Tapping the icon opens PhotoDialog;
 * the camera, gallery and crop results come back through onRequestPermissionsResult and
 * onActivityResult, which write the cropped picture into cropFile and show it. addWare checks the
 * fields and the image in a fixed order, then starts an UploadFileThread and shows a progress
 * dialog. The handler closes the dialog and either finishes the screen, sends the user to login or
 * shows the server's message.
 */
package com.belnovex.volunteer.activity;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.dialog.CircleProgressBarDialog;
import com.belnovex.volunteer.dialog.PhotoDialog;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.thread.UploadFileThread;
import com.belnovex.volunteer.util.FilePathUtil;
import com.belnovex.volunteer.util.IntentUtil;
import com.belnovex.volunteer.util.MyJSON;
import com.belnovex.volunteer.util.UriPathUtil;

import java.io.File;
import java.util.HashMap;

public class AddWareActivity extends Activity implements View.OnClickListener {
    private Context context;
    private EditText ware_name_et, ware_point_et, ware_count_et, ware_address_et;

    /**
     * Output Uri for the camera; built once in getIcon and handed to PhotoDialog and
     * IntentUtil.toCamera, then read back as the crop source for request 289.
     */
    private Uri imageUri;

    private ImageView ware_icon_iv;

    /**
     * Where every crop result is written and what addWare uploads; stays null until the icon is
     * first tapped.
     */
    private File cropFile;

    /**
     * Created lazily by showDialog and reused; the handler dismisses it.
     */
    private CircleProgressBarDialog cDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ware_layout);
        context = this;
        init();
    }

    private void init() {
        TextView title = (TextView) findViewById(R.id.head_title_tv);
        title.setText(R.string.add);

        ware_name_et = (EditText) findViewById(R.id.add_ware_name_et);
        ware_point_et = (EditText) findViewById(R.id.add_ware_point_et);
        ware_address_et = (EditText) findViewById(R.id.add_ware_address_et);
        ware_count_et = (EditText) findViewById(R.id.add_ware_count_et);

        ImageView back_iv = (ImageView) findViewById(R.id.head_back_iv);
        ware_icon_iv = (ImageView) findViewById(R.id.add_ware_icon_iv);
        Button submit_btn = (Button) findViewById(R.id.add_ware_submit_btn);
        back_iv.setOnClickListener(this);
        ware_icon_iv.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_iv:
                AddWareActivity.this.finish();
                break;
            case R.id.add_ware_icon_iv:
                getIcon();
                break;
            case R.id.add_ware_submit_btn:
                addWare();
                break;
            default:
                break;
        }
    }

    /**
     * Checks name, points, address, count and image in that order; the first failing check shows
     * its own toast and returns, so at most one toast appears and nothing is sent. Each accepted
     * value goes into the map as the typed text, not as the parsed number.
     */
    private void addWare() {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", AppInfo.userInfo.getUsername());
        if (ware_name_et.getText() != null && ware_name_et.getText().toString().length() > 0) {
            map.put("shop_name", ware_name_et.getText().toString());
        } else {
            Toast.makeText(context, R.string.ware_name_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (ware_point_et.getText() != null && ware_point_et.getText().toString().length() > 0) {
            int p = Integer.valueOf(ware_point_et.getText().toString());
            // Points must be 1 to 999: 999 passes, while 1000 or 0 gives the size toast.
            if (p > 0 && p < 1000) {
                map.put("points", ware_point_et.getText().toString());
            } else {
                Toast.makeText(context, R.string.ware_points_size_cue, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(context, R.string.ware_points_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (ware_address_et.getText() != null && ware_address_et.getText().toString().length() > 0) {
            map.put("address", ware_address_et.getText().toString());
        } else {
            Toast.makeText(context, R.string.ware_address_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (ware_count_et.getText() != null && ware_count_et.getText().toString().length() > 0) {
            int c = Integer.valueOf(ware_count_et.getText().toString());
            // Count allows 1 to 1000 inclusive, one more than points: 1000 passes here.
            if (c > 0 && c <= 1000) {
                map.put("shop_count", ware_count_et.getText().toString());
            } else {
                Toast.makeText(context, R.string.ware_count_size_cue, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(context, R.string.ware_count_not_null, Toast.LENGTH_SHORT).show();
            return;
        }

        // Null when the icon was never tapped; false when no crop has been written yet, because
        // getIcon deletes the file when it first creates it.
        if (cropFile == null || !(cropFile.exists())) {
            Toast.makeText(context, R.string.ware_icon_not_null, Toast.LENGTH_SHORT).show();
            return;
        }

        // Posts the map and the cropped file to "shop/add_ware/"; the handler treats a message
        // with what 68 as this upload's reply.
        UploadFileThread up = new UploadFileThread(context, "shop/add_ware/", cropFile.getAbsolutePath(), map, handler,
                68);
        up.start();
        showDialog();
    }

    private void showDialog() {
        if (cDialog == null) {
            cDialog = new CircleProgressBarDialog(context);
        }
        cDialog.show();
    }

    /**
     * Handler() binds to the looper of the thread that creates it, here the main thread that
     * builds the activity, so the toasts, finish and startActivity below run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                String obj = (String) msg.obj;
                if (obj != null && obj.length() > 0) {
                    if (msg.what == 68) {
                        String str = MyJSON.onlyOneResult(obj);
                        // Result code "0" means success: toast and close the form; any other code
                        // except "101" falls to the message branch below.
                        if ("0".equals(str)) {
                            Toast.makeText(context, R.string.add_success, Toast.LENGTH_SHORT).show();
                            AddWareActivity.this.finish();
                        } else if ("101".equals(str)) {
                            // login expired, send the user back to the login screen
                            Toast.makeText(context, getString(R.string.login_too_long_time), Toast.LENGTH_SHORT).show();

                            // NEW_TASK with CLEAR_TASK clears the existing task, this screen
                            // included, before login opens; the "come_my" extra is set to "token".
                            Intent intent_login = new Intent(context, LoginActivity.class);
                            intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent_login.putExtra("come_my", "token");
                            startActivity(intent_login);

                        } else {
                            // codeMessageResult returns the message at index 1; when it is null or
                            // empty a generic error toast is shown instead.
                            String[] strs = MyJSON.codeMessageResult(obj);
                            if (strs[1] != null && strs[1].length() > 0) {
                                Toast.makeText(context, strs[1], Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (msg.what == 19) {
                        // For what 19 the body itself is shown as the toast text, with no JSON
                        // parsing.
                        Toast.makeText(context, obj, Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs for every non-null message, including an empty body or an unmatched what,
                // so the spinner is always closed once the thread replies.
                if (cDialog != null) {
                    cDialog.dismiss();
                }
            }
        }
    };

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop leaves the preview and cropFile as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 289: the camera wrote into imageUri, so that Uri is cropped into
                // cropFile.
                case 289:
                    IntentUtil.cropImg(this, imageUri, cropFile);
                    break;
                case 290:
                    if (data != null) {
                        // From KitKat on, the picked Uri is turned into a file path and wrapped
                        // again by FilePathUtil.getUriForFile before cropping; if no path is
                        // found, only an error toast is shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            String p = UriPathUtil.getPath(context, data.getData());
                            if (p != null) {
                                IntentUtil.cropImg(this, FilePathUtil.getUriForFile(context, new File(p)), cropFile);
                            } else {
                                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            IntentUtil.cropImg(this, data.getData(), cropFile);
                        }
                    }
                    break;
                // Request 291: the crop result is read from cropFile, not from data, although data
                // must still be non-null; the bitmap is shown and saved back into the same file
                // that addWare uploads.
                case 291:
                    if (data != null) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
                            // A file that cannot be decoded yields null and leaves the preview
                            // unchanged.
                            if (bitmap != null) {
                                ware_icon_iv.setImageBitmap(bitmap);
                                FilePathUtil.saveImageFile(bitmap, cropFile);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void getIcon() {
        // Null only on the first tap, so both fixed-name files in the image cache directory are
        // set up once per activity and reused by later taps.
        if (imageUri == null) {
            imageUri = FilePathUtil.getUriForFile(context, new File(FilePathUtil.getImageCachePath(context).getAbsolutePath() + "/temp.jpg"));
            cropFile = new File(FilePathUtil.getImageCachePath(context).getAbsolutePath() + "/ware_photo.jpg");
            // 上一件商品留下的图不算这件的
            cropFile.delete();
        }
        PhotoDialog photoDialog = new PhotoDialog(AddWareActivity.this, imageUri);
        photoDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 257 leads to the gallery and 259 to the camera, with imageUri as its output. Only the
        // first grant result is checked.
        if (requestCode == 257) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                IntentUtil.toPhoto(this);
            } else {
                Toast.makeText(context, R.string.no_sd_card_read_and_write_permissions, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 259) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                IntentUtil.toCamera(this, imageUri);
            } else {
                Toast.makeText(context, R.string.no_camera_permissions, Toast.LENGTH_LONG).show();
            }
        }
    }
}
