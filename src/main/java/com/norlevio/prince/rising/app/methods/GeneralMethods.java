package com.norlevio.prince.rising.app.methods;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.ai.settlement.SettlementAIMethods;
import com.norlevio.prince.empires.process.SettlementProcess;
import com.norlevio.prince.empires.world.WorldMethods;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.Fleet;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.rising.MainActivity.AppLayoutMemory;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;
import com.norlevio.prince.rising.app.dialogs.TextDialog;

import java.util.ArrayList;
import java.util.List;

public class GeneralMethods {

  /** Gives an event button the picture imageId at the given size, and the label if not null. */
  public static void setButtonBackground(Context context, Button button, String label, int imageId,
      Point size) {
    Bitmap image = ImageMethods.getImage(context, imageId);
    if (image != null) {
      button.setBackground(new BitmapDrawable(context.getResources(),
          Bitmap.createScaledBitmap(image, size.x, size.y, false)));
    }
    if (label == null) {
      // An event button has only its picture: a placeholder picture gets the event's word
      int word = context.getResources().getIdentifier("word_" + imageId, "string",
          context.getPackageName());
      label = word == 0 ? null : context.getString(word);
      button.setTextSize(10);
      button.setPadding(0, 0, 0, 0);
    }
    if (label != null) {
      button.setText(label);
    }
    button.setMinWidth(0);
    button.setMinHeight(0);
    button.setMinimumWidth(0);
    button.setMinimumHeight(0);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size.x, size.y);
    params.setMargins(2, 2, 2, 2);
    button.setLayoutParams(params);
  }

  public static boolean isOptionTrue(int option) {
    return AppLayoutMemory.settings.getOption(option);
  }

  /** The selected army, at AppWorldMemory.indexArmy. */
  public static Army getArmy() {
    return AppWorldMemory.empire.getArmies().get(AppWorldMemory.indexArmy);
  }

  /** The player's army with this id, or null if it is gone. */
  public static Army getArmy(int armyId) {
    for (Army army : AppWorldMemory.empire.getArmies()) {
      if (army.getId() == armyId) {
        return army;
      }
    }
    return null;
  }

  /** The selected settlement, at AppWorldMemory.indexSettlement, or null if there is none. */
  public static Settlement getSettlement() {
    List<Settlement> settlements = AppWorldMemory.empire.getSettlements();
    int index = AppWorldMemory.indexSettlement;
    return index >= 0 && index < settlements.size() ? settlements.get(index) : null;
  }

  /** The player's settlement with this (per owner) id, or null if the player owns none. */
  public static Settlement getSettlement(int settlementId) {
    for (Settlement settlement : AppWorldMemory.empire.getSettlements()) {
      if (settlement.getId() == settlementId) {
        return settlement;
      }
    }
    return null;
  }

  /** That empire's settlement with this unique id. */
  public static Settlement getSettlement(int empireId, int uniqueId) {
    return EmpireMethods.getSettlement(getEmpire(empireId), uniqueId);
  }

  /** The selected fleet, at AppWorldMemory.indexFleet. */
  public static Fleet getFleet() {
    return AppWorldMemory.empire.getFleets().get(AppWorldMemory.indexFleet);
  }

  /** Any empire of the world, eliminated ones included. */
  public static Empire getEmpire(int empireId) {
    return EmpireMethods.getEmpire(AppWorldMemory.world.getEmpires(), empireId);
  }

  /** The dialog that announces the current season. */
  public static TextDialog getSeasonDialog(Context context) {
    String season = WorldMethods.getSeason(AppWorldMemory.world);
    int text = R.string.dText_season_textSummer;
    if (season.equals("Winter")) {
      text = R.string.dText_season_textWinter;
    } else if (season.equals("Spring")) {
      text = R.string.dText_season_textSpring;
    } else if (season.equals("Autumn")) {
      text = R.string.dText_season_textAutumn;
    }
    return new TextDialog(context, context.getString(R.string.dText_season_header, season),
        context.getString(text), ImageMethods.getImage(context, ImageMethods.getSeasonBitmapId() + 1),
        null);
  }

  /**
   * Decides the winner once the world is no longer active. x is the winner's id (-1 if no empire
   * is left) and y the kind of victory: 2 Sole Survivor when one empire is left; otherwise the
   * empire with the largest population wins, as 1 Dominator if it holds more than half of all
   * settlements, 4 Lord of the Realms if it holds settlements on both levels, else 3 Head of the
   * Pack. The neutral empires (ids above 100) do not count.
   */
  public static Point checkVictoryConditions() {
    List<Empire> standing = new ArrayList<Empire>();
    for (Empire empire : AppWorldMemory.world.getEmpires()) {
      if (empire.getId() <= 100 && empire.isActive()) {
        standing.add(empire);
      }
    }
    if (standing.isEmpty()) {
      return new Point(-1, 0);
    } else if (standing.size() == 1) {
      return new Point(standing.get(0).getId(), 2);
    }
    Empire leader = standing.get(0);
    int settlements = 0;
    for (Empire empire : standing) {
      settlements += empire.getSettlements().size();
      if (EmpireMethods.getTotalPopulation(empire) > EmpireMethods.getTotalPopulation(leader)) {
        leader = empire;
      }
    }
    if (leader.getSettlements().size() * 2 > settlements) {
      return new Point(leader.getId(), 1);
    }
    boolean surface = false, netherworld = false;
    for (Settlement settlement : leader.getSettlements()) {
      netherworld |= settlement.getLevel() == 0;
      surface |= settlement.getLevel() == 1;
    }
    return new Point(leader.getId(), surface && netherworld ? 4 : 3);
  }

  /** True if the settlement can improve the land on this sector (SettlementAIMethods' rule). */
  public static boolean canImprove(Settlement settlement, Sector sector) {
    return SettlementAIMethods.improveTerrainPossible(AppWorldMemory.world, AppWorldMemory.empire,
        settlement, sector) > 0;
  }

  /** Auto-improve: a settlement without a terrain project starts the turn processor's next one. */
  public static void updateImproveSector(Settlement settlement) {
    if (!settlement.hasTerrainProject()) {
      SettlementProcess.startImprovement(AppWorldMemory.world, AppWorldMemory.empire, settlement);
    }
  }
}
