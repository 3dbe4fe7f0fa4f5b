package com.norlevio.prince.empires.process.report;

import java.util.ArrayList;
import java.util.List;

/**
 * One army movement, carrying the sightings made on the way. getSightings() returns the live
 * list, so the mover adds to it.
 */
public class ReportMove extends Report {

	private static final long serialVersionUID = 1L;

	private final List<ReportSighting> sightings = new ArrayList<ReportSighting>();

	public ReportMove(String reportType) {
		super(reportType);
	}

	public boolean hasSightings() {
		return !sightings.isEmpty();
	}

	public List<ReportSighting> getSightings() {
		return sightings;
	}
}
