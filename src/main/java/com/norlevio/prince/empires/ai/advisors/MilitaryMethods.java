/*
 * Runs one empire's military advisor for a turn. After the turn and active-empire checks, it
 * creates army reserve objectives, designs company types from newly completed technologies, and
 * scans the memory maps, influence maps and portals for threats, cave openings and attack targets.
 * Most decisions become Request objects appended to ai.getRequests() or changes to
 * ai.getObjectives(), and almost every step writes a line to the AI log. Wage and income figures
 * come from the financial advisor and war status and focus enemy from the diplomacy advisor. The
 * design ids stored on the military advisor here are compared by later steps.
 */
package com.norlevio.prince.empires.ai.advisors;

import com.norlevio.prince.empires.ai.AI;
import com.norlevio.prince.empires.ai.AIMethods;
import com.norlevio.prince.empires.ai.InfluenceNode;
import com.norlevio.prince.empires.ai.Request;
import com.norlevio.prince.empires.ai.objective.Objective;
import com.norlevio.prince.empires.ai.objective.ObjectiveArmyReserve;
import com.norlevio.prince.empires.ai.objective.ObjectiveConquest;
import com.norlevio.prince.empires.ai.objective.ObjectiveDefend;
import com.norlevio.prince.empires.ai.objective.ObjectiveMethods;
import com.norlevio.prince.empires.ai.objective.ObjectiveRaid;
import com.norlevio.prince.empires.ai.objective.ObjectiveStandingArmy;
import com.norlevio.prince.empires.ai.scout.Landmass;
import com.norlevio.prince.empires.ai.settlement.SettlementAI;
import com.norlevio.prince.empires.process.io.LogWriter;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Portal;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.memory.MemorySettlement;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.military.CompanyMethods;
import com.norlevio.prince.empires.world.military.CreateCompanyData;
import com.norlevio.prince.empires.world.settlement.Building;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementData;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields, so all state it reads or changes lives in the AI, World
 * and Data objects passed in.
 */
public class MilitaryMethods {

	/**
	 * Entry point of the advisor. The order of steps matters: designCompanyTypes stores new design
	 * ids on the military advisor before isStandingArmyNeeded, isObjectiveArmiesNeeded and
	 * upgradeArmyReserve compare against them later in the same call.
	 */
	public static void advisor(World world, Data data, AI ai) {
		LogWriter.outputAI(ai.getEmpire(), "<br><b>Military advisor:</b>");		
					
		// Before turn 5 the method returns right after the header line, so no reserves, designs or
		// requests are produced in turns 0 to 4.
		if (world.getTurn() < 5){
			LogWriter.outputAI(ai.getEmpire(), String.format("Advisor will not be activated until turn 5."));
			return;
		}
		
		// An eliminated empire stops here. This check comes after the turn check, so in early
		// turns only the turn message is logged, even for an inactive empire.
		if (ai.getEmpire().isActive() == false){
			LogWriter.outputAI(ai.getEmpire(), String.format("Empire is eliminated."));
			return;
		}
		
		/*
		 * Create new army reserve objectives
		 */
		LogWriter.outputAI(ai.getEmpire(), "<br><i>Creating new army reserve objectives:</i>");
		// Reserves are created first, so the reserve scan in isObjectiveArmiesNeeded later in this
		// call already sees any objective added here.
		createArmyReserves(ai);
		
		/*
		 * Design new company types if any new technology has been completed.
		 */
		LogWriter.outputAI(ai.getEmpire(), "<br><i>Designing new company types:</i>");
		designCompanyTypes(world, data, ai);
		
		/*
		 * Check if any settlements are being threatened.
		 */
		double empireTotalMilitaryWages = ai.getFinancialAdvisor().getTotalMilitaryWages();
		// These two values are captured once and only feed the ratio in the summary log line
		// below. The division is done in doubles, so a tax income of zero gives Infinity or NaN in
		// the log instead of an exception.
		double empireTaxIncome = ai.getFinancialAdvisor().getTaxIncome();
		// Standing-army budget is the personality factor times tax income, truncated toward zero.
		// For example, a factor of 0.25 with tax income 1000 gives 250, which isStandingArmyNeeded
		// compares against the financial advisor's standing-army figure.
		int maxOnStandingArmyWages =  (int)(ai.getPersonality().getValueStandingArmyWagesFactor() * ai.getFinancialAdvisor().getTaxIncome());
		
		LogWriter.outputAI(ai.getEmpire(), "<br><i>Check if any settlement is threated by enemy armies:</i>");
		// Threat scanning runs before the standing-army and objective checks, so repel requests
		// from this turn are queued ahead of the patrol, guard and conquest requests added below.
		isSettlementsThreated(ai, world, data);
		
		/*
		 * Check if more patrolling armies needs to be created.
		 */
		LogWriter.outputAI(ai.getEmpire(), "<br><i>Check if empire need more patrol armies:</i>");
		isStandingArmyNeeded(ai, maxOnStandingArmyWages);		
		
		/*
		 * Check if the empire need more guard for cave openings that need to be protected.
		 */
		LogWriter.outputAI(ai.getEmpire(), "<br><i>Are there any cave openings close to settlements that need to be protected:</i>");
		isCaveGuardNeeded(world, ai);
		
		/*
		 * Check if more army objectives are needed (when the empire is at war).
		 */
		LogWriter.outputAI(ai.getEmpire(), "<br><i>Check if the empire need more armies for objectives:</i>");
		
		// The %d placeholders take the financial advisor's getters directly, while the last %.2f
		// reuses the two doubles captured above.
		LogWriter.outputAI(ai.getEmpire(), String.format("Tax income: %d - maxMilitaryWages: %d (%.2f), current total army: %d (%.2f)<br>",
				ai.getFinancialAdvisor().getTaxIncome(), ai.getFinancialAdvisor().getMaxMilitaryWages(), ai.getPersonality().getValueMaxMilitaryWagesFactor(),
				ai.getFinancialAdvisor().getTotalMilitaryWages(), empireTotalMilitaryWages / empireTaxIncome));
		
		// Offensive planning runs only while DiplomacyMethods.isAtWar reports war. Otherwise no
		// conquest, raid, neutral-nest or larger-reserve request is made this turn.
		if (DiplomacyMethods.isAtWar(world, ai.getDiplomacyAdvisor())){
			isObjectiveArmiesNeeded(world, ai);
		}
		else {
			LogWriter.outputAI(ai.getEmpire(), String.format("AI do not consider itself at war. No check has been done."));
		}		
		
		/*
		 * Check if the empire need to upgrade obsolete companies in the army reserve.
		 */
		LogWriter.outputAI(ai.getEmpire(), "<br><i>Check if the empire need to upgrade obsolete companies in the army reserve:</i>");
		// The upgrade scan reads the melee attack and defend design ids, which designCompanyTypes
		// may have just replaced earlier in this call.
		upgradeArmyReserve(world, ai);
		
		/*
		 * Updating all defend objectives
		 */
		LogWriter.outputAI(ai.getEmpire(), "<br><i>Updating all defend objectives:</i>");
		// Defend objectives are re-evaluated last, once all new requests of this turn are queued.
		updateObjectiveDefend(world, ai, data);			
	}
	
	/*
	 * Creation of army reserve objectives at settlements of type 3 and 4 that have none yet.
	 */
	private static void createArmyReserves(AI ai){
		// Records whether any reserve was added, so that one "none created" line can be logged at
		// the end instead of one per governor.
		boolean newObjective = false;
	
		for (SettlementAI governor : ai.getGovernors()){			
			// Only governors whose settlement has type number 3 or 4 get a reserve; other
			// settlement types are ignored.
			if (governor.getSettlement().getTypeInt() == 4 || governor.getSettlement().getTypeInt() == 3){
				Settlement settlement =  governor.getSettlement();
				
				ObjectiveArmyReserve objectiveArmyReserve = null;
				
				// Looks for a reserve staged at exactly this settlement's sector and level. The
				// loop does not break, so with several matches the last one is kept, but only null
				// versus non-null is used afterwards.
				for (Objective objective : ai.getObjectives()){
					if (objective instanceof ObjectiveArmyReserve){
						if (objective.getStagingSector().equals(settlement.getSector())){
							if(objective.getStagingLevel() == settlement.getLevel()){
								objectiveArmyReserve = (ObjectiveArmyReserve)objective;
							}
						}
					}
				}
				
				if (objectiveArmyReserve == null){
					// The new reserve gets 8, a fresh objective id and the settlement's sector and
					// level as staging point. Adding it to the objective list is allowed here
					// because the loop over objectives has already finished.
					ObjectiveArmyReserve army = new ObjectiveArmyReserve(8, ai.getNewObjectiveId(), settlement.getSector(), settlement.getLevel());
					
					ai.getObjectives().add(army);
					
					LogWriter.outputAI(ai.getEmpire(), String.format("New army reserve created in %s %s (%d) located at sector %s level %d.", 
							settlement.getType(), settlement.getName(), settlement.getUniqueId(), settlement.getSector(), settlement.getLevel()));
					
					newObjective = true;
				}
			}
		}
		
		/*
		 * Report that no new army reserve objectives has been created.
		 */
		if (newObjective == false){
			LogWriter.outputAI(ai.getEmpire(), "No army reserve objectives where created.");
		}
		
	}
	
	/**
	 * Creates new company designs only in a turn whose empire report lists completed technologies.
	 * Each completed code sets at most one category flag, and each set flag produces one or two
	 * CompanyData designs. The ability lists of those designs depend on the race and on all
	 * technologies the empire has, not just the new ones. Each design is added to the empire
	 * memory, its id is stored on the military advisor, and its stats are logged.
	 */
	private static void designCompanyTypes(World world, Data data, AI ai){
		List<CompanyData> newCompanies = new ArrayList<CompanyData>();		
		// The list comes from this turn's report, so a technology leads to new designs only in the
		// turn it completes. An empty list just logs a message.
		List<String> newTechnologies = ai.getEmpire().getReport().getEmpireUpdate().getCompletedTechs();
		
		
		if(newTechnologies.size() > 0) {
			int race = ai.getEmpire().getRace().race;
			
			boolean scout = false;
			boolean close = false;
			boolean defend = false;
			boolean garrison = false;
			boolean archer = false;
			boolean unliving = false;
			
			// The else-if chain gives each technology at most one flag. For example, SW01 sets
			// close for every race except 4; for race 4 it matches no branch at all and sets
			// nothing.
			for (String technology : newTechnologies){
				if(technology.startsWith("RI")){
					scout = true;
				}
				else if(technology.startsWith("SP")){
					defend = true;
				}
				else if(technology.startsWith("WE") || (technology.equals("SW01") && race != 4)){
					close = true;
				}
				else if(technology.startsWith("AR")){
					archer = true;
				}
				else if(technology.startsWith("SC") || technology.startsWith("CD")){
					unliving = true;
				}
				else if ((technology.equals("FA02") && (race == 6 || race == 7 || race == 4 || race == 5)) || 
						(technology.equals("HU02") && (race == 3)) || (technology.equals("AH02") && (race == 2))){
					garrison = true;
				}
			}
			
			/*
			 * Mounted scout company
			 */
			if(scout){
				// Each design builds a fresh ability list, so abilities from one design never leak
				// into the next.
				List<String> abilities = new ArrayList<String>();
				abilities.add("Scout");
				abilities.add("Cavalry");
				// These checks ask the empire rather than newTechnologies, so abilities from
				// technologies completed in earlier turns are included as well.
				if(EmpireMethods.findTechnology(ai.getEmpire(), "RI02")) {
					abilities.add("Saddle");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "RW02")) {
					abilities.add("Windrunner");
				}
				if(race == 7){
					abilities.add("Fearless");
				}
				if(race == 5){
					abilities.add("Goblin warriors");
				}
				
				CompanyData cData = null;
				
				// For race 4, createCompanyData is called with 5 instead of the empire's own race;
				// every other race passes its own value. The same split repeats for every design
				// except the unliving one.
				if(race != 4){
					// The turn number is appended to the type name, so designs from different
					// turns get distinct names, for example "Mounted Scout 12" and "Mounted Scout
					// 20".
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, "Mounted Scout " + world.getTurn(),
							"Cavalry", "Medium", "High", "None", "High", "Close combat", abilities, "A mounted scout.");
				}
				else {
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), 5, "Mounted Scout " + world.getTurn(), 
							"Cavalry", "Medium", "High", "None", "High", "Close combat", abilities, "A mounted scout.");
				}
				
				// Replaces the stored scout id, so later code uses the newest design. Older
				// CompanyData entries in the empire memory are not removed here.
				ai.getMilitaryAdvisor().setScoutId(cData.id);
				ai.getEmpire().getMemory().getCompanyData().add(cData);
				newCompanies.add(cData);
			}
			
			/*
			 * Attack company
			 */
			if(close){
				List<String> abilities = new ArrayList<String>();
				abilities.add("Footmen");
				
				//Increase morale.
				if(EmpireMethods.findTechnology(ai.getEmpire(), "MD03") || (race == 7)){
					abilities.add("Fearless");
				}
				else if (EmpireMethods.findTechnology(ai.getEmpire(), "MD01")){
					abilities.add("Discipline");
				}
				
				if (race == 3){
					abilities.add("Pathfinder");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "SA01")) {
					abilities.add("Deer rider");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "RW01")) {
					abilities.add("Windrunner");
				}
				if (race == 2){
					abilities.add("Cave runner");
				}
				// Ogre and Beast handler exclude each other, and Spider rider is skipped when Ogre
				// was added. For example, with OW01, BT01 and ST01 all known, the list gets only
				// Ogre of the three.
				if(EmpireMethods.findTechnology(ai.getEmpire(), "OW01")) {
					abilities.add("Ogre");
				}
				else if(EmpireMethods.findTechnology(ai.getEmpire(), "BT01")) {
					abilities.add("Beast handler");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "ST01") && !abilities.contains("Ogre")) {
					abilities.add("Spider rider");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "SW01")) {
					abilities.add("Sapper");
				}
				
				CompanyData cData = null;
				
				if(race != 4){
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, "Melee Attack " + world.getTurn(),
							"Footmen", "High", "Medium", "None", "High", "Close combat", abilities, "An offensive melee company.");
				}
				else {
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), 5, "Melee Attack " + world.getTurn(), 
							"Footmen", "High", "Medium", "None", "High", "Close combat", abilities, "An offensive melee company.");
				}
				
				ai.getMilitaryAdvisor().setMelee_AttackId(cData.id);
				ai.getEmpire().getMemory().getCompanyData().add(cData);
				newCompanies.add(cData);
			}
			
			/*
			 * Attack skirmish company
			 */
			if(close){
				// The skirmish design comes from the same close flag as the attack design. Unlike
				// it, it can hold Beast handler and Spider rider together, and it never gets Ogre
				// or Sapper.
				List<String> abilities = new ArrayList<String>();
				abilities.add("Footmen");
				abilities.add("Skirmisher");
				
				//Increase morale.
				if(EmpireMethods.findTechnology(ai.getEmpire(), "MD03") || (race == 7)){
					abilities.add("Fearless");
				}
				else if (EmpireMethods.findTechnology(ai.getEmpire(), "MD01")){
					abilities.add("Discipline");
				}
				
				if (race == 3){
					abilities.add("Pathfinder");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "SA01")) {
					abilities.add("Deer rider");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "RW01")) {
					abilities.add("Windrunner");
				}
				if (race == 2){
					abilities.add("Cave runner");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "BT01")) {
					abilities.add("Beast handler");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "ST01")) {
					abilities.add("Spider rider");
				}
				
				CompanyData cData = null;
				
				if(race != 4){
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, "Melee Skirmish " + world.getTurn(),
							"Footmen", "High", "High", "None", "Poor", "Close combat", abilities, "An offensive skirmish company.");
				}
				else {
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), 5, "Melee Skirmish " + world.getTurn(), 
							"Footmen", "High", "High", "None", "Poor", "Close combat", abilities, "An offensive skirmish company.");
				}
				
				// Stored separately from the attack id, so both melee designs made in the same
				// turn stay addressable.
				ai.getMilitaryAdvisor().setMelee_SkirmishId(cData.id);
				ai.getEmpire().getMemory().getCompanyData().add(cData);
				newCompanies.add(cData);
			}
			
			/*
			 * Defensive melee company
			 */
			if(defend){
				// The defend design starts from Footmen with the same morale rule, then adds
				// armour and pike abilities from technologies.
				List<String> abilities = new ArrayList<String>();
				abilities.add("Footmen");
				
				if(EmpireMethods.findTechnology(ai.getEmpire(), "MD03") || (race == 7)){
					abilities.add("Fearless");
				}
				else if (EmpireMethods.findTechnology(ai.getEmpire(), "MD01")){
					abilities.add("Discipline");
				}
				
				if(EmpireMethods.findTechnology(ai.getEmpire(), "AM04")){
					abilities.add("Heavy armour");
				}
				// Race 2 never receives Pike, even with SP01 known.
				if(EmpireMethods.findTechnology(ai.getEmpire(), "SP01") && race != 2){
					abilities.add("Pike");
				}
				if (race == 3){
					abilities.add("Pathfinder");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "RW01")) {
					abilities.add("Windrunner");
				}
				if (race == 2){
					abilities.add("Cave runner");
				}
				
				CompanyData cData = null;
				
				if(race != 4){
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, "Melee Defend " + world.getTurn(),
							"Footmen", "Medium", "High", "None", "High", "Close combat", abilities, "A defensive melee company.");
				}
				else {
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), 5, "Melee Defend " + world.getTurn(), 
							"Footmen", "Medium", "High", "None", "High", "Close combat", abilities, "A defensive melee company.");
				}
				
				// The defend id is also one of the two ids that upgradeArmyReserve and the
				// larger-reserve request check.
				ai.getMilitaryAdvisor().setMelee_DefendId(cData.id);
				ai.getEmpire().getMemory().getCompanyData().add(cData);
				newCompanies.add(cData);
			}
			
			/*
			 * Garrison company
			 */
			if(defend || garrison){
				List<String> abilities = new ArrayList<String>();
				abilities.add("Footmen");
				
				// The terrain ability depends only on race: Open for 6, 7, 4 and 5, Forested for 3
				// and Hills for 2. Any other race value gets no terrain ability.
				if (race == 6 || race == 7 || race == 4 || race == 5){
					abilities.add("Open");
				}
				else if (race == 3){
					abilities.add("Forested");
				}
				else if (race == 2){
					abilities.add("Hills");
				}
				
				if(EmpireMethods.findTechnology(ai.getEmpire(), "MD03") || (race == 7)){
					abilities.add("Fearless");
				}
				else if (EmpireMethods.findTechnology(ai.getEmpire(), "MD01")){
					abilities.add("Discipline");
				}
				
				if(EmpireMethods.findTechnology(ai.getEmpire(), "AM04")){
					abilities.add("Heavy armour");
				}
				if (race == 3){
					abilities.add("Pathfinder");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "RW01")) {
					abilities.add("Windrunner");
				}
				if (race == 2){
					abilities.add("Cave runner");
				}
				
				CompanyData cData = null;
				
				if(race != 4){
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, "Melee Garrison " + world.getTurn(),
							"Footmen", "Medium", "High", "None", "High", "Close combat", abilities, "A garrison company.");
				}
				else {
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), 5, "Melee Garrison " + world.getTurn(), 
							"Footmen", "Medium", "High", "None", "High", "Close combat", abilities, "A garrison company.");
				}
				
				ai.getMilitaryAdvisor().setMelee_GarrisonId(cData.id);
				ai.getEmpire().getMemory().getCompanyData().add(cData);
				newCompanies.add(cData);
			}
			
			/*
			 * Archer company
			 */
			if(archer){
				// The archer design is the only one passing "Ranged combat". Its fourth quality
				// argument is "High" where the melee designs pass "None".
				List<String> abilities = new ArrayList<String>();
				abilities.add("Footmen");
				abilities.add("Archer");
				
				if(EmpireMethods.findTechnology(ai.getEmpire(), "MD03") || (race == 7)){
					abilities.add("Fearless");
				}
				else if (EmpireMethods.findTechnology(ai.getEmpire(), "MD01")){
					abilities.add("Discipline");
				}
				
				if (race == 3){
					abilities.add("Pathfinder");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "RW01")) {
					abilities.add("Windrunner");
				}
				if (race == 2){
					abilities.add("Cave runner");
				}
				// Race 5 archers share the Goblin warriors ability with the race 5 mounted scout.
				if (race == 5){
					abilities.add("Goblin warriors");
				}
				
				CompanyData cData = null;
				
				if(race != 4){
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, "Archer " + world.getTurn(),
							"Footmen", "Poor", "Medium", "High", "Medium", "Ranged combat", abilities, "An archer company.");
				}
				else {
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), 5, "Archer " + world.getTurn(), 
							"Footmen", "Poor", "Medium", "High", "Medium", "Ranged combat", abilities, "An archer company.");
				}
				
				ai.getMilitaryAdvisor().setArchersId(cData.id);
				ai.getEmpire().getMemory().getCompanyData().add(cData);
				newCompanies.add(cData);
			}
			
			/*
			 * Cavalry company
			 */
			if(scout){
				// Reuses the scout flag, so any RI technology yields both a mounted scout and a
				// cavalry design. Tactics comes from MD01 here instead of the Fearless or
				// Discipline pair used by footmen designs.
				List<String> abilities = new ArrayList<String>();
				abilities.add("Cavalry");
				if(EmpireMethods.findTechnology(ai.getEmpire(), "RI02")) {
					abilities.add("Saddle");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "RI03")) {
					abilities.add("Charge");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "MD01")) {
					abilities.add("Tactics");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "RW02")) {
					abilities.add("Windrunner");
				}
				if(EmpireMethods.findTechnology(ai.getEmpire(), "ET01")) {
					abilities.add("Elephant");
				}
				if(race == 7){
					abilities.add("Fearless");
				}
				
				CompanyData cData = null;
				
				if(race != 4){
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, "Cavalry " + world.getTurn(),
							"Cavalry", "High", "Medium", "None", "High", "Close combat", abilities, "A cavalry company.");
				}
				else {
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), 5, "Cavalry " + world.getTurn(), 
							"Cavalry", "High", "Medium", "None", "High", "Close combat", abilities, "A cavalry company.");
				}
				
				// The cavalry id set here is what isStandingArmyNeeded checks before asking for a
				// cavalry patrol.
				ai.getMilitaryAdvisor().setCavalryId(cData.id);
				ai.getEmpire().getMemory().getCompanyData().add(cData);
				newCompanies.add(cData);
			}
			
			/*
			 * Unliving company
			 */
			if(unliving){
				// The unliving design passes the empire's own race even for race 4, and has no
				// race-based Fearless, so race 7 gets Fearless here only through MD03.
				List<String> abilities = new ArrayList<String>();
				abilities.add("Footmen");
				abilities.add("Unliving");
				
				if(EmpireMethods.findTechnology(ai.getEmpire(), "MD03")){
					abilities.add("Fearless");
				}
				else if (EmpireMethods.findTechnology(ai.getEmpire(), "MD01")){
					abilities.add("Discipline");
				}
				
				CompanyData cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, "Unliving " + world.getTurn(),
						"Footmen", "Medium", "High", "None", "High", "Close combat", abilities, "Ende unliving with good defensive combat values.");
				
				ai.getMilitaryAdvisor().setUnlivingId(cData.id);
				ai.getEmpire().getMemory().getCompanyData().add(cData);
				newCompanies.add(cData);
			}
			
			/*
			 * Output reports with ability list and general information.
			 */
			for (CompanyData companyData : newCompanies){
				String abilityListText = "";
				
				for (String name : companyData.abilities){
					if (abilityListText.length() == 0){
						abilityListText = abilityListText + name;
					}
					else {
						abilityListText = abilityListText + ", " + name;
					}
				}
				
				// The army value comes from AIMethods.calculateCompanyDataStrength with the shared
				// Data. The other fields are read from the CompanyData that createCompanyData
				// filled in.
				LogWriter.outputAI(ai.getEmpire(), String.format("<br>New company type created:<br><br>Name: %s (id: %d, army value: %.2f)<br>Basic combat values: o=%d/d=%d/r=%d/a=%d<br>Movement: reg=%d/max=%d<br>Hit points: %d/Soldiers: %d<br>" +
						"Attacks: %d<br>Initiative: %d<br>Sight: %d<br>Zone: %d<br>Wages: %d gold<br>Build time: %d/Build cost: %d<br>Abilities: %s<br>Description: %s", companyData.type, companyData.id, AIMethods.calculateCompanyDataStrength(companyData, data), 
						companyData.offensive, companyData.defensive, companyData.ranged, companyData.armour, companyData.moveReg, companyData.maxMove, companyData.hitPoints, companyData.strength, companyData.attacks, 
						companyData.initiative, companyData.sight, companyData.zone, companyData.wages, companyData.buildTime, companyData.buildCost, abilityListText, companyData.description));
			}
			
			// Reached when technologies were completed but none of them set a flag, so no design
			// was produced.
			if (newCompanies.isEmpty()){
				LogWriter.outputAI(ai.getEmpire(), "Only non-military technologies has been completed.");
			}
		}
		// No technologies has been completed.
		else {
			LogWriter.outputAI(ai.getEmpire(), "No technologies has been completed.");
		}
	}
	
	/**
	 * Picks an enemy settlement sector to conquer. Candidates come from the empire's memory maps:
	 * remembered settlements of non-friendly empires with no diplomatic status entry or war
	 * status, type number 0 to 4, and not in conquestSectors. levelSearch chooses memory map 0, 1
	 * or both (-1), and hits are filed under the key levelSearch. The winner is taken from the
	 * list filed under level, re-checked on the live world map and ranked as described below.
	 * Returns null when nothing qualifies.
	 */
	public static Sector findConquestTarget(World world, AI ai, Sector sector, int level, int levelSearch, List<Sector> conquestSectors){
		Sector target = null;
				
		// Maps a level number to candidate sectors, in the iteration order of the memory map.
		Map<Integer, List<Sector>> targetSectors = new HashMap<Integer, List<Sector>>();
		
		if (levelSearch == -1 || levelSearch == 0){
			for(Map.Entry<Sector, MemoryLocation> memoryEntry : ai.getEmpire().getMemory().getMemoryMaps().get(0).entrySet()){
		    	if (memoryEntry.getValue().hasSettlement() && !EmpireMethods.isFriend(ai.getEmpire(), memoryEntry.getValue().getSettlement().getEmpireId())){
		    	
		    		MemorySettlement memorySettlement = memoryEntry.getValue().getSettlement();
		    		
		    		boolean attackable = false;
		    		
		    		// A missing status entry counts as attackable, so empires with no entry in the
		    		// diplomacy map are valid targets just like those at war.
		    		if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(memoryEntry.getValue().getSettlement().getEmpireId()) == null || 
		    				ai.getDiplomacyAdvisor().getDiplomaticStatus().get(memoryEntry.getValue().getSettlement().getEmpireId()) == Diplomacy.DIPLOMATIC_STATUS_WAR){
			    		attackable = true;
		    		}
		    		// A type number outside 0 to 4 cancels the target even when diplomacy allowed
		    		// it.
		    		if (memorySettlement.getTypeInt() != 0 && memorySettlement.getTypeInt() != 1 && memorySettlement.getTypeInt() != 2 && memorySettlement.getTypeInt() != 3 && memorySettlement.getTypeInt() != 4){
			    		attackable = false;
		    		}	
		    		// Sectors already targeted by conquest objectives or pending conquest requests
		    		// are passed in here, which keeps a second conquest from being planned against
		    		// the same settlement.
		    		if (conquestSectors.contains(memoryEntry.getKey())){
			    		attackable = false;
		    		}
			    	
		    		if (attackable){
		    			// The list for this level is created on the first hit and appended to
		    			// afterwards.
		    			if (targetSectors.containsKey(levelSearch) == false){
		    				List<Sector> sectors = new ArrayList<Sector>();
		    				sectors.add(memoryEntry.getKey());
		    				targetSectors.put(levelSearch, sectors);
		    			}
		    			else {
		    				targetSectors.get(levelSearch).add(memoryEntry.getKey());
		    			}
		    		}
		    	}
		    }
		}
		
		if (levelSearch == -1 || levelSearch == 1){
		    // Same filter as the level 0 loop, applied to memory map 1.
		    for(Map.Entry<Sector, MemoryLocation> memoryEntry : ai.getEmpire().getMemory().getMemoryMaps().get(1).entrySet()){
		    	if (memoryEntry.getValue().hasSettlement() && !EmpireMethods.isFriend(ai.getEmpire(), memoryEntry.getValue().getSettlement().getEmpireId())){
		    	
		    		MemorySettlement memorySettlement = memoryEntry.getValue().getSettlement();
		    		
		    		boolean attackable = false;
		    		
		    		if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(memoryEntry.getValue().getSettlement().getEmpireId()) == null || 
		    				ai.getDiplomacyAdvisor().getDiplomaticStatus().get(memoryEntry.getValue().getSettlement().getEmpireId()) == Diplomacy.DIPLOMATIC_STATUS_WAR){
			    		attackable = true;
		    		}
		    		if (memorySettlement.getTypeInt() != 0 && memorySettlement.getTypeInt() != 1 && memorySettlement.getTypeInt() != 2 && memorySettlement.getTypeInt() != 3 && memorySettlement.getTypeInt() != 4){
			    		attackable = false;
		    		}	
		    		if (conquestSectors.contains(memoryEntry.getKey())){
			    		attackable = false;
		    		}
			    	
		    		if (attackable){
		    			if (targetSectors.containsKey(levelSearch) == false){
		    				List<Sector> sectors = new ArrayList<Sector>();
		    				sectors.add(memoryEntry.getKey());
		    				targetSectors.put(levelSearch, sectors);
		    			}
		    			else {
		    				targetSectors.get(levelSearch).add(memoryEntry.getKey());
		    			}
		    		}
		    	}
		    }
		}
		
	    // A null list means no candidate was filed under this level, and the method returns null.
	    List<Sector> levelTargetSectors = targetSectors.get(level);
	    
	    if (levelTargetSectors != null){
		    for (Sector targetSector : levelTargetSectors){
		    	// Candidates come from memory but are re-checked on the live map; a sector whose
		    	// location is missing or no longer holds a settlement is skipped, and so are
		    	// outposts.
		    	Location location = world.getMaps().get(level).get(targetSector);
		    	
		    	if (location != null){
		    		if (location.hasSettlement()){
		    			if (SettlementMethods.isOutpost(location.getSettlement()) == false){
		    				boolean newTarget = false;
		    	
		    				if (target != null){    				
		    					// Priority modifiers are looked up by settlement type number for
		    					// both the candidate and the current best, so a larger modifier
		    					// makes a farther settlement competitive.
		    					int targetPriority = SettlementData.priorityModifier[location.getSettlement().getTypeInt()];
		    					int oldTargetPriority = SettlementData.priorityModifier[world.getMaps().get(level).get(target).getSettlement().getTypeInt()];
		    	    		
		    					// The focus-enemy rule is applied before distance. A candidate not
		    					// owned by the focus enemy replaces a current target that is, and
		    					// a focus-enemy candidate never replaces a non-focus one. Distance
		    					// decides only between two targets of the same kind.
		    					if (location.getSettlement().getEmpireId() != ai.getDiplomacyAdvisor().getFocusEnemy() && world.getMaps().get(level).get(target).getSettlement().getEmpireId() == ai.getDiplomacyAdvisor().getFocusEnemy()){
		    						newTarget = true;
		    					}
		    					else if (location.getSettlement().getEmpireId() == ai.getDiplomacyAdvisor().getFocusEnemy() && world.getMaps().get(level).get(target).getSettlement().getEmpireId() != ai.getDiplomacyAdvisor().getFocusEnemy()){
		    						newTarget = false;
		    					}
		    					else {
			    	    	    	// The score is range from the origin minus the priority
			    	    	    	// modifier, and lower wins. For example, a candidate at range
			    	    	    	// 6 with modifier 2 scores 4 and beats a target at range 5
			    	    	    	// with modifier 0, which scores 5. Equal scores keep the
			    	    	    	// earlier target.
			    	    	    	if ((MapMethods.calculateRange(sector, targetSector) - targetPriority) < (MapMethods.calculateRange(sector, target) - oldTargetPriority)){
			    	    	    		newTarget = true;
			    	    			}
		    					}
		    				}
		    				else {
		    					newTarget = true;
		    				}
		    				
		    				if (newTarget){
		    					target = targetSector;
		    				}
		    			}
		    		}
		    	}
			}
		}
	    
		return target;
	}
	
	/**
	 * For each own settlement, scans a 15 by 15 square (±7) of the memory map for its level for
	 * remembered settlements of type 11 or 12. Each one without a conquest objective at exactly
	 * that sector and level gets a Request(12, 30) sent from that settlement. A nest seen by two
	 * settlements is requested once per settlement, since pending requests are not checked.
	 * Returns true if any request was added.
	 */
	private static boolean findNeutralTarget(AI ai){
		boolean raidTargetFound = false;
    	
		for (Settlement settlement : ai.getEmpire().getSettlements()){
			Map<Sector, MemoryLocation> map = ai.getEmpire().getMemory().getMemoryMaps().get(settlement.getLevel());
			Sector settlementSector = settlement.getSector();
			
			for (int x = settlementSector.getX() - 7; x <= settlementSector.getX() + 7; x++){
				for (int y = settlementSector.getY() - 7; y <= settlementSector.getY() + 7; y++){
					// Looks up a freshly built Sector, so the lookup depends on Sector comparing
					// by coordinates.
					MemoryLocation location = map.get(new Sector(x, y));
					if (location != null && location.hasSettlement()){
						if (location.getSettlement().getTypeInt() == 12 || location.getSettlement().getTypeInt() == 11){
							if (hasObjectiveConquestInRange(ai, new Sector(x, y), settlement.getLevel(), 0) == false){
								Request request = new Request(12, 30);
								request.setTargetSector(new Sector(x, y));
								request.setTargetLevel(settlement.getLevel());
								// The sender id records which settlement spotted the nest.
								request.setSenderId(settlement.getUniqueId());
								ai.getRequests().add(request);
								raidTargetFound = true;
								
	    		    			LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent from settlement %s (unique id: %d) for attacking neutral nest at sector %s level %d.", 
	    		    					request.getPriority(), settlement.getName(), settlement.getUniqueId(), request.getTargetSector(), request.getTargetLevel()));	
							}
						}
					}
				}
			}
		}
		
		return raidTargetFound;
	}
	
	/**
	 * Uses the same memory filter as findConquestTarget, then confirms on the world map for
	 * levelSearch that the settlement belongs to another empire. At least one other sector within
	 * its sight range must have a farm level above 0; settlements without nearby farms are
	 * dropped. The survivors on level are ranked by the same focus-enemy and range-minus-priority
	 * rules. The caller's exclusion list covers both raid and conquest targets.
	 */
	public static Sector findRaidTarget(World world, AI ai, Sector sector, int level, int levelSearch, List<Sector> allConquestSectors){
		Sector target = null;
	    
		Map<Integer, List<Sector>> allTargetSectors = new HashMap<Integer, List<Sector>>();
		
		if (levelSearch == -1 || levelSearch == 0){
			for(Map.Entry<Sector, MemoryLocation> memoryEntry : ai.getEmpire().getMemory().getMemoryMaps().get(0).entrySet()){
		    	if (memoryEntry.getValue().hasSettlement() && !EmpireMethods.isFriend(ai.getEmpire(), memoryEntry.getValue().getSettlement().getEmpireId())){
		    	
		    		MemorySettlement memorySettlement = memoryEntry.getValue().getSettlement();
		    		
		    		boolean attackable = false;
		    		
		    		if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(memoryEntry.getValue().getSettlement().getEmpireId()) == null || 
		    				ai.getDiplomacyAdvisor().getDiplomaticStatus().get(memoryEntry.getValue().getSettlement().getEmpireId()) == Diplomacy.DIPLOMATIC_STATUS_WAR){
			    		attackable = true;
		    		}
		    		if (memorySettlement.getTypeInt() != 0 && memorySettlement.getTypeInt() != 1 && memorySettlement.getTypeInt() != 2 && memorySettlement.getTypeInt() != 3 && memorySettlement.getTypeInt() != 4){
			    		attackable = false;
		    		}	
		    		if (allConquestSectors.contains(memoryEntry.getKey())){
			    		attackable = false;
		    		}
			    	
		    		if (attackable){		    			
		    			Location loc = world.getMaps().get(levelSearch).get(memoryEntry.getKey());
		    			// A settlement that is now owned by this empire is dropped even if memory
		    			// still shows it as hostile.
		    			if (loc.getSettlement() != null && loc.getSettlement().getEmpireId() != ai.getEmpire().getId()){
		    				boolean farmer = false;
		    				
		    				// The farm search covers ±range around the settlement. For example,
		    				// sight 2 scans a 5 by 5 block minus the centre, which is 24 sectors.
		    				int range = SettlementData.sight[loc.getSettlement().getTypeInt()];

		    	    		for (int x = memoryEntry.getKey().getX() - range; x <= memoryEntry.getKey().getX() + range; x++){
		    	    			for (int y = memoryEntry.getKey().getY() - range; y <= memoryEntry.getKey().getY() + range; y++){
		    	    				// The settlement's own sector is skipped, so only farms around
		    	    				// it count.
		    	    				if (memoryEntry.getKey().equals(new Sector(x, y)) == false){
		    			    			Location loc2 = world.getMaps().get(levelSearch).get(new Sector(x, y));
		    			    			if (loc2 != null){
		    			    				if (loc2.getFarmLevel() > 0){
		    			    					farmer = true;
		    			    				}    			
		    			    			}
		    	    				}
		    	    			}
		    	    		}
		    	    		
		    	    		// Without any farmed sector nearby there is nothing to raid, so the
		    	    		// candidate is rejected.
		    	    		if (farmer == false){
		    	    			attackable = false;
		    	    		}
		    			}
		    			else {
		    				attackable = false;
		    			}
		    		}
		    		
		    		if (attackable){
		    			if (allTargetSectors.containsKey(levelSearch) == false){
		    				List<Sector> sectors = new ArrayList<Sector>();
		    				sectors.add(memoryEntry.getKey());
		    				allTargetSectors.put(levelSearch, sectors);
		    			}
		    			else {
		    				allTargetSectors.get(levelSearch).add(memoryEntry.getKey());
		    			}
		    		}
		    	}
		    }
		}
		
		if (levelSearch == -1 || levelSearch == 1){
		    // Same checks as the level 0 loop, on memory map 1 and the world map for levelSearch.
		    for(Map.Entry<Sector, MemoryLocation> memoryEntry : ai.getEmpire().getMemory().getMemoryMaps().get(1).entrySet()){
		    	if (memoryEntry.getValue().hasSettlement() && !EmpireMethods.isFriend(ai.getEmpire(), memoryEntry.getValue().getSettlement().getEmpireId())){
		    	
		    		MemorySettlement memorySettlement = memoryEntry.getValue().getSettlement();
		    		
		    		boolean attackable = false;
		    		
		    		if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(memoryEntry.getValue().getSettlement().getEmpireId()) == null || 
		    				ai.getDiplomacyAdvisor().getDiplomaticStatus().get(memoryEntry.getValue().getSettlement().getEmpireId()) == Diplomacy.DIPLOMATIC_STATUS_WAR){
			    		attackable = true;
		    		}
		    		if (memorySettlement.getTypeInt() != 0 && memorySettlement.getTypeInt() != 1 && memorySettlement.getTypeInt() != 2 && memorySettlement.getTypeInt() != 3 && memorySettlement.getTypeInt() != 4){
			    		attackable = false;
		    		}	
		    		if (allConquestSectors.contains(memoryEntry.getKey())){
			    		attackable = false;
		    		}
			    	
		    		if (attackable){		    			
		    			Location loc = world.getMaps().get(levelSearch).get(memoryEntry.getKey());
		    			if (loc.getSettlement() != null && loc.getSettlement().getEmpireId() != ai.getEmpire().getId()){
		    				boolean farmer = false;
		    				
		    				int range = SettlementData.sight[loc.getSettlement().getTypeInt()];

		    	    		for (int x = memoryEntry.getKey().getX() - range; x <= memoryEntry.getKey().getX() + range; x++){
		    	    			for (int y = memoryEntry.getKey().getY() - range; y <= memoryEntry.getKey().getY() + range; y++){
		    	    				if (memoryEntry.getKey().equals(new Sector(x, y)) == false){
		    			    			Location loc2 = world.getMaps().get(levelSearch).get(new Sector(x, y));
		    			    			if (loc2 != null){
		    			    				if (loc2.getFarmLevel() > 0){
		    			    					farmer = true;
		    			    				}    			
		    			    			}
		    	    				}
		    	    			}
		    	    		}
		    	    		
		    	    		if (farmer == false){
		    	    			attackable = false;
		    	    		}
		    			}
		    			else {
		    				attackable = false;
		    			}
		    		}
		    		
		    		if (attackable){
		    			if (allTargetSectors.containsKey(levelSearch) == false){
		    				List<Sector> sectors = new ArrayList<Sector>();
		    				sectors.add(memoryEntry.getKey());
		    				allTargetSectors.put(levelSearch, sectors);
		    			}
		    			else {
		    				allTargetSectors.get(levelSearch).add(memoryEntry.getKey());
		    			}
		    		}
		    	}
		    }
		}
		
	    // Only sectors filed under level are ranked. With no such list the method returns null.
	    List<Sector> targetSectors = allTargetSectors.get(level);

	    if (targetSectors != null){
	    	for (Sector targetSector : targetSectors){
	    		Location location = world.getMaps().get(level).get(targetSector);
	    	
	    		if (location != null){
	    			if (location.hasSettlement()){
	    				if (SettlementMethods.isOutpost(location.getSettlement()) == false){
	    					boolean newTarget = false;
	    	
	    					if (target != null){    				
	    						int targetPriority = SettlementData.priorityModifier[location.getSettlement().getTypeInt()];
	    						int oldTargetPriority = SettlementData.priorityModifier[world.getMaps().get(level).get(target).getSettlement().getTypeInt()];
	    	    		
	    						// Same focus-enemy precedence as findConquestTarget; the distance
	    						// comparison is the third else-if, so equal scores again keep the
	    						// earlier target.
	    						if (location.getSettlement().getEmpireId() != ai.getDiplomacyAdvisor().getFocusEnemy() && world.getMaps().get(level).get(target).getSettlement().getEmpireId() == ai.getDiplomacyAdvisor().getFocusEnemy()){
	    							newTarget = true;
	    						}
	    						else if (location.getSettlement().getEmpireId() == ai.getDiplomacyAdvisor().getFocusEnemy() && world.getMaps().get(level).get(target).getSettlement().getEmpireId() != ai.getDiplomacyAdvisor().getFocusEnemy()){
	    							newTarget = false;
	    						}
	    						else if ((MapMethods.calculateRange(sector, targetSector) - targetPriority) < (MapMethods.calculateRange(sector, target) - oldTargetPriority)){
	    	    	    			newTarget = true;
	    	    				}
	    					}
	    					else {
	    						newTarget = true;
	    					}
	    				
	    					if (newTarget){
	    						target = targetSector;
	    					}
	    				}
	    			}
	    		}
	    	}
	    }
	    
		return target;
	}
	
	/**
	 * True when some reserve objective is staged at exactly this sector and level; range is not
	 * considered.
	 */
	public static boolean hasObjectiveArmyReserve(AI ai, Sector sector, int level){		
		for (Objective objective : ai.getObjectives()){
			if (objective instanceof ObjectiveArmyReserve){
				ObjectiveArmyReserve objectiveArmy = (ObjectiveArmyReserve)objective;
						
				if (objectiveArmy.getStagingLevel() == level){
					if (objectiveArmy.getStagingSector().equals(sector)){					
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Compares against the staging sector of defend objectives, with an inclusive range, so range
	 * 0 means the same sector.
	 */
	public static boolean hasObjectiveDefendStagingInRange(AI ai, Sector sector, int level, int range){		
		for (Objective objective : ai.getObjectives()){
			if (objective instanceof ObjectiveDefend){
				ObjectiveDefend objectiveDefend = (ObjectiveDefend)objective;
				
				if (objectiveDefend.getStagingLevel() == level){
					if (MapMethods.calculateRange(sector, objectiveDefend.getStagingSector()) <= range){
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/*
	 * Checks if an ObjectiveDefend exists in range.
	 */
	private static boolean hasObjectiveDefendThreatInRange(AI ai, Sector sector, int level, int range){		
		for (Objective objective : ai.getObjectives()){
			if (objective instanceof ObjectiveDefend){
				ObjectiveDefend objectiveDefend = (ObjectiveDefend)objective;
				
				// Unlike the staging variant, this checks the defend objective's target sector and
				// level, which updateObjectiveDefend moves to the threat when it decides to
				// attack.
				if (objectiveDefend.getLevel() == level){
					if (MapMethods.calculateRange(sector, objectiveDefend.getSector()) <= range){
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * True if any conquest objective exists anywhere; isObjectiveArmiesNeeded uses it to raise a
	 * new conquest request's priority to 30 when none exists.
	 */
	private static boolean hasObjectiveConquest(AI ai){		
		for (Objective objective : ai.getObjectives()){
			if (objective instanceof ObjectiveConquest){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Range is inclusive; callers pass 0 to test for a conquest objective at exactly this sector
	 * and level.
	 */
	private static boolean hasObjectiveConquestInRange(AI ai, Sector sector, int level, int range){
		
		for (Objective objective : ai.getObjectives()){
			if (objective instanceof ObjectiveConquest){
				ObjectiveConquest objectiveConquest = (ObjectiveConquest)objective;
				
				if (objectiveConquest.getLevel() == level){
					if (MapMethods.calculateRange(sector, objectiveConquest.getSector()) <= range){
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Any standing-army objective, wherever it is, blocks a new patrol request in
	 * isStandingArmyNeeded.
	 */
	private static boolean hasObjectiveStandingArmy(AI ai){		
		for (Objective objective : ai.getObjectives()){
			if (objective instanceof ObjectiveStandingArmy){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Searches pending requests rather than objectives for code 8 near the sector.
	 * isSettlementsThreated uses range 3 so that nearby threats do not stack several repel
	 * requests.
	 */
	private static boolean hasRequestRepelIncursion(AI ai, Sector sector, int level, int range){		
		for (Request request : ai.getRequests()){
			if (request.getRequest() == 8){
				if (request.getTargetLevel() == level){
					if (MapMethods.calculateRange(sector, request.getTargetSector()) <= range){
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/*
	 * For checking if cave openings close to settlements needs to be guarded by an army.
	 */
	private static void isCaveGuardNeeded(World world, AI ai){
		// Set when any guard request is sent, so the "no guard needed" line is logged only once at
		// the end.
		boolean caveGuard = false;
		
		for (Landmass landmass : ai.getScout().getLandmasses()){
			// Only landmasses listing at least one settlement and at least one portal are
			// examined.
			if (landmass.getSettlements().size() > 0 && landmass.getPortals().size() > 0){				
				for (Portal portal : landmass.getPortals()){
					boolean found = false;
										
	    			// A defend objective targeting either end of the portal means it is already
	    			// covered.
	    			if (hasObjectiveDefendThreatInRange(ai, portal.getPortalSector(), portal.getPortalLevel(), 0)){
	    				found = true;
	    			}
	    			
	    			if (hasObjectiveDefendThreatInRange(ai, portal.getExitSector(), portal.getExitLevel(), 0)){
	    				found = true;
	    			}
	    			
	    			// Once total wages reach the cap, each portal is treated as covered, so no
	    			// guard requests go out. The check is repeated for each portal with the same
	    			// result.
	    			if (ai.getFinancialAdvisor().getTotalMilitaryWages() >= ai.getFinancialAdvisor().getMaxMilitaryWages()){
	    				found = true;
	    			}
	    			
	    			if (found == false){
	    				// A portal sector that holds a settlement counts as covered, so no
	    				// separate guard is requested.
	    				Location loc = world.getMaps().get(portal.getPortalLevel()).get(portal.getPortalSector());
	    				if (loc.hasSettlement()){
	    					found = true;
	    				}
	    			}
					
	    			if (found == false){
						// -1 marks "not set yet". The loop keeps the smallest distance from the
						// portal sector to any settlement on the landmass, and since the landmass
						// has settlements, it ends with a real distance.
						int range = -1;
	    			
						for (Integer settlementId : landmass.getSettlements()){
							Settlement settlement = EmpireMethods.getSettlement(ai.getEmpire(), settlementId);
						
							if (range == -1){
								range = MapMethods.calculateRange(portal.getPortalSector(), settlement.getSector());					
							}
							else {
								if (MapMethods.calculateRange(portal.getPortalSector(), settlement.getSector()) < range){
									range = MapMethods.calculateRange(portal.getPortalSector(), settlement.getSector());
								}
							}
						}

						// A nearest settlement within 5 gives a Request(9, 20), and one within 6
						// to 10 gives a Request(9, 5); farther portals get nothing. For example, a
						// nearest settlement at range 7 produces priority 5.
						if (range <= 5){
							Request request = new Request(9, 20);
							request.setTargetSector(portal.getPortalSector());
							request.setTargetLevel(portal.getPortalLevel());
							ai.getRequests().add(request);
							
	    	    			LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for guarding the cave opening at sector %s level %d.", 
	    	    					request.getPriority(), request.getTargetSector(), request.getTargetLevel()));					
	    	    			
	    	    			caveGuard = true;
						}
						else if (range <= 10){
							Request request = new Request(9, 5);
							request.setTargetSector(portal.getPortalSector());
							request.setTargetLevel(portal.getPortalLevel());
							ai.getRequests().add(request);
							
	    	    			LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for guarding the cave opening at sector %s level %d.", 
	    	    					request.getPriority(), request.getTargetSector(), request.getTargetLevel()));					
	    	    			
	    	    			caveGuard = true;
						}
	    			}
				}
			}
		}
		
		if (caveGuard == false){
			LogWriter.outputAI(ai.getEmpire(), String.format("There are no cave openings that need a new cave guard."));
		}
	}
	
	/*
	 * Checks if any new objective armies are needed
	 */
	private static void isObjectiveArmiesNeeded(World world, AI ai){
		// Total company count across all reserve armies, used below to judge whether reserves are
		// worth committing.
		int totalCompanies = 0;
		
		Sector nearestTarget = null;
		Sector nearestRaidTarget = null;
		Sector farthestTarget = null;
		ObjectiveArmyReserve largestArmy = null;
		int largestArmyCompanies = 0;
		
		for (Objective objective : ai.getObjectives()){
			if (objective instanceof ObjectiveArmyReserve){
				int armyCompanies = 0;
				
				for (Army army : objective.getArmies()){
					totalCompanies = totalCompanies + ArmyMethods.getCompanyCount(army);
					armyCompanies = armyCompanies + ArmyMethods.getCompanyCount(army);
				}
				
				// Tracks the reserve with the most companies. Reserves with zero companies are
				// never chosen, and ties keep the first one found.
				if (largestArmy == null && armyCompanies > 0){
					largestArmy = (ObjectiveArmyReserve)objective;
					largestArmyCompanies = armyCompanies;
				}
				else if (largestArmy != null && armyCompanies > largestArmyCompanies){
					largestArmy = (ObjectiveArmyReserve)objective;
					largestArmyCompanies = armyCompanies;
				}
			}
		}
		
		// Stands down only when wages minus the reserve share reach the cap and reserves are small
		// (no stocked reserve or fewer than 10 companies). For example, wages 500, reserve 100 and
		// cap 400 with 8 reserve companies give 400 >= 400 and stop here.
		if (ai.getFinancialAdvisor().getTotalMilitaryWages() - ai.getFinancialAdvisor().getArmyReserve() >= ai.getFinancialAdvisor().getMaxMilitaryWages() &&
				(largestArmy == null || totalCompanies < 10)){
			LogWriter.outputAI(ai.getEmpire(), String.format("Military costs is to high and there is not sufficient army reserves. AI is not interested in any military adventures."));
		}
		else {
			// Portal exits of the capital's landmass, used as starting points for searching the
			// other level in the second pass.
			List<Sector> alternativeTargets = new ArrayList<Sector>();
			
			int raceId = ai.getEmpire().getRace().race;
			int homeLevel = 1;
			
			// homeLevel is the level searched first: 0 for races 4, 7, 5 and 2, 1 for the rest. The
			// second pass uses the other level, 1 - homeLevel.
			if (raceId == 4 || raceId == 7 || raceId == 5  || raceId == 2){
				homeLevel = 0;
			}
			
			Settlement capitalSettlement = null;
			
			for (Settlement settlement : ai.getEmpire().getSettlements()){
				// The capital starts as the first non-outpost settlement and is replaced by any
				// later settlement with greater total population. It stays null only when every
				// settlement is an outpost, which skips the home search and empties the portal
				// fallbacks.
				if ((capitalSettlement == null && SettlementMethods.isOutpost(settlement) == false) || capitalSettlement != null && SettlementMethods.getTotalPopulation(settlement) > SettlementMethods.getTotalPopulation(capitalSettlement)){
					capitalSettlement = settlement;
				}
			}
			
			for (Landmass landmass : ai.getScout().getLandmasses()){
				// Landmasses list settlement unique ids, so membership is tested with the
				// capital's unique id.
				if (capitalSettlement != null && landmass.getSettlements().contains(capitalSettlement.getUniqueId())){		
					for (Portal portal : landmass.getPortals()){
						alternativeTargets.add(portal.getExitSector());
					}
				}
			}
			
			// Pass 0 searches homeLevel from the capital. Pass 1 searches the other level from the
			// portal exits, but only if pass 0 found no conquest target.
			for (int pass = 0; pass < 2; pass++){
				int levelSearch = 0;
				
				if (pass == 0){
					levelSearch = homeLevel;
				}
				else {
					levelSearch = 1 - homeLevel;
				}
				
				// Exclusion lists are rebuilt for each pass and hold only sectors on that pass's
				// level.
				List<Sector> conquestSectors = new ArrayList<Sector>();
				List<Sector> raidSectors = new ArrayList<Sector>();
				
				// Conquest targets are excluded from both conquest and raid searches.
				for (Objective objective : ai.getObjectives()){
					if (objective instanceof ObjectiveConquest){
						ObjectiveConquest objectiveConquest = (ObjectiveConquest)objective;
						
		    			if (objectiveConquest.getLevel() == levelSearch){	    			
		    				conquestSectors.add(objectiveConquest.getSector());
		    				raidSectors.add(objectiveConquest.getSector());
		    			}
					}
					else if (objective instanceof ObjectiveRaid){
						ObjectiveRaid objectiveRaid = (ObjectiveRaid)objective;
						
		    			if (objectiveRaid.getLevel() == levelSearch){	    			
		    				raidSectors.add(objectiveRaid.getSector());
		    			}
					}
				}
				
				// Pending requests are excluded too: code 7 requests block a sector for both
				// searches, code 10 requests only for raids.
				for (Request request : ai.getRequests()){
					if (request.getRequest() == 7){
	    				if (request.getTargetLevel() == levelSearch){
	    					conquestSectors.add(request.getTargetSector());
	    					raidSectors.add(request.getTargetSector());
	    				}
					}
					else if (request.getRequest() == 10){
	    				if (request.getTargetLevel() == levelSearch){
	    					raidSectors.add(request.getTargetSector());
	    				}
					}
				}
				
				// findConquestTarget files candidates under levelSearch and reads them back under
				// level, so both arguments must be the same level. In the home pass levelSearch
				// equals homeLevel, which keeps the raid search consistent too.
				if (pass == 0 && capitalSettlement != null){
					nearestTarget = findConquestTarget(world, ai, capitalSettlement.getSector(), levelSearch, levelSearch, conquestSectors);
					// Raids are searched only in the home pass, so a raid target is always on
					// homeLevel.
					nearestRaidTarget = findRaidTarget(world, ai, capitalSettlement.getSector(), homeLevel, levelSearch, raidSectors);
				}
				else {
					if (nearestTarget == null){
						for (Sector exitSector : alternativeTargets){
							// Each exit sector is the origin for a conquest search on the other
							// level. A non-null result is stored while farthestTarget is still
							// unset.
							Sector exitTarget = findConquestTarget(world, ai, exitSector, levelSearch, levelSearch, conquestSectors);
							
							if ((exitTarget != null && farthestTarget == null) ||
									(exitTarget != null && MapMethods.calculateRange(exitTarget, exitSector) < -1)){
								farthestTarget = exitTarget;
							}
						}
					}
				}
			}
			
			// A home-level target becomes a Request(7, 20), raised to priority 30 when the empire
			// has no conquest objective yet.
			if (nearestTarget != null){
				Request request = new Request(7, 20);
				
				if (hasObjectiveConquest(ai) == false){
					request.setPriority(30);
				}
				
				request.setTargetSector(nearestTarget);
				request.setTargetLevel(homeLevel);
				ai.getRequests().add(request);
				
				LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for attacking enemy settlement at sector %s level %d.", 
    					request.getPriority(), nearestTarget, homeLevel));
			}
			else if (farthestTarget != null){
				Request request = new Request(7, 20);
				
				if (hasObjectiveConquest(ai) == false){
					request.setPriority(30);
				}
				
				request.setTargetSector(farthestTarget);
				request.setTargetLevel(1 - homeLevel);
				ai.getRequests().add(request);
				
				LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for attacking enemy settlement at sector %s level %d.", 
    					request.getPriority(), farthestTarget, 1 - homeLevel));
			}
			else {
				LogWriter.outputAI(ai.getEmpire(), String.format("No enemy settlements could be found on any level. No request for attacking enemy settlement has been sent."));				

	    		// With no settlement target anywhere, the weakest neutral empire is considered.
	    		// War is declared when the own old ranking value times army aggressiveness is at
	    		// least the target's; for example 800 × 1.2 = 960 is enough against 900.
	    		Empire empire = DiplomacyMethods.findWeakestNeutralEmpire(ai, world);
	    		
				if (empire != null){
		    		boolean newTarget = false;
		    		
		    		int targetValue = empire.getReport().getOldRankingValue();
		    		
	    			if (ai.getEmpire().getReport().getOldRankingValue() * ai.getPersonality().getValueArmyAggressiveness() >= targetValue){
	    				newTarget = true;
	    			}
		    		
		    		if (newTarget){
		    			// Writing WAR into the status map makes that empire's settlements pass the
		    			// attackable filter in later target searches.
		    			ai.getDiplomacyAdvisor().getDiplomaticStatus().put(empire.getId(), Diplomacy.DIPLOMATIC_STATUS_WAR);
		    			
		    			LogWriter.outputAI(ai.getEmpire(), String.format("<i>New enemy is needed: Diplomatic status to empire %d changed to %s.</i>", 
								empire.getId(), Diplomacy.status_names[ai.getDiplomacyAdvisor().getDiplomaticStatus().get(empire.getId())]));
		    		}
		    		else {
		    			LogWriter.outputAI(ai.getEmpire(), String.format("<i>New enemy is needed: AI dare no attack any other empire. It's to weak!.</i>"));
		    		}
				}
			}
			
			// The raid request is independent of the conquest outcome, so one turn can queue both
			// a conquest and a raid request.
			if (nearestRaidTarget != null){
				Request request = new Request(10, 20);
				request.setTargetSector(nearestRaidTarget);
				request.setTargetLevel(homeLevel);
				ai.getRequests().add(request);
				
				LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for raiding around enemy settlement at sector %s level %d.", 
    					request.getPriority(), nearestRaidTarget, homeLevel));
			}
			else {
				LogWriter.outputAI(ai.getEmpire(), String.format("No enemy settlements could be found on level %d. No request for raiding around enemy settlement has been sent.", homeLevel));
			}
			
			boolean neutralTarget = false;
			
			//Neutrals?
			if (findNeutralTarget(ai)){
				neutralTarget = true;
			}
			
			// A larger reserve is asked for only while under the wage cap and when every search
			// this turn came up empty, including neutral nests.
			if (ai.getFinancialAdvisor().getTotalMilitaryWages() < ai.getFinancialAdvisor().getMaxMilitaryWages() && 
					nearestTarget == null && (farthestTarget == null && nearestRaidTarget == null && neutralTarget == false))
			{
				//Only request a larger army if offensive company types exist.
				if (ai.getMilitaryAdvisor().getMelee_AttackId() > -1 || ai.getMilitaryAdvisor().getMelee_DefendId() > -1 || ai.getMilitaryAdvisor().getMeleeId() > -1 || ai.getMilitaryAdvisor().getUnlivingId() > -1){
					Request request = new Request(11, 20);
					ai.getRequests().add(request);
					
					LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) for larger army reserve.", request.getPriority()));
				}
				else {
					LogWriter.outputAI(ai.getEmpire(), String.format("No request for more army reserves sent."));
				}
			}
			else {
				LogWriter.outputAI(ai.getEmpire(), String.format("No request for more army reserves sent."));
			}
		}
	}
		
	/**
	 * Scans each governor's surroundings on the influence map for the strongest sector with a
	 * hostile nation present. It compares that strength with the garrison scaled by aggressiveness
	 * and wall bonuses, and collects settlements that are outmatched. Each collected settlement
	 * then gets a Request(8, 30) unless a repel request already targets within 3 sectors. Along
	 * the way, relations change for foreign empires showing combat companies within plain sight.
	 */
	private static void isSettlementsThreated(AI ai, World world, Data data){
		Map<Settlement, Sector> threatMap = new HashMap<Settlement, Sector>();
		
		/*
		 * First check influence maps for all settlements.
		 */
		for (SettlementAI governor : ai.getGovernors()){			
			// Settlements already targeted by a defend objective, or at a conquest objective's
			// sector, are skipped.
			if (hasObjectiveDefendThreatInRange(ai, governor.getSettlement().getSector(), governor.getSettlement().getLevel(), 0) == false &&
					hasObjectiveConquestInRange(ai, governor.getSettlement().getSector(), governor.getSettlement().getLevel(), 0) == false){
				
				// The scan radius is twice the settlement type's sight. For example, sight 3 scans
				// ±6, a 13 by 13 square.
				int range = SettlementData.sight[governor.getSettlement().getTypeInt()] * 2;
				Sector threatenedSector = null;
				int enemyStrength = 0;
				Map<Sector, InfluenceNode> influence = ai.getInfluenceMaps().get(governor.getSettlement().getLevel());
				
				for (int x = governor.getSettlement().getSector().getX()- range; x <= governor.getSettlement().getSector().getX() + range; x++){
					for (int y = governor.getSettlement().getSector().getY() - range; y <= governor.getSettlement().getSector().getY() + range; y++){
						// Sectors within 3 of an existing defend target are ignored, so a threat
						// that is already being handled is not reported again.
						if (hasObjectiveDefendThreatInRange(ai, new Sector(x, y), governor.getSettlement().getLevel(), 3) == false){
	    					if (influence.containsKey(new Sector(x, y))){
	    						InfluenceNode node = influence.get(new Sector(x, y));
	    						
	    						// True if any nation present in the sector is not a friend; only
	    						// such sectors can become the threatened sector.
	    						boolean hostileNationPresent = false;
	    						for (Integer playerId : world.getMaps().get(governor.getSettlement().getLevel()).get(new Sector(x, y)).getPresentNations()){
	    							if (EmpireMethods.isFriend(ai.getEmpire(), playerId) == false){
	    								hostileNationPresent = true;
	    							}
	    							
	    		    				// The relation change applies to every other empire, friend or
	    		    				// not, with a company that is not a scout, settler or
	    		    				// conquered settler in a sector within plain sight. It can
	    		    				// repeat for several sectors in one turn, and only when a
	    		    				// relation entry already exists.
	    		    				if (ai.getEmpire().getId() != playerId){
	    		    					if (MapMethods.calculateRange(governor.getSettlement().getSector(), new Sector(x, y)) <= SettlementData.sight[governor.getSettlement().getTypeInt()]){
	    		    						Empire targetPlayer = EmpireMethods.getEmpire(world.getEmpires(), playerId);
	    		    				
	    		        					List<Army> foreignArmies = EmpireMethods.locationArmies(new Sector(x, y), governor.getSettlement().getLevel(), targetPlayer);
	    		        					boolean hasCombatCompany = false;

	    			        	    		for (Army army : foreignArmies){
	    			        	    			for (Company company : army.getCompanies()){
	    			        	    				if (!CompanyMethods.hasAbility(company, "Scout") && !CompanyMethods.hasAbility(company, "Settler") && !CompanyMethods.hasAbility(company, "Conquered settler")){
	    			        	    					hasCombatCompany = true;
	    			        	    				}
	    			        	    			}
	    			        	    		}
	    			        	    		
	    			        	    		if (hasCombatCompany){			        	    		
		    			        	    		if (ai.getDiplomacyAdvisor().getRelations().get(playerId) != null){
		    			        	    			ai.getDiplomacyAdvisor().getRelations().put(playerId, ai.getDiplomacyAdvisor().getRelations().get(playerId) + AdvisorData.armyPresenceWithinSettlementSight);
		    			        	    			
					    		        	    	LogWriter.outputAI(ai.getEmpire(), String.format("<i>Enemy presence within settlement sight: Relation to empire %d changed with %d. New value is: %d.</i>", 
							    								playerId, AdvisorData.armyPresenceWithinSettlementSight, ai.getDiplomacyAdvisor().getRelations().get(playerId)));
		    			        	    		}
	    			        	    		}
	    		    					}
	    		    				}
	    						}
	    						
	    						// Keeps the sector with the highest enemy army strength among
	    						// those with a hostile nation present; ties keep the first sector
	    						// found.
	    						if (threatenedSector == null && node.getEnemyArmyStrength() > 0 && hostileNationPresent){
	    							threatenedSector = new Sector(x, y);
	    							enemyStrength = node.getEnemyArmyStrength();
	    						}
	    						else if (node.getEnemyArmyStrength() > enemyStrength && hostileNationPresent){
	    							threatenedSector = new Sector(x, y);
	    							enemyStrength = node.getEnemyArmyStrength();
	    						}
	    					}
						}
	    			}
				}
				
				if (threatenedSector != null){
					/*
					 * Defence is more effective if there are walls at the settlement.
					 */
					double defencePower = 1;
					
					// Each wall building adds its Wall value times its count to a base of 1. For
					// example, two walls worth 0.5 give a factor of 2.0.
					if (governor.getSettlement().hasBuildings()){
		   	    		for (Building building : governor.getSettlement().getBuildings()){
		   	    			if (building.getData().abilities.containsKey("Wall")){
		   	    				defencePower = defencePower + building.getData().abilities.get("Wall") * building.getNumber();
		   	    			}
		   	    		}
					}
		   	    		
		   	    		int settlementDefence = 0;
		   	    		
		   	    		// Without a garrison the defence stays 0, so any positive enemy strength
		   	    		// counts as a threat.
		   	    		if (governor.getGarrison() != null){
		   	    			settlementDefence = (int)(AIMethods.calculateArmyStrength(governor.getGarrison(), data) * ai.getPersonality().getValueArmyAggressiveness() * defencePower);
		   				}
		   	    		
		   				// The comparison is strict, so an enemy exactly matching the scaled
		   				// garrison is not reported.
		   				if (enemyStrength > settlementDefence){
		   					threatMap.put(governor.getSettlement(), threatenedSector);
		   				}
				}
			}
		}
		
		/*
		 * All threats has been collected, time to create requests to the empire commander.
		 */
    	for (Map.Entry<Settlement, Sector> entry : threatMap.entrySet()){
    		
    		// threatMap is a HashMap, so the order in which repel requests are added is not
    		// defined.
    		if (hasRequestRepelIncursion(ai, entry.getValue(), entry.getKey().getLevel(), 3) == false){				
    			Request request = new Request(8, 30);
    			request.setSenderId(entry.getKey().getUniqueId());
    			request.setTargetSector(entry.getValue());
    			request.setTargetLevel(entry.getKey().getLevel());
    			ai.getRequests().add(request);
    			
    	    	LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for repelling an enemy incursion in sector %s level %d.", 
    					request.getPriority(), request.getTargetSector(), request.getTargetLevel()));
    		}
		}
    	
    	if (threatMap.isEmpty()){
    		LogWriter.outputAI(ai.getEmpire(), "No new threats has been detected.");
    	}
	}
	
	/**
	 * Asks for one more patrol army with a Request(6, 10) when no standing-army objective exists,
	 * wages are under the cap and the standing-army figure is below the budget computed in
	 * advisor(). The unclaimed non-civilian army counts only feed the log and the choice between
	 * cavalry and footmen.
	 */
	private static void isStandingArmyNeeded(AI ai, int maxOnStandingArmyWages){
		if (hasObjectiveStandingArmy(ai) == false && ai.getFinancialAdvisor().getTotalMilitaryWages() < ai.getFinancialAdvisor().getMaxMilitaryWages()){
			int noStandingArmies = 0;
			int noStandingCavalryArmies = 0;
			int noCompanies = 0;
			int noCavalryCompanies = 0;
			
			for (Army army : ai.getEmpire().getArmies()){
				if (ObjectiveMethods.isArmyClaimed(ai, army) == false && ArmyMethods.isCivilian(army) == false){
					// Any army that ArmyMethods.isFootmen rejects is counted as cavalry.
					if (ArmyMethods.isFootmen(army)){
						noStandingArmies = noStandingArmies + 1;
						noCompanies = noCompanies + army.getCompanies().size();
					}
					else {
						noStandingCavalryArmies = noStandingCavalryArmies + 1;
						noCavalryCompanies = noCavalryCompanies + army.getCompanies().size();
					}
				}
			}
			
			double currentStandingArmyRatio = 0;
			// The ratio is computed only for positive tax income, so the log shows 0 instead of
			// dividing by zero.
			if (ai.getFinancialAdvisor().getTaxIncome() > 0){
				currentStandingArmyRatio = ai.getFinancialAdvisor().getStandingArmy() / (double) ai.getFinancialAdvisor().getTaxIncome();
			}
			
			LogWriter.outputAI(ai.getEmpire(), String.format("<br>Tax income: %d - wantedStandingArmy: %d (%.2f), current standing army: %d (%.2f)", 
					ai.getFinancialAdvisor().getTaxIncome(), maxOnStandingArmyWages, ai.getPersonality().getValueStandingArmyWagesFactor(), ai.getFinancialAdvisor().getStandingArmy(), currentStandingArmyRatio));
			
			LogWriter.outputAI(ai.getEmpire(), String.format("Regular armies: %d, Cavalry armies: %d (total companies: %d).<br>", 
					noStandingArmies, noStandingCavalryArmies, noCompanies + noCavalryCompanies));
			
			if (ai.getFinancialAdvisor().getStandingArmy() < maxOnStandingArmyWages){
				Request request = new Request(6, 10);
				ai.getRequests().add(request);
				
				// Cavalry is chosen when a cavalry design exists and cavalry companies are below
				// the personality share of all counted companies. For example, factor 0.3 with 2
				// cavalry and 8 footmen companies gives 2 < 3, so cavalry. With no companies at
				// all, 0 < 0 fails and footmen are chosen.
				if (ai.getMilitaryAdvisor().getCavalryId() > -1 && noCavalryCompanies < ai.getPersonality().getValuePatrolCavalryFactor() * (double)(noCavalryCompanies + noCompanies)){
					request.setPatrolCavalry(true);
					
	    	    	LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for creating a new standing cavalry army (1 company).", 
					request.getPriority()));
				}
				else {
					request.setPatrolCavalry(false);
					
	    	    	LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for creating a new standing army (1-2 companies).", 
							request.getPriority()));
				}
			}
			else {
				LogWriter.outputAI(ai.getEmpire(), String.format("Military advisor is satisfied with the strength of the standing army."));
			}
		}
		else {
			LogWriter.outputAI(ai.getEmpire(), String.format("An objective to increase the standing army already exists or the total military wages are already to big."));
		}
	}
	
	/**
	 * Re-evaluates waiting defend objectives whose turn limit has arrived. Each one compares the
	 * strongest enemy near its target with its own armies and the protected settlement's garrison.
	 * Depending on the result it waits longer, merges into the nearest reserve, switches to
	 * attacking the threat, or completes when it has no army.
	 */
	private static void updateObjectiveDefend(World world, AI ai, Data data){
		List<Objective> newObjectives = new ArrayList<Objective>();
		
		/*
		 * Re-evaluates waiting defend objectives whose turn limit has been reached.
		 */
		for (Objective objective : ai.getObjectives()){
			if (objective instanceof ObjectiveDefend){
				ObjectiveDefend objectiveDefend = (ObjectiveDefend)objective;
				
				// Only objectives with status 0 whose turn limit is now or past are examined; the
				// others keep waiting.
				if (objectiveDefend.getStatus() == 0){
					if (objectiveDefend.getTurnLimit() <= world.getTurn()){
			    		LogWriter.outputAI(ai.getEmpire(), String.format("<br>ObjectiveDefend (%d):", objectiveDefend.getId()));						
					
						// The influence map is taken for the staging level, while the scan below
						// is centred on the objective's target sector.
						Map<Sector, InfluenceNode> influence = ai.getInfluenceMaps().get(objectiveDefend.getStagingLevel());
						Location location = world.getMaps().get(objectiveDefend.getStagingLevel()).get(objectiveDefend.getStagingSector());						
						
						/*
						 * Settlement has been destroyed. The armies are merged with the closest army reserve.
						 */
						if (location.hasSettlement() == false){
		    	    		// With the settlement gone there is nothing to protect, so the armies
		    	    		// are merged into the closest reserve and no threat check is done.
		    	    		LogWriter.outputAI(ai.getEmpire(), String.format("<i>Protected settlement:</i> Settlement has been destroyed."));
		    	    		ObjectiveMethods.mergeWithClosestArmyReserve(ai, world, objectiveDefend);
		    	    		continue;
						}
						// The protected-settlement line is logged only while the settlement still
						// belongs to this empire.
						if (location.getSettlement().getEmpireId() == ai.getEmpire().getId()){
		    	    		LogWriter.outputAI(ai.getEmpire(), String.format("<i>Protected settlement:</i> %s %s (%d) on sector %s level %d.", 
		    	    				location.getSettlement().getType(), location.getSettlement().getName(), location.getSettlement().getUniqueId(), location.getSettlement().getSector(), location.getSettlement().getLevel()));
						}
						
						int range = 3;
						
						if (location.hasSettlement()){
							// The scan radius becomes the staging settlement's sight range in
							// place of the default 3.
							range = SettlementData.sight[location.getSettlement().getTypeInt()];
						}
						else {
		    	    		LogWriter.outputAI(ai.getEmpire(), String.format("No settlement could be found at the staging sector (%s).", objectiveDefend.getStagingSector()));
						}
						
						Sector threatenedSector = null;
						int enemyStrength = 0;
						
						for (int x = objectiveDefend.getSector().getX() - range; x <= objectiveDefend.getSector().getX() + range; x++){
							for (int y = objectiveDefend.getSector().getY() - range; y <= objectiveDefend.getSector().getY() + range; y++){
		    					if (influence.containsKey(new Sector(x, y))){
		    						InfluenceNode node = influence.get(new Sector(x, y));
		    						
		    						// Uses total enemy strength, not the plain enemy strength read
		    						// by isSettlementsThreated. It keeps the sector with the
		    						// highest value, and ties keep the first sector found.
		    						if (node.getTotalEnemyArmyStrength() > enemyStrength){
		    							enemyStrength = node.getTotalEnemyArmyStrength();
		    							threatenedSector = new Sector(x, y);
		    						}
		    					}
		    				}
		    			}
						
						/*
						 * Strength of the objective armies and of the garrison of the protected settlement at the staging sector.
						 */
						int armyStrength = 0;
						int garrisonStrength = 0;
						
						for (Army army : objectiveDefend.getArmies()){
							// Each army's strength is scaled by aggressiveness and truncated
							// before it is summed.
							armyStrength = armyStrength + (int)(AIMethods.calculateArmyStrength(army, data) * ai.getPersonality().getValueArmyAggressiveness());
						}
						
						for (SettlementAI governor : ai.getGovernors()){
							if (governor.getSettlement().getSector().equals(objectiveDefend.getStagingSector())){
								if (governor.getSettlement().getLevel() == objectiveDefend.getStagingLevel()){
									if (governor.getGarrison() != null){
										// Only the governor whose settlement sits at the staging
										// sector and level contributes its garrison.
										garrisonStrength = (int)(AIMethods.calculateArmyStrength(governor.getGarrison(), data) * ai.getPersonality().getValueArmyAggressiveness());
									}
								}
							}
						}
						
						int defencePower = armyStrength + garrisonStrength;
						
						boolean mergeArmiesWithReserve = false;
						boolean attackWithArmy = false;
						
						/*
						 * Threatened by a strong enemy army? 
						 */
						if (defencePower < enemyStrength && enemyStrength < objectiveDefend.getEnemyStrength()){
							objectiveDefend.setTurnLimit(world.getTurn() + 3);
							objectiveDefend.setEnemyStrength(enemyStrength);
				    		
				    		LogWriter.outputAI(ai.getEmpire(), String.format("Strong enemy presence but decreasing (enemy strength = %d). New turn limit: %d.", objectiveDefend.getEnemyStrength(), objectiveDefend.getTurnLimit()));						
				    		continue;
						}
						else if (defencePower < enemyStrength){
							objectiveDefend.setTurnLimit(world.getTurn() + 10);
							objectiveDefend.setEnemyStrength(enemyStrength);
				    		
				    		LogWriter.outputAI(ai.getEmpire(), String.format("Strong enemy presence (enemy strength = %d). New turn limit: %d.", objectiveDefend.getEnemyStrength(), objectiveDefend.getTurnLimit()));						
				    		continue;
						}
						
						/*
						 * Moderate but not serious threat by enemy army?
						 */
						else if (armyStrength >= enemyStrength || enemyStrength >= objectiveDefend.getEnemyStrength()){							
							// The objective army alone is weaker than a threat that is not
							// shrinking, so it waits 5 turns.
							if (armyStrength < enemyStrength && enemyStrength >= objectiveDefend.getEnemyStrength()){
								objectiveDefend.setTurnLimit(world.getTurn() + 5);
								objectiveDefend.setEnemyStrength(enemyStrength);
					    		
					    		LogWriter.outputAI(ai.getEmpire(), String.format("Medium enemy presence (enemy strength = %d). New turn limit: %d.", objectiveDefend.getEnemyStrength(), objectiveDefend.getTurnLimit()));
					    		continue;
							}
							else if (garrisonStrength < enemyStrength && enemyStrength < objectiveDefend.getEnemyStrength()){
								// Math.random() is in [0, 1). With aggressiveness 1.3 the
								// threshold is 0.6, so the objective attacks when the draw is at
								// most 0.6, about 60% of the time. An aggressiveness of 1.0 or
								// less gives a threshold of 0 or below, so it nearly always waits.
								if (Math.random() > (ai.getPersonality().getValueArmyAggressiveness() - 1) * 2){
									objectiveDefend.setTurnLimit(world.getTurn() + 1);
									objectiveDefend.setEnemyStrength(enemyStrength);
						    		
									LogWriter.outputAI(ai.getEmpire(), String.format("Weak enemy presence but decreasing (enemy strength = %d). Check against army aggressiveness failed. New turn limit: %d.", objectiveDefend.getEnemyStrength(), objectiveDefend.getTurnLimit()));
									continue;
								}
								else {
									mergeArmiesWithReserve = false;
									attackWithArmy = true;
								}
							}
							else if (garrisonStrength >= enemyStrength || enemyStrength < objectiveDefend.getEnemyStrength()){
								mergeArmiesWithReserve = true;
								attackWithArmy = false;
							}
							else {
								// Reached when G < E and E >= P. The threshold here is
								// aggressiveness minus 1 without doubling, so 1.3 attacks about
								// 30% of the time and otherwise waits 2 turns.
								if (Math.random() > ai.getPersonality().getValueArmyAggressiveness() - 1){
									objectiveDefend.setTurnLimit(world.getTurn() + 2);
									objectiveDefend.setEnemyStrength(enemyStrength);
						    		
						    		LogWriter.outputAI(ai.getEmpire(), String.format("Weak enemy presence (enemy strength = %d). New turn limit: %d.", objectiveDefend.getEnemyStrength(), objectiveDefend.getTurnLimit()));
						    		continue;
								}
								else {
									mergeArmiesWithReserve = false;
									attackWithArmy = true;
								}
							}
						}
						
						/*
						 * Medium but decreasing enemy presence?
						 */
						else {
							// The threat is larger than the objective army but shrinking. With the
							// same single threshold, the objective either waits 3 turns or merges
							// into a reserve.
							if (Math.random() > ai.getPersonality().getValueArmyAggressiveness() - 1){
								objectiveDefend.setTurnLimit(world.getTurn() + 3);
								objectiveDefend.setEnemyStrength(enemyStrength);
	
								LogWriter.outputAI(ai.getEmpire(), String.format("Medium enemy presence but decreasing (enemy strength = %d). Check against army aggressiveness failed. New turn limit: %d.", objectiveDefend.getEnemyStrength(), objectiveDefend.getTurnLimit()));
								continue;
							}
							else {
								mergeArmiesWithReserve = true;
								attackWithArmy = false;
							}
						}
						
						// Merging is done only when the objective actually has army strength;
						// otherwise control falls through to the completion check.
						if (armyStrength > 0 && mergeArmiesWithReserve){						
							ObjectiveMethods.mergeWithClosestArmyReserve(ai, world, objectiveDefend);
							continue;
						}
						
						if (armyStrength > 0 && attackWithArmy){
							// Attack is chosen only when E exceeds G, so E is positive and the
							// scan above has set threatenedSector, which becomes the new target
							// sector.
							objectiveDefend.setStatus(3);
				    		objectiveDefend.setSector(threatenedSector);
							
				    		LogWriter.outputAI(ai.getEmpire(), String.format("Status changed to %s. Will try to attack threat at sector %s.", 
				    				ObjectiveDefend.defenceTypes[objectiveDefend.getStatus()], objectiveDefend.getSector()));
				    		continue;				    					    		
						}
						
						
						// Reached when a merge or attack was chosen but the objective has no army
						// strength. Its armies, fleets and settlement AIs are cleared, and it is
						// marked completed.
						if (armyStrength == 0){
							objectiveDefend.getArmies().clear();
							objectiveDefend.getFleets().clear();
							objectiveDefend.getSettlementAIs().clear();
							objectiveDefend.setEnemyStrength(0);
							objectiveDefend.setCompleted(true);
							
				    		LogWriter.outputAI(ai.getEmpire(), String.format("ObjectiveDefend has no armyStrength."));
				    		LogWriter.outputAI(ai.getEmpire(), String.format("ObjectiveDefend marked as completed."));
						}
					}
				}
			}
		}
		
		
		for (Objective objective : newObjectives){
			ai.getObjectives().add(objective);
		}
	}
	
	/**
	 * Sends at most one Request(13, 20) per reserve objective. The trigger is a leaderless footmen
	 * company that is not archer, scout or forced militia, whose design id is below both the
	 * current melee attack and melee defend ids. For example, with attack id 14 and defend id 16,
	 * design 12 qualifies while design 15 does not.
	 */
	private static void upgradeArmyReserve(World world, AI ai){
		for (Objective objective : ai.getObjectives()){
			if (objective instanceof ObjectiveArmyReserve){
				boolean needsUpgrade = false;
				for (Army army : objective.getArmies()){
					for (Company company : army.getCompanies()){
						if (CompanyMethods.hasAbility(company, "Footmen")){
							if (company.hasLeader() == false){
								if (CompanyMethods.hasAbility(company, "Archer") == false){
									if (CompanyMethods.hasAbility(company, "Scout") == false){
										if (CompanyMethods.hasAbility(company, "Forced militia") == false){
											if (company.getData().id < ai.getMilitaryAdvisor().getMelee_AttackId() && company.getData().id < ai.getMilitaryAdvisor().getMelee_DefendId()){
												// needsUpgrade limits each reserve to one request
												// per call, however many companies qualify; each
												// reserve is judged on its own.
												if (needsUpgrade == false){
													Request request = new Request(13, 20);
													ai.getRequests().add(request);
													needsUpgrade = true;
													
						    		    			LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for upgrading companies in army reserve id %d.", request.getPriority(), objective.getId()));
												}
											}
										}
									}
								}									
							}
						}
					}
				}
			}
		}
	}		
}
