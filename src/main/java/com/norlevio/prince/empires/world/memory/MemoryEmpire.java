package com.norlevio.prince.empires.world.memory;

import com.norlevio.prince.empires.world.military.CompanyData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One empire's record of another empire: id, name, race id (RaceData.race) and the company
 * designs seen in battle.
 */
public class MemoryEmpire implements Serializable
{
	private static final long serialVersionUID = 1954233862520357216L;

	private int id;
	private String name;
	private int race;
	private List<CompanyData> companyData = new ArrayList<CompanyData>();

	public MemoryEmpire(int id, String name, int race)
	{
		this.id = id;
		this.name = name;
		this.race = race;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public int getRace()
	{
		return race;
	}

	public List<CompanyData> getCompanyData()
	{
		return companyData;
	}
}
