/*
 * Builds an undecorated, non-cancellable dialog whose whole view tree is made in code by dialogUI
 * for one content type. Callers construct it, may set size and alignment, then call
 * setDialogContentView, which rebuilds the views and assigns the view fields that the text setters
 * write into. Each text setter therefore works only after a build of a type that has that view.
 * Button clicks go to whichever listener is set, and a click with no listener does nothing.
 * Backgrounds and labels come from app resources looked up by name.
 */
package com.aldatia.authclient_three;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatia.auth.util.NPUtil;

/**
 * 登入 SDK 的彈跳 Dialog 物件（綁定/切換/轉移帳號、網路及登入失敗）<br>
 * 
 * 同一個物件可在顯示中以 {@link #setDialogContentView(int)} 切換畫面，內容型態：
 * <ul>
 * 	<li>1: 標題、內文、中間按鈕、關閉</li>
 * 	<li>2: 標題、內文、左右按鈕、返回、關閉</li>
 * 	<li>3: 標題、內文、令牌輸入框及確認按鈕、備註、返回、關閉</li>
 * 	<li>4: 標題、內文、令牌、備註、倒數時間、返回、關閉</li>
 * 	<li>5: 標題、內文、返回、關閉</li>
 * 	<li>-1: 標題、內文、中間按鈕、返回、關閉</li>
 * </ul>
 */
public class CustomDialog extends Dialog {
	/**
	 * The activity is the context of every built view and the source of every resource lookup.
	 */
	private Activity mAct;

	/**
	 * Pixel sizes of the window, also the base for every button size and padding in dialogUI, so a
	 * change only shows after the next build.
	 */
	private int width;//弹窗实际的宽度
	private int height;//弹窗实际的高度
	/** 字體的對齊方式 */
	private int align = -1;
	/** 內容型態 */
	private int type = 1;

	/**
	 * These view fields are null until setDialogContentView; each build replaces only the views
	 * its type creates, and the others keep whatever an earlier build left.
	 */
	private TextView titleTextView;
	private TextView tv;
	private ImageButton leftImageButton;
	private TextView leftTextView;
	private ImageButton rightImageButton;
	private TextView rightTextView;
	private EditText tokenEditText;
	private TextView tokenTextView;
	private TextView psTextView;
	private TextView timeTextView;

	/**背景图*/
	private String dialogBg = "board_horizontal";
	/**按钮*/
	private String buttonBg = "btn";
	private String backBg = "btn_back";
	private String closeBg = "btn_close";

	/**
	 * Click handlers read these fields at click time, so a listener can be set before or after the
	 * build.
	 */
	private onLeftListener leftListener;
	private onRightListener rightListener;
	private onBackListener backListener;
	private onCancelListener cancelListener;
	private onCenterListener centerListener;
	private onConfirmListener confirmListener;

	/**
	 * 初始化Dialog取得功能監聽器未設定
	 * @param act 目前呼叫的Activity
	 * @param width 對話盒的寬
	 * @param height 對話盒的高
	 * @param style 對話盒型態
	 */
	public CustomDialog(Activity act, int width, int height, int style) {
		// style is a theme resource id passed straight to Dialog.
		super(act, style);
		mAct = act;
		this.width = width;
		this.height = height;
		// 設定沒有標題的對話盒
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With setCancelable(false) as well, neither touching outside nor the back key closes the
		// dialog, so a listener has to end it.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}

	/**
	 * 設定 Dialog 的寬高，需在 {@link #setDialogContentView(int)} 之前呼叫
	 */
	public CustomDialog setWidthHeight(int width, int height) {
		this.width = width;
		this.height = height;
		// Returning the dialog lets calls chain, e.g. setWidthHeight(w,
		// h).setDialogContentView(2).setTitle(t).
		return CustomDialog.this;
	}

	/**
	 * 設定內文對齊方式，需在 {@link #setDialogContentView(int)} 之前呼叫
	 */
	public CustomDialog setContentAlign(int align) {
		this.align = align;
		return CustomDialog.this;
	}

	/**
	 * 設定 Dialog 內容型態，每次呼叫都重建畫面
	 * @param type 內容型態 (1, 2, 3, 4, 5, -1)
	 * @return Dialog 物件
	 */
	public CustomDialog setDialogContentView(int type) {
		this.type = type;
		// setContentView replaces the previous tree, so any text set before this call is lost and
		// must be set again.
		this.setContentView(dialogUI(mAct));

		// 設定對話盒尺寸及位置
		Window window = getWindow();
		// The window size is applied after setContentView; p.width and p.height override the
		// content's MATCH_PARENT and the box is centred.
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = width;
		p.height = height;
		p.gravity = Gravity.CENTER;
		window.setAttributes(p);
		return CustomDialog.this;
	}

	public CustomDialog setTitle(String title) {
		// titleTextView exists only after setDialogContentView, so this must follow it.
		this.titleTextView.setText(title);
		return CustomDialog.this;
	}

	public CustomDialog setContent(String content) {
		this.tv.setText(content);
		return CustomDialog.this;
	}

	/**
	 * 設定左按鈕文字
	 * @param text 文字
	 * @param visibility 只套用在按鈕圖上，文字及按鈕範圍仍可點擊
	 */
	public CustomDialog setLeftButtonTxt(String text, int visibility) {
		this.leftTextView.setText(text);
		// A value such as View.INVISIBLE hides only the image but keeps its space; leftImageButton
		// exists only after a type 2 build.
		this.leftImageButton.setVisibility(visibility);
		return CustomDialog.this;
	}

	/**
	 * 設定右按鈕文字
	 * @param text 文字
	 * @param visibility 只套用在按鈕圖上，文字及按鈕範圍仍可點擊
	 */
	public CustomDialog setRightButtonTxt(String text, int visibility) {
		this.rightTextView.setText(text);
		this.rightImageButton.setVisibility(visibility);
		return CustomDialog.this;
	}

	/** 備註文字 (型態 3, 4) */
	public CustomDialog setPsTxt(String text) {
		this.psTextView.setText(text);
		return CustomDialog.this;
	}

	/** 顯示令牌 (型態 4) */
	public CustomDialog setTokenTxt(String text) {
		this.tokenTextView.setText(text);
		return CustomDialog.this;
	}

	/** 倒數時間 (型態 4)，由 Handler 每秒呼叫 */
	public CustomDialog setTimeTv(String text) {
		// Only a type 4 build creates timeTextView; the null check lets a timer call this before
		// such a build.
		if (this.timeTextView != null) {
			this.timeTextView.setText(text);
		}
		return CustomDialog.this;
	}

	public CustomDialog setLeftListener(onLeftListener l) {
		this.leftListener = l;
		return CustomDialog.this;
	}

	public CustomDialog setRightListener(onRightListener l) {
		this.rightListener = l;
		return CustomDialog.this;
	}

	public CustomDialog setBackListener(onBackListener l) {
		this.backListener = l;
		return CustomDialog.this;
	}

	public CustomDialog setCancelListener(onCancelListener l) {
		this.cancelListener = l;
		return CustomDialog.this;
	}

	public CustomDialog setCenterListener(onCenterListener l) {
		this.centerListener = l;
		return CustomDialog.this;
	}

	public CustomDialog setConfirmListener(onConfirmListener l) {
		this.confirmListener = l;
		return CustomDialog.this;
	}

	/**
	 * 對話盒外觀
	 */
	private View dialogUI(final Activity act) {
		// Only type 1 lacks a back button; types 2, 3, 4, 5 and -1 show it.
		boolean hasBack = (type != 1);
		// Sizes round down by integer division: for a 900 by 600 dialog the large button is 360 by
		// 100 and the small one 180 by 75.
		int buttonWidth = this.width * 2 / 5;
		int buttonHeight = this.height / 6;
		int smallButtonWidth = this.width / 5;
		int smallButtonHeight = this.height / 8;

		RelativeLayout baseLayout = new RelativeLayout(act);
		RelativeLayout.LayoutParams baseLayoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		baseLayout.setLayoutParams(baseLayoutParams);
		// getIdentifier answers 0 when no drawable has that name.
		baseLayout.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, dialogBg));
		baseLayout.setMinimumHeight(100);

		LinearLayout mainLayout = new LinearLayout(act);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// Padding is a twentieth of each side, 45 left and right and 30 top and bottom for 900 by
		// 600.
		mainLayout.setPadding(this.width / 20, this.height / 20, this.width / 20, this.height / 20);
		baseLayout.addView(mainLayout);

		//標題列：返回、標題、關閉
		LinearLayout titleLinearLayout = new LinearLayout(act);
		titleLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
		titleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		mainLayout.addView(titleLinearLayout);

		// The back button is built for every type so the title row always has the same three
		// slots.
		FrameLayout backFrame = addButton(titleLinearLayout, backBg,
				NPUtil.getStringFromXml(mAct, "dialog_back"), smallButtonWidth, smallButtonHeight, 12,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (backListener != null) backListener.onClick(v);
					}
				});
		// 沒有返回時只佔位，讓標題保持置中
		backFrame.setVisibility(hasBack ? View.VISIBLE : View.INVISIBLE);

		titleTextView = new TextView(act);
		// Width 0 with weight 1 gives the title all space between the back and close buttons.
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
		titleLayoutParams.weight = 1;
		titleTextView.setLayoutParams(titleLayoutParams);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTextSize(18);
		titleTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		titleTextView.setTextColor(Color.BLACK);
		titleLinearLayout.addView(titleTextView);

		addButton(titleLinearLayout, closeBg,
				NPUtil.getStringFromXml(mAct, "dialog_close"), smallButtonWidth, smallButtonHeight, 12,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (cancelListener != null) cancelListener.onClick(v);
					}
				});

		//內容
		tv = new TextView(act);
		// Height 0 with weight 1 lets the content take all vertical space the other rows leave,
		// keeping the button row at the bottom.
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, 0);
		textLayoutParams.weight = 1;
		tv.setLayoutParams(textLayoutParams);
		tv.setTextSize(16);
		tv.setPadding(this.width / 20, this.height / 30, this.width / 20, this.height / 30);
		// -1 is the unset value and means left-top; any other value is used as Gravity flags as
		// given.
		if (this.align != -1) {
			tv.setGravity(align);
		} else {
			tv.setGravity(Gravity.LEFT | Gravity.TOP);
		}
		tv.setTextColor(Color.DKGRAY);
		mainLayout.addView(tv);

		if (type == 3) {
			//令牌輸入框及確認按鈕
			LinearLayout tokenLayout = new LinearLayout(act);
			tokenLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
			tokenLayout.setOrientation(LinearLayout.HORIZONTAL);
			tokenLayout.setGravity(Gravity.CENTER_VERTICAL);
			mainLayout.addView(tokenLayout);

			tokenEditText = new EditText(act);
			LinearLayout.LayoutParams etLayoutParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
			etLayoutParams.weight = 1;
			tokenEditText.setLayoutParams(etLayoutParams);
			tokenEditText.setSingleLine(true);
			tokenEditText.setTextColor(Color.BLACK);
			tokenEditText.setBackgroundColor(Color.WHITE);
			tokenLayout.addView(tokenEditText);

			addButton(tokenLayout, buttonBg,
					NPUtil.getStringFromXml(mAct, "transfer_dialog_button6"), this.width / 4, buttonHeight, 15,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The box's current text is passed at click time and may be empty.
							if (confirmListener != null) confirmListener.onClick(v, tokenEditText.getText().toString());
						}
					});
		} else if (type == 4) {
			//令牌
			tokenTextView = new TextView(act);
			tokenTextView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
			tokenTextView.setGravity(Gravity.CENTER);
			tokenTextView.setTextSize(20);
			tokenTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			tokenTextView.setTextColor(Color.BLACK);
			mainLayout.addView(tokenTextView);
		}

		if (type == 3 || type == 4) {
			//備註
			psTextView = new TextView(act);
			psTextView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
			psTextView.setTextSize(13);
			psTextView.setTextColor(Color.DKGRAY);
			mainLayout.addView(psTextView);
		}

		if (type == 4) {
			//倒數時間
			timeTextView = new TextView(act);
			timeTextView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
			timeTextView.setGravity(Gravity.CENTER);
			timeTextView.setTextSize(14);
			timeTextView.setTextColor(Color.DKGRAY);
			mainLayout.addView(timeTextView);
		}

		// Types 3, 4 and 5 get no bottom button row.
		if (type == 1 || type == -1) {
			//中間按鈕
			LinearLayout downLinearLayout = new LinearLayout(act);
			downLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
			downLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			mainLayout.addView(downLinearLayout);

			addButton(downLinearLayout, buttonBg,
					NPUtil.getStringFromXml(mAct, "transfer_dialog_button5"), buttonWidth, buttonHeight, 17,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (centerListener != null) centerListener.onClick(v);
						}
					});
		} else if (type == 2) {
			//左右按鈕
			LinearLayout downLinearLayout = new LinearLayout(act);
			downLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
			downLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			downLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			mainLayout.addView(downLinearLayout);

			// Both buttons start with empty labels; setLeftButtonTxt and setRightButtonTxt fill
			// them in.
			FrameLayout leftFrame = addButton(downLinearLayout, buttonBg, "", buttonWidth, buttonHeight, 17,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (leftListener != null) leftListener.onClick(v);
						}
					});
			// These casts depend on addButton's child order: 0 is the ImageButton, 1 the TextView.
			leftImageButton = (ImageButton) leftFrame.getChildAt(0);
			leftTextView = (TextView) leftFrame.getChildAt(1);

			// After this the right frame's left margin is set to width/20, 45 for a 900 wide
			// dialog, to space the two buttons.
			FrameLayout rightFrame = addButton(downLinearLayout, buttonBg, "", buttonWidth, buttonHeight, 17,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (rightListener != null) rightListener.onClick(v);
						}
					});
			((LinearLayout.LayoutParams) rightFrame.getLayoutParams()).leftMargin = this.width / 20;
			rightImageButton = (ImageButton) rightFrame.getChildAt(0);
			rightTextView = (TextView) rightFrame.getChildAt(1);
		}

		return baseLayout;
	}

	/**
	 * 按鈕：FrameLayout 內放按鈕圖 (ImageButton) 及白色文字，點擊框或圖都會呼叫 l
	 * @return 按鈕的 FrameLayout (子 View 0: ImageButton, 1: TextView)
	 */
	private FrameLayout addButton(LinearLayout parent, String bg, String text,
			int buttonWidth, int buttonHeight, int textSize, View.OnClickListener l) {
		// The listener goes on both the frame and the image, since the image button consumes taps
		// on its own area and the frame alone would miss them.
		FrameLayout frame = new FrameLayout(mAct);
		LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		frameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		frame.setLayoutParams(frameLayoutParams);
		frame.setOnClickListener(l);
		parent.addView(frame);

		ImageButton imageButton = new ImageButton(mAct);
		FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		imageLayoutParams.gravity = Gravity.CENTER;
		imageButton.setLayoutParams(imageLayoutParams);
		imageButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, bg));
		imageButton.setOnClickListener(l);
		frame.addView(imageButton);

		// The label sits centred over the image; taps on it still reach the same listener through
		// the image beneath.
		TextView textView = new TextView(mAct);
		FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		textLayoutParams.gravity = Gravity.CENTER;
		textView.setLayoutParams(textLayoutParams);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(textSize);
		textView.setText(text);
		frame.addView(textView);
		return frame;
	}

	/** 左按鈕監聽器 */
	public interface onLeftListener {
		public void onClick(View v);
	}

	/** 右按鈕監聽器 */
	public interface onRightListener {
		public void onClick(View v);
	}

	/** 返回按鈕監聽器 */
	public interface onBackListener {
		public void onClick(View v);
	}

	/** 關閉按鈕監聽器 */
	public interface onCancelListener {
		public void onClick(View v);
	}

	/** 中間按鈕監聽器 */
	public interface onCenterListener {
		public void onClick(View v);
	}

	/** 確認按鈕監聽器，token 為輸入框的文字 */
	public interface onConfirmListener {
		/**
		 * token is the token box's text when confirm is tapped.
		 */
		public void onClick(View v, String token);
	}
}
