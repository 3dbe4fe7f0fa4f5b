/*
 * Holds a fixed set of named AI tuning values: the constructor copies each argument into its
 * matching field and the getters only read them back. No method in the class changes a field after
 * construction, so one holder of an instance cannot alter the values another sees. The values are
 * stored as given, with no range checks, so any validation has to happen before construction.
 */
package com.norlevio.prince.empires.ai;

import java.io.Serializable;

/**
 * The tuning values of an AI personality, loaded from the rules data and keyed by name.
 */
public class Personality implements Serializable
{
	/**
	 * Kept fixed so that serialized instances stay readable after compatible changes; Java
	 * serialization rejects a stream whose stored ID differs from this one.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * The first five tuning values are doubles and the remaining twelve are ints; the getters
	 * return them with the same types.
	 */
	private double valueArmyAggressiveness;
	private double valueExpandingWillingness;
	private double valueStandingArmyWagesFactor;
	private double valueMaxMilitaryWagesFactor;
	private double valuePatrolCavalryFactor;
	private int valueScoutRadius;
	private int valuePatrolFrequency;
	private int valueSettlementDensity;
	private int valueTechFood;
	private int valueTechBasic;
	private int valueTechMilitary;
	private int valueTechDevelopment;
	private int valueTechEnchantment;
	private int valueTechPriorityFactor;
	private int valueMajorSettlementSize;
	private int valueMinCapSize;
	private int valueGarrisonModifier;

	/**
	 * Arguments are positional and map one to one onto the fields in declaration order; since
	 * twelve consecutive parameters are ints, swapping two of them at a call site compiles and
	 * silently assigns the wrong tuning value.
	 */
	public Personality(String name, double armyAggressiveness, double expandingWillingness, double standingArmyWagesFactor,
			double maxMilitaryWagesFactor, double patrolCavalryFactor, int scoutRadius, int patrolFrequency, int settlementDensity,
			int techFood, int techBasic, int techMilitary, int techDevelopment, int techEnchantment, int techPriorityFactor,
			int majorSettlementSize, int minCapSize, int garrisonModifier)
	{
		this.name = name;
		this.valueArmyAggressiveness = armyAggressiveness;
		this.valueExpandingWillingness = expandingWillingness;
		this.valueStandingArmyWagesFactor = standingArmyWagesFactor;
		this.valueMaxMilitaryWagesFactor = maxMilitaryWagesFactor;
		this.valuePatrolCavalryFactor = patrolCavalryFactor;
		this.valueScoutRadius = scoutRadius;
		this.valuePatrolFrequency = patrolFrequency;
		this.valueSettlementDensity = settlementDensity;
		this.valueTechFood = techFood;
		this.valueTechBasic = techBasic;
		this.valueTechMilitary = techMilitary;
		this.valueTechDevelopment = techDevelopment;
		this.valueTechEnchantment = techEnchantment;
		this.valueTechPriorityFactor = techPriorityFactor;
		this.valueMajorSettlementSize = majorSettlementSize;
		this.valueMinCapSize = minCapSize;
		this.valueGarrisonModifier = garrisonModifier;
	}

	/**
	 * The name is stored as given, so a null or duplicate name is not rejected here.
	 */
	public String getName()
	{
		return name;
	}

	public double getValueArmyAggressiveness()
	{
		return valueArmyAggressiveness;
	}

	public double getValueExpandingWillingness()
	{
		return valueExpandingWillingness;
	}

	public double getValueStandingArmyWagesFactor()
	{
		return valueStandingArmyWagesFactor;
	}

	public double getValueMaxMilitaryWagesFactor()
	{
		return valueMaxMilitaryWagesFactor;
	}

	public double getValuePatrolCavalryFactor()
	{
		return valuePatrolCavalryFactor;
	}

	public int getValueScoutRadius()
	{
		return valueScoutRadius;
	}

	public int getValuePatrolFrequency()
	{
		return valuePatrolFrequency;
	}

	public int getValueSettlementDensity()
	{
		return valueSettlementDensity;
	}

	public int getValueTechFood()
	{
		return valueTechFood;
	}

	public int getValueTechBasic()
	{
		return valueTechBasic;
	}

	public int getValueTechMilitary()
	{
		return valueTechMilitary;
	}

	public int getValueTechDevelopment()
	{
		return valueTechDevelopment;
	}

	public int getValueTechEnchantment()
	{
		return valueTechEnchantment;
	}

	public int getValueTechPriorityFactor()
	{
		return valueTechPriorityFactor;
	}

	public int getValueMajorSettlementSize()
	{
		return valueMajorSettlementSize;
	}

	public int getValueMinCapSize()
	{
		return valueMinCapSize;
	}

	/**
	 * Like the other getters, returns the value fixed by the constructor unchanged.
	 */
	public int getValueGarrisonModifier()
	{
		return valueGarrisonModifier;
	}
}
