package com.norlevio.prince.empires.ai.advisors;

import com.norlevio.prince.empires.ai.AI;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;

import java.util.Map;

public class DiplomacyMethods
{

	/**
	 * True when the diplomacy holds war status for at least one empire that is still active.
	 */
	public static boolean isAtWar(World world, Diplomacy diplomacy)
	{
		for (Map.Entry<Integer, Integer> status : diplomacy.getDiplomaticStatus().entrySet()){
			if (status.getValue() == Diplomacy.DIPLOMATIC_STATUS_WAR){
				Empire empire = EmpireMethods.getEmpire(world.getEmpires(), status.getKey());
				if (empire != null && empire.isActive()){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the active empire with neutral status towards the AI that has the lowest old
	 * ranking value, the first one on ties, or null if there is none.
	 */
	public static Empire findWeakestNeutralEmpire(AI ai, World world)
	{
		Empire weakest = null;
		for (Empire empire : world.getEmpires()){
			Integer status = ai.getDiplomacyAdvisor().getDiplomaticStatus().get(empire.getId());
			if (empire.getId() != ai.getEmpire().getId() && empire.isActive() && status != null && status == Diplomacy.DIPLOMATIC_STATUS_NEUTRAL){
				if (weakest == null || empire.getReport().getOldRankingValue() < weakest.getReport().getOldRankingValue()){
					weakest = empire;
				}
			}
		}
		return weakest;
	}
}
