/*
 * Builds a rating dialog entirely in code: a close button at the top right, a centred message, and
 * a row of two equal buttons on a background found by resource name. Construct it, call
 * setDialogContentView to build the views and size the window, then set texts, since the text
 * setters write into views that exist only after that build. Taps on each button go to its
 * listener when one is set and are otherwise ignored. Neither touching outside nor the back key
 * dismisses it.
 */
package com.aldatia.niceplaytoollist;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 評價對話盒：左、右兩個按鈕及一個關閉按鈕
 */
public class NPCustomDialog extends Dialog {
	/**
	 * Context for every built view and source of the package name used in resource lookups.
	 */
	private Activity mAct;
	/**
	 * Window size in pixels, also the base for every button size, margin and padding in dialogUI.
	 */
	private int width;
	private int height;
	/**
	 * Assigned by dialogUI; setContent, setLeftButtonTxt and setRightButtonTxt need a prior
	 * setDialogContentView.
	 */
	private TextView contentTextView;
	private TextView leftTextView;
	private TextView rightTextView;

	/**
	 * Read at click time, so listeners can be set before or after the build.
	 */
	private onLeftListener leftListener;
	private onRightListener rightListener;
	private onCencelListener cencelListener;

	/**
	 * @param act 目前呼叫的Activity
	 * @param width 對話盒的寬
	 * @param height 對話盒的高
	 * @param style 對話盒型態
	 */
	public NPCustomDialog(Activity act, int width, int height, int style) {
		super(act, style);
		mAct = act;
		this.width = width;
		this.height = height;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}

	/** 設定 View 及對話盒尺寸 */
	public NPCustomDialog setDialogContentView() {
		// Each call builds a new tree and replaces the old one, so texts set earlier must be set
		// again afterwards.
		this.setContentView(dialogUI());

		Window window = getWindow();
		// The window size is applied after setContentView; p.width and p.height override the
		// content's MATCH_PARENT.
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = width;
		p.height = height;
		p.gravity = Gravity.CENTER;
		window.setAttributes(p);
		return this;
	}

	public NPCustomDialog setContent(String content) {
		contentTextView.setText(content);
		return this;
	}

	public NPCustomDialog setLeftButtonTxt(String txt) {
		leftTextView.setText(txt);
		return this;
	}

	public NPCustomDialog setRightButtonTxt(String txt) {
		rightTextView.setText(txt);
		return this;
	}

	public NPCustomDialog setLeftListener(onLeftListener l) {
		this.leftListener = l;
		return this;
	}

	public NPCustomDialog setRightListener(onRightListener l) {
		this.rightListener = l;
		return this;
	}

	public NPCustomDialog setCencelListener(onCencelListener l) {
		this.cencelListener = l;
		return this;
	}

	private View dialogUI() {
		RelativeLayout baseLayout = new RelativeLayout(mAct);
		baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
		// getIdentifier answers 0 when no drawable has that name.
		baseLayout.setBackgroundResource(getResId("board_horizontal", "drawable"));

		LinearLayout mainLayout = new LinearLayout(mAct);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.addView(mainLayout);

		// 關閉按鈕(右上)
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(width / 4, height / 6);
		// For an 800 by 480 dialog the close button is 200 by 80, right-aligned in the vertical
		// column, 24 from the top and 40 from the right edge.
		cancelParams.gravity = Gravity.RIGHT;
		cancelParams.setMargins(0, height / 20, width / 20, 0);
		View.OnClickListener cancelClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cencelListener != null) cencelListener.onClick(v);
			}
		};
		TextView cancelTextView = addButton(mainLayout, cancelParams, "btn_close", cancelClick);
		// setText with an int treats it as a string resource id, so the label comes from the
		// dialog_close string.
		cancelTextView.setText(getResId("dialog_close", "string"));

		// 內容
		contentTextView = new TextView(mAct);
		contentTextView.setTextSize(16);
		contentTextView.setTextColor(Color.DKGRAY);
		contentTextView.setGravity(Gravity.CENTER);
		contentTextView.setPadding(width / 15, 0, width / 15, 0);
		// Height 0 with weight 1 gives the message all space the close button and button row
		// leave, keeping the row at the bottom.
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(MATCH_PARENT, 0);
		contentParams.weight = 1;
		contentTextView.setLayoutParams(contentParams);
		mainLayout.addView(contentTextView);

		// 左右按鈕
		LinearLayout downLayout = new LinearLayout(mAct);
		LinearLayout.LayoutParams downParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		// Bottom margin is height/13, 36 for a 480 high dialog.
		downParams.setMargins(0, 0, 0, height / 13);
		downLayout.setLayoutParams(downParams);
		downLayout.setOrientation(LinearLayout.HORIZONTAL);
		downLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLayout.addView(downLayout);

		// Each button is two fifths of the width and a fifth of the height with width/40 on both
		// sides: for 800 by 480 that is 320 by 96 with 20 each side, 720 across in all, so the row
		// fits.
		LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(width * 2 / 5, height / 5);
		leftParams.setMargins(width / 40, 0, width / 40, 0);
		leftTextView = addButton(downLayout, leftParams, "btn", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftListener != null) leftListener.onClick(v);
			}
		});

		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(width * 2 / 5, height / 5);
		rightParams.setMargins(width / 40, 0, width / 40, 0);
		rightTextView = addButton(downLayout, rightParams, "btn", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightListener != null) rightListener.onClick(v);
			}
		});

		return baseLayout;
	}

	/** 按鈕：FrameLayout + ImageButton + 白色文字，回傳文字 View */
	private TextView addButton(LinearLayout parent, LinearLayout.LayoutParams params, String bg,
			View.OnClickListener click) {
		FrameLayout frame = new FrameLayout(mAct);
		frame.setLayoutParams(params);
		// The listener goes on both frame and image, since the image button consumes taps on its
		// own area and the frame alone would miss them.
		frame.setOnClickListener(click);
		parent.addView(frame);

		ImageButton imageButton = new ImageButton(mAct);
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		imageParams.gravity = Gravity.CENTER;
		imageButton.setLayoutParams(imageParams);
		imageButton.setBackgroundResource(getResId(bg, "drawable"));
		imageButton.setOnClickListener(click);
		frame.addView(imageButton);

		// The label is drawn centred over the image; a tap on it still reaches the image or frame,
		// which call the same listener.
		TextView textView = new TextView(mAct);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(15);
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		textView.setLayoutParams(textParams);
		frame.addView(textView);
		return textView;
	}

	/**
	 * Resource id of that name and type in the app's package, 0 when none exists.
	 */
	private int getResId(String name, String type) {
		return mAct.getResources().getIdentifier(name, type, mAct.getPackageName());
	}

	public interface onLeftListener {
		public void onClick(View v);
	}

	public interface onRightListener {
		public void onClick(View v);
	}

	/**
	 * Called when the close button is tapped.
	 */
	public interface onCencelListener {
		public void onClick(View v);
	}
}
