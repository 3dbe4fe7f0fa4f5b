/*
 * Builds the end-of-turn notice for one settlement from a ReportUpdateSettlement. The settlement
 * is found by the report's id among the player's settlements. It gives the header, and the picture
 * unless a building was finished. The text joins one sentence for each finished item: a building,
 * a company with its army's name, a squadron with its fleet's name, and land.
 */
package com.norlevio.prince.rising.app.dialogs;

import android.content.Context;
import android.graphics.Bitmap;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.process.report.ReportUpdateSettlement;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.Fleet;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;
import com.norlevio.prince.rising.app.methods.GeneralMethods;
import com.norlevio.prince.rising.app.methods.ImageMethods;

/** What one settlement finished this turn: a building, a company, a squadron or land. */
public class NewProductionDialog extends TextDialog {

  public NewProductionDialog(Context context, ReportUpdateSettlement report) {
    // The id must name one of the player's settlements, because a null result fails on getName.
    this(context, report, GeneralMethods.getSettlement(report.getId()));
  }

  private NewProductionDialog(Context context, ReportUpdateSettlement report, Settlement settlement) {
    super(context, settlement.getName(), getText(context, report), getImage(context, report, settlement), null);
  }

  private static String getText(Context context, ReportUpdateSettlement report) {
    String text = "";
    if (report.getBuildingType() != null) {
      text += context.getString(R.string.dProduction_textBuilding, report.getBuildingType()) + " ";
    }
    // A company is reported only together with an army id. If that army is gone, its name is left
    // empty.
    if (report.getCompanyType() != null && report.getArmyId() != -1) {
      Army army = GeneralMethods.getArmy(report.getArmyId());
      text += context.getString(R.string.dProduction_textCompany, report.getCompanyType(),
          army != null ? army.getName() : "") + " ";
    }
    if (report.getSquadronType() != null && report.getFleetId() != -1) {
      String fleetName = "";
      // The whole fleet list is searched and the last match wins. With no match, the fleet name
      // stays empty.
      for (Fleet fleet : AppWorldMemory.empire.getFleets()) {
        if (fleet.getId() == report.getFleetId()) {
          fleetName = fleet.getName();
        }
      }
      text += context.getString(R.string.dProduction_textSquadron, report.getSquadronType(), fleetName) + " ";
    }
    if (report.getTerrainCompleted()) {
      text += context.getString(R.string.dProduction_textTerrain);
    }
    // Each part ends with a space, which trim removes. If nothing was finished, the text is empty.
    return text.trim();
  }

  private static Bitmap getImage(Context context, ReportUpdateSettlement report, Settlement settlement) {
    // A finished building's picture takes the place of the settlement's own picture.
    if (report.getBuildingType() != null) {
      return ImageMethods.getBuildingBitmap(context,
          AppWorldMemory.data.getBuildingData().get(report.getBuildingType()));
    }
    return ImageMethods.getSettlementBitmap(context, settlement.getEmpireId(), settlement.getTypeInt());
  }
}
