package com.norlevio.prince.empires.ai;

import com.norlevio.prince.empires.ai.advisors.Diplomacy;
import com.norlevio.prince.empires.ai.advisors.Financial;
import com.norlevio.prince.empires.ai.advisors.Military;
import com.norlevio.prince.empires.ai.objective.Objective;
import com.norlevio.prince.empires.ai.scout.ScoutAI;
import com.norlevio.prince.empires.ai.settlement.SettlementAI;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of one AI-controlled empire. Advisors and governors append this turn's requests;
 * objectives persist across turns. All collections are live and never null.
 */
public class AI implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Empire empire;
	private Personality personality;
	private Financial financialAdvisor = new Financial();
	private Military militaryAdvisor = new Military();
	private ScoutAI scout = new ScoutAI();
	private List<SettlementAI> governors = new ArrayList<SettlementAI>();
	private List<Request> requests = new ArrayList<Request>();
	private List<Objective> objectives = new ArrayList<Objective>();
	private List<Task> tasks = new ArrayList<Task>();

	/**
	 * The armies raised for the standing-army request; they patrol and no army reserve takes them.
	 */
	private List<Army> standingArmies = new ArrayList<Army>();

	/**
	 * Keyed by map level; the maps of levels 0 and 1 are created by AIMethods.updateInfluenceMaps.
	 */
	private Map<Integer, Map<Sector, InfluenceNode>> influenceMaps = new HashMap<Integer, Map<Sector, InfluenceNode>>();

	/**
	 * The id the next objective gets. Task keeps -1 for "no objective", so ids start at 0.
	 */
	private int nextObjectiveId = 0;

	public AI(Empire empire, Personality personality)
	{
		this.empire = empire;
		this.personality = personality;
	}

	public Empire getEmpire()
	{
		return empire;
	}

	public Personality getPersonality()
	{
		return personality;
	}

	public Financial getFinancialAdvisor()
	{
		return financialAdvisor;
	}

	/**
	 * The empire's own Diplomacy, so that EmpireMethods and the AI read the same state.
	 */
	public Diplomacy getDiplomacyAdvisor()
	{
		return getEmpire().getDiplomacy();
	}

	public Military getMilitaryAdvisor()
	{
		return militaryAdvisor;
	}

	public ScoutAI getScout()
	{
		return scout;
	}

	public List<SettlementAI> getGovernors()
	{
		return governors;
	}

	public void setGovernors(List<SettlementAI> governors)
	{
		this.governors = governors;
	}

	public List<Request> getRequests()
	{
		return requests;
	}

	public List<Objective> getObjectives()
	{
		return objectives;
	}

	public List<Task> getTasks()
	{
		return tasks;
	}

	public List<Army> getStandingArmies()
	{
		return standingArmies;
	}

	public Map<Integer, Map<Sector, InfluenceNode>> getInfluenceMaps()
	{
		return influenceMaps;
	}

	/**
	 * Returns a fresh objective id, unique among this AI's objectives.
	 */
	public int getNewObjectiveId()
	{
		return nextObjectiveId++;
	}
}
