/*
 * Robolectric tests of the sign-in SDK's start flows on EmpireActivity against the test server.
 * They cover guest first run and return, the maintenance dialog and its size, QA login from the
 * launch URI, a wrong password, two requests at once, no network, refreshToken and
 * deactiveAccount. Tests wait with until on LocalData, Native fields, toasts and dialogs. They
 * count the server's accounts to tell a new sign-up from a sign-in to an existing account.
 */
package com.aldatia.authclient_three;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellaren.of.jni.Jni;
import com.mellaren.of.kings.inner.EmpireActivity;
import com.mellaren.of.kings.inner.GameTestCase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.ext.Native;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The sign-in SDK's start flows: maintenance, guest, QA login, failures, refreshToken and deactiveAccount. */
public class SignInTest extends GameTestCase {

	@Test
	public void guestFirstRunSavesTheAccountEncryptedAndReturningRunSignsInToIt() {
		ActivityController<EmpireActivity> c = launch();
		EmpireActivity act = c.get();
		Jni.doPlatformLogin();
		// deviceUID turns non-empty once the guest sign-in reaches the game.
		until(() -> !"".equals(Native.deviceUID));
		String account = LocalData.getAccount(act, true);
		assertTrue(account, account.startsWith("guest"));
		assertEquals(account, ShadowToast.getTextOfLatestToast());
		// The raw NPACCOUNT preference differs from the account LocalData returns, so the account
		// is stored encrypted.
		assertNotEquals(account, act.getSharedPreferences("DATA", Context.MODE_PRIVATE).getString("NPACCOUNT", ""));
		assertTrue(LocalData.isGuestLoginLocalDateExist(act));
		assertEquals("", LocalData.getOpenID(act, true));
		// The first run's guest is the only account and gets UID 500001.
		assertEquals("500001", Native.deviceUID);

		c.pause().stop().destroy();
		// Resetting deviceUID makes the wait below see the returning run's sign-in, not the old
		// value.
		Native.deviceUID = "";
		act = launch().get();
		Jni.doPlatformLogin();
		until(() -> !"".equals(Native.deviceUID));
		assertEquals("500001", Native.deviceUID);
		// The returning run signs in to the saved guest, so the server still holds one account.
		assertEquals(1, server.accountCount());
		assertEquals(account, LocalData.getAccount(act, true));

		// Clearing removes both the guest and the open-ID login data.
		LocalData.clearAuthLocalData(act);
		assertFalse(LocalData.isGuestLoginLocalDateExist(act));
		assertFalse(LocalData.isOpenIDLoginLocalDateExist(act));
	}

	@Test
	public void maintenanceDialogShowsTheAnnouncementAndItsButtonGoesOnToLogin() {
		// An empty title and "null" content make the dialog fall back to the default title and
		// "system error".
		server.setMaintenance("", "null");
		ActivityController<EmpireActivity> c = launch();
		Dialog first = shown(null);
		assertTrue(first instanceof MaintainDialog);
		assertEquals(asList(str(c.get(), "maintain_dialog_title"), "system error", "OK"), texts(first));
		// No account is created while maintenance is on.
		assertEquals(0, server.accountCount());

		c.pause().stop().destroy();
		server.setMaintenance("Server update", "Back at 10:00");
		EmpireActivity act = launch().get();
		// Passing the first dialog makes the wait skip it and return the new launch's dialog.
		Dialog d = shown(first);
		assertEquals(asList("Server update", "Back at 10:00", "OK"), texts(d));

		// Maintenance is lifted before OK, so the button moves on to login and creates the one
		// guest account.
		server.setMaintenance(null, null);
		click(d, "OK");
		until(() -> LocalData.isGuestLoginLocalDateExist(act));
		assertFalse(d.isShowing());
		assertEquals(1, server.accountCount());
		assertEquals(LocalData.getAccount(act, true), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void maintenanceBoardKeepsThreeToTwoInsideTheScreenInBothOrientations() {
		server.setMaintenance("Server update", "Back at 10:00");
		Dialog last = null;
		for (String orientation : new String[] { "port", "land" }) {
			// "+port" or "+land" changes only the orientation of the current device configuration.
			RuntimeEnvironment.setQualifiers("+" + orientation);
			ActivityController<EmpireActivity> c = launch();
			// Each pass waits for a dialog other than the previous pass's.
			last = shown(last);
			WindowManager.LayoutParams p = last.getWindow().getAttributes();
			DisplayMetrics screen = new DisplayMetrics();
			c.get().getWindowManager().getDefaultDisplay().getMetrics(screen);
			String size = orientation + ": " + p.width + "x" + p.height + " on " + screen.widthPixels + "x" + screen.heightPixels;
			assertTrue(size, p.width > 0 && p.width <= screen.widthPixels);
			assertTrue(size, p.height > 0 && p.height <= screen.heightPixels);
			// The board is wider than tall only in landscape.
			assertEquals(size, "land".equals(orientation), p.width > p.height);
			int longSide = Math.max(p.width, p.height);
			int shortSide = Math.min(p.width, p.height);
			// Checks long:short = 3:2 within 3 pixels, as |2*long - 3*short| <= 3. For example,
			// 900x600 gives 1800 = 1800.
			assertEquals(size, longSide * 2, shortSide * 3, 3);
			c.pause().stop().destroy();
		}
	}

	@Test
	public void qaLoginFromTheLaunchIntentSignsInToTheGivenAccount() {
		// A query of "_" or "qa" holds no usable account and password, so each launch ends with
		// the QALogin failure toast.
		for (String query : new String[] { "_", "qa" }) {
			ShadowToast.reset();
			ActivityController<EmpireActivity> c = launch(qa(query));
			until(() -> "QALogin登入失敗".equals(ShadowToast.getTextOfLatestToast()));
			c.pause().stop().destroy();
		}
		// Failed QA logins create no account.
		assertEquals(0, server.accountCount());

		// a data URI without a query signs in as any start does
		ActivityController<EmpireActivity> c = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://qa")));
		EmpireActivity first = c.get();
		until(() -> LocalData.isGuestLoginLocalDateExist(first));
		String account = LocalData.getAccount(first, true);
		String password = LocalData.getPassword(first, true);
		c.pause().stop().destroy();
		// With the stored data wiped, the next launch can only get the account from the QA query.
		first.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().clear().commit();
		ShadowToast.reset();

		// The query carries the account and password joined by "_".
		EmpireActivity act = launch(qa(account + "_" + password)).get();
		until(() -> account.equals(LocalData.getAccount(act, true)));
		assertEquals(account, ShadowToast.getTextOfLatestToast());
		// QA login reuses the existing account, so the count stays at 1.
		assertEquals(1, server.accountCount());
	}

	@Test
	public void wrongPasswordShowsTheLoginFailureDialogWithItsCode() {
		ActivityController<EmpireActivity> c = launch();
		EmpireActivity first = c.get();
		until(() -> LocalData.isGuestLoginLocalDateExist(first));
		// Every stored field is kept except the password, which becomes "wrong", so the next
		// launch's login is refused.
		LocalData.saveNPAuthData(first, "", NPPlayGameKeys.ALDATIA.toString(), LocalData.getNPUid(first, true),
				LocalData.getNPGameUid(first, true), LocalData.getAccount(first, true), "wrong", "");
		c.pause().stop().destroy();

		EmpireActivity act = launch().get();
		Dialog d = shown(null);
		// The refusal code -110 is shown in parentheses after the failure text.
		assertTrue(texts(d).containsAll(asList(str(act, "login_fail_title"), str(act, "login_fail") + "(-110)")));
		click(d, "OK");
		assertFalse(d.isShowing());

		// Refreshing retries the login with the same bad password, so the dialog opens again.
		NPPlayGameSDK.getInstance().refreshToken(); // fails again: the dialog shows again
		until(d::isShowing);
	}

	@Test
	public void twoRequestsSentAtOnceEachKeepTheirOwnCommand() {
		EmpireActivity act = launch().get();
		// The start-up login must be done, with no request in flight, so only the two requests
		// below report back.
		until(() -> LocalData.isGuestLoginLocalDateExist(act) && !AuthHttpClient.isNetWorking);
		List<Integer> types = new ArrayList<Integer>();
		AuthHttpClient client = new AuthHttpClient(act);
		client.setAuthHttpListener((code, m, data, type) -> types.add(type));
		client.setSwitchBindingHttpListener((code, m, data, type) -> types.add(type));
		// Two requests are sent back to back.
		client.authHttpConnection(act, AuthCommandType.GuestLogin, "", "", LocalData.getAccount(act, true),
				LocalData.getPassword(act, true), "", "", "", "");
		client.authHttpConnection(act, AuthCommandType.QueryOpenID, "p1", "GooglePlay", "", "", "", "", "", "");
		until(() -> types.size() == 2);
		// Each reply must come back tagged with its own command type; order is not checked.
		assertTrue(types.toString(), types.containsAll(asList(AuthCommandType.GuestLogin.getIntValue(),
				AuthCommandType.QueryOpenID.getIntValue())));
	}

	@Test
	public void noNetworkShowsTheNetworkDialogWhoseOkRetries() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both wifi and mobile report disconnected.
		setNetwork(cm, false);
		EmpireActivity act = launch().get();
		Dialog d = shown(null);
		assertTrue(texts(d).containsAll(asList(str(act, "warning"), str(act, "network_error"))));
		assertEquals(0, server.accountCount());

		setNetwork(cm, true);
		// With the wifi info removed entirely, the retry must work on mobile alone.
		shadowOf(cm).setNetworkInfo(TYPE_WIFI, null); // a device without wifi
		click(d, "OK");
		// Advancing the main looper by one second lets the delayed retry run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the retry waits a second
		until(() -> LocalData.isGuestLoginLocalDateExist(act));
		assertFalse(d.isShowing());
		// The retry signs in and creates the guest account.
		assertEquals(1, server.accountCount());
	}

	@Test
	public void refreshTokenSignsInAgainAndDeactiveAccountCancelsTheAccount() {
		EmpireActivity act = launch().get();
		NPPlayGameSDK sdk = NPPlayGameSDK.getInstance();
		List<Integer> codes = new ArrayList<Integer>();
		List<String> tokens = new ArrayList<String>();
		final NPPlayGameSDK.onNPServiceListener game = sdk.mListener;
		sdk.mListener = (n, code, m, b) -> {
			codes.add(code);
			// Only events that carry a bundle add a token.
			if (b != null) {
				tokens.add(b.getString(NPPlayGameKeys.TOKEN.toString()));
			}
			game.event(n, code, m, b);
		};
		// Waits for the start-up sign-in's code before refreshing.
		until(() -> codes.size() == 1 && !AuthHttpClient.isNetWorking);
		String account = LocalData.getAccount(act, true);

		sdk.refreshToken();
		until(() -> codes.size() == 2 && !AuthHttpClient.isNetWorking);
		assertEquals(asList(1, 1), codes);
		// A refresh signs in again as the same account but gets a new token, and no new server
		// account appears.
		assertNotEquals(tokens.get(0), tokens.get(1));
		assertEquals(account, LocalData.getAccount(act, true));
		assertEquals(1, server.accountCount());

		// authAnswers is counted before deactivation, so a larger count shows the deactivation
		// reply was handled.
		int answers = authAnswers();
		sdk.deactiveAccount();
		until(() -> authAnswers() > answers && !AuthHttpClient.isNetWorking);
		sdk.refreshToken();
		Dialog d = shown(null);
		// After deactivation, refreshing fails with -108, shows the failure dialog and sends the
		// listener no new code.
		assertTrue(texts(d).contains(str(act, "login_fail") + "(-108)"));
		assertEquals(asList(1, 1), codes);
	}

	private static Intent qa(String query) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("app://qa?" + query));
	}

	/** Waits for a dialog other than the given one to be showing. */
	private static Dialog shown(Dialog old) {
		// Compares with old by identity, and also requires the dialog to be showing.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != old
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Answers from the auth server handled on the main thread so far. */
	private static int authAnswers() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NPhttpLog")) {
			// Each handled answer logs one line starting with "code : " under tag NPhttpLog.
			if (item.msg.startsWith("code : ")) {
				n++;
			}
		}
		return n;
	}

	/**
	 * MaintainDialog's label lies over a sibling image button (a touch on it reaches that button), so
	 * GameTestCase.click, which looks for a clickable ancestor, can't press it.
	 */

	private static void setNetwork(ConnectivityManager cm, boolean up) {
		// Sets the same state on wifi and mobile: subtype 0, available, and connected or
		// disconnected.
		for (int type : new int[] { TYPE_WIFI, TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
	}
}
