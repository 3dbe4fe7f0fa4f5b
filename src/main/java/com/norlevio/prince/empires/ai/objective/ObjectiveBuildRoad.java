package com.norlevio.prince.empires.ai.objective;

import com.norlevio.prince.empires.world.map.Sector;

/**
 * A road to build between the staging sector and the sector, both on the staging level.
 */
public class ObjectiveBuildRoad extends Objective
{
	private static final long serialVersionUID = 1L;

	public ObjectiveBuildRoad(int priority, int id, Sector stagingSector, int stagingLevel, Sector sector)
	{
		super(priority, id, stagingSector, stagingLevel, sector, stagingLevel);
	}
}
