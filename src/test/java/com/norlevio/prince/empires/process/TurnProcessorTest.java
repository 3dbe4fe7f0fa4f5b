/*
 * Runs TurnProcessor.processTurn on a hand-built world of two 12 by 12 plains levels, placing
 * armies and settlements directly and reading back positions, settlements and reports. Before each
 * test, setUp fills both levels with terrain 20 and creates empires 1 and 2 through empire(). Each
 * new empire is set at war with every empire already present, so any later empire is at war with
 * all of them. army() equips an army on level 1 with full move points and marks its empire present
 * there. order() stores a single order under that army's key, and reports() filters an empire's
 * process report by class after a turn.
 */
package com.norlevio.prince.empires.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlevio.prince.empires.ai.advisors.Diplomacy;
import com.norlevio.prince.empires.process.orders.Order;
import com.norlevio.prince.empires.process.orders.OrderBuildWatchtower;
import com.norlevio.prince.empires.process.orders.OrderMethods;
import com.norlevio.prince.empires.process.orders.OrderPillageTerrain;
import com.norlevio.prince.empires.process.orders.OrderSettleSector;
import com.norlevio.prince.empires.process.report.Report;
import com.norlevio.prince.empires.process.report.ReportCombat;
import com.norlevio.prince.empires.process.report.ReportConquest;
import com.norlevio.prince.empires.process.report.ReportEliminatedEmpire;
import com.norlevio.prince.empires.process.report.ReportMethods;
import com.norlevio.prince.empires.process.report.ReportMove;
import com.norlevio.prince.empires.process.report.ReportPillageTerrain;
import com.norlevio.prince.empires.process.report.ReportProjectArmy;
import com.norlevio.prince.empires.process.report.ReportSettle;
import com.norlevio.prince.empires.process.report.ReportSighting;
import com.norlevio.prince.empires.process.report.ReportWatchtower;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.Project;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Portal;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.settlement.Population;
import com.norlevio.prince.empires.world.settlement.Settlement;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Ending a turn on a small hand-made world of plains: two empires at war, 12 x 12 on each level. */
public class TurnProcessorTest
{
	static final Data data = new Data();

	World world;
	Empire a;
	Empire b;

	@Before
	public void setUp()
	{
		world = new World();
		// Each level gets 144 plains sectors. The tests work on level 1 and use level 0 only as
		// the far end of a cave.
		for (int level = 0; level < 2; level++){
			for (int x = 0; x < 12; x++){
				for (int y = 0; y < 12; y++){
					world.getMaps().get(level).put(new Sector(x, y), new Location(data.getTerrains().get(20)));
				}
			}
		}
		a = empire(1);
		b = empire(2);
	}

	@Test
	public void armiesWalkTheirSequencesWhileTheyHaveMovePoints()
	{
		Army army = army(a, 2, 2, "Militia", 1);
		// The army has eight steps east queued; each turn it takes only as many as its move points
		// pay for.
		army.setMoveSequence("33333333");
		Army waiting = army(a, 2, 8, "Militia", 1);
		// This army starts with 5 points instead of the maximum that army() set.
		waiting.setMovePoints(5);
		waiting.setMoveSequence("0");
		Army caver = army(a, 8, 8, "Militia", 1);
		// A portal at (8,8) on level 1 leads to (3,3) on level 0. Digit 9 sends the army through
		// it, and the 1 that follows moves it north to (3,4).
		location(1, 8, 8).setCaveOpening(new Portal(new Sector(8, 8), 1, new Sector(3, 3), 0));
		caver.setMoveSequence("91");

		TurnProcessor.processTurn(world, data);

		// 40 points pay four plain steps of 10; the rest waits for the next turn.
		assertEquals(new Sector(6, 2), army.getSector());
		// (2,2) plus four steps east gives (6,2), and four of the eight digits remain.
		assertEquals("3333", army.getMoveSequence());
		// Points are regenerated to 20 after the move, which is why the second turn covers only
		// two steps.
		assertEquals("regenerated after the move", 20, army.getMovePoints());
		assertTrue(location(1, 6, 2).getPresentNations().contains(1));
		assertFalse(location(1, 2, 2).getPresentNations().contains(1));
		assertFalse(reports(a, ReportMove.class).isEmpty());
		assertEquals("5 + 20 reaches 20: the wait is over", "", waiting.getMoveSequence());
		assertEquals(0, caver.getLevel());
		assertEquals(new Sector(3, 4), caver.getSector());
		// One processTurn moves the world's turn counter to 2.
		assertEquals(2, world.getTurn());

		TurnProcessor.processTurn(world, data);
		assertEquals("20 points for two steps", new Sector(8, 2), army.getSector());
		assertEquals("33", army.getMoveSequence());
	}

	@Test
	public void settlersFoundAndJoinSettlements()
	{
		Army settlers = army(a, 3, 3, "Settler", 1);
		// The order is stored under the settlers' order key; the turn uses up the army.
		order(a, settlers, new OrderSettleSector());

		TurnProcessor.processTurn(world, data);

		Settlement settlement = location(1, 3, 3).getSettlement();
		assertNotNull(settlement);
		assertEquals(0, settlement.getTypeInt());
		assertTrue("100 settlers and this turn's growth", settlement.getPopulations().get(0).getPopulation() >= 100);
		assertTrue(a.getSettlements().contains(settlement));
		assertFalse("the settlers are used up", a.getArmies().contains(settlers));
		ReportSettle report = reports(a, ReportSettle.class).get(0);
		assertTrue(report.getNewSettlement());
		assertEquals(settlement.getId(), report.getSettlementId());

		int people = settlement.getPopulations().get(0).getPopulation();
		// Settling again on the same sector adds to the existing settlement: the settlement count
		// stays at 1 and the report says it is not new.
		order(a, army(a, 3, 3, "Settler", 1), new OrderSettleSector());
		TurnProcessor.processTurn(world, data);
		assertEquals(1, a.getSettlements().size());
		assertFalse(reports(a, ReportSettle.class).get(0).getNewSettlement());
		assertTrue(settlement.getPopulations().get(0).getPopulation() > people);
	}

	@Test
	public void watchtowerOrderBuildsAnOutpost()
	{
		Army scouts = army(a, 3, 3, "Scout", 1);
		order(a, scouts, new OrderBuildWatchtower());
		Army few = army(a, 8, 8, "Scout", 1);
		// The second company has only 25 strength, while the first keeps the full strength it got
		// from army().
		few.getCompanies().get(0).setStrength(25);
		order(a, few, new OrderBuildWatchtower());

		TurnProcessor.processTurn(world, data);

		Settlement outpost = location(1, 3, 3).getSettlement();
		assertEquals(5, outpost.getTypeInt());
		// Both the tower's population and the scouts' remaining strength are 25, and the 25-strong
		// company gives all it has and is disbanded.
		assertEquals(25, outpost.getPopulations().get(0).getPopulation());
		assertEquals(25, scouts.getCompanies().get(0).getStrength());
		List<ReportWatchtower> towers = reports(a, ReportWatchtower.class);
		assertEquals(2, towers.size());
		assertFalse(towers.get(0).getDisbandArmy());
		assertTrue("the last 25 scouts stay in the tower", towers.get(1).getDisbandArmy());
		assertFalse(a.getArmies().contains(few));
		// The turn uses up every order, including the one for the disbanded army.
		assertTrue(a.getOrders().isEmpty());
	}

	@Test
	public void pillageOrderPaysGoldForAFarmLevel()
	{
		Army raiders = army(a, 4, 4, "Militia", 1);
		location(1, 4, 4).setFarmLevel(3);
		order(a, raiders, new OrderPillageTerrain());

		TurnProcessor.processTurn(world, data);

		ReportPillageTerrain report = reports(a, ReportPillageTerrain.class).get(0);
		assertEquals(raiders.getId(), report.getArmyId());
		// Farm level 3 drops to 2 and pays 100 gold, so gold must end above the 1000 that empire()
		// gave.
		assertEquals(100, report.getPillagedGold());
		assertEquals(2, location(1, 4, 4).getFarmLevel());
		assertTrue(a.getGold() > 1000);
	}

	@Test
	public void armyProjectsBuildRoadsAndUpgradeOutposts()
	{
		// 100 engineers of 10 hit points do 1000 of the road's 5000 a turn.
		Army roadBuilders = army(a, 2, 2, "Engineer", 1);
		// Project type 3 is the road, as the report check at the end confirms; its timeLeft starts
		// at 5000 and falls by 1000 per turn.
		roadBuilders.setProject(new Project(3, new Sector(2, 2), 1, -1));
		Settlement outpost = new Settlement(1, 1, 1, null, 5, new Sector(6, 6), 1);
		a.getSettlements().add(outpost);
		location(1, 6, 6).setSettlement(outpost);
		Army fortBuilders = army(a, 6, 6, "Engineer", 1);
		// The outpost upgrade has only 800 left, so it finishes in the first turn and turns type 5
		// into type 6.
		fortBuilders.setProject(new Project(1, new Sector(6, 6), 1, 800));

		TurnProcessor.processTurn(world, data);
		assertEquals(6, outpost.getTypeInt());
		assertEquals(1, reports(a, ReportProjectArmy.class).size());
		assertNull(fortBuilders.getProject());
		assertEquals(4000, roadBuilders.getProject().getTimeLeft());

		// The 4000 left needs four more turns at 1000 each, and the road must still be 0 before
		// each of them.
		for (int turn = 0; turn < 4; turn++){
			assertEquals(0, location(1, 2, 2).getRoad());
			TurnProcessor.processTurn(world, data);
		}
		assertEquals(1, location(1, 2, 2).getRoad());
		// Each turn rebuilds the process report, so get(0) is the completion report from the final
		// turn.
		ReportProjectArmy report = reports(a, ReportProjectArmy.class).get(0);
		assertEquals(3, report.getProjectType());
		assertTrue(report.getCompletion());
		assertFalse(roadBuilders.hasProject());
	}

	@Test
	public void hostileArmiesFightAndTheWinnerTakesTheSettlement()
	{
		// The third constructor argument, 2, makes the town belong to empire b.
		Settlement town = new Settlement(1, 1, 2, "Town", 0, new Sector(5, 4), 1);
		town.getPopulations().add(new Population(6, 500, 50));
		b.getSettlements().add(town);
		location(1, 5, 4).setSettlement(town);
		Army guard = army(b, 5, 4, "Militia", 1);
		// A guard of strength 5 faces five full companies.
		guard.getCompanies().get(0).setStrength(5);
		Army host = army(a, 4, 4, "Militia", 5);
		// Two steps east from (4,4) would end at (6,4), but the fight at (5,4) stops the host
		// there.
		host.setMoveSequence("33");

		TurnProcessor.processTurn(world, data);

		assertEquals("the attackers stop where they fight", new Sector(5, 4), host.getSector());
		assertEquals(1, reports(a, ReportCombat.class).size());
		assertEquals(1, reports(b, ReportCombat.class).size());
		// The assertion passes if the guard has left b's army list or is no longer on the town's
		// sector.
		assertFalse(b.getArmies().contains(guard) && guard.getSector().equals(town.getSector()));
		assertEquals(1, town.getEmpireId());
		assertTrue(a.getSettlements().contains(town));
		assertEquals(1, reports(b, ReportConquest.class).size());
	}

	@Test
	public void aScoutTakesAnUnguardedWatchtower()
	{
		// A type 5 settlement of empire 2 with 25 people and no army on its sector.
		Settlement tower = new Settlement(1, 1, 2, null, 5, new Sector(5, 4), 1);
		tower.getPopulations().add(new Population(6, 25, 50));
		b.getSettlements().add(tower);
		location(1, 5, 4).setSettlement(tower);
		army(a, 4, 4, "Scout", 1).setMoveSequence("3");

		TurnProcessor.processTurn(world, data);

		assertFalse("a taken watchtower is razed", b.getSettlements().contains(tower) || location(1, 5, 4).hasSettlement());
		assertEquals(1, reports(a, ReportConquest.class).size());
	}

	@Test
	public void movingArmiesReportWhatTheySee()
	{
		Army scouts = army(a, 0, 5, "Scout", 1);
		// The scout steps east to (1,5), three sectors from the stranger at (4,5).
		scouts.setMoveSequence("3");
		Army stranger = army(b, 4, 5, "Militia", 1);

		TurnProcessor.processTurn(world, data);

		// ReportMethods.getArmy is looked up by empire id 2 and the stranger's army id.
		assertNotNull(ReportMethods.getArmy(a.getReport(), 2, stranger.getId()));
		boolean contact = false;
		for (ReportSighting sighting : reports(a, ReportSighting.class)){
			contact |= sighting.getSightType().equals("Empire") && sighting.getEmpireId() == 2;
		}
		assertTrue("first sight of empire 2", contact);
		assertTrue(a.getMemory().getMemoryMaps().get(1).get(new Sector(4, 5)).getNewlySighted());

		TurnProcessor.processTurn(world, data);
		// Contact and sightings are reported only once; on the second turn the rebuilt report
		// holds none.
		assertTrue("neither is reported again", reports(a, ReportSighting.class).isEmpty());
	}

	@Test
	public void anEmpireWithNothingLeftIsEliminatedAndTheGameEnds()
	{
		Settlement capital = new Settlement(1, 1, 1, "Capital", 4, new Sector(2, 2), 1);
		capital.getPopulations().add(new Population(6, 1000, 50));
		a.getSettlements().add(capital);
		location(1, 2, 2).setSettlement(capital);
		army(b, 9, 9, "Militia", 1);
		// Empire 3 owns no settlement and no army, while a has its capital and b has one army.
		Empire third = empire(3);

		TurnProcessor.processTurn(world, data);
		assertFalse(third.isActive());
		assertEquals(3, reports(a, ReportEliminatedEmpire.class).get(0).getEmpireId());
		assertTrue("two empires still stand", world.isActive());

		// With its only army gone, b has nothing left, so this turn eliminates it and a is the
		// sole active empire.
		b.getArmies().clear();
		TurnProcessor.processTurn(world, data);
		assertFalse(b.isActive());
		assertTrue(a.isActive());
		assertFalse("the sole survivor has won", world.isActive());
	}

	private Empire empire(int id)
	{
		Empire empire = new Empire(id, "Empire " + id, data.getRaceData().get("Human"), data.getReligions().values().iterator().next());
		// 1000 gold is the baseline the pillage test compares against.
		empire.setGold(1000);
		// The loop runs before the add, so the new empire never gets a status toward itself, and
		// both sides of every pair are set to war.
		for (Empire other : world.getEmpires()){
			other.getDiplomacy().getDiplomaticStatus().put(id, Diplomacy.DIPLOMATIC_STATUS_WAR);
			empire.getDiplomacy().getDiplomaticStatus().put(other.getId(), Diplomacy.DIPLOMATIC_STATUS_WAR);
		}
		world.getEmpires().add(empire);
		return empire;
	}

	private Army army(Empire empire, int x, int y, String design, int companies)
	{
		// Army ids count up from 1 in the order each empire's armies are made.
		Army army = new Army(empire.getArmies().size() + 1, empire.getId(), design, new Sector(x, y), 1, 0, "", 1, false);
		CompanyData companyData = data.getCompanyData().get("Human," + design);
		for (int i = 0; i < companies; i++){
			// Each company starts at the design's full strength from the Human company data and is
			// numbered from 1.
			army.getCompanies().add(new Company(i + 1, design, companyData, companyData.strength, 0, 0, false));
		}
		// Move points start at the maximum that ArmyMethods gives for this army.
		army.setMovePoints(ArmyMethods.getMaxMovement(army));
		empire.getArmies().add(army);
		// The empire is added to the location's present nations only once, even when several of
		// its armies share a sector.
		if (!location(1, x, y).getPresentNations().contains(empire.getId())){
			location(1, x, y).getPresentNations().add(empire.getId());
		}
		return army;
	}

	private void order(Empire empire, Army army, Order order)
	{
		List<Order> orders = new ArrayList<Order>();
		orders.add(order);
		// Any earlier orders under the same army key are replaced by this single order.
		empire.getOrders().put(OrderMethods.getOrderKey(empire, army), orders);
	}

	private Location location(int level, int x, int y)
	{
		// Only sectors with x and y from 0 to 11 on levels 0 and 1 were filled in setUp.
		return world.getMaps().get(level).get(new Sector(x, y));
	}

	private static <T extends Report> List<T> reports(Empire empire, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Report report : empire.getReport().getProcessReport()){
			// isInstance also matches subclasses of the requested type, and cast keeps the result
			// typed without an unchecked conversion.
			if (type.isInstance(report)){
				found.add(type.cast(report));
			}
		}
		return found;
	}
}
