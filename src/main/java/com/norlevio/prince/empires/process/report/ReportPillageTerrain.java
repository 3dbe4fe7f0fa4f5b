package com.norlevio.prince.empires.process.report;

/**
 * An army pillaged the terrain of its sector and gained gold.
 */
public class ReportPillageTerrain extends Report {

	private static final long serialVersionUID = 1L;

	private final int armyId;
	private final int pillagedGold;

	public ReportPillageTerrain(String reportType, int armyId, int pillagedGold) {
		super(reportType);
		this.armyId = armyId;
		this.pillagedGold = pillagedGold;
	}

	public int getArmyId() {
		return armyId;
	}

	public int getPillagedGold() {
		return pillagedGold;
	}
}
