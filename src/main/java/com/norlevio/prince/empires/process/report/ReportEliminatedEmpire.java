/*
 * Holds only the id of an eliminated empire; the report type string comes from the caller and
 * Report keeps it unchanged.
 */
package com.norlevio.prince.empires.process.report;

/**
 * An empire was wiped out.
 */
public class ReportEliminatedEmpire extends Report {

	private static final long serialVersionUID = 1L;

	private final int empireId;

	public ReportEliminatedEmpire(String reportType, int empireId) {
		super(reportType);
		this.empireId = empireId;
	}

	public int getEmpireId() {
		return empireId;
	}
}
