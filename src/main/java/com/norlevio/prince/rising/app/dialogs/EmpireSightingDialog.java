/*
 * Announces first contact with another empire. It looks the empire up by id, converts it to its
 * memory form, and shows its name, race name and race picture.
 */
package com.norlevio.prince.rising.app.dialogs;

import android.content.Context;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.world.WorldData;
import com.norlevio.prince.empires.world.memory.MemoryEmpire;
import com.norlevio.prince.empires.world.memory.MemoryMethods;
import com.norlevio.prince.rising.app.methods.GeneralMethods;
import com.norlevio.prince.rising.app.methods.ImageMethods;

/** First contact with another empire: its name, race and race picture. */
public class EmpireSightingDialog extends TextDialog {

  public EmpireSightingDialog(Context context, int empireId) {
    // The conversion is done once here, so the private constructor reads the name and the race
    // from the same MemoryEmpire.
    this(context, MemoryMethods.convertEmpire(GeneralMethods.getEmpire(empireId)));
  }

  private EmpireSightingDialog(Context context, MemoryEmpire empire) {
    super(context, context.getString(R.string.dSighting_header),
        context.getString(R.string.dSighting_text, empire.getName(), WorldData.race[empire.getRace()]),
        ImageMethods.getImage(context, ImageMethods.getRaceBitmapId(empire.getRace())), null);
  }
}
