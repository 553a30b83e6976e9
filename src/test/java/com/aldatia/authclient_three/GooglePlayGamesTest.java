/*
 * Tests the Google Play Games features of NPPlayGameSDK as EmpireActivity reaches them: sign-in at
 * start, falling back to a guest on cancel, achievement and leaderboard screens, quests completed
 * by events, saved games, opening the Play Games app, and replaying an event sent with no
 * listener. launchToGoogleSignIn installs the store package, launches the game, wraps the listener
 * to record every code and extra bundle, and returns the sign-in screen started for a result.
 * signIn answers that screen with RESULT_OK and waits for code 1. forget empties both records
 * between phases of a test.
 */
package com.aldatia.authclient_three;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.aldatia.auth.util.NPUserData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.standin.StandInDevice;
import com.mellaren.of.jni.Jni;
import com.mellaren.of.kings.inner.EmpireActivity;
import com.mellaren.of.kings.inner.GameTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.ext.Native;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Google Play Games through the publisher's SDK, as the game reaches it. */
public class GooglePlayGamesTest extends GameTestCase {
	/**
	 * Installed only in the video test, to show that goToPlayVideo starts nothing without it.
	 */
	private static final String PLAY_GAMES = "com.google.android.play.games";

	/**
	 * codes and extras are filled together, one entry per event, so index i of each belongs to the
	 * same event. extrasOf depends on this.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private final List<Bundle> extras = new ArrayList<Bundle>();
	private NPPlayGameSDK sdk;
	private EmpireActivity act;

	/** Launches with the Play Store present and records the listener codes the game gets; returns the sign-in screen. */
	private IntentForResult launchToGoogleSignIn() {
		installPackage("com.android.vending");
		act = launch().get();
		sdk = NPPlayGameSDK.getInstance();
		final NPPlayGameSDK.onNPServiceListener game = sdk.mListener;
		sdk.mListener = (n, c, m, b) -> {
			codes.add(c);
			extras.add(b);
			game.event(n, c, m, b);
		};
		// peek waits for the start without consuming it; the next line then takes it off the
		// queue.
		until(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
		return shadowOf(act).getNextStartedActivityForResult();
	}

	private void signIn() {
		IntentForResult signIn = launchToGoogleSignIn();
		shadowOf(act).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
		until(() -> codes.contains(1));
	}

	private void forget() {
		codes.clear();
		extras.clear();
	}

	/**
	 * Returns the bundle of the first event with this code. For a code never seen, indexOf gives
	 * -1 and get throws IndexOutOfBoundsException.
	 */
	private Bundle extrasOf(int code) {
		return extras.get(codes.indexOf(code));
	}

	@Test
	public void googleSignInAtStartSignsInByOpenId() {
		IntentForResult signIn = launchToGoogleSignIn();
		assertEquals(ConnectionResult.ACTION_SIGN_IN, signIn.intent.getAction());
		// 9001 is the request code the SDK uses for the sign-in screen.
		assertEquals(9001, signIn.requestCode);

		shadowOf(act).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
		// Code 10 comes first and carries the player's display name. Code 1 follows once the
		// server sign-in by open ID has finished.
		assertEquals(Integer.valueOf(10), codes.get(0));
		assertEquals(StandInDevice.PLAYER_DISPLAY_NAME,
				extrasOf(10).getString(NPPlayGameKeys.DISPLAYNAME.toString()));
		until(() -> codes.contains(1));
		assertEquals(NPPlayGameKeys.GOOGLE.toString(), LocalData.getAuthPosition(act, true));
		assertEquals(StandInDevice.PLAYER_ID, LocalData.getOpenID(act, true));

		// Platform login after sign-in hands the game UID and the Google display name to Native.
		Jni.doPlatformLogin();
		String uid = extrasOf(1).getString(NPPlayGameKeys.NPGameUid.toString());
		assertEquals(LocalData.getNPGameUid(act, true), uid);
		assertEquals(uid, Native.deviceUID);
		assertEquals(StandInDevice.PLAYER_DISPLAY_NAME, Native.googleName);
	}

	@Test
	public void cancelledGoogleSignInFallsBackToGuest() {
		IntentForResult signIn = launchToGoogleSignIn();
		// A cancelled screen returns no data, hence null.
		shadowOf(act).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		until(() -> codes.contains(1));
		// Cancelling yields only the guest sign-in's code 1, with no code 10. The toast shows the
		// new guest account.
		assertEquals(Arrays.asList(1), codes);
		assertEquals(NPPlayGameKeys.ALDATIA.toString(), LocalData.getAuthPosition(act, true));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("guest"));
		assertEquals(LocalData.getAccount(act, true), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void achievementAndLeaderboardScreensShowProgressOnlyWhenSignedIn() {
		signIn();
		sdk.unlockAccomplishments("ach_first");
		sdk.incrementAccomplishments("ach_steps", 2);
		// Increments add up: 2 + 3 gives 5 steps on ach_steps.
		sdk.incrementAccomplishments("ach_steps", 3);
		sdk.submitScoreToLeaderboards("lb_power", 700);
		// The leaderboard keeps the higher score: 700 then 500 leaves 700.
		sdk.submitScoreToLeaderboards("lb_power", 500);

		sdk.showAchievements();
		IntentForResult screen = shadowOf(act).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen.intent.getAction());
		assertArrayEquals(new String[] {"ach_first"}, screen.intent.getStringArrayExtra("unlocked"));
		assertEquals(5, screen.intent.getBundleExtra("steps").getInt("ach_steps"));
		sdk.showLeaderboards();
		screen = shadowOf(act).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", screen.intent.getAction());
		assertEquals(700L, screen.intent.getBundleExtra("scores").getLong("lb_power"));
		// Code 2 never appears while the player is signed in.
		assertFalse(codes.contains(2));

		forget();
		// cancelBinding while signed in reports code 0 and leaves the SDK signed out.
		sdk.cancelBinding();
		assertEquals(Arrays.asList(0), codes);
		assertFalse(sdk.isSignedIn());
		forget();
		// Signed out, these four calls start no screen and yield exactly two code-2 events.
		sdk.gamesSignOut(); // not connected: nothing to sign out
		sdk.cancelBinding();
		sdk.showAchievements();
		sdk.showLeaderboards();
		assertNull(shadowOf(act).getNextStartedActivityForResult());
		assertEquals(Arrays.asList(2, 2), codes);
	}

	@Test
	public void eventsCompleteAQuestAndItsRewardIsClaimed() {
		signIn();
		// Quest q1 completes after 3 increments of event e1 and rewards the bytes of "gold".
		Quests.defineQuest(act, "q1", "Quest", "e1", 3, "gold".getBytes());
		sdk.showQuests();
		IntentForResult screen = shadowOf(act).getNextStartedActivityForResult();
		// The quest screen uses request code 1000.
		assertEquals(1000, screen.requestCode);
		assertEquals("com.google.android.gms.games.SHOW_QUESTS", screen.intent.getAction());
		assertTrue(screen.intent.getBundleExtra("quests").containsKey("q1"));

		forget();
		sdk.incrementEvents("e1", 2);
		// Two of the three steps report nothing.
		assertTrue(codes.isEmpty());
		sdk.incrementEvents("e1", 1);
		// The third step reports code 3 with the quest's name, then code 4 with the claimed reward
		// decoded as text.
		assertEquals(Arrays.asList(3, 4), codes);
		assertEquals("Quest", extrasOf(3).getString(NPPlayGameKeys.QUESTNAME.toString()));
		assertEquals("gold", extrasOf(4).getString(NPPlayGameKeys.REWARD.toString()));
	}

	@Test
	public void savedGameKeepsThePlayersGameUid() throws Exception {
		signIn();
		sdk.save();
		String uid = extrasOf(1).getString(NPPlayGameKeys.NPGameUid.toString());
		// save writes the player's game UID as the contents of the snapshot named NPGameSave.
		assertEquals(uid, new String(StandInDevice.of(act).snapshots.get("NPGameSave").getSnapshotContents().readFully()));

		sdk.select();
		IntentForResult picker = shadowOf(act).getNextStartedActivityForResult();
		// The saved-game picker uses request code 9002 and lists NPGameSave. Feeding its result
		// back must not throw.
		assertEquals(9002, picker.requestCode);
		assertArrayEquals(new String[] {"NPGameSave"}, picker.intent.getStringArrayExtra("snapshots"));
		sdk.onActivityResult(9002, Activity.RESULT_OK,
				new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA, "NPGameSave"));
	}

	@Test
	public void playVideoOpensThePlayGamesAppOnlyWhenInstalled() {
		act = launch().get();
		sdk = NPPlayGameSDK.getInstance();
		sdk.goToPlayVideo();
		assertNull(shadowOf(act).getNextStartedActivity());

		installPackage(PLAY_GAMES);
		ComponentName main = new ComponentName(PLAY_GAMES, PLAY_GAMES + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The package needs a MAIN/LAUNCHER activity before its launch intent resolves; only then
		// does goToPlayVideo start it.
		shadowOf(act.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(act.getPackageManager()).addIntentFilterForActivity(main, launcher);
		sdk.goToPlayVideo();
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(main, started.getComponent());
	}

	@Test
	public void signOutSentBeforeTheListenerIsSetIsReplayed() {
		signIn();
		sdk.mListener = null;
		// With no listener set, the sign-out code 0 is kept in NPUserData.ListenerCode.
		sdk.gamesSignOut();
		assertEquals(0, NPUserData.ListenerCode);

		forget();
		sdk.setPlayGameServiceListener((n, c, m, b) -> codes.add(c));
		// Setting a listener replays the kept code 0 to it at once.
		assertEquals(Arrays.asList(0), codes);
	}
}
