/*
 * Keeps running counts for ground combat: total hits, hero hits, armour saves, hero armour saves
 * and captured unliving. Each add method raises one count by one, and setTotalHits overwrites the
 * total.
 */
package com.norlevio.prince.empires.process.combat;

public class GroundCasualty
{
    int totalHits;
    int heroHits;
    int armourSaves;
    int heroArmourSaves;
    int unlivingCaptures;
    
    /**
     * All five counts start at zero, so a fresh tally is built up only through the add methods.
     */
    public GroundCasualty() {
        this.totalHits = 0;
        this.heroHits = 0;
        this.armourSaves = 0;
        this.heroArmourSaves = 0;
        this.unlivingCaptures = 0;
    }

    
    //Getters
    public int getTotalHits() {
        return this.totalHits;
    }
    
    public int getHeroHits() {
        return this.heroHits;
    }
    
    public int getArmourSaves() {
        return this.armourSaves;
    }
    
    public int getHeroArmourSaves() {
        return this.heroArmourSaves;
    }
    
    public int getUnlivingCaptures() {
        return this.unlivingCaptures;
    }
    
    //Update number of hits and saves
    public void addTotalHits() {
        ++this.totalHits;
    }
    
    public void addHeroHits() {
        ++this.heroHits;
    }
    
    public void addArmourSaves() {
        ++this.armourSaves;
    }
    
    public void addHeroArmourSaves() {
        ++this.heroArmourSaves;
    }
    
    //Captured Unliving
    public void addUnlivingCaptures() {
        ++this.unlivingCaptures;
    }
    
    
    //Setters
    public void setTotalHits(final int h) {
        this.totalHits = h;
    }
}
