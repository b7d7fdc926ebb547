/*
 * A centered message dialog that the constructor builds and wires to its views. After that,
 * callers switch between the progress bar and the image, set the text and back-key cancelling,
 * then show it.
 */
package com.selribex.srt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selribex.srt.R;

public class MyDialog extends Dialog {

	private ProgressBar mbar;
	private TextView mMessage;
	private ImageView dialog_img;

	public MyDialog(Context context) {
		super(context, R.style.okt_dialog);
		init();
	}

	/**
	 * setContentView must come before the findViewById calls, or the cached view fields would be
	 * null.
	 */
	private void init() {
		getWindow().setGravity(Gravity.CENTER);
		this.setContentView(R.layout.dialog_msg);
		this.setCanceledOnTouchOutside(false);
		mbar = (ProgressBar) findViewById(R.id.dialog_bar);
		mMessage = (TextView) findViewById(R.id.dialog_message);
		dialog_img = (ImageView) findViewById(R.id.dialog_img);
	}

	/**
	 * Exactly one of the bar and the image is visible. INVISIBLE keeps the hidden view's layout
	 * space.
	 */
	public void setShowBar(boolean show) {
		if (show) {
			mbar.setVisibility(View.VISIBLE);
			dialog_img.setVisibility(View.INVISIBLE);
		} else {
			mbar.setVisibility(View.INVISIBLE);
			dialog_img.setVisibility(View.VISIBLE);
		}
	}

	public void setMessage(String message) {
		// This overload always makes the dialog cancelable with the back key.
		setMessage(message, true);
	}

	/**
	 * cancelable only sets back-key cancelling; touches outside stay disabled from init.
	 */
	public void setMessage(String message, boolean cancelable) {
		mMessage.setText(message);
		setCancelable(cancelable);
	}

	public void hideMessage() {
		// GONE frees the text's space, and setMessage does not make it visible again.
		mMessage.setVisibility(View.GONE);
	}

	@Override
	public void show() {
		// Any exception from super.show is swallowed, so a failed show does not reach the caller.
		try {
			super.show();
		} catch (Exception e) {
		}
	}
}
