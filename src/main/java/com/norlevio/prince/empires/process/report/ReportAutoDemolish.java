package com.norlevio.prince.empires.process.report;

/**
 * Buildings of a settlement were demolished automatically. settlementId is the settlement's
 * unique id. reason 0 = the empire could not afford them (economy), 1 = over the building limit.
 */
public class ReportAutoDemolish extends Report {

	private static final long serialVersionUID = 1L;

	private final String buildingType;
	private final int settlementId;
	private final int number;
	private final int reason;

	public ReportAutoDemolish(String reportType, String buildingType, int settlementId, int number, int reason) {
		super(reportType);
		this.buildingType = buildingType;
		this.settlementId = settlementId;
		this.number = number;
		this.reason = reason;
	}

	public String getBuildingType() {
		return buildingType;
	}

	public int getSettlementId() {
		return settlementId;
	}

	public int getNumber() {
		return number;
	}

	public int getReason() {
		return reason;
	}
}
