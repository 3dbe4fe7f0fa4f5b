package com.norlevio.prince.empires.process.orders;

/**
 * The army pillages the terrain of its sector for gold.
 */
public class OrderPillageTerrain extends Order {

	private static final long serialVersionUID = 1L;
}
