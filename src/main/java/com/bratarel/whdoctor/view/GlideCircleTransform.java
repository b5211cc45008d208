/*
 * Crops a bitmap to a centered square and rounds it fully into a circle through
 * GlideRoundTransform.roundCrop. A 200x300 target gives a side of 200 and a radius of 100.
 */
package com.bratarel.whdoctor.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆形图片（头像）
 */
public class GlideCircleTransform extends BitmapTransformation {

    public GlideCircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(outWidth, outHeight);
        // Non-positive target sizes fall back to the shorter side of the source.
        if (size <= 0 && toTransform != null) {
            size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        }
        // 先居中裁成正方形，圆角半径为边长一半即是圆形
        return GlideRoundTransform.roundCrop(pool, toTransform, size, size, size / 2f);
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
