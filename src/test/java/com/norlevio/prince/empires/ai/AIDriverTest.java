/*
 * Checks single AI turns on a generated world. Each test points the static AppWorldMemory at a new
 * world and takes the AI of the empire at index 1. It then arranges one situation, runs
 * AIDriver.runTurn and checks building queues, landmasses, orders, research, messages or finances.
 * Some tests then run TurnProcessor.processTurn to see the AI's choices take effect; a greeting,
 * for one, must not arrive before it. The statics are cleared after each test, and the last test
 * drives AIThread to check its run flag and that every empire with an AI gets a turn.
 */
package com.norlevio.prince.empires.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlevio.prince.empires.ai.scout.Landmass;
import com.norlevio.prince.empires.ai.scout.ScoutAIMethods;
import com.norlevio.prince.empires.process.SettlementProcess;
import com.norlevio.prince.empires.process.TurnProcessor;
import com.norlevio.prince.empires.process.orders.OrderMethods;
import com.norlevio.prince.empires.process.report.Message;
import com.norlevio.prince.empires.process.report.ReportSighting;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.WorldData;
import com.norlevio.prince.empires.world.WorldGenerator;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.Technology;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryMethods;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.settlement.ProductionItem;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementData;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;
import com.norlevio.prince.rising.app.Simulation;

import java.util.Map;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** One AI empire's turn through AIDriver.runTurn, as the AI thread runs it after each turn. */
public class AIDriverTest
{
	static final Data data = new Data();
	World world;
	AI ai;

	@Before
	public void newGame()
	{
		// A new world for each test, since AI turns change its empires, maps and memories.
		world = WorldGenerator.createWorld(data, 3);
		// Set before any AI call and cleared in reset(), because these static fields would
		// otherwise carry one test's world into the next.
		AppWorldMemory.world = world;
		AppWorldMemory.data = data;
		AppWorldMemory.simulation = new Simulation(false);
		// Index 1 holds an AI empire; index 0 plays the part of the player in the tests that need
		// one.
		ai = world.getEmpires().get(1).getAI();
	}

	@After
	public void reset()
	{
		AppWorldMemory.reset();
	}

	@Test
	public void settlementShortOfFoodPutsFoodBuildingFirst()
	{
		// Summer: outside Winter a settlement short of food improves its land and builds for food
		world.setTurn(8);
		// Turn 8 falls in Summer, as 8 % 20 lies in 7-17. With a Market queued first and food per
		// pop at 0.5, the Granary must end up in front of the Market and a terrain project must be
		// set.
		Settlement capital = ai.getEmpire().getSettlements().get(0);
		capital.getBuildingQueue().add(new ProductionItem("Market"));
		capital.getLog().setFoodPerPop(0.5);
		AIDriver.runTurn(world, data, ai);
		assertEquals("Granary", capital.getBuildingQueue().get(0).getType());
		assertEquals("Market", capital.getBuildingQueue().get(1).getType());
		assertTrue(capital.hasTerrainProject());
	}

	@Test
	public void settlementImprovesOnlyLandTheRuleAllows()
	{
		// Desert all around but for hills at farm level 1, which Animal husbandry I lets it improve
		world.setTurn(8);
		Settlement capital = ai.getEmpire().getSettlements().get(0);
		capital.getLog().setFoodPerPop(0.5);
		Map<Sector, Location> map = world.getMaps().get(capital.getLevel());
		for (Map.Entry<Sector, Location> entry : map.entrySet()){
			// Every sector within the capital type's sight range is turned to terrain 90. Then the
			// neighbour at x + 1 goes back to terrain 70 at farm level 1, so it is the only land
			// the project can go to.
			if (MapMethods.calculateRange(capital.getSector(), entry.getKey()) <= SettlementData.sight[capital.getTypeInt()]){
				entry.getValue().setData(data.getTerrains().get(90));
			}
		}
		Sector hills = new Sector(capital.getSector().getX() + 1, capital.getSector().getY());
		map.get(hills).setData(data.getTerrains().get(70));
		map.get(hills).setFarmLevel(1);
		// Progress equal to the cost makes AH01 count as finished, the rule RulesTest checks for
		// RB01.
		Technology husbandry = new Technology(data.getTechnologies().get("AH01"));
		husbandry.setProgress(husbandry.getData().cost);
		ai.getEmpire().getResearch().getTechnologies().add(husbandry);
		AIDriver.runTurn(world, data, ai);
		assertEquals(hills, capital.getTerrainProject().getSector());
	}

	@Test
	public void scoutExploresAndLandmassesGrow()
	{
		Empire empire = ai.getEmpire();
		// The first army the scout AI picks. Its level is kept because the scout may take a
		// passage to the other level instead of a path out.
		Army scout = ScoutAIMethods.identifyScoutArmies(empire).get(0);
		int level = scout.getLevel();
		int known = knownSectors(empire);
		// Landmasses are empty before the first AI turn and must exist after it, with the scout
		// listed in at least one of them.
		assertTrue(ai.getScout().getLandmasses().isEmpty());
		AIDriver.runTurn(world, data, ai);
		assertFalse(ai.getScout().getLandmasses().isEmpty());
		boolean listed = false;
		for (Landmass landmass : ai.getScout().getLandmasses()){
			listed |= landmass.getScoutArmies().contains(scout.getId());
		}
		assertTrue(listed);
		assertTrue("a path out or a passage to the other level", !scout.getMoveSequence().equals("") || scout.getLevel() != level);
		// The processed turn carries out the scout's move, after which the empire must remember
		// more sectors than it did before.
		TurnProcessor.processTurn(world, data);
		assertTrue(knownSectors(empire) > known);
	}

	@Test
	public void scoutWithEngineerBuildsWatchtower()
	{
		Empire empire = ai.getEmpire();
		Army scout = ScoutAIMethods.identifyScoutArmies(empire).get(0);
		// An engineer company is added to the scout; the design key is the race name from
		// WorldData.race plus ",Engineer".
		scout.getCompanies().add(new Company(99, "Engineer", data.getCompanyData().get(WorldData.race[empire.getRace().race] + ",Engineer"), 100, 0, 0, false));
		// Far from the capital, where no own settlement sees the land yet
		Sector site = farthestFreeSite(scout.getLevel(), empire.getSettlements().get(0).getSector());
		// The move is paired with listing the empire as present at the site and refreshing its
		// memory, so the AI sees the army where it now stands.
		scout.setSector(site);
		world.getMaps().get(scout.getLevel()).get(site).getPresentNations().add(empire.getId());
		MemoryMethods.updateMemory(world, empire);

		AIDriver.runTurn(world, data, ai);
		// Orders must exist under the empire and scout's order key right after the AI turn. The
		// settlement of type 5, owned by the empire, is checked only after processTurn.
		assertTrue(OrderMethods.hasOrders(OrderMethods.getOrderKey(empire, scout)));
		TurnProcessor.processTurn(world, data);
		Location location = world.getMaps().get(scout.getLevel()).get(site);
		assertTrue(location.hasSettlement());
		assertEquals(empire.getId(), location.getSettlement().getEmpireId());
		assertEquals(5, location.getSettlement().getTypeInt());
	}

	@Test
	public void selectsPrimaryAndSecondaryResearch()
	{
		// A single AI turn must choose both a primary and a secondary research.
		AIDriver.runTurn(world, data, ai);
		assertNotNull(ai.getEmpire().getResearch().getPrimary());
		assertNotNull(ai.getEmpire().getResearch().getSecondary());
	}

	@Test
	public void greetsEmpiresFirstSightedButNotEnemies()
	{
		// The player is empire 0. beasts is the fourth empire from the end, which the test treats
		// as a neutral empire at war with the AI.
		Empire player = world.getEmpires().get(0);
		Empire beasts = world.getEmpires().get(world.getEmpires().size() - 4);
		Settlement capital = player.getSettlements().get(0);
		// Two sightings at the player's capital are put into the AI's process report, as a
		// processed turn would leave them, one for the player and one for beasts.
		ai.getEmpire().getReport().getProcessReport().add(new ReportSighting("ReportSighting", "Empire", player.getId(), -1, capital.getLevel(), capital.getSector()));
		ai.getEmpire().getReport().getProcessReport().add(new ReportSighting("ReportSighting", "Empire", beasts.getId(), -1, capital.getLevel(), capital.getSector()));
		AIDriver.runTurn(world, data, ai);
		// Right after the AI turn the greeting is not in the player's report; it must appear after
		// processTurn.
		assertFalse("delivered with the next turn", player.getReport().hasMessages());
		TurnProcessor.processTurn(world, data);

		// Exactly one message, to the player, from the AI, with the AI empire's name in its text;
		// none may reach beasts.
		assertEquals(1, player.getReport().getMessages().size());
		Message message = player.getReport().getMessages().get(0);
		assertEquals(player.getId(), message.getToId());
		assertEquals(ai.getEmpire().getId(), message.getFromId());
		assertTrue(message.getText().contains(ai.getEmpire().getName()));
		assertFalse("at war with the neutral empires", beasts.getReport().hasMessages());
	}

	@Test
	public void taxIncomeIsTheSettlementsTaxes()
	{
		Empire empire = ai.getEmpire();
		// Taxes are summed before runTurn, against the settlements as they stand when the advisor
		// reads them. Example: taxes 120, wages 40 and upkeep 30 must give a balance of 50.
		int taxes = 0;
		for (Settlement settlement : empire.getSettlements()){
			taxes += SettlementProcess.getTaxes(settlement);
		}
		AIDriver.runTurn(world, data, ai);
		assertTrue(taxes > 0);
		assertEquals(taxes, ai.getFinancialAdvisor().getTaxIncome());
		assertEquals(taxes - SettlementProcess.getMilitaryWages(empire) - SettlementProcess.getBuildingUpkeep(empire), ai.getFinancialAdvisor().getBalance());
	}

	@Test
	public void threadRunsEveryAIUnlessStopped() throws InterruptedException
	{
		// A thread stopped before start() must run no AI turn: its run flag is false after join,
		// which waits at most 10 seconds, and empire 1 has no primary research.
		AIThread stopped = new AIThread(world, data);
		stopped.setStop(true);
		stopped.start();
		stopped.join(10000);
		assertFalse(stopped.getRun());
		assertNull("no AI turn ran", ai.getEmpire().getResearch().getPrimary());

		// The thread waits at a gate, so the flag read right after start() is the one start() raised
		final Semaphore gate = new Semaphore(0);
		// The override blocks run() at the semaphore, so the thread cannot finish and lower its
		// flag before getRun is read.
		AIThread thread = new AIThread(world, data){
			@Override
			public void run()
			{
				gate.acquireUninterruptibly();
				super.run();
			}
		};
		thread.start();
		assertTrue(thread.getRun());
		// Releasing the gate lets the turns run. Once join returns, waiting at most 60 seconds,
		// the flag must be down and every empire with an AI must have a primary research.
		gate.release();
		thread.join(60000);
		assertFalse(thread.getRun());
		for (Empire empire : world.getEmpires()){
			if (empire.getAI() != null){
				assertNotNull(empire.getResearch().getPrimary());
			}
		}
	}

	private static int knownSectors(Empire empire)
	{
		// Counts the remembered sectors over every level of the empire's memory.
		int known = 0;
		for (Map<Sector, ?> memoryMap : empire.getMemory().getMemoryMaps()){
			known += memoryMap.size();
		}
		return known;
	}

	/**
	 * The free plain or open cave on the level farthest from the given sector.
	 */
	private Sector farthestFreeSite(int level, Sector from)
	{
		// Keeps a sector only when it is strictly farther than the best so far, so among equal
		// ranges the first in the map's iteration order wins. For ranges 3, 5, 5 the first 5 is
		// kept, and with no candidate at all the result is null.
		Sector best = null;
		for (Map.Entry<Sector, Location> entry : world.getMaps().get(level).entrySet()){
			Location location = entry.getValue();
			// Open means terrain type Plains or Open Cave. A settlement, a cave opening or any
			// present nation rules the sector out.
			boolean open = location.getData().type.equals("Plains") || location.getData().type.equals("Open Cave");
			if (open && !location.hasSettlement() && !location.hasCaveOpening() && !location.hasPresentNations()
					&& (best == null || MapMethods.calculateRange(from, entry.getKey()) > MapMethods.calculateRange(from, best))){
				best = entry.getKey();
			}
		}
		return best;
	}
}
