package com.norlevio.prince.empires.process.report;

import com.norlevio.prince.empires.world.map.Sector;

import java.util.Map;

/**
 * The detailed report of a naval battle for one participant, stored through
 * EmpireMethods.addReportNavalCombat. All texts are plain text with line breaks; combatReport maps
 * each round, from 1, to this empire's text for it.
 */
public class FullNavalCombatReport extends ReportBattle {

	private static final long serialVersionUID = 1L;

	private String preCombatReport;
	private Map<Integer, String> combatReport;
	private String summaryCombatReport;
	private String postCombatReport;

	public FullNavalCombatReport(int battleId, Sector sector, int level) {
		this("FullNavalCombatReport", battleId, sector, level);
	}

	protected FullNavalCombatReport(String reportType, int battleId, Sector sector, int level) {
		super(reportType, battleId, sector, level);
	}

	public void setPreCombatReport(String preCombatReport) {
		this.preCombatReport = preCombatReport;
	}

	public void setCombatReport(Map<Integer, String> combatReport) {
		this.combatReport = combatReport;
	}

	public void setSummaryCombatReport(String summaryCombatReport) {
		this.summaryCombatReport = summaryCombatReport;
	}

	public void setPostCombatReport(String postCombatReport) {
		this.postCombatReport = postCombatReport;
	}
}
