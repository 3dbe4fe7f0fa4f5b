package com.norlevio.prince.empires.world.military;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A company design, either from the rules data (key "Race,Name") or made by
 * CreateCompanyData. Id -1 marks militia; designs made later get higher ids. race is the race id
 * whose bonuses apply (EmpireMethods.getCompanyDataRace).
 */
public class CompanyData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int id;
	public int race;
	public String type;
	public List<String> abilities = new ArrayList<String>();
	public int offensive;
	public int defensive;
	public int ranged;
	public int armour;
	public int hitPoints;
	public int attacks;
	public int strength;
	public int moveReg;
	public int maxMove;
	public int initiative;
	public int sight;
	public int zone;
	public int wages;
	public int buildTime;
	public int buildCost;
	public String description;
}
