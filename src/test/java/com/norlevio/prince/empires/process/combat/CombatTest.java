/*
 * Builds a small world by hand, places one-company armies, fleets and settlements, then calls the
 * ground combat, naval combat and conquest routines directly and checks strengths, reports,
 * memory, gold and ownership afterwards. setUp fills level 1 with a 10 by 10 grid of one terrain,
 * gives SEA a second terrain and adds two empires; each test then adds its own forces. All helpers
 * work on the shared world field: company and fleet also mark the empire as present on the
 * sector's location. settlement writes into the memory of every empire that exists when it is
 * called, so any empire that must remember the town has to be created first.
 */
package com.norlevio.prince.empires.process.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norlevio.prince.empires.process.MovementProcess;
import com.norlevio.prince.empires.process.report.Report;
import com.norlevio.prince.empires.process.report.ReportCombat;
import com.norlevio.prince.empires.process.report.ReportConquest;
import com.norlevio.prince.empires.process.report.ReportNavalCombat;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.Leader;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryMethods;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.Fleet;
import com.norlevio.prince.empires.world.military.Squadron;
import com.norlevio.prince.empires.world.settlement.Building;
import com.norlevio.prince.empires.world.settlement.Population;
import com.norlevio.prince.empires.world.settlement.Settlement;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * Ground battles, naval battles and conquest as the turn processor runs them. The stronger side
 * is a veteran company (20 XP) with a hero, so its morale holds for certain while the weaker side
 * breaks or dies; the outcomes do not depend on the dice.
 */
public class CombatTest
{
	/**
	 * Shared by all tests; terrains, races, religions, company designs, leaders, buildings and
	 * squadrons are all read from these tables.
	 */
	static final Data data = new Data();
	/**
	 * Every ground battle and conquest in these tests takes place on this level-1 sector.
	 */
	static final Sector FIELD = new Sector(5, 5);
	/**
	 * The only sector given the second terrain in setUp; the naval test fights here.
	 */
	static final Sector SEA = new Sector(1, 1);

	World world;
	Empire red;
	Empire blue;

	@Before
	public void setUp()
	{
		world = new World();
		world.setTurn(10);
		for (int x = 0; x < 10; x++){
			for (int y = 0; y < 10; y++){
				// Every sector from (0,0) to (9,9) gets its own Location, so location() finds one
				// for FIELD, SEA and the spectator's sector (6,5).
				world.getMaps().get(1).put(new Sector(x, y), new Location(data.getTerrains().get(20)));
			}
		}
		// Runs after the loop on purpose: placed before it, this location would be overwritten by
		// the loop's own entry for (1,1).
		world.getMaps().get(1).put(SEA, new Location(data.getTerrains().get(10)));
		red = empire(2, "Red", "Human");
		blue = empire(3, "Blue", "Human");
	}

	Empire empire(int id, String name, String race)
	{
		Empire empire = new Empire(id, name, data.getRaceData().get(race), data.getReligions().get("War"));
		// The starting gold of 1000 is the base for the plunder checks: the winner ends with 1000
		// plus the plundered gold and the loser with 1000 minus it.
		empire.setGold(1000);
		empire.getMemory().setTurnStartPopulation(2000);
		world.getEmpires().add(empire);
		return empire;
	}

	/** A new one-company army of the empire on the sector, with 40 move points. */
	Company company(Empire empire, Sector sector, String design, int soldiers, boolean veteran)
	{
		// The army id is one more than the empire's current army count, so a second army of the
		// same empire gets id 2; the 40 move points are what the combat tests check afterwards.
		Army army = new Army(empire.getArmies().size() + 1, empire.getId(), "Army", sector, 1, 40, "", 1, false);
		Company company = new Company(1, design, data.getCompanyData().get(design), soldiers, veteran ? 20 : 0, 0, false);
		if (veteran){
			company.setLeader(new Leader(7, "Brand", data.getLeaderData().get("Hero")));
		}
		army.getCompanies().add(company);
		empire.getArmies().add(army);
		// The check keeps the nation list free of duplicates when one empire gets two armies on
		// the same sector, as in the cave test.
		if (!location(sector).getPresentNations().contains(empire.getId())){
			location(sector).getPresentNations().add(empire.getId());
		}
		return company;
	}

	Location location(Sector sector)
	{
		return world.getMaps().get(1).get(sector);
	}

	/** A settlement of 1000 people on FIELD, remembered by every empire. */
	Settlement settlement(Empire owner, int typeInt)
	{
		// The second argument, 77, is the unique id that both conquest reports carry for this
		// settlement.
		Settlement settlement = new Settlement(1, 77, owner.getId(), "Eastwatch", typeInt, FIELD, 1);
		settlement.getPopulations().add(new Population(6, 1000, 60));
		owner.getSettlements().add(settlement);
		// Links the settlement to FIELD's location; the raze test checks that this link is gone
		// afterwards.
		location(FIELD).setSettlement(settlement);
		for (Empire empire : world.getEmpires()){
			// Each existing empire stores a snapshot of FIELD in its level-1 memory map; the
			// capital test checks that blue's snapshot shows the new owner after conquest.
			empire.getMemory().getMemoryMaps().get(1).put(FIELD, MemoryMethods.convertLocation(world, FIELD, 1));
		}
		return settlement;
	}

	boolean fight(Empire attacker, Empire defender, int process)
	{
		// Uses a fresh battle id and one-empire lists for each side; process selects the phase. As
		// the tests read the result, it is true only when the attack succeeds, and false both for
		// a repulsed attack and when no battle takes place.
		return GroundCombat.combat(world, data, world.getNewBattleId(), FIELD, 1, location(FIELD), Arrays.asList(attacker), Arrays.asList(defender), process, false);
	}

	boolean conquer(Empire winner)
	{
		// The winner is the only victorious empire, and conquest runs over all empires of the
		// world; true when the settlement is captured, raided or razed.
		return new GroundConquest(FIELD, 1, Arrays.asList(winner.getId())).runConquest(world, world.getEmpires());
	}

	static <T extends Report> T report(Empire empire, Class<T> type)
	{
		// Returns the first process report of the given class, or null when there is none; the
		// spectator check relies on that null.
		for (Report report : empire.getReport().getProcessReport()){
			if (type.isInstance(report)){
				return type.cast(report);
			}
		}
		return null;
	}

	@Test
	public void fieldBattleHasLossesOnBothSidesAWinnerAndReports()
	{
		// 400 veteran soldiers attack 200 untrained militia, while a third empire stands one
		// sector away at (6,5), outside the battle.
		Company attacker = company(red, FIELD, "Human,Marines", 400, true);
		Company defender = company(blue, FIELD, "Human,Militia", 200, false);
		Empire green = empire(4, "Green", "Human");
		company(green, new Sector(6, 5), "Human,Militia", 50, false);

		assertTrue(fight(red, blue, MovementProcess.processMove));

		// The winner loses men but fewer than 100: its strength stays strictly between 300 and
		// 400.
		assertTrue(attacker.getStrength() < 400 && attacker.getStrength() > 300);
		assertTrue(defender.getStrength() < 200);
		ReportCombat redReport = report(red, ReportCombat.class);
		ReportCombat blueReport = report(blue, ReportCombat.class);
		// Both reports show true, so the victory flag describes the attacker's result, not the
		// reader's; the walled-garrison test shows both false when the attack fails.
		assertTrue(redReport.getVictory() && blueReport.getVictory());
		assertTrue(redReport.getSummary().startsWith("Red has won the day"));
		assertEquals(redReport.getSummary(), blueReport.getSummary());
		// Only the two sides keep a combat report; the spectator gets a process report but none in
		// its combat report list.
		assertEquals(1, red.getCombatReports().size());
		assertEquals(1, blue.getCombatReports().size());
		assertNotNull("a spectator in sight hears of the battle", report(green, ReportCombat.class));
		assertTrue(green.getCombatReports().isEmpty());
		Army redArmy = red.getArmies().get(0);
		assertTrue(redArmy.getCombat());
		// The battle uses up 10 of the army's 40 move points.
		assertEquals(30, redArmy.getMovePoints());
		assertEquals(1, red.getMemory().getTotalBattles());
		// Kills equal the enemy's losses: if the defender ended at 120, red's kill count would be
		// 200 - 120 = 80.
		assertEquals(200 - defender.getStrength(), red.getMemory().getTotalKills());
		assertEquals(400 - attacker.getStrength(), blue.getMemory().getTotalKills());
		assertTrue("the enemy design is remembered", MemoryMethods.getMemoryEmpire(blue.getMemory().getMemoryEmpires(), 2).getCompanyData().contains(attacker.getData()));
	}

	@Test
	public void noBattleWithoutArmiesOnBothSides()
	{
		// Blue has no army, so no battle: the move points stay at 40 and red gets no process
		// report.
		company(red, FIELD, "Human,Marines", 100, false);
		assertFalse(fight(red, blue, MovementProcess.processMove));
		assertEquals(40, red.getArmies().get(0).getMovePoints());
		assertTrue(red.getReport().getProcessReport().isEmpty());
	}

	@Test
	public void caveOpeningIsHeldByMoreThanOneDefendingCompany()
	{
		Company attacker = company(red, FIELD, "Human,Marines", 400, true);
		// Two equal militia companies of 20 in separate blue armies; in the cave phase the attack
		// fails and only one of them takes part.
		company(blue, FIELD, "Human,Militia", 20, false);
		Company reserve = company(blue, FIELD, "Human,Militia", 20, false);

		assertFalse(fight(red, blue, MovementProcess.processCave));
		assertEquals("only the first of equal companies fights", 20, reserve.getStrength());
		assertTrue(report(red, ReportCombat.class).getSummary().startsWith("Blue has repulsed the attack from Red"));
		assertTrue(attacker.getStrength() > 0);
	}

	@Test
	public void walledGarrisonRepelsAWeakAttack()
	{
		// A type-2 settlement with a palisade, held by a 400-strong veteran garrison against 60
		// untrained attackers.
		Settlement town = settlement(blue, 2);
		town.getBuildings().add(new Building(data.getBuildingData().get("Palisade"), 1));
		Company garrison = company(blue, FIELD, "Human,Militia", 400, true);
		// Index 0 is the garrison army, since it is blue's only army at this point.
		blue.getArmies().get(0).setGarrison(true);
		Company attacker = company(red, FIELD, "Human,Marines", 60, false);

		assertFalse(fight(red, blue, MovementProcess.processMove));
		assertTrue(attacker.getStrength() < 60 && garrison.getStrength() > 300);
		assertFalse(report(red, ReportCombat.class).getVictory());
		assertFalse(report(blue, ReportCombat.class).getVictory());
		// Blue already owns the town, so a conquest with blue as winner changes nothing.
		assertFalse(conquer(blue));
		assertEquals(blue.getId(), town.getEmpireId());
	}

	@Test
	public void capturedCapitalChangesHandsWithPlunderAndReports()
	{
		// Type 4 is the settlement type that the world generator gives each capital.
		Settlement capital = settlement(blue, 4);
		company(blue, FIELD, "Human,Militia", 20, false);
		company(red, FIELD, "Human,Marines", 400, true);

		assertTrue(fight(red, blue, MovementProcess.processMove));
		assertTrue(conquer(red));

		assertEquals(red.getId(), capital.getEmpireId());
		assertTrue(red.getSettlements().contains(capital) && blue.getSettlements().isEmpty());
		assertEquals("a captured capital becomes a city", 3, capital.getTypeInt());
		assertTrue(capital.getPopulations().get(0).getPopulation() < 1000);
		// Loyalty of the conquered population drops to 1.
		assertEquals(1, capital.getPopulations().get(0).getLoyalty());
		// Blue's remembered copy of FIELD was written before the battle, yet it now shows red as
		// the owner.
		assertEquals(red.getId(), blue.getMemory().getMemoryMaps().get(1).get(FIELD).getSettlement().getEmpireId());
		ReportConquest gained = report(red, ReportConquest.class);
		ReportConquest lost = report(blue, ReportConquest.class);
		for (ReportConquest conquest : Arrays.asList(gained, lost)){
			assertEquals("Red", conquest.getNewOwner());
			assertEquals("Blue", conquest.getOldOwner());
			assertFalse(conquest.getRaid() || conquest.getEliminated());
			assertTrue(conquest.getReportCapital().contains("Blue empire has lost its capital"));
			assertEquals(77, conquest.getSettlement().getUniqueId());
		}
		// Plunder moves gold from loser to winner: with 150 plundered, red would end at 1150 and
		// blue at 850.
		assertTrue(gained.getPlunderedGold() > 0);
		assertEquals(1000 + gained.getPlunderedGold(), red.getGold());
		assertEquals(1000 - gained.getPlunderedGold(), blue.getGold());
		assertFalse("the owner cannot conquer its own settlement", conquer(red));
	}

	@Test
	public void neutralRaidersPillageInsteadOfCapturing()
	{
		// A Neutral-race empire with id 101; after its win the town stays with blue, loses people
		// and pays plunder, and both sides get a raid report.
		Empire raiders = empire(101, "Raiders", "Neutral");
		Settlement town = settlement(blue, 2);
		company(blue, FIELD, "Human,Militia", 20, false);
		company(raiders, FIELD, "Neutral,Raiders", 400, true);

		assertTrue(fight(raiders, blue, MovementProcess.processMove));
		assertTrue(conquer(raiders));

		assertEquals(blue.getId(), town.getEmpireId());
		assertTrue(blue.getSettlements().contains(town) && raiders.getSettlements().isEmpty());
		assertTrue(town.getPopulations().get(0).getPopulation() < 1000);
		ReportConquest raid = report(blue, ReportConquest.class);
		assertTrue(raid.getRaid() && !raid.getEliminated());
		assertTrue(raid.getReportPopulation().endsWith("killed in the raid."));
		assertTrue(raid.getPlunderedGold() > 0);
		assertEquals(1000 - raid.getPlunderedGold(), blue.getGold());
		assertEquals(1000 + raid.getPlunderedGold(), raiders.getGold());
		assertTrue(report(raiders, ReportConquest.class).getRaid());
	}

	@Test
	public void takenNestIsRazedForItsTreasure()
	{
		// A type-11 settlement of a Neutral empire with no army at all, so red conquers it without
		// any battle.
		Empire beasts = empire(102, "Beasts", "Neutral");
		settlement(beasts, 11);
		company(red, FIELD, "Human,Marines", 100, false);

		assertTrue(conquer(red));

		assertFalse(location(FIELD).hasSettlement());
		assertTrue(beasts.getSettlements().isEmpty() && red.getSettlements().isEmpty());
		ReportConquest razed = report(red, ReportConquest.class);
		assertTrue(razed.getEliminated() && !razed.getRaid());
		// Razing pays more than 30000 and at most 40000 gold, all of it added to red's 1000.
		assertTrue(razed.getPlunderedGold() > 30000 && razed.getPlunderedGold() <= 40000);
		assertEquals(1000 + razed.getPlunderedGold(), red.getGold());
		assertNotNull(report(beasts, ReportConquest.class));
	}

	@Test
	public void navalBattleSinksTheWeakerFleet()
	{
		// Ten Warships against two Galleys, both fleets on SEA with 30 move points.
		Fleet redFleet = fleet(red, "Warship", 10);
		Fleet blueFleet = fleet(blue, "Galley", 2);

		assertTrue(NavalCombat.combat(world, data, world.getNewBattleId(), SEA, 1, location(SEA), Arrays.asList(red), Arrays.asList(blue), 3));

		assertEquals(0, blueFleet.getSquadrons().get(0).getShips());
		assertTrue(redFleet.getSquadrons().get(0).getShips() > 0);
		assertTrue(report(red, ReportNavalCombat.class).getVictory());
		assertTrue(report(blue, ReportNavalCombat.class).getDefEliminated());
		assertEquals(1, red.getNavalCombatReports().size());
		assertEquals(1, blue.getNavalCombatReports().size());
		assertTrue(redFleet.getCombat() && blueFleet.getCombat());
		// The battle uses up 10 of the fleet's 30 move points.
		assertEquals(20, redFleet.getMovePoints());
		assertFalse("a sunk fleet leaves the sector", location(SEA).getPresentNations().contains(blue.getId()));
	}

	Fleet fleet(Empire empire, String type, int ships)
	{
		// Unlike company, this adds the empire to the present nations without checking for
		// duplicates, so each empire gets one fleet per test.
		Fleet fleet = new Fleet(1, "Fleet", SEA, 1, 30);
		fleet.getSquadrons().add(new Squadron(1, data.getSquadronData().get(type), ships));
		empire.getFleets().add(fleet);
		location(SEA).getPresentNations().add(empire.getId());
		return fleet;
	}
}
