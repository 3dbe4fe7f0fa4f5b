package com.norlevio.prince.empires.world;

import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game state: every empire (eliminated ones too), one Sector to Location map per level (0 =
 * Netherworld, 1 = Surface), the turn (1 is the first) and whether the game is still running.
 * A sector off the map is absent from its level map.
 */
public class World implements Serializable
{
	private static final long serialVersionUID = 2470956113018652370L;

	private List<Empire> empires = new ArrayList<Empire>();
	private List<Map<Sector, Location>> maps = new ArrayList<Map<Sector, Location>>();
	private int turn = 1;
	private boolean active = true;

	public World()
	{
		for (int level = 0; level < WorldData.mapNames.length; level++){
			maps.add(new HashMap<Sector, Location>());
		}
	}

	public List<Empire> getEmpires()
	{
		return empires;
	}

	public List<Map<Sector, Location>> getMaps()
	{
		return maps;
	}

	public int getTurn()
	{
		return turn;
	}

	public void setTurn(int turn)
	{
		this.turn = turn;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	// The number of battles fought so far; names the next battle.
	private int battles;

	/**
	 * A new battle id, unique over the whole game, so that each battle keeps its own log.
	 */
	public int getNewBattleId()
	{
		return battles++;
	}
}
