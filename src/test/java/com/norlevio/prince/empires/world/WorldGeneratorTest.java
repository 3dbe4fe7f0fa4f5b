/*
 * Generates whole worlds from fixed seeds and checks their structure: both map levels, rivers,
 * cave openings that link the two levels, the player as empire 1, major empires with a capital and
 * starting armies, the player's initial memory, and that a seed reproduces the same terrain,
 * rivers and settlement sectors.
 */
package com.norlevio.prince.empires.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.settlement.Settlement;

import java.util.Map;

import org.junit.Test;

public class WorldGeneratorTest
{
	static final Data data = new Data();

	@Test
	public void worldHasBothLevelsPortalsRiversAndEmpiresOnLand()
	{
		// Seed 7; a newly generated world is active and starts at turn 1.
		World world = WorldGenerator.createWorld(data, 7);
		assertEquals(1, world.getTurn());
		assertTrue(world.isActive());
		boolean river = false;
		int portals = 0;
		for(int level = 0; level < 2; level++)
			for(Map.Entry<Sector, Location> e: world.getMaps().get(level).entrySet())
			{
				river |= e.getValue().getRiver();
				// Every cave opening must lead to a location on the other level that has an
				// opening as well.
				if(e.getValue().hasCaveOpening())
				{
					portals++;
					Location exit = world.getMaps().get(e.getValue().getCaveOpening().getExitLevel()).get(e.getValue().getCaveOpening().getExitSector());
					assertTrue(exit.hasCaveOpening() && e.getValue().getCaveOpening().getExitLevel() != level);
				}
			}
		assertTrue(river);
		assertTrue(portals > 0);
		assertEquals(1, world.getEmpires().get(0).getId());
		int majors = 0;
		for(Empire empire: world.getEmpires())
		{
			// Empires with ids above 100 are not counted as majors; every other empire needs a
			// type-4 capital and armies with the settler, engineer and scout abilities.
			if(empire.getId() > 100)
				continue;
			majors++;
			// Only empire 1, the player, has no AI.
			assertTrue(empire.getId() == 1 ? empire.getAI() == null : empire.getAI() != null);
			Settlement capital = empire.getSettlements().get(0);
			assertEquals(4, capital.getTypeInt());
			// A preferred area of 9 means level 0; any other value is the level itself, so an area
			// of 1 puts the capital on level 1.
			int preferred = empire.getRace().preferredArea == 9 ? 0 : empire.getRace().preferredArea;
			assertEquals(preferred, capital.getLevel());
			boolean settler = false, engineer = false, scout = false;
			for(Army army: empire.getArmies())
			{
				// Each starting army must stand on terrain with a movement cost of zero or more.
				assertTrue(world.getMaps().get(army.getLevel()).get(army.getSector()).getData().movementCost >= 0);
				settler |= ArmyMethods.hasAbility(army, "Settler");
				engineer |= ArmyMethods.hasAbility(army, "Engineer");
				scout |= ArmyMethods.hasAbility(army, "Scout");
			}
			assertTrue(empire.getName(), settler && engineer && scout);
		}
		assertTrue(majors >= 3);
	}

	@Test
	public void playerRemembersOnlyWhatItSees()
	{
		World world = WorldGenerator.createWorld(data, 11);
		Empire player = world.getEmpires().get(0);
		Settlement capital = player.getSettlements().get(0);
		Map<Sector, MemoryLocation> memory = player.getMemory().getMemoryMaps().get(capital.getLevel());
		for(Sector s: world.getMaps().get(capital.getLevel()).keySet())
		{
			// Sectors within range 1 of the capital must be remembered and those beyond 12 must
			// not; ranges 2 to 12 are left unchecked.
			int range = MapMethods.calculateRange(capital.getSector(), s);
			if(range <= 1)
				assertNotNull(s.toString(), memory.get(s));
			else if(range > 12)
				assertFalse(s.toString(), memory.containsKey(s));
		}
	}

	@Test
	public void sameSeedGivesSameWorld()
	{
		// Two worlds from seed 3 must match sector by sector in terrain id and river, and each
		// empire's settlements must lie on the same sectors in the same order.
		World a = WorldGenerator.createWorld(data, 3);
		World b = WorldGenerator.createWorld(data, 3);
		for(int level = 0; level < 2; level++)
			for(Map.Entry<Sector, Location> e: a.getMaps().get(level).entrySet())
			{
				Location other = b.getMaps().get(level).get(e.getKey());
				assertEquals(e.getValue().getData().id, other.getData().id);
				assertEquals(e.getValue().getRiver(), other.getRiver());
			}
		for(int i = 0; i < a.getEmpires().size(); i++)
			for(int j = 0; j < a.getEmpires().get(i).getSettlements().size(); j++)
				assertEquals(a.getEmpires().get(i).getSettlements().get(j).getSector(), b.getEmpires().get(i).getSettlements().get(j).getSector());
	}
}
