/*
 * Follows the AI's objectives over one or more turns on a generated world. Each test sets up a
 * situation, such as a free site, an enemy settlement, a threat or a second own settlement. It
 * then alternates AIDriver.runTurn and TurnProcessor.processTurn until the result shows or a turn
 * limit passes, and checks which objectives exist, which armies they hold and how the world
 * changed. The fields ai, empire and capital start as empire 1's and may be replaced by a test.
 * addArmy, freeLand, driven and connected read them, so a test that replaces them must do so
 * before calling these.
 */
package com.norlevio.prince.empires.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norlevio.prince.empires.ai.advisors.Diplomacy;
import com.norlevio.prince.empires.ai.objective.Objective;
import com.norlevio.prince.empires.ai.objective.ObjectiveArmyReserve;
import com.norlevio.prince.empires.ai.objective.ObjectiveBuildRoad;
import com.norlevio.prince.empires.ai.objective.ObjectiveConquest;
import com.norlevio.prince.empires.ai.objective.ObjectiveDefend;
import com.norlevio.prince.empires.ai.objective.ObjectiveMethods;
import com.norlevio.prince.empires.ai.objective.ObjectiveSettle;
import com.norlevio.prince.empires.ai.objective.ObjectiveStandingArmy;
import com.norlevio.prince.empires.ai.pathfinder.PathfinderArmy;
import com.norlevio.prince.empires.ai.pathfinder.PathfinderRoad;
import com.norlevio.prince.empires.process.TurnProcessor;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.WorldData;
import com.norlevio.prince.empires.world.WorldGenerator;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryMethods;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.settlement.Population;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementData;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;
import com.norlevio.prince.rising.app.Simulation;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Requests become objectives and objectives are carried out, through the AI driver and turn processor. */
public class CommanderTest
{
	static final Data data = new Data();
	World world;
	AI ai;
	Empire empire;
	Settlement capital;

	@Before
	public void newGame()
	{
		// Same setup as the AI driver tests: empire 1 is the AI under test and its first
		// settlement is the capital.
		world = WorldGenerator.createWorld(data, 3);
		AppWorldMemory.world = world;
		AppWorldMemory.data = data;
		AppWorldMemory.simulation = new Simulation(false);
		ai = world.getEmpires().get(1).getAI();
		empire = ai.getEmpire();
		capital = empire.getSettlements().get(0);
	}

	@After
	public void reset()
	{
		AppWorldMemory.reset();
	}

	@Test
	public void settlesAFreeSite()
	{
		// A rich empire in summer: the civilian advisor asks for a new settlement each turn
		world.setTurn(8);
		// Up to 30 rounds, stopping once a new settlement exists, with 1000 gold added each round.
		// planned records whether any round held an ObjectiveSettle for a new settlement.
		boolean planned = false;
		for (int turn = 0; turn < 30 && newSettlement() == null; turn++){
			empire.setGold(empire.getGold() + 1000);
			AIDriver.runTurn(world, data, ai);
			for (Objective objective : ai.getObjectives()){
				planned |= objective instanceof ObjectiveSettle && ((ObjectiveSettle) objective).getNewSettlement();
			}
			TurnProcessor.processTurn(world, data);
		}
		assertTrue(planned);
		// The new settlement must be of type 0, have people, and lie at least the personality's
		// settlement density away from the capital.
		Settlement settlement = newSettlement();
		assertNotNull(settlement);
		assertEquals(0, settlement.getTypeInt());
		assertTrue(SettlementMethods.getTotalPopulation(settlement) > 0);
		assertTrue(MapMethods.calculateRange(capital.getSector(), settlement.getSector()) >= ai.getPersonality().getValueSettlementDensity());
		// The next AI turn ends the objective
		AIDriver.runTurn(world, data, ai);
		// After the next AI turn, no settle objective may remain on the founded sector.
		for (Objective objective : ai.getObjectives()){
			assertFalse(objective instanceof ObjectiveSettle && objective.getSector().equals(settlement.getSector()));
		}
	}

	@Test
	public void netherworldEmpireFindsASite()
	{
		// A rich empire of the netherworld in summer that knows its level plans a new settlement on open cave
		AI nether = world.getEmpires().get(2).getAI();
		// Empire 2 is expected to have its capital on level 0.
		assertEquals(0, nether.getEmpire().getSettlements().get(0).getLevel());
		// Every level 0 sector is copied into its memory through convertLocation, so the AI knows
		// the whole level before it looks for a site.
		for (Sector sector : world.getMaps().get(0).keySet()){
			nether.getEmpire().getMemory().getMemoryMaps().get(0).put(sector, MemoryMethods.convertLocation(world, sector, 0));
		}
		world.setTurn(8);
		nether.getEmpire().setGold(nether.getEmpire().getGold() + 1000);
		AIDriver.runTurn(world, data, nether);
		boolean planned = false;
		// The settle objective must be for a new settlement and lie on level 0.
		for (Objective objective : nether.getObjectives()){
			planned |= objective instanceof ObjectiveSettle && ((ObjectiveSettle) objective).getNewSettlement() && objective.getLevel() == 0;
		}
		assertTrue(planned);
	}

	@Test
	public void unreachableSiteGivesWayToAnother()
	{
		// A hostile army holds the planned site, so no peaceful path leads there; the land around is known
		Sector site = freeLand(capital.getLevel(), capital.getSector(), 3);
		// A one-company player militia stands on the site. freeLand chose the site as reachable
		// before this army was placed.
		addArmy(world.getEmpires().get(0), site, "Militia", 1);
		// The memory within 12 of the capital is refreshed, so the AI knows enough land to choose
		// another site.
		MemoryMethods.updateMemory(world, empire, capital.getSector(), capital.getLevel(), 12);
		// Built by hand with the held site as its target. After the turn the objective must still
		// be held but point to a different sector.
		ObjectiveSettle settle = new ObjectiveSettle(20, ai.getNewObjectiveId(), capital.getSector(), capital.getLevel(), site, capital.getLevel(), true);
		ai.getObjectives().add(settle);
		AIDriver.runTurn(world, data, ai);
		assertTrue(ai.getObjectives().contains(settle));
		assertFalse(site.equals(settle.getSector()));
	}

	@Test
	public void standingArmyKeepsItsPatrolBesideTheReserve()
	{
		// From turn 5 the army reserve sits on the capital, where the standing army is raised
		world.setTurn(5);
		// Two militia on the capital, held by a standing army objective. After two AI turns a
		// reserve objective must exist, the army must belong to no objective, and some task must
		// hold it, which the test reads as its patrol.
		Army army = addArmy(empire, capital.getSector(), "Militia", 2);
		Objective standing = new ObjectiveStandingArmy(10, ai.getNewObjectiveId(), capital.getSector(), capital.getLevel());
		standing.getArmies().add(army);
		ai.getObjectives().add(standing);
		AIDriver.runTurn(world, data, ai);
		AIDriver.runTurn(world, data, ai);
		assertNotNull(objective(ObjectiveArmyReserve.class));
		assertFalse(ObjectiveMethods.isArmyClaimed(ai, army));
		boolean patrol = false;
		for (Task task : ai.getTasks()){
			patrol |= task.getArmy() == army;
		}
		assertTrue(patrol);
	}

	private Settlement newSettlement()
	{
		// The first settlement besides the capital that is not an outpost, or null;
		// settlesAFreeSite keeps looping while this is null.
		for (Settlement settlement : empire.getSettlements()){
			if (settlement != capital && !SettlementMethods.isOutpost(settlement)){
				return settlement;
			}
		}
		return null;
	}

	@Test
	public void conquersAWeakEnemySettlementAtWar()
	{
		// An AI empire whose home level for conquests is its capital's level
		for (Empire test : world.getEmpires()){
			int race = test.getRace().race;
			int home = race == 4 || race == 7 || race == 5 || race == 2 ? 0 : 1;
			if (test.getAI() != null && test.getSettlements().get(0).getLevel() == home){
				ai = test.getAI();
				empire = test;
				capital = test.getSettlements().get(0);
			}
		}
		Empire player = world.getEmpires().get(0);
		// War is set on both sides, so neither empire's view counts the other as friendly.
		empire.getDiplomacy().getDiplomaticStatus().put(player.getId(), Diplomacy.DIPLOMATIC_STATUS_WAR);
		player.getDiplomacy().getDiplomaticStatus().put(empire.getId(), Diplomacy.DIPLOMATIC_STATUS_WAR);
		// A player village of type 0 with 500 people of the player's race, at range 3. It is
		// listed both among the player's settlements and on the map location.
		Sector site = freeLand(capital.getLevel(), capital.getSector(), 3);
		Settlement village = new Settlement(99, 999, player.getId(), "Village", 0, site, capital.getLevel());
		village.getPopulations().add(new Population(player.getRace().race, 500, 50));
		player.getSettlements().add(village);
		world.getMaps().get(capital.getLevel()).get(site).setSettlement(village);
		// Three militia at range 1; the memory is refreshed afterwards so the AI sees the village.
		Army army = addArmy(empire, freeLand(capital.getLevel(), capital.getSector(), 1), "Militia", 3);
		MemoryMethods.updateMemory(world, empire);
		world.setTurn(5);

		// The conquest objective must target the village's sector and hold the new army.
		AIDriver.runTurn(world, data, ai);
		Objective conquest = objective(ObjectiveConquest.class);
		assertNotNull(conquest);
		assertEquals(site, conquest.getSector());
		assertTrue(conquest.getArmies().contains(army));
		// Up to 10 rounds of processTurn then runTurn until the village changes hands. It must
		// then be the AI's and listed among its settlements, and the conquest objective must be
		// gone.
		for (int turn = 0; turn < 10 && village.getEmpireId() != empire.getId(); turn++){
			TurnProcessor.processTurn(world, data);
			AIDriver.runTurn(world, data, ai);
		}
		assertEquals(empire.getId(), village.getEmpireId());
		assertTrue(empire.getSettlements().contains(village));
		assertFalse("done", ai.getObjectives().contains(conquest));
	}

	@Test
	public void defendsAThreatenedSettlement()
	{
		// An aggressive personality always attacks a threat its armies outmatch
		ai = new AI(empire, new Personality("Test", 2.0, 1.8, 0.2, 0.4, 0.2, 7, 8, 6, 3, 4, 2, 5, 1, 1, 4000, 9000, 0));
		empire.setAI(ai);
		Empire player = world.getEmpires().get(0);
		empire.getDiplomacy().getDiplomaticStatus().put(player.getId(), Diplomacy.DIPLOMATIC_STATUS_WAR);
		player.getDiplomacy().getDiplomaticStatus().put(empire.getId(), Diplomacy.DIPLOMATIC_STATUS_WAR);
		// Five enemy militia at range 2 against ten own at range 4, so the defenders hold twice as
		// many companies.
		Army enemy = addArmy(player, freeLand(capital.getLevel(), capital.getSector(), 2), "Militia", 5);
		Army defenders = addArmy(empire, freeLand(capital.getLevel(), capital.getSector(), 4), "Militia", 10);
		MemoryMethods.updateMemory(world, empire);
		world.setTurn(5);

		AIDriver.runTurn(world, data, ai);
		Objective defend = objective(ObjectiveDefend.class);
		assertNotNull(defend);
		// The defence is staged at the capital, aimed at the enemy army's sector and holds the
		// defenders.
		assertEquals(capital.getSector(), defend.getStagingSector());
		assertEquals(enemy.getSector(), defend.getSector());
		assertTrue(defend.getArmies().contains(defenders));
		// Up to 15 rounds until the enemy is gone or far off; the capital must still belong to the
		// empire afterwards.
		for (int turn = 0; turn < 15 && !driven(player, enemy); turn++){
			TurnProcessor.processTurn(world, data);
			AIDriver.runTurn(world, data, ai);
		}
		assertTrue("the intruders are beaten or driven off", driven(player, enemy));
		assertEquals(empire.getId(), capital.getEmpireId());
	}

	@Test
	public void defendsASettlementWithoutBuildingsAndWeighsItsGarrison()
	{
		// Aggressiveness 2.0 attacks whenever the garrison alone is too weak
		ai = new AI(empire, new Personality("Test", 2.0, 1.8, 0.2, 0.4, 0.2, 7, 8, 6, 3, 4, 2, 5, 1, 1, 4000, 9000, 0));
		empire.setAI(ai);
		// With the capital's buildings cleared, the test checks that a settlement without
		// buildings still asks for defence.
		capital.getBuildings().clear();
		Empire player = world.getEmpires().get(0);
		empire.getDiplomacy().getDiplomaticStatus().put(player.getId(), Diplomacy.DIPLOMATIC_STATUS_WAR);
		player.getDiplomacy().getDiplomaticStatus().put(empire.getId(), Diplomacy.DIPLOMATIC_STATUS_WAR);
		Army enemy = addArmy(player, freeLand(capital.getLevel(), capital.getSector(), 2), "Militia", 5);
		Army defenders = addArmy(empire, freeLand(capital.getLevel(), capital.getSector(), 4), "Militia", 10);
		MemoryMethods.updateMemory(world, empire);
		world.setTurn(5);

		AIDriver.runTurn(world, data, ai);
		ObjectiveDefend defend = (ObjectiveDefend) objective(ObjectiveDefend.class);
		assertEquals("a settlement with no buildings asks for help too", enemy.getSector(), defend.getSector());
		assertEquals(capital.getSector(), defend.getStagingSector());
		assertTrue(defend.getArmies().contains(defenders));
		// Reinforced, the garrison meets the threat alone, so the armies go back to the reserve
		Army garrison = AIMethods.getSettlementAI(ai, capital.getUniqueId()).getGarrison();
		// Ten militia companies, ids 300 to 309, go into the settlement AI's garrison. The turn
		// then jumps to the objective's turn limit, and after the AI turn its status must be 0
		// with the defenders released.
		for (int i = 0; i < 10; i++){
			garrison.getCompanies().add(new Company(300 + i, "Militia", data.getCompanyData().get(WorldData.race[empire.getRace().race] + ",Militia"), 100, 0, 0, false));
		}
		world.setTurn(defend.getTurnLimit());
		AIDriver.runTurn(world, data, ai);
		assertEquals("no attack", 0, defend.getStatus());
		assertFalse(defend.getArmies().contains(defenders));
	}

	@Test
	public void buildsARoadBetweenTwoSettlements()
	{
		// The test relies on the empire starting with RB01 finished.
		assertTrue(EmpireMethods.findTechnology(empire, "RB01"));
		Sector site = freeLand(capital.getLevel(), capital.getSector(), 3);
		// A second own settlement of type 1 with 1500 people at range 3, listed both in the empire
		// and on the map, gives the road its two ends.
		Settlement town = new Settlement(99, 999, empire.getId(), "Town", 1, site, capital.getLevel());
		town.getPopulations().add(new Population(empire.getRace().race, 1500, 50));
		empire.getSettlements().add(town);
		world.getMaps().get(capital.getLevel()).get(site).setSettlement(town);
		// More engineers lay a road sector each turn
		for (Army army : empire.getArmies()){
			if (army.getName().equals("Engineers")){
				// Four engineer companies, ids 90 to 93, are added to every army named Engineers.
				for (int i = 0; i < 4; i++){
					army.getCompanies().add(new Company(90 + i, "Engineer", data.getCompanyData().get(WorldData.race[empire.getRace().race] + ",Engineer"), 100, 0, 0, false));
				}
			}
		}
		MemoryMethods.updateMemory(world, empire);

		// A road objective must appear after the first AI turn; then up to 15 rounds run until the
		// road joins the two settlements.
		AIDriver.runTurn(world, data, ai);
		assertNotNull(objective(ObjectiveBuildRoad.class));
		for (int turn = 0; turn < 15 && !connected(town); turn++){
			TurnProcessor.processTurn(world, data);
			AIDriver.runTurn(world, data, ai);
		}
		assertTrue(connected(town));
	}

	/**
	 * The army is gone, or beyond the square the threat scan covers.
	 */
	private boolean driven(Empire player, Army enemy)
	{
		// True once the enemy army is no longer in the player's list, or lies more than twice the
		// capital type's sight away. For a sight of 3, range 7 counts and range 6 does not.
		return !player.getArmies().contains(enemy) || MapMethods.calculateRange(enemy.getSector(), capital.getSector()) > 2 * SettlementData.sight[capital.getTypeInt()];
	}

	private boolean connected(Settlement town)
	{
		// Asks PathfinderRoad whether a road joins the capital and the town on the capital's
		// level. It uses a test army of the empire's race placed at the capital and the empire's
		// memory of that level.
		int level = capital.getLevel();
		return PathfinderRoad.isSectorsConnectedByRoad(world, empire, PathfinderRoad.testArmy(world, empire.getRace().race, data.getCompanyData(), capital.getSector(), level),
				capital.getSector(), town.getSector(), world.getMaps().get(level), empire.getMemory().getMemoryMaps().get(level));
	}

	private Objective objective(Class<? extends Objective> type)
	{
		// The first objective in list order that is an instance of the given class, or null.
		for (Objective objective : ai.getObjectives()){
			if (type.isInstance(objective)){
				return objective;
			}
		}
		return null;
	}

	/**
	 * An army of full companies of the empire's design, with full move points.
	 */
	private Army addArmy(Empire owner, Sector sector, String design, int companies)
	{
		// The new id is one above the owner's highest, so ids 1, 2 and 5 give 6; the companies
		// take ids from 200 up.
		int id = 0;
		for (Army army : owner.getArmies()){
			id = Math.max(id, army.getId());
		}
		// The army is placed on the capital's level whatever the owner, and the owner is added to
		// that location's present nations.
		Army army = new Army(id + 1, owner.getId(), design, sector, capital.getLevel(), 0, "", world.getTurn(), false);
		for (int i = 0; i < companies; i++){
			army.getCompanies().add(new Company(200 + i, design, data.getCompanyData().get(WorldData.race[owner.getRace().race] + "," + design), 100, 0, 0, false));
		}
		// Move points start at the maximum, so the army can act on the turn it appears.
		army.setMovePoints(ArmyMethods.getMaxMovement(army));
		owner.getArmies().add(army);
		world.getMaps().get(capital.getLevel()).get(sector).getPresentNations().add(owner.getId());
		return army;
	}

	/**
	 * Free open land at the range from the sector that a path reaches from it.
	 */
	private Sector freeLand(int level, Sector from, int range)
	{
		Map<Sector, Location> map = world.getMaps().get(level);
		for (Map.Entry<Sector, Location> entry : map.entrySet()){
			Location location = entry.getValue();
			boolean open = location.getData().type.equals("Plains") || location.getData().type.equals("Open Cave");
			// Returns the first sector in map iteration order that is Plains or Open Cave and
			// exactly at the range, with no settlement, cave opening, present nation or road. It
			// must also be reachable, meaning PathfinderArmy gives a non-empty move sequence from
			// the given sector over the empire's memory. With no such sector it throws, which ends
			// the test.
			if (open && MapMethods.calculateRange(from, entry.getKey()) == range && !location.hasSettlement() && !location.hasCaveOpening()
					&& !location.hasPresentNations() && location.getRoad() == 0
					&& PathfinderArmy.findPathSequence(world, empire, PathfinderArmy.testArmy(world, data.getCompanyData(), from, level), false, true, from,
					entry.getKey(), map, empire.getMemory().getMemoryMaps().get(level)).length() > 0){
				return entry.getKey();
			}
		}
		throw new IllegalStateException("no free land at range " + range);
	}
}
