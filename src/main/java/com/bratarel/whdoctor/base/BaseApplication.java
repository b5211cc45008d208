/*
 * Holds the process-wide Application instance, reads the app's versionCode and sets up global
 * libraries at startup. It also keeps the list of open activities that BaseActivity adds to and
 * removes from. onTerminate finishes each listed activity and then kills the process. application
 * is set only in onCreate, so getApplication returns null before that runs.
 */
package com.bratarel.whdoctor.base;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.StrictMode;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;


/**
 * 应用的 Application：全局单例、版本号、第三方库初始化，以及退出应用
 */
public class BaseApplication extends Application {

    /**
     * SPUtil and FileUtil reach a Context through this field.
     */
    private static BaseApplication application;

    /** 客户端版本号（versionCode），作为请求参数 ver */
    public static int version;

    /** 已打开的界面，退出应用时全部关闭 */
    private static final List<Activity> activities = new ArrayList<>();

    public static BaseApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        try {
            // If the package lookup fails, version keeps its default of 0.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 拍照、裁剪时以 file:// 的 Uri 传给系统相机，关闭该检测以免 FileUriExposedException
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // 图片加载（首页轮播图）
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    static void addActivity(Activity activity) {
        // All access is synchronized on the list itself, so add, remove and the snapshot in
        // onTerminate never overlap.
        synchronized (activities) {
            activities.add(activity);
        }
    }

    static void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /**
     * 退出应用：关闭所有界面并结束进程
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        List<Activity> list;
        synchronized (activities) {
            // The list is copied and cleared inside the lock, and activities are finished outside
            // it. So a removeActivity call cannot change the list being iterated.
            list = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : list) {
            // Activities that are already finishing are skipped, so finish is not called on them
            // again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
