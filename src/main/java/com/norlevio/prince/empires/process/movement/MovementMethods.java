package com.norlevio.prince.empires.process.movement;

import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.WorldMethods;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.military.Fleet;

import java.util.List;

public class MovementMethods {

	/**
	 * The cost of one step over open ground, the same per-sector weight the pathfinders use.
	 */
	public static final int plainMoveCost = 10;

	/**
	 * A fleet's cost per step in winter, when storms slow the ships.
	 */
	public static final int winterSailCost = 15;

	/**
	 * The movement points the army spends to enter the location. It is the terrain's movement
	 * cost; a flying army pays the plain cost everywhere. A road divides the cost by road level + 1
	 * (road 1 halves it), and a river without a road adds half again for the crossing. A step costs
	 * at least 1. A location off the map (null) or not land costs the plain step.
	 */
	public static int getMoveCost(Empire empire, Army army, Location location) {
		if (location == null) {
			return plainMoveCost;
		}
		int cost = location.getData().movementCost;
		if (cost < 0 || ArmyMethods.isFlying(army)) {
			cost = plainMoveCost;
		}
		if (location.getRoad() > 0) {
			cost = cost / (location.getRoad() + 1);
		} else if (location.getRiver()) {
			cost += cost / 2;
		}
		return Math.max(1, cost);
	}

	/**
	 * The cost of the fleet's pending move, its move sequence: one step per direction digit 1-8,
	 * each at the plain cost, or the winter cost in winter. Water is all alike, so the fleet's own
	 * sector does not matter.
	 */
	public static int getMoveCostFleet(World world, Fleet fleet) {
		int stepCost = WorldMethods.getSeason(world).equals("Winter") ? winterSailCost : plainMoveCost;
		int steps = 0;
		for (char c : fleet.getMoveSequence().toCharArray()) {
			if (c >= '1' && c <= '8') {
				steps++;
			}
		}
		return steps * stepCost;
	}

	/**
	 * True when the army would have to fight at sector/level: a non-friendly empire present on the
	 * location has an army there that is not embarked. Settlements without an army, fleets and
	 * the empire's own or friendly armies do not count. A null location holds nothing.
	 */
	public static boolean isArmyCombat(Empire empire, Army army, Sector sector, int level, Location location, List<Empire> empires) {
		if (location == null || !location.hasPresentNations()) {
			return false;
		}
		for (Integer nation : location.getPresentNations()) {
			if (!EmpireMethods.isFriend(empire, nation)) {
				Empire other = EmpireMethods.getEmpire(empires, nation);
				if (other != null) {
					for (Army a : EmpireMethods.locationArmies(sector, level, other)) {
						if (!a.getEmbarked()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
