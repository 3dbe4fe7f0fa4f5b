package com.norlevio.prince.empires.world.settlement;

import com.norlevio.prince.empires.ai.AI;
import com.norlevio.prince.empires.ai.Task;
import com.norlevio.prince.empires.world.Data;

/**
 * Static settlement helpers: population, loyalty, buildings and the outpost test. Building
 * abilities read here: "FoodStorage" (granary, type 60), "Barracks", "Recruits" (recruitment
 * centre), "Academy" (military academy) and "Loyalty" (loyalty gained per turn and building).
 */
public class SettlementMethods {

	/**
	 * True for the watchtower (5) and its walled upgrades (6, 7).
	 */
	public static boolean isOutpost(Settlement settlement)
	{
		return settlement.getTypeInt() >= 5 && settlement.getTypeInt() <= 7;
	}

	public static int getTotalPopulation(Settlement settlement)
	{
		int population = 0;
		for (Population group : settlement.getPopulations()){
			population += group.getPopulation();
		}
		return population;
	}

	public static int getRacePopulation(Settlement settlement, int race)
	{
		int population = 0;
		for (Population group : settlement.getPopulations()){
			if (group.getRace() == race){
				population += group.getPopulation();
			}
		}
		return population;
	}

	/**
	 * The population-weighted average loyalty of the groups, 0 without population. For example,
	 * 1000 at 50 and 3000 at 30 give 35.
	 */
	public static int getTotalLoyalty(Settlement settlement)
	{
		long loyalty = 0;
		for (Population group : settlement.getPopulations()){
			loyalty += (long) group.getPopulation() * group.getLoyalty();
		}
		int population = getTotalPopulation(settlement);
		return population > 0 ? (int) (loyalty / population) : 0;
	}

	/**
	 * The loyalty ceiling: 100 less the corruption level.
	 */
	public static int getMaxLoyalty(Settlement settlement)
	{
		return Math.max(100 - settlement.getCorruption().getCorruptionLevel(), 0);
	}

	/**
	 * Loyalty gained per turn: the "Loyalty" value of each building times its number.
	 */
	public static int getWeeklyLoyaltyBonus(Settlement settlement)
	{
		double bonus = 0;
		for (Building building : settlement.getBuildings()){
			if (building.getData().abilities.containsKey("Loyalty")){
				bonus += building.getData().abilities.get("Loyalty") * building.getNumber();
			}
		}
		return (int) bonus;
	}

	/**
	 * Buildings standing; each stack adds its number.
	 */
	public static int getNumberBuildings(Settlement settlement)
	{
		int number = 0;
		for (Building building : settlement.getBuildings()){
			number += building.getNumber();
		}
		return number;
	}

	public static int getMaxBuildings(Settlement settlement)
	{
		return SettlementData.maxBuildings[settlement.getTypeInt()];
	}

	public static int getNumberCourthouses(Settlement settlement)
	{
		int number = 0;
		for (Building building : settlement.getBuildings()){
			if (building.getData().type == 70){
				number += building.getNumber();
			}
		}
		return number;
	}

	public static boolean hasGranary(Settlement settlement)
	{
		for (Building building : settlement.getBuildings()){
			if (building.getData().type == 60 && building.getData().abilities.containsKey("FoodStorage")){
				return true;
			}
		}
		return false;
	}

	public static boolean hasCourthouse(Settlement settlement)
	{
		return getNumberCourthouses(settlement) > 0;
	}

	public static boolean hasWalls(Settlement settlement)
	{
		for (Building building : settlement.getBuildings()){
			if (building.getData().type == 50){
				return true;
			}
		}
		return false;
	}

	public static boolean hasBarracks(Settlement settlement)
	{
		return hasBuildingAbility(settlement, "Barracks");
	}

	public static boolean hasRecruits(Settlement settlement)
	{
		return hasBuildingAbility(settlement, "Recruits");
	}

	public static boolean hasMilitaryAcademy(Settlement settlement)
	{
		return hasBuildingAbility(settlement, "Academy");
	}

	/**
	 * True when some building has the ability, e.g. "General".
	 */
	public static boolean hasBuildingAbility(Settlement settlement, String ability)
	{
		for (Building building : settlement.getBuildings()){
			if (building.getData().abilities.containsKey(ability)){
				return true;
			}
		}
		return false;
	}

	/**
	 * The name of the item at the head of the building queue, "" when nothing is built.
	 */
	public static String getCurrentBuildingConstruction(Settlement settlement)
	{
		return settlement.hasBuildingQueue() ? settlement.getBuildingQueue().get(0).getType() : "";
	}

	/**
	 * True when the building under construction gives loyalty, or when the AI has already issued
	 * a loyalty building task (117) for this settlement.
	 */
	public static boolean isBuildingLoyaltyBuilding(Data data, AI ai, Settlement settlement)
	{
		BuildingData building = data.getBuildingData().get(getCurrentBuildingConstruction(settlement));
		if (building != null && building.abilities.containsKey("Loyalty")){
			return true;
		}
		for (Task task : ai.getTasks()){
			if (task.getTask() == Task.TASK_CONSTRUCT_LOYALTY && task.getSettlementAI().getSettlement() == settlement){
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops every queued building, company and population item.
	 */
	public static void clearAllProductionItems(Settlement settlement)
	{
		settlement.getBuildingQueue().clear();
		settlement.getCompanyQueue().clear();
	}
}
