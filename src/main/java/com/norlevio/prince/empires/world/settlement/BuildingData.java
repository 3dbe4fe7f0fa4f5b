package com.norlevio.prince.empires.world.settlement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A building definition from the rules data, keyed by name. id/10 is the building line and id%10
 * its level. race 0 means any race. limit: 0 never built by the AI, 1 one per settlement, 2 one
 * per empire, other values no limit. minSize is the smallest settlement typeInt.
 */
public class BuildingData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public int type;
	public Map<String, Double> abilities = new HashMap<String, Double>();
	public int race;
	public List<String> techReqs = new ArrayList<String>();
	public int minSize;
	public boolean reqCoast;
	public int limit;
}
