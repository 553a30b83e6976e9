/*
 * Shows a title-less dialog whose layout and views are looked up by resource name in the host
 * app's package, with one message text and one confirm button.
 */
package com.aldatia.niceplaygb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class NPGBCustomDialogV3 extends Dialog {

	private Context context;
	private TextView txt_message;
	private Button btn_confirm;
	private View.OnClickListener onclickConfirm;
	private String dialogMessage;

	/**
	 * Default confirm action, which only dismisses the dialog.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public NPGBCustomDialogV3(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int layout = context
				.getResources()
				.getIdentifier("niceplaygbilling_custom_dialog", "layout",
						context.getPackageName());

		setContentView(layout);

		// Must follow setContentView, since findViewById only finds views in the inflated layout.
		init();
	}

	private void init() {
		int id_txt_message = context.getResources().getIdentifier(
				"text_content", "id", context.getPackageName());

		int id_btn_confirm = context.getResources().getIdentifier("btn_confirm",
				"id", context.getPackageName());

		txt_message = (TextView) findViewById(id_txt_message);
		btn_confirm = (Button) findViewById(id_btn_confirm);
		btn_confirm.setOnClickListener(onClick);
	}

	public void setMessage(String message) {
		dialogMessage = message;
		txt_message.setText(dialogMessage);
	}

	public void setCustomDialogConfirmListener(
			View.OnClickListener onclickConfirm) {
		this.onclickConfirm = onclickConfirm;
		// Replaces the default dismiss listener, so the dialog stays open on confirm unless the
		// new listener dismisses it.
		btn_confirm.setOnClickListener(this.onclickConfirm);
	}

}
