/*
 * Holds the financial advisor's figures for one empire as serializable integers: gold, balance,
 * wage totals by category and further figures such as garrison, scouts, settlers and roads. The
 * class computes nothing. Every field starts at 0 and changes only through its setter, so callers
 * fill it in and other advisors read it back, as the civilian advisor does with the balance.
 */
package com.norlevio.prince.empires.ai.advisors;

import java.io.Serializable;

public class Financial implements Serializable {

	/**
	 * Saved Financial objects only deserialize while this value stays the same.
	 */
	private static final long serialVersionUID = -7525623081305258225L;
		
	/**
	 * turnStartGold and gold are separate values; nothing here derives one from the other.
	 */
	private int turnStartGold;
	private int gold;
	private int balance;
	/**
	 * The army, fleet and military wage totals are stored independently, so setting totalArmyWages
	 * or totalFleetWages leaves totalMilitaryWages unchanged and callers must keep them in step.
	 */
	private int totalArmyWages;
	private int totalFleetWages;
	private int maxMilitaryWages;
	private int totalMilitaryWages;
	private int armyReserve;
	private int garrison;
	private int scouts;
	private int standingArmy;
	private int objectiveArmies;

	private int outposts;
	private int totalCivilianWages;
	private int buildings;

	private int settlers;
	private int roads;
	
	/**
	 * This class does not fold taxIncome into balance; any link between the two is up to the
	 * caller.
	 */
	private int taxIncome;

	public int getTaxIncome() {
		return taxIncome;
	}

	public void setTaxIncome(int taxIncome) {
		this.taxIncome = taxIncome;
	}

	public int getTurnStartGold() 
	{
		return turnStartGold;
	}

	public void setTurnStartGold(int turnStartGold) 
	{
		this.turnStartGold = turnStartGold;
	}

	public int getGold() 
	{
		return gold;
	}

	/**
	 * The civilian advisor plans new settlements only when this is above zero, so a balance of
	 * exactly 0 counts as no spare money.
	 */
	public int getBalance() 
	{
		return balance;
	}

	public int getTotalArmyWages() 
	{
		return totalArmyWages;
	}

	public int getTotalFleetWages() 
	{
		return totalFleetWages;
	}

	public int getMaxMilitaryWages() 
	{
		return maxMilitaryWages;
	}

	public int getTotalMilitaryWages() 
	{
		return totalMilitaryWages;
	}

	public int getArmyReserve() 
	{
		return armyReserve;
	}

	public int getGarrison() 
	{
		return garrison;
	}

	public int getScouts() 
	{
		return scouts;
	}

	public int getStandingArmy() 
	{
		return standingArmy;
	}

	public int getObjectiveArmies() 
	{
		return objectiveArmies;
	}

	public int getOutposts() 
	{
		return outposts;
	}

	public int getTotalCivilianWages() 
	{
		return totalCivilianWages;
	}

	public int getBuildings() 
	{
		return buildings;
	}

	public int getSettlers() 
	{
		return settlers;
	}

	public int getRoads() {
		return roads;
	}

	public void setGold(int gold) 
	{
		this.gold = gold;
	}

	public void setBalance(int balance) 
	{
		this.balance = balance;
	}

	public void setTotalArmyWages(int totalArmyWages) 
	{
		this.totalArmyWages = totalArmyWages;
	}

	public void setTotalFleetWages(int totalFleetWages) 
	{
		this.totalFleetWages = totalFleetWages;
	}

	public void setMaxMilitaryWages(int maxMilitaryWages) 
	{
		this.maxMilitaryWages = maxMilitaryWages;
	}

	public void setTotalMilitaryWages(int totalMilitaryWages) 
	{
		this.totalMilitaryWages = totalMilitaryWages;
	}

	public void setArmyReserve(int armyReserve) 
	{
		this.armyReserve = armyReserve;
	}

	public void setGarrison(int garrison)
	{
		this.garrison = garrison;
	}

	public void setScouts(int scouts) 
	{
		this.scouts = scouts;
	}

	public void setStandingArmy(int standingArmy) 
	{
		this.standingArmy = standingArmy;
	}

	public void setObjectiveArmies(int objectiveArmies) 
	{
		this.objectiveArmies = objectiveArmies;
	}

	public void setOutposts(int outposts) 
	{
		this.outposts = outposts;
	}

	public void setTotalCivilianWages(int totalCivilianWages) 
	{
		this.totalCivilianWages = totalCivilianWages;
	}

	public void setBuildings(int buildings) 
	{
		this.buildings = buildings;
	}

	public void setSettlers(int settlers) 
	{
		this.settlers = settlers;
	}

	public void setRoads(int roads) 
	{
		this.roads = roads;
	}
}
