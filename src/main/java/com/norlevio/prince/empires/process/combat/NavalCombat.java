/*
 * Resolves one naval battle in a sector and level and returns true when no defending ships remain.
 * combat keeps only the listed empires that have a fleet present, wraps each non-empty squadron in
 * a FightingSquadron, and fills per-empire modifier maps. It then runs five rounds: formation
 * checks, a mage spell choice in round one, fireballs, and sub rounds in which every attacking
 * squadron strikes before any defending one. Text builds up in an HTML log through LogWriter and
 * in per-empire strings, which are packed into report objects for participants and observers.
 * Empires left with no military presence are removed from the location.
 */
package com.norlevio.prince.empires.process.combat;

import com.norlevio.prince.empires.process.io.LogWriter;
import com.norlevio.prince.empires.process.report.FullNavalCombatReport;
import com.norlevio.prince.empires.process.report.ReportNavalCombat;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyMethods;
import com.norlevio.prince.empires.world.military.Fleet;
import com.norlevio.prince.empires.world.military.FleetMethods;
import com.norlevio.prince.empires.world.military.MilitaryData;
import com.norlevio.prince.empires.world.military.Squadron;
import com.norlevio.prince.empires.world.military.SquadronMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Has only static members, and every piece of battle state is a local variable of combat. Separate
 * calls share nothing except the world objects they change: fleets, squadrons, companies, leaders
 * and empire report lists.
 */
public class NavalCombat {
    /**
     * Precondition: the attackers and defenders lists may hold empires with no fleet present, and
     * those are dropped. If either side ends up empty, the method returns false before any fleet,
     * squadron or log is touched. battleId keys both the HTML log and the participants' reports.
     * retreatDirection is used only in the defenders' post-combat text. location is used only to
     * remove empires at the very end. world supplies formation checks, leader generation, the map
     * used for the sight test and the full empire list for observers.
     */
    public static boolean combat(World world, Data data, int battleId, Sector sector, int level, Location location,
            List<Empire> attackers, List<Empire> defenders, int retreatDirection) {
        // Captured up front because, once combat ends, the whole empire list is passed to the
        // sight test that chooses which non-participants receive the short observer report.
        List<Empire> empires = world.getEmpires();
        List<Empire> attackingEmpires = new ArrayList<>();
        List<Empire> defendingEmpires = new ArrayList<>();
        List<FightingSquadron> attackingSquadrons = new ArrayList<>();
        List<FightingSquadron> defendingSquadrons = new ArrayList<>();
        // Used only to draw a seed for each FightingSquadron. The other random rolls in this
        // method (XP gains and new leaders) use Math.random instead.
        Random random = new Random();
        // Each of these maps is keyed by empire id. Every empire on either side must get an entry
        // before it is read, because later code calls get and appends to or unboxes the value
        // directly.
        Map<Integer, ReportNavalCombat> processReports = new HashMap<>();
        Map<Integer, FullNavalCombatReport> fullReports = new HashMap<>();
        List<Integer> attackerIds = new ArrayList<>();
        List<Integer> defenderIds = new ArrayList<>();
        Map<Integer, String> preCombatReports = new HashMap<>();
        Map<Integer, Map<Integer, String>> combatReports = new HashMap<>();
        Map<Integer, String> summaryReports = new HashMap<>();
        Map<Integer, String> postCombatReports = new HashMap<>();
        // These modifier maps are filled for each participating empire before combat starts. In
        // the strike loops, the acting squadron's and the target's values are looked up by their
        // empire ids. A missing entry would fail on auto-unboxing when passed to the
        // NavalCombatMethods calculations.
        Map<Integer, Double> meleeEnchantments = new HashMap<>();
        Map<Integer, Double> rangedEnchantments = new HashMap<>();
        Map<Integer, Double> areaMultipliers = new HashMap<>();
        Map<Integer, Double> religionCombat = new HashMap<>();
        Map<Integer, Double> religionRanged = new HashMap<>();
        Map<Integer, Double> religionArmour = new HashMap<>();

        // Keeps an attacker only if it has a fleet at this sector and level, and skips repeats in
        // the input. For example, attackers [A, B, A] with only A present at sea gives
        // attackingEmpires [A].
        for (Empire empire : attackers) {
            if (EmpireMethods.hasFleetPresence(empire, sector, level) && !attackingEmpires.contains(empire)) {
                attackingEmpires.add(empire);
            }
        }
        // Filtered the same way as the attackers. Duplicates are removed only within this side's
        // list, not across the two sides.
        for (Empire empire : defenders) {
            if (EmpireMethods.hasFleetPresence(empire, sector, level) && !defendingEmpires.contains(empire)) {
                defendingEmpires.add(empire);
            }
        }
        // A battle needs at least one present empire per side. Returning false here leaves every
        // fleet's movement and combat flag unchanged, and nothing is logged.
        if (attackingEmpires.size() == 0 || defendingEmpires.size() == 0) {
            return false;
        }

        // Builds a comma-separated display string in list order. For empires named North and South
        // it becomes "North, South". The string is reused in the log, the reports and the summary.
        String attackerNames = "";
        for (Empire empire : attackingEmpires) {
            processReports.put(empire.getId(), new ReportNavalCombat("ReportNavalCombat", battleId, sector, level));
            fullReports.put(empire.getId(), new FullNavalCombatReport(battleId, sector, level));
            combatReports.put(empire.getId(), new HashMap<>());
            // Pre-seeds rounds 1 to 5 with an empty string. addCombatText concatenates onto the
            // existing value, so without this seeding the first append would begin with the text
            // "null".
            for (int round = 1; round <= 5; round++) {
                combatReports.get(empire.getId()).put(round, "");
            }
            summaryReports.put(empire.getId(), "");
            attackerNames = attackerNames.equals("") ? empire.getName() : attackerNames + ", " + empire.getName();
            // The id lists are handed to every report object as the sides' membership, in the same
            // order as the names string.
            attackerIds.add(empire.getId());
        }
        String defenderNames = "";
        for (Empire empire : defendingEmpires) {
            processReports.put(empire.getId(), new ReportNavalCombat("ReportNavalCombat", battleId, sector, level));
            fullReports.put(empire.getId(), new FullNavalCombatReport(battleId, sector, level));
            combatReports.put(empire.getId(), new HashMap<>());
            for (int round = 1; round <= 5; round++) {
                combatReports.get(empire.getId()).put(round, "");
            }
            summaryReports.put(empire.getId(), "");
            defenderNames = defenderNames.equals("") ? empire.getName() : defenderNames + ", " + empire.getName();
            defenderIds.add(empire.getId());
        }

        // These totals are taken before any fighting. They feed the force description in the
        // pre-combat text, and attackerShips is later the baseline for ships lost.
        int attackerFleets = 0;
        int attackerSquadronCount = 0;
        int attackerShips = 0;
        // The number of sub rounds is the largest non-transport squadron on either side
        int subRounds = 1;
        for (Empire empire : attackingEmpires) {
            for (Fleet fleet : EmpireMethods.locationFleets(sector, level, empire)) {
                // Movement is charged only while the fleet's combat flag is still false, and the
                // flag is set right after. A fleet already marked by an earlier battle is
                // therefore not charged the 10 again.
                if (!fleet.getCombat()) {
                    FleetMethods.decreaseMovement(fleet, 10);
                }
                fleet.setCombat(true);
                // A fleet is counted even if all its squadrons are empty. Only squadrons with
                // ships become FightingSquadrons and add to the squadron and ship totals.
                attackerFleets++;
                for (Squadron squadron : fleet.getSquadrons()) {
                    if (squadron.getShips() > 0) {
                        attackerSquadronCount++;
                        attackerShips += squadron.getShips();
                        // Each fighting squadron receives its own seed, taken as the low 32 bits
                        // of a random long.
                        FightingSquadron fightingSquadron = new FightingSquadron(empire, fleet, squadron,
                                (int) random.nextLong());
                        // A squadron that starts with a leader is marked active. That flag gates
                        // spell choice, fireballs, duels and leader XP later on.
                        if (squadron.hasLeader()) {
                            fightingSquadron.setActiveLeader(true);
                        }
                        attackingSquadrons.add(fightingSquadron);
                        // Example: attacking squadrons of 3 and 5 ships, plus an 8-ship transport,
                        // give subRounds 5. The transport is ignored, and the defender loop below
                        // may raise the value further.
                        if (squadron.getShips() > subRounds && !SquadronMethods.hasAbility(squadron, "Transport")) {
                            subRounds = squadron.getShips();
                        }
                    }
                }
            }
        }
        int defenderFleets = 0;
        int defenderSquadronCount = 0;
        int defenderShips = 0;
        // Mirrors the attacker setup, adding into the defender totals and defendingSquadrons. It
        // also shares the same subRounds maximum, so both sides fight the same number of sub
        // rounds.
        for (Empire empire : defendingEmpires) {
            for (Fleet fleet : EmpireMethods.locationFleets(sector, level, empire)) {
                if (!fleet.getCombat()) {
                    FleetMethods.decreaseMovement(fleet, 10);
                }
                fleet.setCombat(true);
                defenderFleets++;
                for (Squadron squadron : fleet.getSquadrons()) {
                    if (squadron.getShips() > 0) {
                        defenderSquadronCount++;
                        defenderShips += squadron.getShips();
                        FightingSquadron fightingSquadron = new FightingSquadron(empire, fleet, squadron,
                                (int) random.nextLong());
                        if (squadron.hasLeader()) {
                            fightingSquadron.setActiveLeader(true);
                        }
                        defendingSquadrons.add(fightingSquadron);
                        if (squadron.getShips() > subRounds && !SquadronMethods.hasAbility(squadron, "Transport")) {
                            subRounds = squadron.getShips();
                        }
                    }
                }
            }
        }

        // Races fighting outside their preferred area suffer a penalty
        for (Empire empire : attackingEmpires) {
            // A race keeps a multiplier of 1.0 if its preferredArea is 9, if it equals the battle
            // level, or if the level is 2. Every other case gets 0.8. For example, preferredArea 1
            // at level 0 gives 0.8, while preferredArea 0 at level 0 gives 1.0.
            if (empire.getRace().preferredArea != 9 && empire.getRace().preferredArea != level && level != 2) {
                areaMultipliers.put(empire.getId(), 0.8);
            } else {
                areaMultipliers.put(empire.getId(), 1.0);
            }
        }
        for (Empire empire : defendingEmpires) {
            // Defenders use the same area rule. The result is passed as the area multiplier to
            // boarding and heavy-fire calculations whenever this empire's squadron acts or is
            // boarded.
            if (empire.getRace().preferredArea != 9 && empire.getRace().preferredArea != level && level != 2) {
                areaMultipliers.put(empire.getId(), 0.8);
            } else {
                areaMultipliers.put(empire.getId(), 1.0);
            }
        }

        // Copies the religion's offensive, ranged and armour bonuses per empire. Offensive goes
        // into boarding combat and ranged into hit chance. Armour is only written to the log here.
        for (Empire empire : attackingEmpires) {
            religionCombat.put(empire.getId(), empire.getReligion().offensiveBonus);
            religionRanged.put(empire.getId(), empire.getReligion().rangedBonus);
            religionArmour.put(empire.getId(), empire.getReligion().armourBonus);
        }
        for (Empire empire : defendingEmpires) {
            religionCombat.put(empire.getId(), empire.getReligion().offensiveBonus);
            religionRanged.put(empire.getId(), empire.getReligion().rangedBonus);
            religionArmour.put(empire.getId(), empire.getReligion().armourBonus);
        }

        // The chain checks codes from 09 down to 01 and stops at the first one found, so the
        // highest owned tier wins. An empire with KD03 and KD07 gets 7.0. An empire with none of
        // the codes gets 0.0, so every combatant has an entry.
        for (Empire empire : attackingEmpires) {
            if (EmpireMethods.findTechnology(empire, "KD09")) {
                meleeEnchantments.put(empire.getId(), 9.0);
            } else if (EmpireMethods.findTechnology(empire, "KD08")) {
                meleeEnchantments.put(empire.getId(), 8.0);
            } else if (EmpireMethods.findTechnology(empire, "KD07")) {
                meleeEnchantments.put(empire.getId(), 7.0);
            } else if (EmpireMethods.findTechnology(empire, "KD06")) {
                meleeEnchantments.put(empire.getId(), 6.0);
            } else if (EmpireMethods.findTechnology(empire, "KD05")) {
                meleeEnchantments.put(empire.getId(), 5.0);
            } else if (EmpireMethods.findTechnology(empire, "KD04")) {
                meleeEnchantments.put(empire.getId(), 4.0);
            } else if (EmpireMethods.findTechnology(empire, "KD03")) {
                meleeEnchantments.put(empire.getId(), 3.0);
            } else if (EmpireMethods.findTechnology(empire, "KD02")) {
                meleeEnchantments.put(empire.getId(), 2.0);
            } else if (EmpireMethods.findTechnology(empire, "KD01")) {
                meleeEnchantments.put(empire.getId(), 1.0);
            } else {
                meleeEnchantments.put(empire.getId(), 0.0);
            }
            // The ranged tier uses the same top-down search over the LS codes, independent of the
            // melee result. The value is later passed to calcHeavyFireHitChance for this empire's
            // squadrons.
            if (EmpireMethods.findTechnology(empire, "LS09")) {
                rangedEnchantments.put(empire.getId(), 9.0);
            } else if (EmpireMethods.findTechnology(empire, "LS08")) {
                rangedEnchantments.put(empire.getId(), 8.0);
            } else if (EmpireMethods.findTechnology(empire, "LS07")) {
                rangedEnchantments.put(empire.getId(), 7.0);
            } else if (EmpireMethods.findTechnology(empire, "LS06")) {
                rangedEnchantments.put(empire.getId(), 6.0);
            } else if (EmpireMethods.findTechnology(empire, "LS05")) {
                rangedEnchantments.put(empire.getId(), 5.0);
            } else if (EmpireMethods.findTechnology(empire, "LS04")) {
                rangedEnchantments.put(empire.getId(), 4.0);
            } else if (EmpireMethods.findTechnology(empire, "LS03")) {
                rangedEnchantments.put(empire.getId(), 3.0);
            } else if (EmpireMethods.findTechnology(empire, "LS02")) {
                rangedEnchantments.put(empire.getId(), 2.0);
            } else if (EmpireMethods.findTechnology(empire, "LS01")) {
                rangedEnchantments.put(empire.getId(), 1.0);
            } else {
                rangedEnchantments.put(empire.getId(), 0.0);
            }
        }
        // Defenders get their melee and ranged enchantment tiers from the same ordered searches,
        // so both sides read from the same maps during strikes.
        for (Empire empire : defendingEmpires) {
            if (EmpireMethods.findTechnology(empire, "KD09")) {
                meleeEnchantments.put(empire.getId(), 9.0);
            } else if (EmpireMethods.findTechnology(empire, "KD08")) {
                meleeEnchantments.put(empire.getId(), 8.0);
            } else if (EmpireMethods.findTechnology(empire, "KD07")) {
                meleeEnchantments.put(empire.getId(), 7.0);
            } else if (EmpireMethods.findTechnology(empire, "KD06")) {
                meleeEnchantments.put(empire.getId(), 6.0);
            } else if (EmpireMethods.findTechnology(empire, "KD05")) {
                meleeEnchantments.put(empire.getId(), 5.0);
            } else if (EmpireMethods.findTechnology(empire, "KD04")) {
                meleeEnchantments.put(empire.getId(), 4.0);
            } else if (EmpireMethods.findTechnology(empire, "KD03")) {
                meleeEnchantments.put(empire.getId(), 3.0);
            } else if (EmpireMethods.findTechnology(empire, "KD02")) {
                meleeEnchantments.put(empire.getId(), 2.0);
            } else if (EmpireMethods.findTechnology(empire, "KD01")) {
                meleeEnchantments.put(empire.getId(), 1.0);
            } else {
                meleeEnchantments.put(empire.getId(), 0.0);
            }
            if (EmpireMethods.findTechnology(empire, "LS09")) {
                rangedEnchantments.put(empire.getId(), 9.0);
            } else if (EmpireMethods.findTechnology(empire, "LS08")) {
                rangedEnchantments.put(empire.getId(), 8.0);
            } else if (EmpireMethods.findTechnology(empire, "LS07")) {
                rangedEnchantments.put(empire.getId(), 7.0);
            } else if (EmpireMethods.findTechnology(empire, "LS06")) {
                rangedEnchantments.put(empire.getId(), 6.0);
            } else if (EmpireMethods.findTechnology(empire, "LS05")) {
                rangedEnchantments.put(empire.getId(), 5.0);
            } else if (EmpireMethods.findTechnology(empire, "LS04")) {
                rangedEnchantments.put(empire.getId(), 4.0);
            } else if (EmpireMethods.findTechnology(empire, "LS03")) {
                rangedEnchantments.put(empire.getId(), 3.0);
            } else if (EmpireMethods.findTechnology(empire, "LS02")) {
                rangedEnchantments.put(empire.getId(), 2.0);
            } else if (EmpireMethods.findTechnology(empire, "LS01")) {
                rangedEnchantments.put(empire.getId(), 1.0);
            } else {
                rangedEnchantments.put(empire.getId(), 0.0);
            }
        }

        // The movement log gets a single line marking the battle. Everything after this goes to
        // the per-battle combat log keyed by battleId.
        LogWriter.outputMovement(String.format("Executing naval battle = %d", battleId));
        // Opens an HTML document for the battle log. Later outputCombat calls append fragments
        // into it.
        LogWriter.outputCombat(battleId,
                String.format("<html><head><title>Battle report (%d)</title><style type=\"text/css\">a.one:link,a.one:visited { display:inline; color:#000000; font-size:0.8em; background-color:#CCCCCC; min-width:100px; text-align:center; padding:4px; text-decoration:none; } a.one:hover,a.one:active { color:#ffffff; background-color:#ADADAD; }</style></head><body>",
                battleId));
        LogWriter.outputCombat(battleId, String.format("<h2>Battle report (%d)</h2>", battleId));
        LogWriter.outputCombat(battleId,
                String.format("Battle at sector %s between %s and %s.", sector, attackerNames, defenderNames));
        LogWriter.outputCombat(battleId, "<br><b>Attacking side (bonuses and penalties):</b>");
        for (Empire empire : attackingEmpires) {
            LogWriter.outputCombat(battleId,
                    String.format("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Empire: %s (%d):", empire.getName(), empire.getId()));
            // Locale.US makes %.2f always print a dot as the decimal separator, whatever the
            // default locale. The enchantment values are whole tiers from 0 to 9 and appear as,
            // for example, 7.00%.
            LogWriter.outputCombat(battleId,
                    String.format(Locale.US,
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Bonuses: Melee enchantments = %.2f%% Ranged enchantments = %.2f%%",
                    meleeEnchantments.get(empire.getId()), rangedEnchantments.get(empire.getId())));
            LogWriter.outputCombat(battleId,
                    String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Multipliers: Area = %.2f",
                    areaMultipliers.get(empire.getId())));
            LogWriter.outputCombat(battleId,
                    String.format(Locale.US,
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Religion: Combat = %.2f, Ranged = %.2f, Armour = %.2f",
                    religionCombat.get(empire.getId()), religionRanged.get(empire.getId()),
                    religionArmour.get(empire.getId())));
        }
        LogWriter.outputCombat(battleId, "<br><b>Defending side (bonuses and penalties):</b>");
        for (Empire empire : defendingEmpires) {
            LogWriter.outputCombat(battleId,
                    String.format("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Empire: %s (%d):", empire.getName(), empire.getId()));
            LogWriter.outputCombat(battleId,
                    String.format(Locale.US,
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Bonuses: Melee enchantments = %.2f%% Ranged enchantments = %.2f%%",
                    meleeEnchantments.get(empire.getId()), rangedEnchantments.get(empire.getId())));
            LogWriter.outputCombat(battleId,
                    String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Multipliers: Area = %.2f",
                    areaMultipliers.get(empire.getId())));
            LogWriter.outputCombat(battleId,
                    String.format(Locale.US, "--> Religion: Combat = %.2f, Ranged = %.2f, Armour = %.2f",
                    religionCombat.get(empire.getId()), religionRanged.get(empire.getId()),
                    religionArmour.get(empire.getId())));
        }
        // This listing shows the fleets before any fighting. The same listing is written again
        // after the summary, so the two can be compared to see losses.
        LogWriter.outputCombat(battleId, "<br>***** Attacking Fleets: " + attackerNames + " *****<br>");
        for (Empire empire : attackingEmpires) {
            LogWriter.outputCombat(battleId, String.format("Fleets of the %s (%d):", empire.getName(), empire.getId()));
            for (Fleet fleet : EmpireMethods.locationFleets(sector, level, empire)) {
                LogWriter.outputCombat(battleId, FleetMethods.yourFleet(fleet));
            }
        }
        LogWriter.outputCombat(battleId, "***** Defending Fleets: " + defenderNames + " *****<br>");
        for (Empire empire : defendingEmpires) {
            LogWriter.outputCombat(battleId, String.format("Fleets of the %s (%d):", empire.getName(), empire.getId()));
            for (Fleet fleet : EmpireMethods.locationFleets(sector, level, empire)) {
                LogWriter.outputCombat(battleId, FleetMethods.yourFleet(fleet));
            }
        }

        // Builds each attacking empire's pre-combat text. The text holds the headline, the force
        // counts for both sides, and fleet compositions, and it must be captured before combat
        // changes the squadrons.
        for (Empire empire : attackingEmpires) {
            String report = String.format(
                    "Naval battle at sector %s between %s (attacking side) and %s (defending side).", sector,
                    attackerNames, defenderNames) + "\n\n";
            // Singular or plural is picked by comparing each count with 1. For example, 1 fleet, 3
            // squadrons and 1 ship reads "1 fleet with 3 squadrons. The force number 1 ship." A
            // count of 0 takes the plural form.
            String forces = "Your glorious fleet field a force consisting of " + attackerFleets;
            forces = attackerFleets == 1 ? forces + " fleet with " + attackerSquadronCount
                    : forces + " fleets with " + attackerSquadronCount;
            forces = attackerSquadronCount == 1 ? forces + " squadron. The force number " + attackerShips
                    : forces + " squadrons. The force number " + attackerShips;
            forces = attackerShips == 1 ? forces + " ship." : forces + " ships.";
            forces = forces + " The " + defenderNames + " enemy force consists of " + defenderFleets;
            forces = defenderFleets == 1 ? forces + " fleet with " + defenderSquadronCount
                    : forces + " fleets with " + defenderSquadronCount;
            forces = defenderSquadronCount == 1 ? forces + " squadron. They bring " + defenderShips
                    : forces + " squadrons. They bring " + defenderShips;
            report = report + (defenderShips == 1 ? forces + " ship to the battlefield."
                    : forces + " ships to the battlefield.") + "\n\n";
            // The side's combined header appears only when the side has more than one empire.
            // Per-empire "Fleets of" headings are always written.
            if (attackingEmpires.size() > 1) {
                report = report + String.format("%s fleet composition:\n\n", attackerNames);
            }
            for (Empire other : attackingEmpires) {
                report = report + String.format("Fleets of the %s:\n\n", other.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, level, other)) {
                    // Only the reader's own fleets use yourFleet. Allied fleets on the same side
                    // are shown through enemyFleet, like the opponents'.
                    if (empire.getId() == other.getId()) {
                        report = report + FleetMethods.yourFleet(fleet);
                    } else {
                        report = report + FleetMethods.enemyFleet(fleet);
                    }
                }
            }
            report = report + "\n";
            if (defendingEmpires.size() > 1) {
                report = report + String.format("%s fleet composition:\n\n", defenderNames);
            }
            // Every opposing fleet is rendered through enemyFleet, whoever the reader is.
            for (Empire other : defendingEmpires) {
                report = report + String.format("Fleets of the %s:\n\n", other.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, level, other)) {
                    report = report + FleetMethods.enemyFleet(fleet);
                }
            }
            preCombatReports.put(empire.getId(), report);
        }
        // The defender version swaps the sides in the headline and the force counts. It gives
        // yourFleet to the reader's own fleets among the defenders and enemyFleet to all the rest.
        for (Empire empire : defendingEmpires) {
            String report = String.format(
                    "Naval battle at sector %s between %s (defending side) and %s (attacking side).", sector,
                    defenderNames, attackerNames) + "\n\n";
            String forces = "Your glorious fleet field a force consisting of " + defenderFleets;
            forces = defenderFleets == 1 ? forces + " fleet with " + defenderSquadronCount
                    : forces + " fleets with " + defenderSquadronCount;
            forces = defenderSquadronCount == 1 ? forces + " squadron. The force number " + defenderShips
                    : forces + " squadrons. The force number " + defenderShips;
            forces = defenderShips == 1 ? forces + " ship." : forces + " ships.";
            forces = forces + " The " + attackerNames + " enemy force consists of " + attackerFleets;
            forces = attackerFleets == 1 ? forces + " fleet with " + attackerSquadronCount
                    : forces + " fleets with " + attackerSquadronCount;
            forces = attackerSquadronCount == 1 ? forces + " squadron. They bring " + attackerShips
                    : forces + " squadrons. They bring " + attackerShips;
            report = report + (attackerShips == 1 ? forces + " ship to the battlefield."
                    : forces + " ships to the battlefield.") + "\n\n";
            if (defendingEmpires.size() > 1) {
                report = report + String.format("%s fleet composition:\n\n", defenderNames);
            }
            for (Empire other : defendingEmpires) {
                report = report + String.format("Fleets of the %s:\n\n", other.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, level, other)) {
                    if (empire.getId() == other.getId()) {
                        report = report + FleetMethods.yourFleet(fleet);
                    } else {
                        report = report + FleetMethods.enemyFleet(fleet);
                    }
                }
            }
            report = report + "\n";
            if (attackingEmpires.size() > 1) {
                report = report + String.format("%s fleet composition:\n\n", attackerNames);
            }
            for (Empire other : attackingEmpires) {
                report = report + String.format("Fleets of the %s:\n\n", other.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, level, other)) {
                    report = report + FleetMethods.enemyFleet(fleet);
                }
            }
            preCombatReports.put(empire.getId(), report);
        }

        LogWriter.outputCombat(battleId, "<h3>Executing combat</h3>");
        // These count squadrons reduced to zero ships, across fireballs and sub rounds. They feed
        // only the summary text.
        int attackerSquadronsLost = 0;
        int defenderSquadronsLost = 0;
        // The round number also selects which of the five seeded per-round strings each
        // addCombatText call appends to.
        for (int round = 1; round <= 5; round++) {
            LogWriter.outputCombat(battleId, String.format("<b>Combat round: %d</b>", round));
            // attackedBy is cleared on every fighting squadron, and defenders also have attacking
            // reset to 0, before setTargets runs. Squadrons with no ships left are included in
            // these resets.
            for (FightingSquadron squadron : attackingSquadrons) {
                squadron.getAttackedBy().clear();
            }
            for (FightingSquadron squadron : defendingSquadrons) {
                squadron.setAttacking(0);
                squadron.getAttackedBy().clear();
            }
            // Targets are assigned once per round, after the resets. getTarget reads the
            // assignments in the fireball phase and in each sub round.
            NavalCombatMethods.setTargets(attackingSquadrons, defendingSquadrons);

            for (FightingSquadron squadron : attackingSquadrons) {
                // Short-circuit order matters. The check runs only for squadrons with ships, and
                // decreaseFormation is called only when the check fails. The text appears only
                // when decreaseFormation returns true, showing the formation name at the
                // squadron's new index in lowercase.
                if (squadron.getSquadron().getShips() > 0 && !NavalCombatMethods.formationCheck(world, squadron)
                        && squadron.decreaseFormation()) {
                    addCombatText(combatReports, squadron.getEmpire(), round,
                            String.format("\n%s (%d) failed its formation check and has %s.",
                            squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                            MilitaryData.formation[squadron.getSquadron().getFormation()].toLowerCase()));
                }
            }
            for (FightingSquadron squadron : defendingSquadrons) {
                if (squadron.getSquadron().getShips() > 0 && !NavalCombatMethods.formationCheck(world, squadron)
                        && squadron.decreaseFormation()) {
                    addCombatText(combatReports, squadron.getEmpire(), round,
                            String.format("\n%s (%d) failed its formation check and has %s.",
                            squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                            MilitaryData.formation[squadron.getSquadron().getFormation()].toLowerCase()));
                }
            }

            // Mages choose their spell at the start of the battle
            if (round == 1) {
                // The spell is chosen once, in round one, and only for squadrons with an active
                // leader whose type is exactly "Mage". Rounds 2 to 5 reuse whatever getMageSpell
                // returns.
                for (FightingSquadron squadron : attackingSquadrons) {
                    if (squadron.getActiveLeader()
                            && squadron.getSquadron().getLeader().getData().type.equals("Mage")) {
                        NavalCombatMethods.selectMageSpell(squadron);
                    }
                }
                for (FightingSquadron squadron : defendingSquadrons) {
                    if (squadron.getActiveLeader()
                            && squadron.getSquadron().getLeader().getData().type.equals("Mage")) {
                        NavalCombatMethods.selectMageSpell(squadron);
                    }
                }
            }

            // Attacking mages with Fireball cast once per round before any sub-round strikes. A
            // caster must still have ships, and a target is hit only if it still has ships.
            for (FightingSquadron squadron : attackingSquadrons) {
                if (squadron.getActiveLeader() && squadron.getMageSpell().equals("Fireball")
                        && squadron.getSquadron().getShips() > 0) {
                    FightingSquadron target = NavalCombatMethods.getTarget(squadron, defendingSquadrons);
                    if (target != null && target.getSquadron().getShips() > 0) {
                        // Casualties depend on the caster leader's Fireball skill and on the
                        // target. decreaseStructure's return is used as the count of ships
                        // destroyed, while totalHits is reported as total damage.
                        NavalCasualty casualty = NavalCombatMethods.fireballCasualties(squadron.getSquadron()
                                .getLeader().getSkills().get("Fireball"), target);
                        int totalHits = casualty.getTotalHits();
                        int destroyed = target.decreaseStructure(totalHits);
                        // The plural suffix is added only above one. For example, 0 or 1 destroyed
                        // prints "ship", and 2 prints "ships".
                        String plural = destroyed > 1 ? "s" : "";
                        String shieldText;
                        // Three cases are possible. A shield with zero total hits means the
                        // fireball was fully deflected, a shield with some hits means it was
                        // partly deflected, and no shield adds no text.
                        if (casualty.getShield() && casualty.getTotalHits() == 0) {
                            shieldText = " Strong shields deflect the full force of the fireball.";
                        } else if (casualty.getShield()) {
                            shieldText = String.format(" Strong shields deflect parts of the fireball.");
                        } else {
                            shieldText = "";
                        }
                        LogWriter.outputCombat(battleId,
                                String.format(Locale.US,
                                "--> (Empire: %d, Squadron: %d) Mage %s (%d) shot a fireball at %s (%d). %d ships is destroyed (total damage %d) and %d remain.%s",
                                squadron.getEmpire().getId(), squadron.getSquadron().getId(),
                                squadron.getSquadron().getLeader().getName(),
                                squadron.getSquadron().getLeader().getId(), target.getSquadron().getData().type,
                                target.getSquadron().getId(), destroyed, totalHits,
                                target.getSquadron().getShips(), shieldText));
                        // Every attacking empire receives the same first-person line, and every
                        // defending empire receives the "enemy mage" version. Neither shows
                        // squadron ids.
                        for (Empire empire : attackingEmpires) {
                            addCombatText(combatReports, empire, round,
                                    String.format("\n--> Mage %s shoot a fireball at a %s and destroys %d ship%s.%s",
                                    squadron.getSquadron().getLeader().getName(), target.getSquadron().getData().type,
                                    destroyed, plural, shieldText));
                        }
                        for (Empire empire : defendingEmpires) {
                            addCombatText(combatReports, empire, round,
                                    String.format("\n--> The enemy mage %s shoots a fireball at %s which destroys %d ship%s.%s",
                                    squadron.getSquadron().getLeader().getName(), target.getSquadron().getData().type,
                                    destroyed, plural, shieldText));
                        }
                        // The target is treated as eliminated once it has zero or fewer ships.
                        // That target is a defending squadron, so the defender loss counter goes
                        // up.
                        if (target.getSquadron().getShips() <= 0) {
                            defenderSquadronsLost++;
                            String embarkedText;
                            if (target.getSquadron().hasEmbarkedCompanies()) {
                                int lost = 0;
                                // Every embarked company is set to strength 0 whether or not it is
                                // a marine. The summed strength before zeroing is what the text
                                // reports as lost.
                                for (Company company : target.getSquadron().getEmbarkedCompanies()) {
                                    lost += company.getStrength();
                                    company.setStrength(0);
                                }
                                embarkedText = String.format(" %d embarked on the %s lost their life.", lost,
                                        target.getSquadron().getData().type);
                            } else {
                                embarkedText = "";
                            }
                            String leaderText;
                            if (target.getSquadron().hasLeader()) {
                                leaderText = String.format(" %s %s fought valiantly to the bitter end...",
                                        target.getSquadron().getLeader().getData().type,
                                        target.getSquadron().getLeader().getName());
                                // The dead leader is cleared from the squadron, so later hasLeader
                                // checks are false.
                                target.getSquadron().setLeader(null);
                            } else {
                                leaderText = "";
                            }
                            LogWriter.outputCombat(battleId, "Squadron has been eliminated!" + embarkedText + leaderText);
                            for (Empire empire : attackingEmpires) {
                                addCombatText(combatReports, empire, round,
                                        "\nSquadron has been eliminated!" + embarkedText + leaderText);
                            }
                            for (Empire empire : defendingEmpires) {
                                addCombatText(combatReports, empire, round,
                                        "\nSquadron has been eliminated!" + embarkedText + leaderText);
                            }
                        }
                    }
                }
            }
            // Defending fireballs run after all attacking ones. A defending mage whose squadron
            // was just sunk by an attacking fireball fails the ships check and does not cast this
            // round.
            for (FightingSquadron squadron : defendingSquadrons) {
                if (squadron.getActiveLeader() && squadron.getMageSpell().equals("Fireball")
                        && squadron.getSquadron().getShips() > 0) {
                    FightingSquadron target = NavalCombatMethods.getTarget(squadron, attackingSquadrons);
                    if (target != null && target.getSquadron().getShips() > 0) {
                        NavalCasualty casualty = NavalCombatMethods.fireballCasualties(squadron.getSquadron()
                                .getLeader().getSkills().get("Fireball"), target);
                        int totalHits = casualty.getTotalHits();
                        int destroyed = target.decreaseStructure(totalHits);
                        String plural = destroyed > 1 ? "s" : "";
                        String shieldText;
                        if (casualty.getShield() && casualty.getTotalHits() == 0) {
                            shieldText = " Strong shields deflect the full force of the fireball.";
                        } else if (casualty.getShield()) {
                            shieldText = String.format(" Strong shields deflect parts of the fireball.");
                        } else {
                            shieldText = "";
                        }
                        LogWriter.outputCombat(battleId,
                                String.format(Locale.US,
                                "--> (Empire: %d, Squadron: %d) Mage %s (%d) shot a fireball at %s (%d). %d ships is destroyed (total damage %d) and %d remain.%s",
                                squadron.getEmpire().getId(), squadron.getSquadron().getId(),
                                squadron.getSquadron().getLeader().getName(),
                                squadron.getSquadron().getLeader().getId(), target.getSquadron().getData().type,
                                target.getSquadron().getId(), destroyed, totalHits,
                                target.getSquadron().getShips(), shieldText));
                        for (Empire empire : defendingEmpires) {
                            addCombatText(combatReports, empire, round,
                                    String.format("\n--> Mage %s shoot a fireball at a %s and destroys %d ship%s.%s",
                                    squadron.getSquadron().getLeader().getName(), target.getSquadron().getData().type,
                                    destroyed, plural, shieldText));
                        }
                        for (Empire empire : attackingEmpires) {
                            addCombatText(combatReports, empire, round,
                                    String.format("\n--> The enemy mage %s shoots a fireball at %s which destroys %d ship%s.%s",
                                    squadron.getSquadron().getLeader().getName(), target.getSquadron().getData().type,
                                    destroyed, plural, shieldText));
                        }
                        if (target.getSquadron().getShips() <= 0) {
                            // Here the eliminated target is an attacking squadron, so the attacker
                            // counter is increased. The companies and leader are handled exactly
                            // as in the attackers' fireball branch.
                            attackerSquadronsLost++;
                            String embarkedText;
                            if (target.getSquadron().hasEmbarkedCompanies()) {
                                int lost = 0;
                                for (Company company : target.getSquadron().getEmbarkedCompanies()) {
                                    lost += company.getStrength();
                                    company.setStrength(0);
                                }
                                embarkedText = String.format(" %d embarked on the %s lost their life.", lost,
                                        target.getSquadron().getData().type);
                            } else {
                                embarkedText = "";
                            }
                            String leaderText;
                            if (target.getSquadron().hasLeader()) {
                                leaderText = String.format(" %s %s fought valiantly to the bitter end...",
                                        target.getSquadron().getLeader().getData().type,
                                        target.getSquadron().getLeader().getName());
                                target.getSquadron().setLeader(null);
                            } else {
                                leaderText = "";
                            }
                            LogWriter.outputCombat(battleId, "Squadron has been eliminated!" + embarkedText + leaderText);
                            for (Empire empire : defendingEmpires) {
                                addCombatText(combatReports, empire, round,
                                        "\nSquadron has been eliminated!" + embarkedText + leaderText);
                            }
                            for (Empire empire : attackingEmpires) {
                                addCombatText(combatReports, empire, round,
                                        "\nSquadron has been eliminated!" + embarkedText + leaderText);
                            }
                        }
                    }
                }
            }

            // Each round runs subRounds sub rounds. Within a sub round, every attacking squadron
            // acts in list order before any defender, so a defender sunk earlier in the sub round
            // does not strike back in it.
            for (int subRound = 1; subRound <= subRounds; subRound++) {
                LogWriter.outputCombat(battleId, String.format("Sub round: %d", subRound));
                LogWriter.outputCombat(battleId, "<br>***** Attacker strikes in naval combat *****");
                for (FightingSquadron squadron : attackingSquadrons) {
                    // Transports strike only in the first sub round, others once per ship
                    boolean canStrike = squadron.getSquadron().getShips() > 0
                            && squadron.getSquadron().getData().combatValue > 0
                            && squadron.getSquadron().getData().rangedValue > 0
                            && (subRound <= squadron.getSquadron().getShips()
                            && !SquadronMethods.hasAbility(squadron.getSquadron(), "Transport")
                            || SquadronMethods.hasAbility(squadron.getSquadron(), "Transport") && subRound == 1);
                    // A squadron strikes only when it has ships and has combatValue and
                    // rangedValue both above zero. A non-transport also needs subRound to be at
                    // most its current ship count, and a transport strikes only in sub round 1.
                    // For example, a 3-ship warship acts in sub rounds 1 to 3 but not 4, and this
                    // uses the ship count after earlier losses.
                    if (!canStrike) {
                        continue;
                    }
                    // The target comes from this round's setTargets assignment. A null target, or
                    // one already sunk earlier in the round, makes the squadron skip this sub
                    // round.
                    FightingSquadron target = NavalCombatMethods.getTarget(squadron, defendingSquadrons);
                    if (target == null || target.getSquadron().getShips() <= 0) {
                        continue;
                    }
                    // decideAttackType chooses between boarding and other fire. Only the exact
                    // string "Boarding" enters the boarding branch.
                    String attackType = NavalCombatMethods.decideAttackType(squadron, target);
                    if (attackType.equals("Boarding")) {
                        String duelReport;
                        String duelLog;
                        // A duel takes place only when both squadrons have an active leader. Here
                        // duel's boolean only chooses which line is written, with true read as the
                        // acting leader winning. The text goes both to the log and, as a prefix,
                        // to the reports.
                        if (squadron.getActiveLeader() && target.getActiveLeader()) {
                            if (NavalCombatMethods.duel(squadron, target)) {
                                duelReport = String.format("--> %s %s challenged %s %s to a duel and struck him down!\n",
                                        squadron.getSquadron().getLeader().getData().type,
                                        squadron.getSquadron().getLeader().getName(),
                                        target.getSquadron().getLeader().getData().type,
                                        target.getSquadron().getLeader().getName());
                                duelLog = String.format("--> (Duel report) %s %s challenged %s %s to a duel and struck him down!\n",
                                        squadron.getSquadron().getLeader().getData().type,
                                        squadron.getSquadron().getLeader().getName(),
                                        target.getSquadron().getLeader().getData().type,
                                        target.getSquadron().getLeader().getName());
                            } else {
                                duelReport = String.format("--> %s %s challenged %s %s to a duel but lost and got struck down!\n",
                                        squadron.getSquadron().getLeader().getData().type,
                                        squadron.getSquadron().getLeader().getName(),
                                        target.getSquadron().getLeader().getData().type,
                                        target.getSquadron().getLeader().getName());
                                duelLog = String.format("--> (Duel report) %s %s challenged %s %s to a duel but lost and got struck down!\n",
                                        squadron.getSquadron().getLeader().getData().type,
                                        squadron.getSquadron().getLeader().getName(),
                                        target.getSquadron().getLeader().getData().type,
                                        target.getSquadron().getLeader().getName());
                            }
                        } else {
                            duelLog = "";
                            duelReport = "";
                        }
                        String berserkReport;
                        String berserkLog;
                        double attackerBerserk;
                        // A Berserk mage adds a bonus looked up in CombatData.berserkBonus by the
                        // leader's Berserk skill. The target's Berserk is checked separately, and
                        // both values, 0.0 when absent, go into boardingCombat.
                        if (squadron.getMageSpell().equals("Berserk")) {
                            attackerBerserk = CombatData.berserkBonus[squadron.getSquadron().getLeader().getSkills()
                                    .get("Berserk")];
                            berserkLog = String.format(" Spell Berserk increases attacking combat value with %.2f",
                                    attackerBerserk);
                            berserkReport = String.format(" Spell Berserk increases attacking combat value with %.1f",
                                    attackerBerserk);
                        } else {
                            berserkLog = "";
                            berserkReport = "";
                            attackerBerserk = 0.0;
                        }
                        double defenderBerserk;
                        if (target.getMageSpell().equals("Berserk")) {
                            defenderBerserk = CombatData.berserkBonus[target.getSquadron().getLeader().getSkills()
                                    .get("Berserk")];
                            berserkLog = berserkLog
                                    + String.format(" Spell Berserk increases defending combat value with %.2f",
                                    defenderBerserk);
                            berserkReport = berserkReport
                                    + String.format(" Spell Berserk increases defending combat value with %.1f",
                                    defenderBerserk);
                        } else {
                            defenderBerserk = 0.0;
                        }
                        // Arguments come in pairs, the acting squadron first and the target
                        // second, for berserk, religion offensive bonus, melee enchantment and
                        // area multiplier. Swapping a pair would apply one empire's modifiers to
                        // the other.
                        BoardingResult result = NavalCombatMethods.boardingCombat(squadron, target, attackerBerserk,
                                defenderBerserk, religionCombat.get(squadron.getEmpire().getId()),
                                religionCombat.get(target.getEmpire().getId()),
                                meleeEnchantments.get(squadron.getEmpire().getId()),
                                meleeEnchantments.get(target.getEmpire().getId()),
                                areaMultipliers.get(squadron.getEmpire().getId()),
                                areaMultipliers.get(target.getEmpire().getId()));
                        // On success, the target loses exactly one ship. Marine losses are taken
                        // from the target's embarked marine companies.
                        if (result.getResult()) {
                            target.decreaseShip();
                            String marineText;
                            if (result.getDefMarines() > 0) {
                                int marines = result.getDefMarines();
                                // Losses are taken in list order from companies with the Marine
                                // ability only, and other companies are skipped. For example, 7
                                // losses against Marine 5, Cavalry 4 and Marine 10 leaves 0, 4 and
                                // 8. Any amount left after all marine companies is not applied
                                // anywhere.
                                for (Company company : target.getSquadron().getEmbarkedCompanies()) {
                                    if (marines > 0 && CompanyMethods.hasAbility(company, "Marine")) {
                                        if (company.getStrength() >= marines) {
                                            company.setStrength(company.getStrength() - marines);
                                            marines = 0;
                                        } else {
                                            marines -= company.getStrength();
                                            company.setStrength(0);
                                        }
                                    }
                                }
                                if (result.getDefMarines() > 1) {
                                    marineText = String.format(" %d marines lost their lives.", result.getDefMarines());
                                } else {
                                    marineText = String.format(" %d marine lost his life.", result.getDefMarines());
                                }
                            } else {
                                marineText = "";
                            }
                            String xpText;
                            // Winning a boarding gives the acting squadron a chance at one XP. The
                            // chance comes from increaseXPChance with 5 and is compared against
                            // Math.random in [0, 1), so a chance of 1.0 or more always succeeds.
                            if (NavalCombatMethods.increaseXPChance(squadron, 5) >= Math.random()) {
                                squadron.addXP(1);
                                xpText = "\nThe squadron gained one experience point.";
                            } else {
                                xpText = "";
                            }
                            // remainPlural uses the target's ship count after the loss. For
                            // example, 1 remaining prints "1 ship remain".
                            String remainPlural = target.getSquadron().getShips() > 1 ? "s" : "";
                            LogWriter.outputCombat(battleId,
                                    String.format(Locale.US,
                                    "%s--> (Empire: %d, chance: %.2f%%) %s (%d) boarded a ship in %s (%d) and destroyed it.%s %d ship%s remain.%s%s",
                                    duelLog, squadron.getEmpire().getId(), result.getChance(),
                                    squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                                    target.getSquadron().getData().type, target.getSquadron().getId(), marineText,
                                    target.getSquadron().getShips(), remainPlural, berserkLog, xpText));
                            // Report visibility rule: the empire owning the acting squadron sees
                            // its squadron id and the XP text, and other allies see only types.
                            // Below, the target's owner sees its own squadron id, and other
                            // defenders see only types.
                            for (Empire empire : attackingEmpires) {
                                if (squadron.getEmpire().getId() == empire.getId()) {
                                    addCombatText(combatReports, empire, round,
                                            String.format("\n%s--> %s (%d) boards a %s and destroy 1 ship.%s%s%s",
                                            duelReport, squadron.getSquadron().getData().type,
                                            squadron.getSquadron().getId(), target.getSquadron().getData().type,
                                            marineText, berserkReport, xpText));
                                    continue;
                                }
                                addCombatText(combatReports, empire, round,
                                        String.format("\n%s--> %s boards a %s and destroy 1 ship.%s%s", duelReport,
                                        squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                        marineText, berserkReport));
                            }
                            for (Empire empire : defendingEmpires) {
                                if (target.getEmpire().getId() == empire.getId()) {
                                    addCombatText(combatReports, empire, round,
                                            String.format("\n%s--> A %s boards %s (%d) and destroy 1 ship.%s%s",
                                            duelReport, squadron.getSquadron().getData().type,
                                            target.getSquadron().getData().type, target.getSquadron().getId(),
                                            marineText, berserkReport));
                                    continue;
                                }
                                addCombatText(combatReports, empire, round,
                                        String.format("\n%s--> A %s boards %s and destroy 1 ship.%s%s", duelReport,
                                        squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                        marineText, berserkReport));
                            }
                        } else {
                            // A failed boarding costs the acting squadron one ship, and its marine
                            // losses come from its own embarked companies. The XP roll then goes
                            // to the target instead.
                            squadron.decreaseShip();
                            String marineText;
                            if (result.getAttMarines() > 0) {
                                int marines = result.getAttMarines();
                                // The same allocation as on success, written with continue. Once a
                                // company absorbs the remainder, marines becomes 0 and every later
                                // company fails the marines > 0 test.
                                for (Company company : squadron.getSquadron().getEmbarkedCompanies()) {
                                    if (marines > 0 && CompanyMethods.hasAbility(company, "Marine")) {
                                        if (company.getStrength() >= marines) {
                                            company.setStrength(company.getStrength() - marines);
                                            marines = 0;
                                            continue;
                                        }
                                        marines -= company.getStrength();
                                        company.setStrength(0);
                                    }
                                }
                                if (result.getAttMarines() > 1) {
                                    marineText = String.format(" %d marines lost their lives.", result.getAttMarines());
                                } else {
                                    marineText = String.format(" %d marine lost his life.", result.getAttMarines());
                                }
                            } else {
                                marineText = "";
                            }
                            String xpText;
                            if (NavalCombatMethods.increaseXPChance(target, 5) >= Math.random()) {
                                target.addXP(1);
                                xpText = "\nThe squadron gained one experience point.";
                            } else {
                                xpText = "";
                            }
                            // On failure the remaining count shown is the acting squadron's,
                            // because that squadron is the one that lost a ship.
                            String remainPlural = squadron.getSquadron().getShips() > 1 ? "s" : "";
                            LogWriter.outputCombat(battleId,
                                    String.format(Locale.US,
                                    "%s--> (Empire: %d, chance: %.2f%%) %s (%d) boarded a ship in %s (%d) but fails and is destroyed.%s %d ship%s remain.%s%s",
                                    duelLog, squadron.getEmpire().getId(), result.getChance(),
                                    squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                                    target.getSquadron().getData().type, target.getSquadron().getId(), marineText,
                                    squadron.getSquadron().getShips(), remainPlural, berserkLog, xpText));
                            // The acting side sees its own squadron id without an XP line. On the
                            // defending side, the target's owner sees the XP text gained by its
                            // squadron.
                            for (Empire empire : attackingEmpires) {
                                if (squadron.getEmpire().getId() == empire.getId()) {
                                    addCombatText(combatReports, empire, round,
                                            String.format("\n%s--> %s (%d) boards a %s but fails and lose 1 ship.%s%s",
                                            duelReport, squadron.getSquadron().getData().type,
                                            squadron.getSquadron().getId(), target.getSquadron().getData().type,
                                            marineText, berserkReport));
                                    continue;
                                }
                                addCombatText(combatReports, empire, round,
                                        String.format("\n%s--> %s boards a %s but fails and lose 1 ship.%s%s",
                                        duelReport, squadron.getSquadron().getData().type,
                                        target.getSquadron().getData().type, marineText, berserkReport));
                            }
                            for (Empire empire : defendingEmpires) {
                                if (target.getEmpire().getId() == empire.getId()) {
                                    addCombatText(combatReports, empire, round,
                                            String.format("\n%s--> A %s boards %s (%d) but fails and lose 1 ship.%s%s%s",
                                            duelReport, squadron.getSquadron().getData().type,
                                            target.getSquadron().getData().type, target.getSquadron().getId(),
                                            marineText, berserkReport, xpText));
                                    continue;
                                }
                                addCombatText(combatReports, empire, round,
                                        String.format("\n%s--> A %s boards %s but fails and lose 1 ship.%s%s",
                                        duelReport, squadron.getSquadron().getData().type,
                                        target.getSquadron().getData().type, marineText, berserkReport));
                            }
                        }
                    } else if (squadron.getSquadron().getData().rangedValue > 0) {
                        // This is the heavy-fire path. Fog is read from the target's mage, since
                        // the defender's spell lowers the acting squadron's hit chance.
                        String fogLog;
                        String fogReport;
                        double fog;
                        if (target.getMageSpell().equals("Fog")) {
                            // The fog penalty is CombatData.fogBonus at the target leader's Fog
                            // skill, multiplied by 5.0, and it is passed into the hit-chance
                            // calculation. The log shows it with two decimals and the report with
                            // one.
                            fog = CombatData.fogBonus[target.getSquadron().getLeader().getSkills().get("Fog")] * 5.0;
                            fogLog = String.format(" Spell Fog decreases hit chance with %.2f%%", fog);
                            fogReport = String.format(" A heavy fog around the %s decreases hit chance with %.1f%%",
                                    target.getSquadron().getData().type, fog);
                        } else {
                            fog = 0.0;
                            fogReport = "";
                            fogLog = "";
                        }
                        // Hit chance uses only the acting empire's ranged religion bonus, ranged
                        // enchantment and area multiplier, together with the fog value. It is
                        // logged as a percentage with two decimals.
                        double hitChance = NavalCombatMethods.calcHeavyFireHitChance(squadron, target, fog,
                                religionRanged.get(squadron.getEmpire().getId()),
                                rangedEnchantments.get(squadron.getEmpire().getId()),
                                areaMultipliers.get(squadron.getEmpire().getId()));
                        NavalCasualty casualty = NavalCombatMethods.heavyFireCasualties(squadron, target, hitChance);
                        // Net damage is total hits plus hero hits minus shield saves, clamped at
                        // zero. For example, 2 hits, 1 hero hit and 5 saves gives -2, so saves
                        // become 3 and damage 0, and the text then claims only the damage that
                        // could have landed.
                        int damage = casualty.getTotalHits() + casualty.getHeroHits() - casualty.getShieldSaves();
                        if (damage < 0) {
                            casualty.setShieldSaves(casualty.getTotalHits() + casualty.getHeroHits());
                            damage = 0;
                        }
                        // The net damage is applied as structure, and the return value is what the
                        // log and reports show as ships destroyed. So several hits may destroy
                        // fewer ships, or none.
                        int destroyed = target.decreaseStructure(damage);
                        String plural = destroyed > 1 ? "s" : "";
                        String xpText;
                        // An XP roll happens only if some damage landed, with the damage amount
                        // passed to increaseXPChance. A fully shielded volley can never earn XP.
                        if (damage > 0 && NavalCombatMethods.increaseXPChance(squadron, damage) >= Math.random()) {
                            squadron.addXP(1);
                            xpText = "\nThe squadron gained one experience point.";
                        } else {
                            xpText = "";
                        }
                        String heroReport;
                        String heroLog;
                        // Hero hits, added by the acting squadron's leader, get their own sentence
                        // in both log and report. The report also names the leader.
                        if (casualty.getHeroHits() > 0) {
                            heroLog = String.format(" %s increases hits with %d.",
                                    squadron.getSquadron().getLeader().getData().type, casualty.getHeroHits());
                            heroReport = String.format(" %s %s uses his skill in ranged weapons and increase damage with %d.",
                                    squadron.getSquadron().getLeader().getData().type,
                                    squadron.getSquadron().getLeader().getName(), casualty.getHeroHits());
                        } else {
                            heroLog = "";
                            heroReport = "";
                        }
                        String shieldText;
                        // The shield line is written only when saves are positive after the clamp
                        // above.
                        if (casualty.getShieldSaves() > 0) {
                            shieldText = String.format(" Shield spell protected against %d damage points.",
                                    casualty.getShieldSaves());
                        } else {
                            shieldText = "";
                        }
                        String remainPlural = target.getSquadron().getShips() > 1 ? "s" : "";
                        LogWriter.outputCombat(battleId,
                                String.format(Locale.US,
                                "--> (Empire: %d, hitChance: %.2f%%) %s (%d) attacked %s (%d). %d destroyed ship%s (total hits %d, shield spell saved %d) and %d ship%s remain.%s%s%s%s",
                                squadron.getEmpire().getId(), hitChance, squadron.getSquadron().getData().type,
                                squadron.getSquadron().getId(), target.getSquadron().getData().type,
                                target.getSquadron().getId(), destroyed, plural, casualty.getTotalHits(),
                                casualty.getShieldSaves(), target.getSquadron().getShips(), remainPlural, heroLog,
                                fogLog, shieldText, xpText));
                        // The visibility rule matches boarding: the owner of the firing squadron
                        // gets ids and the XP line, and allies see only types. The target's owner
                        // sees its own squadron id, and other defenders see only types.
                        for (Empire empire : attackingEmpires) {
                            if (squadron.getEmpire().getId() == empire.getId()) {
                                addCombatText(combatReports, empire, round,
                                        String.format("\n--> %s (%d) attacks a %s and destroy %d ship%s.%s%s%s%s",
                                        squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                                        target.getSquadron().getData().type, destroyed, plural, heroReport,
                                        fogReport, shieldText, xpText));
                                continue;
                            }
                            addCombatText(combatReports, empire, round,
                                    String.format("\n--> %s attacks a %s and destroy %d ship%s.%s%s%s",
                                    squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                    destroyed, plural, heroReport, fogReport, shieldText));
                        }
                        for (Empire empire : defendingEmpires) {
                            if (target.getEmpire().getId() == empire.getId()) {
                                addCombatText(combatReports, empire, round,
                                        String.format("\n--> A %s attacks %s (%d) and destroy %d ship%s. %s%s%s",
                                        squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                        target.getSquadron().getId(), destroyed, plural, heroReport, fogReport,
                                        shieldText));
                                continue;
                            }
                            addCombatText(combatReports, empire, round,
                                    String.format("\n--> A %s attacks %s and destroy %d ship%s.%s%s%s",
                                    squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                    destroyed, plural, heroReport, fogReport, shieldText));
                        }
                    }
                    // The target is checked before the actor, so when the target is sunk, the
                    // actor's loss in that same strike goes unreported here. Only one eliminated
                    // squadron is counted per strike: the target, or else an actor sunk by a
                    // failed boarding.
                    if (target.getSquadron().getShips() <= 0) {
                        defenderSquadronsLost++;
                        String embarkedText;
                        if (target.getSquadron().hasEmbarkedCompanies()) {
                            int lost = 0;
                            for (Company company : target.getSquadron().getEmbarkedCompanies()) {
                                lost += company.getStrength();
                                company.setStrength(0);
                            }
                            embarkedText = String.format(" %d embarked on the %s lost their life.", lost,
                                    target.getSquadron().getData().type);
                        } else {
                            embarkedText = "";
                        }
                        String leaderText;
                        if (target.getSquadron().hasLeader()) {
                            leaderText = String.format(" %s %s fought valiantly to the bitter end...",
                                    target.getSquadron().getLeader().getData().type,
                                    target.getSquadron().getLeader().getName());
                            target.getSquadron().setLeader(null);
                        } else {
                            leaderText = "";
                        }
                        // A victorious squadron without leader may get a new one
                        String newLeaderText;
                        // The leader roll needs the victorious acting squadron to have no leader.
                        // Math.random under or equal to 0.1 gives about a one-in-ten chance. The
                        // generated leader is not marked active, so it takes no part in this
                        // battle's leader-gated actions.
                        if (!squadron.getSquadron().hasLeader() && 0.1 >= Math.random()) {
                            squadron.getSquadron().setLeader(
                                    NavalCombatMethods.generateLeader(world, data, squadron.getEmpire()));
                            newLeaderText = String.format(" A %s of exceptional quality steps forward in the %s squadron!",
                                    squadron.getSquadron().getLeader().getData().type.toLowerCase(),
                                    squadron.getSquadron().getData().type);
                        } else {
                            newLeaderText = "";
                        }
                        LogWriter.outputCombat(battleId,
                                "Squadron has been eliminated!" + embarkedText + leaderText + newLeaderText);
                        for (Empire empire : attackingEmpires) {
                            addCombatText(combatReports, empire, round,
                                    "\nSquadron has been eliminated!" + embarkedText + leaderText + newLeaderText);
                        }
                        for (Empire empire : defendingEmpires) {
                            addCombatText(combatReports, empire, round,
                                    "\nSquadron has been eliminated!" + embarkedText + leaderText + newLeaderText);
                        }
                    } else if (squadron.getSquadron().getShips() <= 0) {
                        // This branch runs only when the target survived but the acting squadron
                        // itself dropped to zero ships, which can happen through a failed
                        // boarding. The attacking side loses the squadron, and its companies and
                        // leader are cleared.
                        attackerSquadronsLost++;
                        String embarkedText;
                        if (squadron.getSquadron().hasEmbarkedCompanies()) {
                            int lost = 0;
                            for (Company company : squadron.getSquadron().getEmbarkedCompanies()) {
                                lost += company.getStrength();
                                company.setStrength(0);
                            }
                            embarkedText = String.format(" %d embarked on the %s lost their life.", lost,
                                    squadron.getSquadron().getData().type);
                        } else {
                            embarkedText = "";
                        }
                        String leaderText;
                        if (squadron.getSquadron().hasLeader()) {
                            leaderText = String.format(" %s %s fought valiantly to the bitter end...",
                                    squadron.getSquadron().getLeader().getData().type,
                                    squadron.getSquadron().getLeader().getName());
                            squadron.getSquadron().setLeader(null);
                        } else {
                            leaderText = "";
                        }
                        String newLeaderText;
                        // Here the surviving target is the victor, so the defending squadron may
                        // gain a new leader, generated for the target's empire.
                        if (!target.getSquadron().hasLeader() && 0.1 >= Math.random()) {
                            target.getSquadron().setLeader(
                                    NavalCombatMethods.generateLeader(world, data, target.getEmpire()));
                            newLeaderText = String.format(" A %s of exceptional quality steps forward in the %s squadron!",
                                    target.getSquadron().getLeader().getData().type.toLowerCase(),
                                    target.getSquadron().getData().type);
                        } else {
                            newLeaderText = "";
                        }
                        LogWriter.outputCombat(battleId,
                                "Squadron has been eliminated!" + embarkedText + leaderText + newLeaderText);
                        for (Empire empire : attackingEmpires) {
                            addCombatText(combatReports, empire, round,
                                    "\nSquadron has been eliminated!" + embarkedText + leaderText + newLeaderText);
                        }
                        for (Empire empire : defendingEmpires) {
                            addCombatText(combatReports, empire, round,
                                    "\nSquadron has been eliminated!" + embarkedText + leaderText + newLeaderText);
                        }
                    }
                }

                // Defenders strike second in every sub round, against the attacker state left
                // after the attacking pass. Their loop mirrors the attackers', with the side lists
                // and the loss counters swapped.
                LogWriter.outputCombat(battleId, "<br>***** Defender strikes in naval combat *****");
                for (FightingSquadron squadron : defendingSquadrons) {
                    // The same strike rule as for attackers. Ship count, a positive combat and
                    // ranged value, and the transport-only-in-sub-round-1 limit are all evaluated
                    // against the defender's current ship count.
                    boolean canStrike = squadron.getSquadron().getShips() > 0
                            && squadron.getSquadron().getData().combatValue > 0
                            && squadron.getSquadron().getData().rangedValue > 0
                            && (subRound <= squadron.getSquadron().getShips()
                            && !SquadronMethods.hasAbility(squadron.getSquadron(), "Transport")
                            || SquadronMethods.hasAbility(squadron.getSquadron(), "Transport") && subRound == 1);
                    if (!canStrike) {
                        continue;
                    }
                    // Defenders choose from attackingSquadrons using this round's assignments.
                    // Attackers sunk earlier in the sub round are skipped through the ship-count
                    // test.
                    FightingSquadron target = NavalCombatMethods.getTarget(squadron, attackingSquadrons);
                    if (target == null || target.getSquadron().getShips() <= 0) {
                        continue;
                    }
                    String attackType = NavalCombatMethods.decideAttackType(squadron, target);
                    if (attackType.equals("Boarding")) {
                        String duelReport;
                        String duelLog;
                        // Duel text is produced only when both leaders are active. Here the acting
                        // leader belongs to a defending squadron, and the challenged one to an
                        // attacker.
                        if (squadron.getActiveLeader() && target.getActiveLeader()) {
                            if (NavalCombatMethods.duel(squadron, target)) {
                                duelReport = String.format("--> %s %s challenged %s %s to a duel and struck him down!\n",
                                        squadron.getSquadron().getLeader().getData().type,
                                        squadron.getSquadron().getLeader().getName(),
                                        target.getSquadron().getLeader().getData().type,
                                        target.getSquadron().getLeader().getName());
                                duelLog = String.format("--> (Duel report) %s %s challenged %s %s to a duel and struck him down!\n",
                                        squadron.getSquadron().getLeader().getData().type,
                                        squadron.getSquadron().getLeader().getName(),
                                        target.getSquadron().getLeader().getData().type,
                                        target.getSquadron().getLeader().getName());
                            } else {
                                duelReport = String.format("--> %s %s challenged %s %s to a duel but lost and got struck down!\n",
                                        squadron.getSquadron().getLeader().getData().type,
                                        squadron.getSquadron().getLeader().getName(),
                                        target.getSquadron().getLeader().getData().type,
                                        target.getSquadron().getLeader().getName());
                                duelLog = String.format("--> (Duel report) %s %s challenged %s %s to a duel but lost and got struck down!\n",
                                        squadron.getSquadron().getLeader().getData().type,
                                        squadron.getSquadron().getLeader().getName(),
                                        target.getSquadron().getLeader().getData().type,
                                        target.getSquadron().getLeader().getName());
                            }
                        } else {
                            duelLog = "";
                            duelReport = "";
                        }
                        String berserkReport;
                        String berserkLog;
                        double attackerBerserk;
                        // Here "attacking" in the berserk text means the acting defender squadron,
                        // and "defending" means its attacking-side target. The values go into
                        // boardingCombat in that order.
                        if (squadron.getMageSpell().equals("Berserk")) {
                            attackerBerserk = CombatData.berserkBonus[squadron.getSquadron().getLeader().getSkills()
                                    .get("Berserk")];
                            berserkLog = String.format(" Spell Berserk increases attacking combat value with %.2f",
                                    attackerBerserk);
                            berserkReport = String.format(" Spell Berserk increases attacking combat value with %.1f",
                                    attackerBerserk);
                        } else {
                            berserkLog = "";
                            berserkReport = "";
                            attackerBerserk = 0.0;
                        }
                        double defenderBerserk;
                        if (target.getMageSpell().equals("Berserk")) {
                            defenderBerserk = CombatData.berserkBonus[target.getSquadron().getLeader().getSkills()
                                    .get("Berserk")];
                            berserkLog = berserkLog
                                    + String.format(" Spell Berserk increases defending combat value with %.2f",
                                    defenderBerserk);
                            berserkReport = berserkReport
                                    + String.format(" Spell Berserk increases defending combat value with %.1f",
                                    defenderBerserk);
                        } else {
                            defenderBerserk = 0.0;
                        }
                        // The acting defender's empire supplies the first value of each modifier
                        // pair, and the target attacker's empire supplies the second.
                        BoardingResult result = NavalCombatMethods.boardingCombat(squadron, target, attackerBerserk,
                                defenderBerserk, religionCombat.get(squadron.getEmpire().getId()),
                                religionCombat.get(target.getEmpire().getId()),
                                meleeEnchantments.get(squadron.getEmpire().getId()),
                                meleeEnchantments.get(target.getEmpire().getId()),
                                areaMultipliers.get(squadron.getEmpire().getId()),
                                areaMultipliers.get(target.getEmpire().getId()));
                        // A successful defender boarding removes one ship from the attacking
                        // target and takes marine losses from that target's embarked companies.
                        if (result.getResult()) {
                            target.decreaseShip();
                            String marineText;
                            if (result.getDefMarines() > 0) {
                                int marines = result.getDefMarines();
                                for (Company company : target.getSquadron().getEmbarkedCompanies()) {
                                    if (marines > 0 && CompanyMethods.hasAbility(company, "Marine")) {
                                        if (company.getStrength() >= marines) {
                                            company.setStrength(company.getStrength() - marines);
                                            marines = 0;
                                        } else {
                                            marines -= company.getStrength();
                                            company.setStrength(0);
                                        }
                                    }
                                }
                                if (result.getDefMarines() > 1) {
                                    marineText = String.format(" %d marines lost their lives.", result.getDefMarines());
                                } else {
                                    marineText = String.format(" %d marine lost his life.", result.getDefMarines());
                                }
                            } else {
                                marineText = "";
                            }
                            String xpText;
                            if (NavalCombatMethods.increaseXPChance(squadron, 5) >= Math.random()) {
                                squadron.addXP(1);
                                xpText = "\nThe squadron gained one experience point.";
                            } else {
                                xpText = "";
                            }
                            String remainPlural = target.getSquadron().getShips() > 1 ? "s" : "";
                            LogWriter.outputCombat(battleId,
                                    String.format(Locale.US,
                                    "%s--> (Empire: %d, chance: %.2f%%) %s (%d) boarded a ship in %s (%d) and destroyed it.%s %d ship%s remain.%s%s",
                                    duelLog, squadron.getEmpire().getId(), result.getChance(),
                                    squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                                    target.getSquadron().getData().type, target.getSquadron().getId(), marineText,
                                    target.getSquadron().getShips(), remainPlural, berserkLog, xpText));
                            // In this mirrored visibility, defending empires see the acting
                            // squadron's line, with ids only for its owner. Attacking empires see
                            // the target line, with the id only for the target's owner.
                            for (Empire empire : defendingEmpires) {
                                if (squadron.getEmpire().getId() == empire.getId()) {
                                    addCombatText(combatReports, empire, round,
                                            String.format("\n%s--> %s (%d) boards a %s and destroy 1 ship.%s%s%s",
                                            duelReport, squadron.getSquadron().getData().type,
                                            squadron.getSquadron().getId(), target.getSquadron().getData().type,
                                            marineText, berserkReport, xpText));
                                    continue;
                                }
                                addCombatText(combatReports, empire, round,
                                        String.format("\n%s--> %s boards a %s and destroy 1 ship.%s%s", duelReport,
                                        squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                        marineText, berserkReport));
                            }
                            for (Empire empire : attackingEmpires) {
                                if (target.getEmpire().getId() == empire.getId()) {
                                    addCombatText(combatReports, empire, round,
                                            String.format("\n%s--> A %s boards %s (%d) and destroy 1 ship.%s%s",
                                            duelReport, squadron.getSquadron().getData().type,
                                            target.getSquadron().getData().type, target.getSquadron().getId(),
                                            marineText, berserkReport));
                                    continue;
                                }
                                addCombatText(combatReports, empire, round,
                                        String.format("\n%s--> A %s boards %s and destroy 1 ship.%s%s", duelReport,
                                        squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                        marineText, berserkReport));
                            }
                        } else {
                            // A failed defender boarding costs the defending squadron a ship and
                            // its own marines. The attacking target rolls for XP.
                            squadron.decreaseShip();
                            String marineText;
                            if (result.getAttMarines() > 0) {
                                int marines = result.getAttMarines();
                                for (Company company : squadron.getSquadron().getEmbarkedCompanies()) {
                                    if (marines > 0 && CompanyMethods.hasAbility(company, "Marine")) {
                                        if (company.getStrength() >= marines) {
                                            company.setStrength(company.getStrength() - marines);
                                            marines = 0;
                                            continue;
                                        }
                                        marines -= company.getStrength();
                                        company.setStrength(0);
                                    }
                                }
                                if (result.getAttMarines() > 1) {
                                    marineText = String.format(" %d marines lost their lives.", result.getAttMarines());
                                } else {
                                    marineText = String.format(" %d marine lost his life.", result.getAttMarines());
                                }
                            } else {
                                marineText = "";
                            }
                            String xpText;
                            if (NavalCombatMethods.increaseXPChance(target, 5) >= Math.random()) {
                                target.addXP(1);
                                xpText = "\nThe squadron gained one experience point.";
                            } else {
                                xpText = "";
                            }
                            String remainPlural = squadron.getSquadron().getShips() > 1 ? "s" : "";
                            LogWriter.outputCombat(battleId,
                                    String.format(Locale.US,
                                    "%s--> (Empire: %d, chance: %.2f%%) %s (%d) boarded a ship in %s (%d) but fails and is destroyed.%s %d ship%s remain.%s%s",
                                    duelLog, squadron.getEmpire().getId(), result.getChance(),
                                    squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                                    target.getSquadron().getData().type, target.getSquadron().getId(), marineText,
                                    squadron.getSquadron().getShips(), remainPlural, berserkLog, xpText));
                            for (Empire empire : defendingEmpires) {
                                if (squadron.getEmpire().getId() == empire.getId()) {
                                    addCombatText(combatReports, empire, round,
                                            String.format("\n%s--> %s (%d) boards a %s but fails and lose 1 ship.%s%s",
                                            duelReport, squadron.getSquadron().getData().type,
                                            squadron.getSquadron().getId(), target.getSquadron().getData().type,
                                            marineText, berserkReport));
                                    continue;
                                }
                                addCombatText(combatReports, empire, round,
                                        String.format("\n%s--> %s boards a %s but fails and lose 1 ship.%s%s",
                                        duelReport, squadron.getSquadron().getData().type,
                                        target.getSquadron().getData().type, marineText, berserkReport));
                            }
                            // The target's owner on the attacking side receives the XP line. Other
                            // attacking empires get the plain version.
                            for (Empire empire : attackingEmpires) {
                                if (target.getEmpire().getId() == empire.getId()) {
                                    addCombatText(combatReports, empire, round,
                                            String.format("\n%s--> A %s boards %s (%d) but fails and lose 1 ship.%s%s%s",
                                            duelReport, squadron.getSquadron().getData().type,
                                            target.getSquadron().getData().type, target.getSquadron().getId(),
                                            marineText, berserkReport, xpText));
                                    continue;
                                }
                                addCombatText(combatReports, empire, round,
                                        String.format("\n%s--> A %s boards %s but fails and lose 1 ship.%s%s",
                                        duelReport, squadron.getSquadron().getData().type,
                                        target.getSquadron().getData().type, marineText, berserkReport));
                            }
                        }
                    } else if (squadron.getSquadron().getData().rangedValue > 0) {
                        // The fog comes from the attacking-side target's mage. It lowers the
                        // defending squadron's hit chance in the same way as in the attacker pass.
                        String fogLog;
                        String fogReport;
                        double fog;
                        if (target.getMageSpell().equals("Fog")) {
                            fog = CombatData.fogBonus[target.getSquadron().getLeader().getSkills().get("Fog")] * 5.0;
                            fogLog = String.format(" Spell Fog decreases hit chance with %.2f%%", fog);
                            fogReport = String.format(" A heavy fog around the %s decreases hit chance with %.1f%%",
                                    target.getSquadron().getData().type, fog);
                        } else {
                            fogReport = "";
                            fogLog = "";
                            fog = 0.0;
                        }
                        // Hit chance is built from the defending actor's own ranged religion
                        // bonus, enchantment and area multiplier.
                        double hitChance = NavalCombatMethods.calcHeavyFireHitChance(squadron, target, fog,
                                religionRanged.get(squadron.getEmpire().getId()),
                                rangedEnchantments.get(squadron.getEmpire().getId()),
                                areaMultipliers.get(squadron.getEmpire().getId()));
                        NavalCasualty casualty = NavalCombatMethods.heavyFireCasualties(squadron, target, hitChance);
                        // The same clamp as in the attacker pass. For example, 4 hits, 0 hero hits
                        // and 1 save gives 3 damage. If saves exceed hits, damage becomes 0 and
                        // saves are reset to the hit total.
                        int damage = casualty.getTotalHits() + casualty.getHeroHits() - casualty.getShieldSaves();
                        if (damage < 0) {
                            casualty.setShieldSaves(casualty.getTotalHits() + casualty.getHeroHits());
                            damage = 0;
                        }
                        int destroyed = target.decreaseStructure(damage);
                        String plural = destroyed > 1 ? "s" : "";
                        String xpText;
                        if (damage > 0 && NavalCombatMethods.increaseXPChance(squadron, damage) >= Math.random()) {
                            squadron.addXP(1);
                            xpText = "\nThe squadron gained one experience point.";
                        } else {
                            xpText = "";
                        }
                        String heroReport;
                        String heroLog;
                        if (casualty.getHeroHits() > 0) {
                            heroLog = String.format(" %s increases hits with %d.",
                                    squadron.getSquadron().getLeader().getData().type, casualty.getHeroHits());
                            heroReport = String.format(" %s %s uses his skill in ranged weapons and increase damage with %d.",
                                    squadron.getSquadron().getLeader().getData().type,
                                    squadron.getSquadron().getLeader().getName(), casualty.getHeroHits());
                        } else {
                            heroLog = "";
                            heroReport = "";
                        }
                        String shieldText;
                        if (casualty.getShieldSaves() > 0) {
                            shieldText = String.format(" Shield spell protected against %d damage points.",
                                    casualty.getShieldSaves());
                        } else {
                            shieldText = "";
                        }
                        String remainPlural = target.getSquadron().getShips() > 1 ? "s" : "";
                        LogWriter.outputCombat(battleId,
                                String.format(Locale.US,
                                "--> (Empire: %d, hitChance: %.2f%%) %s (%d) attacked %s (%d). %d destroyed ship%s (total hits %d, shield spell saved %d) and %d ship%s remain.%s%s%s%s",
                                squadron.getEmpire().getId(), hitChance, squadron.getSquadron().getData().type,
                                squadron.getSquadron().getId(), target.getSquadron().getData().type,
                                target.getSquadron().getId(), destroyed, plural, casualty.getTotalHits(),
                                casualty.getShieldSaves(), target.getSquadron().getShips(), remainPlural, heroLog,
                                fogLog, shieldText, xpText));
                        // Defending empires get the actor's line, with the squadron id only for
                        // its owner. Attacking empires get the target's line, with the id only for
                        // the target's owner.
                        for (Empire empire : defendingEmpires) {
                            if (squadron.getEmpire().getId() == empire.getId()) {
                                addCombatText(combatReports, empire, round,
                                        String.format("\n--> %s (%d) attacks a %s and destroy %d ship%s.%s%s%s%s",
                                        squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                                        target.getSquadron().getData().type, destroyed, plural, heroReport,
                                        fogReport, shieldText, xpText));
                                continue;
                            }
                            addCombatText(combatReports, empire, round,
                                    String.format("\n--> %s attacks a %s and destroy %d ship%s.%s%s%s",
                                    squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                    destroyed, plural, heroReport, fogReport, shieldText));
                        }
                        for (Empire empire : attackingEmpires) {
                            if (target.getEmpire().getId() == empire.getId()) {
                                addCombatText(combatReports, empire, round,
                                        String.format("\n--> A %s attacks %s (%d) and destroy %d ship%s. %s%s%s",
                                        squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                        target.getSquadron().getId(), destroyed, plural, heroReport, fogReport,
                                        shieldText));
                                continue;
                            }
                            addCombatText(combatReports, empire, round,
                                    String.format("\n--> A %s attacks %s and destroy %d ship%s.%s%s%s",
                                    squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                    destroyed, plural, heroReport, fogReport, shieldText));
                        }
                    }
                    // When the attacking target is sunk, the attacker counter goes up. The
                    // defending actor may gain a new leader if it has none.
                    if (target.getSquadron().getShips() <= 0) {
                        attackerSquadronsLost++;
                        String embarkedText;
                        if (target.getSquadron().hasEmbarkedCompanies()) {
                            int lost = 0;
                            for (Company company : target.getSquadron().getEmbarkedCompanies()) {
                                lost += company.getStrength();
                                company.setStrength(0);
                            }
                            embarkedText = String.format(" %d embarked on the %s lost their life.", lost,
                                    target.getSquadron().getData().type);
                        } else {
                            embarkedText = "";
                        }
                        String leaderText;
                        if (target.getSquadron().hasLeader()) {
                            leaderText = String.format(" %s %s fought valiantly to the bitter end...",
                                    target.getSquadron().getLeader().getData().type,
                                    target.getSquadron().getLeader().getName());
                            target.getSquadron().setLeader(null);
                        } else {
                            leaderText = "";
                        }
                        String newLeaderText;
                        if (!squadron.getSquadron().hasLeader() && 0.1 >= Math.random()) {
                            squadron.getSquadron().setLeader(
                                    NavalCombatMethods.generateLeader(world, data, squadron.getEmpire()));
                            newLeaderText = String.format(" A %s of exceptional quality steps forward in the %s squadron!",
                                    squadron.getSquadron().getLeader().getData().type.toLowerCase(),
                                    squadron.getSquadron().getData().type);
                        } else {
                            newLeaderText = "";
                        }
                        LogWriter.outputCombat(battleId,
                                "Squadron has been eliminated!" + embarkedText + leaderText + newLeaderText);
                        for (Empire empire : defendingEmpires) {
                            addCombatText(combatReports, empire, round,
                                    "\nSquadron has been eliminated!" + embarkedText + leaderText + newLeaderText);
                        }
                        for (Empire empire : attackingEmpires) {
                            addCombatText(combatReports, empire, round,
                                    "\nSquadron has been eliminated!" + embarkedText + leaderText + newLeaderText);
                        }
                    } else if (squadron.getSquadron().getShips() <= 0) {
                        // This branch runs only if the target survived and the defending actor
                        // fell to zero, for example from a failed boarding. The defender counter
                        // goes up, and the surviving attacker may gain a leader.
                        defenderSquadronsLost++;
                        String embarkedText;
                        if (squadron.getSquadron().hasEmbarkedCompanies()) {
                            int lost = 0;
                            for (Company company : squadron.getSquadron().getEmbarkedCompanies()) {
                                lost += company.getStrength();
                                company.setStrength(0);
                            }
                            embarkedText = String.format(" %d embarked on the %s lost their life.", lost,
                                    squadron.getSquadron().getData().type);
                        } else {
                            embarkedText = "";
                        }
                        String leaderText;
                        if (squadron.getSquadron().hasLeader()) {
                            leaderText = String.format(" %s %s fought valiantly to the bitter end...",
                                    squadron.getSquadron().getLeader().getData().type,
                                    squadron.getSquadron().getLeader().getName());
                            squadron.getSquadron().setLeader(null);
                        } else {
                            leaderText = "";
                        }
                        String newLeaderText;
                        if (!target.getSquadron().hasLeader() && 0.1 >= Math.random()) {
                            target.getSquadron().setLeader(
                                    NavalCombatMethods.generateLeader(world, data, target.getEmpire()));
                            newLeaderText = String.format(" A %s of exceptional quality steps forward in the %s squadron!",
                                    target.getSquadron().getLeader().getData().type.toLowerCase(),
                                    target.getSquadron().getData().type);
                        } else {
                            newLeaderText = "";
                        }
                        LogWriter.outputCombat(battleId,
                                "Squadron has been eliminated!" + embarkedText + leaderText + newLeaderText);
                        for (Empire empire : defendingEmpires) {
                            addCombatText(combatReports, empire, round,
                                    "\nSquadron has been eliminated!" + embarkedText + leaderText + newLeaderText);
                        }
                        for (Empire empire : attackingEmpires) {
                            addCombatText(combatReports, empire, round,
                                    "\nSquadron has been eliminated!" + embarkedText + leaderText + newLeaderText);
                        }
                    }
                }
            }
        }

        // Ships lost equals the ship count from setup minus the remaining total. For example, an
        // attacking side that starts with 12 ships and ends with 7 lost 5. This measures losses
        // from all causes in this battle.
        int attackerShipsLost = attackerShips - NavalCombatMethods.totalShips(attackingSquadrons);
        int defenderShipsLost = defenderShips - NavalCombatMethods.totalShips(defendingSquadrons);
        // Surviving squadrons and their leaders gain experience
        for (FightingSquadron squadron : attackingSquadrons) {
            // Only squadrons with ships left get one XP. Their leader also gets one XP only if the
            // squadron's leader flag is still active.
            if (squadron.getSquadron().getShips() > 0) {
                squadron.addXP(1);
                if (squadron.getActiveLeader()) {
                    squadron.addLeaderXP(1);
                }
            }
        }
        // Surviving defending squadrons get the same end-of-battle XP as attackers, counted after
        // all five rounds.
        for (FightingSquadron squadron : defendingSquadrons) {
            if (squadron.getSquadron().getShips() > 0) {
                squadron.addXP(1);
                if (squadron.getActiveLeader()) {
                    squadron.addLeaderXP(1);
                }
            }
        }

        String summary;
        boolean victory;
        // Victory depends only on the defenders having zero ships left. If both sides are wiped
        // out, victory is still true, and the "won the day" text is used.
        if (NavalCombatMethods.totalShips(defendingSquadrons) == 0) {
            summary = String.format("%s has won the day and cleared the waters of all ships from %s!\n\n",
                    attackerNames, defenderNames);
            victory = true;
        } else {
            summary = String.format("%s has repulsed the attack from %s and forced them to retreat!\n\n",
                    defenderNames, attackerNames);
            victory = false;
        }
        // The summary lists attacker losses, then defender losses, then a sentence with ships and
        // squadrons lost per side. The squadron counts come from the elimination counters.
        summary = summary + String.format("Attacker lost %d ships.\n", attackerShipsLost);
        summary = summary + String.format("Defender lost %d ships.\n\n", defenderShipsLost);
        summary = summary
                + String.format("%s lost %d ships and %d squadrons while %s lost %d ships and %d squadrons.",
                attackerNames, attackerShipsLost, attackerSquadronsLost, defenderNames, defenderShipsLost,
                defenderSquadronsLost);
        LogWriter.outputCombat(battleId, String.format("<h3>Combat summary</h3>"));
        LogWriter.outputCombat(battleId, summary);
        // Every participant on both sides receives the same summary string. It also becomes the
        // observers' summary.
        for (Empire empire : attackingEmpires) {
            summaryReports.put(empire.getId(), summary);
        }
        for (Empire empire : defendingEmpires) {
            summaryReports.put(empire.getId(), summary);
        }

        // The fleets are listed again after combat, so the log shows the state left by the
        // fighting next to the pre-combat listing.
        LogWriter.outputCombat(battleId, "<br><b>Attacking Fleets: " + attackerNames + "</b>");
        for (Empire empire : attackingEmpires) {
            LogWriter.outputCombat(battleId, String.format("Fleets of the %s (%d):", empire.getName(), empire.getId()));
            for (Fleet fleet : EmpireMethods.locationFleets(sector, level, empire)) {
                LogWriter.outputCombat(battleId, FleetMethods.yourFleet(fleet));
            }
        }
        LogWriter.outputCombat(battleId, "<br><b>Defending Fleets: " + defenderNames + "</b>");
        for (Empire empire : defendingEmpires) {
            LogWriter.outputCombat(battleId, String.format("Fleets of the %s (%d):", empire.getName(), empire.getId()));
            for (Fleet fleet : EmpireMethods.locationFleets(sector, level, empire)) {
                LogWriter.outputCombat(battleId, FleetMethods.yourFleet(fleet));
            }
        }

        // Attacking empires' post-combat text follows the pre-combat composition rules: yourFleet
        // only for the reader's own fleets and enemyFleet for all others. No retreat line is added
        // here.
        for (Empire empire : attackingEmpires) {
            String report;
            if (attackingEmpires.size() > 1) {
                report = String.format("%s fleet composition:\n\n", attackerNames);
            } else {
                report = "";
            }
            for (Empire other : attackingEmpires) {
                report = report + String.format("Fleets of the %s:\n\n", other.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, level, other)) {
                    if (empire.getId() == other.getId()) {
                        report = report + FleetMethods.yourFleet(fleet);
                    } else {
                        report = report + FleetMethods.enemyFleet(fleet);
                    }
                }
            }
            report = report + "\n";
            if (defendingEmpires.size() > 1) {
                report = report + String.format("%s fleet composition:\n\n", defenderNames);
            }
            for (Empire other : defendingEmpires) {
                report = report + String.format("Fleets of the %s:\n\n", other.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, level, other)) {
                    report = report + FleetMethods.enemyFleet(fleet);
                }
            }
            postCombatReports.put(empire.getId(), report);
        }
        // Defending empires' post-combat text uses the same composition layout. It may also end
        // with a retreat line for the attacking fleets.
        for (Empire empire : defendingEmpires) {
            String report = "";
            if (defendingEmpires.size() > 1) {
                report = String.format("%s fleet composition:\n\n", defenderNames);
            }
            for (Empire other : defendingEmpires) {
                report = report + String.format("Fleets of the %s:\n\n", other.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, level, other)) {
                    report = empire.getId() == other.getId() ? report + FleetMethods.yourFleet(fleet)
                            : report + FleetMethods.enemyFleet(fleet);
                }
            }
            report = report + "\n";
            if (attackingEmpires.size() > 1) {
                report = report + String.format("%s fleet composition:\n\n", attackerNames);
            }
            for (Empire other : attackingEmpires) {
                report = report + String.format("Fleets of the %s:\n\n", other.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, level, other)) {
                    report = report + FleetMethods.enemyFleet(fleet);
                }
            }
            String retreatText;
            // Both sides still have ships, so the attackers withdraw
            if (NavalCombatMethods.totalShips(defendingSquadrons) > 0
                    && NavalCombatMethods.totalShips(attackingSquadrons) > 0) {
                // The retreat line appears only when both sides still have ships. The directions
                // are mapped clockwise from 1 = north to 8 = north-west, so 3 gives "east". Any
                // other value leaves the direction empty, and the sentence ends "towards the !".
                String direction = retreatDirection == 1 ? "north" : "";
                if (retreatDirection == 2) {
                    direction = "north-east";
                }
                if (retreatDirection == 3) {
                    direction = "east";
                }
                if (retreatDirection == 4) {
                    direction = "south-east";
                }
                if (retreatDirection == 5) {
                    direction = "south";
                }
                if (retreatDirection == 6) {
                    direction = "south-west";
                }
                if (retreatDirection == 7) {
                    direction = "west";
                }
                if (retreatDirection == 8) {
                    direction = "north-west";
                }
                retreatText = "\n\nThe attacking fleets flees towards the " + direction + "!";
            } else {
                retreatText = "";
            }
            postCombatReports.put(empire.getId(), report + retreatText);
        }

        // Elimination is judged on the remaining ship totals after combat. Both flags can be true
        // at once.
        boolean attackerEliminated = NavalCombatMethods.totalShips(attackingSquadrons) == 0;
        boolean defenderEliminated = NavalCombatMethods.totalShips(defendingSquadrons) == 0;
        // Each attacking empire gets two objects. One is a short ReportNavalCombat with sides,
        // ids, outcome and summary. The other is a FullNavalCombatReport that also carries the
        // pre-combat, per-round, summary and post-combat texts.
        for (Empire empire : attackingEmpires) {
            ReportNavalCombat combat = processReports.get(empire.getId());
            combat.setAttSide(attackerNames);
            combat.setDefSide(defenderNames);
            combat.setAttSideIds(attackerIds);
            combat.setDefSideIds(defenderIds);
            combat.setAttEliminated(attackerEliminated);
            combat.setDefEliminated(defenderEliminated);
            combat.setVictory(victory);
            combat.setSummary(summaryReports.get(empire.getId()));
            EmpireMethods.addProcessReport(empire, combat);
            FullNavalCombatReport report = fullReports.get(empire.getId());
            report.setAttSide(attackerNames);
            report.setDefSide(defenderNames);
            report.setAttSideIds(attackerIds);
            report.setDefSideIds(defenderIds);
            report.setAttEliminated(attackerEliminated);
            report.setDefEliminated(defenderEliminated);
            report.setPreCombatReport(preCombatReports.get(empire.getId()));
            // The empire's per-round map itself is stored in the report, keyed 1 to 5, rather than
            // a joined string.
            report.setCombatReport(combatReports.get(empire.getId()));
            report.setSummaryCombatReport(summaryReports.get(empire.getId()));
            report.setPostCombatReport(postCombatReports.get(empire.getId()));
            report.setVictory(victory);
            EmpireMethods.addReportNavalCombat(empire, report);
        }
        // Defending empires receive the same pair of reports, built from their own map entries.
        // The side names, ids and victory flag are the same for everyone.
        for (Empire empire : defendingEmpires) {
            ReportNavalCombat combat = processReports.get(empire.getId());
            combat.setAttSide(attackerNames);
            combat.setDefSide(defenderNames);
            combat.setAttSideIds(attackerIds);
            combat.setDefSideIds(defenderIds);
            combat.setAttEliminated(attackerEliminated);
            combat.setDefEliminated(defenderEliminated);
            combat.setVictory(victory);
            combat.setSummary(summaryReports.get(empire.getId()));
            EmpireMethods.addProcessReport(empire, combat);
            FullNavalCombatReport report = fullReports.get(empire.getId());
            report.setAttSide(attackerNames);
            report.setDefSide(defenderNames);
            report.setAttSideIds(attackerIds);
            report.setDefSideIds(defenderIds);
            report.setAttEliminated(attackerEliminated);
            report.setDefEliminated(defenderEliminated);
            report.setPreCombatReport(preCombatReports.get(empire.getId()));
            report.setCombatReport(combatReports.get(empire.getId()));
            report.setSummaryCombatReport(summaryReports.get(empire.getId()));
            report.setPostCombatReport(postCombatReports.get(empire.getId()));
            report.setVictory(victory);
            EmpireMethods.addReportNavalCombat(empire, report);
        }

        // Empires that saw the battle without taking part get a short report
        List<Empire> observers = GroundCombatMethods.empiresWithinSight(world, world.getMaps().get(level),
                empires, sector, level);
        // One observer report object, with battle id -1, is shared by every observer. It carries
        // the same side data and summary as the participants' short reports but no full texts.
        ReportNavalCombat combat = new ReportNavalCombat("ReportNavalCombat", -1, sector, level);
        combat.setAttSide(attackerNames);
        combat.setDefSide(defenderNames);
        combat.setAttSideIds(attackerIds);
        combat.setDefSideIds(defenderIds);
        combat.setAttEliminated(attackerEliminated);
        combat.setDefEliminated(defenderEliminated);
        combat.setVictory(victory);
        combat.setSummary(summary);
        // Empires within sight that are on either side are excluded, so participants do not also
        // receive the observer report.
        for (Empire empire : observers) {
            if (!attackingEmpires.contains(empire) && !defendingEmpires.contains(empire)) {
                EmpireMethods.addProcessReport(empire, combat);
            }
        }

        for (Empire empire : attackingEmpires) {
            // Once combat and the reports are done, any attacking empire with no military presence
            // left at this sector and level is removed from the location.
            if (!EmpireMethods.hasMilitaryPresence(empire, sector, level)) {
                MapMethods.removeEmpire(location, empire.getId());
            }
        }
        // Defending empires with nothing left here are removed from the location in the same way.
        // This runs after the observer reports, so removal does not affect who was told.
        for (Empire empire : defendingEmpires) {
            if (!EmpireMethods.hasMilitaryPresence(empire, sector, level)) {
                MapMethods.removeEmpire(location, empire.getId());
            }
        }
        // Returns the same flag stored in every report: true only when the defenders ended with
        // zero ships.
        return victory;
    }

    /**
     * Appends text to one empire's text for one round. The empire must have been seeded by combat,
     * or the get returns null and put fails. The round must be 1 to 5, or the stored value begins
     * with the text "null".
     */
    private static void addCombatText(Map<Integer, Map<Integer, String>> combatReports, Empire empire, int round,
            String text) {
        Map<Integer, String> rounds = combatReports.get(empire.getId());
        rounds.put(round, rounds.get(round) + text);
    }
}
