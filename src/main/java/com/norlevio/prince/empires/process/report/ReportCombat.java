package com.norlevio.prince.empires.process.report;

import com.norlevio.prince.empires.world.map.Sector;

/**
 * The short report of a ground battle: one per participant, and one with battle id -1 and only
 * the summary for each empire that watched it. MapActivity shows it in CombatDialog (event 1000).
 */
public class ReportCombat extends ReportBattle {

	private static final long serialVersionUID = 1L;

	private String summary;

	public ReportCombat(String reportType, int battleId, Sector sector, int mapIndex) {
		super(reportType, battleId, sector, mapIndex);
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
