// Stand-in for Google Play services: Quests. Not the real library.
package com.google.android.gms.games.quest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.standin.StandInDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Quests are defined with defineQuest and start accepted. A quest counts its event's increments
 * made after it was defined; when they reach the goal it completes and the registered
 * QuestUpdateListeners are called at once. Selectors match quest states (3 accepted,
 * 4 completed) and SELECT_COMPLETED_UNCLAIMED (completed, milestone not claimed).
 */
public final class Quests {
	public static final int SELECT_COMPLETED_UNCLAIMED = 101;

	public interface LoadQuestsResult extends Result {
		QuestBuffer getQuests();
	}

	public interface ClaimMilestoneResult extends Result {
		Quest getQuest();
	}

	/** Defines a quest on the device (for runs and tests). Its milestone id is questId + "-milestone". */
	public static void defineQuest(Context context, String questId, String name, String eventId, int goal, byte[] rewardData) {
		Milestone milestone = new Milestone(questId + "-milestone", eventId, goal, rewardData);
		StandInDevice.of(context).quests.add(new Quest(questId, name, milestone));
	}

	/** Stand-in internal: called by Events.increment. */
	public static void eventIncremented(StandInDevice device, String eventId, int amount) {
		for (Quest quest : new ArrayList<Quest>(device.quests)) {
			Milestone m = quest.milestone;
			if (quest.state != Quest.STATE_ACCEPTED || !m.eventId.equals(eventId)) {
				continue;
			}
			m.currentProgress += amount;
			if (m.currentProgress >= m.targetProgress) {
				quest.state = Quest.STATE_COMPLETED;
				m.state = Milestone.STATE_COMPLETED_NOT_CLAIMED;
				for (QuestUpdateListener l : new ArrayList<QuestUpdateListener>(device.questListeners)) {
					l.onQuestCompleted(quest);
				}
			}
		}
	}

	public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
		StandInDevice.of(client.getContext()).questListeners.add(listener);
	}

	/** Action SHOW_QUESTS; extras "selectors" (int[]) and "quests" (Bundle quest id -> int state) of the selected quests. */
	public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
		Bundle quests = new Bundle();
		for (Quest quest : select(StandInDevice.of(client.getContext()), questSelectors)) {
			quests.putInt(quest.questId, quest.state);
		}
		Intent intent = new Intent("com.google.android.gms.games.SHOW_QUESTS");
		intent.putExtra("selectors", questSelectors);
		intent.putExtra("quests", quests);
		return intent;
	}

	/** The selected quests in the order they were defined. */
	public PendingResult<LoadQuestsResult> load(GoogleApiClient client, int[] questSelectors, int sortOrder, boolean forceReload) {
		// sortOrder and forceReload are ignored; the library sorts by the given order.
		final QuestBuffer buffer = new QuestBuffer(select(StandInDevice.of(client.getContext()), questSelectors));
		return new PendingResult<LoadQuestsResult>(new LoadQuestsResult() {
			@Override
			public Status getStatus() {
				return Status.SUCCESS;
			}

			@Override
			public QuestBuffer getQuests() {
				return buffer;
			}
		});
	}

	/** Claims the completed quest's milestone; fails if it is unknown, not completed or already claimed. */
	public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient client, String questId, String milestoneId) {
		Quest found = null;
		for (Quest quest : StandInDevice.of(client.getContext()).quests) {
			if (quest.questId.equals(questId)) {
				found = quest;
			}
		}
		final Status status;
		if (found != null && found.milestone.milestoneId.equals(milestoneId)
				&& found.milestone.state == Milestone.STATE_COMPLETED_NOT_CLAIMED) {
			found.milestone.state = Milestone.STATE_CLAIMED;
			status = Status.SUCCESS;
		} else {
			status = new Status(1, "milestone not claimable: " + questId + "/" + milestoneId);
		}
		final Quest quest = found;
		return new PendingResult<ClaimMilestoneResult>(new ClaimMilestoneResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public Quest getQuest() {
				return quest;
			}
		});
	}

	private static List<Quest> select(StandInDevice device, int[] questSelectors) {
		List<Quest> list = new ArrayList<Quest>();
		for (Quest quest : device.quests) {
			for (int selector : questSelectors) {
				if (selector == quest.state || (selector == SELECT_COMPLETED_UNCLAIMED
						&& quest.milestone.state == Milestone.STATE_COMPLETED_NOT_CLAIMED)) {
					list.add(quest);
					break;
				}
			}
		}
		return list;
	}
}
