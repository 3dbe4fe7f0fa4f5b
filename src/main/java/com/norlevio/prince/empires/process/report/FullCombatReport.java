package com.norlevio.prince.empires.process.report;

import com.norlevio.prince.empires.world.map.Sector;

/**
 * The detailed report of a ground battle for one participant, stored through
 * EmpireMethods.addReportCombat. It holds the same texts as the naval report, plus the soldiers
 * each side had at the start.
 */
public class FullCombatReport extends FullNavalCombatReport {

	private static final long serialVersionUID = 1L;

	private int attStartStrength;
	private int defStartStrength;

	public FullCombatReport(int battleId, Sector sector, int mapIndex) {
		super("FullCombatReport", battleId, sector, mapIndex);
	}

	public void setAttStartStrength(int attStartStrength) {
		this.attStartStrength = attStartStrength;
	}

	public void setDefStartStrength(int defStartStrength) {
		this.defStartStrength = defStartStrength;
	}
}
