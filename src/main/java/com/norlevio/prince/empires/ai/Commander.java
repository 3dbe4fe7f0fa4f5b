package com.norlevio.prince.empires.ai;

import com.norlevio.prince.empires.ai.advisors.Civilian;
import com.norlevio.prince.empires.ai.advisors.Diplomacy;
import com.norlevio.prince.empires.ai.advisors.Military;
import com.norlevio.prince.empires.ai.advisors.MilitaryMethods;
import com.norlevio.prince.empires.ai.objective.Objective;
import com.norlevio.prince.empires.ai.objective.ObjectiveArmyReserve;
import com.norlevio.prince.empires.ai.objective.ObjectiveBuildRoad;
import com.norlevio.prince.empires.ai.objective.ObjectiveConquest;
import com.norlevio.prince.empires.ai.objective.ObjectiveDefend;
import com.norlevio.prince.empires.ai.objective.ObjectiveGarrison;
import com.norlevio.prince.empires.ai.objective.ObjectiveMethods;
import com.norlevio.prince.empires.ai.objective.ObjectiveRaid;
import com.norlevio.prince.empires.ai.objective.ObjectiveSendScout;
import com.norlevio.prince.empires.ai.objective.ObjectiveSettle;
import com.norlevio.prince.empires.ai.objective.ObjectiveStandingArmy;
import com.norlevio.prince.empires.ai.pathfinder.PathfinderArmy;
import com.norlevio.prince.empires.ai.pathfinder.PathfinderRoad;
import com.norlevio.prince.empires.ai.scout.Landmass;
import com.norlevio.prince.empires.ai.scout.ScoutAIMethods;
import com.norlevio.prince.empires.ai.settlement.SettlementAI;
import com.norlevio.prince.empires.ai.settlement.SettlementAIMethods;
import com.norlevio.prince.empires.process.MovementProcess;
import com.norlevio.prince.empires.process.TurnProcessor;
import com.norlevio.prince.empires.process.io.LogWriter;
import com.norlevio.prince.empires.process.orders.Order;
import com.norlevio.prince.empires.process.orders.OrderMethods;
import com.norlevio.prince.empires.process.orders.OrderPillageTerrain;
import com.norlevio.prince.empires.process.orders.OrderSettleSector;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.empire.Project;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Portal;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.military.CompanyMethods;
import com.norlevio.prince.empires.world.settlement.ProductionItem;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementData;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The empire commander. It turns this turn's requests into objectives, then carries out every
 * objective: the objective gathers its armies (free armies, reserves, or a company queued at its
 * staging settlement), moves them to its staging and target sectors with move tasks and acts there
 * through the orders, projects and queues the player's commands make. An objective ends when it is
 * done or no longer possible; completed objectives are removed.
 */
public class Commander
{
	/**
	 * Company kinds an objective gathers, by ability; null is a combat company (any other).
	 */
	private static final String SETTLER = "Settler";
	private static final String SCOUT = "Scout";
	private static final String ENGINEER = "Engineer";
	private static final String COMBAT = null;

	/**
	 * Army project 3 builds one road level on the army's sector (as the army menu's road item).
	 */
	private static final int PROJECT_ROAD = 3;

	/**
	 * How far from its staging sector an objective looks for free armies.
	 */
	private static final int GATHER_RANGE = 10;

	public static void command(World world, Data data, AI ai)
	{
		LogWriter.outputAI(ai.getEmpire(), "<br><b>Commander:</b>");
		removeCompleted(ai);

		// The most urgent requests first, so that they get the free armies and the head of the
		// company queues.
		List<Request> requests = new ArrayList<Request>(ai.getRequests());
		Collections.sort(requests, new Comparator<Request>(){
			public int compare(Request a, Request b)
			{
				return b.getPriority() - a.getPriority();
			}
		});
		for (Request request : requests){
			serve(world, data, ai, request);
		}

		for (Objective objective : new ArrayList<Objective>(ai.getObjectives())){
			if (objective.isCompleted() == false){
				if (objective instanceof ObjectiveSettle){
					settle(world, data, ai, (ObjectiveSettle) objective);
				} else if (objective instanceof ObjectiveBuildRoad){
					buildRoad(world, data, ai, objective);
				} else if (objective instanceof ObjectiveGarrison){
					garrison(world, data, ai, objective);
				} else if (objective instanceof ObjectiveDefend){
					defend(world, data, ai, (ObjectiveDefend) objective);
				} else if (objective instanceof ObjectiveConquest || objective instanceof ObjectiveRaid){
					attack(world, data, ai, objective);
				} else if (objective instanceof ObjectiveSendScout){
					sendScout(world, data, ai, objective);
				} else if (objective instanceof ObjectiveStandingArmy){
					standingArmy(world, data, ai, objective);
				} else if (objective instanceof ObjectiveArmyReserve){
					armyReserve(world, data, ai, objective);
				}
			}
		}
		removeCompleted(ai);

		// Armies claimed by an objective follow its tasks, not the scout and patrol tasks given
		// before.
		for (Task task : new ArrayList<Task>(ai.getTasks())){
			if (task.getObjectiveId() == -1 && task.getArmy() != null && ObjectiveMethods.isArmyClaimed(ai, task.getArmy())){
				ai.getTasks().remove(task);
			}
		}
	}

	/**
	 * Drops completed objectives, and from the others and the standing armies the armies that no
	 * longer exist.
	 */
	private static void removeCompleted(AI ai)
	{
		ai.getStandingArmies().retainAll(ai.getEmpire().getArmies());
		for (Objective objective : new ArrayList<Objective>(ai.getObjectives())){
			if (objective.isCompleted()){
				ai.getObjectives().remove(objective);
			} else {
				objective.getArmies().retainAll(ai.getEmpire().getArmies());
			}
		}
	}

	/*
	 * Requests
	 */

	private static void serve(World world, Data data, AI ai, Request request)
	{
		Empire empire = ai.getEmpire();
		Settlement sender = EmpireMethods.getSettlement(empire, request.getSenderId());
		Sector target = request.getTargetSector();
		int level = request.getTargetLevel();
		int priority = request.getPriority();
		Objective objective = null;

		switch (request.getRequest()){
			case 0:
				objective = newSendScout(ai, priority);
				break;
			case 1:
				if (sender != null && !hasObjective(ai, ObjectiveGarrison.class, sender.getSector(), sender.getLevel())){
					objective = new ObjectiveGarrison(priority, ai.getNewObjectiveId(), sender.getSector(), sender.getLevel(), sender.getSector(), sender.getLevel());
				}
				break;
			case 2:
				// Technology requests were weighed by AIMethods.selectResearchProjects this turn.
				break;
			case 3:
				// Settlers from the own settlement on the level with the least food per inhabitant
				// join the sender, which has food to spare.
				Settlement source = null;
				for (Settlement settlement : empire.getSettlements()){
					if (sender != null && settlement != sender && settlement.getLevel() == sender.getLevel() && !SettlementMethods.isOutpost(settlement)
							&& (source == null || settlement.getLog().getFoodPerPop() < source.getLog().getFoodPerPop())){
						source = settlement;
					}
				}
				if (source != null && source.getLog().getFoodPerPop() < sender.getLog().getFoodPerPop()){
					objective = new ObjectiveSettle(priority, ai.getNewObjectiveId(), source.getSector(), source.getLevel(), sender.getSector(), sender.getLevel(), false);
				}
				break;
			case 4:
				if (sender != null && !Civilian.hasObjectiveBuildRoad(ai, sender.getSector(), target, level)){
					objective = new ObjectiveBuildRoad(priority, ai.getNewObjectiveId(), sender.getSector(), level, target);
				}
				break;
			case 5:
				objective = newSettle(world, ai, priority);
				break;
			case 6:
				Settlement base = largestSettlement(empire);
				if (base != null && !hasObjective(ai, ObjectiveStandingArmy.class, null, 0)){
					objective = new ObjectiveStandingArmy(priority, ai.getNewObjectiveId(), base.getSector(), base.getLevel());
					order(world, ai, objective, request.getPatrolCavalry() ? design(ai, data, ai.getMilitaryAdvisor().getCavalryId(), "Cavalry")
							: design(ai, data, ai.getMilitaryAdvisor().getMelee_AttackId(), "Footmen"));
				}
				break;
			case 7:
			case 12:
				if (!hasObjective(ai, ObjectiveConquest.class, target, level)){
					Settlement staging = nearestSettlement(empire, target, level);
					if (staging != null){
						objective = new ObjectiveConquest(priority, ai.getNewObjectiveId(), staging.getSector(), staging.getLevel(), target, level);
					}
				}
				break;
			case 10:
				if (!hasObjective(ai, ObjectiveRaid.class, target, level)){
					Settlement staging = nearestSettlement(empire, target, level);
					if (staging != null){
						objective = new ObjectiveRaid(priority, ai.getNewObjectiveId(), staging.getSector(), staging.getLevel(), target, level);
					}
				}
				break;
			case 8:
				if (sender != null && !MilitaryMethods.hasObjectiveDefendStagingInRange(ai, sender.getSector(), sender.getLevel(), 0)){
					ObjectiveDefend defend = new ObjectiveDefend(priority, ai.getNewObjectiveId(), sender.getSector(), sender.getLevel(), target, level, world.getTurn() + 1);
					InfluenceNode node = ai.getInfluenceMaps().get(level).get(target);
					defend.setEnemyStrength(node == null ? 0 : node.getTotalEnemyArmyStrength());
					objective = defend;
				}
				break;
			case 9:
				// A cave guard stands on the cave opening; the settlement nearest to it is the
				// protected one. It is looked at again every 10 turns.
				Settlement protectedSettlement = nearestSettlement(empire, target, level);
				if (protectedSettlement != null && protectedSettlement.getLevel() == level){
					objective = new ObjectiveDefend(priority, ai.getNewObjectiveId(), protectedSettlement.getSector(), level, target, level, world.getTurn() + 10);
				}
				break;
			case 11:
			case 13:
				// A larger reserve gets a company of the attack design; an upgrade replaces an
				// obsolete company of the reserve that has one with it (see armyReserve).
				Objective reserve = null;
				for (Objective test : ai.getObjectives()){
					if (test instanceof ObjectiveArmyReserve && !test.isCompleted() && (reserve == null
							|| (request.getRequest() == 11 ? companies(test) > companies(reserve) : obsolete(ai, test) != null && obsolete(ai, reserve) == null))){
						reserve = test;
					}
				}
				if (reserve != null){
					order(world, ai, reserve, design(ai, data, ai.getMilitaryAdvisor().getMelee_AttackId(), "Footmen"));
				}
				break;
		}

		if (objective != null){
			ai.getObjectives().add(objective);
			LogWriter.outputAI(empire, String.format("Request %d (priority: %d) gives %s (%d): staging sector %s level %d, target sector %s level %d.",
					request.getRequest(), priority, objective.getClass().getSimpleName(), objective.getId(), objective.getStagingSector(),
					objective.getStagingLevel(), objective.getSector(), objective.getLevel()));
		}
	}

	/**
	 * A scout for the landmass that lacks the most, from the own settlement nearest to it. A
	 * landmass whose scout is still being produced gets no second one.
	 */
	private static Objective newSendScout(AI ai, int priority)
	{
		Landmass best = null;
		int bestNeed = 0;
		for (Landmass landmass : ai.getScout().getLandmasses()){
			int need = landmass.getWantedScouts() - landmass.getScoutArmies().size() - ScoutAIMethods.scoutsOnrouteToLandmass(ai, landmass);
			for (Objective objective : ai.getObjectives()){
				if (objective instanceof ObjectiveSendScout && objective.getArmies().isEmpty() && objective.getSector().equals(landmass.getSector())
						&& objective.getLevel() == landmass.getLevel()){
					need = 0;
				}
			}
			if (need > bestNeed){
				best = landmass;
				bestNeed = need;
			}
		}
		Settlement base = best == null ? null : nearestSettlement(ai.getEmpire(), best.getSector(), best.getLevel());
		if (base == null){
			return null;
		}
		return new ObjectiveSendScout(priority, ai.getNewObjectiveId(), base.getSector(), base.getLevel(), best.getSector(), best.getLevel());
	}

	/**
	 * A new settlement on the landmass of the largest settlement, at the site the scouts find. One
	 * new settlement is planned at a time.
	 */
	private static Objective newSettle(World world, AI ai, int priority)
	{
		for (Objective objective : ai.getObjectives()){
			if (objective instanceof ObjectiveSettle && ((ObjectiveSettle) objective).getNewSettlement()){
				return null;
			}
		}
		Settlement base = largestSettlement(ai.getEmpire());
		Sector site = settlementSite(world, ai, base);
		return site == null ? null : new ObjectiveSettle(priority, ai.getNewObjectiveId(), base.getSector(), base.getLevel(), site, base.getLevel(), true);
	}

	/**
	 * The site the scouts find on the landmass of the base settlement, away from the sites of the
	 * settle objectives; null if none.
	 */
	private static Sector settlementSite(World world, AI ai, Settlement base)
	{
		for (Landmass landmass : ai.getScout().getLandmasses()){
			if (base != null && landmass.getSettlements().contains(base.getUniqueId()) && landmass.getLevel() == base.getLevel()){
				Sector site = ScoutAIMethods.findSettlementSite(world, ai, landmass, base.getSector());
				if (site != null){
					return site;
				}
				LogWriter.outputAI(ai.getEmpire(), "No site for a new settlement has been found.");
			}
		}
		return null;
	}

	/*
	 * Objectives
	 */

	/**
	 * Settlers, from the staging settlement, go to the target: on a new site they found a
	 * settlement, which the escort then garrisons; to an own settlement they join its people.
	 */
	private static void settle(World world, Data data, AI ai, ObjectiveSettle objective)
	{
		Empire empire = ai.getEmpire();
		Location site = world.getMaps().get(objective.getLevel()).get(objective.getSector());
		Settlement settlement = site.getSettlement();
		boolean own = settlement != null && settlement.getEmpireId() == empire.getId();
		if (objective.getNewSettlement() && own){
			for (Army army : objective.getArmies()){
				if (at(army, objective.getSector(), objective.getLevel())){
					army.setGarrison(true);
				}
			}
			complete(ai, objective, "The new settlement has been founded.");
			return;
		}
		if (objective.getNewSettlement() ? !TurnProcessor.canSettle(site) : !own || SettlementMethods.isOutpost(settlement)){
			complete(ai, objective, "The target can no longer be settled.");
			return;
		}

		collect(world, ai, objective);
		Army settlers = armyWith(objective, SETTLER);
		if (settlers == null && objective.getProduction() == null
				&& gather(ai, world, objective, SETTLER, objective.getStagingSector(), objective.getStagingLevel(), 1) == null){
			order(world, ai, objective, design(ai, data, -1, SETTLER));
		}
		settlers = armyWith(objective, SETTLER);
		// A site no path reaches, such as one a hostile army holds, gives way to another.
		if (objective.getNewSettlement() && settlers != null && settlers.getLevel() == objective.getLevel() && !at(settlers, objective.getSector(), objective.getLevel())
				&& PathfinderArmy.findPathSequence(world, empire, settlers, false, false, settlers.getSector(), objective.getSector(),
				world.getMaps().get(objective.getLevel()), empire.getMemory().getMemoryMaps().get(objective.getLevel())).equals("")){
			Sector next = settlementSite(world, ai, ownSettlement(world, ai, objective.getStagingSector(), objective.getStagingLevel()));
			if (next == null){
				complete(ai, objective, "The site cannot be reached and there is no other.");
				return;
			}
			LogWriter.outputAI(empire, String.format("ObjectiveSettle (%d) changes its site from sector %s to %s.", objective.getId(), objective.getSector(), next));
			objective.setSector(next);
		}
		if (objective.getNewSettlement() && settlers != null && ObjectiveMethods.claimedEscorts(objective) == 0 && objective.getProduction() == null
				&& gather(ai, world, objective, COMBAT, objective.getStagingSector(), objective.getStagingLevel(), 0) == null){
			order(world, ai, objective, design(ai, data, ai.getMilitaryAdvisor().getMelee_DefendId(), "Footmen"));
		}

		for (Army army : objective.getArmies()){
			if (moveTo(world, data, ai, objective, army, objective.getSector(), objective.getLevel(), false) && army == settlers
					&& !OrderMethods.hasOrders(OrderMethods.getOrderKey(empire, army))){
				giveOrder(empire, army, new OrderSettleSector());
				LogWriter.outputAI(empire, String.format("Army %d is ordered to settle at %s level %d.", army.getId(), army.getSector(), army.getLevel()));
				if (!objective.getNewSettlement()){
					complete(ai, objective, "The settlers join the settlement.");
				}
			}
		}
	}

	/**
	 * Engineers build the road, one sector after the other, along the path from the staging
	 * settlement to the target settlement.
	 */
	private static void buildRoad(World world, Data data, AI ai, Objective objective)
	{
		Empire empire = ai.getEmpire();
		int level = objective.getStagingLevel();
		Settlement from = ownSettlement(world, ai, objective.getStagingSector(), level);
		Settlement to = ownSettlement(world, ai, objective.getSector(), level);
		if (from == null || to == null){
			complete(ai, objective, "A settlement to connect has been lost.");
			return;
		}
		Army engineers = armyWith(objective, ENGINEER);
		// PathfinderRoad sees the road network as the civilian advisor does.
		if (PathfinderRoad.isSectorsConnectedByRoad(world, empire, PathfinderRoad.testArmy(world, empire.getRace().race, data.getCompanyData(), from.getSector(), level),
				from.getSector(), to.getSector(), world.getMaps().get(level), empire.getMemory().getMemoryMaps().get(level))){
			complete(ai, objective, String.format("%s and %s are connected by road.", from.getName(), to.getName()));
			return;
		}
		if (engineers == null){
			collect(world, ai, objective);
			if (objective.getProduction() == null && gather(ai, world, objective, ENGINEER, from.getSector(), level, GATHER_RANGE) == null){
				order(world, ai, objective, design(ai, data, -1, ENGINEER));
			}
			engineers = armyWith(objective, ENGINEER);
			if (engineers == null){
				return;
			}
		}

		// The first sector along the path that has neither road nor settlement.
		String path = PathfinderArmy.findPathSequence(world, empire, engineers, false, true, from.getSector(), to.getSector(),
				world.getMaps().get(level), empire.getMemory().getMemoryMaps().get(level));
		Sector next = null;
		Sector sector = from.getSector();
		for (int i = 0; i < path.length() && next == null; i++){
			sector = MovementProcess.step(sector, path.charAt(i) - '0');
			Location location = world.getMaps().get(level).get(sector);
			if (location.getRoad() == 0 && !location.hasSettlement()){
				next = sector;
			}
		}
		if (next == null){
			complete(ai, objective, String.format("No road can be laid between %s and %s.", from.getName(), to.getName()));
			return;
		}
		if (moveTo(world, data, ai, objective, engineers, next, level, false)
				&& (engineers.getProject() == null || engineers.getProject().getType() != PROJECT_ROAD)){
			engineers.setMoveSequence("");
			engineers.setGarrison(false);
			empire.getOrders().remove(OrderMethods.getOrderKey(empire, engineers));
			engineers.setProject(new Project(PROJECT_ROAD, engineers.getSector(), level, -1));
			LogWriter.outputAI(empire, String.format("Army %d builds a road at %s level %d.", engineers.getId(), next, level));
		}
	}

	/**
	 * The garrison objective holds the settlement's garrison army for as long as the settlement is
	 * the empire's: the governor's garrison, else the combat army on the settlement (a flagged
	 * garrison first). Companies of the garrison design are queued there, one at a time, while it
	 * has fewer than the wanted number or a militia or outdated company, which a new company
	 * replaces.
	 */
	private static void garrison(World world, Data data, AI ai, Objective objective)
	{
		Settlement settlement = ownSettlement(world, ai, objective.getSector(), objective.getLevel());
		SettlementAI governor = settlement == null ? null : AIMethods.getSettlementAI(ai, settlement.getUniqueId());
		if (governor == null){
			complete(ai, objective, "The settlement is no longer a governed settlement of the empire.");
			return;
		}
		Army garrison = governor.getGarrison();
		if (garrison == null || !ai.getEmpire().getArmies().contains(garrison) || !at(garrison, settlement.getSector(), settlement.getLevel())){
			garrison = null;
			for (Army army : EmpireMethods.locationArmies(settlement.getSector(), settlement.getLevel(), ai.getEmpire())){
				if (countKind(army, COMBAT) > 0 && (objective.getArmies().contains(army) || !ObjectiveMethods.isArmyClaimed(ai, army))
						&& (garrison == null || army.getGarrison() && !garrison.getGarrison())){
					garrison = army;
				}
			}
		}
		governor.setGarrison(garrison);
		objective.getArmies().clear();
		if (garrison != null){
			garrison.setGarrison(true);
			objective.getArmies().add(garrison);
		}
		if (objective.getProduction() != null && settlement.getCompanyQueue().contains(objective.getProduction())){
			return;
		}
		objective.setProduction(null);

		int wanted = SettlementAIMethods.wantedGarrisonCompanies(ai, governor);
		Company outdated = null;
		for (Company company : garrison == null ? new ArrayList<Company>() : garrison.getCompanies()){
			if (ai.getMilitaryAdvisor().getMelee_GarrisonId() > -1 && company.getData().id < ai.getMilitaryAdvisor().getMelee_GarrisonId()
					&& (outdated == null || company.getData().id < outdated.getData().id)){
				outdated = company;
			}
		}
		if (outdated != null && garrison.getCompanies().size() > wanted){
			garrison.getCompanies().remove(outdated);
			LogWriter.outputAI(ai.getEmpire(), String.format("Garrison army %d dismisses the outdated company %s.", garrison.getId(), outdated.getName()));
		} else if (garrison == null || garrison.getCompanies().size() < wanted || outdated != null){
			order(world, ai, objective, garrisonDesign(ai, data));
		}
	}

	/**
	 * Armies from a reserve or free armies gather at the protected settlement (a cave guard on its
	 * cave opening) while the objective waits. Once the military advisor turns it to attacking
	 * (status 3), the armies march on the threat while they are strong enough, else they fall
	 * back and the objective waits again. With the threat gone it waits for the advisor.
	 */
	private static void defend(World world, Data data, AI ai, ObjectiveDefend objective)
	{
		if (objective.getArmies().isEmpty()){
			collect(world, ai, objective);
			if (objective.getArmies().isEmpty() && !takeReserve(world, ai, objective)
					&& gather(ai, world, objective, COMBAT, objective.getStagingSector(), objective.getStagingLevel(), GATHER_RANGE) == null){
				order(world, ai, objective, design(ai, data, ai.getMilitaryAdvisor().getMelee_DefendId(), "Footmen"));
			}
		}
		Sector post = objective.getStagingSector();
		if (objective.getStatus() == 3 && !objective.getArmies().isEmpty()){
			// The threat may have moved or fled after a battle: the hostile army nearest to the
			// threat sector within the square the threat scan covers (twice the protected
			// settlement's sight) is attacked.
			Settlement settlement = ownSettlement(world, ai, objective.getStagingSector(), objective.getStagingLevel());
			Sector enemy = nearestEnemy(world, ai, objective.getStagingSector(), objective.getLevel(), settlement == null ? 3 : SettlementData.sight[settlement.getTypeInt()] * 2,
					objective.getSector());
			if (enemy == null){
				objective.setStatus(0);
				objective.setTurnLimit(world.getTurn());
				LogWriter.outputAI(ai.getEmpire(), String.format("ObjectiveDefend (%d): no enemy is left near sector %s.", objective.getId(), objective.getSector()));
			} else if (AIMethods.comparingArmiesStrengths(world, data, ai, objective.getArmies(), enemy, world.getMaps().get(objective.getLevel()).get(enemy))){
				objective.setSector(enemy);
				post = objective.getSector();
			} else {
				objective.setStatus(0);
				objective.setTurnLimit(world.getTurn() + 1);
			}
		} else if (world.getMaps().get(objective.getLevel()).get(objective.getSector()).hasCaveOpening()){
			post = objective.getSector();
		}
		for (Army army : objective.getArmies()){
			moveTo(world, data, ai, objective, army, post, objective.getLevel(), true);
		}
	}

	/**
	 * Conquest and raid. The armies gather at the staging settlement; together there, they march
	 * on the target when AIMethods.comparingArmiesStrengths says attack, and fall back to
	 * the staging settlement and wait for another company when it says withdraw. A conquest ends
	 * with the settlement taken (a nest also when it is gone with the armies on its sector); a raid pillages the farmland within the target's sight until none
	 * is left. A target that has become unfit is replaced by the next one the military advisor
	 * would choose, if any.
	 */
	private static void attack(World world, Data data, AI ai, Objective objective)
	{
		boolean raid = objective instanceof ObjectiveRaid;
		Empire empire = ai.getEmpire();
		Location location = world.getMaps().get(objective.getLevel()).get(objective.getSector());
		Settlement target = location.getSettlement();
		boolean arrived = false;
		for (Army army : objective.getArmies()){
			arrived = arrived || at(army, objective.getSector(), objective.getLevel());
		}
		if (!raid && (target == null ? arrived : target.getEmpireId() == empire.getId())){
			for (Army army : objective.getArmies()){
				if (at(army, objective.getSector(), objective.getLevel())){
					army.setGarrison(true);
				}
			}
			complete(ai, objective, String.format("The settlement at sector %s level %d has been taken or destroyed.", objective.getSector(), objective.getLevel()));
			return;
		}
		Sector farmland = raid && target != null ? farmland(world, objective, target) : null;
		if (target == null || EmpireMethods.isFriend(empire, target.getEmpireId())
				|| !isAtWar(ai, target.getEmpireId()) || (raid && farmland == null)){
			List<Sector> excluded = new ArrayList<Sector>();
			for (Objective other : ai.getObjectives()){
				if ((other instanceof ObjectiveConquest || raid && other instanceof ObjectiveRaid) && other != objective && other.getLevel() == objective.getLevel()){
					excluded.add(other.getSector());
				}
			}
			excluded.add(objective.getSector());
			Sector next = raid ? MilitaryMethods.findRaidTarget(world, ai, objective.getSector(), objective.getLevel(), objective.getLevel(), excluded)
					: MilitaryMethods.findConquestTarget(world, ai, objective.getSector(), objective.getLevel(), objective.getLevel(), excluded);
			if (next == null){
				complete(ai, objective, "The target is gone and there is no other.");
				return;
			}
			LogWriter.outputAI(empire, String.format("%s (%d) changes its target from sector %s to %s.", objective.getClass().getSimpleName(), objective.getId(), objective.getSector(), next));
			objective.setSector(next);
			objective.setLaunched(false);
			return;
		}

		collect(world, ai, objective);
		if (objective.getArmies().isEmpty()){
			objective.setLaunched(false);
			if (objective.getProduction() == null && !takeReserve(world, ai, objective)
					&& gather(ai, world, objective, COMBAT, objective.getStagingSector(), objective.getStagingLevel(), GATHER_RANGE) == null){
				order(world, ai, objective, design(ai, data, ai.getMilitaryAdvisor().getMelee_AttackId(), "Footmen"));
			}
			if (objective.getArmies().isEmpty()){
				return;
			}
		}

		boolean together = true;
		for (Army army : objective.getArmies()){
			together = together && at(army, objective.getStagingSector(), objective.getStagingLevel());
		}
		if (objective.isLaunched() || together){
			boolean attack = AIMethods.comparingArmiesStrengths(world, data, ai, objective.getArmies(), objective.getSector(), location);
			if (!attack && objective.getProduction() == null){
				order(world, ai, objective, design(ai, data, ai.getMilitaryAdvisor().getMelee_AttackId(), "Footmen"));
			}
			objective.setLaunched(attack);
		}
		for (Army army : objective.getArmies()){
			if (!objective.isLaunched()){
				moveTo(world, data, ai, objective, army, objective.getStagingSector(), objective.getStagingLevel(), false);
			} else if (!raid){
				moveTo(world, data, ai, objective, army, objective.getSector(), objective.getLevel(), true);
			} else if (moveTo(world, data, ai, objective, army, farmland, objective.getLevel(), true) && !OrderMethods.hasOrders(OrderMethods.getOrderKey(empire, army))){
				giveOrder(empire, army, new OrderPillageTerrain());
				LogWriter.outputAI(empire, String.format("Army %d is ordered to pillage at %s level %d.", army.getId(), farmland, army.getLevel()));
			}
		}
	}

	/**
	 * A new scout from the staging settlement goes to the landmass's key sector, where the scout
	 * AI takes it over.
	 */
	private static void sendScout(World world, Data data, AI ai, Objective objective)
	{
		collect(world, ai, objective);
		if (objective.getArmies().isEmpty()){
			if (objective.getProduction() == null){
				order(world, ai, objective, design(ai, data, ai.getMilitaryAdvisor().getScoutId(), SCOUT));
			}
			return;
		}
		Army scout = objective.getArmies().get(0);
		if (moveTo(world, data, ai, objective, scout, objective.getSector(), objective.getLevel(), false)
				|| scout.getLevel() == objective.getLevel() && MapMethods.calculateRange(scout.getSector(), objective.getSector()) <= 1){
			complete(ai, objective, String.format("Scout army %d has reached its landmass.", scout.getId()));
		}
	}

	/**
	 * The queued companies form a new army, which is released as a standing army: one cavalry
	 * company, or two companies on foot.
	 */
	private static void standingArmy(World world, Data data, AI ai, Objective objective)
	{
		collect(world, ai, objective);
		if (objective.getArmies().isEmpty()){
			if (objective.getProduction() == null){
				complete(ai, objective, "No standing army can be raised.");
			}
			return;
		}
		Army army = objective.getArmies().get(0);
		Company first = army.getCompanies().get(0);
		if (army.getCompanies().size() >= (CompanyMethods.hasAbility(first, "Cavalry") ? 1 : 2)){
			ai.getStandingArmies().add(army);
			complete(ai, objective, String.format("Army %d joins the standing armies.", army.getId()));
		} else if (objective.getProduction() == null){
			order(world, ai, objective, first.getData());
		}
	}

	/**
	 * The reserve keeps the free combat armies on its settlement, other than standing armies, and
	 * the companies queued for it. Each new company replaces an obsolete one, if the reserve has
	 * one.
	 */
	private static void armyReserve(World world, Data data, AI ai, Objective objective)
	{
		if (ownSettlement(world, ai, objective.getStagingSector(), objective.getStagingLevel()) == null){
			complete(ai, objective, "The settlement of the army reserve has been lost.");
			return;
		}
		for (Army army : EmpireMethods.locationArmies(objective.getStagingSector(), objective.getStagingLevel(), ai.getEmpire())){
			if (countKind(army, COMBAT) == army.getCompanies().size() && !isGarrison(ai, army) && !ObjectiveMethods.isArmyClaimed(ai, army)
					&& !ai.getStandingArmies().contains(army)){
				objective.getArmies().add(army);
			}
		}
		if (collect(world, ai, objective)){
			for (Army army : objective.getArmies()){
				Company company = obsolete(ai, objective);
				if (company != null && army.getCompanies().remove(company)){
					LogWriter.outputAI(ai.getEmpire(), String.format("Army reserve %d replaces the obsolete company %s.", objective.getId(), company.getName()));
				}
			}
		}
	}

	/*
	 * Forces
	 */

	/**
	 * Queues one company of the design at the objective's staging settlement, unless one is on
	 * order for it already.
	 */
	private static void order(World world, AI ai, Objective objective, CompanyData design)
	{
		Settlement settlement = ownSettlement(world, ai, objective.getStagingSector(), objective.getStagingLevel());
		if (objective.getProduction() == null && settlement != null && design != null && !SettlementMethods.isOutpost(settlement)){
			ProductionItem item = new ProductionItem(design.type);
			settlement.getCompanyQueue().add(item);
			objective.setProduction(item);
			LogWriter.outputAI(ai.getEmpire(), String.format("%s (%d) has %s queue a company of %s.", objective.getClass().getSimpleName(), objective.getId(),
					settlement.getName(), design.type));
		}
	}

	/**
	 * Once the company on order has left the staging settlement's queue, the newest company of its
	 * design on the staging sector joins the objective: into its army there, or as an army of its
	 * own. Returns true when a company joined.
	 */
	private static boolean collect(World world, AI ai, Objective objective)
	{
		ProductionItem item = objective.getProduction();
		Settlement settlement = ownSettlement(world, ai, objective.getStagingSector(), objective.getStagingLevel());
		if (item == null || (settlement != null && settlement.getCompanyQueue().contains(item))){
			return false;
		}
		objective.setProduction(null);
		Army source = null;
		Company newest = null;
		for (Army army : EmpireMethods.locationArmies(objective.getStagingSector(), objective.getStagingLevel(), ai.getEmpire())){
			for (Company company : army.getCompanies()){
				if (!objective.getArmies().contains(army) && company.getData().type.equals(item.getType()) && (newest == null || company.getId() > newest.getId())){
					source = army;
					newest = company;
				}
			}
		}
		if (newest == null){
			return false;
		}
		Army army = null;
		for (Army test : objective.getArmies()){
			if (army == null && at(test, objective.getStagingSector(), objective.getStagingLevel())){
				army = test;
			}
		}
		List<Company> companies = new ArrayList<Company>();
		companies.add(newest);
		if (army == null){
			objective.getArmies().add(detach(world, ai, source, companies));
		} else {
			source.getCompanies().remove(newest);
			army.getCompanies().add(newest);
			if (source.getCompanies().isEmpty()){
				MovementProcess.removeArmy(world, ai.getEmpire(), source);
			}
		}
		return true;
	}

	/**
	 * Claims the nearest free force of the kind on the level within range of the sector: a whole
	 * army that is unclaimed and no garrison, or the companies of the kind detached from an
	 * unclaimed army that holds others too or is a garrison (combat companies are never taken
	 * from a garrison). Standing armies are never taken. Returns the claimed army, or null.
	 */
	private static Army gather(AI ai, World world, Objective objective, String kind, Sector sector, int level, int range)
	{
		Army best = null;
		for (Army army : ai.getEmpire().getArmies()){
			if (army.getLevel() == level && !army.getEmbarked() && countKind(army, kind) > 0 && !ObjectiveMethods.isArmyClaimed(ai, army) && !ai.getStandingArmies().contains(army)
					&& (kind != COMBAT || !isGarrison(ai, army)) && MapMethods.calculateRange(sector, army.getSector()) <= range
					&& (best == null || MapMethods.calculateRange(sector, army.getSector()) < MapMethods.calculateRange(sector, best.getSector()))){
				best = army;
			}
		}
		if (best == null){
			return null;
		}
		Army army = best;
		if (countKind(best, kind) < best.getCompanies().size() || isGarrison(ai, best)){
			List<Company> companies = new ArrayList<Company>();
			for (Company company : best.getCompanies()){
				if (isKind(company, kind)){
					companies.add(company);
				}
			}
			army = detach(world, ai, best, companies);
		}
		objective.getArmies().add(army);
		LogWriter.outputAI(ai.getEmpire(), String.format("%s (%d) claims army %d at sector %s level %d.", objective.getClass().getSimpleName(), objective.getId(),
				army.getId(), army.getSector(), army.getLevel()));
		return army;
	}

	/**
	 * Takes all armies of the reserve with companies nearest to the objective's staging sector,
	 * on its level. Returns false when no reserve has any.
	 */
	private static boolean takeReserve(World world, AI ai, Objective objective)
	{
		Objective best = null;
		for (Objective reserve : ai.getObjectives()){
			if (reserve instanceof ObjectiveArmyReserve && !reserve.isCompleted() && !reserve.getArmies().isEmpty() && reserve.getStagingLevel() == objective.getStagingLevel()
					&& (best == null || MapMethods.calculateRange(reserve.getStagingSector(), objective.getStagingSector())
					< MapMethods.calculateRange(best.getStagingSector(), objective.getStagingSector()))){
				best = reserve;
			}
		}
		if (best == null){
			return false;
		}
		objective.getArmies().addAll(best.getArmies());
		best.getArmies().clear();
		LogWriter.outputAI(ai.getEmpire(), String.format("%s (%d) takes the armies of army reserve %d.", objective.getClass().getSimpleName(), objective.getId(), best.getId()));
		return true;
	}

	/**
	 * The companies leave their army for a new army of their own on the same sector, with the
	 * same move points.
	 */
	private static Army detach(World world, AI ai, Army source, List<Company> companies)
	{
		Empire empire = ai.getEmpire();
		int id = 0;
		for (Army army : empire.getArmies()){
			id = Math.max(id, army.getId());
		}
		Army army = new Army(id + 1, empire.getId(), companies.get(0).getData().type, MapMethods.cloneSector(source.getSector()), source.getLevel(),
				source.getMovePoints(), "", world.getTurn(), false);
		source.getCompanies().removeAll(companies);
		army.getCompanies().addAll(companies);
		empire.getArmies().add(army);
		return army;
	}

	/**
	 * Adds a move task towards the sector: on the army's level, or to the cave opening that leads
	 * to the sector's level. Returns true when the army already stands on the sector.
	 */
	private static boolean moveTo(World world, Data data, AI ai, Objective objective, Army army, Sector sector, int level, boolean aggressive)
	{
		if (at(army, sector, level)){
			return true;
		}
		Task task = new Task(Task.TASK_MOVE, objective.getId(), army, null, null);
		task.setTargetSector(sector);
		if (army.getLevel() != level){
			Portal portal = ScoutAIMethods.isSectorsConnectedByPortal(world, data, ai, army.getSector(), army.getLevel(), sector, level);
			if (portal == null){
				return false;
			}
			task.setTask(Task.TASK_MOVE_CHANGE_LEVEL);
			task.setTargetSector(portal.getPortalSector());
		}
		task.setTargetLevel(army.getLevel());
		task.setAggressive(aggressive);
		ai.getTasks().add(task);
		return false;
	}

	/**
	 * The army's orders are replaced by the order, as the army menu does it.
	 */
	private static void giveOrder(Empire empire, Army army, Order order)
	{
		army.setMoveSequence("");
		army.setGarrison(false);
		army.setProject(null);
		OrderMethods.setOrder(empire, army, order);
	}

	private static void complete(AI ai, Objective objective, String reason)
	{
		objective.setCompleted(true);
		LogWriter.outputAI(ai.getEmpire(), String.format("%s (%d) completed: %s", objective.getClass().getSimpleName(), objective.getId(), reason));
	}

	/*
	 * Designs and small tests
	 */

	/**
	 * The design with the id, if the military advisor has one (id above -1), else the strongest
	 * known design of the empire's race with the ability.
	 */
	private static CompanyData design(AI ai, Data data, int id, String ability)
	{
		CompanyData best = null;
		for (CompanyData design : ai.getEmpire().getMemory().getCompanyData()){
			if (id > -1 ? design.id == id : (design.race == ai.getEmpire().getRace().race && design.abilities.contains(ability)
					&& (best == null || AIMethods.calculateCompanyDataStrength(design, data) > AIMethods.calculateCompanyDataStrength(best, data)))){
				best = design;
			}
		}
		return best;
	}

	private static CompanyData garrisonDesign(AI ai, Data data)
	{
		Military military = ai.getMilitaryAdvisor();
		return design(ai, data, military.getMelee_GarrisonId() > -1 ? military.getMelee_GarrisonId() : military.getMelee_DefendId(), "Footmen");
	}

	/**
	 * A leaderless footman company of the reserve older than both the attack and the defend
	 * design, as the military advisor counts them obsolete; null if none.
	 */
	private static Company obsolete(AI ai, Objective reserve)
	{
		Military military = ai.getMilitaryAdvisor();
		for (Army army : reserve.getArmies()){
			for (Company company : army.getCompanies()){
				if (CompanyMethods.hasAbility(company, "Footmen") && !company.hasLeader() && !CompanyMethods.hasAbility(company, "Archer")
						&& !CompanyMethods.hasAbility(company, SCOUT) && !CompanyMethods.hasAbility(company, "Forced militia")
						&& company.getData().id < military.getMelee_AttackId() && company.getData().id < military.getMelee_DefendId()){
					return company;
				}
			}
		}
		return null;
	}

	private static int companies(Objective objective)
	{
		int companies = 0;
		for (Army army : objective.getArmies()){
			companies += army.getCompanies().size();
		}
		return companies;
	}

	private static boolean isKind(Company company, String kind)
	{
		if (kind != COMBAT){
			return CompanyMethods.hasAbility(company, kind);
		}
		return !CompanyMethods.hasAbility(company, SCOUT) && !CompanyMethods.hasAbility(company, SETTLER)
				&& !CompanyMethods.hasAbility(company, "Conquered settler") && !CompanyMethods.hasAbility(company, ENGINEER);
	}

	private static int countKind(Army army, String kind)
	{
		int count = 0;
		for (Company company : army.getCompanies()){
			if (isKind(company, kind)){
				count++;
			}
		}
		return count;
	}

	private static Army armyWith(Objective objective, String kind)
	{
		for (Army army : objective.getArmies()){
			if (countKind(army, kind) > 0){
				return army;
			}
		}
		return null;
	}

	/**
	 * True for an army that guards a settlement: flagged as garrison, or a governor's garrison.
	 */
	private static boolean isGarrison(AI ai, Army army)
	{
		for (SettlementAI governor : ai.getGovernors()){
			if (governor.getGarrison() == army){
				return true;
			}
		}
		return army.getGarrison();
	}

	private static boolean at(Army army, Sector sector, int level)
	{
		return army.getLevel() == level && army.getSector().equals(sector);
	}

	/**
	 * True when a target match is an objective of the class that is not completed; a null sector
	 * matches any objective of the class.
	 */
	private static boolean hasObjective(AI ai, Class<? extends Objective> type, Sector sector, int level)
	{
		for (Objective objective : ai.getObjectives()){
			if (type.isInstance(objective) && !objective.isCompleted() && (sector == null || sector.equals(objective.getSector()) && objective.getLevel() == level)){
				return true;
			}
		}
		return false;
	}

	/**
	 * A null or war (0) status makes an empire a target, as in the military advisor's searches.
	 */
	private static boolean isAtWar(AI ai, int empireId)
	{
		Integer status = ai.getDiplomacyAdvisor().getDiplomaticStatus().get(empireId);
		return status == null || status == Diplomacy.DIPLOMATIC_STATUS_WAR;
	}

	/**
	 * The sector within range of the centre, nearest to the target, where a non-friendly nation
	 * has an army; null if there is none.
	 */
	private static Sector nearestEnemy(World world, AI ai, Sector centre, int level, int range, Sector target)
	{
		Sector nearest = null;
		for (int x = centre.getX() - range; x <= centre.getX() + range; x++){
			for (int y = centre.getY() - range; y <= centre.getY() + range; y++){
				Sector sector = new Sector(x, y);
				Location location = world.getMaps().get(level).get(sector);
				for (Integer nation : location == null ? new ArrayList<Integer>() : location.getPresentNations()){
					if (!EmpireMethods.isFriend(ai.getEmpire(), nation) && EmpireMethods.hasArmyPresence(EmpireMethods.getEmpire(world.getEmpires(), nation), sector, level)
							&& (nearest == null || MapMethods.calculateRange(target, sector) < MapMethods.calculateRange(target, nearest))){
						nearest = sector;
					}
				}
			}
		}
		return nearest;
	}

	/**
	 * The farmed sector within the target settlement's sight nearest to the staging sector; null
	 * if none is left.
	 */
	private static Sector farmland(World world, Objective objective, Settlement target)
	{
		Sector best = null;
		int sight = SettlementData.sight[target.getTypeInt()];
		for (int x = target.getSector().getX() - sight; x <= target.getSector().getX() + sight; x++){
			for (int y = target.getSector().getY() - sight; y <= target.getSector().getY() + sight; y++){
				Sector sector = new Sector(x, y);
				Location location = world.getMaps().get(objective.getLevel()).get(sector);
				if (location != null && location.getFarmLevel() > 0 && !sector.equals(target.getSector()) && (best == null
						|| MapMethods.calculateRange(sector, objective.getStagingSector()) < MapMethods.calculateRange(best, objective.getStagingSector()))){
					best = sector;
				}
			}
		}
		return best;
	}

	private static Settlement ownSettlement(World world, AI ai, Sector sector, int level)
	{
		Location location = world.getMaps().get(level).get(sector);
		if (location != null && location.hasSettlement() && location.getSettlement().getEmpireId() == ai.getEmpire().getId()){
			return location.getSettlement();
		}
		return null;
	}

	/**
	 * The own settlement, not an outpost, with the most people; null if there is none.
	 */
	private static Settlement largestSettlement(Empire empire)
	{
		Settlement largest = null;
		for (Settlement settlement : empire.getSettlements()){
			if (!SettlementMethods.isOutpost(settlement)
					&& (largest == null || SettlementMethods.getTotalPopulation(settlement) > SettlementMethods.getTotalPopulation(largest))){
				largest = settlement;
			}
		}
		return largest;
	}

	/**
	 * The own settlement, not an outpost, nearest to the sector on its level; without one on that
	 * level the largest settlement.
	 */
	private static Settlement nearestSettlement(Empire empire, Sector sector, int level)
	{
		Settlement nearest = null;
		for (Settlement settlement : empire.getSettlements()){
			if (!SettlementMethods.isOutpost(settlement) && settlement.getLevel() == level && (nearest == null
					|| MapMethods.calculateRange(sector, settlement.getSector()) < MapMethods.calculateRange(sector, nearest.getSector()))){
				nearest = settlement;
			}
		}
		return nearest == null ? largestSettlement(empire) : nearest;
	}
}
