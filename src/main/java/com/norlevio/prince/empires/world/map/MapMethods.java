package com.norlevio.prince.empires.world.map;

import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.settlement.SettlementData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapMethods
{

	/**
	 * The grid distance in sectors. Straight and diagonal steps count the same, so it is
	 * max(|dx|, |dy|): 0 for the same sector and 1 for each of the eight neighbours.
	 */
	public static int calculateRange(Sector a, Sector b)
	{
		return Math.max(Math.abs(a.getX() - b.getX()), Math.abs(a.getY() - b.getY()));
	}

	public static Sector cloneSector(Sector sector)
	{
		return new Sector(sector.getX(), sector.getY());
	}

	/**
	 * True when one of the eight neighbours in the given map is Ocean or Sea (terrain id 10 or 11).
	 * Neighbours missing from the map do not count.
	 */
	public static boolean isCoastal(Map<Sector, Location> map, Sector sector)
	{
		for (Location location : neighbours(map, sector)){
			if (location.getData().id == 10 || location.getData().id == 11){
				return true;
			}
		}
		return false;
	}

	/**
	 * True when one of the eight neighbours in the given map is a forest terrain (Forest, Deep
	 * Forest, Forest Swamp).
	 */
	public static boolean isBorderingForest(Map<Sector, Location> map, Sector sector)
	{
		for (Location location : neighbours(map, sector)){
			if (location.getData().type.contains("Forest")){
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the empire can see sector to from sector from on that level. The straight grid
	 * line between them is followed, and every sector passed on the way must exist and must not
	 * block sight (High Mountains, Soft Rock, Solid Rock). The two end sectors are not tested,
	 * unless targetMustBeClear is true: then a blocking target is not seen either. Neighbours and
	 * the sector itself are always in sight.
	 */
	public static boolean lineOfSight(World world, int empireId, Sector from, Sector to, int level, boolean targetMustBeClear)
	{
		Map<Sector, Location> map = world.getMaps().get(level);
		if (targetMustBeClear){
			Location target = map.get(to);
			if (target == null || blocksSight(target)){
				return false;
			}
		}
		int x = from.getX();
		int y = from.getY();
		int dx = Math.abs(to.getX() - x);
		int dy = Math.abs(to.getY() - y);
		int sx = x < to.getX() ? 1 : -1;
		int sy = y < to.getY() ? 1 : -1;
		int err = dx - dy;
		// Bresenham steps; a diagonal step moves x and y together.
		while (Math.max(Math.abs(to.getX() - x), Math.abs(to.getY() - y)) > 1){
			int e2 = 2 * err;
			if (e2 > -dy){
				err -= dy;
				x += sx;
			}
			if (e2 < dx){
				err += dx;
				y += sy;
			}
			Location passed = map.get(new Sector(x, y));
			if (passed == null || blocksSight(passed)){
				return false;
			}
		}
		return true;
	}

	/**
	 * The total basic food (LocationData.food) a settlement at centre would work. A settlement
	 * works the sectors within its sight, so the rings from startRadius out to the sight of a new
	 * settlement (SettlementData.sight[0]) are summed, and the search stops early at a ring with no
	 * sector of the region. Sectors holding another empire's settlement are not counted. Example:
	 * startRadius 1 and sight 1 with eight plains of food 200 gives 1600.
	 */
	public static int regionBasicFoodOutput(Map<Sector, Location> region, Empire empire, Sector centre, int startRadius)
	{
		int output = 0;
		for (int radius = startRadius; radius <= SettlementData.sight[0]; radius++){
			boolean found = false;
			for (int x = centre.getX() - radius; x <= centre.getX() + radius; x++){
				for (int y = centre.getY() - radius; y <= centre.getY() + radius; y++){
					Sector sector = new Sector(x, y);
					Location location = region.get(sector);
					if (location != null && calculateRange(centre, sector) == radius){
						found = true;
						if (!location.hasSettlement() || location.getSettlement().getEmpireId() == empire.getId()){
							output += location.getData().food;
						}
					}
				}
			}
			if (!found){
				break;
			}
		}
		return output;
	}

	public static void removeEmpire(Location location, int empireId)
	{
		location.getPresentNations().remove(Integer.valueOf(empireId));
	}

	private static boolean blocksSight(Location location)
	{
		String type = location.getData().type;
		return type.equals("High Mountains") || type.equals("Soft Rock") || type.equals("Solid Rock");
	}

	private static List<Location> neighbours(Map<Sector, Location> map, Sector sector)
	{
		List<Location> neighbours = new ArrayList<Location>();
		for (int x = sector.getX() - 1; x <= sector.getX() + 1; x++){
			for (int y = sector.getY() - 1; y <= sector.getY() + 1; y++){
				Location location = map.get(new Sector(x, y));
				if (location != null && (x != sector.getX() || y != sector.getY())){
					neighbours.add(location);
				}
			}
		}
		return neighbours;
	}
}
