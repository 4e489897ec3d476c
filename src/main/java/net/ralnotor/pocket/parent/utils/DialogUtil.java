/*
 * Shows and hides one progress dialog for one context, building it only when first needed.
 */
package net.ralnotor.pocket.parent.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import net.ralnotor.pocket.parent.R;

/**
 * 加载中的进度对话框 (customprogressdialog)
 */
public class DialogUtil {
	private Context context;
	private Dialog progressDialog;

	public DialogUtil(Context context) {
		this.context = context;
	}

	public void startProgressDialog() {
		// The dialog is reused across repeated starts, so calling start twice shows one dialog,
		// not two.
		if (progressDialog == null) {
			progressDialog = new Dialog(context, R.style.CustomProgressDialog);
			progressDialog.setContentView(R.layout.customprogressdialog);
			progressDialog.setCancelable(true);
		}
		// Skips show when the context is a finishing activity; any other context always tries to
		// show.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			progressDialog.show();
		}
	}

	/**
	 * 没有开始过也可以调用
	 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next start builds a fresh dialog.
			progressDialog = null;
		}
	}
}
