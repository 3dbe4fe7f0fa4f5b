package com.norlevio.prince.empires.world.memory;

import com.norlevio.prince.empires.world.WorldData;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.CompanyData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one empire knows: one remembered map per level (a missing key is an unknown sector), the
 * company designs it owns or knows (older designs stay), its records of other empires, its battle
 * totals and its population at the start of the turn.
 */
public class Memory implements Serializable
{
	private static final long serialVersionUID = -5957166720383613482L;

	private List<Map<Sector, MemoryLocation>> memoryMaps = new ArrayList<Map<Sector, MemoryLocation>>();
	private List<CompanyData> companyData = new ArrayList<CompanyData>();
	private List<MemoryEmpire> memoryEmpires = new ArrayList<MemoryEmpire>();
	private int totalBattles;
	private int totalKills;
	private int totalLosses;
	private int turnStartPopulation;

	public Memory()
	{
		for (int level = 0; level < WorldData.mapNames.length; level++){
			memoryMaps.add(new HashMap<Sector, MemoryLocation>());
		}
	}

	public List<Map<Sector, MemoryLocation>> getMemoryMaps()
	{
		return memoryMaps;
	}

	public List<CompanyData> getCompanyData()
	{
		return companyData;
	}

	public List<MemoryEmpire> getMemoryEmpires()
	{
		return memoryEmpires;
	}

	public int getTotalBattles()
	{
		return totalBattles;
	}

	public void setTotalBattles(int totalBattles)
	{
		this.totalBattles = totalBattles;
	}

	public int getTotalKills()
	{
		return totalKills;
	}

	public void setTotalKills(int totalKills)
	{
		this.totalKills = totalKills;
	}

	public int getTotalLosses()
	{
		return totalLosses;
	}

	public void setTotalLosses(int totalLosses)
	{
		this.totalLosses = totalLosses;
	}

	public int getTurnStartPopulation()
	{
		return turnStartPopulation;
	}

	public void setTurnStartPopulation(int turnStartPopulation)
	{
		this.turnStartPopulation = turnStartPopulation;
	}
}
