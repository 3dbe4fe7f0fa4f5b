package com.norlevio.prince.empires.process;

import com.norlevio.prince.empires.ai.settlement.SettlementAIMethods;
import com.norlevio.prince.empires.process.report.ReportAutoDemolish;
import com.norlevio.prince.empires.process.report.ReportCorruption;
import com.norlevio.prince.empires.process.report.ReportUpdateSettlement;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.empire.EmpireResearch;
import com.norlevio.prince.empires.world.empire.Technology;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.memory.MemoryMethods;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.settlement.Building;
import com.norlevio.prince.empires.world.settlement.BuildingData;
import com.norlevio.prince.empires.world.settlement.Population;
import com.norlevio.prince.empires.world.settlement.ProductionItem;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementData;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;
import com.norlevio.prince.empires.world.settlement.TerrainProject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The empire's economy at the end of a turn (called by TurnProcessor.processTurn for each active
 * empire). Settlements with people feed, grow or starve, change loyalty and corruption,
 * and pay taxes and research. The empire pays wages and building upkeep and advances its research.
 * The head of each building queue, company queue and the terrain project then get gold from the
 * treasury, up to the settlement's production per turn, until their cost is paid. Last, buildings
 * over a limit, or one per settlement while the treasury is in debt, are demolished. Everything
 * goes into the empire's fresh TurnReport.
 * Building queue items are BuildingData names or "Festival"; company queue items are company
 * design types (CompanyData.type) known to the empire.
 */
public class SettlementProcess {

	/**
	 * Food one inhabitant eats per turn. Food per pop below this starves the unfed.
	 */
	private static final double FOOD_EATEN = 0.5;

	/**
	 * Growth per mille at a surplus of 100% or more; "PopulationGrowth" adds its value per mille.
	 */
	private static final int GROWTH_PER_MILLE = 10;

	/**
	 * One in this many of the unfed dies each turn.
	 */
	private static final int STARVATION_DIVISOR = 10;
	private static final int STARVATION_LOYALTY = 5;

	/**
	 * Taxes, research points and production gold per turn are the population divided by these,
	 * raised by the "Taxes" and "Research" percentages of the buildings.
	 */
	private static final int TAX_DIVISOR = 20;
	private static final int RESEARCH_DIVISOR = 100;
	private static final int PRODUCTION_DIVISOR = 20;

	/**
	 * Gold cost and upkeep per turn of a building, per building level (BuildingData.id % 10, at
	 * least 1).
	 */
	private static final int BUILDING_COST = 400;
	private static final int BUILDING_UPKEEP = 5;

	private static final int FESTIVAL_COST = 200;
	private static final int FESTIVAL_LOYALTY = 10;

	/**
	 * Gold cost of growing forest (terrain project 4).
	 */
	private static final int FOREST_COST = 300;

	/**
	 * Corruption level (percent) of a settlement: 2 per sector from the capital, a level change
	 * counting 5 sectors and no capital 10, plus the "Corruption" values of its buildings.
	 */
	private static final int CORRUPTION_PER_RANGE = 2;
	private static final int OTHER_LEVEL_RANGE = 5;
	private static final int NO_CAPITAL_RANGE = 10;

	/**
	 * Empire corruption: 2% of taxes and research for each settlement beyond 4, outposts not
	 * counted, at most 50%.
	 */
	private static final int FREE_SETTLEMENTS = 4;
	private static final int CORRUPTION_PER_SETTLEMENT = 2;

	/**
	 * Terrain id of grown forest in the rules data.
	 */
	private static final int FOREST = 30;

	public static void processEmpire(World world, Data data, Empire empire)
	{
		Settlement capital = null;
		for (Settlement settlement : empire.getSettlements()){
			if (capital == null && settlement.getTypeInt() == 4){
				capital = settlement;
			}
		}

		// Settlements without people (watchtowers) have no economy and get no report.
		List<Settlement> settlements = new ArrayList<Settlement>();
		List<ReportUpdateSettlement> updates = new ArrayList<ReportUpdateSettlement>();
		int taxes = 0;
		int research = 0;
		int counted = 0;
		Settlement centre = capital;
		for (Settlement settlement : empire.getSettlements()){
			if (!SettlementMethods.isOutpost(settlement)){
				counted++;
				centre = centre == null ? settlement : centre;
			}
			int population = SettlementMethods.getTotalPopulation(settlement);
			if (population <= 0){
				continue;
			}
			ReportUpdateSettlement update = new ReportUpdateSettlement(settlement.getId(), settlement.getUniqueId());
			empire.getReport().getUpdateSettlementReport().add(update);
			settlements.add(settlement);
			updates.add(update);

			int corruption = getCorruptionLevel(settlement, capital);
			settlement.getCorruption().setCorruptionLevel(corruption);

			int food = getFood(world, settlement);
			settlement.getLog().setFoodPerPop((double) food / population);
			int fed = (int) (food / FOOD_EATEN);
			int loyalty = SettlementMethods.getWeeklyLoyaltyBonus(settlement);
			if (fed < population){
				int lost = (population - fed + STARVATION_DIVISOR - 1) / STARVATION_DIVISOR;
				changePopulation(settlement, -lost);
				update.setStarvation(lost);
				loyalty -= STARVATION_LOYALTY;
			} else {
				double surplus = Math.min((double) (fed - population) / population, 1.0);
				int perMille = (int) (GROWTH_PER_MILLE * surplus + getAbility(settlement, "PopulationGrowth"));
				changePopulation(settlement, (int) ((long) population * perMille / 1000));
			}
			changeLoyalty(settlement, loyalty);

			int tax = getTaxes(settlement);
			int lost = tax * corruption / 100;
			addCorruptionReport(empire, settlement, 13, lost);
			taxes += tax - lost;
			research += getResearch(settlement);
		}

		// Empire corruption, then gold and research
		int percent = Math.min(Math.max(counted - FREE_SETTLEMENTS, 0) * CORRUPTION_PER_SETTLEMENT, 50);
		int goldLost = taxes * percent / 100;
		int researchLost = research * percent / 100;
		if (goldLost > 0){
			EmpireMethods.addProcessReport(empire, new ReportCorruption("ReportCorruption", -1, 1, goldLost, centre.getLevel(), centre.getSector()));
		}
		if (researchLost > 0){
			EmpireMethods.addProcessReport(empire, new ReportCorruption("ReportCorruption", -1, 2, researchLost, centre.getLevel(), centre.getSector()));
		}
		empire.setGold(empire.getGold() + taxes - goldLost - getMilitaryWages(empire) - getBuildingUpkeep(empire));
		advanceResearch(empire, research - researchLost);

		for (int i = 0; i < settlements.size(); i++){
			processProduction(world, data, empire, settlements.get(i), updates.get(i));
		}

		// Auto-demolish: limits first, then one building per settlement while in debt
		for (Settlement settlement : empire.getSettlements()){
			for (Building building : new ArrayList<Building>(settlement.getBuildings())){
				BuildingData buildingData = building.getData();
				int excess = buildingData.limit == 1 || buildingData.limit == 2 ? building.getNumber() - 1 : 0;
				if (buildingData.limit == 2 && isBuiltBefore(empire, settlement, buildingData)){
					excess = building.getNumber();
				}
				demolish(empire, settlement, building, excess, 1);
			}
			while (SettlementMethods.getNumberBuildings(settlement) > SettlementMethods.getMaxBuildings(settlement)){
				demolish(empire, settlement, getDemolishCandidate(settlement, false), 1, 1);
			}
			if (empire.getGold() < 0){
				demolish(empire, settlement, getDemolishCandidate(settlement, true), 1, 0);
			}
		}
	}

	/**
	 * The building queue, the company queue and the terrain project of one settlement. Corruption
	 * takes its share of the production gold of each queue that has work (reports 12 and 11).
	 */
	private static void processProduction(World world, Data data, Empire empire, Settlement settlement, ReportUpdateSettlement update)
	{
		int production = SettlementMethods.getTotalPopulation(settlement) / PRODUCTION_DIVISOR;
		int lost = production * settlement.getCorruption().getCorruptionLevel() / 100;
		production -= lost;

		if (settlement.hasBuildingQueue()){
			addCorruptionReport(empire, settlement, 12, lost);
			ProductionItem item = settlement.getBuildingQueue().get(0);
			BuildingData buildingData = data.getBuildingData().get(item.getType());
			boolean festival = item.getType().equals("Festival");
			if (!festival && buildingData == null){
				settlement.getBuildingQueue().remove(0);
			} else if (festival || SettlementMethods.getNumberBuildings(settlement) < SettlementMethods.getMaxBuildings(settlement)){
				// A building waits while the settlement is full.
				int cost = festival ? FESTIVAL_COST : BUILDING_COST * getBuildingLevel(buildingData);
				item.setProgress(spend(empire, item.getProgress(), cost, production));
				if (item.getProgress() >= cost){
					settlement.getBuildingQueue().remove(0);
					if (festival){
						changeLoyalty(settlement, FESTIVAL_LOYALTY);
					} else {
						addBuilding(settlement, buildingData);
						update.setBuildingType(buildingData.name);
					}
				}
			}
		}

		if (settlement.hasCompanyQueue()){
			addCorruptionReport(empire, settlement, 11, lost);
			ProductionItem item = settlement.getCompanyQueue().get(0);
			CompanyData design = null;
			for (CompanyData test : empire.getMemory().getCompanyData()){
				if (design == null && test.type.equals(item.getType())){
					design = test;
				}
			}
			if (design == null){
				settlement.getCompanyQueue().remove(0);
			} else if (SettlementMethods.getTotalPopulation(settlement) > design.strength){
				// The soldiers come from the population, and a company takes at least its build time.
				int perTurn = Math.min(production, (design.buildCost + design.buildTime - 1) / Math.max(design.buildTime, 1));
				item.setProgress(spend(empire, item.getProgress(), design.buildCost, perTurn));
				if (item.getProgress() >= design.buildCost){
					settlement.getCompanyQueue().remove(0);
					changePopulation(settlement, -design.strength);
					update.setCompany(design.type, addCompany(world, empire, settlement, design).getId());
				}
			}
		}

		if (settlement.getAutoImprove() && !settlement.hasTerrainProject()){
			startImprovement(world, empire, settlement);
		}
		TerrainProject project = settlement.getTerrainProject();
		if (project != null){
			Location location = world.getMaps().get(settlement.getLevel()).get(project.getSector());
			int cost = getTerrainCost(world, empire, settlement, project, location);
			if (cost < 0){
				// The sector can no longer take this project.
				settlement.setTerrainProject(null);
			} else {
				project.setProgress(spend(empire, project.getProgress(), cost, production));
				if (project.getProgress() >= cost){
					if (project.getType() == 1){
						location.setFarmLevel(location.getFarmLevel() + 1);
					} else {
						location.setData(data.getTerrains().get(FOREST));
						location.setFarmLevel(0);
					}
					Map<Sector, MemoryLocation> memory = empire.getMemory().getMemoryMaps().get(settlement.getLevel());
					memory.put(project.getSector(), MemoryMethods.convertLocation(world, project.getSector(), settlement.getLevel()));
					settlement.setTerrainProject(null);
					update.setTerrainCompleted(true);
					if (settlement.getAutoImprove()){
						startImprovement(world, empire, settlement);
					}
				}
			}
		}
	}

	/**
	 * Pays up to perTurn gold of what is left of the cost, never more than the treasury holds.
	 * Returns the new progress.
	 */
	private static int spend(Empire empire, int progress, int cost, int perTurn)
	{
		int gold = Math.max(Math.min(Math.min(perTurn, cost - progress), empire.getGold()), 0);
		empire.setGold(empire.getGold() - gold);
		return progress + gold;
	}

	/**
	 * The cost of a terrain project on its sector: 1 improves the farm level where
	 * SettlementAIMethods.improveTerrainPossible allows it, 4 grows forest on Plains or Open Cave.
	 * -1 when the sector does not allow it.
	 */
	private static int getTerrainCost(World world, Empire empire, Settlement settlement, TerrainProject project, Location location)
	{
		if (location == null){
			return -1;
		} else if (project.getType() == 1){
			return SettlementAIMethods.improveTerrainPossible(world, empire, settlement, project.getSector());
		} else if (project.getType() == 4 && (location.getData().type.equals("Plains") || location.getData().type.equals("Open Cave"))){
			return FOREST_COST;
		}
		return -1;
	}

	/**
	 * Auto-improve: the next improvement goes to the least improved sector the settlement may
	 * improve (SettlementAIMethods.improveTerrainPossible), the nearest one on a tie.
	 */
	public static void startImprovement(World world, Empire empire, Settlement settlement)
	{
		Map<Sector, Location> map = world.getMaps().get(settlement.getLevel());
		int sight = SettlementData.sight[settlement.getTypeInt()];
		Sector best = null;
		int bestScore = 0;
		for (int x = settlement.getSector().getX() - sight; x <= settlement.getSector().getX() + sight; x++){
			for (int y = settlement.getSector().getY() - sight; y <= settlement.getSector().getY() + sight; y++){
				Sector sector = new Sector(x, y);
				if (SettlementAIMethods.improveTerrainPossible(world, empire, settlement, sector) > 0){
					int score = map.get(sector).getFarmLevel() * 100 + MapMethods.calculateRange(settlement.getSector(), sector);
					if (best == null || score < bestScore){
						best = sector;
						bestScore = score;
					}
				}
			}
		}
		if (best != null){
			settlement.setTerrainProject(new TerrainProject(1, best));
		}
	}

	/**
	 * The food of the sectors in the settlement's sight that hold no other settlement, each farm
	 * level adding 10%, plus the "FoodStorage" of its buildings.
	 */
	public static int getFood(World world, Settlement settlement)
	{
		Map<Sector, Location> map = world.getMaps().get(settlement.getLevel());
		int sight = SettlementData.sight[settlement.getTypeInt()];
		int food = 0;
		for (int x = settlement.getSector().getX() - sight; x <= settlement.getSector().getX() + sight; x++){
			for (int y = settlement.getSector().getY() - sight; y <= settlement.getSector().getY() + sight; y++){
				Location location = map.get(new Sector(x, y));
				if (location != null && (!location.hasSettlement() || location.getSettlement() == settlement)){
					food += location.getData().food * (10 + location.getFarmLevel()) / 10;
				}
			}
		}
		return food + (int) getAbility(settlement, "FoodStorage");
	}

	public static int getCorruptionLevel(Settlement settlement, Settlement capital)
	{
		int range = NO_CAPITAL_RANGE;
		if (capital != null){
			range = MapMethods.calculateRange(capital.getSector(), settlement.getSector()) + (capital.getLevel() == settlement.getLevel() ? 0 : OTHER_LEVEL_RANGE);
		}
		return Math.min(Math.max(range * CORRUPTION_PER_RANGE + (int) getAbility(settlement, "Corruption"), 0), 100);
	}

	/**
	 * Gold per turn before corruption.
	 */
	public static int getTaxes(Settlement settlement)
	{
		return (int) (SettlementMethods.getTotalPopulation(settlement) / TAX_DIVISOR * (100 + getAbility(settlement, "Taxes")) / 100);
	}

	public static int getResearch(Settlement settlement)
	{
		return (int) (SettlementMethods.getTotalPopulation(settlement) / RESEARCH_DIVISOR * (100 + getAbility(settlement, "Research")) / 100);
	}

	/**
	 * The wages of every company with soldiers left.
	 */
	public static int getMilitaryWages(Empire empire)
	{
		int wages = 0;
		for (Army army : empire.getArmies()){
			for (Company company : army.getCompanies()){
				if (company.getStrength() > 0){
					wages += company.getData().wages;
				}
			}
		}
		return wages;
	}

	public static int getBuildingUpkeep(Empire empire)
	{
		int upkeep = 0;
		for (Settlement settlement : empire.getSettlements()){
			for (Building building : settlement.getBuildings()){
				upkeep += BUILDING_UPKEEP * getBuildingLevel(building.getData()) * building.getNumber();
			}
		}
		return upkeep;
	}

	private static int getBuildingLevel(BuildingData buildingData)
	{
		return Math.max(buildingData.id % 10, 1);
	}

	/**
	 * The sum of an ability's value times the number of each building that has it.
	 */
	private static double getAbility(Settlement settlement, String ability)
	{
		double value = 0;
		for (Building building : settlement.getBuildings()){
			Double test = building.getData().abilities.get(ability);
			if (test != null){
				value += test * building.getNumber();
			}
		}
		return value;
	}

	/**
	 * Spreads a population change over the groups by their size; the last group takes the rest.
	 */
	private static void changePopulation(Settlement settlement, int change)
	{
		int population = SettlementMethods.getTotalPopulation(settlement);
		int left = change;
		List<Population> groups = settlement.getPopulations();
		for (int i = 0; i < groups.size() && population > 0; i++){
			Population group = groups.get(i);
			int share = i == groups.size() - 1 ? left : (int) ((long) change * group.getPopulation() / population);
			group.setPopulation(Math.max(group.getPopulation() + share, 0));
			left -= share;
		}
	}

	/**
	 * Every group's loyalty changes, kept between 1 and the settlement's maximum loyalty.
	 */
	private static void changeLoyalty(Settlement settlement, int change)
	{
		int max = Math.max(SettlementMethods.getMaxLoyalty(settlement), 1);
		for (Population group : settlement.getPopulations()){
			group.setLoyalty(Math.max(Math.min(group.getLoyalty() + change, max), 1));
		}
	}

	private static void addCorruptionReport(Empire empire, Settlement settlement, int type, int value)
	{
		if (value > 0){
			EmpireMethods.addProcessReport(empire, new ReportCorruption("ReportCorruption", settlement.getUniqueId(), type, value, settlement.getLevel(), settlement.getSector()));
		}
	}

	/**
	 * A building joins the stack of the same name. A per-settlement building (limit 1) replaces
	 * the lower levels of its line (id / 10).
	 */
	private static void addBuilding(Settlement settlement, BuildingData buildingData)
	{
		List<Building> buildings = settlement.getBuildings();
		for (int i = buildings.size() - 1; i >= 0; i--){
			BuildingData test = buildings.get(i).getData();
			if (test.name.equals(buildingData.name)){
				buildings.set(i, new Building(buildingData, buildings.get(i).getNumber() + 1));
				return;
			} else if (buildingData.limit == 1 && test.id / 10 == buildingData.id / 10 && test.id % 10 < buildingData.id % 10){
				buildings.remove(i);
			}
		}
		buildings.add(new Building(buildingData, 1));
	}

	/**
	 * A new full-strength company joins the settlement's garrison, else another army on the
	 * settlement's sector that is not embarked, else a new army of its own.
	 */
	private static Army addCompany(World world, Empire empire, Settlement settlement, CompanyData design)
	{
		Army army = null;
		int armyId = 0;
		int companyId = 0;
		for (Army test : empire.getArmies()){
			armyId = Math.max(armyId, test.getId());
			for (Company company : test.getCompanies()){
				companyId = Math.max(companyId, company.getId());
			}
			if (test.getLevel() == settlement.getLevel() && test.getSector().equals(settlement.getSector()) && !test.getEmbarked()
					&& (army == null || (test.getGarrison() && !army.getGarrison()))){
				army = test;
			}
		}
		if (army == null){
			army = new Army(armyId + 1, empire.getId(), design.type, settlement.getSector(), settlement.getLevel(), 0, "", world.getTurn(), true);
			empire.getArmies().add(army);
			List<Integer> nations = world.getMaps().get(settlement.getLevel()).get(settlement.getSector()).getPresentNations();
			if (!nations.contains(empire.getId())){
				nations.add(empire.getId());
			}
		}
		army.getCompanies().add(new Company(companyId + 1, design.type, design, design.strength, 0, 0, true));
		return army;
	}

	/**
	 * The primary technology gets two thirds of the points and the secondary a third; a slot alone
	 * gets them all. A technology that reaches its cost is known, reported and leaves its slot.
	 */
	private static void advanceResearch(Empire empire, int points)
	{
		EmpireResearch research = empire.getResearch();
		int secondaryPoints = research.getPrimary() == null ? points : research.getSecondary() == null ? 0 : points / 3;
		if (research.getPrimary() != null && isCompleted(empire, research.getPrimary(), points - secondaryPoints)){
			research.setPrimary(null);
		}
		if (research.getSecondary() != null && isCompleted(empire, research.getSecondary(), secondaryPoints)){
			research.setSecondary(null);
		}
	}

	private static boolean isCompleted(Empire empire, Technology technology, int points)
	{
		if (technology.isResearched()){
			return true;
		}
		technology.setProgress(technology.getProgress() + points);
		if (!technology.isResearched()){
			return false;
		}
		if (!empire.getResearch().getTechnologies().contains(technology)){
			empire.getResearch().getTechnologies().add(technology);
		}
		empire.getReport().getEmpireUpdate().getCompletedTechs().add(technology.getData().code);
		return true;
	}

	/**
	 * True when a settlement before this one in the empire's list has the building.
	 */
	private static boolean isBuiltBefore(Empire empire, Settlement settlement, BuildingData buildingData)
	{
		for (Settlement test : empire.getSettlements()){
			if (test == settlement){
				return false;
			}
			for (Building building : test.getBuildings()){
				if (building.getData().name.equals(buildingData.name)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The building to demolish: the last one of the lowest level, or for the economy the last one
	 * of the highest level, which costs the most upkeep. Buildings the AI never builds (limit 0,
	 * such as the palace) go only when a limit leaves nothing else, and never for the economy.
	 */
	private static Building getDemolishCandidate(Settlement settlement, boolean economy)
	{
		Building candidate = null;
		for (Building building : settlement.getBuildings()){
			int level = getBuildingLevel(building.getData());
			if (economy && building.getData().limit == 0){
				continue;
			} else if (candidate == null || (candidate.getData().limit == 0) != (building.getData().limit == 0)){
				candidate = candidate == null || candidate.getData().limit == 0 ? building : candidate;
			} else if (economy ? level >= getBuildingLevel(candidate.getData()) : level <= getBuildingLevel(candidate.getData())){
				candidate = building;
			}
		}
		return candidate;
	}

	private static void demolish(Empire empire, Settlement settlement, Building building, int number, int reason)
	{
		if (building == null || number <= 0){
			return;
		}
		for (int i = 0; i < number; i++){
			building.decreaseNumber();
		}
		if (building.getNumber() <= 0){
			settlement.getBuildings().remove(building);
		}
		EmpireMethods.addProcessReport(empire, new ReportAutoDemolish("ReportAutoDemolish", building.getData().name, settlement.getUniqueId(), number, reason));
	}
}
