package com.norlevio.prince.empires.process.combat;

import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.Leader;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.Company;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One company's state for one battle. Strength, morale and experience changes go to the wrapped
 * Company; the rest (kills, losses, spell, target) lives only for the battle.
 */
public class FightingCompany
{
	private Empire empire;
	private Army army;
	private Company company;
	// per-battle random key, used to spread the company's strikes over the enemy companies
	private int randomValue;
	private int startStrength;
	private boolean activeLeader = false;
	private String mageSpell = "";
	// damage points below one soldier's hit points, carried to the next strike
	private int wounds = 0;
	private Map<FightingCompany, Integer> killData = new LinkedHashMap<>();
	private Map<FightingCompany, Integer> lostData = new LinkedHashMap<>();
	private int moraleChange = -1;
	private int eliminated = -1;
	private boolean attacking = true;
	private boolean attackerSide = false;
	private FightingCompany target;
	private int experienceGained = 0;
	private int capturedSouls = 0;
	private String performanceReport = "";

	public FightingCompany(Empire empire, Army army, Company company, int randomValue)
	{
		this.empire = empire;
		this.army = army;
		this.company = company;
		this.randomValue = randomValue;
		this.startStrength = company.getStrength();
	}

	public Empire getEmpire()
	{
		return empire;
	}

	public Company getCompany()
	{
		return company;
	}

	public boolean getActiveLeader()
	{
		return activeLeader;
	}

	public void setActiveLeader(boolean activeLeader)
	{
		this.activeLeader = activeLeader;
	}

	public String getMageSpell()
	{
		return mageSpell;
	}

	void setMageSpell(String mageSpell)
	{
		this.mageSpell = mageSpell;
	}

	/**
	 * Applies damage points and returns the soldiers removed: one per full hit points of damage,
	 * the remainder carried as wounds. Zero or negative damage changes nothing.
	 */
	public int decreaseStrength(int damage)
	{
		if (damage <= 0 || company.getStrength() <= 0){
			return 0;
		}
		int hitPoints = Math.max(1, company.getData().hitPoints);
		wounds += damage;
		int losses = Math.min(company.getStrength(), wounds / hitPoints);
		wounds -= losses * hitPoints;
		company.setStrength(company.getStrength() - losses);
		if (company.getStrength() == 0){
			wounds = 0;
		}
		return losses;
	}

	/**
	 * Raises strength with captured souls: hitPoints captures make one soldier, and never more
	 * soldiers than the strike just killed. Returns the soldiers added.
	 */
	public int increaseStrength(int unlivingCaptures, int hitPoints, int lossesJustCaused)
	{
		int souls = Math.min(unlivingCaptures / Math.max(1, hitPoints), lossesJustCaused);
		if (souls <= 0){
			return 0;
		}
		company.setStrength(company.getStrength() + souls);
		return souls;
	}

	public void addKillData(FightingCompany target, int losses)
	{
		Integer old = killData.get(target);
		killData.put(target, old == null ? losses : old + losses);
	}

	public void addLostData(FightingCompany striker, int losses)
	{
		Integer old = lostData.get(striker);
		lostData.put(striker, old == null ? losses : old + losses);
	}

	public boolean hasKillData()
	{
		return !killData.isEmpty();
	}

	public Map<FightingCompany, Integer> getKillData()
	{
		return killData;
	}

	public boolean hasLostData()
	{
		return !lostData.isEmpty();
	}

	public Map<FightingCompany, Integer> getLostData()
	{
		return lostData;
	}

	/**
	 * Lowers morale one step towards 2, the locked defending state. Returns true if it moved.
	 */
	public boolean decreaseMorale()
	{
		if (company.getMorale() >= 2){
			return false;
		}
		company.setMorale(company.getMorale() + 1);
		return true;
	}

	/** Records the company's current morale as this battle's morale change. */
	public void setMoraleChange()
	{
		this.moraleChange = company.getMorale();
	}

	public int getMoraleChange()
	{
		return moraleChange;
	}

	public void setEliminated(int round)
	{
		this.eliminated = round;
	}

	public int getEliminated()
	{
		return eliminated;
	}

	/** True when the company fights in close combat this round, false when it fires. */
	public boolean getAttacking()
	{
		return attacking;
	}

	void setAttacking(boolean attacking)
	{
		this.attacking = attacking;
	}

	boolean getAttackerSide()
	{
		return attackerSide;
	}

	void setAttackerSide(boolean attackerSide)
	{
		this.attackerSide = attackerSide;
	}

	FightingCompany getTarget()
	{
		return target;
	}

	void setTarget(FightingCompany target)
	{
		this.target = target;
	}

	int getRandomValue()
	{
		return randomValue;
	}

	int getStartStrength()
	{
		return startStrength;
	}

	public void addXP(int xp)
	{
		company.setXP(company.getXP() + xp);
	}

	public void addExperienceGained(int xp)
	{
		experienceGained += xp;
	}

	public int getExperienceGained()
	{
		return experienceGained;
	}

	public void addLeaderXP(int xp)
	{
		Leader leader = company.getLeader();
		leader.setXP(leader.getXP() + xp);
	}

	public void addCapturedSouls(int souls)
	{
		capturedSouls += souls;
	}

	public int getCapturedSouls()
	{
		return capturedSouls;
	}

	public void setPerformanceReport(String performanceReport)
	{
		this.performanceReport = performanceReport;
	}

	public String getPerformanceReport()
	{
		return performanceReport;
	}
}
