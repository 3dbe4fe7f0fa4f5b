/*
 * Runs the economy side of whole turns through TurnProcessor.processTurn on a world built by
 * WorldGenerator.createWorld. Before each test, newGame takes the first empire as the player and
 * its first settlement as the capital. Each test then edits populations, queues, terrain projects,
 * research or buildings, runs one or more turns, and reads the results from the settlements and
 * from the reports each empire gets. The helpers find a settlement's update report by unique id,
 * replace a population, list free land by distance from the capital, and found extra settlements
 * that are linked both to the empire and to the map.
 */
package com.norlevio.prince.empires.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlevio.prince.empires.process.report.Report;
import com.norlevio.prince.empires.process.report.ReportAutoDemolish;
import com.norlevio.prince.empires.process.report.ReportCorruption;
import com.norlevio.prince.empires.process.report.ReportUpdateSettlement;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.WorldGenerator;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.empire.Technology;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.settlement.Building;
import com.norlevio.prince.empires.world.settlement.Population;
import com.norlevio.prince.empires.world.settlement.ProductionItem;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;
import com.norlevio.prince.empires.world.settlement.TerrainProject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The economy part of ending a turn, run through TurnProcessor.processTurn on a generated world. */
public class SettlementProcessTest
{
	/**
	 * Data is shared by all tests, while newGame builds a new world before every test.
	 */
	static final Data data = new Data();
	World world;
	Empire player;
	Settlement capital;

	@Before
	public void newGame()
	{
		// The tests assume that index 0 is the player with at least one settlement and that a
		// second empire sits at index 1.
		world = WorldGenerator.createWorld(data, 5);
		player = world.getEmpires().get(0);
		capital = player.getSettlements().get(0);
	}

	private ReportUpdateSettlement update(Empire empire, Settlement settlement)
	{
		// Matching is on the unique id, not the per-empire settlement id. The method returns null
		// when the turn made no update report for that settlement, so a caller that dereferences
		// the result fails.
		for (ReportUpdateSettlement report : empire.getReport().getUpdateSettlementReport()){
			if (report.getUniqueId() == settlement.getUniqueId()){
				return report;
			}
		}
		return null;
	}

	private void setPopulation(Settlement settlement, int population)
	{
		// Clearing first leaves exactly one population group, of the player's race and the given
		// size.
		settlement.getPopulations().clear();
		settlement.getPopulations().add(new Population(player.getRace().race, population, 50));
	}

	/** Free land sectors of the capital's level at least minRange from it, nearest first. */
	private List<Sector> freeLand(int minRange, int maxRange)
	{
		List<Sector> sectors = new ArrayList<Sector>();
		// The outer loop over range is what puts nearer sectors first; sectors at the same range
		// follow the map's iteration order.
		for (int range = minRange; range <= maxRange; range++){
			for (Map.Entry<Sector, Location> entry : world.getMaps().get(capital.getLevel()).entrySet()){
				Location location = entry.getValue();
				// A sector is kept when it is passable (movementCost not negative), yields food,
				// and holds neither a settlement nor a cave opening.
				if (MapMethods.calculateRange(capital.getSector(), entry.getKey()) == range && location.getData().movementCost >= 0
						&& location.getData().food > 0 && !location.hasSettlement() && !location.hasCaveOpening()){
					sectors.add(entry.getKey());
				}
			}
		}
		return sectors;
	}

	private Settlement addSettlement(Sector sector, int uniqueId, int population)
	{
		// The settlement id comes from the empire's next free id, and the caller picks the unique
		// id (the tests use 900 and up). The settlement is then added to the empire's list and set
		// on its map location.
		Settlement settlement = new Settlement(EmpireMethods.getNewSettlementId(player), uniqueId, player.getId(), null, 1, sector, capital.getLevel());
		settlement.getPopulations().add(new Population(player.getRace().race, population, 50));
		player.getSettlements().add(settlement);
		world.getMaps().get(capital.getLevel()).get(sector).setSettlement(settlement);
		return settlement;
	}

	@Test
	public void surplusGrowsAndShortageStarves()
	{
		Empire other = world.getEmpires().get(1);
		Settlement hungry = other.getSettlements().get(0);
		// A population equal to the capital's food output gets exactly one food per person, for
		// example 300 people on 300 food, which is what the later foodPerPop assertion of 1.0
		// checks.
		setPopulation(capital, SettlementProcess.getFood(world, capital));
		int fed = capital.getPopulations().get(0).getPopulation();
		// Four times the food output leaves each person a quarter ration, so this settlement has
		// to starve.
		hungry.getPopulations().get(0).setPopulation(SettlementProcess.getFood(world, hungry) * 4);
		int starving = SettlementMethods.getTotalPopulation(hungry);

		TurnProcessor.processTurn(world, data);

		assertTrue(SettlementMethods.getTotalPopulation(capital) > fed);
		assertFalse(update(player, capital).getStarvation());
		assertEquals(1.0, capital.getLog().getFoodPerPop(), 0.01);
		ReportUpdateSettlement report = update(other, hungry);
		assertTrue(report.getStarvation());
		assertTrue(report.getPopLostFromStarvation() > 0);
		// The end total must equal the start minus the starvation loss, so the test expects no
		// growth for a starving settlement this turn.
		assertEquals(starving - report.getPopLostFromStarvation(), SettlementMethods.getTotalPopulation(hungry));
		assertTrue("starving people grow less loyal", hungry.getPopulations().get(0).getLoyalty() < capital.getPopulations().get(0).getLoyalty());
	}

	@Test
	public void queuedBuildingAndCompanyAreFinished()
	{
		capital.getBuildingQueue().add(new ProductionItem("Market"));
		capital.getCompanyQueue().add(new ProductionItem("Militia"));
		int armies = player.getArmies().size();
		String building = null;
		int armyId = -1;
		// The loop runs for at most five turns and stops early once both a building type and an
		// army id have been reported. building keeps the first non-null value it sees.
		for (int turn = 0; turn < 5 && (building == null || armyId == -1); turn++){
			TurnProcessor.processTurn(world, data);
			ReportUpdateSettlement report = update(player, capital);
			building = building == null ? report.getBuildingType() : building;
			if (report.getCompanyType() != null){
				assertEquals("Militia", report.getCompanyType());
				armyId = report.getArmyId();
			}
		}
		assertEquals("Market", building);
		// The Market is checked through the ability it grants rather than through the building
		// list.
		assertTrue(SettlementMethods.hasBuildingAbility(capital, "Taxes"));
		assertFalse(capital.hasBuildingQueue() || capital.hasCompanyQueue());
		Army army = EmpireMethods.getArmy(player, armyId);
		assertNotNull(army);
		assertEquals(capital.getSector(), army.getSector());
		assertTrue("the new company joins the garrison", army.getGarrison());
		// The army count is unchanged and armyId names a garrison army at the capital, so the test
		// expects the company to join an existing army instead of forming a new one.
		assertEquals(armies, player.getArmies().size());
	}

	@Test
	public void terrainProjectsChangeTheirSector()
	{
		// Takes the nearest free land sector within range 1 to 3; the test needs this list to be
		// non-empty.
		Sector sector = freeLand(1, 3).get(0);
		Location location = world.getMaps().get(capital.getLevel()).get(sector);
		// Sets terrain 110 when the capital is on level 0 and terrain 20 on any other level.
		location.setData(data.getTerrains().get(capital.getLevel() == 0 ? 110 : 20));
		int farmLevel = location.getFarmLevel();
		// Project type 1 must finish within one turn and raise the farm level by exactly one.
		capital.setTerrainProject(new TerrainProject(1, sector));
		TurnProcessor.processTurn(world, data);
		assertEquals(farmLevel + 1, location.getFarmLevel());
		assertTrue(update(player, capital).getTerrainCompleted());
		assertNull(capital.getTerrainProject());

		capital.setTerrainProject(new TerrainProject(4, sector));
		// Type 4 gets up to three turns; the loop stops as soon as the project clears, and
		// afterwards both the terrain and the empire's memory must show the forest.
		for (int turn = 0; turn < 3 && capital.hasTerrainProject(); turn++){
			TurnProcessor.processTurn(world, data);
		}
		assertEquals("Forest", location.getData().type);
		assertEquals("the empire remembers the new terrain", 30, player.getMemory().getMemoryMaps().get(capital.getLevel()).get(sector).getTerrainId());

		capital.setAutoImprove(true);
		TurnProcessor.processTurn(world, data);
		// The assertion passes either when a new project is queued or when one was started and
		// finished within this same turn.
		assertTrue("auto-improve starts the next improvement", capital.hasTerrainProject() || update(player, capital).getTerrainCompleted());
	}

	@Test
	public void theDragonsStillGuardTheirLairsAfterTheTurn()
	{
		// Empire 102 must exist in the generated world. Each of its settlements must still have an
		// army of its own on that sector and level after the turn.
		Empire dragons = EmpireMethods.getEmpire(world.getEmpires(), 102);
		TurnProcessor.processTurn(world, data);
		assertEquals(2, dragons.getSettlements().size());
		for (Settlement lair : dragons.getSettlements()){
			assertTrue(EmpireMethods.hasArmyPresence(dragons, lair.getSector(), lair.getLevel()));
		}
	}

	@Test
	public void technologiesCompleteAndAreReported()
	{
		Technology primary = new Technology(data.getTechnologies().get("MO01"));
		// Progress is set one short of the cost, so any research points this turn complete it.
		primary.setProgress(primary.getData().cost - 1);
		Technology secondary = new Technology(data.getTechnologies().get("KD09"));
		player.getResearch().setPrimary(primary);
		player.getResearch().setSecondary(secondary);
		// Checking that the technology is unknown beforehand proves that the later true comes from
		// this turn.
		assertFalse(EmpireMethods.findTechnology(player, "MO01"));

		TurnProcessor.processTurn(world, data);

		assertEquals(1, player.getReport().getEmpireUpdate().getCompletedTechs().size());
		assertEquals("MO01", player.getReport().getEmpireUpdate().getCompletedTechs().get(0));
		assertTrue(EmpireMethods.findTechnology(player, "MO01"));
		// Completing the primary empties its slot, while the secondary keeps its object, so its
		// progress can be read directly.
		assertNull(player.getResearch().getPrimary());
		assertTrue("the secondary gains points too", secondary.getProgress() > 0);
		// Only the player was given near-complete research, so empire index 1 must report no
		// completions.
		assertTrue(world.getEmpires().get(1).getReport().getEmpireUpdate().getCompletedTechs().isEmpty());
	}

	@Test
	public void corruptionIsReportedWithTheSettlementsUniqueId()
	{
		// far lists sectors at range 6 to 30 from nearest to farthest. far.get(0) is the closest
		// one, and far.size() - i with i from 1 to 4 picks the four farthest.
		List<Sector> far = freeLand(6, 30);
		// A large town with 2000 people and a queued Market sits at least six sectors away, and
		// four towns of 500 each are added at the far end of the range.
		Settlement remote = addSettlement(far.get(0), 900, 2000);
		remote.getBuildingQueue().add(new ProductionItem("Market"));
		for (int i = 1; i <= 4; i++){
			addSettlement(far.get(far.size() - i), 900 + i, 500);
		}

		TurnProcessor.processTurn(world, data);

		assertTrue(remote.getCorruption().getCorruptionLevel() >= 12);
		List<Integer> settlementTypes = new ArrayList<Integer>();
		List<Integer> empireTypes = new ArrayList<Integer>();
		for (Report r : player.getReport().getProcessReport()){
			if (r instanceof ReportCorruption){
				ReportCorruption report = (ReportCorruption) r;
				assertTrue(report.getValue() > 0 && report.getSector() != null);
				// Reports carrying the remote town's unique id go to the settlement list, and
				// those with settlement id -1 go to the empire-wide list. Their corruption type
				// numbers are compared as they stand.
				if (report.getSettlementId() == remote.getUniqueId()){
					settlementTypes.add(report.getCorruptionType());
				} else if (report.getSettlementId() == -1){
					empireTypes.add(report.getCorruptionType());
				}
				assertTrue("the capital is not corrupt", report.getSettlementId() != capital.getUniqueId());
			}
		}
		assertTrue(settlementTypes.contains(13) && settlementTypes.contains(12) && !settlementTypes.contains(11));
		assertTrue(empireTypes.contains(1) && empireTypes.contains(2));
	}

	@Test
	public void buildingsOverALimitOrTheTreasuryAreDemolished()
	{
		// The capital gets an extra Market and a type 0 hamlet gets Houses, so each of the two
		// settlements loses one building this turn.
		capital.getBuildings().add(new Building(data.getBuildingData().get("Market"), 2));
		Settlement hamlet = addSettlement(freeLand(4, 30).get(0), 900, 1000);
		hamlet.setTypeInt(0);
		hamlet.getBuildings().add(new Building(data.getBuildingData().get("Houses"), 3));

		TurnProcessor.processTurn(world, data);

		List<ReportAutoDemolish> reports = new ArrayList<ReportAutoDemolish>();
		for (Report r : player.getReport().getProcessReport()){
			if (r instanceof ReportAutoDemolish){
				reports.add((ReportAutoDemolish) r);
			}
		}
		// The assertions that follow depend on the capital's report coming before the hamlet's.
		assertEquals(2, reports.size());
		assertEquals("Market", reports.get(0).getBuildingType());
		assertEquals(capital.getUniqueId(), reports.get(0).getSettlementId());
		assertEquals(1, reports.get(0).getReason());
		assertEquals(hamlet.getUniqueId(), reports.get(1).getSettlementId());
		// After the demolition the hamlet sits exactly at its building limit.
		assertEquals(SettlementMethods.getMaxBuildings(hamlet), SettlementMethods.getNumberBuildings(hamlet));
		// The capital ends the first turn with two buildings, and the second turn leaves only the
		// Palace, which shows that the other one was the Market.
		assertEquals(2, SettlementMethods.getNumberBuildings(capital));

		// In debt, the costliest building goes, never the palace
		player.setGold(-100000);
		TurnProcessor.processTurn(world, data);
		// If the capital was demolished more than once, the last report wins; if it never was,
		// economy stays null and the next line fails.
		ReportAutoDemolish economy = null;
		for (Report r : player.getReport().getProcessReport()){
			if (r instanceof ReportAutoDemolish && ((ReportAutoDemolish) r).getSettlementId() == capital.getUniqueId()){
				economy = (ReportAutoDemolish) r;
			}
		}
		assertEquals(0, economy.getReason());
		assertEquals("Market", economy.getBuildingType());
		assertEquals(1, capital.getBuildings().size());
		assertEquals("Palace", capital.getBuildings().get(0).getData().name);
	}
}
