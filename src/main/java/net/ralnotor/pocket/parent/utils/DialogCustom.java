/*
 * Shows a prompt dialog. Its text, crying icon, button backgrounds and cancel visibility are fixed
 * at construction and applied in onCreate. Both buttons send their clicks to the one
 * DialogListener, which tells them apart by view id, R.id.ensure or R.id.cancel.
 */
package net.ralnotor.pocket.parent.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.ralnotor.pocket.parent.R;

/**
 * 提示对话框 (dialogcustom): 提示语, 可选的哭脸图标, 确定键和可选的取消键
 */
public class DialogCustom extends Dialog implements View.OnClickListener {
	private String point;
	private boolean showCry;
	private boolean showCancel;
	private int ensureRes;
	private int cancelRes;
	/**
	 * Called for either button. The dialog does not dismiss itself, so the listener must call
	 * dismiss to close it.
	 */
	private DialogListener listener;

	public interface DialogListener {
		void onClick(View v);
	}

	public DialogCustom(Context context, String point, boolean showCry, boolean showCancel,
			int ensureRes, int cancelRes, DialogListener listener) {
		super(context, R.style.CustomDialog);
		this.point = point;
		this.showCry = showCry;
		this.showCancel = showCancel;
		this.ensureRes = ensureRes;
		this.cancelRes = cancelRes;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogcustom);
		((TextView) findViewById(R.id.tv_point)).setText(point);
		findViewById(R.id.img_cry).setVisibility(showCry ? View.VISIBLE : View.GONE);
		Button ensure = (Button) findViewById(R.id.ensure);
		ensure.setBackgroundResource(ensureRes);
		ensure.setOnClickListener(this);
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setBackgroundResource(cancelRes);
		cancel.setOnClickListener(this);
		// The listener is attached before hiding, so the button works whenever showCancel is true.
		cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}
}
