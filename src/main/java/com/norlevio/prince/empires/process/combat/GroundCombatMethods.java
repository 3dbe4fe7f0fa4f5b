package com.norlevio.prince.empires.process.combat;

import com.norlevio.prince.empires.process.io.LogWriter;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.Leader;
import com.norlevio.prince.empires.world.empire.LeaderData;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.military.CompanyMethods;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Ground combat rules. Hit, save and morale chances are percentages; every soldier rolls once per
 * strike against the hit chance, and every hit is one damage point.
 */
public class GroundCombatMethods
{
	static Random random = new Random();
	// the spells a Mage can cast, in order of preference on equal skill levels
	static final String[] spells = {"Fireball", "Berserk", "Fog", "Shield"};

	/**
	 * Close combat hit chance in percent: the offensive value (defensive for the defending side)
	 * in CombatData.percentPerPoint, plus melee tech and Berserk minus Fog, times season, area and religion. Attackers landing
	 * from ships get 0.8 (Marines 1.2); defenders get the walls and the terrain bonus.
	 */
	public static double calcCloseHitChance(World world, Data data, FightingCompany company, Location location, boolean attackingSide, boolean amphibious, double berserkBonus, double fogPenalty, double seasonMultiplier, double meleeTech, double areaBonus, double wallBonus, double religionCombat)
	{
		CompanyData companyData = company.getCompany().getData();
		double chance = (attackingSide ? companyData.offensive : companyData.defensive) * CombatData.percentPerPoint + meleeTech + berserkBonus - fogPenalty;
		return limit(chance * seasonMultiplier * areaBonus * religionCombat * sideMultiplier(company, location, attackingSide, amphibious, wallBonus));
	}

	/**
	 * Ranged hit chance in percent: the ranged value in CombatData.percentPerPoint plus ranged tech, with the same multipliers
	 * as close combat. The caller spreads it over the targets.
	 */
	public static double calcRangedHitChance(World world, Data data, FightingCompany company, Location location, boolean attackingSide, boolean amphibious, double seasonMultiplier, double rangedTech, double areaBonus, double wallBonus, double religionRanged)
	{
		double chance = company.getCompany().getData().ranged * CombatData.percentPerPoint + rangedTech;
		return limit(chance * seasonMultiplier * areaBonus * religionRanged * sideMultiplier(company, location, attackingSide, amphibious, wallBonus));
	}

	private static double sideMultiplier(FightingCompany company, Location location, boolean attackingSide, boolean amphibious, double wallBonus)
	{
		if (attackingSide){
			if (!amphibious){
				return 1.0;
			}
			return CompanyMethods.hasAbility(company.getCompany(), "Marine") ? 1.2 : 0.8;
		}
		return wallBonus * (1.0 + location.getData().defensiveBonus);
	}

	/** Keeps a chance between 1% and 95%. */
	static double limit(double chance)
	{
		return Math.max(1.0, Math.min(95.0, chance));
	}

	/** True with the given chance in percent. */
	static boolean roll(double chance)
	{
		return random.nextDouble() * 100.0 < chance;
	}

	/**
	 * One close combat strike. Mounted companies (Cavalry) charge with a tenth more hit chance,
	 * but not against walls, where they must dismount. Unliving strikers capture half of the hits
	 * that get through as souls.
	 */
	public static GroundCasualty closeCasualties(FightingCompany striker, FightingCompany target, double hitChance, boolean walls, double targetReligionArmour)
	{
		if (!walls && CompanyMethods.hasAbility(striker.getCompany(), "Cavalry")){
			hitChance = limit(hitChance * 1.1);
		}
		GroundCasualty casualty = strike(striker, target, hitChance, targetReligionArmour, true);
		if (CompanyMethods.hasAbility(striker.getCompany(), "Unliving")){
			int through = casualty.getTotalHits() + casualty.getHeroHits() - casualty.getArmourSaves() - casualty.getHeroArmourSaves();
			for (int i = 0; i < through; i++){
				if (roll(50.0)){
					casualty.addUnlivingCaptures();
				}
			}
		}
		return casualty;
	}

	/** One volley at one target. A Shield spell does not stop arrows. */
	public static GroundCasualty rangedCasualties(FightingCompany striker, FightingCompany target, double hitChance, double targetReligionArmour)
	{
		return strike(striker, target, hitChance, targetReligionArmour, false);
	}

	/** A fireball of 20 to 40 hits per level; armour and Shield save as usual. */
	public static GroundCasualty fireballCasualties(int level, FightingCompany target, double targetReligionArmour)
	{
		GroundCasualty casualty = new GroundCasualty();
		casualty.setTotalHits(level * (20 + random.nextInt(21)));
		saves(casualty, target, casualty.getTotalHits(), targetReligionArmour, true);
		return casualty;
	}

	/**
	 * Every soldier of the striker rolls once. An active leader that is not a Mage adds
	 * 1 + XP/5 rolls of his own as hero hits.
	 */
	private static GroundCasualty strike(FightingCompany striker, FightingCompany target, double hitChance, double targetReligionArmour, boolean shield)
	{
		GroundCasualty casualty = new GroundCasualty();
		for (int i = 0; i < striker.getCompany().getStrength(); i++){
			if (roll(hitChance)){
				casualty.addTotalHits();
			}
		}
		Leader leader = striker.getCompany().getLeader();
		if (striker.getActiveLeader() && !leader.getData().type.equals("Mage")){
			for (int i = 0; i < 1 + leader.getXP() / 5; i++){
				if (roll(hitChance)){
					casualty.addHeroHits();
				}
			}
		}
		saves(casualty, target, casualty.getTotalHits() + casualty.getHeroHits(), targetReligionArmour, shield);
		return casualty;
	}

	/**
	 * Each hit is saved with the target's armour value in CombatData.percentPerPoint (times its
	 * religion armour), at most 80%. A Shield spell stops CombatData.shieldSavesGround more per skill level.
	 */
	private static void saves(GroundCasualty casualty, FightingCompany target, int hits, double religionArmour, boolean shield)
	{
		double save = Math.min(80.0, target.getCompany().getData().armour * CombatData.percentPerPoint * religionArmour);
		for (int i = 0; i < hits; i++){
			if (roll(save)){
				casualty.addArmourSaves();
			}
		}
		if (shield && target.getMageSpell().equals("Shield")){
			int blocked = Math.min(hits - casualty.getArmourSaves(), CombatData.shieldSavesGround * target.getCompany().getLeader().getSkills().get("Shield"));
			for (int i = 0; i < blocked; i++){
				casualty.addHeroArmourSaves();
			}
		}
	}

	/**
	 * True when the company holds. The chance starts at 80%, drops 10 per morale step already
	 * lost and up to 40 with the share of soldiers lost; experience (up to 20), an active leader,
	 * Discipline and defending an own settlement raise it. Fearless companies always hold.
	 */
	public static boolean moraleCheck(int battleId, FightingCompany company, Settlement settlement)
	{
		if (CompanyMethods.hasAbility(company.getCompany(), "Fearless")){
			return true;
		}
		double chance = 80.0 - 10.0 * company.getCompany().getMorale() + Math.min(20, company.getCompany().getXP());
		if (company.getActiveLeader()){
			chance += 10.0;
		}
		if (CompanyMethods.hasAbility(company.getCompany(), "Discipline")){
			chance += 10.0;
		}
		if (settlement != null && settlement.getEmpireId() == company.getEmpire().getId()){
			chance += 10.0;
		}
		if (company.getStartStrength() > 0){
			chance -= 40.0 * (company.getStartStrength() - company.getCompany().getStrength()) / company.getStartStrength();
		}
		boolean holds = roll(chance);
		LogWriter.outputCombat(battleId, String.format(Locale.US, "--> Morale check %s (%d): chance %.2f%%, %s.", company.getCompany().getData().type, company.getCompany().getId(), chance, holds ? "holds" : "broken"));
		return holds;
	}

	/** True while some company of the side has soldiers and is not locked in defending (2). */
	public static boolean hasBattleLineMorale(List<FightingCompany> side)
	{
		for (FightingCompany company : side){
			if (company.getCompany().getStrength() > 0 && company.getCompany().getMorale() != 2){
				return true;
			}
		}
		return false;
	}

	/**
	 * Start of a round: companies whose ranged value is at least their close value (offensive for
	 * attackers, defensive for defenders), and Archers, fire; the others fight in close combat.
	 * Then every company is given a target, spread by its random value and the round.
	 */
	public static void setTargets(int battleId, int round, List<FightingCompany> attackers, List<FightingCompany> defenders)
	{
		for (FightingCompany company : attackers){
			company.setAttackerSide(true);
			company.setAttacking(closeCombat(company, true));
		}
		for (FightingCompany company : defenders){
			company.setAttackerSide(false);
			company.setAttacking(closeCombat(company, false));
		}
		assignTargets(battleId, round, attackers, defenders);
		assignTargets(battleId, round, defenders, attackers);
	}

	private static boolean closeCombat(FightingCompany company, boolean attackerSide)
	{
		CompanyData companyData = company.getCompany().getData();
		int close = attackerSide ? companyData.offensive : companyData.defensive;
		return !(companyData.ranged > 0 && (companyData.ranged >= close || CompanyMethods.hasAbility(company.getCompany(), "Archer")));
	}

	private static void assignTargets(int battleId, int round, List<FightingCompany> strikers, List<FightingCompany> enemies)
	{
		for (FightingCompany striker : strikers){
			if (striker.getCompany().getStrength() > 0){
				FightingCompany target = chooseTarget(striker, enemies, round);
				if (target != null){
					LogWriter.outputCombat(battleId, String.format("(Empire: %d) %s (%d) %s %s (%d).", striker.getEmpire().getId(), striker.getCompany().getData().type, striker.getCompany().getId(), striker.getAttacking() ? "engages" : "aims at", target.getCompany().getData().type, target.getCompany().getId()));
				}
			}
		}
	}

	/**
	 * Picks a living enemy, preferring the enemy battle line (companies in close combat that
	 * still fight) over archers and broken companies, and keeps it as the company's target.
	 */
	private static FightingCompany chooseTarget(FightingCompany company, List<FightingCompany> enemies, int offset)
	{
		List<FightingCompany> living = new ArrayList<>();
		List<FightingCompany> line = new ArrayList<>();
		for (FightingCompany enemy : enemies){
			if (enemy.getCompany().getStrength() > 0){
				living.add(enemy);
				if (enemy.getAttacking() && enemy.getCompany().getMorale() != 2){
					line.add(enemy);
				}
			}
		}
		List<FightingCompany> pool = line.isEmpty() ? living : line;
		FightingCompany target = pool.isEmpty() ? null : pool.get(Math.floorMod(company.getRandomValue() + offset, pool.size()));
		company.setTarget(target);
		return target;
	}

	/** The company's target for this round, or a new one if it has fallen; null if none is left. */
	public static FightingCompany getTarget(FightingCompany company, List<FightingCompany> enemies)
	{
		FightingCompany target = company.getTarget();
		if (target != null && target.getCompany().getStrength() > 0){
			return target;
		}
		return chooseTarget(company, enemies, 0);
	}

	/** Up to three living enemies: the company's own target first, the rest at random. */
	public static List<FightingCompany> getRangedTargets(FightingCompany company, List<FightingCompany> enemies)
	{
		List<FightingCompany> targets = new ArrayList<>();
		FightingCompany first = getTarget(company, enemies);
		if (first == null){
			return targets;
		}
		targets.add(first);
		List<FightingCompany> others = new ArrayList<>();
		for (FightingCompany enemy : enemies){
			if (enemy != first && enemy.getCompany().getStrength() > 0){
				others.add(enemy);
			}
		}
		Collections.shuffle(others, random);
		for (int i = 0; i < others.size() && targets.size() < 3; i++){
			targets.add(others.get(i));
		}
		return targets;
	}

	/**
	 * Both leaders duel; the loser is struck down: his wrapper loses the active flag and its
	 * spell, while the Leader stays on the Company. Returns true when the challenger wins.
	 */
	public static boolean leaderDuel(FightingCompany challenger, FightingCompany opponent)
	{
		boolean won = duel(challenger.getCompany().getLeader(), opponent.getCompany().getLeader());
		FightingCompany loser = won ? opponent : challenger;
		loser.setActiveLeader(false);
		loser.setMageSpell("");
		return won;
	}

	/** Each leader fights with 10 + XP; a wins with a / (a + b). */
	static boolean duel(Leader a, Leader b)
	{
		double strengthA = 10.0 + a.getXP();
		double strengthB = 10.0 + b.getXP();
		return random.nextDouble() * (strengthA + strengthB) < strengthA;
	}

	/** The best spell (highest skill level, at least 1) of the company's leader, kept all battle. */
	public static void selectMageSpell(FightingCompany company)
	{
		company.setMageSpell(chooseSpell(company.getCompany().getLeader()));
	}

	static String chooseSpell(Leader leader)
	{
		String spell = "";
		int best = 0;
		for (String candidate : spells){
			Integer level = leader.getSkills().get(candidate);
			if (level != null && level > best && level < CombatData.berserkBonus.length){
				spell = candidate;
				best = level;
			}
		}
		return spell;
	}

	/**
	 * Chance of one XP point: the damage as a share of the striker's strength, 1.5 times at walls
	 * or against a more experienced company, lowered by the striker's own experience.
	 */
	public static double increaseXPChance(FightingCompany striker, FightingCompany target, boolean walls, int damage)
	{
		double chance = damage / (double) Math.max(1, striker.getCompany().getStrength());
		if (walls){
			chance *= 1.5;
		}
		if (target.getCompany().getXP() > striker.getCompany().getXP()){
			chance *= 1.5;
		}
		return chance / (1.0 + striker.getCompany().getXP() / 10.0);
	}

	/**
	 * A new leader of a random type other than Commander (army leaders are not made in battle),
	 * with one random skill of its type at level 1.
	 */
	public static Leader generateLeader(World world, Data data, Empire empire)
	{
		List<LeaderData> types = new ArrayList<>();
		for (LeaderData leaderData : data.getLeaderData().values()){
			if (!leaderData.type.equals("Commander")){
				types.add(leaderData);
			}
		}
		if (types.isEmpty()){
			types.addAll(data.getLeaderData().values());
		}
		return generateLeader(world, empire, types.get(random.nextInt(types.size())));
	}

	/** A new leader of this type, with one random skill of its type at level 1. */
	public static Leader generateLeader(World world, Empire empire, LeaderData leaderData)
	{
		// the id joins turn, empire and a random part, so it is unique in practice
		int id = world.getTurn() * 100000 + empire.getId() * 1000 + random.nextInt(1000);
		Leader leader = new Leader(id, CombatData.leaderNames[random.nextInt(CombatData.leaderNames.length)], leaderData);
		if (!leaderData.skills.isEmpty()){
			leader.getSkills().put(leaderData.skills.get(random.nextInt(leaderData.skills.size())), 1);
		}
		return leader;
	}

	/** Sum of the current strength of the side's companies. */
	public static int totalStrength(List<FightingCompany> side)
	{
		int strength = 0;
		for (FightingCompany company : side){
			strength += Math.max(0, company.getCompany().getStrength());
		}
		return strength;
	}

	/**
	 * The empires that see the sector: those present on it, those with an army on the level
	 * within its sight, and those with a settlement on the level within the settlement's sight.
	 */
	public static List<Empire> empiresWithinSight(World world, Map<Sector, Location> levelMap, List<Empire> empires, Sector sector, int level)
	{
		List<Empire> seeing = new ArrayList<>();
		Location location = levelMap.get(sector);
		for (Empire empire : empires){
			boolean sees = location != null && location.getPresentNations().contains(empire.getId());
			for (Army army : empire.getArmies()){
				if (!sees && army.getLevel() == level && MapMethods.calculateRange(army.getSector(), sector) <= army.getSight()){
					sees = true;
				}
			}
			for (Settlement settlement : empire.getSettlements()){
				if (!sees && settlement.getLevel() == level && MapMethods.calculateRange(settlement.getSector(), sector) <= SettlementData.sight[settlement.getTypeInt()]){
					sees = true;
				}
			}
			if (sees){
				seeing.add(empire);
			}
		}
		return seeing;
	}
}
