package com.calvinix.mediaplayer.model;

/**
 * A playback event posted on the EventBus: the device changed, the play queue changed, or an item
 * started playing.
 */
public class Event {

	public enum Type {
		DEVICE_CHANGED,
		PLAY_ITEM_UPDATED,
		ITEM_PLAYED
	}

	private final Type type;

	public Event(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
