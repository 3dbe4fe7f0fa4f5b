package com.norlevio.prince.empires.world.military;

import com.norlevio.prince.empires.world.empire.Leader;

import java.io.Serializable;

/**
 * A unit of soldiers of one design, held by an Army or embarked on a Squadron. Strength is the
 * headcount; morale indexes MilitaryData.morale.
 */
public class Company implements Serializable {

	private static final long serialVersionUID = 4471981370362015416L;

	private int id;
	private String name;
	private CompanyData data;
	private int strength;
	private int xp;
	private int morale;
	// Set for a company raised this turn.
	private boolean newCompany;
	private Leader leader;

	public Company(int id, String name, CompanyData data, int strength, int xp, int morale, boolean newCompany)
	{
		this.id = id;
		this.name = name;
		this.data = data;
		this.strength = strength;
		this.xp = xp;
		this.morale = morale;
		this.newCompany = newCompany;
	}

	public int getId() 
	{
		return id;
	}

	public String getName() 
	{
		return name;
	}

	public CompanyData getData() 
	{
		return data;
	}

	public int getStrength() 
	{
		return strength;
	}

	public void setStrength(int strength) 
	{
		this.strength = strength;
	}

	public int getXP() 
	{
		return xp;
	}

	public void setXP(int xp) 
	{
		this.xp = xp;
	}

	public int getMorale() 
	{
		return morale;
	}

	public void setMorale(int morale) 
	{
		this.morale = morale;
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
}
