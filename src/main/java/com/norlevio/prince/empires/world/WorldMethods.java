package com.norlevio.prince.empires.world;

public class WorldMethods
{

	/**
	 * The season of the current turn. A year lasts 20 turns, and each season starts on the turn of
	 * its map button: remainder 0-4 Winter, 5-6 Spring, 7-17 Summer, 18-19 Autumn. Turn 1 is
	 * therefore in Winter.
	 */
	public static String getSeason(World world)
	{
		int t = world.getTurn() % 20;
		if (t < 5){
			return "Winter";
		} else if (t < 7){
			return "Spring";
		} else if (t < 18){
			return "Summer";
		}
		return "Autumn";
	}
}
