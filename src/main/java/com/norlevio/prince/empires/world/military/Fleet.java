/*
 * Mutable state of one fleet: where it is, the move points left this turn, its planned path and
 * its squadrons. FleetMethods reads the squadron list to build the owner's and other empires'
 * descriptions and lowers the move points, which may go below zero. A new fleet starts with no
 * path, no squadrons and no combat.
 */
package com.norlevio.prince.empires.world.military;

import com.norlevio.prince.empires.world.map.Sector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A fleet of squadrons on one sea sector of one level.
 */
public class Fleet implements Serializable {

	private static final long serialVersionUID = 6905173862296131270L;

	private int id;
	private String name;
	private Sector sector;
	private int level;
	private int movePoints;
	// Direction digits 1-8, "" for no path.
	private String moveSequence = "";
	/**
	 * The live list: callers add squadrons through getSquadrons, and FleetMethods skips squadrons
	 * left with zero ships.
	 */
	private List<Squadron> squadrons = new ArrayList<Squadron>();
	// Fought a battle this turn.
	private boolean combat;

	/**
	 * Level has no setter, so the fleet stays on its level.
	 */
	public Fleet(int id, String name, Sector sector, int level, int movePoints)
	{
		this.id = id;
		this.name = name;
		this.sector = sector;
		this.level = level;
		this.movePoints = movePoints;
	}

	public int getId() 
	{
		return id;
	}

	public String getName() 
	{
		return name;
	}

	public Sector getSector() 
	{
		return sector;
	}

	public void setSector(Sector sector) 
	{
		this.sector = sector;
	}

	public int getLevel() 
	{
		return level;
	}

	public int getMovePoints() 
	{
		return movePoints;
	}

	public void setMovePoints(int movePoints) 
	{
		this.movePoints = movePoints;
	}

	public String getMoveSequence() 
	{
		return moveSequence;
	}

	public void setMoveSequence(String moveSequence) 
	{
		this.moveSequence = moveSequence;
	}

	public List<Squadron> getSquadrons() 
	{
		return squadrons;
	}

	public boolean getCombat() 
	{
		return combat;
	}

	public void setCombat(boolean combat) 
	{
		this.combat = combat;
	}
}
