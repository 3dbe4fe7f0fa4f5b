package com.norlevio.prince.empires.world.memory;

import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementData;

import java.util.List;
import java.util.Map;

public class MemoryMethods
{

	public static MemorySettlement convertSettlement(Settlement settlement)
	{
		return new MemorySettlement(settlement.getId(), settlement.getUniqueId(), settlement.getEmpireId(),
				settlement.getTypeInt(), settlement.getName(), settlement.getType());
	}

	public static MemoryEmpire convertEmpire(Empire empire)
	{
		return new MemoryEmpire(empire.getId(), empire.getName(), empire.getRace().race);
	}

	public static MemoryArmy convertArmy(Army army)
	{
		return new MemoryArmy(army.getId(), army.getEmpireId(), army.getName());
	}

	/**
	 * A newly sighted snapshot of the real sector on that level: terrain, road, cave opening,
	 * settlement and the armies of every nation present. The sector must be on the map.
	 */
	public static MemoryLocation convertLocation(World world, Sector sector, int level)
	{
		Location location = world.getMaps().get(level).get(sector);
		MemoryLocation memoryLocation = new MemoryLocation(location.getData().id);
		memoryLocation.setRoad(location.getRoad());
		memoryLocation.setPortal(location.hasCaveOpening());
		if (location.hasSettlement()){
			memoryLocation.setSettlement(convertSettlement(location.getSettlement()));
		}
		for (Integer nation : location.getPresentNations()){
			Empire empire = EmpireMethods.getEmpire(world.getEmpires(), nation);
			if (empire != null){
				for (Army army : EmpireMethods.locationArmies(sector, level, empire)){
					memoryLocation.getArmies().add(convertArmy(army));
				}
			}
		}
		memoryLocation.setNewlySighted(true);
		return memoryLocation;
	}

	/**
	 * Refreshes the empire's memory maps from what it sees now: every remembered sector loses its
	 * newly-sighted flag, then each sector in line of sight within the sight square of an own
	 * settlement (SettlementData.sight) or army (Army.getSight) is replaced by a new snapshot.
	 */
	public static void updateMemory(World world, Empire empire)
	{
		for (Map<Sector, MemoryLocation> memoryMap : empire.getMemory().getMemoryMaps()){
			for (MemoryLocation memoryLocation : memoryMap.values()){
				memoryLocation.setNewlySighted(false);
			}
		}
		for (Settlement settlement : empire.getSettlements()){
			sight(world, empire, settlement.getSector(), settlement.getLevel(), SettlementData.sight[settlement.getTypeInt()]);
		}
		for (Army army : empire.getArmies()){
			sight(world, empire, army.getSector(), army.getLevel(), army.getSight());
		}
	}

	/**
	 * Outposts are the watchtower (type 5) and its walled upgrades (6 and 7), as in
	 * SettlementMethods.isOutpost.
	 */
	public static boolean isOutpost(MemorySettlement settlement)
	{
		return settlement.getTypeInt() >= 5 && settlement.getTypeInt() <= 7;
	}

	/**
	 * The record of the empire with that id. A missing record is created (with no name and race 0
	 * until the empire is converted) and appended, so the result is never null.
	 */
	public static MemoryEmpire getMemoryEmpire(List<MemoryEmpire> memoryEmpires, int empireId)
	{
		for (MemoryEmpire memoryEmpire : memoryEmpires){
			if (memoryEmpire.getId() == empireId){
				return memoryEmpire;
			}
		}
		MemoryEmpire memoryEmpire = new MemoryEmpire(empireId, "", 0);
		memoryEmpires.add(memoryEmpire);
		return memoryEmpire;
	}

	/**
	 * Records a company design seen in battle, once.
	 */
	public static void addCompanyData(MemoryEmpire memoryEmpire, CompanyData data)
	{
		if (!memoryEmpire.getCompanyData().contains(data)){
			memoryEmpire.getCompanyData().add(data);
		}
	}

	private static void sight(World world, Empire empire, Sector centre, int level, int range)
	{
		Map<Sector, Location> map = world.getMaps().get(level);
		Map<Sector, MemoryLocation> memoryMap = empire.getMemory().getMemoryMaps().get(level);
		for (int x = centre.getX() - range; x <= centre.getX() + range; x++){
			for (int y = centre.getY() - range; y <= centre.getY() + range; y++){
				Sector sector = new Sector(x, y);
				if (map.containsKey(sector) && MapMethods.lineOfSight(world, empire.getId(), centre, sector, level, false)){
					memoryMap.put(sector, convertLocation(world, sector, level));
				}
			}
		}
	}

	/**
	 * Refreshes the empire's memory of the sectors in line of sight within range of centre, as
	 * updateMemory does for each settlement and army, but keeps the newly-sighted flags of the
	 * other sectors. The turn processor calls it on every step of a move.
	 */
	public static void updateMemory(World world, Empire empire, Sector centre, int level, int range)
	{
		sight(world, empire, centre, level, range);
	}
}
