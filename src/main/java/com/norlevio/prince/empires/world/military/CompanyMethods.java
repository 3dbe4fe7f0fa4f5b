package com.norlevio.prince.empires.world.military;

/**
 * Static company helpers.
 */
public class CompanyMethods {

	/**
	 * True when the company's design lists the ability. A company without design data has none.
	 */
	public static boolean hasAbility(Company company, String ability)
	{
		return company.getData() != null && company.getData().abilities.contains(ability);
	}
}
