package com.norlevio.prince.empires.process.report;

import java.io.Serializable;

/**
 * A message from one empire to another, shown to the player when toId is the player's id. A
 * message sent during a turn is delivered in the next turn's report as well.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int fromId;
	private final int toId;
	private final String text;
	private final int turn;

	public Message(int fromId, int toId, String text, int turn) {
		this.fromId = fromId;
		this.toId = toId;
		this.text = text;
		this.turn = turn;
	}

	public int getTurn() {
		return turn;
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
