/*
 * Shows a short toast from any thread: empty text is dropped, and the context falls back from the
 * caller's application context to BaseApplication.getApplication(). Off the main thread the toast
 * is posted to the main looper instead of being shown directly.
 */
package com.bratarel.whdoctor.utilall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bratarel.whdoctor.base.BaseApplication;

/**
 * 提示信息，可在任意线程调用；context 为空时使用 Application
 */
public class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showShort(Context context, final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Context appContext = context != null ? context.getApplicationContext() : null;
        final Context ctx = appContext != null ? appContext : BaseApplication.getApplication();
        if (ctx == null) {
            return;
        }
        // Comparing loopers tells whether the caller is on the main thread; Toast.makeText needs a
        // thread with a looper, so any other thread hands the work to mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
