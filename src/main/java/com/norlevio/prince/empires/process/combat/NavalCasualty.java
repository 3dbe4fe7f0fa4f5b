package com.norlevio.prince.empires.process.combat;

/**
 * Counters of one naval strike. Every counter starts at zero.
 */
public class NavalCasualty
{
	int totalHits;
	int heroHits;
	int shieldSaves;
	boolean shield;

	public NavalCasualty() {
		this.totalHits = 0;
		this.heroHits = 0;
		this.shieldSaves = 0;
		this.shield = false;
	}

	public int getTotalHits() {
		return this.totalHits;
	}

	public int getHeroHits() {
		return this.heroHits;
	}

	public int getShieldSaves() {
		return this.shieldSaves;
	}

	/** True when a Shield spell absorbed part or all of a fireball. */
	public boolean getShield() {
		return this.shield;
	}

	public void setShieldSaves(final int s) {
		this.shieldSaves = s;
	}
}
