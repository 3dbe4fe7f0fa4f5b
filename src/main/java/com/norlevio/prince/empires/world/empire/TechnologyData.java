package com.norlevio.prince.empires.world.empire;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A technology from the rules data. It can be researched once every code in techReqs is known,
 * and only by race when race is not 0.
 */
public class TechnologyData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String code;
	public String name;
	public String category;
	public int cost;
	public int race;
	public List<String> techReqs = new ArrayList<String>();
}
