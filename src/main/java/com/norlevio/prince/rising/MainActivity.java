package com.norlevio.prince.rising;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.ai.AIThread;
import com.norlevio.prince.empires.process.io.LogWriter;
import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.WorldGenerator;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.rising.app.Settings;
import com.norlevio.prince.rising.app.Simulation;
import com.norlevio.prince.rising.app.activities.MapActivity;
import com.norlevio.prince.rising.app.methods.FileMethods;
import com.norlevio.prince.rising.app.methods.ImageMethods;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The app's entry screen. It creates a new game and opens the map. When the map screen is left
 * (quit() resets the game), it closes too.
 */
public class MainActivity extends Activity {

  /** App and layout state shared by every screen. */
  public static class AppLayoutMemory {
    public static String packageName;
    /** Available heap in MB. */
    public static int heapSize;
    public static Settings settings;
    /** All pictures by numeric image id (see ImageMethods). */
    public static Map<Integer, Bitmap> mapGraphics;
  }

  /** The loaded game, shared by every screen and by the AI. */
  public static class AppWorldMemory {
    public static World world;
    /** The human player's empire. */
    public static Empire empire;
    /** The player's remembered maps, indexed by level. */
    public static List<Map<Sector, MemoryLocation>> maps;
    public static Data data;
    /** The sector the map centres on at the start of a turn. */
    public static Sector centerSector;
    public static int indexArmy = -1, indexFleet = -1, indexSettlement = -1;
    public static boolean observeMode;
    public static AIThread aiThread;
    public static Simulation simulation;

    /** Clears the game. */
    public static void reset() {
      world = null;
      empire = null;
      maps = null;
      data = null;
      centerSector = null;
      indexArmy = -1;
      indexFleet = -1;
      indexSettlement = -1;
      observeMode = false;
      aiThread = null;
      simulation = null;
    }
  }

  @Override
  public void onCreate(Bundle savedState) {
    setTheme(R.style.theme);
    super.onCreate(savedState);
    AppLayoutMemory.packageName = getPackageName();
    AppLayoutMemory.heapSize = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass();
    AppLayoutMemory.settings = FileMethods.loadSettings(this);
    AppLayoutMemory.mapGraphics = ImageMethods.loadGraphics(this);
    LogWriter.setLogDirectory(new File(getFilesDir(), "logs"));

    newGame(getIntent().getLongExtra("seed", System.currentTimeMillis()));
    startActivity(new Intent(this, MapActivity.class));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Back here after the game was left
    if (AppWorldMemory.world == null) {
      finish();
    }
  }

  private void newGame(long seed) {
    AppWorldMemory.reset();
    AppWorldMemory.data = new Data();
    AppWorldMemory.simulation = new Simulation(false);
    World world = WorldGenerator.createWorld(AppWorldMemory.data, seed);
    Empire empire = world.getEmpires().get(0);
    AppWorldMemory.empire = empire;
    AppWorldMemory.maps = empire.getMemory().getMemoryMaps();
    if (!empire.getSettlements().isEmpty()) {
      AppWorldMemory.centerSector = empire.getSettlements().get(0).getSector();
    }
    AppWorldMemory.aiThread = new AIThread(world, AppWorldMemory.data);
    AppWorldMemory.world = world;
    // The AI empires plan their first turn while the player plays
    AppWorldMemory.aiThread.start();
  }
}
