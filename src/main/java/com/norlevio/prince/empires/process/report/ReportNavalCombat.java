package com.norlevio.prince.empires.process.report;

import com.norlevio.prince.empires.world.map.Sector;

/**
 * The short report of a naval battle, the twin of ReportCombat. Observers share one instance with
 * battle id -1. MapActivity makes no event button for it.
 */
public class ReportNavalCombat extends ReportBattle {

	private static final long serialVersionUID = 1L;

	private String summary;

	public ReportNavalCombat(String reportType, int battleId, Sector sector, int level) {
		super(reportType, battleId, sector, level);
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
