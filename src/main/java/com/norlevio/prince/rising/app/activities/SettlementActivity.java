/*
 * Shows one settlement and lets the player edit its production queues. refresh rebuilds every view
 * from the settlement each time: a header, a summary of population, food, loyalty and building
 * count against capacity, a line per race, the buildings, then each queue followed by its add
 * button. Tapping a queued line removes that item, and each add button opens a dialog whose choice
 * is appended to the matching queue; both paths call refresh afterwards.
 */
package com.norlevio.prince.rising.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.ai.settlement.SettlementAIMethods;
import com.norlevio.prince.empires.world.WorldData;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.settlement.Building;
import com.norlevio.prince.empires.world.settlement.BuildingData;
import com.norlevio.prince.empires.world.settlement.Population;
import com.norlevio.prince.empires.world.settlement.ProductionItem;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;
import com.norlevio.prince.rising.app.methods.GeneralMethods;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The selected settlement: population, buildings and its two queues. The player queues a
 * building or a company here, and removes a queued item by tapping it.
 */
public class SettlementActivity extends Activity {

  /**
   * Read once in onCreate from GeneralMethods.getSettlement; the queues edited here are the
   * settlement's own lists, so changes reach the game at once.
   */
  private Settlement settlement;
  private LinearLayout layout;

  @Override
  public void onCreate(Bundle savedState) {
    setTheme(R.style.theme);
    super.onCreate(savedState);
    if (AppWorldMemory.world == null) {
      finish();
      return;
    }
    settlement = GeneralMethods.getSettlement();
    int pad = (int) (12 * getResources().getDisplayMetrics().density);
    layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(pad, pad, pad, pad);
    ScrollView scroll = new ScrollView(this);
    scroll.addView(layout);
    setContentView(scroll);
    refresh();
  }

  private void refresh() {
    // Clearing first lets refresh run again after every change without duplicating views.
    layout.removeAllViews();
    addText(settlement.getName() + " (" + settlement.getType() + ")", true);
    String text = getString(R.string.aSettlement_text, SettlementMethods.getTotalPopulation(settlement),
        settlement.getLog().getFoodPerPop(), SettlementMethods.getTotalLoyalty(settlement),
        SettlementMethods.getNumberBuildings(settlement), SettlementMethods.getMaxBuildings(settlement));
    for (Population population : settlement.getPopulations()) {
      text += "\n" + getString(R.string.aSettlement_race, WorldData.race[population.getRace()],
          population.getPopulation());
    }
    addText(text, false);

    addText(getString(R.string.aSettlement_buildings), true);
    text = "";
    for (Building building : settlement.getBuildings()) {
      text += building.getNumber() + " " + building.getData().name + "\n";
    }
    // trim drops the final newline, and leaves an empty text when there are no buildings.
    addText(text.trim(), false);

    addQueue(R.string.aSettlement_buildingQueue, settlement.getBuildingQueue());
    addButton(R.string.aSettlement_queueBuilding, true);
    addQueue(R.string.aSettlement_companyQueue, settlement.getCompanyQueue());
    addButton(R.string.aSettlement_queueCompany, false);
  }

  private TextView addText(String text, boolean header) {
    TextView view = new TextView(this);
    view.setText(text);
    view.setTextSize(header ? 18 : 15);
    if (header) {
      view.setTypeface(Typeface.DEFAULT_BOLD);
      // Headers get 12 extra pixels above them and no side or bottom padding.
      view.setPadding(0, view.getPaddingTop() + 12, 0, 0);
    }
    layout.addView(view);
    return view;
  }

  /** One line per queued item; a tap removes it from the queue. */
  private void addQueue(int header, final List<ProductionItem> queue) {
    addText(getString(header), true);
    for (final ProductionItem item : queue) {
      TextView view = addText(item.getType(), false);
      view.setPadding(0, 8, 0, 8);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // remove(Object) drops the first element equal to this item; ProductionItem does not
          // override equals, so it is this very item. The gold progress stored on it goes too, and
          // removing the head makes the next item the current construction.
          queue.remove(item);
          refresh();
        }
      });
    }
  }

  /**
   * building true targets the building queue and its dialog; false targets the company queue.
   */
  private void addButton(int label, final boolean building) {
    Button button = new Button(this);
    button.setText(label);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        chooseItem(building);
      }
    });
    layout.addView(button);
  }

  /**
   * Offers what the settlement can queue: the buildings it may build now, or the company designs
   * of the empire's race (militia left out). The queued item is named by the building name or the
   * company type.
   */
  private void chooseItem(final boolean building) {
    Empire empire = AppWorldMemory.empire;
    // Names and labels are filled in step, so the index the dialog passes back picks the matching
    // name.
    final List<String> names = new ArrayList<String>();
    List<String> labels = new ArrayList<String>();
    if (building) {
      for (BuildingData data : SettlementAIMethods.getBuildingTypes(empire, settlement)) {
        names.add(data.name);
        labels.add(data.name);
      }
    } else {
      // Keyed by type, so several designs with the same type give one entry: the last one read
      // replaces the value but keeps the first one's position in the insertion order.
      Map<String, CompanyData> designs = new LinkedHashMap<String, CompanyData>();
      for (CompanyData data : empire.getMemory().getCompanyData()) {
        // Only designs of the empire's own race with an id other than -1 are offered.
        if (data.race == empire.getRace().race && data.id != -1) {
          designs.put(data.type, data);
        }
      }
      for (CompanyData data : designs.values()) {
        names.add(data.type);
        // For example, a design costing 40 gold over 3 turns reads as its type followed by (40
        // gold, 3 turns).
        labels.add(String.format("%s (%d gold, %d turns)", data.type, data.buildCost, data.buildTime));
      }
    }
    new AlertDialog.Builder(this)
        .setTitle(building ? R.string.aSettlement_queueBuilding : R.string.aSettlement_queueCompany)
        .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Nothing stops the same name being queued twice; each choice appends a new item with
            // zero progress.
            ProductionItem item = new ProductionItem(names.get(which));
            if (building) {
              settlement.getBuildingQueue().add(item);
            } else {
              settlement.getCompanyQueue().add(item);
            }
            refresh();
          }
        }).show();
  }
}
