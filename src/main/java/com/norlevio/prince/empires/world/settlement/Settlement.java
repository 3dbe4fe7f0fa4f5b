package com.norlevio.prince.empires.world.settlement;

import com.norlevio.prince.empires.world.empire.Leader;
import com.norlevio.prince.empires.world.map.Sector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A town, capital, outpost or nest (type codes in SettlementData). The id is per owner and
 * changes on conquest; the unique id never changes. The original owner is the founding empire.
 */
public class Settlement implements Serializable {

	private static final long serialVersionUID = -6230858911287346042L;

	private int id;
	private int uniqueId;
	private int empireId;
	private int originalOwner;
	private String name;
	private int typeInt;
	private Sector sector;
	private int level;
	private List<Building> buildings = new ArrayList<Building>();
	private List<ProductionItem> buildingQueue = new ArrayList<ProductionItem>();
	// Companies and population (settlers) being raised.
	private List<ProductionItem> companyQueue = new ArrayList<ProductionItem>();
	private List<Leader> leaders = new ArrayList<Leader>();
	private List<Population> populations = new ArrayList<Population>();
	private SettlementLog log = new SettlementLog();
	private Corruption corruption = new Corruption();
	// null when no terrain project runs.
	private TerrainProject terrainProject;
	private boolean autoImprove;

	/**
	 * @param name the name; null gives the type name, as for an unnamed settlement.
	 */
	public Settlement(int id, int uniqueId, int empireId, String name, int typeInt, Sector sector, int level)
	{
		this.id = id;
		this.uniqueId = uniqueId;
		this.empireId = empireId;
		this.originalOwner = empireId;
		this.name = name == null ? SettlementData.typeNames[typeInt] : name;
		this.typeInt = typeInt;
		this.sector = sector;
		this.level = level;
	}

	public int getId() 
	{
		return id;
	}

	public void setId(int id) 
	{
		this.id = id;
	}

	public int getUniqueId() 
	{
		return uniqueId;
	}

	public int getEmpireId() 
	{
		return empireId;
	}

	public void setEmpireId(int empireId) 
	{
		this.empireId = empireId;
	}

	public int getOriginalOwner() 
	{
		return originalOwner;
	}

	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	/**
	 * The display name of the type code.
	 */
	public String getType() 
	{
		return SettlementData.typeNames[typeInt];
	}

	public int getTypeInt() 
	{
		return typeInt;
	}

	public void setTypeInt(int typeInt) 
	{
		this.typeInt = typeInt;
	}

	public Sector getSector() 
	{
		return sector;
	}

	public int getLevel() 
	{
		return level;
	}

	public boolean hasBuildings() 
	{
		return !buildings.isEmpty();
	}

	public List<Building> getBuildings() 
	{
		return buildings;
	}

	public boolean hasBuildingQueue() 
	{
		return !buildingQueue.isEmpty();
	}

	public List<ProductionItem> getBuildingQueue() 
	{
		return buildingQueue;
	}

	public boolean hasCompanyQueue() 
	{
		return !companyQueue.isEmpty();
	}

	public List<ProductionItem> getCompanyQueue() 
	{
		return companyQueue;
	}

	public boolean hasLeaders() 
	{
		return !leaders.isEmpty();
	}

	public List<Leader> getLeaders() 
	{
		return leaders;
	}

	public List<Population> getPopulations() 
	{
		return populations;
	}

	public SettlementLog getLog() 
	{
		return log;
	}

	public Corruption getCorruption() 
	{
		return corruption;
	}

	public boolean hasTerrainProject() 
	{
		return terrainProject != null;
	}

	public TerrainProject getTerrainProject() 
	{
		return terrainProject;
	}

	/**
	 * null ends the terrain project.
	 */
	public void setTerrainProject(TerrainProject terrainProject) 
	{
		this.terrainProject = terrainProject;
	}

	public boolean getAutoImprove() 
	{
		return autoImprove;
	}

	public void setAutoImprove(boolean autoImprove) 
	{
		this.autoImprove = autoImprove;
	}
}
