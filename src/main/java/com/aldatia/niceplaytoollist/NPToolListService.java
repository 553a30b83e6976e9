/*
 * Shows a floating "Help" button over other apps that opens a support web page built from the IDs
 * in the start intent. Each onStartCommand copies the four IDs into fields. Only the first call
 * adds the button, so later starts just replace the IDs that the click handler reads.
 * showFloatButton places the button at the top-left corner, offset down by the given y, through
 * WindowManager, and onDestroy removes it. START_NOT_STICKY means the system does not recreate the
 * service on its own after killing it.
 */
package com.aldatia.niceplaytoollist;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

/**
 * 浮動客服按鈕：點擊開啟客服網頁
 */
public class NPToolListService extends Service {
	private WindowManager windowManager;
	private Button floatButton;

	private String appid;
	private String serverid;
	private String roleid;
	private String uid;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only ever started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		appid = intent.getStringExtra("appid");
		serverid = intent.getStringExtra("serverid");
		roleid = intent.getStringExtra("roleid");
		uid = intent.getStringExtra("uid");
		Log.i("NPToolList", "service started apikey " + intent.getStringExtra("apikey")
				+ " Country " + intent.getIntExtra("Country", 0));

		// 已顯示則只更新資料
		if (floatButton == null) {
			// A missing DefaultY extra gives 0, which puts the button at the top edge.
			showFloatButton(intent.getIntExtra("DefaultY", 0));
		}
		return START_NOT_STICKY;
	}

	private void showFloatButton(int y) {
		floatButton = new Button(this);
		floatButton.setText("Help");
		floatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), NPToolWebView.class);
				// The IDs are read when the button is clicked, not when it is created, so a later
				// start command changes the page the next click opens.
				i.putExtra("url", NPToolList.supportUrl(appid, uid, serverid, roleid));
				// An activity started from a Service context needs FLAG_ACTIVITY_NEW_TASK, or
				// startActivity throws.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});

		// TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission. FLAG_NOT_FOCUSABLE
		// leaves key input with the window underneath.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner, so y=0 is the
		// very top.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = y;

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.addView(floatButton, params);
	}

	@Override
	public void onDestroy() {
		// windowManager is only set inside showFloatButton, so the null check also keeps a service
		// destroyed before any start from calling removeView.
		if (floatButton != null) {
			windowManager.removeView(floatButton);
			floatButton = null;
		}
		super.onDestroy();
	}
}
