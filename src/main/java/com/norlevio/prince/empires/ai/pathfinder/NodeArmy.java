package com.norlevio.prince.empires.ai.pathfinder;

import com.norlevio.prince.empires.process.movement.MovementMethods;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;

/**
 * A class that represents a node for armynavigation.
 *
 */
public class NodeArmy
{
	private int gCosts;
	private int hCosts;
	private NodeArmy previous;
	private Sector s;
	private Location l;
	private Empire e;
	private Army a;
	private boolean walkable;
	
	/**
	 * Constructor
	 * @param s the current temporary sector.
	 * @param l the current  temporary location.
	 */
	public NodeArmy(Empire e, Army a, Sector s, Location l)
	{
		this.s = s;
		this.l = l;
		this.e = e;
		this.a = a;
		// A movementCost of exactly -1 makes the node unwalkable. Any other value, including other
		// negative values, leaves it walkable.
		if(l.getData().movementCost == -1)
			walkable = false;
		else
			walkable = true;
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
		// The cost is computed on each call from the empire, army and location, so it reflects
		// their state at call time rather than when the node was built.
		return MovementMethods.getMoveCost(e, a, l);
	}
	
	/**
	 * Get the previous node
	 * @return previous node.
	 */
	public NodeArmy getPrevious()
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
	 * @param army army.
	 * @param previous the previous node
	 */
	public void setgCosts(Empire empire, Army army, NodeArmy previous)
	{
		// G is the previous node's G plus the cost of entering this location, so previous must
		// already hold its own G. For example, previous G 20 plus move cost 10 gives G 30.
		setgCosts(previous.getgCosts() + MovementMethods.getMoveCost(empire, army, l));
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
	public void setPrevious(NodeArmy node)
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
	 * @param army army.
	 * @param node the previous node
	 */
	public int calculategCosts(Empire empire, Army army, NodeArmy node)
	{
		// This is the same sum as setgCosts but it is not stored, so a caller can compare a
		// candidate route with the current G before replacing it.
		return node.getgCosts() + MovementMethods.getMoveCost(empire, army, l);
	}
	
	/**
	 * Equality uses only the sector coordinates, so list contains and remove match any node for
	 * the same sector whatever its costs, location or previous node.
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
        final NodeArmy other = (NodeArmy) obj;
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
