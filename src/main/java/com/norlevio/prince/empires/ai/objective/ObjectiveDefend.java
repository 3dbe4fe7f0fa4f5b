package com.norlevio.prince.empires.ai.objective;

import com.norlevio.prince.empires.ai.settlement.SettlementAI;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Fleet;

import java.util.ArrayList;
import java.util.List;

/**
 * Defence of the settlement at the staging sector against the threat at the sector. A waiting
 * objective (status 0) is re-evaluated once its turn limit is reached; status 3 attacks the
 * threat.
 */
public class ObjectiveDefend extends Objective
{
	private static final long serialVersionUID = 1L;

	/**
	 * Display names indexed by status.
	 */
	public final static String[] defenceTypes = {"Guard", "Gather", "Move", "Attack"};

	private int status = 0;
	private int turnLimit;

	/**
	 * The enemy strength seen at the last evaluation.
	 */
	private int enemyStrength;
	private List<Fleet> fleets = new ArrayList<Fleet>();
	private List<SettlementAI> settlementAIs = new ArrayList<SettlementAI>();

	public ObjectiveDefend(int priority, int id, Sector stagingSector, int stagingLevel, Sector sector, int level, int turnLimit)
	{
		super(priority, id, stagingSector, stagingLevel, sector, level);
		this.turnLimit = turnLimit;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getTurnLimit()
	{
		return turnLimit;
	}

	public void setTurnLimit(int turnLimit)
	{
		this.turnLimit = turnLimit;
	}

	public int getEnemyStrength()
	{
		return enemyStrength;
	}

	public void setEnemyStrength(int enemyStrength)
	{
		this.enemyStrength = enemyStrength;
	}

	public List<Fleet> getFleets()
	{
		return fleets;
	}

	public List<SettlementAI> getSettlementAIs()
	{
		return settlementAIs;
	}
}
