package com.norlevio.prince.empires.world.settlement;

import com.norlevio.prince.empires.world.map.Sector;

import java.io.Serializable;

/**
 * A settlement's running terrain improvement on one sector, such as growing forest or improving
 * farmland.
 */
public class TerrainProject implements Serializable {

	private static final long serialVersionUID = 1934526148827310485L;

	private int type;
	private Sector sector;
	private int progress;

	public TerrainProject(int type, Sector sector)
	{
		this.type = type;
		this.sector = sector;
	}

	public int getType() 
	{
		return type;
	}

	public Sector getSector() 
	{
		return sector;
	}

	/**
	 * Gold spent on the project so far; it is finished when this reaches its cost (SettlementProcess).
	 */
	public int getProgress() 
	{
		return progress;
	}

	public void setProgress(int progress) 
	{
		this.progress = progress;
	}
}
