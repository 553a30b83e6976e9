// Stand-in for Google Play services: EventBuffer. Not the real library.
package com.google.android.gms.games.event;

import java.util.List;

public final class EventBuffer {
	private final List<Event> events;

	EventBuffer(List<Event> events) {
		this.events = events;
	}

	public int getCount() {
		return events.size();
	}

	public Event get(int position) {
		return events.get(position);
	}

	public void close() {
	}
}
