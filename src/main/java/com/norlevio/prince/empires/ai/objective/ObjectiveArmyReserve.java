package com.norlevio.prince.empires.ai.objective;

import com.norlevio.prince.empires.world.map.Sector;

/**
 * An army reserve based at an own major settlement (the staging sector). Defend objectives hand
 * their armies back to the closest reserve.
 */
public class ObjectiveArmyReserve extends Objective
{
	private static final long serialVersionUID = 1L;

	public ObjectiveArmyReserve(int priority, int id, Sector stagingSector, int stagingLevel)
	{
		super(priority, id, stagingSector, stagingLevel, stagingSector, stagingLevel);
	}
}
