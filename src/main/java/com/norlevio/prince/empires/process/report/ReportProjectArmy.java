package com.norlevio.prince.empires.process.report;

import com.norlevio.prince.empires.world.map.Sector;

/**
 * Progress of an army project on a sector: 1 and 2 upgrade the outpost there, 3 builds a road,
 * 5 replaces losses. id is the army's id; completion is true once the project is done.
 */
public class ReportProjectArmy extends Report {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final int projectType;
	private final int level;
	private final Sector sector;
	private final boolean completion;

	public ReportProjectArmy(String reportType, int id, int projectType, int level, Sector sector, boolean completion) {
		super(reportType);
		this.id = id;
		this.projectType = projectType;
		this.level = level;
		this.sector = sector;
		this.completion = completion;
	}

	public int getId() {
		return id;
	}

	public int getProjectType() {
		return projectType;
	}

	public int getLevel() {
		return level;
	}

	public Sector getSector() {
		return sector;
	}

	public boolean getCompletion() {
		return completion;
	}
}
