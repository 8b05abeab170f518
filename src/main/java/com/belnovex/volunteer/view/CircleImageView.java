/*
 * Draws the image cropped to a circle of diameter min(width, height), centred in the view: a
 * bitmap is scaled until its shorter side fills that diameter, shifted to the centre, and painted
 * through a clamped BitmapShader, while other drawables draw as a plain ImageView.
 */
package com.belnovex.volunteer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

//圆形头像
public class CircleImageView extends ImageView {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix matrix = new Matrix();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        // Only a bitmap is cropped; anything else is drawn as a plain ImageView would.
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        int w = getWidth();
        int h = getHeight();
        float size = Math.min(w, h);
        //居中裁剪，缩放到铺满圆
        float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        // setScale replaces the reused matrix, so transforms do not pile up between draws.
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(w / 2f, h / 2f, size / 2, paint);
    }
}
