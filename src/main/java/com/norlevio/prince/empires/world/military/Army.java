package com.norlevio.prince.empires.world.military;

import com.norlevio.prince.empires.world.empire.Leader;
import com.norlevio.prince.empires.world.empire.Project;
import com.norlevio.prince.empires.world.map.Sector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A land army of companies on one sector of one level. Its move points are those left this turn;
 * the maximum and the regeneration come from its companies (ArmyMethods).
 */
public class Army implements Serializable {

	private static final long serialVersionUID = -3202478617439402518L;

	private int id;
	private int empireId;
	private String name;
	private Sector sector;
	private int level;
	private int movePoints;
	// Direction digits 1-8, "" for no path and "0" to wait for 20 move points.
	private String moveSequence;
	private int turn;
	// Set for an army raised this turn.
	private boolean newArmy;
	private List<Company> companies = new ArrayList<Company>();
	private List<Leader> leaders = new ArrayList<Leader>();
	private boolean garrison;
	private boolean embarked;
	// Fought a battle this turn.
	private boolean combat;
	private Project project;

	/**
	 * @param level the map level (0 Netherworld, 1 Surface).
	 * @param turn the turn the army was created.
	 */
	public Army(int id, int empireId, String name, Sector sector, int level, int movePoints, String moveSequence, int turn, boolean newArmy)
	{
		this.id = id;
		this.empireId = empireId;
		this.name = name;
		this.sector = sector;
		this.level = level;
		this.movePoints = movePoints;
		this.moveSequence = moveSequence == null ? "" : moveSequence;
		this.turn = turn;
		this.newArmy = newArmy;
	}

	public int getId() 
	{
		return id;
	}

	public int getEmpireId() 
	{
		return empireId;
	}

	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public Sector getSector() 
	{
		return sector;
	}

	public void setSector(Sector sector) 
	{
		this.sector = sector;
	}

	public int getLevel() 
	{
		return level;
	}

	public void setLevel(int level) 
	{
		this.level = level;
	}

	public List<Company> getCompanies() 
	{
		return companies;
	}

	public void setCompanies(List<Company> companies) 
	{
		this.companies = companies;
	}

	public int getMovePoints() 
	{
		return movePoints;
	}

	public void setMovePoints(int movePoints) 
	{
		this.movePoints = movePoints;
	}

	public String getMoveSequence() 
	{
		return moveSequence;
	}

	public void setMoveSequence(String moveSequence) 
	{
		this.moveSequence = moveSequence;
	}

	public boolean getGarrison() 
	{
		return garrison;
	}

	public void setGarrison(boolean garrison) 
	{
		this.garrison = garrison;
	}

	public boolean hasProject() 
	{
		return project != null;
	}

	public Project getProject() 
	{
		return project;
	}

	/**
	 * null clears the project.
	 */
	public void setProject(Project project) 
	{
		this.project = project;
	}

	/**
	 * The sight radius in sectors (a square half-width): the best sight of the companies.
	 */
	public int getSight() 
	{
		int sight = 0;
		for (Company company : companies){
			if (company.getData() != null && company.getData().sight > sight){
				sight = company.getData().sight;
			}
		}
		return sight;
	}

	public boolean getEmbarked() 
	{
		return embarked;
	}

	public void setEmbarked(boolean embarked) 
	{
		this.embarked = embarked;
	}

	public boolean getCombat() 
	{
		return combat;
	}

	public void setCombat(boolean combat) 
	{
		this.combat = combat;
	}

	public boolean hasLeaders() 
	{
		return !leaders.isEmpty();
	}

	public List<Leader> getLeaders() 
	{
		return leaders;
	}
}
