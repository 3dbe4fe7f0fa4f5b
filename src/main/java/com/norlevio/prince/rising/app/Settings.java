package com.norlevio.prince.rising.app;

import java.io.Serializable;

/**
 * The app settings kept between runs (saved whole by FileMethods.saveSettings): whether a game
 * was ever created, the installed version code and the game options read by
 * GeneralMethods.isOptionTrue.
 */
public class Settings implements Serializable {

  private static final long serialVersionUID = 1L;

  private boolean createdGame;
  private int versionCode;
  // Option 5: new settlements start with auto-improve. 6: confirm before ending the turn.
  // 8: show terrain-only production reports only for settlements without auto-improve.
  private boolean[] options = new boolean[10];

  public Settings() {
    options[5] = true;
    options[8] = true;
  }

  public boolean getCreatedGame() {
    return createdGame;
  }

  public void setCreatedGame(boolean createdGame) {
    this.createdGame = createdGame;
  }

  public void setVersionCode(int versionCode) {
    this.versionCode = versionCode;
  }

  public boolean getOption(int option) {
    return options[option];
  }

  public void setOption(int option, boolean value) {
    options[option] = value;
  }
}
