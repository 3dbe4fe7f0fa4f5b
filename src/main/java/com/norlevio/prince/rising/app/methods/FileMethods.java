/*
 * Stores the app settings in one private file using Java serialization and reads them back.
 */
package com.norlevio.prince.rising.app.methods;

import android.content.Context;
import android.util.Log;

import com.norlevio.prince.rising.MainActivity.AppLayoutMemory;
import com.norlevio.prince.rising.app.Settings;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileMethods {

  private static final String TAG = "FileMethods";
  private static final String SETTINGS_FILE = "settings.dat";

  /** Writes AppLayoutMemory.settings to the app's private storage. */
  public static void saveSettings(Context context) {
    try (ObjectOutputStream out = new ObjectOutputStream(
        context.openFileOutput(SETTINGS_FILE, Context.MODE_PRIVATE))) {
      // The whole Settings object is serialized, so Settings and its fields must stay
      // Serializable.
      out.writeObject(AppLayoutMemory.settings);
    } catch (Exception e) {
      // A failed save is only logged, and the settings in memory stay as they are.
      Log.e(TAG, "Settings not saved", e);
    }
  }

  /** Reads the saved settings, or returns new settings if none were saved yet. */
  public static Settings loadSettings(Context context) {
    try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(SETTINGS_FILE))) {
      // A stored object of another class fails the cast and falls back to new settings.
      return (Settings) in.readObject();
    } catch (Exception e) {
      // Any failure, including a missing or unreadable file, gives new default settings instead of
      // an error.
      return new Settings();
    }
  }
}
