package com.norlevio.prince.rising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.app.MapEvent;
import com.norlevio.prince.empires.app.MapView;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;
import com.norlevio.prince.rising.app.activities.MapActivity;
import com.norlevio.prince.rising.app.activities.ProgressActivity;
import com.norlevio.prince.rising.app.methods.GeneralMethods;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts a game the way the app does and ends turns through ProgressActivity. */
final class Game {

  private Game() {
  }

  /** MainActivity creates the game (fixed seed) and starts MapActivity, which is then shown. */
  static ActivityController<MapActivity> start() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .putExtra("seed", 7L);
    MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
    ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, next).setup();
    idle();
    return map;
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the ProgressActivity the map just started and returns to the map for the new turn. */
  static void finishTurn(ActivityController<MapActivity> map) {
    Intent intent = shadowOf(map.get()).getNextStartedActivity();
    assertEquals("4", intent.getAction());
    assertEquals(ProgressActivity.class.getName(), intent.getComponent().getClassName());
    int turn = AppWorldMemory.world.getTurn();
    leave(map);
    ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, intent).setup().get();
    long end = System.currentTimeMillis() + 120000;
    while (!progress.isFinishing() && System.currentTimeMillis() < end) {
      idle();
      sleep(50);
    }
    assertTrue("turn not processed", progress.isFinishing() && MapActivity.newTurn);
    assertEquals(turn + 1, AppWorldMemory.world.getTurn());
    back(map);
  }

  /** Another screen covers the map: it stops, and its window is hidden as Android does on stop. */
  static void leave(ActivityController<MapActivity> map) {
    map.pause().stop();
    map.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
  }

  /** Back on the map: its window shows again, so the map view calls initializeResume. */
  static void back(ActivityController<MapActivity> map) {
    map.restart().start().resume();
    map.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
    idle();
  }

  /** Ends the turn with the End turn button (option 6 off). */
  static void endTurn(ActivityController<MapActivity> map) {
    map.get().findViewById(R.id.btnEndTurn).performClick();
    finishTurn(map);
  }

  /** Waits until the AI thread has played its turn, so that the test and the AI don't race. */
  static void waitForAI() {
    long end = System.currentTimeMillis() + 120000;
    while (AppWorldMemory.aiThread != null && AppWorldMemory.aiThread.getRun()
        && System.currentTimeMillis() < end) {
      sleep(50);
    }
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** Stops the AI thread of the last game, so that it does not run on into the next test. */
  static void stopAI() {
    if (AppWorldMemory.aiThread != null) {
      AppWorldMemory.aiThread.setStop(true);
    }
  }

  /** All texts shown in the view tree, one per line. */
  static String text(View view) {
    if (view instanceof TextView) {
      return ((TextView) view).getText() + "\n";
    }
    String text = "";
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        text += text(((ViewGroup) view).getChildAt(i));
      }
    }
    return text;
  }

  static String latestDialogText() {
    return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
  }

  /** The first view of this class in the tree (with this text if not null). */
  static <T extends View> T find(View view, Class<T> type, String text) {
    if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Picks the item of the list shown in the latest dialog whose label is the text. */
  static void pickInLatestDialog(String label) {
    ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (list.getAdapter().getItem(i).toString().equals(label)) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
        return;
      }
    }
    throw new AssertionError("no item " + label);
  }

  /** Selects the player's army through the Armies button. */
  static Army selectArmy(MapActivity map, String name) {
    map.findViewById(R.id.btnListArmies).performClick();
    pickInLatestDialog(name);
    return GeneralMethods.getArmy();
  }

  /** The event button of this type. */
  static Button eventButton(MapActivity map, int type) {
    ViewGroup events = (ViewGroup) map.findViewById(R.id.layoutMapEvents);
    for (int i = 0; i < events.getChildCount(); i++) {
      if (((MapEvent) events.getChildAt(i).getTag()).getEventType() == type) {
        return (Button) events.getChildAt(i);
      }
    }
    return null;
  }

  /** A finger tap (down, up) on the middle of the sector. */
  static void tap(MapView view, Sector sector) throws Exception {
    float[] point = point(view, sector.getX() + 0.5f, sector.getY() + 0.5f);
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
    idle();
  }

  /** The view pixel of a map position given in sectors (the view's scroll and tile size are private). */
  static float[] point(MapView view, float x, float y) throws Exception {
    Method tileSize = MapView.class.getDeclaredMethod("tileSize");
    Field mapX = MapView.class.getDeclaredField("mapX");
    Field mapY = MapView.class.getDeclaredField("mapY");
    tileSize.setAccessible(true);
    mapX.setAccessible(true);
    mapY.setAccessible(true);
    float ts = (Float) tileSize.invoke(view);
    return new float[] {x * ts - mapX.getFloat(view), y * ts - mapY.getFloat(view)};
  }
}
