/*
 * Runs file uploads and downloads on AsyncTasks after a network availability check, then hands
 * results to listeners on the main thread. Uploads go through the multipart BaseRequest.doRequest
 * overload and downloads through the file overload. The download overload also reports progress
 * through the FileLoadRequestListener given here. When no network is available, a short toast is
 * shown and no task starts.
 */
package com.bratarel.whdoctor.network;

import android.content.Context;
import android.os.AsyncTask;

import com.bratarel.whdoctor.base.BaseApplication;
import com.bratarel.whdoctor.utilall.ToastUtil;
import com.bratarel.whdoctor.utilnet.NetworkUtil;

import java.io.File;

import org.json.JSONObject;

public class HttpFileRequest {

	/**
	 * request interface
	 */
	public interface FileRequestListener {
		/**
		 * Called on the main thread with the reply; a failed upload delivers an empty object
		 * rather than null.
		 */
		void onComplete(JSONObject result);
	}
	/**
	 * 文件下载监听
	 */
	public interface FileLoadRequestListener {
		/**
		 * Percent of the content length already written, as computed in BaseRequest; called from
		 * the background download thread, not the main thread.
		 */
		void onProgress(int persent);
		/**
		 * Receives the saved file, or null when the download threw.
		 */
		void onComplete(File path);
	}

	/**
	 * Passes no setting, which gives a 60000 ms socket timeout.
	 */
	public static void uploadFile(JSONObject biz, File[] files, String url, FileRequestListener listener, Context ctx) {
		uploadFile(biz, files, url, listener, ctx, null);
	}

	public static void uploadFile(JSONObject biz, File[] files, String url, FileRequestListener listener, Context ctx, HttpSetting setting) {
		if (NetworkUtil.checkNetWorkIsAvailable(BaseApplication.getApplication())) {
			try {
				// biz and files go in as the two varargs of execute, in that order, matching the
				// casts in doInBackground.
				new RequestRunner(url, listener, ctx, setting).execute(biz, files);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showShort(ctx, "无法连接到网络，请检查网络设置");
		}
	}

	public static void loadFile(JSONObject biz, String url, FileLoadRequestListener listener, Context ctx) {
		loadFile(biz, url, listener, ctx, null);
	}

	/**
	 * The setting is stored by the task, but the download timeout is fixed inside BaseRequest.
	 */
	public static void loadFile(JSONObject biz, String url, FileLoadRequestListener listener, Context ctx, HttpSetting setting) {
		if (NetworkUtil.checkNetWorkIsAvailable(BaseApplication.getApplication())) {
			new LoadRequestRunner(url, listener, ctx, setting).execute(biz);
		} else {
			ToastUtil.showShort(ctx, "无法连接到网络，请检查网络设置");
		}
	}

	/**
	 * request runner
	 *
	 */
	private static class RequestRunner extends AsyncTask<Object, Void, JSONObject> {

		private Context ctx = null;
		private String url = null;
		private FileRequestListener listener = null;
		private HttpSetting setting = null;

		public RequestRunner(String url, FileRequestListener listener, Context ctx, HttpSetting setting) {
			this.ctx = ctx;
			this.url = url;
			this.listener = listener;
			this.setting = setting;
			if (setting != null && setting.isShowProg() || setting == null) {
            }
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected JSONObject doInBackground(Object... objs) {
			
			try {
				// The casts follow the order given to execute: envelope first, file array second.
				// The timeout is 60000 ms without a setting, otherwise the setting's value.
				JSONObject biz = (JSONObject) objs[0];
                File[] files = (File[])objs[1];
				return BaseRequest.doRequest(biz, files, url, (setting == null) ? 60000 : setting.getTimeout());
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showShort(ctx, "网络不给力");
				return null;
			}
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
            // Null is replaced by an empty JSONObject, so listeners can read fields without a null
            // check.
            JSONObject paths = new JSONObject();
			if (result != null) {
				paths = result;
			}
			if (listener != null) {
				listener.onComplete(paths);
			}
			if (setting != null && setting.isShowProg() || setting == null) {
            }
		}
	}
	/**
	 * request runner
	 * 
	 */
	private static class LoadRequestRunner extends AsyncTask<JSONObject, Void, File> {
		
		private Context ctx = null;
		private String url = null;
		private FileLoadRequestListener listener = null;
		private HttpSetting setting = null;

		public LoadRequestRunner(String url, FileLoadRequestListener listener, Context ctx, HttpSetting setting) {
			this.ctx = ctx;
			this.url = url;
			this.listener = listener;
			this.setting = setting;
			if (setting != null && setting.isShowProg() || setting == null) {
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected File doInBackground(JSONObject... objs) {
			
			try {
				// listener is passed down so progress is reported while bytes are being written.
				return BaseRequest.doRequest(objs[0], url, listener);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showShort(ctx, "网络不给力");
				return null;
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			// A null result here means the download threw.
			if (listener != null) {
				listener.onComplete(result);
			}
			if (setting != null && setting.isShowProg() || setting == null) {
			}
		}
	}
}
