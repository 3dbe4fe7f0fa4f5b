/*
 * Runs the main map screen of the game. It connects the toolbar, the army and settlement panels
 * and a row of per-turn event buttons to the shared world state in AppWorldMemory and to the
 * MapView. After a new turn, initializeResume rebuilds the event buttons from the empire's
 * TurnReport, recenters the map and may show welcome, rating or end-of-game dialogs. Tapping an
 * event button consumes the items stored in its MapEvent one at a time and removes the button once
 * its list is empty. setStatus is the single path for selecting or clearing an army or settlement,
 * and it keeps the MapView status, the AppWorldMemory selection indexes and the visible panels in
 * step.
 */
package com.norlevio.prince.rising.app.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.app.MapEvent;
import com.norlevio.prince.empires.app.MapView;
import com.norlevio.prince.empires.process.TurnProcessor;
import com.norlevio.prince.empires.process.movement.MovementMethods;
import com.norlevio.prince.empires.process.orders.Order;
import com.norlevio.prince.empires.process.orders.OrderBuildWatchtower;
import com.norlevio.prince.empires.process.orders.OrderMethods;
import com.norlevio.prince.empires.process.orders.OrderPillageTerrain;
import com.norlevio.prince.empires.process.orders.OrderSettleSector;
import com.norlevio.prince.empires.process.report.Message;
import com.norlevio.prince.empires.process.report.Report;
import com.norlevio.prince.empires.process.report.ReportAutoDemolish;
import com.norlevio.prince.empires.process.report.ReportAutoDisband;
import com.norlevio.prince.empires.process.report.ReportCombat;
import com.norlevio.prince.empires.process.report.ReportConquest;
import com.norlevio.prince.empires.process.report.ReportCorruption;
import com.norlevio.prince.empires.process.report.ReportEliminatedEmpire;
import com.norlevio.prince.empires.process.report.ReportMethods;
import com.norlevio.prince.empires.process.report.ReportMove;
import com.norlevio.prince.empires.process.report.ReportPillageTerrain;
import com.norlevio.prince.empires.process.report.ReportProjectArmy;
import com.norlevio.prince.empires.process.report.ReportSettle;
import com.norlevio.prince.empires.process.report.ReportSighting;
import com.norlevio.prince.empires.process.report.ReportUpdateEmpire;
import com.norlevio.prince.empires.process.report.ReportUpdateSettlement;
import com.norlevio.prince.empires.process.report.ReportWatchtower;
import com.norlevio.prince.empires.process.report.TurnReport;
import com.norlevio.prince.empires.world.WorldData;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.empire.EmpireResearch;
import com.norlevio.prince.empires.world.empire.Technology;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryArmy;
import com.norlevio.prince.empires.world.memory.MemoryEmpire;
import com.norlevio.prince.empires.world.memory.MemoryLevelSector;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.memory.MemoryMethods;
import com.norlevio.prince.empires.world.memory.MemorySettlement;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.military.Company;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.military.Fleet;
import com.norlevio.prince.empires.world.settlement.BuildingData;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.SettlementData;
import com.norlevio.prince.empires.world.settlement.SettlementMethods;
import com.norlevio.prince.empires.world.settlement.TerrainProject;
import com.norlevio.prince.rising.MainActivity.AppLayoutMemory;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;
import com.norlevio.prince.rising.app.dialogs.CombatDialog;
import com.norlevio.prince.rising.app.dialogs.ContinueDialog;
import com.norlevio.prince.rising.app.dialogs.EmpireReportDialog;
import com.norlevio.prince.rising.app.dialogs.EmpireSightingDialog;
import com.norlevio.prince.rising.app.dialogs.EndDialog;
import com.norlevio.prince.rising.app.dialogs.HelpDialog;
import com.norlevio.prince.rising.app.dialogs.ListDialog;
import com.norlevio.prince.rising.app.dialogs.NewProductionDialog;
import com.norlevio.prince.rising.app.dialogs.OptionsDialog;
import com.norlevio.prince.rising.app.dialogs.RateDialog;
import com.norlevio.prince.rising.app.dialogs.TextDialog;
import com.norlevio.prince.rising.app.methods.FileMethods;
import com.norlevio.prince.rising.app.methods.GeneralMethods;
import com.norlevio.prince.rising.app.methods.ImageMethods;
import com.norlevio.prince.rising.app.methods.TextMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the click and long-click listener for every toolbar, panel and event button.
 * onClick and onLongClick dispatch on the view id. Any view whose id matches no known button is
 * treated as an event button, and its tag is read as a MapEvent.
 */
public class MapActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

  /**
   * Log tag used for the selection messages and the memory report written by this activity.
   */
  private static final String TAG = "MapActivity";
  /**
   * Static flags that other classes can also reach. first stays true until the first new-turn
   * refresh has stored and saved the settings. newTurn tells onResume and initializeResume to do a
   * full refresh, including clearing the selection, instead of only updating the selected object's
   * text.
   */
  public static boolean first, newTurn;
  /**
   * Event types queued for removal from outside this activity. The non-new-turn branch of
   * initializeResume removes one button per queued type, matching event id -1, and then empties
   * the list. updateEventButtons also clears it, because it rebuilds every button anyway.
   */
  public static List<Integer> removeButtonTypes;
  /**
   * Each MapEvent maps to the button built for it. The buttons' order in the layout follows the
   * order of addEventButton calls, not this map. getEventButton and removeEventButton(int, int)
   * match on type and id rather than on the key object.
   */
  private Map<MapEvent, Button> eventButtons;

  /**
   * The map view whose status value encodes the selection: 0 for none, 1 or 2 for an army, 3 or 4
   * for a fleet, and 5 or 6 for a settlement. Status 2 is entered through the Move button and
   * status 6 through the Improve button.
   */
  public MapView mapView;

  @Override
  public void onCreate(Bundle savedState) {
    setTheme(R.style.theme);
    super.onCreate(savedState);
    if (AppWorldMemory.world == null) {
      finish();
    } else {
      setContentView(R.layout.activity_map);
      create();
    }
  }

  /**
   * Resets the static flags and event collections for a fresh screen, then gives each toolbar and
   * panel button its icon, label and both listeners. Because first and newTurn are set to true
   * here, the next initializeResume performs the full new-turn refresh.
   */
  private void create() {
    eventButtons = new HashMap<MapEvent, Button>();
    removeButtonTypes = new ArrayList<Integer>();
    first = true;
    newTurn = true;
    mapView = (MapView) findViewById(R.id.layoutMap);

    // Enlarge the map past the right and bottom edges
    RelativeLayout.LayoutParams mapParams = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
    // Margins on RelativeLayout.LayoutParams are in pixels, so the map overhangs its parent by 250
    // pixels on the right and bottom whatever the screen density.
    mapParams.rightMargin = -250;
    mapParams.bottomMargin = -250;
    mapView.setLayoutParams(mapParams);

    // Exit and info swap visibility in setStatus. The map object layout gets a listener even
    // though onClick has an empty branch for it, which makes the layout clickable.
    findViewById(R.id.btnExit).setOnClickListener(this);
    findViewById(R.id.btnInfo).setOnClickListener(this);
    findViewById(R.id.layoutMapObject).setOnClickListener(this);
    // Each toolbar button is a compound view with iconButton and textButton children. The
    // change-level icon is not set here, because updateChangeLevelButton picks it from the current
    // map level.
    View button = findViewById(R.id.btnChangeLevel);
    TextView text = (TextView) button.findViewById(R.id.textButton);
    text.setText(R.string.aMap_btnChangeLevel);
    button.setOnClickListener(this);
    button.setOnLongClickListener(this);

    // The remaining toolbar buttons follow the same pattern: an image id passed to
    // ImageMethods.getImage, a string label, and both listeners, so that a long press can show
    // help through onLongClick.
    button = findViewById(R.id.btnEndTurn);
    ImageView icon = (ImageView) button.findViewById(R.id.iconButton);
    icon.setImageBitmap(ImageMethods.getImage(this, 1220));
    text = (TextView) button.findViewById(R.id.textButton);
    text.setText(R.string.aMap_btnEndTurn);
    button.setOnClickListener(this);
    button.setOnLongClickListener(this);

    button = findViewById(R.id.btnListArmies);
    icon = (ImageView) button.findViewById(R.id.iconButton);
    icon.setImageBitmap(ImageMethods.getImage(this, 1000));
    text = (TextView) button.findViewById(R.id.textButton);
    text.setText(R.string.aMap_btnListArmies);
    button.setOnClickListener(this);
    button.setOnLongClickListener(this);

    button = findViewById(R.id.btnListSettlements);
    icon = (ImageView) button.findViewById(R.id.iconButton);
    icon.setImageBitmap(ImageMethods.getImage(this, 1550));
    text = (TextView) button.findViewById(R.id.textButton);
    text.setText(R.string.aMap_btnListSettlements);
    button.setOnClickListener(this);
    button.setOnLongClickListener(this);

    button = findViewById(R.id.btnOpenEmpireStats);
    icon = (ImageView) button.findViewById(R.id.iconButton);
    icon.setImageBitmap(ImageMethods.getImage(this, 1670));
    text = (TextView) button.findViewById(R.id.textButton);
    text.setText(R.string.aMap_btnOpenEmpireStats);
    button.setOnClickListener(this);
    button.setOnLongClickListener(this);

    button = findViewById(R.id.btnOpenGameMenu);
    icon = (ImageView) button.findViewById(R.id.iconButton);
    icon.setImageBitmap(ImageMethods.getImage(this, 1320));
    text = (TextView) button.findViewById(R.id.textButton);
    text.setText(R.string.aMap_btnOpenGameMenu);
    button.setOnClickListener(this);
    button.setOnLongClickListener(this);

    button = findViewById(R.id.btnZoomOut);
    // When AppLayoutMemory.heapSize is below 32, the zoom-out button is hidden and gets no
    // listeners. The zoom branch of onClick is therefore reachable only at 32 or above.
    if (AppLayoutMemory.heapSize < 32) {
      button.setVisibility(View.GONE);
    } else {
      icon = (ImageView) button.findViewById(R.id.iconButton);
      icon.setImageBitmap(ImageMethods.getImage(this, 1610));
      text = (TextView) button.findViewById(R.id.textButton);
      text.setText(R.string.aMap_btnZoomOut);
      button.setOnClickListener(this);
      button.setOnLongClickListener(this);
    }

    // Object buttons
    button = findViewById(R.id.btnOpenArmy);
    icon = (ImageView) button.findViewById(R.id.iconButton);
    icon.setImageBitmap(ImageMethods.getImage(this, 1070));
    text = (TextView) button.findViewById(R.id.textButton);
    text.setText(R.string.aMap_btnOpen);
    button.setOnClickListener(this);
    button.setOnLongClickListener(this);

    button = findViewById(R.id.btnArmyMove);
    icon = (ImageView) button.findViewById(R.id.iconButton);
    icon.setImageBitmap(ImageMethods.getImage(this, 1080));
    text = (TextView) button.findViewById(R.id.textButton);
    text.setText(R.string.aMap_btnArmyMove);
    button.setOnClickListener(this);
    button.setOnLongClickListener(this);

    button = findViewById(R.id.btnOpenArmyMenu);
    icon = (ImageView) button.findViewById(R.id.iconButton);
    icon.setImageBitmap(ImageMethods.getImage(this, 1420));
    text = (TextView) button.findViewById(R.id.textButton);
    text.setText(R.string.aMap_btnOpenMenu);
    button.setOnClickListener(this);
    button.setOnLongClickListener(this);

    // icon10 sits beside the army's turn counter. updateObjectText shows it only when there is a
    // count to display in text9.
    icon = (ImageView) findViewById(R.id.icon10);
    icon.setImageBitmap(ImageMethods.getImage(this, 1220));

    button = findViewById(R.id.btnOpenOutpostMenu);
    icon = (ImageView) button.findViewById(R.id.iconButton);
    icon.setImageBitmap(ImageMethods.getImage(this, 1420));
    text = (TextView) button.findViewById(R.id.textButton);
    text.setText(R.string.aMap_btnOpenMenu);
    button.setOnClickListener(this);
    button.setOnLongClickListener(this);

    button = findViewById(R.id.btnOpenSettlement);
    icon = (ImageView) button.findViewById(R.id.iconButton);
    icon.setImageBitmap(ImageMethods.getImage(this, 1590));
    text = (TextView) button.findViewById(R.id.textButton);
    text.setText(R.string.aMap_btnOpen);
    button.setOnClickListener(this);
    button.setOnLongClickListener(this);

    button = findViewById(R.id.btnSettlementImprove);
    icon = (ImageView) button.findViewById(R.id.iconButton);
    icon.setImageBitmap(ImageMethods.getImage(this, 1580));
    text = (TextView) button.findViewById(R.id.textButton);
    text.setText(R.string.aMap_btnSettlementImprove);
    button.setOnClickListener(this);
    button.setOnLongClickListener(this);

    button = findViewById(R.id.btnOpenSettlementMenu);
    icon = (ImageView) button.findViewById(R.id.iconButton);
    icon.setImageBitmap(ImageMethods.getImage(this, 1420));
    text = (TextView) button.findViewById(R.id.textButton);
    text.setText(R.string.aMap_btnOpenMenu);
    button.setOnClickListener(this);
    button.setOnLongClickListener(this);

    // icon6 and icon7 mark a building queue and a company queue in the settlement panel, and
    // updateObjectText toggles them per settlement. icon8 is hidden here and never shown again in
    // this activity.
    icon = (ImageView) findViewById(R.id.icon6);
    icon.setImageBitmap(ImageMethods.getImage(this, 1460));
    icon = (ImageView) findViewById(R.id.icon7);
    icon.setImageBitmap(ImageMethods.getImage(this, 1470));
    findViewById(R.id.icon8).setVisibility(View.GONE);
  }

  /**
   * Builds a square button sized by the iconButtonSize dimension. The button is tagged with its
   * event so onClickEventButton and onLongClick can read it back. It is then registered in
   * eventButtons and appended to the events layout, so the calling order fixes the order of the
   * buttons.
   */
  private void addEventButton(MapEvent event) {
    Button button = new Button(this);
    button.setOnClickListener(this);
    button.setOnLongClickListener(this);
    button.setTag(event);

    int buttonSize = getResources().getDimensionPixelSize(R.dimen.iconButtonSize);
    Point size = new Point(buttonSize, buttonSize);
    GeneralMethods.setButtonBackground(this, button, null, event.getImageId(), size);

    eventButtons.put(event, button);
    ((LinearLayout) findViewById(R.id.layoutMapEvents)).addView(button);
  }

  /**
   * Linear search that compares event type and event id instead of the key object. A newly built
   * MapEvent with the same pair therefore finds the existing button. Returns null when nothing
   * matches.
   */
  public Button getEventButton(MapEvent event) {
    for (MapEvent e : eventButtons.keySet()) {
      if (event.getEventType() == e.getEventType() &&
          event.getEventId() == e.getEventId()) {
        return eventButtons.get(e);
      }
    }
    return null;
  }

  @Override
  public void onBackPressed() {
    // Back first clears any army or settlement selection through setStatus(0, -1). Only when
    // nothing is selected does it open ContinueDialog mode 8, owned by this activity.
    if (mapView.getStatus() != 0) {
      setStatus(0, -1);
    } else {
      ContinueDialog dialog = new ContinueDialog(this, 8);
      dialog.setOwnerActivity(this);
      dialog.show();
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btnExit) {
      setStatus(0, -1);
    } else if (id == R.id.btnInfo) {
      HelpDialog dialog = new HelpDialog(this, 2);
      dialog.show();
      dialog.setCanceledOnTouchOutside(true);
    } else if (id == R.id.layoutMapObject) {
      // Do nothing
    } else if (id == R.id.btnChangeLevel) {
      // Toggles between levels 0 and 1. Any level other than 0 targets level 0.
      int level;
      if (mapView.getMapLevel() == 0) {
        level = 1;
      } else {
        level = 0;
      }
      // If the remembered map for the target level has no entries, an error dialog names that
      // level from WorldData.mapNames and the map does not move. Otherwise the view advances its
      // level and the button icon is refreshed to match.
      if (AppWorldMemory.maps.get(level).isEmpty()) {
        String message = String.format(getString(R.string.dText_error_textChangeLevel),
            WorldData.mapNames[level]);
        TextDialog dialog = new TextDialog(this,
            getString(R.string.dText_error_headerNA), message,
            ImageMethods.getImage(this, 1051), null);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
      } else {
        mapView.nextMapLevel();
        updateChangeLevelButton();
      }
    } else if (id == R.id.btnEndTurn) {
      // With option 6 on, ContinueDialog mode 6 is shown instead of ending the turn here. With it
      // off, an active world starts ProgressActivity with action "4", using a class name built
      // from AppLayoutMemory.packageName. An inactive world gets the end-turn error dialog
      // instead.
      if (GeneralMethods.isOptionTrue(6)) {
        ContinueDialog dialog = new ContinueDialog(this, 6);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
      } else {
        if (AppWorldMemory.world.isActive()) {
          // The turn is ended in the progress activity
          Intent intent = new Intent();
          intent.setAction("4");
          intent.setClassName(AppLayoutMemory.packageName, AppLayoutMemory.packageName + ".rising.app.activities.ProgressActivity");
          startActivity(intent);
        } else {
          TextDialog dialog = new TextDialog(this, R.string.dText_error_headerNA,
              R.string.dText_error_textEndTurn, 1651, true);
          dialog.show();
          dialog.setCanceledOnTouchOutside(true);
        }
      }
    } else if (id == R.id.btnListArmies) {
      // The empire's armies are added to a new list typed as Object, which is the element type
      // ListDialog mode 2 takes.
      List<Object> objects = new ArrayList<Object>();
      objects.addAll(AppWorldMemory.empire.getArmies());
      ListDialog dialog = new ListDialog(this, 2, objects);
      dialog.setOwnerActivity(this);
      dialog.show();
      dialog.setCanceledOnTouchOutside(true);
    } else if (id == R.id.btnListFleets) {
      // Do nothing
    } else if (id == R.id.btnListSettlements) {
      // Two passes put every non-outpost settlement first and every outpost after, each group
      // keeping the empire's own order. For example, [outpost A, town B, outpost C, town D]
      // becomes [B, D, A, C].
      List<Object> objects = new ArrayList<Object>();
      for (Settlement settlement : AppWorldMemory.empire.getSettlements()) {
        if (!SettlementMethods.isOutpost(settlement)) {
          objects.add(settlement);
        }
      }
      for (Settlement settlement : AppWorldMemory.empire.getSettlements()) {
        if (SettlementMethods.isOutpost(settlement)) {
          objects.add(settlement);
        }
      }
      ListDialog dialog = new ListDialog(this, 16, objects);
      dialog.setOwnerActivity(this);
      dialog.show();
      dialog.setCanceledOnTouchOutside(true);
    } else if (id == R.id.btnOpenEmpireStats) {
      EmpireReportDialog dialog = new EmpireReportDialog(this);
      dialog.show();
      dialog.setCanceledOnTouchOutside(true);
    } else if (id == R.id.btnOpenGameMenu) {
      // ListDialog mode 7 receives the game menu entries in the order 1, 2, 4, 6, 3, 5.
      List<Object> values = new ArrayList<Object>();
      values.add(1);
      values.add(2);
      values.add(4);
      values.add(6);
      values.add(3);
      values.add(5);
      ListDialog dialog = new ListDialog(this, 7, values);
      dialog.show();
      dialog.setCanceledOnTouchOutside(true);
    } else if (id == R.id.btnZoomOut) {
      // Zooming out happens only while the zoom level is above 0.
      if (mapView.getZoomLevel() > 0) {
        mapView.nextZoomLevel();
      }
    } else if (id == R.id.btnArmyMove) {
      // Selecting Move puts the map in status 2 and undoes the army's current activity, checked in
      // this order. A pending wait (move sequence "0") is cleared and the path redrawn. Otherwise
      // garrison is turned off. Otherwise the project is dropped. Otherwise the first watchtower
      // or settle order under the army's order key is removed. Only one of these is undone per
      // press, and the panel text is refreshed afterwards.
      if (!v.isSelected()) {
        v.setSelected(true);
        mapView.setStatus(2);

        Army army = GeneralMethods.getArmy();
        if (army.getMoveSequence() != null && army.getMoveSequence().equals("0")) {
          army.setMoveSequence("");
          mapView.updateMovementPath();
          mapView.update();
        } else if (army.getGarrison()) {
          army.setGarrison(false);
        } else {
          if (army.hasProject()) {
            army.setProject(null);
          } else {
            Order removeOrder = null;
            if (AppWorldMemory.empire.getOrders()
                .containsKey(OrderMethods.getOrderKey(AppWorldMemory.empire, army))) {
              for (Order order : AppWorldMemory.empire.getOrders()
                  .get(OrderMethods.getOrderKey(AppWorldMemory.empire, army))) {
                if (order instanceof OrderBuildWatchtower ||
                    order instanceof OrderSettleSector) {
                  removeOrder = order;
                  break;
                }
              }
            }
            if (removeOrder != null) {
              OrderMethods.removeOrder(OrderMethods.getOrderKey(AppWorldMemory.empire, army), removeOrder);
            }
          }
        }
        // Update army status text and icon
        updateObjectText();
      } else {
        // Pressing Move a second time returns to plain army selection, status 1. Nothing cancelled
        // on entry is restored.
        v.setSelected(false);
        mapView.setStatus(1);
      }
    } else if (id == R.id.btnOpenArmy) {
      // ArmyActivity is started by a class name built from AppLayoutMemory.packageName. The intent
      // carries no extras, so no army is passed in it.
      Intent intent = new Intent();
      intent.setClassName(AppLayoutMemory.packageName,
          AppLayoutMemory.packageName + ".rising.app.activities.ArmyActivity");
      startActivity(intent);
    } else if (id == R.id.btnOpenArmyMenu) {
      // Deselect Move button if it is active
      if (findViewById(R.id.btnArmyMove).isSelected()) {
        findViewById(R.id.btnArmyMove).setSelected(false);
        mapView.setStatus(1);
      }

      // The army's sector is read from the remembered map for its level. settlementType is set
      // only for an outpost of this empire, and isFriendly only for this empire's other
      // settlements. A foreign settlement, or no settlement, leaves both at their defaults of -1
      // and false.
      Army army = GeneralMethods.getArmy();
      MemoryLocation sector = AppWorldMemory.maps.get(army.getLevel()).get(army.getSector());
      MemorySettlement settlement = null;
      int settlementType = -1;
      boolean isFriendly = false;
      if (sector.hasSettlement()) {
        settlement = sector.getSettlement();
        if (settlement.getEmpireId() == AppWorldMemory.empire.getId()) {
          if (MemoryMethods.isOutpost(settlement)) {
            settlementType = settlement.getTypeInt();
          } else {
            // Own settlement that is not an outpost
            isFriendly = true;
          }
        }
      }
      List<Object> items = new ArrayList<Object>();
      // Item 1 is offered only when the sector holds no own outpost and the army has the Engineer
      // or Scout ability.
      if (settlementType == -1
          && (ArmyMethods.hasAbility(army, "Engineer") || ArmyMethods.hasAbility(army, "Scout"))) {
        items.add(1);
      }

      // A road may be built only where the sector's road value is 0, by an Engineer army, once
      // technology RB01 is known.
      if (sector.getRoad() == 0 && ArmyMethods.hasAbility(army, "Engineer")
          && EmpireMethods.findTechnology(AppWorldMemory.empire, "RB01")) {
        // Build road
        items.add(2);
      }

      // Items 3, 4, 6 and 10 are offered to every army. All others depend on the sector, the
      // army's abilities or technologies, and the items are always added in ascending order.
      items.add(3);
      items.add(4);

      // Enter portal
      if (sector.hasPortal()) {
        items.add(5);
      }

      items.add(6);

      // Item 7 is left out for civilian armies, and item 8 requires an own settlement in the
      // sector that is not an outpost.
      if (!ArmyMethods.isCivilian(army)) {
        items.add(7);
      }

      if (isFriendly) {
        items.add(8);
      }

      // Settle
      if (ArmyMethods.hasAbility(army, "Settler")
          || (ArmyMethods.hasAbility(army, "Conquered settler") && isFriendly)) {
        // An army with the Settler ability can settle anywhere. An army with only "Conquered
        // settler" can settle only while standing on an own non-outpost settlement.
        items.add(9);
      }

      items.add(10);

      // Item 11 needs an Engineer and an own outpost of type 5 with technology CC01, or of type 6
      // with CC02. Item 12 needs road value 1 with RB02, or road value 2 with RB03. A sector with
      // any other road value gets no upgrade entry.
      if (ArmyMethods.hasAbility(army, "Engineer")) {
        if ((settlementType == 5
            && EmpireMethods.findTechnology(AppWorldMemory.empire, "CC01"))
            || (settlementType == 6
                && EmpireMethods.findTechnology(AppWorldMemory.empire, "CC02"))) {
          items.add(11);
        }
        if ((sector.getRoad() == 1
            && EmpireMethods.findTechnology(AppWorldMemory.empire, "RB02"))
            || (sector.getRoad() == 2
                && EmpireMethods.findTechnology(AppWorldMemory.empire, "RB03"))) {
          // Upgrade road
          items.add(12);
        }
      }

      ListDialog dialog = new ListDialog(this, 3, items);
      dialog.setOwnerActivity(this);
      dialog.show();
      dialog.setCanceledOnTouchOutside(true);
    } else if (id == R.id.btnOpenOutpostMenu) {
      // The outpost menu always offers item 1, and offers item 2 only when the outpost's type is
      // 5.
      Settlement settlement = GeneralMethods.getSettlement();

      List<Object> items = new ArrayList<Object>();
      items.add(1);
      if (settlement.getTypeInt() == 5) {
        items.add(2);
      }

      ListDialog dialog = new ListDialog(this, 14, items);
      dialog.setOwnerActivity(this);
      dialog.show();
      dialog.setCanceledOnTouchOutside(true);
    } else if (id == R.id.btnOpenSettlement) {
      Intent intent = new Intent();
      intent.setClassName(AppLayoutMemory.packageName,
          AppLayoutMemory.packageName + ".rising.app.activities.SettlementActivity");
      startActivity(intent);
    } else if (id == R.id.btnOpenSettlementMenu) {

      // If Improve is active, the screen first returns to status 5 and redraws, so the menu never
      // opens while in improve mode. Item 2 is offered only when the settlement has a building
      // with the "General" ability.
      if (findViewById(R.id.btnSettlementImprove).isSelected()) {
        findViewById(R.id.btnSettlementImprove).setSelected(false);
        mapView.setStatus(5);
        mapView.update();
      }

      Settlement settlement = GeneralMethods.getSettlement();

      List<Object> values = new ArrayList<Object>();
      values.add(1);
      if (SettlementMethods.hasBuildingAbility(settlement, "General")) {
        // Recruit general
        values.add(2);
      }

      ListDialog dialog = new ListDialog(this, 15, values);
      dialog.setOwnerActivity(this);
      dialog.show();
      dialog.setCanceledOnTouchOutside(true);
    } else if (id == R.id.btnSettlementImprove) {
      // Improve toggles between status 6 and status 5. The map is redrawn in both directions so
      // the sector display matches the mode.
      if (!v.isSelected()) {
        v.setSelected(true);
        mapView.setStatus(6);
      } else {
        v.setSelected(false);
        mapView.setStatus(5);
      }
      mapView.update();
    } else {
      // Every view id not handled above lands here, including the dynamically created event
      // buttons, whose tag must hold a MapEvent.
      onClickEventButton(v);
    }
  }

  /**
   * Dispatches on the event's type. Most list-backed types take the head item off the list, focus
   * the map or select the related object, show a dialog for that item, and remove the button once
   * the list is empty, so each tap steps through one report. Types without a list show their
   * dialog and remove the button at once. The exception is 1012, which only opens the research
   * screen and keeps its button.
   */
  public void onClickEventButton(View v) {
    MapEvent event = (MapEvent) v.getTag();
    int eventType = event.getEventType();

    if (eventType == 1000) {
      if (event.hasEventList()) {
        // The head item is removed before anything else, so the next tap shows the next combat.
        // The selection is cleared before the map jumps to the report's level and sector.
        ReportCombat report = (ReportCombat) event.getEventList().remove(0);

        setStatus(0, -1);
        mapView.setMapLevel(report.getLevel());
        mapView.selectSector(report.getSector());
        mapView.centerOnSector(report.getSector(), 2);

        CombatDialog dialog = new CombatDialog(this, report);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

        if (!event.hasEventList()) {
          removeEventButton(event);
        }
      }
    } else if (eventType == 1001) {
      // The event id of an eliminated-empire button is the empire id stored when the button was
      // built. The empire's name comes from converting that empire into its memory form.
      MemoryEmpire memoryEmpire = MemoryMethods.convertEmpire(GeneralMethods.getEmpire(event.getEventId()));

      TextDialog dialog = new TextDialog(this, getString(R.string.dText_event_headerEliminatedEmpire),
          String.format(getString(R.string.dText_event_textEliminatedEmpire, memoryEmpire.getName())),
          null, null);
      dialog.show();
      dialog.setCanceledOnTouchOutside(true);

      removeEventButton(event);
    } else if (eventType == 1002) {
      if (event.hasEventList()) {
        // Each tap shows the sighted empire named in the head report and moves the map to where it
        // was seen.
        ReportSighting report = (ReportSighting) event.getEventList().remove(0);

        setStatus(0, -1);
        mapView.setMapLevel(report.getLevel());
        mapView.selectSector(report.getSector());
        mapView.centerOnSector(report.getSector(), 2);

        new EmpireSightingDialog(this, report.getEmpireId()).show();

        if (!event.hasEventList()) {
          removeEventButton(event);
        }
      }
    } else if (eventType == 1003) {
      if (event.hasEventList()) {
        // Cycle through the idle armies
        Army army = (Army) event.getEventList().remove(0);
        event.getEventList().add(army);

        int index = AppWorldMemory.empire.getArmies().indexOf(army);
        setStatus(1, index);
      }
    } else if (eventType == 1007) {
      // Messages are collected from the turn report at tap time, keeping only those addressed to
      // this empire, and the button is removed after one viewing.
      TurnReport turnReport = AppWorldMemory.empire.getReport();
      List<Object> messageList = new ArrayList<Object>();
      if (turnReport.hasMessages()) {
        for (Message message : turnReport.getMessages()) {
          if (message.getToId() == AppWorldMemory.empire.getId()) {
            messageList.add(message);
          }
        }
      }
      ListDialog dialog = new ListDialog(this, 13, messageList);
      dialog.show();
      dialog.setCanceledOnTouchOutside(true);

      removeEventButton(event);
    } else if (eventType == 1006) {
      if (event.hasEventList()) {
        Report report = (Report) event.getEventList().remove(0);

        Settlement settlement = null;
        String header = null, text = null;
        Bitmap image = null;

        if (report instanceof ReportWatchtower) {
          ReportWatchtower watchtowerReport = (ReportWatchtower) report;
          // A watchtower whose settlement id no longer resolves to a settlement is skipped without
          // a dialog. The button is removed first if that was its last item.
          settlement = GeneralMethods.getSettlement(watchtowerReport.getSettlementId());

          if (settlement == null) {
            // The settlement is no longer owned by the player
            if (!event.hasEventList()) {
              removeEventButton(event);
            }
            return;
          }

          header = String.format(getString(R.string.dText_eventNewConstruction_header), settlement.getType());
          text = String.format(getString(R.string.dText_eventNewConstruction_text), settlement.getType().toLowerCase());
          // If the construction also disbanded the building army, an extra sentence is appended to
          // the text.
          if (watchtowerReport.getDisbandArmy()) {
            text += String.format(" %s", getString(R.string.dText_eventNewConstruction_textArmyDisbanded));
          }

          image = ImageMethods.getSettlementBitmap(this, settlement.getEmpireId(), settlement.getTypeInt());

          int index = AppWorldMemory.empire.getSettlements().indexOf(settlement);
          setStatus(5, index);
        } else if (report instanceof ReportProjectArmy) {
          ReportProjectArmy projectReport = (ReportProjectArmy) report;
          int projectType = projectReport.getProjectType();
          if (projectType == 1 ||
              projectType == 2) {
            // For project types 1 and 2, the settlement is found through the settlement id stored
            // in the remembered sector at the report's level and sector.
            settlement = GeneralMethods.getSettlement(AppWorldMemory.maps.get(projectReport.getLevel()).get(projectReport.getSector()).getSettlement().getId());

            header = String.format(getString(R.string.dText_eventNewConstruction_header), settlement.getType());
            text = String.format(getString(R.string.dText_eventNewConstruction_text), settlement.getType().toLowerCase());

            image = ImageMethods.getSettlementBitmap(this, settlement.getEmpireId(), settlement.getTypeInt());

            int index = AppWorldMemory.empire.getSettlements().indexOf(settlement);
            setStatus(5, index);
          } else if (projectType == 3) {
            // The remembered road value, which updateEventButtons copied from the world map for
            // this sector, picks the level shown: 3 gives 5, 2 gives 4 and any other value gives
            // 3. For example, a road now at 2 reads as level 4. The two format strings are joined
            // and then filled with "road" and that number, and the building army becomes selected.
            int roadLevel = 0;
            int roadNow = AppWorldMemory.maps.get(projectReport.getLevel()).get(projectReport.getSector()).getRoad();
            if (roadNow == 3) {
              roadLevel = 5;
            } else if (roadNow == 2) {
              roadLevel = 4;
            } else {
              roadLevel = 3;
            }

            header = String.format(getString(R.string.dText_eventNewConstruction_header), "Road");
            String construct = String.format("%s %s",
                getString(R.string.dText_eventNewConstruction_text),
                getString(R.string.dText_eventNewConstruction_textRoad));
            text = String.format(construct, "road", roadLevel);

            image = ImageMethods.getImage(this, 1620);

            Army army = GeneralMethods.getArmy(projectReport.getId());
            int index = AppWorldMemory.empire.getArmies().indexOf(army);
            setStatus(1, index);
          }
        }

        // Whichever report kind was taken, a single dialog then shows the header, text and image
        // gathered above.
        TextDialog dialog = new TextDialog(this, header, text, image, null);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

        if (!event.hasEventList()) {
          removeEventButton(event);
        }
      }
    } else if (eventType == 1008) {
      if (event.hasEventList()) {
        ReportUpdateSettlement report = (ReportUpdateSettlement) event.getEventList().remove(0);

        // Selects the settlement named by the report's id and shows its production in
        // NewProductionDialog.
        int index = AppWorldMemory.empire.getSettlements().indexOf(GeneralMethods.getSettlement(report.getId()));
        setStatus(5, index);

        NewProductionDialog dialog = new NewProductionDialog(this, report);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

        if (!event.hasEventList()) {
          removeEventButton(event);
        }
      }
    } else if (eventType == 1019) {
      // Completed technologies
      List<Object> technologies = new ArrayList<Object>();
      // Each completed technology code is matched against the empire's technologies by data code,
      // and the first match is kept. Codes without a match are skipped. ListDialog mode 1019
      // receives an extra argument of -1.
      for (String code : AppWorldMemory.empire.getReport().getEmpireUpdate().getCompletedTechs()) {
        for (Technology technology : AppWorldMemory.empire.getResearch().getTechnologies()) {
          if (technology.getData().code.equals(code)) {
            technologies.add(technology);
            break;
          }
        }
      }
      new ListDialog(this, 1019, technologies, -1).show();

      EmpireResearch research = AppWorldMemory.empire.getResearch();
      // If neither primary nor secondary research is set, the button is kept under type 1012 with
      // its image unchanged. onLongClick gives 1012 and 1019 the same help.
      if (research.getPrimary() == null && research.getSecondary() == null) {
        // Nothing is being researched, so the button now opens the research screen
        event.setEventType(1012);
      } else {
        removeEventButton(event);
      }
    } else if (eventType == 1010) {

      // The season dialog is built by GeneralMethods, and the button is removed after one viewing.
      TextDialog dialog = GeneralMethods.getSeasonDialog(this);
      dialog.show();
      dialog.setCanceledOnTouchOutside(true);

      removeEventButton(event);
    } else if (eventType == 1011) {
      if (event.hasEventList()) {
        // The 1011 list mixes Settlement objects and ReportConquest items, because
        // updateEventButtons appends conquests to the new-settlement list. The item's class picks
        // the branch.
        Object obj = event.getEventList().remove(0);
        if (obj instanceof Settlement) {
          Settlement settlement = (Settlement) obj;
          int index = AppWorldMemory.empire.getSettlements().indexOf(settlement);
          setStatus(5, index);

          TextDialog dialog;
          String text;
          // On turn 1, a type 4 settlement gets one text and any other type gets another. Later
          // turns use a single text for all settlements.
          if (AppWorldMemory.world.getTurn() == 1) {
            if (settlement.getTypeInt() == 4) {
              text = String.format(getString(R.string.dText_event_textNewSettlement1stTurnCapital, settlement.getName()));
            } else {
              text = String.format(getString(R.string.dText_event_textNewSettlement1stTurnSmallTown, settlement.getName()));
            }
          } else {
            text = String.format(getString(R.string.dText_event_textNewSettlement, settlement.getName()));
          }
          dialog = new TextDialog(this, settlement.getName(), text,
              ImageMethods.getSettlementBitmap(this, settlement.getEmpireId(), settlement.getTypeInt()), null);
          dialog.show();
          dialog.setCanceledOnTouchOutside(true);

          if (!event.hasEventList()) {
            removeEventButton(event);
          }
        } else if (obj instanceof ReportConquest) {
          ReportConquest report = (ReportConquest) obj;

          // A razed conquest leaves nothing to select, so the map focuses on its sector. Otherwise
          // the captured settlement is found among this empire's settlements by unique id and
          // selected.
          if (report.getEliminated()) {
            setStatus(0, -1);
            mapView.setMapLevel(report.getLevel());
            mapView.selectSector(report.getSector());
            mapView.centerOnSector(report.getSector(), 2);
          } else {
            Settlement settlement = GeneralMethods.getSettlement(AppWorldMemory.empire.getId(), report.getSettlement().getUniqueId());
            int index = AppWorldMemory.empire.getSettlements().indexOf(settlement);
            setStatus(5, index);
          }

          MemorySettlement settlement = report.getSettlement();

          String header = null, text = null;

          if (report.getEliminated()) {
            String settlementName;
            // When the name still equals the type, the phrase is "A <type>"; otherwise it is "The
            // <type> <name>". For example, type "Town" named "Town" gives "A town", and named
            // "Oakvale" gives "The town Oakvale".
            if (settlement.getName().equals(settlement.getType())) {
              settlementName = String.format("A %s", settlement.getType().toLowerCase());
            } else {
              settlementName = String.format("The %s %s", settlement.getType().toLowerCase(),
                  settlement.getName());
            }
            if (MemoryMethods.isOutpost(settlement)) {
              header = getString(R.string.dText_eventNewSettlement_headerRazeOutpost);
            } else {
              header = getString(R.string.dText_eventNewSettlement_headerRazeSettlement);
            }
            text = String.format(getString(R.string.dText_eventNewSettlement_textRaze, settlementName,
                report.getOldOwner()));
          } else {
            String settlementName;
            if (settlement.getName().equals(settlement.getType())) {
              settlementName = String.format("A %s", settlement.getType().toLowerCase());
            } else {
              settlementName = String.format("The %s %s", settlement.getType().toLowerCase(),
                  settlement.getName());
            }
            header = getString(R.string.dText_eventNewSettlement_headerConquer);
            text = String.format(getString(R.string.dText_eventNewSettlement_textConquer, settlementName,
                report.getOldOwner()));
          }

          // Optional parts are appended in a fixed order: the population note if non-empty,
          // plundered gold and bonus research if positive, then the sacked buildings after a blank
          // line.
          if (report.getReportPopulation() != null && !report.getReportPopulation().equals("")) {
            text += " " + report.getReportPopulation();
          }
          if (report.getPlunderedGold() > 0) {
            text += " " +
                String.format(getString(R.string.dText_eventNewSettlement_textPlunder), report.getPlunderedGold());
          }

          if (report.getBonusResearch() > 0) {
            text += " " +
                String.format(getString(R.string.dText_eventNewSettlement_textResearch), report.getBonusResearch());
          }

          if (report.getSackedBuildings() != null) {
            text += "\n\n" + report.getSackedBuildings();
          }

          TextDialog dialog = new TextDialog(this, header, text,
              ImageMethods.getSettlementBitmap(this, settlement.getEmpireId(), settlement.getTypeInt()), null);
          dialog.show();
          dialog.setCanceledOnTouchOutside(true);

          if (!event.hasEventList()) {
            removeEventButton(event);
          }
        }
      }
    } else if (eventType == 1005) {
      if (event.hasEventList()) {
        // Lost settlements: a razed settlement, then a raid, then an ordinary loss choose the
        // header and text, in that order of precedence, and each text names the new owner. The map
        // is focused on the lost sector because it is no longer the player's to select.
        ReportConquest report = (ReportConquest) event.getEventList().remove(0);

        setStatus(0, -1);
        mapView.setMapLevel(report.getLevel());
        mapView.selectSector(report.getSector());
        mapView.centerOnSector(report.getSector(), 2);

        MemorySettlement settlement = report.getSettlement();

        String settlementName;
        if (settlement.getName().equals(settlement.getType())) {
          settlementName = String.format("A %s", settlement.getType().toLowerCase());
        } else {
          settlementName = String.format("The %s %s", settlement.getType().toLowerCase(),
              settlement.getName());
        }

        String header, text;

        if (report.getEliminated()) {
          header = getString(R.string.dText_eventLostSettlement_headerRaze);
          text = String.format(getString(R.string.dText_eventLostSettlement_textRaze, settlementName, report.getNewOwner()));
        } else if (report.getRaid()) {
          header = getString(R.string.dText_eventLostSettlement_headerRaid);
          text = String.format(getString(R.string.dText_eventLostSettlement_textRaid, settlementName, report.getNewOwner()));
        } else {
          header = getString(R.string.dText_eventLostSettlement_headerLost);
          text = String.format(getString(R.string.dText_eventLostSettlement_textLost, settlementName, report.getNewOwner()));
        }

        // Capital, population and leader notes are appended only when non-null and non-empty, and
        // plundered gold only when positive.
        if (report.getReportCapital() != null && !report.getReportCapital().equals("")) {
          text += " " + report.getReportCapital();
        }
        if (report.getReportPopulation() != null && !report.getReportPopulation().equals("")) {
          text += " " + report.getReportPopulation();
        }
        if (report.getReportLeaders() != null && !report.getReportLeaders().equals("")) {
          text += " " + report.getReportLeaders();
        }

        if (report.getPlunderedGold() > 0) {
          text += " " +
              String.format(getString(R.string.dText_eventLostSettlement_textPlunder), report.getPlunderedGold());
        }

        if (report.getSackedBuildings() != null) {
          text += "\n\n" + report.getSackedBuildings();
        }

        TextDialog dialog = new TextDialog(this, header, text,
            ImageMethods.getSettlementBitmap(this, settlement.getEmpireId(), settlement.getTypeInt()), null);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

        if (!event.hasEventList()) {
          removeEventButton(event);
        }
      }
    } else if (eventType == 1015) {
      if (event.hasEventList()) {
        // Sightings of foreign armies only move the map to the stored level and sector; no dialog
        // is shown.
        MemoryLevelSector report = (MemoryLevelSector) event.getEventList().remove(0);

        setStatus(0, -1);
        mapView.setMapLevel(report.getLevel());
        mapView.selectSector(report.getSector());
        mapView.centerOnSector(report.getSector(), 2);

        if (!event.hasEventList()) {
          removeEventButton(event);
        }
      }
    } else if (eventType == 1016) {

      if (event.hasEventList()) {
        ReportUpdateSettlement report = (ReportUpdateSettlement) event.getEventList().remove(0);

        Settlement settlement = GeneralMethods.getSettlement(report.getId());

        int index = AppWorldMemory.empire.getSettlements().indexOf(settlement);
        setStatus(5, index);

        // The starvation text is filled with the settlement type in lower case and the population
        // lost to starvation in the report.
        TextDialog dialog = new TextDialog(this,
            settlement.getName(),
            String.format(getString(R.string.dText_event_textStarvation),
                settlement.getType().toLowerCase(),
                report.getPopLostFromStarvation()),
            ImageMethods.getImage(this, 1301), null);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

        if (!event.hasEventList()) {
          removeEventButton(event);
        }
      }
    } else if (eventType == 1012) {

      // ResearchActivity is opened by class name. The button stays, so it can be tapped again
      // later.
      Intent intent = new Intent();
      intent.setClassName(AppLayoutMemory.packageName,
          AppLayoutMemory.packageName + ".rising.app.activities.ResearchActivity");
      startActivity(intent);
    } else if (eventType == 1013) {
      if (event.hasEventList()) {
        ReportPillageTerrain report = (ReportPillageTerrain) event.getEventList().remove(0);

        // Selects the army that pillaged and shows the gold it took.
        Army army = GeneralMethods.getArmy(report.getArmyId());

        int index = AppWorldMemory.empire.getArmies().indexOf(army);
        setStatus(1, index);

        TextDialog dialog = new TextDialog(this,
            getString(R.string.dText_eventPillage_header),
            String.format(getString(R.string.dText_eventPillage_text), report.getPillagedGold()),
            ImageMethods.getImage(this, 1631), null);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

        if (!event.hasEventList()) {
          removeEventButton(event);
        }
      }
    } else if (eventType == 1014) {

      if (event.hasEventList()) {
        // The 1014 list holds auto-demolish, auto-disband and corruption reports in processing
        // order. Each kind fills in its own header, text and image and focuses the related object
        // before the shared dialog is shown.
        Object obj = event.getEventList().remove(0);

        String header = null, text = null;
        Bitmap image = null;

        if (obj instanceof ReportAutoDemolish) {

          ReportAutoDemolish report = (ReportAutoDemolish) obj;

          BuildingData buildingData = AppWorldMemory.data.getBuildingData().get(report.getBuildingType());
          image = ImageMethods.getBuildingBitmap(this, buildingData);

          Settlement settlement = GeneralMethods.getSettlement(AppWorldMemory.empire.getId(), report.getSettlementId());
          // The plural suffix is empty for one building and "s" for more. For example, a count of
          // 3 gives "s" in both the header and the text, and TextMethods.correctSpelling adjusts
          // the word for "has" to that count. Reasons 0 and 1 use different texts.
          String s = "";
          if (report.getNumber() > 1) {
            s = "s";
          }

          header = String.format(getString(R.string.dText_eventReport_headerAutoDemolish), s);
          if (report.getReason() == 0) {
            String has = TextMethods.correctSpelling(this, getString(R.string.word_has), report.getNumber(), false);
            text = String.format(getString(R.string.dText_eventReport_textAutoDemolish_economy),
                report.getNumber(), buildingData.name, s, has, settlement.getType(), settlement.getName());
          } else if (report.getReason() == 1) {

            text = String.format(getString(R.string.dText_eventReport_textAutoDemolish_maxLimit),
                settlement.getType(), settlement.getName(), buildingData.name);
          }

          int index = AppWorldMemory.empire.getSettlements().indexOf(settlement);
          setStatus(5, index);

        } else if (obj instanceof ReportAutoDisband) {

          ReportAutoDisband report = (ReportAutoDisband) obj;

          // The disbanded company's data supplies the bitmap and the type name, and the company's
          // strength and the army name fill the text.
          CompanyData companyData = report.getC().getData();
          image = ImageMethods.getCompanyBitmap(AppWorldMemory.empire.getId(), companyData);

          header = getString(R.string.dText_eventReport_headerAutoDisband);
          text = String.format(getString(report.isArmyEliminated() ? R.string.dText_eventReport_textAutoDisbandArmy : R.string.dText_eventReport_textAutoDisband), companyData.type, report.getC().getStrength(), report.getArmyName());

          // If the whole army was eliminated, the map is focused on the report's sector. Otherwise
          // the surviving army is looked up by id and selected.
          if (report.isArmyEliminated()) {
            setStatus(0, -1);
            mapView.setMapLevel(report.getLevel());
            mapView.selectSector(report.getSector());
            mapView.centerOnSector(report.getSector(), 2);
          } else {
            int index = AppWorldMemory.empire.getArmies().indexOf(GeneralMethods.getArmy(report.getArmyId()));
            setStatus(1, index);
          }

        } else if (obj instanceof ReportCorruption) {

          ReportCorruption report = (ReportCorruption) obj;

          // A settlement id of -1 marks an empire-wide report. Settlement reports cover corruption
          // types 11, 12 and 13, and empire reports cover types 1 and 2, each with its own image.
          // In every case the selection is cleared and the map is centered on the report's sector.
          if (report.getSettlementId() != -1) {

            header = getString(R.string.dText_eventReport_headerCorruptionSettlement);
            Settlement settlement = GeneralMethods.getSettlement(AppWorldMemory.empire.getId(), report.getSettlementId());
            if (report.getCorruptionType() == 12) {
              image = ImageMethods.getImage(this, 1460);
              text = String.format(getString(R.string.dText_eventReport_textCorruptionGold), settlement.getName(), report.getValue());
            } else if (report.getCorruptionType() == 11) {
              image = ImageMethods.getImage(this, 1470);
              text = String.format(getString(R.string.dText_eventReport_textCorruptionGold), settlement.getName(), report.getValue());
            } else if (report.getCorruptionType() == 13) {
              image = ImageMethods.getImage(this, 2010);
              text = String.format(getString(R.string.dText_eventReport_textCorruptionGold), settlement.getName(), report.getValue());
            }
          } else {
            header = getString(R.string.dText_eventReport_headerCorruptionEmpire);
            if (report.getCorruptionType() == 1) {
              image = ImageMethods.getImage(this, 1600);
              text = String.format(getString(R.string.dText_eventReport_textCorruptionGold), AppWorldMemory.empire.getName(), report.getValue());
            } else if (report.getCorruptionType() == 2) {
              image = ImageMethods.getImage(this, 1490);
              text = String.format(getString(R.string.dText_eventReport_textCorruptionResearch), report.getValue(), AppWorldMemory.empire.getName());
            }
          }
          setStatus(0, -1);
          mapView.setMapLevel(report.getLevel());
          mapView.selectSector(report.getSector());
          mapView.centerOnSector(report.getSector(), 2);
        }

        TextDialog dialog = new TextDialog(this, header, text, image, null);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

        if (!event.hasEventList()) {
          removeEventButton(event);
        }
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The hardware Menu key opens OptionsDialog and consumes the event. All other keys get the
    // default handling.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      OptionsDialog dialog = new OptionsDialog(this);
      dialog.show();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public boolean onLongClick(View v) {
    // Resolves header, text and icon ids for the pressed view and shows them in one TextDialog.
    // Returning true consumes the long press, so no click follows it. An event type without help
    // returns true early and shows no dialog.
    int header = 0, text = 0, icon = -1;
    int id = v.getId();
    if (id == R.id.btnChangeLevel) {
      // Both map levels share the header and text; only the icon differs by level.
      if (mapView.getMapLevel() == 0) {
        header = R.string.helpH_aMap_changeLevel;
        text = R.string.helpT_aMap_changeLevel;
        icon = 1371;
      } else {
        header = R.string.helpH_aMap_changeLevel;
        text = R.string.helpT_aMap_changeLevel;
        icon = 1381;
      }
    } else if (id == R.id.btnOpenEmpireStats) {
      header = R.string.helpH_aMap_openEmpireStats;
      text = R.string.helpT_aMap_openEmpireStats;
      icon = 1671;
    } else if (id == R.id.btnEndTurn) {
      // On most buttons, the help icon id is one above the id the button displays, for example
      // 1220 on End turn and 1221 here.
      header = R.string.helpH_aMap_endTurn;
      text = R.string.helpT_aMap_endTurn;
      icon = 1221;
    } else if (id == R.id.btnListArmies) {
      header = R.string.helpH_aMap_findArmy;
      text = R.string.helpT_aMap_findArmy;
      icon = 1001;
    } else if (id == R.id.btnListSettlements) {
      header = R.string.helpH_aMap_findSettlement;
      text = R.string.helpT_aMap_findSettlement;
      icon = 1551;
    } else if (id == R.id.btnOpenGameMenu) {
      header = R.string.helpH_aMap_openMenu;
      text = R.string.helpT_aMap_openMenu;
      icon = 1321;
    } else if (id == R.id.btnZoomOut) {
      header = R.string.helpH_aMap_zoom;
      text = R.string.helpT_aMap_zoom;
      icon = 1611;
    } else if (id == R.id.btnArmyMove) {
      header = R.string.helpH_aMap_armyMove;
      text = R.string.helpT_aMap_armyMove;
      icon = 1081;
    } else if (id == R.id.btnOpenArmy) {
      header = R.string.helpH_aMap_openArmy;
      text = R.string.helpT_aMap_openArmy;
      icon = 1071;
    } else if (id == R.id.btnOpenArmyMenu) {
      header = R.string.helpH_aMap_openArmyMenu;
      text = R.string.helpT_aMap_openArmyMenu;
      icon = 1421;
    } else if (id == R.id.btnOpenOutpostMenu) {
      header = R.string.helpH_aMap_openOutpostMenu;
      text = R.string.helpT_aMap_openOutpostMenu;
      icon = 1421;
    } else if (id == R.id.btnOpenSettlement) {
      header = R.string.helpH_aMap_openSettlement;
      text = R.string.helpT_aMap_openSettlement;
      icon = 1591;
    } else if (id == R.id.btnOpenSettlementMenu) {
      header = R.string.helpH_aMap_openSettlementMenu;
      text = R.string.helpT_aMap_openSettlementMenu;
      icon = 1421;
    } else if (id == R.id.btnSettlementImprove) {
      header = R.string.helpH_aMap_settlementImprove;
      text = R.string.helpT_aMap_settlementImprove;
      icon = 1581;
    } else {
      // Event buttons
      int eventType = ((MapEvent) v.getTag()).getEventType();
      if (eventType == 1000) {
        header = R.string.helpH_aMap_eventCombat;
        text = R.string.helpT_aMap_eventCombat;
        icon = 1231;
      } else if (eventType == 1001) {
        header = R.string.helpH_aMap_eventEliminatedEmpire;
        text = R.string.helpT_aMap_eventEliminatedEmpire;
        icon = -1;
      } else if (eventType == 1002) {
        header = R.string.helpH_aMap_eventEmpireSighting;
        text = R.string.helpT_aMap_eventEmpireSighting;
        icon = 1251;
      } else if (eventType == 1003) {
        header = R.string.helpH_aMap_eventIdleArmies;
        text = R.string.helpT_aMap_eventIdleArmies;
        icon = 1261;
      } else if (eventType == 1005) {
        header = R.string.helpH_aMap_eventLostSettlement;
        text = R.string.helpT_aMap_eventLostSettlement;
        icon = 1271;
      } else if (eventType == 1006) {
        header = R.string.helpH_aMap_eventNewConstruction;
        text = R.string.helpT_aMap_eventNewConstruction;
        icon = 1281;
      } else if (eventType == 1007) {
        header = R.string.helpH_aMap_eventNewMessages;
        text = R.string.helpT_aMap_eventNewMessages;
        icon = 1411;
      } else if (eventType == 1008) {
        header = R.string.helpH_aMap_eventNewProduction;
        text = R.string.helpT_aMap_eventNewProduction;
        icon = 1451;
      } else if (eventType == 1019 || eventType == 1012) {
        header = R.string.helpH_aMap_eventResearch;
        text = R.string.helpT_aMap_eventResearch;
        icon = 1681;
      } else if (eventType == 1011) {
        header = R.string.helpH_aMap_eventNewSettlement;
        text = R.string.helpT_aMap_eventNewSettlement;
        icon = 1241;
      } else if (eventType == 1010) {
        header = R.string.helpH_aMap_eventNewSeason;
        text = R.string.helpT_aMap_eventNewSeason;
        // The season help icon is one above the id of the current season bitmap.
        icon = ImageMethods.getSeasonBitmapId() + 1;
      } else if (eventType == 1013) {
        header = R.string.helpH_aMap_eventPillage;
        text = R.string.helpT_aMap_eventPillage;
        icon = 1631;
      } else if (eventType == 1016) {
        header = R.string.helpH_aMap_eventStarvation;
        text = R.string.helpT_aMap_eventStarvation;
        icon = 1301;
      } else if (eventType == 1015) {
        header = R.string.helpH_aMap_eventSightings;
        text = R.string.helpT_aMap_eventSightings;
        icon = 1291;
      } else if (eventType == 1014) {
        header = R.string.helpH_aMap_eventReport;
        text = R.string.helpT_aMap_eventReport;
        icon = 1661;
      } else {
        return true;
      }
    }

    TextDialog dialog = new TextDialog(this, header, text, icon, true);
    dialog.show();
    dialog.setCanceledOnTouchOutside(true);
    return true;
  }

  @Override
  protected void onPause() {
    // The map's threads are paused and sleepThreads(100) is called before the framework's own
    // pause handling.
    mapView.pauseThreads();
    mapView.sleepThreads(100);
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The turn just processed may have removed the selected army, fleet or settlement, so the
    // selection is cleared before the map is drawn again
    if (newTurn) {
      // Only the map status and the three indexes are reset here. The panels and header are reset
      // later, by setStatus(0, -1) in initializeResume.
      mapView.setStatus(0);
      AppWorldMemory.indexArmy = -1;
      AppWorldMemory.indexFleet = -1;
      AppWorldMemory.indexSettlement = -1;
    }
  }

  /**
   * Has two modes, selected by newTurn. After a new turn it rebuilds the event buttons, refreshes
   * the maps, clears the selection, recenters on the preferred level, adjusts the toolbar, runs
   * first-run and end-of-game checks, and then clears newTurn. Otherwise it only refreshes the
   * header and panel text of the current selection and drops queued event types. Both paths end by
   * logging memory use.
   */
  public void initializeResume() {
    if (newTurn) {

      updateEventButtons();
      mapView.updateMaps();

      // A preferred area of 9 is treated as level 0. The map is centered on
      // AppWorldMemory.centerSector with mode 1, while selections use mode 2.
      int mapLevel = AppWorldMemory.empire.getRace().preferredArea;
      if (mapLevel == 9) {
        mapLevel = 0;
      }

      setStatus(0, -1);

      mapView.setMapLevel(mapLevel);
      mapView.centerOnSector(AppWorldMemory.centerSector, 1);

      // The army and fleet list buttons are shown only when the empire has any armies or fleets.
      if (AppWorldMemory.empire.hasArmies()) {
        findViewById(R.id.btnListArmies).setVisibility(View.VISIBLE);
      } else {
        findViewById(R.id.btnListArmies).setVisibility(View.GONE);
      }
      if (AppWorldMemory.empire.hasFleets()) {
        findViewById(R.id.btnListFleets).setVisibility(View.VISIBLE);
      } else {
        findViewById(R.id.btnListFleets).setVisibility(View.GONE);
      }
      updateChangeLevelButton();

      if (first) {

        // The welcome dialog appears only until the settings record that a game was created. The
        // version code is then stored and the settings saved, once per creation of this activity,
        // because create resets first.
        if (!AppLayoutMemory.settings.getCreatedGame()) {
          TextDialog dialog = new TextDialog(this, R.string.welcome_header, R.string.welcome_text);
          dialog.show();
          AppLayoutMemory.settings.setCreatedGame(true);
        }

        try {
          PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
          // If the package lookup fails, the stored version code is left unchanged.
          AppLayoutMemory.settings.setVersionCode(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
          // Do nothing
        }

        FileMethods.saveSettings(this);

        first = false;
      }

      // The rating dialog opens whenever a new-turn refresh happens on turn 100.
      if (AppWorldMemory.world.getTurn() == 100) {
        new RateDialog(this).show();
      }

      if (!AppWorldMemory.world.isActive()) {

        // Once the world is no longer active, checkVictoryConditions returns a Point whose x is an
        // empire id and whose y is the victory kind. If x equals the player's id, the victory
        // header is used with "your"; otherwise the defeat header with "their". Kinds 1 to 4
        // choose the text, and only kinds 3 and 4 insert the possessive word.
        Point point = GeneralMethods.checkVictoryConditions();

        int header = 0;
        String text = null;
        String empireText = "";
        if (point.x == AppWorldMemory.empire.getId()) {
          header = R.string.dEnd_headerVictor;
          empireText = "your";
        } else {
          header = R.string.dEnd_headerDefeat;
          empireText = "their";
        }

        if (point.y == 1) {
          text = String.format(getString(R.string.dEnd_textDominator),
              GeneralMethods.getEmpire(point.x).getName());
        } else if (point.y == 3) {
          text = String.format(getString(R.string.dEnd_textHeadOfThePack),
              GeneralMethods.getEmpire(point.x).getName(), empireText);
        } else if (point.y == 4) {
          text = String.format(getString(R.string.dEnd_textLordOfTheRealms),
              GeneralMethods.getEmpire(point.x).getName(), empireText);
        } else if (point.y == 2) {
          text = String.format(getString(R.string.dEnd_textSoleSurvivor),
              GeneralMethods.getEmpire(point.x).getName());
        }

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.wyvern_king);

        EndDialog dialog = new EndDialog(this, getString(header), text, icon);
        dialog.show();
      }

      newTurn = false;
    } else {
      // Refreshes the header from the selected army, fleet or settlement for status pairs 1/2, 3/4
      // and 5/6. updateObjectText then rewrites the army or settlement figures; it writes none for
      // fleets.
      int status = mapView.getStatus();
      if (status != 0) {

        if (status == 1 || status == 2) {
          TextView textView = (TextView) findViewById(R.id.textHeader);
          textView.setText(GeneralMethods.getArmy().getName());
        } else if (status == 3 || status == 4) {
          TextView textView = (TextView) findViewById(R.id.textHeader);
          textView.setText(GeneralMethods.getFleet().getName());
        } else if (status == 5 || status == 6) {
          TextView textView = (TextView) findViewById(R.id.textHeader);
          textView.setText(GeneralMethods.getSettlement().getName());
        }

        updateObjectText();
      }
      // Queued types are removed with event id -1, which matches the list-backed buttons built
      // with -1 in updateEventButtons. An eliminated-empire button carries an empire id, so it is
      // not matched.
      if (!removeButtonTypes.isEmpty()) {
        for (Integer removeButtonType : removeButtonTypes) {
          removeEventButton(removeButtonType, -1);
        }
        removeButtonTypes.clear();
      }

    }

    // Used memory is total minus free, and available is max minus used, both logged in MB. For
    // example, total 48 MB, free 8 MB and max 128 MB log 40.00 and 88.00.
    Runtime rt = Runtime.getRuntime();
    long usedMemory = (rt.totalMemory() - rt.freeMemory());
    long availableMemory = (rt.maxMemory() - usedMemory);
    Log.d(TAG,
        String.format("Used memory: %.2f MB; Available memory: %.2f MB",
            (double) usedMemory / (1024 * 1024),
            (double) availableMemory / (1024 * 1024)));

    TextMethods.logMemoryUsage();
  }

  public void quit() {
    // Shows a non-cancelable spinner and waits off the UI thread. A running AI thread is asked to
    // stop and raised to maximum priority. It is polled until it reports stopped, then lowered to
    // minimum priority. The world memory is then reset, the dialog dismissed and the activity
    // finished.
    final ProgressDialog dialog = ProgressDialog.show(this, "",
        "Exiting game. Please wait!", true, false);
    // Center the progress dialog
    dialog.getWindow().setGravity(Gravity.CENTER);

    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        if (AppWorldMemory.aiThread.getRun()) {
          AppWorldMemory.aiThread.setStop(true);
          AppWorldMemory.aiThread.setPriority(Thread.MAX_PRIORITY);
          Log.d(TAG, "Waiting for AI to stop running");
          // The monitor is the anonymous Runnable. wait(500) returns within half a second so the
          // run flag is re-checked, and an interrupt simply continues the loop.
          synchronized (this) {
            while (AppWorldMemory.aiThread.getRun()) {
              try {
                this.wait(500);
              } catch (InterruptedException e) {
              }
            }
          }
          AppWorldMemory.aiThread.setPriority(Thread.MIN_PRIORITY);
        }
        AppWorldMemory.reset();
        dialog.dismiss();

        finish();
      }
    });
    t.start();
  }

  /**
   * Removes the first button whose event matches both type and id. The loop breaks immediately,
   * because the removal changes the map whose key set is being iterated.
   */
  public void removeEventButton(int eventType, int eventId) {
    for (MapEvent event : eventButtons.keySet()) {
      if (event.getEventType() == eventType &&
          event.getEventId() == eventId) {
        removeEventButton(event);
        break;
      }
    }
  }

  /**
   * The button is found by the same MapEvent key that was stored. Callers therefore pass the event
   * taken from a button tag or from the key set.
   */
  public void removeEventButton(MapEvent event) {
    Button button = eventButtons.remove(event);
    ((LinearLayout) findViewById(R.id.layoutMapEvents)).removeView(button);
    ((LinearLayout) findViewById(R.id.layoutMapEvents)).invalidate();
  }

  /**
   * Only the first event of the given type is affected. The object is removed from its list by
   * equality, and the button goes once the list is empty.
   */
  public void removeEventListItem(int eventType, Object object) {
    for (MapEvent event : eventButtons.keySet()) {
      if (event.getEventType() == eventType) {
        event.getEventList().remove(object);
        if (!event.hasEventList()) {
          removeEventButton(event);
        }
        break;
      }
    }

  }

  /**
   * First drops the map to status 0 and refreshes the map sector of whatever army, fleet or
   * settlement was selected, then applies the new status. Status 0 restores the empire panel and
   * the turn header and clears the path and sector selection. Status 1 or 5 with a valid index
   * stores the index, shows the matching panel, resets the mode button, refreshes the text and
   * centers the map on the object. A non-zero status with index -1 changes only the map status.
   */
  public void setStatus(int statusNew, int index) {
    int status = mapView.getStatus();

    mapView.setStatus(0);

    if (status == 1 || status == 2) {
      if (AppWorldMemory.indexArmy != -1) {
        Army army = GeneralMethods.getArmy();
        mapView.updateMapViewSector(army.getLevel(), army.getSector());
      }
    } else if (status == 3 || status == 4) {
      if (AppWorldMemory.indexFleet != -1) {
        Fleet fleet = GeneralMethods.getFleet();
        mapView.updateMapViewSector(fleet.getLevel(), fleet.getSector());
      }
    } else if (status == 5 || status == 6) {
      if (AppWorldMemory.indexSettlement != -1) {
        Settlement settlement = GeneralMethods.getSettlement();
        // A stale settlement index can resolve to no settlement, and in that case no sector is
        // refreshed.
        if (settlement != null) {
          mapView.updateMapViewSector(settlement.getLevel(), settlement.getSector());
        }
      }
    }

    mapView.setStatus(statusNew);

    if (statusNew == 0) {
      findViewById(R.id.layoutMapEmpire).setVisibility(View.VISIBLE);
      findViewById(R.id.layoutMapArmyButtons).setVisibility(View.GONE);
      findViewById(R.id.layoutMapFleetButtons).setVisibility(View.GONE);
      findViewById(R.id.layoutMapOutpostButtons).setVisibility(View.GONE);
      findViewById(R.id.layoutMapSettlementButtons).setVisibility(View.GONE);
      findViewById(R.id.btnExit).setVisibility(View.GONE);
      findViewById(R.id.btnInfo).setVisibility(View.VISIBLE);

      TextView textView = (TextView) findViewById(R.id.textHeader);
      textView.setText("Turn " + AppWorldMemory.world.getTurn());

      mapView.clearMovementPath();
      mapView.selectSector(null);
    } else {
      // Non-zero statuses other than 1 and 5, such as a fleet's 3, only swap the exit and info
      // buttons.
      if (index != -1) {
        findViewById(R.id.btnExit).setVisibility(View.VISIBLE);
        findViewById(R.id.btnInfo).setVisibility(View.GONE);

        if (statusNew == 1) {
          AppWorldMemory.indexArmy = index;

          Army army = GeneralMethods.getArmy();
          Log.d(TAG, String.format("Selecting army %s (%d)", army.getName(), army.getId()));

          findViewById(R.id.layoutMapEmpire).setVisibility(View.GONE);
          findViewById(R.id.layoutMapArmyButtons).setVisibility(View.VISIBLE);
          findViewById(R.id.layoutMapFleetButtons).setVisibility(View.GONE);
          findViewById(R.id.layoutMapOutpostButtons).setVisibility(View.GONE);
          findViewById(R.id.layoutMapSettlementButtons).setVisibility(View.GONE);

          // Move is deselected so a newly selected army always starts in status 1 rather than in
          // movement mode.
          findViewById(R.id.btnArmyMove).setSelected(false);

          updateObjectText();

          mapView.updateMapViewSector(army.getLevel(), army.getSector());
          mapView.updateMovementPath();
          mapView.setMapLevel(army.getLevel());
          mapView.selectSector(army.getSector());
          mapView.centerOnSector(army.getSector(), 2);
        } else if (statusNew == 5) {
          AppWorldMemory.indexSettlement = index;
          Settlement settlement = GeneralMethods.getSettlement();
          Log.d(TAG, String.format("Selecting settlement %s (%d)", settlement.getName(),
              settlement.getId()));

          findViewById(R.id.layoutMapEmpire).setVisibility(View.GONE);
          findViewById(R.id.layoutMapArmyButtons).setVisibility(View.GONE);
          findViewById(R.id.layoutMapFleetButtons).setVisibility(View.GONE);
          // A non-outpost gets the full settlement panel with Improve reset. An outpost gets the
          // outpost panel.
          if (!SettlementMethods.isOutpost(settlement)) {
            findViewById(R.id.layoutMapOutpostButtons).setVisibility(View.GONE);
            findViewById(R.id.layoutMapSettlementButtons).setVisibility(View.VISIBLE);

            findViewById(R.id.btnSettlementImprove).setSelected(false);
          } else {
            findViewById(R.id.layoutMapOutpostButtons).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutMapSettlementButtons).setVisibility(View.GONE);
          }

          updateObjectText();

          mapView.updateMapViewSector(settlement.getLevel(), settlement.getSector());
          mapView.clearMovementPath();
          mapView.setMapLevel(settlement.getLevel());
          mapView.selectSector(settlement.getSector());
          mapView.centerOnSector(settlement.getSector(), 2);
        }
      }
    }
  }

  private void updateChangeLevelButton() {
    // Level 0 shows icon 1380 and level 1 shows 1370. Any other level passes -1 to getImage.
    int mapLevel = mapView.getMapLevel();
    int mapIcon = -1;
    if (mapLevel == 0) {
      mapIcon = 1380;
    } else if (mapLevel == 1) {
      mapIcon = 1370;
    }
    ImageView icon = (ImageView) findViewById(R.id.btnChangeLevel).findViewById(R.id.iconButton);
    icon.setImageBitmap(ImageMethods.getImage(this, mapIcon));
  }

  /**
   * Rebuilds the event row from scratch out of the empire's turn report, remembered maps and
   * armies. Items are first sorted into per-type lists. One button is then added per non-empty
   * list, in this order: reports, starvation, messages, season, combat, pillage, new settlements,
   * lost settlements, constructions, production, research, empire sightings, army sightings, idle
   * armies. Eliminated-empire buttons are added during sorting, so they come first.
   */
  public void updateEventButtons() {
    ((LinearLayout) findViewById(R.id.layoutMapEvents)).removeAllViews();
    eventButtons.clear();
    removeButtonTypes.clear();

    int iconId = -1;

    TurnReport report = AppWorldMemory.empire.getReport();

    // Messages
    List<Object> messages = new ArrayList<Object>();
    if (report.hasMessages()) {
      for (Message message : report.getMessages()) {
        if (message.getToId() == AppWorldMemory.empire.getId()) {
          messages.add(message);
        }
      }
    }

    // Turn-based events
    int turn = AppWorldMemory.world.getTurn();
    // The season icon comes from the turn modulo 20. Turn 1 or a remainder of 0 gives 1540, 5
    // gives 1520, 7 gives 1530, 18 gives 1510, and any other remainder gives no button. For
    // example, turn 45 leaves 5 and gives 1520, and turn 60 leaves 0 and gives 1540.
    int t = turn % 20;
    int turnEvent;
    if (turn == 1 || t == 0 || t == 5 || t == 7 || t == 18) {
      if (turn == 1 || t == 0) {
        turnEvent = 1540;
      } else if (t == 5) {
        turnEvent = 1520;
      } else if (t == 7) {
        turnEvent = 1530;
      } else if (t == 18) {
        turnEvent = 1510;
      } else {
        turnEvent = -1;
      }
    } else {
      turnEvent = -1;
    }

    // Production
    List<Object> production = new ArrayList<Object>();
    List<Object> starvation = new ArrayList<Object>();
    // A settlement report counts as production when it names a building, a company with an army
    // id, a squadron with a fleet id, or completed terrain. With option 8 on, a report whose only
    // content is completed terrain is listed only for settlements with auto-improve off.
    // Starvation is checked separately, so one report can land in both lists.
    for (ReportUpdateSettlement r : report.getUpdateSettlementReport()) {
      // Auto-improve sectors
      if (r.getBuildingType() != null ||
          ((r.getCompanyType() != null && r.getArmyId() != -1) ||
              (r.getSquadronType() != null && r.getFleetId() != -1) ||
              r.getTerrainCompleted())) {
        if (GeneralMethods.isOptionTrue(8) &&
            r.getTerrainCompleted() &&
            r.getBuildingType() == null &&
            r.getCompanyType() == null &&
            r.getSquadronType() == null) {
          Settlement settlement = GeneralMethods.getSettlement(AppWorldMemory.empire.getId(), r.getUniqueId());
          if (!settlement.getAutoImprove()) {
            production.add(r);
          }
        } else {
          production.add(r);
        }
      }
      if (r.getStarvation()) {
        starvation.add(r);
      }
    }

    // Type 1019 wins whenever any technology was completed. Type 1012 is used only when nothing is
    // being researched. Both use icon 2340.
    int researchType = -1;
    ReportUpdateEmpire empireReport = report.getEmpireUpdate();
    if (empireReport.getCompletedTechs() != null && empireReport.getCompletedTechs().size() > 0) {
      researchType = 1019;
    } else {
      EmpireResearch research = AppWorldMemory.empire.getResearch();
      if (research.getPrimary() == null && research.getSecondary() == null) {
        researchType = 1012;
      }
    }

    // Idle armies
    List<Object> idleArmies = new ArrayList<Object>();
    // An army is idle when it is not garrisoned, has an empty move sequence (a wait "0" counts as
    // busy), still has movement points, has no project, and has no orders under its order key.
    for (Army army : AppWorldMemory.empire.getArmies()) {
      if (!army.getGarrison() &&
          army.getMoveSequence().equals("") &&
          (army.getMovePoints() > 0) &&
          army.getProject() == null &&
          !OrderMethods.hasOrders(OrderMethods.getOrderKey(AppWorldMemory.empire, army))) {
        idleArmies.add(army);
      }
    }

    List<Object> combat = new ArrayList<Object>();
    List<Object> conquer = new ArrayList<Object>();
    List<Object> sighting = new ArrayList<Object>();
    List<Object> lost = new ArrayList<Object>();
    List<Object> constructions = new ArrayList<Object>();
    List<Object> newSettlement = new ArrayList<Object>();
    List<Object> pillage = new ArrayList<Object>();
    List<Object> reports = new ArrayList<Object>();
    Map<Object, MemoryLevelSector> sightingArmies = new HashMap<Object, MemoryLevelSector>();

    // On the first turn the starting settlements are shown as new
    if (turn == 1) {
      // Index 0 is read without a size check, and index 1 only if a second settlement exists.
      // Process reports are not examined at all on turn 1.
      newSettlement.add(AppWorldMemory.empire.getSettlements().get(0));
      if (AppWorldMemory.empire.getSettlements().size() > 1) {
        newSettlement.add(AppWorldMemory.empire.getSettlements().get(1));
      }
    } else {
      // Two separate if-chains classify each report, so it can join at most one list from each
      // chain. The first chain handles disband, demolish, combat and conquest. The second handles
      // corruption, eliminations, moves, pillage, projects, settling, sightings and watchtowers.
      // Conquests of this empire's former settlements go to lost, and all other conquests go to
      // conquer.
      for (Report r : report.getProcessReport()) {
        if (r instanceof ReportAutoDisband || r instanceof ReportAutoDemolish) {
          reports.add(r);
        } else if (r instanceof ReportCombat) {
          // Combat
          combat.add(r);
        } else if (r instanceof ReportConquest) {
          // Conquest or lost settlement
          ReportConquest rcq = (ReportConquest) r;
          if (rcq.getOldOwnerId() == AppWorldMemory.empire.getId()) {
            lost.add(rcq);
          } else {
            conquer.add(rcq);
          }
        }
        // Corruption reports
        if (r instanceof ReportCorruption) {
          reports.add(r);
        } else if (r instanceof ReportEliminatedEmpire) {
          // Eliminated empire
          ReportEliminatedEmpire eliminatedReport = (ReportEliminatedEmpire) r;
          MemoryEmpire memoryEmpire = MemoryMethods.convertEmpire(GeneralMethods.getEmpire(eliminatedReport.getEmpireId()));
          // An eliminated-empire button is added right away, one per report. It carries the empire
          // id as its event id and the race image id as its icon.
          addEventButton(new MapEvent(1001,
              ImageMethods.getRaceBitmapId(memoryEmpire.getRace()),
              eliminatedReport.getEmpireId(), null));
        } else if (r instanceof ReportMove) {
          // Sightings
          ReportMove rmr = (ReportMove) r;
          if (rmr.hasSightings()) {
            for (ReportSighting rsr : rmr.getSightings()) {
              // Army sightings are keyed by the sighted army, so a later sighting of the same army
              // replaces its location. Empire sightings are kept as whole reports.
              if (rsr.getSightType().equals("Army")) {
                sightingArmies.put(ReportMethods.getArmy(report, rsr.getEmpireId(), rsr.getId()),
                    new MemoryLevelSector(rsr.getLevel(), rsr.getSector()));
              } else if (rsr.getSightType().equals("Empire")) {
                sighting.add(rsr);
              }
            }
          }
        } else if (r instanceof ReportPillageTerrain) {
          pillage.add(r);
        } else if (r instanceof ReportProjectArmy) {
          ReportProjectArmy rpar = (ReportProjectArmy) r;
          int type = rpar.getProjectType();

          // Only completed projects are reported. Types 1 and 2 rename a settlement that still has
          // the default name of its previous type; for example, a type 6 settlement named
          // typeNames[5] becomes typeNames[6], and a custom name is kept. Type 3 copies the world
          // road value into the remembered map, so the player's map shows the finished road.
          if (rpar.getCompletion()) {
            if (type == 1 ||
                type == 2) {
              constructions.add(rpar);
              Settlement settlement = GeneralMethods.getSettlement(AppWorldMemory.maps.get(rpar.getLevel()).get(rpar.getSector()).getSettlement().getId());

              // Upgrade settlement
              if (settlement.getTypeInt() == 6 &&
                  settlement.getName().equals(SettlementData.typeNames[5])) {
                settlement.setName(SettlementData.typeNames[6]);
              } else if (settlement.getTypeInt() == 7 &&
                  settlement.getName().equals(SettlementData.typeNames[6])) {
                settlement.setName(SettlementData.typeNames[7]);
              }
            } else if (type == 3) {
              constructions.add(rpar);
              int roadNow = AppWorldMemory.world.getMaps().get(rpar.getLevel()).get(rpar.getSector()).getRoad();
              AppWorldMemory.maps.get(rpar.getLevel()).get(rpar.getSector()).setRoad(roadNow);
            }
          }
        } else if (r instanceof ReportSettle) {
          // Newly settled settlements
          ReportSettle settler = (ReportSettle) r;
          // Only settle reports that founded a new settlement are listed. The settlement is looked
          // up by its id.
          if (settler.getNewSettlement()) {
            newSettlement.add(GeneralMethods.getSettlement(settler.getSettlementId()));
          }
        } else if (r instanceof ReportSighting) {
          // Sightings
          ReportSighting rsr = (ReportSighting) r;
          if (rsr.getSightType().equals("Army")) {
            sightingArmies.put(ReportMethods.getArmy(report, rsr.getEmpireId(), rsr.getId()),
                new MemoryLevelSector(rsr.getLevel(), rsr.getSector()));
          } else if (rsr.getSightType().equals("Empire")) {
            sighting.add(rsr);
          }
        } else if (r instanceof ReportWatchtower) {
          constructions.add(r);
        }
      }
    }

    // Added together, these can be added as one button.
    newSettlement.addAll(conquer);

    // Each sighting location is kept once, and only if the remembered sector still holds an army
    // of another empire. A location missing from the remembered map is skipped.
    List<Object> sightingList = new ArrayList<Object>();
    if (!sightingArmies.isEmpty()) {
      for (MemoryLevelSector index : sightingArmies.values()) {
        if (!sightingList.contains(index)) {
          MemoryLocation sec = AppWorldMemory.maps.get(index.getLevel()).get(index.getSector());
          if (sec != null) {
            for (MemoryArmy memoryArmy : AppWorldMemory.maps.get(index.getLevel()).get(index.getSector()).getArmies()) {
              if (memoryArmy.getEmpireId() != AppWorldMemory.empire.getId()) {
                sightingList.add(index);
                break;
              }
            }
          }
        }
      }
    }

    if (!reports.isEmpty()) {
      addEventButton(new MapEvent(1014, 1660, -1, reports));
    }

    if (!starvation.isEmpty()) {
      addEventButton(new MapEvent(1016, 1300, -1, starvation));
    }

    // Get icons for message, set and turn
    if (messages.size() > 0) {
      iconId = 1410;
      // The messages, season and research buttons carry no list. Their handlers read current data
      // when tapped.
      addEventButton(new MapEvent(1007, iconId));
    }
    if (turnEvent != -1) {
      iconId = turnEvent;
      addEventButton(new MapEvent(1010, iconId));
    }

    if (combat.size() > 0) {
      iconId = 1230;
      addEventButton(new MapEvent(1000, iconId, -1, combat));
    }

    if (pillage.size() > 0) {
      iconId = 1630;
      addEventButton(new MapEvent(1013, iconId, -1, pillage));
    }

    if (newSettlement.size() > 0) {
      iconId = 1240;
      addEventButton(new MapEvent(1011, iconId, -1, newSettlement));
    }

    if (lost.size() > 0) {
      iconId = 1270;
      addEventButton(new MapEvent(1005, iconId, -1, lost));
    }

    if (constructions.size() > 0) {
      iconId = 1280;
      addEventButton(new MapEvent(1006, iconId, -1, constructions));
    }

    if (production.size() > 0) {
      iconId = 1450;
      addEventButton(new MapEvent(1008, iconId, -1, production));
    }

    if (researchType != -1) {
      iconId = 2340;
      addEventButton(new MapEvent(researchType, iconId));
    }

    if (sighting.size() > 0) {
      iconId = 1250;
      addEventButton(new MapEvent(1002, iconId, -1, sighting));
    }

    // Sightings
    if (sightingList.size() > 0) {
      iconId = 1290;
      addEventButton(new MapEvent(1015, iconId, -1, sightingList));
    }

    // Idle armies
    if (idleArmies.size() > 0) {
      iconId = 1260;
      addEventButton(new MapEvent(1003, iconId, -1, idleArmies));
    }

    // Determine if new settlements should have auto-improve enabled.
    if (!newSettlement.isEmpty()) {
      // Auto-improve for new settlements follows option 5 and is forced off in observe mode. Razed
      // conquests are skipped and outposts are left untouched. When auto-improve is on,
      // updateImproveSector runs for each settlement immediately.
      boolean improve = GeneralMethods.isOptionTrue(5);
      if (AppWorldMemory.observeMode) {
        improve = false;
      }
      for (Object o : newSettlement) {
        Settlement settlement = null;
        if (o instanceof Settlement) {
          settlement = (Settlement) o;
        } else if (o instanceof ReportConquest) {
          ReportConquest rcq = (ReportConquest) o;
          if (!rcq.getEliminated()) {
            settlement = GeneralMethods.getSettlement(AppWorldMemory.empire.getId(), rcq.getSettlement().getUniqueId());
          } else {
            continue;
          }

        }

        if (!SettlementMethods.isOutpost(settlement)) {
          settlement.setAutoImprove(improve);
          if (improve) {
            GeneralMethods.updateImproveSector(settlement);
          }
        }
      }
    }
  }

  /**
   * Writes the selected army's or settlement's figures into its panel; fleets get none. For an
   * army, it picks a status icon by current activity and a counter, statusCurrent. The counter is
   * shown in text9 with icon10 unless it is -1, in which case both are hidden.
   */
  public void updateObjectText() {
    int statusMap = mapView.getStatus();
    int icon = -1, statusCurrent = 1;
    String text = null;
    if (statusMap == 1 || statusMap == 2) {
      Army army = GeneralMethods.getArmy();
      TextView textView = (TextView) findViewById(R.id.textHeader);
      textView.setText(army.getName());

      int settlers = ArmyMethods.getTotalSettlers(army);
      // The company count excludes settlers. For example, a total strength of 12 with 3 settlers
      // displays 9 and 3.
      int companies = ArmyMethods.getTotalStrength(army) - settlers;

      TextView armyTextView = (TextView) findViewById(R.id.text5);
      armyTextView.setText(String.format("%d/%d\n+%d\n%d\n%d",
          army.getMovePoints(), ArmyMethods.getMaxMovement(army),
          ArmyMethods.getMovementRegeneration(army),
          companies, settlers));

      // The icon follows this precedence: garrison, then move sequence, then project, then the
      // first order, then idle.
      if (army.getGarrison()) {
        icon = 1060;
        statusCurrent = -1;
      } else if (army.getMoveSequence() != null &&
          army.getMoveSequence().length() > 0) {
        if (army.getMoveSequence().equals("0")) {
          // A wait counts turns until the move points reach TurnProcessor.waitMovePoints, starting
          // from 0 and adding regeneration each turn. For example, 1 point, regeneration 2 and a
          // threshold of 6 step 1, 3, 5, 7, so the counter shows 3.
          statusCurrent = 0;
          icon = 1050;
          int move = army.getMovePoints();
          while (move < TurnProcessor.waitMovePoints) {
            statusCurrent += 1;
            move += ArmyMethods.getMovementRegeneration(army);
          }
        } else {
          icon = 1080;
          int move = army.getMovePoints();
          String seq = army.getMoveSequence();
          // Walk the move sequence sector by sector and count the turns needed,
          // taking move regeneration into account
          statusCurrent = 1;
          // Each digit steps the sector from MapMethods.cloneSector: 1 is y+1, 2 is x+1 y+1, 3 is
          // x+1, 4 is x+1 y−1, 5 is y−1, 6 is x−1 y−1, 7 is x−1, 8 is x−1 y+1. A step is paid
          // while points are positive, even if that makes them negative. For example, 3 points,
          // regeneration 3 and three steps costing 2 go 3→1→−1, then one more turn (−1→2), then
          // 2→0, showing 2.
          Sector sector = MapMethods.cloneSector(army.getSector());
          while (!seq.equals("")) {
            int dir = Integer.parseInt(seq.substring(0, 1));
            if (seq.length() == 1) {
              seq = "";
            } else {
              seq = seq.substring(1);
            }
            if (dir == 1) {
              sector.setY(sector.getY() + 1);
            } else if (dir == 2) {
              sector.setX(sector.getX() + 1);
              sector.setY(sector.getY() + 1);
            } else if (dir == 3) {
              sector.setX(sector.getX() + 1);
            } else if (dir == 4) {
              sector.setX(sector.getX() + 1);
              sector.setY(sector.getY() - 1);
            } else if (dir == 5) {
              sector.setY(sector.getY() - 1);
            } else if (dir == 6) {
              sector.setX(sector.getX() - 1);
              sector.setY(sector.getY() - 1);
            } else if (dir == 7) {
              sector.setX(sector.getX() - 1);
            } else if (dir == 8) {
              sector.setX(sector.getX() - 1);
              sector.setY(sector.getY() + 1);
            }

            int moveCost = MovementMethods.getMoveCost(AppWorldMemory.empire,
                army, AppWorldMemory.world.getMaps()
                    .get(army.getLevel()).get(sector));
            // Wait whole turns until movement points are positive again
            while (move <= 0) {
              statusCurrent += 1;
              move += ArmyMethods.getMovementRegeneration(army);
            }
            move -= moveCost;
          }
        }
      } else if (army.hasProject()) {
        int statusProject = army.getProject().getType();
        if (statusProject == 5) {
          icon = 1090;
          statusCurrent = -1;
        } else if (statusProject == 1 ||
            statusProject == 2 ||
            statusProject == 3) {
          // A time left of -1 falls back to TurnProcessor.projectWork for the project type. The
          // work is divided by the Engineer hit points (strength times hitPoints) and rounded up;
          // for example, 10 work with 4 points shows 3. Type 5 projects show no counter.
          int progress = army.getProject().getTimeLeft();
          int hp = 0;
          for (Company c : army.getCompanies()) {
            if (c.getData().abilities.contains("Engineer")) {
              hp += c.getStrength() * c.getData().hitPoints;
            }
          }
          if (statusProject == 1) {
            if (progress == -1) {
              progress = TurnProcessor.projectWork[1];
            }
            icon = 1010;
          } else if (statusProject == 2) {
            if (progress == -1) {
              progress = TurnProcessor.projectWork[2];
            }
            icon = 1020;
          } else if (statusProject == 3) {
            if (progress == -1) {
              progress = TurnProcessor.projectWork[3];
            }
            icon = 1620;
          }
          statusCurrent = progress / hp;
          if (progress % hp != 0) {
            statusCurrent += 1;
          }
        } else {
          icon = -1;
          statusCurrent = -1;
        }
      } else if (OrderMethods.hasOrders(OrderMethods.getOrderKey(AppWorldMemory.empire, army))) {
        // Only the first order under the army's key picks the icon. Watchtower, pillage and settle
        // orders leave statusCurrent at 1, and other orders hide the counter.
        Order order = AppWorldMemory.empire.getOrders().get(OrderMethods.getOrderKey(AppWorldMemory.empire, army)).get(0);
        if (order instanceof OrderBuildWatchtower) {
          icon = 1030;
        } else if (order instanceof OrderPillageTerrain) {
          icon = 1630;
        } else if (order instanceof OrderSettleSector) {
          icon = 1100;
        } else {
          icon = -1;
          statusCurrent = -1;
        }
      } else {
        // An army with nothing pending gets icon 1260, the same image as the idle-armies event
        // button, and no counter.
        icon = 1260;
        statusCurrent = -1;
      }

      ImageView imageView = (ImageView) findViewById(R.id.icon5);
      imageView.setImageBitmap(ImageMethods.getImage(this, icon));

      if (statusCurrent != -1) {
        text = statusCurrent + "";
        findViewById(R.id.icon10).setVisibility(View.VISIBLE);
      } else {
        text = "";
        findViewById(R.id.icon10).setVisibility(View.GONE);
      }

      TextView textView2 = (TextView) findViewById(R.id.text9);
      textView2.setText(text);
    } else if (statusMap == 5 || statusMap == 6) {
      Settlement settlement = GeneralMethods.getSettlement();
      TextView textView = (TextView) findViewById(R.id.textHeader);
      textView.setText(settlement.getName());

      // For an outpost only the header is written; the statistics, queue markers and project icon
      // are left as they were.
      if (!SettlementMethods.isOutpost(settlement)) {

        int pop = SettlementMethods.getTotalPopulation(settlement);
        double food = settlement.getLog().getFoodPerPop();
        int loyalty = SettlementMethods.getTotalLoyalty(settlement);
        int buildings = SettlementMethods.getNumberBuildings(settlement);
        int maxBuildings = SettlementMethods.getMaxBuildings(settlement);

        TextView textView2 = (TextView) findViewById(R.id.text7);
        // Shows four lines: population, food per population to two decimals, loyalty, and
        // buildings over the maximum, for example "120\n1.50\n8\n4/6".
        textView2.setText(String.format("%d\n%.2f\n%d\n%d/%d", pop, food, loyalty, buildings, maxBuildings));

        // Building queue
        if (settlement.hasBuildingQueue()) {
          findViewById(R.id.icon6).setVisibility(View.VISIBLE);
        } else {
          findViewById(R.id.icon6).setVisibility(View.GONE);
        }

        // Pop/company queue
        if (settlement.hasCompanyQueue()) {
          findViewById(R.id.icon7).setVisibility(View.VISIBLE);
        } else {
          findViewById(R.id.icon7).setVisibility(View.GONE);
        }

        // Settlement project
        if (settlement.hasTerrainProject()) {
          TerrainProject project = settlement.getTerrainProject();
          // Terrain project types 5, 4 and 1 each select a key in AppLayoutMemory.mapGraphics. Any
          // other type uses key -1.
          if (project.getType() == 5) {
            icon = 5320;
          } else if (project.getType() == 4) {
            icon = 5340;
          } else if (project.getType() == 1) {
            icon = 5330;
          } else {
            icon = -1;
          }

          ImageView icon9 = (ImageView) findViewById(R.id.icon9);
          icon9.setImageBitmap(AppLayoutMemory.mapGraphics.get(icon));
          icon9.setVisibility(View.VISIBLE);
        } else {
          findViewById(R.id.icon9).setVisibility(View.GONE);
        }
      }
    }
  }
}
