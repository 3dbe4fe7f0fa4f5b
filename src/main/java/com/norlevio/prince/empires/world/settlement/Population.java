/*
 * Holds one population group of a settlement. Race is fixed at construction; size and loyalty
 * change through the setters, which store the values as given.
 */
package com.norlevio.prince.empires.world.settlement;

import java.io.Serializable;

/**
 * One population group of a settlement: race, size and loyalty (1-100).
 */
public class Population implements Serializable {

	private static final long serialVersionUID = 7720361924562081153L;

	private int race;
	private int population;
	/**
	 * Kept in the range 1-100 by the callers.
	 */
	private int loyalty;

	public Population(int race, int population, int loyalty)
	{
		this.race = race;
		this.population = population;
		this.loyalty = loyalty;
	}

	public int getRace() 
	{
		return race;
	}

	public int getPopulation() 
	{
		return population;
	}

	public void setPopulation(int population) 
	{
		this.population = population;
	}

	public int getLoyalty() 
	{
		return loyalty;
	}

	public void setLoyalty(int loyalty) 
	{
		this.loyalty = loyalty;
	}
}
