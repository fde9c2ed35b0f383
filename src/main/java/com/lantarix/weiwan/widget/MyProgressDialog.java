/*
 * A full-screen progress dialog that inflates progress_dialog under the dialogProgress theme.
 * Setting isCommitting to true swallows every key, back included, so the user cannot close it.
 * dismiss does nothing when the dialog is not showing, so callers may call it more than once.
 */
package com.lantarix.weiwan.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;

import com.lantarix.weiwan.R;

public class MyProgressDialog extends Dialog {

	static RotateAnimation anim;
	public boolean isCommitting = false;

	public MyProgressDialog(Context context) {
		super(context);
		getContext().setTheme(R.style.dialogProgress);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.progress_dialog, null);
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While isCommitting is true every key, including back, is consumed, so the user cannot
		// cancel the dialog.
		if (isCommitting)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void dismiss() {
		// The guard lets dismiss run safely before show or after the dialog has already closed.
		if (isShowing())
			super.dismiss();
	}

}
