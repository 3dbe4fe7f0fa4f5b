package com.norlevio.prince.empires.ai;

import com.norlevio.prince.empires.world.map.Sector;

import java.io.Serializable;

/**
 * A wish sent by an advisor or governor for this turn. The request code (0-13) says what is
 * wanted (see AIMethods.logRequests); a higher priority is more urgent. Untargeted requests keep
 * a null target sector, level 0 and sender -1.
 */
public class Request implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int request;
	private int priority;
	private Sector targetSector;
	private int targetLevel;

	/**
	 * The unique id of the sending settlement.
	 */
	private int senderId = -1;

	/**
	 * A technology category for code 2, e.g. "Food".
	 */
	private String techType;

	/**
	 * For code 6: true asks for one cavalry company, false for a regular army.
	 */
	private boolean patrolCavalry;

	public Request(int request, int priority)
	{
		this.request = request;
		this.priority = priority;
	}

	public int getRequest()
	{
		return request;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public Sector getTargetSector()
	{
		return targetSector;
	}

	public void setTargetSector(Sector targetSector)
	{
		this.targetSector = targetSector;
	}

	public int getTargetLevel()
	{
		return targetLevel;
	}

	public void setTargetLevel(int targetLevel)
	{
		this.targetLevel = targetLevel;
	}

	public int getSenderId()
	{
		return senderId;
	}

	public void setSenderId(int senderId)
	{
		this.senderId = senderId;
	}

	public String getTechType()
	{
		return techType;
	}

	public void setTechType(String techType)
	{
		this.techType = techType;
	}

	public boolean getPatrolCavalry()
	{
		return patrolCavalry;
	}

	public void setPatrolCavalry(boolean patrolCavalry)
	{
		this.patrolCavalry = patrolCavalry;
	}
}
