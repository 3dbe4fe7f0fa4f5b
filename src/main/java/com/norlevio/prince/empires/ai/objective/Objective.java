package com.norlevio.prince.empires.ai.objective;

import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.settlement.ProductionItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A multi-turn goal of the AI. The staging sector and level are where its forces are based; the
 * sector and level are its target. The armies are those claimed by the objective.
 */
public abstract class Objective implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int priority;
	private int id;
	private Sector stagingSector;
	private int stagingLevel;
	private Sector sector;
	private int level;
	private List<Army> armies = new ArrayList<Army>();

	/**
	 * Set when the objective is finished; the commander removes completed objectives.
	 */
	private boolean completed = false;

	protected Objective(int priority, int id, Sector stagingSector, int stagingLevel, Sector sector, int level)
	{
		this.priority = priority;
		this.id = id;
		this.stagingSector = stagingSector;
		this.stagingLevel = stagingLevel;
		this.sector = sector;
		this.level = level;
	}

	public int getPriority()
	{
		return priority;
	}

	public int getId()
	{
		return id;
	}

	public Sector getStagingSector()
	{
		return stagingSector;
	}

	public int getStagingLevel()
	{
		return stagingLevel;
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

	public List<Army> getArmies()
	{
		return armies;
	}

	public boolean isCompleted()
	{
		return completed;
	}

	public void setCompleted(boolean completed)
	{
		this.completed = completed;
	}

	/**
	 * The company the commander queued at the staging settlement for this objective, or null.
	 */
	private ProductionItem production;

	/**
	 * Set by the commander when the gathered armies have left the staging sector for the target.
	 */
	private boolean launched = false;

	public ProductionItem getProduction()
	{
		return production;
	}

	public void setProduction(ProductionItem production)
	{
		this.production = production;
	}

	public boolean isLaunched()
	{
		return launched;
	}

	public void setLaunched(boolean launched)
	{
		this.launched = launched;
	}
}
