package com.norlevio.prince.empires.world.settlement;

/**
 * Static tables indexed by the settlement type code (Settlement.getTypeInt): 0-4 ordinary
 * settlements (4 = capital), 5 watchtower outpost, 6 and 7 its walled upgrades, 11 and 12 neutral
 * nests. Codes 8-10 are unused.
 */
public class SettlementData {

	/**
	 * Default display name of each type.
	 */
	public static String[] typeNames = {"Hamlet", "Village", "Town", "City", "Capital", "Watchtower", "Fort", "Castle", "", "", "", "Nest", "Lair"};

	/**
	 * Sight radius in sectors, as a square half-width.
	 */
	public static int[] sight = {1, 2, 2, 3, 3, 3, 3, 4, 0, 0, 0, 1, 1};

	/**
	 * Base number of garrison companies.
	 */
	public static int[] garrison = {1, 2, 3, 4, 5, 1, 1, 2, 0, 0, 0, 0, 0};

	/**
	 * Target bonus subtracted from the range when picking a target: bigger settlements first.
	 */
	public static int[] priorityModifier = {0, 1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * Building capacity (SettlementMethods.getMaxBuildings).
	 */
	public static int[] maxBuildings = {2, 4, 6, 8, 10, 0, 0, 0, 0, 0, 0, 0, 0};
}
