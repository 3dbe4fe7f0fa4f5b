package com.norlevio.prince.empires.process.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One empire's report of the turn just processed (Empire.getReport()). turn is the turn the
 * report belongs to. The lists are live, never null, and filled in place by the turn process.
 * oldRankingValue is the empire's power ranking score from the previous turn.
 */
public class TurnReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int turn;
	private int oldRankingValue;
	private final ReportUpdateEmpire empireUpdate = new ReportUpdateEmpire();
	private final List<ReportUpdateSettlement> updateSettlementReport = new ArrayList<ReportUpdateSettlement>();
	private final List<Report> processReport = new ArrayList<Report>();
	private final List<Message> messages = new ArrayList<Message>();

	public TurnReport(int turn) {
		this.turn = turn;
	}

	public int getTurn() {
		return turn;
	}

	public int getOldRankingValue() {
		return oldRankingValue;
	}

	public void setOldRankingValue(int oldRankingValue) {
		this.oldRankingValue = oldRankingValue;
	}

	public ReportUpdateEmpire getEmpireUpdate() {
		return empireUpdate;
	}

	public List<ReportUpdateSettlement> getUpdateSettlementReport() {
		return updateSettlementReport;
	}

	public List<Report> getProcessReport() {
		return processReport;
	}

	public boolean hasMessages() {
		return !messages.isEmpty();
	}

	public List<Message> getMessages() {
		return messages;
	}
}
