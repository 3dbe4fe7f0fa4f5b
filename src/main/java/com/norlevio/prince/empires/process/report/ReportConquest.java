package com.norlevio.prince.empires.process.report;

import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemorySettlement;

/**
 * A settlement changed hands. The conqueror and the loser each get their own instance. eliminated
 * means the settlement was destroyed, raid that it was pillaged by a neutral empire (101-104).
 * The optional texts stay null or "" when they do not apply; sackedBuildings is set only by a
 * general capture.
 */
public class ReportConquest extends Report {

	private static final long serialVersionUID = 1L;

	private final Sector sector;
	private final int level;
	private final int settlementUniqueId;
	private final int conquerorId;
	private final String conquerorName;
	private final int loserId;
	private final String loserName;
	private final MemorySettlement settlement;
	private final boolean eliminated;
	private final boolean raid;
	private int plunderedGold;
	private int bonusResearch;
	private String reportLeaders;
	private String sackedBuildings;
	private String reportCapital;
	private String reportPopulation;

	public ReportConquest(String reportType, Sector sector, int level, int settlementUniqueId, int conquerorId, String conquerorName,
			int loserId, String loserName, MemorySettlement settlement, boolean eliminated, boolean raid) {
		super(reportType);
		this.sector = sector;
		this.level = level;
		this.settlementUniqueId = settlementUniqueId;
		this.conquerorId = conquerorId;
		this.conquerorName = conquerorName;
		this.loserId = loserId;
		this.loserName = loserName;
		this.settlement = settlement;
		this.eliminated = eliminated;
		this.raid = raid;
	}

	public Sector getSector() {
		return sector;
	}

	public int getLevel() {
		return level;
	}

	public String getNewOwner() {
		return conquerorName;
	}

	public int getOldOwnerId() {
		return loserId;
	}

	public String getOldOwner() {
		return loserName;
	}

	/**
	 * The snapshot taken after the owner, id and type changed.
	 */
	public MemorySettlement getSettlement() {
		return settlement;
	}

	public boolean getEliminated() {
		return eliminated;
	}

	public boolean getRaid() {
		return raid;
	}

	public int getPlunderedGold() {
		return plunderedGold;
	}

	public void setPlunderedGold(int plunderedGold) {
		this.plunderedGold = plunderedGold;
	}

	public int getBonusResearch() {
		return bonusResearch;
	}

	public String getReportLeaders() {
		return reportLeaders;
	}

	public void setReportLeaders(String reportLeaders) {
		this.reportLeaders = reportLeaders;
	}

	public String getSackedBuildings() {
		return sackedBuildings;
	}

	public void setSackedBuildings(String sackedBuildings) {
		this.sackedBuildings = sackedBuildings;
	}

	public String getReportCapital() {
		return reportCapital;
	}

	public void setReportCapital(String reportCapital) {
		this.reportCapital = reportCapital;
	}

	public String getReportPopulation() {
		return reportPopulation;
	}

	public void setReportPopulation(String reportPopulation) {
		this.reportPopulation = reportPopulation;
	}
}
