/*
 * Lays out a vertical dialog in code with a header, a picture, scrolling text and an OK button,
 * each added only when present. Every constructor ends in create, which requests the no-title
 * feature before setting the content view, as Android requires. Callers with Bitmaps pass ready
 * strings, while callers with resources pass string ids and an image id that ImageMethods
 * resolves.
 */
package com.norlevio.prince.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlevio.prince.rising.app.methods.ImageMethods;

/**
 * A dialog with a header, a text and a picture. Any of the three may be null (or -1 for the
 * picture id), and is then left out.
 */
public class TextDialog extends Dialog {

  /** The last argument is unused: every caller passes null. */
  public TextDialog(Context context, String header, String text, Bitmap image,
      View.OnClickListener okListener) {
    super(context);
    // This path always shows the OK button, and the listener argument is never read.
    create(header, text, image, true);
  }

  /** Header and text are string resources and imageId an ImageMethods id; okButton shows OK. */
  public TextDialog(Context context, int header, int text, int imageId, boolean okButton) {
    super(context);
    // Both ids go through getString, so on this path neither the header nor the text can be left
    // out.
    create(context.getString(header), context.getString(text),
        ImageMethods.getImage(context, imageId), okButton);
  }

  public TextDialog(Context context, int header, int text) {
    this(context, header, text, -1, true);
  }

  private void create(String header, String text, Bitmap image, boolean okButton) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Context context = getContext();
    int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(pad, pad, pad, pad);
    layout.setBackgroundColor(0xFF202020);
    if (header != null) {
      TextView headerView = new TextView(context);
      headerView.setText(header);
      headerView.setTextSize(20);
      headerView.setTypeface(Typeface.DEFAULT_BOLD);
      headerView.setTextColor(0xFFFFE8A0);
      layout.addView(headerView);
    }
    if (image != null) {
      ImageView imageView = new ImageView(context);
      imageView.setImageBitmap(image);
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      // The picture is a square five paddings wide: 60 dp, or 120 pixels at density 2.0. FIT_XY
      // stretches it to fill that square.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pad * 5, pad * 5);
      params.setMargins(0, pad / 2, 0, pad / 2);
      layout.addView(imageView, params);
    }
    if (text != null) {
      TextView textView = new TextView(context);
      textView.setText(text);
      textView.setTextSize(15);
      textView.setTextColor(0xFFFFFFFF);
      ScrollView scroll = new ScrollView(context);
      scroll.addView(textView);
      // Height 0 with weight 1 gives the text the space left after the other views, and it scrolls
      // within that space. This keeps the OK button below even long text.
      layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          0, 1));
    }
    if (okButton) {
      Button ok = new Button(context);
      ok.setText(android.R.string.ok);
      ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
      layout.addView(ok);
    }
    setContentView(layout);
    // The window size is set after the content view: 85 percent of the screen width and as tall as
    // the content. On a 1080-pixel-wide screen that is 918 pixels.
    getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
        LinearLayout.LayoutParams.WRAP_CONTENT);
  }
}
