package com.norlevio.prince.empires.ai.settlement;

import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.settlement.Settlement;

import java.io.Serializable;

/**
 * The governor of one own non-outpost settlement, kept across turns by AIMethods.updateGovernors.
 */
public class SettlementAI implements Serializable
{
	private static final long serialVersionUID = 1L;

	private GovernorData governor;

	/**
	 * True when the settlement may build barracks, recruitment centres and academies.
	 */
	private boolean militaryCapacity;
	private boolean coastal;
	private Settlement settlement;

	/**
	 * The army stationed to defend the settlement, or null.
	 */
	private Army garrison;

	/**
	 * The turn the governor was created.
	 */
	private int turn;

	/**
	 * Set when a building task was issued for the settlement this turn.
	 */
	private boolean issuedBuildingTask = false;

	public SettlementAI(GovernorData governor, boolean militaryCapacity, boolean coastal, Settlement settlement, Army garrison, int turn)
	{
		this.governor = governor;
		this.militaryCapacity = militaryCapacity;
		this.coastal = coastal;
		this.settlement = settlement;
		this.garrison = garrison;
		this.turn = turn;
	}

	public GovernorData getGovernor()
	{
		return governor;
	}

	public boolean isMilitaryCapacity()
	{
		return militaryCapacity;
	}

	public void setMilitaryCapacity(boolean militaryCapacity)
	{
		this.militaryCapacity = militaryCapacity;
	}

	public boolean isCoastal()
	{
		return coastal;
	}

	public Settlement getSettlement()
	{
		return settlement;
	}

	public Army getGarrison()
	{
		return garrison;
	}

	public void setGarrison(Army garrison)
	{
		this.garrison = garrison;
	}

	public int getTurn()
	{
		return turn;
	}

	public boolean getIssuedBuildingTask()
	{
		return issuedBuildingTask;
	}

	public void setIssuedBuildingTask(boolean issuedBuildingTask)
	{
		this.issuedBuildingTask = issuedBuildingTask;
	}
}
