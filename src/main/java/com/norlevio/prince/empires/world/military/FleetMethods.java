package com.norlevio.prince.empires.world.military;

/**
 * Static fleet helpers: movement and descriptions. Sunk squadrons (no ships) are left out of
 * the descriptions, so after a battle they show only what survived.
 */
public class FleetMethods {

	/**
	 * Subtracts move points; the result may go below zero.
	 */
	public static void decreaseMovement(Fleet fleet, int points)
	{
		fleet.setMovePoints(fleet.getMovePoints() - points);
	}

	/**
	 * Full description for the owner, one line per squadron with ships, formation, XP, leader and
	 * embarked soldiers. It ends with a line break.
	 */
	public static String yourFleet(Fleet fleet)
	{
		String text = String.format("%s (%d): %d squadrons, %d ships\n", fleet.getName(), fleet.getId(), getSquadronCount(fleet), getShips(fleet));
		for (Squadron squadron : fleet.getSquadrons()){
			if (squadron.getShips() > 0){
				text += String.format("- %s (%d): %d ships, %s, %d XP", squadron.getData().type, squadron.getId(), squadron.getShips(),
						MilitaryData.formation[squadron.getFormation()].toLowerCase(), squadron.getXP());
				if (squadron.hasLeader()){
					text += String.format(", led by %s %s", squadron.getLeader().getData().type, squadron.getLeader().getName());
				}
				int soldiers = 0;
				for (Company company : squadron.getEmbarkedCompanies()){
					soldiers += company.getStrength();
				}
				if (soldiers > 0){
					text += String.format(", %d soldiers embarked", soldiers);
				}
				text += "\n";
			}
		}
		return text;
	}

	/**
	 * Reduced description for every other empire: ship types and numbers only. It ends with a
	 * line break.
	 */
	public static String enemyFleet(Fleet fleet)
	{
		String text = String.format("%s: %d squadrons, %d ships\n", fleet.getName(), getSquadronCount(fleet), getShips(fleet));
		for (Squadron squadron : fleet.getSquadrons()){
			if (squadron.getShips() > 0){
				text += String.format("- %s: %d ships\n", squadron.getData().type, squadron.getShips());
			}
		}
		return text;
	}

	private static int getSquadronCount(Fleet fleet)
	{
		int count = 0;
		for (Squadron squadron : fleet.getSquadrons()){
			if (squadron.getShips() > 0){
				++count;
			}
		}
		return count;
	}

	private static int getShips(Fleet fleet)
	{
		int ships = 0;
		for (Squadron squadron : fleet.getSquadrons()){
			ships += squadron.getShips();
		}
		return ships;
	}
}
