package com.mellaren.of.kings.inner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.aldatia.niceplaymycard.AldaTiaMyCardActivity;
import com.aldatia.niceplaymycard.MainActivity;
import com.aldatia.standin.StandInServer;
import com.mellaren.of.jni.Jni;

import org.cocos2dx.ext.Native;
import org.hcg.IF.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start (README): not a test; run with -Dtest=GameLauncher, add -Dlaunch=mycard for the MyCard sample. */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
	@Test
	public void start() {
		StandInServer server = StandInServer.start();
		try {
			Activity act;
			// System.getProperty gives null when -Dlaunch is absent, and equals on the literal
			// then gives false, so the default path runs.
			if ("mycard".equals(System.getProperty("launch"))) {
				act = Robolectric.buildActivity(MainActivity.class).setup().get();
				act.findViewById(R.id.mycard_button).performClick();
				Intent payment = shadowOf(act).getNextStartedActivity();
				System.out.println("screen started: " + payment.getComponent().getClassName() + " " + payment.getExtras());
				// The started intent is passed as the new activity's intent, so the extras the
				// click put on it reach the payment screen's onCreate.
				Activity card = Robolectric.buildActivity(AldaTiaMyCardActivity.class, payment).setup().get();
				System.out.println("payment result: " + shadowOf(card).getResultCode() + " " + shadowOf(card).getResultIntent().getExtras());
				return;
			}
			act = GameTestCase.launch().get();
			Jni.doPlatformLogin();
			try {
				// until throws AssertionError after its 15-second limit; catching it here lets the
				// dump below still run when login produced nothing.
				GameTestCase.until(() -> !"".equals(Native.deviceUID) || ShadowDialog.getLatestDialog() != null);
			} catch (AssertionError e) {
				System.out.println("nothing more happened");
			}
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				System.out.println("dialog: " + GameTestCase.texts(d));
			}
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			// getNextStartedActivity removes each intent it returns, so this loop drains the queue
			// until it gives null.
			for (Intent i = shadowOf(act).getNextStartedActivity(); i != null; i = shadowOf(act).getNextStartedActivity()) {
				System.out.println("screen started: " + i);
			}
			System.out.println("engine: country=" + Native.country + " deviceUID=" + Native.deviceUID + " googleName="
					+ Native.googleName + " bind=" + Native.bindUid + "/" + Native.bindName);
		} finally {
			server.stop();
		}
	}
}
