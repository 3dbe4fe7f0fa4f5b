package com.norlevio.prince.empires.world.empire;

import java.io.Serializable;

/**
 * A race from the rules data, keyed by its name in WorldData.race. preferredArea is the home
 * level (0 or 1) or 9 for any; the bonuses are fractions (0.1 = +10%).
 */
public class RaceData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int race;
	public int preferredArea;
	public int companySize;
	public double offensiveBonus;
	public double defensiveBonus;
	public double rangedBonus;
	public double armourBonus;
}
