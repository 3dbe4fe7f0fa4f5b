/*
 * Drives the map screen of a freshly started game through Robolectric and checks what taps, clicks
 * and long presses do to the screen and to the shared AppWorldMemory state. Each test begins from
 * Game.start in setUp and ends with Game.stopAI in tearDown. The static landNeighbour helper picks
 * a target tile next to an army, and ScreensTest uses it too.
 */
package com.norlevio.prince.rising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.world.WorldData;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.military.ArmyMethods;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;
import com.norlevio.prince.rising.app.activities.MapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The map screen of a new game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreenTest {

  private MapActivity map;

  @Before
  public void setUp() {
    // Game.start gives a controller, and get() yields the map activity whose views and mapView the
    // tests query.
    map = Game.start().get();
  }

  @After
  public void tearDown() {
    // Runs after every test so the AI does not keep running into the next test.
    Game.stopAI();
  }

  @Test
  public void opensOnTurnOneWithWelcomeAndNewSettlement() {
    assertEquals("Turn 1", ((TextView) map.findViewById(R.id.textHeader)).getText().toString());
    assertTrue(Game.latestDialogText().contains(map.getString(R.string.welcome_text)));
    Settlement capital = AppWorldMemory.empire.getSettlements().get(0);
    // The welcome dialog comes first. Clicking event button 1011 then shows the capital's
    // first-turn message, which is formatted with the capital's name read just above.
    Game.eventButton(map, 1011).performClick();
    assertTrue(Game.latestDialogText().contains(
        map.getString(R.string.dText_event_textNewSettlement1stTurnCapital, capital.getName())));
    // After the event click the map is expected in status 5, the same status
    // findSettlementSelectsIt expects once a settlement is selected.
    assertEquals(5, map.mapView.getStatus());
  }

  @Test
  public void tapOnArmyShowsItsMovement() throws Exception {
    // The army at index 3 serves as the scout here, so the new empire must own at least four
    // armies.
    Army scout = AppWorldMemory.empire.getArmies().get(3);
    Game.tap(map.mapView, scout.getSector());
    assertEquals(1, map.mapView.getStatus());
    assertEquals(scout.getName(), ((TextView) map.findViewById(R.id.textHeader)).getText().toString());
    String text = ((TextView) map.findViewById(R.id.text5)).getText().toString();
    // The movement figure must open the text as current move points over ArmyMethods' maximum,
    // such as "3/5\n". On failure the whole text is the assertion message.
    assertTrue(text, text.startsWith(scout.getMovePoints() + "/" + ArmyMethods.getMaxMovement(scout) + "\n"));
  }

  @Test
  public void moveThenTapGivesPathAndDrawsIt() throws Exception {
    Army scout = Game.selectArmy(map, AppWorldMemory.empire.getArmies().get(3).getName());
    map.findViewById(R.id.btnArmyMove).performClick();
    assertEquals(2, map.mapView.getStatus());
    // With range 1 and settle false, any remembered, passable and empty neighbouring tile will do.
    // Because the move button was clicked first, the tap records a path.
    Sector target = landNeighbour(scout, 1, false);
    Game.tap(map.mapView, target);
    assertFalse(scout.getMoveSequence().isEmpty());

    // The path runs from the army's tile to the target in the path colour (it blinks white)
    Bitmap bitmap = Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888);
    map.mapView.draw(new Canvas(bitmap));
    // Adding 1 before halving lands between the two tile centres. An army at (4,7) and a target at
    // (5,6) give (5,7), halfway between centres (4.5,7.5) and (5.5,6.5). Game.point turns this
    // into pixel coordinates for the bitmap.
    float[] middle = Game.point(map.mapView, (scout.getSector().getX() + target.getX() + 1) / 2f,
        (scout.getSector().getY() + target.getY() + 1) / 2f);
    int pixel = bitmap.getPixel((int) middle[0], (int) middle[1]);
    // The pixel's hex value becomes the failure message.
    assertTrue(Integer.toHexString(pixel), pixel == 0xFFFFE040 || pixel == 0xFFFFFFFF);
  }

  @Test
  public void unseenLevelIsRefused() {
    int level = map.mapView.getMapLevel();
    // Levels are 0 and 1, so 1 - level is the other one. At the start of a game its remembered map
    // must be empty.
    assertTrue(AppWorldMemory.maps.get(1 - level).isEmpty());
    map.findViewById(R.id.btnChangeLevel).performClick();
    assertEquals(level, map.mapView.getMapLevel());
    // The refusal names the other level through WorldData.mapNames, formatted into the error
    // string.
    assertTrue(Game.latestDialogText().contains(
        String.format(map.getString(R.string.dText_error_textChangeLevel), WorldData.mapNames[1 - level])));
  }

  @Test
  public void longPressShowsHelp() {
    // performLongClick returns true only when a long-click listener consumed it, so this fails if
    // no help is attached to the button.
    assertTrue(map.findViewById(R.id.btnEndTurn).performLongClick());
    String text = Game.latestDialogText();
    assertTrue(text.contains(map.getString(R.string.helpH_aMap_endTurn)));
    assertTrue(text.contains(map.getString(R.string.helpT_aMap_endTurn)));
  }

  /** A remembered land sector within range of the army, with no settlement and fit to settle if asked. */
  static Sector landNeighbour(Army army, int range, boolean settle) {
    // Scans the square of side 2·range+1 around the army, dx outer and dy inner. For range 1 it
    // tries eight tiles starting at dx = -1, dy = -1, and returns the first that qualifies.
    for (int dx = -range; dx <= range; dx++) {
      for (int dy = -range; dy <= range; dy++) {
        Sector sector = new Sector(army.getSector().getX() + dx, army.getSector().getY() + dy);
        // The world map supplies the terrain. The check below also requires the sector in the
        // empire's remembered map for the same level, so unseen tiles are never chosen.
        Location location = AppWorldMemory.world.getMaps().get(army.getLevel()).get(sector);
        // Skips the army's own tile, missing tiles, negative movement cost, settlements and cave
        // openings. When settle is true it also skips the three terrain types in the regex.
        if ((dx != 0 || dy != 0) && location != null && AppWorldMemory.maps.get(army.getLevel()).containsKey(sector)
            && location.getData().movementCost >= 0 && !location.hasSettlement() && !location.hasCaveOpening()
            && !(settle && location.getData().type.matches("High Mountains|Soft Rock|Solid Rock"))) {
          return sector;
        }
      }
    }
    // Throwing AssertionError makes the calling test fail instead of receiving null.
    throw new AssertionError("no land next to " + army.getName());
  }
}
