package com.norlevio.prince.rising.app.methods;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.norlevio.prince.R;
import com.norlevio.prince.empires.world.WorldMethods;
import com.norlevio.prince.empires.world.military.CompanyData;
import com.norlevio.prince.empires.world.settlement.BuildingData;
import com.norlevio.prince.rising.MainActivity.AppLayoutMemory;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Pictures are numeric image ids. Each id has a placeholder picture img_<id> in res, and all of
 * them are held in AppLayoutMemory.mapGraphics. Id ranges: 1000-2340 icons (a button icon ends in
 * 0, its help picture is the id + 1), 1700 + 10 * typeInt settlements, 2200 + 10 * race races,
 * 3000 + type buildings, 4010-4060 companies, 5000 + terrain id map tiles, 5320-5340 terrain
 * projects.
 */
public class ImageMethods {

  private static final int[] empireColors = {0xFF3070FF, 0xFFE02828, 0xFF20B040, 0xFFE8C820,
      0xFFB048E0, 0xFF20C8C8, 0xFFFF8020, 0xFFF0F0F0};

  /** The colour of an empire on the map. The neutral empires (ids above 100) are grey. */
  public static int getEmpireColor(int empireId) {
    if (empireId > 100 || empireId < 1) {
      return 0xFF909090;
    }
    return empireColors[(empireId - 1) % empireColors.length];
  }

  /** Decodes every img_<id> picture shipped in res into a map keyed by image id. */
  public static Map<Integer, Bitmap> loadGraphics(Context context) {
    Map<Integer, Bitmap> graphics = new HashMap<Integer, Bitmap>();
    for (Field field : R.drawable.class.getFields()) {
      if (field.getName().startsWith("img_")) {
        try {
          graphics.put(Integer.parseInt(field.getName().substring(4)),
              BitmapFactory.decodeResource(context.getResources(), field.getInt(null)));
        } catch (IllegalAccessException e) {
          // Not a resource id
        }
      }
    }
    return graphics;
  }

  /** The picture of an image id, or null for -1 and unknown ids. */
  public static Bitmap getImage(Context context, int imageId) {
    if (AppLayoutMemory.mapGraphics == null) {
      AppLayoutMemory.mapGraphics = loadGraphics(context);
    }
    return AppLayoutMemory.mapGraphics.get(imageId);
  }

  /** The settlement picture of its type, framed in the owner's colour. */
  public static Bitmap getSettlementBitmap(Context context, int empireId, int typeInt) {
    return frame(getImage(context, 1700 + 10 * typeInt), empireId);
  }

  public static Bitmap getBuildingBitmap(Context context, BuildingData data) {
    return getImage(context, 3000 + data.type);
  }

  /** The picture of the company's kind (settler, engineer, scout, cavalry, ranged or foot). */
  public static Bitmap getCompanyBitmap(int empireId, CompanyData data) {
    int imageId = 4010;
    if (data.abilities.contains("Settler") || data.abilities.contains("Conquered settler")) {
      imageId = 4060;
    } else if (data.abilities.contains("Engineer")) {
      imageId = 4050;
    } else if (data.abilities.contains("Scout")) {
      imageId = 4040;
    } else if (data.abilities.contains("Cavalry")) {
      imageId = 4030;
    } else if (data.ranged > 0) {
      imageId = 4020;
    }
    return frame(AppLayoutMemory.mapGraphics.get(imageId), empireId);
  }

  /** The image id of the current season, the same one the season event button shows. */
  public static int getSeasonBitmapId() {
    String season = WorldMethods.getSeason(AppWorldMemory.world);
    if (season.equals("Winter")) {
      return 1540;
    } else if (season.equals("Spring")) {
      return 1520;
    } else if (season.equals("Autumn")) {
      return 1510;
    }
    return 1530;
  }

  public static int getRaceBitmapId(int race) {
    return 2200 + 10 * race;
  }

  private static Bitmap frame(Bitmap bitmap, int empireId) {
    if (bitmap == null) {
      return null;
    }
    Bitmap framed = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    Paint paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(2);
    paint.setColor(getEmpireColor(empireId));
    new Canvas(framed).drawRect(1, 1, framed.getWidth() - 1, framed.getHeight() - 1, paint);
    return framed;
  }
}
