/*
 * Unit checks of the game rules on a hand-built 12 by 12 map, with no world generator. Each test
 * builds its own empires, armies and locations through three small helpers, then asserts the
 * numbers or flags that MovementMethods, MapMethods, WorldMethods, MemoryMethods and EmpireMethods
 * return. setUp runs before each test, so every test starts from a fresh world with level 1 filled
 * and empire 1 already added, and changes made by one test never reach another. The shared Data is
 * loaded once for the class, and the tests only look things up in it.
 */
package com.norlevio.prince.empires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norlevio.prince.empires.ai.advisors.Diplomacy;
import com.norlevio.prince.empires.process.movement.MovementMethods;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.WorldMethods;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.empire.Technology;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.memory.MemoryMethods;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.military.Fleet;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The map, movement, season, sight and research rules the turn processor and the AI rest on. */
public class RulesTest
{
	/**
	 * Static, so the data tables load once for all tests; the tests only fetch terrains, company
	 * designs, races, religions and technologies from it.
	 */
	static final Data data = new Data();

	World world;
	Empire a;

	@Before
	public void setUp()
	{
		world = new World();
		// Only level 1 is filled, each sector with its own Location of terrain 20; sectors past
		// 11, such as (12,12), (13,13) or (20,20), have no entry in the map.
		for (int x = 0; x < 12; x++){
			for (int y = 0; y < 12; y++){
				world.getMaps().get(1).put(new Sector(x, y), new Location(data.getTerrains().get(20)));
			}
		}
		// Empire 1 is the subject of most tests; the other empires are added by each test through
		// empire().
		a = empire(1);
	}

	@Test
	public void moveCostFollowsTerrainRoadRiverAndFlight()
	{
		// The militia design pays 10 on the terrain 20 that fills the map and 20 on terrain 70.
		// Each Location comes fresh from terrain(), so the roads and rivers set below touch no
		// other case.
		Army foot = army(a, 1, 5, 5, data.getCompanyData().get("Human,Militia"));
		assertEquals(10, MovementMethods.getMoveCost(a, foot, terrain(20)));
		assertEquals(20, MovementMethods.getMoveCost(a, foot, terrain(70)));
		Location road = terrain(70);
		// Road level 1 brings terrain 70 down from 20 to 10, and road level 3 brings it down to 5.
		road.setRoad(1);
		assertEquals("road 1 halves the cost", 10, MovementMethods.getMoveCost(a, foot, road));
		road.setRoad(3);
		assertEquals(5, MovementMethods.getMoveCost(a, foot, road));
		Location river = terrain(70);
		// A river on terrain 70 takes the cost from 20 to 30, half again. Adding road 1 to that
		// same river sector brings it to 10, the same as the road alone.
		river.setRiver(true);
		assertEquals("a river crossing adds half", 30, MovementMethods.getMoveCost(a, foot, river));
		river.setRoad(1);
		assertEquals("a road bridges the river", 10, MovementMethods.getMoveCost(a, foot, river));
		assertEquals("water and off-map cost a plain step", 10, MovementMethods.getMoveCost(a, foot, terrain(10)));
		// A null location, as for a sector off the map, costs the same 10 as a plain step.
		assertEquals(10, MovementMethods.getMoveCost(a, foot, null));

		// A bare CompanyData whose only ability is Flying; the test expects 10 on terrain 70 and
		// on terrain 31 alike.
		CompanyData wings = new CompanyData();
		wings.abilities.add("Flying");
		Army flyer = army(a, 2, 5, 5, wings);
		assertEquals("flyers pay the plain cost over hills", 10, MovementMethods.getMoveCost(a, flyer, terrain(70)));
		assertEquals(10, MovementMethods.getMoveCost(a, flyer, terrain(31)));

		// The fleet's cost sums over its move sequence. In "129" only two characters are steps,
		// since 9 is none. Turn 20 gives 20 % 20 = 0, Winter in the season table below, at 15 a
		// step, so 30 in all. Turn 10 is Summer, at 10 a step, so 20 in all.
		Fleet fleet = new Fleet(1, "Fleet", new Sector(1, 1), 1, 40);
		fleet.setMoveSequence("129");
		world.setTurn(20);
		assertEquals("two steps at the winter cost, 9 is no step", 30, MovementMethods.getMoveCostFleet(world, fleet));
		world.setTurn(10);
		assertEquals(20, MovementMethods.getMoveCostFleet(world, fleet));
	}

	@Test
	public void combatOnlyWithUnembarkedArmiesOfNonFriends()
	{
		Empire nap = empire(2);
		Empire enemy = empire(3);
		Empire ally = empire(4);
		// Only empire 1's side of each relation is set, and that is enough for the results
		// expected below.
		a.getDiplomacy().getDiplomaticStatus().put(2, Diplomacy.DIPLOMATIC_STATUS_NAP);
		a.getDiplomacy().getDiplomaticStatus().put(3, Diplomacy.DIPLOMATIC_STATUS_WAR);
		a.getDiplomacy().getDiplomaticStatus().put(4, Diplomacy.DIPLOMATIC_STATUS_ALLIANCE);
		CompanyData militia = data.getCompanyData().get("Human,Militia");
		Army mine = army(a, 1, 3, 3, militia);
		// Sector (4,4) holds a second own army plus a NAP army and an allied army, all on level 1,
		// and none of them starts a fight.
		army(a, 2, 4, 4, militia);
		army(nap, 1, 4, 4, militia);
		army(ally, 1, 4, 4, militia);
		Location friends = world.getMaps().get(1).get(new Sector(4, 4));
		assertFalse("own, NAP and allied armies", MovementMethods.isArmyCombat(a, mine, new Sector(4, 4), 1, friends, world.getEmpires()));

		// The enemy at (6,6) is at war, so moving there on level 1 means combat. The same sector
		// on level 0 does not, and neither does the enemy once it is embarked.
		Army foe = army(enemy, 1, 6, 6, militia);
		Location hostile = world.getMaps().get(1).get(new Sector(6, 6));
		assertTrue(MovementMethods.isArmyCombat(a, mine, new Sector(6, 6), 1, hostile, world.getEmpires()));
		assertFalse("the same sector on the other level", MovementMethods.isArmyCombat(a, mine, new Sector(6, 6), 0, hostile, world.getEmpires()));
		foe.setEmbarked(true);
		assertFalse("an army on ships does not fight on land", MovementMethods.isArmyCombat(a, mine, new Sector(6, 6), 1, hostile, world.getEmpires()));

		Location empty = world.getMaps().get(1).get(new Sector(8, 8));
		// Empire 3 is listed as present at (8,8) with no army there, so presence alone is not
		// combat. (20,20) is off the map and passes a null location, which also gives false.
		empty.getPresentNations().add(3);
		assertFalse("a nation present without an army", MovementMethods.isArmyCombat(a, mine, new Sector(8, 8), 1, empty, world.getEmpires()));
		assertFalse(MovementMethods.isArmyCombat(a, mine, new Sector(20, 20), 1, null, world.getEmpires()));
	}

	@Test
	public void seasonsMatchTheMapButtons()
	{
		String[] expected = new String[20];
		for (int t = 0; t < 20; t++){
			// Season table over turn % 20: 0-4 Winter, 5-6 Spring, 7-17 Summer, 18-19 Autumn. For
			// example, turn 45 gives 5, which is Spring, and turn 20 gives 0, which is Winter.
			expected[t] = t < 5 ? "Winter" : t < 7 ? "Spring" : t < 18 ? "Summer" : "Autumn";
		}
		// Turns 1 to 60 cover three full cycles, so the wrap from 19 back to 0 is checked at turns
		// 20, 40 and 60.
		for (int turn = 1; turn <= 60; turn++){
			world.setTurn(turn);
			assertEquals("turn " + turn, expected[turn % 20], WorldMethods.getSeason(world));
		}
	}

	@Test
	public void rangeCoastAndLineOfSight()
	{
		// The test expects 0 for the same sector and 1 for a diagonal step. From (3,3) to (7,1) it
		// expects 4, where x differs by 4 and y by 2.
		assertEquals(0, MapMethods.calculateRange(new Sector(3, 3), new Sector(3, 3)));
		assertEquals(1, MapMethods.calculateRange(new Sector(3, 3), new Sector(4, 2)));
		assertEquals(4, MapMethods.calculateRange(new Sector(3, 3), new Sector(7, 1)));

		Map<Sector, Location> map = world.getMaps().get(1);
		assertFalse(MapMethods.isCoastal(map, new Sector(5, 5)));
		// Terrain 11 at (5,5) leaves (5,5) itself not coastal. The diagonal neighbour (6,4)
		// becomes coastal, while (7,5), two steps away, does not.
		map.put(new Sector(5, 5), terrain(11));
		assertFalse("the sector itself does not count", MapMethods.isCoastal(map, new Sector(5, 5)));
		assertTrue(MapMethods.isCoastal(map, new Sector(6, 4)));
		assertFalse(MapMethods.isCoastal(map, new Sector(7, 5)));

		// Terrain 250 at (2,4) lies in the same column as (2,2). Sight reaches (2,3) and the
		// mountain sector itself but not (2,6) behind it. With the final argument true, the call
		// returns false even for the mountain sector.
		map.put(new Sector(2, 4), terrain(250));
		Sector from = new Sector(2, 2);
		assertTrue(MapMethods.lineOfSight(world, 1, from, new Sector(2, 3), 1, false));
		assertFalse("a mountain hides what lies behind", MapMethods.lineOfSight(world, 1, from, new Sector(2, 6), 1, false));
		assertTrue("the mountain itself is seen", MapMethods.lineOfSight(world, 1, from, new Sector(2, 4), 1, false));
		assertFalse(MapMethods.lineOfSight(world, 1, from, new Sector(2, 4), 1, true));
		// (4,4) lies between (2,2) and (5,5) on the diagonal, so (5,5) is seen only until terrain
		// 140 is put there.
		assertTrue(MapMethods.lineOfSight(world, 1, from, new Sector(5, 5), 1, false));
		map.put(new Sector(4, 4), terrain(140));
		assertFalse("rock on the diagonal", MapMethods.lineOfSight(world, 1, from, new Sector(5, 5), 1, false));
		// The way from (11,11) to (13,13) passes (12,12), which has no map entry, and the test
		// expects no sight.
		assertFalse("off-map sectors on the way", MapMethods.lineOfSight(world, 1, new Sector(11, 11), new Sector(13, 13), 1, false));
	}

	@Test
	public void memoryKeepsOldSectorsAndFlagsNewSightings()
	{
		CompanyData eyes = new CompanyData();
		// Sight 2 from (5,5) reaches (7,3) but not (8,5), which is at range 3. The mountain at
		// (5,6) is remembered with its terrain, while (5,7) behind it stays unknown.
		eyes.sight = 2;
		army(a, 1, 5, 5, eyes);
		Empire enemy = empire(3);
		// Enemy army 7 at (6,5) must show in the memory with its own id and its empire's id.
		army(enemy, 7, 6, 5, data.getCompanyData().get("Human,Militia"));
		world.getMaps().get(1).put(new Sector(5, 6), terrain(250));
		Map<Sector, MemoryLocation> memory = a.getMemory().getMemoryMaps().get(1);
		// A record at (0,0), far out of sight and marked newly sighted. The update must keep the
		// same object but clear its flag.
		MemoryLocation old = new MemoryLocation(20);
		old.setNewlySighted(true);
		memory.put(new Sector(0, 0), old);

		MemoryMethods.updateMemory(world, a);
		assertSame("out of sight, the old record stays", old, memory.get(new Sector(0, 0)));
		assertFalse(old.getNewlySighted());
		assertTrue(memory.get(new Sector(5, 5)).getNewlySighted());
		assertTrue(memory.get(new Sector(7, 3)).getNewlySighted());
		assertEquals(250, memory.get(new Sector(5, 6)).getTerrainId());
		assertNull("behind the mountain", memory.get(new Sector(5, 7)));
		assertNull("beyond the sight", memory.get(new Sector(8, 5)));
		assertEquals(7, memory.get(new Sector(6, 5)).getArmies().get(0).getId());
		assertEquals(3, memory.get(new Sector(6, 5)).getArmies().get(0).getEmpireId());

		// After the army moves to (10,10), the record at (4,4) stays the same object but loses its
		// newly sighted flag, while (11,11) comes in as new.
		MemoryLocation seen = memory.get(new Sector(4, 4));
		a.getArmies().get(0).setSector(new Sector(10, 10));
		MemoryMethods.updateMemory(world, a);
		assertSame(seen, memory.get(new Sector(4, 4)));
		assertFalse("seen last turn, not now", seen.getNewlySighted());
		assertTrue(memory.get(new Sector(11, 11)).getNewlySighted());
	}

	@Test
	public void onlyFinishedResearchCounts()
	{
		// RB01 is both in the empire's list and its primary research. One point of progress short
		// of its cost it does not count; at exactly the cost it does.
		Technology roads = new Technology(data.getTechnologies().get("RB01"));
		a.getResearch().getTechnologies().add(roads);
		a.getResearch().setPrimary(roads);
		roads.setProgress(roads.getData().cost - 1);
		assertFalse("selected, not finished", EmpireMethods.findTechnology(a, "RB01"));
		roads.setProgress(roads.getData().cost);
		assertTrue(EmpireMethods.findTechnology(a, "RB01"));
		// RB02 is never added and "3" is no technology code, so both give false.
		assertFalse(EmpireMethods.findTechnology(a, "RB02"));
		assertFalse("an unknown code", EmpireMethods.findTechnology(a, "3"));
	}

	/**
	 * Adds the empire to the world, so the empire list handed to MovementMethods includes it. Each
	 * empire is Human with the first religion the data yields.
	 */
	Empire empire(int id)
	{
		Empire empire = new Empire(id, "Empire " + id, data.getRaceData().get("Human"), data.getReligions().values().iterator().next());
		world.getEmpires().add(empire);
		return empire;
	}

	/**
	 * Puts a one-company army of the design on level 1. It adds the owner to the sector's present
	 * nations only when missing, so a second army of the same empire does not list it twice.
	 */
	Army army(Empire empire, int id, int x, int y, CompanyData design)
	{
		Army army = new Army(id, empire.getId(), "Army", new Sector(x, y), 1, 30, "", 1, false);
		army.getCompanies().add(new Company(1, "Company", design, 100, 0, 0, false));
		empire.getArmies().add(army);
		Location location = world.getMaps().get(1).get(new Sector(x, y));
		if (!location.getPresentNations().contains(empire.getId())){
			location.getPresentNations().add(empire.getId());
		}
		return army;
	}

	/**
	 * A fresh Location on each call, not the one held in the map, so changes made to it stay
	 * within the test that made them.
	 */
	Location terrain(int id)
	{
		return new Location(data.getTerrains().get(id));
	}
}
