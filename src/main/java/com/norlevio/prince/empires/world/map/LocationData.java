package com.norlevio.prince.empires.world.map;

import java.io.Serializable;

/**
 * Terrain record of a map cell, loaded from the rules data. Ids 10 (Ocean) and 11 (Sea) are the
 * only water; a movementCost of -1 is impassable and any negative value is not land.
 */
public class LocationData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int id;
	public String type;
	public int movementCost;
	public int food;
	public double defensiveBonus;
}
