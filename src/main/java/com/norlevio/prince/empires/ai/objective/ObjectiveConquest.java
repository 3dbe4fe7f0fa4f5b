package com.norlevio.prince.empires.ai.objective;

import com.norlevio.prince.empires.world.map.Sector;

/**
 * Conquest of the settlement at the sector and level.
 */
public class ObjectiveConquest extends Objective
{
	private static final long serialVersionUID = 1L;

	public ObjectiveConquest(int priority, int id, Sector stagingSector, int stagingLevel, Sector sector, int level)
	{
		super(priority, id, stagingSector, stagingLevel, sector, level);
	}
}
