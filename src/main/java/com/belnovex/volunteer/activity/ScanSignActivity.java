/*
 * Photographs a QR code and submits it either as an activity sign-in or as confirmation that a
 * redeemed item was collected. onCreate reads the operator username and act_id, sets scan.jpg in
 * the image cache as the photo target and, on a fresh start, calls scan, which asks for camera
 * permission if needed before toCamera launches the camera. decodeQRCode reads the returned photo,
 * and the text goes to signIn when act_id is set or to fetchWare otherwise. Each parses the text,
 * keeps the row to show in scanStrs and posts a request. On a success reply mHandler puts scanStrs
 * at the top of the list shown by SignListAdapter, and the scan-again button repeats the cycle.
 */
package com.belnovex.volunteer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.adapter.SignListAdapter;
import com.belnovex.volunteer.dialog.CircleProgressBarDialog;
import com.belnovex.volunteer.thread.HttpThread;
import com.belnovex.volunteer.util.FilePathUtil;
import com.belnovex.volunteer.util.IntentUtil;
import com.belnovex.volunteer.util.MyJSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 扫一扫：拍下二维码照片并识别。
 * 带 "act_id" 时为活动签到(二维码 {"username","name"})，否则为管理员确认领取兑换的商品(二维码 {"username","shop_id"})。
 */
public class ScanSignActivity extends Activity implements View.OnClickListener {
    private Context context;
    private CircleProgressBarDialog cDialog;
    private String username;//管理员账号
    private int act_id = -1;//活动id，-1为领取商品
    private File scan_file;//拍照文件
    private TextView scan_cue_tv;//提示
    private LinkedList<String[]> list = new LinkedList<>();//已扫描：[0]账号，[1]姓名或兑换单号
    private SignListAdapter adapter;
    /**
     * Shared between the request methods and mHandler: set just before each request and added to
     * list only when the reply code is 0; a newer scan replaces it.
     */
    private String[] scanStrs;//正在提交的扫描结果

    /**
     * 49 活动签到，72 领取商品
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                String jsonStr = (String) msg.obj;
                // A null or empty payload skips handling and only reaches the dialog dismissal.
                if (jsonStr != null && jsonStr.length() > 0) {
                    // For what 19 the payload itself is toasted without parsing.
                    if (msg.what == 19) {
                        Toast.makeText(context, jsonStr, Toast.LENGTH_SHORT).show();
                    } else {
                        String code = MyJSON.onlyOneResult(jsonStr);
                        if ("0".equals(code)) {
                            // addFirst puts the newest success at the top; a failed submission
                            // never reaches the list.
                            list.addFirst(scanStrs);
                            adapter.notifyDataSetChanged();
                            // The cue is hidden after the first success and nothing here shows it
                            // again.
                            scan_cue_tv.setVisibility(View.GONE);
                            if (msg.what == 49) {
                                Toast.makeText(context, R.string.act_signed, Toast.LENGTH_SHORT).show();
                            } else if (msg.what == 72) {
                                Toast.makeText(context, R.string.scan_fetch_success, Toast.LENGTH_SHORT).show();
                            }
                        } else if ("101".equals(code)) {
                            Toast.makeText(context, getString(R.string.login_too_long_time), Toast.LENGTH_SHORT).show();
                            Intent intent_login = new Intent(context, LoginActivity.class);
                            intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//把所有活动清空
                            intent_login.putExtra("come_my", "token");
                            startActivity(intent_login);
                        } else {
                            String backCode[] = MyJSON.codeMessageResult(jsonStr);
                            if (backCode[1] != null && backCode[1].length() > 0) {
                                Toast.makeText(context, backCode[1], Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
            // Runs for every message, so any reply clears the spinner.
            if (cDialog != null) {
                cDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_sign_layout);
        context = this;
        username = getIntent().getStringExtra("username");
        // Without an act_id extra the screen works in item-collection mode.
        act_id = getIntent().getIntExtra("act_id", -1);
        // The same file is reused for every photo.
        scan_file = new File(FilePathUtil.getImageCachePath(context), "scan.jpg");
        init();
        // Recreating the activity from saved state does not launch the camera again.
        if (savedInstanceState == null) {
            scan();
        }
    }

    /*初始化数据*/
    private void init() {
        TextView head_title_tv = (TextView) findViewById(R.id.head_title_tv);
        if (act_id != -1) {
            head_title_tv.setText(getString(R.string.sca_sign));
        } else {
            head_title_tv.setText(getString(R.string.read_exchange));
        }
        ImageView head_back_iv = (ImageView) findViewById(R.id.head_back_iv);
        head_back_iv.setOnClickListener(this);
        findViewById(R.id.scan_again_btn).setOnClickListener(this);
        scan_cue_tv = (TextView) findViewById(R.id.scan_cue_tv);
        ListView scan_list_lv = (ListView) findViewById(R.id.scan_list_lv);
        adapter = new SignListAdapter(context, list);
        scan_list_lv.setAdapter(adapter);
    }

    /*打开相机拍二维码，没有相机权限时先申请*/
    private void scan() {
        // Below Android M no runtime check is made and the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request code 259 is the one matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 259);
        } else {
            toCamera();
        }
    }

    private void toCamera() {
        // 删除上次的照片，免得相机没有写入时又识别旧照片
        if (scan_file.exists()) {
            scan_file.delete();
        }
        IntentUtil.toCamera(this, FilePathUtil.getUriForFile(context, scan_file));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 259) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toCamera();
            } else {
                Toast.makeText(context, R.string.no_camera_permissions, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 289 with RESULT_OK is processed; other codes and cancelled captures
        // are ignored.
        if (requestCode == 289 && resultCode == RESULT_OK) {
            String text = decodeQRCode(scan_file.getAbsolutePath());
            if (text == null) {
                Toast.makeText(context, R.string.scan_no_qr, Toast.LENGTH_SHORT).show();
                return;
            }
            if (act_id != -1) {
                signIn(text);
            } else {
                fetchWare(text);
            }
        }
    }

    /*活动签到：二维码 {"username","name"}*/
    private void signIn(String text) {
        // Only strs[0], the scanned account, is sent; strs[1] is kept for the list row.
        String[] strs = MyJSON.scanSignResult(text);
        if (strs == null) {
            Toast.makeText(context, R.string.scan_qr_error, Toast.LENGTH_SHORT).show();
            return;
        }
        scanStrs = strs;
        HashMap<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("act_id", act_id + "");
        map.put("sign_username", strs[0]);
        HttpThread ht = new HttpThread(context, "act/scan_sign/", mHandler, 49, map, 18);
        ht.start();
        showDialog();
    }

    /*领取商品：二维码 {"username","shop_id"}*/
    private void fetchWare(String text) {
        String[] strs = MyJSON.exchangeScanSignResult(text);
        // Both fields must be present before anything is sent.
        if (strs == null || strs[0] == null || strs[1] == null) {
            Toast.makeText(context, R.string.scan_qr_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: strs of u1 and 7 gives a row of u1 and the scan_fetch_no text formatted with 7.
        scanStrs = new String[]{strs[0], getString(R.string.scan_fetch_no, strs[1])};
        HashMap<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("user_exchange", strs[0]);
        map.put("shop_id", strs[1]);
        HttpThread ht = new HttpThread(context, "shop/exchange_fetch/", mHandler, 72, map, 18);
        ht.start();
        showDialog();
    }

    /*识别照片中的二维码，没有时返回null*/
    private String decodeQRCode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 相机照片很大，缩小到边长约1200像素再识别
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1200);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file yields null, which the caller reports as no QR found.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The pixels are copied out first, so the bitmap can be recycled before the slower decode.
        bitmap.recycle();
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        HashMap<DecodeHintType, Object> hints = new HashMap<>();
        // TRY_HARDER favours accuracy over speed on a large photo, and limiting formats to QR
        // skips other barcode readers.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        try {
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (Exception e) {
            // A decode failure of any kind maps to null.
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_iv:
                finish();
                break;
            case R.id.scan_again_btn:
                // Each repeat goes through the permission check again.
                scan();
                break;
        }
    }

    private void showDialog() {
        // Created on first use and reused, so the handler dismisses the dialog that was shown.
        if (cDialog == null) {
            cDialog = new CircleProgressBarDialog(context);
        }
        cDialog.show();
    }
}
