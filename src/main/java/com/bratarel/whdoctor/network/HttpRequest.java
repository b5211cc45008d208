/*
 * Sends one JSON envelope on an AsyncTask and delivers the decoded reply to a listener on the main
 * thread. A loading dialog is shown when the task is created and dismissed after the reply. Both
 * happen only when setting is null or asks for progress, so the two calls stay paired.
 */
package com.bratarel.whdoctor.network;

import android.content.Context;
import android.os.AsyncTask;

import com.bratarel.whdoctor.base.BaseApplication;
import com.bratarel.whdoctor.utilall.ToastUtil;
import com.bratarel.whdoctor.utilnet.NetworkUtil;
import com.bratarel.whdoctor.utilnet.UtilMethod;

import org.json.JSONObject;

public class HttpRequest {
	
	/**
	 * request interface
	 * 
	 */
	public interface RequestListener {
		void onComplete(JSONObject result);
	}

	/**
	 * With no setting, the dialog is shown and the timeout is 15000 ms.
	 */
	public static void execute(JSONObject biz, String url, RequestListener listener, Context ctx) {
		execute(biz, url, listener, ctx, null);
	}

	public static void execute(JSONObject biz, String url, RequestListener listener, Context ctx, HttpSetting setting) {
		if (NetworkUtil.checkNetWorkIsAvailable(BaseApplication.getApplication())) {
			// When offline, a toast is shown instead and the listener is never called.
			new RequestRunner(url, listener, ctx, setting).execute(biz);
		} else {
			ToastUtil.showShort(ctx, "无法连接到网络，请检查网络设置");
		}
	}

	/**
	 * request runner
	 * 
	 */
	private static class RequestRunner extends AsyncTask<JSONObject, Void, JSONObject> {
		
		private Context ctx = null;
		private String url = null;
		private RequestListener listener = null;
		private HttpSetting setting = null;

		public RequestRunner(String url, RequestListener listener, Context ctx, HttpSetting setting) {
			this.ctx = ctx;
			this.url = url;
			this.listener = listener;
			this.setting = setting;
			// Shown in the constructor, so the dialog appears on the calling thread before the
			// task is queued.
			if (setting != null && setting.isShowProg() || setting == null) {
                UtilMethod.showSweetAlertDialog(ctx, "加载中...");
            }
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected JSONObject doInBackground(JSONObject... objs) {
			
			try {
				// 15000 ms applies only when setting is null; any HttpSetting supplies its own,
				// 30000 by default.
				return BaseRequest.doRequest(objs[0], url, (setting == null) ? 15000 : setting.getTimeout());
			} catch (Exception e) {
				e.printStackTrace();
				// Failures reach the listener as null, the same as non-200 replies.
				return null;
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (listener != null) {
				listener.onComplete(result);
			}
			if (setting != null && setting.isShowProg() || setting == null) {
                UtilMethod.dismissProgressDialog(ctx);
			}
		}
	}
}
