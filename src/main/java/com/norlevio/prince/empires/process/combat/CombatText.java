package com.norlevio.prince.empires.process.combat;

import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.military.MilitaryData;

/**
 * Sentences for the plain-text ground combat reports. Empire id 1 is the player, so strikes by
 * the player's companies name their targets "the enemy".
 */
public class CombatText
{
	/** Appended right after a strike; the target broke and fell back to its new morale. */
	public static String brokenMorale(boolean strikerIsEmpire1, FightingCompany target)
	{
		String morale = MilitaryData.morale[target.getCompany().getMorale()].toLowerCase();
		if (strikerIsEmpire1){
			return String.format(" The enemy %s loses heart and is now %s.", target.getCompany().getData().type, morale);
		}
		return String.format(" The %s of the %s loses heart and is now %s.", target.getCompany().getData().type, target.getEmpire().getName(), morale);
	}

	/** A new line telling that the target company is gone. */
	public static String eliminatedCompany(boolean strikerIsEmpire1, FightingCompany target)
	{
		if (strikerIsEmpire1){
			return String.format("\n--> The enemy %s has been wiped out!", target.getCompany().getData().type);
		}
		return String.format("\n--> The %s of the %s has been eliminated!", target.getCompany().getData().type, target.getEmpire().getName());
	}

	/** The striker's leader added heroHits hits. */
	public static String heroHits(FightingCompany striker, int heroHits, boolean ranged)
	{
		return String.format(" %s %s uses his skill in %s and increases the damage with %d.", striker.getCompany().getLeader().getData().type, striker.getCompany().getLeader().getName(), ranged ? "ranged weapons" : "close combat", heroHits);
	}

	/**
	 * One strike seen by one reader: "Your", "The allied" or "The enemy" striker against "your",
	 * "the allied" or "the enemy" target, with the soldiers killed. Close combat at walls reads as
	 * storming or holding them.
	 */
	public static String companyAttack(FightingCompany striker, FightingCompany target, boolean readerIsAttackingSide, boolean readerOwnsStriker, boolean readerOwnsTarget, boolean ranged, int losses, boolean walls, Location location)
	{
		boolean strikerFriendly = striker.getAttackerSide() == readerIsAttackingSide;
		String strikerName = readerOwnsStriker ? String.format("Your %s (%d)", striker.getCompany().getData().type, striker.getCompany().getId()) : String.format("%s %s", strikerFriendly ? "The allied" : "The enemy", striker.getCompany().getData().type);
		String targetName = readerOwnsTarget ? String.format("your %s (%d)", target.getCompany().getData().type, target.getCompany().getId()) : String.format("%s %s", strikerFriendly ? "the enemy" : "the allied", target.getCompany().getData().type);
		String action;
		if (ranged){
			action = "fires arrows at";
		} else if (walls && location.hasSettlement()){
			action = striker.getAttackerSide() ? "storms the walls of " + location.getSettlement().getName() + " and attacks" : "holds the walls of " + location.getSettlement().getName() + " against";
		} else {
			action = "attacks";
		}
		return String.format("%s %s %s and kills %d %s.", strikerName, action, targetName, losses, losses == 1 ? "man" : "men");
	}

	/** How many hits the target's armour stopped; "" for none. */
	public static String armourSaves(FightingCompany target, int armourSaves)
	{
		if (armourSaves <= 0){
			return "";
		}
		return String.format("The armour of the %s stopped %d hit%s.", target.getCompany().getData().type, armourSaves, armourSaves == 1 ? "" : "s");
	}
}
