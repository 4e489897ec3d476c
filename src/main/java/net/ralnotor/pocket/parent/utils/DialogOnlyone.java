/*
 * Shows a one-button dialog. A click on that button first runs the listener with the clicked view,
 * then dismisses the dialog.
 */
package net.ralnotor.pocket.parent.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import net.ralnotor.pocket.parent.R;

/**
 * 只有一个按键的提示对话框 (dialogonlyone), 如正在发送验证码
 */
public class DialogOnlyone extends Dialog {
	private DialogListener listener;

	public interface DialogListener {
		void onClick(View v);
	}

	public DialogOnlyone(Context context, DialogListener listener) {
		super(context, R.style.CustomDialog);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogonlyone);
		findViewById(R.id.ensure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				// Because dismissal comes after the callback, the listener sees the dialog still
				// open and, unlike with DialogCustom, need not close it.
				dismiss();
			}
		});
	}
}
