package com.norlevio.prince.empires.process.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The empire's summary of the turn: the codes of the technologies completed, e.g. "RB01". The
 * list is never null and is filled in place.
 */
public class ReportUpdateEmpire implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> completedTechs = new ArrayList<String>();

	public List<String> getCompletedTechs() {
		return completedTechs;
	}
}
