/*
 * Exercises NPToolList and NPToolListService on a launched game: the rating dialog's texts per
 * country, where each of its buttons leads, and the floating help button that the SDK's
 * setToolList starts as a service. Each dialog answer is collected in codes through the callback
 * passed to CallRateDialog, so tests check the sequence of answers. answers() registers a resolver
 * so that an ACTION_VIEW intent for a given address has an activity to open it.
 */
package com.aldatia.niceplaytoollist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplaytoollist.NPToolList.CustomDialogCode;
import com.mellaren.of.kings.inner.EmpireActivity;
import com.mellaren.of.kings.inner.GameTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The rating dialog, support page and floating help button, called by the game on its activity. */
public class ToolListTest extends GameTestCase {
	/**
	 * Support address prefix; the query appends Appid, UID, Serverid and Role in that order.
	 */
	private static final String SUPPORT = "http://support-desk.example/Contact/Index?";
	/**
	 * JUnit builds a new test instance for each test, so the list starts empty in every test.
	 */
	private final List<CustomDialogCode> codes = new ArrayList<>();

	private Dialog rate(EmpireActivity act, String country) {
		// App id "app1", server "7" and role "r9" reappear in the support address; if no dialog is
		// shown the previous latest dialog is returned.
		NPToolList.CallRateDialog(act, "app1", "7", "r9", country, codes::add);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Without this registration the package manager finds no activity for the address.
	 */
	private static void answers(String uri) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "some.app";
		info.activityInfo.name = "some.app.ViewActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
	}

	@Test
	public void rateDialogShowsTheCountrysTexts() {
		EmpireActivity act = launch().get();
		// The close label is read from resources and is the first text of the dialog.
		String close = str(act, "dialog_close");
		assertEquals(Arrays.asList(close, "喜歡我們的遊戲嗎？\n請您幫助我們給予評價。\n如果您有遇到任何問題，\n我們也很樂意協助。",
				"喜歡", "我遇到問題"), texts(rate(act, "Taiwan")));
		assertEquals(Arrays.asList(close, "Do you like our App? If so, help us by giving a rating.\n"
				+ "If you are experiencing problems, we would love to help too.", "Love it", "I have a problem"),
				texts(rate(act, "America")));
	}

	@Test
	public void otherCountryShowsNoDialog() {
		EmpireActivity act = launch().get();
		Dialog before = ShadowDialog.getLatestDialog();
		// An unsupported country shows nothing, so the latest dialog is still the earlier one.
		assertSame(before, rate(act, "Japan"));
	}

	@Test
	public void loveItOpensStoreElseWebPageElseSaysNoBrowser() {
		EmpireActivity act = launch().get();
		String id = act.getPackageName();
		click(rate(act, "America"), "Love it");
		// No address resolves: nothing is started and a toast is shown instead.
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals("The browser is not installed", ShadowToast.getTextOfLatestToast());

		// Only the web address resolves, so the store's web page is opened.
		answers("https://play.google.com/store/apps/details?id=" + id);
		click(rate(act, "America"), "Love it");
		assertEquals("https://play.google.com/store/apps/details?id=" + id,
				shadowOf(act).getNextStartedActivity().getDataString());

		// Both addresses now resolve and the market address is chosen first.
		answers("market://details?id=" + id);
		Dialog d = rate(act, "America");
		click(d, "Love it");
		assertEquals("market://details?id=" + id, shadowOf(act).getNextStartedActivity().getDataString());
		assertFalse(d.isShowing());
		// Every Love it click reports Rating, including the one that could open nothing.
		assertEquals(Arrays.asList(CustomDialogCode.Rating, CustomDialogCode.Rating, CustomDialogCode.Rating), codes);
	}

	@Test
	public void problemOpensSupportPageAndCloseCancels() {
		EmpireActivity act = launch().get();
		// The saved user UID becomes the UID parameter of the support address.
		LocalData.saveUserUid("4242", act);
		Dialog d = rate(act, "America");
		click(d, "I have a problem");
		Intent page = shadowOf(act).getNextStartedActivity();
		assertEquals(NPToolWebView.class.getName(), page.getComponent().getClassName());
		String url = SUPPORT + "Appid=app1&UID=4242&Serverid=7&Role=r9";
		assertEquals(url, page.getStringExtra("url"));
		assertFalse(d.isShowing());
		NPToolWebView web = Robolectric.buildActivity(NPToolWebView.class, page).setup().get();
		// The WebView is the first child of NPToolWebView's content view, and it loads the url
		// extra.
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());

		// Close starts nothing and reports Cancel after the earlier Help.
		click(rate(act, "America"), str(act, "dialog_close"));
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals(Arrays.asList(CustomDialogCode.Help, CustomDialogCode.Cancel), codes);
	}

	/** Started through the SDK's setToolList; after a real guest sign-in the support address carries its NPGameUID. */
	@Test
	public void floatingHelpButtonOpensSupportPageWithSignedInUid() {
		EmpireActivity act = launch().get();
		// Waits for the guest sign-in so that the service intent carries a game UID.
		until(() -> !LocalData.getNPGameUid(act, true).isEmpty());
		String uid = LocalData.getNPGameUid(act, true);
		Application app = RuntimeEnvironment.getApplication();
		// Server "7", role "r9", DefaultY 120 and Country 2 appear in the service intent below.
		NPPlayGameSDK.getInstance().setToolList("7", "r9", 120, 2, 0);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(NPToolListService.class.getName(), start.getComponent().getClassName());
		assertEquals(Arrays.asList("YOUR_APP_ID", "YOUR_APP_KEY", "7", "r9", uid, 120, 2), Arrays.asList(start.getStringExtra("appid"),
				start.getStringExtra("apikey"), start.getStringExtra("serverid"), start.getStringExtra("roleid"),
				start.getStringExtra("uid"), start.getIntExtra("DefaultY", 0), start.getIntExtra("Country", 0)));

		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// Snapshot of the views already shown, so the difference after starting the service is the
		// help button alone.
		List<View> shown = new ArrayList<>(wm.getViews());
		ServiceController<NPToolListService> service =
				Robolectric.buildService(NPToolListService.class, start).create().startCommand(0, 1);
		List<View> added = new ArrayList<>(wm.getViews());
		added.removeAll(shown);
		assertEquals(1, added.size());
		// The button's window position y is the DefaultY passed to setToolList.
		assertEquals(120, ((WindowManager.LayoutParams) added.get(0).getLayoutParams()).y);
		added.get(0).performClick();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(NPToolWebView.class.getName(), page.getComponent().getClassName());
		assertEquals(SUPPORT + "Appid=YOUR_APP_ID&UID=" + uid + "&Serverid=7&Role=r9", page.getStringExtra("url"));

		// StopMenu stops the service; destroying it then takes the button off the window manager.
		NPToolList.StopMenu(act);
		assertEquals(NPToolListService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertFalse(wm.getViews().contains(added.get(0)));
	}
}
