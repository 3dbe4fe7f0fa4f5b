/*
 * Runs one land battle in a sector and turns the result into logs, reports and changes to armies,
 * leaders and empire memory. Armies present for each side become lists of FightingCompany objects.
 * Side-wide modifiers are then computed once per empire, and rounds of fireball, close-combat and
 * ranged attacks follow. Per-empire state lives in maps keyed by empire id: every phase reads them
 * and the report phase writes them out. The order matters: modifiers come before the rounds,
 * eliminations and XP before the performance reports, and reports before empires with no military
 * left are removed. It returns whether the attacking side won.
 */
package com.norlevio.prince.empires.process.combat;

import com.norlevio.prince.empires.process.MovementProcess;
import com.norlevio.prince.empires.process.io.LogWriter;
import com.norlevio.prince.empires.process.report.FullCombatReport;
import com.norlevio.prince.empires.process.report.ReportCombat;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.WorldMethods;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.empire.Leader;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryMethods;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyMethods;
import com.norlevio.prince.empires.world.military.MilitaryData;
import com.norlevio.prince.empires.world.settlement.Building;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Holds only the static combat entry point and keeps no fields. Everything one battle needs lives
 * in locals of combat, so separate calls share only the world objects they are given.
 */
public class GroundCombat {

    /**
     * Fights the battle in sector on map mapIndex and returns true only when the attacking side
     * wins. attEmpires and defEmpires are candidate lists: empires without an army there are
     * dropped, and if either side ends up empty the call returns false before touching anything.
     * process picks cave rules when it equals MovementProcess.processCave off map 2. amphibious
     * goes into every hit chance call. battleId names the combat log and is stored in each
     * participant's reports, while spectators get reports with id -1.
     */
    public static boolean combat(World world, Data data, int battleId, Sector sector, int mapIndex, Location location, List<Empire> attEmpires, List<Empire> defEmpires, int process, boolean amphibious) {
        // The world's empire list and the map area are read only at the end, to find empires
        // within sight of the battle that are not taking part.
        List<Empire> empires = world.getEmpires();
        Map<Sector, Location> area = world.getMaps().get(mapIndex);

        // create initial variables
        List<Empire> attackers = new ArrayList<>();
        List<Empire> defenders = new ArrayList<>();
        List<FightingCompany> attArmy = new ArrayList<>();
        List<FightingCompany> defArmy = new ArrayList<>();
        Random random = new Random();
        // The per-empire maps are keyed by empire id. Each participant gets its own pre-battle
        // report, full report, round-by-round log and summary, so the same event can be worded
        // from that empire's point of view.
        Map<Integer, ReportCombat> preCombatReport = new HashMap<>();
        Map<Integer, FullCombatReport> postCombatReport = new HashMap<>();
        List<Integer> attSideIds = new ArrayList<>();
        List<Integer> defSideIds = new ArrayList<>();
        // combatLog maps empire id to a map of combat round number to the text gathered for that
        // round. The full report receives the inner map of each empire as its combat report.
        Map<Integer, Map<Integer, String>> combatLog = new HashMap<>();
        Map<Integer, String> preCombatText = new HashMap<>();
        Map<Integer, String> summaries = new HashMap<>();
        Map<Integer, String> postCombatTexts = new HashMap<>();
        // These modifier maps are filled once for every participating empire before the rounds
        // start. During the fight they are looked up by the acting or target company's empire id.
        // Every fighting company comes from an empire in attackers or defenders, so each lookup
        // finds a value to unbox.
        Map<Integer, Double> meleeTech = new HashMap<>();
        Map<Integer, Double> rangedTech = new HashMap<>();
        Map<Integer, Double> areaBonus = new HashMap<>();
        Map<Integer, Double> religionCombat = new HashMap<>();
        Map<Integer, Double> religionRanged = new HashMap<>();
        Map<Integer, Double> religionArmour = new HashMap<>();

        // The start totals feed the pre-battle texts, the loss figures in the summary, the report
        // start strengths and each empire's memory. Cave rules overwrite the company and strength
        // totals but leave the army counts as they were.
        int attStartStrength = 0;
        int attStartCompanies = 0;
        int attStartArmies = 0;
        int defStartStrength = 0;
        int defStartCompanies = 0;
        int defStartArmies = 0;
        // maxAttacks is the largest attacks value of any mustered company on either side. It sets
        // how many sub rounds each combat round runs, and each company's own attacks value limits
        // which of those sub rounds it acts in.
        int maxAttacks = 0;

        // add all attackers - avoid duplicates
        for (Empire empire : attEmpires) {
            // Only empires with an army in this sector and map take part. The contains check keeps
            // an empire listed twice in the input from being added twice, so it gets one report
            // set and one share of each side loop.
            if (EmpireMethods.hasArmyPresence(empire, sector, mapIndex)) {
                if (!attackers.contains(empire)) {
                    attackers.add(empire);
                }
            }
        }
        // add all defenders - avoid duplicates
        for (Empire empire : defEmpires) {
            if (EmpireMethods.hasArmyPresence(empire, sector, mapIndex)) {
                if (!defenders.contains(empire)) {
                    defenders.add(empire);
                }
            }
        }

        // This check comes after filtering, so a side whose listed empires all lack an army here
        // ends the call with false. No reports, logs or movement charges are produced in that
        // case.
        if (attackers.size() == 0 || defenders.size() == 0) {
            // no combat can be fought
            return false;
        }

        // Builds the side name by joining empire names with commas: empires A then B give "A, B".
        // The same string heads the logs, texts, summary and the side fields of every report.
        String preNameAtt = "";
        for (Empire empire : attackers) {
            // The report objects, the log map and an empty summary are created for each empire
            // here. Later phases can then call get on these maps by empire id without null checks.
            preCombatReport.put(empire.getId(), new ReportCombat("ReportCombat", battleId, sector, mapIndex));
            postCombatReport.put(empire.getId(), new FullCombatReport(battleId, sector, mapIndex));
            combatLog.put(empire.getId(), new HashMap<>());
            summaries.put(empire.getId(), "");
            if (preNameAtt.equals("")) {
                preNameAtt = empire.getName();
            } else {
                preNameAtt = preNameAtt + ", " + empire.getName();
            }
            attSideIds.add(empire.getId());
        }
        // Mirrors the attacker setup for the defending side. Both sides write into the same
        // per-empire maps, and the side id lists keep the order in which empires were accepted.
        String preNameDef = "";
        for (Empire empire : defenders) {
            preCombatReport.put(empire.getId(), new ReportCombat("ReportCombat", battleId, sector, mapIndex));
            postCombatReport.put(empire.getId(), new FullCombatReport(battleId, sector, mapIndex));
            combatLog.put(empire.getId(), new HashMap<>());
            summaries.put(empire.getId(), "");
            if (preNameDef.equals("")) {
                preNameDef = empire.getName();
            } else {
                preNameDef = preNameDef + ", " + empire.getName();
            }
            defSideIds.add(empire.getId());
        }

        boolean caveAttack = false;
        // Cave rules apply only when the movement process is the cave process and the map index is
        // not 2. With cave rules, one company per side fights and the pre-battle texts say so.
        if (process == MovementProcess.processCave && mapIndex != 2) {
            caveAttack = true;
        }

        // get armies for each attacking empire
        for (Empire attacker : attackers) {
            // locationArmies is queried again by several later phases. Embarked armies are skipped
            // only in these muster loops, so they neither fight nor count toward start totals.
            // They still appear in the army listings and in the commander XP step further down.
            for (Army army : EmpireMethods.locationArmies(sector, mapIndex, attacker)) {
                if (!army.getEmbarked()) {
                    // The movement charge of 10 applies only to an army not yet flagged for
                    // combat. Because the flag is set right after, a later call that finds the
                    // same army already flagged does not charge it again.
                    if (!army.getCombat()) {
                        // increase movement penalty for combat round
                        ArmyMethods.decreaseMovement(army, 10);
                    }
                    army.setCombat(true);
                    attStartArmies++;
                    for (Company company : army.getCompanies()) {
                        // Companies with zero or lower strength are not mustered. They add nothing
                        // to the start totals and do not affect maxAttacks.
                        if (company.getStrength() > 0) {
                            attStartCompanies++;
                            attStartStrength += company.getStrength();
                            // The last argument is random.nextLong() cast to int, which keeps only
                            // its low 32 bits. How FightingCompany uses it is decided in that
                            // class.
                            FightingCompany fightingCompany = new FightingCompany(attacker, army, company, (int) random.nextLong());
                            // A company that already has a leader starts with its leader active.
                            // Duels, spell selection and leader XP later read this active flag
                            // rather than hasLeader.
                            if (company.hasLeader()) {
                                fightingCompany.setActiveLeader(true);
                            }
                            attArmy.add(fightingCompany);
                            // maxAttacks is raised to the company's attacks value. For example,
                            // companies with 1, 3 and 2 attacks leave it at 3, so each round has
                            // three sub rounds.
                            if (company.getData().attacks > maxAttacks) {
                                maxAttacks = company.getData().attacks;
                            }
                        }
                    }
                }
            }
        }

        // get armies for each defending empire
        for (Empire defender : defenders) {
            // Same muster as for attackers, including the one-time movement charge. maxAttacks
            // keeps growing across both sides, so the sub-round count covers the company with the
            // most attacks anywhere in the battle.
            for (Army army : EmpireMethods.locationArmies(sector, mapIndex, defender)) {
                if (!army.getEmbarked()) {
                    if (!army.getCombat()) {
                        // increase movement penalty for combat round
                        ArmyMethods.decreaseMovement(army, 10);
                    }
                    army.setCombat(true);
                    defStartArmies++;
                    for (Company company : army.getCompanies()) {
                        if (company.getStrength() > 0) {
                            defStartCompanies++;
                            defStartStrength += company.getStrength();
                            FightingCompany fightingCompany = new FightingCompany(defender, army, company, (int) random.nextLong());
                            if (company.hasLeader()) {
                                fightingCompany.setActiveLeader(true);
                            }
                            defArmy.add(fightingCompany);
                            if (company.getData().attacks > maxAttacks) {
                                maxAttacks = company.getData().attacks;
                            }
                        }
                    }
                }
            }
        }

        // cave battles - only the strongest company from each side fights
        boolean singleDefender = false;
        // For each side, the company with the highest value of neutral close hit chance times
        // strength times hit points is picked. The hit chance uses zero bonuses and unit
        // multipliers, so only the company's own stats and the location count. The first company
        // in the list is taken without computing, and a tie keeps the earlier one.
        if (caveAttack) {
            FightingCompany bestAttacker = null;
            for (FightingCompany company : attArmy) {
                if (bestAttacker == null) {
                    bestAttacker = company;
                } else {
                    // Worked value: a hit chance of 40 for a company of 100 soldiers with 2 hit
                    // points gives 40 × 100 × 2 = 8000. A company with hit chance 50, 60 soldiers
                    // and 2 hit points scores 6000 and does not replace it.
                    double companyValue = GroundCombatMethods.calcCloseHitChance(world, data, company, location, true, amphibious, 0.0, 0.0, 1.0, 0.0, 1.0, 1.0, 1.0) * company.getCompany().getStrength() * company.getCompany().getData().hitPoints;
                    double bestValue = GroundCombatMethods.calcCloseHitChance(world, data, bestAttacker, location, true, amphibious, 0.0, 0.0, 1.0, 0.0, 1.0, 1.0, 1.0) * bestAttacker.getCompany().getStrength() * bestAttacker.getCompany().getData().hitPoints;
                    if (companyValue > bestValue) {
                        bestAttacker = company;
                    }
                }
            }
            FightingCompany bestDefender = null;
            for (FightingCompany company : defArmy) {
                if (bestDefender == null) {
                    bestDefender = company;
                } else {
                    // Defender candidates are scored with the attacking flag false, so the value
                    // follows the defending form of the close hit chance calculation. Otherwise
                    // the scoring matches the attacker scoring above.
                    double companyValue = GroundCombatMethods.calcCloseHitChance(world, data, company, location, false, amphibious, 0.0, 0.0, 1.0, 0.0, 1.0, 1.0, 1.0) * company.getCompany().getStrength() * company.getCompany().getData().hitPoints;
                    double bestValue = GroundCombatMethods.calcCloseHitChance(world, data, bestDefender, location, false, amphibious, 0.0, 0.0, 1.0, 0.0, 1.0, 1.0, 1.0) * bestDefender.getCompany().getStrength() * bestDefender.getCompany().getData().hitPoints;
                    if (companyValue > bestValue) {
                        bestDefender = company;
                    }
                }
            }
            // The list is cut down only when more than one company was mustered. With a single
            // company the list and start totals stay as they were. The army count is never reset,
            // so the pre-battle text can still report several armies with one unit.
            if (attArmy.size() > 1) {
                attArmy.clear();
                attArmy.add(bestAttacker);
                attStartStrength = bestAttacker.getCompany().getStrength();
                attStartCompanies = 1;
            }
            if (defArmy.size() > 1) {
                defArmy.clear();
                defArmy.add(bestDefender);
                defStartStrength = bestDefender.getCompany().getStrength();
                defStartCompanies = 1;
                // singleDefender is set only when the defenders had more than one company and were
                // cut down to one. The outcome step checks this flag before any morale result.
                singleDefender = true;
            }
        }

        // every empire remembers the enemy companies in the battle
        for (Empire empire : attackers) {
            // The check compares empire ids only, so companies of allied empires on the same side
            // are recorded as well as those of the opposing side. After cave filtering, only the
            // chosen companies are remembered.
            for (FightingCompany company : attArmy) {
                if (empire.getId() != company.getEmpire().getId()) {
                    MemoryMethods.addCompanyData(MemoryMethods.getMemoryEmpire(empire.getMemory().getMemoryEmpires(), company.getEmpire().getId()), company.getCompany().getData());
                }
            }
            for (FightingCompany company : defArmy) {
                if (empire.getId() != company.getEmpire().getId()) {
                    MemoryMethods.addCompanyData(MemoryMethods.getMemoryEmpire(empire.getMemory().getMemoryEmpires(), company.getEmpire().getId()), company.getCompany().getData());
                }
            }
        }
        // Defenders record the same data in the same way. Each empire in the battle ends up with
        // entries for every other empire's fighting companies on both sides.
        for (Empire empire : defenders) {
            for (FightingCompany company : attArmy) {
                if (empire.getId() != company.getEmpire().getId()) {
                    MemoryMethods.addCompanyData(MemoryMethods.getMemoryEmpire(empire.getMemory().getMemoryEmpires(), company.getEmpire().getId()), company.getCompany().getData());
                }
            }
            for (FightingCompany company : defArmy) {
                if (empire.getId() != company.getEmpire().getId()) {
                    MemoryMethods.addCompanyData(MemoryMethods.getMemoryEmpire(empire.getMemory().getMemoryEmpires(), company.getEmpire().getId()), company.getCompany().getData());
                }
            }
        }

        // The terrain's defensive bonus is reported to defenders as a percentage in the log. It
        // adds a sentence to both sides' pre-battle texts only when it is above zero.
        double defensiveTerrainBonus = location.getData().defensiveBonus;
        String terrainText = "";
        if (defensiveTerrainBonus > 0) {
            terrainText = String.format(" The terrain, %s, gives the defender a tactical advantage.", location.getData().type);
        }

        double attackingPenalty;  // season multiplier for the attacker
        double defensivePenalty;  // season multiplier for the defender
        String attSeasonText;
        String defSeasonText;
        // The season multipliers are passed into the hit chance calculations. Attackers get 0.8 in
        // winter, 0.9 in spring and autumn, and 1.05 otherwise. Defenders get 0.9, 0.95 and 1.0.
        // Any season string other than the three named falls into the last branch.
        if (WorldMethods.getSeason(world).equals("Winter")) {
            attackingPenalty = 0.8;
            defensivePenalty = 0.9;
            attSeasonText = " It is winter and your soldiers are at a disadvantage against the defenders.";
            defSeasonText = " It is winter and your soldiers gains a tactical advantage against the attacking force.";
        } else if (WorldMethods.getSeason(world).equals("Spring")) {
            attackingPenalty = 0.9;
            defensivePenalty = 0.95;
            attSeasonText = " It is spring and your soldiers are at a disadvantage against the defenders.";
            defSeasonText = " It is spring and your soldiers gains a small tactical advantage against the attacking force.";
        } else if (WorldMethods.getSeason(world).equals("Autumn")) {
            attackingPenalty = 0.9;
            defensivePenalty = 0.95;
            attSeasonText = " It is autumn and your soldiers are at a disadvantage against the defenders.";
            defSeasonText = " It is autumn and your soldiers gains a small tactical advantage against the attacking force.";
        } else {
            attackingPenalty = 1.05;
            defensivePenalty = 1.0;
            attSeasonText = " The summer weather gives your soldiers a small tactical advantage against the defenders.";
            defSeasonText = " It is summer and your soldiers are at a disadvantage against the attackers.";
        }

        for (Empire empire : attackers) {
            // An empire fights at full value when its race's preferred area is 9, equals this map
            // index, or the map index is 2. Otherwise its multiplier is 0.8, so a base hit chance
            // of 50 would be scaled to 40 by this factor alone.
            if (empire.getRace().preferredArea == 9 || empire.getRace().preferredArea == mapIndex || mapIndex == 2) {
                areaBonus.put(empire.getId(), 1.0);
            } else {
                areaBonus.put(empire.getId(), 0.8);
            }
        }

        for (Empire empire : defenders) {
            if (empire.getRace().preferredArea == 9 || empire.getRace().preferredArea == mapIndex || mapIndex == 2) {
                areaBonus.put(empire.getId(), 1.0);
            } else {
                areaBonus.put(empire.getId(), 0.8);
            }
        }

        for (Empire empire : attackers) {
            // Each religion bonus is stored as a multiplier of 1 plus the bonus. For example, an
            // offensive bonus of 0.1 becomes 1.1 for close combat, and the armour multiplier is
            // looked up by the target's empire when casualties are computed.
            religionCombat.put(empire.getId(), 1.0 + empire.getReligion().offensiveBonus);
            religionRanged.put(empire.getId(), 1.0 + empire.getReligion().rangedBonus);
            religionArmour.put(empire.getId(), 1.0 + empire.getReligion().armourBonus);
        }
        for (Empire empire : defenders) {
            religionCombat.put(empire.getId(), 1.0 + empire.getReligion().offensiveBonus);
            religionRanged.put(empire.getId(), 1.0 + empire.getReligion().rangedBonus);
            religionArmour.put(empire.getId(), 1.0 + empire.getReligion().armourBonus);
        }

        String amphibiousBombText = "";
        String amphibiousText = "";
        // The amphibious flag only adds text here. The actual effect on hit chance comes from
        // passing amphibious into each hit chance call.
        if (amphibious) {
            amphibiousBombText = " Amphibious assault = 0.8 (Marines = 1.2)";
            amphibiousText = " Attacking soldiers storm from their ships and start an amphibious assault. Soldiers not trained for this is at a disadvantage.";
        }

        // wallBonus starts at 1.0 and only grows from settlement buildings and types. Siege
        // engines may then reduce it, but it never goes below 1.0. The same value is passed to
        // every close and ranged hit chance call on both sides.
        double wallBonus = 1.0;
        String wallText = "";
        // This flag turns true as soon as any wall source is found, even one that adds nothing.
        // It also goes to the casualty and XP calculations and to the combat texts.
        boolean hasWalls = false;
        if (location.hasSettlement()) {
            if (location.getSettlement().hasBuildings()) {
                int wallCount = 0;
                for (Building building : location.getSettlement().getBuildings()) {
                    // Every building with a Wall ability adds its ability value times the number
                    // of such buildings. For example, a wall value of 0.25 on 2 buildings adds
                    // 0.5, giving 1.5.
                    if (building.getData().abilities.containsKey("Wall")) {
                        hasWalls = true;
                        double increaseWall = 0.0;
                        increaseWall += (double) building.getData().abilities.get("Wall");
                        increaseWall *= building.getNumber();
                        wallBonus += increaseWall;
                        // The first wall building starts the text with the dismount notice. Each
                        // further wall building appends a shorter sentence naming its count and
                        // name.
                        if (wallCount == 0) {
                            wallText = wallText + String.format(" %d %s encircle the whole %s. All mounted units must dismount when fighting in settlements with walls.", building.getNumber(), building.getData().name, location.getSettlement().getType());
                            wallCount++;
                        } else {
                            wallText = wallText + String.format(" The %s also has %d %s.", location.getSettlement().getType(), building.getNumber(), building.getData().name);
                        }
                    }
                }
            }
            // Settlement types 6 and 7 mark walls and add a flat 0.5 or 1.0 even without
            // buildings. Their text is assigned, not appended, so it replaces any building text
            // built above.
            if (location.getSettlement().getTypeInt() == 6) {
                hasWalls = true;
                wallBonus += 0.5;
                wallText = " The " + location.getSettlement().getType() + " forces all mounted units to dismount during the fight.";
            }
            if (location.getSettlement().getTypeInt() == 7) {
                hasWalls = true;
                wallBonus += 1.0;
                wallText = " The impressive walls of the " + location.getSettlement().getType() + " forces all mounted units to dismount during the fight.";
            }
        }
        // The total is capped at 2.0. A type 7 settlement with two wall buildings of 0.5 each sums
        // to 1.0 + 0.5 + 0.5 + 1.0 = 3.0, which is cut to 2.0.
        if (wallBonus > 2.0) {
            wallBonus = 2.0;
        }

        // add siege engines and calculate wall penalty
        boolean hasSiege = false;
        double siegeEnginePenalty = 0;
        // Siege reduction is tried only when walls were found. The attacking companies are visited
        // in list order, each reducing the wall bonus left by the companies before it.
        if (hasWalls) {
            for (FightingCompany company : attArmy) {
                if (CompanyMethods.hasAbility(company.getCompany(), "Siege")) {
                    if (company.getCompany().getStrength() > 0) {
                        // A reduction happens only while wallBonus is at least 1.01. Once it has
                        // been snapped down to 1.0, later siege companies change nothing and do
                        // not set hasSiege.
                        if (wallBonus >= 1.01) {
                            // siege removes part of fortification
                            double percentage = ((wallBonus - 1.0) / 2.0);
                            // Each siege company removes half of the current excess over 1.0,
                            // scaled by its strength relative to its race's company size. With
                            // wallBonus 1.5, strength 50 and company size 100: 0.25 × 50 / 100 =
                            // 0.125, leaving 1.375.
                            double siegePenaltyIncrease = percentage * company.getCompany().getStrength() / company.getEmpire().getRace().companySize;
                            siegeEnginePenalty += siegePenaltyIncrease;
                            wallBonus -= siegePenaltyIncrease;
                            hasSiege = true;
                        }
                        // Any bonus that drops below 1.01 is snapped to exactly 1.0. The text
                        // below relies on this, because it tests wallBonus == 1.0 to report a
                        // breach.
                        if (wallBonus < 1.01) {
                            wallBonus = 1.0;
                        }
                    }
                }
            }
        }
        String siegeText = "";
        String siegeStoryText = "";
        // The log shows the total reduction, and the story sentence for both sides depends on what
        // is left. Exactly 1.0 reports a breach, a higher remaining bonus with some reduction
        // reports damage, and zero reduction reports no damage.
        if (hasSiege) {
            siegeText = String.format(" (siege engines decreased wall bonus with %.2f)", siegeEnginePenalty);
            if (wallBonus == 1.0) {
                // all fortifications removed
                siegeStoryText = " The attacker bring forward siege engines and manage to create a breach in the walls of " + location.getSettlement().getName() + ". The soldiers cheers as they see their chance to win the day!";
            } else if (siegeEnginePenalty > 0 && wallBonus > 1.0) {
                // some decrease in fortification
                siegeStoryText = " The attacker bring forward siege engines in a try to breach the walls of " + location.getSettlement().getName() + " and make some damage to the walls.";
            } else if (siegeEnginePenalty == 0) {
                // no damage to fortifications
                siegeStoryText = " The attacker bring forward siege engines in a try to breach the walls of " + location.getSettlement().getName() + " but they do no damage to the walls.";
            }
        }

        for (Empire empire : attackers) {
            // The melee level is the highest KD technology the empire has, from 9 down to 1, or 0
            // if it has none. Checking from the top means an empire holding KD03 and KD05 gets 5.
            if (EmpireMethods.findTechnology(empire, "KD09")) {
                meleeTech.put(empire.getId(), 9.0);
            } else if (EmpireMethods.findTechnology(empire, "KD08")) {
                meleeTech.put(empire.getId(), 8.0);
            } else if (EmpireMethods.findTechnology(empire, "KD07")) {
                meleeTech.put(empire.getId(), 7.0);
            } else if (EmpireMethods.findTechnology(empire, "KD06")) {
                meleeTech.put(empire.getId(), 6.0);
            } else if (EmpireMethods.findTechnology(empire, "KD05")) {
                meleeTech.put(empire.getId(), 5.0);
            } else if (EmpireMethods.findTechnology(empire, "KD04")) {
                meleeTech.put(empire.getId(), 4.0);
            } else if (EmpireMethods.findTechnology(empire, "KD03")) {
                meleeTech.put(empire.getId(), 3.0);
            } else if (EmpireMethods.findTechnology(empire, "KD02")) {
                meleeTech.put(empire.getId(), 2.0);
            } else if (EmpireMethods.findTechnology(empire, "KD01")) {
                meleeTech.put(empire.getId(), 1.0);
            } else {
                meleeTech.put(empire.getId(), 0.0);
            }
            // The ranged level is picked in the same way from the LS technologies. It is passed
            // only to ranged hit chance calculations, while the melee level goes only to close
            // ones.
            if (EmpireMethods.findTechnology(empire, "LS09")) {
                rangedTech.put(empire.getId(), 9.0);
            } else if (EmpireMethods.findTechnology(empire, "LS08")) {
                rangedTech.put(empire.getId(), 8.0);
            } else if (EmpireMethods.findTechnology(empire, "LS07")) {
                rangedTech.put(empire.getId(), 7.0);
            } else if (EmpireMethods.findTechnology(empire, "LS06")) {
                rangedTech.put(empire.getId(), 6.0);
            } else if (EmpireMethods.findTechnology(empire, "LS05")) {
                rangedTech.put(empire.getId(), 5.0);
            } else if (EmpireMethods.findTechnology(empire, "LS04")) {
                rangedTech.put(empire.getId(), 4.0);
            } else if (EmpireMethods.findTechnology(empire, "LS03")) {
                rangedTech.put(empire.getId(), 3.0);
            } else if (EmpireMethods.findTechnology(empire, "LS02")) {
                rangedTech.put(empire.getId(), 2.0);
            } else if (EmpireMethods.findTechnology(empire, "LS01")) {
                rangedTech.put(empire.getId(), 1.0);
            } else {
                rangedTech.put(empire.getId(), 0.0);
            }
        }

        // Defenders get their levels by the same checks. Both sides share the two maps, so a
        // company's level is found by its own empire id whatever side it is on.
        for (Empire empire : defenders) {
            if (EmpireMethods.findTechnology(empire, "KD09")) {
                meleeTech.put(empire.getId(), 9.0);
            } else if (EmpireMethods.findTechnology(empire, "KD08")) {
                meleeTech.put(empire.getId(), 8.0);
            } else if (EmpireMethods.findTechnology(empire, "KD07")) {
                meleeTech.put(empire.getId(), 7.0);
            } else if (EmpireMethods.findTechnology(empire, "KD06")) {
                meleeTech.put(empire.getId(), 6.0);
            } else if (EmpireMethods.findTechnology(empire, "KD05")) {
                meleeTech.put(empire.getId(), 5.0);
            } else if (EmpireMethods.findTechnology(empire, "KD04")) {
                meleeTech.put(empire.getId(), 4.0);
            } else if (EmpireMethods.findTechnology(empire, "KD03")) {
                meleeTech.put(empire.getId(), 3.0);
            } else if (EmpireMethods.findTechnology(empire, "KD02")) {
                meleeTech.put(empire.getId(), 2.0);
            } else if (EmpireMethods.findTechnology(empire, "KD01")) {
                meleeTech.put(empire.getId(), 1.0);
            } else {
                meleeTech.put(empire.getId(), 0.0);
            }
            if (EmpireMethods.findTechnology(empire, "LS09")) {
                rangedTech.put(empire.getId(), 9.0);
            } else if (EmpireMethods.findTechnology(empire, "LS08")) {
                rangedTech.put(empire.getId(), 8.0);
            } else if (EmpireMethods.findTechnology(empire, "LS07")) {
                rangedTech.put(empire.getId(), 7.0);
            } else if (EmpireMethods.findTechnology(empire, "LS06")) {
                rangedTech.put(empire.getId(), 6.0);
            } else if (EmpireMethods.findTechnology(empire, "LS05")) {
                rangedTech.put(empire.getId(), 5.0);
            } else if (EmpireMethods.findTechnology(empire, "LS04")) {
                rangedTech.put(empire.getId(), 4.0);
            } else if (EmpireMethods.findTechnology(empire, "LS03")) {
                rangedTech.put(empire.getId(), 3.0);
            } else if (EmpireMethods.findTechnology(empire, "LS02")) {
                rangedTech.put(empire.getId(), 2.0);
            } else if (EmpireMethods.findTechnology(empire, "LS01")) {
                rangedTech.put(empire.getId(), 1.0);
            } else {
                rangedTech.put(empire.getId(), 0.0);
            }
        }

        // log pre-battle report
        LogWriter.outputMovement(String.format("Executing battle = %d", battleId));
        // The battle log is written as HTML under this battle id. The first write opens the page,
        // with a small stylesheet used by the navigation links that follow.
        LogWriter.outputCombat(battleId, String.format("<html><head><title>Battle report (%d)</title><style type=\"text/css\">a.one:link,a.one:visited { display:inline; color:#000000; font-size:0.8em; background-color:#CCCCCC; min-width:100px; text-align:center; padding:4px; text-decoration:none; } a.one:hover,a.one:active { color:#ffffff; background-color:#ADADAD; }</style></head><body>", battleId));
        LogWriter.outputCombat(battleId, String.format("<h2>Battle report (%d)</h2>", battleId));
        // The navigation links point to named anchors. The combat and summary anchors are written
        // later in this method, when the rounds start and when the summary is logged.
        LogWriter.outputCombat(battleId, String.format("<a class=\"one\" href=\"#combat\">Combat details</a> - <a class=\"one\" href=\"#attLine\">Battle line - attacker</a>  - <a class=\"one\" href=\"#defLine\">Battle line - defender</a> - <a class=\"one\" href=\"#summary\">Combat summary</a><br>"));
        if (location.hasSettlement()) {
            LogWriter.outputCombat(battleId, String.format("Battle at sector %s between %s and %s.", sector, preNameAtt, preNameDef));
            // When the settlement's empire id is 101 or 102, the log line names the settlement
            // without its type. Otherwise both type and name appear. The amphibious, wall and
            // siege story texts are appended in both cases.
            if (location.getSettlement().getEmpireId() == 101 || location.getSettlement().getEmpireId() == 102) {
                LogWriter.outputCombat(battleId, String.format("The battle is fought over the %s (%d) with a population of %s.%s%s%s", location.getSettlement().getName(), location.getSettlement().getId(), SettlementMethods.getTotalPopulation(location.getSettlement()), amphibiousText, wallText, siegeStoryText));
            } else {
                LogWriter.outputCombat(battleId, String.format("The battle is fought over the %s %s (%d) with a population of %s.%s%s%s", location.getSettlement().getType(), location.getSettlement().getName(), location.getSettlement().getId(), SettlementMethods.getTotalPopulation(location.getSettlement()), amphibiousText, wallText, siegeStoryText));
            }
        } else {
            if (caveAttack) {
                LogWriter.outputCombat(battleId, String.format("Battle at cave opening (only 1 company from each side will participate) on sector %s between %s and %s.%s", sector, preNameAtt, preNameDef, amphibiousText));
            } else {
                LogWriter.outputCombat(battleId, String.format("Battle at sector %s between %s and %s.%s", sector, preNameAtt, preNameDef, amphibiousText));
            }
        }

        // Lists each participant's modifiers as they will be used in the rounds. Locale.US keeps
        // the decimal point fixed in these figures whatever the default locale is.
        LogWriter.outputCombat(battleId, "<br><b>Attacking side (bonuses and penalties):</b>");
        for (Empire empire : attackers) {
            LogWriter.outputCombat(battleId, String.format("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Empire: %s (%d):", empire.getName(), empire.getId()));
            // Melee and ranged levels are printed as percentages, though they are stored as plain
            // levels from 0 to 9.
            LogWriter.outputCombat(battleId, String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Bonuses: Melee enchantments = %.2f%% Ranged enchantments = %.2f%%", meleeTech.get(empire.getId()), rangedTech.get(empire.getId())));
            LogWriter.outputCombat(battleId, String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Multipliers: Area = %.2f Season = %.2f %s", areaBonus.get(empire.getId()), attackingPenalty, amphibiousBombText));
            LogWriter.outputCombat(battleId, String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Religion: Combat = %.2f, Ranged = %.2f, Armour = %.2f", religionCombat.get(empire.getId()), religionRanged.get(empire.getId()), religionArmour.get(empire.getId())));
        }
        LogWriter.outputCombat(battleId, "<br><b>Defending side (bonuses and penalties):</b>");
        for (Empire empire : defenders) {
            LogWriter.outputCombat(battleId, String.format("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Empire: %s (%d):", empire.getName(), empire.getId()));
            LogWriter.outputCombat(battleId, String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Bonuses: Terrain = %.2f%% Melee enchantments = %.2f%% Ranged enchantments = %.2f%%", defensiveTerrainBonus, meleeTech.get(empire.getId()), rangedTech.get(empire.getId())));
            // Defenders' lines also show the terrain bonus, whether walls were found and the final
            // wall bonus after siege reduction. The siege note is appended when engines reduced
            // the walls.
            LogWriter.outputCombat(battleId, String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Multipliers: Area = %.2f Season = %.2f Walls = %s, %.2f %s", areaBonus.get(empire.getId()), defensivePenalty, hasWalls, wallBonus, siegeText));
            LogWriter.outputCombat(battleId, String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Religion: Combat = %.2f, Ranged = %.2f, Armour = %.2f", religionCombat.get(empire.getId()), religionRanged.get(empire.getId()), religionArmour.get(empire.getId())));
        }

        // These listings run before the fight, so they show the armies as they stand going in.
        // Embarked armies skipped by the muster are listed too.
        LogWriter.outputCombat(battleId, "<br><b>" + "Attacking Armies: " + preNameAtt + "</b>");
        for (Empire empire : attackers) {
            LogWriter.outputCombat(battleId, String.format("<br>Armies of the %s (%d):", empire.getName(), empire.getId()));
            for (Army army : EmpireMethods.locationArmies(sector, mapIndex, empire)) {
                LogWriter.outputCombat(battleId, ArmyMethods.yourArmy(army));
            }
        }

        LogWriter.outputCombat(battleId, "<br><b>" + "Defending Armies: " + preNameDef + " </b>");
        for (Empire empire : defenders) {
            LogWriter.outputCombat(battleId, String.format("<br>Armies of the %s (%d):", empire.getName(), empire.getId()));
            for (Army army : EmpireMethods.locationArmies(sector, mapIndex, empire)) {
                LogWriter.outputCombat(battleId, ArmyMethods.yourArmy(army));
            }
        }

        // setup pre-battle report
        for (Empire attacker : attackers) {
            // One pre-battle text is built per attacking empire. It opens with the place and side
            // names, adds the amphibious, wall, terrain, attacker season and siege story
            // sentences, then gives the side totals and army compositions.
            String textPreBattle = "";
            if (location.hasSettlement()) {
                if (location.getSettlement().getEmpireId() == 101 || location.getSettlement().getEmpireId() == 102) {
                    // For a settlement with empire id 101 or 102, the text names only the
                    // settlement type. Otherwise it names type and name, matching the split used
                    // for the log line.
                    textPreBattle += String.format("Battle at sector %s between %s (attacking side) and %s (defending side). The battle is fought over a %s.%s%s%s%s%s", sector, preNameAtt, preNameDef, location.getSettlement().getType(), amphibiousText, wallText, terrainText, attSeasonText, siegeStoryText);
                } else {
                    textPreBattle += String.format("Battle at sector %s between %s (attacking side) and %s (defending side). The battle is fought over the %s %s.%s%s%s%s%s", sector, preNameAtt, preNameDef, location.getSettlement().getType(), location.getSettlement().getName(), amphibiousText, wallText, terrainText, attSeasonText, siegeStoryText);
                }
            } else {
                if (caveAttack) {
                    textPreBattle += String.format("Battle at cave opening (only 1 company from each side will participate) on sector %s between %s (attacking side) and %s (defending side).%s%s%s", sector, preNameAtt, preNameDef, amphibiousText, terrainText, attSeasonText);
                } else {
                    textPreBattle += String.format("Battle at sector %s between %s (attacking side) and %s (defending side).%s%s%s", sector, preNameAtt, preNameDef, amphibiousText, terrainText, attSeasonText);
                }
            }
            textPreBattle += "\n\n";
            // The army, unit and soldier words switch to singular only when the count is exactly
            // 1. For example, 1 army with 3 companies and 120 soldiers reads "army with 3 units.
            // The force number 120 soldiers."
            textPreBattle += "Your glorious army field a force consisting of " + attStartArmies;
            if (attStartArmies == 1) {
                textPreBattle += " army with " + attStartCompanies;
            } else {
                textPreBattle += " armies with " + attStartCompanies;
            }
            if (attStartCompanies == 1) {
                textPreBattle += " unit. The force number " + attStartStrength;
            } else {
                textPreBattle += " units. The force number " + attStartStrength;
            }
            if (attStartStrength == 1) {
                textPreBattle += " soldier.";
            } else {
                textPreBattle += " soldiers.";
            }

            textPreBattle += " The " + preNameDef + " enemy force consists of " + defStartArmies;
            if (defStartArmies == 1) {
                textPreBattle += " army with " + defStartCompanies;
            } else {
                textPreBattle += " armies with " + defStartCompanies;
            }
            if (defStartCompanies == 1) {
                textPreBattle += " unit. They bring " + defStartStrength;
            } else {
                textPreBattle += " units. They bring " + defStartStrength;
            }
            if (defStartStrength == 1) {
                textPreBattle += " soldier to the battlefield.";
            } else {
                textPreBattle += " soldiers to the battlefield.";
            }

            textPreBattle += "\n\n";

            // A composition header with the joined side names is added only when a side has more
            // than one empire. A single empire is introduced only by its own "Armies of the" line.
            if (attackers.size() > 1) {
                textPreBattle += String.format("%s army composition:\n\n", preNameAtt);
            }
            for (Empire empireAtt : attackers) {
                textPreBattle += String.format("Armies of the %s:\n\n", empireAtt.getName());
                for (Army army : EmpireMethods.locationArmies(sector, mapIndex, empireAtt)) {
                    // The reader's own armies are shown with the detailed own view, and allied
                    // armies on the same side with the enemy view. All armies of the opposing side
                    // below always use the enemy view.
                    if (attacker.getId() == empireAtt.getId()) {
                        textPreBattle += ArmyMethods.yourArmy(army) + "\n";
                    } else {
                        textPreBattle += ArmyMethods.enemyArmy(army) + "\n";
                    }
                }
            }
            textPreBattle += "\n";
            if (defenders.size() > 1) {
                textPreBattle += String.format("%s army composition:\n\n", preNameDef);
            }
            for (Empire empireDef : defenders) {
                textPreBattle += String.format("Armies of the %s:\n\n", empireDef.getName());
                for (Army army : EmpireMethods.locationArmies(sector, mapIndex, empireDef)) {
                    textPreBattle += ArmyMethods.enemyArmy(army) + "\n";
                }
            }
            preCombatText.put(attacker.getId(), textPreBattle);
        }

        // Defender texts mirror the attacker ones from the defending side's point of view. They
        // use the defender season sentence and the defender totals first, and list the defending
        // armies before the attacking ones.
        for (Empire defender : defenders) {
            String textPreBattle = "";
            if (location.hasSettlement()) {
                if (location.getSettlement().getEmpireId() == 101 || location.getSettlement().getEmpireId() == 102) {
                    textPreBattle += String.format("Battle at sector %s between %s (defending side) and %s (attacking side). The battle is fought over a %s.%s%s%s%s%s", sector, preNameDef, preNameAtt, location.getSettlement().getType(), amphibiousText, wallText, terrainText, defSeasonText, siegeStoryText);
                } else {
                    textPreBattle += String.format("Battle at sector %s between %s (defending side) and %s (attacking side). The battle is fought over the %s %s.%s%s%s%s%s", sector, preNameDef, preNameAtt, location.getSettlement().getType(), location.getSettlement().getName(), amphibiousText, wallText, terrainText, defSeasonText, siegeStoryText);
                }
            } else {
                if (caveAttack) {
                    textPreBattle += String.format("Battle at cave opening (only 1 company from each side will participate) on sector %s between %s (defending side) and %s (attacking side).%s%s%s", sector, preNameDef, preNameAtt, amphibiousText, terrainText, defSeasonText);
                } else {
                    textPreBattle += String.format("Battle at sector %s between %s (defending side) and %s (attacking side).%s%s%s", sector, preNameDef, preNameAtt, amphibiousText, terrainText, defSeasonText);
                }
            }
            textPreBattle += "\n\n";
            textPreBattle += "Your glorious army field a force consisting of " + defStartArmies;
            if (defStartArmies == 1) {
                textPreBattle += " army with " + defStartCompanies;
            } else {
                textPreBattle += " armies with " + defStartCompanies;
            }
            if (defStartCompanies == 1) {
                textPreBattle += " unit. The force number " + defStartStrength;
            } else {
                textPreBattle += " units. The force number " + defStartStrength;
            }
            if (defStartStrength == 1) {
                textPreBattle += " soldier.";
            } else {
                textPreBattle += " soldiers.";
            }
            textPreBattle += " The " + preNameAtt + " enemy force consists of " + attStartArmies;
            if (attStartArmies == 1) {
                textPreBattle += " army with " + attStartCompanies;
            } else {
                textPreBattle += " armies with " + attStartCompanies;
            }
            if (attStartCompanies == 1) {
                textPreBattle += " unit. They bring " + attStartStrength;
            } else {
                textPreBattle += " units. They bring " + attStartStrength;
            }
            if (attStartStrength == 1) {
                textPreBattle += " soldier to the battlefield.";
            } else {
                textPreBattle += " soldiers to the battlefield.";
            }
            textPreBattle += "\n\n";
            if (defenders.size() > 1) {
                textPreBattle += String.format("%s army composition:\n\n", preNameDef);
            }
            for (Empire empireDef : defenders) {
                textPreBattle += String.format("Armies of the %s:\n\n", empireDef.getName());
                for (Army army : EmpireMethods.locationArmies(sector, mapIndex, empireDef)) {
                    if (defender.getId() == empireDef.getId()) {
                        textPreBattle += ArmyMethods.yourArmy(army) + "\n";
                    } else {
                        textPreBattle += ArmyMethods.enemyArmy(army) + "\n";
                    }
                }
            }
            textPreBattle += "\n";
            if (attackers.size() > 1) {
                textPreBattle += String.format("%s army composition:\n\n", preNameAtt);
            }
            for (Empire empireAtt : attackers) {
                textPreBattle += String.format("Armies of the %s:\n\n", empireAtt.getName());
                for (Army army : EmpireMethods.locationArmies(sector, mapIndex, empireAtt)) {
                    textPreBattle += ArmyMethods.enemyArmy(army) + "\n";
                }
            }
            preCombatText.put(defender.getId(), textPreBattle);
        }

        LogWriter.outputCombat(battleId, "<a name=\"combat\"><h3>Executing combat</h3></a>");

        // companies lost by each side
        int attLostCompanies = 0;
        // These counters are the company losses in the summary. Each side's counter is raised
        // whenever a company of that side is eliminated, whether by fireball, close combat or
        // ranged fire.
        int defLostCompanies = 0;

        // set up combat - select targets
        int combatRound = 0;
        // At least three rounds are always fought. After that, fighting continues only while both
        // sides still pass hasBattleLineMorale, up to 100 rounds. If the defenders lose
        // battle-line morale in round 2, round 3 is still fought and the loop then stops.
        while (combatRound < 3 || (GroundCombatMethods.hasBattleLineMorale(attArmy) && GroundCombatMethods.hasBattleLineMorale(defArmy) && combatRound < 100)) {
            combatRound++;
            // Targets are assigned anew at the start of every round, before any attack. getTarget
            // and getRangedTargets later read these assignments.
            GroundCombatMethods.setTargets(battleId, combatRound, attArmy, defArmy);

            // Each round's log entry is set to an empty string before anything is appended.
            // Without it, appending to the missing entry would start the text with the literal
            // word null.
            for (Empire empire : attackers) {
                combatLog.get(empire.getId()).put(combatRound, "");
            }
            for (Empire empire : defenders) {
                combatLog.get(empire.getId()).put(combatRound, "");
            }

            LogWriter.outputCombat(battleId, String.format("<b>Combat round: %d</b>", combatRound));

            // first round - mages select spells
            if (combatRound == 1) {
                // Spells are chosen once, in the first round, and only for companies with an
                // active leader whose type is Mage. The chosen spell then drives fireballs,
                // Berserk and Fog for the rest of the battle.
                for (FightingCompany company : attArmy) {
                    if (company.getActiveLeader()) {
                        if (company.getCompany().getLeader().getData().type.equals("Mage")) {
                            GroundCombatMethods.selectMageSpell(company);
                        }
                    }
                }
                for (FightingCompany company : defArmy) {
                    if (company.getActiveLeader()) {
                        if (company.getCompany().getLeader().getData().type.equals("Mage")) {
                            GroundCombatMethods.selectMageSpell(company);
                        }
                    }
                }
            }

            // fireball attacks for attackers
            for (FightingCompany firingCompany : attArmy) {
                // A company fires a fireball each round if its company has the Fireball ability,
                // or if it has an active leader whose chosen spell is Fireball. All attacking
                // fireballs land before the defending ones, so a defender company wiped out here
                // does not fire back this round.
                if (CompanyMethods.hasAbility(firingCompany.getCompany(), "Fireball") || (firingCompany.getActiveLeader() && firingCompany.getMageSpell().equals("Fireball"))) {
                    if (firingCompany.getCompany().getStrength() > 0) {
                        FightingCompany targetCompany = GroundCombatMethods.getTarget(firingCompany, defArmy);
                        if (targetCompany != null && targetCompany.getCompany().getStrength() > 0) {
                            int boltXP = 1;
                            // Companies with the Fireball ability fire at strength 1. A mage's
                            // fireball uses the leader's Fireball skill value as its strength
                            // instead.
                            if (!CompanyMethods.hasAbility(firingCompany.getCompany(), "Fireball")) {
                                boltXP = firingCompany.getCompany().getLeader().getSkills().get("Fireball");
                            }
                            // The damage is the fireball hits minus normal and hero armour saves.
                            // The armour multiplier comes from the target's empire.
                            GroundCasualty soldiersLost = GroundCombatMethods.fireballCasualties(boltXP, targetCompany, religionArmour.get(targetCompany.getEmpire().getId()));
                            int trueLosses = soldiersLost.getTotalHits() - soldiersLost.getArmourSaves() - soldiersLost.getHeroArmourSaves();
                            // decreaseStrength returns the number recorded as losses. Kill data,
                            // lost data and the texts use that figure, while the log also shows
                            // the raw total damage next to it.
                            int losses = targetCompany.decreaseStrength(trueLosses);
                            firingCompany.addKillData(targetCompany, losses);
                            targetCompany.addLostData(firingCompany, losses);
                            String moraleText = "";
                            if (CompanyMethods.hasAbility(firingCompany.getCompany(), "Fireball")) {
                                LogWriter.outputCombat(battleId, String.format(Locale.US, "--> (Empire: %d, Company: %d) Dragon breathes fire at %s (%d). %d died (total damage %d) and %d remain.", firingCompany.getEmpire().getId(), firingCompany.getCompany().getId(), targetCompany.getCompany().getData().type, targetCompany.getCompany().getId(), losses, trueLosses, targetCompany.getCompany().getStrength()));
                            } else {
                                LogWriter.outputCombat(battleId, String.format(Locale.US, "--> (Empire: %d, Company: %d) Mage %s (%d) shot a fireball at %s (%d). %d died (total damage %d) and %d remain.", firingCompany.getEmpire().getId(), firingCompany.getCompany().getId(), firingCompany.getCompany().getLeader().getName(), firingCompany.getCompany().getLeader().getId(), targetCompany.getCompany().getData().type, targetCompany.getCompany().getId(), losses, trueLosses, targetCompany.getCompany().getStrength()));
                            }
                            if (targetCompany.getCompany().getStrength() > 0) {
                                // Morale is tested only on survivors whose morale is not already
                                // 2. The broken-morale text and the morale change record are
                                // produced only when decreaseMorale reports a change.
                                if (targetCompany.getCompany().getMorale() != 2) {
                                    if (!GroundCombatMethods.moraleCheck(battleId, targetCompany, location.getSettlement())) {
                                        // morale was broken - flee
                                        if (targetCompany.decreaseMorale()) {
                                            // The first argument tells CombatText whether the
                                            // firing company belongs to empire id 1. The same
                                            // check is passed to every brokenMorale and
                                            // eliminatedCompany call in this method.
                                            moraleText = CombatText.brokenMorale(firingCompany.getEmpire().getId() == 1, targetCompany);
                                            targetCompany.setMoraleChange();
                                        }
                                    }
                                }
                            }
                            if (CompanyMethods.hasAbility(firingCompany.getCompany(), "Fireball")) {
                                for (Empire empire : attackers) {
                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                            String.format("\n--> Dragons breathes fire at a %s and kills %d men.%s", targetCompany.getCompany().getData().type, losses, moraleText));
                                }
                                for (Empire empire : defenders) {
                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                            String.format("\n--> The enemy dragons breathes fire at %s which kills %d men.%s", targetCompany.getCompany().getData().type, losses, moraleText));
                                }
                            } else {
                                for (Empire empire : attackers) {
                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                            String.format("\n--> Mage %s shoot a fireball at a %s and kills %d men.%s", firingCompany.getCompany().getLeader().getName(), targetCompany.getCompany().getData().type, losses, moraleText));
                                }
                                for (Empire empire : defenders) {
                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                            String.format("\n--> The enemy mage %s shoots a fireball at %s which kills %d men.%s", firingCompany.getCompany().getLeader().getName(), targetCompany.getCompany().getData().type, losses, moraleText));
                                }
                            }
                            if (targetCompany.getCompany().getStrength() <= 0) {
                                // company no longer in battle - eliminated (nothing left)
                                defLostCompanies++;
                                // A fireball kill records the current round number, not 0. The
                                // performance report therefore lists it as an elimination in close
                                // combat of that round.
                                targetCompany.setEliminated(combatRound);
                                String heroDeathText = "";
                                if (targetCompany.getCompany().hasLeader()) {
                                    heroDeathText = String.format(" %s %s fought valiantly to the bitter end...", targetCompany.getCompany().getLeader().getData().type, targetCompany.getCompany().getLeader().getName());
                                }
                                LogWriter.outputCombat(battleId, "Company has been eliminated!" + heroDeathText);

                                for (Empire empire : attackers) {
                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) + CombatText.eliminatedCompany(firingCompany.getEmpire().getId() == 1, targetCompany) + heroDeathText);
                                }
                                for (Empire empire : defenders) {
                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) + CombatText.eliminatedCompany(firingCompany.getEmpire().getId() == 1, targetCompany) + heroDeathText);
                                }
                            }
                        }
                    }
                }
            }

            // fire ball attacks for defenders
            for (FightingCompany firingCompany : defArmy) {
                // Defender fireballs follow the same rules against the attacking army. Their kills
                // raise the attacker lost-company counter, and the defenders' log texts call them
                // "Dragons" or the mage, while the attackers' texts call them the enemy.
                if (CompanyMethods.hasAbility(firingCompany.getCompany(), "Fireball") || (firingCompany.getActiveLeader() && firingCompany.getMageSpell().equals("Fireball"))) {
                    if (firingCompany.getCompany().getStrength() > 0) {
                        FightingCompany targetCompany = GroundCombatMethods.getTarget(firingCompany, attArmy);
                        if (targetCompany != null && targetCompany.getCompany().getStrength() > 0) {
                            int boltXP = 1;
                            if (!CompanyMethods.hasAbility(firingCompany.getCompany(), "Fireball")) {
                                boltXP = firingCompany.getCompany().getLeader().getSkills().get("Fireball");
                            }
                            GroundCasualty soldiersLost = GroundCombatMethods.fireballCasualties(boltXP, targetCompany, religionArmour.get(targetCompany.getEmpire().getId()));
                            int trueLosses = soldiersLost.getTotalHits() - soldiersLost.getArmourSaves() - soldiersLost.getHeroArmourSaves();
                            int losses = targetCompany.decreaseStrength(trueLosses);
                            firingCompany.addKillData(targetCompany, losses);
                            targetCompany.addLostData(firingCompany, losses);
                            String moraleText = "";
                            if (CompanyMethods.hasAbility(firingCompany.getCompany(), "Fireball")) {
                                LogWriter.outputCombat(battleId, String.format(Locale.US, "--> (Empire: %d, Company: %d) Dragons breathes fire at %s (%d). %d died (total damage %d) and %d remain.", firingCompany.getEmpire().getId(), firingCompany.getCompany().getId(), targetCompany.getCompany().getData().type, targetCompany.getCompany().getId(), losses, trueLosses, targetCompany.getCompany().getStrength()));
                            } else {
                                LogWriter.outputCombat(battleId, String.format(Locale.US, "--> (Empire: %d, Company: %d) Mage %s (%d) shot a fireball at %s (%d). %d died (total damage %d) and %d remain.", firingCompany.getEmpire().getId(), firingCompany.getCompany().getId(), firingCompany.getCompany().getLeader().getName(), firingCompany.getCompany().getLeader().getId(), targetCompany.getCompany().getData().type, targetCompany.getCompany().getId(), losses, trueLosses, targetCompany.getCompany().getStrength()));
                            }
                            if (targetCompany.getCompany().getStrength() > 0) {
                                if (targetCompany.getCompany().getMorale() != 2) {
                                    if (!GroundCombatMethods.moraleCheck(battleId, targetCompany, location.getSettlement())) {
                                        // morale was broken - flee
                                        if (targetCompany.decreaseMorale()) {
                                            moraleText = CombatText.brokenMorale(firingCompany.getEmpire().getId() == 1, targetCompany);
                                            targetCompany.setMoraleChange();
                                        }
                                    }
                                }
                            }
                            if (CompanyMethods.hasAbility(firingCompany.getCompany(), "Fireball")) {
                                for (Empire empire : defenders) {
                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                            String.format("\n--> Dragons breathes fire at %s and kills %d men.%s", targetCompany.getCompany().getData().type, losses, moraleText));
                                }
                                for (Empire empire : attackers) {
                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                            String.format("\n--> The enemy dragons breathes fire at %s which kills %d men.%s", targetCompany.getCompany().getData().type, losses, moraleText));
                                }
                            } else {
                                for (Empire empire : defenders) {
                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                            String.format("\n--> Mage %s shoot a fireball at a %s and kills %d men.%s", firingCompany.getCompany().getLeader().getName(), targetCompany.getCompany().getData().type, losses, moraleText));
                                }
                                for (Empire empire : attackers) {
                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                            String.format("\n--> The enemy mage %s shoots a fireball at %s which kills %d men.%s", firingCompany.getCompany().getLeader().getName(), targetCompany.getCompany().getData().type, losses, moraleText));
                                }
                            }
                            if (targetCompany.getCompany().getStrength() <= 0) {
                                // company no longer in battle - eliminated (nothing left)
                                attLostCompanies++;
                                targetCompany.setEliminated(combatRound);
                                String heroDeathText = "";
                                if (targetCompany.getCompany().hasLeader()) {
                                    heroDeathText = String.format(" %s %s fought valiantly to the bitter end...", targetCompany.getCompany().getLeader().getData().type, targetCompany.getCompany().getLeader().getName());
                                }
                                LogWriter.outputCombat(battleId, "Company has been eliminated!" + heroDeathText);
                                for (Empire empire : defenders) {
                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) + CombatText.eliminatedCompany(firingCompany.getEmpire().getId() == 1, targetCompany) + heroDeathText);
                                }
                                for (Empire empire : attackers) {
                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) + CombatText.eliminatedCompany(firingCompany.getEmpire().getId() == 1, targetCompany) + heroDeathText);
                                }
                            }
                        }
                    }
                }
            }

            int subRound = 0;
            // Each round runs maxAttacks sub rounds. In every sub round all attacking companies
            // act first in list order, then all defending companies. A company with 2 attacks in a
            // battle where maxAttacks is 3 acts in sub rounds 1 and 2 only.
            while (subRound < maxAttacks) {
                // each company strikes once per sub round up to its number of attacks
                subRound++;
                LogWriter.outputCombat(battleId, String.format("\nSub round: %d", subRound));
                // attackers first
                for (FightingCompany offensiveCompany : attArmy) {
                    // The attacking flag splits each company into close combat or ranged fire. A
                    // company does one or the other in a sub round, never both.
                    if (offensiveCompany.getAttacking()) {
                        // company fights in close combat
                        if (offensiveCompany.getCompany().getStrength() > 0) {
                            if (offensiveCompany.getCompany().getData().offensive > 0) {
                                if (offensiveCompany.getCompany().getMorale() != 2) {
                                    // The close attack happens only if the company has strength,
                                    // an offensive value above zero, morale other than 2, and
                                    // attacks left for this sub round.
                                    if (subRound <= offensiveCompany.getCompany().getData().attacks) {
                                        // getTarget picks from the defender list using the targets
                                        // set this round. A missing or already emptied target
                                        // means this company does nothing in this sub round.
                                        FightingCompany targetCompany = GroundCombatMethods.getTarget(offensiveCompany, defArmy);
                                        if (targetCompany != null && targetCompany.getCompany().getStrength() > 0) {
                                            String leaderDuelText = "";
                                            String leaderDuelLogText = "";
                                            // A duel is fought only when both companies still have
                                            // active leaders. leaderDuel returns true when the
                                            // acting company's leader wins. Only texts are built
                                            // here, and any effect on the leaders happens inside
                                            // leaderDuel.
                                            if (offensiveCompany.getActiveLeader() && targetCompany.getActiveLeader()) {
                                                // both companies lead by leaders that duel
                                                if (GroundCombatMethods.leaderDuel(offensiveCompany, targetCompany)) {
                                                    // leader duel won
                                                    leaderDuelText = String.format("--> %s %s %s challenged %s %s %s to a duel and struck him down!\n", offensiveCompany.getEmpire().getName(), offensiveCompany.getCompany().getLeader().getData().type, offensiveCompany.getCompany().getLeader().getName(), targetCompany.getEmpire().getName(), targetCompany.getCompany().getLeader().getData().type, targetCompany.getCompany().getLeader().getName());
                                                    leaderDuelLogText = String.format("--> (Duel report) %s %s %s challenged %s %s %s to a duel and struck him down!<br>", offensiveCompany.getEmpire().getName(), offensiveCompany.getCompany().getLeader().getData().type, offensiveCompany.getCompany().getLeader().getName(), targetCompany.getEmpire().getName(), targetCompany.getCompany().getLeader().getData().type, targetCompany.getCompany().getLeader().getName());
                                                } else {
                                                    // leader duel lost
                                                    leaderDuelText = String.format("--> %s %s %s challenged %s %s %s to a duel but lost and got struck down!\n", offensiveCompany.getEmpire().getName(), offensiveCompany.getCompany().getLeader().getData().type, offensiveCompany.getCompany().getLeader().getName(), targetCompany.getEmpire().getName(), targetCompany.getCompany().getLeader().getData().type, targetCompany.getCompany().getLeader().getName());
                                                    leaderDuelLogText = String.format("--> (Duel report) %s %s %s challenged %s %s %s to a duel but lost and got struck down!<br>", offensiveCompany.getEmpire().getName(), offensiveCompany.getCompany().getLeader().getData().type, offensiveCompany.getCompany().getLeader().getName(), targetCompany.getEmpire().getName(), targetCompany.getCompany().getLeader().getData().type, targetCompany.getCompany().getLeader().getName());
                                                }
                                            }

                                            String berserkText = "";
                                            String berserkText2 = "";
                                            double berserkBonus = 0;
                                            // Berserk adds a bonus from CombatData.berserkBonus,
                                            // indexed by the leader's Berserk skill value. Fog on
                                            // the target lowers the hit chance by
                                            // CombatData.fogBonus at the target leader's Fog
                                            // skill.
                                            if (offensiveCompany.getMageSpell().equals("Berserk")) {
                                                berserkBonus = CombatData.berserkBonus[offensiveCompany.getCompany().getLeader().getSkills().get("Berserk")];
                                                berserkText = String.format(" Spell Berserk increases hit chance with %.2f%%", berserkBonus);
                                                berserkText2 = String.format(" Spell Berserk increases hit chance with %.1f%%", berserkBonus);
                                            }
                                            String fogText = "";
                                            String fogText2 = "";
                                            double fogPenalty = 0;
                                            if (targetCompany.getMageSpell().equals("Fog")) {
                                                fogPenalty = CombatData.fogBonus[targetCompany.getCompany().getLeader().getSkills().get("Fog")];
                                                fogText = String.format(" Spell Fog decreases hit chance with %.2f%%", fogPenalty);
                                                fogText2 = String.format(" A heavy fog around the %s decreases hit chance with %.1f%%", targetCompany.getCompany().getData().type, fogPenalty);
                                            }

                                            // The hit chance combines the spell adjustments with
                                            // the attacker season multiplier, the melee level, the
                                            // area multiplier, the wall bonus and the religion
                                            // combat multiplier, all looked up by the acting
                                            // company's empire.
                                            double hitChance = GroundCombatMethods.calcCloseHitChance(world, data, offensiveCompany, location, true, amphibious, berserkBonus, fogPenalty, attackingPenalty, meleeTech.get(offensiveCompany.getEmpire().getId()), areaBonus.get(offensiveCompany.getEmpire().getId()), wallBonus, religionCombat.get(offensiveCompany.getEmpire().getId()));
                                            GroundCasualty soldiersLost = GroundCombatMethods.closeCasualties(offensiveCompany, targetCompany, hitChance, hasWalls, religionArmour.get(targetCompany.getEmpire().getId()));
                                            // Close combat damage counts normal hits plus hero
                                            // hits, minus normal and hero armour saves. For
                                            // example, 12 hits, 2 hero hits, 4 saves and 1 hero
                                            // save give 9.
                                            int trueLosses = (soldiersLost.getTotalHits() + soldiersLost.getHeroHits()) - soldiersLost.getArmourSaves() - soldiersLost.getHeroArmourSaves();
                                            int losses = targetCompany.decreaseStrength(trueLosses);
                                            offensiveCompany.addKillData(targetCompany, losses);
                                            targetCompany.addLostData(offensiveCompany, losses);

                                            String experienceText = "";
                                            // XP is tried only when damage was above zero.
                                            // Math.random() returns a value in [0, 1), so an
                                            // xpChance of 0.25 awards the point about one time in
                                            // four, and a value of 1 or more always does.
                                            if (trueLosses > 0) {
                                                // XP given if hits on enemy
                                                double xpChance = GroundCombatMethods.increaseXPChance(offensiveCompany, targetCompany, hasWalls, trueLosses);
                                                if (xpChance >= Math.random()) {
                                                    offensiveCompany.addXP(1);
                                                    offensiveCompany.addExperienceGained(1);
                                                    experienceText = "\nThe company gained one experience point.";
                                                }
                                            }

                                            String heroHitsText = "";
                                            String heroHitsText2 = "";
                                            // The hero hits texts read the acting company's
                                            // leader. They are built only when casualties report
                                            // hero hits, so companies without hero hits never
                                            // reach that leader lookup.
                                            if (soldiersLost.getHeroHits() > 0) {
                                                heroHitsText = String.format(" %s increases hits with %d.", offensiveCompany.getCompany().getLeader().getData().type, soldiersLost.getHeroHits());
                                                heroHitsText2 = CombatText.heroHits(offensiveCompany, soldiersLost.getHeroHits(), false);
                                            }
                                            String heroProtectText = "";
                                            if (soldiersLost.getHeroArmourSaves() > 0) {
                                                heroProtectText = String.format(" Shield spell protected against %d damage points.", soldiersLost.getHeroArmourSaves());
                                            }
                                            String capturedSoulsMessage = "";
                                            String capturedSoulsMessage2 = "";
                                            // Captured souls add strength to the acting company.
                                            // increaseStrength receives the capture count, the
                                            // company's hit points and the losses just dealt, and
                                            // returns how many were added. The word soul takes an
                                            // s when that number is above 1.
                                            if (soldiersLost.getUnlivingCaptures() > 0) {
                                                int capturedSouls = offensiveCompany.increaseStrength(soldiersLost.getUnlivingCaptures(), offensiveCompany.getCompany().getData().hitPoints, losses);
                                                if (capturedSouls > 0) {
                                                    String s = "";
                                                    if (capturedSouls > 1) {
                                                        s = "s";
                                                    }
                                                    capturedSoulsMessage = String.format(" %s captures %d soul%s from the %s.", offensiveCompany.getCompany().getData().type, capturedSouls, s, targetCompany.getCompany().getData().type);
                                                    capturedSoulsMessage2 = String.format(" Screams fill the battlefield as the %s warriors force %d dead soldier%s from the %s into service in their own ranks", offensiveCompany.getCompany().getData().type, capturedSouls, s, targetCompany.getCompany().getData().type);
                                                    offensiveCompany.addCapturedSouls(capturedSouls);
                                                }
                                            }

                                            // The HTML log line prints the duel report first, then
                                            // the attack with hit chance, losses, raw hits, armour
                                            // saves and remaining strength. After that it appends
                                            // the hero, spell, shield, soul and XP notes.
                                            LogWriter.outputCombat(battleId, String.format(Locale.US, "%s--> (Empire: %d, hitChance: %.2f%%) %s (%d) attacked %s (%d). %d died (total hits %d, armour saved %d) and %d remain.%s%s%s%s%s%s", leaderDuelLogText, offensiveCompany.getEmpire().getId(), hitChance, offensiveCompany.getCompany().getData().type, offensiveCompany.getCompany().getId(), targetCompany.getCompany().getData().type, targetCompany.getCompany().getId(), losses, soldiersLost.getTotalHits(), soldiersLost.getArmourSaves(), targetCompany.getCompany().getStrength(), heroHitsText, berserkText, fogText, heroProtectText, capturedSoulsMessage, experienceText));
                                            String moraleText = "";
                                            if (targetCompany.getCompany().getStrength() > 0) {
                                                if (targetCompany.getCompany().getMorale() != 2) {
                                                    if (!GroundCombatMethods.moraleCheck(battleId, targetCompany, location.getSettlement())) {
                                                        // morale was broken - flee
                                                        if (targetCompany.decreaseMorale()) {
                                                            moraleText = CombatText.brokenMorale(offensiveCompany.getEmpire().getId() == 1, targetCompany);
                                                            targetCompany.setMoraleChange();
                                                        }
                                                    }
                                                }
                                            }
                                            // The acting empire sees its own attack with the XP
                                            // note. Other attacking empires see it without that
                                            // note. Among defenders, the empire that owns the
                                            // target gets the victim wording.
                                            for (Empire empire : attackers) {
                                                if (offensiveCompany.getEmpire().getId() == empire.getId()) {
                                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                                            String.format("\n%s--> %s %s%s%s%s%s%s%s%s", leaderDuelText, CombatText.companyAttack(offensiveCompany, targetCompany, true, true, false, false, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, berserkText2, fogText2, heroProtectText, capturedSoulsMessage2, moraleText, experienceText));
                                                } else {
                                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                                            String.format("\n%s--> %s %s%s%s%s%s%s%s", leaderDuelText, CombatText.companyAttack(offensiveCompany, targetCompany, true, false, false, false, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, berserkText2, fogText2, heroProtectText, capturedSoulsMessage2, moraleText));
                                                }
                                            }
                                            for (Empire empire : defenders) {
                                                if (targetCompany.getEmpire().getId() == empire.getId()) {
                                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                                            String.format("\n%s--> %s %s%s%s%s%s%s%s", leaderDuelText, CombatText.companyAttack(offensiveCompany, targetCompany, false, false, true, false, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, berserkText2, fogText2, heroProtectText, capturedSoulsMessage2, moraleText));
                                                } else {
                                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                                            String.format("\n%s--> %s %s%s%s%s%s%s%s", leaderDuelText, CombatText.companyAttack(offensiveCompany, targetCompany, false, false, false, false, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, berserkText2, fogText2, heroProtectText, capturedSoulsMessage2, moraleText));
                                                }
                                            }

                                            // The target is counted as a defender loss and marked
                                            // with this round. The elimination text goes to every
                                            // participant's log for the round.
                                            if (targetCompany.getCompany().getStrength() <= 0) {
                                                // company no longer in battle - eliminated (nothing left)
                                                defLostCompanies++;
                                                targetCompany.setEliminated(combatRound);
                                                String heroDeathText = "";
                                                if (targetCompany.getCompany().hasLeader()) {
                                                    heroDeathText = String.format(" %s %s fought valiantly to the bitter end...", targetCompany.getCompany().getLeader().getData().type, targetCompany.getCompany().getLeader().getName());
                                                }
                                                String captureLeaderText = "";
                                                // Only a company without a leader can gain one. With
                                                // a 10% chance per elimination, generateLeader
                                                // supplies a new leader for the company that struck
                                                // the killing blow.
                                                if (!offensiveCompany.getCompany().hasLeader()) {
                                                    double leaderCapture = 0.1; // 10% chance that a new leader steps forward
                                                    if (leaderCapture >= Math.random()) {
                                                        offensiveCompany.getCompany().setLeader(GroundCombatMethods.generateLeader(world, data, offensiveCompany.getEmpire()));
                                                        captureLeaderText = String.format(" A %s of exceptional quality steps forward in the %s company!", offensiveCompany.getCompany().getLeader().getData().type.toLowerCase(), offensiveCompany.getCompany().getData().type);
                                                    }
                                                }

                                                LogWriter.outputCombat(battleId, "Company has been eliminated!" + heroDeathText + captureLeaderText);
                                                for (Empire empire : attackers) {
                                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) + CombatText.eliminatedCompany(offensiveCompany.getEmpire().getId() == 1, targetCompany) + heroDeathText + captureLeaderText);
                                                }
                                                for (Empire empire : defenders) {
                                                    combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) + CombatText.eliminatedCompany(offensiveCompany.getEmpire().getId() == 1, targetCompany) + heroDeathText + captureLeaderText);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // company fires ranged weapons
                        if (offensiveCompany.getCompany().getStrength() > 0) {
                            // Non-attacking companies fire only if they have strength, a ranged
                            // value above zero, morale other than 2, and attacks left for this sub
                            // round.
                            if (offensiveCompany.getCompany().getData().ranged > 0) {
                                if (offensiveCompany.getCompany().getMorale() != 2) {
                                    int maxAttacksRanged = offensiveCompany.getCompany().getData().attacks;
                                    if (subRound <= maxAttacksRanged) {
                                        List<FightingCompany> targetCompanies = GroundCombatMethods.getRangedTargets(offensiveCompany, defArmy);

                                        // One hit chance is computed per volley from the attacker
                                        // season multiplier, the ranged level, the area
                                        // multiplier, the wall bonus and the religion ranged
                                        // multiplier.
                                        double hitChance = GroundCombatMethods.calcRangedHitChance(world, data, offensiveCompany, location, true, amphibious, attackingPenalty, rangedTech.get(offensiveCompany.getEmpire().getId()), areaBonus.get(offensiveCompany.getEmpire().getId()), wallBonus, religionRanged.get(offensiveCompany.getEmpire().getId()));
                                        // hit chance is spread over the number of targets
                                        if (targetCompanies.size() == 1) {
                                            // The chance is split over the targets. One target
                                            // gets half, two get 0.35 each and three get 0.333
                                            // each. A base of 40 with two targets gives 14 per
                                            // target, 28 in all. Any other count leaves the chance
                                            // unchanged.
                                            hitChance *= 0.50;
                                        } else if (targetCompanies.size() == 2) {
                                            hitChance *= 0.35;
                                        } else if (targetCompanies.size() == 3) {
                                            hitChance *= 0.333;
                                        }

                                        // Each target is resolved on its own, with its own
                                        // casualties, XP try, morale check and texts. A target
                                        // emptied earlier in the same volley is skipped.
                                        for (FightingCompany targetCompany : targetCompanies) {
                                            if (targetCompany != null && targetCompany.getCompany().getStrength() > 0) {
                                                GroundCasualty soldiersLost = GroundCombatMethods.rangedCasualties(offensiveCompany, targetCompany, hitChance, religionArmour.get(targetCompany.getEmpire().getId()));
                                                // Unlike close combat, ranged damage subtracts only
                                                // normal armour saves, so hero armour saves do not
                                                // reduce it.
                                                int trueLosses = (soldiersLost.getTotalHits() + soldiersLost.getHeroHits()) - soldiersLost.getArmourSaves();
                                                int losses = targetCompany.decreaseStrength(trueLosses);
                                                offensiveCompany.addKillData(targetCompany, losses);
                                                targetCompany.addLostData(offensiveCompany, losses);

                                                String experienceText = "";
                                                if (trueLosses > 0) {
                                                    // XP given if hits
                                                    double xpChance = GroundCombatMethods.increaseXPChance(offensiveCompany, targetCompany, hasWalls, trueLosses);
                                                    if (xpChance >= Math.random()) {
                                                        offensiveCompany.addXP(1);
                                                        offensiveCompany.addExperienceGained(1);
                                                        experienceText = "\nThe company gained one experience point.";
                                                    }
                                                }

                                                String heroHitsText = "";
                                                String heroHitsText2 = "";
                                                if (soldiersLost.getHeroHits() > 0) {
                                                    heroHitsText = String.format(" %s increases hits with %d.", offensiveCompany.getCompany().getLeader().getData().type, soldiersLost.getHeroHits());
                                                    heroHitsText2 = CombatText.heroHits(offensiveCompany, soldiersLost.getHeroHits(), true);
                                                }

                                                LogWriter.outputCombat(battleId, String.format(Locale.US, "--> (Empire: %d, hitChance: %.2f%%) %s (%d) fired arrows at %s (%d). %d died (total hits %d, armour saved %d) and %d remain.%s%s", offensiveCompany.getEmpire().getId(), hitChance, offensiveCompany.getCompany().getData().type, offensiveCompany.getCompany().getId(), targetCompany.getCompany().getData().type, targetCompany.getCompany().getId(), losses, soldiersLost.getTotalHits(), soldiersLost.getArmourSaves(), targetCompany.getCompany().getStrength(), heroHitsText, experienceText));
                                                String moraleText = "";
                                                if (targetCompany.getCompany().getStrength() > 0) {
                                                    if (targetCompany.getCompany().getMorale() != 2) {
                                                        if (!GroundCombatMethods.moraleCheck(battleId, targetCompany, location.getSettlement())) {
                                                            // morale was broken - flee
                                                            if (targetCompany.decreaseMorale()) {
                                                                moraleText = CombatText.brokenMorale(offensiveCompany.getEmpire().getId() == 1, targetCompany);
                                                                targetCompany.setMoraleChange();
                                                            }
                                                        }
                                                    }
                                                }
                                                for (Empire empire : attackers) {
                                                    if (offensiveCompany.getEmpire().getId() == empire.getId()) {
                                                        combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                                                String.format("\n--> %s %s%s%s%s", CombatText.companyAttack(offensiveCompany, targetCompany, true, true, false, true, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, moraleText, experienceText));
                                                    } else {
                                                        combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                                                String.format("\n--> %s %s%s%s", CombatText.companyAttack(offensiveCompany, targetCompany, true, false, false, true, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, moraleText));
                                                    }
                                                }
                                                for (Empire empire : defenders) {
                                                    if (targetCompany.getEmpire().getId() == empire.getId()) {
                                                        combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                                                String.format("\n--> %s %s%s%s", CombatText.companyAttack(offensiveCompany, targetCompany, false, false, true, true, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, moraleText));
                                                    } else {
                                                        combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                                                String.format("\n--> %s %s%s%s", CombatText.companyAttack(offensiveCompany, targetCompany, false, false, false, true, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, moraleText));
                                                    }
                                                }

                                                if (targetCompany.getCompany().getStrength() <= 0) {
                                                    // company no longer in battle - eliminated in the ranged phase
                                                    defLostCompanies++;
                                                    // Companies killed by ranged fire are marked with 0
                                                    // instead of the round number. The reports below
                                                    // print that as the ranged phase.
                                                    targetCompany.setEliminated(0);
                                                    String heroDeathText = "";
                                                    if (targetCompany.getCompany().hasLeader()) {
                                                        heroDeathText = String.format(" %s %s fought valiantly to the bitter end...", targetCompany.getCompany().getLeader().getData().type, targetCompany.getCompany().getLeader().getName());
                                                    }
                                                    String captureLeaderText = "";
                                                    // The new-leader chance also applies to ranged
                                                    // kills, with the same 10% roll against the firing
                                                    // company.
                                                    if (!offensiveCompany.getCompany().hasLeader()) {
                                                        double leaderCapture = 0.1; // 10% chance that a new leader steps forward
                                                        if (leaderCapture >= Math.random()) {
                                                            offensiveCompany.getCompany().setLeader(GroundCombatMethods.generateLeader(world, data, offensiveCompany.getEmpire()));
                                                            captureLeaderText = String.format(" A %s of exceptional quality steps forward in the %s company!", offensiveCompany.getCompany().getLeader().getData().type.toLowerCase(), offensiveCompany.getCompany().getData().type);
                                                        }
                                                    }
                                                    LogWriter.outputCombat(battleId, "Company has been eliminated!" + heroDeathText + captureLeaderText);
                                                    for (Empire empire : attackers) {
                                                        combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) + CombatText.eliminatedCompany(offensiveCompany.getEmpire().getId() == 1, targetCompany) + heroDeathText + captureLeaderText);
                                                    }
                                                    for (Empire empire : defenders) {
                                                        combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) + CombatText.eliminatedCompany(offensiveCompany.getEmpire().getId() == 1, targetCompany) + heroDeathText + captureLeaderText);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } // end attackers

                // defenders
                for (FightingCompany defensiveCompany : defArmy) {
                    // Defending companies that are not attacking fire ranged volleys by the same
                    // rules as attackers. The differences are the defender season multiplier, the
                    // false side flag and targets from the attacking army. Their kills raise the
                    // attacker lost-company counter.
                    if (!defensiveCompany.getAttacking()) {
                        // company fires ranged weapons
                        if (defensiveCompany.getCompany().getStrength() > 0) {
                            if (defensiveCompany.getCompany().getData().ranged > 0) {
                                if (defensiveCompany.getCompany().getMorale() != 2) {
                                    if (subRound <= defensiveCompany.getCompany().getData().attacks) {
                                        List<FightingCompany> targetCompanies = GroundCombatMethods.getRangedTargets(defensiveCompany, attArmy);

                                        double hitChance = GroundCombatMethods.calcRangedHitChance(world, data, defensiveCompany, location, false, amphibious, defensivePenalty, rangedTech.get(defensiveCompany.getEmpire().getId()), areaBonus.get(defensiveCompany.getEmpire().getId()), wallBonus, religionRanged.get(defensiveCompany.getEmpire().getId()));
                                        // hit chance is spread over the number of targets
                                        if (targetCompanies.size() == 1) {
                                            hitChance *= 0.50;
                                        } else if (targetCompanies.size() == 2) {
                                            hitChance *= 0.35;
                                        } else if (targetCompanies.size() == 3) {
                                            hitChance *= 0.333;
                                        }

                                        for (FightingCompany targetCompany : targetCompanies) {
                                            if (targetCompany != null && targetCompany.getCompany().getStrength() > 0) {
                                                GroundCasualty soldiersLost = GroundCombatMethods.rangedCasualties(defensiveCompany, targetCompany, hitChance, religionArmour.get(targetCompany.getEmpire().getId()));
                                                int trueLosses = (soldiersLost.getTotalHits() + soldiersLost.getHeroHits()) - soldiersLost.getArmourSaves();
                                                int losses = targetCompany.decreaseStrength(trueLosses);
                                                defensiveCompany.addKillData(targetCompany, losses);
                                                targetCompany.addLostData(defensiveCompany, losses);

                                                String experienceText = "";
                                                if (trueLosses > 0) {
                                                    // XP given if hits
                                                    double xpChance = GroundCombatMethods.increaseXPChance(defensiveCompany, targetCompany, hasWalls, trueLosses);
                                                    if (xpChance >= Math.random()) {
                                                        defensiveCompany.addXP(1);
                                                        defensiveCompany.addExperienceGained(1);
                                                        experienceText = "\nThe company gained one experience point.";
                                                    }
                                                }

                                                String heroHitsText = "";
                                                String heroHitsText2 = "";
                                                if (soldiersLost.getHeroHits() > 0) {
                                                    heroHitsText = String.format(" %s increases hits with %d.", defensiveCompany.getCompany().getLeader().getData().type, soldiersLost.getHeroHits());
                                                    heroHitsText2 = CombatText.heroHits(defensiveCompany, soldiersLost.getHeroHits(), true);
                                                }

                                                LogWriter.outputCombat(battleId, String.format(Locale.US, "--> (Empire: %d, hitChance: %.2f%%) %s (%d) fired arrows at %s (%d). %d died (total hits %d, armour saved %d) and %d remain.%s%s", defensiveCompany.getEmpire().getId(), hitChance, defensiveCompany.getCompany().getData().type, defensiveCompany.getCompany().getId(), targetCompany.getCompany().getData().type, targetCompany.getCompany().getId(), losses, soldiersLost.getTotalHits(), soldiersLost.getArmourSaves(), targetCompany.getCompany().getStrength(), heroHitsText, experienceText));
                                                String moraleText = "";
                                                if (targetCompany.getCompany().getStrength() > 0) {
                                                    if (targetCompany.getCompany().getMorale() != 2) {
                                                        if (!GroundCombatMethods.moraleCheck(battleId, targetCompany, location.getSettlement())) {
                                                            // morale was broken - flee
                                                            if (targetCompany.decreaseMorale()) {
                                                                moraleText = CombatText.brokenMorale(defensiveCompany.getEmpire().getId() == 1, targetCompany);
                                                                targetCompany.setMoraleChange();
                                                            }
                                                        }
                                                    }
                                                }
                                                for (Empire empire : defenders) {
                                                    if (defensiveCompany.getEmpire().getId() == empire.getId()) {
                                                        combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                                                String.format("\n--> %s %s%s%s%s", CombatText.companyAttack(defensiveCompany, targetCompany, false, true, false, true, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, moraleText, experienceText));
                                                    } else {
                                                        combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                                                String.format("\n--> %s %s%s%s", CombatText.companyAttack(defensiveCompany, targetCompany, false, false, false, true, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, moraleText));
                                                    }
                                                }
                                                for (Empire empire : attackers) {
                                                    if (targetCompany.getEmpire().getId() == empire.getId()) {
                                                        combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                                                String.format("\n--> %s %s%s%s", CombatText.companyAttack(defensiveCompany, targetCompany, true, false, true, true, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, moraleText));
                                                    } else {
                                                        combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                                                String.format("\n--> %s %s%s%s", CombatText.companyAttack(defensiveCompany, targetCompany, true, false, false, true, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, moraleText));
                                                    }
                                                }

                                                if (targetCompany.getCompany().getStrength() <= 0) {
                                                    // company no longer in battle - eliminated in the ranged phase
                                                    attLostCompanies++;
                                                    targetCompany.setEliminated(0);
                                                    String heroDeathText = "";
                                                    if (targetCompany.getCompany().hasLeader()) {
                                                        heroDeathText = String.format(" %s %s fought valiantly to the bitter end...", targetCompany.getCompany().getLeader().getData().type, targetCompany.getCompany().getLeader().getName());
                                                    }
                                                    String captureLeaderText = "";
                                                    if (!defensiveCompany.getCompany().hasLeader()) {
                                                        double leaderCapture = 0.1; // 10% chance that a new leader steps forward
                                                        if (leaderCapture >= Math.random()) {
                                                            defensiveCompany.getCompany().setLeader(GroundCombatMethods.generateLeader(world, data, defensiveCompany.getEmpire()));
                                                            captureLeaderText = String.format(" A %s of exceptional quality steps forward in the %s company!", defensiveCompany.getCompany().getLeader().getData().type.toLowerCase(), defensiveCompany.getCompany().getData().type);
                                                        }
                                                    }
                                                    LogWriter.outputCombat(battleId, "Company has been eliminated!" + heroDeathText + captureLeaderText);
                                                    for (Empire empire : defenders) {
                                                        combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) + CombatText.eliminatedCompany(defensiveCompany.getEmpire().getId() == 1, targetCompany) + heroDeathText + captureLeaderText);
                                                    }
                                                    for (Empire empire : attackers) {
                                                        combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) + CombatText.eliminatedCompany(defensiveCompany.getEmpire().getId() == 1, targetCompany) + heroDeathText + captureLeaderText);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // After its ranged turn the defending company is done for this sub round.
                        // The continue keeps it out of the close combat code below.
                        continue;
                    }
                    // The guard clauses below require the same conditions as the attacker's nested
                    // checks: strength, a defensive value above zero, morale other than 2, attacks
                    // left, and a live target. Note that the defensive value is checked here,
                    // while attackers check their offensive value.
                    if (defensiveCompany.getCompany().getStrength() <= 0) {
                        // company no longer available (zero strength)
                        continue;
                    }
                    if (defensiveCompany.getCompany().getData().defensive <= 0) {
                        // company has no defensive value
                        continue;
                    }
                    if (defensiveCompany.getCompany().getMorale() == 2) {
                        // company locked in defending status
                        continue;
                    }
                    if (subRound > defensiveCompany.getCompany().getData().attacks) {
                        // company has no more attacks left
                        continue;
                    }
                    // Defending companies draw their close-combat target from the attacking army,
                    // using the assignments made at the start of the round.
                    FightingCompany targetCompany = GroundCombatMethods.getTarget(defensiveCompany, attArmy);
                    if (targetCompany == null) {
                        // no available target
                        continue;
                    }
                    if (targetCompany.getCompany().getStrength() <= 0) {
                        // target no longer available (zero strength)
                        continue;
                    }
                    String leaderDuelText = "";
                    String leaderDuelLogText = "";
                    // Duels work as on the attacking side. Both leaders must still be active, and
                    // the text names the defending leader as the challenger.
                    if (defensiveCompany.getActiveLeader()) {
                        if (targetCompany.getActiveLeader()) {
                            // both companies lead by leaders that duel
                            if (GroundCombatMethods.leaderDuel(defensiveCompany, targetCompany)) {
                                // leader duel won
                                leaderDuelText = String.format("--> %s %s %s challenged %s %s %s to a duel and struck him down!\n", defensiveCompany.getEmpire().getName(), defensiveCompany.getCompany().getLeader().getData().type, defensiveCompany.getCompany().getLeader().getName(), targetCompany.getEmpire().getName(), targetCompany.getCompany().getLeader().getData().type, targetCompany.getCompany().getLeader().getName());
                                leaderDuelLogText = String.format("--> (Duel report) %s %s %s challenged %s %s %s to a duel and struck him down!<br>", defensiveCompany.getEmpire().getName(), defensiveCompany.getCompany().getLeader().getData().type, defensiveCompany.getCompany().getLeader().getName(), targetCompany.getEmpire().getName(), targetCompany.getCompany().getLeader().getData().type, targetCompany.getCompany().getLeader().getName());
                            } else {
                                // leader duel lost
                                leaderDuelText = String.format("--> %s %s %s challenged %s %s %s to a duel but lost and got struck down!\n", defensiveCompany.getEmpire().getName(), defensiveCompany.getCompany().getLeader().getData().type, defensiveCompany.getCompany().getLeader().getName(), targetCompany.getEmpire().getName(), targetCompany.getCompany().getLeader().getData().type, targetCompany.getCompany().getLeader().getName());
                                leaderDuelLogText = String.format("--> (Duel report) %s %s %s challenged %s %s %s to a duel but lost and got struck down!<br>", defensiveCompany.getEmpire().getName(), defensiveCompany.getCompany().getLeader().getData().type, defensiveCompany.getCompany().getLeader().getName(), targetCompany.getEmpire().getName(), targetCompany.getCompany().getLeader().getData().type, targetCompany.getCompany().getLeader().getName());
                            }
                        }
                    }

                    String berserkText = "";
                    String berserkText2 = "";
                    double berserkBonus = 0;
                    if (defensiveCompany.getMageSpell().equals("Berserk")) {
                        berserkBonus = CombatData.berserkBonus[defensiveCompany.getCompany().getLeader().getSkills().get("Berserk")];
                        berserkText = String.format(" Spell Berserk increases hit chance with %.2f%%", berserkBonus);
                        berserkText2 = String.format(" Spell Berserk increases hit chance with %.1f%%", berserkBonus);
                    }
                    String fogText = "";
                    String fogText2 = "";
                    double fogPenalty = 0;
                    if (targetCompany.getMageSpell().equals("Fog")) {
                        fogPenalty = CombatData.fogBonus[targetCompany.getCompany().getLeader().getSkills().get("Fog")];
                        fogText = String.format(" Spell Fog decreases hit chance with %.2f%%", fogPenalty);
                        fogText2 = String.format(" A heavy fog around the %s decreases hit chance with %.1f%%", targetCompany.getCompany().getData().type, fogPenalty);
                    }

                    // Defender close hit chance differs from the attacker's only in the false side
                    // flag and the defender season multiplier. Spells, melee level, area
                    // multiplier, wall bonus and religion multiplier are taken the same way.
                    double hitChance = GroundCombatMethods.calcCloseHitChance(world, data, defensiveCompany, location, false, amphibious, berserkBonus, fogPenalty, defensivePenalty, meleeTech.get(defensiveCompany.getEmpire().getId()), areaBonus.get(defensiveCompany.getEmpire().getId()), wallBonus, religionCombat.get(defensiveCompany.getEmpire().getId()));
                    GroundCasualty soldiersLost = GroundCombatMethods.closeCasualties(defensiveCompany, targetCompany, hitChance, hasWalls, religionArmour.get(targetCompany.getEmpire().getId()));
                    // The damage rule matches attacker close combat. Hero hits are added, and both
                    // kinds of armour save are subtracted before decreaseStrength is applied.
                    int trueLosses = (soldiersLost.getTotalHits() + soldiersLost.getHeroHits()) - soldiersLost.getArmourSaves() - soldiersLost.getHeroArmourSaves();
                    int losses = targetCompany.decreaseStrength(trueLosses);
                    defensiveCompany.addKillData(targetCompany, losses);
                    targetCompany.addLostData(defensiveCompany, losses);

                    String experienceText = "";
                    if (trueLosses > 0) {
                        // XP given if hits
                        double xpChance = GroundCombatMethods.increaseXPChance(defensiveCompany, targetCompany, hasWalls, trueLosses);
                        if (xpChance >= Math.random()) {
                            defensiveCompany.addXP(1);
                            defensiveCompany.addExperienceGained(1);
                            experienceText = "\nThe company gained one experience point.";
                        }
                    }

                    String heroHitsText = "";
                    String heroHitsText2 = "";
                    if (soldiersLost.getHeroHits() > 0) {
                        heroHitsText = String.format(" %s increases hits with %d.", defensiveCompany.getCompany().getLeader().getData().type, soldiersLost.getHeroHits());
                        heroHitsText2 = CombatText.heroHits(defensiveCompany, soldiersLost.getHeroHits(), false);
                    }
                    String heroProtectText = "";
                    if (soldiersLost.getHeroArmourSaves() > 0) {
                        heroProtectText = String.format(" Shield spell protected against %d damage points.", soldiersLost.getHeroArmourSaves());
                    }
                    String capturedSoulsMessage = "";
                    String capturedSoulsMessage2 = "";
                    if (soldiersLost.getUnlivingCaptures() > 0) {
                        int capturedSouls = defensiveCompany.increaseStrength(soldiersLost.getUnlivingCaptures(), defensiveCompany.getCompany().getData().hitPoints, losses);
                        if (capturedSouls > 0) {
                            String s = "";
                            if (capturedSouls > 1) {
                                s = "s";
                            }
                            capturedSoulsMessage = String.format(" %s captures %d soul%s from the %s.", defensiveCompany.getCompany().getData().type, capturedSouls, s, targetCompany.getCompany().getData().type);
                            capturedSoulsMessage2 = String.format(" Screams fill the battlefield as the %s warriors force %d dead soldier%s from the %s into service in their own ranks", defensiveCompany.getCompany().getData().type, capturedSouls, s, targetCompany.getCompany().getData().type);
                            defensiveCompany.addCapturedSouls(capturedSouls);
                        }
                    }

                    LogWriter.outputCombat(battleId, String.format(Locale.US, "%s--> (Empire: %d, hitChance: %.2f%%) %s (%d) attacked %s (%d). %d died (total hits %d, armour saved %d) and %d remain.%s%s%s%s%s%s", leaderDuelLogText, defensiveCompany.getEmpire().getId(), hitChance, defensiveCompany.getCompany().getData().type, defensiveCompany.getCompany().getId(), targetCompany.getCompany().getData().type, targetCompany.getCompany().getId(), losses, soldiersLost.getTotalHits(), soldiersLost.getArmourSaves(), targetCompany.getCompany().getStrength(), heroHitsText, berserkText, fogText, heroProtectText, capturedSoulsMessage, experienceText));
                    String moraleText = "";
                    if (targetCompany.getCompany().getStrength() > 0) {
                        if (targetCompany.getCompany().getMorale() != 2) {
                            if (!GroundCombatMethods.moraleCheck(battleId, targetCompany, location.getSettlement())) {
                                // morale was broken - flee
                                if (targetCompany.decreaseMorale()) {
                                    moraleText = CombatText.brokenMorale(defensiveCompany.getEmpire().getId() == 1, targetCompany);
                                    targetCompany.setMoraleChange();
                                }
                            }
                        }
                    }

                    // Defending empires read the attack from the actor's side, and only the acting
                    // empire sees the XP note. Among attackers, the empire that owns the target
                    // gets the victim wording.
                    for (Empire empire : defenders) {
                        if (defensiveCompany.getEmpire().getId() == empire.getId()) {
                            combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                    String.format("\n%s--> %s %s%s%s%s%s%s%s%s", leaderDuelText, CombatText.companyAttack(defensiveCompany, targetCompany, false, true, false, false, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, berserkText2, fogText2, heroProtectText, capturedSoulsMessage2, moraleText, experienceText));
                        } else {
                            combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                    String.format("\n%s--> %s %s%s%s%s%s%s%s", leaderDuelText, CombatText.companyAttack(defensiveCompany, targetCompany, false, false, false, false, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, berserkText2, fogText2, heroProtectText, capturedSoulsMessage2, moraleText));
                        }
                    }
                    for (Empire empire : attackers) {
                        if (targetCompany.getEmpire().getId() == empire.getId()) {
                            combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                    String.format("\n%s--> %s %s%s%s%s%s%s%s", leaderDuelText, CombatText.companyAttack(defensiveCompany, targetCompany, true, false, true, false, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, berserkText2, fogText2, heroProtectText, capturedSoulsMessage2, moraleText));
                        } else {
                            combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) +
                                    String.format("\n%s--> %s %s%s%s%s%s%s%s", leaderDuelText, CombatText.companyAttack(defensiveCompany, targetCompany, true, false, false, false, losses, hasWalls, location), CombatText.armourSaves(targetCompany, soldiersLost.getArmourSaves()), heroHitsText2, berserkText2, fogText2, heroProtectText, capturedSoulsMessage2, moraleText));
                        }
                    }

                    // A close-combat kill by a defender counts as an attacker company lost and
                    // records the round number. The same 10% new-leader chance applies to the
                    // defending company.
                    if (targetCompany.getCompany().getStrength() <= 0) {
                        // company no longer in battle - eliminated (nothing left)
                        attLostCompanies++;
                        targetCompany.setEliminated(combatRound);
                        String heroDeathText = "";
                        if (targetCompany.getCompany().hasLeader()) {
                            heroDeathText = String.format(" %s %s fought valiantly to the bitter end...", targetCompany.getCompany().getLeader().getData().type, targetCompany.getCompany().getLeader().getName());
                        }
                        String captureLeaderText = "";
                        if (!defensiveCompany.getCompany().hasLeader()) {
                            double leaderCapture = 0.1; // 10% chance that a new leader steps forward
                            if (leaderCapture >= Math.random()) {
                                defensiveCompany.getCompany().setLeader(GroundCombatMethods.generateLeader(world, data, defensiveCompany.getEmpire()));
                                captureLeaderText = String.format(" A %s of exceptional quality steps forward in the %s company!", defensiveCompany.getCompany().getLeader().getData().type.toLowerCase(), defensiveCompany.getCompany().getData().type);
                            }
                        }
                        LogWriter.outputCombat(battleId, "Company has been eliminated!" + heroDeathText + captureLeaderText);
                        for (Empire empire : defenders) {
                            combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) + CombatText.eliminatedCompany(defensiveCompany.getEmpire().getId() == 1, targetCompany) + heroDeathText + captureLeaderText);
                        }
                        for (Empire empire : attackers) {
                            combatLog.get(empire.getId()).put(combatRound, combatLog.get(empire.getId()).get(combatRound) + CombatText.eliminatedCompany(defensiveCompany.getEmpire().getId() == 1, targetCompany) + heroDeathText + captureLeaderText);
                        }
                    }
                }
            }
        }

        // add one experience point to leader and company
        for (FightingCompany leaderCompany : attArmy) {
            // After the last round, every surviving company with an offensive value above zero
            // gets one XP. Its leader gets one too if the leader is still active. This is on top
            // of the chance-based XP from hits.
            if (leaderCompany.getCompany().getStrength() > 0) {
                if (leaderCompany.getCompany().getData().offensive > 0) {
                    leaderCompany.addXP(1);
                    if (leaderCompany.getActiveLeader()) {
                        leaderCompany.addLeaderXP(1);
                    }
                }
            }
        }

        // Defending companies are checked against their offensive value here, even though their
        // close attacks were gated by the defensive value.
        for (FightingCompany leaderCompany : defArmy) {
            if (leaderCompany.getCompany().getStrength() > 0) {
                if (leaderCompany.getCompany().getData().offensive > 0) {
                    leaderCompany.addXP(1);
                    if (leaderCompany.getActiveLeader()) {
                        leaderCompany.addLeaderXP(1);
                    }
                }
            }
        }

        // add one experience point to army commander
        for (Empire attacker : attackers) {
            // Commander XP goes to every army at the location that has leaders and total strength
            // above zero. There is no embarked check here, unlike the muster loops. Only leaders
            // whose type is Commander gain the point.
            for (Army army : EmpireMethods.locationArmies(sector, mapIndex, attacker)) {
                if (army.hasLeaders()) {
                    if (ArmyMethods.getTotalStrength(army) > 0) {
                        for (Leader commander : army.getLeaders()) {
                            if (commander.getData().type.equals("Commander")) {
                                commander.setXP(commander.getXP() + 1);
                            }
                        }
                    }
                }
            }
        }

        for (Empire defender : defenders) {
            for (Army army : EmpireMethods.locationArmies(sector, mapIndex, defender)) {
                if (army.hasLeaders()) {
                    if (ArmyMethods.getTotalStrength(army) > 0) {
                        for (Leader commander : army.getLeaders()) {
                            if (commander.getData().type.equals("Commander")) {
                                commander.setXP(commander.getXP() + 1);
                            }
                        }
                    }
                }
            }
        }

        // end of combat - set different outcomes
        String summary = "";
        boolean attWon;
        // Checked first, so with cave rules and more than one defending company at the start, the
        // defenders are reported as holding whatever the rounds produced. Otherwise, the attackers
        // win only when the defenders lack battle-line morale at the end.
        if (caveAttack && singleDefender) {
            // defenders successfully held the cave opening
            summary += String.format("%s has repulsed the attack from %s and stood their ground!\n\n", preNameDef, preNameAtt);
            attWon = false;
        } else if (!GroundCombatMethods.hasBattleLineMorale(defArmy)) {
            // defenders broke combat morale
            if (location.hasSettlement() && location.getSettlement().getTypeInt() <= 4 && GroundCombatMethods.totalStrength(defArmy) <= 0) {
                // attacker took control over settlement
                summary += String.format("%s has taken control of %s and all soldiers from %s has been killed!\n\n", preNameAtt, location.getSettlement().getName(), preNameDef);
            } else if (GroundCombatMethods.totalStrength(defArmy) <= 0) {
                // attacker slaughtered all soldiers
                summary += String.format("%s has won the day and cleared the battlefield of all soldiers from %s!\n\n", preNameAtt, preNameDef);
            } else {
                // all defenders routed
                summary += String.format("%s has won the day and routed all the soldiers from %s!\n\n", preNameAtt, preNameDef);
            }
            // All three texts above end in the same attacker victory. The settlement text for
            // types up to 4 with no defender left changes only the summary.
            attWon = true;
        } else {
            // attackers failed to take control
            summary += String.format("%s has repulsed the attack from %s and stood their ground!\n\n", preNameDef, preNameAtt);
            attWon = false;
        }

        // Men lost are start strength minus the strength left in the fighting list. Under cave
        // rules both figures count only the chosen company. Company losses come from the
        // elimination counters.
        int attLoss = attStartStrength - GroundCombatMethods.totalStrength(attArmy);
        int defLoss = defStartStrength - GroundCombatMethods.totalStrength(defArmy);

        summary += String.format("%s lost %d men and %d companies while %s lost %d men and %d companies.", preNameAtt, attLoss, attLostCompanies, preNameDef, defLoss, defLostCompanies);

        // setup full battle reports - attacker
        for (FightingCompany combatCompany : attArmy) {
            // A performance text is built for each fighting company from its kill data, captured
            // souls, lost data, leader state, elimination mark, XP and morale change. Each kill or
            // loss entry gives the other company's empire and type with the soldier count.
            String text = "";
            if (combatCompany.hasKillData()) {
                for (Map.Entry<FightingCompany, Integer> entry : combatCompany.getKillData().entrySet()) {
                    FightingCompany enemy = entry.getKey();
                    text += String.format("\n--> Attacked %s company %s and killed %d soldiers.", enemy.getEmpire().getName(), enemy.getCompany().getData().type, entry.getValue());
                }
            }
            if (combatCompany.getCapturedSouls() > 0) {
                text += String.format("\n--> Captured %d souls from dead enemies.", combatCompany.getCapturedSouls());
            }
            if (combatCompany.hasLostData()) {
                for (Map.Entry<FightingCompany, Integer> entry : combatCompany.getLostData().entrySet()) {
                    FightingCompany enemy = entry.getKey();
                    text += String.format("\n--> Was attacked by %s company %s and lost %d soldiers.", enemy.getEmpire().getName(), enemy.getCompany().getData().type, entry.getValue());
                }
            }
            // The report takes a leader who is present but not active as having lost a duel. A
            // still active leader is mentioned only if a spell was chosen for the company.
            if (combatCompany.getCompany().hasLeader() && !combatCompany.getActiveLeader()) {
                text += String.format("\n--> The %s %s lost a duel during the combat.", combatCompany.getCompany().getLeader().getData().type, combatCompany.getCompany().getLeader().getName());
            } else {
                if (combatCompany.getActiveLeader()) {
                    if (!combatCompany.getMageSpell().equals("")) {
                        text += String.format("\n--> The %s %s used the spell %s during the battle.", combatCompany.getCompany().getLeader().getData().type, combatCompany.getCompany().getLeader().getName(), combatCompany.getMageSpell());
                    }
                }
            }
            // 0 marks elimination in the ranged phase and a positive value the round, as for the
            // defenders. Only a negative value reaches the XP and morale lines.
            if (combatCompany.getEliminated() == 0) {
                text += String.format("\n--> Company was eliminated in the ranged phase.");
            } else if (combatCompany.getEliminated() > 0) {
                text += String.format("\n--> Company was eliminated in close combat round %d.", combatCompany.getEliminated());
            } else {
                if (combatCompany.getExperienceGained() > 0) {
                    text += String.format("\n--> Company gained %d extra XP.", combatCompany.getExperienceGained());
                }
                // A morale change other than -1 is used as an index into MilitaryData.morale to
                // name the company's state.
                if (combatCompany.getMoraleChange() != -1) {
                    text += String.format("\n--> Company failed a morale check and is %s.", MilitaryData.morale[combatCompany.getMoraleChange()]);
                }
            }
            // A company with no kills, losses, souls, leader notes, elimination, XP or morale
            // change gets a line saying it did not take part. The header with type and id is then
            // put in front of the text.
            if (text.equals("")) {
                text += "\n--> The company did not participate in the battle.";
            }
            text = String.format("Company %s (%d):", combatCompany.getCompany().getData().type, combatCompany.getCompany().getId()) + text;
            combatCompany.setPerformanceReport(text);
        }
        // setup full battle reports - defender
        for (FightingCompany combatCompany : defArmy) {
            // Defending companies get their texts by the same rules. Each text is stored on the
            // company and read again when each empire's summary report is put together.
            String text = "";
            if (combatCompany.hasKillData()) {
                for (Map.Entry<FightingCompany, Integer> entry : combatCompany.getKillData().entrySet()) {
                    FightingCompany enemy = entry.getKey();
                    text += String.format("\n--> Attacked %s company %s and killed %d soldiers.", enemy.getEmpire().getName(), enemy.getCompany().getData().type, entry.getValue());
                }
            }
            if (combatCompany.getCapturedSouls() > 0) {
                text += String.format("\n--> Captured %d souls from dead enemies.", combatCompany.getCapturedSouls());
            }
            if (combatCompany.hasLostData()) {
                for (Map.Entry<FightingCompany, Integer> entry : combatCompany.getLostData().entrySet()) {
                    FightingCompany enemy = entry.getKey();
                    text += String.format("\n--> Was attacked by %s company %s and lost %d soldiers.", enemy.getEmpire().getName(), enemy.getCompany().getData().type, entry.getValue());
                }
            }
            if (combatCompany.getCompany().hasLeader() && !combatCompany.getActiveLeader()) {
                text += String.format("\n--> The %s %s lost a duel during the combat.", combatCompany.getCompany().getLeader().getData().type, combatCompany.getCompany().getLeader().getName());
            } else {
                if (combatCompany.getActiveLeader()) {
                    if (!combatCompany.getMageSpell().equals("")) {
                        text += String.format("\n--> The %s %s used the spell %s during the battle.", combatCompany.getCompany().getLeader().getData().type, combatCompany.getCompany().getLeader().getName(), combatCompany.getMageSpell());
                    }
                }
            }
            if (combatCompany.getEliminated() == 0) {
                text += String.format("\n--> Company was eliminated in the ranged phase.");
            } else if (combatCompany.getEliminated() > 0) {
                text += String.format("\n--> Company was eliminated in close combat round %d.", combatCompany.getEliminated());
            } else {
                if (combatCompany.getExperienceGained() > 0) {
                    text += String.format("\n--> Company gained %d extra XP.", combatCompany.getExperienceGained());
                }
                if (combatCompany.getMoraleChange() != -1) {
                    text += String.format("\n--> Company failed a morale check and is %s.", MilitaryData.morale[combatCompany.getMoraleChange()]);
                }
            }
            if (text.equals("")) {
                text += "\n--> The company did not participate in the battle.";
            }
            text = String.format("Company %s (%d):", combatCompany.getCompany().getData().type, combatCompany.getCompany().getId()) + text;
            combatCompany.setPerformanceReport(text);
        }
        // log summary
        LogWriter.outputCombat(battleId, String.format("<a name=\"summary\"><h3>Combat summary</h3>"));
        // The summary goes into the HTML log right after the anchor that the navigation link at
        // the top points to.
        LogWriter.outputCombat(battleId, summary);

        // store the summary for each empire
        for (Empire attacker : attackers) {
            // summaries now holds the shared battle summary for every participating empire. Both
            // reports read it from here.
            summaries.put(attacker.getId(), summary);
        }
        // Every participant on both sides gets the same summary text. It heads both the process
        // report and the performance section of the full report.
        for (Empire defender : defenders) {
            summaries.put(defender.getId(), summary);
        }
        LogWriter.outputCombat(battleId, "<br><b>" + "Performance reports - ATTACKER:</b>");
        // (attacker)
        for (FightingCompany combatCompany : attArmy) {
            // The HTML log lists every company's performance text with its empire name and id,
            // attackers first, then defenders.
            LogWriter.outputCombat(battleId, String.format("\nEmpire: %s (%d) - %s", combatCompany.getEmpire().getName(), combatCompany.getEmpire().getId(), combatCompany.getPerformanceReport()));
        }
        LogWriter.outputCombat(battleId, "<br><b>" + "Performance reports - DEFENDER:</b>");
        // (defender)
        for (FightingCompany combatCompany : defArmy) {
            LogWriter.outputCombat(battleId, String.format("\nEmpire: %s (%d) - %s", combatCompany.getEmpire().getName(), combatCompany.getEmpire().getId(), combatCompany.getPerformanceReport()));
        }
        // The army listings are repeated after the fight, so they show strengths after losses and
        // captured souls, and any armies that no longer exist drop out.
        LogWriter.outputCombat(battleId, "<br><b>" + "Attacking Armies: " + preNameAtt + "</b>");
        for (Empire empire : attackers) {
            LogWriter.outputCombat(battleId, String.format("Armies of the %s (%d):", empire.getName(), empire.getId()));
            for (Army army : EmpireMethods.locationArmies(sector, mapIndex, empire)) {
                LogWriter.outputCombat(battleId, ArmyMethods.yourArmy(army));
            }
        }
        LogWriter.outputCombat(battleId, "<br><b>" + "Defending Armies: " + preNameDef + "</b>");
        for (Empire empire : defenders) {
            LogWriter.outputCombat(battleId, String.format("Armies of the %s (%d):", empire.getName(), empire.getId()));
            for (Army army : EmpireMethods.locationArmies(sector, mapIndex, empire)) {
                LogWriter.outputCombat(battleId, ArmyMethods.yourArmy(army));
            }
        }

        // Post-battle compositions follow the same viewpoint rules as the pre-battle ones, listing
        // the reader's own side first. An empire with no armies left at the location gets an
        // elimination line instead.
        for (Empire attacker : attackers) {
            String textAtt = "";
            if (attackers.size() > 1) {
                textAtt += String.format("%s army composition:\n\n", preNameAtt);
            }
            for (Empire empireAtt : attackers) {
                textAtt += String.format("Armies of the %s:\n\n", empireAtt.getName());
                // The flag turns false as soon as locationArmies returns any army for that empire.
                // Only an empire with no armies left at the location gets the elimination line.
                boolean armyEliminated = true;
                for (Army army : EmpireMethods.locationArmies(sector, mapIndex, empireAtt)) {
                    armyEliminated = false;
                    if (attacker.getId() == empireAtt.getId()) {
                        textAtt += ArmyMethods.yourArmy(army) + "\n";
                    } else {
                        textAtt += ArmyMethods.enemyArmy(army) + "\n";
                    }
                }
                if (armyEliminated) {
                    textAtt += String.format("All armies have been eliminated!\n", empireAtt.getName());
                }
            }
            textAtt += "\n";
            if (defenders.size() > 1) {
                textAtt += String.format("%s army composition:\n\n", preNameDef);
            }
            for (Empire empireDef : defenders) {
                textAtt += String.format("Armies of the %s:\n\n", empireDef.getName());
                boolean armyEliminated = true;
                for (Army army : EmpireMethods.locationArmies(sector, mapIndex, empireDef)) {
                    armyEliminated = false;
                    textAtt += ArmyMethods.enemyArmy(army) + "\n";
                }
                if (armyEliminated) {
                    textAtt += String.format("All armies have been eliminated!\n", empireDef.getName());
                }
            }
            postCombatTexts.put(attacker.getId(), textAtt);
        }

        // Defender texts list the defending armies first, with the reader's own armies in the
        // detailed view, then all attacking armies in the enemy view.
        for (Empire defender : defenders) {
            String textDef = "";
            if (defenders.size() > 1) {
                textDef += String.format("%s army composition:\n\n", preNameDef);
            }
            for (Empire empireDef : defenders) {
                textDef += String.format("Armies of the %s:\n\n", empireDef.getName());
                boolean armyEliminated = true;
                for (Army army : EmpireMethods.locationArmies(sector, mapIndex, empireDef)) {
                    armyEliminated = false;
                    if (defender.getId() == empireDef.getId()) {
                        textDef += ArmyMethods.yourArmy(army) + "\n";
                    } else {
                        textDef += ArmyMethods.enemyArmy(army) + "\n";
                    }
                }
                if (armyEliminated) {
                    textDef += String.format("All armies have been eliminated!\n", empireDef.getName());
                }
            }
            textDef += "\n";
            if (attackers.size() > 1) {
                textDef += String.format("%s army composition:\n\n", preNameAtt);
            }
            for (Empire empireAtt : attackers) {
                textDef += String.format("Armies of the %s:\n\n", empireAtt.getName());
                boolean armyEliminated = true;
                for (Army army : EmpireMethods.locationArmies(sector, mapIndex, empireAtt)) {
                    armyEliminated = false;
                    textDef += ArmyMethods.enemyArmy(army) + "\n";
                }
                if (armyEliminated) {
                    textDef += String.format("All armies have been eliminated!\n", empireAtt.getName());
                }
            }
            postCombatTexts.put(defender.getId(), textDef);
        }

        boolean attEliminated = false;
        // A side counts as eliminated only when its fighting companies' strengths sum to exactly
        // zero.
        if (GroundCombatMethods.totalStrength(attArmy) == 0) {
            attEliminated = true;
        }
        boolean defEliminated = false;
        if (GroundCombatMethods.totalStrength(defArmy) == 0) {
            defEliminated = true;
        }

        for (Empire attacker : attackers) {
            // Both report types receive the side names, side id lists and elimination flags.
            // setVictory gets attWon for defenders too, so victory in every report means the
            // attacking side won, whichever side the reader is on.
            preCombatReport.get(attacker.getId()).setAttSide(preNameAtt);
            preCombatReport.get(attacker.getId()).setDefSide(preNameDef);
            preCombatReport.get(attacker.getId()).setAttSideIds(attSideIds);
            preCombatReport.get(attacker.getId()).setDefSideIds(defSideIds);
            preCombatReport.get(attacker.getId()).setAttEliminated(attEliminated);
            preCombatReport.get(attacker.getId()).setDefEliminated(defEliminated);
            preCombatReport.get(attacker.getId()).setVictory(attWon);
            preCombatReport.get(attacker.getId()).setSummary(summaries.get(attacker.getId()));
            // The pre-battle report object is added as a process report and carries only the
            // outcome and summary. The full report added below holds the texts and the per-round
            // log.
            EmpireMethods.addProcessReport(attacker, preCombatReport.get(attacker.getId()));

            postCombatReport.get(attacker.getId()).setAttSide(preNameAtt);
            postCombatReport.get(attacker.getId()).setDefSide(preNameDef);
            postCombatReport.get(attacker.getId()).setAttSideIds(attSideIds);
            postCombatReport.get(attacker.getId()).setDefSideIds(defSideIds);
            postCombatReport.get(attacker.getId()).setAttEliminated(attEliminated);
            postCombatReport.get(attacker.getId()).setDefEliminated(defEliminated);
            postCombatReport.get(attacker.getId()).setAttStartStrength(attStartStrength);
            postCombatReport.get(attacker.getId()).setDefStartStrength(defStartStrength);
            postCombatReport.get(attacker.getId()).setPreCombatReport(preCombatText.get(attacker.getId()));
            postCombatReport.get(attacker.getId()).setCombatReport(combatLog.get(attacker.getId()));

            // Each empire's performance section begins with the shared summary and then lists only
            // the companies of that empire.
            String performanceText = summaries.get(attacker.getId()) + "\n\nPerformance summary for companies:\n\n";
            for (FightingCompany combatCompany : attArmy) {
                Empire combatEmpire = combatCompany.getEmpire();
                if (combatEmpire.getId() == attacker.getId()) {
                    performanceText += combatCompany.getPerformanceReport() + "\n\n";
                }
            }
            postCombatReport.get(attacker.getId()).setSummaryCombatReport(performanceText);
            postCombatReport.get(attacker.getId()).setPostCombatReport(postCombatTexts.get(attacker.getId()));
            postCombatReport.get(attacker.getId()).setVictory(attWon);
            EmpireMethods.addReportCombat(attacker, postCombatReport.get(attacker.getId()));

            // Kills and losses are side totals: enemy start strength minus the enemy strength
            // left, and own side start minus own strength left. With two empires on a side, each
            // of them is credited the full side figures.
            attacker.getMemory().setTotalBattles(attacker.getMemory().getTotalBattles() + 1);
            attacker.getMemory().setTotalKills(attacker.getMemory().getTotalKills() + defStartStrength - GroundCombatMethods.totalStrength(defArmy));
            attacker.getMemory().setTotalLosses(attacker.getMemory().getTotalLosses() + attStartStrength - GroundCombatMethods.totalStrength(attArmy));
        }

        for (Empire defender : defenders) {
            preCombatReport.get(defender.getId()).setAttSide(preNameAtt);
            preCombatReport.get(defender.getId()).setDefSide(preNameDef);
            preCombatReport.get(defender.getId()).setAttSideIds(attSideIds);
            preCombatReport.get(defender.getId()).setDefSideIds(defSideIds);
            preCombatReport.get(defender.getId()).setAttEliminated(attEliminated);
            preCombatReport.get(defender.getId()).setDefEliminated(defEliminated);
            preCombatReport.get(defender.getId()).setVictory(attWon);
            preCombatReport.get(defender.getId()).setSummary(summaries.get(defender.getId()));
            EmpireMethods.addProcessReport(defender, preCombatReport.get(defender.getId()));

            postCombatReport.get(defender.getId()).setAttSide(preNameAtt);
            postCombatReport.get(defender.getId()).setDefSide(preNameDef);
            postCombatReport.get(defender.getId()).setAttSideIds(attSideIds);
            postCombatReport.get(defender.getId()).setDefSideIds(defSideIds);
            postCombatReport.get(defender.getId()).setAttEliminated(attEliminated);
            postCombatReport.get(defender.getId()).setDefEliminated(defEliminated);
            postCombatReport.get(defender.getId()).setAttStartStrength(attStartStrength);
            postCombatReport.get(defender.getId()).setDefStartStrength(defStartStrength);
            postCombatReport.get(defender.getId()).setPreCombatReport(preCombatText.get(defender.getId()));
            postCombatReport.get(defender.getId()).setCombatReport(combatLog.get(defender.getId()));

            String performanceText = summaries.get(defender.getId()) + "\n\nPerformance summary for companies:\n\n";
            for (FightingCompany combatCompany : defArmy) {
                Empire combatEmpire = combatCompany.getEmpire();
                if (combatEmpire.getId() == defender.getId()) {
                    performanceText += combatCompany.getPerformanceReport() + "\n\n";
                }
            }
            postCombatReport.get(defender.getId()).setSummaryCombatReport(performanceText);
            postCombatReport.get(defender.getId()).setPostCombatReport(postCombatTexts.get(defender.getId()));
            postCombatReport.get(defender.getId()).setVictory(attWon);
            EmpireMethods.addReportCombat(defender, postCombatReport.get(defender.getId()));

            // Defenders update their memory the same way, with the sides swapped.
            defender.getMemory().setTotalBattles(defender.getMemory().getTotalBattles() + 1);
            defender.getMemory().setTotalKills(defender.getMemory().getTotalKills() + attStartStrength - GroundCombatMethods.totalStrength(attArmy));
            defender.getMemory().setTotalLosses(defender.getMemory().getTotalLosses() + defStartStrength - GroundCombatMethods.totalStrength(defArmy));
        }

        // other empires within sight of battle
        List<Empire> spectators = GroundCombatMethods.empiresWithinSight(world, area, empires, sector, mapIndex);
        // Empires within sight that did not fight get a short ReportCombat with battle id -1 and
        // the shared summary, side names and outcome. They get no per-round log or performance
        // texts.
        for (Empire empire : spectators) {
            if (!attackers.contains(empire) && !defenders.contains(empire)) {
                ReportCombat report = new ReportCombat("ReportCombat", -1, sector, mapIndex);
                report.setAttSide(preNameAtt);
                report.setDefSide(preNameDef);
                report.setSummary(summary);
                report.setAttSideIds(attSideIds);
                report.setDefSideIds(defSideIds);
                report.setAttEliminated(attEliminated);
                report.setDefEliminated(defEliminated);
                report.setVictory(attWon);
                EmpireMethods.addProcessReport(empire, report);
            }
        }

        // remove empires from location if no military presence remains
        for (Empire attacker : attackers) {
            // An empire is removed from the location only after all reports are written, and only
            // if it has no military presence left there. Empires that still have armies keep their
            // place at the location.
            if (!EmpireMethods.hasMilitaryPresence(attacker, sector, mapIndex)) {
                MapMethods.removeEmpire(location, attacker.getId());
            }
        }

        for (Empire defender : defenders) {
            if (!EmpireMethods.hasMilitaryPresence(defender, sector, mapIndex)) {
                MapMethods.removeEmpire(location, defender.getId());
            }
        }

        // The return value equals the attWon written into every report. Cave battles that started
        // with several defending companies therefore return false.
        return attWon;
    }
}
