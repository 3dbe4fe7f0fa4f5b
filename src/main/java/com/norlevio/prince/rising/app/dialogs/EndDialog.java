package com.norlevio.prince.rising.app.dialogs;

import android.content.Context;
import android.graphics.Bitmap;

/** The end of the game: victory or defeat. The text may be null. */
public class EndDialog extends TextDialog {

  public EndDialog(Context context, String header, String text, Bitmap icon) {
    super(context, header, text, icon, null);
  }
}
