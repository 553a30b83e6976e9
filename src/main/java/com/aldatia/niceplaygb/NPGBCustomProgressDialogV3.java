/*
 * Builds an untitled dialog whose horizontal row holds a spinning ProgressBar and a message
 * TextView, all in the constructor, so setMessage works right after createDialog. Paddings are raw
 * pixels, not scaled by density.
 */
package com.aldatia.niceplaygb;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog: a spinning progress bar beside its message.
 */
public class NPGBCustomProgressDialogV3 extends Dialog {

	private TextView txt_message;

	public NPGBCustomProgressDialogV3(Context context) {
		super(context);
		// The title feature must be requested before setContentView, hence it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		txt_message = new TextView(context);
		txt_message.setPadding(20, 0, 0, 0);
		layout.addView(txt_message);
		setContentView(layout);
	}

	public static NPGBCustomProgressDialogV3 createDialog(Context context) {
		return new NPGBCustomProgressDialogV3(context);
	}

	public void setMessage(String message) {
		txt_message.setText(message);
	}
}
