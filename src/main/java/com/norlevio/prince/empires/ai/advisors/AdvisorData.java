/*
 * Holds fixed integer tables and constants for the AI advisors, with no state or methods. The
 * race-named tables each hold eight entries and the other named tables ten. Diplomacy takes
 * empireFocusEnemy as the starting value of its focus enemy.
 */
package com.norlevio.prince.empires.ai.advisors;

public class AdvisorData {
	/**
	 * Each table in this group has eight entries, so an index must stay between 0 and 7.
	 */
	public final static int[] relations_Dwarf = {0,0,10,0,-10,-5,0,-5};
	public final static int[] relations_Elf = {0,0,0,10,-10,-5,-5,0};
	public final static int[] relations_Ende = {0,0,-5,-5,15,-5,-5,-5};
	public final static int[] relations_Greenskin = {0,0,-5,0,-10,5,0,0};
	public final static int[] relations_Human = {0,0,0,0,-10,0,0,0};
	public final static int[] relations_Krant = {0,0,0,-5,-10,-5,0,10};

	/**
	 * Each table in this group has ten entries, two more than the tables above, so the two groups
	 * cannot share an index range.
	 */
	public final static int[] relations_CashIsKing = {0,10,0,5,0,0,-5,-5,0,0};
	public final static int[] relations_ProtectionOfTheWeak = {0,0,0,5,0,0,0,0,0,5};
	public final static int[] relations_ThereCanBeOnlyOne = {0,-5,0,-5,-5,0,0,0,-10,-10};
	public final static int[] relations_SurvivalOfTheStrongest = {0,0,0,0,0,0,5,5,-5,-5};
	public final static int[] relations_WisdomOfTheAges = {0,5,0,5,0,0,-5,-10,5,0};
	public final static int[] relations_WorkingTheLand = {0,5,0,5,5,0,-5,-5,0,5};
	public final static int[] relations_StrengthInNeutrality = {0,0,0,0,0,0,0,0,0,0};
	
	public final static int noExpansionPossible = -1;
	
	public final static int sentNAP = 20;
	public final static int failedToSendNAP = 5;
	public final static int proposesNAP = -5;
	public final static int maxRelationBreakNAP = -50;
	public final static int breaksNAP = -10;
	
	public final static int lostCapital = -50;
	public final static int lostCity = -25;
	public final static int lostTown = -10;
	public final static int lostCastle = -10;
	public final static int lostCitadel = -10;
	public final static int lostWatchtower = -5;
	
	public final static int lostMajorBattle = -5;
	public final static int lostMinorBattle = -2;
	public final static int armyPresenceWithinSettlementSight = -1;
	
	public final static int normalisationOfRelations = +1;
	public final static int empireIsANAP = +1;
	
	/**
	 * Diplomacy uses this -1 as the initial value of its focusEnemy field.
	 */
	public final static int empireFocusEnemy = -1;
	
	public final static int majorBattleStrength = 1000;
}
