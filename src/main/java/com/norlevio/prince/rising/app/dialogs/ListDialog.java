/*
 * Shows a titled list built from a mixed item list and acts on a tap according to the dialog type.
 * Armies, settlements, messages and technologies get labels from their own fields, and Integer
 * codes get labels from the menu string tables. A tap on a message or technology list does
 * nothing. Any other tap closes the dialog, then selects an army or settlement on the owner
 * MapActivity or runs the action for the code. The actions read the selection held in
 * AppWorldMemory, so the right army or settlement must be selected before a menu opens.
 */
package com.norlevio.prince.rising.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.process.MovementProcess;
import com.norlevio.prince.empires.process.TurnProcessor;
import com.norlevio.prince.empires.process.combat.GroundCombatMethods;
import com.norlevio.prince.empires.process.orders.OrderBuildWatchtower;
import com.norlevio.prince.empires.process.orders.OrderMethods;
import com.norlevio.prince.empires.process.orders.OrderPillageTerrain;
import com.norlevio.prince.empires.process.orders.OrderSettleSector;
import com.norlevio.prince.empires.process.report.Message;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.Leader;
import com.norlevio.prince.empires.world.empire.Project;
import com.norlevio.prince.empires.world.empire.Technology;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.memory.MemoryMethods;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.rising.MainActivity.AppLayoutMemory;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;
import com.norlevio.prince.rising.app.activities.MapActivity;
import com.norlevio.prince.rising.app.methods.GeneralMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * A list or menu, by type code: 2 armies, 16 settlements (a pick selects it on the map), 3 army
 * menu, 14 outpost menu, 15 settlement menu, 7 game menu (Integer item codes), 13 messages and
 * 1019 completed technologies (shown only).
 */
public class ListDialog extends Dialog implements AdapterView.OnItemClickListener {

  /**
   * Index 0 is a filler so that each army menu code from 1 to 12 reads its own entry. A code
   * outside that range throws.
   */
  private static final int[] ARMY_ITEMS = {0, R.string.dList_army1, R.string.dList_army2,
      R.string.dList_army3, R.string.dList_army4, R.string.dList_army5, R.string.dList_army6,
      R.string.dList_army7, R.string.dList_army8, R.string.dList_army9, R.string.dList_army10,
      R.string.dList_army11, R.string.dList_army12};
  /**
   * The game menu uses the same layout, with codes 1 to 6.
   */
  private static final int[] GAME_ITEMS = {0, R.string.dList_game1, R.string.dList_game2,
      R.string.dList_game3, R.string.dList_game4, R.string.dList_game5, R.string.dList_game6};

  private final Context context;
  private final int type;
  /**
   * A tapped position indexes this list directly, so it has to keep the order the labels were
   * built in.
   */
  private final List<Object> items;

  public ListDialog(Context context, int type, List<Object> items) {
    this(context, type, items, -1);
  }

  /** position is the item scrolled to first, -1 for the top of the list. */
  public ListDialog(Context context, int type, List<Object> items, int position) {
    super(context);
    this.context = context;
    this.type = type;
    this.items = items;
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(pad, pad, pad, pad);
    TextView header = new TextView(context);
    header.setText(getHeader());
    header.setTextSize(20);
    header.setTypeface(Typeface.DEFAULT_BOLD);
    layout.addView(header);

    // Labels are built once here, so later changes such as a rename show only when the list is
    // opened again.
    List<String> labels = new ArrayList<String>();
    for (Object item : items) {
      labels.add(getLabel(item));
    }
    ListView list = new ListView(context);
    list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels));
    list.setOnItemClickListener(this);
    // A negative position, -1 included, leaves the list at its top.
    if (position >= 0) {
      list.setSelection(position);
    }
    layout.addView(list);
    setContentView(layout);
  }

  /**
   * Any type without its own header, 1019 included, falls through to the technology header.
   */
  private int getHeader() {
    switch (type) {
      case 2: return R.string.dList_header2;
      case 3: return R.string.dList_header3;
      case 7: return R.string.dList_header7;
      case 13: return R.string.dList_header13;
      case 14: return R.string.dList_header14;
      case 15: return R.string.dList_header15;
      case 16: return R.string.dList_header16;
      default: return R.string.dList_header1019;
    }
  }

  private String getLabel(Object item) {
    if (item instanceof Army) {
      return ((Army) item).getName();
    } else if (item instanceof Settlement) {
      Settlement settlement = (Settlement) item;
      // The type is added in brackets only when it differs from the name. A settlement called Town
      // of type Town reads just Town, while one called Oakford reads Oakford (Town).
      return settlement.getName().equals(settlement.getType()) ? settlement.getName()
          : settlement.getName() + " (" + settlement.getType() + ")";
    } else if (item instanceof Message) {
      Message message = (Message) item;
      // The sender is looked up among all empires, eliminated ones included, so an old message
      // still gets a name.
      return context.getString(R.string.dList_message,
          GeneralMethods.getEmpire(message.getFromId()).getName(), message.getText());
    } else if (item instanceof Technology) {
      return ((Technology) item).getData().name;
    }
    // Anything that is not one of the four classes above must be an Integer code, or the cast
    // throws.
    int code = (Integer) item;
    if (type == 3) {
      return context.getString(ARMY_ITEMS[code]);
    } else if (type == 14) {
      return context.getString(code == 1 ? R.string.dList_outpost1 : R.string.dList_outpost2);
    } else if (type == 15) {
      // Code 2 is the general recruit. Every other code is the auto-improve toggle, whose label
      // offers the opposite of the selected settlement's current state.
      if (code == 2) {
        return context.getString(R.string.dList_settlement2);
      }
      return context.getString(GeneralMethods.getSettlement().getAutoImprove()
          ? R.string.dList_settlement1Off : R.string.dList_settlement1On);
    }
    // Type 7, and any other type whose items are Integer codes, uses the game table.
    return context.getString(GAME_ITEMS[code]);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Messages and technologies are only shown
    if (type == 13 || type == 1019) {
      return;
    }
    dismiss();
    Object item = items.get(position);
    // The cast needs the owner activity to be a MapActivity. It runs for every acting type,
    // including the game menu, which does not use the map.
    MapActivity map = (MapActivity) getOwnerActivity();
    if (type == 2) {
      // indexOf gives the army's position in the empire's list, which is the index passed to
      // setStatus. It gives -1 if the item is no longer in that list.
      map.setStatus(1, AppWorldMemory.empire.getArmies().indexOf(item));
    } else if (type == 16) {
      map.setStatus(5, AppWorldMemory.empire.getSettlements().indexOf(item));
    } else if (type == 3) {
      armyAction(map, (Integer) item);
    } else if (type == 14) {
      outpostAction(map, (Integer) item);
    } else if (type == 15) {
      settlementAction(map, (Integer) item);
    } else if (type == 7) {
      gameAction((Integer) item);
    }
  }

  /**
   * Items 6 (rename) and 10 (disband) act on the army itself. Every other item replaces whatever
   * the army was doing (path, garrison, project, orders) with one new task.
   */
  private void armyAction(MapActivity map, int code) {
    Empire empire = AppWorldMemory.empire;
    Army army = GeneralMethods.getArmy();
    // The key is taken before anything changes, so the army's current order can be removed with it
    // below.
    String key = OrderMethods.getOrderKey(empire, army);
    // Only code 11 uses the location, to reach the settlement on the army's sector.
    Location location = AppWorldMemory.world.getMaps().get(army.getLevel()).get(army.getSector());
    if (code == 6) {
      rename(map, army, null);
      return;
    } else if (code == 10) {
      // The selection is cleared while the army still exists
      map.setStatus(0, -1);
      // After the army is removed from the world, its order and event entry are dropped. The
      // sector is then redrawn from the level and sector still held by the army object.
      MovementProcess.removeArmy(AppWorldMemory.world, empire, army);
      empire.getOrders().remove(key);
      map.removeEventListItem(1003, army);
      map.mapView.updateMapViewSector(army.getLevel(), army.getSector());
      return;
    }

    // All four kinds of task are reset, so at most one is set below. A code that no branch matches
    // leaves the army idle.
    army.setMoveSequence("");
    army.setGarrison(false);
    army.setProject(null);
    empire.getOrders().remove(key);
    if (code == 1) {
      OrderMethods.setOrder(empire, army, new OrderBuildWatchtower());
    } else if (code == 2 || code == 12) {
      // Codes 2 and 12 both start project type 3 on the army's own sector and level.
      army.setProject(new Project(3, army.getSector(), army.getLevel(), -1));
    } else if (code == 3) {
      army.setGarrison(true);
    } else if (code == 4) {
      army.setMoveSequence("0");
    } else if (code == 5) {
      // 9 passes the cave opening of the sector when the turn is processed
      army.setMoveSequence("9");
    } else if (code == 7) {
      OrderMethods.setOrder(empire, army, new OrderPillageTerrain());
    } else if (code == 8) {
      army.setProject(new Project(5, army.getSector(), army.getLevel(), -1));
    } else if (code == 9) {
      OrderMethods.setOrder(empire, army, new OrderSettleSector());
    } else if (code == 11) {
      // Project 1 upgrades a watchtower (type 5), project 2 a fort (type 6)
      int projectType = location.getSettlement().getTypeInt() == 5 ? 1 : 2;
      // The army's sector must hold a settlement for code 11, because getTypeInt is called on it
      // just above.
      army.setProject(new Project(projectType, army.getSector(), army.getLevel(), -1));
    }

    // The event entry is removed and the info text, path and map are refreshed, so the new task
    // shows at once.
    map.removeEventListItem(1003, army);
    map.updateObjectText();
    map.mapView.updateMovementPath();
    map.mapView.update();
  }

  private void outpostAction(MapActivity map, int code) {
    // The outpost actions work on the selected settlement, so indexSettlement must point at the
    // outpost.
    Settlement settlement = GeneralMethods.getSettlement();
    if (code == 1) {
      rename(map, null, settlement);
    } else {
      // Abandon the watchtower: it goes from the empire, the map and the remembered map
      map.setStatus(0, -1);
      // The selection is cleared before the list shrinks, because the index would no longer match
      // after the removal.
      AppWorldMemory.empire.getSettlements().remove(settlement);
      AppWorldMemory.world.getMaps().get(settlement.getLevel()).get(settlement.getSector()).setSettlement(null);
      // AppWorldMemory.maps is separate from the world's maps, so both must be cleared for the
      // outpost to disappear from the shown map.
      AppWorldMemory.maps.get(settlement.getLevel()).get(settlement.getSector()).setSettlement(null);
      map.mapView.updateMapViewSector(settlement.getLevel(), settlement.getSector());
    }
  }

  private void settlementAction(MapActivity map, int code) {
    Settlement settlement = GeneralMethods.getSettlement();
    if (code == 1) {
      // Turning auto-improve on starts a terrain project at once if none is running. Turning it
      // off leaves a running project alone.
      settlement.setAutoImprove(!settlement.getAutoImprove());
      if (settlement.getAutoImprove()) {
        GeneralMethods.updateImproveSector(settlement);
      }
      map.updateObjectText();
      map.mapView.update();
      return;
    }
    // Recruit general: one Commander waits in the settlement until an army takes him
    if (TurnProcessor.hasCommander(settlement.getLeaders())) {
      // Only one commander may wait in a settlement. A second request only reports the one already
      // there.
      showText(null, context.getString(R.string.dList_textHasGeneral, settlement.getName()));
      return;
    }
    // The new leader is built from the Commander entry of the leader data and is added to the
    // settlement, not to an army.
    Leader leader = GroundCombatMethods.generateLeader(AppWorldMemory.world, AppWorldMemory.empire,
        AppWorldMemory.data.getLeaderData().get("Commander"));
    settlement.getLeaders().add(leader);
    showText(context.getString(R.string.dList_headerGeneral),
        context.getString(R.string.dList_textGeneral, leader.getName(), settlement.getName()));
  }

  private void gameAction(int code) {
    if (code == 1) {
      Intent intent = new Intent();
      intent.setClassName(AppLayoutMemory.packageName,
          AppLayoutMemory.packageName + ".rising.app.activities.ResearchActivity");
      context.startActivity(intent);
    } else if (code == 2) {
      // Researched technologies are listed one per line. If there are none, the no-techs text is
      // shown instead.
      String text = "";
      for (Technology technology : AppWorldMemory.empire.getResearch().getTechnologies()) {
        if (technology.isResearched()) {
          text += technology.getData().name + "\n";
        }
      }
      showText(context.getString(R.string.dList_game2),
          text.length() > 0 ? text : context.getString(R.string.dList_textNoTechs));
    } else if (code == 3) {
      HelpDialog dialog = new HelpDialog(context, 2);
      dialog.show();
      dialog.setCanceledOnTouchOutside(true);
    } else if (code == 4) {
      List<Object> messages = new ArrayList<Object>();
      // Only messages addressed to the player are listed. With no messages, the list opens empty.
      if (AppWorldMemory.empire.getReport().hasMessages()) {
        for (Message message : AppWorldMemory.empire.getReport().getMessages()) {
          if (message.getToId() == AppWorldMemory.empire.getId()) {
            messages.add(message);
          }
        }
      }
      ListDialog dialog = new ListDialog(context, 13, messages);
      dialog.show();
      dialog.setCanceledOnTouchOutside(true);
    } else if (code == 5) {
      ContinueDialog dialog = new ContinueDialog(context, 8);
      // The quit dialog calls quit on its owner activity, so the owner is set to this context,
      // which has to be the MapActivity.
      dialog.setOwnerActivity((Activity) context);
      dialog.show();
    } else if (code == 6) {
      new OptionsDialog(context).show();
    }
  }

  /** Asks for a new name of the army or the settlement. */
  private void rename(final MapActivity map, final Army army, final Settlement settlement) {
    final EditText edit = new EditText(context);
    // Exactly one of army and settlement is expected to be non-null. If both are given, the army
    // is the one renamed.
    edit.setText(army != null ? army.getName() : settlement.getName());
    new AlertDialog.Builder(context).setTitle(R.string.dList_renameHeader).setView(edit)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Names end up in strings that are formatted twice, so they must hold no '%'
            String name = edit.getText().toString().replace("%", "").trim();
            // A name that is empty after removing % and trimming is ignored, and the old name
            // stays.
            if (name.length() == 0) {
              return;
            }
            if (army != null) {
              army.setName(name);
            } else {
              settlement.setName(name);
              // The remembered map's entry is replaced with a fresh conversion so that it carries
              // the new name.
              AppWorldMemory.maps.get(settlement.getLevel()).get(settlement.getSector())
                  .setSettlement(MemoryMethods.convertSettlement(settlement));
            }
            map.updateObjectText();
          }
        })
        .setNegativeButton(android.R.string.cancel, null).show();
  }

  private void showText(String header, String text) {
    // A null header or text is simply left out of the dialog.
    TextDialog dialog = new TextDialog(context, header, text, null, null);
    dialog.show();
    dialog.setCanceledOnTouchOutside(true);
  }
}
