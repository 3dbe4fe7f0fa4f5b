package com.norlevio.prince.empires.ai.pathfinder;

import com.norlevio.prince.empires.process.movement.MovementMethods;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Based on A* algorithm. Particular operations for Army.
 *
 */
public class PathfinderArmy
{	
	/**
	 * This is the per-sector weight for the heuristic. Straight and diagonal steps count the same.
	 */
	private static final int estimatedMoveCost = 10;
	
	/**
	 * Find an Army path.
	 * @param world the current world. Not a temporary world.
	 * @param empire the ai empire.
	 * @param a the army.
	 * @param random is the call intended to break ties randomly or not. 
	 * @param skipHarm skip harmful locations, only check for friendlies.
	 * @param start start sector.
	 * @param goal goal sector.
	 * @param locations map of temporary locations.
	 * @param memories map of memories.
	 */
	public static String findPathSequence(World world, Empire empire, Army a, boolean random, boolean skipHarm, Sector start, Sector goal, Map<Sector, Location> locations, Map<Sector, MemoryLocation> memories)
	{
		boolean flying = ArmyMethods.isFlying(a);

		//Smartest to break early if goal is unnavigable.
		Location l = locations.get(goal);
		String sequence = "";
		// The goal is checked before searching. A flying army gets an empty sequence for goal ids
		// 240 or 250, and any other army gets one for a negative goal movementCost. A goal missing
		// from locations is not rejected here.
		if(flying && l != null && (l.getData().id == 240 || l.getData().id == 250))//Swamps and Mountains
			return sequence;
		else if(!flying && l != null && l.getData().movementCost < 0)//Land
			return sequence;
	
		List<Sector> path = findPath(world, empire, a, flying, random, skipHarm, start, goal, locations, memories);
		// Each adjacent pair adds one code, so n sectors give n-1 codes and an empty or one-sector
		// path gives "". For example, (3,3) to (4,4) to (4,5) gives "21".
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
	private static int getMoveCode(Sector s1, Sector s2)
	{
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
			return -1;
	}
	
	/**
	 * Find an Army path.
	 * @param world the current world. Not a temporary world.
	 * @param empire the ai empire.
	 * @param a the army.
	 * @param random is the call intended to break ties randomly or not. 
	 * @param skipHarm skip harmful locations, only check for friendlies.
	 * @param start start sector.
	 * @param goal goal sector.
	 * @param locations map of temporary locations.
	 * @param memories map of memories.
	 */
	private static List<Sector> findPath(World world, Empire empire, Army a, boolean flying, boolean random, boolean skipHarm, Sector start, Sector goal, Map<Sector, Location> locations, Map<Sector, MemoryLocation> memories)
	{
		// Membership tests and removal here rely on NodeArmy.equals, so both lists work per
		// sector.
		List<NodeArmy> openList = new LinkedList<NodeArmy>();
		List<NodeArmy> closedList = new LinkedList<NodeArmy>();
		openList.add(new NodeArmy(empire, a, start, locations.get(start)));//Movement costs don't matter yet at this point.
		while(true)
		{
			// The open list is non-empty here: the start node guarantees it on the first pass, and
			// the isEmpty check guarantees it on later passes.
			NodeArmy current = lowestFInOpen(openList, random);
			closedList.add(current);
			openList.remove(current);
			if(current.getX() == goal.getX() && current.getY() == goal.getY())//Path found.
				return calcPath(new NodeArmy(empire, a, start, locations.get(start)), current);//Movement costs don't matter yet at this point.

			for(NodeArmy adj: getAdjacent(world, empire, a, flying, skipHarm, current, goal, locations, memories, closedList))
			{
				if(!openList.contains(adj))
				{
					adj.setPrevious(current);
					adj.sethCosts(estimatedMoveCostGoal(adj.getSector(), goal));
					adj.setgCosts(empire, a, current);
					openList.add(adj);
				}
				else
				{
					// The node held in the open list, not the new copy, is compared and updated.
					adj = openList.get(openList.indexOf(adj));
					// An already open sector is re-parented only when the route through current is
					// strictly cheaper. Its H is kept.
					if(adj.getgCosts() > adj.calculategCosts(empire, a, current))
					{
						adj.setPrevious(current);
						adj.setgCosts(empire, a, current);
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
	private static List<Sector> calcPath(NodeArmy start, NodeArmy node) 
	{
	  // The result runs from start to node inclusive. Node itself is never compared with start, so
	  // when node is the start the trace finds no previous and returns an empty list.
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
	 * Calculates the lowest f in open node and handle randomly ties.
	 * @param openList the current open list.
	 * @param random is the call intended to break ties randomly or not. 
	 */
	private static NodeArmy lowestFInOpen(List<NodeArmy> openList, boolean random)
	{
		if(random)
		{
			//Here we calc the lowest F.
			int lowest = -1;//Not 0 in case some move costs make it possible that 0 could be lowest.
			for(NodeArmy current: openList)
			{
				if(lowest == -1)
					lowest = current.getfCosts();
				else if(current.getfCosts() < lowest)
					lowest = current.getfCosts();
			}
			//Here we find the ties.
			List<NodeArmy> currentsF = new ArrayList<NodeArmy>();
			for(NodeArmy current: openList)
			{
				if(current.getfCosts() == lowest)
					currentsF.add(current);
			}
			//Here we choose a random if tie.
			Random rng = new Random();
		    // A fresh Random on each call picks uniformly among all nodes sharing the lowest F.
		    int next = rng.nextInt(currentsF.size());
		    return currentsF.get(next);
		}
		else
		{
			NodeArmy lowest = null;
			for(NodeArmy current: openList)
			{
				// Because strictly less is required, the first node in list order wins ties.
				if(lowest == null || current.getfCosts() < lowest.getfCosts())
					lowest = current;
			}
			return lowest;
		}
	}
	
	/**
	 * Get adjacent nodes.
	 * @param world the current world. Not a temporary world.
	 * @param empire the ai empire.
	 * @param a the army.
	 * @param current node.
	 * @param goal goal sector.
	 * @param locations map of temporary locations.
	 * @param closedList the closed list.
	 */
	private static List<NodeArmy> getAdjacent(World world, Empire empire, Army a, boolean flying, boolean skipHarm, NodeArmy current, Sector goal, Map<Sector, Location> locations, Map<Sector, MemoryLocation> memories, List<NodeArmy> closedList)
	{
		List<NodeArmy> adj = new LinkedList<NodeArmy>();
		// The 3x3 scan includes the current sector. It is dropped because current is already in
		// closedList. Sectors absent from memories are never considered.
		for(int i = current.getX() - 1; i <= current.getX() + 1; i++)//West to East
		{
			for(int j = current.getY() - 1; j <= current.getY() + 1; j++)//South to North
			{
				if(memories.containsKey(new Sector(i, j)))
				{
					//Here we check for locations that will cause friction.
					Location adjL = locations.get(new Sector(i, j));
					boolean napHasFriction = false;
					if(adjL != null && adjL.hasPresentNations())
					{
						for(Integer nation: adjL.getPresentNations())
						{
							// Any present nation for which the empire has a NAP marks the sector,
							// and it is skipped unless it is the goal.
							if(EmpireMethods.isNAP(empire, nation))
								napHasFriction = true;
						}
					}
	
					boolean friction = napHasFriction;
					if(i == goal.getX() && j == goal.getY())//Friction does not affect the goal sector.
						friction = false;
					
					if(!friction)//By breaking early we avoid some calculations.
					{
						// When skipHarm is true, isArmyCombat is not called and only terrain
						// decides. Otherwise, sectors where it reports combat are dropped.
						if(skipHarm)
						{
							if(flying && adjL != null && adjL.getData().id != 240 && adjL.getData().id != 250 && !closedList.contains(new NodeArmy(empire, a, new Sector(i, j), adjL)))//Swamps and Mountains
								adj.add(new NodeArmy(empire, a, new Sector(i, j), adjL));
							else if(!flying && adjL != null && adjL.getData().movementCost >= 0 && !closedList.contains(new NodeArmy(empire, a, new Sector(i, j), adjL)))//Land
								adj.add(new NodeArmy(empire, a, new Sector(i, j), adjL));
						}
						else
						{
							//If no hostile companies are present, we can differentiate based on flying status.
							if(!MovementMethods.isArmyCombat(empire, a, new Sector(i, j), a.getLevel(), adjL, world.getEmpires()))
							{
								if(flying && adjL != null && adjL.getData().id != 240 && adjL.getData().id != 250 && !closedList.contains(new NodeArmy(empire, a, new Sector(i, j), adjL)))//Swamps and Mountains
									adj.add(new NodeArmy(empire, a, new Sector(i, j), adjL));
								else if(!flying && adjL != null && adjL.getData().movementCost >= 0 && !closedList.contains(new NodeArmy(empire, a, new Sector(i, j), adjL)))//Land
									adj.add(new NodeArmy(empire, a, new Sector(i, j), adjL));
							}
						}
					}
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
		// The estimate is the larger axis distance times the weight. For example, (2,3) to (7,5)
		// gives max(5,2)*10 = 50.
		return Math.max(distanceX, distanceY)*estimatedMoveCost;
	}

	/**
	 * Contruct a (test) army.
	 * @param world the current world. Not a temporary world.
	 * @param sector the army's current sector.
	 * @param expertise the expertise test value.
	 */
	public static Army testArmy(World world, Map<String, CompanyData> companyDatas, Sector sector, int expertise)
	{
		Army a = new Army(1, 1, "Test army", sector, expertise, 10, "", world.getTurn(), true);
		a.setCompanies(new ArrayList<Company>());
		// The test army has exactly one company, looked up under the key "Human,Militia".
		a.getCompanies().add(new Company(1, "Militia", companyDatas.get("Human,Militia"), 500, 0, 0, true));
		return a;
	}
}
