package com.norlevio.prince.empires.ai.scout;

import com.norlevio.prince.empires.world.map.Portal;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.settlement.Settlement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A connected land area known to the scout AI, seeded at a key sector and level. It lists the
 * unique ids of the empire's settlements and the ids of its armies on it, the known sectors per
 * level, and the border, patrol and portal sectors found by ScoutAIMethods.analyzeLandmasses.
 */
public class Landmass implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Sector sector;
	private int level;
	private List<Sector> borderUnknown = new ArrayList<Sector>();
	private List<Sector> patrolSectors = new ArrayList<Sector>();
	private List<Portal> portals = new ArrayList<Portal>();
	private List<Integer> settlements = new ArrayList<Integer>();
	private List<Integer> armies = new ArrayList<Integer>();
	private List<Integer> scoutArmies = new ArrayList<Integer>();
	private Map<Integer, List<Sector>> sectors = new HashMap<Integer, List<Sector>>();

	/**
	 * The number of sectors wanted scouted, computed on the previous turn.
	 */
	private int wantedScouts;

	public Landmass(Sector sector, int level)
	{
		this.sector = sector;
		this.level = level;
		addSector(sector, level);
	}

	/**
	 * Adds the settlement's unique id, once, and its sector to the known sectors.
	 */
	public void addSettlement(Settlement settlement)
	{
		if (!settlements.contains(settlement.getUniqueId())){
			settlements.add(settlement.getUniqueId());
		}
		addSector(settlement.getSector(), settlement.getLevel());
	}

	/**
	 * Adds the army's id, once, also to the scout armies if it is a scout, and its sector to the
	 * known sectors.
	 */
	public void addArmy(Army army)
	{
		if (!armies.contains(army.getId())){
			armies.add(army.getId());
		}
		if (ArmyMethods.isScout(army) && !scoutArmies.contains(army.getId())){
			scoutArmies.add(army.getId());
		}
		addSector(army.getSector(), army.getLevel());
	}

	private void addSector(Sector newSector, int newLevel)
	{
		if (!sectors.containsKey(newLevel)){
			sectors.put(newLevel, new ArrayList<Sector>());
		}
		if (!sectors.get(newLevel).contains(newSector)){
			sectors.get(newLevel).add(newSector);
		}
	}

	public Sector getSector()
	{
		return sector;
	}

	public int getLevel()
	{
		return level;
	}

	public List<Sector> getBorderUnknown()
	{
		return borderUnknown;
	}

	public List<Sector> getPatrolSectors()
	{
		return patrolSectors;
	}

	public List<Portal> getPortals()
	{
		return portals;
	}

	public List<Integer> getSettlements()
	{
		return settlements;
	}

	public List<Integer> getArmies()
	{
		return armies;
	}

	public List<Integer> getScoutArmies()
	{
		return scoutArmies;
	}

	public Map<Integer, List<Sector>> getSectors()
	{
		return sectors;
	}

	public List<Sector> getLevelSectors(int level)
	{
		return sectors.get(level);
	}

	public int getWantedScouts()
	{
		return wantedScouts;
	}

	public void setWantedScouts(int wantedScouts)
	{
		this.wantedScouts = wantedScouts;
	}
}
