package com.norlevio.prince.empires.world.map;

import com.norlevio.prince.empires.world.settlement.Settlement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One real map cell on one level: terrain, settlement (null when none), the ids of the empires
 * whose forces stand on it, farm level 0-9, road level 0-3, river and cave opening (null when
 * none). getPresentNations is the live list and never null.
 */
public class Location implements Serializable
{
	private static final long serialVersionUID = -1650284319927412378L;

	private LocationData data;
	private Settlement settlement;
	private List<Integer> presentNations = new ArrayList<Integer>();
	private int farmLevel;
	private int road;
	private boolean river;
	private Portal caveOpening;

	public Location(LocationData data)
	{
		this.data = data;
	}

	public LocationData getData()
	{
		return data;
	}

	public void setData(LocationData data)
	{
		this.data = data;
	}

	public boolean hasSettlement()
	{
		return settlement != null;
	}

	public Settlement getSettlement()
	{
		return settlement;
	}

	public void setSettlement(Settlement settlement)
	{
		this.settlement = settlement;
	}

	public boolean hasPresentNations()
	{
		return !presentNations.isEmpty();
	}

	public List<Integer> getPresentNations()
	{
		return presentNations;
	}

	public int getFarmLevel()
	{
		return farmLevel;
	}

	public void setFarmLevel(int farmLevel)
	{
		this.farmLevel = farmLevel;
	}

	public int getRoad()
	{
		return road;
	}

	public void setRoad(int road)
	{
		this.road = road;
	}

	public boolean getRiver()
	{
		return river;
	}

	public void setRiver(boolean river)
	{
		this.river = river;
	}

	public boolean hasCaveOpening()
	{
		return caveOpening != null;
	}

	public Portal getCaveOpening()
	{
		return caveOpening;
	}

	public void setCaveOpening(Portal caveOpening)
	{
		this.caveOpening = caveOpening;
	}
}
