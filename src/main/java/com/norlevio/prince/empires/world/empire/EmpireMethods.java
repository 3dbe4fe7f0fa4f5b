package com.norlevio.prince.empires.world.empire;

import com.norlevio.prince.empires.ai.advisors.Diplomacy;
import com.norlevio.prince.empires.process.report.FullCombatReport;
import com.norlevio.prince.empires.process.report.FullNavalCombatReport;
import com.norlevio.prince.empires.process.report.Report;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.military.Fleet;
import com.norlevio.prince.empires.world.military.Squadron;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.List;

public class EmpireMethods
{

	public static boolean hasArmyPresence(Empire empire, Sector sector, int level)
	{
		return !locationArmies(sector, level, empire).isEmpty();
	}

	/**
	 * All armies of the empire on the sector and level, in list order, including embarked armies
	 * and armies without strength left.
	 */
	public static List<Army> locationArmies(Sector sector, int level, Empire empire)
	{
		List<Army> armies = new ArrayList<Army>();
		for (Army army : empire.getArmies()){
			if (army.getLevel() == level && army.getSector().equals(sector)){
				armies.add(army);
			}
		}
		return armies;
	}

	public static boolean hasFleetPresence(Empire empire, Sector sector, int level)
	{
		return !locationFleets(sector, level, empire).isEmpty();
	}

	public static List<Fleet> locationFleets(Sector sector, int level, Empire empire)
	{
		List<Fleet> fleets = new ArrayList<Fleet>();
		for (Fleet fleet : empire.getFleets()){
			if (fleet.getLevel() == level && fleet.getSector().equals(sector)){
				fleets.add(fleet);
			}
		}
		return fleets;
	}

	/**
	 * True while the empire keeps an army with soldiers left or a fleet with ships left on the
	 * sector. Dead companies and sunk squadrons stay in their lists after combat, so they are
	 * ignored here.
	 */
	public static boolean hasMilitaryPresence(Empire empire, Sector sector, int level)
	{
		for (Army army : locationArmies(sector, level, empire)){
			for (Company company : army.getCompanies()){
				if (company.getStrength() > 0) return true;
			}
		}
		for (Fleet fleet : locationFleets(sector, level, empire)){
			for (Squadron squadron : fleet.getSquadrons()){
				if (squadron.getShips() > 0) return true;
			}
		}
		return false;
	}

	/**
	 * True when the empire has completed the technology. Unknown codes give false.
	 */
	public static boolean findTechnology(Empire empire, String code)
	{
		for (Technology technology : empire.getResearch().getTechnologies()){
			if (technology.getData().code.equals(code)){
				return technology.isResearched();
			}
		}
		return false;
	}

	/**
	 * Appends a short report to the process reports of the empire's current turn report. The same
	 * report may be shared by several empires.
	 */
	public static void addProcessReport(Empire empire, Report report)
	{
		empire.getReport().getProcessReport().add(report);
	}

	public static void addReportCombat(Empire empire, FullCombatReport report)
	{
		empire.getCombatReports().add(report);
	}

	public static void addReportNavalCombat(Empire empire, FullNavalCombatReport report)
	{
		empire.getNavalCombatReports().add(report);
	}

	/**
	 * Returns null when no empire in the list has this id.
	 */
	public static Empire getEmpire(List<Empire> empires, int id)
	{
		for (Empire empire : empires){
			if (empire.getId() == id){
				return empire;
			}
		}
		return null;
	}

	/**
	 * One above the highest settlement id of the empire, so the id is unused.
	 */
	public static int getNewSettlementId(Empire empire)
	{
		int id = 0;
		for (Settlement settlement : empire.getSettlements()){
			if (settlement.getId() > id) id = settlement.getId();
		}
		return id + 1;
	}

	public static void changeEmpireLoyalty(Empire empire, int delta)
	{
		empire.setLoyalty(empire.getLoyalty() + delta);
	}

	/**
	 * The empire itself and empires with a NAP or an alliance count as friends.
	 */
	public static boolean isFriend(Empire empire, int otherEmpireId)
	{
		if (otherEmpireId == empire.getId()){
			return true;
		}
		Integer status = empire.getDiplomacy().getDiplomaticStatus().get(otherEmpireId);
		return status != null && status >= Diplomacy.DIPLOMATIC_STATUS_NAP;
	}

	public static boolean isNAP(Empire empire, int nationId)
	{
		Integer status = empire.getDiplomacy().getDiplomaticStatus().get(nationId);
		return status != null && status == Diplomacy.DIPLOMATIC_STATUS_NAP;
	}

	/**
	 * The empire's settlement with this unique id, or null.
	 */
	public static Settlement getSettlement(Empire empire, int uniqueId)
	{
		for (Settlement settlement : empire.getSettlements()){
			if (settlement.getUniqueId() == uniqueId){
				return settlement;
			}
		}
		return null;
	}

	public static Army getArmy(Empire empire, int armyId)
	{
		for (Army army : empire.getArmies()){
			if (army.getId() == armyId){
				return army;
			}
		}
		return null;
	}

	public static int getTotalPopulation(Empire empire)
	{
		int population = 0;
		for (Settlement settlement : empire.getSettlements()){
			population += SettlementMethods.getTotalPopulation(settlement);
		}
		return population;
	}

	public static int getCompanyDataRace(CompanyData data)
	{
		return data.race;
	}

	/**
	 * Technologies not yet researched whose race fits and whose required technologies are all
	 * known, leaving out the ones in the primary and secondary slots. A technology already in the
	 * research list is returned as that same instance.
	 */
	public static List<Technology> getResearchableTechs(Data data, Empire empire)
	{
		EmpireResearch research = empire.getResearch();
		List<Technology> researchable = new ArrayList<Technology>();
		TechTest:
		for (TechnologyData techData : data.getTechnologies().values()){
			if ((techData.race != 0 && techData.race != empire.getRace().race) || findTechnology(empire, techData.code)){
				continue;
			}
			for (String req : techData.techReqs){
				if (!findTechnology(empire, req)){
					continue TechTest;
				}
			}
			Technology technology = null;
			for (Technology known : research.getTechnologies()){
				if (known.getData().code.equals(techData.code)){
					technology = known;
				}
			}
			if (technology == null){
				technology = new Technology(techData);
			}
			if (technology != research.getPrimary() && technology != research.getSecondary()){
				researchable.add(technology);
			}
		}
		return researchable;
	}
}
