package com.norlevio.prince.empires.world.settlement;

import java.io.Serializable;

/**
 * A settlement's statistics of the last turn.
 */
public class SettlementLog implements Serializable {

	private static final long serialVersionUID = -2653392113027794468L;

	private double foodPerPop;

	/**
	 * Food per inhabitant; 2.0 or more is abundance.
	 */
	public double getFoodPerPop() 
	{
		return foodPerPop;
	}

	public void setFoodPerPop(double foodPerPop) 
	{
		this.foodPerPop = foodPerPop;
	}
}
