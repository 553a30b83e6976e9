// Stand-in for Google Play services: Achievements. Not the real library.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.standin.StandInDevice;

import java.util.Map;

public final class Achievements {
	public void unlock(GoogleApiClient client, String id) {
		StandInDevice.of(client.getContext()).unlockedAchievements.add(id);
	}

	/**
	 * Steps here add without limit and never unlock the achievement, unlike the library, which
	 * unlocks it once the total is reached.
	 */
	public void increment(GoogleApiClient client, String id, int numSteps) {
		Map<String, Integer> steps = StandInDevice.of(client.getContext()).achievementSteps;
		Integer old = steps.get(id);
		steps.put(id, (old == null ? 0 : old) + numSteps);
	}

	/** Action SHOW_ACHIEVEMENTS; extras "unlocked" (String[] ids, sorted) and "steps" (Bundle id -> int steps). */
	public Intent getAchievementsIntent(GoogleApiClient client) {
		StandInDevice device = StandInDevice.of(client.getContext());
		Bundle steps = new Bundle();
		for (Map.Entry<String, Integer> e : device.achievementSteps.entrySet()) {
			steps.putInt(e.getKey(), e.getValue());
		}
		Intent intent = new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		intent.putExtra("unlocked", device.unlockedAchievements.toArray(new String[0]));
		intent.putExtra("steps", steps);
		return intent;
	}
}
