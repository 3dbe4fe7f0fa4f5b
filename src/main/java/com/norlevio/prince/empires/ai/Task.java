/*
 * Describes one AI action as a serializable record: an int code from the TASK_ constants picks the
 * kind of action, and the record ties it to an army, a fleet or a settlement AI plus an objective
 * id. Both constructors set only the code, the three actors and the objective id. The target
 * fields, race, company type, aggressiveness and cost limit stay at Java defaults until their
 * setters run. All behaviour lies in the callers, which read the fields back through the getters.
 */
package com.norlevio.prince.empires.ai;

import com.norlevio.prince.empires.ai.settlement.SettlementAI;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.Fleet;

import java.io.Serializable;

public class Task implements Serializable
{
	/**
	 * Saved Task objects only deserialize while this value stays the same.
	 */
	private static final long serialVersionUID = 3760753615157710234L;

	/**
	 * Codes 0 to 9 are the movement and field actions, 100 to 190 the terrain and construction
	 * actions, and 500 to 504 the diplomatic ones.
	 */
	static final public int TASK_MOVE = 0;
	static final public int TASK_MOVE_CHANGE_LEVEL = 1;
	static final public int TASK_CHANGE_LEVEL = 2;
	static final public int TASK_GARRISON = 3;
	static final public int TASK_SETTLE = 4;
	static final public int TASK_BUILD_WATCHTOWER = 5;
	static final public int TASK_PILLAGE = 6;
	static final public int TASK_MOVE_ONE_SECTOR = 7;
	static final public int TASK_MOVE_MULTIPLE_ARMIES_ONE_SECTOR = 8;
	static final public int TASK_MOVE_MULTIPLE_ARMIES = 9;
	static final public int TASK_BURN_FOREST = 102;
	static final public int TASK_CONSTRUCT_ECONOMY = 112;
	static final public int TASK_CONSTRUCT_PRODUCTION = 114;
	static final public int TASK_CONSTRUCT_POPULATION = 115;
	static final public int TASK_CONSTRUCT_LOYALTY = 117;
	static final public int TASK_CONSTRUCT_COURTHOUSE = 118;
	static final public int TASK_CONSTRUCT_GRANARY = 119;
	static final public int TASK_CONSTRUCT_SETTLER = 120;
	static final public int TASK_CONSTRUCT_SCOUT = 121;
	static final public int TASK_CONSTRUCT_ESCORT = 122;
	static final public int TASK_CONSTRUCT_GARRISON = 123;
	static final public int TASK_CONSTRUCT_ARMY = 124;
	static final public int TASK_CONSTRUCT_ENGINEER = 125;
	static final public int TASK_DEMOLISH_BUILDING = 190;
	/**
	 * The codes from 100 upward are declared out of numeric order; every value is still distinct,
	 * so a new code must be checked against the whole list.
	 */
	static final public int TASK_IMPROVE_TERRAIN = 100;
	static final public int TASK_GROW_FOREST = 101;
	static final public int TASK_CONSTRUCT_RESEARCH = 113;
	static final public int TASK_CONSTRUCT_FESTIVAL = 116;
	static final public int TASK_CONSTRUCT_FOOD_BUILDING = 110;
	static final public int TASK_CONSTRUCT_WALL = 111;
	static final public int TASK_SEND_GREETING = 500;
	static final public int TASK_PROPOSE_NAP = 501;
	static final public int TASK_ACCEPT_NAP = 502;
	static final public int TASK_REJECT_NAP = 503;
	static final public int TASK_BREAK_NAP = 504;
	
	/**
	 * Serializing a Task also serializes the Army, Fleet, SettlementAI and Sector it holds, since
	 * none of these fields is transient.
	 */
	private Army army;
	private Fleet fleet; 
	
	private SettlementAI settlementAI;
	
	private int task;
	/**
	 * Holds -1 when the four-argument constructor is used.
	 */
	private int objectiveId;
	
	/**
	 * No constructor sets this field or any after it, so a new task reports 0, null or false for
	 * these until a setter is called.
	 */
	private int targetEmpire;
	private Sector targetSector;
	private int targetLevel;
	private boolean aggressive;
	private int race;
	private int companyType;
	private int allowedCost;
	
	public Task(int task, int objectiveId, Army army, Fleet fleet, SettlementAI settlementAI)
	{
		this.task = task;
		this.objectiveId = objectiveId;
		this.army = army;
		this.fleet = fleet;
		this.settlementAI = settlementAI;
	}
	
	public Task(int task, Army army, Fleet fleet, SettlementAI settlementAI)
	{
		this.task = task;
		this.objectiveId = -1;
		this.army = army;
		this.fleet = fleet;
		this.settlementAI = settlementAI;
	}
	
	public boolean getAggressive()
	{
		return aggressive;
	}
	
	public int getAllowedCost()
	{
		return allowedCost;
	}
	
	public Army getArmy() {
		return army;
	}
	
	public Fleet getFleet() {
		return fleet;
	}

	public SettlementAI getSettlementAI() {
		return settlementAI;
	}
	
	public int getTask() {
		return task;
	}
	
	public int getObjectiveId()
	{
		return objectiveId;
	}
	
	public int getTargetEmpire() {
		return targetEmpire;
	}
	
	public Sector getTargetSector() {
		return targetSector;
	}
	
	public int getTargetLevel() {
		return targetLevel;
	}
	
	public int getRace() {
		return race;
	}
	
	public int getCompanyType() {
		return companyType;
	}
	
	public void setAggressive(boolean aggressive)
	{
		this.aggressive = aggressive;
	}
	
	public void setAllowedCost(int allowedCost)
	{
		this.allowedCost = allowedCost;
	}
	
	public void setArmy(Army army) {
		this.army = army;
	}
	
	public void setFleet(Fleet fleet) {
		this.fleet = fleet;
	}
	
	public void setSettlementAI(SettlementAI settlementAI) {
		this.settlementAI = settlementAI;
	}

	public void setTask(int task) {
		this.task = task;
	}
	
	public void setObjectiveId(int objectiveId)
	{
		this.objectiveId = objectiveId;
	}
	
	public void setTargetEmpire(int targetEmpire) {
		this.targetEmpire = targetEmpire;
	}
	
	public void setTargetSector(Sector targetSector) {
		this.targetSector = targetSector;
	}
	
	public void setTargetLevel(int targetLevel) {
		this.targetLevel = targetLevel;
	}
	
	public void setRace(int race) {
		this.race = race;
	}
	
	/**
	 * Callers must use this spelling, with a lower-case t, to set the value that getCompanyType
	 * returns.
	 */
	public void setCompanytype(int companyType) {
		this.companyType = companyType;
	}
}
