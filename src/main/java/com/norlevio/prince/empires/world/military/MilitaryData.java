package com.norlevio.prince.empires.world.military;

/**
 * Static name tables of the military.
 */
public class MilitaryData {

	/**
	 * Display names of the company morale codes (Company.getMorale), read as "is %s". 0 is the
	 * normal state; each broken morale check moves one step down, and 2, the last, locks the
	 * company in defending status.
	 */
	public static String[] morale = {"steady", "shaken", "locked in defending status"};

	/**
	 * Display names of the squadron formation states (Squadron.getFormation), best first, read
	 * lower-cased as "has %s". A new squadron starts at 0; each failed check moves one step on.
	 */
	public static String[] formation = {"Kept formation", "Loosened formation", "Broken formation"};
}
