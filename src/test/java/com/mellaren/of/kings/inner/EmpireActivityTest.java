/*
 * Tests EmpireActivity through the static Jni entry points the engine calls and through the SDK's
 * listener, then reads what reached the engine from Native's static fields. sdkSends reaches the
 * listener by reflection and calls it with an event code and bundle, so tests can play SDK events
 * in any order: sign-in (1), bind info (24), Google profile (10), relogin (25) and -25, which
 * finishes the activity. Most tests start from signedIn(), which waits for the automatic guest
 * sign-in.
 */
package com.mellaren.of.kings.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameKeys;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplaygb.AldaTiaGBillingV3;
import com.aldatia.niceplaytoollist.NPToolWebView;
import com.mellaren.of.jni.Jni;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.ext.Native;
import org.hcg.IF.IF;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The game shell: the start, each Jni job as the engine calls it, and what the SDK and results tell the engine. */
public class EmpireActivityTest extends GameTestCase {

	/** Launches the game and waits until the SDK has signed the guest in. */
	private static EmpireActivity signedIn() {
		EmpireActivity act = launch().get();
		// A saved account marks the guest sign-in as finished.
		until(() -> !LocalData.getAccount(act, true).isEmpty());
		return act;
	}

	/** The SDK's listener (the game's), called as the SDK calls it. */
	private static void sdkSends(int code, Bundle b) throws Exception {
		// The listener field is private, so it is opened with setAccessible before reading.
		Field f = NPPlayGameSDK.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((NPPlayGameSDK.onNPServiceListener) f.get(NPPlayGameSDK.getInstance())).event("AldaTiaLogin", code, "", b);
	}

	private static Bundle bind(boolean bound, String uid) {
		Bundle b = new Bundle();
		// Keys come from NPPlayGameKeys' toString, the names the game reads from the SDK's bundle.
		b.putBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString(), bound);
		b.putString(NPPlayGameKeys.NPGameUid.toString(), uid);
		return b;
	}

	private static Bundle google(String name) {
		Bundle b = new Bundle();
		b.putString(NPPlayGameKeys.DISPLAYNAME.toString(), name);
		return b;
	}

	@Test
	public void startTellsEngineRegistersPushSetsUpPaymentAndSignsGuestIn() {
		EmpireActivity act = launch().get();
		// The engine receives the device's default locale country.
		assertEquals(Locale.getDefault().getCountry(), Native.country);
		assertNotNull(act.getPayment().m_helper);
		assertSame(act, IF.getInstance());
		// The push registration id is stored in the AldaTiaGCM preferences once registration
		// completes.
		until(() -> act.getSharedPreferences("AldaTiaGCM", Context.MODE_PRIVATE).getString("registration_id", null) != null);
		until(() -> LocalData.getAccount(act, true).startsWith("guest"));
		// The automatic guest sign-in created exactly one server account.
		assertEquals(1, server.accountCount());
		assertFalse(LocalData.getNPGameUid(act, true).isEmpty());
	}

	@Test
	public void doPlatformLoginSendsGameUidAfterSignIn() {
		EmpireActivity act = signedIn();
		// Nothing reaches the engine until it asks; after signing in the answer is immediate.
		assertEquals("", Native.deviceUID);
		Jni.doPlatformLogin();
		assertEquals(LocalData.getNPGameUid(act, true), Native.deviceUID);
	}

	@Test
	public void doPlatformLoginBeforeSignInSendsGameUidWhenSignInArrives() {
		EmpireActivity act = launch().get();
		Jni.doPlatformLogin();
		// Asked before the sign-in, the engine gets nothing yet and receives the UID when the
		// sign-in arrives.
		assertEquals("", Native.deviceUID);
		until(() -> !"".equals(Native.deviceUID));
		assertEquals(LocalData.getNPGameUid(act, true), Native.deviceUID);
	}

	@Test
	public void googleNameAndBindInfoReachEngineOnlyWhenKnownAndBound() throws Exception {
		signedIn();
		Jni.doPlatformLogin();
		// Bound bind info is held back while the Google name is unknown and sent with that name
		// once event 10 arrives.
		sdkSends(24, bind(true, "500077"));
		assertNull("Google name not known yet", Native.bindUid);
		sdkSends(10, google("Stand-in Player"));
		assertEquals("Stand-in Player", Native.googleName);
		assertEquals("500077", Native.bindUid);
		assertEquals("Stand-in Player", Native.bindName);
		// Unbound bind info replaces nothing, so the earlier bind UID stays.
		sdkSends(24, bind(false, "500078"));
		sdkSends(10, google("Other Player"));
		assertEquals("Other Player", Native.googleName);
		assertEquals("not bound: no new bind info", "500077", Native.bindUid);
	}

	@Test
	public void loginPlatformOpensSwitchAndBindDialog() {
		EmpireActivity act = signedIn();
		Jni.loginPlatform();
		List<String> texts = texts(ShadowDialog.getLatestDialog());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(str(act, "bind_switch_dialog_title"),
				str(act, "bind_switch_dialog_description"), "Switch account", "Bind account")));
	}

	@Test
	public void changeNPSDKLanguageSetsSdkLocaleAndFallsBackToEnglish() {
		EmpireActivity act = signedIn();
		// Codes 1, 2 and 3 map to zh-TW, zh-CN and ko-KR; 0 and the unknown 7 fall back to en-US.
		int[] codes = { 1, 2, 3, 0, 7 };
		String[] tags = { "zh-TW", "zh-CN", "ko-KR", "en-US", "en-US" };
		for (int i = 0; i < codes.length; i++) {
			Jni.changeNPSDKLanguage(codes[i]);
			assertEquals("code " + codes[i], tags[i], act.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
		}
	}

	@Test
	public void migrateOpensTransferDialogAndTokenCarriesUserIdAndLevel() throws Exception {
		EmpireActivity act = signedIn();
		// User id and level are later found in the role info the server stores under the issued
		// token.
		Jni.migrate("u42", "17");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d).containsAll(Arrays.asList(str(act, "transfer_dialog_title"), str(act, "transfer_dialog_description"))));
		click(d, "Move out");
		click(d, "Get token");
		until(() -> !LocalData.getLocalToken(act, true).isEmpty());
		String token = LocalData.getLocalToken(act, true);
		// The token is shown in the dialog once issued.
		until(() -> texts(d).contains(token));
		JSONObject role = new JSONObject(server.gameRoleInfo(token));
		assertEquals("u42", role.getString("userID"));
		assertEquals("17", role.getString("userLevel"));
		click(d, str(act, "dialog_close"));
	}

	@Test
	public void showCustomerServiceOpensSupportPageForSignedInPlayer() {
		EmpireActivity act = signedIn();
		Jni.showCustomerService("3", "role7", "1");
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(NPToolWebView.class.getName(), web.getComponent().getClassName());
		// The address carries the NP UID, and the language argument "1" becomes slang=zh-TW.
		assertEquals("http://support-desk.example/Contact/Index?Appid=YOUR_APP_ID&UID=" + LocalData.getNPUid(act, true)
				+ "&Serverid=3&Role=role7&slang=zh-TW", web.getStringExtra("url"));
		// The language argument is parsed as a number, so "tw" throws and no page is started.
		assertThrows(NumberFormatException.class, () -> Jni.showCustomerService("3", "role7", "tw"));
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void payAldaTiaNewbieStartsBillingForResult() {
		EmpireActivity act = signedIn();
		Jni.doPlatformLogin();
		// Taken before the call so the order's time part can be bounded below.
		long before = System.currentTimeMillis();
		Jni.payAldaTiaNewbie("gem_pack_1", "item9", "g77");
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(AldaTiaGBillingV3.GBilling_REQUEST, started.requestCode);
		assertEquals(AldaTiaGBillingV3.class.getName(), started.intent.getComponent().getClassName());
		Bundle x = started.intent.getExtras();
		assertEquals("YOUR_BASE64_ENCODED_PUBLIC_KEY", x.getString(AldaTiaGBillingV3.base64EncodedPublicKey));
		assertEquals("gem_pack_1", x.getString(AldaTiaGBillingV3.ItemID));
		assertEquals(LocalData.getNPGameUid(act, true), x.getString(AldaTiaGBillingV3.User_ID_9s));
		assertEquals("YOUR_APP_ID", x.getString(AldaTiaGBillingV3.APPID));
		assertEquals("1", x.getString(AldaTiaGBillingV3.Server));
		assertEquals("g77", x.getString(AldaTiaGBillingV3.Role));
		String order = x.getString(AldaTiaGBillingV3.Order);
		// The order is role, server "1", item code and a millisecond time joined by underscores,
		// for example "g77_1_item9_" followed by the time.
		assertTrue(order, order.matches("g77_1_item9_\\d+"));
		long millis = Long.parseLong(order.substring("g77_1_item9_".length()));
		assertTrue(order, millis >= before && millis <= System.currentTimeMillis());
	}

	@Test
	public void sdkSignInEventsReachEngine() throws Exception {
		EmpireActivity act = signedIn();
		Jni.doPlatformLogin();
		sdkSends(1, bind(false, "500042"));
		assertEquals("500042", Native.deviceUID);
		sdkSends(25, bind(false, "500043"));
		assertEquals("500043", Native.reloginUID);
		// An unknown code is ignored; -25 finishes the activity.
		sdkSends(12345, null);
		assertFalse(act.isFinishing());
		sdkSends(-25, null);
		assertTrue(act.isFinishing());
	}

	@Test
	public void activityResultsReachEngineAndSdk() {
		EmpireActivity act = signedIn();
		Jni.doPlatformLogin();
		String uid = Native.deviceUID;
		// Cleared so each result below shows whether the UID was sent again.
		Native.deviceUID = "";
		// OK with no data sends nothing; CANCELED resends the UID with the loading view hidden; OK
		// with an intent resends it and shows the loading view.
		act.onActivityResult(EmpireActivity.REQUSET, Activity.RESULT_OK, null);
		assertEquals("no data: nothing sent", "", Native.deviceUID);
		act.onActivityResult(EmpireActivity.REQUSET, Activity.RESULT_CANCELED, null);
		assertEquals(uid, Native.deviceUID);
		assertFalse(Native.loadingVisible);
		Native.deviceUID = "";
		act.onActivityResult(EmpireActivity.REQUSET, Activity.RESULT_OK, new Intent());
		assertTrue(Native.loadingVisible);
		assertEquals(uid, Native.deviceUID);
		// 9001 goes to the SDK: a cancelled Google sign-in falls back to a new guest login
		String guest = LocalData.getAccount(act, true);
		// Request 9001 goes to the SDK: a cancelled Google sign-in makes a second guest account
		// and sends its game UID to the engine.
		act.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		until(() -> !guest.equals(LocalData.getAccount(act, true)));
		assertEquals(2, server.accountCount());
		assertEquals(LocalData.getNPGameUid(act, true), Native.deviceUID);
	}
}
