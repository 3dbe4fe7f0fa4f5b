package com.norlevio.prince.rising.app.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norlevio.prince.R;
import com.norlevio.prince.rising.MainActivity.AppLayoutMemory;

/** Asks the player to rate the app; yes opens the app's store page. */
public class RateDialog extends ContinueDialog {

  public RateDialog(Context context) {
    super(context, R.string.dRate_text, R.string.dRate_yes, R.string.dRate_no);
  }

  @Override
  protected void onYes() {
    try {
      getContext().startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("market://details?id=" + AppLayoutMemory.packageName)));
    } catch (ActivityNotFoundException e) {
      // No store on this device
    }
  }
}
