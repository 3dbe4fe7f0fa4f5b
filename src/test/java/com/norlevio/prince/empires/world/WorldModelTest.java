/*
 * Checks small model rules directly, without generating a world: how an army's movement and totals
 * follow from its companies, which settlement types count as outposts, and which diplomatic
 * statuses count as friendly.
 */
package com.norlevio.prince.empires.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlevio.prince.empires.ai.advisors.Diplomacy;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;

import org.junit.Test;

/** The model rules that movement, combat and the AI rest on. */
public class WorldModelTest
{
	static final Data data = new Data();

	@Test
	public void slowestCompanySetsMovementAndStrengthAddsUp()
	{
		Army army = new Army(1, 1, "Army", new Sector(0, 0), 1, 10, "", 1, true);
		// The army's company list is replaced by a new empty list before the two companies are
		// added.
		army.setCompanies(new ArrayList<Company>());
		army.getCompanies().add(new Company(1, "A", data.getCompanyData().get("Human,Scout"), 50, 0, 0, true));
		army.getCompanies().add(new Company(2, "B", data.getCompanyData().get("Human,Settler"), 100, 0, 0, true));
		// The slower Settler design sets both the maximum movement and the regeneration of the
		// whole army.
		assertEquals(data.getCompanyData().get("Human,Settler").maxMove, ArmyMethods.getMaxMovement(army));
		assertEquals(data.getCompanyData().get("Human,Settler").moveReg, ArmyMethods.getMovementRegeneration(army));
		// 50 + 100 = 150 soldiers in total, of which the 100 in the Settler company count as
		// settlers.
		assertEquals(150, ArmyMethods.getTotalStrength(army));
		assertEquals(100, ArmyMethods.getTotalSettlers(army));
		// Scouts and settlers together still make a civilian army.
		assertTrue(ArmyMethods.isCivilian(army));
		army.getCompanies().clear();
		assertEquals("regeneration never drops below 1", 1, ArmyMethods.getMovementRegeneration(army));
	}

	@Test
	public void outpostsAreTypesFiveToSeven()
	{
		// Types 5 and 7 are outposts and type 4 is not; type 6 is not tested.
		assertTrue(SettlementMethods.isOutpost(new Settlement(1, 1, 1, null, 5, new Sector(0, 0), 1)));
		assertTrue(SettlementMethods.isOutpost(new Settlement(2, 2, 1, null, 7, new Sector(0, 0), 1)));
		assertFalse(SettlementMethods.isOutpost(new Settlement(3, 3, 1, null, 4, new Sector(0, 0), 1)));
	}

	@Test
	public void friendsAreSelfNapAndAllies()
	{
		// The religion is simply the first one the table yields; it plays no part in these checks.
		Empire empire = new Empire(1, "Test", data.getRaceData().get("Human"), data.getReligions().values().iterator().next());
		empire.getDiplomacy().getDiplomaticStatus().put(2, Diplomacy.DIPLOMATIC_STATUS_NAP);
		empire.getDiplomacy().getDiplomaticStatus().put(3, Diplomacy.DIPLOMATIC_STATUS_WAR);
		empire.getDiplomacy().getDiplomaticStatus().put(4, Diplomacy.DIPLOMATIC_STATUS_ALLIANCE);
		// An empire is its own friend; NAP and alliance both count as friendly, but only NAP
		// counts as NAP, while war and the unknown id 5 do not count as friends.
		assertTrue(EmpireMethods.isFriend(empire, 1));
		assertTrue(EmpireMethods.isFriend(empire, 2) && EmpireMethods.isNAP(empire, 2));
		assertFalse(EmpireMethods.isFriend(empire, 3));
		assertTrue(EmpireMethods.isFriend(empire, 4) && !EmpireMethods.isNAP(empire, 4));
		assertFalse(EmpireMethods.isFriend(empire, 5));
	}
}
