package com.norlevio.prince.empires.ai.pathfinder;

import com.norlevio.prince.empires.process.movement.MovementMethods;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Fleet;

/**
 * A class that represents a node for seanavigation.
 *
 */
public class NodeFleet
{
	private int gCosts;
	private int hCosts;
	private NodeFleet previous;
	private World w;
	private Sector s;
	private Location l;
	private Fleet f;
	private boolean walkable;
	
	/**
	 * Constructor
	 * @param s the current temporary sector.
	 * @param l the current  temporary location.
	 */
	public NodeFleet(World w, Fleet f, Sector s, Location l)
	{
		this.w = w;
		this.s = s;
		this.l = l;
		this.f = f;
		// Only location ids 10 and 11 are walkable for a fleet. Every other id is not.
		if(l.getData().id == 10 || l.getData().id == 11)//water or shallow water
			walkable = true;
		else
			walkable = false;
	}
	
	/**
	 * Get the total costs
	 * @return F costs (G costs + H  costs).
	 */
	public int getfCosts()
	{
		return gCosts + hCosts;
	}
	
	/**
	 * Get the G costs
	 * @return G costs.
	 */
	public int getgCosts()
	{
		return gCosts;
	}
	
	/**
	 * Get the H costs
	 * @return H costs.
	 */
	public int gethCosts()
	{
		return hCosts;
	}
	
	/**
	 * Get the location
	 * @return Location.
	 */
	public Location getLocation()
	{
		return l;
	}
	
	/**
	 * Get the movement costs
	 * @return movement costs.
	 */
	public int getMovementCost()
	{
		// The fleet's move sequence is overwritten with the single step from the previous node,
		// because the cost call receives only the world and the fleet. The previous node must be
		// set, so this fails on a start node.
		f.setMoveSequence("" + PathfinderFleet.getMoveCode(previous.getSector(), this.getSector()));
		return MovementMethods.getMoveCostFleet(w, f);
	}
	
	/**
	 * Get the previous node
	 * @return previous node.
	 */
	public NodeFleet getPrevious()
	{
		return previous;
	}
	
	/**
	 * Get the sector
	 * @return Sector.
	 */
	public Sector getSector()
	{
		return s;
	}
	
	/**
	 * Get the x
	 * @return x.
	 */
	public int getX()
	{
		return s.getX();
	}
	
	/**
	 * Get the y
	 * @return y.
	 */
	public int getY()
	{
		return s.getY();
	}

	/**
	 * Get the walkable status
	 * @return walkable status.
	 */
	public boolean getWalkable()
	{
		return walkable;
	}
	
	/**
	 * Set G costs
	 * @param point the cost.
	 */
	public void setgCosts(int point)
	{
		gCosts = point;
	}

	/**
	 * Set G costs
	 * @param empire empire.
	 * @param fleet fleet.
	 * @param previous the previous node
	 */
	public void setgCosts(Empire empire, Fleet fleet, NodeFleet previous)
	{
		// The one-step sequence must be set before the cost is read, since the cost call sees the
		// step only through the fleet. The fleet keeps that one-step sequence afterwards.
		fleet.setMoveSequence("" + PathfinderFleet.getMoveCode(previous.getSector(), this.s));
		setgCosts(previous.getgCosts() + MovementMethods.getMoveCostFleet(w, fleet));
	}
	
	/**
	 * Set H costs
	 * @param point the cost.
	 */
	public void sethCosts(int point)
	{
		hCosts = point;
	}
	
	/**
	 * Set the location
	 * param l the location
	 */
	public void setLocation(Location l)
	{
		this.l = l;
	}
	
	/**
	 * Set the previous node
	 * param node the node
	 */
	public void setPrevious(NodeFleet node)
	{
		previous = node;
	}
	
	/**
	 * Set the sector
	 * param s the sector
	 */
	public void setSector(Sector s)
	{
		this.s = s;
	}

	/**
	 * Set the walkable status
	 * param b walkable status
	 */
	public void setWalkable(boolean b)
	{
		walkable = b;
	}
	
	/**
	 * Calculates G costs
	 * @param empire empire.
	 * @param fleet fleet.
	 * @param node the previous node
	 */
	public int calculategCosts(Empire empire, Fleet fleet, NodeFleet node)
	{
		// This has the same side effect as setgCosts: a mere comparison still replaces the fleet's
		// move sequence.
		fleet.setMoveSequence("" + PathfinderFleet.getMoveCode(node.getSector(), s));
		return node.getgCosts() + MovementMethods.getMoveCostFleet(w, fleet);
	}
	
	/**
	 * Equality uses only the sector coordinates, so list membership is decided per sector.
	 */
	@Override
    public boolean equals(Object obj) 
    {
        if (obj == null) 
        {
            return false;
        }
        if (getClass() != obj.getClass()) 
        {
            return false;
        }
        final NodeFleet other = (NodeFleet) obj;
        if (this.getX() != other.getX()) 
        {
            return false;
        }
        if (this.getY() != other.getY()) 
        {
            return false;
        }
        return true;
    }
	
	//This is for debugging
	@Override
	public String toString() 
	  { 
	      return "(" + this.getX() + ", " + this.getY() +"): h: "+gethCosts() + " g: " + getgCosts() + " f: " + getfCosts();
	  } 

}
