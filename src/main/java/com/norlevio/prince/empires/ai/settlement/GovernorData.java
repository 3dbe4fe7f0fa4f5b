package com.norlevio.prince.empires.ai.settlement;

import java.io.Serializable;

/**
 * Governor template from the rules data, keyed "race,name" ("All," + religion type). The typeN
 * values weigh building types 10, 20, 30, 50 and 80; typeTotal is their sum and
 * typeTotalCivilian the sum without type30.
 */
public class GovernorData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String race;
	public String name;
	public double goodFoodSituation;
	public double poorFoodSituation;
	public int type10;
	public int type20;
	public int type30;
	public int type50;
	public int type80;
	public int typeTotal;
	public int typeTotalCivilian;
}
