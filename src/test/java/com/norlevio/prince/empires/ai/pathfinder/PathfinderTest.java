/*
 * Checks the army, fleet and river pathfinders on a 5 by 5 hand-built map. fill registers the
 * empire with the world and writes every terrain id twice, once into the world map and once into
 * the empire's level 1 memory map. The army and fleet searches read that memory map. put writes a
 * single sector the same way, so later edits change both views together. walk replays a returned
 * move string from its start sector, which lets each test assert the end point, the path length
 * and the sectors crossed.
 */
package com.norlevio.prince.empires.ai.pathfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.Fleet;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Paths on a 5x5 map of level 1: plains (20) or sea (11), with a wall of solid rock (140) or land
 * at x = 2 from y = 0 to 3, so that the way from (0,0) to (4,0) goes round it through (2,4).
 */
public class PathfinderTest
{
	/**
	 * Data is loaded once for all tests, while world and empire are instance fields, so JUnit 4
	 * builds them fresh for every test method.
	 */
	static final Data data = new Data();
	final World world = new World();
	final Empire empire = new Empire(1, "Test", data.getRaceData().get("Human"), data.getReligions().values().iterator().next());

	Map<Sector, MemoryLocation> fill(int open, int wall)
	{
		// The empire is added here rather than in its initializer; each test calls fill exactly
		// once, so it is registered once per test.
		world.getEmpires().add(empire);
		for(int x = 0; x < 5; x++)
			for(int y = 0; y < 5; y++)
				put(x, y, x == 2 && y < 4 ? wall : open);
		// Returns the same level 1 memory map that put writes to, ready to pass to
		// findPathSequence.
		return empire.getMemory().getMemoryMaps().get(1);
	}

	void put(int x, int y, int id)
	{
		world.getMaps().get(1).put(new Sector(x, y), new Location(data.getTerrains().get(id)));
		empire.getMemory().getMemoryMaps().get(1).put(new Sector(x, y), new MemoryLocation(id));
	}

	/** Replays move digits (1 = north = y+1, then clockwise) and returns the sectors visited. */
	static Sector walk(Sector s, String sequence, List<Sector> visited)
	{
		// Digit minus one indexes both arrays: 1 is (0,+1), 2 is (+1,+1), 3 is (+1,0), and so on
		// clockwise to 8 at (-1,+1).
		int[] dx = { 0, 1, 1, 1, 0, -1, -1, -1 };
		int[] dy = { 1, 1, 0, -1, -1, -1, 0, 1 };
		for(char c: sequence.toCharArray())
		{
			// The digit '0' gives index -1 and throws ArrayIndexOutOfBoundsException, so only
			// sequences made of the digits 1 to 8 can be replayed.
			int d = c - '1';
			s = new Sector(s.getX() + dx[d], s.getY() + dy[d]);
			// Only the sectors entered are recorded, never the start sector.
			visited.add(s);
		}
		return s;
	}

	@Test
	public void armyGoesRoundImpassableRock()
	{
		Map<Sector, MemoryLocation> memory = fill(20, 140);
		Army army = PathfinderArmy.testArmy(world, data.getCompanyData(), new Sector(0, 0), 1);
		String sequence = PathfinderArmy.findPathSequence(world, empire, army, false, false, new Sector(0, 0), new Sector(4, 0), world.getMaps().get(1), memory);
		List<Sector> visited = new java.util.ArrayList<Sector>();
		assertEquals(new Sector(4, 0), walk(new Sector(0, 0), sequence, visited));
		// Every step changes y by at most one, so reaching (2,4) from (0,0) takes 4 steps and
		// returning to (4,0) takes 4 more, giving 8.
		assertEquals("the shortest way round is 8 steps", 8, sequence.length());
		assertTrue(visited.contains(new Sector(2, 4)));
		// With only 4 steps to climb 4 rows, every early step must raise y; digit 8 would leave
		// the map at (-1,1), so the first move is 1 or 2, and by symmetry the last is 4 or 5.
		assertTrue(sequence.startsWith("1") || sequence.startsWith("2"));
		assertTrue(sequence.endsWith("4") || sequence.endsWith("5"));
		// When the goal is a wall sector, the search returns the empty string instead of a path.
		assertEquals("", PathfinderArmy.findPathSequence(world, empire, army, false, false, new Sector(0, 0), new Sector(2, 0), world.getMaps().get(1), memory));

		// Deep forest (30) at (1,3) makes the eight steps cost 100, so nine plains steps (90) win,
		// once a sector already in the open list takes the cheaper route found later.
		put(1, 3, 31);
		// The search runs again after put has changed one sector in both the world map and the
		// memory map.
		sequence = PathfinderArmy.findPathSequence(world, empire, army, false, false, new Sector(0, 0), new Sector(4, 0), world.getMaps().get(1), memory);
		visited.clear();
		assertEquals(new Sector(4, 0), walk(new Sector(0, 0), sequence, visited));
		assertEquals(9, sequence.length());
		assertFalse(visited.contains(new Sector(1, 3)));
	}

	@Test
	public void fleetStaysOnWater()
	{
		Map<Sector, MemoryLocation> memory = fill(11, 20);
		Fleet fleet = new Fleet(1, "Fleet", new Sector(0, 0), 1, 100);
		String sequence = PathfinderFleet.findPathSequence(world, empire, fleet, new Sector(0, 0), new Sector(4, 0), world.getMaps().get(1), memory);
		List<Sector> visited = new java.util.ArrayList<Sector>();
		assertEquals(new Sector(4, 0), walk(new Sector(0, 0), sequence, visited));
		// Every sector entered, though not the start, must be sea (11) in the world map.
		for(Sector s: visited)
			assertTrue(s + " is water", world.getMaps().get(1).get(s).getData().id == 11);

		// Land at (1,3), (2,2), (2,1) and (2,0): the shortest way from (0,4) to (3,0) passes (2,3).
		put(1, 3, 20);
		put(2, 3, 11);
		sequence = PathfinderFleet.findPathSequence(world, empire, fleet, new Sector(0, 4), new Sector(3, 0), world.getMaps().get(1), memory);
		// visited still holds the first path's sectors, so only the end point and the length are
		// checked here.
		assertEquals(new Sector(3, 0), walk(new Sector(0, 4), sequence, visited));
		assertEquals(5, sequence.length());
	}

	@Test
	public void riverRunsBetweenTwoSectorsOverPassableGround()
	{
		fill(20, 140);
		List<Sector> river = PathfinderRiver.findPath(new Sector(0, 0), new Sector(4, 0), world.getMaps().get(1), 10);
		assertEquals(new Sector(0, 0), river.get(0));
		assertEquals(new Sector(4, 0), river.get(river.size() - 1));
		// Taking the start off the list lets the loop compare each later sector with the one
		// before it.
		Sector previous = river.remove(0);
		for(Sector s: river)
		{
			// Each consecutive pair must be exactly one step apart in Chebyshev distance, so the
			// river has no gaps and never stays on one sector.
			assertTrue(Math.max(Math.abs(s.getX() - previous.getX()), Math.abs(s.getY() - previous.getY())) == 1);
			// A negative movementCost is how the test detects impassable rock, and no river sector
			// may have one.
			assertFalse(s + " is rock", world.getMaps().get(1).get(s).getData().movementCost < 0);
			previous = s;
		}
	}
}
