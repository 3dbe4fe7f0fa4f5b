package com.norlevio.prince.empires.ai.pathfinder;

import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;

import java.util.Random;

/**
 * A class that represents a node for river navigation.
 *
 */
public class NodeRiver
{
	private int gCosts;
	private int hCosts;
	private NodeRiver previous;
	private Sector s;
	private Location l;
	private boolean walkable;
	private Random random;
	
	/**
	 * Constructor
	 * @param s the current temporary sector.
	 * @param l the current  temporary location.
	 */
	public NodeRiver(Sector s, Location l)
	{
		this.s = s;
		this.l = l;
		// A movementCost of exactly -1 makes the node unwalkable. Any other value leaves it
		// walkable.
		if(l.getData().movementCost == -1) walkable = false;
		else walkable = true;
		// Each node owns its own generator, which setgCosts and calculategCosts draw from.
		random = new Random();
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
		return l.getData().movementCost;
	}
	
	/**
	 * Get the previous node
	 * @return previous node.
	 */
	public NodeRiver getPrevious()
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
	 * @param previous the previous node
	 */
	public void setgCosts(NodeRiver previous)
	{
		// The step cost is the terrain cost times a random factor of 0, 1 or 2, so a step can add
		// nothing and two runs over the same map can differ. For example, previous G 12, terrain
		// cost 5 and factor 2 give G 22.
		setgCosts(previous.getgCosts() + l.getData().movementCost*(random.nextInt(3)));	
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
	public void setPrevious(NodeRiver node)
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
	 * @param node the previous node
	 */
	public int calculategCosts(NodeRiver node)
	{
		// This draws a new factor, independent of the one setgCosts will draw, so the value stored
		// after a successful comparison can differ from the value compared.
		return node.getgCosts() + l.getData().movementCost*(random.nextInt(3));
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
        final NodeRiver other = (NodeRiver) obj;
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
