package com.norlevio.prince.empires.process.report;

/**
 * A watchtower (outpost) was built. settlementId is the new settlement's id; disbandArmy means the
 * building army was used up.
 */
public class ReportWatchtower extends Report {

	private static final long serialVersionUID = 1L;

	private final int settlementId;
	private final boolean disbandArmy;

	public ReportWatchtower(String reportType, int settlementId, boolean disbandArmy) {
		super(reportType);
		this.settlementId = settlementId;
		this.disbandArmy = disbandArmy;
	}

	public int getSettlementId() {
		return settlementId;
	}

	public boolean getDisbandArmy() {
		return disbandArmy;
	}
}
