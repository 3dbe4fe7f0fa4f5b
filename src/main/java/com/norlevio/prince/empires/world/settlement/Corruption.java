package com.norlevio.prince.empires.world.settlement;

import java.io.Serializable;

/**
 * A settlement's corruption state. The level lowers the settlement's loyalty ceiling
 * (SettlementMethods.getMaxLoyalty); courthouses are wanted from 10 on.
 */
public class Corruption implements Serializable {

	private static final long serialVersionUID = 5839129403811253716L;

	private int corruptionLevel;

	public int getCorruptionLevel() 
	{
		return corruptionLevel;
	}

	public void setCorruptionLevel(int corruptionLevel) 
	{
		this.corruptionLevel = corruptionLevel;
	}
}
