/*
 * Lets the player set the empire's primary or secondary research. onCreate builds a header, two
 * radio buttons in one group, a hint and a list, then checks a slot and calls refresh. refresh
 * labels both slots and fills the list from EmpireMethods.getResearchableTechs. A tap on the list
 * assigns that technology to the checked slot, records it among the empire's technologies and
 * calls refresh again, so the labels and the list follow the current research.
 */
package com.norlevio.prince.rising.app.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.empire.EmpireResearch;
import com.norlevio.prince.empires.world.empire.Technology;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;

import java.util.ArrayList;
import java.util.List;

/**
 * The research choice: the player picks a slot, primary or secondary, and then one of the
 * technologies the empire can research now.
 */
public class ResearchActivity extends Activity implements AdapterView.OnItemClickListener {

  /**
   * The slot buttons share one RadioGroup, so checking one unchecks the other; onItemClick reads
   * only primary to decide which slot gets the pick.
   */
  private RadioButton primary, secondary;
  private ListView list;
  /**
   * Kept in the same order as the list's adapter, so a list position indexes it directly; each
   * refresh replaces it.
   */
  private List<Technology> technologies;

  @Override
  public void onCreate(Bundle savedState) {
    setTheme(R.style.theme);
    super.onCreate(savedState);
    if (AppWorldMemory.world == null) {
      finish();
      return;
    }
    int pad = (int) (12 * getResources().getDisplayMetrics().density);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(pad, pad, pad, pad);
    TextView header = new TextView(this);
    header.setText(R.string.aResearch_header);
    header.setTextSize(20);
    header.setTypeface(Typeface.DEFAULT_BOLD);
    layout.addView(header);
    RadioGroup slots = new RadioGroup(this);
    primary = new RadioButton(this);
    secondary = new RadioButton(this);
    slots.addView(primary);
    slots.addView(secondary);
    layout.addView(slots);
    TextView hint = new TextView(this);
    hint.setText(R.string.aResearch_hint);
    layout.addView(hint);
    list = new ListView(this);
    list.setOnItemClickListener(this);
    // A height of 0 with weight 1 lets the list take the space left below the header, the slots
    // and the hint.
    layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    setContentView(layout);

    // An empty primary slot is chosen first
    EmpireResearch research = AppWorldMemory.empire.getResearch();
    // Primary is checked when it is empty or when both slots are filled; secondary is checked only
    // when primary is set and secondary is empty.
    if (research.getPrimary() == null || research.getSecondary() != null) {
      primary.setChecked(true);
    } else {
      secondary.setChecked(true);
    }
    refresh();
  }

  private void refresh() {
    EmpireResearch research = AppWorldMemory.empire.getResearch();
    primary.setText(getString(R.string.aResearch_primary, getLabel(research.getPrimary())));
    secondary.setText(getString(R.string.aResearch_secondary, getLabel(research.getSecondary())));
    technologies = EmpireMethods.getResearchableTechs(AppWorldMemory.data, AppWorldMemory.empire);
    List<String> labels = new ArrayList<String>();
    for (Technology technology : technologies) {
      labels.add(getLabel(technology));
    }
    list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
  }

  /**
   * A null technology, meaning an empty slot, reads as the none string; otherwise the label shows
   * name, category, progress and cost.
   */
  private String getLabel(Technology technology) {
    if (technology == null) {
      return getString(R.string.dEmpire_none);
    }
    return getString(R.string.aResearch_tech, technology.getData().name, technology.getData().category,
        technology.getProgress(), technology.getData().cost);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    EmpireResearch research = AppWorldMemory.empire.getResearch();
    Technology technology = technologies.get(position);
    if (primary.isChecked()) {
      research.setPrimary(technology);
    } else {
      research.setSecondary(technology);
    }
    // The check keeps the technology from appearing twice in the empire's list when it is picked
    // again or moved to the other slot.
    if (!research.getTechnologies().contains(technology)) {
      research.getTechnologies().add(technology);
    }
    // Something is researched now, so the map drops its "nothing researched" button
    if (!MapActivity.removeButtonTypes.contains(1012)) {
      MapActivity.removeButtonTypes.add(1012);
    }
    refresh();
  }
}
