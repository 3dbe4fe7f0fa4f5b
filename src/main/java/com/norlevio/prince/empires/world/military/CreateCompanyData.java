package com.norlevio.prince.empires.world.military;

import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static factory for new company designs made from grades.
 */
public class CreateCompanyData {

	private static final List<String> grades = Arrays.asList("None", "Poor", "Medium", "High");

	/**
	 * Created designs get ids from here on; the static designs of the rules file stay below it.
	 */
	private static final int firstDesignId = 101;

	/**
	 * A new design with a fresh id above every design id in use. The four grades ("None", "Poor",
	 * "Medium", "High") give the offensive, defensive, ranged and armour values 0, 2, 4 and 6, and
	 * wages grow with them. "Cavalry" designs have more hit points and movement than "Footmen",
	 * and scouts see farther. "Ranged combat" designs strike once per round, close combat designs
	 * with High offensive twice. The soldier count is the empire race's company size. The caller
	 * names the design and records it.
	 * @param race the race id the design is built for (may differ from the empire's).
	 */
	public static CompanyData createCompanyData(World world, Empire empire, int race, String name, String unitType, String offensiveGrade, String defensiveGrade,
			String rangedGrade, String armourGrade, String combatType, List<String> abilities, String description)
	{
		boolean cavalry = unitType.equals("Cavalry");
		CompanyData data = new CompanyData();
		data.id = getNewCompanyDataId(world);
		data.race = race;
		data.type = name;
		data.abilities = new ArrayList<String>(abilities);
		data.offensive = grades.indexOf(offensiveGrade) * 2;
		data.defensive = grades.indexOf(defensiveGrade) * 2;
		data.ranged = grades.indexOf(rangedGrade) * 2;
		data.armour = grades.indexOf(armourGrade) * 2;
		data.hitPoints = cavalry ? 15 : 10;
		data.strength = empire.getRace().companySize;
		data.attacks = !combatType.equals("Ranged combat") && offensiveGrade.equals("High") ? 2 : 1;
		data.moveReg = cavalry ? 40 : 20;
		data.maxMove = cavalry ? 80 : 40;
		data.initiative = cavalry ? 3 : 2;
		data.sight = abilities.contains("Scout") ? 3 : 1;
		data.zone = abilities.contains("Scout") ? 1 : 0;
		data.wages = 2 + (data.offensive + data.defensive + data.ranged + data.armour) / 4 + (cavalry ? 2 : 0);
		data.buildTime = cavalry ? 3 : 2;
		data.buildCost = data.wages * 25;
		data.description = description;
		return data;
	}

	/**
	 * One above the highest design id known to any empire or used by any army, and at least
	 * firstDesignId, so ids grow with every new design.
	 */
	private static int getNewCompanyDataId(World world)
	{
		int id = firstDesignId - 1;
		for (Empire empire : world.getEmpires()){
			for (CompanyData data : empire.getMemory().getCompanyData()){
				id = Math.max(id, data.id);
			}
			for (Army army : empire.getArmies()){
				for (Company company : army.getCompanies()){
					id = Math.max(id, company.getData().id);
				}
			}
		}
		return id + 1;
	}
}
