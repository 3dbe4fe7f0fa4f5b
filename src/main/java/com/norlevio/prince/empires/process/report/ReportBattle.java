package com.norlevio.prince.empires.process.report;

import com.norlevio.prince.empires.world.map.Sector;

import java.util.List;

/**
 * The sides of one battle, shared by the ground and naval battle reports. The id lists are the
 * same instances for every report of a battle. victory means that the attacking side won, in the
 * reports of both sides. A battle id of -1 marks the report of an empire that only watched.
 */
public abstract class ReportBattle extends Report {

	private static final long serialVersionUID = 1L;

	private final int battleId;
	private final Sector sector;
	private final int level;
	private String attSide;
	private String defSide;
	private List<Integer> attSideIds;
	private List<Integer> defSideIds;
	private boolean attEliminated;
	private boolean defEliminated;
	private boolean victory;

	protected ReportBattle(String reportType, int battleId, Sector sector, int level) {
		super(reportType);
		this.battleId = battleId;
		this.sector = sector;
		this.level = level;
	}

	public Sector getSector() {
		return sector;
	}

	public int getLevel() {
		return level;
	}

	public String getAttSide() {
		return attSide;
	}

	public void setAttSide(String attSide) {
		this.attSide = attSide;
	}

	public String getDefSide() {
		return defSide;
	}

	public void setDefSide(String defSide) {
		this.defSide = defSide;
	}

	public void setAttSideIds(List<Integer> attSideIds) {
		this.attSideIds = attSideIds;
	}

	public void setDefSideIds(List<Integer> defSideIds) {
		this.defSideIds = defSideIds;
	}

	public boolean getAttEliminated() {
		return attEliminated;
	}

	public void setAttEliminated(boolean attEliminated) {
		this.attEliminated = attEliminated;
	}

	public boolean getDefEliminated() {
		return defEliminated;
	}

	public void setDefEliminated(boolean defEliminated) {
		this.defEliminated = defEliminated;
	}

	public boolean getVictory() {
		return victory;
	}

	public void setVictory(boolean victory) {
		this.victory = victory;
	}
}
