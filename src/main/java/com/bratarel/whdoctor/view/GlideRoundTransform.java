/*
 * Gives Glide bitmaps 4 dp rounded corners. roundCrop center-crops the source to the target size,
 * then paints it through a shader onto an ARGB_8888 bitmap inside a rounded rectangle.
 * Intermediate bitmaps go back into Glide's pool or are recycled, and the source bitmap is left to
 * Glide.
 */
package com.bratarel.whdoctor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide 圆角图片（病例、证书图片）
 */
public class GlideRoundTransform extends BitmapTransformation {

    private float radius;

    public GlideRoundTransform(Context context) {
        super(context);
        // Resources.getSystem() gives the device density, not the caller's; at density 2.75 the
        // radius is 11 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * 4;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, toTransform, outWidth, outHeight, radius);
    }

    /** 居中裁成 width x height 并画成圆角；GlideCircleTransform 用正方形和半边长的半径画成圆形 */
    static Bitmap roundCrop(BitmapPool pool, Bitmap source, int width, int height, float radius) {
        if (source == null) {
            return null;
        }
        if (width <= 0 || height <= 0) {
            width = source.getWidth();
            height = source.getHeight();
        }
        // 先居中裁成目标大小
        Bitmap recycled = pool.get(width, height, getSafeConfig(source));
        Bitmap cropped = TransformationUtils.centerCrop(recycled, source, width, height);
        // centerCrop can return a bitmap other than the pooled one, such as the source itself when
        // the sizes already match. An unused pooled bitmap then goes back to the pool or is
        // recycled.
        if (recycled != null && recycled != cropped && !pool.put(recycled)) {
            recycled.recycle();
        }

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, width, height);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // cropped is released only when it is not the source, which still belongs to Glide.
        if (cropped != source && !pool.put(cropped)) {
            cropped.recycle();
        }
        return result;
    }

    private static Bitmap.Config getSafeConfig(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    @Override
    public String getId() {
        // The rounded radius is part of the cache id, so results with different radii get
        // different keys; 11 px gives the class name followed by 11.
        return getClass().getName() + Math.round(radius);
    }
}
