package com.norlevio.prince.empires.ai.advisors;

import com.norlevio.prince.empires.ai.AI;
import com.norlevio.prince.empires.ai.Request;
import com.norlevio.prince.empires.ai.objective.Objective;
import com.norlevio.prince.empires.ai.objective.ObjectiveBuildRoad;
import com.norlevio.prince.empires.ai.objective.ObjectiveSettle;
import com.norlevio.prince.empires.ai.pathfinder.PathfinderRoad;
import com.norlevio.prince.empires.process.io.LogWriter;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.WorldMethods;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;

/**
 * Checks if new settlements are needed and if existing settlements must be connected by roads.
 */
public class Civilian 
{

	public Civilian()
	{
	}

	/**
	 * Appends requests to the AI and logs its reasoning; it never creates objectives itself. Runs
	 * two independent checks: whether a new settlement is needed, and which settlements need
	 * roads. The road check runs whatever the settlement check decided.
	 */
	public static void advisor(World world, Data data, AI ai) 
	{
		LogWriter.outputAI(ai.getEmpire(), "<br><b>Civilian advisor:</b>");
				
		// Check some data. The data is needed for later calculations. 
		if (WorldMethods.getSeason(world).equals("Winter") == false
				&& ai.getFinancialAdvisor().getBalance() > 0) 
		{
	
			// Population-weighted food per inhabitant, counting only non-outposts. Example: 100
			// pop at 2.0 and 300 pop at 1.0 give (200+300)/400 = 1.25. With zero total population
			// the double division gives NaN or infinity instead of throwing. NaN fails the
			// comparison below, so no request is sent.
			double empireFood = 0;
			// Calculate total food production per inhabitant for all settlements of the empire.
			for (Settlement settlement : ai.getEmpire().getSettlements()) 
			{
				if (SettlementMethods.isOutpost(settlement) == false) 
				{
					empireFood += SettlementMethods.getTotalPopulation(settlement)
							* settlement.getLog().getFoodPerPop();
				}
			}
			empireFood = empireFood
					/ EmpireMethods.getTotalPopulation(ai.getEmpire());
	
			// Check if expanding is possible for the empire
			if (empireFood < ai.getPersonality().getValueExpandingWillingness()) 
			{
	
				// Very low food production raises the priority, an already planned settlement objective lowers it
				Request request = new Request(5, 20);
				// Default priority is 20. Below 1.5 food per pop it becomes 30, even if a
				// new-settlement objective already exists. Otherwise an existing objective lowers
				// it to 10.
				if (empireFood < 1.5)
					request.setPriority(30);
				else if (hasObjectiveSettleNew(ai))
					request.setPriority(10);
				ai.getRequests().add(request);
				LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for creating a new settlement (empireFoodPerPop: %.2f, expandingWillingness: %.2f)", request.getPriority(), empireFood, ai.getPersonality().getValueExpandingWillingness()));
			} else
				LogWriter.outputAI(ai.getEmpire(), String.format("Civilian advisor do not recommend building new settlement (empireFoodPerPop: %.2f, expandingWillingness: %.2f)", empireFood, ai.getPersonality().getValueExpandingWillingness()));
		} else {
			// Logs only one reason, checked in this order.
			if (WorldMethods.getSeason(world).equals("Winter"))
				LogWriter.outputAI(ai.getEmpire(), String.format("Its winter. Civilian advisor can not calculate food pre pop correctly."));
			else if (ai.getFinancialAdvisor().getBalance() <= 0)
				LogWriter.outputAI(ai.getEmpire(), String.format("The financial advisor reports a negative balance. Empire can not afford the costs of setting up a new settlement."));
			else if (hasObjectiveSettleNew(ai))
				LogWriter.outputAI(ai.getEmpire(), String.format("There is already an objective with the aim of building a new settlement."));
		}
	
		
		// Check if settlements must be connected by roads.
		if (EmpireMethods.findTechnology(ai.getEmpire(), "RB01")) 
		{
			LogWriter.outputAI(ai.getEmpire(), String.format("<br><i>Check if new roads are needed:</i>"));
			
			// Set when at least one pair meets the range and level rules, whether or not a road is
			// missing.
			boolean anyConnectablePair = false;
			
			// Each pair is visited in both orders. The objective check below matches either
			// direction.
			for (Settlement fromSettlement : ai.getEmpire().getSettlements()) 
			{
				if (SettlementMethods.isOutpost(fromSettlement) == false) 
				{
					for (Settlement toSettlement : ai.getEmpire().getSettlements()) 
					{
						// A pair qualifies only if it is two different non-outpost settlements on
						// the same level, at most 10 sectors apart.
						if (fromSettlement.getUniqueId() != toSettlement.getUniqueId()
								&& SettlementMethods.isOutpost(toSettlement) == false
								&& fromSettlement.getLevel() == toSettlement
										.getLevel()
								&& MapMethods.calculateRange(fromSettlement.getSector(), toSettlement.getSector()) <= 10) 
						{

							// The test army uses the empire's race at fromSettlement's level. The
							// real map and the empire's memory map are both taken for that same
							// level.
							if (PathfinderRoad.isSectorsConnectedByRoad(world, ai.getEmpire(), PathfinderRoad.testArmy(world, ai.getEmpire().getRace().race, data.getCompanyData(), fromSettlement.getSector(), fromSettlement.getLevel()), fromSettlement
									.getSector(), toSettlement.getSector(),
									world.getMaps().get(fromSettlement.getLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(fromSettlement.getLevel()))) 
							{
								LogWriter.outputAI(ai.getEmpire(), String.format("%s %s (%d) is connected by road with %s %s (%d)", fromSettlement.getType(), fromSettlement.getName(), fromSettlement.getUniqueId(), toSettlement.getType(), toSettlement.getName(), toSettlement.getUniqueId()));
							} else 
							{
								// Check if the request is already sent
								if (hasObjectiveBuildRoad(ai, fromSettlement.getSector(),
										toSettlement.getSector(),
										fromSettlement.getLevel()) == false) 
								{
									
									// Types 4 and 3 get priority 20; every other type gets 10.
									int priority = 10;
									if (fromSettlement.getTypeInt() == 4 ||
										fromSettlement.getTypeInt() == 3)
										priority = 20;
									
									Request request = new Request(
											4,
											priority);
									request.setTargetSector(toSettlement
											.getSector());
									request.setTargetLevel(toSettlement
											.getLevel());
									request.setSenderId(fromSettlement
											.getUniqueId());

									ai.getRequests().add(request);
									LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent from settlement %s (%d) for a road to settlement %s (%d).", request.getPriority(), fromSettlement.getName(), fromSettlement.getUniqueId(), toSettlement.getName(), toSettlement.getUniqueId()));
									
								}
								else
									LogWriter.outputAI(ai.getEmpire(), String.format("There is an objective with the aim to connect %s %s (%d) with %s %s (%d)", fromSettlement.getType(), fromSettlement.getName(), fromSettlement.getUniqueId(), toSettlement.getType(), toSettlement.getName(), toSettlement.getUniqueId()));
							}
							
							// Being here fromSettlement and toSettlement are within road range of each other
							anyConnectablePair = true;
						}
					}
				}
			}
			if (anyConnectablePair == false)
				LogWriter.outputAI(ai.getEmpire(), String.format("There are no settlements in the empire that can be connected."));
		}
	}

	/**
	 * Checks if there is already an objective to connect stagingSector and sector on the given level
	 * 
	 * @param ai AI for the empire
	 * @param stagingSector Sector to be connected
	 * @param sector Sector to be connected
	 * @param level Level
	 * @return True if an objective for connecting already exists, otherwise false
	 */
	static public boolean hasObjectiveBuildRoad(AI ai, Sector stagingSector,
			Sector sector, int level) 
	{
		// Returns true if a road objective joins the two sectors in either direction on this
		// level.
		for (Objective objective : ai.getObjectives()) 
		{
			if (objective instanceof ObjectiveBuildRoad) 
			{
				ObjectiveBuildRoad objectiveBuildRoad = (ObjectiveBuildRoad) objective;
				// The parentheses keep the level check applied to both direction alternatives; &&
				// binds tighter than ||.
				if (objectiveBuildRoad.getStagingLevel() == level
						&& (stagingSector.equals(objectiveBuildRoad
								.getStagingSector())
								&& sector.equals(objectiveBuildRoad.getSector())
								|| sector
										.equals(objectiveBuildRoad
												.getStagingSector())
								&& stagingSector.equals(objectiveBuildRoad
										.getSector())))
					return true;
			}
		}

		return false;
	}

	/**
	 * Returns true if any settle objective is for a new settlement rather than an existing one.
	 */
	static private boolean hasObjectiveSettleNew(AI ai) 
	{
		for (Objective objective : ai.getObjectives()) 
		{
			if (objective instanceof ObjectiveSettle) 
			{
				ObjectiveSettle objectiveSettle = (ObjectiveSettle) objective;
				if (objectiveSettle.getNewSettlement() == true)
					return true;
			}
		}
		return false;
	}	
}
