/*
 * Renders and drives a scrollable level-select map as an Android view. The constructor loads
 * settings, progress, fonts, paints, decorations and music, and onSizeChanged then builds the
 * MapBoard, loads level nodes from LevelMap and precomputes the easing tables. Each onDraw
 * advances time-based animations (scroll easing, logo bounce, sine pulse, background colour blend,
 * decoration drift), paints the layers back to front and calls invalidate to request the next
 * frame. Touches pick a level or button on down and act on up, either starting the Game activity
 * or sending MenuEvent objects to registered MenuListeners. LevelStore holds the mute flags,
 * current level and last finished level, and GameProgress holds the scores.
 */
package com.talsarel.jellynopuzzle.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;


import com.talsarel.jellynopuzzle.Billing;
import com.talsarel.jellynopuzzle.BitmapMap;
import com.talsarel.jellynopuzzle.BubbleInfo;
import com.talsarel.jellynopuzzle.ColorInterpolator;
import com.talsarel.jellynopuzzle.Game;
import com.talsarel.jellynopuzzle.GameButton;
import com.talsarel.jellynopuzzle.GameSaver;
import com.talsarel.jellynopuzzle.GameUtils;
import com.talsarel.jellynopuzzle.LevelStore;
import com.talsarel.jellynopuzzle.R;
import com.talsarel.jellynopuzzle.SoundManager;
import com.talsarel.jellynopuzzle.menu.map.MapBoard;
import com.talsarel.jellynopuzzle.menu.map.item.ObjectType;
import com.talsarel.jellynopuzzle.menu.map.item.State;
import com.safedk.android.utils.Logger;

import app.map.AdPolicy;
import app.map.LevelInfo;
import app.map.LevelMap;
import app.map.SpriteSheet;

import savedata.GameProgress;

import node.LevelLabel;
import mapitem.LevelNode;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

/**
 * Scrolling map menu. The map is a grid of screens, each one view wide and high; board.offsetX and
 * board.offsetY pick the target screen, and scrollX/scrollY ease toward it once per frame. Many
 * methods share the field index as their loop counter, so a method that loops over index must not
 * call another that does the same mid-loop.
 */
public class MenuView extends View {

    /**
     * Fonts, the music player and these paints are static, so every instance shares them and each
     * new instance's init replaces them.
     */
    private static Typeface titleTypeface;
    private static Typeface bodyTypeface;
    private static MediaPlayer menuMusic;
    private static Paint fillPaint;
    private static Paint whitePaint;
    private static Paint highlightPaint;
    /**
     * onMeasure divides the view into this grid: a 1200x800 view gives cellWidth 100 and
     * splitHeight 100.
     */
    public static final int GRID_ROWS = 8,
	    GRID_COLUMNS = 12;
    /**
     * Vertical shift between the touch/draw position of level icons and
     * their cells.
     */
    private final int topOffset = 60;

    /**
     * Created empty in init; onDraw calls drawPending only when this list has entries.
     */
    @SuppressWarnings("rawtypes")
    public ArrayList pendingEvents;
    /**
     * Row height and column width of one grid cell, both set in onMeasure and used for every
     * map-space position.
     */
    private int splitHeight, cellWidth;
    protected LevelStore settings;
    private SpriteSheet spriteSheet;
    private BitmapMap bitmapMap;
    private Rect textBounds = new Rect();

    /**
     * frameCounter cycles through 0..49 in onDraw; levelIndex is the loop counter of unlockLevel.
     */
    private int frameCounter = 0, levelIndex;
    /**
     * Item and button indices under the finger on ACTION_UP, compared with the indices found on
     * ACTION_DOWN to decide whether a tap counts.
     */
    private int lastTouchIndex = 0, lastMoveIndex = 0;
    /**
     * bounceTable drives the logo drop, scrollCurve adds speed to scrolling in proportion to
     * distance, and sineTable drives the pulsing of the stamp and of type 11 buttons.
     */
    private float[] bounceTable, scrollCurve, sineTable;
    private int logoWidth, logoHeight;
    /**
     * drawRect is scratch space reused by every draw method, so its contents are valid only within
     * the method that just set it.
     */
    private RectF viewRect, drawRect = new RectF(0, 0, 0, 0), hitRect;
    /**
     * Posts logoLoader retries on the thread that created the view.
     */
    private Handler handler = new Handler();
    private Context context;
    /**
     * Built at field initialisation with the view's resources; supplies map items, world labels
     * and per-level screen positions.
     */
    public LevelMap levelStore = new LevelMap(getResources());
    private ArrayList levelList, decorations = new ArrayList();
    private ColorInterpolator colorInterpolator = new ColorInterpolator();
    /**
     * Each time field holds the currentTimeMillis of its animation's last step; the matching
     * update method compares the frame time against it to throttle and to size the step.
     */
    private double lastFrameTime = 0,
	    lastScrollTimeX = 0,
	    lastScrollTimeY = 0,
	    lastColorTime = 0,
	    lastZoomTime = 0,
	    lastWaveTime = 0,
	    lastSineTime = 0,
	    lastSoundTime = 0;
    /**
     * backgroundColor is the sky colour blended toward the current screen's entry; subIndex is the
     * inner loop counter of initLevelState.
     */
    private int backgroundColor,
	    subIndex;
    /**
     * dragStartX and dragStartY are the touch-down point in map coordinates (last settled scroll
     * plus finger position), which lets a drag set scrollX directly.
     */
    float touchX, touchY,
	    dragStartX, dragStartY;
    private int index, boardTop, boardLeft;
    private float verticalWobble = 0f;

    private String playLabel, logoutLabel, connectLabel;
    private long startTime = 0;

    /**
     * Created in onSizeChanged; many methods dereference it without a null check, so they require
     * a completed size change first.
     */
    public MapBoard board;
    /**
     * maxScrollX and maxScrollY are the pixel scroll of the target screen (view size times board
     * offset); frameDelta is shared scratch for elapsed milliseconds.
     */
    private int maxScrollX = 0,
	    maxScrollY = 0,
	    frameDelta = 0;

    /**
     * Current pixel scroll, subtracted from every map-space coordinate when drawing.
     */
    private float scrollX, scrollY;
    /**
     * Scroll at the end of the last easing step, used on ACTION_DOWN to anchor a drag.
     */
    private float lastScrollX = 0f, lastScrollY = 0f;
    /**
     * Indices found under the finger on ACTION_DOWN, -1 when nothing was hit.
     */
    private int pressedLevelIndex = 0,
	    pressedButtonIndex = 0;

    /**
     * scrolling is true from down to up and pauses easing; dragging is true once a move passes the
     * threshold and suppresses the press enlargement of buttons.
     */
    private boolean scrolling = false,
	    dragging = false,
	    pressingButton = false,
	    snapX = false,
	    snapY = false;

    /**
     * One intent reused for every level start, so each start overwrites the previous extras.
     */
    private Intent gameIntent;
    private GameButton currentButton;
    private LevelNode currentNode;
    ListenerRegistry listenerRegistry = new ListenerRegistry();
    private ArrayList labelList;
    /**
     * musicButtonIndex and soundButtonIndex stay -1 until onSizeChanged finds the buttons;
     * zoomPercent is the scale of the finished-level badge and starts at 40.
     */
    private int hoverIndex = 0,
	    musicButtonIndex = -1,
	    soundButtonIndex = -1,
	    zoomPercent = 40,
	    lastLevelId = 0;
    /**
     * hitLeft, hitMinX and hitMaxX are scratch for isVisible; scaleWobble is the current sineTable
     * sample; freeHeight is the gap used to fit the logo.
     */
    private float hitLeft, hitMinX, hitMaxX,
	    scaleWobble = 0f,
	    freeHeight;

    private GameProgress gameProgress;

    /**
     * focusIndex is the list index of the level just finished, or -1; waveIndex and sineIndex are
     * table positions; iconInset is the stamp's pulsing growth.
     */
    private int focusIndex = -1,
	    waveIndex = 0,
	    sineIndex = 0,
	    iconInset;
    private SoundManager soundBank;
    private Billing billing;
    private Paint clearPaint,
	    titleTextPaint,
	    titleStrokePaint,
	    bodyTextPaint,
	    bodyStrokePaint,
	    smallTextPaint,
	    smallStrokePaint,
	    infoPaint;
    private boolean waveDone = false,
	    facebookOpen = false;
    /**
     * logoBitmap and backgroundBitmap are both required before onDraw leaves the loading state;
     * recycleBitmaps frees all three.
     */
    private Bitmap logoBitmap,
	    backgroundBitmap,
	    cachedBitmap;

    /**
     * currentLevel is the level id highlighted by drawStamp, starting at 1 until
     * refreshCurrentLevel reads the stored value; the text heights are half the height of an "X".
     */
    private int currentLevel = 1, smallTextHeight, textHeight;
    private int viewWidth, viewHeight;
    private AdPolicy adPolicy;
    /**
     * Scale of the type 15 button: it grows toward 1 away from the home screen and shrinks to 0 on
     * it.
     */
    private float soundScale = 0;
    /**
     * Retries any missing decode every 250 ms, running the garbage collector between tries, and
     * repaints after each attempt; onDraw shows only the plain background until both bitmaps
     * exist.
     */
    private Runnable logoLoader = new Runnable() {
	@Override
	public void run() {
	    if (logoBitmap == null) {
		logoBitmap = bitmapMap.decodeSampledBitmap(
			getResources(),
			R.drawable.jellylogo,
			cellWidth * 8, splitHeight * 4);
	    }
	    if (backgroundBitmap == null) {
		backgroundBitmap = bitmapMap.getBitmap(
			3, 7, context);
	    }
	    if (isLogoLoading()) {
		handler.postDelayed(this, 250);
		System.gc();
	    }
	    postInvalidate();
	}
    };

    /**
     * init runs before the view is measured, so nothing it sets up may depend on sizes; those
     * steps wait for onSizeChanged.
     */
    public MenuView(Context context, AttributeSet attributeSet) {
	super(context, attributeSet);
	this.context = context;
	init();
    }

    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
    }

    /**
     * Draws the buttons with behavior 1 in map space, shifted by the scroll like level icons,
     * while drawGameButtons draws those with behavior 0 at fixed screen positions.
     */
    private void drawButtons(Canvas canvas) {
	for (index = 0; index < board.buttons.length; index++) {
	    if (board.buttons[index].behavior == 1) {
		currentButton = board.buttons[index];
		RectF buttonRect = board.getButtonRect(index);
		canvas.save();
		// A held button is shown 10% larger unless the finger is dragging the map.
		if (currentButton.isActive() && !dragging) {
		    canvas.scale(1.1f, 1.1f,
			    buttonRect.centerX(),
			    buttonRect.centerY());
		}
		drawRect.set(buttonRect.left - scrollX,
			buttonRect.top - scrollY,
			buttonRect.right - scrollX,
			buttonRect.bottom - scrollY);
		// Type 11 pulses with scaleWobble: a sine sample in -1..1 gives a scale between 0.97 and
		// 1.03.
		if (currentButton.type == 11) {
		    canvas.scale(
			    1f + (scaleWobble * 0.03f),
			    1f + (scaleWobble * 0.03f),
			    buttonRect.centerX(),
			    buttonRect.centerY());
		    canvas.drawBitmap(
			    bitmapMap.getBitmap(10, 11, context), null,
			    drawRect, fillPaint);
		    // Sets textHeight only if it is still 0, as a fallback for when it was never measured.
		    if (textHeight == 0) {
			textHeight = (int) bodyTextPaint.getTextSize() / 2;
		    }
		}
		if (currentButton.type == 18) {
		    // Type 18 shows one of two images depending on whether the ad policy reports a
		    // signed-in state; with no policy the second image is used.
		    if ((adPolicy != null)
			    && ((adPolicy).isSignedIn())) {
			canvas.drawBitmap(
				bitmapMap.getBitmap(10, 20, context),
				null, drawRect, fillPaint);
		    } else {
			canvas.drawBitmap(
				bitmapMap.getBitmap(10, 19, context),
				null, drawRect, fillPaint);
		    }
		}
		// Types 21 to 23 are not drawn at all while pressed.
		if ((currentButton.type == 21 || currentButton.type == 22 || currentButton.type == 23)
			&& !currentButton.isPressed()) {
		    canvas.drawBitmap(
			    bitmapMap.getBitmap(
				    10,
				    currentButton.type, context),
			    null, drawRect, fillPaint);
		}
		// Restoring here keeps each button's scaling from carrying over to the next button.
		canvas.restore();
	    }
	}
    }

    /**
     * Hands the map items to the board so it can compute their rectangles, then rebuilds the
     * buttons with the given flag; must run before anything that reads levelList or labelList.
     */
    private void loadLevels(boolean includeRatingLevel) {
	levelList = levelStore.getMapItems();
	labelList = levelStore.getWorlds();
	board.loadItems(levelList);
	board.refreshButtons(context, includeRatingLevel);
    }

    /**
     * Draws each level icon whose column lies near the viewport, placed topOffset above its cell
     * and shifted by the scroll.
     */
    private void drawLevels(Canvas canvas) {
	for (index = 0; index < levelList.size(); index++) {
	    currentNode = (LevelNode) levelList.get(index);
	    if (isVisible(currentNode)) {
		hitRect = board.getItemRect(index);
		drawRect.set(hitRect.left - scrollX, hitRect.top - scrollY
			- topOffset, hitRect.right - scrollX, hitRect.bottom
			- scrollY - topOffset);
		canvas.save();
		// A pressed node that can be selected is drawn 20% larger around its centre.
		if (currentNode.isSelected() && currentNode.isSelectable()) {
		    canvas.scale(1.2f, 1.2f, drawRect.centerX(),
			    drawRect.centerY());
		}
		canvas.drawBitmap(spriteSheet.loadIcon(currentNode.getIconId(), context),
			null, drawRect, fillPaint);
		// Only level nodes in the OPENED state show their label.
		if (isOpenedLevel(currentNode)) {
		    drawOutlinedText(canvas, currentNode.getLabel(), drawRect);
		}
		// The done badge covers the lower-right part of the icon: with a 100 px cell the left and
		// top edges move 40 px inward. The final level gets a different badge.
		if (currentNode.isDone()) {
		    drawRect.set(drawRect.left + cellWidth / 2.5f,
			    drawRect.top + splitHeight / 2.5f, drawRect.right,
			    drawRect.bottom);
		    if (currentNode.getIndex() == LevelStore.TOTAL_LEVELS) {
			canvas.drawBitmap(
				spriteSheet.loadIcon(SpriteSheet.GAME_FINISHED_ICON, context),
				null, drawRect, fillPaint);
		    } else {
			canvas.drawBitmap(
				spriteSheet.loadIcon(SpriteSheet.LEVEL_DONE, context),
				null, drawRect, fillPaint);
		    }
		}
		canvas.restore();
	    }
	}
    }

    /**
     * Delivers the event to every listener registered under MenuListener, in registration order,
     * on the calling thread; getListeners returns a fresh Vector, so registrations made during
     * delivery take effect only for later events.
     */
    void fireEvent(MenuEvent menuEvent) {
	Vector listeners = listenerRegistry.getListeners(MenuListener.class);
	for (int i = 0; i < listeners.size(); i++) {
	    ((ListenerRegistry.ListenerEntry) listeners.get(i)).listener
		    .onMenuEvent(menuEvent);
	}
    }

    /**
     * Draws the highlight around the current level's cell, extended by half a cell on each side
     * plus iconInset. With cellWidth 100, x 3, screenX 1, viewWidth 1200, scrollX 1200 and no
     * wobble, left is 250 and right is 450, twice the cell width.
     */
    private void drawStamp(Canvas canvas) {
	LevelInfo levelInfo = levelStore.getItemById(currentLevel);
	iconInset = (int) (scaleWobble * cellWidth * 0.1f);
	drawRect.set(
		levelInfo.x * cellWidth - (cellWidth * 0.5f)
			+ (levelInfo.screenX * viewWidth) - scrollX - iconInset,
		levelInfo.y * splitHeight
			- (splitHeight * 0.5f)
			+ (levelInfo.screenY * viewHeight) - scrollY - iconInset
			- topOffset,
		levelInfo.x * cellWidth
			+ cellWidth
			+ (cellWidth * 0.5f)
			+ (levelInfo.screenX * viewWidth) - scrollX + iconInset,
		levelInfo.y * splitHeight
			+ splitHeight
			+ (splitHeight * 0.5f)
			+ (levelInfo.screenY * viewHeight) - scrollY + iconInset
			- topOffset);
	canvas.drawBitmap(
		spriteSheet.loadIcon(SpriteSheet.LEVEL_HIGHLIGHT, context),
		null, drawRect, fillPaint);
    }

    /**
     * Draws a badge over the just-finished level, placed from the target screen offset rather than
     * from scrollX and scaled by zoomPercent; updateZoom shrinks the scale every frame until it
     * clears focusIndex, so the badge closes in onto the icon.
     */
    private void drawSelection(Canvas canvas) {
	if (focusIndex == -1)
	    return;
	LevelNode item = levelStore.getItem(focusIndex);
	RectF currentBounds = board.getItemRect(focusIndex);
	drawRect.set(currentBounds.left + cellWidth / 2.5f - (board.offsetX
		* viewWidth),
		currentBounds.top + splitHeight / 2.5f - (board.offsetY * viewHeight)
			- topOffset, currentBounds.right - (board.offsetX * viewWidth),
		currentBounds.bottom - (board.offsetY * viewHeight) - topOffset);
	canvas.save();
	canvas.scale(zoomPercent,
		zoomPercent, drawRect.centerX(),
		drawRect.centerY());
	if (item.getIndex() != LevelStore.TOTAL_LEVELS) {
	    canvas.drawBitmap(spriteSheet.loadIcon(SpriteSheet.LEVEL_DONE, context),
		    null, drawRect, fillPaint);
	} else {
	    canvas.drawBitmap(spriteSheet.loadIcon(SpriteSheet.GAME_FINISHED_ICON, context),
		    null, drawRect, fillPaint);
	}
	canvas.restore();
    }

    /**
     * The logo appears only while the target screen is the home screen (0, 0). It spans 8 columns,
     * centred, and its height starts at 4.5 rows; when the gap between button 11's bottom and
     * button 5's top (less 5 px) is under 70% of that height, the height becomes gap / 0.7. It is
     * centred on the gap and lifted by verticalWobble.
     */
    private void drawLogo(Canvas canvas) {
	if ((board.offsetX == 0) && (board.offsetY == 0)) {
	    boardLeft = (getWidth() - (cellWidth * 8)) / 2;
	    logoHeight = (int) (splitHeight * 4.5f);
	    freeHeight = board.getButtonRect(5).top - 5f
		    - board.getButtonRect(11).bottom;
	    if (freeHeight < (logoHeight * 0.7f)) {
		logoHeight = (int) (freeHeight / 0.7f);
	    }
	    boardTop = (int) (board.getButtonRect(11).bottom + ((freeHeight - logoHeight) / 2f));
	    drawRect.set(
		    boardLeft - scrollX,
		    boardTop - verticalWobble - scrollY,
		    boardLeft - scrollX + (cellWidth * 8),
		    boardTop - verticalWobble - scrollY + logoHeight);
	    canvas.drawBitmap(logoBitmap,
		    null, drawRect, fillPaint);
	}
    }

    /**
     * Places each world label at its grid cell plus its screen offset and lowers the baseline by
     * half an "X" height so the text is centred on that point; fill is drawn first, then the
     * outline.
     */
    private void drawLabels(Canvas canvas) {
	bodyTextPaint.getTextBounds("X", 0, 1,
		textBounds);
	textHeight = textBounds.height() / 2;
	for (LevelLabel label : (ArrayList<LevelLabel>) labelList) {
	    canvas.drawText(label.getLabel(),
		    (label.getColumn() * cellWidth)
			    + (label.getScreenX() * viewWidth)
			    - scrollX,
		    (label.getRow() * splitHeight)
			    + (label.getScreenY() * viewHeight)
			    - scrollY + textHeight,
		    bodyTextPaint);
	    canvas.drawText(label.getLabel(),
		    (label.getColumn() * cellWidth)
			    + (label.getScreenX() * viewWidth)
			    - scrollX,
		    (label.getRow() * splitHeight)
			    + (label.getScreenY() * viewHeight)
			    - scrollY + textHeight,
		    bodyStrokePaint);
	}
    }

    /**
     * Subtracting half of (descent + ascent) from the centre puts the glyphs' middle on the
     * rectangle's centre; the stroke paint is drawn after the fill so the outline sits on top.
     */
    private void drawOutlinedText(Canvas canvas, String label,
		    RectF paramRectF) {
	canvas.drawText(label, paramRectF.centerX(),
		(int) (paramRectF.centerY() - (titleTextPaint.descent() + titleTextPaint.ascent()) / 2f),
		titleTextPaint);
	canvas.drawText(label, paramRectF.centerX(),
		(int) (paramRectF.centerY() - (titleStrokePaint.descent() + titleStrokePaint.ascent()) / 2f),
		titleStrokePaint);
    }

    /**
     * Clears the stored mute flag and restarts playback if it stopped. The volume is 1 -
     * ln(40)/ln(50), about 1 - 0.943 = 0.057. Player errors are swallowed so the change event
     * still fires.
     */
    private void resumeMusic() {
	settings.setMusicMuted(false);
	try {
	    if (!menuMusic.isPlaying()) {
		startMusic();
	    }
	} catch (Exception ignored) {
	}
	float volume = 0f;
	try {
	    volume = (float) (Math.log(50f - 10f) / Math.log(50));
	} catch (Exception ignored) {
	}
	float invertedLogVolume = 1 - volume;
	try {
	    menuMusic.setVolume(invertedLogVolume,
		    invertedLogVolume);
	} catch (Exception ignored) {
	}
	fireEvent(new MenuEvent(this, MenuEvent.MUSIC_SOUND_CHANGE));
    }

    /**
     * Only the stored flag changes; playSound checks it before each sound.
     */
    private void unmuteSound() {
	settings.setSoundMuted(false);
    }

    /**
     * Steps at most once per 16 ms, by 0.05: toward 0 on the home screen and upward elsewhere,
     * stopping once it passes 1, about 21 steps from 0.
     */
    private void updateSoundScale(double thisFrameTime) {
	if (thisFrameTime - lastSoundTime < 16)
	    return;
	lastSoundTime = System.currentTimeMillis();
	if ((board.offsetX == 0)
		&& (board.offsetY == 0)) {
	    if (soundScale > 0)
		soundScale -= .05f;
	} else {
	    if (soundScale <= 1)
		soundScale += .05f;
	}
    }

    /**
     * Blends toward the colour entry for the current horizontal screen at most every 4 ms;
     * initMapColors supplies entries 0 to 7, the same range onTouchEvent allows for offsetX.
     */
    private void updateColor(double thisFrameTime) {
	if (thisFrameTime - lastColorTime < 4) {
	    return;
	}
	lastColorTime = System.currentTimeMillis();
	backgroundColor = colorInterpolator.blendColor(backgroundColor,
		board.getEntry(board.offsetX), 4);
    }

    /**
     * Runs every frame: with elapsed time capped at 64 ms, zoom drops by elapsed * 2 / 16, so a 16
     * ms frame takes off 2 and 40 reaches 1 in about 20 frames. At 1 or below focusIndex is
     * cleared, which ends drawSelection.
     */
    private void updateZoom(double thisFrameTime) {
	int zoomDelta, zoomSpeed = 2;
	zoomDelta = (int) (thisFrameTime - lastZoomTime);
	lastZoomTime = System.currentTimeMillis();
	if (zoomDelta > 64) {
	    zoomDelta = 64;
	}
	zoomPercent = (int) (zoomPercent - (zoomDelta
		* zoomSpeed) / 16f);
	if (zoomPercent <= 1) {
	    focusIndex = -1;
	}
    }

    /**
     * At most every 10 ms, eases scrollX toward viewWidth * offsetX while no finger is down.
     * Within 2 px it stops moving and clears snapX. The distance indexes scrollCurve, so far
     * targets move fast and near ones slow. The first call measures from time 0 and is capped at
     * 64 ms.
     */
    private void updateScrollX(double thisFrameTime) {
	if (thisFrameTime - lastScrollTimeX < 10)
	    return;
	frameDelta = (int) (thisFrameTime - lastScrollTimeX);
	if (frameDelta > 64) {
	    frameDelta = 64;
	}
	lastScrollTimeX = System.currentTimeMillis();
	maxScrollX = viewWidth
		* board.offsetX;
	int scrollDistance = (int) Math.abs(scrollX
		- maxScrollX + 1);

	if ((scrollX > maxScrollX + 2) && !scrolling) {
	    scrollLeftX(frameDelta, scrollDistance);
	} else {
	    if ((scrollX < maxScrollX - 2) && !scrolling) {
		scrollRightX(frameDelta, scrollDistance);
	    } else {
		snapX = false;
	    }
	}
	lastScrollX = scrollX;
    }

    /**
     * Walks bounceTable about one entry per 16 ms (16 ms advances 1, 32 ms advances 2), clamped to
     * the last entry. Entry 0 is 1, so the logo starts 0.7 view heights above its place and
     * settles with a damped bounce; after index 299 waveDone freezes it.
     */
    private void updateWave(double thisFrameTime) {
	if (waveDone)
	    return;
	frameDelta = (int) (thisFrameTime - lastWaveTime);
	if (frameDelta > 64) {
	    frameDelta = 64;
	}
	lastWaveTime = System.currentTimeMillis();
	verticalWobble = bounceTable[waveIndex]
		* viewHeight * .7f;
	if (waveIndex < 299) {
	    waveIndex += Math.round((frameDelta / 16f) - 1)
		    + 1;
	    if (waveIndex > bounceTable.length - 1) {
		waveIndex = bounceTable.length - 1;
	    }
	} else {
	    waveDone = true;
	}
    }

    /**
     * At most every 12 ms, reads the next sine sample and advances by about one entry per 32 ms
     * (16 ms gives 1, 48 ms gives 2); the reset after 99 keeps the index within 0..99, one full
     * period of the table.
     */
    private void updateSine(double thisFrameTime) {
	if (thisFrameTime - lastSineTime < 12)
	    return;
	frameDelta = (int) (thisFrameTime - lastSineTime);
	lastSineTime = System.currentTimeMillis();
	scaleWobble = sineTable[sineIndex];
	sineIndex += Math.round((frameDelta / 32f) - 1) + 1;
	if (sineIndex > 99) {
	    sineIndex = 0;
	}
    }

    /**
     * Vertical counterpart of updateScrollX with a 9 ms throttle, easing scrollY toward viewHeight
     * * offsetY while no finger is down.
     */
    private void updateScrollY(double thisFrameTime) {
	int scrollDistance;
	if (thisFrameTime - lastScrollTimeY < 9)
	    return;
	frameDelta = (int) (thisFrameTime - lastScrollTimeY);
	if (frameDelta > 64) {
	    frameDelta = 64;
	}
	maxScrollY = viewHeight
		* board.offsetY;
	scrollDistance = (int) Math.abs(scrollY
		- maxScrollY - 1);
	lastScrollTimeY = System.currentTimeMillis();
	if ((scrollY > maxScrollY + 2) && !scrolling) {
	    scrollUpY(frameDelta, scrollDistance);
	} else {
	    if ((scrollY < maxScrollY - 2) && !scrolling) {
		scrollDownY(frameDelta, scrollDistance);
	    } else {
		snapY = false;
	    }
	}
	lastScrollY = scrollY;
    }

    /**
     * Opens the node if it is a level and the list holds a finished node whose id equals
     * parentLevelId; returns true on the first such match. It never locks a node.
     */
    private boolean unlockLevel(LevelNode levelNode, int parentLevelId) {
	levelIndex = 0;
	for (levelIndex = 0; levelIndex < levelList
		.size(); levelIndex++) {
	    if ((levelNode.getType() == ObjectType.LEVEL)
		    && (((LevelNode) levelList
			    .get(levelIndex)).getIndex() == parentLevelId)
		    && ((((LevelNode) levelList.get(levelIndex))
			    .isDone()))) {
		levelNode.setState(State.OPENED);
		return true;
	    }
	}
	return false;
    }

    /**
     * Samples e^(-6t) * cos(2*pi*t) for t = 0, 0.01, ..., 2.99: 1 at the start, about -0.05 at t =
     * 0.5, then three decaying swings.
     */
    private void buildWaveTable() {
	bounceTable = new float[300];
	float t = 0;
	for (int index = 0; index < bounceTable.length; index++) {
	    bounceTable[index] = (float) (Math
		    .exp(-6.0f * t) * Math
		    .cos(t * Math.PI * 2));
	    t += 0.01f;
	}
    }

    /**
     * Two periods of sine in 200 samples, 100 samples per period; updateSine uses only the first
     * period.
     */
    private void buildSineTable() {
	sineTable = new float[200];
	float i = 0;
	for (int index = 0; index < sineTable.length; index++) {
	    sineTable[index] = (float) Math.sin(i * Math.PI * 2 * 0.01);
	    i += 1f;
	}
    }

    /**
     * One entry per pixel of view width, i^2 / 3000: distance 300 adds 30 px per step and 1199
     * adds about 479; the vertical scroll indexes the same table.
     */
    private void buildScrollCurve() {
	scrollCurve = new float[viewWidth];
	for (int i = 0; i < scrollCurve.length; i++) {
	    scrollCurve[i] = (float) Math.pow(i, 2) / 3000f;
	}
    }

    /**
     * Fires RATE_APPLICATION when the stored rating value is not -1, the finished level number is
     * at least RATE_AFTER_THIS_MANY_LEVELS, and it is REMIND_RATE_AFTER_THIS_MANY_LEVELS or more
     * beyond the stored value.
     */
    private void checkRating(int i) {
	if ((settings.getRateApplication() != -1) && (i >= LevelStore.RATE_AFTER_THIS_MANY_LEVELS)
		&& ((settings.getRateApplication() + LevelStore.REMIND_RATE_AFTER_THIS_MANY_LEVELS) <= i)) {
	    fireEvent(new MenuEvent(this, MenuEvent.RATE_APPLICATION));
	}
    }

    /**
     * One colour per horizontal screen, indices 0 to 7; updateColor looks them up by
     * board.offsetX.
     */
    private void initMapColors() {
	board.insertEntry(0, ColorInterpolator.MAP_COLOR_0);
	board.insertEntry(1, ColorInterpolator.MAP_COLOR_1);
	board.insertEntry(2, ColorInterpolator.MAP_COLOR_2);
	board.insertEntry(3, ColorInterpolator.MAP_COLOR_3);
	board.insertEntry(4, ColorInterpolator.MAP_COLOR_4);
	board.insertEntry(5, ColorInterpolator.MAP_COLOR_5);
	board.insertEntry(6, ColorInterpolator.MAP_COLOR_6);
	board.insertEntry(7, ColorInterpolator.MAP_COLOR_7);
    }

    /**
     * Sizes each text style from sample text: "XX" within 60% of the first item's width for
     * titles, "XXXX" within 60% of button 5 for body text, and ten characters within 80% of button
     * 6 for small text. Needs the board's rectangles, so it runs after the board is built.
     */
    private void updateTextSizes() {
	int mostSymbols = GameUtils.determineMaxTextSize("XX",
		board.getItemRect(0).width() * 0.6f, titleTypeface);
	titleStrokePaint.setTextSize(mostSymbols);
	titleTextPaint.setTextSize(mostSymbols);
	mostSymbols = GameUtils.determineMaxTextSize("XXXX",
		board.getButtonRect(5).width() * 0.6f, bodyTypeface);
	bodyTextPaint.setTextSize(mostSymbols);
	bodyStrokePaint.setTextSize(mostSymbols);
	int longerMostSymbols = GameUtils
		.determineMaxTextSize("XXXXXXXXXX",
			board.getButtonRect(6).width() * 0.8f, bodyTypeface);
	smallTextPaint.setTextSize(longerMostSymbols);
	smallStrokePaint.setTextSize(longerMostSymbols);
    }

    private boolean isOpenedLevel(LevelNode levelNode) {
	return levelNode.getType() == ObjectType.LEVEL
		&& levelNode.getState() == State.OPENED;
    }

    /**
     * The frame gap is capped at 100 ms so decorations never jump after a pause. The updaters run
     * first, then layers are painted back to front: sky and decorations, stamp, map buttons, level
     * icons, labels, logo, fixed buttons and the finished-level badge. invalidate keeps frames
     * coming. While loading, only the background is painted and logoLoader triggers the repaints.
     */
    @Override
    protected void onDraw(Canvas paramCanvas) {
	if (frameCounter++ > 48) {
	    frameCounter = 0;
	}
	if (System.currentTimeMillis() - lastFrameTime > 100) {
	    lastFrameTime = System.currentTimeMillis() - 100;
	}
	if (!isLogoLoading()) {
	    updateDecorations((int) (System.currentTimeMillis() - lastFrameTime));
	    lastFrameTime = System.currentTimeMillis();
	    updateZoom(System.currentTimeMillis());
	    updateScrollX(System.currentTimeMillis());
	    updateScrollY(System.currentTimeMillis());
	    updateWave(System.currentTimeMillis());
	    updateSine(System.currentTimeMillis());
	    updateSoundScale(System.currentTimeMillis());
	    updateColor(System.currentTimeMillis());
	    drawDecorations(paramCanvas);
	    drawStamp(paramCanvas);
	    drawButtons(paramCanvas);
	    drawLevels(paramCanvas);
	    drawLabels(paramCanvas);
	    drawLogo(paramCanvas);
	    drawGameButtons(paramCanvas);
	    drawSelection(paramCanvas);
	    if (!pendingEvents.isEmpty()) {
		drawPending(paramCanvas);
	    }
	    invalidate();
	} else {
	    drawBackground(paramCanvas);
	}
    }

    /**
     * Horizontal test only: the icon's left edge in map space must lie between one cell left of
     * the viewport and 13 cells right of its left edge. With cellWidth 100 and scrollX 1200 that
     * is 1100..2500.
     */
    private boolean isVisible(LevelNode menuLayout) {
	hitLeft = (menuLayout.getPosX() * cellWidth)
		+ (menuLayout.getGridX() * viewWidth);
	hitMinX = scrollX - (1 * cellWidth);
	hitMaxX = scrollX + (13 * cellWidth);
	if (hitLeft < hitMinX) {
	    return false;
	}
	if (hitLeft > hitMaxX) {
	    return false;
	}
	return true;
    }

    /**
     * Paints the sky colour, then each decoration in list order. Size is a fraction of the canvas,
     * and position is interpolated from start to end by its progress values. Rotating decorations
     * turn by asin(progressY) * 800 degrees about their own centre.
     */
    private void drawDecorations(Canvas paramCanvas) {
	whitePaint.setColor(backgroundColor);
	paramCanvas.drawPaint(whitePaint);
	for (index = 0; index < decorations.size(); index++) {
	    drawRect.set(0,
		    0,
		    paramCanvas.getWidth() * (((BubbleInfo) decorations
			    .get(index)).width),
		    paramCanvas.getHeight() * (((BubbleInfo) decorations
			    .get(index)).height));
	    paramCanvas.save();
	    paramCanvas.translate(paramCanvas.getWidth()
		    * (((BubbleInfo) decorations.get(index)).startX + (((BubbleInfo) decorations
			    .get(index)).endX - ((BubbleInfo) decorations.get(index)).startX)
			    * ((BubbleInfo) decorations.get(index)).progressX),
		    paramCanvas.getHeight()
			    * (((BubbleInfo) decorations.get(index)).startY + (((BubbleInfo) decorations
				    .get(index)).endY - ((BubbleInfo) decorations.get(index)).startY)
				    * ((BubbleInfo) decorations.get(index)).progressY));
	    if ((((BubbleInfo) decorations.get(index)).rotating)
		    && (decorations.get(index) != null)) {
		paramCanvas.rotate(
			(float) Math
				.asin(((BubbleInfo) decorations
					.get(index)).progressY) * 800,
			drawRect.right / 2,
			drawRect.bottom / 2);
	    }
	    if ((decorations.get(index) != null)
		    && (bitmapMap.getBitmap(3,
			    ((BubbleInfo) decorations.get(index)).bitmapId,
			    context) != null)) {
		paramCanvas.drawBitmap(
			bitmapMap.getBitmap(3,
				((BubbleInfo) decorations.get(index)).bitmapId,
				context), null, drawRect, fillPaint);
	    }
	    paramCanvas.restore();
	}
    }

    /**
     * Covers the whole canvas with fillPaint, which initPaints sets to black.
     */
    private void drawBackground(Canvas canvas) {
	drawRect.set(0, 0,
		canvas.getWidth(),
		canvas.getHeight());
	canvas.drawRect(drawRect, fillPaint);
    }

    private void drawPending(Canvas canvas) {
	for (index = 0; index < pendingEvents.size(); index++) {
	    if (isVisible(null)) {
		throw null;
	    }
	}
    }

    /**
     * Draws the buttons with behavior 0 at their screen rectangles, unaffected by scroll. Every
     * type except 7, 8 and 18 gets a backdrop image that changes while pressed. Type 15's
     * soundScale scaling stays in effect for its icon too, until restore.
     */
    private void drawGameButtons(Canvas canvas) {
	for (index = 0; index < board.buttons.length; index++) {
	    if (board.buttons[index].behavior == 0) {
		currentButton = board.buttons[index];
		canvas.save();
		if (currentButton.isActive() && !dragging
			&& !pressingButton) {
		    canvas.scale(1.2f, 1.2f, board.getButtonRect(index)
			    .centerX(), board.getButtonRect(index).centerY());
		}
		if ((currentButton.type != 7)
			&& (currentButton.type != 8)
			&& (currentButton.type != 18)) {
		    if (currentButton.type == 15) {
			canvas.scale(soundScale, soundScale,
				board.getButtonRect(index).centerX(), board.getButtonRect(index)
					.centerY());
		    }
		    if (!(currentButton.isPressed())) {
			canvas.drawBitmap(
				bitmapMap.getBitmap(10, 0, context),
				null, board.getButtonRect(index), fillPaint);
		    } else {
			canvas.drawBitmap(
				bitmapMap.getBitmap(10, 9, context),
				null, board.getButtonRect(index), fillPaint);
		    }
		}
		canvas.drawBitmap(
			bitmapMap.getBitmap(10,
				board.buttons[index].type, context), null,
			board.getButtonRect(index), fillPaint);
		canvas.restore();
	    }
	}
    }

    /**
     * Layer 0 decorations other than grass drift in x by speed * frameDelta / 16 (speed 0.001 over
     * a 32 ms frame adds 0.002) and wrap to 0 after passing 1, while their y is set from the
     * vertical scroll. Layer 2 decorations follow the scroll through their own parallax factors.
     */
    public void updateDecorations(int frameDelta) {
	for (index = 0; index < decorations.size(); index++) {
	    if (((BubbleInfo) decorations.get(index)).layer == 0) {
		if (((BubbleInfo) decorations.get(index)).bitmapId != BubbleInfo.IMG_GRASS) {
		    ((BubbleInfo) decorations
			    .get(index)).progressX += (((BubbleInfo) decorations
			    .get(index)).speed * (frameDelta / 16f));
		    if (((BubbleInfo) decorations.get(index)).progressX > 1) {
			((BubbleInfo) decorations
				.get(index)).progressX = 0.0F;
		    }
		    if (((BubbleInfo) decorations.get(index)).bitmapId != BubbleInfo.IMG_CLOUD) {
			((BubbleInfo) decorations
				.get(index)).progressY += (((BubbleInfo) decorations
				.get(index)).speed * (frameDelta / 16f));
		    }
		    ((BubbleInfo) decorations.get(index)).progressY = (-(scrollY / viewHeight) * .1f);
		    if (((BubbleInfo) decorations.get(index)).progressY > 1) {
			((BubbleInfo) decorations
				.get(index)).progressY = 0;
		    }
		}
	    }
	    if (((BubbleInfo) decorations.get(index)).layer == 2) {
		((BubbleInfo) decorations
			.get(index)).progressX = (-(scrollX) * ((BubbleInfo) decorations
			.get(index)).parallaxX);
		((BubbleInfo) decorations
			.get(index)).progressY = (-(scrollY / viewHeight) * ((BubbleInfo) decorations
			.get(index)).parallaxY);
	    }
	}
    }

    /**
     * Uses the spec sizes as given, whatever their mode, and derives the cell size from them
     * before measuring text.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
	int height = MeasureSpec.getSize(heightSpec);
	setMeasuredDimension(this.viewWidth = MeasureSpec
		.getSize(widthSpec), this.viewHeight = height);
	splitHeight = viewHeight / GRID_ROWS;
	cellWidth = viewWidth / GRID_COLUMNS;
	measureText();
    }

    /**
     * Half the height of an "X" in each paint, added to baselines so the text is centred
     * vertically.
     */
    private void measureText() {
	bodyTextPaint.getTextBounds("X", 0, 1,
		textBounds);
	textHeight = textBounds.height() / 2;
	smallTextPaint.getTextBounds("X", 0, 1,
		textBounds);
	smallTextHeight = textBounds.height() / 2;
    }

    /**
     * Order matters: the board needs the cell sizes from onMeasure. levelList must be loaded
     * before the unlock passes, and done flags before initLevelState checks parents. logoBitmap is
     * decoded before initLogoSize reads it. Button indices are found before the mute buttons are
     * synced. Each size change replaces the board.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	if ((w <= 0) || (h <= 0)) {
	    return;
	}
	board = new MapBoard(cellWidth, splitHeight, getHeight(), getWidth(),
		0);
	viewRect = new RectF(0, 0, viewWidth, viewHeight);
	loadLevels((adPolicy != null)
		&& ((adPolicy).isSignedIn()));
	loadBitmaps();
	initLogoSize();
	refreshUnlockedLevels();
	initLevelState();
	updateTextSizes();
	buildWaveTable();
	buildScrollCurve();
	buildSineTable();
	getMusicButtonIndex();
	getSoundButtonIndex();
	updateMusicButton();
	updateSoundButton();
	initMapColors();
    }

    /**
     * Sets the starting values only; drawLogo recomputes position and height every frame on the
     * home screen.
     */
    private void initLogoSize() {
	logoWidth = logoBitmap.getWidth();
	logoHeight = logoBitmap.getHeight();
	boardLeft = (viewWidth - logoWidth) / 2;
	boardTop = splitHeight / 2;
    }

    /**
     * True while either bitmap is missing; onDraw then paints only the background.
     */
    private boolean isLogoLoading() {
	return ((backgroundBitmap == null) || (logoBitmap == null));
    }

    /**
     * Decorations are drawn in list order, so these entries paint clouds first, then mountains,
     * then grass over them; the sky colour starts here and updateColor then blends it.
     */
    private void initDecorations() {
	backgroundColor = -8347393;
	decorations.add(new BubbleInfo(BubbleInfo.IMG_CLOUD, .4005f, .4f, 1, .15f, -.5f, 1.15f, .5f,
		.15f, .0001f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_CLOUD, .4005f, .4f, 1, .15f, -.5f, 1.15f, 0f,
		.15f, .0001f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_SMALL_CLOUDS, .1005f, .1f, 1, .03f, -.5f, 1.40f, 0f,
		.15f, .00005f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_SMALL_CLOUDS, .1005f, .1f, 1, .03f, -.5f, 1.40f,
		.25f, .15f, .00005f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_SMALL_CLOUDS, .1005f, .1f, 1, .03f, -.5f, 1.40f,
		.5f, .15f, .00005f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_SMALL_CLOUDS, .1005f, .1f, 1, .03f, -.5f, 1.40f,
		.75f, .15f, .00005f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN, .4005f, .5f, -0.4f, .70f, 0.0f, 1.20f,
		.00005f, .3f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN, .4005f, .5f, 0.0f, .70f, 0.4f, 1.20f,
		.00005f, .3f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN, .4005f, .5f, 0.4f, .70f, 0.8f, 1.20f,
		.00005f, .3f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN, .4005f, .5f, 0.8f, .70f, 1.2f, 1.20f,
		.00005f, .3f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN, .4005f, .5f, 1.2f, .70f, 1.6f, 1.20f,
		.00005f, .3f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_GRASS, .4005f, .7f, -0.4f, .95f, 0.0f, 1.65f,
		.0001f, .3f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_GRASS, .4005f, .7f, 0.0f, .95f, 0.4f, 1.65f,
		.0001f, .3f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_GRASS, .4005f, .7f, 0.4f, .95f, 0.8f, 1.65f,
		.0001f, .3f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_GRASS, .4005f, .7f, 0.8f, .95f, 1.2f, 1.65f,
		.0001f, .3f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_GRASS, .4005f, .7f, 1.2f, .95f, 1.6f, 1.65f,
		.0001f, .3f));
	decorations.add(new BubbleInfo(BubbleInfo.IMG_GRASS, .4005f, .7f, 1.6f, .95f, 2.0f, 1.65f,
		.0001f, .3f));
    }

    /**
     * Settings are created first because GameProgress imports and restores from them and is then
     * written back. A failed self-test is only logged. Typefaces are created before initPaints,
     * which assigns them.
     */
    private void init() {
	gameIntent = new Intent(context, Game.class);
	settings = new LevelStore(context);
	pendingEvents = new ArrayList();
	gameProgress = new GameProgress();
	gameProgress.importCompleted(settings);
	gameProgress.restoreFrom(settings);
	settings.saveProgressTo(gameProgress);
	if (!gameProgress.runSelfTest()) {
	    Log.e("jellynopuzzle",
		    "test: gameProgress code test failed");
	}
	titleTypeface = Typeface
		.createFromAsset(context.getAssets(),
			"fonts/JellyBelly.ttf");
	bodyTypeface = Typeface.createFromAsset(context.getAssets(),
		"fonts/duncecapbb_reg.ttf");
	logoutLabel = getResources().getString(
		R.string.logout);
	connectLabel = getResources().getString(
		R.string.connect);
	playLabel = getResources().getString(R.string.play);
	initPaints();
	initDecorations();
	initMusic();
	if (!settings.isMusicMutedStored()) {
	    startMusic();
	}
    }

    /**
     * Each text style is a white fill paint and a black stroke paint with the same typeface and
     * centre alignment, drawn one over the other to give outlined text; updateTextSizes sets their
     * sizes later.
     */
    private void initPaints() {
	fillPaint = new Paint();
	fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	fillPaint.setAntiAlias(true);
	fillPaint.setStyle(Paint.Style.FILL);
	fillPaint.setColor(Color.BLACK);
	whitePaint = new Paint();
	whitePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	whitePaint.setAntiAlias(true);
	whitePaint.setStyle(Paint.Style.FILL);
	whitePaint.setColor(Color.WHITE);
	whitePaint.setStrokeWidth(1.0f);
	highlightPaint = new Paint();
	highlightPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	highlightPaint.setColor(Color.rgb(255, 255, 0));
	highlightPaint.setStrokeMiter(5.0f);
	highlightPaint.setStrokeWidth(2.0f);
	highlightPaint.setStyle(Paint.Style.STROKE);
	titleTextPaint = new Paint();
	titleTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	titleTextPaint.setColor(Color.rgb(255, 255, 255));
	titleTextPaint.setTextAlign(Paint.Align.CENTER);
	titleTextPaint.setTypeface(titleTypeface);
	titleStrokePaint = new Paint();
	titleStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	titleStrokePaint.setColor(Color.rgb(0, 0, 0));
	titleStrokePaint.setTextAlign(Paint.Align.CENTER);
	titleStrokePaint.setStyle(Paint.Style.STROKE);
	titleStrokePaint.setStrokeWidth(1.0f);
	titleStrokePaint.setTypeface(titleTypeface);
	bodyTextPaint = new Paint();
	bodyTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	bodyTextPaint.setColor(Color.rgb(255, 255, 255));
	bodyTextPaint.setTextAlign(Paint.Align.CENTER);
	bodyTextPaint.setTypeface(bodyTypeface);
	bodyStrokePaint = new Paint();
	bodyStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	bodyStrokePaint.setColor(Color.rgb(0, 0, 0));
	bodyStrokePaint.setTextAlign(Paint.Align.CENTER);
	bodyStrokePaint.setStyle(Paint.Style.STROKE);
	bodyStrokePaint.setStrokeMiter(5.0f);
	bodyStrokePaint.setStrokeWidth(2.0f);
	bodyStrokePaint.setTypeface(bodyTypeface);
	smallTextPaint = new Paint();
	smallTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	smallTextPaint.setColor(Color.rgb(255, 255, 255));
	smallTextPaint.setTextAlign(Paint.Align.CENTER);
	smallTextPaint.setTypeface(bodyTypeface);
	smallStrokePaint = new Paint();
	smallStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	smallStrokePaint.setColor(Color.rgb(0, 0, 0));
	smallStrokePaint.setTextAlign(Paint.Align.CENTER);
	smallStrokePaint.setStyle(Paint.Style.STROKE);
	smallStrokePaint.setStrokeMiter(5.0f);
	smallStrokePaint.setStrokeWidth(2.0f);
	smallStrokePaint.setTypeface(bodyTypeface);
	infoPaint = new Paint();
	infoPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	infoPaint.setColor(Color.rgb(80, 80, 80));
	(infoPaint).setTextSize(30);
	infoPaint.setTextAlign(Paint.Align.LEFT);
	clearPaint = new Paint();
	clearPaint.setColor(Color.argb(0, 0, 0, 0));
	clearPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Opens level 1 unconditionally. Each level's parent string is split on ';' into level ids,
     * and the level opens when any of those levels is done: "3;4" opens it once level 3 or level 4
     * is finished. Needs refreshUnlockedLevels to have set the done flags first.
     */
    public void initLevelState() {
	if (levelList == null) {
	    return;
	}
	String levelIds = "initLevelState:";
	for (index = 0; index < levelList
		.size(); index++) {
	    LevelNode levelNode = (LevelNode) levelList
		    .get(index);
	    if (levelNode.getType() == ObjectType.LEVEL) {
		levelIds += " " + levelNode.getIndex();

		if (levelNode.getIndex() == 1) {
		    levelNode.setState(State.OPENED);
		    levelIds += " (open)";
		}
		String[] levelIdIndexes = null;
		try {
		    levelIdIndexes = levelNode.getParent()
			    .split(";");
		} catch (Exception e) {
		    Log.e("jellynopuzzle", ""
			    + e.getMessage());
		}
		subIndex = 0;
		for (subIndex = 0; subIndex < levelIdIndexes
			.length; subIndex++) {
		    if (unlockLevel(levelNode,
			    Integer.parseInt(levelIdIndexes[subIndex]))) {
			levelIds += "o";
		    }
		}
	    }
	}
    }

    /**
     * Creates a looping player and applies the stored mute choice through muteMusic or
     * resumeMusic. These also store the flag and fire MUSIC_SOUND_CHANGE, but from the constructor
     * no listener can be registered yet.
     */
    public void initMusic() {
	menuMusic = MediaPlayer.create(context, R.raw.menusong);
	menuMusic.setLooping(true);
	if (settings.isMusicMutedStored()) {
	    muteMusic();
	} else {
	    resumeMusic();
	}
    }

    /**
     * Returns false when no billing object has been supplied through set.
     */
    public boolean hasPurchase() {
	return (billing != null) && (billing.isFeatureUnlocked(70, false));
    }

    /**
     * Skips playback when sound is muted; any exception, including one from a soundBank that was
     * never set, is swallowed.
     */
    public void playSound(int soundId) {
	try {
	    if (!settings.isSoundMutedStored()) {
		soundBank.play(soundId);
	    }
	} catch (Exception e) {
	}
    }

    public GameProgress getGameProgress() {
	return gameProgress;
    }

    /**
     * The item hit test adds topOffset to y because icons are drawn that far above their cells. On
     * down a locked item returns before any button is activated. On the home screen moves are
     * ignored. A drag starts once the finger is more than a tenth of a cell (10 px for a 100 px
     * cell) from the anchor. On up a tap counts only if the same item or button is under the
     * finger on down and up.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	switch (event.getAction()) {
	case MotionEvent.ACTION_DOWN:
	    scrolling = true;
	    touchX = event.getX();
	    touchY = event.getY();
	    dragStartX = lastScrollX + touchX;
	    dragStartY = lastScrollY + touchY;
	    pressedLevelIndex = board.findItemIndex(touchX, touchY
		    + topOffset);
	    pressedButtonIndex = board
		    .findButtonIndex(touchX, touchY);
	    if (pressedLevelIndex != -1) {
		((LevelNode) levelList
			.get(pressedLevelIndex)).setSelected(true);
		if (((LevelNode) levelList.get(pressedLevelIndex))
			.getState() == State.LOCKED) {
		    return true;
		}
	    }
	    if (pressedButtonIndex != -1) {
		board.buttons[pressedButtonIndex]
			.setActive(true);
	    }
	    return true;
	case MotionEvent.ACTION_MOVE:
	    touchX = event.getX();
	    touchY = event.getY();
	    if ((board.offsetX == 0)
		    && (board.offsetY == 0)) {
		return true;
	    }
	    if (Math.abs(
		    (int) dragStartX - (touchX + board.offsetX * viewWidth))
		    > cellWidth / 10 && !pressingButton) {
		scrollX = (int) (dragStartX - touchX);
		dragging = true;
		snapX = true;
	    }
	    return true;
	case MotionEvent.ACTION_UP:
	    touchX = event.getX();
	    touchY = event.getY();
	    lastTouchIndex = board.findItemIndex(touchX, touchY
		    + topOffset);
	    lastMoveIndex = board.findButtonIndex(touchX, touchY);
	    if ((pressedLevelIndex == lastTouchIndex)
		    && (pressedLevelIndex != -1)) {
		if (((LevelNode) levelList.get(pressedLevelIndex))
			.getState() != State.LOCKED) {
		    startLevel(pressedLevelIndex);
		} else {
		    fireEvent(
			    new MenuEvent(this,
				    MenuEvent.CLICKED_LOCKED_LEVEL));
		}
	    }
	    if (pressedButtonIndex == lastMoveIndex
		    && (pressedButtonIndex != -1)) {
		onButtonPressed(pressedButtonIndex);
	    }
	    for (index = 0; index < levelList
		    .size(); index++) {
		((LevelNode) levelList.get(index)).setSelected(false);
	    }
	    for (index = 0; index < board.buttons.length; index++) {
		board.buttons[index].setActive(false);
	    }
	    // A release more than a sixth of the view width past the target screen changes screen:
	    // with viewWidth 1200, a 201 px overshoot moves one screen. offsetX stays within 0..7, and
	    // easing finishes the move.
	    if (scrollX > (viewWidth / 6) + maxScrollX) {
		if (board.offsetX != 7) {
		    board.offsetX++;
		}
	    }
	    if (scrollX < -viewWidth / 6 + maxScrollX) {
		if (board.offsetX != 0) {
		    board.offsetX--;
		}
	    }
	    scrolling = false;
	    dragging = false;
	    pressingButton = false;
	    return true;
	}
	return super.onTouchEvent(event);
    }

    /**
     * Passes the level id and label to Game and clears saved game data. If billing unlocks this
     * id, the activity starts with request code 5 and no transition; otherwise, or with no
     * billing, PURCHASE_PREMIUM carries the list index. A failure, including a context that is not
     * an Activity, becomes START_LEVEL_FAILED with the message as source.
     */
    protected void startLevel(int index) {
	int levelId = ((LevelNode) levelList.get(index))
		.getIndex();
	String levelName = ((LevelNode) levelList.get(index))
		.getLabel();
	playSound(SoundManager.SOUND_FX23);
	gameIntent.putExtra("level", levelId);
	gameIntent.putExtra("levelName", levelName);
	GameSaver.clearSavedData(context);
	gameIntent.putExtra("gl", false);
	if ((billing != null)
		&& billing.isFeatureUnlocked(levelId, true)) {
	    GameSaver.clearSavedData(context);
	    try {
		startActivityForResultLogged((Activity) context, gameIntent, 5);
		((Activity) context).overridePendingTransition(0, 0);
	    } catch (Exception e) {
		fireEvent(
			new MenuEvent(e.getLocalizedMessage(),
				MenuEvent.START_LEVEL_FAILED, index));
	    }
	} else {
	    fireEvent(
		    new MenuEvent(this, MenuEvent.PURCHASE_PREMIUM, index));
	}
    }

    /**
     * Dispatches on the button's type, not its index; unlisted types do nothing. Most cases only
     * fire an event and play a sound, leaving the action to listeners.
     */
    void onButtonPressed(int buttonIndex) {
	switch (board.buttons[buttonIndex].type) {
	case 5:
	    playSound(SoundManager.SOUND_FX21);
	    toggleSound();
	    break;
	case 6:
	    playSound(SoundManager.SOUND_FX21);
	    toggleMusic();
	    break;
	case 7:
	    fireEvent(new MenuEvent(this,
		    MenuEvent.FACEBOOK));
	    playSound(SoundManager.SOUND_FX21);
	    break;
	case 8:
	    fireEvent(new MenuEvent(this,
		    MenuEvent.TWITTER));
	    playSound(SoundManager.SOUND_FX21);
	    break;
	case 10:
	    playSound(SoundManager.SOUND_FX21);
	    fireEvent(new MenuEvent(this,
		    MenuEvent.ABOUT));
	    break;
	case 11:
	    selectCurrentLevel();
	    playSound(SoundManager.SOUND_FX23);
	    break;
	case 12:
	    fireEvent(new MenuEvent(this,
		    MenuEvent.TOGGLE_FACEBOOK_CONNECTION));
	    playSound(SoundManager.SOUND_FX23);
	    break;
	case 15:
	    playSound(SoundManager.SOUND_FX21);
	    resetMapToHome();
	    break;
	case 18:
	    fireEvent(new MenuEvent(this,
		    MenuEvent.GOOGLE));
	    playSound(SoundManager.SOUND_FX23);
	    break;
	case 21:
	    fireEvent(
		    new MenuEvent(this,
			    MenuEvent.GOOGLE_LEADERBOARD));
	    playSound(SoundManager.SOUND_FX23);
	    break;
	case 22:
	    fireEvent(new MenuEvent(this,
		    MenuEvent.GOOGLE_ACHIEVEMENTS));
	    playSound(SoundManager.SOUND_FX23);
	    break;
	case 23:
	    fireEvent(new MenuEvent(this,
		    MenuEvent.GOOGLE_SAVE_GAME));
	    playSound(SoundManager.SOUND_FX23);
	    break;
	// Three outcomes: ENABLE_ADS when the board says it cannot leave, DISABLE_ADS when it can and
	// the purchase is present, and PURCHASE_PREMIUM_NO_ADS otherwise.
	case 24:
	    if (!board.canLeave()) {
		fireEvent(new MenuEvent(this,
			MenuEvent.ENABLE_ADS));
	    } else if ((board.canLeave()) && (billing != null)
		    && (hasPurchase())) {
		this.fireEvent(new MenuEvent(this,
			MenuEvent.DISABLE_ADS));
		((Activity) context).overridePendingTransition(0, 0);
	    } else {
		fireEvent(new MenuEvent(this,
			MenuEvent.PURCHASE_PREMIUM_NO_ADS));
	    }
	    break;
	default:
	    break;
	}
    }

    /**
     * Only the target changes; updateScrollX and updateScrollY then ease the map back.
     */
    private void resetMapToHome() {
	board.offsetX = 0;
	board.offsetY = 0;
    }

    /**
     * A stored level of -1 moves the map to screen (0, 1); otherwise the map moves to the screen
     * that holds the stored level.
     */
    private void selectCurrentLevel() {
	int lastLevelId = settings.getCurrentLevel();
	LevelInfo currentStage = null;
	if (lastLevelId == -1) {
	    board.offsetX = 0;
	    board.offsetY = 1;
	} else {
	    currentStage = levelStore
		    .getItemById(lastLevelId);
	    board.offsetX = currentStage.screenX;
	    board.offsetY = currentStage.screenY;
	}
    }

    /**
     * Afterwards isLogoLoading is true, so onDraw paints only the background until loadBitmaps
     * runs again.
     */
    public void recycleBitmaps() {
	if ((logoBitmap != null)
		&& !logoBitmap.isRecycled()) {
	    logoBitmap.recycle();
	}
	if ((backgroundBitmap != null)
		&& !backgroundBitmap.isRecycled()) {
	    backgroundBitmap.recycle();
	}
	if ((cachedBitmap != null)
		&& !cachedBitmap.isRecycled()) {
	    cachedBitmap.recycle();
	}
	logoBitmap = null;
	backgroundBitmap = null;
	cachedBitmap = null;
	if (bitmapMap != null) {
	    bitmapMap.recycleAll();
	}
	System.gc();
    }

    /**
     * Marks a level done when its score is above 0 or exactly -1; it never clears a done flag.
     */
    public void refreshUnlockedLevels() {
	if (levelList == null) {
	    return;
	}
	for (index = 0; index < levelList
		.size(); index++) {
	    if (((LevelNode) levelList.get(index))
		    .getType() == ObjectType.LEVEL) {
		int levelId = ((LevelNode) levelList.get(index))
			.getIndex();
		if ((gameProgress.getScore(levelId) > 0)
			|| gameProgress.getScore(levelId) == -1) {
		    ((LevelNode) levelList.get(index)).setDone(true);
		}
	    }
	}
    }

    public void refreshCurrentLevel() {
	currentLevel = settings.getCurrentLevel();
    }

    public int getSplitHeight() {
	return splitHeight;
    }

    /**
     * Returns the column width, cellWidth.
     */
    public int getSplitWidth() {
	return cellWidth;
    }

    /**
     * Mirrors the stored music mute onto the music button; needs getMusicButtonIndex to have found
     * a type 6 button, since index -1 would throw.
     */
    public void updateMusicButton() {
	if (settings.isMusicMutedStored()) {
	    board.buttons[musicButtonIndex].setPressed(true);
	} else {
	    board.buttons[musicButtonIndex]
		    .setPressed(false);
	}
    }

    public void updateSoundButton() {
	if (settings.isSoundMutedStored()) {
	    board.buttons[soundButtonIndex].setPressed(true);
	} else {
	    board.buttons[soundButtonIndex]
		    .setPressed(false);
	}
    }

    /**
     * The player is static and shared; after release, start and stop calls fail inside their try
     * blocks and isMusicPlaying returns false.
     */
    public void releaseMusic() {
	try {
	    menuMusic.release();
	} catch (Exception ignored) {
	}
    }

    /**
     * Accepts either kind of object; one that is both a Billing and an AdPolicy fills both fields.
     */
    public void set(Object billingItem) {
	if (billingItem instanceof Billing) {
	    billing = (Billing) billingItem;
	}
	if (billingItem instanceof AdPolicy) {
	    adPolicy = (AdPolicy) billingItem;
	}
    }

    /**
     * Has no effect before onSizeChanged creates the board.
     */
    public void setAdButton(boolean set) {
	if (board != null) {
	    board.setAdsButtonsEnabled(set);
	}
    }

    public void setFacebookSessionOpen(boolean facebookOpen) {
	this.facebookOpen = facebookOpen;
    }

    public void setGoogleButtons(boolean set) {
	if (board != null) {
	    board.setNavigationEnabled(set);
	}
    }

    public void setSoundBank(SoundManager soundBank) {
	this.soundBank = soundBank;
    }

    /**
     * The logo is decoded at a target of 8 columns by 4 rows. The background is not loaded here,
     * so while it is missing, which is always the case after creation or recycling, logoLoader is
     * posted to finish the loading.
     */
    public void loadBitmaps() {
	bitmapMap = new BitmapMap();
	spriteSheet = new SpriteSheet();
	logoBitmap = bitmapMap.decodeSampledBitmap(
		getResources(), R.drawable.jellylogo,
		cellWidth * 8,
		splitHeight * 4);
	if (isLogoLoading()) {
	    handler.postDelayed(logoLoader, 250);
	    System.gc();
	}
    }

    public boolean isMusicPlaying() {
	try {
	    return menuMusic.isPlaying();
	} catch (IllegalStateException e) {
	    return false;
	}
    }

    /**
     * Returns the level id at that list position, or -1 for items that are not levels.
     */
    public int getLevelId(int i) {
	LevelNode node = (LevelNode) levelList.get(i);
	if ((node != null && (node.getType() == ObjectType.LEVEL))) {
	    return node.getIndex();
	} else {
	    return -1;
	}
    }

    public void startMusic() {
	try {
	    menuMusic.start();
	} catch (Exception ignored) {
	}
    }

    public void stopMusic() {
	try {
	    menuMusic.stop();
	} catch (Exception ignored) {
	}
    }

    /**
     * The button's pressed state means muted: pressing an unpressed button mutes and pressing it
     * again resumes.
     */
    public void toggleMusic() {
	if (!board.buttons[musicButtonIndex]
		.isPressed()) {
	    board.buttons[musicButtonIndex]
		    .setPressed(true);
	    muteMusic();
	} else {
	    board.buttons[musicButtonIndex]
		    .setPressed(false);
	    resumeMusic();
	}
    }

    private void muteMusic() {
	settings.setMusicMuted(true);
	try {
	    menuMusic.setVolume(0, 0);
	} catch (Exception ignored) {
	}
	fireEvent(new MenuEvent(this, MenuEvent.MUSIC_SOUND_CHANGE));
    }

    public void toggleSound() {
	if (!board.buttons[soundButtonIndex]
		.isPressed()) {
	    board.buttons[soundButtonIndex]
		    .setPressed(true);
	    muteSound();
	} else {
	    board.buttons[soundButtonIndex]
		    .setPressed(false);
	    unmuteSound();
	}
    }

    private void muteSound() {
	settings.setSoundMuted(true);
    }

    /**
     * Keeps the last button of type 6 if several exist, and leaves -1 if none exists.
     */
    private void getMusicButtonIndex() {
	for (index = 0; index < board.buttons.length; index++) {
	    if (board.buttons[index].type == 6) {
		musicButtonIndex = index;
	    }
	}
    }

    private void getSoundButtonIndex() {
	for (index = 0; index < board.buttons.length; index++) {
	    if (board.buttons[index].type == 5) {
		soundButtonIndex = index;
	    }
	}
    }

    /**
     * Duplicates are kept, so a listener added twice receives each event twice.
     */
    public void addListener(MenuListener l) {
	listenerRegistry.register(MenuListener.class, l);
    }

    /**
     * Each step moves a base amount scaled to the view (2 px per 16 ms on a 640 px width) plus
     * scrollCurve[distance], then clamps to the target. On a 1280 px view in a 16 ms frame with
     * 600 px left, that is 4 + 120 = 124 px. Distances beyond the table use its last entry.
     */
    private void scrollLeftX(int frameDelta, int distance) {
	if (distance >= scrollCurve.length) {
	    scrollX -= (getWidth() * 2.0f / 640.0f * frameDelta / 16.0f + scrollCurve[scrollCurve.length - 1]);
	} else {
	    try {
		scrollX -= (getWidth() * 2.0f / 640.0f * frameDelta / 16.0f + scrollCurve[distance]);
		if (scrollX < maxScrollX) {
		    scrollX = maxScrollX;
		}
	    } catch (ArrayIndexOutOfBoundsException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Vertical easing: same step rule as scrollLeftX with a 480 px height base, indexing the
     * width-sized curve by vertical distance.
     */
    private void scrollDownY(int frameDelta, int distance) {
	if (distance >= scrollCurve.length) {
	    scrollY += (getHeight() * 2.0f / 480.0f * frameDelta / 16.0f + scrollCurve[scrollCurve.length - 1]);
	} else {
	    try {
		scrollY += (getHeight() * 2.0f / 480.0f * frameDelta / 16.0f + scrollCurve[distance]);
		if (scrollY > maxScrollY) {
		    scrollY = maxScrollY;
		}
	    } catch (ArrayIndexOutOfBoundsException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Mirror of scrollLeftX, moving right and clamping at the target.
     */
    private void scrollRightX(int frameDelta, int distance) {
	if (distance >= scrollCurve.length) {
	    scrollX += (getWidth() * 2.0f / 640.0f * frameDelta / 16.0f + scrollCurve[scrollCurve.length - 1]);
	} else {
	    try {
		scrollX += (getWidth() * 2.0f / 640.0f * frameDelta / 16.0f + scrollCurve[distance]);
		if (scrollX > maxScrollX) {
		    scrollX = maxScrollX;
		}
	    } catch (ArrayIndexOutOfBoundsException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Mirror of scrollDownY, moving up and clamping at the target.
     */
    private void scrollUpY(int frameDelta, int distance) {
	if (distance >= scrollCurve.length) {
	    scrollY -= (getHeight() * 2.0f / 480.0f * frameDelta / 16.0f + scrollCurve[scrollCurve.length - 1]);
	} else {
	    try {
		scrollY -= (getHeight() * 2.0f / 480.0f * frameDelta / 16.0f + scrollCurve[distance]);
		if (scrollY < maxScrollY) {
		    scrollY = maxScrollY;
		}
	    } catch (ArrayIndexOutOfBoundsException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Resetting both stored values to -1 keeps a later call from checking the same level again.
     */
    public void checkRatingAfterLevel() {
	checkRating(settings.getLevelJustDone());
	settings.setLevelJustDone(-1);
	settings.setMovesJustDone(-1);
    }

    /**
     * Returns 0 when the stored level is 0 or -1. Otherwise records the score, saves progress,
     * points focusIndex at the level's list index (the last match if ids repeat) and resets
     * zoomPercent to 40 so the badge animation plays again.
     */
    public int onLevelDone() {
	lastLevelId = settings.getLevelJustDone();
	if (lastLevelId == 0
		|| lastLevelId == -1) {
	    return 0;
	}
	int latestPointsAccrued = gameProgress.recordScore(lastLevelId,
		settings.getMovesJustDone());
	settings.saveProgressTo(
		gameProgress);
	Log.i("jellynopuzzle",
		"Updated game progress after level done: " + gameProgress.describe());
	for (index = 0; index < levelList
		.size(); index++) {
	    if (((LevelNode) levelList
		    .get(index)).getIndex() == lastLevelId) {
		focusIndex = index;
	    }
	}
	zoomPercent = 40;
	return latestPointsAccrued;
    }

    /**
     * Logs the call, then starts the activity; a null intent is ignored.
     */
    public static void startActivityForResultLogged(Activity activity, Intent intent,
	    int requestCode) {
	Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
	if (intent == null) {
	    return;
	}
	activity.startActivityForResult(intent, requestCode);
    }

    public interface MenuListener extends EventListener {
	void onMenuEvent(MenuEvent event);
    }

    /**
     * Inner class, so each event needs a MenuView instance. value is -1 unless given; for
     * PURCHASE_PREMIUM and START_LEVEL_FAILED it is a list index, not a level id.
     */
    public class MenuEvent extends EventObject {
	private static final long serialVersionUID = 1;
	public static final int PURCHASE_PREMIUM = 1;
	public static final int ABOUT = 2;
	public static final int FACEBOOK = 3;
	public static final int TWITTER = 4;
	public static final int TOGGLE_FACEBOOK_CONNECTION = 5;
	public static final int RATE_APPLICATION = 6;
	public static final int GOOGLE = 7;
	public static final int GOOGLE_LEADERBOARD = 8;
	public static final int GOOGLE_ACHIEVEMENTS = 9;
	public static final int CLICKED_LOCKED_LEVEL = 10;
	public static final int GOOGLE_SAVE_GAME = 11;
	public static final int ENABLE_ADS = 12;
	public static final int DISABLE_ADS = 13;
	public static final int PURCHASE_PREMIUM_NO_ADS = 14;
	public static final int MUSIC_SOUND_CHANGE = 15;
	public static final int START_LEVEL_FAILED = 16;
	int type, value;

	public MenuEvent(Object source, int type, int value) {
	    super(source);
	    this.type = type;
	    this.value = value;
	}

	public MenuEvent(Object source, int type) {
	    super(source);
	    this.value = -1;
	    this.type = type;
	}
    }

    /**
     * Keeps listeners with the class they were registered under; getListeners matches classes by
     * identity.
     */
    public class ListenerRegistry {

	private Vector listeners = new Vector();

	public void register(@SuppressWarnings("rawtypes") Class type, MenuListener l) {
	    ListenerEntry listenerEntry = new ListenerEntry(type, l);
	    listeners.add(listenerEntry);
	}

	@SuppressWarnings("rawtypes")
	public Vector getListeners(Class type) {
	    Vector subList = new Vector();
	    for (int i = 0; i < listeners.size(); i++) {
		if (((ListenerEntry) listeners.get(i)).type == type) {
		    subList.add((ListenerEntry) listeners.get(i));
		}
	    }
	    return subList;
	}

	@SuppressWarnings("rawtypes")
	public class ListenerEntry {
	    public Class type;
	    public MenuListener listener;

	    public ListenerEntry(Class type, MenuListener listener) {
		this.type = type;
		this.listener = listener;
	    }
	}

	/**
	 * Concatenates the registered class names, each followed by ':'.
	 */
	@Override
	public String toString() {
	    String str = "";
	    for (int i = 0; i < listeners.size(); i++) {
		str += ((ListenerEntry) listeners.get(i)).type.toString() + ":";
	    }
	    return str;
	}
    }

}
