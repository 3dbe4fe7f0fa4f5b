package com.norlevio.prince.empires.world.military;

import com.norlevio.prince.empires.world.empire.Leader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ships of one type in a fleet, with an optional leader and the land companies embarked on them.
 * The formation indexes MilitaryData.formation and starts at 0, the best.
 */
public class Squadron implements Serializable {

	private static final long serialVersionUID = 2317385910447213960L;

	private int id;
	private SquadronData data;
	private int ships;
	private int formation;
	private int xp;
	private Leader leader;
	private List<Company> embarkedCompanies = new ArrayList<Company>();

	public Squadron(int id, SquadronData data, int ships)
	{
		this.id = id;
		this.data = data;
		this.ships = ships;
	}

	public int getId() 
	{
		return id;
	}

	public SquadronData getData() 
	{
		return data;
	}

	public int getShips() 
	{
		return ships;
	}

	public void setShips(int ships) 
	{
		this.ships = ships;
	}

	public int getFormation() 
	{
		return formation;
	}

	public void setFormation(int formation) 
	{
		this.formation = formation;
	}

	public int getXP() 
	{
		return xp;
	}

	public void setXP(int xp) 
	{
		this.xp = xp;
	}

	public boolean hasLeader() 
	{
		return leader != null;
	}

	public Leader getLeader() 
	{
		return leader;
	}

	/**
	 * null removes the leader.
	 */
	public void setLeader(Leader leader) 
	{
		this.leader = leader;
	}

	public boolean hasEmbarkedCompanies() 
	{
		return !embarkedCompanies.isEmpty();
	}

	public List<Company> getEmbarkedCompanies() 
	{
		return embarkedCompanies;
	}
}
