package com.norlevio.prince.empires.process.combat;

import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.WorldMethods;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.Leader;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyMethods;
import com.norlevio.prince.empires.world.military.Squadron;
import com.norlevio.prince.empires.world.military.SquadronMethods;

import java.util.List;

/**
 * Naval combat rules. Chances are percentages; ranged fire is rolled per ship and every hit is
 * one structure point; boarding weighs both squadrons' combat values and marines.
 */
public class NavalCombatMethods
{
	/**
	 * Gives every squadron with ships a target among the enemy squadrons with ships, choosing the
	 * one attacked by the fewest so far (ties by the striker's random value).
	 */
	public static void setTargets(List<FightingSquadron> attackers, List<FightingSquadron> defenders)
	{
		assignTargets(attackers, defenders);
		assignTargets(defenders, attackers);
	}

	private static void assignTargets(List<FightingSquadron> strikers, List<FightingSquadron> enemies)
	{
		int count = enemies.size();
		for (FightingSquadron striker : strikers){
			FightingSquadron best = null;
			if (striker.getSquadron().getShips() > 0){
				for (int i = 0; i < count; i++){
					FightingSquadron enemy = enemies.get(Math.floorMod(striker.getRandomValue() + i, count));
					if (enemy.getSquadron().getShips() > 0 && (best == null || enemy.getAttackedBy().size() < best.getAttackedBy().size())){
						best = enemy;
					}
				}
			}
			if (best == null){
				striker.setAttacking(0);
			} else {
				striker.setAttacking(best.getRandomValue());
				best.getAttackedBy().add(striker);
			}
		}
	}

	/**
	 * True when the squadron keeps its formation: 70% plus 5 per XP point and 10 with an active
	 * leader, 15 less in winter storms, at most 95%.
	 */
	public static boolean formationCheck(World world, FightingSquadron squadron)
	{
		double chance = 70.0 + 5.0 * squadron.getSquadron().getXP();
		if (squadron.getActiveLeader()){
			chance += 10.0;
		}
		if (WorldMethods.getSeason(world).equals("Winter")){
			chance -= 15.0;
		}
		return GroundCombatMethods.roll(GroundCombatMethods.limit(chance));
	}

	/** The best spell of the squadron's leader, kept for the whole battle. */
	public static void selectMageSpell(FightingSquadron squadron)
	{
		squadron.setMageSpell(GroundCombatMethods.chooseSpell(squadron.getSquadron().getLeader()));
	}

	/** The enemy assigned by setTargets this round, or null. */
	public static FightingSquadron getTarget(FightingSquadron striker, List<FightingSquadron> enemies)
	{
		if (striker.getAttacking() != 0){
			for (FightingSquadron enemy : enemies){
				if (enemy.getRandomValue() == striker.getAttacking()){
					return enemy;
				}
			}
		}
		return null;
	}

	/**
	 * A fireball of 2 to 5 damage points per level. A Shield on the target absorbs
	 * CombatData.shieldSavesNaval points per level; totalHits is what gets through.
	 */
	public static NavalCasualty fireballCasualties(int fireballLevel, FightingSquadron target)
	{
		NavalCasualty casualty = new NavalCasualty();
		int hits = fireballLevel * (2 + GroundCombatMethods.random.nextInt(4));
		if (target.getMageSpell().equals("Shield")){
			int absorbed = Math.min(hits, shield(target));
			casualty.shield = absorbed > 0;
			hits -= absorbed;
		}
		casualty.totalHits = hits;
		return casualty;
	}

	private static int shield(FightingSquadron target)
	{
		return CombatData.shieldSavesNaval * target.getSquadron().getLeader().getSkills().get("Shield");
	}

	/**
	 * "Boarding" when the striker's combat value, with one point per 50 marines, beats its ranged
	 * value, or when it carries marines against a transport; otherwise "Ranged".
	 */
	public static String decideAttackType(FightingSquadron striker, FightingSquadron target)
	{
		int marines = marines(striker.getSquadron());
		if (striker.getSquadron().getData().combatValue + marines / 50.0 > striker.getSquadron().getData().rangedValue){
			return "Boarding";
		}
		if (marines > 0 && SquadronMethods.hasAbility(target.getSquadron(), "Transport")){
			return "Boarding";
		}
		return "Ranged";
	}

	/** The same duel as on the ground: the loser's leader is struck down for this battle. */
	public static boolean duel(FightingSquadron challenger, FightingSquadron opponent)
	{
		boolean won = GroundCombatMethods.duel(challenger.getSquadron().getLeader(), opponent.getSquadron().getLeader());
		FightingSquadron loser = won ? opponent : challenger;
		loser.setActiveLeader(false);
		loser.setMageSpell("");
		return won;
	}

	/**
	 * One boarding. Each side's value is (combat value in CombatData.percentPerPoint + Berserk +
	 * melee enchantment + marines / 5) times (1 + religion), area and formation; the chance is
	 * the boarder's share of both values (5% to 95%). The loser loses marines only if it carries
	 * any: 1 plus up to a quarter of the winner's marines.
	 */
	public static BoardingResult boardingCombat(FightingSquadron boarder, FightingSquadron target, double boarderBerserk, double targetBerserk, double boarderReligionCombat, double targetReligionCombat, double boarderMeleeEnchant, double targetMeleeEnchant, double boarderArea, double targetArea)
	{
		int boarderMarines = marines(boarder.getSquadron());
		int targetMarines = marines(target.getSquadron());
		double boarderValue = boardingValue(boarder, boarderMarines, boarderBerserk, boarderReligionCombat, boarderMeleeEnchant, boarderArea);
		double targetValue = boardingValue(target, targetMarines, targetBerserk, targetReligionCombat, targetMeleeEnchant, targetArea);
		double chance = 50.0;
		if (boarderValue + targetValue > 0){
			chance = Math.max(5.0, Math.min(95.0, 100.0 * boarderValue / (boarderValue + targetValue)));
		}
		boolean result = GroundCombatMethods.roll(chance);
		int attMarines = boarderMarines > 0 ? 1 + GroundCombatMethods.random.nextInt(1 + targetMarines / 4) : 0;
		int defMarines = targetMarines > 0 ? 1 + GroundCombatMethods.random.nextInt(1 + boarderMarines / 4) : 0;
		return new BoardingResult(result, attMarines, defMarines, chance);
	}

	private static double boardingValue(FightingSquadron squadron, int marines, double berserk, double religion, double meleeEnchant, double area)
	{
		return (squadron.getSquadron().getData().combatValue * CombatData.percentPerPoint + berserk + meleeEnchant + marines / 5.0) * (1.0 + religion) * area * formation(squadron);
	}

	/** Each formation step lost takes a tenth off, down to half. */
	private static double formation(FightingSquadron squadron)
	{
		return Math.max(0.5, 1.0 - 0.1 * squadron.getSquadron().getFormation());
	}

	/** Soldiers in the embarked Marine companies. */
	private static int marines(Squadron squadron)
	{
		int marines = 0;
		for (Company company : squadron.getEmbarkedCompanies()){
			if (CompanyMethods.hasAbility(company, "Marine")){
				marines += Math.max(0, company.getStrength());
			}
		}
		return marines;
	}

	/** Chance of one XP point: amount / (10 + XP), so a boarding (5) gives 0.5 for a new squadron. */
	public static double increaseXPChance(FightingSquadron squadron, int amount)
	{
		return amount / (10.0 + Math.max(0, squadron.getSquadron().getXP()));
	}

	/**
	 * Heavy fire hit chance in percent: ranged value in CombatData.percentPerPoint plus ranged
	 * enchantment minus fog, times (1 + religion), area and the striker's formation.
	 */
	public static double calcHeavyFireHitChance(FightingSquadron striker, FightingSquadron target, double fog, double religionRanged, double rangedEnchantment, double areaMultiplier)
	{
		double chance = striker.getSquadron().getData().rangedValue * CombatData.percentPerPoint + rangedEnchantment - fog;
		return GroundCombatMethods.limit(chance * (1.0 + religionRanged) * areaMultiplier * formation(striker));
	}

	/**
	 * Every ship of the striker fires once at hitChance. An active leader that is not a Mage adds
	 * 1 + XP/5 shots as hero hits; a Shield on the target saves CombatData.shieldSavesNaval per
	 * level (the caller cuts the saves to the hits).
	 */
	public static NavalCasualty heavyFireCasualties(FightingSquadron striker, FightingSquadron target, double hitChance)
	{
		NavalCasualty casualty = new NavalCasualty();
		for (int i = 0; i < striker.getSquadron().getShips(); i++){
			if (GroundCombatMethods.roll(hitChance)){
				casualty.totalHits++;
			}
		}
		Leader leader = striker.getSquadron().getLeader();
		if (striker.getActiveLeader() && leader != null && !leader.getData().type.equals("Mage")){
			for (int i = 0; i < 1 + leader.getXP() / 5; i++){
				if (GroundCombatMethods.roll(hitChance)){
					casualty.heroHits++;
				}
			}
		}
		if (target.getMageSpell().equals("Shield")){
			casualty.shieldSaves = shield(target);
		}
		return casualty;
	}

	public static Leader generateLeader(World world, Data data, Empire empire)
	{
		return GroundCombatMethods.generateLeader(world, data, empire);
	}

	/** Ships left on the side. */
	public static int totalShips(List<FightingSquadron> squadrons)
	{
		int ships = 0;
		for (FightingSquadron squadron : squadrons){
			ships += Math.max(0, squadron.getSquadron().getShips());
		}
		return ships;
	}
}
