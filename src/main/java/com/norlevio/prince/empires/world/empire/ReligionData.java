package com.norlevio.prince.empires.world.empire;

import java.io.Serializable;

/**
 * A religion from the rules data. The bonuses are fractions (0.1 = +10%); type picks the
 * governor "All," + type.
 */
public class ReligionData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String type;
	public double offensiveBonus;
	public double rangedBonus;
	public double armourBonus;
}
