package com.norlevio.prince.empires.process.report;

import java.io.Serializable;

/**
 * A message from one empire to another, shown to the player when toId is the player's id.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int fromId;
	private final int toId;
	private final String text;

	public Message(int fromId, int toId, String text) {
		this.fromId = fromId;
		this.toId = toId;
		this.text = text;
	}

	public int getFromId() {
		return fromId;
	}

	public int getToId() {
		return toId;
	}

	public String getText() {
		return text;
	}
}
