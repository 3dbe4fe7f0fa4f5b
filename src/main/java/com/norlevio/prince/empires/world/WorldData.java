package com.norlevio.prince.empires.world;

/**
 * Static name tables. mapNames is indexed by level, race and scoutName by race id (2 Dwarf, 3 Elf,
 * 4 Ende, 5 Greenskin, 6 Human, 7 Krant; 0 and 1 are no playable race), garrisonBonus by the
 * empire's bonus code.
 */
public class WorldData
{
	public static String[] mapNames = {"Netherworld", "Surface"};

	/**
	 * The race names are the keys of Data.getRaceData() and the first part of the company data keys
	 * ("Human,Militia").
	 */
	public static String[] race = {"None", "Neutral", "Dwarf", "Elf", "Ende", "Greenskin", "Human", "Krant"};

	public static String[] scoutName = {"Scouts", "Scouts", "Dwarven Pathfinders", "Elven Rangers", "Ende Watchers", "Greenskin Wolf Riders", "Human Scouts", "Krant Stalkers"};

	/**
	 * Extra garrison companies per bonus code: code 0 adds none, each code above adds one more.
	 */
	public static int[] garrisonBonus = {0, 1, 2, 3};
}
