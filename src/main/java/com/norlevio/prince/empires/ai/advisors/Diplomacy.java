/*
 * Keeps one empire's diplomatic state as serializable data: three integer-keyed maps for
 * relations, status and timers, a focus enemy and a flag for peaceful expansion. Callers read and
 * change the state directly, since the getters return the stored maps themselves.
 */
package com.norlevio.prince.empires.ai.advisors;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class Diplomacy implements Serializable
{	
	private static final long serialVersionUID = 3080443307779558342L;
	
	public final static int DIPLOMATIC_STATUS_WAR = 0;
	public final static int DIPLOMATIC_STATUS_NEUTRAL = 1;
	public final static int DIPLOMATIC_STATUS_NAP = 2;
	public final static int DIPLOMATIC_STATUS_ALLIANCE = 3;
	
	/**
	 * Indexed by the DIPLOMATIC_STATUS_ codes, so status_names[DIPLOMATIC_STATUS_NAP], that is
	 * index 2, gives "NAP"; a new status needs a name at its own index.
	 */
	public final static String[] status_names = { "War", "Neutral", "NAP", "Alliance" };
	
	/**
	 * TreeMap iterates these keys in ascending order, and the setters store the given map itself
	 * rather than copying its entries.
	 */
	private Map<Integer, Integer> relations = new TreeMap<Integer, Integer>();
	private Map<Integer, Integer> diplomaticStatus = new TreeMap<Integer, Integer>();
	private Map<Integer, Integer> diplomaticTimer = new TreeMap<Integer, Integer>();
	
	/**
	 * Starts at -1 from AdvisorData.empireFocusEnemy.
	 */
	private int focusEnemy = AdvisorData.empireFocusEnemy;
	
	private boolean isPeacefulExpansionPossible = true;
	
	public Map<Integer, Integer> getRelations()
	{
		return this.relations;
	}
	
	public Map<Integer, Integer> getDiplomaticStatus()
	{
		return this.diplomaticStatus;
	}
	
	public Map<Integer, Integer> getDiplomaticTimer()
	{
		return this.diplomaticTimer;
	}

	public int getFocusEnemy() 
	{
		return focusEnemy;
	}

	public boolean isPeacefulExpansionPossible() 
	{
		return isPeacefulExpansionPossible;
	}

	public void setRelations(Map<Integer, Integer> relations) 
	{
		this.relations = relations;
	}

	public void setDiplomaticStatus(Map<Integer, Integer> diplomaticStatus) 
	{
		this.diplomaticStatus = diplomaticStatus;
	}

	public void setDiplomaticTimer(Map<Integer, Integer> diplomaticTimer) 
	{
		this.diplomaticTimer = diplomaticTimer;
	}

	public void setFocusEnemy(int focusEnemy) 
	{
		this.focusEnemy = focusEnemy;
	}

	public void setPeacefulExpansionPossible(boolean isPeacefulExpansionPossible) 
	{
		this.isPeacefulExpansionPossible = isPeacefulExpansionPossible;
	}
}
