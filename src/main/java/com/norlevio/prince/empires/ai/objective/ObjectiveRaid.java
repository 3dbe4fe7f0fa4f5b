package com.norlevio.prince.empires.ai.objective;

import com.norlevio.prince.empires.world.map.Sector;

/**
 * A raid pillaging around the enemy settlement at the sector and level.
 */
public class ObjectiveRaid extends Objective
{
	private static final long serialVersionUID = 1L;

	public ObjectiveRaid(int priority, int id, Sector stagingSector, int stagingLevel, Sector sector, int level)
	{
		super(priority, id, stagingSector, stagingLevel, sector, level);
	}
}
