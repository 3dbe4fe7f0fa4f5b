package com.norlevio.prince.empires.world;

import com.norlevio.prince.empires.ai.Personality;
import com.norlevio.prince.empires.ai.settlement.GovernorData;
import com.norlevio.prince.empires.world.empire.LeaderData;
import com.norlevio.prince.empires.world.empire.RaceData;
import com.norlevio.prince.empires.world.empire.ReligionData;
import com.norlevio.prince.empires.world.empire.TechnologyData;
import com.norlevio.prince.empires.world.map.LocationData;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.military.SquadronData;
import com.norlevio.prince.empires.world.settlement.BuildingData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The static game catalogue, read from the plain rules file rules.txt beside this class (format
 * described at its top). Every map keeps the order of the file.
 */
public class Data
{
	private Map<String, RaceData> raceData = new LinkedHashMap<String, RaceData>();
	private Map<String, ReligionData> religions = new LinkedHashMap<String, ReligionData>();
	private Map<String, GovernorData> governors = new LinkedHashMap<String, GovernorData>();
	private Map<String, Personality> personalities = new LinkedHashMap<String, Personality>();
	private Map<Integer, LocationData> terrains = new LinkedHashMap<Integer, LocationData>();
	private Map<String, TechnologyData> technologies = new LinkedHashMap<String, TechnologyData>();
	private Map<String, CompanyData> companyData = new LinkedHashMap<String, CompanyData>();
	private Map<String, BuildingData> buildingData = new LinkedHashMap<String, BuildingData>();
	private Map<String, SquadronData> squadronData = new LinkedHashMap<String, SquadronData>();
	private Map<String, LeaderData> leaderData = new LinkedHashMap<String, LeaderData>();

	public Data()
	{
		// The relative resource name resolves against this class's package. Try-with-resources
		// closes the reader on every exit, including the exceptions thrown below.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(Data.class.getResourceAsStream("rules.txt"), StandardCharsets.UTF_8))){
			String line;
			while ((line = reader.readLine()) != null){
				line = line.trim();
				// A '#' counts as a comment marker only at the start of the trimmed line; later in
				// a line it stays part of the data.
				if (line.length() == 0 || line.startsWith("#")) continue;
				// String.split drops trailing empty fields, so every field up to a record's last
				// must hold a value; list fields use "-" for empty, e.g. "leader;Hero;-" gives
				// three fields.
				String[] f = line.split(";");
				for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
				// An unknown record kind throws IllegalArgumentException, which the IOException
				// handler does not catch, so one bad line stops construction.
				if (f[0].equals("race")) addRace(f);
				else if (f[0].equals("religion")) addReligion(f);
				else if (f[0].equals("governor")) addGovernor(f);
				else if (f[0].equals("personality")) addPersonality(f);
				else if (f[0].equals("terrain")) addTerrain(f);
				else if (f[0].equals("tech")) addTechnology(f);
				else if (f[0].equals("company")) addCompany(f);
				else if (f[0].equals("building")) addBuilding(f);
				else if (f[0].equals("squadron")) addSquadron(f);
				else if (f[0].equals("leader")) addLeader(f);
				else throw new IllegalArgumentException("Unknown rules record: " + line);
			}
		} catch (IOException e) {
			// The IOException is wrapped in an unchecked exception, so callers of the constructor
			// need no throws clause.
			throw new IllegalStateException("Cannot read rules.txt", e);
		}
	}

	private void addRace(String[] f)
	{
		RaceData race = new RaceData();
		// Field 1 is the name used as the map key; field 2 is the numeric race id that addCompany
		// copies into each company design.
		race.race = toInt(f[2]);
		race.preferredArea = toInt(f[3]);
		race.companySize = toInt(f[4]);
		race.offensiveBonus = toDouble(f[5]);
		race.defensiveBonus = toDouble(f[6]);
		race.rangedBonus = toDouble(f[7]);
		race.armourBonus = toDouble(f[8]);
		raceData.put(f[1], race);
	}

	private void addReligion(String[] f)
	{
		ReligionData religion = new ReligionData();
		religion.type = f[1];
		religion.offensiveBonus = toDouble(f[2]);
		religion.rangedBonus = toDouble(f[3]);
		religion.armourBonus = toDouble(f[4]);
		religions.put(religion.type, religion);
	}

	private void addGovernor(String[] f)
	{
		GovernorData governor = new GovernorData();
		governor.race = f[1];
		governor.name = f[2];
		governor.goodFoodSituation = toDouble(f[3]);
		governor.poorFoodSituation = toDouble(f[4]);
		governor.type10 = toInt(f[5]);
		governor.type20 = toInt(f[6]);
		governor.type30 = toInt(f[7]);
		governor.type50 = toInt(f[8]);
		governor.type80 = toInt(f[9]);
		// The civilian total sums four of the five weights and leaves out type30, which only
		// typeTotal includes: weights 1, 2, 3, 4, 5 give a civilian total of 1+2+4+5=12 and a
		// typeTotal of 15.
		governor.typeTotalCivilian = governor.type10 + governor.type20 + governor.type50 + governor.type80;
		governor.typeTotal = governor.typeTotalCivilian + governor.type30;
		governors.put(governor.race + "," + governor.name, governor);
	}

	private void addPersonality(String[] f)
	{
		// Fields 2 to 6 are read as doubles and 7 to 18 as ints, strictly by position, so a
		// personality record needs 19 fields.
		personalities.put(f[1], new Personality(f[1], toDouble(f[2]), toDouble(f[3]), toDouble(f[4]), toDouble(f[5]), toDouble(f[6]),
				toInt(f[7]), toInt(f[8]), toInt(f[9]), toInt(f[10]), toInt(f[11]), toInt(f[12]), toInt(f[13]), toInt(f[14]),
				toInt(f[15]), toInt(f[16]), toInt(f[17]), toInt(f[18])));
	}

	private void addTerrain(String[] f)
	{
		LocationData terrain = new LocationData();
		terrain.id = toInt(f[1]);
		terrain.type = f[2];
		// MovementMethods.getMoveCost reads this value and uses the plain step cost when it is
		// negative.
		terrain.movementCost = toInt(f[3]);
		terrain.food = toInt(f[4]);
		terrain.defensiveBonus = toDouble(f[5]);
		terrains.put(terrain.id, terrain);
	}

	private void addTechnology(String[] f)
	{
		TechnologyData tech = new TechnologyData();
		tech.code = f[1];
		tech.name = f[2];
		tech.category = f[3];
		tech.cost = toInt(f[4]);
		tech.race = toInt(f[5]);
		// The prerequisite technology codes are a comma list; "-" means no prerequisites.
		tech.techReqs = toList(f[6]);
		technologies.put(tech.code, tech);
	}

	/**
	 * The race name must be defined by an earlier race record; its id becomes the design's race.
	 */
	private void addCompany(String[] f)
	{
		CompanyData company = new CompanyData();
		// The map key is built from the race name, while the design stores the race's numeric id.
		company.race = raceData.get(f[1]).race;
		company.type = f[2];
		company.id = toInt(f[3]);
		company.offensive = toInt(f[4]);
		company.defensive = toInt(f[5]);
		company.ranged = toInt(f[6]);
		company.armour = toInt(f[7]);
		company.hitPoints = toInt(f[8]);
		company.attacks = toInt(f[9]);
		company.strength = toInt(f[10]);
		company.moveReg = toInt(f[11]);
		company.maxMove = toInt(f[12]);
		company.initiative = toInt(f[13]);
		company.sight = toInt(f[14]);
		company.zone = toInt(f[15]);
		company.wages = toInt(f[16]);
		company.buildTime = toInt(f[17]);
		company.buildCost = toInt(f[18]);
		company.abilities = toList(f[19]);
		// The description is split like every other field, so it cannot contain a semicolon; a
		// company record needs 21 fields.
		company.description = f[20];
		companyData.put(f[1] + "," + f[2], company);
	}

	private void addBuilding(String[] f)
	{
		BuildingData building = new BuildingData();
		building.id = toInt(f[1]);
		building.name = f[2];
		building.type = toInt(f[3]);
		building.race = toInt(f[4]);
		building.minSize = toInt(f[5]);
		building.limit = toInt(f[6]);
		// parseBoolean returns true only for "true" in any letter case; any other text means
		// false.
		building.reqCoast = Boolean.parseBoolean(f[7]);
		building.techReqs = toList(f[8]);
		building.abilities = new HashMap<String, Double>();
		// Each item must have the form "name=value", e.g. "food=1.5,gold=2" gives food 1.5 and
		// gold 2.0. An item without '=' throws, and a name cannot contain a comma.
		for (String ability : toList(f[9])){
			String[] pair = ability.split("=");
			building.abilities.put(pair[0].trim(), toDouble(pair[1]));
		}
		// Buildings are keyed by name, not by the numeric id read from field 1.
		buildingData.put(building.name, building);
	}

	private void addSquadron(String[] f)
	{
		SquadronData squadron = new SquadronData();
		squadron.type = f[1];
		squadron.combatValue = toInt(f[2]);
		squadron.rangedValue = toInt(f[3]);
		squadron.abilities = toList(f[4]);
		squadronData.put(squadron.type, squadron);
	}

	private void addLeader(String[] f)
	{
		LeaderData leader = new LeaderData();
		leader.type = f[1];
		leader.skills = toList(f[2]);
		leaderData.put(leader.type, leader);
	}

	private static int toInt(String value)
	{
		// A malformed number throws NumberFormatException. It is unchecked and passes through the
		// constructor's handler, stopping the load.
		return Integer.parseInt(value);
	}

	private static double toDouble(String value)
	{
		return Double.parseDouble(value);
	}

	/**
	 * Splits a comma list; "-" is the empty list.
	 */
	private static List<String> toList(String value)
	{
		List<String> list = new ArrayList<String>();
		// Items are trimmed after splitting, so "RB01, RB02" gives "RB01" and "RB02".
		if (!value.equals("-")){
			for (String item : value.split(",")){
				list.add(item.trim());
			}
		}
		return list;
	}

	/**
	 * Company designs keyed "Race,Name", e.g. "Human,Militia".
	 */
	public Map<String, CompanyData> getCompanyData()
	{
		return companyData;
	}

	/**
	 * Buildings keyed by name.
	 */
	public Map<String, BuildingData> getBuildingData()
	{
		return buildingData;
	}

	/**
	 * Races keyed by their name in WorldData.race.
	 */
	public Map<String, RaceData> getRaceData()
	{
		return raceData;
	}

	/**
	 * Governor templates keyed "race,name", e.g. "All," + religion type.
	 */
	public Map<String, GovernorData> getGovernors()
	{
		return governors;
	}

	/**
	 * Terrains keyed by terrain id.
	 */
	public Map<Integer, LocationData> getTerrains()
	{
		return terrains;
	}

	/**
	 * Technologies keyed by code, e.g. "RB01".
	 */
	public Map<String, TechnologyData> getTechnologies()
	{
		return technologies;
	}

	public Map<String, ReligionData> getReligions()
	{
		return religions;
	}

	public Map<String, Personality> getPersonalities()
	{
		return personalities;
	}

	public Map<String, SquadronData> getSquadronData()
	{
		return squadronData;
	}

	public Map<String, LeaderData> getLeaderData()
	{
		return leaderData;
	}
}
