package com.norlevio.prince.rising.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.ai.AIThread;
import com.norlevio.prince.empires.process.TurnProcessor;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;

/**
 * Runs a long job on a worker thread and returns to the map. Action "4" ends the turn: it waits
 * for the AI thread, processes the turn, starts the AI on the new turn and has the map rebuild.
 */
public class ProgressActivity extends Activity {

  private static final String TAG = "ProgressActivity";

  @Override
  public void onCreate(Bundle savedState) {
    setTheme(R.style.theme);
    super.onCreate(savedState);
    if (AppWorldMemory.world == null || !"4".equals(getIntent().getAction())) {
      finish();
      return;
    }
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(android.view.Gravity.CENTER);
    TextView text = new TextView(this);
    text.setText(R.string.aProgress_textEndTurn);
    layout.addView(text);
    layout.addView(new ProgressBar(this));
    setContentView(layout);

    new Thread(new Runnable() {
      @Override
      public void run() {
        endTurn();
        finish();
      }
    }).start();
  }

  private void endTurn() {
    AIThread ai = AppWorldMemory.aiThread;
    // The AI plays the turn alongside the player, so the turn waits until it has finished
    while (ai.getRun()) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
      }
    }
    Log.d(TAG, "Processing turn " + AppWorldMemory.world.getTurn());
    TurnProcessor.processTurn(AppWorldMemory.world, AppWorldMemory.data);

    // The AI starts on the new turn
    AppWorldMemory.aiThread = new AIThread(AppWorldMemory.world, AppWorldMemory.data);
    AppWorldMemory.aiThread.start();

    // The new turn opens on the first settlement, or on the first army when none is left
    Empire empire = AppWorldMemory.empire;
    if (!empire.getSettlements().isEmpty()) {
      AppWorldMemory.centerSector = empire.getSettlements().get(0).getSector();
    } else if (empire.hasArmies()) {
      AppWorldMemory.centerSector = empire.getArmies().get(0).getSector();
    }
    MapActivity.newTurn = true;
  }
}
