/*
 * Drives a purchase end to end under Robolectric: the engine's Jni call starts the billing
 * activity for a result, the test builds that activity from the started intent, answers the
 * store's purchase screen, and reads the code and extras the billing activity finishes with. The
 * server inherited from GameTestCase records verified trade ids and can be told to fail trade
 * creation, fail a number of receipts, or stay unreachable. The helpers depend on each other's
 * fields and must run in order: a launched game, then pay, then answerStore, then finished.
 */
package com.aldatia.niceplaygb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.aldatia.niceplaygb.util.IabHelper;
import com.google.android.gms.common.ConnectionResult;
import com.mellaren.of.jni.Jni;
import com.mellaren.of.kings.inner.EmpireActivity;
import com.mellaren.of.kings.inner.GameTestCase;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.ext.Native;
import org.hcg.IF.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A purchase the way the engine starts it: Jni.payAldaTiaNewbie, the billing screen, its result back to the game. */
public class BillingTest extends GameTestCase {
	/**
	 * Set by signInWithGoogle or by a test's own launch; pay starts billing from this activity.
	 */
	private EmpireActivity game;
	/**
	 * Kept so a test can hand the billing result back to the game under the same intent the game
	 * started.
	 */
	private Intent payIntent;
	/**
	 * Built by pay; answerStore and finished read its shadow.
	 */
	private Activity billing;

	/** First launch with the Play Store: the Google sign-in answered OK binds the OpenID account to GooglePlay. */
	private void signInWithGoogle() {
		// Installed before the launch so that the launch starts the Google sign-in screen awaited
		// below.
		installPackage("com.android.vending");
		game = launch().get();
		Intent signIn = startedFor(game, 9001);
		assertEquals(ConnectionResult.ACTION_SIGN_IN, signIn.getAction());
		// An OK answer with an empty intent goes to the game's onActivityResult as the real
		// sign-in screen's answer would.
		shadowOf(game).receiveResult(signIn, Activity.RESULT_OK, new Intent());
		engineLogin();
	}

	private void engineLogin() {
		// The UID may arrive later than this call, so the helper polls until Native.deviceUID is
		// no longer empty.
		Jni.doPlatformLogin();
		until(() -> !"".equals(Native.deviceUID));
	}

	/** The engine's call; the screen it starts for result 101 is built with the started intent. */
	private void pay() {
		// The order the billing screen receives is built from these values; with server "1" it
		// becomes "u42_1_item3_" followed by a millisecond time.
		Jni.payAldaTiaNewbie("gem_pack", "item3", "u42");
		payIntent = startedFor(game, AldaTiaGBillingV3.GBilling_REQUEST);
		assertEquals(AldaTiaGBillingV3.class.getName(), payIntent.getComponent().getClassName());
		// setup() runs create, start and resume, so the billing screen starts its flow right away.
		billing = Robolectric.buildActivity(AldaTiaGBillingV3.class, payIntent).setup().get();
	}

	/** The store's purchase screen (request 10001) is started; any answer, the helper's switch decides paid or not. */
	private void answerStore() {
		Intent store = startedFor(billing, 10001);
		assertEquals(IabHelper.ACTION_PURCHASE, store.getAction());
		assertEquals("gem_pack", store.getStringExtra(IabHelper.EXTRA_SKU));
		// Null data; whether this counts as paid is decided by IabHelper.setPaysForTesting, which
		// is off in the unpaid test and on in the paid ones.
		shadowOf(billing).receiveResult(store, Activity.RESULT_OK, null);
	}

	/** The screen started for that request code (Robolectric keeps one list, newest first, for all activities). */
	private static Intent startedFor(Activity from, int requestCode) {
		// A one-element array lets the lambda store the match, since a captured local must be
		// effectively final.
		Intent[] found = {null};
		until(() -> {
			// Each call removes the newest entry, so starts made for other request codes are
			// dropped while searching.
			IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
			if (next != null && next.requestCode == requestCode) found[0] = next.intent;
			return found[0] != null;
		});
		return found[0];
	}

	private Bundle finished(int code, String message) {
		// The result is only read once the activity is finishing, since it is set before finish.
		until(billing::isFinishing);
		Bundle r = shadowOf(billing).getResultIntent().getExtras();
		// The activity's result code and its "code" extra must agree; the message is compared
		// exactly.
		assertEquals(code, shadowOf(billing).getResultCode());
		assertEquals(code, r.getInt("code"));
		assertEquals(message, r.getString("message"));
		return r;
	}

	@Test
	public void refusedBeforeAnyTrade() {
		game = launch().get();
		SharedPreferences data = game.getSharedPreferences("DATA", Context.MODE_PRIVATE);
		// The NPGAMEUID key in DATA marks the finished guest sign-in.
		until(() -> data.contains("NPGAMEUID")); // guest signed in; the engine has no device UID yet
		pay();
		// No Play Store package: the screen refuses at once with -10.
		finished(-10, "Google Play App Not Installed");

		installPackage("com.android.vending");
		pay(); // User_ID is the engine's device UID, still ""
		// With the store present but an empty User_ID the check on the inserted values fails,
		// still with -10.
		finished(-10, "Insert value wrong");

		engineLogin();
		pay();
		// The UID is now set, but no Google sign-in happened in this test, so the answer is -11.
		finished(-11, "Google Play Not Logined");
		// None of the three refusals reached receipt verification.
		assertTrue(server.verifiedTradeIds().isEmpty());
	}

	@Test
	public void tradeNotCreatedShowsMessageThenAnswersMinus2() {
		signInWithGoogle();
		// Makes the server refuse the trade id the billing screen asks for before the store is
		// opened.
		server.setTradeCreationFails(true);
		pay();
		// The failure is shown in a dialog first; the screen stays open until the player confirms.
		until(() -> ShadowDialog.getLatestDialog() instanceof NPGBCustomDialogV3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.text_content)).getText().toString();
		assertTrue(text, text.startsWith("create trade id from server failed"));
		assertFalse(billing.isFinishing());

		// Confirming finishes the screen with -2 and the dialog's text as its message.
		dialog.findViewById(R.id.btn_confirm).performClick();
		finished(-2, text);
	}

	@Test
	public void unpaidPurchaseFailsAndGameTakesTheResult() {
		signInWithGoogle();
		String uid = Native.deviceUID;
		pay();
		answerStore();
		finished(-1, "Error purchasing: IabResult: Purchase not paid.");
		assertTrue(server.verifiedTradeIds().isEmpty());

		// Hands the billing result back to the game as the platform would; the game must stay
		// open, hide the loading view and leave the engine's UID as it was.
		shadowOf(game).receiveResult(payIntent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		assertFalse(game.isFinishing());
		assertFalse(Native.loadingVisible);
		assertEquals(uid, Native.deviceUID);
	}

	@Test
	public void paidPurchaseIsConsumedVerifiedAndAnswered() throws Exception {
		// From here the helper treats the store's answer as paid.
		IabHelper.setPaysForTesting(true);
		signInWithGoogle();
		pay();
		answerStore();
		Bundle r = finished(1, "ok");
		String trade = r.getString(AldaTiaGBillingV3.Tradeid);
		assertTrue(trade, server.verifiedTradeIds().contains(trade));
		// The purchase was consumed, so a fresh inventory query holds no purchase for the sku.
		new IabHelper(game, "k").queryInventoryAsync((res, inv) -> assertNull(inv.getPurchase("gem_pack")));

		// The Data bundle echoes the request the engine made, including the order built from role,
		// server and item code.
		Bundle data = r.getBundle("Data");
		assertEquals("gem_pack", data.getString(AldaTiaGBillingV3.ItemID));
		assertEquals(Native.deviceUID, data.getString(AldaTiaGBillingV3.User_ID_9s));
		assertEquals("u42", data.getString(AldaTiaGBillingV3.Role));
		assertEquals("1", data.getString(AldaTiaGBillingV3.Server));
		assertTrue(data.getString(AldaTiaGBillingV3.Order).startsWith("u42_1_item3_"));
	}

	@Test
	public void receiptThatFailsAtFirstIsVerifiedOnRetry() {
		IabHelper.setPaysForTesting(true);
		signInWithGoogle();
		// The first two receipt posts fail; the result is still 1 "ok", so the screen retried
		// until the third one was verified.
		server.failNextReceipts(2);
		pay();
		answerStore();
		String trade = finished(1, "ok").getString(AldaTiaGBillingV3.Tradeid);
		assertTrue(server.verifiedTradeIds().contains(trade));
	}

	@Test
	public void unverifiedReceiptIsKeptAndSentAtNextStart() {
		// AsyncTasks on threads the test can stop: the resend loop then ends as it does when the game is closed.
		AtomicBoolean closed = new AtomicBoolean();
		AtomicInteger running = new AtomicInteger();
		// Each AsyncTask runs on its own thread and is counted while running; once closed is set,
		// new tasks are dropped, as they are when the game process is gone.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			if (closed.get()) return;
			running.incrementAndGet();
			new Thread(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			}).start();
		});
		IabHelper.setPaysForTesting(true);
		signInWithGoogle();
		// With the receipt server unreachable the screen still answers 1 and keeps the receipt in
		// the GoogleBilling preferences under niceplaykeyjson.
		server.setReceiptUnreachable(true);
		pay();
		answerStore();
		String trade = finished(1, "resending recepit in background").getString(AldaTiaGBillingV3.Tradeid);
		SharedPreferences queue = game.getSharedPreferences("GoogleBilling", Context.MODE_PRIVATE);
		until(() -> queue.getString("niceplaykeyjson", "").contains(trade));

		closed.set(true); // the game is closed while the server can't be reached
		// Waits for every started task thread to end, then drains the main looper so posted
		// callbacks run before the checks.
		until(() -> running.get() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.verifiedTradeIds().isEmpty());
		assertTrue(queue.getString("niceplaykeyjson", "").contains(trade));

		closed.set(false);
		server.setReceiptUnreachable(false);
		// A new launch resends the queued receipt; the test waits until it is verified and the
		// queue is emptied.
		launch();
		until(() -> server.verifiedTradeIds().contains(trade) && queue.getString("niceplaykeyjson", "").isEmpty());
	}
}
