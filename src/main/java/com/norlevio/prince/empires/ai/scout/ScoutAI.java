package com.norlevio.prince.empires.ai.scout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The scout sub-AI. It keeps the empire's landmasses across turns; ScoutAIMethods updates the
 * list in place.
 */
public class ScoutAI implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<Landmass> landmasses = new ArrayList<Landmass>();

	public List<Landmass> getLandmasses()
	{
		return landmasses;
	}
}
