package com.norlevio.prince.empires.world.memory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An empire's view of one sector as last seen: terrain id (the LocationData.id space), road level
 * 0-3, whether a cave opening is there, the settlement (null when none) and the armies seen, and
 * whether the sector was seen this turn.
 */
public class MemoryLocation implements Serializable
{
	private static final long serialVersionUID = 4106880425137353047L;

	private int terrainId;
	private int road;
	private boolean portal;
	private MemorySettlement settlement;
	private List<MemoryArmy> armies = new ArrayList<MemoryArmy>();
	private boolean newlySighted;

	public MemoryLocation(int terrainId)
	{
		this.terrainId = terrainId;
	}

	public int getTerrainId()
	{
		return terrainId;
	}

	public int getRoad()
	{
		return road;
	}

	public void setRoad(int road)
	{
		this.road = road;
	}

	public boolean hasPortal()
	{
		return portal;
	}

	public void setPortal(boolean portal)
	{
		this.portal = portal;
	}

	public boolean hasSettlement()
	{
		return settlement != null;
	}

	public MemorySettlement getSettlement()
	{
		return settlement;
	}

	public void setSettlement(MemorySettlement settlement)
	{
		this.settlement = settlement;
	}

	public List<MemoryArmy> getArmies()
	{
		return armies;
	}

	public boolean getNewlySighted()
	{
		return newlySighted;
	}

	public void setNewlySighted(boolean newlySighted)
	{
		this.newlySighted = newlySighted;
	}
}
