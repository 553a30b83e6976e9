/*
 * Builds a modal popup entirely in code: a board background, a bold centered title, gray body
 * text, and one image button at the bottom with a white label laid over it. Setters store layout
 * options in fields and return this for chaining; setDialogContentView then builds the view tree
 * from those fields and sizes the window. Orientation, dialog size, button size and alignment must
 * therefore be set before it, and setTitle and setContent only after it, since the two text views
 * exist only once the tree is built. The back key and outside touches do not close it; taps on the
 * button go to the onCenterListener.
 */
package com.aldatia.authclient_three;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatia.auth.util.NPUtil;

/**
 * 自己寫的彈跳 Dialog 物件<br>
 * 
 * 本 Dialog 物件只有一個置中按鈕，對應之 Method 為
 * <ul>
 * 	<li>setCenterListener():單按扭監聽器</li>
 * </ul>
 *
 */
public class MaintainDialog extends Dialog {
	private static int default_width = 300; //默认宽度
	private static int default_height = 200;//默认高度
	/**
	 * Activity used to create views and to resolve drawables and strings by name through NPUtil.
	 */
	private Activity mAct;
	
	private int width;//弹窗实际的宽度
	private int height;//弹窗实际的高度
	/**
	 * Both stay 0 unless setButtonWidthHeight is called, which gives the button frame zero size.
	 */
	private int buttonWidth;//介面按钮的宽
	private int buttonHeight;//介面按鈕的高
	private TextView titleTextView;
	private TextView tv;
	private BitmapDrawable ob6;
	private BitmapDrawable ob7;
	
	/**背景图*/
	private String dialogBg = "";
	/**按钮*/
	private String buttonBg = "btn";
	/**空背景*/
	private String noneBackBg = "none";
	/** 按鈕型態 */
	private int buttonType = 0;
	private boolean isConfirm = false;
	/** 字體的對齊方式 */
	private int align = -1;
	/**
	 * 介面的橫向直向 (0: 橫向, 1: 直向)
	 */
	private int npOrientation = 0;

	/** 中間按鈕監聽器 */
	private onCenterListener centerListener;
	
	
	/**
	 * 初始化Dialog取得功能監聽器未設定
	 * @param act 目前呼叫的Activity
	 * @param width 對話盒的寬
	 * @param height 對話盒的高
	 * @param style 對話盒型態
	 */
	public MaintainDialog(Activity act, int width, int height, int style) {
		// style is a theme resource id passed to Dialog; width and height are pixel sizes applied
		// to the window later, in setDialogContentView.
		super(act, style);
		mAct = act;
		this.height = height;
		this.width = width;
		// 設定沒有標題的對話盒
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Together with setCancelable(false), neither an outside tap nor the back key closes the
		// dialog, so it has to be dismissed from code, such as the center listener.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}

	/** 
	 * 設定 Dialog 內容型態
	 * @param buttonType 按鈕型態
	 * @return Dialog 物件
	 */
	public MaintainDialog setDialogContentView(int buttonType){
		this.buttonType = buttonType;
		// 設定 View
		this.setContentView(dialogUI(mAct));
		
		// 設定對話盒尺寸及位置
		Window window = getWindow();
		// Set after setContentView so the window takes the pixel width and height fields instead
		// of the theme's size. Calling this method again rebuilds the view tree and replaces
		// titleTextView and tv, dropping text set earlier.
		WindowManager.LayoutParams p = window.getAttributes();	//取得對話框視窗參數
		p.width=width;			//寬度
		p.height=height;		//高度
		p.gravity=Gravity.CENTER;//顯示的位置置中
		window.setAttributes(p);
		return MaintainDialog.this;
	}

	/**
	 * 设置背景图方向
	 * @param orientation 0: 橫向, 1: 直向
	 * @return MaintainDialog this
	 */
	public MaintainDialog setOrientation(int orientation){
		// Stored only; it shapes the layout just when set before setDialogContentView.
		this.npOrientation = orientation;
		
		return MaintainDialog.this;
	}
	
	/**
	 * 設定 Dialog 的寬高
	 * 
	 * 本 Method 的呼叫順序需在 {@link #setDialogContentView(int buttonType)} 之前
	 * 
	 * @param width Dialog 的阔
	 * @param height Dialog 的高
	 * @return Dialog 物件
	 */
	public MaintainDialog setWidthHeight(int width, int height){
		this.width = width;
		this.height = height;
		return MaintainDialog.this;
	}
	/**
	 * 設定中間按鈕的長和寬
	 * 
	 * @param width button的阔
	 * @param height button的高
	 * @return Dialog 物件
	 */
	public MaintainDialog setButtonWidthHeight(int width, int height){
		// Pixel size of the button frame; set it before setDialogContentView, because the frame's
		// LayoutParams take these values when the tree is built.
		this.buttonWidth = width;
		this.buttonHeight = height;
		return MaintainDialog.this;
	}
	
	/**
	 * 設定文字置中、置左、置右
	 * 
	 * @param align set text alignment
	 * @return Dialog
	 */
	public MaintainDialog setContentAlign(int align){
		// align is an android.view.Gravity value; -1 means none was set.
		this.align = align;
		return MaintainDialog.this;
	}

	/**
	 * 設定中間button監聽器
	 * @param l 中間按鈕監聽器
	 * @return MaintainDialog this
	 */
	public MaintainDialog setCenterListener(onCenterListener l) {
		// Works before or after building, since the click handler reads this field at click time;
		// with null, a click does nothing.
		this.centerListener = l;
		return MaintainDialog.this;
	}

	/**
	 * 設定對話盒標題
	 * @param title 標題文字
	 * @return MaintainDialog this
	 */
	public MaintainDialog setTitle(String title) {
		// Overloads rather than overrides Dialog.setTitle(CharSequence); a String argument picks
		// this version. titleTextView is null until setDialogContentView runs, so an earlier call
		// throws NullPointerException.
		this.titleTextView.setText(title);
		return MaintainDialog.this;
	}

	/**
	 * 設定對話盒內文
	 * @param content 內文文字
	 * @return MaintainDialog this
	 */
	public MaintainDialog setContent(String content) {
		// tv is created by setDialogContentView, so this must be called after it.
		this.tv.setText(content);
		return MaintainDialog.this;
	}

	/**
	 * 對話盒外觀
	 */
	private View dialogUI(final Activity act) {
		RelativeLayout baseLayout = new RelativeLayout(act);
		RelativeLayout.LayoutParams baseLayoutParams = new RelativeLayout.LayoutParams(
				MATCH_PARENT, MATCH_PARENT);
		baseLayout.setLayoutParams(baseLayoutParams);
		// Orientation 0 picks the horizontal board, 1 the straight one; any other value leaves no
		// background and also skips the later margin, padding and button-text-size branches.
		if(this.npOrientation==0)
		{
			
			dialogBg = "board_horizontal";
			baseLayout.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, dialogBg));
		}
	
		else if(this.npOrientation==1)
		{
			dialogBg = "board_straight";
			baseLayout.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, dialogBg));
		}

		baseLayout.setMinimumHeight(100);

		LinearLayout titleLinearLayout_main = new LinearLayout(act);
		LinearLayout.LayoutParams titleLinearLayoutParams_main = new LinearLayout.LayoutParams(
				MATCH_PARENT, MATCH_PARENT);
		titleLinearLayout_main.setLayoutParams(titleLinearLayoutParams_main);
		titleLinearLayout_main.setOrientation(LinearLayout.VERTICAL);
		baseLayout.addView(titleLinearLayout_main);
		
		LinearLayout titleLinearLayout = new LinearLayout(act);
		LinearLayout.LayoutParams titleLinearLayoutParams = new LinearLayout.LayoutParams(
				MATCH_PARENT, WRAP_CONTENT);
		if(this.npOrientation==0)
		{
			// The title's top margin scales with the dialog, e.g. width 650 in horizontal mode
			// gives 650/13 = 50 px; straight mode divides the height instead.
			titleLinearLayoutParams.setMargins(0, this.width/13, 0, 0);
		}
		else if(this.npOrientation==1)
		{
			titleLinearLayoutParams.setMargins(0, this.height/13, 0, 0);
		}
		
		titleLinearLayout.setLayoutParams(titleLinearLayoutParams);
		titleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLinearLayout_main.addView(titleLinearLayout);
		
		//標題
		titleTextView = new TextView(act);
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
				MATCH_PARENT, MATCH_PARENT);
		titleLayoutParams.weight = 1;
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTextSize(18);
		titleTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		titleTextView.setLayoutParams(titleLayoutParams);
		titleTextView.setTextColor(Color.BLACK);
		titleLinearLayout.addView(titleTextView);

		//內容
		tv = new TextView(act);
		tv.setTextSize(16);
        
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				MATCH_PARENT, MATCH_PARENT);
		textLayoutParams.weight = 1;
		if(this.npOrientation==0)
		{
			// Padding comes from the dialog size: horizontal mode uses height/6 at the sides and
			// width/20 above and below, so 600x360 gives 60 and 30; straight mode uses width/9 and
			// height/18, so 360x540 gives 40 and 30.
			tv.setPadding(this.height / 6, this.width / 20, this.height / 6, this.width / 20);
		}
		else if(this.npOrientation==1)
		{
			tv.setPadding(this.width / 9, this.height / 18, this.width / 9, this.height / 18);
		}
		
		// An alignment passed to setContentAlign takes priority over the default gravity below.
		if (this.align != -1){
			tv.setGravity(align);
		}else {
			tv.setGravity( Gravity.LEFT );
			tv.setGravity( Gravity.TOP );
		}
		
			

		tv.setLayoutParams(textLayoutParams);
		tv.setTextColor(Color.GRAY);
        //將內文加進內容
		titleLinearLayout_main.addView(tv);
		
		LinearLayout downLinearLayout = new LinearLayout(act);
		LinearLayout.LayoutParams downParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		if(this.npOrientation==0)
		{
			// Bottom margin of the button row mirrors the title's top margin, using the same
			// division by 13.
			downParams.setMargins(0, 0, 0, this.width/13);
		}
		else if(this.npOrientation==1)
		{
			downParams.setMargins(0, 0, 0, this.height/13);
		}
       
		downLinearLayout.setOrientation(LinearLayout.VERTICAL );
		downLinearLayout.setLayoutParams( downParams );
		titleLinearLayout_main.addView( downLinearLayout );
		
		//中間按鈕
		FrameLayout centerFrame = new FrameLayout(mAct);
		LinearLayout.LayoutParams frameLayoutLayoutParams = new LinearLayout.LayoutParams(
				this.buttonWidth, this.buttonHeight);
		frameLayoutLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		centerFrame.setLayoutParams(frameLayoutLayoutParams);
		downLinearLayout.addView(centerFrame);

		ImageButton centerImageView = new ImageButton(mAct);
		FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(
				MATCH_PARENT, MATCH_PARENT);
		imageViewLayoutParams.gravity = Gravity.CENTER;
		centerImageView.setLayoutParams(imageViewLayoutParams);
		// The button image is the drawable named by buttonBg, looked up by name through NPUtil.
		centerImageView.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, buttonBg));
		
		centerImageView.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog does not dismiss itself on click; closing it is left to the listener.
				if(centerListener != null) centerListener.onClick(v);
			}
		});
		centerFrame.addView(centerImageView);

		// The label is a separate TextView added after the ImageButton in the same FrameLayout, so
		// it draws on top; it is not clickable, so taps reach the button underneath.
		TextView centerTextView = new TextView(mAct);
		centerTextView.setTextColor(Color.WHITE);
		if(this.npOrientation==0)
		{
			// Sizes are in sp: 17 in horizontal mode, 15 in straight mode.
			centerTextView.setTextSize(17);
		}
		else if(this.npOrientation==1)
		{
			centerTextView.setTextSize(15);
		}
		// Label text is the string resource named "transfer_dialog_button5", looked up through
		// NPUtil.
		centerTextView.setText(NPUtil.getStringFromXml(mAct,"transfer_dialog_button5"));
		FrameLayout.LayoutParams centerTextLayoutParams = new FrameLayout.LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT);
		centerTextLayoutParams.gravity = Gravity.CENTER;
		centerTextView.setLayoutParams(centerTextLayoutParams);
		centerFrame.addView(centerTextView);
		
		return baseLayout;
	}
	
	
	private Bitmap decodeBase64(String input) {
		byte[] decoded = Base64.decode(input,Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
	}
	
	/**
	 * 中間按鈕監聽器
	 */
	public interface onCenterListener {
		/**
		 * Receives the ImageButton that was tapped.
		 */
		public void onClick(View centerBtn);
	}

}
