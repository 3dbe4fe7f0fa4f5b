package com.norlevio.prince.empires.process.orders;

import java.io.Serializable;

/**
 * An army order queued for the turn processor, kept in the army's list in Empire.getOrders()
 * under OrderMethods.getOrderKey(empire, army). The order acts on the army's own sector, so
 * the type says it all.
 */
public abstract class Order implements Serializable {

	private static final long serialVersionUID = 1L;
}
