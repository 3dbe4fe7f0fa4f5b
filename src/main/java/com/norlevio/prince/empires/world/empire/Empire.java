/*
 * Holds the state of one nation. Id, name, race and religion are fixed by the constructor, while
 * gold, bonus, loyalty and the active flag are plain settable values. Every collection and helper
 * object is created along with the empire and has no setter, so those getters never return null.
 * They hand out the live objects, which EmpireMethods appends to and searches directly. Only
 * report and ai can be replaced.
 */
package com.norlevio.prince.empires.world.empire;

import com.norlevio.prince.empires.ai.AI;
import com.norlevio.prince.empires.ai.advisors.Diplomacy;
import com.norlevio.prince.empires.process.orders.Order;
import com.norlevio.prince.empires.process.report.FullCombatReport;
import com.norlevio.prince.empires.process.report.FullNavalCombatReport;
import com.norlevio.prince.empires.process.report.TurnReport;
import com.norlevio.prince.empires.world.memory.Memory;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.Fleet;
import com.norlevio.prince.empires.world.settlement.Settlement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One nation. Id 1 is the human player and 101-104 the neutral pillaging empires; both have no
 * AI. The lists are live and keep their order, because the map screen indexes into them.
 */
public class Empire implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private RaceData race;
	private ReligionData religion;
	/**
	 * Gold, bonus and loyalty start at 0. Loyalty moves by deltas through
	 * EmpireMethods.changeEmpireLoyalty, and no bound is checked.
	 */
	private int gold;
	private int bonus;
	private int loyalty;
	/**
	 * Starts true, so a new empire counts as in play until setActive(false) is called.
	 */
	private boolean active = true;
	private List<Army> armies = new ArrayList<Army>();
	private List<Fleet> fleets = new ArrayList<Fleet>();
	private List<Settlement> settlements = new ArrayList<Settlement>();
	/**
	 * Built by the Memory constructor, which adds one empty remembered map per level in
	 * WorldData.mapNames.
	 */
	private Memory memory = new Memory();
	private EmpireResearch research = new EmpireResearch();
	/**
	 * Starts as a TurnReport(0), so EmpireMethods.addProcessReport has a report to append to
	 * before setReport is first called.
	 */
	private TurnReport report = new TurnReport(0);
	private Diplomacy diplomacy = new Diplomacy();
	/**
	 * Has no initializer, so it stays null until setAI and callers of getAI must handle null.
	 */
	private AI ai;

	/**
	 * Army orders for the turn processor, keyed by OrderMethods.getOrderKey.
	 */
	private Map<String, List<Order>> orders = new HashMap<String, List<Order>>();

	/**
	 * Full battle reports kept for viewing, added by EmpireMethods.addReportCombat and
	 * addReportNavalCombat.
	 */
	private List<FullCombatReport> combatReports = new ArrayList<FullCombatReport>();
	private List<FullNavalCombatReport> navalCombatReports = new ArrayList<FullNavalCombatReport>();

	public Empire(int id, String name, RaceData race, ReligionData religion)
	{
		this.id = id;
		this.name = name;
		this.race = race;
		this.religion = religion;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public RaceData getRace()
	{
		return race;
	}

	public ReligionData getReligion()
	{
		return religion;
	}

	public int getGold()
	{
		return gold;
	}

	public void setGold(int gold)
	{
		this.gold = gold;
	}

	/**
	 * Index into WorldData.garrisonBonus.
	 */
	public int getBonus()
	{
		return bonus;
	}

	public void setBonus(int bonus)
	{
		this.bonus = bonus;
	}

	public int getLoyalty()
	{
		return loyalty;
	}

	public void setLoyalty(int loyalty)
	{
		this.loyalty = loyalty;
	}

	/**
	 * False once the empire is eliminated.
	 */
	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public List<Army> getArmies()
	{
		return armies;
	}

	/**
	 * Looks only at the list size, so an army whose companies all have strength 0 still counts.
	 * EmpireMethods.hasMilitaryPresence is the check that looks at strength.
	 */
	public boolean hasArmies()
	{
		return !armies.isEmpty();
	}

	public List<Fleet> getFleets()
	{
		return fleets;
	}

	public boolean hasFleets()
	{
		return !fleets.isEmpty();
	}

	public List<Settlement> getSettlements()
	{
		return settlements;
	}

	public Memory getMemory()
	{
		return memory;
	}

	public EmpireResearch getResearch()
	{
		return research;
	}

	public TurnReport getReport()
	{
		return report;
	}

	public void setReport(TurnReport report)
	{
		this.report = report;
	}

	public Diplomacy getDiplomacy()
	{
		return diplomacy;
	}

	public AI getAI()
	{
		return ai;
	}

	public void setAI(AI ai)
	{
		this.ai = ai;
	}

	public Map<String, List<Order>> getOrders()
	{
		return orders;
	}

	public List<FullCombatReport> getCombatReports()
	{
		return combatReports;
	}

	public List<FullNavalCombatReport> getNavalCombatReports()
	{
		return navalCombatReports;
	}
}
