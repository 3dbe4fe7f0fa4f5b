package com.norlevio.prince.empires.process;

import com.norlevio.prince.empires.process.combat.GroundCombat;
import com.norlevio.prince.empires.process.combat.GroundConquest;
import com.norlevio.prince.empires.process.combat.NavalCombat;
import com.norlevio.prince.empires.process.movement.MovementMethods;
import com.norlevio.prince.empires.process.report.ReportMove;
import com.norlevio.prince.empires.process.report.ReportSighting;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Portal;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryArmy;
import com.norlevio.prince.empires.world.memory.MemoryEmpire;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.memory.MemoryMethods;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.Fleet;
import com.norlevio.prince.empires.world.military.FleetMethods;
import com.norlevio.prince.empires.world.military.Squadron;
import com.norlevio.prince.empires.world.military.SquadronMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Movement of the turn process: armies and fleets walk their move sequences, fight where they
 * meet hostile forces, conquer settlements and make sightings on the way. A move sequence holds
 * direction digits 1-8 (1 N = y+1, clockwise to 8 NW) and 9, which passes the cave opening on the
 * army's sector to its exit on the other level.
 */
public class MovementProcess
{
	// Sector offsets of the direction digits 1-8; index 0 is unused.
	private static final int[] dx = {0, 0, 1, 1, 1, 0, -1, -1, -1};
	private static final int[] dy = {0, 1, 1, 0, -1, -1, -1, 0, 1};

	/**
	 * Process codes of GroundCombat.combat: 0 is a battle at a cave opening, 1 any other.
	 */
	public static final int processCave = 0;
	public static final int processMove = 1;

	/**
	 * Walks each army of the empire along its move sequence while it has move points left. A step
	 * costs MovementMethods.getMoveCost and may take the points below zero; the rest of the
	 * sequence waits for the next turn. An army stops on a sector where it has to fight, on an
	 * enemy settlement it takes, and when it boards a transport; a blocked step clears the
	 * sequence. Embarked armies stay with their fleet until a step leads onto land.
	 */
	public static void moveArmies(World world, Data data, Empire empire)
	{
		for (Army army : new ArrayList<Army>(empire.getArmies())){
			if (!empire.getArmies().contains(army) || army.getMoveSequence().equals("0")){
				continue;
			}
			ReportMove report = null;
			while (army.getMoveSequence().length() > 0 && army.getMovePoints() > 0 && empire.getArmies().contains(army)){
				int digit = army.getMoveSequence().charAt(0) - '0';
				Sector from = army.getSector();
				int fromLevel = army.getLevel();
				Sector to = step(from, digit);
				int level = fromLevel;
				boolean cave = digit == 9;
				if (cave){
					Location here = world.getMaps().get(fromLevel).get(from);
					Portal portal = here == null ? null : here.getCaveOpening();
					if (portal != null){
						to = portal.getExitSector();
						level = portal.getExitLevel();
					}
				}
				Location location = to == null ? null : world.getMaps().get(level).get(to);
				if (location == null || !canEnter(army, location) || (army.getEmbarked() && isWater(location))){
					army.setMoveSequence("");
					break;
				}
				Fleet transport = null;
				if (isWater(location) && !ArmyMethods.isFlying(army)){
					transport = findTransport(empire, to, level);
					if (transport == null){
						army.setMoveSequence("");
						break;
					}
				}
				army.setMoveSequence(army.getMoveSequence().substring(1));
				ArmyMethods.decreaseMovement(army, MovementMethods.getMoveCost(empire, army, location));
				boolean amphibious = army.getEmbarked();
				if (amphibious){
					disembark(empire, army);
				}
				boolean fight = MovementMethods.isArmyCombat(empire, army, to, level, location, world.getEmpires());
				if (transport != null){
					embark(army, transport);
				}
				place(world, empire, army, to, level);
				if (report == null){
					report = new ReportMove("ReportMove");
					EmpireMethods.addProcessReport(empire, report);
				}
				sight(world, empire, to, level, army.getSight(), report);
				if (fight){
					army.setMoveSequence("");
					groundBattle(world, data, empire, army, from, fromLevel, cave ? processCave : processMove, amphibious);
				} else if (transport != null || conquer(world, empire, to, level)){
					army.setMoveSequence("");
				}
			}
		}
	}

	/**
	 * Sails each fleet of the empire along its move sequence over water, carrying the armies
	 * embarked on it. A step costs MovementMethods.getMoveCostFleet for that one digit. A fleet
	 * entering a sector with hostile fleets attacks them; when the defenders hold, the attacking
	 * fleets fall back to the sector they came from.
	 */
	public static void moveFleets(World world, Data data, Empire empire)
	{
		for (Fleet fleet : new ArrayList<Fleet>(empire.getFleets())){
			ReportMove report = null;
			while (fleet.getMoveSequence().length() > 0 && fleet.getMovePoints() > 0 && empire.getFleets().contains(fleet)){
				int digit = fleet.getMoveSequence().charAt(0) - '0';
				Sector from = fleet.getSector();
				int level = fleet.getLevel();
				Sector to = digit == 9 ? null : step(from, digit);
				Location location = to == null ? null : world.getMaps().get(level).get(to);
				if (location == null || !isWater(location)){
					fleet.setMoveSequence("");
					break;
				}
				String rest = fleet.getMoveSequence().substring(1);
				fleet.setMoveSequence(String.valueOf(digit));
				FleetMethods.decreaseMovement(fleet, MovementMethods.getMoveCostFleet(world, fleet));
				fleet.setMoveSequence(rest);
				moveFleet(world, empire, fleet, to);
				if (report == null){
					report = new ReportMove("ReportMove");
					EmpireMethods.addProcessReport(empire, report);
				}
				sight(world, empire, to, level, 1, report);
				List<Empire> defenders = hostile(world, empire, to, level, true);
				if (!defenders.isEmpty()){
					fleet.setMoveSequence("");
					List<Empire> attackers = new ArrayList<Empire>();
					attackers.add(empire);
					// The attackers flee back the way they came, the reverse of the step.
					boolean won = NavalCombat.combat(world, data, world.getNewBattleId(), to, level, location, attackers, defenders, (digit + 3) % 8 + 1);
					removeDead(world);
					if (!won){
						for (Fleet f : EmpireMethods.locationFleets(to, level, empire)){
							moveFleet(world, empire, f, from);
						}
					}
				}
			}
		}
	}

	/**
	 * Refreshes the empire's memory around centre and reports what is new there: a first sight of
	 * another empire (sight type "Empire", added to the process report) and each army of a
	 * non-friendly empire that was not remembered on that sector before (sight type "Army",
	 * added to the move report, or to the process report when move is null).
	 */
	public static void sight(World world, Empire empire, Sector centre, int level, int range, ReportMove move)
	{
		Map<Sector, MemoryLocation> memory = empire.getMemory().getMemoryMaps().get(level);
		Map<Sector, MemoryLocation> before = new HashMap<Sector, MemoryLocation>();
		for (int x = centre.getX() - range; x <= centre.getX() + range; x++){
			for (int y = centre.getY() - range; y <= centre.getY() + range; y++){
				Sector sector = new Sector(x, y);
				before.put(sector, memory.get(sector));
			}
		}
		MemoryMethods.updateMemory(world, empire, centre, level, range);
		for (Map.Entry<Sector, MemoryLocation> entry : before.entrySet()){
			Sector sector = entry.getKey();
			MemoryLocation now = memory.get(sector);
			// An unchanged entry was not in sight from here.
			if (now == null || now == entry.getValue()){
				continue;
			}
			if (now.hasSettlement()){
				contact(world, empire, now.getSettlement().getEmpireId(), level, sector);
			}
			for (MemoryArmy army : now.getArmies()){
				if (army.getEmpireId() == empire.getId()){
					continue;
				}
				contact(world, empire, army.getEmpireId(), level, sector);
				if (!EmpireMethods.isFriend(empire, army.getEmpireId()) && !remembers(entry.getValue(), army)){
					ReportSighting sighting = new ReportSighting("ReportSighting", "Army", army.getEmpireId(), army.getId(), level, MapMethods.cloneSector(sector));
					if (move != null){
						move.getSightings().add(sighting);
					} else {
						EmpireMethods.addProcessReport(empire, sighting);
					}
				}
			}
		}
	}

	/**
	 * Takes the army off its empire's list, with its companies off the ships they were on, and
	 * removes the empire from the sector when nothing of it is left there.
	 */
	public static void removeArmy(World world, Empire empire, Army army)
	{
		if (army.getEmbarked()){
			disembark(empire, army);
		}
		empire.getArmies().remove(army);
		leave(world, empire, army.getSector(), army.getLevel());
	}

	/**
	 * Drops companies without soldiers, then the armies left without companies, in every empire;
	 * likewise sunk squadrons, dead embarked companies and fleets without squadrons.
	 */
	public static void removeDead(World world)
	{
		for (Empire empire : world.getEmpires()){
			for (Army army : new ArrayList<Army>(empire.getArmies())){
				removeDeadCompanies(army.getCompanies());
				if (army.getCompanies().isEmpty()){
					removeArmy(world, empire, army);
				}
			}
			for (Fleet fleet : new ArrayList<Fleet>(empire.getFleets())){
				for (Iterator<Squadron> it = fleet.getSquadrons().iterator(); it.hasNext();){
					Squadron squadron = it.next();
					removeDeadCompanies(squadron.getEmbarkedCompanies());
					if (squadron.getShips() <= 0){
						it.remove();
					}
				}
				if (fleet.getSquadrons().isEmpty()){
					empire.getFleets().remove(fleet);
					leave(world, empire, fleet.getSector(), fleet.getLevel());
				}
			}
		}
	}

	/**
	 * Removes the empire from the sector's present nations when it has no army or fleet left there.
	 */
	public static void leave(World world, Empire empire, Sector sector, int level)
	{
		Location location = world.getMaps().get(level).get(sector);
		if (location != null && !EmpireMethods.hasArmyPresence(empire, sector, level) && !EmpireMethods.hasFleetPresence(empire, sector, level)){
			MapMethods.removeEmpire(location, empire.getId());
		}
	}

	// The neighbour in the direction digit, or null for any other digit.
	public static Sector step(Sector sector, int digit)
	{
		if (digit < 1 || digit > 8){
			return null;
		}
		return new Sector(sector.getX() + dx[digit], sector.getY() + dy[digit]);
	}

	private static boolean isWater(Location location)
	{
		return location.getData().id == 10 || location.getData().id == 11;
	}

	// Flyers pass any terrain but 240 and 250, as in PathfinderArmy; others need a movement cost
	// of 0 or more, or water, where a transport must wait.
	private static boolean canEnter(Army army, Location location)
	{
		if (ArmyMethods.isFlying(army)){
			return location.getData().id != 240 && location.getData().id != 250;
		}
		return location.getData().movementCost >= 0 || isWater(location);
	}

	// Moves the army and keeps the present nations of both sectors right.
	private static void place(World world, Empire empire, Army army, Sector to, int level)
	{
		Sector from = army.getSector();
		int fromLevel = army.getLevel();
		army.setSector(to);
		army.setLevel(level);
		leave(world, empire, from, fromLevel);
		arrive(world, empire, to, level);
	}

	// Moves the fleet with the armies embarked on it.
	private static void moveFleet(World world, Empire empire, Fleet fleet, Sector to)
	{
		Sector from = fleet.getSector();
		List<Army> cargo = new ArrayList<Army>();
		for (Army army : EmpireMethods.locationArmies(from, fleet.getLevel(), empire)){
			if (army.getEmbarked() && !army.getCompanies().isEmpty() && carries(fleet, army.getCompanies().get(0))){
				cargo.add(army);
			}
		}
		fleet.setSector(to);
		for (Army army : cargo){
			army.setSector(to);
		}
		leave(world, empire, from, fleet.getLevel());
		arrive(world, empire, to, fleet.getLevel());
	}

	private static void arrive(World world, Empire empire, Sector sector, int level)
	{
		List<Integer> nations = world.getMaps().get(level).get(sector).getPresentNations();
		if (!nations.contains(empire.getId())){
			nations.add(empire.getId());
		}
	}

	private static boolean carries(Fleet fleet, Company company)
	{
		for (Squadron squadron : fleet.getSquadrons()){
			if (squadron.getEmbarkedCompanies().contains(company)){
				return true;
			}
		}
		return false;
	}

	// A fleet of the empire on the sector with a transport squadron afloat, or null.
	private static Fleet findTransport(Empire empire, Sector sector, int level)
	{
		for (Fleet fleet : EmpireMethods.locationFleets(sector, level, empire)){
			for (Squadron squadron : fleet.getSquadrons()){
				if (squadron.getShips() > 0 && SquadronMethods.hasAbility(squadron, "Transport")){
					return fleet;
				}
			}
		}
		return null;
	}

	private static void embark(Army army, Fleet fleet)
	{
		for (Squadron squadron : fleet.getSquadrons()){
			if (squadron.getShips() > 0 && SquadronMethods.hasAbility(squadron, "Transport")){
				squadron.getEmbarkedCompanies().addAll(army.getCompanies());
				army.setEmbarked(true);
				return;
			}
		}
	}

	private static void disembark(Empire empire, Army army)
	{
		for (Fleet fleet : EmpireMethods.locationFleets(army.getSector(), army.getLevel(), empire)){
			for (Squadron squadron : fleet.getSquadrons()){
				squadron.getEmbarkedCompanies().removeAll(army.getCompanies());
			}
		}
		army.setEmbarked(false);
	}

	private static void removeDeadCompanies(List<Company> companies)
	{
		for (Iterator<Company> it = companies.iterator(); it.hasNext();){
			if (it.next().getStrength() <= 0){
				it.remove();
			}
		}
	}

	// The non-friendly empires on the sector with a fleet there (naval) or an army not on ships.
	private static List<Empire> hostile(World world, Empire empire, Sector sector, int level, boolean naval)
	{
		List<Empire> hostile = new ArrayList<Empire>();
		for (Integer nation : world.getMaps().get(level).get(sector).getPresentNations()){
			Empire other = EmpireMethods.getEmpire(world.getEmpires(), nation);
			if (other == null || EmpireMethods.isFriend(empire, nation)){
				continue;
			}
			if (naval){
				if (EmpireMethods.hasFleetPresence(other, sector, level)){
					hostile.add(other);
				}
			} else {
				for (Army army : EmpireMethods.locationArmies(sector, level, other)){
					if (!army.getEmbarked() && !hostile.contains(other)){
						hostile.add(other);
					}
				}
			}
		}
		return hostile;
	}

	/*
	 * The army has entered a sector held by hostile armies and attacks them. The dead are removed
	 * afterwards. If the attack fails, the attackers fall back to the sector they came from; if it
	 * succeeds, the defenders' survivors flee to a free neighbour and the army takes the settlement
	 * there.
	 */
	private static void groundBattle(World world, Data data, Empire empire, Army army, Sector from, int fromLevel, int process, boolean amphibious)
	{
		Sector sector = army.getSector();
		int level = army.getLevel();
		List<Empire> attackers = new ArrayList<Empire>();
		attackers.add(empire);
		List<Empire> defenders = hostile(world, empire, sector, level, false);
		boolean won = GroundCombat.combat(world, data, world.getNewBattleId(), sector, level, world.getMaps().get(level).get(sector), attackers, defenders, process, amphibious);
		removeDead(world);
		if (won){
			for (Empire defender : defenders){
				retreat(world, defender, sector, level, null, level);
			}
			conquer(world, empire, sector, level);
		} else {
			retreat(world, empire, sector, level, from, fromLevel);
		}
	}

	/*
	 * The empire takes the settlement on the sector unless it belongs to a friend: a pending
	 * conquest with the empire as the winner. Both owners must remember the settlement there.
	 */
	private static boolean conquer(World world, Empire empire, Sector sector, int level)
	{
		Location location = world.getMaps().get(level).get(sector);
		if (!location.hasSettlement() || EmpireMethods.isFriend(empire, location.getSettlement().getEmpireId())){
			return false;
		}
		Empire owner = EmpireMethods.getEmpire(world.getEmpires(), location.getSettlement().getEmpireId());
		MemoryMethods.updateMemory(world, owner, sector, level, 0);
		MemoryMethods.updateMemory(world, empire, sector, level, 0);
		List<Integer> winners = new ArrayList<Integer>();
		winners.add(empire.getId());
		return new GroundConquest(sector, level, winners).runConquest(world, world.getEmpires());
	}

	/*
	 * Moves the empire's armies on the sector (not those on ships) to the given sector, or, when
	 * it is null, each to the first neighbour where it would not have to fight. An army falling
	 * back onto water boards a transport there, or stays.
	 */
	private static void retreat(World world, Empire empire, Sector sector, int level, Sector to, int toLevel)
	{
		for (Army army : EmpireMethods.locationArmies(sector, level, empire)){
			Sector target = to;
			for (int digit = 1; target == null && digit <= 8; digit++){
				Sector next = step(sector, digit);
				Location location = world.getMaps().get(level).get(next);
				if (location != null && canEnter(army, location) && (!isWater(location) || ArmyMethods.isFlying(army))
						&& !MovementMethods.isArmyCombat(empire, army, next, level, location, world.getEmpires())){
					target = next;
				}
			}
			if (army.getEmbarked() || target == null){
				continue;
			}
			Location location = world.getMaps().get(toLevel).get(target);
			if (isWater(location) && !ArmyMethods.isFlying(army)){
				Fleet transport = findTransport(empire, target, toLevel);
				if (transport == null){
					continue;
				}
				embark(army, transport);
			}
			army.setMoveSequence("");
			place(world, empire, army, target, toLevel);
		}
	}

	private static boolean remembers(MemoryLocation memory, MemoryArmy army)
	{
		if (memory != null){
			for (MemoryArmy known : memory.getArmies()){
				if (known.getId() == army.getId() && known.getEmpireId() == army.getEmpireId()){
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * The first sight of another empire: its record in the memory (taking over the designs of a
	 * nameless record made in battle) and a sighting of type "Empire".
	 */
	private static void contact(World world, Empire empire, int otherId, int level, Sector sector)
	{
		List<MemoryEmpire> known = empire.getMemory().getMemoryEmpires();
		MemoryEmpire nameless = null;
		for (MemoryEmpire memoryEmpire : known){
			if (memoryEmpire.getId() == otherId){
				if (memoryEmpire.getName() != null && memoryEmpire.getName().length() > 0){
					return;
				}
				nameless = memoryEmpire;
			}
		}
		Empire other = EmpireMethods.getEmpire(world.getEmpires(), otherId);
		if (otherId == empire.getId() || other == null){
			return;
		}
		MemoryEmpire memoryEmpire = MemoryMethods.convertEmpire(other);
		if (nameless != null){
			memoryEmpire.getCompanyData().addAll(nameless.getCompanyData());
			known.remove(nameless);
		}
		known.add(memoryEmpire);
		EmpireMethods.addProcessReport(empire, new ReportSighting("ReportSighting", "Empire", otherId, -1, level, MapMethods.cloneSector(sector)));
	}
}
