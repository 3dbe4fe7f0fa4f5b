/*
 * Turns an empire's game state into AI decisions: army strength estimates, attack-or-withdraw
 * checks, governor upkeep, influence maps and research choices. Strength runs bottom-up: company
 * data stats are scaled by race bonuses, then by each company's own strength, then summed into
 * army and army-list totals, which the comparisons and the influence map use. Governors and
 * influence maps are kept on the AI object and rebuilt or refreshed on each call, against the
 * empire's settlements and memory maps and the empire report's current turn. Research picks a
 * technology category by weighted random draw and then a technology within it, primary before
 * secondary.
 */
package com.norlevio.prince.empires.ai;

import com.norlevio.prince.empires.ai.settlement.SettlementAI;
import com.norlevio.prince.empires.process.io.LogWriter;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.WorldData;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.empire.EmpireResearch;
import com.norlevio.prince.empires.world.empire.Technology;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementData;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;
import com.norlevio.prince.rising.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own; every member is static and works on the AI, world and data objects
 * passed in.
 */
public class AIMethods
{

	/**
	 * Adds the strength of each army, so an empty list gives 0.
	 */
	public static int calculateArmiesStrength(List<Army> armies, Data data)
	{
		int armiesStrength = 0;
		for (Army army : armies){
			armiesStrength += calculateArmyStrength(army, data);
		}
		return armiesStrength;
	}

	/**
	 * Adds the strength of each company, so an army with no companies counts as 0.
	 */
	public static int calculateArmyStrength(Army army, Data data)
	{
		int armyStrength = 0;
		for (Company company: army.getCompanies()){
			armyStrength += calculateCompanyStrength(company, data);
		}
		return armyStrength;
	}

	/**
	 * The race found for the company data chooses which bonus set scales the four combat stats;
	 * hit points multiply the scaled sum and 60 divides it. With zero bonuses, 10 hit points and
	 * offensive 3, defensive 2, ranged 0, armour 1 give 10 * 6 / 60 = 1.0.
	 */
	public static double calculateCompanyDataStrength(CompanyData companyData, Data data)
	{
		String race = WorldData.race[EmpireMethods.getCompanyDataRace(companyData)];
		return companyData.hitPoints * ((companyData.offensive * (1 + data.getRaceData().get(race).offensiveBonus) + companyData.defensive * (1 + data.getRaceData().get(race).defensiveBonus) + companyData.ranged * (1 + data.getRaceData().get(race).rangedBonus) + companyData.armour * (1 + data.getRaceData().get(race).armourBonus))) / 60;
	}

	/**
	 * Multiplies the company's current strength by its data strength and truncates to int, so a
	 * strength of 80 with data strength 1.5 yields 120, and any product below 1 counts as 0.
	 */
	public static int calculateCompanyStrength(Company company, Data data)
	{
		double companyStrength = 0;
		double companyDataStrength = 0;
		companyStrength = company.getStrength();
		companyDataStrength = calculateCompanyDataStrength(company.getData(), data);
		return (int)(companyStrength * companyDataStrength);
	}

	/**
	 * Returns the strength of the first governed settlement on this sector and level that has a
	 * garrison; 0 when none matches.
	 */
	public static int calculateGarrisonStrength(Data data, AI ai, Sector sector, int level)
	{
		for (SettlementAI settlementAI : ai.getGovernors()){
			if (settlementAI.getSettlement().getSector().equals(sector) && settlementAI.getSettlement().getLevel() == level){
				// A matching settlement with no garrison does not end the search, so the loop goes
				// on to the next governor.
				if (settlementAI.getGarrison() != null){
						return calculateArmyStrength(settlementAI.getGarrison(), data);
				}
			}
		}
		return 0;
	}

	/**
	 * Answers whether one army should engage at a location: its strength, scaled by the
	 * personality's aggressiveness, is compared with the summed strength of every other nation's
	 * armies on the same sector and at the army's level.
	 */
	public static boolean comparingArmyStrengths(World world, Data data, AI ai, Army objectiveArmy, Sector sector, Location location)
	{
		boolean decision = false;
		int objectiveStrength = 0;
		int enemyArmyStrength = 0;
		int enemyStrength = 0;

		// The cast truncates, so strength 100 with aggressiveness 1.5 gives 150 against which an
		// enemy total of 140 still means attack.
		objectiveStrength = (int) (calculateArmyStrength(objectiveArmy, data) * ai.getPersonality().getValueArmyAggressiveness());

		// Calculate enemy armies
		List<Army> enemyArmies = new ArrayList<Army>();
		Empire enemyEmpire = null;
		// With no nations present the enemy total stays 0, and any non-negative scaled strength
		// then returns true.
		if (location.hasPresentNations())
		{
			for (Integer enemyNation : location.getPresentNations()){
				if (enemyNation != ai.getEmpire().getId()){
					enemyEmpire = EmpireMethods.getEmpire(world.getEmpires(), enemyNation);
					enemyArmies = EmpireMethods.locationArmies(sector, objectiveArmy.getLevel(), enemyEmpire);
					for (Army enemyArmy : enemyArmies){
						enemyArmyStrength = calculateArmyStrength(enemyArmy, data);
						enemyStrength = enemyStrength + enemyArmyStrength;
					}
				}
			}
		}

		// A tie counts as a decision to attack.
		if (objectiveStrength >= enemyStrength){
			decision = true;
		}
		return decision;
	}

	/**
	 * Works like comparingArmyStrengths for a group of armies and also logs the outcome, but never
	 * attacks with a scaled strength of 0.
	 */
	public static boolean comparingArmiesStrengths(World world, Data data, AI ai, List<Army> objectives, Sector sector, Location location)
	{
		boolean decision = false;
		int objectiveStrength = 0;
		int enemyArmyStrength = 0;
		int enemyStrength = 0;

		objectiveStrength = (int) (calculateArmiesStrength(objectives, data) * ai.getPersonality().getValueArmyAggressiveness());

		// An empty list scores 0 and returns false here, so objectives.get(0) below is only
		// reached when the list has at least one army.
		if (objectiveStrength > 0)
		{
			// Calculate enemy armies
			List<Army> enemyArmies = new ArrayList<Army>();
			Empire enemyEmpire = null;
			if (location.hasPresentNations())
			{
				for (Integer enemyNation : location.getPresentNations())
				{
					if (enemyNation != ai.getEmpire().getId())
					{
						enemyEmpire = EmpireMethods.getEmpire(world.getEmpires(), enemyNation);
						// The first army's level decides which level enemy armies are counted on,
						// so the group is taken to share one level.
						enemyArmies = EmpireMethods.locationArmies(sector, objectives.get(0).getLevel(), enemyEmpire);
						enemyArmyStrength = calculateArmiesStrength(enemyArmies, data);
						enemyStrength = enemyStrength + enemyArmyStrength;
					}
				}
			}

			// As in the single-army check, equal strength favours attack.
			if (objectiveStrength >= enemyStrength){
				LogWriter.outputAI(ai.getEmpire(), String.format("Comparing armies - Objective strength: %d, enemy strength: %d. Decision: %s.", objectiveStrength, enemyStrength, "Attack"));
				decision = true;
			}
			else {
				LogWriter.outputAI(ai.getEmpire(), String.format("Comparing armies - Objective strength: %d, enemy strength: %d. Decision: %s.", objectiveStrength, enemyStrength, "Withdraw"));
			}
		}
		return decision;
	}

	/**
	 * Finds the governor by the settlement's unique id through a linear scan; null when this AI
	 * governs no such settlement.
	 */
	public static SettlementAI getSettlementAI(AI ai, int id)
	{
		for (SettlementAI settlementAI : ai.getGovernors()){
			if (settlementAI.getSettlement().getUniqueId() == id)
			{
				return settlementAI;
			}
		}
		return null;
	}

	/**
	 * Keeps only technologies of the given category, then walks them in list order. The first one
	 * with a listed code ends the walk at once; until then the cheapest seen is kept, earlier ones
	 * winning ties on cost. A null or unmatched category gives an empty filter and a null result.
	 */
	private static Technology selectTechnology(Empire empire, String type, List<Technology> researchableTechs)
	{
		Technology techToResearch = null;

		// Narrow down research options to the selected type of technologies
		List<Technology> filteredTechs = new ArrayList<Technology>();
		for (Technology techInFilteredList : researchableTechs){
			if (techInFilteredList.getData().category.equals(type)){
				filteredTechs.add(techInFilteredList);
			}
		}

		// Select technology
		for (Technology technology: filteredTechs){
			// MO01 is the code selectTechnologyType treats as military organisation; the two race
			// 4 branches below only fire once the empire already has MO01, and for SC01 also CD01.
			if (technology.getData().code.equals("MO01"))
			{
				techToResearch = technology;
				break;
			}
			else if (empire.getRace().race == 4 && technology.getData().code.equals("CD01") && EmpireMethods.findTechnology(empire, "MO01"))
			{
				techToResearch = technology;
				break;
			}
			else if (empire.getRace().race == 4 && technology.getData().code.equals("SC01") && EmpireMethods.findTechnology(empire, "MO01") && EmpireMethods.findTechnology(empire, "CD01"))
			{
				techToResearch = technology;
				break;
			}
			else if (technology.getData().code.equals("SO01"))
			{
				techToResearch = technology;
				break;
			}
			else if (technology.getData().code.equals("EN01"))
			{
				techToResearch = technology;
				break;
			}
			else if (technology.getData().code.equals("RB01"))
			{
				techToResearch = technology;
				break;
			}
			else{
				// A code-matched technology later in the list still replaces the cheapest pick,
				// because the break only happens on a match.
				if (techToResearch == null || techToResearch.getData().cost > technology.getData().cost) {
					techToResearch = technology;
				}
			}
		}
		return techToResearch;
	}

	/**
	 * Builds a factor per category present among the researchable technologies, squares each and
	 * draws one category at random in proportion. Categories outside the five named keep a
	 * starting factor of 0, which squares to 0, unless a request raises them.
	 */
	private static String selectTechnologyType(Data data, AI ai, List<Technology> researchableTechs, boolean isSecondary)
	{
		// Every technology type gets a factor from the AI personality, adjusted by penalties,
		// bonuses and requests; the squared factors give the chance of each type being picked

		Map<String, Integer> techTypes = new HashMap<String, Integer>();

		// Variables to capture some static priorities
		boolean military_organisation = false;
		// Seeds the map with each category once at 0 and notes whether MO01 is currently
		// researchable.
		for (Technology tech: researchableTechs)
		{
			// Capture some static priorities
			// 1. Military organisation can be researched
			if (tech.getData().code.equals("MO01")) military_organisation = true;

			// Fill technology tree
			if (!techTypes.containsKey(tech.getData().category)) techTypes.put(tech.getData().category, 0);
		}

		// Create aversion category id for this technology
		String aversionTechCategory = "";
		// Only the secondary pick is steered away from the category of the current primary
		// project; with no primary, the empty aversion category matches no key.
		if (isSecondary && ai.getEmpire().getResearch().getPrimary() != null) aversionTechCategory = ai.getEmpire().getResearch().getPrimary().getData().category;

		// Set values for every technology type
		for (Map.Entry<String, Integer> techType: techTypes.entrySet()){
			// Set initial values
			if (techType.getKey().equals("Food")) techTypes.put(techType.getKey(), ai.getPersonality().getValueTechFood());
			else if (techType.getKey().equals("Basic")) techTypes.put(techType.getKey(), ai.getPersonality().getValueTechBasic());
			else if (techType.getKey().equals("Military")) techTypes.put(techType.getKey(), ai.getPersonality().getValueTechMilitary());
			else if (techType.getKey().equals("Development")) techTypes.put(techType.getKey(), ai.getPersonality().getValueTechDevelopment());
			else if (techType.getKey().equals("Enchantment")) techTypes.put(techType.getKey(), ai.getPersonality().getValueTechEnchantment());

			// All penalties
			// 1. Prefer a different type than the primary research
			if (aversionTechCategory.equals(techType.getKey()))
			{
				// The aversion penalty lowers the primary's category by 3, and the floor of 1
				// keeps it drawable; Food at 2 would become -1, then 1.
				techTypes.put(techType.getKey(), techTypes.get(techType.getKey()) + researchFactorIfSameAsPrimary);
				// The floor comes before the military bonus and requests, so these can still raise
				// the value afterwards.
				if (techTypes.get(techType.getKey()) < 1) techTypes.put(techType.getKey(), 1);
			}

			// All bonuses
			// 1. Military organisation
			if (military_organisation && techType.getKey().equals("Military")){
				// Added once, to the Military entry after its initial value is set.
				techTypes.put("Military", techTypes.get("Military") + researchMilitaryOrganisation);
			}
		}

		// Add factors based on technology requests
		for (Request request : ai.getRequests())
		{
			// Request type 2 is the one logRequests labels as a technology request; its priority
			// times the personality's priority factor is added to that category if it is
			// researchable.
			if (request.getRequest() == 2)
			{
				if (techTypes.containsKey(request.getTechType()))
				{
					techTypes.put(request.getTechType(), techTypes.get(request.getTechType()) + request.getPriority()*ai.getPersonality().getValueTechPriorityFactor());
				}
			}
		}

		// Create research chances (total 100%)
		int sumTech = 0;
		for (Map.Entry<String, Integer> techType: techTypes.entrySet())
		{
			// Squaring sharpens preferences: factors 4 and 2 become 16 and 4, a sum of 20, giving
			// chances of 80% and 20%.
			techType.setValue((int) Math.pow(techType.getValue(), 2));	// Square the factor
			sumTech = sumTech + techType.getValue();
		}

		// Create log
		if (MainActivity.AppWorldMemory.simulation.getLog())
		{
			for (Map.Entry<String, Integer> techType: techTypes.entrySet()){
				LogWriter.outputAI(ai.getEmpire(), String.format("<i>Type: %s</i> - Factor: %d gives chance: %.2f%%", techType.getKey(), techType.getValue(), ((double) techType.getValue() / (double) sumTech) * 100));
			}
		}

		// Select technology type
		String techType_toCreate = null;
		int_ready: 
		{
			// Roulette draw: the running share of each entry is added until it reaches the random
			// number. With the shares above, a draw of 0.85 passes Food at 0.80 and stops at Basic
			// on 1.00, whatever order the map yields.
			double choice = Math.random();
			double adding = 0.;
			for (Map.Entry<String, Integer> techType: techTypes.entrySet())
			{
				adding = adding + ((double) techType.getValue() / (double) sumTech);
				// If no entry is reached, null is returned, which selectTechnology then matches to
				// no technology.
				if (choice <= adding){
					techType_toCreate = techType.getKey();
					LogWriter.outputAI(ai.getEmpire(), String.format("AI selects to research a technology of type: %s (dice: %.2f%%, chance: %.2f%%).", techType_toCreate, choice * 100, adding * 100));
					break int_ready;
				}
			}
		}
		return techType_toCreate;
	}

	/**
	 * Rebuilds the governor list from the empire's current settlements, so governors of
	 * settlements the empire no longer holds, or that are now outposts, are dropped, and outposts
	 * never get one.
	 */
	public static void updateGovernors(AI ai, World world, Data data)
	{
		// For every settlement of this empire
		List<SettlementAI> newGovernors = new ArrayList<SettlementAI>();
		boolean settlementAIExists = false;
		for (Settlement settlement : ai.getEmpire().getSettlements())
		{
			settlementAIExists = false;
			// Outposts are skipped entirely and get no governor.
			if (!SettlementMethods.isOutpost(settlement))
			{
				// If Settlement AI exists update it and keep it in the new list
				for (SettlementAI settlementAI : ai.getGovernors())
				{
					if (settlement.getUniqueId() == settlementAI.getSettlement().getUniqueId())
					{
						settlementAIExists = true;

							// Military capacity is recomputed each call from total population and
							// needs strictly more than the major settlement size, so a population
							// equal to that size gets none.
							if (SettlementMethods.getTotalPopulation(settlementAI.getSettlement()) > ai.getPersonality().getValueMajorSettlementSize())
							{
								settlementAI.setMilitaryCapacity(true);
								LogWriter.outputAI(ai.getEmpire(), String.format("Settlement %d - Military capacity set to %s.", settlement.getUniqueId(), settlementAI.isMilitaryCapacity()));
							}
							else
							{
								settlementAI.setMilitaryCapacity(false);
								LogWriter.outputAI(ai.getEmpire(), String.format("Settlement %d - Military capacity set to %s.", settlement.getUniqueId(), settlementAI.isMilitaryCapacity()));
							}

							LogWriter.outputAI(ai.getEmpire(), String.format("Settlement %d - Governor race: %s, Governor type: %s.",
										settlement.getUniqueId(), settlementAI.getGovernor().race, settlementAI.getGovernor().name));
							if (settlementAI.getGarrison() != null) {
								LogWriter.outputAI(ai.getEmpire(), String.format("Settlement %d - Number of garrison companies: %d (army strength: %d).",
										settlement.getUniqueId(), settlementAI.getGarrison().getCompanies().size(), calculateArmyStrength(settlementAI.getGarrison(), data)));
							}
						newGovernors.add(settlementAI);
						break;
					}
				}
				// A new governor is looked up by the key "All," plus the religion type, is flagged
				// coastal from the map at the settlement's level, starts without a garrison and
				// records the turn it was made.
				if (!settlementAIExists)
				{
					// Find the governor for the empire's religion in data governors
					SettlementAI settlementAI = new SettlementAI(
							data.getGovernors().get("All," + ai.getEmpire().getReligion().type), false, MapMethods.isCoastal(world.getMaps().get(settlement.getLevel()),settlement.getSector()),
							settlement, null, world.getTurn());
					// Settlement type 4 starts with military capacity even before the population
					// check; from the next call on, the population rule decides.
					if (settlement.getTypeInt() == 4) settlementAI.setMilitaryCapacity(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("Settlement %d - New settlement AI created. Governor race: %s, Governor type: %s.",
							settlement.getUniqueId(), settlementAI.getGovernor().race, settlementAI.getGovernor().name));
					newGovernors.add(settlementAI);
				}
			}
		}
		// Replacing the whole list keeps the governors in the order of the empire's settlements.
		ai.setGovernors(newGovernors);
		LogWriter.outputAI(ai.getEmpire(), String.format("<br>AI has %d governors in total.", ai.getGovernors().size()));
	}

	/**
	 * For levels 0 and 1, extends each influence map from the empire's memory, recomputes the
	 * sectors scouted this turn and then spreads their population and army strength to nearby
	 * scouted sectors.
	 */
	public static void updateInfluenceMaps(AI ai, World world, Data data)
	{
		// Update Influence maps
		for (int level = 0; level <= 1; level++)
		{
			// Constants
			Map<Sector, MemoryLocation> memory = ai.getEmpire().getMemory().getMemoryMaps().get(level);
			Map<Sector, Location> map = world.getMaps().get(level);

			// Create Influence map if it does not exist
			if (!ai.getInfluenceMaps().containsKey(level)) ai.getInfluenceMaps().put(level, new HashMap<Sector, InfluenceNode>());
			Map<Sector, InfluenceNode> influenceMap = ai.getInfluenceMaps().get(level);

			// Add sectors to influence map
			for (Map.Entry<Sector, MemoryLocation> memoryEntry: memory.entrySet())
			{
				// Nodes are only ever added, never removed; a new node is stamped with the
				// report's turn, so it counts as scouted this turn.
				if (!influenceMap.containsKey(memoryEntry.getKey()))
				{
					// Check if this location is blocked (movement cost = -1 the equivalent of not reachable)
					if (map.get(memoryEntry.getKey()).getData().movementCost != -1)
					{
						// Sectors with movement cost -1 get no node, so they neither receive nor
						// spread influence.
						influenceMap.put(memoryEntry.getKey(), new InfluenceNode(ai.getEmpire().getReport().getTurn()));
					}
				}
				else
				{
					// An existing node is refreshed only when memory marks its sector as newly
					// sighted this turn.
					if (memoryEntry.getValue().getNewlySighted()) influenceMap.get(memoryEntry.getKey()).setLastScouted(ai.getEmpire().getReport().getTurn());
				}
			}

			// Number of updated influence nodes
			int numberOfUpdatedInfluenceNodes = 0;

			// Reset all nodes that are scouted this turn
			for (Map.Entry<Sector, InfluenceNode> node: influenceMap.entrySet()){
				// Nodes scouted this turn get fresh values; others keep their own last-seen
				// population and strength and only lose what other sectors spread into them.
				if (node.getValue().getLastScouted() == ai.getEmpire().getReport().getTurn())
				{
					node.getValue().clear();
					Location location = map.get(node.getKey());
					// Only settlements of this empire count as allied population; any other
					// settlement counts as enemy population.
					if (location.hasSettlement() && location.getSettlement().getEmpireId() == ai.getEmpire().getId()){
						node.getValue().setAlliedPopulation(SettlementMethods.getTotalPopulation(location.getSettlement()));
					}
					else if (location.hasSettlement()){
						node.getValue().setEnemyPopulation(SettlementMethods.getTotalPopulation(location.getSettlement()));
					}
					if (location.hasPresentNations()){
						for (Integer nation: location.getPresentNations()){
							Empire empire = EmpireMethods.getEmpire(world.getEmpires(), nation);
							int armyStrength = calculateArmiesStrength(EmpireMethods.locationArmies(node.getKey(), level, empire), data);
							// Armies, unlike settlements, are split by friendship, so a friendly
							// nation's armies add to allied strength.
							if (EmpireMethods.isFriend(ai.getEmpire(), nation)){
								int alliedStrength = node.getValue().getAlliedArmyStrength();
								node.getValue().setAlliedArmyStrength(alliedStrength + armyStrength);
							}
							else{
								int enemyStrength = node.getValue().getEnemyArmyStrength();
								node.getValue().setEnemyArmyStrength(enemyStrength + armyStrength);
							}
						}
					}
					numberOfUpdatedInfluenceNodes++;
				}
				else
				{
					// Clear influence from other sectors
					node.getValue().clearInfluenceFromOtherSectors();
				}
			}

			// Add influence from locations with non-empty values
			for (Map.Entry<Sector, InfluenceNode> node: influenceMap.entrySet()){
				// Only nodes scouted this turn that hold some population or strength act as
				// sources.
				if (node.getValue().getLastScouted() == ai.getEmpire().getReport().getTurn())
				{
					InfluenceNode influence = node.getValue();
					Sector sectorOfInfluence = node.getKey();
					Location location = map.get(sectorOfInfluence);
					if (influence.getAlliedArmyStrength() > 0 || influence.getEnemyArmyStrength() > 0 || influence.getAlliedPopulation() > 0 || influence.getEnemyPopulation() > 0)
					{
						// The spread radius is the settlement's sight when one is there, and never
						// less than 3.
						int sight = 3;

						// A settlement on the sector sets the range of influence by its sight
						if (location.hasSettlement()){
							// The sight table is indexed by the settlement's type number.
							sight = SettlementData.sight[location.getSettlement().getTypeInt()];
						}

						// Hard coded minimum sight
						if (sight < 3){
							sight = 3;
						}

						// Scans a square of side 2 * sight + 1 around the source; Sector objects
						// made here find map entries through Sector equality, as the keys do.
						for (int x = sectorOfInfluence.getX() - sight; x <= sectorOfInfluence.getX() + sight; x++){
							for (int y = sectorOfInfluence.getY() - sight; y <= sectorOfInfluence.getY() + sight; y++){
								Sector sectorToAdd = new Sector(x, y);
								InfluenceNode nodeInfluence = influenceMap.get(sectorToAdd);
								// Targets must exist, differ from the source and have been scouted
								// this turn too, so stale nodes receive nothing.
								if (nodeInfluence != null && !sectorOfInfluence.equals(sectorToAdd) && nodeInfluence.getLastScouted() == ai.getEmpire().getReport().getTurn())
								{
									// Integer division by the range shrinks influence with
									// distance: enemy population 300 at range 2 adds 150.
									int range = MapMethods.calculateRange(sectorOfInfluence, sectorToAdd);
									nodeInfluence.setAlliedPopulationInfluence(nodeInfluence.getAlliedPopulationInfluence() + influence.getAlliedPopulation() / range);
									nodeInfluence.setEnemyPopulationInfluence(nodeInfluence.getEnemyPopulationInfluence() + influence.getEnemyPopulation() / range);
									// Army strength reaches only up to range 3, while population
									// goes the whole sight radius; strength 90 adds 30 at range 3
									// and nothing at range 4.
									if (range <= 3){
										nodeInfluence.setAlliedArmyStrengthInfluence(nodeInfluence.getAlliedArmyStrengthInfluence() + influence.getAlliedArmyStrength() / range);
										nodeInfluence.setEnemyArmyStrengthInfluence(nodeInfluence.getEnemyArmyStrengthInfluence() + influence.getEnemyArmyStrength() / range);
									}
								}
							}
						}
					}
				}
			}
			LogWriter.outputAI(ai.getEmpire(), String.format("Level: %d - Influence nodes: %d, updated (i.e. newly sighted) nodes: %d", level, influenceMap.size(), numberOfUpdatedInfluenceNodes));
		}
	}

	/**
	 * Writes one log line for each request whose type code has a label here; unlabelled codes
	 * write nothing.
	 */
	public static void logRequests(AI ai)
	{
		for (Request request : ai.getRequests())
		{
			// The codes are tested one by one in this order, and each request matches at most one
			// branch.
			if (request.getRequest() == 0)
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Request scouts. Priority: %d.", request.getPriority()));
			}
			else if (request.getRequest() == 7)
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Request a conquest army to attack settlement on sector %s level %d. Priority: %d.", request.getTargetSector(), request.getTargetLevel(), request.getPriority()));
			}
			else if (request.getRequest() == 1)
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Request garrison in settlement id: %s. Priority: %d.", request.getSenderId(), request.getPriority()));
			}
			else if (request.getRequest() == 9)
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Request for a guard at cave opening at sector %s level %d. Priority: %d.", request.getTargetSector(), request.getTargetLevel(), request.getPriority()));
			}
			else if (request.getRequest() == 2)
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Request technology: %s. Priority: %d.", request.getTechType(), request.getPriority()));
			}
			else if (request.getRequest() == 3)
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Request population in settlement id: %s. Priority: %d.", request.getSenderId(), request.getPriority()));
			}
			else if (request.getRequest() == 5)
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Request new settlement. Priority: %d.", request.getPriority()));
			}
			else if (request.getRequest() == 10)
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Request a raid army to pillage around settlement on sector %s level %d. Priority: %d.", request.getTargetSector(), request.getTargetLevel(), request.getPriority()));
			}
			else if (request.getRequest() == 8)
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Request response to enemy incursion at sector %s level %d. Priority: %d.", request.getTargetSector(), request.getTargetLevel(), request.getPriority()));
			}
			else if (request.getRequest() == 6)
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Request new standing army. Priority: %d.", request.getPriority()));
			}
			else if (request.getRequest() == 11)
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Request larger army reserve. Priority: %d.", request.getPriority()));
			}
			else if (request.getRequest() == 12)
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Request an army to attack a neutral nest on sector %s level %d. Priority: %d.", request.getTargetSector(), request.getTargetLevel(), request.getPriority()));
			}
			else if (request.getRequest() == 4)
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Settlement id: %s requests a road to settlement at sector: %s. Priority: %d.", request.getSenderId(), request.getTargetSector(), request.getPriority()));
			}
			else if (request.getRequest() == 13)
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Request for upgrading a few of the old companies in the army reserve. Priority: %d.", request.getPriority()));
			}
		}
	}

	/**
	 * Fills the empty research slots, primary first so that the secondary pick can avoid the new
	 * primary's category.
	 */
	public static void selectResearchProjects(Data data, AI ai)
	{
		EmpireResearch research = ai.getEmpire().getResearch();

		// ***PRIMARY*** - Select primary technology
		if (research.getPrimary() == null && research.getSecondary() != null){
			research.setPrimary(research.getSecondary());
			research.setSecondary(null);
			LogWriter.outputAI(ai.getEmpire(), String.format("<b>Select primary research project</b>"));
			LogWriter.outputAI(ai.getEmpire(), String.format("Secondary research, %s (%s), has been moved to primary research.", research.getPrimary().getData().name, research.getPrimary().getData().code));
		}

		// Still empty when there was no secondary to promote.
		if (research.getPrimary() == null){
			LogWriter.outputAI(ai.getEmpire(), String.format("<b>Select primary research project</b>"));

			// Select technology type and technology
			List<Technology> researchableTechs = EmpireMethods.getResearchableTechs(data, ai.getEmpire());
			String techType_toCreate = selectTechnologyType(data, ai, researchableTechs, false);

			// Select a technology
			Technology techToCreate = selectTechnology(ai.getEmpire(), techType_toCreate, researchableTechs);

			// Set the technology, or log that nothing was found
			if (techToCreate != null)
			{
				research.setPrimary(techToCreate);
				// The chosen technology is added to the empire's technology list only if absent,
				// so no duplicates appear.
				if (!research.getTechnologies().contains(techToCreate)) research.getTechnologies().add(techToCreate);
				LogWriter.outputAI(ai.getEmpire(), String.format("AI selects to research technology: <b>%s (%s)</b>.", research.getPrimary().getData().name, research.getPrimary().getData().code));
			}
			else
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("AI do not select technology to research: No technology can be found</b>."));
			}
		}

		// The researchable list is fetched again here, after the primary may have been set.
		if (research.getSecondary() == null){
			LogWriter.outputAI(ai.getEmpire(), String.format("<b>Select secondary research project</b>"));

			// Select technology type and technology
			List<Technology> researchableTechs = EmpireMethods.getResearchableTechs(data, ai.getEmpire());
			// true makes selectTechnologyType apply the penalty against the primary's category.
			String techType_toCreate = selectTechnologyType(data, ai, researchableTechs, true);

			// Select a technology
			Technology techToCreate = selectTechnology(ai.getEmpire(), techType_toCreate, researchableTechs);

			// Set the technology, or log that nothing was found
			if (techToCreate != null)
			{
				research.setSecondary(techToCreate);
				if (!research.getTechnologies().contains(techToCreate)) research.getTechnologies().add(techToCreate);
				LogWriter.outputAI(ai.getEmpire(), String.format("AI selects to research technology: <b>%s (%s)</b>.", research.getSecondary().getData().name, research.getSecondary().getData().code));
			}
			else
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("AI do not select technology to research: No technology can be found</b>."));
			}
		}
	}

	/**
	 * Added to the primary's category factor when choosing a secondary project, before squaring.
	 */
	private static final int researchFactorIfSameAsPrimary = -3;
	/**
	 * Added once to the Military factor while MO01 is among the researchable technologies.
	 */
	private static final int researchMilitaryOrganisation = 3;

}
