/*
 * Keeps one company design id per unit role as plain serializable state; each setter overwrites
 * the stored id and each getter returns it unchanged, with no range checks.
 */
package com.norlevio.prince.empires.ai.advisors;

import java.io.Serializable;

/**
 * The military advisor's record of the current company design id for each role. Each new
 * design replaces the stored id for its role; -1 means not yet designed.
 */
public class Military implements Serializable
{
	/**
	 * The fixed serialVersionUID lets saved Military objects be read back by this class; renaming
	 * fields or changing their types can still stop older saves from loading.
	 */
	private static final long serialVersionUID = 1L;

	private int scoutId = -1;
	private int meleeId = -1;
	private int melee_AttackId = -1;
	private int melee_SkirmishId = -1;
	private int melee_DefendId = -1;
	private int melee_GarrisonId = -1;
	private int archersId = -1;
	private int cavalryId = -1;
	private int unlivingId = -1;

	public int getScoutId()
	{
		return scoutId;
	}

	/**
	 * Setters accept any int, so storing -1 marks the role as not designed again.
	 */
	public void setScoutId(int scoutId)
	{
		this.scoutId = scoutId;
	}

	public int getMeleeId()
	{
		return meleeId;
	}

	public int getMelee_AttackId()
	{
		return melee_AttackId;
	}

	public void setMelee_AttackId(int melee_AttackId)
	{
		this.melee_AttackId = melee_AttackId;
	}

	public void setMelee_SkirmishId(int melee_SkirmishId)
	{
		this.melee_SkirmishId = melee_SkirmishId;
	}

	public int getMelee_DefendId()
	{
		return melee_DefendId;
	}

	public void setMelee_DefendId(int melee_DefendId)
	{
		this.melee_DefendId = melee_DefendId;
	}

	public int getMelee_GarrisonId()
	{
		return melee_GarrisonId;
	}

	public void setMelee_GarrisonId(int melee_GarrisonId)
	{
		this.melee_GarrisonId = melee_GarrisonId;
	}

	public void setArchersId(int archersId)
	{
		this.archersId = archersId;
	}

	public int getCavalryId()
	{
		return cavalryId;
	}

	public void setCavalryId(int cavalryId)
	{
		this.cavalryId = cavalryId;
	}

	public int getUnlivingId()
	{
		return unlivingId;
	}

	public void setUnlivingId(int unlivingId)
	{
		this.unlivingId = unlivingId;
	}
}
