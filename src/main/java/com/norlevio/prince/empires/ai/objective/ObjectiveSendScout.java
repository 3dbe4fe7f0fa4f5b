package com.norlevio.prince.empires.ai.objective;

import com.norlevio.prince.empires.world.map.Sector;

/**
 * Sending a scout army to the landmass whose key sector and level are the sector and level.
 */
public class ObjectiveSendScout extends Objective
{
	private static final long serialVersionUID = 1L;

	public ObjectiveSendScout(int priority, int id, Sector stagingSector, int stagingLevel, Sector sector, int level)
	{
		super(priority, id, stagingSector, stagingLevel, sector, level);
	}
}
