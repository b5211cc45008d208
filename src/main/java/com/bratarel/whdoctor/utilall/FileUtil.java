/*
 * Builds paths for new temporary JPEG files in a "temp" folder under the app's external files
 * directory. It uses the internal cache directory when external storage is unavailable.
 */
package com.bratarel.whdoctor.utilall;

import android.content.Context;

import com.bratarel.whdoctor.base.BaseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具：拍照、裁剪、二维码等临时图片的路径
 */
public class FileUtil {

    /**
     * 新的临时图片文件的绝对路径（目录已创建，文件本身尚不存在）
     */
    public static synchronized String getTempFileName() {
        File dir = new File(getBaseDir(), "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Names come from the current time to the millisecond. If NAME.jpg exists, NAME_1.jpg is
        // tried, then NAME_2.jpg, until a free name is found.
        String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        File file = new File(dir, name + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ".jpg");
        }
        return file.getAbsolutePath();
    }

    /**
     * 文件是否存在
     */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    private static File getBaseDir() {
        Context context = BaseApplication.getApplication();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not mounted, hence the
        // fallback.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
