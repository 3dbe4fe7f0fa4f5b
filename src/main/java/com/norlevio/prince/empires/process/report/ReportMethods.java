package com.norlevio.prince.empires.process.report;

public class ReportMethods {

	/**
	 * Find the first sighting of army armyId of empire empireId in the report, at the top level or
	 * inside a move report. The same army always gives the same sighting, so the result can key a
	 * map that keeps one entry per sighted army. Returns null if the army was not sighted.
	 */
	public static ReportSighting getArmy(TurnReport report, int empireId, int armyId) {
		for (Report r : report.getProcessReport()) {
			if (r instanceof ReportSighting) {
				if (isArmySighting((ReportSighting) r, empireId, armyId)) {
					return (ReportSighting) r;
				}
			} else if (r instanceof ReportMove) {
				for (ReportSighting rs : ((ReportMove) r).getSightings()) {
					if (isArmySighting(rs, empireId, armyId)) {
						return rs;
					}
				}
			}
		}
		return null;
	}

	private static boolean isArmySighting(ReportSighting rs, int empireId, int armyId) {
		return rs.getSightType().equals("Army") && rs.getEmpireId() == empireId && rs.getId() == armyId;
	}
}
