package com.norlevio.prince.empires.ai.scout;

import com.norlevio.prince.empires.ai.AI;
import com.norlevio.prince.empires.ai.AIMethods;
import com.norlevio.prince.empires.ai.InfluenceNode;
import com.norlevio.prince.empires.ai.Request;
import com.norlevio.prince.empires.ai.Task;
import com.norlevio.prince.empires.ai.advisors.Diplomacy;
import com.norlevio.prince.empires.ai.objective.Objective;
import com.norlevio.prince.empires.ai.objective.ObjectiveMethods;
import com.norlevio.prince.empires.ai.objective.ObjectiveSendScout;
import com.norlevio.prince.empires.ai.objective.ObjectiveSettle;
import com.norlevio.prince.empires.ai.pathfinder.PathfinderArmy;
import com.norlevio.prince.empires.process.TurnProcessor;
import com.norlevio.prince.empires.process.io.LogWriter;
import com.norlevio.prince.empires.process.movement.MovementMethods;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.WorldData;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Portal;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.military.CompanyMethods;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementData;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ScoutAIMethods {
	
	// How many watchtowers allowed within other settlements' sight?
	private static final int maximumAlreadySightedWatchtower = 4;
	
	/**
	 * Lists only grow here. Border-unknown and patrol sectors are appended without duplicates and
	 * nothing is removed. findUnscoutedLand also appends portals to the landmass.
	 */
	public static void analyzeLandmasses(World world, AI ai, List<Landmass> landmasses) {
		for (Landmass landmass : landmasses) {
			List<Sector> unscoutedSector = findUnscoutedLand(landmass, landmass.getSector(), ai.getPersonality().getValueScoutRadius(), 
					world.getMaps().get(landmass.getLevel()), 
					ai.getEmpire().getMemory().getMemoryMaps().get(landmass.getLevel()));
			List<Sector> patrolSector = findUnpatrolledLand(ai, landmass.getSector(), landmass.getLevel(), ai.getPersonality().getValueScoutRadius(), ai.getPersonality().getValuePatrolFrequency());
			
			for (Sector sector : unscoutedSector) {
				if (!landmass.getBorderUnknown().contains(sector)) {
					landmass.getBorderUnknown().add(sector);
				}
			}
			
			for (Sector sector : patrolSector) {
				if (!landmass.getPatrolSectors().contains(sector)) {
					landmass.getPatrolSectors().add(sector);
				}
			}
			
			// Also do the same for all settlements on the landmass.
			for (Integer id : landmass.getSettlements()) {
				Settlement settlement = EmpireMethods.getSettlement(ai.getEmpire(), id);
				
				// Skip outposts.
				if (SettlementMethods.isOutpost(settlement)) {
					continue;
				}
				
				// Don't look at the sector of the settlement since it's already been done.
				if (settlement.getSector().equals(landmass.getSector())) {
					continue;
				}
				
				// Only for settlements of type 2, 3 and 4.
				if (settlement.getTypeInt() == 4 || settlement.getTypeInt() == 3 ||
						settlement.getTypeInt() == 2) {
					Sector sector = settlement.getSector();
					// The unscouted search is centred on the settlement, using this settlement's
					// level map and memory. The patrol search below uses the landmass level.
					List<Sector> unscoutedSettlement = findUnscoutedLand(landmass, sector, ai.getPersonality().getValueScoutRadius(), 
							world.getMaps().get(settlement.getLevel()), 
							ai.getEmpire().getMemory().getMemoryMaps().get(settlement.getLevel()));
					List<Sector> patrolSettlement = findUnpatrolledLand(ai, sector, landmass.getLevel(), ai.getPersonality().getValueScoutRadius(), ai.getPersonality().getValuePatrolFrequency());
					
					for (Sector sectorb : unscoutedSettlement) {
						if (!landmass.getBorderUnknown().contains(sectorb)) {
							landmass.getBorderUnknown().add(sectorb);
						}
					}
					
					for (Sector sectorb : patrolSettlement) {
						if (!landmass.getPatrolSectors().contains(sectorb)) {
							landmass.getPatrolSectors().add(sectorb);
						}
					}
				}
			}
			
			LogWriter.outputAI(ai.getEmpire(), String.format("<i><b>Landmass: %s (level: %d)</b></i> Borders unknown: %d, "
					+ "Needs to be patrolled: %d, Portals: %d", 
					landmass.getSector(), landmass.getLevel(), landmass.getBorderUnknown().size(), 
					landmass.getPatrolSectors().size(), landmass.getPortals().size()));
			LogWriter.outputAI(ai.getEmpire(), String.format("Scout armies: %d (wanted (last turn): %d), scouts onroute to this landmass: %d", landmass.getScoutArmies().size(), landmass.getWantedScouts(), scoutsOnrouteToLandmass(ai, landmass)));
			LogWriter.outputAI(ai.getEmpire(), String.format("Total armies: %d, settlements: %d", landmass.getArmies().size(), landmass.getSettlements().size()));
		}		
	}
	
	// Build watchtower.
	private static boolean buildWatchtower(World world, Army army) {
		// Decides only, changing nothing. Requires at least 10 move points, a scout or engineer
		// company of strength 25 or more, and an empty buildable location. No more than
		// maximumAlreadySightedWatchtower nearby sectors may already be covered by own
		// settlements.
		Map<Sector, Location> levelMap = world.getMaps().get(army.getLevel());
		Sector sector = army.getSector();
		Location location = levelMap.get(sector);
		
		// Must have 10 movement points left.
		if (army.getMovePoints() < TurnProcessor.watchtowerMoveCost) {
			return false;
		}
		
		// One company in the army must be able to build watchtowers.
		Company companyBuilder = null;
		
		// Select the company with the most strength that has the ability to build watchtowers.
		for (Company company : army.getCompanies()) {
			// Only a scout company or engineer company can build watchtowers.
			if (CompanyMethods.hasAbility(company, "Scout") && company.getStrength() >= TurnProcessor.watchtowerCrew) {
				// A scout only replaces a current scout that is weaker; it never replaces an
				// engineer. A company with both abilities is handled here as a scout.
				if (companyBuilder == null) {
					companyBuilder = company;
				}
				else if (CompanyMethods.hasAbility(companyBuilder, "Scout") && company.getStrength() > companyBuilder.getStrength()) {
					companyBuilder = company;
				}
			}
			else if (CompanyMethods.hasAbility(company, "Engineer") && company.getStrength() >= TurnProcessor.watchtowerCrew) {
				if (companyBuilder == null) {
					companyBuilder = company;
				}
				else if (CompanyMethods.hasAbility(companyBuilder, "Scout") || company.getStrength() > companyBuilder.getStrength()) {
					companyBuilder = company;
				}
			}
		}
		
		// Only whether a qualifying company exists matters; the chosen company is not returned or
		// used further.
		if (companyBuilder == null) {
			return false;
		}
		
		// Cannot have senseless locations.
		if (location != null) {
			if (location.getData().type.equals("Ocean") || location.getData().type.equals("Sea") ||
					location.getData().type.equals("High Mountains") || location.getData().type.equals("Soft Rock") ||
					location.getData().type.equals("Solid Rock") || location.hasCaveOpening()) {
				return false;
			}
		}
		else {
			return false; // Out of bounds
		}
		
		// Check if there isn't a settlement at the location already.
		if (location.hasSettlement()) {
			return false;
		}
		
		// This sight value is the half-width of the square scanned below.
		int sight = SettlementData.sight[5];
		
		// Check if other settlements has already the ability to see the location.
		// But check only for max X watchtowers.
		int alreadySightedWatchtower = 0;
		// Each sector in the (2*sight+1) square around the army counts once if an own settlement
		// in the window below covers it. The fifth such sector rejects the site, so at most
		// maximumAlreadySightedWatchtower covered sectors are tolerated. Example: sight 2 scans 25
		// sectors.
		for (int ix = sector.getX()-sight; ix <= sector.getX()+sight; ix++) {
			for (int iy = sector.getY()-sight; iy <= sector.getY()+sight; iy++) {
				Sector sectorb = new Sector(ix,iy);
				Location locationb = levelMap.get(sectorb);
				
				if (locationb != null) {
					// The window reaches only 6 sectors out from the checked sector, so a
					// settlement further away is never counted, even if its sight would reach.
					int range = 6;
					
					boolean alreadySightedByOtherSettlement = false;
					for (int ixb = sectorb.getX()-range; ixb <= sectorb.getX()+range; ixb++) {
						for (int iyb = sectorb.getY()-range; iyb <= sectorb.getY()+range; iyb++) {
							Location locationc = levelMap.get(new Sector(ixb, iyb));
							// Check if the location is a settlement.
							if (locationc != null && locationc.hasSettlement()) {
								// If settlement belongs to empire.
								if (locationc.getSettlement().getEmpireId() == army.getEmpireId()) {
									// Coverage is the settlement type's sight plus one, and any
									// settlement of this empire counts whatever its type.
									int settlementSight = SettlementData.sight[locationc.getSettlement().getTypeInt()]+1;
									
									if (MapMethods.calculateRange(sectorb, new Sector(ixb, iyb)) <= settlementSight) {
										alreadySightedByOtherSettlement = true;
									}
								}
							}
						}
					}
					
					// If so, keep track of how many times this already occur.
					if (alreadySightedByOtherSettlement) {
						alreadySightedWatchtower++;
						
						// If too many watchtowers, do not build more watchtowers within sector.
						if (alreadySightedWatchtower > maximumAlreadySightedWatchtower) {
							return false;
						}
					}
				}
			}
		}
		
		if (alreadySightedWatchtower > maximumAlreadySightedWatchtower) {
			return false;
		}
		
		return true;
	}
	
	// Fetch all enemy influence within twice this army's sight.
	private static Map<Sector, InfluenceNode> enemyInfluenceWithinSight(AI ai, Army army) {
		// Returns a new map of nodes with enemy army strength or population above zero, in a
		// square of twice the army's sight. Example: sight 3 scans a 13x13 square.
		Map<Sector, InfluenceNode> influenceMap = ai.getInfluenceMaps().get(army.getLevel());
		Map<Sector, InfluenceNode> returnMap = new HashMap<Sector, InfluenceNode>();
		
		Sector sector = army.getSector();
		int sight = army.getSight()*2;
		for (int ix = sector.getX()-sight; ix <= sector.getX()+sight; ix++) {
			for (int iy = sector.getY()-sight; iy <= sector.getY()+sight; iy++) {
				InfluenceNode node = influenceMap.get(new Sector(ix,iy));
				if (node != null && (node.getTotalEnemyArmyStrength() > 0 || node.getTotalEnemyPopulation() > 0)) {
					returnMap.put(new Sector(ix,iy), node);
				}
			}
		}
		return returnMap;
	}
	
	// Find an unguarded enemy settlement, or else the closest enemy army this army can beat, within sight and patrol radius.
	private static Sector enemyWithinSight(World world, Data data, AI ai, Army army, List<Sector> claimedSectors, Settlement settlement) {
		// Scans the army's sight square. With a settlement given, only sectors within patrolRadius
		// of it count, and claimed sectors are skipped. A non-friendly settlement without army
		// combat returns at once. Otherwise the nearest sector whose armies comparingArmyStrengths
		// accepts is returned, ties keeping the first found, or null.
		Map<Sector, Location> levelMap = world.getMaps().get(army.getLevel());
		Sector sector = army.getSector();
		Sector targetSector = null;
		
		for (int ix = sector.getX()-army.getSight(); ix <= sector.getX()+army.getSight(); ix++) {
			for (int iy = sector.getY()-army.getSight(); iy <= sector.getY()+army.getSight(); iy++) {
				Location location = levelMap.get(new Sector(ix,iy));
				boolean validLocation = false;
				if (settlement != null && MapMethods.calculateRange(settlement.getSector(), new Sector(ix,iy)) <= patrolRadius(ai)) {
					validLocation = true;
				}
				else if (settlement == null) {
					validLocation = true;
				}
				
				// Only accept sectors considered valid & unclaimed.
				if ((!validLocation) || claimedSectors.contains(new Sector(ix,iy)) || location == null) {
					continue;
				}
				
				//* Is there a settlement on this sector? *//
				if (location.hasSettlement() && (!EmpireMethods.isFriend(ai.getEmpire(), location.getSettlement().getEmpireId())) &&
					(!MovementMethods.isArmyCombat(ai.getEmpire(), army, new Sector(ix,iy), army.getLevel(), location, world.getEmpires()))) {

					return new Sector(ix,iy);
				}
				//* Is there armies on this sector? *//
				else if (MovementMethods.isArmyCombat(ai.getEmpire(), army, new Sector(ix,iy), army.getLevel(), location, world.getEmpires())) {
					if (AIMethods.comparingArmyStrengths(world, data, ai, army, new Sector(ix,iy), location)) {
						// Find the closest target to the army.
						if (targetSector == null) {
							targetSector = new Sector(ix,iy);
						}
						else if (MapMethods.calculateRange(sector, targetSector) > MapMethods.calculateRange(sector, new Sector(ix,iy))) {
							targetSector = new Sector(ix,iy);
						}
					}
				}
			}
		}
		return targetSector;
	}
	
	// Check if there is an enemy outpost within sight for this army, that doesn't have any army to protect it.
	private static Sector enemyWatchtowerWithinSight(World world, Empire empire, Army army) {
		// Returns the first non-friendly outpost without army combat in the sight square, or null.
		// Claimed sectors and patrol radius are not considered here.
		Map<Sector, Location> levelMap = world.getMaps().get(army.getLevel());
		Sector sector = army.getSector();
		
		for (int ix = sector.getX()-army.getSight(); ix <= sector.getX()+army.getSight(); ix++) {
			for (int iy = sector.getY()-army.getSight(); iy <= sector.getY()+army.getSight(); iy++) {
				Location location = levelMap.get(new Sector(ix,iy));
				if (location != null) {
					//* Is there a settlement on this sector? *//
					if (location.hasSettlement() && (!EmpireMethods.isFriend(empire, location.getSettlement().getEmpireId())) &&
						SettlementMethods.isOutpost(location.getSettlement()) &&
						(!MovementMethods.isArmyCombat(empire, army, new Sector(ix,iy), army.getLevel(), location, world.getEmpires()))) {
	
						return new Sector(ix,iy);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Picks a site for a new settlement. It flood-fills remembered passable land reachable from
	 * startSector, then scans that bounding box on a 3-sector grid. A grid spot must be far enough
	 * from existing and planned settlements and have regional food output above 1250; the smallest
	 * summed distance to friendly settlements wins. The best of the 3x3 sectors around that spot
	 * is returned. Returns null when no grid spot qualifies or no surrounding sector scores.
	 */
	public static Sector findSettlementSite(World world, AI ai, Landmass landmass, Sector startSector) {
		Map<Sector, Location> levelMap = world.getMaps().get(landmass.getLevel());
		Map<Sector, MemoryLocation> memoryMap = ai.getEmpire().getMemory().getMemoryMaps().get(landmass.getLevel());
		
		Map<Sector, Location> reachableSectors = new HashMap<Sector, Location>();
		List<Sector> sectorsToLookAt = new LinkedList<Sector>();
		// startSector is accepted even if not remembered. A neighbour joins only when remembered,
		// not queued and not yet visited. Expansion goes nearest first, but only the resulting set
		// is used.
		sectorsToLookAt.add(startSector);
		
		// First map out all reachable sectors.
		while (sectorsToLookAt.size() > 0) {
			Sector sectorA = getClosestSector(startSector, sectorsToLookAt);
			
			List<Sector> connectedSector = getAdjacentLandSectors(sectorA, levelMap);
			for (Sector sectorB : connectedSector) {
				if (memoryMap.containsKey(sectorB) && (!sectorsToLookAt.contains(sectorB)) && (!reachableSectors.containsKey(sectorB))) {
					sectorsToLookAt.add(sectorB);
				}
			}
			
			sectorsToLookAt.remove(sectorA);
			
			reachableSectors.put(sectorA, levelMap.get(sectorA));
		}
		
		// Then find the bounding box of the reachable sectors.
		int topY = -1;
		int bottomY = -1;
		int leftmostX = -1;
		int rightmostX = -1;
		// topY ends as the largest Y and bottomY as the smallest. All four at -1 marks the box as
		// not yet set.
		for (Sector sector : reachableSectors.keySet()) {
			if (topY == -1 && leftmostX == -1 && bottomY == -1 && rightmostX == -1) {
				topY = sector.getY();
				bottomY = sector.getY();
				leftmostX = sector.getX();
				rightmostX = sector.getX();
			}
			
			if (sector.getY() > topY) {
				topY = sector.getY();
			}
			
			if (sector.getX() > rightmostX) {
				rightmostX = sector.getX();
			}
			
			if (sector.getY() < bottomY) {
				bottomY = sector.getY();
			}
			
			if (sector.getX() < leftmostX) {
				leftmostX = sector.getX();
			}
			
		}
		
		Sector selectedSector = null;
		int optimalBasicFoodOutput = -1;
		int optimalDistanceToFriends = -1;
		
		// Go by the settlement data to find the optimal place for this settlement.
		for (int ix = leftmostX; ix <= rightmostX; ix = ix + 3) {
			// Steps of 3 from the minimum corner: x from 10 to 17 tests 10, 13 and 16. Reachable
			// sectors between grid points are never candidates.
			for (int iy = bottomY; iy <= topY; iy = iy + 3) {
				// Is the sector reachable?
				if (reachableSectors.get(new Sector(ix,iy)) != null) {
					int distanceToFriendlySettlements = 0;
					boolean isDensityInRange = true;
					
					for (int settlementId : landmass.getSettlements()) {
						Settlement settlement = EmpireMethods.getSettlement(ai.getEmpire(), settlementId);
						
						if (!SettlementMethods.isOutpost(settlement)) {
							// A spot closer than the density value to any non-outpost settlement
							// on the landmass is rejected. The continue only skips adding that
							// settlement's distance; the loop goes on.
							if (MapMethods.calculateRange(new Sector(ix,iy), settlement.getSector()) < ai.getPersonality().getValueSettlementDensity()) {
								isDensityInRange = false;
								continue;
							}
							
							distanceToFriendlySettlements += MapMethods.calculateRange(new Sector(ix,iy), settlement.getSector());
						}
					}
					
					// Also add in planned settlement projects.
					for (Objective objective : ai.getObjectives()) {
						if (objective instanceof ObjectiveSettle) {
							ObjectiveSettle objectiveSettle = (ObjectiveSettle)objective;
							
							// Only care if it's a brand-new settlement. Not if it's a settlement being upgraded.
							if (objectiveSettle.getNewSettlement()) {
								// Only on same level.
								if (landmass.getLevel() == objectiveSettle.getLevel()) {
									if (MapMethods.calculateRange(new Sector(ix,iy), objectiveSettle.getSector()) < ai.getPersonality().getValueSettlementDensity()) {
										isDensityInRange = false;
									}
								}
							}
						}
					}
					
					int settlementsOutputSectorA = -1;
					
					if (isDensityInRange) {
						// Start searching at one sector and then go outward.
						settlementsOutputSectorA = MapMethods.regionBasicFoodOutput(reachableSectors, ai.getEmpire(), new Sector(ix,iy), 1);
					}
					
					// A rejected spot keeps output -1 and can never pass. Above 1250 the output is
					// not compared further: the first qualifying spot is taken, and after that
					// only a strictly smaller distance sum replaces it. With no non-outpost
					// settlements every sum is 0, so the first qualifying spot in x-then-y order
					// stays.
					if (settlementsOutputSectorA > 1250 &&
							optimalBasicFoodOutput == -1) {
						optimalBasicFoodOutput = settlementsOutputSectorA;
						
						selectedSector = new Sector(ix,iy);
						optimalDistanceToFriends = distanceToFriendlySettlements;
					}
					else if (settlementsOutputSectorA > 1250 && 
							distanceToFriendlySettlements < optimalDistanceToFriends) {
						optimalBasicFoodOutput = settlementsOutputSectorA;
						
						selectedSector = new Sector(ix,iy);
						optimalDistanceToFriends = distanceToFriendlySettlements;
					}
				}
			}
		}
		
		if (selectedSector == null) {
			return null;
		}
		
		// Read the map after sectors we can settle on, and determine which one, in what shape is the best.
		Sector bestSectorShape = null;
		int xLeft = selectedSector.getX()-1;
		int yTop = selectedSector.getY()-1;
		int xRight = selectedSector.getX()+1;
		int yBottom = selectedSector.getY()+1;
		int extentValue = -1;
		for (int ix = xLeft; ix <= xRight; ix++) {
			for (int iy = yTop; iy <= yBottom; iy++) {
				Location location = levelMap.get(new Sector(ix,iy));
				if (location != null) {
					if (location.getData().id != 10 && location.getData().id != 11 && location.getData().food > 0) {
						// Example: food 200 and defensiveBonus 0.5 score 40 + 5 = 45, and coastal
						// and river add 50 each for 145. These nine sectors are read from the full
						// level map, not only from reachable ones.
						int sectorValue = (int)(location.getData().food/5 + location.getData().defensiveBonus*10.0);
						
						// Increase it if the location is coastal.
						if (MapMethods.isCoastal(reachableSectors, new Sector(ix,iy))) {
							sectorValue = sectorValue + 50;
						}
						
						// Increase it if the location is near a river.
						if (location.getRiver()) {
							sectorValue = sectorValue + 50;
						}
						
						// The first scored sector is kept; later ones replace it only with a
						// strictly higher score, so ties go to the earliest in x-then-y order.
						if (extentValue == -1) {
							bestSectorShape = new Sector(ix,iy);
						}
						else if (sectorValue > extentValue){
							bestSectorShape = new Sector(ix,iy);
						}
						else {
							continue;
						}
						
						extentValue = sectorValue;
					}
				}
			}
		}
		
		return bestSectorShape;
	}
	
	// Find sectors within range that haven't been scouted within the patrol frequency.
	private static List<Sector> findUnpatrolledLand(AI ai, Sector sector, int level, int range, int patrolFrequency) {
		// Lists sectors in the range square whose influence node was last scouted more than
		// patrolFrequency turns ago. Example: last scouted on turn 10 with frequency 5, a sector
		// is listed from turn 16. Sectors without an influence node are never listed.
		List<Sector> listSector = new ArrayList<Sector>();
		Map<Sector, InfluenceNode> influenceMap = ai.getInfluenceMaps().get(level);
		
		for (int ix = sector.getX()-range; ix <= sector.getX()+range; ix++) {
			for (int iy = sector.getY()-range; iy <= sector.getY()+range; iy++) {
				InfluenceNode node = influenceMap.get(new Sector(ix,iy));
				
				// Note! Not all sectors may have influence in them.
				if (node != null) {
					if (node.getLastScouted() + patrolFrequency < ai.getEmpire().getReport().getTurn()) {
						listSector.add(new Sector(ix,iy));
					}
				}
			}
		}
		return listSector;
	}	
	
	// Find known sectors within range that border on unknown land, and store the portals found on the way.
	private static List<Sector> findUnscoutedLand(Landmass landmass, Sector sector, int range, Map<Sector, Location> levelMap, Map<Sector, MemoryLocation> memoryMap) {
		// Flood-fills from the given sector over passable sectors that memory knows and that
		// lie within range of that sector. Returns each visited sector that has an unknown
		// passable neighbour. Cave openings met on the way are appended to the landmass portals
		// without duplicates.
		
		List<Sector> foundSector = new LinkedList<Sector>();
		List<Sector> sectorsToLookAt = new LinkedList<Sector>();
		sectorsToLookAt.add(sector);
		
		List<Sector> listSector = new ArrayList<Sector>();
		
		// First map out all reachable sectors.
		while (sectorsToLookAt.size() > 0) {
			Sector sectorA = getClosestSector(sector, sectorsToLookAt);
			
			Location location = levelMap.get(sectorA);
			
			
			// Store the portals.
			if (location.hasCaveOpening() && (!landmass.getPortals().contains(location.getCaveOpening()))) {
				landmass.getPortals().add(location.getCaveOpening());
			}
			
			List<Sector> connectedSector = getAdjacentLandSectors(sectorA, levelMap);
			for (Sector sectorB : connectedSector) {
				// An unknown neighbour marks sectorA as a border. Unknown sectors are never
				// expanded, so the fill stays inside remembered land.
				if (!memoryMap.containsKey(sectorB)) {
					if (!listSector.contains(sectorA)) {
						listSector.add(sectorA);
					}
				}
				else {
					if ((!sectorsToLookAt.contains(sectorB)) && (!foundSector.contains(sectorB))) {
						if (MapMethods.calculateRange(sector, sectorB) <= range) {
							sectorsToLookAt.add(sectorB);
						}
					}
				}
			}
			
			sectorsToLookAt.remove(sectorA);
			foundSector.add(sectorA);
		}
		
		return listSector;
	}
	
	// Collect the passable sectors around (and including) the sector.
	private static List<Sector> getAdjacentLandSectors(Sector sector, Map<Sector, Location> levelMap) {
		// Returns the 3x3 block including the sector itself. Only sectors off the map or with
		// negative movement cost are dropped, so cost 0 passes here, while issueTasks requires a
		// cost above 0.
		List<Sector> list = new LinkedList<Sector>();
		for (int ix = sector.getX()-1; ix <= sector.getX()+1; ix++) {
			for (int iy = sector.getY()-1; iy <= sector.getY()+1; iy++) {
				Location location = levelMap.get(new Sector(ix, iy));
				
				if (location == null) {
					continue;
				}
				
				// Must be land location.
				if (location.getData().movementCost < 0) {
					continue;
				}
				
				list.add(new Sector(ix,iy));
			}	
		}
		return list;
	}
	
	// Get the closest sector in the list.
	private static Sector getClosestSector(Sector sector, List<Sector> sectorList) {
		// Returns null for an empty list; ties keep the earliest in list order.
		Sector closestSector = null;
		
		for (Sector otherSector : sectorList) {
			if (closestSector == null) {
				closestSector = otherSector;
			}
			else {
				if (MapMethods.calculateRange(sector, otherSector) < MapMethods.calculateRange(sector, closestSector)) {
					closestSector = otherSector;
				}
			}
		}
		return closestSector;
	}
	
	// Identify scout armies for this empire.
	public static List<Army> identifyScoutArmies(Empire empire) {
		List<Army> identifiedArmies = new ArrayList<Army>();
		for (Army army : empire.getArmies()) {
			if (ArmyMethods.isScout(army)) {
				identifiedArmies.add(army);
			}
		}
		return identifiedArmies;
	}
	
	/**
	 * Check if target is connected by portal from starting position.
	 * Will also check if target is on connected landmass from portal!
	 * @param world
	 * @param data
	 * @param ai
	 * @param startSector
	 * @param startLevel
	 * @param targetSector
	 * @param targetLevel
	 * @return the closest reachable portal on the start level leading to the target's landmass, or null
	 */
	public static Portal isSectorsConnectedByPortal(World world, Data data, AI ai, Sector startSector, int startLevel, Sector targetSector, int targetLevel) {
		
		// The start landmass is the first on startLevel whose key sector is reached from
		// startSector by path, or equals it; null if none. Among its portals on startLevel, it
		// keeps the nearest by range whose exit lies on the target's landmass and that startSector
		// reaches or stands on. Each portal costs a landmass check plus a path search.
		Portal returnPortal = null;
		Landmass startLandmass = null;
		
		// Determine which landmass the starting position is on.
		for (Landmass landmass : ai.getScout().getLandmasses()) {
			
			if (landmass.getLevel() == startLevel) {
				String sequence = PathfinderArmy.findPathSequence(world, ai.getEmpire(), PathfinderArmy.testArmy(world, data.getCompanyData(),
						landmass.getSector(),
						landmass.getLevel()), false, true, startSector,
						landmass.getSector(),
						world.getMaps().get(landmass.getLevel()),
						ai.getEmpire().getMemory().getMemoryMaps().get(landmass.getLevel()));
				
				// The path search above runs before this test, so it is performed even when
				// startSector is the landmass sector.
				if (startSector.equals(landmass.getSector()) && startLevel == landmass.getLevel()) {
					startLandmass = landmass;
					break;
				}
				else if (sequence != null) {
					if (sequence.length() != 0) {
						startLandmass = landmass;
						break;
					}
				}
				else {
					continue;
				}
			}
			else {
				continue;
			}
		}
		
		// Return null if no landmass is found.
		if (startLandmass == null) {
			return null;
		}
		
		// Then find all portals that is in the starting landmass.
		for (Portal portal : startLandmass.getPortals()) {
			// If no portal found yet, take the first reachable portal on the start level that leads to the target's landmass.
			if (returnPortal == null && portal.getPortalLevel() == startLevel) {
				
				if (isSectorsOnSameLandmass(world, data, ai, (portal.getExitSector()), portal.getExitLevel(), targetSector, targetLevel)) {
					String sequence = PathfinderArmy.findPathSequence(world, ai.getEmpire(), PathfinderArmy.testArmy(world, data.getCompanyData(),
							startSector,
							startLevel), false, true, startSector,
							portal.getPortalSector(),
							world.getMaps().get(startLevel),
							ai.getEmpire().getMemory().getMemoryMaps().get(startLevel));
					
					if (startSector.equals(portal.getPortalSector()) && startLevel == portal.getPortalLevel()) {
						returnPortal = portal;
						continue;
					}
					
					if (sequence != null) {
						if (sequence.length() != 0) {
							returnPortal = portal;
							continue;
						}
					}
				}
			}
			// If already valid found portal, but current portal sector is on same level and closer range, use current portal instead.
			else if (returnPortal != null && portal.getPortalLevel() == startLevel) {
				// Only traverse portal if pathfinding records that start sector is connected to portal sector!
				if (isSectorsOnSameLandmass(world, data, ai, (portal.getExitSector()), portal.getExitLevel(), targetSector, targetLevel)) {
					String sequence = PathfinderArmy.findPathSequence(world, ai.getEmpire(), PathfinderArmy.testArmy(world, data.getCompanyData(),
							startSector,
							startLevel), false, true, startSector,
							portal.getPortalSector(),
							world.getMaps().get(startLevel),
							ai.getEmpire().getMemory().getMemoryMaps().get(startLevel));
					
					if (startSector.equals(portal.getPortalSector()) && startLevel == portal.getPortalLevel()) {
						returnPortal = portal;
						continue;
					}
					
					if (sequence != null) {
						if (sequence.length() != 0){
							// A later reachable portal replaces the current one only when strictly
							// nearer; equal ranges keep the earlier portal.
							if (MapMethods.calculateRange(startSector, portal.getPortalSector()) < MapMethods.calculateRange(startSector, returnPortal.getPortalSector())) {
								returnPortal = portal;
							}
						}
					}
				}
			}
		}
		return returnPortal;
	}
	
	/**
	 * Check if two sectors can be reached without using a portal.
	 * @param world
	 * @param data
	 * @param ai
	 * @param startSector
	 * @param startLevel
	 * @param targetSector
	 * @param targetLevel
	 * @return
	 */
	public static boolean isSectorsOnSameLandmass(World world, Data data, AI ai, Sector startSector, int startLevel, Sector targetSector, int targetLevel) {
		
		// If same sector, return true immediately.
		if (startSector.equals(targetSector) && startLevel == targetLevel) {
			return true;
		}
		
		// The start landmass is the first on startLevel whose key sector reaches startSector or is
		// it. A target on another level, or a start on no landmass, gives false, since portals are
		// never followed here. The target is tested by path from the landmass sector, not from
		// startSector.
		Landmass startLandmass = null;
		
		// Determine which landmass the starting position is on.
		for (Landmass landmass : ai.getScout().getLandmasses()) {
			if (landmass.getLevel() == startLevel) {
				String sequence = PathfinderArmy.findPathSequence(world, ai.getEmpire(), PathfinderArmy.testArmy(world, data.getCompanyData(),
				
						landmass.getSector(),
						landmass.getLevel()), false, true, landmass.getSector(),
						startSector,
						world.getMaps().get(landmass.getLevel()),
						ai.getEmpire().getMemory().getMemoryMaps().get(landmass.getLevel()));
				
				if ((sequence != null && sequence.length() != 0) || landmass.getSector().equals(startSector)) {
					startLandmass = landmass;
					break;
				}
				else {
					continue;
				}
			}
			else {
				continue;
			}
		}
		
		if (startLandmass != null && startLandmass.getLevel() == targetLevel) {
			String sequence = PathfinderArmy.findPathSequence(world, ai.getEmpire(), PathfinderArmy.testArmy(world, data.getCompanyData(),
					startLandmass.getSector(),
					startLandmass.getLevel()), false, true, startLandmass.getSector(),
					targetSector,
					world.getMaps().get(startLandmass.getLevel()),
					ai.getEmpire().getMemory().getMemoryMaps().get(startLandmass.getLevel()));
			
			if (sequence != null) {
				if (sequence.length() != 0){
					return true;
				}
			}
			if (startLandmass.getSector().equals(targetSector)) {
				return true;
			}
		}
		
		return false;
	}
	
	// This can only be used in order to check for settlements on the same landmass when issuing tasks.
	public static boolean isSettlementsOnSameLandmass(ScoutAI ai, int settlementIdA, int settlementIdB) {
		// True only when one landmass lists both ids; passing the same id twice is true if any
		// landmass lists it.
		for (Landmass landmass : ai.getLandmasses()) {
			if (landmass.getSettlements().contains(settlementIdA) && landmass.getSettlements().contains(settlementIdB)) {
				return true;
			}
		}
		return false;
	}

	// Issue tasks to the scouts.
	public static List<Task> issueTasks(World world, AI ai, List<Landmass> landmasses, int range) {
		
		// Gives each unclaimed scout with move points one task per call, by priority: build a
		// watchtower, approach an unguarded enemy outpost, enter an unexplored cave, head to the
		// best nearest border or patrol sector, take the first unclaimed border sector, else roam.
		// Targets within range of one already claimed are avoided; claims reset for each landmass.
		List<Task> tasks = new ArrayList<Task>();
		
		Empire empire = ai.getEmpire();
		for (Landmass landmass : landmasses) {
			
			// This list will contain the claimed targets for this landmass.
			List<Sector> claimedTargets = new ArrayList<Sector>();
			
			Map<Sector, Location> levelMap = world.getMaps().get(landmass.getLevel());
			
			for (int scoutArmy : landmass.getScoutArmies()) {
				Army army = EmpireMethods.getArmy(empire, scoutArmy);
				
				// Only scouts with movement can be issued tasks.
				if (army.getMovePoints() <= 0) {
					continue;
				}
				
				// Do not issue tasks to claimed armies.
				if (ObjectiveMethods.isScoutClaimed(ai, army)) {
					continue;
				}
				
				// Overwrite the name.
				army.setName(WorldData.scoutName[ai.getEmpire().getRace().race]);
				
				// Check if army is able to build a watchtower here.
				if (ArmyMethods.getTotalStrength(army) > 25 && ai.getFinancialAdvisor().getBalance() > 0 && ai.getFinancialAdvisor().getGold() > 1000 &&
						buildWatchtower(world, army)) {
					// Clear movement sequence.
					army.setMoveSequence("");
					
					// The watchtower task claims no sector, so another scout on this landmass may
					// still be sent nearby.
					tasks.add(new Task(Task.TASK_BUILD_WATCHTOWER, army, null, null));
					
					LogWriter.outputAI(empire, String.format("Scout army: %d. Receives orders to build a watchtower at sector: %s, level: %d.", 
							army.getId(), army.getSector(), army.getLevel()));
				}
				else if (enemyWatchtowerWithinSight(world, empire, army) != null) {
					// Repeats the same scan as the condition; both calls return the first match in
					// x-then-y order.
					Sector targetSector = enemyWatchtowerWithinSight(world, empire, army);
					Task newTask = new Task(Task.TASK_MOVE, army, null, null);
					newTask.setTargetSector(targetSector);
					newTask.setTargetLevel(army.getLevel());
					newTask.setAggressive(false);
					tasks.add(newTask);
					claimedTargets.add(targetSector);
					
					LogWriter.outputAI(empire, String.format("Scout army: %d. Found unguarded enemy (empire: %d) watchtower at sector : %s.", 
							army.getId(), world.getMaps().get(army.getLevel()).get(targetSector).getSettlement().getEmpireId(), targetSector));
				}
				//* Find an unexplored cave opening. *//
				else if (unexploredCaveOpeningWithinSight(world, ai, army) != null) {
					Sector targetSector = unexploredCaveOpeningWithinSight(world, ai, army);
					Task newTask = new Task(Task.TASK_MOVE_CHANGE_LEVEL, army, null, null);
					newTask.setTargetSector(targetSector);
					newTask.setTargetLevel(army.getLevel());
					newTask.setAggressive(false);
					tasks.add(newTask);
					claimedTargets.add(targetSector);
					
					LogWriter.outputAI(empire, String.format("Scout army: %d. Found unexplored cave opening at sector : %s.", 
							army.getId(), targetSector));
				}
				else {
					// Find out the closest sector. But if there are several sectors at the same distance, roll for random which one to choose!
					List<Sector> closestSector = new ArrayList<Sector>();
					Map<Integer, List<Sector>> distanceSector = new HashMap<Integer, List<Sector>>();
					
					// Combine the unexplored sector and the sector that needs to be patrolled.
					List<Sector> sectorsToSearch = new ArrayList<Sector>();
					sectorsToSearch.addAll(landmass.getBorderUnknown());
					sectorsToSearch.addAll(landmass.getPatrolSectors());
					
					// Randomize the list.
					long seed = System.nanoTime();
					// Shuffling decides ties. Sectors at the same distance keep their shuffled
					// order through the grouping, so which one is issued is random. The nanoTime
					// seed makes the choice differ from run to run.
					Collections.shuffle(sectorsToSearch, new Random(seed));
					
					// Find closest sector.
					int closestRange = -1;
					for (Sector sector : sectorsToSearch) {
						// closestSector ends up holding every passable candidate at the minimum
						// range from the army. A sector listed as both border-unknown and patrol
						// may appear twice.
						if (levelMap.get(sector).getData().movementCost > 0) {
							if (closestRange == -1) {
								closestRange = MapMethods.calculateRange(army.getSector(), sector);
								closestSector.add(sector);
							}
							else if (levelMap.get(sector).getData().movementCost > 0 && MapMethods.calculateRange(army.getSector(), sector) < closestRange) {
								closestRange = MapMethods.calculateRange(army.getSector(), sector);
								closestSector.clear();
								closestSector.add(sector);
							}
							// Obviously this wont encounter locations with movement cost -1 or lower (which means that the location is impassible).
							else if (levelMap.get(sector).getData().movementCost > 0 && MapMethods.calculateRange(army.getSector(), sector) == closestRange) {
								closestSector.add(sector);
							}
						}
					}
					
					// Group the closest sectors by their distance to the settlement on this landmass closest to the army.
					Sector closestSettlement = null;
					// The reference is the settlement nearest the army, outposts included. With no
					// settlements it stays null and the grouping is skipped.
					for (int settlementId : landmass.getSettlements()) {
						Settlement settlement = EmpireMethods.getSettlement(empire, settlementId);
						
						if (closestSettlement == null) {
							closestSettlement = settlement.getSector();
						}
						else if (MapMethods.calculateRange(army.getSector(), settlement.getSector()) < MapMethods.calculateRange(army.getSector(), closestSettlement)) {
							closestSettlement = settlement.getSector();
						}
					}
					
					int smallestDistance = -1;
					
					if (closestSettlement != null) {
						for (Sector sector : closestSector) {
							if (!distanceSector.containsKey(MapMethods.calculateRange(sector, closestSettlement))) {
								List<Sector> sectorList = new ArrayList<Sector>();
								sectorList.add(sector);
								distanceSector.put(MapMethods.calculateRange(sector, closestSettlement), sectorList);
								
								if (smallestDistance == -1) {
									smallestDistance = MapMethods.calculateRange(sector, closestSettlement);
								}
								else if (MapMethods.calculateRange(sector, closestSettlement) < smallestDistance) {
									smallestDistance = MapMethods.calculateRange(sector, closestSettlement);
								}
							}
							else {
								distanceSector.get(MapMethods.calculateRange(sector, closestSettlement)).add(sector);
							}
						}	
					}
					
					boolean sectorIssued = false;
					
					// Avoid duplicated scout targets: search sectors from (smallest distance+3) inward, skipping sectors near claimed targets.
					for (int distance = smallestDistance+3; distance >= smallestDistance; distance--) {
						if (distanceSector.containsKey(distance)) {
							for (Sector sector : distanceSector.get(distance)) {
								if (!sectorIssued) {
									boolean unclaimedSector = true;
									for (Sector sectorB : claimedTargets) {
										if (MapMethods.calculateRange(sector, sectorB) <= range) {
											unclaimedSector = false;
										}
									}
									
									if (unclaimedSector) {
										if (!sectorIssued) {
											Task newTask = new Task(Task.TASK_MOVE, army, null, null);
											newTask.setTargetSector(sector);
											newTask.setTargetLevel(army.getLevel());
											newTask.setAggressive(false);
											tasks.add(newTask);
											claimedTargets.add(sector);
											
											LogWriter.outputAI(empire, String.format("Scout army: %d. Found preferred target sector: %s, level: %d, (sector closest to settlement: %d, selected distance to settlement: %d)", 
													army.getId(), sector, army.getLevel(), smallestDistance, distance));
											sectorIssued = true;
										}
									}
								}
							}
						}
					}
					
					if (!sectorIssued) {
						
						// Take first possible target sector!
						for (Sector sector : landmass.getBorderUnknown()) {
							boolean unclaimedSector = true;
							for (Sector sectorB : claimedTargets) {
								if (MapMethods.calculateRange(sector, sectorB) <= range) {
									unclaimedSector = false;
								}
							}
							if (unclaimedSector) {
								if (!sectorIssued) {
									Task newTask = new Task(Task.TASK_MOVE, army, null, null);
									newTask.setTargetSector(sector);
									newTask.setTargetLevel(army.getLevel());
									newTask.setAggressive(false);
									tasks.add(newTask);
									claimedTargets.add(sector);
									
									LogWriter.outputAI(empire, String.format("Scout army: %d. Took first possible target sector: %s", army.getId(), sector));
									sectorIssued = true;
								}
							}	
						}
					
						// It scoutarmy reached this point. Declare the scout army to roam randomly.
						if (sectorIssued == false) {
							Random generator = new Random();
							Sector targetSector = null;
							
							// Roam randomly.
							while (targetSector == null) {
								// nextInt(11) gives 0 to 10, so the target lies within 5 sectors
								// on each axis. Draws repeat until a passable location is hit.
								int rx = army.getSector().getX()-5 + generator.nextInt(10+1);
								int ry = army.getSector().getY()-5 + generator.nextInt(10+1);
	
								Location location = world.getMaps().get(army.getLevel()).get(new Sector(rx,ry));
								
								if (location != null && location.getData().movementCost > 0) {
									targetSector = new Sector(rx,ry);
								}
							}
							
							// Check if possible to move to the target sector.
							String sequence = PathfinderArmy.findPathSequence(world, empire, army, 
									true, true, army.getSector(), 
									targetSector, world.getMaps().get(army.getLevel()), 
									empire.getMemory().getMemoryMaps().get(army.getLevel()));
							
							// The random target becomes a task only when the pathfinder returns a
							// non-empty sequence; otherwise this scout gets no task this call.
							if (!sequence.equals("")) {
								Task newTask = new Task(Task.TASK_MOVE, army, null, null);
								newTask.setTargetSector(targetSector);
								newTask.setTargetLevel(army.getLevel());
								newTask.setAggressive(false);
								tasks.add(newTask);
								claimedTargets.add(targetSector);
								
								LogWriter.outputAI(empire, String.format("Scout army: %d. Move to random sector: %s", army.getId(), targetSector));
							}
						}
						else if (!sectorIssued) {
							LogWriter.outputAI(empire, String.format("Scout army: %d. No task has been issued.", army.getId()));
						}
					}
				}
			}
		}
		return tasks;
	}
	
	// Find appropriate sectors that is 'hostile' (have armies or enemy inhabited/claimed territory), that can be patrolled.
	public static void patrol(World world, Data data, AI ai) {
		
		// Shared across all armies and landmasses, so two patrol armies are not sent to the same
		// sector in one call. Tasks go straight into ai.getTasks().
		List<Sector> claimedSectors = new ArrayList<Sector>();
		
		for (Army army : ai.getEmpire().getArmies()) {
			// Skip claimed and civilian armies.
			if (ObjectiveMethods.isArmyClaimed(ai, army) || ArmyMethods.isCivilian(army)) {
				continue;
			}
			
			// Patrol each of these sectors.
			boolean orderGiven = false;
			
			// Only armies located on one of the landmasses patrol (otherwise they are unassigned within the scout AI).
			for (Landmass landmass : ai.getScout().getLandmasses()) {
				// Only armies listed on a landmass patrol. orderGiven limits an army listed on
				// several landmasses to one order.
				for (int id : landmass.getArmies()) {
					if (army.getId() != id) {
						continue;
					}
					
					// The sentry is the nearest non-outpost settlement of the whole empire, not
					// only of this landmass or level; ties keep the earlier one. It stays null
					// when the empire has only outposts. That lifts the patrol-radius limit on
					// targets below and skips the patrol fallback.
					Settlement sentrySettlement = null;
					
					//* Find the closest friendly settlement. *//
					for (Settlement settlement : ai.getEmpire().getSettlements()) {
						if (SettlementMethods.isOutpost(settlement)) {
							continue;
						}
						
						// Right now use this to determine the sentry settlement.
						if (sentrySettlement == null) {
							sentrySettlement = settlement;
						}
						//* Is this settlement closer? *//
						else if (MapMethods.calculateRange(army.getSector(), sentrySettlement.getSector()) > MapMethods.calculateRange(army.getSector(), settlement.getSector())) {
							sentrySettlement = settlement;
						}
					}
					
					// Influence is gathered over twice the army's sight, while enemyWithinSight
					// scans only its plain sight. An empty map skips both the hunt and the
					// influence targeting.
					Map<Sector, InfluenceNode> influenceMap = enemyInfluenceWithinSight(ai, army);
					
					// Target influence.
					if (!orderGiven && !influenceMap.isEmpty()) {
						//* Enemy settlement or army in sight. *//
						if (!orderGiven && enemyWithinSight(world, data, ai, army, claimedSectors, sentrySettlement) != null) {
							Sector targetSector = enemyWithinSight(world, data, ai, army, claimedSectors, sentrySettlement);
							
							if (targetSector != null) {
								Task newTask = new Task(Task.TASK_MOVE, army, null, null);
								newTask.setTargetSector(targetSector);
								newTask.setTargetLevel(army.getLevel());
								newTask.setAggressive(true);
								ai.getTasks().add(newTask);
								
								// Add the claimed sector.
								claimedSectors.add(targetSector);
								
								LogWriter.outputAI(ai.getEmpire(), String.format("Patrol army: %d (strength: %d). Ordered to hunt target at sector: %s.", 
										army.getId(), AIMethods.calculateArmyStrength(army, data), targetSector));
								orderGiven = true;
							}
						}
						
						//* Check enemy influence in sight instead. *//
						if (!orderGiven) {
							// Determine what enemy influence neighbor has the most value of enemy forces, within the patrol radius of the settlement if such exists.
							InfluenceNode potentialNode = null;
							Sector targetSector = null;
							
							// Check for high army strength/population within the sighted influence map.
							for (Map.Entry<Sector, InfluenceNode> entry : influenceMap.entrySet()) {
								
								boolean validSector = false;
								if (sentrySettlement != null && MapMethods.calculateRange(sentrySettlement.getSector(), entry.getKey()) <= patrolRadius(ai)) {
									validSector = true;
								}
								else if (sentrySettlement == null) {
									validSector = true;
								}
								
								// Only accept sectors considered valid & unclaimed.
								if ((!validSector) || claimedSectors.contains(entry.getKey())) {
									continue;
								}
								
								// Target with the highest enemy influence army strength will be prioritized.
								if (targetSector == null && entry.getValue().getTotalEnemyArmyStrength() > 0) {
									targetSector = entry.getKey();
									potentialNode = entry.getValue();
									continue;
								}
								else if (potentialNode != null && potentialNode.getTotalEnemyArmyStrength() < entry.getValue().getTotalEnemyArmyStrength()) {
									targetSector = entry.getKey();
									potentialNode = entry.getValue();
									continue;
								}
							}
							
							// If no army strength found, check for highest population instead.
							if (targetSector == null) {
								for (Map.Entry<Sector, InfluenceNode> entry : influenceMap.entrySet()) {
									
									boolean validSector = false;
									if (sentrySettlement != null && MapMethods.calculateRange(sentrySettlement.getSector(), entry.getKey()) <= patrolRadius(ai)) {
										validSector = true;
									}
									else if (sentrySettlement == null) {
										validSector = true;
									}
									
									// Only accept sectors considered valid & unclaimed.
									if ((!validSector) || claimedSectors.contains(entry.getKey())) {
										continue;
									}
									
									if (targetSector == null && entry.getValue().getTotalEnemyPopulation() > 0) {
										targetSector = entry.getKey();
										potentialNode = entry.getValue();
										continue;
									}
									else if (entry.getValue().getTotalEnemyPopulation() > potentialNode.getTotalEnemyPopulation()) {
										targetSector = entry.getKey();
										potentialNode = entry.getValue();
										continue;
									}
								}
							}
							
							if (targetSector != null) {
								Task newTask = new Task(Task.TASK_MOVE, army, null, null);
								newTask.setTargetSector(targetSector);
								newTask.setTargetLevel(army.getLevel());
								newTask.setAggressive(true);
								ai.getTasks().add(newTask);
								
								// Add the claimed sector.
								claimedSectors.add(targetSector);
								
								LogWriter.outputAI(ai.getEmpire(), String.format("Patrol army: %d (strength: %d). Ordered to move toward enemy influence at sector: %s.", 
										army.getId(), AIMethods.calculateArmyStrength(army, data), targetSector));
								orderGiven = true;
							}
						}
					}
					
					//* Patrol still needed? *//
					if (!orderGiven && sentrySettlement != null) {
						
						// Find land that is 'unknown', in proximity to this settlement, then try to target this location. To prevent duplicated orders, skip claimed sectors.
						List<Sector> unknownSectors = new ArrayList<Sector>();
						// Candidates are this landmass's border-unknown and stale patrol sectors
						// within patrolRadius of the sentry and not yet claimed.
						unknownSectors.addAll(landmass.getBorderUnknown());
						unknownSectors.addAll(landmass.getPatrolSectors());
						
						List<Sector> validSectors = new ArrayList<Sector>();	
						
						for (Sector sector : unknownSectors) {
							if (MapMethods.calculateRange(sentrySettlement.getSector(), sector) <= patrolRadius(ai)) {
								// Also check if the sector hasn't been claimed by another army.
								if (!claimedSectors.contains(sector)) {
									validSectors.add(sector);
								}
							}
						}
						
						// With nothing left to patrol the army heads home. If it already stands on
						// the sentry settlement, the else branch finds no target and the army gets
						// no task this call. Return trips are not added to claimedSectors, so
						// several armies may share that target.
						if (validSectors.size() == 0 && (!army.getSector().equals(sentrySettlement.getSector()))) {
							// Move to defend base.
							Task newTask = new Task(Task.TASK_MOVE, army, null, null);
							newTask.setTargetSector(sentrySettlement.getSector());
							newTask.setTargetLevel(army.getLevel());
							newTask.setAggressive(true);
							ai.getTasks().add(newTask);
							
							LogWriter.outputAI(ai.getEmpire(), String.format("Patrol army: %d (strength: %d). Moving back to settlement %d located at sector: %s.", 
									army.getId(), AIMethods.calculateArmyStrength(army, data), sentrySettlement.getUniqueId(), sentrySettlement.getSector()));
						}
						else {
							// Find the sector closest to the army.
							Sector targetSector = null;
							
							for (Sector sector : validSectors) {
								if (targetSector == null) {
									targetSector = sector;
								}
								else if (MapMethods.calculateRange(army.getSector(), targetSector) > MapMethods.calculateRange(army.getSector(), sector)) {
									targetSector = sector;
								}
							}
							
							if (targetSector == null) {
								continue;
							}
							
							Task newTask = new Task(Task.TASK_MOVE, army, null, null);
							newTask.setTargetSector(targetSector);
							newTask.setTargetLevel(army.getLevel());
							newTask.setAggressive(true);
							ai.getTasks().add(newTask);
							
							// Add the claimed sector.
							claimedSectors.add(targetSector);
							
							LogWriter.outputAI(ai.getEmpire(), String.format("Patrol army: %d (strength: %d). Ordered to patrol sector: %s (distance from nearest settlement: %d).", 
									army.getId(), AIMethods.calculateArmyStrength(army, data), targetSector, MapMethods.calculateRange(sentrySettlement.getSector(), targetSector)));
						}
						orderGiven = true;
					}
				}
			}
		}
		String targetedSectors = "";
		for (Sector sector : claimedSectors) {
			targetedSectors = targetedSectors + sector + ", ";
		}
		LogWriter.outputAI(ai.getEmpire(), "<br>" + "The following sectors has been targetted: " + targetedSectors);
	}
	
	// How big a sector radius from the settlement will be considered relevant for patrol?
	private static int patrolRadius(AI ai) {
		// Integer division: a scout radius of 7 gives 3, and 8 gives 4.
		return ai.getPersonality().getValueScoutRadius()/2;
	}
	
	// Check if landmasses need more scouts.
	public static void requestMoreScouts(AI ai, List<Landmass> landmasses) {
		for (Landmass landmass : landmasses) {
			
			// Request with priority 30, 20 or 10 when the wanted scouts exceed three, two or one times the available scouts.
			int scoutsOnRoute = scoutsOnrouteToLandmass(ai, landmass);
			
			Request request = null;
			
			int sectorNeedsToBeScouted = landmass.getWantedScouts();
			// Capacity is three per scout present or on route. Example: 2 scouts and 1 on route
			// give 3, so wanted 10 exceeds 9 (priority 30), 7 exceeds 6 (20) and 4 exceeds 3 (10),
			// while 3 or fewer requests nothing. With no scouts at all, any positive wanted count
			// gives 30.
			int sectorThatCanBeScouted = (landmass.getScoutArmies().size() + scoutsOnRoute)*3;
			
			if (sectorNeedsToBeScouted > sectorThatCanBeScouted) {
				request = new Request(0, 30);
			}
			else if (landmass.getWantedScouts() > (landmass.getScoutArmies().size()+scoutsOnRoute)*2) {
				request = new Request(0, 20);
			}
			else if (landmass.getWantedScouts() > (landmass.getScoutArmies().size()+scoutsOnRoute)*1) {
				request = new Request(0, 10);
			}
			
			// If the landmass has no settlement other than outposts, then set the priority to 10.
			
			if (request != null) {
				// A landmass with only outposts, or no settlements at all, has its request lowered
				// to priority 10.
				boolean ownedSettlement = false;
				for (int id : landmass.getSettlements()) {
					if (SettlementMethods.isOutpost(EmpireMethods.getSettlement(ai.getEmpire(), id))) {
						continue;
					}
					ownedSettlement = true;
				}
				
				if (!ownedSettlement) {
					request.setPriority(10);
				}
			}
			
			if (request != null) {
				ai.getRequests().add(request);
			}
		}
	}
	
	// Identify the number of scouts on route for this landmass.
	public static int scoutsOnrouteToLandmass(AI ai, Landmass landmass) {
		int scouts = 0;		
		
		for (Objective objective : ai.getObjectives()) {
			if (objective instanceof ObjectiveSendScout) {
				ObjectiveSendScout sendScout = (ObjectiveSendScout)objective;
				// Only objectives aimed at exactly the landmass's key sector and level count; one
				// aimed at another sector of the same landmass does not.
				if (sendScout.getSector().equals(landmass.getSector()) && sendScout.getLevel() == landmass.getLevel()) {
					scouts++;
				}
			}
		}
		return scouts;
	}
	
	// Returns the first sector found that contains an unexplored cave opening within sight for this army.
	private static Sector unexploredCaveOpeningWithinSight(World world, AI ai, Army army) {
		Map<Sector, Location> levelMap = world.getMaps().get(army.getLevel());
		Sector sector = army.getSector();
		
		for (int ix = sector.getX()-army.getSight(); ix <= sector.getX()+army.getSight(); ix++) {
			for (int iy = sector.getY()-army.getSight(); iy <= sector.getY()+army.getSight(); iy++) {
				Location location = levelMap.get(new Sector(ix,iy));
				
				if (location != null && location.hasCaveOpening()) {
					boolean unclaimed = true;
					
					if (location.hasPresentNations()) {
						// Check if a nation in a non-aggression pact (status 2) is present at the cave opening sector.
						for (int id : location.getPresentNations()) {
							// Only an empire with a diplomacy entry of status 2 blocks the
							// opening; nations without an entry do not.
							if (id != ai.getEmpire().getId() && (ai.getDiplomacyAdvisor().getDiplomaticStatus().containsKey(id) && 
									ai.getDiplomacyAdvisor().getDiplomaticStatus().get(id) == Diplomacy.DIPLOMATIC_STATUS_NAP)) {
								unclaimed = false;
							}
						}
					}
					
					// Check if empire's memory hasn't explored those sectors for this cave opening yet.
					if (unclaimed && !ai.getEmpire().getMemory().getMemoryMaps().get(location.getCaveOpening().getExitLevel()).containsKey(location.getCaveOpening().getExitSector())) {
						// The opening counts as unexplored while its exit sector is missing from
						// memory of the exit level. The first match in x-then-y order wins.
						return new Sector(ix,iy);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Rebuilds landmass membership in place and returns the same list. First it drops landmasses
	 * reachable by path from an earlier one on the same level. Then it assigns every settlement,
	 * and then every army, to the first landmass it connects to.
	 */
	public static List<Landmass> updateLandmasses(World world, Empire empire, List<Landmass> landmasses, Map<String, CompanyData> companyData) {
		// Check for doublet landmasses and remove them.
		List<Landmass> landmassesToRemove = new ArrayList<Landmass>();
		
		for (int ix = 0; ix < landmasses.size(); ix++) {
			Landmass landmassA = landmasses.get(ix);
			
			// Do not check for doublet on the same landmass!
			// And do not check for doublet on landmasses with a lower index, since they would have been checked already.
			if (ix < landmasses.size()-1) {
				
				// Pairs are only tested on the same level. When A reaches B by path, the
				// later-indexed B is marked. Removal waits until all pairs are checked, so indices
				// stay stable, and a marked landmass still marks later ones it reaches.
				for (int ixb = ix+1; ixb < landmasses.size(); ixb++) {
					Landmass landmassB = landmasses.get(ixb);
					String sequence;
					
					if (landmassA.getLevel() == landmassB.getLevel()) {
						sequence = PathfinderArmy.findPathSequence(world, empire, PathfinderArmy.testArmy(world, companyData, landmassA.getSector(), landmassA.getLevel()), 
									false, true, landmassA.getSector(), landmassB.getSector(), 
									world.getMaps().get(landmassA.getLevel()), empire.getMemory().getMemoryMaps().get(landmassA.getLevel()));
						if (sequence != null && sequence.length() != 0) {
							if (!landmassesToRemove.contains(landmassB)) {
								landmassesToRemove.add(landmassB);
							}
						}
					}
				}
			}
		}
		
		// Remove doublets.
		for (Landmass landmass : landmassesToRemove) {
			// The removed landmass's lists are not merged into the one that reached it.
			landmasses.remove(landmass);
			LogWriter.outputAI(empire, String.format("<i><b>Landmass: %s (level: %d)</b></i> - Landmass removed (doublet)!", landmass.getSector(), landmass.getLevel()));
		}
		
		// First add each settlement to the first landmass it is connected to.
		// Connectivity is checked with the pathfinder against the landmass' closest sector.
		for (Settlement settlement : empire.getSettlements()) {
			
			boolean addedToLandmass = false;
			
			for (Landmass landmass : landmasses) {
				// Only check landmasses that have sectors on the settlement's level.
				if (landmass.getSectors().containsKey(settlement.getLevel())) {
					
					Sector sectorB = null;
					
					for (Sector sector : landmass.getLevelSectors(settlement.getLevel())) {
						if (sectorB == null) {
							sectorB = sector;
						}
						else if (MapMethods.calculateRange(sector, settlement.getSector()) < MapMethods.calculateRange(sectorB, settlement.getSector())) {
							sectorB = sector;
						}
					}
					
					String sequence = PathfinderArmy.findPathSequence(world, empire, PathfinderArmy.testArmy(world, companyData, settlement.getSector(), settlement.getLevel()), 
							false, true, settlement.getSector(), sectorB, 
							world.getMaps().get(settlement.getLevel()), empire.getMemory().getMemoryMaps().get(settlement.getLevel()));
					
					boolean connected = false;
					// Standing on the chosen sector counts as connected without relying on the
					// path; otherwise a non-empty sequence is required, and null or empty means
					// unreachable.
					if (settlement.getSector().equals(sectorB)) {
						connected = true;
					}
					else if (sequence != null && sequence.length() > 0) {
						connected = true;
					}
					
					// If so, add it.
					if (connected) {
						landmass.addSettlement(settlement);
						
						addedToLandmass = true;
						break;
					}
				}
			}
			
			// If settlement already have been categorized to a landmass, continue.
			if (addedToLandmass) {
				continue;
			}
			
			// If all existing landmasses did not match this settlement, then create a new landmass.
			Landmass newLandmass = new Landmass(settlement.getSector(), settlement.getLevel());
			newLandmass.addSettlement(settlement);
			landmasses.add(newLandmass);
		}
		
		
		
		// Then add each army to the first landmass it is connected to.
		// Connectivity is checked with the pathfinder against the landmass' closest sector.
		for (Army army : empire.getArmies()) {
			
			// Armies are assigned after settlements, so they can join landmasses created for
			// settlements. An army reaching none seeds its own landmass.
			boolean addedToLandmass = false;
			
			for (Landmass landmass : landmasses) {
				// Only check landmasses that have sectors on the army's level.
				if (landmass.getSectors().containsKey(army.getLevel())) {
					Sector sectorB = null;
					
					for (Sector sector : landmass.getLevelSectors(army.getLevel())) {
						if (sectorB == null) {
							sectorB = sector;
						}
						else if (MapMethods.calculateRange(sector, army.getSector()) < MapMethods.calculateRange(sectorB, army.getSector())) {
							sectorB = sector;
						}
					}
					
					String sequence = PathfinderArmy.findPathSequence(world, empire, PathfinderArmy.testArmy(world, companyData, army.getSector(), army.getLevel()), 
							false, true, army.getSector(), sectorB, 
							world.getMaps().get(army.getLevel()), empire.getMemory().getMemoryMaps().get(army.getLevel()));
					
					boolean connected = false;
					if (army.getSector().equals(sectorB)) {
						connected = true;
					}
					else if (sequence != null && sequence.length() != 0) {
						connected = true;
					}
					
					// If so, add it.
					if (connected) {
						landmass.addArmy(army);
						
						addedToLandmass = true;
						break;
					}
				}
			}
			
			// If army already have been categorized to a landmass, continue.
			if (addedToLandmass) {
				continue;
			}
			
			// If all existing landmasses did not match this army, then create a new landmass.
			Landmass newLandmass = new Landmass(army.getSector(), army.getLevel());
			newLandmass.addArmy(army);
			landmasses.add(newLandmass);
		}
		
		
		
		return landmasses;
	}

}
