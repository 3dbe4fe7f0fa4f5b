/*
 * Settles the fate of a settlement after ground combat has left other empires holding its
 * location. captureSettlement picks the strongest winning army as conqueror and records the
 * settlement's leaders as text. It then branches on the settlement's type number or the
 * conqueror's id to destroy the settlement, transfer it or pillage it. Each outcome changes the
 * shared empire, settlement and location objects in place, writes an HTML entry through LogWriter
 * and adds a ReportConquest to both the loser and the conqueror. It returns false when nothing
 * happens to the settlement.
 */
package com.norlevio.prince.empires.process.combat;

import com.norlevio.prince.empires.process.io.LogWriter;
import com.norlevio.prince.empires.process.report.ReportConquest;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.empire.Leader;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.memory.MemoryMethods;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.settlement.Building;
import com.norlevio.prince.empires.world.settlement.Population;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds only static logic and no state, so calls share nothing but the objects passed in.
 */
public class GroundConquestMethods {

	/**
	 * Requires a settlement at the location; its owner, found by empire id, becomes the loser.
	 * Returns true when the settlement is destroyed, captured or pillaged.
	 */
	public static boolean captureSettlement(List<Empire> empires, List<Integer> winners, Location location, Sector sector, int level){
		Random generator = new Random();
		Empire conqueror = null;
		Settlement settlement = location.getSettlement();
		String reportLeaders = "";
		String leaderLoss = "";
		// Highest army score seen so far among the winners, used together with conqueror.
		int strength = 0;
		Empire loser = EmpireMethods.getEmpire(empires, settlement.getEmpireId());
		
		// The winner with the strongest army present becomes the conqueror
		for(Integer winner : winners){
			Empire empire = EmpireMethods.getEmpire(empires, winner);
			
			if(EmpireMethods.hasArmyPresence(empire, sector, level)){
				List<Army> armies = EmpireMethods.locationArmies(sector, level, empire);
				int armyStrength = 0;
				
				for(Army army : armies){
					for(Company company : army.getCompanies()){
						// An army's score is the sum of strength times hit points over its
						// companies. Example: companies of 10×5 and 4×20 score 50+80 = 130.
						int number = company.getStrength();
						int life = company.getData().hitPoints;
						armyStrength = armyStrength + number*life;
					}
				}
				
				// The first winner with armies present is taken even at score zero. Later winners
				// replace it only when strictly stronger, so a tie keeps the earlier one in list
				// order.
				if(conqueror == null || armyStrength > strength){
					conqueror = empire;
					strength = armyStrength;
				}				
			}
		}
		
		// Leader text is built before any branch clears the leaders. leaderLoss holds the HTML
		// list for the log, and reportLeaders holds the sentence for reports, e.g. "The following
		// leaders have been killed: General A, Mage B."
		if(settlement.hasLeaders() && settlement.getLeaders().size() > 0){
			reportLeaders = "";
			int count = 1;
			for(Leader leader : settlement.getLeaders()){
				if(count == 1){
					leaderLoss = "<br><br>The following leaders have been lost:<br>" + leader.getName() + " (" + leader.getId() + ", " + leader.getData().type + ")";
					reportLeaders = String.format("The following leaders have been killed: %s %s", leader.getData().type, leader.getName());
					++count;
				} else {
					leaderLoss = leaderLoss + "<br>" + leader.getName() + " (" + leader.getId() + ", " + leader.getData().type + ")";
					reportLeaders = reportLeaders + String.format(", %s %s", leader.getData().type, leader.getName());
				}
			}
			
			reportLeaders = reportLeaders + ".";
		}
		
		// No winner with armies, or a best score of zero, leaves everything untouched.
		if(conqueror != null && strength != 0){
			// If the owner itself fielded the strongest army, nothing changes hands.
			if(conqueror.getId() == settlement.getEmpireId()){
				return false;
			}
			
			// Types 11, 12 and 5 are destroyed: the settlement leaves the loser's list and the
			// location is emptied.
			if(settlement.getTypeInt() == 11){
				loser.getSettlements().remove(settlement);
				location.setSettlement(null);
				// nextInt(10000) yields 0..9999, so the conqueror finds 30001..40000 gold.
				int gold = 30000 + 1 + generator.nextInt(10000);
				conqueror.setGold(conqueror.getGold() + gold);

				LogWriter.outputConquest(String.format("%s<br><br>The %s (unique id: %d, id: %d) is destroyed by %s (%d). They find %d gold (current treasury = %d). It lied on level %d at sector %s.<br><br>%s", 
						CombatData.startConquest, settlement.getType(), settlement.getUniqueId(), settlement.getId(), conqueror.getName(), 
						conqueror.getId(), gold, conqueror.getGold(), level, sector, CombatData.endConquest));										
				
				// Each empire gets its own report object built from the same arguments. The
				// settlement is converted after it has already been removed from the map.
				ReportConquest loserReport = new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), conqueror.getId(), conqueror.getName(), loser.getId(), loser.getName(), MemoryMethods.convertSettlement(settlement), true, false);
				ReportConquest conquerorReport = new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), conqueror.getId(), conqueror.getName(), loser.getId(), loser.getName(), MemoryMethods.convertSettlement(settlement), true, false);
				loserReport.setPlunderedGold(gold);
				conquerorReport.setPlunderedGold(gold);
				EmpireMethods.addProcessReport(loser, loserReport);
				EmpireMethods.addProcessReport(conqueror, conquerorReport);
				// Type 11 returns here, while type 12 falls through to the final return true,
				// which gives the same result.
				return true;				
			} else if(settlement.getTypeInt() == 12) {
				loser.getSettlements().remove(settlement);
				location.setSettlement(null);
				// nextInt(30000) yields 0..29999, so the gold found ranges over 20001..50000.
				int gold = 20000 + 1 + generator.nextInt(30000);
				conqueror.setGold(conqueror.getGold() + gold);

				LogWriter.outputConquest(String.format("%s<br><br>The %s (unique id: %d, id: %d) is destroyed by %s (%d). They find %d gold (current treasury = %d). It lied on level %d at sector %s.<br><br>%s", 
						CombatData.startConquest, settlement.getType(), settlement.getUniqueId(), settlement.getId(), conqueror.getName(), 
						conqueror.getId(), gold, conqueror.getGold(), level, sector, CombatData.endConquest));										
				ReportConquest loserReport = new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), conqueror.getId(), conqueror.getName(), loser.getId(), loser.getName(), MemoryMethods.convertSettlement(settlement), true, false);
				ReportConquest conquerorReport = new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), conqueror.getId(), conqueror.getName(), loser.getId(), loser.getName(), MemoryMethods.convertSettlement(settlement), true, false);
				loserReport.setPlunderedGold(gold);
				conquerorReport.setPlunderedGold(gold);
				EmpireMethods.addProcessReport(loser, loserReport);
				EmpireMethods.addProcessReport(conqueror, conquerorReport);		
			} else if(settlement.getTypeInt() == 5){
				// Type 5 brings no gold. Its leaders are cleared only after leaderLoss and
				// reportLeaders have recorded them.
				loser.getSettlements().remove(settlement);
				location.setSettlement(null);
				
				if(settlement.hasLeaders()){					
					settlement.getLeaders().clear();
				}
				
				LogWriter.outputConquest(String.format("%s<br><br>The %s (unique id: %d, id: %d), controlled by %s (%d), is destroyed by %s (%d). It lied on level %d at sector %s.%s<br><br>%s", 
						CombatData.startConquest, settlement.getType(), settlement.getUniqueId(), settlement.getId(), loser.getName(), 
						loser.getId(), conqueror.getName(), conqueror.getId(), level, sector, leaderLoss, CombatData.endConquest));
				ReportConquest loserReport = new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), conqueror.getId(), conqueror.getName(), loser.getId(), loser.getName(), MemoryMethods.convertSettlement(settlement), true, false);
				ReportConquest conquerorReport = new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), conqueror.getId(), conqueror.getName(), loser.getId(), loser.getName(), MemoryMethods.convertSettlement(settlement), true, false);
				loserReport.setReportLeaders(reportLeaders);
				conquerorReport.setReportLeaders(reportLeaders);
				EmpireMethods.addProcessReport(loser, loserReport);
				EmpireMethods.addProcessReport(conqueror, conquerorReport);
			} else if(settlement.getTypeInt() == 6 || settlement.getTypeInt() == 7){
				// The old id is saved for the log before setId overwrites it.
				int oldId = settlement.getId();
				loser.getSettlements().remove(settlement);
				// Types 6 and 7 move to the conqueror under a fresh id with production cleared.
				// Unlike the default branch, population, gold and memory maps are left as they are
				// here.
				settlement.setId(EmpireMethods.getNewSettlementId(conqueror));
				settlement.setEmpireId(conqueror.getId());
				SettlementMethods.clearAllProductionItems(settlement);
				conqueror.getSettlements().add(settlement);
				
				if(settlement.hasLeaders()){
					settlement.getLeaders().clear();
				}
				
				LogWriter.outputConquest(String.format("%s<br><br>The %s %s (unique id: %d ,old Id %d, new Id %d), previously controlled by %s (%d), is captured by %s (%d). It lie on level %d at sector %s.%s<br><br>%s", 
						CombatData.startConquest, settlement.getType(), settlement.getName(), settlement.getUniqueId(), oldId, settlement.getId(), loser.getName(), 
						loser.getId(), conqueror.getName(), conqueror.getId(), level, sector, leaderLoss, CombatData.endConquest));
				
				ReportConquest loserReport = new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), conqueror.getId(), conqueror.getName(), loser.getId(), loser.getName(), MemoryMethods.convertSettlement(settlement), false, false);
				ReportConquest conquerorReport = new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), conqueror.getId(), conqueror.getName(), loser.getId(), loser.getName(), MemoryMethods.convertSettlement(settlement), false, false);
				loserReport.setReportLeaders(reportLeaders);
				conquerorReport.setReportLeaders(reportLeaders);
				EmpireMethods.addProcessReport(loser, loserReport);
				EmpireMethods.addProcessReport(conqueror, conquerorReport);		
			} else if(conqueror.getId() == 101 || conqueror.getId() == 102 || conqueror.getId() == 103 || conqueror.getId() == 104){
				// These empires pillage the settlement instead of capturing it
				double numb = (double) SettlementMethods.getTotalPopulation(settlement);
				double denom = (double) loser.getMemory().getTurnStartPopulation();
				double loserGold = (double) loser.getGold();
				// Takes a share of the loser's gold equal to the settlement's population over
				// twice the turn-start population, counted before any deaths. Example: 500 people,
				// 5000 at turn start and 10000 gold give 500/10000×10000 = 500.
				int pillagedGold = (int) (numb/(2*denom)*loserGold);

				// Negative results are clamped to zero, and ids 103 and 104 never take gold at
				// all.
				if(pillagedGold <= 0 || conqueror.getId() == 103 || conqueror.getId() == 104){
					pillagedGold = 0;
				}
				
				conqueror.setGold(conqueror.getGold() + pillagedGold);
				loser.setGold(loser.getGold() - pillagedGold);
				
				int dead = 0;
				
				for(Population population : settlement.getPopulations()){
					if(conqueror.getId() == 101){
						// nextInt(5)+6 kills 6..10% of each population group, truncated. Example:
						// a roll of 2 on 1000 people kills 8%, which is 80. Loyalty then drops by
						// 10, with a floor of 1.
						int killed = (int) (((generator.nextInt(5) + 5 + 1)/100.0)*population.getPopulation());
						dead = dead + killed;
						population.setPopulation(population.getPopulation() - killed);
						population.setLoyalty(population.getLoyalty() - 10);
						
						if(population.getLoyalty() < 1){
							population.setLoyalty(1);
						}
					} else if(conqueror.getId() == 102){
						int killed = (int) (((generator.nextInt(5) + 5 + 1)/100.0)*population.getPopulation());
						dead = dead + killed;
						population.setPopulation(population.getPopulation() - killed);
						population.setLoyalty(population.getLoyalty() - 10);
						
						if(population.getLoyalty() < 1){
							population.setLoyalty(1);
						}
					} else if(conqueror.getId() == 103){
						// nextInt(10)+11 kills 11..20% of each group.
						int killed = (int) (((generator.nextInt(10) + 10 + 1)/100.0)*population.getPopulation());
						dead = dead + killed;
						population.setPopulation(population.getPopulation() - killed);
						population.setLoyalty(population.getLoyalty() - 10);
						
						if(population.getLoyalty() < 1){
							population.setLoyalty(1);
						}
					} else if(conqueror.getId() == 104){
						// nextInt(10)+21 kills 21..30% of each group.
						int killed = (int) (((generator.nextInt(10) + 20 + 1)/100.0)*population.getPopulation());
						dead = dead + killed;
						population.setPopulation(population.getPopulation() - killed);
						population.setLoyalty(population.getLoyalty() - 10);
						
						if(population.getLoyalty() < 1){
							population.setLoyalty(1);
						}
					}
				}
				
				String reportPop;
				
				// An empty string leaves the population line out of the reports when nobody died.
				if(dead > 0){
					reportPop = String.format("%d civilians were killed in the raid.", dead);
				} else {
					reportPop = "";
				}
				
				// The log always prints the death and gold figures, even when they are zero.
				LogWriter.outputConquest(String.format("%s<br><br>The %s %s (unique id: %d, id: %d), controlled by %s (%d), is pillaged by %s (%d). It lie on level %d at sector %s. %d civilians were killed and %d gold were pillaged.<br><br>%s", 
						CombatData.startConquest, settlement.getType(), settlement.getName(), settlement.getUniqueId(), settlement.getId(), loser.getName(), 
						loser.getId(), conqueror.getName(), conqueror.getId(), level, sector, dead, pillagedGold, CombatData.endConquest));
				ReportConquest loserReport = new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), conqueror.getId(), conqueror.getName(), loser.getId(), loser.getName(), MemoryMethods.convertSettlement(settlement), false, true);
				ReportConquest conquerorReport = new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), conqueror.getId(), conqueror.getName(), loser.getId(), loser.getName(), MemoryMethods.convertSettlement(settlement), false, true);
				loserReport.setPlunderedGold(pillagedGold);
				conquerorReport.setPlunderedGold(pillagedGold);
				loserReport.setReportPopulation(reportPop);
				conquerorReport.setReportPopulation(reportPop);
				EmpireMethods.addProcessReport(loser, loserReport);
				EmpireMethods.addProcessReport(conqueror, conquerorReport);	
			} else {
				// Any other type is fully captured: it changes owner and id, and loses production,
				// people, gold, leaders and buildings.
				int oldId = settlement.getId();
				loser.getSettlements().remove(settlement);
				conqueror.getSettlements().add(settlement);
				settlement.setId(EmpireMethods.getNewSettlementId(conqueror));
				settlement.setEmpireId(conqueror.getId());
				SettlementMethods.clearAllProductionItems(settlement);
				// Both empires' memory of this sector is updated to the new owner, which requires
				// each of them to hold a memory entry with a settlement for this level and sector.
				Map<Sector, MemoryLocation> memories = loser.getMemory().getMemoryMaps().get(level);
				MemoryLocation memory = memories.get(sector);
				memory.getSettlement().setEmpireId(conqueror.getId());
				memories = conqueror.getMemory().getMemoryMaps().get(level);
				memory = memories.get(sector);
				memory.getSettlement().setEmpireId(conqueror.getId());
				
				int civilianDeaths = 0;
				
				for(Population population : settlement.getPopulations()){
					double killed = (double) population.getPopulation();
					// nextInt(10)+6 kills 6..15% of each group. Example: a roll of 4 on 2000
					// people kills 10%, which is 200.
					int deathPercent = generator.nextInt(10) + 5 + 1;
					killed = (double) deathPercent/100*killed;
					civilianDeaths = civilianDeaths + (int) killed;
					population.setPopulation(population.getPopulation() - (int) killed);	
					
					// Type 4 populations drop straight to loyalty 1, and all others lose 25 with a
					// floor of 1.
					if(settlement.getTypeInt() == 4){
						population.setLoyalty(1);
					} else {
						population.setLoyalty(population.getLoyalty() - 25);
					
						if(population.getLoyalty() < 1){
							population.setLoyalty(1);
						}					
					}
					
					// Runs after the drop, so a conqueror that is the original owner gets loyalty
					// back to at least 50. Example: 70 falls to 45 and is raised to 50.
					if(conqueror.getId() == settlement.getOriginalOwner()){
						if(population.getLoyalty() < 50){
							population.setLoyalty(50);
						}
					}
				}
				
				String reportPop;
				
				if(civilianDeaths > 0){
					reportPop = String.format("%d civilians were killed in the attack.", civilianDeaths);
				} else {
					reportPop = "";
				}
				
				// Same share rule as pillage, but here the population is counted after the deaths
				// above. Example: 900 people, 6000 at turn start and 12000 gold give
				// 900/12000×12000 = 900.
				double plunder = (double) loser.getGold();
				double twiceStartPopulation = (double) loser.getMemory().getTurnStartPopulation()*2.0;
											
				double size = SettlementMethods.getTotalPopulation(settlement);				
				
				plunder = size/twiceStartPopulation*plunder;			
				int plunderedGold = (int) plunder;

				if(plunderedGold <= 0){
					plunderedGold = 0;
				}
				
				conqueror.setGold(conqueror.getGold() + plunderedGold);
				loser.setGold(loser.getGold() - plunderedGold);
				
				if(settlement.hasLeaders()){				
					settlement.getLeaders().clear();
				}
				
				// The loser always loses 5 empire loyalty. The conqueror gains 10 for type 4 and 5
				// otherwise.
				if(settlement.getTypeInt() == 4){
					EmpireMethods.changeEmpireLoyalty(loser, -5);
					EmpireMethods.changeEmpireLoyalty(conqueror, 10);
				} else {
					EmpireMethods.changeEmpireLoyalty(loser, -5);
					EmpireMethods.changeEmpireLoyalty(conqueror, 5);
				}
				
				// Maps building name to units sacked for the report. Emptied buildings are
				// collected and removed only after the loop, so the list being walked is not
				// changed mid-walk.
				Map<String, Integer> buildings = new HashMap<String, Integer>();
				List<Building> destroyedBuildings = new ArrayList<Building>();
					
				if(settlement.hasBuildings()){					
					for(Building building : settlement.getBuildings()){
						// Surface Gates are neither sacked nor counted.
						if(building.getData().name.equals("Surface Gate")){
							continue;
						}							
						
						// Any building whose name contains "Palace" loses exactly one unit and is
						// reported as 1.
						if(building.getData().name.contains("Palace")){
							building.decreaseNumber();
							buildings.put(building.getData().name, 1);
							
							if(building.getNumber() <= 0){
								destroyedBuildings.add(building);
							}
						} else {
							int number = building.getNumber();
							
							// Each building has an even chance of being sacked
							for(int count = 1;count <= number;++count){
								double sackChance = 0.5;
								
								if(sackChance >= Math.random()){								
									building.decreaseNumber();
									boolean contains = buildings.containsKey(building.getData().name);
						
									if(contains){						
										int num = buildings.get(building.getData().name);
										num = num + 1;
										buildings.put(building.getData().name, num);
									} else {
										buildings.put(building.getData().name, 1);
									}	
								}	
							}
							
							if(building.getNumber() <= 0){
								destroyedBuildings.add(building);
							}	
						}						
					}	
					
					for(Building building : destroyedBuildings){
						settlement.getBuildings().remove(building);
					}
				}
				
				String reportBuilding;
				
				// Entries come from a HashMap, so the order of the listed buildings is not fixed.
				if(buildings.size() == 0){
					reportBuilding = " No buildings were sacked during the attack";
				} else {
					reportBuilding = "";
					int count = 0;
					for(Map.Entry<String, Integer> entry : buildings.entrySet()){
						if(count == 0){
							reportBuilding = reportBuilding + String.format("%d %s", entry.getValue(), entry.getKey());
							++count;
						} else {
							reportBuilding = reportBuilding + String.format(", %d %s", entry.getValue(), entry.getKey());
						}
					}
					reportBuilding = "Some buildings were sacked during the attack: " + reportBuilding;
				}
				
				if(reportBuilding.length() != 0){
					reportBuilding = reportBuilding + "!";
				}
				
				String reportCapital = "";
				
				// The type 4 to 3 change comes after the loyalty and building steps, because those
				// still check for type 4.
				if(settlement.getTypeInt() == 4){
					settlement.setTypeInt(3);
					reportCapital = String.format(" The %s empire has lost its capital!", loser.getName());
				}
				
				LogWriter.outputConquest(String.format("%s<br><br>The %s %s (unique id: %d, old Id %d, new Id %d), previously controlled by %s (%d), is captured by %s (%d). It lie on level %d at sector %s. %d gold is pillaged in the attack.%s%s%s%s<br><br>%s", 
						CombatData.startConquest, settlement.getType(), settlement.getName(), settlement.getUniqueId(), oldId, settlement.getId(), loser.getName(), loser.getId(), 
						conqueror.getName(), conqueror.getId(), level, sector, plunderedGold, reportPop, reportBuilding, reportCapital, leaderLoss, CombatData.endConquest));
				
				// Captured settlements carry every detail into both reports: plunder, leaders,
				// sacked buildings, capital loss and deaths.
				ReportConquest loserReport = new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), conqueror.getId(), conqueror.getName(), loser.getId(), loser.getName(), MemoryMethods.convertSettlement(settlement), false, false);
				ReportConquest conquerorReport = new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), conqueror.getId(), conqueror.getName(), loser.getId(), loser.getName(), MemoryMethods.convertSettlement(settlement), false, false);
				loserReport.setPlunderedGold(plunderedGold);
				conquerorReport.setPlunderedGold(plunderedGold);
				loserReport.setReportLeaders(reportLeaders);
				conquerorReport.setReportLeaders(reportLeaders);
				loserReport.setSackedBuildings(reportBuilding);
				conquerorReport.setSackedBuildings(reportBuilding);
				loserReport.setReportCapital(reportCapital);
				conquerorReport.setReportCapital(reportCapital);
				loserReport.setReportPopulation(reportPop);
				conquerorReport.setReportPopulation(reportPop);
				EmpireMethods.addProcessReport(loser, loserReport);
				EmpireMethods.addProcessReport(conqueror, conquerorReport);				
			}
		} else {
			return false;
		}		
		
		// Reached by type 12, type 5, types 6 and 7, pillage and the default capture, all of which
		// have changed the settlement.
		return true;
	}
}
