package com.norlevio.prince.empires.process.report;

import java.io.Serializable;

/**
 * Base of the short reports of the turn process, kept in TurnReport.getProcessReport(). The
 * report type is the class name, e.g. "ReportCombat". No report class extends another one that
 * MapActivity tests with instanceof, so each report is read by one branch only.
 */
public abstract class Report implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String reportType;

	protected Report(String reportType) {
		this.reportType = reportType;
	}
}
