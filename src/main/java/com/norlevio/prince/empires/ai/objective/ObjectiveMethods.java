package com.norlevio.prince.empires.ai.objective;

import com.norlevio.prince.empires.ai.AI;
import com.norlevio.prince.empires.process.io.LogWriter;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;

public class ObjectiveMethods
{

	/**
	 * True when the army is among the armies of any objective of this AI that is not completed.
	 * Armies are matched by id, which is unique within the empire.
	 */
	public static boolean isArmyClaimed(AI ai, Army army)
	{
		for (Objective objective : ai.getObjectives()){
			if (!objective.isCompleted()){
				for (Army claimed : objective.getArmies()){
					if (claimed.getId() == army.getId()){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A scout is claimed when an objective uses it, e.g. to send it to another landmass.
	 */
	public static boolean isScoutClaimed(AI ai, Army army)
	{
		return isArmyClaimed(ai, army);
	}

	/**
	 * The number of escorts claimed by a settle objective: its armies other than the civilian
	 * settlers.
	 */
	public static int claimedEscorts(ObjectiveSettle objective)
	{
		int escorts = 0;
		for (Army army : objective.getArmies()){
			if (!ArmyMethods.isCivilian(army)){
				escorts++;
			}
		}
		return escorts;
	}

	/**
	 * Ends a defend objective: its armies join the closest army reserve whose settlement is still
	 * owned, preferring the staging level, and the objective is marked completed. Without such a
	 * reserve the armies are simply released. The objective list itself is not changed, since the
	 * caller iterates it.
	 */
	public static void mergeWithClosestArmyReserve(AI ai, World world, ObjectiveDefend objective)
	{
		ObjectiveArmyReserve closestReserve = null;
		int closestRange = 0;
		for (Objective reserve : ai.getObjectives()){
			if (reserve instanceof ObjectiveArmyReserve && !reserve.isCompleted()){
				Location location = world.getMaps().get(reserve.getStagingLevel()).get(reserve.getStagingSector());
				if (location == null || !location.hasSettlement() || location.getSettlement().getEmpireId() != ai.getEmpire().getId()){
					continue;
				}
				// A reserve on another level counts as farther than any reserve on the staging level.
				int range = MapMethods.calculateRange(reserve.getStagingSector(), objective.getStagingSector());
				if (reserve.getStagingLevel() != objective.getStagingLevel()){
					range = range + Integer.MAX_VALUE / 2;
				}
				if (closestReserve == null || range < closestRange){
					closestReserve = (ObjectiveArmyReserve)reserve;
					closestRange = range;
				}
			}
		}

		if (closestReserve != null){
			for (Army army : objective.getArmies()){
				if (!closestReserve.getArmies().contains(army)){
					closestReserve.getArmies().add(army);
				}
			}
			LogWriter.outputAI(ai.getEmpire(), String.format("%d armies merged with army reserve id %d at sector %s level %d.",
					objective.getArmies().size(), closestReserve.getId(), closestReserve.getStagingSector(), closestReserve.getStagingLevel()));
		}
		else {
			LogWriter.outputAI(ai.getEmpire(), String.format("No army reserve found. %d armies released.", objective.getArmies().size()));
		}

		objective.getArmies().clear();
		objective.getFleets().clear();
		objective.getSettlementAIs().clear();
		objective.setCompleted(true);
		LogWriter.outputAI(ai.getEmpire(), String.format("ObjectiveDefend (%d) marked as completed.", objective.getId()));
	}
}
