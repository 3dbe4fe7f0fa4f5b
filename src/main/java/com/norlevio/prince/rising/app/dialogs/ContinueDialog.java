/*
 * Shows a two-button question and acts only when yes is pressed. The public constructor uses the
 * end-turn text for type 6 and the quit text for any other type. Subclasses use the protected
 * constructor with their own texts and override onYes. On yes, type 8 calls quit on the owner
 * activity, which must be a MapActivity. Other types start the progress activity while the world
 * is active, and show an error dialog otherwise.
 */
package com.norlevio.prince.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevio.prince.R;
import com.norlevio.prince.rising.MainActivity.AppLayoutMemory;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;
import com.norlevio.prince.rising.app.activities.MapActivity;

/**
 * A yes/no question. Type 6 ends the turn, type 8 leaves the game through the owner MapActivity.
 */
public class ContinueDialog extends Dialog implements View.OnClickListener {

  private int type;
  private Button yes;

  public ContinueDialog(Context context, int type) {
    this(context, type == 6 ? R.string.dContinue_textEndTurn : R.string.dContinue_textQuit,
        R.string.dContinue_yes, R.string.dContinue_no);
    // type is set only after the delegated constructor has run, and the protected constructor
    // never sets it.
    this.type = type;
  }

  protected ContinueDialog(Context context, int text, int yesText, int noText) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The padding is 12 density-independent pixels, for example 24 pixels at density 2.0.
    int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(pad, pad, pad, pad);
    TextView textView = new TextView(context);
    textView.setText(text);
    textView.setTextSize(16);
    layout.addView(textView);
    LinearLayout buttons = new LinearLayout(context);
    yes = new Button(context);
    yes.setText(yesText);
    yes.setOnClickListener(this);
    Button no = new Button(context);
    no.setText(noText);
    no.setOnClickListener(this);
    buttons.addView(yes);
    buttons.addView(no);
    layout.addView(buttons);
    setContentView(layout);
  }

  @Override
  public void onClick(View v) {
    // Both buttons close the dialog, and only the yes button goes on to onYes. The button is
    // matched by reference.
    dismiss();
    if (v == yes) {
      onYes();
    }
  }

  protected void onYes() {
    // Subclasses built through the protected constructor keep type 0, so unless they override
    // onYes they take the end-turn branch.
    if (type == 8) {
      ((MapActivity) getOwnerActivity()).quit();
    } else if (AppWorldMemory.world.isActive()) {
      // The turn is ended in the progress activity
      Intent intent = new Intent();
      intent.setAction("4");
      intent.setClassName(AppLayoutMemory.packageName,
          AppLayoutMemory.packageName + ".rising.app.activities.ProgressActivity");
      getContext().startActivity(intent);
    } else {
      TextDialog dialog = new TextDialog(getContext(), R.string.dText_error_headerNA,
          R.string.dText_error_textEndTurn, 1651, true);
      dialog.show();
      dialog.setCanceledOnTouchOutside(true);
    }
  }
}
