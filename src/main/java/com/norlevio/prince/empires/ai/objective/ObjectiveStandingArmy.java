package com.norlevio.prince.empires.ai.objective;

import com.norlevio.prince.empires.world.map.Sector;

/**
 * Raising a standing (patrol) army based at the staging sector.
 */
public class ObjectiveStandingArmy extends Objective
{
	private static final long serialVersionUID = 1L;

	public ObjectiveStandingArmy(int priority, int id, Sector stagingSector, int stagingLevel)
	{
		super(priority, id, stagingSector, stagingLevel, stagingSector, stagingLevel);
	}
}
