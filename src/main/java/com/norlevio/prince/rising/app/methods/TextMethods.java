package com.norlevio.prince.rising.app.methods;

import android.content.Context;
import android.os.Debug;
import android.util.Log;

import com.norlevio.prince.R;

public class TextMethods {

  private static final String TAG = "TextMethods";

  /**
   * Returns the verb agreeing with the count: "has" stays "has" for 1 and becomes "have" for any
   * other count. With capitalise set, the first letter is upper case.
   */
  public static String correctSpelling(Context context, String word, int count, boolean capitalise) {
    String s = word;
    if (count != 1 && word.equals(context.getString(R.string.word_has))) {
      s = context.getString(R.string.word_have);
    }
    if (capitalise && s.length() > 0) {
      s = s.substring(0, 1).toUpperCase() + s.substring(1);
    }
    return s;
  }

  /** Logs the native heap figures in MB (the Java heap is logged by the caller). */
  public static void logMemoryUsage() {
    double mb = 1024 * 1024;
    Log.d(TAG, String.format("Native heap: %.2f MB allocated, %.2f MB free, %.2f MB total",
        Debug.getNativeHeapAllocatedSize() / mb, Debug.getNativeHeapFreeSize() / mb,
        Debug.getNativeHeapSize() / mb));
  }
}
