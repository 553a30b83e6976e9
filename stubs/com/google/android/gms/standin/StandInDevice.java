// Stand-in for Google Play services: the device state shared by the stand-in classes. Not the real library.
package com.google.android.gms.standin;

import android.content.Context;

import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.snapshot.Snapshot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The one Google account of the device and its games data, kept in memory.
 * A new state is made whenever a different Application asks (each Robolectric test has its own).
 */
public final class StandInDevice {
	public static final String PLAYER_ID = "110000000000000000042";
	public static final String PLAYER_DISPLAY_NAME = "Stand-in Player";
	public static final String PLAYER_ICON_URL = "https://players.example/110000000000000000042/icon.png";

	private static StandInDevice current;

	public final Context app;
	public boolean signedIn = false;
	// set when the sign-in screen was started; the next connect() signs the account in
	public boolean signInScreenStarted = false;
	public int sessions = 0;
	public long lastPlayedMillis = 0;
	public long previousPlayedMillis = 0;
	public final Map<String, Integer> achievementSteps = new LinkedHashMap<String, Integer>();
	public final Set<String> unlockedAchievements = new TreeSet<String>();
	public final Map<String, Long> bestScores = new LinkedHashMap<String, Long>();
	public final Map<String, Long> eventCounts = new LinkedHashMap<String, Long>();
	public final List<Quest> quests = new ArrayList<Quest>();
	public final Set<QuestUpdateListener> questListeners = new LinkedHashSet<QuestUpdateListener>();
	public final Map<String, Snapshot> snapshots = new LinkedHashMap<String, Snapshot>();

	private StandInDevice(Context app) {
		this.app = app;
	}

	public static synchronized StandInDevice of(Context context) {
		Context app = context.getApplicationContext();
		if (current == null || current.app != app) {
			current = new StandInDevice(app);
		}
		return current;
	}
}
