package com.bratarel.whdoctor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide 圆形图片（头像）
 */
public class GlideCircleTransform extends BitmapTransformation {

    public GlideCircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform, Math.min(outWidth, outHeight));
    }

    private static Bitmap circleCrop(BitmapPool pool, Bitmap source, int size) {
        if (source == null) {
            return null;
        }
        if (size <= 0) {
            size = Math.min(source.getWidth(), source.getHeight());
        }
        // 先居中裁成正方形
        Bitmap recycled = pool.get(size, size, getSafeConfig(source));
        Bitmap squared = TransformationUtils.centerCrop(recycled, source, size, size);
        if (recycled != null && recycled != squared && !pool.put(recycled)) {
            recycled.recycle();
        }

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (squared != source && !pool.put(squared)) {
            squared.recycle();
        }
        return result;
    }

    private static Bitmap.Config getSafeConfig(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
