package com.norlevio.prince.empires.ai.pathfinder;

import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.CompanyData;

import java.util.HashMap;
import java.util.Map;

/**
 * Road connection tests. The army pathfinder is run over the road sectors only.
 */
public class PathfinderRoad
{

	/**
	 * The army pathfinder's test army on the sector and level; the race is not used.
	 */
	public static Army testArmy(World world, int race, Map<String, CompanyData> companyDatas, Sector sector, int level)
	{
		return PathfinderArmy.testArmy(world, companyDatas, sector, level);
	}

	/**
	 * True when a path joins from and to over remembered sectors that hold a road or a
	 * settlement. Both maps are of the same level.
	 * @param levelMap the real map of the level.
	 * @param memoryMap the empire's memory of the level.
	 */
	public static boolean isSectorsConnectedByRoad(World world, Empire empire, Army testArmy, Sector from, Sector to, Map<Sector, Location> levelMap, Map<Sector, MemoryLocation> memoryMap)
	{
		Map<Sector, Location> roads = new HashMap<Sector, Location>();
		for (Map.Entry<Sector, Location> entry : levelMap.entrySet()){
			if (entry.getValue().getRoad() > 0 || entry.getValue().hasSettlement()){
				roads.put(entry.getKey(), entry.getValue());
			}
		}
		roads.put(from, levelMap.get(from));
		roads.put(to, levelMap.get(to));
		return PathfinderArmy.findPathSequence(world, empire, testArmy, false, true, from, to, roads, memoryMap).length() > 0;
	}
}
