/*
 * Holds one pending ground conquest as a sector, a map level and the ids of the empires that won
 * there, and runs it against the world. runConquest looks up the location on the map for the level
 * and skips the conquest when a winner already owns the settlement there. Otherwise it passes the
 * work to GroundConquestMethods.captureSettlement and returns that result.
 */
package com.norlevio.prince.empires.process.combat;

import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;

import java.util.List;
import java.util.Map;

public class GroundConquest
{
	private Sector sector;
	private int level;
	/**
	 * Empire ids, matched against the settlement's empire id and then looked up as empires during
	 * capture.
	 */
	private List<Integer> winners;
	
	public GroundConquest(Sector sector, int level, List<Integer> winners){
		this.sector = sector;
		this.level = level;
		this.winners = winners;
	}
	
	public Sector getSector(){
		return sector;
	}
	
	public int getLevel(){
		return level;
	}
	
	public List<Integer> getWinners(){
		return winners;
	}
	
	public void setSector(Sector sector){
		this.sector = sector;
	}
	
	public void setLevel(int level){
		this.level = level;
	}
	
	public void setWinners(List<Integer> winners){
		this.winners = winners;
	}
	
	/**
	 * Levels 0, 1 and 2 select the map at that index of world.getMaps(). The result is false when
	 * the location has no settlement or is already held by a winner, and otherwise it is whatever
	 * the capture reports.
	 */
	public boolean runConquest(World world, List<Empire> empires){
		Map<Sector, Location> map;
		if(level == 0){
			map = world.getMaps().get(0);
		} else if(level == 1){
			map = world.getMaps().get(1);
		} else if(level == 2){
			map = world.getMaps().get(2);
		} else {
			map = null;
		}		
		
		Location location = map.get(sector);
		
		if(location.hasSettlement()){
			for(Integer winner : winners){
				// The Integer id is unboxed and compared by value, so a settlement owned by any
				// one of the winners stops the capture.
				if(winner == location.getSettlement().getEmpireId()){
					return false;
				}
			}		
						
			return GroundConquestMethods.captureSettlement(empires, winners, location, sector, level);
		} else {
			return false;
		}		
	}

	/**
	 * Two conquests are equal, and hash alike, when they share sector and level. The winners lists
	 * are not compared.
	 */
	@Override
	public boolean equals(Object object){
		GroundConquest other = (GroundConquest) object;
		if(sector.equals(other.getSector()) && level == other.getLevel()){
			return true;
		}		
		
		return false;
	}	

	@Override
	public int hashCode(){
		// Matches equals by leaving out the winners. Example: a sector hash of 7 at level 2 gives
		// 7*31+2 = 219.
		return sector.hashCode() * 31 + level;
	}
}
