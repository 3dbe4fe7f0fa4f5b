package com.norlevio.prince.empires.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.norlevio.prince.empires.ai.pathfinder.PathfinderArmy;
import com.norlevio.prince.empires.process.MovementProcess;
import com.norlevio.prince.empires.world.empire.Empire;
import com.norlevio.prince.empires.world.map.Location;
import com.norlevio.prince.empires.world.map.Sector;
import com.norlevio.prince.empires.world.memory.MemoryArmy;
import com.norlevio.prince.empires.world.memory.MemoryLocation;
import com.norlevio.prince.empires.world.memory.MemorySettlement;
import com.norlevio.prince.empires.world.military.Army;
import com.norlevio.prince.empires.world.settlement.Settlement;
import com.norlevio.prince.empires.world.settlement.TerrainProject;
import com.norlevio.prince.rising.MainActivity.AppLayoutMemory;
import com.norlevio.prince.rising.MainActivity.AppWorldMemory;
import com.norlevio.prince.rising.app.activities.MapActivity;
import com.norlevio.prince.rising.app.methods.GeneralMethods;
import com.norlevio.prince.rising.app.methods.ImageMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The map of the map screen. It draws the player's remembered map of one level: terrain, roads,
 * portals, settlements, armies, the selected sector and the selected army's path. Taps select
 * armies and settlements (status 0, 1, 5), set the army's path (status 2) or pick the sector whose
 * farmland the settlement improves (status 6). Two threads run while the view is visible: one makes the
 * selection blink, one scrolls the map smoothly.
 */
public class MapView extends View
{
	/** Tile size in dp for each zoom level. Zoom level 0 means that zooming is not offered. */
	private static final int[] tileSizes = {36, 36, 24, 14};

	private int status;
	private int mapLevel;
	private int zoomLevel;
	private final float density;
	private final int touchSlop;
	/** The map pixel shown at the view's top left corner. */
	private volatile float mapX, mapY;
	private int[] mapWidth, mapHeight;
	private Sector selected;
	private final List<Sector> path = new ArrayList<Sector>();
	private int pathLevel;
	private Thread blinkThread, scrollThread;
	private volatile boolean running, blink;
	private float touchX, touchY;
	private boolean dragging;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final Rect visible = new Rect();

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		zoomLevel = AppLayoutMemory.heapSize >= 32 ? 1 : 0;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
		invalidate();
	}

	public int getMapLevel()
	{
		return mapLevel;
	}

	public void setMapLevel(int mapLevel)
	{
		this.mapLevel = mapLevel;
		clampScroll();
		invalidate();
	}

	/** Only the levels 0 and 1 are toggled. */
	public void nextMapLevel()
	{
		setMapLevel(mapLevel == 0 ? 1 : 0);
	}

	public int getZoomLevel()
	{
		return zoomLevel;
	}

	/** Zooms out one step, from the smallest tiles back to the largest, keeping the centre. */
	public void nextZoomLevel()
	{
		getLocalVisibleRect(visible);
		float centreX = (mapX + visible.centerX()) / tileSize(), centreY = (mapY + visible.centerY()) / tileSize();
		zoomLevel = zoomLevel % (tileSizes.length - 1) + 1;
		mapX = centreX * tileSize() - visible.centerX();
		mapY = centreY * tileSize() - visible.centerY();
		clampScroll();
		invalidate();
	}

	/** Highlights one sector of the shown level; null clears the highlight. */
	public void selectSector(Sector sector)
	{
		selected = sector;
		invalidate();
	}

	/**
	 * Mode 1 centres the map on the sector at once. Mode 2 scrolls it there smoothly, and only if
	 * the sector is not already well inside the visible part of the map.
	 */
	public void centerOnSector(Sector sector, int mode)
	{
		if (sector == null){
			return;
		}
		float ts = tileSize();
		getLocalVisibleRect(visible);
		float left = sector.getX() * ts - mapX, top = sector.getY() * ts - mapY;
		if (mode == 2 && left >= visible.left + ts && left + ts <= visible.right - ts
				&& top >= visible.top + 3 * ts && top + ts <= visible.bottom - 3 * ts){
			return;
		}
		float x = clamp(sector.getX() * ts + ts / 2 - visible.centerX(), true);
		float y = clamp(sector.getY() * ts + ts / 2 - visible.centerY(), false);
		if (mode == 2 && running){
			scrollTo(x, y);
		} else {
			mapX = x;
			mapY = y;
			invalidate();
		}
	}

	/** Rebuilds the path of the selected army from its move sequence ("" and "0" have none). */
	public void updateMovementPath()
	{
		path.clear();
		Army army = GeneralMethods.getArmy();
		String sequence = army.getMoveSequence();
		pathLevel = army.getLevel();
		if (sequence != null && !sequence.equals("0")){
			Sector sector = army.getSector();
			for (char c : sequence.toCharArray()){
				Sector next = MovementProcess.step(sector, c - '0');
				if (next != null){
					sector = next;
					path.add(sector);
				}
			}
		}
		invalidate();
	}

	public void clearMovementPath()
	{
		path.clear();
		invalidate();
	}

	public void update()
	{
		invalidate();
	}

	/** Measures the world maps again after a turn and redraws. */
	public void updateMaps()
	{
		List<Map<Sector, Location>> maps = AppWorldMemory.world.getMaps();
		mapWidth = new int[maps.size()];
		mapHeight = new int[maps.size()];
		for (int level = 0; level < maps.size(); level++){
			for (Sector sector : maps.get(level).keySet()){
				mapWidth[level] = Math.max(mapWidth[level], sector.getX() + 1);
				mapHeight[level] = Math.max(mapHeight[level], sector.getY() + 1);
			}
		}
		clampScroll();
		invalidate();
	}

	/** Redraws one sector, if it is on the shown level. */
	public void updateMapViewSector(int level, Sector sector)
	{
		if (level == mapLevel && sector != null){
			float ts = tileSize();
			int left = (int) (sector.getX() * ts - mapX), top = (int) (sector.getY() * ts - mapY);
			invalidate(left - 2, top - 2, left + (int) ts + 3, top + (int) ts + 3);
		}
	}

	/** Asks the map threads to stop. */
	public void pauseThreads()
	{
		running = false;
		for (Thread thread : new Thread[] {blinkThread, scrollThread}){
			if (thread != null){
				thread.interrupt();
			}
		}
	}

	/** Waits up to ms milliseconds for each map thread to end. */
	public void sleepThreads(int ms)
	{
		try {
			for (Thread thread : new Thread[] {blinkThread, scrollThread}){
				if (thread != null){
					thread.join(ms);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Starts the blink thread again. */
	private void restartThreads()
	{
		pauseThreads();
		running = true;
		blinkThread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				try {
					while (running){
						Thread.sleep(500);
						blink = !blink;
						if (selected != null || !path.isEmpty()){
							postInvalidate();
						}
					}
				} catch (InterruptedException e) {
					// Paused
				}
			}
		});
		blinkThread.start();
	}

	private void scrollTo(final float x, final float y)
	{
		if (scrollThread != null){
			scrollThread.interrupt();
		}
		final float startX = mapX, startY = mapY;
		scrollThread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				try {
					for (int i = 1; i <= 10 && running; i++){
						mapX = startX + (x - startX) * i / 10;
						mapY = startY + (y - startY) * i / 10;
						postInvalidate();
						Thread.sleep(25);
					}
				} catch (InterruptedException e) {
					// Stopped by another scroll or a pause
				}
			}
		});
		scrollThread.start();
	}

	/**
	 * The threads restart each time the screen becomes visible again, and the map screen is then
	 * initialised for the resume once this view is laid out.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		if (visibility == VISIBLE){
			restartThreads();
			post(new Runnable() {
				@Override
				public void run()
				{
					if (AppWorldMemory.world != null){
						((MapActivity) getContext()).initializeResume();
					}
				}
			});
		} else {
			pauseThreads();
		}
	}

	private float tileSize()
	{
		return tileSizes[zoomLevel] * density;
	}

	/** Keeps at least half of the visible part of the map on the level's map. */
	private void clampScroll()
	{
		mapX = clamp(mapX, true);
		mapY = clamp(mapY, false);
	}

	private float clamp(float position, boolean horizontal)
	{
		if (mapWidth == null || mapLevel >= mapWidth.length){
			return position;
		}
		getLocalVisibleRect(visible);
		float half = (horizontal ? visible.width() : visible.height()) / 2f;
		float size = (horizontal ? mapWidth[mapLevel] : mapHeight[mapLevel]) * tileSize();
		return Math.max(-half, Math.min(position, size - half));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(0xFF000000);
		if (AppWorldMemory.world == null || AppWorldMemory.maps == null || mapLevel >= AppWorldMemory.maps.size()){
			return;
		}
		if (mapWidth == null){
			updateMaps();
		}
		Map<Sector, MemoryLocation> memory = AppWorldMemory.maps.get(mapLevel);
		Empire empire = AppWorldMemory.empire;
		float ts = tileSize();
		int x0 = (int) Math.floor(mapX / ts), y0 = (int) Math.floor(mapY / ts);
		int x1 = (int) ((mapX + getWidth()) / ts), y1 = (int) ((mapY + getHeight()) / ts);
		Settlement improving = status == 6 ? GeneralMethods.getSettlement() : null;

		// Terrain, roads, portals, settlements and the armies of other empires
		for (int x = x0; x <= x1; x++){
			for (int y = y0; y <= y1; y++){
				Sector sector = new Sector(x, y);
				MemoryLocation location = memory.get(sector);
				if (location == null){
					continue;
				}
				setTile(x, y, 0);
				Bitmap tile = ImageMethods.getImage(getContext(), 5000 + location.getTerrainId());
				if (tile == null){
					tile = ImageMethods.getImage(getContext(), 5000 + location.getTerrainId() / 10 * 10);
				}
				if (tile != null){
					canvas.drawBitmap(tile, null, rect, null);
				} else {
					fill(canvas, 0xFF707070);
				}
				if (improving != null && GeneralMethods.canImprove(improving, sector)){
					fill(canvas, 0x5000FF00);
				}
				if (location.getRoad() > 0){
					drawRoad(canvas, memory, x, y, location.getRoad());
				}
				if (location.hasPortal()){
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(0xFF000000);
					canvas.drawCircle(rect.centerX(), rect.centerY(), ts / 5, paint);
				}
				if (location.hasSettlement()){
					MemorySettlement settlement = location.getSettlement();
					setTile(x, y, settlement.getTypeInt() >= 5 && settlement.getTypeInt() <= 7 ? ts / 4 : ts / 8);
					Bitmap image = ImageMethods.getImage(getContext(), 1700 + 10 * settlement.getTypeInt());
					if (image != null){
						canvas.drawBitmap(image, null, rect, null);
					}
					stroke(canvas, ImageMethods.getEmpireColor(settlement.getEmpireId()), 2 * density);
				}
				for (MemoryArmy army : location.getArmies()){
					if (army.getEmpireId() != empire.getId()){
						drawArmy(canvas, x, y, army.getEmpireId());
						break;
					}
				}
			}
		}
		for (Army army : empire.getArmies()){
			if (army.getLevel() == mapLevel){
				drawArmy(canvas, army.getSector().getX(), army.getSector().getY(), empire.getId());
			}
		}

		// The settlement's terrain project, the army path and the selection
		Settlement settlement = status == 5 || status == 6 ? GeneralMethods.getSettlement() : null;
		if (settlement != null && settlement.getLevel() == mapLevel && settlement.hasTerrainProject()){
			setTile(settlement.getTerrainProject().getSector().getX(), settlement.getTerrainProject().getSector().getY(), ts / 6);
			stroke(canvas, 0xFF40FF40, 2 * density);
		}
		if (!path.isEmpty() && pathLevel == mapLevel && (status == 1 || status == 2)){
			Sector from = GeneralMethods.getArmy().getSector();
			paint.setColor(blink ? 0xFFFFFFFF : 0xFFFFE040);
			paint.setStrokeWidth(2 * density);
			for (Sector to : path){
				canvas.drawLine((from.getX() + 0.5f) * ts - mapX, (from.getY() + 0.5f) * ts - mapY,
						(to.getX() + 0.5f) * ts - mapX, (to.getY() + 0.5f) * ts - mapY, paint);
				canvas.drawCircle((to.getX() + 0.5f) * ts - mapX, (to.getY() + 0.5f) * ts - mapY, 2.5f * density, paint);
				from = to;
			}
		}
		if (selected != null){
			setTile(selected.getX(), selected.getY(), 1);
			stroke(canvas, blink ? 0xFFFFFFFF : 0xFFFFE040, 3 * density);
		}
	}

	/** Sets rect to the tile of the sector, shrunk by inset pixels on each side. */
	private void setTile(int x, int y, float inset)
	{
		float ts = tileSize();
		rect.set(x * ts - mapX + inset, y * ts - mapY + inset, (x + 1) * ts - mapX - inset, (y + 1) * ts - mapY - inset);
	}

	private void fill(Canvas canvas, int color)
	{
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRect(rect, paint);
	}

	private void stroke(Canvas canvas, int color, float width)
	{
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		canvas.drawRect(rect, paint);
	}

	/** Roads join the centres of neighbouring road sectors; a road alone is a square. */
	private void drawRoad(Canvas canvas, Map<Sector, MemoryLocation> memory, int x, int y, int road)
	{
		float ts = tileSize();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF8B5A2B);
		paint.setStrokeWidth(road * ts / 14);
		float cx = (x + 0.5f) * ts - mapX, cy = (y + 0.5f) * ts - mapY;
		canvas.drawRect(cx - road * ts / 28, cy - road * ts / 28, cx + road * ts / 28, cy + road * ts / 28, paint);
		for (int dir = 1; dir <= 8; dir++){
			Sector step = MovementProcess.step(new Sector(x, y), dir);
			MemoryLocation next = memory.get(step);
			if (next != null && next.getRoad() > 0){
				canvas.drawLine(cx, cy, cx + (step.getX() - x) * ts / 2, cy + (step.getY() - y) * ts / 2, paint);
			}
		}
	}

	/** An army is a disc in its empire's colour in the lower left of the tile. */
	private void drawArmy(Canvas canvas, int x, int y, int empireId)
	{
		float ts = tileSize();
		float cx = (x + 0.3f) * ts - mapX, cy = (y + 0.7f) * ts - mapY;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ImageMethods.getEmpireColor(empireId));
		canvas.drawCircle(cx, cy, ts / 5, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		paint.setColor(0xFF000000);
		canvas.drawCircle(cx, cy, ts / 5, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN){
			touchX = event.getX();
			touchY = event.getY();
			dragging = false;
			if (scrollThread != null){
				scrollThread.interrupt();
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE){
			float dx = event.getX() - touchX, dy = event.getY() - touchY;
			if (dragging || Math.abs(dx) + Math.abs(dy) > touchSlop){
				dragging = true;
				mapX -= dx;
				mapY -= dy;
				clampScroll();
				touchX = event.getX();
				touchY = event.getY();
				invalidate();
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && !dragging){
			performClick();
			tap(new Sector((int) Math.floor((event.getX() + mapX) / tileSize()), (int) Math.floor((event.getY() + mapY) / tileSize())));
		}
		return true;
	}

	@Override
	public boolean performClick()
	{
		return super.performClick();
	}

	/** A tap on a remembered sector of the shown level. */
	private void tap(Sector sector)
	{
		if (AppWorldMemory.world == null || !AppWorldMemory.maps.get(mapLevel).containsKey(sector)){
			return;
		}
		MapActivity activity = (MapActivity) getContext();
		Empire empire = AppWorldMemory.empire;
		if (status == 2){
			// Move mode: the tapped sector becomes the army's destination
			Army army = GeneralMethods.getArmy();
			if (army.getLevel() == mapLevel){
				String sequence = PathfinderArmy.findPathSequence(AppWorldMemory.world, empire, army, false, true,
						army.getSector(), sector, AppWorldMemory.world.getMaps().get(mapLevel), AppWorldMemory.maps.get(mapLevel));
				army.setMoveSequence(sequence);
				updateMovementPath();
				activity.updateObjectText();
				if (!sequence.equals("")){
					activity.removeEventListItem(1003, army);
				}
			}
		} else if (status == 6){
			// Improve mode: the settlement improves the farmland of the tapped sector (terrain project 1)
			Settlement settlement = GeneralMethods.getSettlement();
			if (settlement != null && settlement.getLevel() == mapLevel && GeneralMethods.canImprove(settlement, sector)){
				settlement.setTerrainProject(new TerrainProject(1, sector));
				activity.updateObjectText();
				invalidate();
			}
		} else {
			// Select the player's armies and settlement on the sector in turn
			List<Object> objects = new ArrayList<Object>();
			for (Army army : empire.getArmies()){
				if (army.getLevel() == mapLevel && army.getSector().equals(sector)){
					objects.add(army);
				}
			}
			for (Settlement settlement : empire.getSettlements()){
				if (settlement.getLevel() == mapLevel && settlement.getSector().equals(sector)){
					objects.add(settlement);
				}
			}
			if (objects.isEmpty()){
				if (status != 0){
					activity.setStatus(0, -1);
				}
				return;
			}
			Object current = status == 1 ? GeneralMethods.getArmy() : status == 5 ? GeneralMethods.getSettlement() : null;
			Object next = objects.get((objects.indexOf(current) + 1) % objects.size());
			if (next instanceof Army){
				activity.setStatus(1, empire.getArmies().indexOf(next));
			} else {
				activity.setStatus(5, empire.getSettlements().indexOf(next));
			}
		}
	}
}
