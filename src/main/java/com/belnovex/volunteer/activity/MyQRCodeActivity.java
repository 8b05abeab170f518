/*
 * Builds and shows a QR code holding a JSON string, either for sign-in or for collecting a
 * redeemed item. showQRCode takes username and name from the intent, or from the logged-in user
 * when there is no username extra. Whether shop_id is present decides the JSON fields, the title,
 * the cue text and the cache file name. A decodable cached image is shown directly; otherwise
 * createQRCode renders a 500-pixel bitmap with ZXing, which is saved to the cache and displayed.
 */
package com.belnovex.volunteer.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovex.volunteer.R;
import com.belnovex.volunteer.entity.AppInfo;
import com.belnovex.volunteer.util.FilePathUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * 二维码：签到用 {"username","name"}；带 "shop_id" 时为领取商品用 {"username","shop_id"}。
 * 没有参数时(活动签到后)取当前登录用户。图片缓存在图片缓存目录，再次打开直接显示。
 */
public class MyQRCodeActivity extends Activity {
    private Context context;
    private ImageView qr_code_iv;//二维码
    private TextView qr_cue_tv;//提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_qrcode_layout);
        context = this;
        init();
        showQRCode();
    }

    /*初始化数据*/
    private void init() {
        ImageView head_back_iv = (ImageView) findViewById(R.id.head_back_iv);
        head_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        qr_code_iv = (ImageView) findViewById(R.id.qr_code_iv);
        qr_cue_tv = (TextView) findViewById(R.id.qr_cue_tv);
    }

    /*显示二维码，有缓存时直接读取*/
    private void showQRCode() {
        TextView head_title_tv = (TextView) findViewById(R.id.head_title_tv);
        String username = getIntent().getStringExtra("username");
        String name = getIntent().getStringExtra("name");
        // The logged-in name replaces the name extra only when username is absent, so a name extra
        // without a username is ignored.
        if (username == null) {
            username = AppInfo.userInfo.getUsername();
            name = AppInfo.userInfo.getName();
        }
        // Example: user u1 with shop_id 7 caches to u1_7_qr.jpg, and a sign-in code for u1 caches
        // to u1_qr.jpg.
        String path = FilePathUtil.getImageCachePath(context).getAbsolutePath() + "/" + username;
        File file;
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            if (getIntent().hasExtra("shop_id")) {//领取商品
                int shop_id = getIntent().getIntExtra("shop_id", -1);
                json.put("shop_id", shop_id);
                file = new File(path + "_" + shop_id + "_qr.jpg");
                head_title_tv.setText(getString(R.string.qr_fetch_title));
                qr_cue_tv.setText(getString(R.string.qr_fetch_cue));
            } else {//签到
                // A null name is written as an empty string so the JSON always carries both keys.
                json.put("name", name == null ? "" : name);
                file = new File(path + "_qr.jpg");
                head_title_tv.setText(getString(R.string.my_qrcode));
                qr_cue_tv.setText(getString(R.string.qr_sign_cue));
            }
        } catch (Exception e) {
            // On a JSON error the screen is left with no image.
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }

        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        // A file that exists but fails to decode counts as missing and is generated again.
        if (bitmap == null) {
            // 500 is the requested side length in pixels.
            bitmap = createQRCode(json.toString(), 500);
            if (bitmap != null) {
                FilePathUtil.saveImageFile(bitmap, file);
            }
        }
        if (bitmap != null) {
            qr_code_iv.setImageBitmap(bitmap);
        } else {
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /*生成二维码图片，失败时返回null*/
    private Bitmap createQRCode(String text, int size) {
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");//姓名是中文
        // A margin of 1 keeps the quiet zone around the code thin.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // Width and height are read back from the matrix rather than assumed to equal size.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major layout: point (x, y) goes to index y * w + x, black where the
                    // matrix bit is set.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            // Any encoding error returns null, which the caller reports with an error toast.
            e.printStackTrace();
            return null;
        }
    }
}
