/*
 * Builds the battle report text from a ReportCombat and passes it to TextDialog with a fixed
 * header and picture id 1231. The text joins the two sides, the winner, an elimination note for
 * each side and the summary. Parts are separated by single spaces, and the summary follows after a
 * blank line.
 */
package com.norlevio.prince.rising.app.dialogs;

import android.content.Context;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.process.report.ReportCombat;
import com.norlevio.prince.rising.app.methods.ImageMethods;

/** The report of one battle: the sides, the result and the battle summary. */
public class CombatDialog extends TextDialog {

  public CombatDialog(Context context, ReportCombat report) {
    super(context, context.getString(R.string.dCombat_header), getText(context, report),
        ImageMethods.getImage(context, 1231), null);
  }

  private static String getText(Context context, ReportCombat report) {
    // The winner sentence depends only on getVictory: true gives the attacker-won text, false
    // gives the defender-won text.
    String text = context.getString(R.string.dCombat_textSides, report.getAttSide(), report.getDefSide())
        + " " + context.getString(report.getVictory() ? R.string.dCombat_textAttWon : R.string.dCombat_textDefWon);
    if (report.getAttEliminated()) {
      text += " " + context.getString(R.string.dCombat_textAttEliminated);
    }
    if (report.getDefEliminated()) {
      text += " " + context.getString(R.string.dCombat_textDefEliminated);
    }
    // A null summary is left out, so the text then ends with the last elimination sentence.
    if (report.getSummary() != null) {
      text += "\n\n" + report.getSummary();
    }
    return text;
  }
}
