package com.norlevio.prince.empires.world.empire;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A hero, mage or commander attached to a company, squadron, army or settlement. Skills map a
 * skill or spell name ("Fireball", "Berserk", "Fog") to its level.
 */
public class Leader implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private LeaderData data;
	private Map<String, Integer> skills = new HashMap<String, Integer>();
	private int xp;

	public Leader(int id, String name, LeaderData data)
	{
		this.id = id;
		this.name = name;
		this.data = data;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public LeaderData getData()
	{
		return data;
	}

	public Map<String, Integer> getSkills()
	{
		return skills;
	}

	public int getXP()
	{
		return xp;
	}

	public void setXP(int xp)
	{
		this.xp = xp;
	}
}
