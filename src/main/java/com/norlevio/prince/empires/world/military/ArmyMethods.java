package com.norlevio.prince.empires.world.military;

/**
 * Static army helpers: abilities, strength, movement and descriptions.
 */
public class ArmyMethods {

	/**
	 * True when any company of the army has the ability.
	 */
	public static boolean hasAbility(Army army, String ability)
	{
		for (Company company : army.getCompanies()){
			if (CompanyMethods.hasAbility(company, ability)){
				return true;
			}
		}
		return false;
	}

	/**
	 * True for a non-combat army: every company is a scout, settler, conquered settler or engineer.
	 */
	public static boolean isCivilian(Army army)
	{
		for (Company company : army.getCompanies()){
			if (!CompanyMethods.hasAbility(company, "Scout") && !CompanyMethods.hasAbility(company, "Settler") && !CompanyMethods.hasAbility(company, "Conquered settler")
					&& !CompanyMethods.hasAbility(company, "Engineer")){
				return false;
			}
		}
		return true;
	}

	/**
	 * True for a foot army: only an army whose companies are all "Cavalry" is mounted, because any
	 * company on foot sets the pace.
	 */
	public static boolean isFootmen(Army army)
	{
		for (Company company : army.getCompanies()){
			if (!CompanyMethods.hasAbility(company, "Cavalry")){
				return true;
			}
		}
		return false;
	}

	/**
	 * True when every company flies. An army without companies, or with a company without
	 * design data, does not fly.
	 */
	public static boolean isFlying(Army army)
	{
		for (Company company : army.getCompanies()){
			if (!CompanyMethods.hasAbility(company, "Flying")){
				return false;
			}
		}
		return !army.getCompanies().isEmpty();
	}

	public static boolean isScout(Army army)
	{
		return hasAbility(army, "Scout");
	}

	/**
	 * True when no company is below its design's soldier count.
	 */
	public static boolean isFullStrength(Army army)
	{
		for (Company company : army.getCompanies()){
			if (company.getData() != null && company.getStrength() < company.getData().strength){
				return false;
			}
		}
		return true;
	}

	/**
	 * Soldiers of all companies, settlers included.
	 */
	public static int getTotalStrength(Army army)
	{
		int strength = 0;
		for (Company company : army.getCompanies()){
			strength += company.getStrength();
		}
		return strength;
	}

	/**
	 * Headcount of the settler and conquered settler companies.
	 */
	public static int getTotalSettlers(Army army)
	{
		int settlers = 0;
		for (Company company : army.getCompanies()){
			if (CompanyMethods.hasAbility(company, "Settler") || CompanyMethods.hasAbility(company, "Conquered settler")){
				settlers += company.getStrength();
			}
		}
		return settlers;
	}

	/**
	 * Companies with soldiers left.
	 */
	public static int getCompanyCount(Army army)
	{
		int count = 0;
		for (Company company : army.getCompanies()){
			if (company.getStrength() > 0){
				++count;
			}
		}
		return count;
	}

	/**
	 * The slowest company sets the maximum move points.
	 */
	public static int getMaxMovement(Army army)
	{
		int max = -1;
		for (Company company : army.getCompanies()){
			if (company.getData() != null && (max == -1 || company.getData().maxMove < max)){
				max = company.getData().maxMove;
			}
		}
		return Math.max(max, 0);
	}

	/**
	 * The slowest company sets the points regained per turn. It is at least 1, because callers
	 * wait whole turns until the points reach a target.
	 */
	public static int getMovementRegeneration(Army army)
	{
		int reg = -1;
		for (Company company : army.getCompanies()){
			if (company.getData() != null && (reg == -1 || company.getData().moveReg < reg)){
				reg = company.getData().moveReg;
			}
		}
		return Math.max(reg, 1);
	}

	/**
	 * Subtracts move points; the result may go below zero.
	 */
	public static void decreaseMovement(Army army, int points)
	{
		army.setMovePoints(army.getMovePoints() - points);
	}

	/**
	 * Full description for the owner: the army, then one line per company with strength, morale,
	 * XP and leader.
	 */
	public static String yourArmy(Army army)
	{
		String text = String.format("%s (%d): %d companies, %d soldiers, movement %d/%d", army.getName(), army.getId(),
				getCompanyCount(army), getTotalStrength(army), army.getMovePoints(), getMaxMovement(army));
		for (Company company : army.getCompanies()){
			if (company.getStrength() > 0){
				text += String.format("\n- %s (%d): %d soldiers, %s, %d XP", company.getData().type, company.getId(), company.getStrength(),
						MilitaryData.morale[company.getMorale()], company.getXP());
				if (company.hasLeader()){
					text += String.format(", led by %s %s", company.getLeader().getData().type, company.getLeader().getName());
				}
			}
		}
		return text;
	}

	/**
	 * Reduced description for every other empire: company types and soldiers only.
	 */
	public static String enemyArmy(Army army)
	{
		String text = String.format("%s: %d companies, %d soldiers", army.getName(), getCompanyCount(army), getTotalStrength(army));
		for (Company company : army.getCompanies()){
			if (company.getStrength() > 0){
				text += String.format("\n- %s: %d soldiers", company.getData().type, company.getStrength());
			}
		}
		return text;
	}
}
