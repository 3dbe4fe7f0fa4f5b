package com.norlevio.prince.empires.ai.objective;

import com.norlevio.prince.empires.world.map.Sector;

/**
 * Garrisoning the own settlement at the sector and level.
 */
public class ObjectiveGarrison extends Objective
{
	private static final long serialVersionUID = 1L;

	public ObjectiveGarrison(int priority, int id, Sector stagingSector, int stagingLevel, Sector sector, int level)
	{
		super(priority, id, stagingSector, stagingLevel, sector, level);
	}
}
