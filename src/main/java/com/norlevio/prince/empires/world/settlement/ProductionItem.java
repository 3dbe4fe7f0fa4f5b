package com.norlevio.prince.empires.world.settlement;

import java.io.Serializable;

/**
 * One queued construction. The type is the name of what is built: a BuildingData.name, or
 * "Festival".
 */
public class ProductionItem implements Serializable {

	private static final long serialVersionUID = -4408712355970135281L;

	private String type;
	private int progress;

	public ProductionItem(String type)
	{
		this.type = type;
	}

	public String getType() 
	{
		return type;
	}

	/**
	 * Gold spent on the item so far; it is finished when this reaches its cost (SettlementProcess).
	 */
	public int getProgress() 
	{
		return progress;
	}

	public void setProgress(int progress) 
	{
		this.progress = progress;
	}
}
