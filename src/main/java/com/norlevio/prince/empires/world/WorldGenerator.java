package com.norlevio.prince.empires.world;

import com.norlevio.prince.empires.ai.AI;
import com.norlevio.prince.empires.ai.Personality;
import com.norlevio.prince.empires.ai.advisors.AdvisorData;
import com.norlevio.prince.empires.ai.advisors.Diplomacy;
import com.norlevio.prince.empires.ai.pathfinder.PathfinderRiver;
import com.norlevio.prince.empires.process.SettlementProcess;
import com.norlevio.prince.empires.process.report.ReportSettle;
import com.norlevio.prince.empires.process.report.TurnReport;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.empire.RaceData;
import com.norlevio.prince.empires.world.empire.ReligionData;
import com.norlevio.prince.empires.world.empire.Technology;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.LocationData;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Portal;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryMethods;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.settlement.Building;
import com.norlevio.prince.empires.world.settlement.Population;
import com.norlevio.prince.empires.world.settlement.Settlement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Creates a new game: the Netherworld (level 0) and the Surface (level 1), the player's empire
 * (id 1, first in the list) and the AI empires with their capitals and starting armies, the
 * neutral empires 101-104 with their nests, and every empire's remembered maps. All chances come
 * from one Random(seed), so the same seed gives the same world.
 */
public class WorldGenerator
{
	/**
	 * Both levels are WIDTH x HEIGHT sectors, kept small so that a turn stays quick.
	 */
	private static final int WIDTH = 24;
	private static final int HEIGHT = 24;
	private static final int AI_EMPIRES = 3;
	private static final int START_GOLD = 5000;
	private static final int START_POPULATION = 4000;
	private static final int START_LOYALTY = 50;
	private static final int NEST_POPULATION = 200;

	/**
	 * Terrain ids of the rules file (10/11 water, 240 swamp and 250 mountains are fixed by the code).
	 */
	private static final int OCEAN = 10;
	private static final int SEA = 11;
	private static final int PLAINS = 20;
	private static final int FOREST = 30;
	private static final int DEEP_FOREST = 31;
	private static final int FOREST_SWAMP = 32;
	private static final int HILLS = 70;
	private static final int DESERT = 90;
	private static final int SWAMP = 240;
	private static final int MOUNTAINS = 250;
	private static final int OPEN_CAVE = 110;
	private static final int TUNNELS = 120;
	private static final int TINY_TUNNELS = 121;
	private static final int SOFT_ROCK = 130;
	private static final int SOLID_ROCK = 140;

	/**
	 * Surface patches: terrain id, number of patches, sectors walked per patch.
	 */
	private static final int[][] patches = {{FOREST, 4, 6}, {DEEP_FOREST, 2, 5}, {HILLS, 3, 5}, {MOUNTAINS, 2, 4},
			{SWAMP, 2, 4}, {FOREST_SWAMP, 1, 3}, {DESERT, 1, 5}};

	/**
	 * Indexed by race id (WorldData.race).
	 */
	private static final String[] empireNames = {"", "", "Dwarven Holds", "Elven Realm", "Ende Dominion", "Greenskin Horde", "Human Kingdom", "Krant Hive"};
	private static final String[] capitalNames = {"", "", "Karak Dum", "Silvermere", "Nachtgrab", "Grushnak", "Aldenburg", "Xith Kal"};

	/**
	 * The neutral empires 101-104. 101 owns the nests (typeInt 11) and 102 the lairs (typeInt 12).
	 */
	private static final String[] neutralNames = {"Wild Beasts", "Dragons", "Raiders", "Marauders"};

	public static World createWorld(Data data, long seed)
	{
		Random random = new Random(seed);
		World world = new World();
		world.setTurn(1);
		world.setActive(true);
		createNetherworld(data, random, world.getMaps().get(0));
		createSurface(data, random, world.getMaps().get(1));
		createRivers(random, world.getMaps().get(1));
		createCaveOpenings(random, world);

		// Settlement sectors per level, kept apart when placing new ones.
		List<List<Sector>> taken = new ArrayList<List<Sector>>();
		for (int level = 0; level < world.getMaps().size(); level++){
			taken.add(new ArrayList<Sector>());
		}
		int uniqueId = 1;

		// The player and the AI empires get different playable races (ids 2-7).
		List<RaceData> races = new ArrayList<RaceData>();
		for (RaceData race : data.getRaceData().values()){
			if (race.race >= 2){
				races.add(race);
			}
		}
		Collections.shuffle(races, random);
		List<ReligionData> religions = new ArrayList<ReligionData>(data.getReligions().values());
		List<Personality> personalities = new ArrayList<Personality>(data.getPersonalities().values());
		for (int i = 0; i <= AI_EMPIRES; i++){
			RaceData race = races.get(i);
			Empire empire = new Empire(i + 1, empireNames[race.race], race, religions.get(random.nextInt(religions.size())));
			empire.setGold(START_GOLD);
			world.getEmpires().add(empire);
			// Id 1 is the human player and has no AI.
			if (i > 0){
				empire.setAI(new AI(empire, personalities.get(random.nextInt(personalities.size()))));
			}

			// The capital lies on the race's preferred level; "any" (9) is taken as level 0, as
			// the map screen does.
			int level = race.preferredArea == 9 ? 0 : race.preferredArea;
			Sector site = findSite(random, world.getMaps().get(level), taken.get(level), 9, level == 0 ? OPEN_CAVE : PLAINS);
			Settlement capital = new Settlement(EmpireMethods.getNewSettlementId(empire), uniqueId++, empire.getId(), capitalNames[race.race], 4, site, level);
			capital.getPopulations().add(new Population(race.race, START_POPULATION, START_LOYALTY));
			capital.getBuildings().add(new Building(data.getBuildingData().get("Palace"), 1));
			addSettlement(world, empire, capital);
			capital.getLog().setFoodPerPop((double) SettlementProcess.getFood(world, capital) / START_POPULATION);
			world.getMaps().get(level).get(site).setRoad(1);
			taken.get(level).add(site);

			// The guard stays in the capital with the settlers; engineers and scouts start next to
			// it, off the capital's road, so that road, watchtower and scouting jobs can begin.
			List<Sector> around = passableNeighbours(world.getMaps().get(level), site);
			Collections.shuffle(around, random);
			createArmy(world, data, empire, "Guard", site, level, "Militia", 2).setGarrison(true);
			createArmy(world, data, empire, "Settlers", site, level, "Settler", 1);
			createArmy(world, data, empire, "Engineers", around.get(0), level, "Engineer", 1);
			createArmy(world, data, empire, WorldData.scoutName[race.race], around.get(1 % around.size()), level, "Scout", 1);

			// Starting knowledge: the own race's company designs and road building.
			for (CompanyData companyData : data.getCompanyData().values()){
				if (companyData.race == race.race){
					empire.getMemory().getCompanyData().add(companyData);
				}
			}
			Technology roads = new Technology(data.getTechnologies().get("RB01"));
			roads.setProgress(roads.getData().cost);
			empire.getResearch().getTechnologies().add(roads);

			// Turn 1 reports the capital as a new settlement.
			empire.setReport(new TurnReport(1));
			empire.getReport().getProcessReport().add(new ReportSettle("ReportSettle", true, capital.getId()));
		}

		// The neutral empires. Each level gets a nest of 101 guarded by raiders and a lair of 102
		// guarded by a dragon; 103 and 104 start without forces.
		RaceData neutral = data.getRaceData().get(WorldData.race[1]);
		for (int i = 0; i < neutralNames.length; i++){
			Empire empire = new Empire(101 + i, neutralNames[i], neutral, religions.get(0));
			empire.setReport(new TurnReport(1));
			world.getEmpires().add(empire);
		}
		for (int level = 0; level < world.getMaps().size(); level++){
			for (int i = 0; i < 2; i++){
				Empire owner = world.getEmpires().get(AI_EMPIRES + 1 + i);
				Sector site = level == 0 ? findSite(random, world.getMaps().get(level), taken.get(level), 5, OPEN_CAVE)
						: findSite(random, world.getMaps().get(level), taken.get(level), 5, FOREST, DEEP_FOREST, HILLS, PLAINS);
				if (site != null){
					Settlement nest = new Settlement(EmpireMethods.getNewSettlementId(owner), uniqueId++, owner.getId(), null, 11 + i, site, level);
					nest.getPopulations().add(new Population(neutral.race, NEST_POPULATION, START_LOYALTY));
					addSettlement(world, owner, nest);
					taken.get(level).add(site);
					if (i == 0){
						createArmy(world, data, owner, "Raiders", site, level, "Raiders", 2).setGarrison(true);
					} else {
						createArmy(world, data, owner, "Dragon", site, level, "Dragon", 1).setGarrison(true);
					}
				}
			}
		}

		setDiplomacy(world);
		for (Empire empire : world.getEmpires()){
			MemoryMethods.updateMemory(world, empire);
			empire.getMemory().setTurnStartPopulation(EmpireMethods.getTotalPopulation(empire));
		}
		return world;
	}

	/**
	 * Solid rock with caves joined by tunnels, each cave dug towards the nearest earlier one so
	 * that all caves connect. Some rock next to open ground is soft.
	 */
	private static void createNetherworld(Data data, Random random, Map<Sector, Location> map)
	{
		fill(data, map, SOLID_ROCK);
		List<Sector> caves = new ArrayList<Sector>();
		for (int tries = 0; caves.size() < 7 && tries < 200; tries++){
			Sector centre = new Sector(3 + random.nextInt(WIDTH - 6), 3 + random.nextInt(HEIGHT - 6));
			if (rangeToNearest(centre, caves) >= 6){
				int radius = 2 + random.nextInt(2);
				for (int x = centre.getX() - radius; x <= centre.getX() + radius; x++){
					for (int y = centre.getY() - radius; y <= centre.getY() + radius; y++){
						int dx = x - centre.getX();
						int dy = y - centre.getY();
						if (dx * dx + dy * dy <= radius * radius + 1){
							setTerrain(data, map, new Sector(x, y), OPEN_CAVE);
						}
					}
				}
				if (!caves.isEmpty()){
					dig(data, random, map, centre, nearest(centre, caves), caves.size() % 3 == 0 ? TINY_TUNNELS : TUNNELS);
				}
				caves.add(centre);
			}
		}
		List<Sector> soft = new ArrayList<Sector>();
		for (int x = 0; x < WIDTH; x++){
			for (int y = 0; y < HEIGHT; y++){
				Sector sector = new Sector(x, y);
				if (map.get(sector).getData().id == SOLID_ROCK && !passableNeighbours(map, sector).isEmpty() && random.nextInt(3) == 0){
					soft.add(sector);
				}
			}
		}
		for (Sector sector : soft){
			setTerrain(data, map, sector, SOFT_ROCK);
		}
	}

	/**
	 * A tunnel through solid rock from a to b, one straight step at a time.
	 */
	private static void dig(Data data, Random random, Map<Sector, Location> map, Sector a, Sector b, int terrainId)
	{
		int x = a.getX();
		int y = a.getY();
		while (x != b.getX() || y != b.getY()){
			if (y == b.getY() || (x != b.getX() && random.nextBoolean())){
				x += Integer.signum(b.getX() - x);
			} else {
				y += Integer.signum(b.getY() - y);
			}
			Sector sector = new Sector(x, y);
			if (map.get(sector).getData().id == SOLID_ROCK){
				setTerrain(data, map, sector, terrainId);
			}
		}
	}

	/**
	 * Ocean with a continent of overlapping round plains, whose centres wander around the middle
	 * of the map; the edge stays ocean. Patches of other terrain are walked over the plains, and
	 * water next to land becomes shallow sea.
	 */
	private static void createSurface(Data data, Random random, Map<Sector, Location> map)
	{
		fill(data, map, OCEAN);
		int cx = WIDTH / 2;
		int cy = HEIGHT / 2;
		for (int i = 0; i < 10; i++){
			int radius = 3 + random.nextInt(3);
			for (int x = Math.max(1, cx - radius); x <= Math.min(WIDTH - 2, cx + radius); x++){
				for (int y = Math.max(1, cy - radius); y <= Math.min(HEIGHT - 2, cy + radius); y++){
					if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius){
						setTerrain(data, map, new Sector(x, y), PLAINS);
					}
				}
			}
			// The next centre wanders, drawn half way back to the middle.
			cx = Math.max(4, Math.min(WIDTH - 5, (cx + WIDTH / 2) / 2 + random.nextInt(13) - 6));
			cy = Math.max(4, Math.min(HEIGHT - 5, (cy + HEIGHT / 2) / 2 + random.nextInt(13) - 6));
		}
		List<Sector> land = sectors(map, PLAINS);
		for (int[] patch : patches){
			for (int i = 0; i < patch[1]; i++){
				Sector sector = land.get(random.nextInt(land.size()));
				for (int step = 0; step < patch[2]; step++){
					if (map.get(sector).getData().id == PLAINS){
						setTerrain(data, map, sector, patch[0]);
					}
					Sector next = new Sector(sector.getX() + random.nextInt(3) - 1, sector.getY() + random.nextInt(3) - 1);
					if (isLand(map, next)){
						sector = next;
					}
				}
			}
		}
		List<Sector> coast = new ArrayList<Sector>();
		for (Sector sector : sectors(map, OCEAN)){
			for (Sector next : neighbours(sector)){
				if (isLand(map, next)){
					coast.add(sector);
					break;
				}
			}
		}
		for (Sector sector : coast){
			setTerrain(data, map, sector, SEA);
		}
	}

	/**
	 * Up to three rivers from hills or mountains inland to the nearest sea, laid with
	 * PathfinderRiver over a temporary map of the land that leaves out the mountains. Every
	 * temporary location costs 0, so the path does not depend on the pathfinder's own random step
	 * costs and the same seed gives the same rivers.
	 */
	private static void createRivers(Random random, Map<Sector, Location> map)
	{
		LocationData bed = new LocationData();
		bed.movementCost = 0;
		List<Sector> sources = new ArrayList<Sector>();
		List<Sector> water = new ArrayList<Sector>(sectors(map, SEA));
		for (int x = 0; x < WIDTH; x++){
			for (int y = 0; y < HEIGHT; y++){
				Sector sector = new Sector(x, y);
				int id = map.get(sector).getData().id;
				if ((id == HILLS || id == MOUNTAINS) && rangeToNearest(sector, water) >= 3){
					sources.add(sector);
				}
			}
		}
		Collections.shuffle(sources, random);
		List<Sector> used = new ArrayList<Sector>();
		for (Sector source : sources){
			if (used.size() < 3 && rangeToNearest(source, used) >= 4){
				Map<Sector, Location> riverMap = new HashMap<Sector, Location>();
				for (Map.Entry<Sector, Location> entry : map.entrySet()){
					if (isLand(map, entry.getKey()) && entry.getValue().getData().id != MOUNTAINS){
						riverMap.put(entry.getKey(), new Location(bed));
					}
				}
				riverMap.put(source, new Location(bed));
				for (Sector sector : PathfinderRiver.findPath(source, nearest(source, water), riverMap, 1)){
					if (isLand(map, sector)){
						map.get(sector).setRiver(true);
					}
				}
				used.add(source);
			}
		}
	}

	/**
	 * Up to five cave openings, each joining a cave sector of the Netherworld with the land sector
	 * above it, with a Portal on both levels.
	 */
	private static void createCaveOpenings(Random random, World world)
	{
		Map<Sector, Location> netherworld = world.getMaps().get(0);
		Map<Sector, Location> surface = world.getMaps().get(1);
		List<Sector> candidates = new ArrayList<Sector>();
		for (Sector sector : sectors(netherworld, OPEN_CAVE)){
			int id = surface.get(sector).getData().id;
			if (isLand(surface, sector) && id != MOUNTAINS && id != SWAMP){
				candidates.add(sector);
			}
		}
		Collections.shuffle(candidates, random);
		List<Sector> openings = new ArrayList<Sector>();
		for (Sector sector : candidates){
			if (openings.size() < 5 && rangeToNearest(sector, openings) >= 5){
				netherworld.get(sector).setCaveOpening(new Portal(sector, 0, sector, 1));
				surface.get(sector).setCaveOpening(new Portal(sector, 1, sector, 0));
				openings.add(sector);
			}
		}
	}

	/**
	 * A free sector of one of the terrains, without cave opening, with at least three passable
	 * neighbours and as far as possible at least minRange from the taken sectors; null if the
	 * level has no such sector.
	 */
	private static Sector findSite(Random random, Map<Sector, Location> map, List<Sector> taken, int minRange, int... terrainIds)
	{
		List<Sector> candidates = new ArrayList<Sector>();
		for (int terrainId : terrainIds){
			for (Sector sector : sectors(map, terrainId)){
				Location location = map.get(sector);
				if (!location.hasSettlement() && !location.hasCaveOpening() && passableNeighbours(map, sector).size() >= 3){
					candidates.add(sector);
				}
			}
		}
		Collections.shuffle(candidates, random);
		for (int range = minRange; range > 1; range--){
			for (Sector sector : candidates){
				if (rangeToNearest(sector, taken) >= range){
					return sector;
				}
			}
		}
		return null;
	}

	private static void addSettlement(World world, Empire empire, Settlement settlement)
	{
		empire.getSettlements().add(settlement);
		world.getMaps().get(settlement.getLevel()).get(settlement.getSector()).setSettlement(settlement);
	}

	/**
	 * An army of full-strength companies of the empire's race design, with full move points. The
	 * empire becomes a present nation of the sector.
	 */
	private static Army createArmy(World world, Data data, Empire empire, String name, Sector sector, int level, String design, int companies)
	{
		Army army = new Army(empire.getArmies().size() + 1, empire.getId(), name, sector, level, 0, "", world.getTurn(), false);
		CompanyData companyData = data.getCompanyData().get(WorldData.race[empire.getRace().race] + "," + design);
		int companyId = 1;
		for (Army other : empire.getArmies()){
			companyId += other.getCompanies().size();
		}
		for (int i = 0; i < companies; i++){
			army.getCompanies().add(new Company(companyId + i, design, companyData, companyData.strength, 0, 0, false));
		}
		army.setMovePoints(ArmyMethods.getMaxMovement(army));
		empire.getArmies().add(army);
		List<Integer> nations = world.getMaps().get(level).get(sector).getPresentNations();
		if (!nations.contains(empire.getId())){
			nations.add(empire.getId());
		}
		return army;
	}

	/**
	 * The empires of the player and the AI are neutral to each other, with relations from their
	 * race tables; everyone is at war with the neutral empires 101-104.
	 */
	private static void setDiplomacy(World world)
	{
		for (Empire empire : world.getEmpires()){
			Diplomacy diplomacy = empire.getDiplomacy();
			for (Empire other : world.getEmpires()){
				if (other != empire){
					boolean neutral = empire.getId() > 100 || other.getId() > 100;
					diplomacy.getDiplomaticStatus().put(other.getId(), neutral ? Diplomacy.DIPLOMATIC_STATUS_WAR : Diplomacy.DIPLOMATIC_STATUS_NEUTRAL);
					diplomacy.getRelations().put(other.getId(), neutral ? 0 : raceRelations(empire.getRace().race)[other.getRace().race]);
					diplomacy.getDiplomaticTimer().put(other.getId(), 0);
				}
			}
		}
	}

	private static int[] raceRelations(int race)
	{
		switch (race){
			case 2: return AdvisorData.relations_Dwarf;
			case 3: return AdvisorData.relations_Elf;
			case 4: return AdvisorData.relations_Ende;
			case 5: return AdvisorData.relations_Greenskin;
			case 6: return AdvisorData.relations_Human;
			default: return AdvisorData.relations_Krant;
		}
	}

	private static void fill(Data data, Map<Sector, Location> map, int terrainId)
	{
		for (int x = 0; x < WIDTH; x++){
			for (int y = 0; y < HEIGHT; y++){
				map.put(new Sector(x, y), new Location(data.getTerrains().get(terrainId)));
			}
		}
	}

	private static void setTerrain(Data data, Map<Sector, Location> map, Sector sector, int terrainId)
	{
		map.get(sector).setData(data.getTerrains().get(terrainId));
	}

	/**
	 * The sectors of one terrain, column by column, so that the order never depends on the map.
	 */
	private static List<Sector> sectors(Map<Sector, Location> map, int terrainId)
	{
		List<Sector> sectors = new ArrayList<Sector>();
		for (int x = 0; x < WIDTH; x++){
			for (int y = 0; y < HEIGHT; y++){
				Sector sector = new Sector(x, y);
				if (map.get(sector).getData().id == terrainId){
					sectors.add(sector);
				}
			}
		}
		return sectors;
	}

	private static List<Sector> neighbours(Sector sector)
	{
		List<Sector> neighbours = new ArrayList<Sector>();
		for (int x = sector.getX() - 1; x <= sector.getX() + 1; x++){
			for (int y = sector.getY() - 1; y <= sector.getY() + 1; y++){
				if (x != sector.getX() || y != sector.getY()){
					neighbours.add(new Sector(x, y));
				}
			}
		}
		return neighbours;
	}

	/**
	 * Land or open ground that an army can enter: movementCost 0 or more (water is negative,
	 * solid rock -1).
	 */
	private static boolean isLand(Map<Sector, Location> map, Sector sector)
	{
		Location location = map.get(sector);
		return location != null && location.getData().movementCost >= 0;
	}

	private static List<Sector> passableNeighbours(Map<Sector, Location> map, Sector sector)
	{
		List<Sector> passable = new ArrayList<Sector>();
		for (Sector next : neighbours(sector)){
			if (isLand(map, next)){
				passable.add(next);
			}
		}
		return passable;
	}

	/**
	 * The first of the sectors closest to the given one; null for an empty list.
	 */
	private static Sector nearest(Sector sector, List<Sector> sectors)
	{
		Sector nearest = null;
		for (Sector other : sectors){
			if (nearest == null || MapMethods.calculateRange(sector, other) < MapMethods.calculateRange(sector, nearest)){
				nearest = other;
			}
		}
		return nearest;
	}

	private static int rangeToNearest(Sector sector, List<Sector> sectors)
	{
		Sector nearest = nearest(sector, sectors);
		return nearest == null ? Integer.MAX_VALUE : MapMethods.calculateRange(sector, nearest);
	}
}
