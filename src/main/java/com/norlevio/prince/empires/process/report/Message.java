package com.norlevio.prince.empires.process.report;

import java.io.Serializable;

/**
 * A message from one empire to another, shown to the player when toId is the player's id. It
 * stands in the sender's report of the turn it is sent, and in the addressee's of the next turn.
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
