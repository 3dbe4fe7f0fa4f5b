package com.norlevio.prince.empires.process.combat;

import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.Leader;
import com.norlevio.prince.empires.world.military.Fleet;
import com.norlevio.prince.empires.world.military.MilitaryData;
import com.norlevio.prince.empires.world.military.Squadron;

import java.util.ArrayList;
import java.util.List;

/**
 * One squadron's state for one naval battle. Ships, formation and experience changes go to the
 * wrapped Squadron; spell, targets and partial structure damage live only for the battle.
 */
public class FightingSquadron
{
	private Empire empire;
	private Fleet fleet;
	private Squadron squadron;
	// per-battle key that names this squadron as a target (0 means no target)
	private int randomValue;
	private boolean activeLeader = false;
	private String mageSpell = "";
	private List<FightingSquadron> attackedBy = new ArrayList<>();
	private int attacking = 0;
	// damage points short of sinking the next ship
	private int damage = 0;

	public FightingSquadron(Empire empire, Fleet fleet, Squadron squadron, int randomValue)
	{
		this.empire = empire;
		this.fleet = fleet;
		this.squadron = squadron;
		this.randomValue = randomValue == 0 ? 1 : randomValue;
	}

	public Squadron getSquadron()
	{
		return squadron;
	}

	public Empire getEmpire()
	{
		return empire;
	}

	public boolean getActiveLeader()
	{
		return activeLeader;
	}

	public void setActiveLeader(boolean activeLeader)
	{
		this.activeLeader = activeLeader;
	}

	public List<FightingSquadron> getAttackedBy()
	{
		return attackedBy;
	}

	/** Sets the key of this squadron's target, 0 for none. */
	public void setAttacking(int attacking)
	{
		this.attacking = attacking;
	}

	int getAttacking()
	{
		return attacking;
	}

	int getRandomValue()
	{
		return randomValue;
	}

	/**
	 * Moves the formation one step down the MilitaryData.formation list. Returns false when it is
	 * already at the last step.
	 */
	public boolean decreaseFormation()
	{
		if (squadron.getFormation() >= MilitaryData.formation.length - 1){
			return false;
		}
		squadron.setFormation(squadron.getFormation() + 1);
		return true;
	}

	public String getMageSpell()
	{
		return mageSpell;
	}

	public void setMageSpell(String mageSpell)
	{
		this.mageSpell = mageSpell;
	}

	/**
	 * Applies structure damage and returns the ships sunk. Every CombatData.shipStructure points
	 * sink one ship; the rest carries over to the next hit.
	 */
	public int decreaseStructure(int damage)
	{
		if (damage <= 0 || squadron.getShips() <= 0){
			return 0;
		}
		this.damage += damage;
		int sunk = Math.min(squadron.getShips(), this.damage / CombatData.shipStructure);
		this.damage -= sunk * CombatData.shipStructure;
		squadron.setShips(squadron.getShips() - sunk);
		if (squadron.getShips() == 0){
			this.damage = 0;
		}
		return sunk;
	}

	/** Removes exactly one ship (a boarding loss). */
	public void decreaseShip()
	{
		if (squadron.getShips() > 0){
			squadron.setShips(squadron.getShips() - 1);
		}
	}

	public void addXP(int xp)
	{
		squadron.setXP(squadron.getXP() + xp);
	}

	public void addLeaderXP(int xp)
	{
		Leader leader = squadron.getLeader();
		leader.setXP(leader.getXP() + xp);
	}
}
