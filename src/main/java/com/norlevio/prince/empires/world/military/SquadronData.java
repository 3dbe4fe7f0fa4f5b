package com.norlevio.prince.empires.world.military;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A ship type from the rules data. A squadron strikes only when both combatValue and rangedValue
 * are above zero; "Transport" is the ability the naval code tests.
 */
public class SquadronData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String type;
	public int combatValue;
	public int rangedValue;
	public List<String> abilities = new ArrayList<String>();
}
