/*
 * Loads images into ImageViews with Glide from a network URL, a file path, an asset name, a
 * drawable id or a content path. Each method turns its source into a form Glide can load and picks
 * a transform from style: 0 is circular, 1 is rounded, and 2, for network images only, is
 * untransformed with full disk caching. A style value a method does not handle loads nothing and
 * leaves the view unchanged.
 */
package com.bratarel.whdoctor.utilall;

import android.content.Context;
import android.widget.ImageView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.view.GlideCircleTransform;
import com.bratarel.whdoctor.view.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class LoadLocalGlideUtil {
    /**
     * 从网络加载图片
     *
     * @param context
     * @param uri       网络地址
     * @param imageView
     * @param style     0：加载圆形图片 1：加载圆角图片  2：加载原始大图
     */
    public static void displayFromNetwork(final Context context, String
            uri, ImageView imageView, int style) {
        // A null or blank uri does nothing, and not even the placeholder is shown.
        if (StringUtils.isNotNull(uri)) {
            if(uri.contains("\\")){
                // Backslash separators become forward slashes; for example, img\a.png becomes
                // img/a.png.
                uri = uri.replace("\\", "/");
            }
            if (style == 0) {
                // Circular images use the hz drawable as placeholder, while the other two styles
                // use mrtp.
                Glide.with(context).load(uri).placeholder(R.drawable.hz)
                        .transform(new GlideCircleTransform(context))
                        .into(imageView);
            } else if (style == 1) {
                Glide.with(context).load(uri).placeholder(R.drawable.mrtp)
                        .transform(new GlideRoundTransform(context))
                        .into(imageView);
            }else if(style == 2){
                Glide.with(context).load(uri).placeholder(R.drawable.mrtp)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            }
        }
    }

    /**
     * 从SDCard加载图片
     *
     * @param context
     * @param uri       地址
     * @param imageView
     * @param style     0：加载圆形图片 1：加载圆角图片
     */
    public static void displayFromSDCard(final Context context, String
            uri, ImageView imageView, int style) {
        if (style == 0) {
            Glide.with(context).load("file://" + uri)
                    .transform(new GlideCircleTransform(context))
                    .into(imageView);
        } else if (style == 1) {
            Glide.with(context).load("file://" + uri)
                    .transform(new GlideRoundTransform(context))
                    .into(imageView);
        }
    }

    public static void dispalyFromAssets(final Context context, String
            imageName, ImageView imageView, int style) {
        if (style == 0) {
            // imageName is a path relative to the assets folder, and only the circular style is
            // handled.
            Glide.with(context).load("file:///android_asset/" + imageName)
                    .transform(new GlideCircleTransform(context))
                    .into(imageView);
        }
    }

    public static void displayFromDrawable(final Context context, int
            imageId, ImageView imageView, int style) {
        if (style == 0) {
            Glide.with(context).load(imageId)
                    .transform(new GlideCircleTransform(context))
                    .into(imageView);
        }
    }

    public static void displayFromContent(Context context, String uri,
                                           ImageView imageView, int style) {
        if (style == 0) {
            Glide.with(context).load("content://" + uri)
                    .transform(new GlideCircleTransform(context))
                    .into(imageView);
        }
    }
}
