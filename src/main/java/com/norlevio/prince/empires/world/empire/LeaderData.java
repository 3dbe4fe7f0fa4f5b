package com.norlevio.prince.empires.world.empire;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A leader class from the rules data ("Mage", "Commander", "Hero"), with the skills or spells a
 * leader of this class can learn.
 */
public class LeaderData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String type;
	public List<String> skills = new ArrayList<String>();
}
