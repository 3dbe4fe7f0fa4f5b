package com.norlevio.prince.empires.process.combat;

/**
 * The outcome of one boarding: success or failure, the marines each side would lose and the
 * success chance in percent.
 */
public class BoardingResult
{
	private boolean result;
	private int attMarines;
	private int defMarines;
	private double chance;

	public BoardingResult(boolean result, int attMarines, int defMarines, double chance)
	{
		this.result = result;
		this.attMarines = attMarines;
		this.defMarines = defMarines;
		this.chance = chance;
	}

	/** True when the boarding succeeded. */
	public boolean getResult()
	{
		return result;
	}

	/** Marines the boarder loses when the boarding fails. */
	public int getAttMarines()
	{
		return attMarines;
	}

	/** Marines the target loses when the boarding succeeds. */
	public int getDefMarines()
	{
		return defMarines;
	}

	/** Success chance in percent. */
	public double getChance()
	{
		return chance;
	}
}
