// Stand-in for Google Play services: Events. Not the real library.
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.standin.StandInDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Events {

	public interface LoadEventsResult extends Result {
		EventBuffer getEvents();
	}

	/** Adds to the event's count and advances the quests that follow this event. */
	public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
		StandInDevice device = StandInDevice.of(client.getContext());
		Long old = device.eventCounts.get(eventId);
		device.eventCounts.put(eventId, (old == null ? 0 : old) + incrementAmount);
		Quests.eventIncremented(device, eventId, incrementAmount);
	}

	/** Every event incremented so far, in first-increment order. */
	public PendingResult<LoadEventsResult> load(GoogleApiClient client, boolean forceReload) {
		List<Event> list = new ArrayList<Event>();
		for (Map.Entry<String, Long> e : StandInDevice.of(client.getContext()).eventCounts.entrySet()) {
			list.add(new Event(e.getKey(), e.getValue()));
		}
		final EventBuffer buffer = new EventBuffer(list);
		return new PendingResult<LoadEventsResult>(new LoadEventsResult() {
			@Override
			public Status getStatus() {
				return Status.SUCCESS;
			}

			@Override
			public EventBuffer getEvents() {
				return buffer;
			}
		});
	}
}
