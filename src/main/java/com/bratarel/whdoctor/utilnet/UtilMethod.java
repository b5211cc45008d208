/*
 * Keeps a single shared progress dialog in a static field, so only one loading box is tracked at a
 * time across callers.
 */
package com.bratarel.whdoctor.utilnet;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class UtilMethod {

	private static SweetAlertDialog mLoadingDialog = null;

	public static void showSweetAlertDialog(Context context, String text) {
		// A dialog that is no longer showing is replaced, so the new one is built on the current
		// context with the new text.
		if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {//返回键取消过的旧框不再复用
			mLoadingDialog = new SweetAlertDialog(context,
					SweetAlertDialog.PROGRESS_TYPE);
			mLoadingDialog.setCancelable(true);
			mLoadingDialog.setTitleText(text);
		}
		mLoadingDialog.show();
	}

	public static void dismissProgressDialog(Context context) {
		if (mLoadingDialog != null) {
			mLoadingDialog.cancel();
			// Clearing the field makes the next show call build a fresh dialog.
			mLoadingDialog = null;
		}
	}

}
