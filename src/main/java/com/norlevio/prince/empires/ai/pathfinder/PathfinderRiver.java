package com.norlevio.prince.empires.ai.pathfinder;

import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Based on A* algorithm. Particular operations for rivers.
 *
 */
public class PathfinderRiver
{
	/**
	 * Search state lives in static fields and is reset at the start of each findPath call, so only
	 * one search can run at a time.
	 */
	private static List<NodeRiver> openList;
	private static List<NodeRiver> closedList;
	private static boolean done;
	private static int estimatedMoveCost;
	
	/**
	 * Find a river path.
	 * @param start start sector.
	 * @param goal goal sector.
	 * @param locations map of temporary locations.
	 * @param estimatedMoveCost estimated move cost per sector.
	 */
	public static List<Sector> findPath(Sector start, Sector goal, Map<Sector, Location> locations, int estimatedMoveCost)
	{
		// The heuristic weight comes from the caller on every call rather than being fixed.
		PathfinderRiver.estimatedMoveCost = estimatedMoveCost;
		openList = new LinkedList<NodeRiver>();
		closedList = new LinkedList<NodeRiver>();
		openList.add(new NodeRiver(start, locations.get(start)));//Movement costs don't matter yet at this point.
		done = false;
		while(!done)
		{
			NodeRiver current = lowestFInOpen();
			closedList.add(current);
			openList.remove(current);
			// The search stops one sector short and then appends the goal, so the goal's own
			// terrain is never checked. A start adjacent to the goal yields just [goal], and a
			// start equal to the goal does not stop here.
			if(MapMethods.calculateRange(current.getSector(), goal) == 1)//Path found.
			{
				List<Sector> sectors = calcPath(new NodeRiver(start, locations.get(start)), current);//Movement costs don't matter yet at this point.
				sectors.add(goal);
				return sectors;
			}
			for(NodeRiver adj: getAdjacent(current, locations))
			{
				if(!openList.contains(adj))
				{
					adj.setPrevious(current);
					adj.sethCosts(estimatedMoveCostGoal(adj.getSector(), goal));
					adj.setgCosts(current);
					openList.add(adj);
				}
				else
				{
					// The node held in the open list, not the new copy, is compared and updated.
					adj = openList.get(openList.indexOf(adj));
					// An already open sector is re-parented only when the freshly drawn cost is
					// strictly lower. The stored G is drawn again.
					if(adj.getgCosts() > adj.calculategCosts(current))
					{
						adj.setPrevious(current);
						adj.setgCosts(current);
					}
				}
			}
			if(openList.isEmpty())
			{
				return new LinkedList<Sector>();//No path to the goal.
			}
		}
	    return null;
	}
	
	/**
	 * Calculates the final path.
	 * @param start the start node.
	 * @param node the node from where the path should be back-calculated.
	 */
	private static List<Sector> calcPath(NodeRiver start, NodeRiver node) 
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
	 */
	private static NodeRiver lowestFInOpen()
	{
		NodeRiver lowest = null;
		for(NodeRiver current: openList)
		{
			// Because strictly less is required, the first node in list order wins ties.
			if(lowest == null || current.getfCosts() < lowest.getfCosts())
				lowest = current;
		}
	    return lowest;
	}
	
	/**
	 * Get adjacent nodes.
	 * @param current node.
	 * @param locations map of all locations.
	 */
	private static List<NodeRiver> getAdjacent(NodeRiver current, Map<Sector, Location> locations)
	{
		List<NodeRiver> adj = new LinkedList<NodeRiver>();
		for(int i = current.getX() - 1; i <= current.getX() + 1; i++)//West to East
		{
			for(int j = current.getY() - 1; j <= current.getY() + 1; j++)//South to North
			{
				Location l = locations.get(new Sector(i, j));
				// Unlike the army and fleet searches there is no memory filter: any location in
				// the map with a non-negative movementCost qualifies.
				if(l != null && l.getData().movementCost >= 0 && !closedList.contains(new NodeRiver(new Sector(i, j), l)))
				{
					adj.add(new NodeRiver(new Sector(i, j), l));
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
		// For example, with weight 10, (0,0) to (3,7) gives 10*max(3,7) = 70.
		return estimatedMoveCost*Math.max(distanceX, distanceY);
	}

}
