package com.norlevio.prince.empires.process.orders;

import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.rising.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderMethods {

	/**
	 * The key of the army's order list in Empire.getOrders(), "empireId,armyId", e.g. "3,12". It
	 * names the empire too, so hasOrders and removeOrder find the order map from the key alone.
	 */
	public static String getOrderKey(Empire empire, Army army) {
		return empire.getId() + "," + army.getId();
	}

	/**
	 * The army's orders become this one order, as the army menu gives it.
	 */
	public static void setOrder(Empire empire, Army army, Order order) {
		List<Order> orders = new ArrayList<Order>();
		orders.add(order);
		empire.getOrders().put(getOrderKey(empire, army), orders);
	}

	/**
	 * True when the order map of the key's empire holds a non-empty list under the key.
	 */
	public static boolean hasOrders(String key) {
		List<Order> orders = getOrderMap(key).get(key);
		return orders != null && !orders.isEmpty();
	}

	/**
	 * Remove one order from the list under the key. The key is dropped with its last order, so
	 * hasOrders turns false.
	 */
	public static void removeOrder(String key, Order order) {
		Map<String, List<Order>> orderMap = getOrderMap(key);
		List<Order> orders = orderMap.get(key);
		if (orders != null) {
			orders.remove(order);
			if (orders.isEmpty()) {
				orderMap.remove(key);
			}
		}
	}

	// The order map of the empire named by the key, looked up in the loaded world.
	private static Map<String, List<Order>> getOrderMap(String key) {
		int empireId = Integer.parseInt(key.substring(0, key.indexOf(',')));
		return EmpireMethods.getEmpire(MainActivity.AppWorldMemory.world.getEmpires(), empireId).getOrders();
	}
}
