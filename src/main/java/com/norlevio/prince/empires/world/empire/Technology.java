package com.norlevio.prince.empires.world.empire;

import java.io.Serializable;

/**
 * One technology in an empire's research list. It counts as researched once its progress
 * reaches the cost of its data.
 */
public class Technology implements Serializable
{
	private static final long serialVersionUID = 1L;

	private TechnologyData data;
	private int progress;

	public Technology(TechnologyData data)
	{
		this.data = data;
	}

	public TechnologyData getData()
	{
		return data;
	}

	public int getProgress()
	{
		return progress;
	}

	public void setProgress(int progress)
	{
		this.progress = progress;
	}

	public boolean isResearched()
	{
		return progress >= data.cost;
	}
}
