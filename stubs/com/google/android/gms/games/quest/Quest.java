// Stand-in for Google Play services: Quest. Not the real library.
package com.google.android.gms.games.quest;

/** A live view of a quest of the device state. */
public final class Quest {
	public static final int STATE_ACCEPTED = 3;
	public static final int STATE_COMPLETED = 4;

	final String questId;
	final String name;
	final Milestone milestone;
	/**
	 * Starts accepted, skipping the library's open state.
	 */
	int state = STATE_ACCEPTED;

	Quest(String questId, String name, Milestone milestone) {
		this.questId = questId;
		this.name = name;
		this.milestone = milestone;
	}

	public String getQuestId() {
		return questId;
	}

	public String getName() {
		return name;
	}

	public int getState() {
		return state;
	}

	public Milestone getCurrentMilestone() {
		return milestone;
	}
}
