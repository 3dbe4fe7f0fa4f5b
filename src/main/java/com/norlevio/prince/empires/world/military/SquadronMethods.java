package com.norlevio.prince.empires.world.military;

/**
 * Static squadron helpers.
 */
public class SquadronMethods {

	/**
	 * True when the squadron's ship type lists the ability, e.g. "Transport".
	 */
	public static boolean hasAbility(Squadron squadron, String ability)
	{
		return squadron.getData().abilities.contains(ability);
	}
}
