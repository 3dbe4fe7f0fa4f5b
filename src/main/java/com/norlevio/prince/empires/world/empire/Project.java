package com.norlevio.prince.empires.world.empire;

import com.norlevio.prince.empires.world.map.Sector;

import java.io.Serializable;

/**
 * An army project: 1 upgrade outpost type 5 to 6, 2 upgrade type 6 to 7, 3 build or upgrade a
 * road, 5 replace lost soldiers. timeLeft is the work left in hit points, -1 when not started.
 */
public class Project implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int type;
	private Sector sector;
	private int level;
	private int timeLeft;

	public Project(int type, Sector sector, int level, int timeLeft)
	{
		this.type = type;
		this.sector = sector;
		this.level = level;
		this.timeLeft = timeLeft;
	}

	public int getType()
	{
		return type;
	}

	public Sector getSector()
	{
		return sector;
	}

	public int getLevel()
	{
		return level;
	}

	public int getTimeLeft()
	{
		return timeLeft;
	}

	public void setTimeLeft(int timeLeft)
	{
		this.timeLeft = timeLeft;
	}
}
