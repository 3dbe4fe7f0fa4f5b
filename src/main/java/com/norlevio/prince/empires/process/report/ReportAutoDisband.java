package com.norlevio.prince.empires.process.report;

import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Company;

/**
 * A company was disbanded automatically. c is the disbanded company, so its data and strength stay
 * readable; armyEliminated means the whole army is gone.
 */
public class ReportAutoDisband extends Report {

	private static final long serialVersionUID = 1L;

	private final Company c;
	private final boolean armyEliminated;
	private final int armyId;
	private final String armyName;
	private final int level;
	private final Sector sector;

	public ReportAutoDisband(String reportType, Company c, boolean armyEliminated, int armyId, String armyName, int level, Sector sector) {
		super(reportType);
		this.c = c;
		this.armyEliminated = armyEliminated;
		this.armyId = armyId;
		this.armyName = armyName;
		this.level = level;
		this.sector = sector;
	}

	public Company getC() {
		return c;
	}

	public boolean isArmyEliminated() {
		return armyEliminated;
	}

	public int getArmyId() {
		return armyId;
	}

	public String getArmyName() {
		return armyName;
	}

	public int getLevel() {
		return level;
	}

	public Sector getSector() {
		return sector;
	}
}
