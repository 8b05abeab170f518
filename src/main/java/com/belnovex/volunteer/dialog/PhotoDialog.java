/*
 * Shows a three-option dialog for getting an image: camera, gallery or cancel. Each tap first
 * closes the dialog. The camera and gallery options then either start the matching IntentUtil call
 * at once, or, on Android M and above without the needed permission, ask the host activity for it
 * with request code 259 or 257. The imageUri given at construction is handed only to the camera
 * call.
 */
package com.belnovex.volunteer.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.util.IntentUtil;

//选择头像/图片：拍照或从相册选择
public class PhotoDialog extends Dialog implements View.OnClickListener {

    /**
     * Host activity. The permission checks, the permission requests and both IntentUtil calls all
     * run against it rather than against the dialog's own context.
     */
    private Activity activity;
    /**
     * Passed unchanged to IntentUtil.toCamera. The gallery path never reads it.
     */
    private Uri imageUri;

    /**
     * The permission requests go to activity, whose onRequestPermissionsResult continues with
     * 259 (camera) or 257 (gallery).
     */
    public PhotoDialog(Activity activity, Uri imageUri) {
        super(activity, R.style.Dialog);
        this.activity = activity;
        this.imageUri = imageUri;

        // Inflated without a parent because the dialog window has no view yet. All three option
        // views then share this dialog as their click listener.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.photo_dialog_layout, null);
        v.findViewById(R.id.photo_camera_tv).setOnClickListener(this);
        v.findViewById(R.id.photo_album_tv).setOnClickListener(this);
        v.findViewById(R.id.photo_cancel_tv).setOnClickListener(this);
        super.setContentView(v);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the switch so the dialog closes for every option. Cancel relies on this
        // alone, since it has no case of its own.
        dismiss();
        switch (v.getId()) {
            case R.id.photo_camera_tv: //拍照
                // Below Android M permissions are granted at install time, so the runtime check is
                // skipped there and the camera opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA}, 259);
                } else {
                    IntentUtil.toCamera(activity, imageUri);
                }
                break;
            case R.id.photo_album_tv: //从相册选择
                // Both storage permissions must already be held. If either one is missing, both
                // are requested together in one call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(activity, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            257);
                } else {
                    IntentUtil.toPhoto(activity);
                }
                break;
        }
    }
}
