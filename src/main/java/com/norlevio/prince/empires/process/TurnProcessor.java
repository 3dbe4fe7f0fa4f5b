package com.norlevio.prince.empires.process;

import com.norlevio.prince.empires.ai.AIMethods;
import com.norlevio.prince.empires.process.construction.BuildData;
import com.norlevio.prince.empires.process.orders.Order;
import com.norlevio.prince.empires.process.orders.OrderBuildWatchtower;
import com.norlevio.prince.empires.process.orders.OrderMethods;
import com.norlevio.prince.empires.process.orders.OrderPillageTerrain;
import com.norlevio.prince.empires.process.orders.OrderSettleSector;
import com.norlevio.prince.empires.process.report.ReportAutoDisband;
import com.norlevio.prince.empires.process.report.ReportEliminatedEmpire;
import com.norlevio.prince.empires.process.report.ReportPillageTerrain;
import com.norlevio.prince.empires.process.report.ReportProjectArmy;
import com.norlevio.prince.empires.process.report.ReportSettle;
import com.norlevio.prince.empires.process.report.ReportWatchtower;
import com.norlevio.prince.empires.process.report.Message;
import com.norlevio.prince.empires.process.report.TurnReport;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.empire.Leader;
import com.norlevio.prince.empires.world.empire.Project;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.memory.MemoryMethods;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.military.CompanyMethods;
import com.norlevio.prince.empires.world.military.Fleet;
import com.norlevio.prince.empires.world.settlement.Population;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementData;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * Ends a turn: orders, movement and combat (MovementProcess), army projects, the settlements of
 * each empire (SettlementProcess), auto-disband, sightings, elimination and the end of the game.
 * Every active empire gets a fresh TurnReport for the new turn before anything is reported.
 */
public class TurnProcessor
{
	/**
	 * Soldiers of the building company that man a new watchtower, and the move points it costs.
	 */
	public static final int watchtowerCrew = 25;
	public static final int watchtowerMoveCost = 10;

	/**
	 * Loyalty of the people of a new settlement or outpost.
	 */
	public static final int newSettlementLoyalty = 50;

	/**
	 * The work of army projects 1, 2 and 3 in hit points, as MapActivity counts it.
	 */
	public static final int[] projectWork = {0, 10000, 30000, 5000};

	/**
	 * A fleet's move points each turn.
	 */
	public static final int fleetMovePoints = 40;

	/**
	 * A move sequence of "0" waits until the army has this many move points.
	 */
	public static final int waitMovePoints = 20;

	public static void processTurn(World world, Data data)
	{
		int turn = world.getTurn() + 1;
		List<Empire> empires = new ArrayList<Empire>();
		for (Empire empire : world.getEmpires()){
			if (empire.isActive()){
				empires.add(empire);
			}
		}
		// The messages sent this turn wait in their senders' reports.
		List<Message> sent = new ArrayList<Message>();
		for (Empire empire : world.getEmpires()){
			for (Message message : empire.getReport().getMessages()){
				if (message.getTurn() == world.getTurn()){
					sent.add(message);
				}
			}
		}
		for (Empire empire : empires){
			TurnReport report = new TurnReport(turn);
			for (Message message : sent){
				if (message.getToId() == empire.getId()){
					report.getMessages().add(message);
				}
			}
			report.setOldRankingValue(EmpireMethods.getTotalPopulation(empire) / 10 + AIMethods.calculateArmiesStrength(empire.getArmies(), data));
			empire.setReport(report);
			empire.getMemory().setTurnStartPopulation(EmpireMethods.getTotalPopulation(empire));
			MemoryMethods.updateMemory(world, empire);
			for (Army army : empire.getArmies()){
				army.setCombat(false);
			}
			for (Fleet fleet : empire.getFleets()){
				fleet.setCombat(false);
			}
		}
		for (Empire empire : empires){
			processOrders(world, empire);
		}
		for (Empire empire : empires){
			MovementProcess.moveArmies(world, data, empire);
		}
		for (Empire empire : empires){
			MovementProcess.moveFleets(world, data, empire);
		}
		for (Empire empire : empires){
			processProjects(world, empire);
		}
		for (Empire empire : empires){
			SettlementProcess.processEmpire(world, data, empire);
		}
		for (Empire empire : empires){
			autoDisband(world, empire);
			joinGenerals(empire);
		}
		for (Empire empire : empires){
			for (Settlement settlement : empire.getSettlements()){
				MovementProcess.sight(world, empire, settlement.getSector(), settlement.getLevel(), SettlementData.sight[settlement.getTypeInt()], null);
			}
			for (Army army : empire.getArmies()){
				MovementProcess.sight(world, empire, army.getSector(), army.getLevel(), army.getSight(), null);
			}
		}
		checkElimination(world);
		for (Empire empire : empires){
			regenerate(empire);
		}
		world.setTurn(turn);
	}

	/*
	 * A general (Commander) waiting in a settlement joins the first army of the empire on the
	 * settlement's sector that has no Commander yet, and leaves the settlement.
	 */
	private static void joinGenerals(Empire empire)
	{
		for (Settlement settlement : empire.getSettlements()){
			for (Leader general : new ArrayList<Leader>(settlement.getLeaders())){
				if (!general.getData().type.equals("Commander")){
					continue;
				}
				for (Army army : EmpireMethods.locationArmies(settlement.getSector(), settlement.getLevel(), empire)){
					if (!hasCommander(army.getLeaders())){
						army.getLeaders().add(general);
						settlement.getLeaders().remove(general);
						break;
					}
				}
			}
		}
	}

	public static boolean hasCommander(List<Leader> leaders)
	{
		for (Leader leader : leaders){
			if (leader.getData().type.equals("Commander")){
				return true;
			}
		}
		return false;
	}

	/*
	 * Carries out the queued orders of every army of the empire, then clears the order map. An
	 * order whose conditions no longer hold is dropped.
	 */
	private static void processOrders(World world, Empire empire)
	{
		for (Army army : new ArrayList<Army>(empire.getArmies())){
			List<Order> orders = empire.getOrders().get(OrderMethods.getOrderKey(empire, army));
			if (orders == null){
				continue;
			}
			for (Order order : orders){
				Location location = world.getMaps().get(army.getLevel()).get(army.getSector());
				if (!empire.getArmies().contains(army) || location == null){
					break;
				}
				if (order instanceof OrderBuildWatchtower){
					buildWatchtower(world, empire, army, location);
				} else if (order instanceof OrderPillageTerrain){
					pillageTerrain(empire, army, location);
				} else if (order instanceof OrderSettleSector){
					settleSector(world, empire, army, location);
				}
			}
		}
		empire.getOrders().clear();
	}

	/*
	 * The strongest scout or engineer company with at least watchtowerCrew soldiers builds a
	 * watchtower (outpost type 5) on an empty sector, and that many of its soldiers stay as its
	 * people. The army is disbanded when no soldier is left.
	 */
	private static void buildWatchtower(World world, Empire empire, Army army, Location location)
	{
		Company builder = null;
		for (Company company : army.getCompanies()){
			if ((CompanyMethods.hasAbility(company, "Scout") || CompanyMethods.hasAbility(company, "Engineer")) && company.getStrength() >= watchtowerCrew
					&& (builder == null || company.getStrength() > builder.getStrength())){
				builder = company;
			}
		}
		if (builder == null || army.getMovePoints() < watchtowerMoveCost || !canSettle(location)){
			return;
		}
		ArmyMethods.decreaseMovement(army, watchtowerMoveCost);
		Settlement outpost = found(world, empire, army, location, 5);
		addPopulation(outpost, builder.getData().race, watchtowerCrew);
		builder.setStrength(builder.getStrength() - watchtowerCrew);
		EmpireMethods.addProcessReport(empire, new ReportWatchtower("ReportWatchtower", outpost.getId(), dropEmptyCompanies(world, empire, army)));
	}

	/*
	 * A combat army lays waste one farm level of its sector and takes half of what that level
	 * cost to build (BuildData.improveTerrainFarmingCost) as gold.
	 */
	private static void pillageTerrain(Empire empire, Army army, Location location)
	{
		if (ArmyMethods.isCivilian(army)){
			return;
		}
		int gold = 0;
		if (location.getFarmLevel() > 0){
			gold = BuildData.improveTerrainFarmingCost[location.getFarmLevel()] / 2;
			location.setFarmLevel(location.getFarmLevel() - 1);
		}
		empire.setGold(empire.getGold() + gold);
		EmpireMethods.addProcessReport(empire, new ReportPillageTerrain("ReportPillageTerrain", army.getId(), gold));
	}

	/*
	 * The settler companies join the people of the empire's own settlement (not an outpost) on
	 * the sector, or found a new hamlet on an empty sector if one of them is a "Settler" company.
	 */
	private static void settleSector(World world, Empire empire, Army army, Location location)
	{
		Settlement settlement = location.getSettlement();
		boolean join = settlement != null && settlement.getEmpireId() == empire.getId() && !SettlementMethods.isOutpost(settlement);
		if (ArmyMethods.getTotalSettlers(army) == 0 || (!join && (!ArmyMethods.hasAbility(army, "Settler") || !canSettle(location)))){
			return;
		}
		if (!join){
			settlement = found(world, empire, army, location, 0);
		}
		for (Company company : army.getCompanies()){
			if (CompanyMethods.hasAbility(company, "Settler") || CompanyMethods.hasAbility(company, "Conquered settler")){
				addPopulation(settlement, company.getData().race, company.getStrength());
				company.setStrength(0);
			}
		}
		dropEmptyCompanies(world, empire, army);
		EmpireMethods.addProcessReport(empire, new ReportSettle("ReportSettle", !join, settlement.getId()));
	}

	// An empty land sector fit for a settlement, as the scouts judge a watchtower site.
	public static boolean canSettle(Location location)
	{
		String type = location.getData().type;
		return !location.hasSettlement() && !location.hasCaveOpening() && location.getData().movementCost >= 0
				&& !type.equals("High Mountains") && !type.equals("Soft Rock") && !type.equals("Solid Rock");
	}

	private static Settlement found(World world, Empire empire, Army army, Location location, int typeInt)
	{
		int uniqueId = 0;
		for (Empire other : world.getEmpires()){
			for (Settlement settlement : other.getSettlements()){
				uniqueId = Math.max(uniqueId, settlement.getUniqueId());
			}
		}
		Settlement settlement = new Settlement(EmpireMethods.getNewSettlementId(empire), uniqueId + 1, empire.getId(), null, typeInt,
				MapMethods.cloneSector(army.getSector()), army.getLevel());
		empire.getSettlements().add(settlement);
		location.setSettlement(settlement);
		return settlement;
	}

	private static void addPopulation(Settlement settlement, int race, int people)
	{
		for (Population population : settlement.getPopulations()){
			if (population.getRace() == race){
				population.setPopulation(population.getPopulation() + people);
				return;
			}
		}
		settlement.getPopulations().add(new Population(race, people, newSettlementLoyalty));
	}

	// Drops the army's companies without soldiers; returns true when the army is disbanded.
	private static boolean dropEmptyCompanies(World world, Empire empire, Army army)
	{
		for (Company company : new ArrayList<Company>(army.getCompanies())){
			if (company.getStrength() <= 0){
				army.getCompanies().remove(company);
			}
		}
		if (army.getCompanies().isEmpty()){
			MovementProcess.removeArmy(world, empire, army);
			return true;
		}
		return false;
	}

	/*
	 * Works on the army projects. Types 1 to 3 need the army on the project's sector: each turn
	 * the engineer companies do strength x hit points of work, and when none is left the own
	 * outpost there rises from type 5 to 6 (1) or 6 to 7 (2), or the road rises one level (3).
	 * Type 5 refills the army's companies in an own settlement that is not an outpost. A project
	 * that cannot go on is dropped; a finished one is reported.
	 */
	private static void processProjects(World world, Empire empire)
	{
		for (Army army : new ArrayList<Army>(empire.getArmies())){
			Project project = army.getProject();
			if (project == null){
				continue;
			}
			Location location = world.getMaps().get(army.getLevel()).get(army.getSector());
			Settlement settlement = location == null ? null : location.getSettlement();
			boolean own = settlement != null && settlement.getEmpireId() == empire.getId();
			boolean done;
			if (project.getType() == 5){
				if (!own || SettlementMethods.isOutpost(settlement)){
					army.setProject(null);
					continue;
				}
				replaceLosses(empire, army);
				done = ArmyMethods.isFullStrength(army);
			} else {
				int work = 0;
				for (Company company : army.getCompanies()){
					if (CompanyMethods.hasAbility(company, "Engineer")){
						work += company.getStrength() * company.getData().hitPoints;
					}
				}
				boolean valid = work > 0 && location != null && project.getLevel() == army.getLevel() && project.getSector().equals(army.getSector());
				if (project.getType() == 3){
					valid = valid && location.getRoad() < 3;
				} else {
					valid = valid && (project.getType() == 1 || project.getType() == 2) && own && settlement.getTypeInt() == project.getType() + 4;
				}
				if (!valid){
					army.setProject(null);
					continue;
				}
				int left = (project.getTimeLeft() == -1 ? projectWork[project.getType()] : project.getTimeLeft()) - work;
				project.setTimeLeft(Math.max(left, 0));
				done = left <= 0;
				if (done && project.getType() == 3){
					location.setRoad(location.getRoad() + 1);
				} else if (done){
					settlement.setTypeInt(settlement.getTypeInt() + 1);
				}
			}
			if (done){
				army.setProject(null);
				EmpireMethods.addProcessReport(empire, new ReportProjectArmy("ReportProjectArmy", army.getId(), project.getType(), project.getLevel(),
						project.getSector(), true));
			}
		}
	}

	/*
	 * Each company below its design's strength regains up to a build time's share of it, paying
	 * that share of the design's build cost in gold, as far as the gold reaches.
	 */
	private static void replaceLosses(Empire empire, Army army)
	{
		for (Company company : army.getCompanies()){
			CompanyData design = company.getData();
			int soldiers = Math.min(design.strength - company.getStrength(), Math.max(1, design.strength / Math.max(1, design.buildTime)));
			int cost = design.buildCost * soldiers / design.strength;
			if (soldiers > 0 && cost <= empire.getGold()){
				empire.setGold(empire.getGold() - cost);
				company.setStrength(company.getStrength() + soldiers);
			}
		}
	}

	/*
	 * While the treasury is in debt after the wages, companies the empire cannot pay leave,
	 * latest first: their unpaid wages return to the treasury, and an army without companies is
	 * gone.
	 */
	private static void autoDisband(World world, Empire empire)
	{
		List<Army> armies = empire.getArmies();
		for (int i = armies.size() - 1; i >= 0 && empire.getGold() < 0; i--){
			Army army = armies.get(i);
			for (int j = army.getCompanies().size() - 1; j >= 0 && empire.getGold() < 0; j--){
				Company company = army.getCompanies().get(j);
				if (company.getData().wages <= 0){
					continue;
				}
				army.getCompanies().remove(j);
				empire.setGold(empire.getGold() + company.getData().wages);
				boolean eliminated = army.getCompanies().isEmpty();
				if (eliminated){
					MovementProcess.removeArmy(world, empire, army);
				}
				EmpireMethods.addProcessReport(empire, new ReportAutoDisband("ReportAutoDisband", company, eliminated, army.getId(), army.getName(),
						army.getLevel(), army.getSector()));
			}
		}
	}

	/*
	 * An active empire without settlements and armies is eliminated (its fleets go down with it),
	 * and every empire hears of it. The neutral empires (ids above 100) are not: 103 and 104
	 * start with nothing. The game ends when the player (id 1) is out or at most one empire that
	 * is not neutral is left; GeneralMethods.checkVictoryConditions then names the winner from
	 * the world as it stands.
	 */
	private static void checkElimination(World world)
	{
		List<Empire> eliminated = new ArrayList<Empire>();
		for (Empire empire : world.getEmpires()){
			if (empire.isActive() && empire.getId() <= 100 && empire.getSettlements().isEmpty() && empire.getArmies().isEmpty()){
				empire.setActive(false);
				for (Fleet fleet : new ArrayList<Fleet>(empire.getFleets())){
					empire.getFleets().remove(fleet);
					MovementProcess.leave(world, empire, fleet.getSector(), fleet.getLevel());
				}
				eliminated.add(empire);
			}
		}
		int standing = 0;
		for (Empire empire : world.getEmpires()){
			for (Empire gone : eliminated){
				if (empire.isActive() || empire == gone){
					EmpireMethods.addProcessReport(empire, new ReportEliminatedEmpire("ReportEliminatedEmpire", gone.getId()));
				}
			}
			if (empire.isActive() && empire.getId() <= 100){
				standing++;
			}
		}
		Empire player = EmpireMethods.getEmpire(world.getEmpires(), 1);
		if (standing <= 1 || (player != null && !player.isActive())){
			world.setActive(false);
		}
	}

	/*
	 * Armies regain their regeneration up to their maximum, and a "0" sequence ends once the army
	 * has waitMovePoints; fleets get their full move points back.
	 */
	private static void regenerate(Empire empire)
	{
		for (Army army : empire.getArmies()){
			army.setMovePoints(Math.min(ArmyMethods.getMaxMovement(army), army.getMovePoints() + ArmyMethods.getMovementRegeneration(army)));
			if (army.getMoveSequence().equals("0") && army.getMovePoints() >= waitMovePoints){
				army.setMoveSequence("");
			}
		}
		for (Fleet fleet : empire.getFleets()){
			fleet.setMovePoints(fleetMovePoints);
		}
	}
}
