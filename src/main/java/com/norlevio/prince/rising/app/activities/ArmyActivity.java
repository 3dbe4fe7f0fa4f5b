/*
 * Shows the army picked by GeneralMethods.getArmy as a bold header with its name above one
 * scrollable text block. The block is ArmyMethods.yourArmy's report, followed by one line per
 * leader with type, name and XP when the army has any leaders.
 */
package com.norlevio.prince.rising.app.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.world.empire.Leader;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;
import com.norlevio.prince.rising.app.methods.GeneralMethods;

/** The selected army: its companies (strength, morale, XP, leader) and its leaders. */
public class ArmyActivity extends Activity {

  @Override
  public void onCreate(Bundle savedState) {
    setTheme(R.style.theme);
    super.onCreate(savedState);
    // With no game loaded, as after AppWorldMemory.reset, there is nothing to show, so the screen
    // closes before it reads the army.
    if (AppWorldMemory.world == null) {
      finish();
      return;
    }
    Army army = GeneralMethods.getArmy();
    String text = ArmyMethods.yourArmy(army);
    if (army.hasLeaders()) {
      text += "\n\n" + getString(R.string.aArmy_leaders);
      for (Leader leader : army.getLeaders()) {
        text += "\n" + getString(R.string.aArmy_leader, leader.getData().type, leader.getName(), leader.getXP());
      }
    }

    // Padding of 12 density-independent pixels converted to screen pixels; at a density of 2.0
    // this is 24.
    int pad = (int) (12 * getResources().getDisplayMetrics().density);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(pad, pad, pad, pad);
    TextView header = new TextView(this);
    header.setText(army.getName());
    header.setTextSize(20);
    header.setTypeface(Typeface.DEFAULT_BOLD);
    layout.addView(header);
    TextView textView = new TextView(this);
    textView.setText(text);
    textView.setTextSize(15);
    layout.addView(textView);
    ScrollView scroll = new ScrollView(this);
    scroll.addView(layout);
    setContentView(scroll);
  }
}
