package com.mellaren.of.kings.inner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.auth.util.NPUserData;
import com.aldatia.niceplaygb.util.IabHelper;
import com.aldatia.standin.StandInServer;
import com.parse.ParseReset;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.ext.Native;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the stand-in servers for each test, launches the game as the home screen does, reads what is on screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
	/**
	 * Per test; subclasses use it for its hooks, such as maintenance or receipt failures.
	 */
	protected StandInServer server;

	@Before
	public void startServer() {
		server = StandInServer.start();
	}

	/** Robolectric keeps static fields between tests: put back what the last test's run left. */
	@After
	public void resetStatics() throws Exception {
		// Stopped first, so that a reflection failure in the lines below still leaves the server
		// closed and the proxy properties cleared.
		server.stop();
		ParseReset.reset();
		// The singleton field is not accessible, so it is cleared by reflection; the next test
		// then cannot see the previous test's object.
		Field instance = NPPlayGameSDK.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		NPPlayGameSDK.currentDialog = 0;
		NPPlayGameSDK.mSignInClicked = false;
		NPPlayGameSDK.isInitPlayGameServices = false;
		AuthHttpClient.isNetWorking = false;
		NPUserData.ListenerState = "";
		NPUserData.ListenerCode = 0;
		NPUserData.ListenerMessage = "";
		NPUserData.ListenerBundle = null;
		Native.country = null;
		Native.parseRegisterId = null;
		// Put back to the empty string, not null, because waiting code compares deviceUID against
		// "".
		Native.deviceUID = "";
		Native.googleName = null;
		Native.bindUid = null;
		Native.bindName = null;
		Native.reloginUID = null;
		Native.loadingVisible = false;
		IabHelper.setPaysForTesting(false);
	}

	public static ActivityController<EmpireActivity> launch() {
		// ACTION_MAIN with CATEGORY_LAUNCHER is the intent the home screen sends when the app icon
		// is tapped.
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	public static ActivityController<EmpireActivity> launch(Intent intent) {
		// setup() takes the activity through create, start and resume; the controller is returned
		// so callers can get() it or drive later lifecycle steps.
		return Robolectric.buildActivity(EmpireActivity.class, intent).setup();
	}

	public static void installPackage(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		// Registers the name with Robolectric's shadow package manager, so the app's
		// PackageManager queries find the package as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Runs the main looper until the condition holds (work on other threads posts back to it). */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idle runs everything already queued on the main looper, including callbacks that
			// background threads have posted since the last pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition met on the last pass before the deadline
			// still counts; fail throws AssertionError.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static List<String> texts(Dialog dialog) {
		List<String> out = new ArrayList<String>();
		collect(dialog.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Because the recursion stops at a hidden view, nothing under a GONE or INVISIBLE parent
		// is collected either.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews, so their labels are collected too, in depth-first order; empty
		// texts are skipped.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Clicks the button whose label is the given text: the label's clickable ancestor, or the button under it. */
	public static void click(Dialog dialog, String label) {
		View v = find(dialog.getWindow().getDecorView(), label);
		if (v == null) {
			fail("no \"" + label + "\" in " + texts(dialog));
		}
		// When the matched label has no listener, its first sibling that has one is taken, for
		// example a button laid out next to a separate text label.
		ViewGroup parent = (ViewGroup) v.getParent();
		for (int i = 0; !v.hasOnClickListeners() && i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i).hasOnClickListeners()) {
				v = parent.getChildAt(i);
			}
		}
		// Otherwise the code climbs the ancestors until it reaches one that handles clicks.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/**
	 * Returns the first visible TextView, depth-first, whose whole text equals the label, or null.
	 */
	private static View find(View v, String label) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String str(Activity act, String name) {
		// The name is resolved at run time; getIdentifier gives 0 for an unknown name, and
		// getString(0) then throws Resources.NotFoundException.
		return act.getString(act.getResources().getIdentifier(name, "string", act.getPackageName()));
	}
}
