package com.norlevio.prince.empires.process.report;

import com.norlevio.prince.empires.world.map.Sector;

/**
 * Something seen at level and sector. sightType "Empire" is the first contact with empire
 * empireId; "Army" is army id of empire empireId.
 */
public class ReportSighting extends Report {

	private static final long serialVersionUID = 1L;

	private final String sightType;
	private final int empireId;
	private final int id;
	private final int level;
	private final Sector sector;

	public ReportSighting(String reportType, String sightType, int empireId, int id, int level, Sector sector) {
		super(reportType);
		this.sightType = sightType;
		this.empireId = empireId;
		this.id = id;
		this.level = level;
		this.sector = sector;
	}

	public String getSightType() {
		return sightType;
	}

	public int getEmpireId() {
		return empireId;
	}

	public int getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public Sector getSector() {
		return sector;
	}
}
