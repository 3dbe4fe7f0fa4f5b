package com.norlevio.prince.empires.process.report;

import com.norlevio.prince.empires.world.map.Sector;

/**
 * A loss to corruption. settlementId is the settlement's unique id with types 11 to 13, or -1 for
 * an empire-wide report with types 1 (gold) and 2 (research). Level and sector are always set,
 * because the map centres on them.
 */
public class ReportCorruption extends Report {

	private static final long serialVersionUID = 1L;

	private final int settlementId;
	private final int corruptionType;
	private final int value;
	private final int level;
	private final Sector sector;

	public ReportCorruption(String reportType, int settlementId, int corruptionType, int value, int level, Sector sector) {
		super(reportType);
		this.settlementId = settlementId;
		this.corruptionType = corruptionType;
		this.value = value;
		this.level = level;
		this.sector = sector;
	}

	public int getSettlementId() {
		return settlementId;
	}

	public int getCorruptionType() {
		return corruptionType;
	}

	public int getValue() {
		return value;
	}

	public int getLevel() {
		return level;
	}

	public Sector getSector() {
		return sector;
	}
}
