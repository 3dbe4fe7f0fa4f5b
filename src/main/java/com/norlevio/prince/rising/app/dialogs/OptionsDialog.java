/*
 * Shows one checkbox each for options 5, 6 and 8, each starting from the value in
 * AppLayoutMemory.settings. Ticking or clearing a box writes that option into the settings and
 * saves the whole settings file at once, so there is no separate save step.
 */
package com.norlevio.prince.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevio.prince.R;
import com.norlevio.prince.rising.MainActivity.AppLayoutMemory;
import com.norlevio.prince.rising.app.methods.FileMethods;

/** The game options read by GeneralMethods.isOptionTrue: 5, 6 and 8. Changes are saved at once. */
public class OptionsDialog extends Dialog {

  public OptionsDialog(final Context context) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(pad, pad, pad, pad);
    TextView header = new TextView(context);
    header.setText(R.string.dOptions_header);
    header.setTextSize(20);
    header.setTypeface(Typeface.DEFAULT_BOLD);
    layout.addView(header);
    // options and labels are parallel arrays, so entry i of labels names entry i of options, and
    // both must change together.
    int[] options = {5, 6, 8};
    int[] labels = {R.string.dOptions_option5, R.string.dOptions_option6, R.string.dOptions_option8};
    for (int i = 0; i < options.length; i++) {
      final int option = options[i];
      CheckBox box = new CheckBox(context);
      box.setText(labels[i]);
      // The box is set before its listener is attached, so showing the stored value does not
      // trigger a save.
      box.setChecked(AppLayoutMemory.settings.getOption(option));
      box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          AppLayoutMemory.settings.setOption(option, checked);
          // Every change saves all settings, not only the option that changed.
          FileMethods.saveSettings(context);
        }
      });
      layout.addView(box);
    }
    setContentView(layout);
  }
}
