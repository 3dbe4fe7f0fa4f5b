package com.norlevio.prince.empires.process.orders;

/**
 * The army's settlers found a settlement on its sector.
 */
public class OrderSettleSector extends Order {

	private static final long serialVersionUID = 1L;
}
