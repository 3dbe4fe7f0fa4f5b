/*
 * Fills one formatted string resource with the player's empire statistics and shows it under the
 * empire's name with picture 1671. The values come from AppWorldMemory and the empire: turn, race,
 * religion, gold, loyalty, population, settlement and army counts, both research choices, and the
 * battle totals kept in the empire's memory.
 */
package com.norlevio.prince.rising.app.dialogs;

import android.content.Context;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.world.WorldData;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.empire.Technology;
import com.norlevio.prince.empires.world.memory.Memory;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;
import com.norlevio.prince.rising.app.methods.ImageMethods;

/** The statistics of the player's empire. */
public class EmpireReportDialog extends TextDialog {

  public EmpireReportDialog(Context context) {
    super(context, AppWorldMemory.empire.getName(), getText(context, AppWorldMemory.empire),
        ImageMethods.getImage(context, 1671), null);
  }

  private static String getText(Context context, Empire empire) {
    Memory memory = empire.getMemory();
    // The order of these arguments must match the placeholders of dEmpire_text.
    return context.getString(R.string.dEmpire_text, AppWorldMemory.world.getTurn(),
        WorldData.race[empire.getRace().race], empire.getReligion().type, empire.getGold(),
        empire.getLoyalty(), EmpireMethods.getTotalPopulation(empire), empire.getSettlements().size(),
        empire.getArmies().size(), getName(context, empire.getResearch().getPrimary()),
        getName(context, empire.getResearch().getSecondary()), memory.getTotalBattles(),
        memory.getTotalKills(), memory.getTotalLosses());
  }

  private static String getName(Context context, Technology technology) {
    // A research slot without a technology shows the none text instead of failing on null.
    return technology == null ? context.getString(R.string.dEmpire_none) : technology.getData().name;
  }
}
