package com.norlevio.prince.rising.app;

/**
 * Settings of the running game's simulation. getLog() turns the detailed AI logging on.
 */
public class Simulation {

  private boolean log;

  public Simulation(boolean log) {
    this.log = log;
  }

  public boolean getLog() {
    return log;
  }
}
