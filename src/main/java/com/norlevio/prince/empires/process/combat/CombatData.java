package com.norlevio.prince.empires.process.combat;

/**
 * Static combat tables. The spell tables are indexed by the leader's skill level, 0 to 10.
 */
public class CombatData
{
	/** Frames each entry of the conquest log. */
	public static String startConquest = "<hr><b>Conquest report</b>";
	public static String endConquest = "<hr>";

	/**
	 * Berserk: percentage points added to the close combat hit chance on the ground, and the
	 * value added to a squadron's combat value when boarding.
	 */
	public static double[] berserkBonus = {0.0, 2.5, 5.0, 7.5, 10.0, 12.5, 15.0, 17.5, 20.0, 22.5, 25.0};

	/**
	 * Fog: percentage points taken from the hit chance of strikes against the caster. Naval fire
	 * multiplies it by 5.
	 */
	public static double[] fogBonus = {0.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0, 11.0};

	/**
	 * Percent per point of a combat value (offensive, defensive, ranged, armour, combatValue,
	 * rangedValue), so a value of 4 gives a 40% chance.
	 */
	public static double percentPerPoint = 10.0;

	/** Damage points a Shield spell stops per skill level and strike: on the ground, at sea. */
	public static int shieldSavesGround = 5;
	public static int shieldSavesNaval = 1;

	/** Damage points one ship takes before it sinks. */
	public static int shipStructure = 5;

	/** Names for leaders who step forward during a battle. */
	public static String[] leaderNames = {"Aldric", "Borin", "Cedra", "Dagmar", "Eldon", "Fenna", "Garrik", "Hilda", "Ivor", "Jorun", "Kestra", "Lothar"};
}
