package com.norlevio.prince.empires.ai.objective;

import com.norlevio.prince.empires.world.map.Sector;

/**
 * Settlers sent to the site at the sector and level: a brand-new settlement, or an existing one
 * that receives settlers. Its armies are the settlers and their escorts.
 */
public class ObjectiveSettle extends Objective
{
	private static final long serialVersionUID = 1L;

	private boolean newSettlement;

	public ObjectiveSettle(int priority, int id, Sector stagingSector, int stagingLevel, Sector sector, int level, boolean newSettlement)
	{
		super(priority, id, stagingSector, stagingLevel, sector, level);
		this.newSettlement = newSettlement;
	}

	public boolean getNewSettlement()
	{
		return newSettlement;
	}
}
