/*
 * Lets a level and a sector serve together as one key. The sector must not be null, since equals
 * and hashCode call into it.
 */
package com.norlevio.prince.empires.world.memory;

import com.norlevio.prince.empires.world.map.Sector;

/**
 * A (level, sector) pair; equal when both are equal.
 */
public class MemoryLevelSector
{
	private int level;
	private Sector sector;

	public MemoryLevelSector(int level, Sector sector)
	{
		this.level = level;
		this.sector = sector;
	}

	public int getLevel()
	{
		return level;
	}

	public Sector getSector()
	{
		return sector;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof MemoryLevelSector)){
			return false;
		}
		MemoryLevelSector other = (MemoryLevelSector) o;
		return level == other.level && sector.equals(other.sector);
	}

	@Override
	public int hashCode()
	{
		// The sector hash is multiplied by 31 and the level added: sector (2, 3) on level 1 gives
		// (31*2+3)*31+1 = 2016.
		return sector.hashCode() * 31 + level;
	}
}
