package com.norlevio.prince.empires.world.empire;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Research state of an empire: the primary and secondary slots (null when empty) and every
 * technology started or known.
 */
public class EmpireResearch implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Technology primary;
	private Technology secondary;
	private List<Technology> technologies = new ArrayList<Technology>();

	public Technology getPrimary()
	{
		return primary;
	}

	public void setPrimary(Technology primary)
	{
		this.primary = primary;
	}

	public Technology getSecondary()
	{
		return secondary;
	}

	public void setSecondary(Technology secondary)
	{
		this.secondary = secondary;
	}

	public List<Technology> getTechnologies()
	{
		return technologies;
	}
}
