package com.norlevio.prince.empires.ai;

import com.norlevio.prince.empires.ai.advisors.Civilian;
import com.norlevio.prince.empires.ai.advisors.Diplomacy;
import com.norlevio.prince.empires.ai.advisors.Financial;
import com.norlevio.prince.empires.ai.advisors.MilitaryMethods;
import com.norlevio.prince.empires.ai.objective.Objective;
import com.norlevio.prince.empires.ai.objective.ObjectiveArmyReserve;
import com.norlevio.prince.empires.ai.objective.ObjectiveMethods;
import com.norlevio.prince.empires.ai.scout.Landmass;
import com.norlevio.prince.empires.ai.scout.ScoutAIMethods;
import com.norlevio.prince.empires.ai.settlement.SettlementAI;
import com.norlevio.prince.empires.ai.settlement.SettlementAIMethods;
import com.norlevio.prince.empires.process.SettlementProcess;
import com.norlevio.prince.empires.process.io.LogWriter;
import com.norlevio.prince.empires.process.report.Report;
import com.norlevio.prince.empires.process.report.ReportSighting;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.settlement.Settlement;

import java.util.List;

/**
 * Runs one AI empire's turn, after the turn processor has updated its memory and TurnReport:
 * the advisors and governors send requests and tasks, the commander turns requests into
 * objectives and tasks, and the task executor carries the tasks out.
 */
public class AIDriver
{
	public static void runTurn(World world, Data data, AI ai)
	{
		Empire empire = ai.getEmpire();
		LogWriter.outputAI(empire, String.format("<h3>AI turn %d - %s (%d)</h3>", world.getTurn(), empire.getName(), empire.getId()));

		// Requests and tasks hold this turn's wishes and orders only. Each governor may issue a
		// building task again.
		ai.getRequests().clear();
		ai.getTasks().clear();
		for (SettlementAI governor : ai.getGovernors()){
			governor.setIssuedBuildingTask(false);
		}
		greetSightedEmpires(ai);

		// The financial figures the advisors read.
		updateFinancialFigures(ai);

		// Governors and influence maps, before any advisor reads them.
		AIMethods.updateGovernors(ai, world, data);
		AIMethods.updateInfluenceMaps(ai, world, data);

		// Landmasses. Membership (scouts included) and the border and patrol lists are rebuilt
		// from this turn's state, so lost settlements and explored sectors drop out.
		List<Landmass> landmasses = ai.getScout().getLandmasses();
		for (Landmass landmass : landmasses){
			landmass.getSettlements().clear();
			landmass.getArmies().clear();
			landmass.getScoutArmies().clear();
			landmass.getBorderUnknown().clear();
			landmass.getPatrolSectors().clear();
		}
		ScoutAIMethods.updateLandmasses(world, empire, landmasses, data.getCompanyData());
		ScoutAIMethods.analyzeLandmasses(world, ai, landmasses);
		// The sectors wanted scouted are read next turn ("wanted (last turn)").
		for (Landmass landmass : landmasses){
			landmass.setWantedScouts(landmass.getBorderUnknown().size() + landmass.getPatrolSectors().size());
		}

		// The civilian and military advisors.
		Civilian.advisor(world, data, ai);
		MilitaryMethods.advisor(world, data, ai);

		// The settlement governors.
		for (SettlementAI governor : ai.getGovernors()){
			LogWriter.outputAI(empire, String.format("<b>Governor of %s (%d)</b>", governor.getSettlement().getName(), governor.getSettlement().getUniqueId()));
			SettlementAIMethods.considerBuildingConstruction(world, ai, governor, data);
			SettlementAIMethods.considerFoodSituation(world, ai, governor, data);
			SettlementAIMethods.considerLoyaltySituation(world, ai, governor, data);
			SettlementAIMethods.considerGarrison(ai, governor);
		}

		// Scouts and patrols. Scouts of one landmass keep their targets at least half the
		// scout radius apart.
		ai.getTasks().addAll(ScoutAIMethods.issueTasks(world, ai, landmasses, ai.getPersonality().getValueScoutRadius() / 2));
		ScoutAIMethods.patrol(world, data, ai);
		ScoutAIMethods.requestMoreScouts(ai, landmasses);

		// Research, after the technology requests are in, and the request log.
		AIMethods.selectResearchProjects(data, ai);
		AIMethods.logRequests(ai);

		Commander.command(world, data, ai);
		TaskMethods.executeTasks(world, data, ai);
	}

	/**
	 * A greeting task for each empire first sighted in the turn just processed, unless the two
	 * are at war.
	 */
	private static void greetSightedEmpires(AI ai)
	{
		for (Report report : ai.getEmpire().getReport().getProcessReport()){
			if (report instanceof ReportSighting && ((ReportSighting) report).getSightType().equals("Empire")){
				int empireId = ((ReportSighting) report).getEmpireId();
				Integer status = ai.getDiplomacyAdvisor().getDiplomaticStatus().get(empireId);
				if (status == null || status != Diplomacy.DIPLOMATIC_STATUS_WAR){
					Task task = new Task(Task.TASK_SEND_GREETING, null, null, null);
					task.setTargetEmpire(empireId);
					ai.getTasks().add(task);
				}
			}
		}
	}

	/**
	 * Sets the figures from the treasury, the settlements and the armies. Tax income is the taxes
	 * the settlements pay in a turn; the balance is that income less the wages and building upkeep
	 * the turn charges. Military wages are the design wages of the companies: army reserve armies,
	 * unclaimed standing armies, and all non-civilian armies in total.
	 */
	private static void updateFinancialFigures(AI ai)
	{
		Financial financial = ai.getFinancialAdvisor();
		Empire empire = ai.getEmpire();
		int totalWages = 0;
		int armyReserve = 0;
		int standingArmy = 0;
		for (Army army : empire.getArmies()){
			if (ArmyMethods.isCivilian(army)){
				continue;
			}
			int wages = 0;
			for (Company company : army.getCompanies()){
				wages += company.getData().wages;
			}
			totalWages += wages;
			if (isArmyReserve(ai, army)){
				armyReserve += wages;
			}
			else if (!ObjectiveMethods.isArmyClaimed(ai, army)){
				standingArmy += wages;
			}
		}
		int taxes = 0;
		for (Settlement settlement : empire.getSettlements()){
			taxes += SettlementProcess.getTaxes(settlement);
		}
		int balance = taxes - SettlementProcess.getMilitaryWages(empire) - SettlementProcess.getBuildingUpkeep(empire);
		financial.setBalance(balance);
		financial.setTurnStartGold(empire.getGold());
		financial.setGold(empire.getGold());
		financial.setTaxIncome(taxes);
		financial.setTotalMilitaryWages(totalWages);
		financial.setMaxMilitaryWages((int) (ai.getPersonality().getValueMaxMilitaryWagesFactor() * financial.getTaxIncome()));
		financial.setArmyReserve(armyReserve);
		financial.setStandingArmy(standingArmy);
		LogWriter.outputAI(empire, String.format("Gold: %d, balance: %d, tax income: %d, military wages: %d (reserve: %d, standing: %d).",
				financial.getGold(), balance, financial.getTaxIncome(), totalWages, armyReserve, standingArmy));
	}

	private static boolean isArmyReserve(AI ai, Army army)
	{
		for (Objective objective : ai.getObjectives()){
			if (objective instanceof ObjectiveArmyReserve && objective.getArmies().contains(army)){
				return true;
			}
		}
		return false;
	}
}
