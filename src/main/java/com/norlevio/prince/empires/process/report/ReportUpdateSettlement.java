package com.norlevio.prince.empires.process.report;

import java.io.Serializable;

/**
 * One settlement's summary of the turn. A building type, company type or squadron type stays null
 * when nothing of that kind was finished; armyId and fleetId are -1 unless a company or squadron
 * went into that army or fleet.
 */
public class ReportUpdateSettlement implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final int uniqueId;
	private String buildingType;
	private String companyType;
	private int armyId = -1;
	private String squadronType;
	private int fleetId = -1;
	private boolean terrainCompleted;
	private boolean starvation;
	private int popLostFromStarvation;

	public ReportUpdateSettlement(int id, int uniqueId) {
		this.id = id;
		this.uniqueId = uniqueId;
	}

	public int getId() {
		return id;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	public String getBuildingType() {
		return buildingType;
	}

	public void setBuildingType(String buildingType) {
		this.buildingType = buildingType;
	}

	public String getCompanyType() {
		return companyType;
	}

	public int getArmyId() {
		return armyId;
	}

	/**
	 * A company of that type was produced into army armyId.
	 */
	public void setCompany(String companyType, int armyId) {
		this.companyType = companyType;
		this.armyId = armyId;
	}

	public String getSquadronType() {
		return squadronType;
	}

	public int getFleetId() {
		return fleetId;
	}

	/**
	 * A squadron of that type was produced into fleet fleetId.
	 */
	public void setSquadron(String squadronType, int fleetId) {
		this.squadronType = squadronType;
		this.fleetId = fleetId;
	}

	public boolean getTerrainCompleted() {
		return terrainCompleted;
	}

	public void setTerrainCompleted(boolean terrainCompleted) {
		this.terrainCompleted = terrainCompleted;
	}

	public boolean getStarvation() {
		return starvation;
	}

	public int getPopLostFromStarvation() {
		return popLostFromStarvation;
	}

	/**
	 * The settlement starved and lost popLost people.
	 */
	public void setStarvation(int popLost) {
		this.starvation = true;
		this.popLostFromStarvation = popLost;
	}
}
