package com.norlevio.prince.empires.ai.pathfinder;

import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.WorldData;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Road connection tests. The army pathfinder is run over the road sectors only.
 */
public class PathfinderRoad
{

	/**
	 * Contruct a (test) army of the race's militia, keyed "Race,Militia".
	 * @param world the current world. Not a temporary world.
	 * @param race the race id, an index into WorldData.race.
	 * @param sector the army's current sector.
	 * @param level the army's level.
	 */
	public static Army testArmy(World world, int race, Map<String, CompanyData> companyDatas, Sector sector, int level)
	{
		Army a = new Army(1, 1, "Test army", sector, level, 10, "", world.getTurn(), true);
		a.setCompanies(new ArrayList<Company>());
		a.getCompanies().add(new Company(1, "Militia", companyDatas.get(WorldData.race[race] + ",Militia"), 500, 0, 0, true));
		return a;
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
