package com.norlevio.prince.empires.process.construction;

public class BuildData {

	/**
	 * The gold cost of raising a terrain tile to a farm level, indexed by the new level: raising
	 * farm level n costs improveTerrainFarmingCost[n + 1]. Level 0 is unimproved land and costs
	 * nothing; the top level is 9.
	 */
	public static int[] improveTerrainFarmingCost = { 0, 100, 150, 200, 300, 400, 500, 650, 800, 1000 };
}
