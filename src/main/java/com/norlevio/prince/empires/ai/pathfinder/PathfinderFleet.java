package com.norlevio.prince.empires.ai.pathfinder;

import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.military.Fleet;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Based on A* algorithm. Particular operations for Fleet.
 *
 */
public class PathfinderFleet
{	
	/**
	 * This is the per-sector weight for the heuristic. Straight and diagonal steps count the same.
	 */
	private static final int estimatedMoveCost = 10;
	
	/**
	 * Find a Fleet path.
	 * @param world the current world. Not a temporary world.
	 * @param empire the ai empire.
	 * @param f the fleet.
	 * @param start start sector.
	 * @param goal goal sector.
	 * @param locations map of temporary locations.
	 * @param memories map of memories.
	 */
	public static String findPathSequence(World world, Empire empire, Fleet f, Sector start, Sector goal, Map<Sector, Location> locations, Map<Sector, MemoryLocation> memories)
	{	
		// Unlike the army search there is no goal pre-check, so an unreachable goal is found only
		// when the open list runs out.
		List<Sector> path = findPath(world, empire, f, start, goal, locations, memories);
		String sequence = "";
		// Each adjacent pair adds one code, so n sectors give n-1 codes and an empty or one-sector
		// path gives "".
		while(path.size() > 1)
		{
			sequence = sequence + getMoveCode(path.get(0), path.get(1)) + "";
			path.remove(0);
		}
		return sequence;
	}

	/**
	 * Get the move code for two adjacent sectors.
	 * @param First sector.
	 * @param Second sector.
	 * @return the move code.
	 */
	public static int getMoveCode(Sector s1, Sector s2)
	{
		// This is public because NodeFleet uses it to price single steps. The same sector gives 0
		// here, not -1 as in the army version.
		int x1 = s1.getX();
		int y1 = s1.getY();
		int x2 = s2.getX();
		int y2 = s2.getY();
				
		//Remember that 0, 0 is on top left.
		if(x1 == x2 && y1 < y2)//North
			return 1;
		else if(x1 < x2 && y1 < y2)//Northeast
			return 2;
		else if(x1 < x2 && y1 == y2)//East
			return 3;
		else if(x1 < x2 && y1 > y2)//Southeast
			return 4;
		else if(x1 == x2 && y1 > y2)//South
			return 5;
		else if(x1 > x2 && y1 > y2)//Southwest
			return 6;
		else if(x1 > x2 && y1 == y2)//West
			return 7;
		else if(x1 > x2 && y1 < y2)//Northwest
			return 8;
		else//Zero movement (same sector).
			return 0;
	}
	
	/**
	 * Find a Fleet path.
	 * @param world the current world. Not a temporary world.
	 * @param empire the ai empire.
	 * @param f the fleet.
	 * @param start start sector.
	 * @param goal goal sector.
	 * @param locations map of temporary locations.
	 * @param memories map of memories.
	 */
	private static List<Sector> findPath(World world, Empire empire, Fleet f, Sector start, Sector goal, Map<Sector, Location> locations, Map<Sector, MemoryLocation> memories)
	{
		List<NodeFleet> openList = new LinkedList<NodeFleet>();
		List<NodeFleet> closedList = new LinkedList<NodeFleet>();
		// The start node's walkability is never checked, so a fleet may start on a non-water
		// location. The start must be present in locations, because the constructor reads its
		// data.
		openList.add(new NodeFleet(world, f, start, locations.get(start)));
		while(true)
		{
			NodeFleet current = lowestFInOpen(openList);
			closedList.add(current);
			openList.remove(current);
			if(current.getX() == goal.getX() && current.getY() == goal.getY())//Path found.
				return calcPath(new NodeFleet(world, f, start, locations.get(start)), current);//Movement costs don't matter yet at this point.
			// Expanding neighbours rewrites f's move sequence for each priced step, so after the
			// search the fleet holds the last priced step, not the found path.
			for(NodeFleet adj: getAdjacent(world, empire, f, current, locations, memories, closedList))
			{
				if(!openList.contains(adj))
				{
					adj.setPrevious(current);
					adj.sethCosts(estimatedMoveCostGoal(adj.getSector(), goal));
					adj.setgCosts(empire, f, current);
					openList.add(adj);
				}
				else
				{
					// The node held in the open list, not the new copy, is compared and updated.
					adj = openList.get(openList.indexOf(adj));
					// An already open sector is re-parented only when the route through current is
					// strictly cheaper. Its H is kept.
					if(adj.getgCosts() > adj.calculategCosts(empire, f, current))
					{
						adj.setPrevious(current);
						adj.setgCosts(empire, f, current);
					}
				}
			}
			if(openList.isEmpty())
			{
				return new LinkedList<Sector>();//No path to the goal.
			}
		}
	}
	
	/**
	 * Calculates the final path.
	 * @param start the start node.
	 * @param node the node from where the path should be back-calculated.
	 */
	private static List<Sector> calcPath(NodeFleet start, NodeFleet node) 
	{
	  LinkedList<Sector> path = new LinkedList<Sector>();
	  boolean done = false;
	  while(!done) 
	  {
	    path.addFirst(node.getSector());
	    node = node.getPrevious();
	    if(node == null)
	    {
	    	return new LinkedList<Sector>();//This should not be able to happen.
	    }
	    if (node.equals(start)) 
	    {
	      path.addFirst(node.getSector());
	      done = true;
	    }
	  }
	  return path;
	}

	/**
	 * Calculates the lowest f in open node.
	 * @param openList the current open list.
	 */
	private static NodeFleet lowestFInOpen(List<NodeFleet> openList)
	{
		NodeFleet lowest = null;
		for(NodeFleet current: openList)
		{
			// Because strictly less is required, the first node in list order wins ties.
			if(lowest == null || current.getfCosts() < lowest.getfCosts())
				lowest = current;
		}
		return lowest;
	}
	
	/**
	 * Get adjacent nodes.
	 * @param world the current world. Not a temporary world.
	 * @param empire the ai empire.
	 * @param f the fleet.
	 * @param current node.
	 * @param locations map of temporary locations.
	 * @param memories map of memories.
	 * @param closedList the closed list.
	 */
	private static List<NodeFleet> getAdjacent(World world, Empire empire, Fleet f, NodeFleet current, Map<Sector, Location> locations, Map<Sector, MemoryLocation> memories, List<NodeFleet> closedList)
	{
		List<NodeFleet> adj = new LinkedList<NodeFleet>();
		for(int i = current.getX() - 1; i <= current.getX() + 1; i++)//West to East
		{
			for(int j = current.getY() - 1; j <= current.getY() + 1; j++)//South to North
			{
				// Only sectors present in memories with id 10 or 11 qualify. The current sector is
				// in the scan but is dropped through closedList.
				if(memories.containsKey(new Sector(i, j)))
				{
					Location l = locations.get(new Sector(i, j));
					if(l != null && (l.getData().id == 10 || l.getData().id == 11) && !closedList.contains(new NodeFleet(world, f, new Sector(i, j), l)))//Water and Shallow Water
						adj.add(new NodeFleet(world, f, new Sector(i, j), l));
				}
			}
		}
		return adj;
	}

	/**
	 * For each sector, compute the estimated movement cost to reach the goal.
	 * @param start start sector.
	 * @param goal goal sector.
	 */
	private static int estimatedMoveCostGoal(Sector start, Sector goal)
	{
		int distanceX = Math.abs(start.getX() - goal.getX());
		int distanceY = Math.abs(start.getY() - goal.getY());
		// The estimate is the larger axis distance times the weight. For example, (1,1) to (4,6)
		// gives max(3,5)*10 = 50.
		return Math.max(distanceX, distanceY)*estimatedMoveCost;
	}

}
