package com.norlevio.prince.empires.world.map;

import java.io.Serializable;

/**
 * A cave opening: the entrance (portal sector and level) leads to the exit sector on the exit
 * level. Two portals are equal when all four values are equal.
 */
public class Portal implements Serializable
{
	private static final long serialVersionUID = -3518837026419566021L;

	private Sector portalSector;
	private int portalLevel;
	private Sector exitSector;
	private int exitLevel;

	public Portal(Sector portalSector, int portalLevel, Sector exitSector, int exitLevel)
	{
		this.portalSector = portalSector;
		this.portalLevel = portalLevel;
		this.exitSector = exitSector;
		this.exitLevel = exitLevel;
	}

	public Sector getPortalSector()
	{
		return portalSector;
	}

	public int getPortalLevel()
	{
		return portalLevel;
	}

	public Sector getExitSector()
	{
		return exitSector;
	}

	public int getExitLevel()
	{
		return exitLevel;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Portal)){
			return false;
		}
		Portal other = (Portal) o;
		return portalLevel == other.portalLevel && exitLevel == other.exitLevel
				&& portalSector.equals(other.portalSector) && exitSector.equals(other.exitSector);
	}

	@Override
	public int hashCode()
	{
		return ((portalSector.hashCode() * 31 + portalLevel) * 31 + exitSector.hashCode()) * 31 + exitLevel;
	}
}
