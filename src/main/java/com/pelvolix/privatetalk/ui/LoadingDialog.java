/*
 * A Dialog with no title bar whose content is R.layout.dialog_loading; requestWindowFeature is
 * called before setContentView, which the window requires.
 */
package com.pelvolix.privatetalk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.pelvolix.privatetalk.R;

/**
 * A title-less dialog with a spinner, a message (R.id.textView1) and a cancel button
 * (R.id.btn_cancel). Callers set the text and the button's listener before show().
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
	}
}
