package com.norlevio.prince.empires.ai;

import com.norlevio.prince.empires.ai.pathfinder.PathfinderArmy;
import com.norlevio.prince.empires.ai.settlement.SettlementAIMethods;
import com.norlevio.prince.empires.process.io.LogWriter;
import com.norlevio.prince.empires.process.orders.OrderBuildWatchtower;
import com.norlevio.prince.empires.process.orders.OrderMethods;
import com.norlevio.prince.empires.process.report.Message;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.settlement.Building;
import com.norlevio.prince.empires.world.settlement.BuildingData;
import com.norlevio.prince.empires.world.settlement.ProductionItem;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementData;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;
import com.norlevio.prince.empires.world.settlement.TerrainProject;

import java.util.Map;

/**
 * Carries out the AI's tasks through the same state the player's commands change: move
 * sequences from PathfinderArmy, army orders in Empire.getOrders(), the building queue, terrain
 * projects and messages. The turn processor then executes them like the player's.
 */
public class TaskMethods
{
	/**
	 * Terrain project codes: 1 improves farmland (as the map screen's improve mode), 4 grows
	 * forest.
	 */
	private static final int PROJECT_IMPROVE_FARMLAND = 1;
	private static final int PROJECT_GROW_FOREST = 4;

	/**
	 * For building tasks 110-119 (index task - 110): the building type wanted (-1 any type) and the
	 * ability that ranks the candidates. Festival (116) is no building. Courthouses rank by the
	 * lowest Corruption, all others by the highest value.
	 */
	private static final int[] buildingTypes = {60, 50, 10, 20, 30, 80, 0, -1, 70, 60};
	private static final String[] buildingAbilities = {"FoodStorage", "Wall", "Taxes", "Research", "Barracks", "PopulationGrowth", null, "Loyalty", "Corruption", "FoodStorage"};

	/**
	 * The production buildings in the order the governor asks for them.
	 */
	private static final String[] productionAbilities = {"Barracks", "Recruits", "Academy"};

	public static void executeTasks(World world, Data data, AI ai)
	{
		for (Task task : ai.getTasks()){
			switch (task.getTask()){
				case Task.TASK_MOVE:
					move(world, ai.getEmpire(), task.getArmy(), task.getTargetSector(), task.getAggressive());
					break;
				case Task.TASK_MOVE_CHANGE_LEVEL:
					moveChangeLevel(world, ai.getEmpire(), task);
					break;
				case Task.TASK_BUILD_WATCHTOWER:
					OrderMethods.setOrder(ai.getEmpire(), task.getArmy(), new OrderBuildWatchtower());
					LogWriter.outputAI(ai.getEmpire(), String.format("Army %d is ordered to build a watchtower at %s.", task.getArmy().getId(), task.getArmy().getSector()));
					break;
				case Task.TASK_IMPROVE_TERRAIN:
					improveTerrain(world, ai.getEmpire(), task.getSettlementAI().getSettlement(), task.getAllowedCost());
					break;
				case Task.TASK_GROW_FOREST:
					task.getSettlementAI().getSettlement().setTerrainProject(new TerrainProject(PROJECT_GROW_FOREST, task.getTargetSector()));
					break;
				case Task.TASK_CONSTRUCT_FESTIVAL:
					task.getSettlementAI().getSettlement().getBuildingQueue().add(0, new ProductionItem("Festival"));
					break;
				case Task.TASK_CONSTRUCT_FOOD_BUILDING:
				case Task.TASK_CONSTRUCT_WALL:
				case Task.TASK_CONSTRUCT_ECONOMY:
				case Task.TASK_CONSTRUCT_RESEARCH:
				case Task.TASK_CONSTRUCT_PRODUCTION:
				case Task.TASK_CONSTRUCT_POPULATION:
				case Task.TASK_CONSTRUCT_LOYALTY:
				case Task.TASK_CONSTRUCT_COURTHOUSE:
				case Task.TASK_CONSTRUCT_GRANARY:
					construct(ai.getEmpire(), task.getSettlementAI().getSettlement(), task.getTask() - Task.TASK_CONSTRUCT_FOOD_BUILDING);
					break;
				case Task.TASK_DEMOLISH_BUILDING:
					stopConstruction(ai.getEmpire(), task.getSettlementAI().getSettlement());
					break;
				case Task.TASK_SEND_GREETING:
					sendGreeting(world, ai.getEmpire(), task.getTargetEmpire());
					break;
			}
		}
	}

	/**
	 * Sets the army's path to the target on its level, as a move on the map does. An aggressive
	 * army takes the shortest path; any other avoids sectors where it would have to fight. A
	 * path found ends the army's garrison duty and project.
	 */
	private static void move(World world, Empire empire, Army army, Sector target, boolean aggressive)
	{
		String sequence = PathfinderArmy.findPathSequence(world, empire, army, false, aggressive, army.getSector(), target,
				world.getMaps().get(army.getLevel()), empire.getMemory().getMemoryMaps().get(army.getLevel()));
		army.setMoveSequence(sequence);
		if (!sequence.equals("")){
			army.setGarrison(false);
			army.setProject(null);
		}
		LogWriter.outputAI(empire, String.format("Army %d moves from %s to %s (level %d): \"%s\".", army.getId(), army.getSector(), target, army.getLevel(), sequence));
	}

	/**
	 * Heads for the cave opening at the target and then passes it to the exit level: the move
	 * digit 9, which the turn processor carries out as for the player's armies.
	 */
	private static void moveChangeLevel(World world, Empire empire, Task task)
	{
		Army army = task.getArmy();
		move(world, empire, army, task.getTargetSector(), task.getAggressive());
		if (!army.getMoveSequence().equals("") || army.getSector().equals(task.getTargetSector())){
			army.setMoveSequence(army.getMoveSequence() + "9");
			army.setGarrison(false);
			army.setProject(null);
		}
	}

	/**
	 * Starts farmland improvement on the least improved sector the settlement may improve
	 * (SettlementAIMethods.improveTerrainPossible) at no more than the allowed cost, the one with
	 * the most food on a tie.
	 */
	private static void improveTerrain(World world, Empire empire, Settlement settlement, int allowedCost)
	{
		Map<Sector, Location> map = world.getMaps().get(settlement.getLevel());
		int sight = SettlementData.sight[settlement.getTypeInt()];
		Sector best = null;
		for (int x = settlement.getSector().getX() - sight; x <= settlement.getSector().getX() + sight; x++){
			for (int y = settlement.getSector().getY() - sight; y <= settlement.getSector().getY() + sight; y++){
				Sector sector = new Sector(x, y);
				Location location = map.get(sector);
				int cost = SettlementAIMethods.improveTerrainPossible(world, empire, settlement, sector);
				if (cost > 0 && cost <= allowedCost
						&& (best == null || location.getFarmLevel() < map.get(best).getFarmLevel()
						|| (location.getFarmLevel() == map.get(best).getFarmLevel() && location.getData().food > map.get(best).getData().food))){
					best = sector;
				}
			}
		}
		if (best != null){
			settlement.setTerrainProject(new TerrainProject(PROJECT_IMPROVE_FARMLAND, best));
			LogWriter.outputAI(empire, String.format("Settlement %d improves the farmland at %s.", settlement.getUniqueId(), best));
		}
	}

	/**
	 * Puts the best building of the task's kind that the settlement may build at the head of its
	 * building queue. A production task asks for the first of barracks, recruitment centre and
	 * academy the settlement lacks, else a better barracks.
	 */
	private static void construct(Empire empire, Settlement settlement, int index)
	{
		String ability = buildingAbilities[index];
		if (buildingTypes[index] == 30){
			for (int i = productionAbilities.length - 1; i >= 0; i--){
				if (!SettlementMethods.hasBuildingAbility(settlement, productionAbilities[i])){
					ability = productionAbilities[i];
				}
			}
		}
		BuildingData best = null;
		for (BuildingData data : SettlementAIMethods.getBuildingTypes(empire, settlement)){
			if ((buildingTypes[index] == -1 || data.type == buildingTypes[index]) && data.abilities.containsKey(ability)
					&& (best == null || (ability.equals("Corruption") ? data.abilities.get(ability) < best.abilities.get(ability)
					: data.abilities.get(ability) > best.abilities.get(ability)))){
				best = data;
			}
		}
		if (best != null){
			settlement.getBuildingQueue().add(0, new ProductionItem(best.name));
			LogWriter.outputAI(empire, String.format("Settlement %d starts to build: %s.", settlement.getUniqueId(), best.name));
		}
	}

	/**
	 * The settlement stops construction while it waits for food: the building queue is emptied.
	 * With nothing queued and no room left, the lowest level building that is no granary or
	 * palace (type 60 or 40) is demolished to make room.
	 */
	private static void stopConstruction(Empire empire, Settlement settlement)
	{
		if (settlement.hasBuildingQueue()){
			settlement.getBuildingQueue().clear();
			LogWriter.outputAI(empire, String.format("Settlement %d stops construction.", settlement.getUniqueId()));
		}
		else if (SettlementMethods.getNumberBuildings(settlement) >= SettlementMethods.getMaxBuildings(settlement)){
			Building weakest = null;
			for (Building building : settlement.getBuildings()){
				if (building.getData().type != 60 && building.getData().type != 40 && (weakest == null || building.getData().id % 10 < weakest.getData().id % 10)){
					weakest = building;
				}
			}
			if (weakest != null){
				weakest.decreaseNumber();
				if (weakest.getNumber() == 0){
					settlement.getBuildings().remove(weakest);
				}
				LogWriter.outputAI(empire, String.format("Settlement %d demolishes: %s.", settlement.getUniqueId(), weakest.getData().name));
			}
		}
	}

	/**
	 * The greeting goes into the sender's current TurnReport; the turn processor delivers it in
	 * the addressee's next one.
	 */
	private static void sendGreeting(World world, Empire empire, int empireId)
	{
		Empire addressee = EmpireMethods.getEmpire(world.getEmpires(), empireId);
		empire.getReport().getMessages().add(new Message(empire.getId(), empireId,
				String.format("Greetings from the %s! Our envoys have met your people, and we hope for peace between our nations.", empire.getName()), world.getTurn()));
		LogWriter.outputAI(empire, String.format("Greeting sent to %s (%d).", addressee.getName(), empireId));
	}
}
