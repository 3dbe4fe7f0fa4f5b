/*
 * Starts a new game on a fixed 411×731 dp xhdpi screen and checks the world, AI thread, shared
 * maps and empire count left in AppWorldMemory. It then draws the whole window into a PNG written
 * under target.
 */
package com.norlevio.prince.rising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norlevio.prince.rising.MainActivity.AppWorldMemory;
import com.norlevio.prince.rising.app.activities.MapActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start of the game: MainActivity creates a new game and opens the map; saves target/map-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartTest {

  @Test
  public void startsGameAndSavesMapScreen() throws Exception {
    MapActivity map = Game.start().get();
    assertNotNull(AppWorldMemory.world);
    assertNotNull(AppWorldMemory.aiThread);
    // The shared maps must equal the player empire's own memory maps.
    assertEquals(AppWorldMemory.empire.getMemory().getMemoryMaps(), AppWorldMemory.maps);
    assertTrue(AppWorldMemory.world.getEmpires().size() > 1);

    View decor = map.getWindow().getDecorView();
    // The fixed qualifiers give the decor view a real size, so the bitmap is not empty.
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    // The relative path resolves against the test's working directory.
    File file = new File("target/map-screen.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality value 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // A non-empty file shows the compressed image was written.
    assertTrue(file.length() > 0);
  }
}
