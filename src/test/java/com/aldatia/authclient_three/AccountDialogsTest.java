/*
 * Robolectric tests of two account dialogs: the bind/switch dialog opened by Jni.loginPlatform and
 * the transfer dialog opened by Jni.migrate. Each scenario starts with launchGame, which wipes the
 * "DATA" preferences, adds or removes the Play Store package and launches EmpireActivity. It then
 * wraps the SDK listener so every event code is recorded in codes, and signs in. Tests press
 * dialog buttons by their string resources, wait with until for dialog texts or listener codes,
 * and check LocalData, the Native fields and the server.
 */
package com.aldatia.authclient_three;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldatia.standin.StandInServer;
import com.google.android.gms.standin.StandInDevice;
import com.mellaren.of.jni.Jni;
import com.mellaren.of.kings.inner.EmpireActivity;
import com.mellaren.of.kings.inner.GameTestCase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.cocos2dx.ext.Native;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The bind/switch dialog (Jni.loginPlatform) and the account transfer dialog (Jni.migrate). */
public class AccountDialogsTest extends GameTestCase {
	/**
	 * With this package present, sign-in goes through the Google sign-in screen; without it, the
	 * game signs in as a guest.
	 */
	private static final String PLAY_STORE = "com.android.vending";
	/**
	 * Event codes seen by the wrapped listener, in arrival order. launchGame does not clear this
	 * list, so codes from an earlier launch in the same test stay unless the test clears it.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	/**
	 * Replaced by every launchGame call, so after a relaunch they point at the newest activity.
	 */
	private ActivityController<EmpireActivity> ctl;
	private EmpireActivity act;

	@Test
	public void bindGuestToGoogleThenAlreadyBound() {
		String guestUid = launchGame(false);
		// The package is added only after the guest sign-in, so the game started as a guest but
		// the bind flow can still reach Google sign-in.
		installPackage(PLAY_STORE);
		Dialog d = accountDialog(str(act, "bind_switch_dialog_button2"));
		assertTrue(texts(d).contains(str(act, "bind_dialog_prompt1")));
		click(d, "OK");
		// Answering the sign-in screen with RESULT_OK completes the Google sign-in that the bind
		// flow started.
		shadowOf(act).receiveResult(signInScreen(), Activity.RESULT_OK, new Intent());
		// The bind checks run only after listener code 24 has arrived.
		until(() -> codes.contains(24));
		assertTrue(texts(d).contains(str(act, "bind_dialog_prompt3")));
		assertEquals(guestUid, Native.bindUid);
		assertEquals(StandInDevice.PLAYER_DISPLAY_NAME, Native.bindName);
		assertEquals("GOOGLE", LocalData.getAuthPosition(act, true));

		// a new guest on this device tries to bind the same Google account
		launchGame(false);
		installPackage(PLAY_STORE);
		Dialog d2 = accountDialog(str(act, "bind_switch_dialog_button2"));
		click(d2, "OK");
		// No sign-in result is delivered here; the dialog must show prompt2, and the auth position
		// must stay on the guest (ALDATIA).
		until(() -> texts(d2).contains(str(act, "bind_dialog_prompt2")));
		assertEquals("ALDATIA", LocalData.getAuthPosition(act, true));
	}

	@Test
	public void switchGuestToGoogleAccountThenSwitchRefused() throws Exception {
		String guestUid = launchGame(false);
		installPackage(PLAY_STORE);
		Dialog d = accountDialog(str(act, "bind_switch_dialog_button1"));
		assertTrue(texts(d).contains(str(act, "switch_dialog_prompt1")));
		click(d, str(act, "bind_switch_dialog_button3"));
		shadowOf(act).receiveResult(signInScreen(), Activity.RESULT_OK, new Intent());
		// Code 25 marks the finished switch. After it, the stored game UID must be a new one that
		// matches Native.reloginUID.
		until(() -> codes.contains(25));
		String googleUid = LocalData.getNPGameUid(act, true);
		assertNotEquals(guestUid, googleUid);
		assertEquals(googleUid, Native.reloginUID);
		assertEquals("GOOGLE", LocalData.getAuthPosition(act, true));
		assertFalse(d.isShowing());
		// back in the foreground, the game signs the switched-to account in again
		codes.clear();
		// Driving the activity through pause, stop, restart and resume brings the game back to the
		// foreground.
		ctl.pause().stop().restart().resume();
		// The wait accepts -26 as well as 1, so a failed re-sign-in ends the wait at once and the
		// assertion below prints the codes.
		until(() -> codes.contains(1) || codes.contains(-26));
		assertTrue("codes after coming back: " + codes, codes.contains(1));
		assertEquals(googleUid, Native.deviceUID);

		// the Google account's game account is closed; a new guest tries to switch to it
		closeGoogleAccount();
		launchGame(false);
		installPackage(PLAY_STORE);
		Dialog d2 = accountDialog(str(act, "bind_switch_dialog_button1"));
		click(d2, str(act, "bind_switch_dialog_button3"));
		// The server's error code is shown in parentheses after the prompt text, here -108 for the
		// closed account.
		until(() -> texts(d2).contains(str(act, "switch_dialog_prompt2") + "(-108)"));
		click(d2, "OK");
		// After OK, the game must have reported -25 and be finishing its activity.
		assertTrue(codes.contains(-25));
		assertTrue(act.isFinishing());
	}

	@Test
	public void transferTokenShownCountingDownThenExpired() throws Exception {
		launchGame(false);
		Dialog d = transferDialog("u42", "7", str(act, "transfer_dialog_button1"));
		click(d, str(act, "transfer_dialog_button4"));
		// The token is stored only after the server answers, so the test waits for it to be
		// non-empty.
		until(() -> !LocalData.getLocalToken(act, true).isEmpty());
		String token = LocalData.getLocalToken(act, true);
		assertTrue(texts(d).contains(str(act, "transfer_dialog_prompt4")));
		assertTrue(texts(d).contains(token));
		// The server must hold the role passed to Jni.migrate, here userID u42 at level 7, under
		// the shown token.
		JSONObject role = new JSONObject(server.gameRoleInfo(token));
		assertEquals("u42", role.getString("userID"));
		assertEquals("7", role.getString("userLevel"));
		// The dialog must move on to a text starting with prompt13 while the token is still valid.
		until(() -> texts(d).stream().anyMatch(t -> t.startsWith(str(act, "transfer_dialog_prompt13"))));

		// the game comes back after the token's 3 minutes
		LocalData.saveCurrentTimeAndToken(act, String.valueOf(System.currentTimeMillis() - 181000), token);
		codes.clear();
		ctl.pause().stop().restart().resume();
		until(() -> codes.contains(1));
		assertTrue(texts(d).contains(str(act, "transfer_dialog_prompt5")));
		// An expired token is wiped to an empty string, not just hidden.
		assertEquals("", LocalData.getLocalToken(act, true));
	}

	@Test
	public void transferMovesAccountToSecondDevice() throws Exception {
		String token = tokenFromA();
		String uidA = LocalData.getNPGameUid(act, true);
		// launchGame(true) clears device A's data and signs in through Google, giving device B a
		// game UID of its own.
		launchGame(true);
		assertNotEquals(uidA, LocalData.getNPGameUid(act, true));
		Dialog d = moveIn(token);
		// Before moving in, the dialog shows the role carried by the token, u42 at level 7, not
		// B's own u9 at level 1.
		until(() -> texts(d).contains(str(act, "transfer_dialog_prompt7_1") + "u42" + str(act, "transfer_dialog_prompt7_2") + "7"));
		click(d, str(act, "transfer_dialog_button6"));
		until(() -> texts(d).contains(str(act, "transfer_dialog_prompt11")));
		click(d, "OK");
		// Code 35 reports the completed transfer. After it, device B holds A's game UID and the
		// Google auth position.
		assertTrue(codes.contains(35));
		assertEquals(uidA, LocalData.getNPGameUid(act, true));
		assertEquals("GOOGLE", LocalData.getAuthPosition(act, true));
	}

	@Test
	public void transferRefusesExpiredAndUnknownTokens() throws Exception {
		String token = tokenFromA();
		launchGame(true);
		// The server's tokens are aged so that A's token is refused as expired (prompt9).
		server.ageTokens(200);
		Dialog d = moveIn(token);
		until(() -> texts(d).contains(str(act, "transfer_dialog_prompt9")));
		// Back returns to the token entry, where the field can be filled again.
		click(d, "Back");
		// A token the server never issued must be refused with prompt10 instead of prompt9.
		tokenField(d.getWindow().getDecorView()).setText("NOSUCH42");
		click(d, str(act, "transfer_dialog_button6"));
		until(() -> texts(d).contains(str(act, "transfer_dialog_prompt10")));
	}

	/** Launches the game on a device with its sign-in data cleared, with or without the Play Store; returns the game UID. */
	private String launchGame(boolean playStore) {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the activity launched next finds no stored account and
		// signs in from scratch.
		app.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().clear().commit();
		if (playStore) {
			installPackage(PLAY_STORE);
		} else {
			shadowOf(app.getPackageManager()).removePackage(PLAY_STORE);
		}
		ctl = launch();
		act = ctl.get();
		NPPlayGameSDK sdk = NPPlayGameSDK.getInstance();
		// The recording wrapper forwards every event to the game's own listener, so the game
		// behaves as it would unwrapped. The second lambda argument is the event code.
		final NPPlayGameSDK.onNPServiceListener game = sdk.mListener;
		sdk.mListener = (n, c, m, b) -> {
			codes.add(c);
			game.event(n, c, m, b);
		};
		Jni.doPlatformLogin();
		if (playStore) {
			// With the store present, sign-in stops at the Google sign-in screen until a result is
			// delivered here.
			shadowOf(act).receiveResult(signInScreen(), Activity.RESULT_OK, new Intent());
		}
		// A non-empty stored game UID marks a finished sign-in, guest or Google.
		until(() -> !LocalData.getNPGameUid(act, true).isEmpty());
		return LocalData.getNPGameUid(act, true);
	}

	private Intent signInScreen() {
		// A one-element array lets the lambda store the intent it found, because a lambda can only
		// capture effectively final locals.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call sees a later start,
		// and the loop waits until one appears.
		until(() -> (started[0] = shadowOf(act).getNextStartedActivity()) != null);
		assertEquals("com.google.android.gms.games.SIGN_IN", started[0].getAction());
		return started[0];
	}

	/** Jni.loginPlatform's dialog, after pressing the given button. */
	private Dialog accountDialog(String button) {
		Jni.loginPlatform();
		// Jni.loginPlatform must show its dialog before returning, or this picks up an older
		// dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		click(d, button);
		return d;
	}

	private Dialog transferDialog(String userID, String level, String button) {
		Jni.migrate(userID, level);
		Dialog d = ShadowDialog.getLatestDialog();
		click(d, button);
		return d;
	}

	/** Device A: a guest gets a transfer token for role u42 level 7 and closes the dialog. */
	private String tokenFromA() {
		launchGame(false);
		Dialog d = transferDialog("u42", "7", str(act, "transfer_dialog_button1"));
		click(d, str(act, "transfer_dialog_button4"));
		until(() -> !LocalData.getLocalToken(act, true).isEmpty());
		click(d, "Close");
		return LocalData.getLocalToken(act, true);
	}

	private Dialog moveIn(String token) {
		Dialog d = transferDialog("u9", "1", str(act, "transfer_dialog_button2"));
		tokenField(d.getWindow().getDecorView()).setText(token);
		click(d, str(act, "transfer_dialog_button6"));
		return d;
	}

	/**
	 * A depth-first search returning the first EditText under v, or null if there is none. The
	 * transfer dialog's first EditText is taken to be the token field.
	 */
	private static EditText tokenField(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = tokenField(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	/** Closes the Google account's game account on the server (Cancel, as an account deletion does). */
	private static void closeGoogleAccount() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.authservice.example/api/MemberV3/Cancel").openConnection();
		c.setDoOutput(true);
		// The sign is the MD5 of APP_KEY + APP_ID + APP_KEY.
		String sign = AuthHttpClient.MD5(StandInServer.APP_KEY + StandInServer.APP_ID + StandInServer.APP_KEY);
		// Writing to the output stream of a connection with doOutput set sends a POST with this
		// form body.
		c.getOutputStream().write(("AppID=" + StandInServer.APP_ID + "&OpenIDChannel=GooglePlay&OpenID="
				+ StandInDevice.PLAYER_ID + "&sign=" + sign).getBytes("UTF-8"));
		// Only the first line of the reply is read, and it must carry Status "1".
		assertTrue(new Scanner(c.getInputStream()).nextLine().contains("\"Status\":\"1\""));
	}
}
