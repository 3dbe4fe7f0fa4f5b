package com.norlevio.prince.empires.world.settlement;

import java.io.Serializable;

/**
 * A stack of identical buildings in a settlement. The owner removes the entry when its number
 * reaches 0.
 */
public class Building implements Serializable {

	private static final long serialVersionUID = -1380575204163717650L;

	private BuildingData data;
	private int number;

	public Building(BuildingData data, int number)
	{
		this.data = data;
		this.number = number;
	}

	public BuildingData getData() 
	{
		return data;
	}

	public int getNumber() 
	{
		return number;
	}

	/**
	 * Removes one building from the stack.
	 */
	public void decreaseNumber() 
	{
		--number;
	}
}
