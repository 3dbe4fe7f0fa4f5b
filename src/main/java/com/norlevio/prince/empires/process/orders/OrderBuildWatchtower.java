package com.norlevio.prince.empires.process.orders;

/**
 * The army builds a watchtower (an outpost) on its sector.
 */
public class OrderBuildWatchtower extends Order {

	private static final long serialVersionUID = 1L;
}
