// Stand-in for Google Play services: Event. Not the real library.
package com.google.android.gms.games.event;

public final class Event {
	private final String eventId;
	private final long value;

	Event(String eventId, long value) {
		this.eventId = eventId;
		this.value = value;
	}

	public String getEventId() {
		return eventId;
	}

	/** The stand-in knows events only by id, so the name is the id. */
	public String getName() {
		return eventId;
	}

	public long getValue() {
		return value;
	}
}
