// Stand-in for Google Play services: Milestone (a quest has exactly one). Not the real library.
package com.google.android.gms.games.quest;

public final class Milestone {
	public static final int STATE_NOT_COMPLETED = 2;
	public static final int STATE_COMPLETED_NOT_CLAIMED = 3;
	public static final int STATE_CLAIMED = 4;

	final String milestoneId;
	final String eventId;
	final long targetProgress;
	final byte[] rewardData;
	/**
	 * No public progress getters here, unlike the library's getCurrentProgress and
	 * getTargetProgress.
	 */
	long currentProgress = 0;
	int state = STATE_NOT_COMPLETED;

	Milestone(String milestoneId, String eventId, long targetProgress, byte[] rewardData) {
		this.milestoneId = milestoneId;
		this.eventId = eventId;
		this.targetProgress = targetProgress;
		this.rewardData = rewardData;
	}

	public String getMilestoneId() {
		return milestoneId;
	}

	public int getState() {
		return state;
	}

	public byte[] getCompletionRewardData() {
		return rewardData;
	}
}
