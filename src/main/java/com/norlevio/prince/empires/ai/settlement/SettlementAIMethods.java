package com.norlevio.prince.empires.ai.settlement;

import com.norlevio.prince.empires.ai.AI;
import com.norlevio.prince.empires.ai.Request;
import com.norlevio.prince.empires.ai.Task;
import com.norlevio.prince.empires.ai.advisors.MilitaryMethods;
import com.norlevio.prince.empires.ai.objective.Objective;
import com.norlevio.prince.empires.ai.objective.ObjectiveConquest;
import com.norlevio.prince.empires.ai.objective.ObjectiveGarrison;
import com.norlevio.prince.empires.ai.objective.ObjectiveMethods;
import com.norlevio.prince.empires.ai.objective.ObjectiveSettle;
import com.norlevio.prince.empires.process.construction.BuildData;
import com.norlevio.prince.empires.process.io.LogWriter;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.WorldData;
import com.norlevio.prince.empires.world.WorldMethods;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.empire.Project;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.settlement.Building;
import com.norlevio.prince.empires.world.settlement.BuildingData;
import com.norlevio.prince.empires.world.settlement.ProductionItem;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementData;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;
import com.norlevio.prince.rising.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettlementAIMethods {

     /**
     *  determines whether an army of a conquest objective is at the settlement
     * */
    private static boolean capturedByObjectiveConquest(AI ai, SettlementAI settlementAI) {

        // Only armies of conquest objectives count, and both sector and map level must match the
        // settlement.
        for (Objective objectiveTest : ai.getObjectives()) {

            if (objectiveTest instanceof ObjectiveConquest) {
                for (Army armyTest : objectiveTest.getArmies()) {
                    if (armyTest.getSector().equals(settlementAI.getSettlement().getSector()) && armyTest.getLevel() == settlementAI.getSettlement().getLevel()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     *  Decide what building to construct.
    *
    * */
	public static void considerBuildingConstruction(World world, AI ai,
			SettlementAI settlementAI, Data dataSet) {
		
		// At most one building task is issued per call. The issued flag set alongside each task
		// blocks further building tasks for this settlement from this method and from the food and
		// loyalty checks that test it.
		LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement has %d/%d buildings.", SettlementMethods.getNumberBuildings(settlementAI.getSettlement()),
		        SettlementMethods.getMaxBuildings(settlementAI.getSettlement())));

		// Nothing is issued while anything is queued or a task was already issued. Nothing is
		// issued either when gold is zero or negative.
		if (settlementAI.getSettlement().getBuildingQueue().size() > 0 || settlementAI.getIssuedBuildingTask()) {
			// the settlement is already constructing a building (or will
			// construct one in next turn starting)
		} else if (ai.getFinancialAdvisor().getGold() <= 0) {
			// the empire is not able to finance a new construction at the moment
		}  else {
			
			int maxBuildings = SettlementMethods.getMaxBuildings(settlementAI.getSettlement());
			int buildings = SettlementMethods.getNumberBuildings(settlementAI.getSettlement());
			
			// The branches below form a fixed priority, and the first match wins. First come a
			// missing granary, courthouse and walls. Next come barracks, recruits and academy, but
			// only with military capacity and the listed techs; recruits and academy also need a
			// local army reserve. After that come extra courthouses, and only then a weighted
			// random building type.
			if (maxBuildings > buildings) {
				// still room to fill up with more buildings
				// check if a granary is missing
				if (!SettlementMethods.hasGranary(settlementAI.getSettlement())) {
					// issue a task to construct a granary
                    Task task = new Task(Task.TASK_CONSTRUCT_GRANARY, null, null, settlementAI);
					ai.getTasks().add(task);
					settlementAI.setIssuedBuildingTask(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Granary"));
				}  else if (!SettlementMethods.hasCourthouse(settlementAI.getSettlement())) {
					// issue a task to construct a courthouse
                    Task task = new Task(Task.TASK_CONSTRUCT_COURTHOUSE, null, null, settlementAI);
					ai.getTasks().add(task);
					settlementAI.setIssuedBuildingTask(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Courthouse"));
				}  else if (!SettlementMethods.hasWalls(settlementAI.getSettlement())) {
					// issue a task to construct a wall
                    Task task = new Task(Task.TASK_CONSTRUCT_WALL, null, null, settlementAI);
					ai.getTasks().add(task);
					settlementAI.setIssuedBuildingTask(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Wall"));
				}  else if (settlementAI.isMilitaryCapacity() && !SettlementMethods.hasBarracks(settlementAI.getSettlement())  && EmpireMethods.findTechnology(ai.getEmpire(), "MO01")) {
					// issue a task to construct a barracks
                    Task task = new Task(Task.TASK_CONSTRUCT_PRODUCTION, null, null, settlementAI);
					ai.getTasks().add(task);
					settlementAI.setIssuedBuildingTask(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Barracks"));
				} else if (settlementAI.isMilitaryCapacity() && !SettlementMethods.hasRecruits(settlementAI.getSettlement()) && EmpireMethods.findTechnology(ai.getEmpire(), "MO01")
						 && MilitaryMethods.hasObjectiveArmyReserve(ai, settlementAI.getSettlement().getSector(), settlementAI.getSettlement().getLevel())) {
					// issue a task to construct a recruit centre - but only if there are some local company reserves
                    Task task = new Task(Task.TASK_CONSTRUCT_PRODUCTION, null, null, settlementAI);
					ai.getTasks().add(task);
					settlementAI.setIssuedBuildingTask(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Recruitment center"));
				} else if (settlementAI.isMilitaryCapacity() && !SettlementMethods.hasMilitaryAcademy(settlementAI.getSettlement()) && EmpireMethods.findTechnology(ai.getEmpire(), "MD01")
						 && EmpireMethods.findTechnology(ai.getEmpire(), "SP01") && EmpireMethods.findTechnology(ai.getEmpire(), "AR01")
						 && MilitaryMethods.hasObjectiveArmyReserve(ai, settlementAI.getSettlement().getSector(), settlementAI.getSettlement().getLevel())) {
					// issue a task to construct a military academy - but only if there are some local company reserves
                    Task task = new Task(Task.TASK_CONSTRUCT_PRODUCTION, null, null, settlementAI);
					ai.getTasks().add(task);
					settlementAI.setIssuedBuildingTask(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Military academy"));
				}  else if (settlementAI.getSettlement().getTypeInt()+1 > SettlementMethods.getNumberCourthouses(settlementAI.getSettlement()) && settlementAI.getSettlement().getCorruption().getCorruptionLevel() >= 10) {
					// issue a task to construct a courthouse - since there are not enough to reduce corruption properly
					// note: the corruption level requirement of 10 can be varied here - but has been set at 10 for now
					// note: if the settlement have a courthouse capacity of 2 [size 1]-[3] - then there should be 2 courthouses minimum etc.
                    Task task = new Task(Task.TASK_CONSTRUCT_COURTHOUSE, null, null, settlementAI);
					// The settlement wants typeInt + 1 courthouses once corruption reaches 10. For
					// example, typeInt 2 with 2 courthouses and corruption 12 issues another
					// courthouse task.
					ai.getTasks().add(task);
					settlementAI.setIssuedBuildingTask(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Corruption is high: %d, and settlement only have %d courthouses.", settlementAI.getSettlement().getCorruption().getCorruptionLevel(), SettlementMethods.getNumberCourthouses(settlementAI.getSettlement())));
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Courthouse"));
				} else  {
					// it is time to consider type of building
					int type = wantedBuildingType(dataSet, ai.getEmpire(), settlementAI);

					// Any other return value, including -1, issues nothing and leaves the issued
					// flag unset.
					if (type == 10) {
						// economic
                        Task task = new Task(Task.TASK_CONSTRUCT_ECONOMY, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
						LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Economy building"));	
					}  else if (type == 20) {
						// research
                        Task task = new Task(Task.TASK_CONSTRUCT_RESEARCH, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
						LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Research building"));	
					} else if (type == 50) {
						// military
                        Task task = new Task(Task.TASK_CONSTRUCT_WALL, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
						LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Military building"));
					} else if (type == 30) {
						// production (here barracks)
                        Task task = new Task(Task.TASK_CONSTRUCT_PRODUCTION, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
						LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Production building"));
					} else if (type == 80) {
						// population
                        Task task = new Task(Task.TASK_CONSTRUCT_POPULATION, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
						LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Population building"));
					}
				}
			} else if (SettlementMethods.getMaxBuildings(settlementAI.getSettlement()) <= SettlementMethods.getNumberBuildings(settlementAI.getSettlement())) {
				// the settlement is filled up with buildings and need to consider new ones

				// check if the settlement has better buildings to demolish
                List<BuildingData> buildingDataList = getBuildingTypes(ai.getEmpire(), settlementAI.getSettlement());

				// check if settlement has buildings in each type
				Building militaryBuilding = null;
				Building economyBuilding = null;
				Building courthouseBuilding = null;
				Building researchBuilding = null;
				Building granaryBuilding = null;
				Building productionBuilding = null;
				Building populationBuilding = null;

				// Each category keeps its single weakest building: the lowest FoodStorage, Taxes,
				// Research, Wall, Barracks or PopulationGrowth value, and for courthouses the
				// highest Corruption value. Types 60, 70 and 30 only count when they carry the
				// matching ability. The other types expect the ability to be present, because
				// get() on a missing key returns null and unboxing null throws.
				for (Building buildingTest : settlementAI.getSettlement().getBuildings()) {
					if (buildingTest.getData().type == 60 && buildingTest.getData().abilities.containsKey("FoodStorage")) {
						// get granary with least food storage
						if (granaryBuilding == null) {
							granaryBuilding = buildingTest;
						} else if (buildingTest.getData().abilities.get("FoodStorage") < granaryBuilding.getData().abilities
								.get("FoodStorage")) {
							granaryBuilding = buildingTest;
						}
					} else if (buildingTest.getData().type == 70 && buildingTest.getData().abilities.containsKey("Corruption")) {
						// get courthouse with highest corruption value
						if (courthouseBuilding == null) {
							courthouseBuilding = buildingTest;
						} else if (buildingTest.getData().abilities.get("Corruption") > courthouseBuilding.getData().abilities
								.get("Corruption")) {
							courthouseBuilding = buildingTest;
						}
					} else if (buildingTest.getData().type == 10) {
					// get economic building with least taxes
						if (economyBuilding == null) {
							economyBuilding = buildingTest;
						} else if (buildingTest.getData().abilities.get("Taxes") < economyBuilding.getData().abilities
								.get("Taxes")) {
							economyBuilding = buildingTest;
						}
					} else if (buildingTest.getData().type == 20) {
						// get research building with least research
						if (researchBuilding == null) {
							researchBuilding = buildingTest;
						} else if (buildingTest.getData().abilities.get("Research") < researchBuilding.getData().abilities
								.get("Research")) {
							researchBuilding = buildingTest;
						}
					} else if (buildingTest.getData().type == 50) {
						// get military building with least wall value
						if (militaryBuilding == null) {
							militaryBuilding = buildingTest;
						} else if (buildingTest.getData().abilities.get("Wall") < militaryBuilding.getData().abilities
								.get("Wall")) {
							militaryBuilding = buildingTest;
						}
					} else if (buildingTest.getData().type == 30 && buildingTest.getData().abilities.containsKey("Barracks")) {
						// get barrack with least barracks value
						if (productionBuilding == null) {
							productionBuilding = buildingTest;
						} else if (buildingTest.getData().abilities.get("Barracks") < productionBuilding.getData().abilities.get("Barracks")) {
							productionBuilding = buildingTest;
						}
					} else if (buildingTest.getData().type == 80) {
						// get population building with least population growth
						if (populationBuilding == null) {
							populationBuilding = buildingTest;
						} else if (buildingTest.getData().abilities.get("PopulationGrowth") < populationBuilding.getData().abilities
								.get("PopulationGrowth")) {
							populationBuilding = buildingTest;
						}
					}
				}

				// check if the current granary building can be demolished
				if (granaryBuilding != null && !settlementAI.getIssuedBuildingTask()) {
					// Candidates come from getBuildingTypes sorted by name, so the first better
					// entry by name triggers the swap, not necessarily the best one. Each block
					// below runs only while no task has been issued. This means at most one
					// building is demolished per call, checked in the order granary, courthouse,
					// economy, research, military, production, population.
					for (BuildingData buildingDataTest : buildingDataList) {
						if (buildingDataTest.abilities.containsKey("FoodStorage")) {
							if (buildingDataTest.abilities.get("FoodStorage") > granaryBuilding.getData().abilities
									.get("FoodStorage")) {
								// demolishing current building
                                granaryBuilding.decreaseNumber();
                                LogWriter.outputAI(ai.getEmpire(), String.format("Settlement AI decide to demolish old building type: %s.", granaryBuilding.getData().name));
								// decreaseNumber removes one from a stacked entry. The entry
								// leaves the settlement's list only when its count reaches 0. The
								// old building is gone at once, while the replacement is only
								// requested as a task.
								if (granaryBuilding.getNumber() == 0) {
									settlementAI.getSettlement().getBuildings().remove(granaryBuilding);
								}
								// then issue a task to construct a better building
                                Task task = new Task(Task.TASK_CONSTRUCT_GRANARY, null, null, settlementAI);
								ai.getTasks().add(task);
								settlementAI.setIssuedBuildingTask(true);
								LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Granary building"));
								break;
							}
						}
					}
				}

				// check if the current courthouse building can be demolished
				if (courthouseBuilding != null && !settlementAI.getIssuedBuildingTask()) {
					
					for (BuildingData buildingDataTest : buildingDataList) {
						if (buildingDataTest.abilities.containsKey("Corruption")) {
							// For courthouses a lower Corruption value counts as better, the
							// reverse of every other category.
							if (buildingDataTest.type == 70 && buildingDataTest.abilities.get("Corruption") < courthouseBuilding.getData().abilities.get("Corruption")) {
								// demolishing current building
								courthouseBuilding.decreaseNumber();
								LogWriter.outputAI(ai.getEmpire(), String.format("Settlement AI decide to demolish old building type: %s.", courthouseBuilding.getData().name));
								if (courthouseBuilding.getNumber() == 0) {
									settlementAI.getSettlement().getBuildings().remove(courthouseBuilding);
								}
								// then issue a task to construct a better building
                                Task task = new Task(Task.TASK_CONSTRUCT_COURTHOUSE, null, null, settlementAI);
								ai.getTasks().add(task);
								settlementAI.setIssuedBuildingTask(true);
								LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Courthouse building"));
								break;
							}
						}
					}
					
				}

				// check if the current wealth building can be demolished
				if (economyBuilding != null && !settlementAI.getIssuedBuildingTask()) {
					for (BuildingData buildingDataTest : buildingDataList) {
						if (buildingDataTest.type == 10 && buildingDataTest.abilities.get("Taxes") > economyBuilding.getData().abilities
								.get("Taxes")) {
							// demolishing current building
                            economyBuilding.decreaseNumber();
                            LogWriter.outputAI(ai.getEmpire(), String.format("Settlement AI decide to demolish old building type: %s.", economyBuilding.getData().name));
							if (economyBuilding.getNumber() == 0) {
								settlementAI.getSettlement().getBuildings().remove(economyBuilding);
							}
							// then issue a task to construct a better building
                            Task task = new Task(Task.TASK_CONSTRUCT_ECONOMY, null, null, settlementAI);
							ai.getTasks().add(task);
							settlementAI.setIssuedBuildingTask(true);
							LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Economy building"));
							break;
						}
					}
				}

				// check if the current research building can be demolished
				if (researchBuilding != null && !settlementAI.getIssuedBuildingTask()) {
					for (BuildingData buildingDataTest : buildingDataList) {
						if (buildingDataTest.type == 20 && buildingDataTest.abilities.get("Research") > researchBuilding.getData().abilities
								.get("Research")) {
							// demolishing current building
                            researchBuilding.decreaseNumber();
                            LogWriter.outputAI(ai.getEmpire(), String.format("Settlement AI decide to demolish old building type: %s.", researchBuilding.getData().name));
							if (researchBuilding.getNumber() == 0) {
								settlementAI.getSettlement().getBuildings().remove(researchBuilding);
							}
							// then issue a task to construct a better building
                            Task task = new Task(Task.TASK_CONSTRUCT_RESEARCH, null, null, settlementAI);
							ai.getTasks().add(task);
							settlementAI.setIssuedBuildingTask(true);
							LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Research building"));
							break;
						}
					}
				}

				// check if the current military building can be demolished
				if (militaryBuilding != null && !settlementAI.getIssuedBuildingTask()) {
					for (BuildingData buildingDataTest : buildingDataList) {
						if (buildingDataTest.type == 50 && buildingDataTest.abilities.get("Wall") > militaryBuilding.getData().abilities
								.get("Wall")) {
							// demolishing current building
                            militaryBuilding.decreaseNumber();
                            LogWriter.outputAI(ai.getEmpire(), String.format("Settlement AI decide to demolish old building type: %s.", militaryBuilding.getData().name));
							if (militaryBuilding.getNumber() == 0) {
								settlementAI.getSettlement().getBuildings().remove(militaryBuilding);
							}
							// then issue a task to construct a better building
                            Task task = new Task(Task.TASK_CONSTRUCT_WALL, null, null, settlementAI);
							ai.getTasks().add(task);
							settlementAI.setIssuedBuildingTask(true);
							LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Military building"));
							break;
						}
					}
				}

				// check if the current production building can be demolished
				if (productionBuilding != null && !settlementAI.getIssuedBuildingTask()) {
					for (BuildingData buildingDataTest : buildingDataList) {
						if (buildingDataTest.type == 30 && buildingDataTest.abilities.containsKey("Barracks")
								&& buildingDataTest.abilities.get("Barracks") > productionBuilding.getData().abilities.get("Barracks")) {
							// demolishing current building
                            productionBuilding.decreaseNumber();
                            LogWriter.outputAI(ai.getEmpire(), String.format("Settlement AI decide to demolish old building type: %s.", productionBuilding.getData().name));
							if (productionBuilding.getNumber() == 0) {
								settlementAI.getSettlement().getBuildings().remove(productionBuilding);
							}
							// then issue a task to construct a better building
                            Task task = new Task(Task.TASK_CONSTRUCT_PRODUCTION, null, null, settlementAI);
							ai.getTasks().add(task);
							settlementAI.setIssuedBuildingTask(true);
							LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Production building"));
							break;
						}
					}
				}

				// check if the current population building can be demolished
				if (populationBuilding != null && !settlementAI.getIssuedBuildingTask()) {
					for (BuildingData buildingDataTest : buildingDataList) {
						if (buildingDataTest.type == 80 && buildingDataTest.abilities.get("PopulationGrowth") > populationBuilding.getData().abilities
								.get("PopulationGrowth")) {
							// demolishing current building
                            populationBuilding.decreaseNumber();
                            LogWriter.outputAI(ai.getEmpire(), String.format("Settlement AI decide to demolish old building type: %s.", populationBuilding.getData().name));
							if (populationBuilding.getNumber() == 0) {
								settlementAI.getSettlement().getBuildings().remove(populationBuilding);
							}
							// then issue a task to construct a better building
                            Task task = new Task(Task.TASK_CONSTRUCT_POPULATION, null, null, settlementAI);
							ai.getTasks().add(task);
							settlementAI.setIssuedBuildingTask(true);
							LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Population building"));
							break;
						}
					}
				}
			}

		}
		
	}

	/**
	 * 
	 * decide whether the AI should request settlers, grow forest, improve terrain, build a farm or ask for more farming techs.
 * 
 * */
	public static void considerFoodSituation(World world, AI ai, SettlementAI settlementAI, Data dataSet) {
		
		// With 2.0 or more food per population and a positive balance, surplus turns into
		// settlers: one settler-army request is sent and the method returns, unless settlers are
		// already heading here. A type 4 settlement sends Request(3, 10) only while its population
		// is at most getValueMinCapSize() minus 2500. Any type except 1 sends Request(3, 20) above
		// 8000. Type 1 always sends Request(3, 10). A type 4 settlement between those two limits
		// falls through to the forest check.
		if (settlementAI.getSettlement().getLog().getFoodPerPop() >= 2.0 && ai.getFinancialAdvisor().getBalance() > 0) {
			// there is abundance of food in the settlement and the settlement can start a construction instead
			// check if extra force at a settler base
			if (hasSettlersOnRoute(ai, settlementAI.getSettlement())) {
				
			} else if (settlementAI.getSettlement().getTypeInt() == 4 && SettlementMethods.getTotalPopulation(settlementAI.getSettlement()) <= (ai.getPersonality().getValueMinCapSize()-2500)) {
				// create a small army for a settlers
				Request request = new Request(3, 10);
				request.setSenderId(settlementAI.getSettlement().getUniqueId());
				request.setTargetSector(settlementAI.getSettlement().getSector());
				request.setTargetLevel(settlementAI.getSettlement().getLevel());
				ai.getRequests().add(request);
				// Returning here skips the forest check for this turn.
				return;
			} else if (settlementAI.getSettlement().getTypeInt() != 1 && SettlementMethods.getTotalPopulation(settlementAI.getSettlement()) > 8000) {
				// create a medium sized army for a settlers
				Request request = new Request(3, 20);
				request.setSenderId(settlementAI.getSettlement().getUniqueId());
				request.setTargetSector(settlementAI.getSettlement().getSector());
				request.setTargetLevel(settlementAI.getSettlement().getLevel());
				ai.getRequests().add(request);
				return;
			}  else if (settlementAI.getSettlement().getTypeInt() != 4) {
				// create a small army for a settlers
				Request request = new Request(3, 10);
				request.setSenderId(settlementAI.getSettlement().getUniqueId());
				request.setTargetSector(settlementAI.getSettlement().getSector());
				request.setTargetLevel(settlementAI.getSettlement().getLevel());
				ai.getRequests().add(request);
				return;
			}
					
			// Race 3 empires consider growing forest only when more than half the settlement's
			// population is race 3 and no terrain project is running. With both populations at 0
			// the ratio is NaN and the test fails.
			if (ai.getEmpire().getRace().race == 3) {
				// if elf race, check if should grow forest
			    if (((double) SettlementMethods.getRacePopulation(settlementAI.getSettlement(), 3) / (double) SettlementMethods
                        .getTotalPopulation(settlementAI.getSettlement())) > 0.5 && settlementAI.getSettlement().getTerrainProject() == null) {
				    if (growForestPossible(world, settlementAI.getSettlement()) != null) {
                        // grow forest before other tasks
                        Task task = new Task(Task.TASK_GROW_FOREST, null, null, settlementAI);
                        task.setTargetSector(growForestPossible(world, settlementAI.getSettlement()));
                        ai.getTasks().add(task);
                    }					
				}
			}

        } else if (WorldMethods.getSeason(world).equals("Winter")) {
			// it is winter - no improving and farming for the season
			if (ai.getFinancialAdvisor().getBalance() > 0 && ai.getEmpire().getRace().race == 3) {
					// if elf race, check if should grow forest
				    if (((double) SettlementMethods.getRacePopulation(settlementAI.getSettlement(), 3) / (double) SettlementMethods
								.getTotalPopulation(settlementAI.getSettlement())) > 0.5 && settlementAI.getSettlement().getTerrainProject() == null) {
					    // In winter only forest growth is considered. No terrain improvement, tech
					    // request or building task is issued.
					    if (growForestPossible(world, settlementAI.getSettlement()) != null) {
                            // grow forest before other tasks
                            Task task = new Task(Task.TASK_GROW_FOREST, null, null, settlementAI);
                            task.setTargetSector(growForestPossible(world, settlementAI.getSettlement()));
                            ai.getTasks().add(task);
                        }					
					}
			}
		} else {
			
			// the food situation is normal or bad -> decide if to improve terrain or farm
			int forestCost = -1;
			// forestCost is only a flag: 1 when forest can be grown, -1 otherwise. improveCost
			// holds the cheapest improvement cost, or -1. An improvement is only priced when
			// forest growth was not chosen, so growForest and a positive improveCost never both
			// hold.
			int improveCost = -1;
			boolean growForest = false;
			
			// There are three bands by food per population. The first is at or above
			// goodFoodSituation with a positive balance. The second is at or above
			// poorFoodSituation, and it also catches a good food situation when the balance is not
			// positive. The third is everything below. Only the lower two request food techs or
			// building tasks.
			if (settlementAI.getSettlement().getLog().getFoodPerPop() >= settlementAI.getGovernor().goodFoodSituation && ai.getFinancialAdvisor().getBalance() > 0) {

				if (ai.getEmpire().getRace().race == 3) {
					// if elf race, check if should grow forest
				    if (((double) SettlementMethods.getRacePopulation(settlementAI.getSettlement(), 3) / (double) SettlementMethods
                            .getTotalPopulation(settlementAI.getSettlement())) > 0.5 && settlementAI.getSettlement().getTerrainProject() == null) {
				        if (growForestPossible(world, settlementAI.getSettlement()) != null) {
						    forestCost = 1;
					        growForest = true;
					    }
					}
				}

                // the food situation is very good - check to improve terrain
				if (settlementAI.getSettlement().getTerrainProject() == null && !growForest) {
					improveCost = improveTerrainPossible(world, ai.getEmpire(), settlementAI.getSettlement());
				}
				
				if (growForest) {
					// grow forest before other tasks
                    Task task = new Task(Task.TASK_GROW_FOREST, null, null, settlementAI);
					task.setTargetSector(growForestPossible(world, settlementAI.getSettlement()));
					ai.getTasks().add(task);
				} else if (improveCost > 0) {
					// improve terrain
                    Task task = new Task(Task.TASK_IMPROVE_TERRAIN, null, null, settlementAI);
					task.setAllowedCost(improveCost);
					ai.getTasks().add(task);
				}
			} else if (settlementAI.getSettlement().getLog().getFoodPerPop() >= settlementAI.getGovernor().poorFoodSituation) {
				
				if (ai.getEmpire().getRace().race == 3) {
					// if elf race, check if should grow forest
				    if (((double) SettlementMethods.getRacePopulation(settlementAI.getSettlement(), 3) / (double) SettlementMethods
                            .getTotalPopulation(settlementAI.getSettlement())) > 0.5 && settlementAI.getSettlement().getTerrainProject() == null) {
				        if (growForestPossible(world, settlementAI.getSettlement()) != null) {
						    forestCost = 1;
					        growForest = true;
					    }					
					}
				}

                // the food situation is normal - check to improve terrain
				if (settlementAI.getSettlement().getTerrainProject() == null && !growForest) {
					improveCost = improveTerrainPossible(world, ai.getEmpire(), settlementAI.getSettlement());
				}
				
				if (growForest) {
					// grow forest before other tasks
                    Task task = new Task(Task.TASK_GROW_FOREST, null, null, settlementAI);
					task.setTargetSector(growForestPossible(world, settlementAI.getSettlement()));
					ai.getTasks().add(task);
				} else if (improveCost > 0) {
                    Task task = new Task(Task.TASK_IMPROVE_TERRAIN, null, null, settlementAI);
					task.setAllowedCost(improveCost);
					ai.getTasks().add(task);						
				} else {
					// ask for more food techs to consider what should be researched
                    Request request = new Request(2, 10);
					request.setTechType("Food");
                    ai.getRequests().add(request);
					
					// In the normal band a building task is issued only when nothing is queued,
					// there is room and no task was issued yet.
					if (settlementAI.getSettlement().getBuildingQueue().size() == 0 && 
							SettlementMethods.getMaxBuildings(settlementAI.getSettlement()) > SettlementMethods.getNumberBuildings(settlementAI.getSettlement()) && !settlementAI.getIssuedBuildingTask()) {
						// construct a buildingTask if the settlement is not currently constructing a building
                        Task task = new Task(Task.TASK_CONSTRUCT_FOOD_BUILDING, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
					}
					
				}
			} else {

                if (ai.getEmpire().getRace().race == 3) {
					// if elf race, check if should grow forest
				    if (((double) SettlementMethods.getRacePopulation(settlementAI.getSettlement(), 3) / (double) SettlementMethods
                            .getTotalPopulation(settlementAI.getSettlement())) > 0.5 && settlementAI.getSettlement().getTerrainProject() == null) {
				        if (growForestPossible(world, settlementAI.getSettlement()) != null) {
						    forestCost = 1;
					        growForest = true;
					    }
					}
				}

                // the food situation is bad - check to improve terrain first
				if (settlementAI.getSettlement().getTerrainProject() == null && !growForest) {
					improveCost = improveTerrainPossible(world, ai.getEmpire(), settlementAI.getSettlement());
				}
				
				// With neither forest nor improvement available, the bad band requests food techs
				// with 30 instead of 10 and turns to building tasks.
				if (improveCost <= 0 && forestCost <= 0) {
					// request more techs and return to do other stuff (according to the AI 1 turn delay)
                    Request request = new Request(2, 30);
					request.setTechType("Food");
                    ai.getRequests().add(request);
					
					// construct buildings first if necessary
					if (SettlementMethods.getMaxBuildings(settlementAI.getSettlement()) >= SettlementMethods.getNumberBuildings(settlementAI.getSettlement()) && !settlementAI.getIssuedBuildingTask()) {
						// construct a buildingTask making the settlement stop construction instead while waiting
                        Task task = new Task(Task.TASK_DEMOLISH_BUILDING, null, null, settlementAI);
						// The capacity check above uses >=, so this also fires when the settlement
						// is exactly full.
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
					}

					// This block can only run when the building count exceeds the maximum, because
					// otherwise the block above already set the flag. A type 60 building at the
					// head of the queue is left alone. Any other head, or an empty queue, gets a
					// task.
					if (!settlementAI.getIssuedBuildingTask()) {
						if (settlementAI.getSettlement().getBuildingQueue().size() > 0) {
							BuildingData data = dataSet.getBuildingData().get(settlementAI.getSettlement().getBuildingQueue().get(0).getType());
							if (data.type != 60) {
								// construct a buildingTask for the relevant building type
                                Task task = new Task(Task.TASK_CONSTRUCT_FOOD_BUILDING, null, null, settlementAI);
								ai.getTasks().add(task);
								settlementAI.setIssuedBuildingTask(true);
							}
						} else {
							// construct a buildingTask for the relevant building type
                            Task task = new Task(Task.TASK_CONSTRUCT_FOOD_BUILDING, null, null, settlementAI);
							ai.getTasks().add(task);
							settlementAI.setIssuedBuildingTask(true);
						}
					}
					
				} else {
					// some exploitation of tiles can be done
					if (growForest) {
						// grow forest before other tasks
                        Task task = new Task(Task.TASK_GROW_FOREST, null, null, settlementAI);
						task.setTargetSector(growForestPossible(world, settlementAI.getSettlement()));
						ai.getTasks().add(task);
					}
					if (improveCost > 0 && forestCost <= 0) {
						// improve tiles before other tasks
                        Task task = new Task(Task.TASK_IMPROVE_TERRAIN, null, null, settlementAI);
						task.setAllowedCost(improveCost);
						ai.getTasks().add(task);						
					}
					
					// construct buildings if necessary unless settlement is not already constructing a building
					if (SettlementMethods.getMaxBuildings(settlementAI.getSettlement()) > SettlementMethods.getNumberBuildings(settlementAI.getSettlement()) && !settlementAI.getIssuedBuildingTask()) {
						
						// The same queue rule applies here: a type 60 building heading the queue
						// is kept; otherwise a building task is issued.
						if (settlementAI.getSettlement().getBuildingQueue().size() > 0) {
							BuildingData data = dataSet.getBuildingData().get(settlementAI.getSettlement().getBuildingQueue().get(0).getType());
							if (data.type != 60) {
								// construct a buildingTask making the settlement stop construction instead for the relevant building type
                                Task task = new Task(Task.TASK_CONSTRUCT_FOOD_BUILDING, null, null, settlementAI);
								ai.getTasks().add(task);
								settlementAI.setIssuedBuildingTask(true);
							}
						
						} else {
							// construct a buildingTask making the settlement stop construction instead for the relevant building type
                            Task task = new Task(Task.TASK_CONSTRUCT_FOOD_BUILDING, null, null, settlementAI);
							ai.getTasks().add(task);
							settlementAI.setIssuedBuildingTask(true);
						}
					}
								
				}
			}
		}
	}

    /**
     *  determines whether or not the settlement should send a garrison army
     * */
    public static void considerGarrison(AI ai, SettlementAI settlementAI) {

        // check for garrison requirements
        if (settlementAI.getGarrison() == null) {
            // Requests are skipped while a garrison objective, or an escorted settle objective,
            // targets this settlement, or while a conquest army stands on it. This keeps the same
            // need from being requested twice. Priorities fall from 30 for a missing garrison, to
            // 20 for too few companies, 10 for militia and 5 for outdated designs.
            if (!hasGarrisonOnRoute(ai, settlementAI.getSettlement()) && !capturedByObjectiveConquest(ai, settlementAI)) {
                // this is a newly captured settlement and need a garrison
                Request request = new Request(1, 30);
                request.setSenderId(settlementAI.getSettlement().getUniqueId());
                request.setTargetSector(settlementAI.getSettlement().getSector());
                request.setTargetLevel(settlementAI.getSettlement().getLevel());
                ai.getRequests().add(request);
                LogWriter.outputAI(ai.getEmpire(), String.format("Settlement %s (%d) has no garrison and send a high priority request for a garrison army.", settlementAI.getSettlement().getName(), settlementAI.getSettlement().getUniqueId()));
            }
        } else {
            // check if the garrison army has enough companies
            if (settlementAI.getGarrison().getCompanies().size() < wantedGarrisonCompanies(ai, settlementAI) && !hasGarrisonOnRoute(ai, settlementAI.getSettlement()) && !capturedByObjectiveConquest(ai, settlementAI)) {
                // this is a existing garrison that needs to be increased
                Request request = new Request(1, 20);
                // The company count is compared with wantedGarrisonCompanies, which varies with
                // personality and empire bonus.
                request.setSenderId(settlementAI.getSettlement().getUniqueId());
                request.setTargetSector(settlementAI.getSettlement().getSector());
                request.setTargetLevel(settlementAI.getSettlement().getLevel());
                ai.getRequests().add(request);
                LogWriter.outputAI(ai.getEmpire(), String.format("Settlement %s (%d) has a garrison that has less than wanted number of companies and send a medium priority request for a garrison army.", settlementAI.getSettlement().getName(), settlementAI.getSettlement().getUniqueId()));
            } else if (ai.getMilitaryAdvisor().getMelee_GarrisonId() > -1 && !hasGarrisonOnRoute(ai, settlementAI.getSettlement()) && !capturedByObjectiveConquest(ai, settlementAI)) {
                // this is a existing garrison that needs to be upgraded
                boolean upgrade = false;
                // Upgrades are only checked when the advisor has a garrison design id above -1. A
                // company with data id -1 sets militia, and one with an id below the advisor's
                // garrison design counts as outdated. Militia outranks an outdated design.
                // designId keeps the last outdated id found and is used only in the log.
                boolean militia = false;
                int designId = -1;
                for (Company test : settlementAI.getGarrison().getCompanies()) {
                    if (test.getData().id == -1) {
                        militia = true;
                    } else if (test.getData().id < ai.getMilitaryAdvisor().getMelee_GarrisonId()) {
                        upgrade = true;
                        designId = test.getData().id;
                    }
                }
                if (militia) {
                    // this is a existing garrison that included militia and needs to be upgraded
                    Request request = new Request(1, 10);
                    request.setSenderId(settlementAI.getSettlement().getUniqueId());
                    request.setTargetSector(settlementAI.getSettlement().getSector());
                    request.setTargetLevel(settlementAI.getSettlement().getLevel());
                    ai.getRequests().add(request);
                    LogWriter.outputAI(ai.getEmpire(), String.format("Settlement %s (%d) has at least one Militia in its garrison and send a low priority request for a better garrison army.", settlementAI.getSettlement().getName(), settlementAI.getSettlement().getUniqueId()));
                } else if (upgrade) {
                    // this is a existing garrison that needs to be upgraded
                    Request request = new Request(1, 5);
                    request.setSenderId(settlementAI.getSettlement().getUniqueId());
                    request.setTargetSector(settlementAI.getSettlement().getSector());
                    request.setTargetLevel(settlementAI.getSettlement().getLevel());
                    ai.getRequests().add(request);
                    LogWriter.outputAI(ai.getEmpire(), String.format("Settlement %s (%d) has at least one company (design id: %d) that can be upgraded in its garrison and send a very low priority request for a better garrison army (design id: %d).", settlementAI.getSettlement().getName(), settlementAI.getSettlement().getUniqueId(), designId, ai.getMilitaryAdvisor().getMelee_GarrisonId()));
                }
            }
        }

        // check for local garrison replacements
        if (settlementAI.getGarrison() != null) {
            Army armyTest = settlementAI.getGarrison();

            // The replacement project runs independently of the requests above. It is only set
            // when the garrison is below full strength and has no project, so an existing project
            // is never overwritten.
            if (!ArmyMethods.isFullStrength(armyTest) && !armyTest.hasProject()) {
                // issue a replacement project in this local army
                Project project = new Project(5, armyTest.getSector(), armyTest.getLevel(), -1);
                armyTest.setProject(project);
                LogWriter.outputAI(ai.getEmpire(), String.format("Garrison army (%d) with %d companies tries" +
                        " to replace lost soldiers.", armyTest.getId(), armyTest.getCompanies().size()));
            }
        }
    }

    /**
     *  Decide what to do in each loyalty situation.
     *  Check if a any festival or loyalty boosting building is ok to construct.
     *
     * */
    public static void considerLoyaltySituation(World world, AI ai, SettlementAI settlementAI, Data dataSet) {

        // The bands act on total loyalty as follows. Below 4: festival only. Below 20: loyalty
        // building or festival. Below 35: loyalty building only when idle and with room. Up to 60:
        // nothing. Above 60: courthouse, only when getMaxLoyalty is at most 65.
        Settlement settlement = settlementAI.getSettlement();

        int totalLoyalty = SettlementMethods.getTotalLoyalty(settlement);

        LogWriter.outputAI(ai.getEmpire(), String.format("<b>Settlement %s %s (unique id: %d)</b> - Loyalty: %d", settlement.getType(), settlement.getName(),
                settlement.getUniqueId(), totalLoyalty));

        // The two lowest bands do not check the building queue or the issued flag, so they can add
        // a task after another building task this turn. A festival is not started again while one
        // is under construction or while a loyalty building is being built. A loyalty building
        // also needs typeInt of at least 2 and a weekly loyalty bonus of at most 2.
        if (totalLoyalty < 4) {
            // this is a bad situation that needs action as soon as possible
            if (EmpireMethods.findTechnology(ai.getEmpire(), "SO01") && !SettlementMethods.getCurrentBuildingConstruction(settlement).equals("Festival") && !SettlementMethods.isBuildingLoyaltyBuilding(dataSet, ai, settlement)) {
                // it should be attempted to construct a festival immediately
                Task task = new Task(Task.TASK_CONSTRUCT_FESTIVAL, null, null, settlementAI);
                ai.getTasks().add(task);
                settlementAI.setIssuedBuildingTask(true);
                LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement AI issued task to construct a Festival."));
            } else if (SettlementMethods.getCurrentBuildingConstruction(settlement).equals("Festival")) {
                LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement is constucting a Festival."));
            } else {
                LogWriter.outputAI(ai.getEmpire(), String.format("--> No action is taken."));
            }

        } else if (totalLoyalty < 20) {
            // this is a bad situation that needs action
            if (settlement.getTypeInt() >= 2 && EmpireMethods.findTechnology(ai.getEmpire(), "SO01") && SettlementMethods.getWeeklyLoyaltyBonus(settlement) <= 2 && !SettlementMethods.isBuildingLoyaltyBuilding(dataSet, ai, settlement)) {
                // it should be attempted to construct a loyalty building
                Task task = new Task(Task.TASK_CONSTRUCT_LOYALTY, null, null, settlementAI);
                ai.getTasks().add(task);
                settlementAI.setIssuedBuildingTask(true);
                LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement AI issued task to construct a loyalty building."));
            } else if (EmpireMethods.findTechnology(ai.getEmpire(), "SO01") && !SettlementMethods.getCurrentBuildingConstruction(settlement).equals("Festival") && !SettlementMethods.isBuildingLoyaltyBuilding(dataSet, ai, settlement)) {
                // it should be attempted to construct a festival instead
                Task task = new Task(Task.TASK_CONSTRUCT_FESTIVAL, null, null, settlementAI);
                ai.getTasks().add(task);
                settlementAI.setIssuedBuildingTask(true);
                LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement AI issued task to construct a Festival."));
            } else if (SettlementMethods.isBuildingLoyaltyBuilding(dataSet, ai, settlement)) {
                LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement is constructing a loyalty building."));
            } else if (SettlementMethods.getCurrentBuildingConstruction(settlement).equals("Festival")) {
                LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement is constucting a Festival."));
            } else {
                LogWriter.outputAI(ai.getEmpire(), String.format("--> No action is taken."));
            }

        } else if (totalLoyalty < 35) {
            // this is a so-so situation that should be acted upon

            if (settlement.getBuildingQueue().size() > 0 || settlementAI.getIssuedBuildingTask()) {
                // settlement is already constructing a building
                LogWriter.outputAI(ai.getEmpire(), String.format("--> No action is taken."));
            } else if (SettlementMethods.getMaxBuildings(settlement) > SettlementMethods.getNumberBuildings(settlement)) {
                // there is room for more buildings in the settlement
                if (settlement.getTypeInt() >= 2 && EmpireMethods.findTechnology(ai.getEmpire(), "SO01") && SettlementMethods.getWeeklyLoyaltyBonus(settlement) <= 2) {
                    // it should be attempted to construct a loyalty building
                    Task task = new Task(Task.TASK_CONSTRUCT_LOYALTY, null, null, settlementAI);
                    ai.getTasks().add(task);
                    settlementAI.setIssuedBuildingTask(true);
                    LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement AI issued task to construct a Festival."));
                } else {
                    // this kind of settlement cannot build a loyalty building so the situation will wait
                    LogWriter.outputAI(ai.getEmpire(), String.format("--> No action is taken."));
                }
            } else {
                // this loyalty situation will not be solved now
                LogWriter.outputAI(ai.getEmpire(), String.format("--> No action is taken. There is not room for more buildings."));
            }
        } else if (totalLoyalty <= 60) {
            // this loyalty situation is ok
            LogWriter.outputAI(ai.getEmpire(), String.format("--> No action is taken."));
        } else if (totalLoyalty > 60 && SettlementMethods.getMaxLoyalty(settlement) <= 65) {
            // there is corruption caused by lack of courthouses
            // first check if the settlement is constructing a building
            if (settlement.getBuildingQueue().size() > 0 || settlementAI.getIssuedBuildingTask()) {
                // the settlement is already constructing a building and no action is necessary
                LogWriter.outputAI(ai.getEmpire(), String.format("--> No action is taken."));
            } else if (SettlementMethods.getMaxBuildings(settlement) > SettlementMethods.getNumberBuildings(settlement)) {
                // there is room for more buildings in the settlement
                // issue a task to construct a courthouse
                Task task = new Task(Task.TASK_CONSTRUCT_COURTHOUSE, null, null, settlementAI);
                ai.getTasks().add(task);
                settlementAI.setIssuedBuildingTask(true);
                LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement AI issued task to construct a Courthouse."));
            } else {
                // the settlement cannot construct a courthouse at the moment
                LogWriter.outputAI(ai.getEmpire(), String.format("--> No action is taken."));
            }

        } else {
            // this loyalty situation will not be solved now
            LogWriter.outputAI(ai.getEmpire(), String.format("--> No action is taken."));
        }

    }

    /**
     *  Get available building types.
     *
     * */
    public static List<BuildingData> getBuildingTypes(Empire empire, Settlement settlement) {

        // Candidates come from the building catalogue in MainActivity.AppWorldMemory, not from the
        // caller's dataSet.
        List<BuildingData> buildingTypes = new ArrayList<BuildingData>();

        // The label lets inner loops reject a candidate outright. A candidate passes when its race
        // is 0 or the empire's race, every techReq is known, and minSize does not exceed the
        // settlement's typeInt.
        BuildingTest:
        for (BuildingData buildingTest : MainActivity.AppWorldMemory.data.getBuildingData().values()) {

            // check race
            if (buildingTest.race == 0 || buildingTest.race == empire.getRace().race) {
                // check to see the techs required
                for (String test : buildingTest.techReqs) {
                    if (!EmpireMethods.findTechnology(empire, test)) {
                        continue BuildingTest;
                    }
                }
                // check the size requirement
                if (buildingTest.minSize <= settlement.getTypeInt()) {
                    // there is a minimum size to build the building

                    // check if coast is required
                    if (buildingTest.reqCoast) {
                        // coast is required so add the building if there is a border to ocean or sea
                        Sector sector = settlement.getSector();
                        // Coast means terrain id 10 or 11 in any of the 9 remembered sectors
                        // around and including the settlement's own. Sectors missing from memory
                        // are ignored. Coastal candidates are added right away, without the level
                        // and limit checks below.
                        boolean isCoast = false;
                        Map<Sector, MemoryLocation> memoryMap = empire.getMemory().getMemoryMaps().get(settlement.getLevel());
                        for (int i = sector.getX() - 1; i <= sector.getX() + 1; i++) {
                            for (int j = sector.getY() - 1; j <= sector.getY() + 1; j++) {
                                MemoryLocation test = memoryMap.get(new Sector(i, j));
                                if (test != null && (test.getTerrainId() == 10 || test.getTerrainId() == 11)) {
                                    //  coast is a Ocean or Sea
                                    isCoast = true;
                                }
                            }
                        }
                        if (isCoast) {
                            buildingTypes.add(buildingTest);
                        }
                    } else {
                        // coast is not a requirement
                        for (String test : buildingTest.abilities.keySet()) {
                            // A Netherworld ability of 0 bars the building at level 0, and a
                            // Surface ability of 0 bars it at level 1.
                            if ((test.equals("Netherworld") || test.equals("Surface"))  && buildingTest.abilities.get(test) == 0 && ((test.equals("Netherworld") && settlement.getLevel() == 0) || (test.equals("Surface") && settlement.getLevel() == 1))) {
                                // the settlement is at the wrong level to construct the building and it is not allowed
                                continue BuildingTest;
                            }
                        }

                        // A plain continue here still moves on to the next candidate, since this
                        // sits directly inside the outer loop.
                        if (buildingTest.limit == 0) {
                            // buildings with limit 0 should not be constructed
                            continue;
                        } else if (buildingTest.limit == 1) {
                            // limit per settlement
                            if (settlement.hasBuildings()) {
                                for (Building testBuilding : settlement.getBuildings()) {
                                    if (buildingTest.name.equals(testBuilding.getData().name)) {
                                        continue BuildingTest; // it is impossible to construct this building in this settlement since it has the building.
                                    }
                                    // id/10 groups one building line and id%10 is its level. With
                                    // 125 standing, candidate 123 is skipped while 127 stays.
                                    if (buildingTest.id/10 == testBuilding.getData().id/10) {
                                        // the building test is of the same building type and the building test should not be acquired if it is a lower building level than current building
                                        if (buildingTest.id%10 < testBuilding.getData().id%10) {
                                            continue BuildingTest;
                                        }
                                    }
                                }
                            }
                            // check if the building is in the queue
                            if (settlement.getBuildingQueue().size() > 0){
                                // Limit 1 also rejects a candidate already in this settlement's
                                // queue.
                                if (settlement.getBuildingQueue().get(0).getType().equals(buildingTest.name)) {
                                    // item is top situated in the queue
                                    continue BuildingTest;
                                }
                            }
                            if (settlement.hasBuildingQueue()) {
                                for (ProductionItem item : settlement.getBuildingQueue()) {
                                    if (item.getType().equals(buildingTest.name)) {
                                        continue BuildingTest; // it is impossible to construct this building in this settlement since it is in the queue, and limit is 1
                                    }
                                }
                            }
                        } else if (buildingTest.limit == 2) {
                            // limit per empire
                            for (Settlement settlementTest : empire.getSettlements()) {
                                // Limit 2 checks the buildings and queues of every settlement of
                                // the empire, including this one. Limit values other than 0, 1 and
                                // 2 add no restriction.
                                if (settlementTest.hasBuildings()) {
                                    for (Building testBuilding : settlementTest.getBuildings()) {
                                        if (buildingTest.name.equals(testBuilding.getData().name)) {
                                            continue BuildingTest; // it is impossible to construct this building since the empire has the building.
                                        }
                                    }
                                }
                                // check if the building is in the queue
                                if (settlementTest.getBuildingQueue().size() > 0){
                                    if (settlementTest.getBuildingQueue().get(0).getType().equals(buildingTest.name)) {
                                        // item is top situated in the queue
                                        continue BuildingTest;
                                    }
                                }
                                if (settlementTest.hasBuildingQueue()) {
                                    for (ProductionItem item : settlementTest.getBuildingQueue()) {
                                        if (item.getType().equals(buildingTest.name)) {
                                            continue BuildingTest; // it is impossible to construct this building since it is in a queue, and limit is 2
                                        }
                                    }
                                }
                            }
                        }

                        // the building test is ok to construct
                        buildingTypes.add(buildingTest);
                    }
                }
            }
        }
        // Sorting by name fixes the order in which the demolition checks walk the candidates.
        Collections.sort(buildingTypes, new Comparator<BuildingData>() {
            public int compare(BuildingData d1, BuildingData d2) {
                return d1.name.compareTo(d2.name);
            }
        });
        return buildingTypes;
    }

    /**
     * This scans a square of (2 * range + 1) sectors per side, with range taken from
     * SettlementData.sight for the settlement type; range 2, for example, covers 25 sectors. Only
     * Plains or Open Cave in line of sight and bordering forest qualify. It returns null when none
     * does.
     */
    private static Sector growForestPossible(World world, Settlement settlement) {
        // return the closest sector where forest can be grown, or null if there is none
        int range = SettlementData.sight[settlement.getTypeInt()];
        Map<Sector, Location> map = world.getMaps().get(settlement.getLevel());
        Sector forest = null;
        for (int i = settlement.getSector().getX()-range; i <= settlement.getSector().getX()+range; i++) {
            for (int j = settlement.getSector().getY()-range; j <= settlement.getSector().getY()+range; j++) {
                Location test = map.get(new Sector(i, j));
                if (test != null && MapMethods.lineOfSight(world, settlement.getEmpireId(), settlement.getSector(), new Sector(i, j), settlement.getLevel(), false)) {
                    if (test.getData().type.equals("Plains") || test.getData().type.equals("Open Cave")) {
                        // check if forest is bordering this hex field
                        if (MapMethods.isBorderingForest(map, new Sector(i, j))) {
                            // this is a proper location to grow forest on
                            if (forest == null) {
                                forest = new Sector(i, j);
                            } else {
                                // select the closest one
                                if (MapMethods.calculateRange(settlement.getSector(), new Sector(i, j)) < MapMethods.calculateRange(settlement.getSector(), forest)) {
                                    // The nearest sector by calculateRange wins. On a tie, the
                                    // first one found in x-then-y order stays, because the test is
                                    // strict.
                                    forest = new Sector(i, j);
                                }
                            }
                        }
                    }
                }
            }
        }
        // if returned sector is not null then the location is suitable
        return forest;
    }

    /**
     *  determines whether or not the settlement has garrison
     *  (including arrived armies on route)
     * */
    private static boolean hasGarrisonOnRoute(AI ai, Settlement settlement) {

        // A garrison objective counts by its target alone. A settle objective counts only once it
        // has at least one claimed escort.
        for (Objective objectiveTest : ai.getObjectives()) {

            if (objectiveTest instanceof ObjectiveGarrison) {
                ObjectiveGarrison test = (ObjectiveGarrison) objectiveTest;
                // this is a ObjectiveGarrison - check if it is on target
                if (test.getSector().equals(settlement.getSector()) && test.getLevel() == settlement.getLevel()) {
                    return true;
                }
            } else if (objectiveTest instanceof ObjectiveSettle) {
                ObjectiveSettle test = (ObjectiveSettle) objectiveTest;
                // this is a ObjectiveSettle - check if it is on target
                if (test.getSector().equals(settlement.getSector()) && test.getLevel() == settlement.getLevel() && ObjectiveMethods.claimedEscorts(test) > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     *  determines whether or not the settlement has settlers on route.
     *
     * */
    private static boolean hasSettlersOnRoute(AI ai, Settlement settlement) {

        // Any settle objective targeting this sector and level counts, with or without escorts.
        for (Objective objectiveTest : ai.getObjectives()) {

            if (objectiveTest instanceof ObjectiveSettle) {
                ObjectiveSettle test = (ObjectiveSettle) objectiveTest;
                // this is a ObjectiveSettle - check if it is on target
                if (test.getSector().equals(settlement.getSector()) && test.getLevel() == settlement.getLevel()) {
                    return true;
                }

            }
        }

        return false;
    }

        /**
         *  determines whether or not possible to improve terrain
         *
         *   The method returns the price of the improvement (smallest cost for a tile, -1 means no improvement possible).
         *
         * */
        private static int improveTerrainPossible(World world, Empire empire, Settlement settlement) {
            // return the cost of the cheapest possible improvement
            int range = SettlementData.sight[settlement.getTypeInt()];
            // This uses the same square scan as growForestPossible; each tile is judged by the
            // rule of the method below.
            Sector origin = settlement.getSector();

            int price = -1;
            Map<Sector, Location> map = world.getMaps().get(settlement.getLevel());
            for (int i = origin.getX()-range; i <= origin.getX()+range; i++) {
                for (int j = origin.getY()-range; j <= origin.getY()+range; j++) {
                    Location test = map.get(new Sector(i, j));
                    if (improveTerrainPossible(world, empire, settlement, new Sector(i, j)) > 0) {
                            if (test.getFarmLevel() == 0) {
                                // this tile is unimproved and the price to improve can be determined
                                int cost = BuildData.improveTerrainFarmingCost[test.getFarmLevel()+1];
                                // The first unimproved tile in scan order ends the scan with cost
                                // index 1, and prices found on earlier tiles are not compared.
                                return cost;
                            } else if (test.getFarmLevel() < 9) {
                                    if (price == -1) {
                                        price = BuildData.improveTerrainFarmingCost[test.getFarmLevel()+1];
                                    } else {
                                        // need to check if this is a smaller amount than other tiles
                                        if (BuildData.improveTerrainFarmingCost[test.getFarmLevel()+1] < price) {
                                            price = BuildData.improveTerrainFarmingCost[test.getFarmLevel()+1];
                                        }
                                    }
                            }
                    }
                }
            }

            // The result is -1 when nothing in sight can be improved. Callers act only on values
            // above 0.
            return price;

        }

        /**
         *  The price of improving the farmland of one sector, -1 when the settlement may not improve it.
         *  This is the one rule of land improvement: the improve mode, auto-improve, the turn's
         *  processing and the AI's task use it too.
         * */
        public static int improveTerrainPossible(World world, Empire empire, Settlement settlement, Sector sector) {
            // Land in the settlement's sight; Ocean, Sea and the listed forest, swamp, mountain,
            // desert, tunnel and rock terrains are never improved.
            Sector origin = settlement.getSector();
            Location test = world.getMaps().get(settlement.getLevel()).get(sector);
            if (test != null && MapMethods.calculateRange(origin, sector) <= SettlementData.sight[settlement.getTypeInt()]
                    && MapMethods.lineOfSight(world, empire.getId(), origin, sector, settlement.getLevel(), false)) {
                        if (test.getData().type.equals("Ocean") || test.getData().type.equals("Sea")) {
                        } else if (test.getData().type.equals("Deep Forest") || test.getData().type.equals("Forest Swamp")
                                || test.getData().type.equals("Swamp") || test.getData().type.equals("High Mountains")
                                || test.getData().type.equals("Desert")) {

                        } else if (test.getData().type.equals("Tunnelled Corridors") || test.getData().type.equals("Tiny Tunnelled Corridors")
                                || test.getData().type.equals("Soft Rock") || test.getData().type.equals("Solid Rock")) {

                        } else {
                            // the terrain is possible to improve
                            if (test.getFarmLevel() == 0) {
                                return BuildData.improveTerrainFarmingCost[test.getFarmLevel()+1];
                            } else if (test.getFarmLevel() < 9) {
                                // this tile is already improved and improvements can be done here if applicable tech is acquired
                                int id = test.getData().id;
                                String techPrefix = "";
                                if (id >= 20 && test.getData().id <= 29) {
                                    techPrefix = "FA0";
                                } else if (id >= 30 && test.getData().id <= 39) {
                                    techPrefix = "HU0";
                                } else if (id >= 70 && test.getData().id <= 79) {
                                    techPrefix = "AH0";
                                } else if (id >= 80 && test.getData().id <= 89) {
                                    techPrefix = "AH0";
                                } else if (id >= 110 && test.getData().id <= 119) {
                                    techPrefix = "FA0";
                                } else if (id >= 200 && test.getData().id <= 209) {
                                    techPrefix = "FA0";
                                } else if (id >= 210 && test.getData().id <= 219) {
                                    techPrefix = "AH0";
                                } else if (id >= 260 && test.getData().id <= 269) {
                                    techPrefix = "HU0";
                                }
                                // An improved tile below farm level 9 needs the tech named by the
                                // prefix plus its current level; prefix FA0 at level 3, for
                                // example, gives FA03. The cost index farmLevel + 1 reaches 9, so
                                // improveTerrainFarmingCost needs at least 10 entries. Ids in none
                                // of the ranges get an empty prefix.
                                if (EmpireMethods.findTechnology(empire, techPrefix + test.getFarmLevel())) {
                                    return BuildData.improveTerrainFarmingCost[test.getFarmLevel()+1];
                                }
                            }

                        }
            }
            return -1;
        }

    /**
     *  Helper method to decide what building type to construct next
     *
     * */
    private static int wantedBuildingType(Data dataSet, Empire empire, SettlementAI settlementAI) {

        Settlement settlement = settlementAI.getSettlement();

        Map<Integer, Integer> build = new HashMap<Integer, Integer>();
        int build_total = 0;
        if (settlement.hasBuildings()) {
            for (Building test : settlement.getBuildings()) {
                // Settlements without military capacity do not count type 30, matching the missing
                // type 30 entry in their preference map below.
                if (settlementAI.isMilitaryCapacity()) {
                    // count Economic, Research, Production, Barrier and Population buildings
                    if (test.getData().type == 10 || test.getData().type == 20 || test.getData().type == 30
                            || test.getData().type == 50 || test.getData().type == 80) {
                        if (build.containsKey(test.getData().type)) {
                            // Building entries stack, so each one adds its number to the count,
                            // not just one.
                            build.put(test.getData().type, build.get(test.getData().type) + test.getNumber());
                            build_total += test.getNumber();
                        } else {
                            build.put(test.getData().type, test.getNumber());
                            build_total += test.getNumber();
                        }
                    }
                } else {
                    // count Economic, Research, Barrier and Population buildings
                    if (test.getData().type == 10 || test.getData().type == 20 || test.getData().type == 50 || test.getData().type == 80) {
                        if (build.containsKey(test.getData().type)) {
                            build.put(test.getData().type, build.get(test.getData().type) + test.getNumber());
                            build_total += test.getNumber();
                        } else {
                            build.put(test.getData().type, test.getNumber());
                            build_total += test.getNumber();
                        }
                    }
                }
            }
        }


        Map<Integer, Double> build_pref = new HashMap<Integer, Double>();
        if (settlementAI.isMilitaryCapacity()) {
            // The target count for each type is the governor's share for that type multiplied by
            // the number of counted buildings. Settlements with military capacity divide by
            // typeTotal. Civilian settlements divide by typeTotalCivilian and get no type 30
            // entry. When no buildings are counted, every target is 0 but no type is present, so
            // all factors are 1 and the choice is uniform.
            build_pref.put(10, settlementAI.getGovernor().type10/(double) settlementAI.getGovernor().typeTotal*(double) build_total);
            build_pref.put(20, settlementAI.getGovernor().type20/(double) settlementAI.getGovernor().typeTotal*(double) build_total);
            build_pref.put(30, settlementAI.getGovernor().type30/(double) settlementAI.getGovernor().typeTotal*(double) build_total);
            build_pref.put(50, settlementAI.getGovernor().type50/(double) settlementAI.getGovernor().typeTotal*(double) build_total);
            build_pref.put(80, settlementAI.getGovernor().type80/(double) settlementAI.getGovernor().typeTotal*(double) build_total);
        } else {
            build_pref.put(10, settlementAI.getGovernor().type10/(double) settlementAI.getGovernor().typeTotalCivilian*(double) build_total);
            build_pref.put(20, settlementAI.getGovernor().type20/(double) settlementAI.getGovernor().typeTotalCivilian*(double) build_total);
            build_pref.put(50, settlementAI.getGovernor().type50/(double) settlementAI.getGovernor().typeTotalCivilian*(double) build_total);
            build_pref.put(80, settlementAI.getGovernor().type80/(double) settlementAI.getGovernor().typeTotalCivilian*(double) build_total);
        }

        Map<Integer, Double> build_factor = new HashMap<Integer, Double>();

        double build_factor_total = 0;
        for (Map.Entry<Integer, Double> entry : build_pref.entrySet()) {

            double factor = 1;
            // Types with no building keep a factor of 1. Otherwise the factor is (target /
            // present)^2. For example, a governor weight of 3 out of a total of 10, with 6 counted
            // buildings, gives a target of 1.8. If 3 of that type already stand, the factor is
            // (1.8 / 3)^2 = 0.36, so an over-built type is rarely picked. A type whose target is 0
            // but which already has buildings gets a factor of 0, because dividing by 0.0 yields
            // Infinity.
            if (build.containsKey(entry.getKey())) {
                // factor is the square of wanted amount divided by present amount
                factor = 1/ Math.pow((build.get(entry.getKey())/entry.getValue()), 2);
            }
            build_factor.put(entry.getKey(), factor);
            build_factor_total += factor;
        }

        // This only logs the targets, factors and chances; it has no effect on the choice.
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            LogWriter.outputAI(empire, String.format("<b>Decide wanted building type - Settlement %s (id: %d, uid: %d)</b>", settlement.getName(), settlement.getId(), settlement.getUniqueId()));
            for (Map.Entry<Integer, Double> entry : build_pref.entrySet()) {

                int present_amount = 0;
                if (build.containsKey(entry.getKey())) {
                    present_amount = build.get(entry.getKey());
                }
                LogWriter.outputAI(empire, String.format("<i>Type: %d</i> - Currently built: %d, target: %.2f. Factor: %.2f gives chance: %.2f%%", entry.getKey(), present_amount,
                        build_pref.get(entry.getKey()), build_factor.get(entry.getKey()), build_factor.get(entry.getKey())/build_factor_total*100));
            }
        }

        // Math.random returns a value in [0, 1), and the loop walks a running sum of the
        // normalised factors. For example, factors 1, 0.36 and 1 sum to 2.36, giving the three
        // types about 42%, 15% and 42%. HashMap iteration order only changes which slice of [0, 1)
        // each type covers, not the size of its share.
        double dice = Math.random();
        double chance = 0;
        for (Map.Entry<Integer, Double> entry : build_factor.entrySet()) {
            chance += entry.getValue()/build_factor_total;
            if (dice <= chance) {
                LogWriter.outputAI(empire, String.format("Settlement AI decide (dice: %.2f%%, chance: %.2f%%) to build a building of type: <b>%d</b>", dice*100, chance*100, entry.getKey()));
                return entry.getKey();
            }

        }
        // This is reached only when floating-point rounding leaves the running sum just below the
        // dice value. The caller then issues no task.
        LogWriter.outputAI(empire, String.format("Settlement AI could not decide what to build (dice: %.2f%%, return <b>%d</b>)", dice*100, -1));
        return -1;

    }

    /**
     *  determines the number of companies needed for a garrison army
    * */
    public static int wantedGarrisonCompanies(AI ai, SettlementAI settlementAI) {
        // The result is the base size for the settlement type, plus the personality modifier, plus
        // the empire bonus; for example, 3 + (-1) + 2 = 4. It is not clamped, so at 0 or below no
        // company shortfall is ever reported.
        int wanted = SettlementData.garrison[settlementAI.getSettlement().getTypeInt()];
        wanted += ai.getPersonality().getValueGarrisonModifier();
        wanted += WorldData.garrisonBonus[ai.getEmpire().getBonus()];
        return wanted;
    }


}
