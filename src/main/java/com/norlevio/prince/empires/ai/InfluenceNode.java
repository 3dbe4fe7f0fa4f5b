package com.norlevio.prince.empires.ai;

import java.io.Serializable;

/**
 * One sector of an influence map: the sector's own allied and enemy population and army
 * strength, the influence spread in from other sectors, and the turn it was last scouted.
 */
public class InfluenceNode implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int lastScouted;

	private int alliedPopulation;
	private int enemyPopulation;
	private int alliedArmyStrength;
	private int enemyArmyStrength;

	private int alliedPopulationInfluence;
	private int enemyPopulationInfluence;
	private int alliedArmyStrengthInfluence;
	private int enemyArmyStrengthInfluence;

	public InfluenceNode(int lastScouted)
	{
		this.lastScouted = lastScouted;
	}

	/**
	 * Resets the own and the received values. The last scouted turn is kept.
	 */
	public void clear()
	{
		alliedPopulation = 0;
		enemyPopulation = 0;
		alliedArmyStrength = 0;
		enemyArmyStrength = 0;
		clearInfluenceFromOtherSectors();
	}

	/**
	 * Resets only the values received from other sectors.
	 */
	public void clearInfluenceFromOtherSectors()
	{
		alliedPopulationInfluence = 0;
		enemyPopulationInfluence = 0;
		alliedArmyStrengthInfluence = 0;
		enemyArmyStrengthInfluence = 0;
	}

	/**
	 * Enemy army strength on the sector plus the enemy army strength spread in from others.
	 */
	public int getTotalEnemyArmyStrength()
	{
		return enemyArmyStrength + enemyArmyStrengthInfluence;
	}

	/**
	 * Enemy population on the sector plus the enemy population spread in from others.
	 */
	public int getTotalEnemyPopulation()
	{
		return enemyPopulation + enemyPopulationInfluence;
	}

	public int getLastScouted()
	{
		return lastScouted;
	}

	public void setLastScouted(int lastScouted)
	{
		this.lastScouted = lastScouted;
	}

	public int getAlliedPopulation()
	{
		return alliedPopulation;
	}

	public void setAlliedPopulation(int alliedPopulation)
	{
		this.alliedPopulation = alliedPopulation;
	}

	public int getEnemyPopulation()
	{
		return enemyPopulation;
	}

	public void setEnemyPopulation(int enemyPopulation)
	{
		this.enemyPopulation = enemyPopulation;
	}

	public int getAlliedArmyStrength()
	{
		return alliedArmyStrength;
	}

	public void setAlliedArmyStrength(int alliedArmyStrength)
	{
		this.alliedArmyStrength = alliedArmyStrength;
	}

	public int getEnemyArmyStrength()
	{
		return enemyArmyStrength;
	}

	public void setEnemyArmyStrength(int enemyArmyStrength)
	{
		this.enemyArmyStrength = enemyArmyStrength;
	}

	public int getAlliedPopulationInfluence()
	{
		return alliedPopulationInfluence;
	}

	public void setAlliedPopulationInfluence(int alliedPopulationInfluence)
	{
		this.alliedPopulationInfluence = alliedPopulationInfluence;
	}

	public int getEnemyPopulationInfluence()
	{
		return enemyPopulationInfluence;
	}

	public void setEnemyPopulationInfluence(int enemyPopulationInfluence)
	{
		this.enemyPopulationInfluence = enemyPopulationInfluence;
	}

	public int getAlliedArmyStrengthInfluence()
	{
		return alliedArmyStrengthInfluence;
	}

	public void setAlliedArmyStrengthInfluence(int alliedArmyStrengthInfluence)
	{
		this.alliedArmyStrengthInfluence = alliedArmyStrengthInfluence;
	}

	public int getEnemyArmyStrengthInfluence()
	{
		return enemyArmyStrengthInfluence;
	}

	public void setEnemyArmyStrengthInfluence(int enemyArmyStrengthInfluence)
	{
		this.enemyArmyStrengthInfluence = enemyArmyStrengthInfluence;
	}
}
