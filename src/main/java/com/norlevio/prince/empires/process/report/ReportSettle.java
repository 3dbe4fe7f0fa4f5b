package com.norlevio.prince.empires.process.report;

/**
 * A settle order was carried out. settlementId is the id of the new settlement when
 * newSettlement is true.
 */
public class ReportSettle extends Report {

	private static final long serialVersionUID = 1L;

	private final boolean newSettlement;
	private final int settlementId;

	public ReportSettle(String reportType, boolean newSettlement, int settlementId) {
		super(reportType);
		this.newSettlement = newSettlement;
		this.settlementId = settlementId;
	}

	public boolean getNewSettlement() {
		return newSettlement;
	}

	public int getSettlementId() {
		return settlementId;
	}
}
