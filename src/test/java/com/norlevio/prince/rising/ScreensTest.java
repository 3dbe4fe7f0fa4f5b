/*
 * Plays whole-turn scenarios on a new game's map screen. Orders are given through buttons, dialogs
 * and the settlement and research screens, turns are ended with the Game helpers, and results are
 * read back from AppWorldMemory. The controller kept in setUp is what endTurn, finishTurn, leave
 * and back act on, while map supplies the views. Robolectric records activities the map starts
 * instead of launching them, so tests take the started intent, call Game.leave, build that
 * activity themselves, and call Game.back after finishing it. Turn loops are capped, so a goal
 * never reached makes the test fail instead of running forever.
 */
package com.norlevio.prince.rising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.ai.AIThread;
import com.norlevio.prince.empires.world.WorldData;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.empire.EmpireMethods;
import com.norlevio.prince.empires.world.empire.Leader;
import com.norlevio.prince.empires.world.empire.Technology;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.MapMethods;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.settlement.Building;
import com.norlevio.prince.empires.world.settlement.BuildingData;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;
import com.norlevio.prince.rising.app.activities.MapActivity;
import com.norlevio.prince.rising.app.activities.ResearchActivity;
import com.norlevio.prince.rising.app.activities.SettlementActivity;
import com.norlevio.prince.rising.app.methods.GeneralMethods;
import com.norlevio.prince.rising.app.methods.ImageMethods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The screens and dialogs reached from the map, and ending turns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

  /**
   * Kept alongside map because the turn helpers take the controller, not the activity.
   */
  private ActivityController<MapActivity> controller;
  private MapActivity map;

  @Before
  public void setUp() {
    controller = Game.start();
    map = controller.get();
  }

  @After
  public void tearDown() {
    Game.stopAI();
  }

  @Test
  public void continueDialogEndsTurnWhenOptionSixAsks() {
    // Event button 1011 exists on turn one, so its absence at the end shows the buttons were
    // rebuilt.
    assertNotNull(Game.eventButton(map, 1011));
    // The menu key opens the options dialog, and its option 6 checkbox is ticked before the turn
    // is ended.
    map.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    Game.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class,
        map.getString(R.string.dOptions_option6)).performClick();
    map.findViewById(R.id.btnEndTurn).performClick();
    // With option 6 ticked, End turn brings up a dialog instead of starting another activity.
    assertNull(shadowOf(map).getNextStartedActivity());
    Game.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class,
        map.getString(R.string.dContinue_yes)).performClick();
    Game.finishTurn(controller);
    assertEquals("Turn 2", ((TextView) map.findViewById(R.id.textHeader)).getText().toString());
    assertNull("the event buttons are rebuilt from the new turn's report", Game.eventButton(map, 1011));
  }

  @Test
  public void settleOrderFoundsSettlement() throws Exception {
    // The Settlers are found by name. Move mode and a tap on the site give the order, and one turn
    // suffices because the site lies within range 1.
    Army settlers = Game.selectArmy(map, "Settlers");
    map.findViewById(R.id.btnArmyMove).performClick();
    // settle true keeps the site off the terrain types landNeighbour excludes for settling.
    Sector site = MapScreenTest.landNeighbour(settlers, 1, true);
    Game.tap(map.mapView, site);
    Game.endTurn(controller);
    assertEquals(site, settlers.getSector());
    // Counted after the move, so the new settlement should be appended at exactly this index. With
    // one settlement before, it lands at index 1.
    int settlements = AppWorldMemory.empire.getSettlements().size();
    Game.selectArmy(map, "Settlers");
    map.findViewById(R.id.btnOpenArmyMenu).performClick();
    // The army-menu entry dList_army9 is the settle order, and its result appears only when the
    // next turn ends.
    Game.pickInLatestDialog(map.getString(R.string.dList_army9));
    Game.endTurn(controller);
    assertEquals(settlements + 1, AppWorldMemory.empire.getSettlements().size());
    assertEquals(site, AppWorldMemory.empire.getSettlements().get(settlements).getSector());
  }

  /** The Settlers join the capital during the turn while the last army is selected. */
  @Test
  public void newTurnOpensWhenSelectedArmyIsGone() {
    Game.selectArmy(map, "Settlers");
    map.findViewById(R.id.btnOpenArmyMenu).performClick();
    // The same entry is given here without moving, on the capital's own sector.
    Game.pickInLatestDialog(map.getString(R.string.dList_army9));
    // Counted after the order, so one army fewer is expected once the turn ends.
    int armies = AppWorldMemory.empire.getArmies().size();
    // Selects the last army in the list by name before the turn ends.
    Game.selectArmy(map, AppWorldMemory.empire.getArmies().get(armies - 1).getName());
    Game.endTurn(controller);
    assertEquals(armies - 1, AppWorldMemory.empire.getArmies().size());
    assertEquals("Turn 2", ((TextView) map.findViewById(R.id.textHeader)).getText().toString());
  }

  /** A general recruited in the capital joins an army on the capital's sector. */
  @Test
  public void recruitedGeneralJoinsArmy() {
    map.findViewById(R.id.btnListSettlements).performClick();
    // Clicking the first row with a null view selects the capital, which
    // GeneralMethods.getSettlement then returns.
    Game.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null).performItemClick(null, 0, 0);
    Settlement capital = GeneralMethods.getSettlement();
    map.findViewById(R.id.btnOpenSettlementMenu).performClick();
    Game.pickInLatestDialog(map.getString(R.string.dList_settlement2));
    // Read right after the dList_settlement2 order, so the capital must hold at least one leader
    // at that point.
    Leader general = capital.getLeaders().get(0);
    Game.endTurn(controller);
    assertFalse(capital.getLeaders().contains(general));
    // The first army on the capital's sector and level must now carry the general.
    Army army = EmpireMethods.locationArmies(capital.getSector(), capital.getLevel(), AppWorldMemory.empire).get(0);
    assertTrue(army.getLeaders().contains(general));
  }

  @Test
  public void combatButtonOpensReport() throws Exception {
    // A raider band of a neutral empire camps next to the scout, who is sent to attack it
    Game.waitForAI();
    // The AI is waited for before another empire's army is moved by hand.
    Army scout = AppWorldMemory.empire.getArmies().get(3);
    Sector camp = MapScreenTest.landNeighbour(scout, 1, false);
    Empire neutral = GeneralMethods.getEmpire(101);
    Army raiders = neutral.getArmies().get(0);
    // Presence is also kept in each location's present-nations list. The empire id is removed from
    // the old location here and added to the camp's location after setSector and setLevel, so both
    // agree with the army's new position.
    MapMethods.removeEmpire(AppWorldMemory.world.getMaps().get(raiders.getLevel()).get(raiders.getSector()), neutral.getId());
    raiders.setSector(camp);
    raiders.setLevel(scout.getLevel());
    AppWorldMemory.world.getMaps().get(scout.getLevel()).get(camp).getPresentNations().add(neutral.getId());
    Game.selectArmy(map, scout.getName());
    map.findViewById(R.id.btnArmyMove).performClick();
    Game.tap(map.mapView, camp);
    Game.endTurn(controller);
    // After the scout has been sent into the raiders' tile and the turn has ended, event button
    // 1000 opens the report whose header is checked.
    Game.eventButton(map, 1000).performClick();
    assertTrue(Game.latestDialogText().contains(map.getString(R.string.dCombat_header)));
  }

  @Test
  public void findSettlementSelectsIt() {
    Settlement capital = AppWorldMemory.empire.getSettlements().get(0);
    map.findViewById(R.id.btnListSettlements).performClick();
    ListView list = Game.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
    list.performItemClick(null, 0, 0);
    // Status 5, an indexSettlement pointing at the capital, and the header showing its name
    // together confirm the selection.
    assertEquals(5, map.mapView.getStatus());
    assertEquals(capital, AppWorldMemory.empire.getSettlements().get(AppWorldMemory.indexSettlement));
    assertEquals(capital.getName(), ((TextView) map.findViewById(R.id.textHeader)).getText().toString());
  }

  @Test
  public void queuedBuildingIsBuilt() {
    map.findViewById(R.id.btnListSettlements).performClick();
    Game.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null).performItemClick(null, 0, 0);
    Settlement capital = AppWorldMemory.empire.getSettlements().get(0);
    map.findViewById(R.id.btnOpenSettlement).performClick();
    // The recorded intent is checked for SettlementActivity and then used to build that screen
    // directly.
    Intent intent = shadowOf(map).getNextStartedActivity();
    assertEquals(SettlementActivity.class.getName(), intent.getComponent().getClassName());
    Game.leave(controller);
    SettlementActivity screen = Robolectric.buildActivity(SettlementActivity.class, intent).setup().get();
    Game.find(screen.getWindow().getDecorView(), Button.class, screen.getString(R.string.aSettlement_queueBuilding)).performClick();
    // Queues the first offered building, and the size check confirms exactly one queue entry.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertEquals(1, capital.getBuildingQueue().size());
    String name = capital.getBuildingQueue().get(0).getType();
    // count matches the queued type against building names, so this is the current number, or 0 if
    // there is none yet.
    int before = count(capital, name);
    screen.finish();
    Game.back(controller);
    // Ends up to 30 turns, stopping once the queue empties. If the building is still queued after
    // that, the count check fails.
    for (int turn = 0; turn < 30 && !capital.getBuildingQueue().isEmpty(); turn++) {
      Game.endTurn(controller);
    }
    assertEquals(before + 1, count(capital, name));
  }

  @Test
  public void improveModeFollowsTheLandRule() throws Exception {
    Settlement capital = AppWorldMemory.empire.getSettlements().get(0);
    // The tile one step east of the capital on its level, whose terrain and farm level are set by
    // hand for each case.
    Sector sector = new Sector(capital.getSector().getX() + 1, capital.getSector().getY());
    Location land = AppWorldMemory.world.getMaps().get(capital.getLevel()).get(sector);
    // Terrain 130 must be refused, which the assertion message labels Soft Rock.
    land.setData(AppWorldMemory.data.getTerrains().get(130));
    map.findViewById(R.id.btnListSettlements).performClick();
    Game.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null).performItemClick(null, 0, 0);
    // Improve mode stays on across all three taps, and each tap tries to put a terrain project on
    // the tile.
    map.findViewById(R.id.btnSettlementImprove).performClick();
    Game.tap(map.mapView, sector);
    // Passes when there is no project or the project sits on another tile.
    assertFalse("Soft Rock", capital.hasTerrainProject() && capital.getTerrainProject().getSector().equals(sector));
    // The new terrain depends on the level, 110 on level 0 and 20 otherwise, with farm level 1. It
    // must still be refused while the technology is absent.
    land.setData(AppWorldMemory.data.getTerrains().get(capital.getLevel() == 0 ? 110 : 20));
    land.setFarmLevel(1);
    Game.tap(map.mapView, sector);
    assertFalse("Farming I unknown", capital.hasTerrainProject() && capital.getTerrainProject().getSector().equals(sector));
    // A technology built from "FA01", with progress set to its full cost, is added to the empire's
    // research, after which the third tap must succeed.
    Technology farming = new Technology(AppWorldMemory.data.getTechnologies().get("FA01"));
    farming.setProgress(farming.getData().cost);
    AppWorldMemory.empire.getResearch().getTechnologies().add(farming);
    Game.tap(map.mapView, sector);
    assertEquals(sector, capital.getTerrainProject().getSector());
  }

  @Test
  public void nonHumanSettlementOffersCombatCompanies() {
    // Precondition: the player empire's race is Dwarf.
    assertEquals("Dwarf", WorldData.race[AppWorldMemory.empire.getRace().race]);
    map.findViewById(R.id.btnListSettlements).performClick();
    Game.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null).performItemClick(null, 0, 0);
    map.findViewById(R.id.btnOpenSettlement).performClick();
    Intent intent = shadowOf(map).getNextStartedActivity();
    Game.leave(controller);
    SettlementActivity screen = Robolectric.buildActivity(SettlementActivity.class, intent).setup().get();
    Game.find(screen.getWindow().getDecorView(), Button.class, screen.getString(R.string.aSettlement_queueCompany)).performClick();
    ListView offers = ShadowAlertDialog.getLatestAlertDialog().getListView();
    String offered = "";
    for (int i = 0; i < offers.getAdapter().getCount(); i++) {
      // Joins every offer with newlines so that a failure message lists them all.
      offered += offers.getAdapter().getItem(i) + "\n";
    }
    assertTrue(offered, offered.contains("Footmen (") && offered.contains("Archers ("));
  }

  @Test
  public void chosenResearchIsResearched() {
    // Event button 1012 opens the research screen, and after choosing it must be gone from the
    // map.
    Game.eventButton(map, 1012).performClick();
    Intent intent = shadowOf(map).getNextStartedActivity();
    assertEquals(ResearchActivity.class.getName(), intent.getComponent().getClassName());
    Game.leave(controller);
    ResearchActivity screen = Robolectric.buildActivity(ResearchActivity.class, intent).setup().get();
    // The first row sets the primary technology checked below.
    Game.find(screen.getWindow().getDecorView(), ListView.class, null).performItemClick(null, 0, 0);
    Technology technology = AppWorldMemory.empire.getResearch().getPrimary();
    assertNotNull(technology);
    screen.finish();
    Game.back(controller);
    assertNull(Game.eventButton(map, 1012));
    // Ends up to 40 turns, stopping once researched. On failure the technology's name is the
    // message.
    for (int turn = 0; turn < 40 && !technology.isResearched(); turn++) {
      Game.endTurn(controller);
    }
    assertTrue(technology.getData().name, technology.isResearched());
  }

  @Test
  public void backThenConfirmStopsAIAndClosesMap() {
    // Captured first because AppWorldMemory.world is expected to be null afterwards, yet this
    // thread's run flag is still checked.
    AIThread ai = AppWorldMemory.aiThread;
    map.onBackPressed();
    Game.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class,
        map.getString(R.string.dContinue_yes)).performClick();
    // Polls up to 600 times, 50 ms apart, so about 30 seconds, calling Game.idle each time until
    // the activity is finishing.
    for (int i = 0; i < 600 && !map.isFinishing(); i++) {
      Game.idle();
      Game.sleep(50);
    }
    assertTrue(map.isFinishing());
    assertFalse(ai.getRun());
    assertNull(AppWorldMemory.world);
  }

  /** Production, demolish and sighting dialogs show the picture of any building and any race. */
  @Test
  public void everyBuildingAndRaceHasAPicture() {
    for (BuildingData data : AppWorldMemory.data.getBuildingData().values()) {
      // Every building in the game data must yield a non-null bitmap, and its name is the failure
      // message.
      assertNotNull(data.name, ImageMethods.getBuildingBitmap(map, data));
    }
    // Index 0 is skipped, and every race from index 1 to the end of WorldData.race is checked.
    for (int race = 1; race < WorldData.race.length; race++) {
      assertNotNull(WorldData.race[race], ImageMethods.getImage(map, ImageMethods.getRaceBitmapId(race)));
    }
  }

  /**
   * Returns the number of the first building whose data name matches, or 0 if the settlement has
   * none.
   */
  private static int count(Settlement settlement, String name) {
    for (Building building : settlement.getBuildings()) {
      if (building.getData().name.equals(name)) {
        return building.getNumber();
      }
    }
    return 0;
  }
}
