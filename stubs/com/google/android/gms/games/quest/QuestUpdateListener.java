// Stand-in for Google Play services: QuestUpdateListener. Not the real library.
package com.google.android.gms.games.quest;

public interface QuestUpdateListener {
	void onQuestCompleted(Quest quest);
}
