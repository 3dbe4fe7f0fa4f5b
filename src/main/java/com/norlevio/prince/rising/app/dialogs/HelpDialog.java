package com.norlevio.prince.rising.app.dialogs;

import android.content.Context;

import com.norlevio.prince.R;

/** A help page. Type 2 is the map screen. */
public class HelpDialog extends TextDialog {

  public HelpDialog(Context context, int type) {
    // The map screen is the only screen with a help page
    super(context, R.string.dHelp_header2, R.string.dHelp_text2, -1, true);
  }
}
