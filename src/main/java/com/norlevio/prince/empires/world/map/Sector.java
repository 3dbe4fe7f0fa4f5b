package com.norlevio.prince.empires.world.map;

import java.io.Serializable;

/**
 * An (x, y) grid coordinate within one map level; the level is always carried separately. 0, 0 is
 * on top left. Equality and hash code follow the current x and y, so a sector must not be changed
 * while it is a key in a map.
 */
public class Sector implements Serializable
{
	private static final long serialVersionUID = 5214508839247190641L;

	private int x;
	private int y;

	public Sector(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Sector)){
			return false;
		}
		Sector other = (Sector) o;
		return x == other.x && y == other.y;
	}

	@Override
	public int hashCode()
	{
		return 31 * x + y;
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}
}
