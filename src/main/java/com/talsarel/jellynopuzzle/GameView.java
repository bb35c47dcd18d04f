package com.talsarel.jellynopuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

public final class GameView extends View implements View.OnTouchListener {
    private static final String TAG = "GameView";

    /**
     * Static, so one player is shared by every GameView; startMusicFor replaces it and loadLevel
     * releases the old one first. It can be null before the first level or after a failed
     * creation, which is why the music calls test it or catch exceptions.
     */
    private static MediaPlayer musicPlayer;

    /**
     * Sound aliases handed to playSound, which passes them straight on to the sound bank; other
     * calls in this class pass SoundManager constants directly instead.
     */
    public static final int SOUND_FALLEN = 0;

    public static final int SOUND_MOVE = 1;

    public static final int SOUND_MERGE_BEGIN = 2;

    public static final int SOUND_MERGE_END = 3;

    public static final int MUSIC = 4;

    public static final int SOUND = 5;

    /**
     * Cell counts of the board: updateLayout multiplies the cell size by W and H to get the
     * board's pixel size and centres it, splitting the leftover into margins.
     */
    public static final int H = 8;

    public static final int W = 12;

    public static final float gamePadding = 0.8f;

    /**
     * Static sprite cache looked up by a kind number and an id through getBitmap; because it is
     * shared by every instance, the recycleAll call in onDetachedFromWindow affects all of them.
     */
    public static BitmapMap bitmaps = new BitmapMap();

    /**
     * Pixel width and height of one cell, written by updateLayout as whole numbers though stored
     * as floats; the grid-to-screen maths here multiplies grid positions by these.
     */
    public static PointF size = new PointF(0f, 0f);

    /**
     * Left and top margins in pixels that centre the board inside the view; they are added after
     * the grid-to-pixel multiplies and subtracted again in screenToGrid.
     */
    public static int paddW = 0;

    public static int paddH = 0;

    /**
     * Left strip four cells wide and the full view height, darkened behind the pause controls;
     * layoutButtons rebuilds it on each layout.
     */
    private RectF sidePanelRect;

    private Paint labelPaint;

    private Paint titlePaint;

    private Paint hudPaint;

    private Paint backgroundPaint;

    /**
     * Pixel height of a capital X at the hint text size; hint lines are spaced 1.5 of these apart
     * and the hint frame grows by the same amount per line.
     */
    private int textLineHeight;

    private Paint hintPaint;

    /**
     * Both start as muted and are overwritten from the stored preferences by syncSoundButtons and
     * by the mute helpers; playSound reads soundMuted on each call.
     */
    private boolean musicMuted = true;

    private boolean soundMuted = true;

    private Drawable ovalDrawable;

    private Drawable ovalEdgeDrawable;

    private Paint jellyPaint;

    private Paint strokePaint;

    private Paint spritePaint;

    private Paint dimPaint;

    private Paint clearPaint;

    /**
     * Covers the whole scratch bitmap and is the destination for join sprites drawn into it, so
     * those sprites are stretched to 64 by 64 whatever their own size.
     */
    private RectF scratchRect;

    /**
     * Types out hint text; onDraw shows its box while it has text, and each finger release asks it
     * to advance.
     */
    private TypewriterText hintTracker;

    private RectF tileRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

    /**
     * Tints built in initPaints from the light red, blue and green colour resources;
     * setColorFilter picks one of them for flashing background sprites.
     */
    private ColorFilter redFilter;

    private ColorFilter greenFilter;

    private ColorFilter blueFilter;

    private Bitmap buttonBitmap;

    private Bitmap redButtonBitmap;

    private Bitmap menuButtonBitmap;

    private Bitmap restartButtonBitmap;

    private Bitmap undoButtonBitmap;

    private Bitmap closeButtonBitmap;

    private Bitmap soundButtonBitmap;

    private Bitmap musicButtonBitmap;

    private Bitmap backArrowBitmap;

    /**
     * Session being shown. It is null until loadLevel finishes, and onDraw returns at once while
     * it is null.
     */
    public GameSession levelState;

    /**
     * Loop cursors kept as fields; each drawing loop overwrites them, so they carry nothing from
     * one call to the next.
     */
    private GameItem currentCell;

    private GameItem currentItem;

    private JellyMesh currentJelly;

    /**
     * A 64 by 64 bitmap shared as a workspace by the fade, wall, join and cell renderers.
     * renderCellBitmap and renderCellBitmapFull point scratchCanvas at a cell's own bitmap and
     * must point it back here afterwards, or later drawing lands on that cell.
     */
    private Canvas scratchCanvas;

    private Bitmap scratchBitmap;

    private Typeface jellyTypeface;

    private GameItem ball;

    /**
     * Full-view cache of the static board, holding layer 1 background animators and the wall
     * cells; renderBoard rebuilds it when it is missing or boardDirty is set.
     */
    private Bitmap boardBitmap;

    private Canvas boardCanvas;

    /**
     * Full-view bitmap that receives moving jellies on hardware-accelerated canvases;
     * renderJellies allocates it lazily and drawItems copies the board region of it to the screen.
     */
    private Bitmap hwBitmap;

    private Canvas hwCanvas;

    /**
     * boardRect is handed to the mesh when building outline vertices; boardSrcRect holds its
     * rounded copy, so the same region of hwBitmap is drawn at the same place on screen.
     */
    private Rect boardSrcRect = new Rect(0, 0, 0, 0);

    private RectF boardRect = new RectF(0f, 0f, 0f, 0f);

    /**
     * Source tile and destination quadrant used while composing a 64 by 64 cell bitmap from 24 by
     * 24 sprite tiles.
     */
    private Rect spriteSrcRect = new Rect();

    private Rect spriteDstRect = new Rect();

    private RectF cellRect = new RectF();

    ListenerRegistry listeners = new ListenerRegistry();

    private Context context;

    private SoundManager soundBank;

    /**
     * Fade state: fadeAlpha runs from 100 down to 0 when fading in and from 0 up past 100 when
     * fading out, and fadeDirection gives the sign of each step.
     */
    private boolean fading = false;

    private float fadeDirection = -1;

    private float fadeAlpha = 100;

    public GameButton[] buttons;

    /**
     * Timing totals summed over 100 frames, logged and zeroed together by logFrameStats.
     */
    private long frameStartTime = 0;

    /**
     * Start of the elapsed time onDraw measures; it is clamped to at most 100 ms ago, reset at the
     * end of each frame and also reset by the drag calls.
     */
    private long lastInputTime = 0;

    private long lastDrawTime = 0;

    private long sleepTime = 0;

    private long drawItemsTime = 0;

    private int lastButton = -1;

    public boolean dragging = false;

    public boolean hintActive = false;

    /**
     * Time of the last counted activity; onDraw keeps requesting frames for 30 seconds after it,
     * and updateLogic tells the session whether 30 seconds have passed.
     */
    private long lastActivityTime = 0;

    private long backgroundTime = 0;

    private long particleTime = 0;

    private long animationTime = 0;

    private long renderTime = 0;

    private long invalidateTime = 0;

    private int frameIndex = 0;

    private int frameDelta = 0;

    private String fpsText = "";

    /**
     * Recent frame durations in ms, written at frameIndex, which logFrameStats resets to 0 after
     * the hundredth entry.
     */
    private int[] frameTimes = new int[100];

    protected LevelStore preferences;

    NinePatchDrawable frameDrawable;

    /**
     * animating runs drawFinishAnimation each frame; finishAnimating runs drawFinishSpin, but only
     * on frames where animating is false and no hint is shown.
     */
    public boolean animating = false;
    public boolean jellyLinked = false;

    /**
     * When set, drawBackground rebuilds the board cache on the next frame; renderBoard clears it
     * before drawing walls so a failed wall draw can set it again.
     */
    public boolean boardDirty = true;

    /**
     * Turns on the detailed frame and memory logs and outlines the hwBitmap copy region with the
     * stroke paint.
     */
    public boolean debugEnabled = false;

    /**
     * Time of the finger's down event; a still finger held more than 1000 ms past it fires a long
     * click.
     */
    private long longPressStart;

    /**
     * Reference point for the click, long-press and swipe distances. It is the down point until a
     * drag swipe fires, when it moves so the next swipe needs a fresh 0.7 cell of travel.
     */
    private int lastTouchX = 0;

    private int lastTouchY = 0;

    /**
     * Gates the live background animators and the board cache allocation in renderBoard;
     * renderCellBitmap also checks it before replacing a recycled bitmap.
     */
    private boolean reuseBitmaps = true;

    /**
     * Time of the last OUT_OF_MEMORY event; the memory handlers send another only when more than
     * 3000 ms have passed, and delayedRedraw stops retrying past that point.
     */
    private long lastMemoryEventTime = System.currentTimeMillis();

    int bubbleIndex;

    int itemIndex;

    int boardIndex;

    int columnIndex;

    int rowIndex;

    int ballIndex;

    int effectIndex;

    int updateCount;

    /**
     * Last visible length of the hint text; a change from one frame to the next plays the typing
     * sound once.
     */
    private int lastFrameCount = 0;

    private Matrix transformMatrix = new Matrix();

    private Bitmap rotatingBitmap;

    RectF dstRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

    RectF srcRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

    float offsetY = 0;

    public boolean finishAnimating = false;

    /**
     * Shared progress for both finish effects: drawFinishAnimation runs it from 0 to 1, while
     * drawFinishSpin counts it in pixels up to three quarters of the view height.
     * startFinishAnimation zeroes it only when the merge effect is not running.
     */
    private float animProgress = 0;

    private float animScale = 0f;

    private double spinAngle = 0;

    private GameItem effectItem;

    /**
     * Despite the name, updated on every move and on release, so it holds the latest finger
     * position.
     */
    private int touchDownX = 0;

    private int touchDownY = 0;

    /**
     * Item the gesture acts on, chosen on down; a move straying more than 1.5 cells vertically
     * from its centre drops it, and the drag swipes need it set.
     */
    private GameItem dragItem;

    private boolean longPressFired = false;

    /** Current click position */
    private Point currentGridPoint = new Point(-1, -1);

    /** Position of dragged thing */
    private Point dragPoint = new Point(-1, -1);

    /**
     * Index of the button under the finger at down, or -1; a release fires that button's action
     * only when it lands on the same button.
     */
    private int pauseButtonClicked = -1;

    /**
     * Both are set to the down time and left there, so the velocities are the distance from the
     * reference point divided by the gesture's whole duration so far.
     */
    private long pressTime;

    private long releaseTime;

    /**
     * Signs are flipped: a finger moving left or up gives a positive velocity.
     */
    private float swipeVelocityX;

    private float swipeVelocityY;

    /**
     * When set, the pause panel replaces the play buttons and the panel's buttons respond to
     * releases.
     */
    public boolean finished = false;

    /**
     * Posts delayedRedraw to retry asset loading 200 ms later when loadBitmaps finds something
     * missing.
     */
    private Handler handler = new Handler();

    /**
     * Retry step for loadBitmaps: while the last memory event is under 3 seconds old it loads
     * again, which may post this Runnable again; after that it reports OUT_OF_MEMORY and starts
     * the fade-in with whatever did load.
     */
    private Runnable delayedRedraw = new Runnable() {

        @Override
        public void run() {
            if (System.currentTimeMillis() - lastMemoryEventTime > 3000) {
                // Here this is the Runnable, so the event's source is the Runnable and not the
                // view.
                dispatchEvent(new GameEvent(this, null, GameEvent.OUT_OF_MEMORY));
                startFadeIn();
            } else {
                loadBitmaps();
            }
        }
    };

    private Context appContext;

    private int levelId = -1;

    /**
     * Written at the top of the pause panel.
     */
    private String levelName = "NA";

    private boolean firstFrame = true;

    /**
     * Loads the font, preferences and hint typewriter and builds the paints; bitmaps wait for
     * onAttachedToWindow and the buttons for the first layout.
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.appContext = context;
        initResources();
    }

    /**
     * Buttons 1 and 2 are the undo and menu buttons that layoutButtons puts in the bottom corners;
     * they show during play, while the pause panel draws the others.
     */
    private void drawMainButtons(Canvas g) {
        drawButton(g, 1);
        drawButton(g, 2);
    }

    /**
     * Draws gray cells and jellies in list order over the board cache. Gray cells are stretched
     * around their centre to one cell, and active ones first rebuild their bitmap. Jellies depend
     * on the canvas: hardware canvases draw only still jellies here and leave moving ones to the
     * hwBitmap copy at the end, while software canvases draw moving jellies as a textured mesh and
     * still ones as a bitmap or a flat coloured square.
     */
    private void drawItems(Canvas canvas) {
        for (itemIndex = 0; itemIndex < levelState.items.size(); itemIndex++) {
            currentItem = levelState.items.get(itemIndex);

            if (currentItem.type == GameItem.TYPE_GRAY) {
                dstRect.set(currentItem.getCenterX() - size.x / 2f, currentItem.getCenterY()
                        - size.y / 2f, currentItem.getCenterX() + size.x / 2f,
                        currentItem.getCenterY() + size.y / 2f);
                if (currentItem.active)
                    renderCellBitmap(currentItem);

                if (currentItem.bitmap != null)
                    canvas.drawBitmap(currentItem.bitmap, null, dstRect, spritePaint);
            } else if (currentItem.type == GameItem.TYPE_JELLY) {
                // Active jellies, or ones without a texture, get a fresh shader before the paint
                // uses it.
                currentJelly = (JellyMesh) levelState.items.get(itemIndex);
                if (currentJelly.active || currentJelly.bitmap == null)
                    updateJellyShader(currentJelly);

                jellyPaint.setStyle(Style.FILL);

                jellyPaint.setShader(currentJelly.shader);
                if (canvas.isHardwareAccelerated()) {
                    if (!currentJelly.moving && !Game.GL) {
                        // Cell rectangle including the item's fractional offset, so a sliding
                        // jelly is drawn between cells; gridX 3 with offsetX 0.25, size.x 100 and
                        // paddW 40 gives left 365 and right 465.
                        dstRect.set((currentItem.gridX + currentItem.offsetX) * size.x + paddW,
                                (currentItem.gridY + currentItem.offsetY) * size.y + paddH,
                                (currentItem.gridX + 1 + currentItem.offsetX) * size.x + paddW,
                                (currentItem.gridY + 1 + currentItem.offsetY) * size.y + paddH);
                        if (currentItem.bitmap != null)
                            canvas.drawBitmap(currentItem.bitmap, null, dstRect, spritePaint);
                    }
                } else {
                    if (currentJelly.bitmap != null && !Game.GL) {
                        if (currentJelly.moving && currentItem.bitmap != null) {
                            if (currentItem.bitmap == null || currentItem.bitmap.isRecycled()) {
                                setJellyPaintColor(currentItem);
                            }

                            // Draws the deformed jelly as a fan: 18 floats make 9 positions, with
                            // texture coordinates scaled to the jelly bitmap and 10 indices; the
                            // paint's BitmapShader supplies the texture.
                            canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 18,
                                    currentJelly.buildOutlineVertices(), 0,
                                    currentJelly.buildBoundsVertices(currentJelly.bitmap.getWidth(),
                                            currentJelly.bitmap.getHeight()), 0, null, 0,
                                    JellyMesh.INDICES, 0, 10, jellyPaint);
                        } else {
                            dstRect.set((currentItem.gridX + currentItem.offsetX) * size.x + paddW,
                                    (currentItem.gridY + currentItem.offsetY) * size.y + paddH,
                                    (currentItem.gridX + 1 + currentItem.offsetX) * size.x + paddW,
                                    (currentItem.gridY + 1 + currentItem.offsetY) * size.y + paddH);

                            // A recycled or missing bitmap falls back to a flat square in the
                            // jelly's colour.
                            if (currentItem.bitmap != null && !currentItem.bitmap.isRecycled())
                                canvas.drawBitmap(currentItem.bitmap, null, dstRect, spritePaint);
                            else {
                                setJellyPaintColor(currentItem);
                                canvas.drawRect(dstRect, jellyPaint);
                            }
                        }
                    }
                }
            }
        }

        // renderJellies clears the static flag after drawing a moving jelly into hwBitmap, so this
        // copy happens only on frames where at least one jelly was moving.
        if (canvas.isHardwareAccelerated() && !JellyMesh.firstToRenderUsingParticles
                && !Game.GL) {
            // Source and destination are the same region, so hwBitmap pixels land 1:1 on the
            // screen.
            canvas.drawBitmap(hwBitmap, getSrcRect(), boardRect, spritePaint);
            if (debugEnabled) {
                canvas.drawRect(boardRect, strokePaint);
            }
        }
    }

    /**
     * Darkens the left strip, writes the level name centred two cells in and one cell down, then
     * draws the close, restart, back, music and sound buttons.
     */
    private void drawPauseScreen(Canvas canvas) {
        canvas.drawRect(sidePanelRect, dimPaint);
        canvas.drawText(levelName, size.x * 2, size.y * 1, labelPaint);

        drawButton(canvas, 3);
        drawButton(canvas, 0);
        drawButton(canvas, 6);
        drawButton(canvas, 4);
        drawButton(canvas, 5);
    }

    /**
     * Draws the typed hint and returns true while one is shown, which makes onDraw skip the fade
     * and finish spin. The box starts a fifth of the way down and grows by 1.5 line heights per
     * line up to the marker; line k sits at height/5 plus 1.5(k+1) line heights, so a 720-pixel
     * view with 20-pixel lines puts the first two baselines at 174 and 204. Up to six lines are
     * drawn, line k+1 when lineCount exceeds k.
     */
    private boolean drawHintFrame(Canvas canvas) {
        if (!fading && hintTracker.hasText()) {

            frameDrawable.setBounds((int) size.x / 2, (getHeight() / 5 - frameDrawable
                    .getIntrinsicHeight() / 2),
                    (int) (getWidth() - size.x / 2), (int) (getHeight() / 5
                            + (hintTracker.countLinesToMarker() * 1.5f + 0.5f) * textLineHeight
                            + frameDrawable.getIntrinsicHeight() / 2));
            frameDrawable.draw(canvas);

            if (!fading) {
                hintPaint.setTextAlign(Align.LEFT);
                canvas.drawText(hintTracker.getLine(0), (int) size.x,
                        (int) ((getHeight() / 5) + 1.5 * textLineHeight), hintPaint);

                if (hintTracker.lineCount > 0) {
                    canvas.drawText(hintTracker.getLine(1), (int) size.x,
                            (int) ((getHeight() / 5 + 3 * textLineHeight)), hintPaint);
                }
                if (hintTracker.lineCount > 1)
                    canvas.drawText(hintTracker.getLine(2), (int) size.x,
                            (int) (((getHeight() / 5) + 4.5 * textLineHeight)), hintPaint);

                if (hintTracker.lineCount > 2)
                    canvas.drawText(hintTracker.getLine(3), (int) size.x,
                            (int) ((getHeight() / 5 + 6 * textLineHeight)), hintPaint);

                if (hintTracker.lineCount > 3)
                    canvas.drawText(hintTracker.getLine(4), (int) size.x,
                            (int) (((getHeight() / 5) + 7.5 * textLineHeight)), hintPaint);
                if (hintTracker.lineCount > 4)
                    canvas.drawText(hintTracker.getLine(5), (int) size.x,
                            (int) ((getHeight() / 5 + 9 * textLineHeight)), hintPaint);
            }

            // Plays the typing sound each time more of the hint becomes visible.
            if (hintTracker.visibleEnd != lastFrameCount) {
                lastFrameCount = hintTracker.visibleEnd;
                playSound(SoundManager.SOUND_FX21);
            }
            return true;
        }

        return false;
    }

    /**
     * Screen-covering fade: a black square is drawn rotated and scaled into the scratch bitmap,
     * then stretched over an 8 by 5 tile grid. fadeAlpha 100 means full cover; fading in shrinks
     * the squares to nothing and fading out grows them until the screen is covered.
     */
    private void drawFadeSpin(Canvas canvas, int frameDelta) {
        backgroundPaint.setColor(Color.BLACK);
        if (scratchBitmap != null) {
            scratchBitmap.eraseColor(Color.TRANSPARENT);
            scratchCanvas.save();

            scratchCanvas.translate(scratchCanvas.getWidth() / 2, scratchCanvas.getHeight() / 2);
            // The square turns up to 180 degrees at fadeAlpha 100, one way when fading out and the
            // other way when fading in; between 100 and 130, reached only while fading out, it
            // stops turning and is scaled past full size so the tiles overlap.
            if (fadeDirection > 0 && fadeAlpha <= 100) {
                scratchCanvas.rotate(fadeAlpha * 1.8f, 0, 0);
            } else if (fadeAlpha <= 100) {
                scratchCanvas.rotate(-fadeAlpha * 1.8f, 0, 0);
            }

            scratchCanvas.scale(fadeAlpha / 100.0f, fadeAlpha / 100.0f, 0, 0);

            scratchCanvas.drawRect(-scratchCanvas.getWidth() / 2, -scratchCanvas.getHeight() / 2,
                    scratchCanvas.getWidth() / 2, scratchCanvas.getHeight() / 2, backgroundPaint);
            scratchCanvas.restore();
            // tile the spinning square over an 8x5 grid covering the screen
            for (columnIndex = 0; columnIndex < 8; columnIndex++) {
                for (rowIndex = 0; rowIndex < 5; rowIndex++) {
                    // Integer tile sizes; the last column and row stretch to the edge to take the
                    // remainder, so a 1002-pixel width gives 125-pixel columns with the last
                    // running from 875 to 1002.
                    tileRect.set(canvas.getWidth() / 8 * columnIndex,
                            canvas.getHeight() / 5 * rowIndex,
                            columnIndex < 7 ? canvas.getWidth() / 8
                                    * (columnIndex + 1) : canvas.getWidth(),
                            rowIndex < 4 ? canvas.getHeight() / 5
                                    * (rowIndex + 1) : canvas.getHeight());
                    canvas.drawBitmap(scratchBitmap, null, tileRect, spritePaint);
                }
            }

            // The step follows the frame time between 10 and 60 ms, so a 30 ms frame moves
            // fadeAlpha by 10 and a full fade takes 10 frames; other frame times use a fixed step
            // of 5.
            if (frameDelta > 10 && frameDelta < 60)
                fadeAlpha = fadeAlpha + fadeDirection * frameDelta / 3;
            else
                fadeAlpha = fadeAlpha + fadeDirection * 5;

            // Fade-in done: clamps, notifies listeners and clears fading so onDraw resumes the
            // game logic.
            if (fadeAlpha <= 0) {
                fadeAlpha = 0;
                dispatchEvent(new GameEvent(this, null, GameEvent.FADE_IN_FINISHED));
                fading = false;
                invalidate();
            }

            // Fade-out ends 30 past full size, when the overlapping tiles cover the view;
            // fadeAlpha is set back to 100 and fading stays on, so the cover keeps being drawn.
            if (fadeAlpha >= 100 + 30) {
                fadeAlpha = 100;
                dispatchEvent(new GameEvent(this, null, GameEvent.FADE_OUT_FINISHED));

                invalidate();
            }
        }

    }

    /**
     * Reports false for a missing player and for one in a state where the query throws
     * IllegalStateException.
     */
    public boolean isMusicPlaying() {
        if (musicPlayer != null) {
            try {
                return musicPlayer.isPlaying();
            } catch (IllegalStateException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Merge effect for jellies whose selected field is 0 or more: two copies of the bitmap cached
     * under kind 3 and id 14 turn in opposite directions and slide apart along one cell edge,
     * horizontally on the top edge when selected is 0 and vertically on the right edge otherwise.
     * Progress from 0 to 1 drives rotation up to 180 degrees and scale from half to full
     * animScale. At 1 it clears selected on every jelly, plays the merge-end sound unless
     * reversing and stops animating.
     */
    private void drawFinishAnimation(Canvas canvas, int frameDelta) {

        // While reversing, nothing is drawn and progress jumps to 1, so the effect ends on this
        // frame without its sound.
        if (!JellyMesh.isReversing) {
            for (effectIndex = 0; effectIndex < levelState.items.size(); effectIndex++) {
                effectItem = levelState.items.get(effectIndex);
                rotatingBitmap = bitmaps.getBitmap(3, 14, appContext);

                if (effectItem.type == GameItem.TYPE_JELLY
                        && ((JellyMesh) effectItem).selected >= 0) {
                    if (((JellyMesh) effectItem).selected == 0) {
                        // animScale sizes the sprite to 0.3 of a cell width; the first copy moves
                        // 0.65 cell left of the edge's middle and the second 0.35 cell right, so
                        // they end one cell apart.
                        animScale = 0.3f * GameView.size.x / rotatingBitmap.getWidth();
                        transformMatrix.reset();
                        transformMatrix.setRotate(animProgress * 90f * 2, rotatingBitmap.getWidth()
                                / 2, rotatingBitmap.getHeight() / 2);
                        transformMatrix.postScale(animScale * (animProgress * 0.5f + 0.5f),
                                animScale * (animProgress * 0.5f + 0.5f));
                        transformMatrix.postTranslate((effectItem.gridX + effectItem.offsetX + 0.5f
                                - animProgress * 0.65f) * size.x + paddW,
                                (effectItem.gridY + effectItem.offsetY) * size.y
                                        - animScale * 0.15f * size.x + paddH);
                        canvas.drawBitmap(rotatingBitmap, transformMatrix, spritePaint);

                        transformMatrix.reset();
                        transformMatrix.setRotate(-animProgress * 90f * 2, rotatingBitmap.getWidth()
                                / 2, rotatingBitmap.getHeight() / 2);
                        transformMatrix.postScale(animScale * (animProgress * 0.5f + 0.5f),
                                animScale * (animProgress * 0.5f + 0.5f));
                        transformMatrix.postTranslate((effectItem.gridX + effectItem.offsetX + 0.5f
                                + animProgress * 0.35f) * size.x + paddW,
                                (effectItem.gridY + effectItem.offsetY) * size.y
                                        - animScale * 0.15f * size.x + paddH);
                        canvas.drawBitmap(rotatingBitmap, transformMatrix, spritePaint);
                    } else {

                        animScale = 0.4f * GameView.size.y / rotatingBitmap.getHeight();
                        transformMatrix.reset();
                        transformMatrix.setRotate(animProgress * 90f * 2, rotatingBitmap.getWidth()
                                / 2, rotatingBitmap.getHeight() / 2);
                        transformMatrix.postScale(animScale * (animProgress * 0.5f + 0.5f),
                                animScale * (animProgress * 0.5f + 0.5f));
                        transformMatrix.postTranslate((effectItem.gridX + effectItem.offsetX + 1.0f)
                                * size.x - animScale * 0.15f * size.y + paddW,
                                (effectItem.gridY + effectItem.offsetY + 0.5f - animProgress * 0.65f)
                                        * size.y + paddH);
                        canvas.drawBitmap(rotatingBitmap, transformMatrix, spritePaint);

                        transformMatrix.reset();
                        transformMatrix.setRotate(-animProgress * 90f * 2, rotatingBitmap.getWidth()
                                / 2, rotatingBitmap.getHeight() / 2);
                        transformMatrix.postScale(animScale * (animProgress * 0.5f + 0.5f),
                                animScale * (animProgress * 0.5f + 0.5f));
                        transformMatrix.postTranslate((effectItem.gridX + effectItem.offsetX + 1.0f)
                                * size.x - animScale * 0.15f * size.y + paddW,
                                (effectItem.gridY + effectItem.offsetY + 0.5f + animProgress * 0.35f)
                                        * size.y + paddH);
                        canvas.drawBitmap(rotatingBitmap, transformMatrix, spritePaint);
                    }
                }
            }
        } else
            animProgress = 1f;
        // Speed follows cell width: with size.x 100 a 20 ms frame adds 0.1, about ten frames in
        // all; frames of 100 ms or more add a fixed 0.0015 per pixel of cell width.
        if (frameDelta < 100)
            animProgress += (frameDelta / 20000f) * size.x;
        else
            animProgress += 0.0015f * size.x;

        if (animProgress >= 1f) {
            for (effectIndex = 0; effectIndex < levelState.items.size(); effectIndex++) {
                effectItem = levelState.items.get(effectIndex);

                if (effectItem.type == GameItem.TYPE_JELLY)
                    ((JellyMesh) effectItem).selected = -1;
            }

            if (!JellyMesh.isReversing)
                playSound(SOUND_MERGE_END);
            animating = false;
            animProgress = 0f;
            invalidate();

        }
    }

    /**
     * Per-frame step for drawFinishSpin in pixels: frameDelta/1700 of the view height, so a
     * 720-pixel view moves 7.2 px in a 17 ms frame. Frames of 100 ms or more use 0.01764706 of the
     * height, the same as a 30 ms frame.
     */
    private float getScrollStep(Canvas canvas, int frameDelta) {
        float result;
        if (frameDelta < 100)
            result = (frameDelta / 1700f) * canvas.getHeight();
        else
            result = (canvas.getHeight() * 0.01764706f);
        return result;
    }

    /**
     * Returns point in grid based on screen coordinates
     */
    private Point screenToGrid(int gridX, int gridY) {
        // The int cast truncates toward zero, so a touch up to one cell left of or above the board
        // still maps to column or row 0; paddW 40 and size.x 100 turn x 30 into (30 - 40)/100 =
        // -0.1, which becomes 0.
        return new Point((int) ((gridX - paddW) / size.x), (int) ((gridY - paddH) / size.y));
    }

    /**
     * Returns the lowest index whose rectangle holds the point, or -1; the buttons must already
     * have been built by layoutButtons.
     */
    public int findButtonAt(float x, float y) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].contains(x, y))
                return i;
        }
        return -1;
    }

    /**
     * Creates a looping player for the session's music resource. A failure while creating it is
     * swallowed, and the mute helpers that follow catch their own exceptions, so a player that
     * failed to load leaves the level silent while the stored preference is still applied.
     */
    public void startMusicFor(GameSession levelState) {
        try {
            musicPlayer = MediaPlayer.create(context, levelState.musicResId);
            musicPlayer.setLooping(true);
        } catch (Exception e) {

        }
        if (preferences.isMusicMutedStored())
            muteMusic();
        else
            unmuteMusic();
    }

    /**
     * Sound has no player to adjust; this only sets the flag playSound checks and stores the
     * choice again.
     */
    public void applySoundPref() {
        if (preferences.isSoundMutedStored())
            muteSound();
        else
            unmuteSound();
    }

    public void countMove() {
        levelState.moveCounter++;
    }

    /**
     * Asks the session to move the item at the cell left and records whether it accepted; if not,
     * clearSelection drops the held item. Resetting lastInputTime restarts the elapsed time onDraw
     * feeds to the logic and damping.
     */
    public void beginDrag(int position, int gridY) {
        dragging = levelState.tryMoveLeftAt(position, gridY);

        clearSelection();

        lastInputTime = System.currentTimeMillis();

        invalidate();
    }

    /**
     * Mirror of beginDrag for a move to the right.
     */
    public void endDrag(int gridX, int gridY) {
        dragging = levelState.tryMoveRightAt(gridX, gridY);

        clearSelection();
        lastInputTime = System.currentTimeMillis();

        invalidate();
    }

    /**
     * Entries are stored under GameListener.class, the type dispatchEvent looks up; the same
     * listener added twice receives each event twice.
     */
    public void addListener(GameListener newListener) {
        listeners.register(GameListener.class, newListener);
    }

    public void markFinished() {
        finished = true;
    }

    /**
     * Stores the music choice and mirrors it in the field; the player's volume is left to the
     * caller.
     */
    private void setMusicPref(boolean state) {
        preferences.setMusicMuted(state);
        musicMuted = state;
    }

    private void setSoundPref(boolean state) {
        preferences.setSoundMuted(state);
        soundMuted = state;
    }

    /**
     * Checks the mute flag on each call; a failing or missing sound bank only prints a stack
     * trace.
     */
    public void playSound(int alias) {
        try {
            if (!soundMuted)
                soundBank.play(alias);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes layout for the current view size: a cell is a 12.8th of the width and an 8.8th of
     * the height, truncated, and the board is centred. For 1280 by 720 this gives cells of 100 by
     * 81 and margins of 40 and 36. Spring constants and item positions are refreshed for the new
     * size before the buttons and text sizes, which depend on it, are rebuilt. levelState must
     * already be set.
     */
    public void updateLayout() {
        size.x = (int) (getWidth() / 12.8f);
        size.y = (int) (getHeight() / 8.8f);
        paddW = (int) (getWidth() - size.x * W) / 2;
        paddH = (int) (getHeight() - size.y * H) / 2;

        JellyMesh.generateSpringConstants();
        levelState.resetItems();
        levelState.updateItems();
        layoutButtons();
        measureText();
    }

    /**
     * Settles the board one phase per call. Floating items drop in a loop until none move or 101
     * drops have run, and the call returns if any dropped; jellies then link the same way,
     * returning if any linked; last, emerging items move and a solved session reports FINISHED
     * with the level id and total moves. With jumpCollapse set the drop phase is skipped.
     * updateCount keeps its value afterwards, and advanceSimulation continues from it.
     */
    public void advanceAnimations(boolean jumpCollapse) {
        updateCount = 0;
        if (!jumpCollapse) {
            while (levelState.dropFloating(jumpCollapse)) {
                if (++updateCount > 100)
                    break;
            }
        }
        if (updateCount > 0)
            return;
        updateCount = 0;
        while (levelState.linkJellies(jumpCollapse)) {
            if (++updateCount > 100)
                break;
        }
        if (updateCount > 0)
            return;
        levelState.moveEmerging(false);
        if (levelState.solved) {
            dispatchEvent(new GameEvent(this, GameEvent.FINISHED, levelId,
                    GameSession.totalMoves));
        }
    }

    /**
     * Callers test musicPlayer for null first; after release the static field still refers to the
     * released player until startMusicFor replaces it.
     */
    public void releaseMusic() {
        musicPlayer.release();
    }

    public void clearFinished() {
        finished = false;
    }

    /**
     * Load specific level into current session
     */
    public void loadLevel(int levelId, String levelName, GameSession levelState) {
        // Loads in a fixed order: level data, then the saved game on top of it, then emerging-item
        // links, visit flags and grid, so items are updated against the final layout. The hint
        // restarts for this level, the old player is released and a new one started, and only then
        // does the session become the one shown. firstFrame makes the next frames tick the
        // session's animators and keep redrawing.
        this.levelId = levelId;
        this.levelName = levelName;

        levelState.loadLevel(levelId);
        GameSaver.openGame(appContext, levelState);
        levelState.linkEmerging();

        markBoardDirty(levelState);
        levelState.buildGrid();
        levelState.updateItems();
        hintTracker.start(levelId, 0);
        if (musicPlayer != null)
            releaseMusic();
        startMusicFor(levelState);
        applySoundPref();
        this.levelState = levelState;

        lastActivityTime = System.currentTimeMillis();
        firstFrame = true;
    }

    /**
     * Exceptions from stopping a player in the wrong state are ignored.
     */
    public void stopMusic() {
        if (musicPlayer != null)
            try {
                musicPlayer.stop();
            } catch (Exception e) {

            }
    }

    /**
     * Starting a player in a state that does not allow it throws IllegalStateException, which is
     * ignored.
     */
    public void startMusic() {
        if (musicPlayer != null)
            try {
                musicPlayer.start();
            } catch (IllegalStateException e) {

            }

    }

    /**
     * Button 4's pressed look stands for muted music: pressing it mutes and shows it pressed,
     * pressing again unmutes.
     */
    public void toggleMusic() {
        if (!buttons[4].isPressed()) {
            buttons[4].setPressed(true);
            muteMusic();
        } else {
            buttons[4].setPressed(false);
            unmuteMusic();
        }
    }

    public void toggleSound() {
        if (!buttons[5].isPressed()) {
            buttons[5].setPressed(true);
            muteSound();
        } else {
            buttons[5].setPressed(false);
            unmuteSound();
        }
        // Played after the switch, so it is heard only when sound has just been turned back on.
        playSound(SoundManager.SOUND_FX21);
    }

    @Override
    protected void onAttachedToWindow() {
        // Assets load when the view joins a window; loadBitmaps then starts the fade-in or
        // schedules a retry.
        loadBitmaps();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Recycles the shared sprite cache through recycleAll and this view's own bitmaps, whose
        // fields are nulled so loadBitmaps recreates them on the next attach.
        bitmaps.recycleAll();
        recycleBitmaps();
        System.gc();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn and no further frame is requested until a level is loaded.
        if (levelState == null)
            return;
        invalidateTime += System.currentTimeMillis() - lastDrawTime;
        frameDelta = (int) (System.currentTimeMillis() - lastDrawTime);
        lastDrawTime = System.currentTimeMillis();
        frameStartTime = System.currentTimeMillis();

        // Clamps elapsed time to 100 ms, so after a pause the logic and physics see at most a 100
        // ms step.
        if (System.currentTimeMillis() - lastInputTime > 100)
            lastInputTime = System.currentTimeMillis() - 100;
        if (!fading) {
            updateLogic((int) (System.currentTimeMillis() - lastInputTime));
            animationTime += System.currentTimeMillis() - lastDrawTime;

            if (Game.GL) {
                JellyMesh.dampingFactor = 0.9f + (-0.003f)
                        * (System.currentTimeMillis() - lastInputTime) * 500f / canvas.getHeight();
                JellyMesh.springConst = 0.15f;
            }
            // Damping falls with elapsed time and rises with view height: for a 720-pixel view, 16
            // ms gives 0.75 - 0.003 x 16 x 500/720, about 0.717. Past 45 ms the slope halves,
            // giving 0.6875 at 60 ms, and physics steps one extra time in the branch below.
            if (System.currentTimeMillis() - lastInputTime > 45) {

                JellyMesh.dampingFactor = 0.75f + (-0.0015f)
                        * (System.currentTimeMillis() - lastInputTime) * 500f / canvas.getHeight();
                levelState.updatePhysics();
            } else {
                JellyMesh.dampingFactor = 0.75f + (-0.003f)
                        * (System.currentTimeMillis() - lastInputTime) * 500f / canvas.getHeight();
            }

            levelState.updatePhysics();

            particleTime += System.currentTimeMillis() - lastDrawTime;
        }
        // Restarts the elapsed-time measure at the end of the update, so the next frame measures
        // from here.
        lastInputTime = System.currentTimeMillis();

        // Paint order matters: moving jellies go into hwBitmap first, then background and board
        // cache, items (which copy hwBitmap on top), ball ovals, the merge effect and buttons, and
        // last the hint box or the fade and finish spin so they cover the rest.
        renderJellies(canvas);
        canvas.save();
        if (!Game.GL)
            drawBackground(canvas);
        backgroundTime += System.currentTimeMillis() - lastDrawTime;
        drawItems(canvas);

        drawItemsTime += System.currentTimeMillis() - lastDrawTime;

        drawBallOverlays(canvas);

        if (animating) {
            drawFinishAnimation(canvas, frameDelta);
        }

        if (!finished) {
            drawMainButtons(canvas);
        } else
            drawPauseScreen(canvas);

        // The fade and the finish spin are skipped while a hint is shown.
        if (!drawHintFrame(canvas)) {
            if (fading)
                drawFadeSpin(canvas, frameDelta);
            else if (!animating && finishAnimating) {
                drawFinishSpin(canvas, frameDelta);
            }
        }

        renderTime += System.currentTimeMillis() - frameStartTime;
        frameStartTime = System.currentTimeMillis();
        // frameIndex covers 0 to 99; after the hundredth entry logFrameStats averages and resets
        // the counters, and any exception it throws is ignored.
        frameTimes[frameIndex] = frameDelta;
        sleepTime += System.currentTimeMillis() - frameStartTime;
        if (frameIndex++ >= 99) {
            try {
                logFrameStats();
            } catch (Exception e) {
            }
        }
        // Requests the next frame while anything is dragging, fading, animating or changing
        // physics, on the first frames after a load, and for 30 seconds after the last activity;
        // otherwise drawing stops until something calls invalidate.
        if (firstFrame || dragging || fading || finishAnimating || animating
                || levelState.physicsChanged
                || System.currentTimeMillis() - lastActivityTime < 30000) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        int width = originalWidth;
        int height = originalHeight;

        final int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        width = measureDimension(measureWidthMode, width);
        height = measureDimension(measureHeightMode, height);
        setMeasuredDimension(width, height);
    }

    /**
     * Determines one dimension of this view
     * 
     * @param measureMode
     *            A measure mode.
     * @param measureSize
     *            A measured size.
     * @return The size of the view, honoring constraints from measureSpec.
     */
    private int measureDimension(final int measureMode, final int measureSize) {
        int result = 0;

        // EXACTLY and AT_MOST take the offered size and fall back to 400 pixels when it is zero;
        // UNSPECIFIED and unknown modes use 400.
        switch (measureMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                if (measureSize > 0)
                    result = measureSize;
                else
                    result = getPreferredSize();
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = getPreferredSize();
                break;
        }

        return result;
    }

    /**
     * Return a size to use when {@code MeasureSpec.UNSPECIFIED} is specified.
     * 
     * @return A preferred size for this view.
     */
    private int getPreferredSize() {
        return 400;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects a Bundle; any other Parcelable fails the cast with ClassCastException.
        final Bundle bundle = (Bundle) state;
        final Parcelable superState = bundle.getParcelable("superState");
        super.onRestoreInstanceState(superState);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The returned bundle is empty, so no view or game state is saved here.
        super.onSaveInstanceState();
        return new Bundle();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Cells, buttons and text sizes depend on the view size, so all are rebuilt; this
        // dereferences levelState.
        updateLayout();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each action is consumed. Down picks the target item and button, move reports long
        // presses and drag swipes, up reports clicks, button actions and long swipes, outside
        // repeats the long-swipe checks, and other actions reset the gesture.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {

                // A new touch clears the meshes' reversing state, which drawFinishAnimation reads.
                JellyMesh.isReversing = false;
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                lastTouchX = touchDownX;
                lastTouchY = touchDownY;
                currentGridPoint = screenToGrid(touchDownX, touchDownY);
                dragItem = levelState.getItemAt(currentGridPoint.x, currentGridPoint.y);
                // Direct hits on items of type 11 or above are kept as they are; below that the
                // nearest jelly is used when it is clearly closest. With size.x 100, distances of
                // 60 and 90 pass (gap 30 over 25, nearest under 150) while 60 and 80 do not.
                if (dragItem == null || dragItem.type < 11) {
                    // nothing grabbable under the finger: take the nearest jelly if it is clearly the closest
                    levelState.findNearestJellies(touchDownX, touchDownY);

                    if (levelState.nearestDistances[1] - levelState.nearestDistances[0] > size.x / 4
                            && levelState.nearestDistances[0] < size.x * 1.5) {
                        dragItem = levelState.nearestItems[0];
                    } else
                        dragItem = null;
                }
                // Marks the pressed button active so drawButton draws it enlarged until release.
                if ((pauseButtonClicked = findButtonAt(touchDownX, touchDownY)) != -1) {
                    buttons[pauseButtonClicked].setActive(true);
                }
                swipeVelocityX = 0;
                swipeVelocityY = 0;
                long now = System.currentTimeMillis();
                pressTime = now;
                releaseTime = now;
                longPressStart = now;
                longPressFired = false;

                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();

                if (dragItem != null)
                    updateDragPoint();
                // A finger more than 1.5 cells above or below the item's centre lets it go;
                // dragPoint is refreshed only while an item is held.
                if (Math.abs(dragPoint.y - touchDownY) > (GameView.size.y * 1.5f)) {
                    dragItem = null;
                }

                // intercept long press events
                if (Math.abs(touchDownX - lastTouchX) < 10 && Math.abs(touchDownY - lastTouchY) < 10) {
                    // Checked only on move events: the finger must be within 10 px of the
                    // reference point and over 1000 ms into the gesture, and longPressFired limits
                    // it to one per gesture.
                    if ((-longPressStart + System.currentTimeMillis()) > 1000) {
                        if (!longPressFired) {
                            // The event keeps currentGridPoint itself, not a copy, and later
                            // actions overwrite it, so listeners must read the cell during the
                            // callback.
                            dispatchEvent(new GameEvent(this, currentGridPoint,
                                    GameEvent.LONG_CLICK));
                            longPressFired = true;
                        }
                    }
                }

                // Speed over the gesture since down, in pixels per millisecond; the time test
                // avoids dividing by zero in the first millisecond.
                if (System.currentTimeMillis() > pressTime)
                    swipeVelocityX = -(event.getX() - lastTouchX)
                            / (System.currentTimeMillis() - pressTime);
                // A horizontal move of 0.7 cells from the item's centre fires one swipe. The
                // reference point then moves to the finger, so the release does not send the same
                // swipe again.
                if (dragPoint.x - touchDownX > GameView.size.x * 0.7 && dragItem != null) {
                    // The swipe is reported at the held item's cell, which differs from the
                    // touched cell when the nearest-jelly rule picked the item.
                    currentGridPoint.x = dragItem.gridX;
                    currentGridPoint.y = dragItem.gridY;
                    dispatchEvent(new GameEvent(this, currentGridPoint, GameEvent.SWIPE_LEFT));

                    lastTouchX = touchDownX;
                    lastTouchY = touchDownY;
                } else if (touchDownX - dragPoint.x > GameView.size.x * 0.7 && dragItem != null) {
                    currentGridPoint.x = dragItem.gridX;
                    currentGridPoint.y = dragItem.gridY;
                    dispatchEvent(new GameEvent(this, currentGridPoint, GameEvent.SWIPE_RIGHT));

                    lastTouchX = touchDownX;
                    lastTouchY = dragPoint.y;
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // A release that does not advance the hint counts as activity and extends the
                // 30-second redraw window.
                if (!hintTracker.advance()) {
                    lastActivityTime = System.currentTimeMillis();
                    invalidate();
                }
                invalidate();
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();

                // Counts as a click when the finger ends within 10 px of the reference point and
                // no long press fired.
                if ((int) Math.abs(event.getX() - lastTouchX) < 10
                        && (int) Math.abs(event.getY() - lastTouchY) < 10 && !longPressFired) {
                    dispatchEvent(new GameEvent(this, currentGridPoint, GameEvent.CLICK));

                }
                // check if released above the pressed button
                if (findButtonAt(touchDownX, touchDownY) == pauseButtonClicked) {
                    // Undo and menu act at any time; the other buttons act only while the pause
                    // panel is shown. The sound button plays no sound here.
                    switch (pauseButtonClicked) {
                        case 0:
                            if (finished) {
                                playSound(SoundManager.SOUND_FX23);
                                dispatchEvent(new GameEvent(this, null, GameEvent.RESTART_LEVEL));
                            }
                            break;
                        case 1:
                            playSound(SOUND_MOVE);
                            dispatchEvent(new GameEvent(this, null, GameEvent.UNDO_MOVE));
                            break;
                        case 2:
                            playSound(SoundManager.SOUND_FX21);
                            dispatchEvent(new GameEvent(this, null, GameEvent.OPEN_MENU));
                            break;
                        case 3:
                            if (finished) {
                                playSound(SoundManager.SOUND_FX21);
                                dispatchEvent(new GameEvent(this, null, GameEvent.CLOSE_MENU));
                            }
                            break;
                        case 4:
                            if (finished) {
                                playSound(SoundManager.SOUND_FX21);
                                dispatchEvent(new GameEvent(this, null, GameEvent.TOGGLE_MUSIC));
                            }
                            break;
                        case 5:
                            if (finished) {
                                dispatchEvent(new GameEvent(this, null, GameEvent.TOGGLE_SOUND));
                            }
                            break;
                        case 6:
                            if (finished) {
                                dispatchEvent(new GameEvent(this, null,
                                        GameEvent.BACK_TO_MAP));
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Clears the enlarged look on each button whether or not an action fired.
                for (int i = 0; i < buttons.length; i++) {
                    buttons[i].setActive(false);
                }
                longPressFired = false;
                // Horizontal and vertical speeds both divide by time since down, since pressTime
                // and releaseTime hold the same moment.
                if (System.currentTimeMillis() > pressTime)
                    swipeVelocityX = -(event.getX() - lastTouchX)
                            / (System.currentTimeMillis() - pressTime);
                if (System.currentTimeMillis() > releaseTime)
                    swipeVelocityY = -(event.getY() - lastTouchY)
                            / (System.currentTimeMillis() - releaseTime);

                // Long swipes need more than three quarters of the view, 540 px on a 720-pixel
                // height. Vertical ones are checked first, upward giving SIZE_LARGER, then
                // horizontal ones, leftward giving SWIPE_NEXT.
                if (Math.abs(touchDownY - lastTouchY) > getHeight() * 3 / 4 && swipeVelocityY > 0) {

                    dispatchEvent(new GameEvent(this, null,
                            GameEvent.SIZE_LARGER));

                } else if (Math.abs(touchDownY - lastTouchY) > getHeight() * 3 / 4
                        && swipeVelocityY < 0) {
                    dispatchEvent(new GameEvent(this, null,
                            GameEvent.SIZE_SMALLER));
                } else if (Math.abs(touchDownX - lastTouchX) > getWidth() * 3 / 4
                        && swipeVelocityX > 0) {

                    dispatchEvent(new GameEvent(this, null,
                            GameEvent.SWIPE_NEXT));

                } else if (Math.abs(touchDownX - lastTouchX) > getWidth() * 3 / 4
                        && swipeVelocityX < 0) {
                    dispatchEvent(new GameEvent(this, null,
                            GameEvent.SWIPE_PREVIOUS));
                } else if (Math.abs(touchDownX - lastTouchX) > (GameView.size.x / 2f)
                        && swipeVelocityX > 0 && dragItem != null) {
                    // Drags of more than half a cell with an item held report a swipe at
                    // currentGridPoint; after a move-time swipe the reference point has moved, so
                    // only travel made after it counts.
                    dispatchEvent(new GameEvent(this, currentGridPoint,
                            GameEvent.SWIPE_LEFT));
                } else if (Math.abs(touchDownX - lastTouchX) > (GameView.size.x / 2f)
                        && swipeVelocityX < 0 && dragItem != null) {
                    dispatchEvent(new GameEvent(this, currentGridPoint,
                            GameEvent.SWIPE_RIGHT));
                }
                // Clears the touched cell so later events do not reuse it.
                currentGridPoint.x = -1;
                currentGridPoint.y = -1;
                return true;
            }
            // Same long-swipe checks as a release but without clicks, button actions or drag
            // swipes; the held item is dropped.
            case MotionEvent.ACTION_OUTSIDE:
                currentGridPoint.x = -1;
                currentGridPoint.y = -1;
                dragItem = null;
                longPressFired = false;
                if (System.currentTimeMillis() > pressTime)
                    swipeVelocityX = -(event.getX() - lastTouchX)
                            / (System.currentTimeMillis() - pressTime);
                if (System.currentTimeMillis() > releaseTime)
                    swipeVelocityY = -(event.getY() - lastTouchY)
                            / (System.currentTimeMillis() - releaseTime);

                if (Math.abs(touchDownY - lastTouchY) > getHeight() * 3 / 4 && swipeVelocityY > 0) {

                    dispatchEvent(new GameEvent(this, null,
                            GameEvent.SIZE_LARGER));

                } else if (Math.abs(touchDownY - lastTouchY) > getHeight() * 3 / 4
                        && swipeVelocityY < 0) {
                    dispatchEvent(new GameEvent(this, null,
                            GameEvent.SIZE_SMALLER));
                } else if (Math.abs(touchDownX - lastTouchX) > getWidth() * 3 / 4
                        && swipeVelocityX > 0) {

                    dispatchEvent(new GameEvent(this, null,
                            GameEvent.SWIPE_NEXT));

                } else if (Math.abs(touchDownX - lastTouchX) > getWidth() * 3 / 4
                        && swipeVelocityX < 0) {
                    dispatchEvent(new GameEvent(this, null,
                            GameEvent.SWIPE_PREVIOUS));
                }
                return true;
            // Other actions, such as a cancel, end the long press and forget the touched cell.
            default:
                longPressFired = false;
                currentGridPoint.x = -1;
                currentGridPoint.y = -1;
                return true;
        }
    }

    private void clearSelection() {
        if (!dragging)
            dragItem = null;
    }

    /**
     * Centre of the held item's cell in pixels, without the item's offset; gridX 3 with size.x 100
     * and paddW 40 gives x 390.
     */
    public void updateDragPoint() {
        if (dragItem != null) {
            dragPoint.x = (int) ((dragItem.gridX + 0.5f) * size.x + paddW);
            dragPoint.y = (int) ((dragItem.gridY + 0.5f) * size.y + paddH);
        }
    }

    /**
     * Starts the typewriter on the given hint with 1, where loadLevel starts it with the level id
     * and 0.
     */
    public void markHint(int hintId) {
        hintTracker.start(hintId, 1);
    }

    /**
     * Stores the choice, starts the player if it is not running and sets both channels to 1 - ln
     * 25 / ln 50, about 0.18. Failures, a missing player included, only print a stack trace.
     */
    private void unmuteMusic() {
        setMusicPref(false);
        try {
            if (!musicPlayer.isPlaying())
                startMusic();
            float logVolume = (float) (Math.log(100 - 75) / Math.log(50));
            musicPlayer.setVolume(1 - logVolume, 1 - logVolume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unmuteSound() {
        setSoundPref(false);
    }

    /**
     * Silences by volume rather than stopping, so the player keeps running and unmuting does not
     * restart the track; a missing player only prints a stack trace.
     */
    private void muteMusic() {
        setMusicPref(true);
        try {
            musicPlayer.setVolume(0f, 0f);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void muteSound() {
        setSoundPref(true);
    }

    /**
     * Cycles tints by the integer part of index: 0 red, 1 blue, 2 green, repeating up to 8, with 9
     * and above red; 4.5 picks blue, and negative values also get red.
     */
    private void setColorFilter(float index) {
        if (index < 1f) {
            spritePaint.setColorFilter(redFilter);
        } else if (index < 2f) {
            spritePaint.setColorFilter(blueFilter);
        } else if (index < 3f) {
            spritePaint.setColorFilter(greenFilter);
        } else if (index < 4f) {
            spritePaint.setColorFilter(redFilter);
        } else if (index < 5f) {
            spritePaint.setColorFilter(blueFilter);
        } else if (index < 6f) {
            spritePaint.setColorFilter(greenFilter);
        } else if (index < 7f) {
            spritePaint.setColorFilter(redFilter);
        } else if (index < 8f) {
            spritePaint.setColorFilter(blueFilter);
        } else if (index < 9f) {
            spritePaint.setColorFilter(greenFilter);
        } else {
            spritePaint.setColorFilter(redFilter);

        }

    }

    /**
     * Clears the shader so the plain colour shows; colour ids 0 to 3 map to colour resources and
     * other ids get a fixed fallback colour.
     */
    private void setJellyPaintColor(GameItem item) {

        jellyPaint.setShader(null);
        if (item.colorId == 0) {
            jellyPaint.setColor(getResources().getColor(R.color.RED));
        } else if (item.colorId == 1) {
            jellyPaint.setColor(getResources().getColor(R.color.GREEN));
        } else if (item.colorId == 2) {
            jellyPaint.setColor(getResources().getColor(R.color.BLUE));
        } else if (item.colorId == 3) {
            jellyPaint.setColor(getResources().getColor(R.color.YELLOW));
        } else {
            jellyPaint.setColor(0xffff00ff);
        }
    }

    /**
     * Zeroing is skipped while the merge effect runs, because that effect shares animProgress.
     */
    public void startFinishAnimation() {
        if (!animating)
            animProgress = 0;
        finishAnimating = true;
    }

    /**
     * Runs one logic step of deltaTime ms. Right after a load it ticks the session's animators,
     * telling them whether 30 seconds have passed, and firstFrame stays set while that tick
     * returns true. The state from stepAnimations then picks the work: 5 drops through
     * advanceSimulation, 0, 1, 2 and 11 settle through advanceAnimations, 1 also plays the fallen
     * sound, -1 ends the drag and counts a move, and other states do nothing this frame.
     */
    public void updateLogic(int deltaTime) {
        if (firstFrame) {
            firstFrame =
                    levelState.tickAnimators(deltaTime, System.currentTimeMillis()
                            - lastActivityTime > 30000);
        }
        int result = levelState.stepAnimations(deltaTime).state;
        if (result == 5) {
            advanceSimulation();
        } else if (result == 0) {
            advanceAnimations(false);
        } else if (result == 1) {
            // The fallen sound plays only when sound is unmuted.
            if (!soundMuted)
                playSound(SOUND_FALLEN);
            advanceAnimations(false);
        } else if (result == 2) {
            advanceAnimations(false);
        } else if (result == 11) {
            advanceAnimations(false);
        } else if (result == -1) {
            dragging = false;
            countMove();
        }
    }

    /**
     * dropFloating runs before the counter test, and the loop stops once the count passes 100;
     * starting from an updateCount of 3 it allows 98 more drops.
     */
    private void advanceSimulation() {
        // the counter is deliberately not reset here
        while (levelState.dropFloating(false) && ++updateCount <= 100) {
        }
    }

    /**
     * Resets the session's visit flags and forces the board cache to rebuild on the next frame.
     */
    private void markBoardDirty(GameSession levelState) {
        levelState.resetVisitFlags();
        boardDirty = true;
    }

    /**
     * Delivers synchronously on the calling thread in registration order; a listener that throws
     * stops delivery to those after it.
     */
    void dispatchEvent(GameEvent event) {
        Vector<?> list = listeners.getListeners(GameListener.class);

        for (int i = 0; i < list.size(); i++) {
            ((ListenerRegistry.ListenerEntry) list.get(i)).listener.onGameEvent(event);
        }
    }

    /**
     * The font must exist before initPaints, which gives it to the title paint; preferences and
     * the typewriter use the context passed to the constructor.
     */
    private void initResources() {
        jellyTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/JellyBelly.ttf");
        preferences = new LevelStore(appContext);
        hintTracker = new TypewriterText(appContext);
        context = getContext();
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Style.FILL);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStrokeWidth(1);

        strokePaint = new Paint();
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setColor(Color.MAGENTA);
        strokePaint.setStrokeWidth(3);

        spritePaint = new Paint();
        spritePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        spritePaint.setAntiAlias(true);
        spritePaint.setDither(true);
        spritePaint.setStyle(Style.FILL);
        // Lighting filters multiply sprite colours by a light tint; drawBackground uses them on
        // flashing sprites.
        redFilter = new LightingColorFilter(getResources().getColor(R.color.LIGHTRED), 1);
        blueFilter = new LightingColorFilter(getResources().getColor(R.color.LIGHTBLUE), 1);
        greenFilter = new LightingColorFilter(getResources().getColor(R.color.LIGHTGREEN), 1);

        jellyPaint = new Paint();
        jellyPaint.setAntiAlias(true);
        jellyPaint.setDither(true);

        hudPaint = new Paint();
        hudPaint.setColor(Color.CYAN);
        hudPaint.setAntiAlias(true);
        hudPaint.setTypeface(Typeface.DEFAULT_BOLD);
        hudPaint.setTextAlign(Align.LEFT);
        hudPaint.setTextSize(20);
        hudPaint.setTextScaleX(1.0f);

        labelPaint = new Paint();
        labelPaint.setTextAlign(Align.CENTER);
        labelPaint.setColor(Color.rgb(255, 255, 255));
        labelPaint.setDither(true);

        hintPaint = new Paint();
        hintPaint.setTextAlign(Align.CENTER);
        hintPaint.setColor(Color.rgb(255, 255, 255));
        hintPaint.setDither(true);

        // CLEAR transfer mode erases the covered pixels to transparent, used to cut corners out of
        // scratch and cell bitmaps.
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        clearPaint.setStyle(Style.FILL);

        // Black at alpha 200 of 255, laid over the side panel behind the pause buttons.
        dimPaint = new Paint();
        dimPaint.setColor(Color.argb(200, 0, 0, 0));

        titlePaint = new Paint();
        titlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.rgb(255, 255, 255));
        titlePaint.setTextSize(52);
        titlePaint.setTextAlign(Align.CENTER);

        titlePaint.setTypeface(jellyTypeface);
    }

    /**
     * Sizes text from the cell size: label text so four X's fit in two cells, hint text so 32 X's
     * fit across the view less two cells, and textLineHeight from an X at the hint size.
     */
    private void measureText() {
        Rect rect = new Rect();
        int textSize = GameUtils.determineMaxTextSize("XXXX", size.x * 2,
                jellyTypeface);
        labelPaint.setTextSize(textSize);
        labelPaint.getTextBounds("X", 0, 1, rect);
        textSize = GameUtils.determineMaxTextSize(
                "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX",
                (int) (getWidth() - size.x * 2), jellyTypeface);
        hintPaint.setTextSize(textSize);
        hintPaint.getTextBounds("X", 0, 1, rect);
        textLineHeight = rect.height();
    }

    // Clears corners of the cell so the overlay border shows through
    private void drawEdgeMasks(Canvas canvas, RectF rect, boolean rightStrip, boolean topLeft,
            boolean bottomLeft, boolean bottomRight) {
        // The masks are in scratch canvas coordinates. Each corner is a tenth of the canvas wide
        // and high, and the rect argument is not used.
        if (rightStrip) {
            // On the 64-pixel scratch canvas each cut is 6.4 pixels square; rightStrip cuts the
            // top-right square.
            canvas.drawRect(0.9f * canvas.getWidth(), 0, canvas.getWidth(),
                    0.1f * canvas.getHeight(), clearPaint);
        }

        if (topLeft) {
            canvas.drawRect(0, 0, 0.1f * canvas.getWidth(), 0.1f * canvas.getHeight(), clearPaint);
        }

        if (bottomLeft) {
            canvas.drawRect(0, 0.9f * canvas.getHeight(), 0.1f * canvas.getWidth(),
                    canvas.getHeight(), clearPaint);
        }

        if (bottomRight) {
            canvas.drawRect(0.9f * canvas.getWidth(), 0.9f * canvas.getHeight(), canvas
                    .getWidth(), canvas.getHeight(), clearPaint);
        }
    }

    public void setSoundBank(SoundManager soundBank) {
        this.soundBank = soundBank;
    }

    /**
     * Builds one wall cell's picture in the scratch bitmap and stretches it onto rect. The base
     * sprite for the wall's type and colour goes first; then, for each neighbour shape the session
     * reports at this cell, a kind 5 or 6 sprite is drawn turned 0, 90, 180 or 270 degrees about
     * the centre, with drawEdgeMasks cutting corners before some kind 5 pieces. Without a scratch
     * bitmap it asks for a reload and returns false, making renderBoard mark the board dirty.
     */
    private boolean drawCellOverlays(Canvas canvas, GameItem item, RectF rect) {

        if (scratchBitmap != null) {
            // Wiped first, so the previous cell's joins do not show through this cell's tile.
            scratchBitmap.eraseColor(Color.TRANSPARENT);
            scratchCanvas.drawBitmap(
                    bitmaps.getBitmap(item.type, item.colorId, appContext), null,
                    new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                    spritePaint);
            // Each overlay is skipped when its sprite is not cached, leaving the picture without
            // that piece.
            if (levelState.isPocketDown(item.gridX, item.gridY)
                    && bitmaps.getBitmap(5, 1, appContext) != null) {

                scratchCanvas.save();

                scratchCanvas.rotate(270f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);

                scratchCanvas.drawBitmap(bitmaps.getBitmap(5, 1,
                        appContext), null, new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas
                                .getHeight()), spritePaint);
                scratchCanvas.restore();
            }

            if (levelState.isPocketAbove(item.gridX, item.gridY)
                    && bitmaps.getBitmap(5, 1, appContext) != null) {
                scratchCanvas.save();
                scratchCanvas.rotate(90f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);

                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(5, 1, appContext), null,
                        new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
                scratchCanvas.restore();
            }

            if (levelState.isDeadEndRightOpen(item.gridX, item.gridY)
                    && bitmaps.getBitmap(5, 1, appContext) != null) {
                scratchCanvas.save();
                scratchCanvas.rotate(0f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);

                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(5, 1, appContext), null,
                        new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
                scratchCanvas.restore();
            }

            if (levelState.isDeadEndLeftOpen(item.gridX, item.gridY)
                    && bitmaps.getBitmap(5, 1, appContext) != null) {
                scratchCanvas.save();
                scratchCanvas.rotate(180f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);

                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(5, 1, appContext), null,
                        new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
                scratchCanvas.restore();
            }
            // The corner cut happens before save and rotate, so it uses unrotated positions while
            // the sprite drawn after it is rotated.
            if (levelState.isCrossLeft(item.gridX, item.gridY)
                    && bitmaps.getBitmap(5, 2, appContext) != null) {
                drawEdgeMasks(scratchCanvas, rect, true, false, false, false);
                scratchCanvas.save();

                scratchCanvas.rotate(0f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);
                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(5, 2, appContext), null,
                        new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
                scratchCanvas.restore();
            }
            if (levelState.isCrossRight(item.gridX, item.gridY)
                    && bitmaps.getBitmap(5, 2, appContext) != null) {

                drawEdgeMasks(scratchCanvas, rect, false, true, false, false);

                scratchCanvas.save();

                scratchCanvas.rotate(270f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);
                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(5, 2, appContext), null,
                        new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
                scratchCanvas.restore();
            }
            if (levelState.isPocketRight(item.gridX, item.gridY)
                    && bitmaps.getBitmap(5, 2, appContext) != null) {
                drawEdgeMasks(scratchCanvas, rect, false, false, true, false);
                scratchCanvas.save();

                scratchCanvas.rotate(180f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);

                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(5, 2, appContext), null,
                        new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
                scratchCanvas.restore();
            }

            if (levelState.isPocketLeft(item.gridX, item.gridY)
                    && bitmaps.getBitmap(5, 2, appContext) != null) {

                drawEdgeMasks(scratchCanvas, rect, false, false, false, true);
                scratchCanvas.save();

                scratchCanvas.rotate(90f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);

                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(5, 2, appContext), null,
                        new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
                scratchCanvas.restore();
            }
            if (levelState.isCornerBelowLeft(item.gridX, item.gridY)
                    && bitmaps.getBitmap(5, 3, appContext) != null) {

                drawEdgeMasks(scratchCanvas, rect, true, true, false, false);
                scratchCanvas.save();

                scratchCanvas.rotate(0f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);

                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(5, 3, appContext), null,
                        new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
                scratchCanvas.restore();
            }

            if (levelState.isCornerAboveLeft(item.gridX, item.gridY)
                    && bitmaps.getBitmap(5, 3, appContext) != null) {

                drawEdgeMasks(scratchCanvas, rect, false, true, true, false);
                scratchCanvas.save();

                scratchCanvas.rotate(270f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);

                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(5, 3, appContext), null,
                        new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
                scratchCanvas.restore();
            }

            if (levelState.isCornerBelowRight(item.gridX, item.gridY)
                    && bitmaps.getBitmap(5, 3, appContext) != null) {

                drawEdgeMasks(scratchCanvas, rect, false, false, true, true);
                scratchCanvas.save();

                scratchCanvas.rotate(180f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);

                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(5, 3, appContext), null,
                        new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
                scratchCanvas.restore();
            }

            if (levelState.isCornerAboveRight(item.gridX, item.gridY)
                    && bitmaps.getBitmap(5, 3, appContext) != null) {
                drawEdgeMasks(scratchCanvas, rect, true, false, false, true);
                scratchCanvas.save();

                scratchCanvas.rotate(90f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);

                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(5, 3, appContext), null,
                        new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
                scratchCanvas.restore();
            }

            // An isolated cell gets all four corners cut and its sprite drawn unrotated.
            if (levelState.isIsolated(item.gridX, item.gridY)
                    && bitmaps.getBitmap(5, 4, appContext) != null) {
                drawEdgeMasks(scratchCanvas, rect, true, true, true, true);
                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(5, 4, appContext), null,
                        new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
            }

            if (levelState.isDeadEndUpOpen(item.gridX, item.gridY)
                    && bitmaps.getBitmap(6, -1, appContext) != null) {
                scratchCanvas.save();

                scratchCanvas.rotate(0f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);
                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(6, -1, appContext),
                        null, new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
                scratchCanvas.restore();
            }
            if (levelState.isDeadEndLeft(item.gridX, item.gridY)
                    && bitmaps.getBitmap(6, -1, appContext) != null) {
                scratchCanvas.save();

                scratchCanvas.rotate(270f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);
                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(6, -1, appContext),
                        null, new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
                scratchCanvas.restore();
            }
            if (levelState.isDeadEndDown(item.gridX, item.gridY)
                    && bitmaps.getBitmap(6, -1, appContext) != null) {
                scratchCanvas.save();

                scratchCanvas.rotate(180f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);
                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(6, -1, appContext),
                        null, new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
                scratchCanvas.restore();
            }
            if (levelState.isDeadEndRight(item.gridX, item.gridY)
                    && bitmaps.getBitmap(6, -1, appContext) != null) {
                scratchCanvas.save();

                scratchCanvas.rotate(90f, scratchCanvas.getWidth() / 2,
                        scratchCanvas.getHeight() / 2);
                scratchCanvas.drawBitmap(
                        bitmaps.getBitmap(6, -1, appContext),
                        null, new RectF(0, 0, scratchCanvas.getWidth(), scratchCanvas.getHeight()),
                        spritePaint);
                scratchCanvas.restore();
            }
            // The finished 64 by 64 picture is scaled to the cell rectangle on the target canvas.
            canvas.drawBitmap(scratchBitmap, null, rect, spritePaint);
            return true;
        } else {
            onLowMemory();
            return false;
        }
    }

    /**
     * Bounds are inclusive, columns -1 to W and rows -1 to H; outside them, or without a scratch
     * bitmap, it returns true, which renderBoard treats as success.
     */
    private boolean drawCellLayers(Canvas canvas, GameItem item, RectF rect) {
        // Items within one cell of the grid on each side are drawn. A missing join sprite is
        // reported, so the board is marked dirty and drawn again.
        if (item.gridX <= W && item.gridX >= -1)
            if (item.gridY <= H && item.gridY >= -1 && scratchBitmap != null) {
                return drawJellyLayers(canvas, item, rect);
            }
        return true;
    }

    /**
     * Reports OUT_OF_MEMORY at most once per 3 seconds but reloads on every call; loadBitmaps then
     * starts a fade-in or schedules a retry.
     */
    private void onLowMemory() {
        if (System.currentTimeMillis() - lastMemoryEventTime > 3000) {
            dispatchEvent(new GameEvent(this, null, GameEvent.OUT_OF_MEMORY));
            lastMemoryEventTime = System.currentTimeMillis();
        }
        loadBitmaps();
    }

    /**
     * Fills the view with the session's colour, draws the layer 0 and 2 animators live, then the
     * cached board, rebuilding it first when missing or dirty; layer 1 animators live in that
     * cache instead.
     */
    private void drawBackground(Canvas canvas) {
        backgroundPaint.setColor(levelState.jellyColor);
        canvas.drawPaint(backgroundPaint);
        if (reuseBitmaps) {
            for (bubbleIndex = 0; bubbleIndex < levelState.animators.size(); bubbleIndex++) {
                if (levelState.animators.get(bubbleIndex).layer == 0
                        || levelState.animators.get(bubbleIndex).layer == 2) {
                    dstRect.set(0, 0, levelState.animators.get(bubbleIndex).width * canvas.getWidth(),
                            levelState.animators.get(bubbleIndex).height * canvas.getHeight());
                    canvas.save();
                    // Position interpolates start to end by progress in fractions of the canvas;
                    // startX 0.1, endX 0.5 and progressX 0.5 place the sprite at 0.3 of the width.
                    canvas.translate(
                            (levelState.animators.get(bubbleIndex).startX + levelState.animators
                                    .get(bubbleIndex).progressX
                                    * (levelState.animators.get(bubbleIndex).endX
                                            - levelState.animators.get(bubbleIndex).startX))
                                    * canvas.getWidth(),
                            (levelState.animators.get(bubbleIndex).startY + levelState.animators
                                    .get(bubbleIndex).progressY
                                    * (levelState.animators.get(bubbleIndex).endY
                                            - levelState.animators.get(bubbleIndex).startY))
                                    * canvas.getHeight());
                    if (levelState.animators.get(bubbleIndex).rotating)
                        canvas.rotate(levelState.animators.get(bubbleIndex).angle, dstRect.right / 2,
                                dstRect.bottom / 2);
                    // Phase is progressY x 10: its integer part picks the tint, and alpha ramps
                    // between 55 and 255, rising on odd phases and falling on even ones. progressY
                    // 0.13 gives phase 1.3, blue, and alpha 60 + 55 = 115.
                    if (levelState.animators.get(bubbleIndex).flashing) {
                        int i = (int) (levelState.animators.get(bubbleIndex).progressY * 2000 / 200f);
                        setColorFilter(levelState.animators.get(bubbleIndex).progressY * 2000 / 200f);
                        if (i % 2 == 1)
                            spritePaint
                                    .setAlpha((int) ((levelState.animators.get(bubbleIndex).progressY * 2000) % 200) + 55);
                        else
                            spritePaint
                                    .setAlpha((int) (200 - levelState.animators.get(bubbleIndex).progressY
                                            * 2000 % 200) + 55);
                    }
                    if (bitmaps.getBitmap(3,
                            levelState.animators.get(bubbleIndex).bitmapId, appContext) != null)
                        canvas.drawBitmap(bitmaps.getBitmap(3,
                                levelState.animators.get(bubbleIndex).bitmapId, appContext), null, dstRect,
                                spritePaint);
                    // Alpha and tint are reset after each sprite so they do not leak into later
                    // draws with spritePaint.
                    spritePaint.setAlpha(255);
                    spritePaint.setColorFilter(null);
                    canvas.restore();
                }
            }
        }
        if (boardBitmap == null || boardDirty) {
            renderBoard(canvas);
            drawBoardCache(canvas);
        } else
            drawBoardCache(canvas);
    }

    /**
     * Active buttons are drawn 10% larger about their centre, and pressed ones use the red
     * background. A missing background triggers a reload; the icon goes on top when present.
     */
    private void drawButton(Canvas g, int buttonId) {
        g.save();

        if (buttons[buttonId].isActive()) {
            g.scale(1.1f, 1.1f, buttons[buttonId].centerX(), buttons[buttonId].centerY());
        }
        if (buttons[buttonId].isPressed()) {
            g.drawBitmap(redButtonBitmap, null, buttons[buttonId], spritePaint);
        } else if (buttonBitmap != null) {
            g.drawBitmap(buttonBitmap, null, buttons[buttonId], spritePaint);
        } else {
            onLowMemory();
        }
        if (buttons[buttonId].getBitmap() != null) {
            g.drawBitmap(buttons[buttonId].getBitmap(), null, buttons[buttonId], spritePaint);
        }
        g.restore();
    }

    /**
     * Stretches the cache over the canvas; it was created at the view's size, so normally this is
     * 1:1.
     */
    private void drawBoardCache(Canvas canvas) {
        if (boardBitmap != null) {
            dstRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(boardBitmap, null, dstRect, spritePaint);
        }

    }

    /**
     * Rebuilds the board cache: allocates a full-view ARGB_8888 bitmap when missing or recycled,
     * giving up for this frame on OutOfMemoryError, then draws the layer 1 animators and the wall
     * cells into it. The grid is rebuilt and boardDirty cleared before walls are drawn, so a wall
     * that fails sets the flag again and the next frame retries.
     */
    private void renderBoard(Canvas canvas) {
        if (boardBitmap == null || boardBitmap.isRecycled()) {

            if (reuseBitmaps) {
                try {
                    System.gc();
                    boardBitmap =
                            Bitmap.createBitmap(getWidth(), getHeight(),
                                    Bitmap.Config.ARGB_8888);
                    boardCanvas = new Canvas(boardBitmap);
                } catch (OutOfMemoryError e) {
                    onLowMemory();
                }

                if (boardBitmap == null)
                    return;
            }
        }
        boardBitmap.eraseColor(Color.TRANSPARENT);
        if (boardBitmap != null || boardBitmap.isRecycled()) {
            for (boardIndex = 0; boardIndex < levelState.animators.size(); boardIndex++) {
                if (levelState.animators.get(boardIndex).layer == 1) {
                    dstRect.set(0, 0, levelState.animators.get(boardIndex).width * canvas.getWidth(),
                            levelState.animators.get(boardIndex).height * canvas.getHeight());
                    boardCanvas.save();
                    boardCanvas.translate(
                            (levelState.animators.get(boardIndex).startX + levelState.animators
                                    .get(boardIndex).progressX
                                    * (levelState.animators.get(boardIndex).endX
                                            - levelState.animators.get(boardIndex).startX))
                                    * canvas.getWidth(),
                            (levelState.animators.get(boardIndex).startY + levelState.animators
                                    .get(boardIndex).progressY
                                    * (levelState.animators.get(boardIndex).endY
                                            - levelState.animators.get(boardIndex).startY))
                                    * canvas.getHeight());
                    // Layer 1 sprites are frozen at the position and angle they had when the cache
                    // was built; the angle is 1000 x asin(progressY) degrees, 0 at progressY 0.
                    if (levelState.animators.get(boardIndex).rotating)
                        boardCanvas.rotate(1000f * (float) Math
                                .asin(levelState.animators.get(boardIndex).progressY), dstRect.right / 2,
                                dstRect.bottom / 2);
                    if (bitmaps.getBitmap(3,
                            levelState.animators.get(boardIndex).bitmapId, appContext) != null
                            && !bitmaps.getBitmap(3,
                                    levelState.animators.get(boardIndex).bitmapId, appContext)
                                    .isRecycled())
                        boardCanvas.drawBitmap(bitmaps.getBitmap(3,
                                levelState.animators.get(boardIndex).bitmapId, appContext), null, dstRect,
                                spritePaint);
                    boardCanvas.restore();
                }
            }
            levelState.buildGrid();
            boardDirty = false;
            for (boardIndex = 0; boardIndex < levelState.items.size(); boardIndex++) {
                currentCell = levelState.items.get(boardIndex);
                if (currentCell.type == GameItem.TYPE_WALL) {
                    dstRect.set((currentCell.gridX + currentCell.offsetX) * size.x + paddW,
                            (currentCell.gridY + currentCell.offsetY) * size.y + paddH,
                            (currentCell.gridX + 1 + currentCell.offsetX) * size.x + paddW,
                            (currentCell.gridY + 1 + currentCell.offsetY) * size.y + paddH);

                    if (!drawCellOverlays(boardCanvas, currentCell, dstRect))
                        markBoardDirty(levelState);
                    if (!drawCellLayers(boardCanvas, currentCell, dstRect))
                        markBoardDirty(levelState);

                }
            }
        }
    }

    /**
     * Draws a 0.17-cell oval strip beside each emerging item's cell: group 1 above the top edge, 3
     * left of the left edge, 2 right of the right edge, any other group below the bottom edge. The
     * strip follows its first connection's offsets plus that connection's spring offset, with
     * srcRect holding the offsets rather than a source. With 100-pixel cells, zero margins and
     * cell (2, 3), group 1 gives 200, 283, 300, 300.
     */
    private void drawBallOverlays(Canvas canvas) {
        for (ballIndex = 0; ballIndex < levelState.emergingItems.size(); ballIndex++) {
            ball = levelState.emergingItems.get(ballIndex);

            if (!ball.connections.isEmpty()) {
                srcRect.set(ball.connections.get(0).item.offsetX,
                        ball.connections.get(0).item.offsetY,
                        ball.connections.get(0).item.offsetX,
                        ball.connections.get(0).item.offsetY);
                // The first connection must be a SpringBlock, or this cast throws
                // ClassCastException.
                offsetY = ((SpringBlock) ball.connections.get(0).item).getOffsetY();
            } else {
                srcRect.set(0, 0, 0, 0);
                offsetY = 0;
            }
            if (ball.group == 1) {
                dstRect.set((ball.gridX + srcRect.left) * size.x + paddW,
                        (ball.gridY - 0.17f + srcRect.top) * size.y + paddH + offsetY,
                        (ball.gridX + 1 + srcRect.right) * size.x + paddW,
                        (ball.gridY + srcRect.bottom) * size.y + paddH + offsetY);
            } else if (ball.group == 3) {
                dstRect.set((ball.gridX - 0.17f + srcRect.left) * size.x + paddW,
                        (ball.gridY + srcRect.top) * size.y + paddH + offsetY,
                        (ball.gridX + srcRect.right) * size.x + paddW,
                        (ball.gridY + 1.0f + srcRect.bottom) * size.y + paddH + offsetY);
            } else if (ball.group == 2) {
                dstRect.set((ball.gridX + 1 + srcRect.left) * size.x + paddW,
                        (ball.gridY + srcRect.top) * size.y + paddH + offsetY,
                        (ball.gridX + 1.17f + srcRect.right) * size.x + paddW,
                        (ball.gridY + 1 + srcRect.bottom) * size.y + paddH + offsetY);
            } else {
                dstRect.set((ball.gridX + srcRect.left) * size.x + paddW,
                        (ball.gridY + 1 + srcRect.top) * size.y + paddH + offsetY,
                        (ball.gridX + 1 + srcRect.right) * size.x + paddW,
                        (ball.gridY + 1.17f + srcRect.bottom) * size.y + paddH + offsetY);
            }

            jellyPaint.setShader(null);

            // The oval drawables load once, on the first ball drawn, and are reused after that.
            if (ovalDrawable == null) {
                ovalDrawable = appContext.getResources().getDrawable(R.drawable.oval);
                ovalEdgeDrawable =
                        appContext.getResources().getDrawable(
                                R.drawable.ovaledge);
                ovalEdgeDrawable.setAlpha(200);
            }

            // SRC_ATOP tints the oval's opaque pixels with the ball's colour while keeping its
            // shape.
            ovalDrawable.setColorFilter(getCellColor(ball), PorterDuff.Mode.SRC_ATOP);

            ovalDrawable.setBounds((int) (dstRect.left + 0.5), (int) (dstRect.top + 0.5),
                    (int) (dstRect.right + 0.5), (int) (dstRect.bottom + 0.5));
            ovalEdgeDrawable.setBounds(ovalDrawable.getBounds());
            ovalDrawable.draw(canvas);
            // The edge is left off for stuck balls.
            if (!ball.stuck)
                ovalEdgeDrawable.draw(canvas);
        }

    }

    /**
     * Reports averages over the last 100 frames. FPS is 1000 divided by the average time between
     * draws, so a 1700 ms total gives 17 ms and 58 FPS; detailed timings and memory are logged
     * only in debug mode. All totals are then zeroed for the next 100 frames.
     */
    private void logFrameStats() {

        if (debugEnabled) {
            Log.i(TAG,
                    "All Draws:" + (renderTime / 100) + " Invalidate:" + (invalidateTime / 100)
                            + " Frame:" + ((invalidateTime / 100) + (renderTime / 100))
                            + "Sleep:" + (sleepTime / 100));
            Log.i(TAG,
                    "Animation step:" + (animationTime / 100) + " Particles adjustment:"
                            + (particleTime / 100));

            Log.i(TAG,
                    "Draw Background:" + (backgroundTime / 100) + " DrawItems:"
                            + (drawItemsTime / 100));

            logMemory();

        }

        long frameTime = invalidateTime == 0 ? 1 : invalidateTime;
        fpsText =
                "FPS:" + 1000 / (frameTime / 100) + " Render:"
                        + (renderTime / 100) + "ms";
        frameIndex = 0;
        drawItemsTime = 0;
        backgroundTime = 0;
        particleTime = 0;
        animationTime = 0;
        renderTime = 0;
        invalidateTime = 0;
        sleepTime = 0;
    }

    /**
     * Logs maximum heap, used heap and free heap in KB.
     */
    private void logMemory() {
        Runtime runtime = Runtime.getRuntime();
        Log.i(TAG,
                "RAM:"
                        + String.format("%.0fKB, %.0fUsed, %.0fFree", runtime.maxMemory() / 1024.0,
                                (runtime.totalMemory() - runtime.freeMemory()) / 1024.0,
                                (runtime.freeMemory()) / 1024.0));
    }

    /**
     * Recycle bitmaps to free memory
     */
    private void recycleBitmaps() {
        // Recycles this view's own bitmaps and drops the references so loadBitmaps and the
        // renderers recreate them; the frame drawable is dropped as well.
        recycleBitmap(boardBitmap);
        recycleBitmap(scratchBitmap);
        recycleBitmap(hwBitmap);
        recycleBitmap(buttonBitmap);
        recycleBitmap(redButtonBitmap);
        recycleBitmap(menuButtonBitmap);
        recycleBitmap(restartButtonBitmap);
        recycleBitmap(undoButtonBitmap);
        recycleBitmap(closeButtonBitmap);
        recycleBitmap(soundButtonBitmap);
        recycleBitmap(musicButtonBitmap);
        boardBitmap = null;
        scratchBitmap = null;
        hwBitmap = null;
        buttonBitmap = null;
        redButtonBitmap = null;
        menuButtonBitmap = null;
        restartButtonBitmap = null;
        undoButtonBitmap = null;
        closeButtonBitmap = null;
        soundButtonBitmap = null;
        musicButtonBitmap = null;
        frameDrawable = null;
    }

    /**
     * Safely recycles bitmap
     */
    private static void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so it can run more than once on the same
        // bitmap.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    /**
     * First render pass of a frame: allocates hwBitmap on hardware canvases, refreshes shaders of
     * active or untextured jellies, and draws moving jellies as meshes into hwBitmap. The static
     * flag starts true and turns false after the first mesh, so hwBitmap is cleared once per frame
     * just before it and drawItems knows whether to copy it.
     */
    private void renderJellies(Canvas canvas) {

        if (canvas.isHardwareAccelerated() && hwBitmap == null) {
            allocHwBitmap();
        }
        JellyMesh.firstToRenderUsingParticles = true;
        for (itemIndex = 0; itemIndex < levelState.items.size(); itemIndex++) {
            currentItem = levelState.items.get(itemIndex);
            if (currentItem.type == GameItem.TYPE_JELLY) {
                currentJelly = (JellyMesh) levelState.items.get(itemIndex);
                if (currentJelly.active || currentJelly.bitmap == null)
                    updateJellyShader(currentJelly);

                jellyPaint.setStyle(Style.FILL);

                jellyPaint.setShader(currentJelly.shader);

                if (canvas.isHardwareAccelerated() && currentJelly.moving) {
                    if (hwBitmap != null) {
                        if (JellyMesh.firstToRenderUsingParticles) {
                            hwBitmap.eraseColor(Color.TRANSPARENT);
                        }
                        // Outline positions here are built with boardRect, while the software path
                        // in drawItems uses buildOutlineVertices.
                        hwCanvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 18,
                                currentJelly.getOutlineVertices(boardRect), 0,
                                currentJelly.buildBoundsVertices(currentJelly.bitmap.getWidth(),
                                        currentJelly.bitmap.getHeight()), 0, null, 0,
                                JellyMesh.INDICES, 0, 10, jellyPaint);
                        JellyMesh.firstToRenderUsingParticles = false;
                    }
                }
            }
        }
    }

    /**
     * Builds a gray cell's 64 by 64 bitmap: reuses or creates it, falling back to ARGB_4444, draws
     * four 32 by 32 quadrants from 24 by 24 tiles of sprite kind 17 chosen by getNeighborCode,
     * then adds joins towards other items. scratchCanvas targets the cell bitmap while drawing and
     * points back at scratchBitmap before returning; the cell is then marked inactive so drawItems
     * stops rebuilding it.
     */
    private void renderCellBitmap(GameItem cell) {
        // A bitmap whose width and height both differ from 64 is recycled first.
        if (cell.bitmap != null && cell.bitmap.getHeight() != 64 && cell.bitmap.getWidth() != 64) {
            cell.bitmap.recycle();
            cell.bitmap = null;
        }

        // Falls back to the smaller ARGB_4444 format when no usable 8888 bitmap was obtained; an
        // existing bitmap is wiped instead.
        if (cell.bitmap == null || cell.bitmap.isRecycled() && reuseBitmaps)
            cell.bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        if (cell.bitmap == null || cell.bitmap.isRecycled()) {
            cell.bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_4444);
        } else
            cell.bitmap.eraseColor(Color.TRANSPARENT);
        scratchCanvas.setBitmap(cell.bitmap);
        jellyPaint.setShader(null);
        // Quadrants: top-left uses neighbour directions 0 and 2, top-right 0 and 3, bottom-left 1
        // and 2, bottom-right 1 and 3; each 24-pixel tile is scaled up to 32.
        spriteDstRect.set(0, 0, 32, 32);
        setQuadRectA(spriteSrcRect, getNeighborCode(cell, 0, 2));
        scratchCanvas.drawBitmap(bitmaps.getBitmap(17, cell.colorId,
                appContext), spriteSrcRect, spriteDstRect, jellyPaint);
        spriteDstRect.set(32, 0, 64, 32);
        setQuadRectB(spriteSrcRect, getNeighborCode(cell, 0, 3));
        scratchCanvas.drawBitmap(bitmaps.getBitmap(17, cell.colorId,
                appContext), spriteSrcRect, spriteDstRect, jellyPaint);
        spriteDstRect.set(0, 32, 32, 64);
        setSpriteRectA(spriteSrcRect, getNeighborCode(cell, 1, 2));
        scratchCanvas.drawBitmap(bitmaps.getBitmap(17, cell.colorId,
                appContext), spriteSrcRect, spriteDstRect, jellyPaint);
        spriteDstRect.set(32, 32, 64, 64);
        setSpriteRectB(spriteSrcRect, getNeighborCode(cell, 1, 3));
        scratchCanvas.drawBitmap(bitmaps.getBitmap(17, cell.colorId,
                appContext), spriteSrcRect, spriteDstRect, jellyPaint);
        cellRect.set(0.0f, 0.0f, 64f, 64f);

        // While scratchCanvas targets the cell bitmap, the rotated join sprites drawCellEdges
        // draws through it land directly on the cell.
        drawCellEdges(scratchCanvas, cell, cellRect);
        scratchCanvas.setBitmap(scratchBitmap);

        cell.active = false;
    }

    /**
     * Builds a jelly's 64 by 64 texture: fills it with the jelly colour, lays four quadrant tiles
     * from its sprite sheet chosen by neighbour code, then a face tile in the centre. The quadrant
     * column is code x 24 and the rows are 0, 24, 48 and 72 for top-right, top-left, bottom-left
     * and bottom-right, so code 2 on the top-left reads x 48 to 72, y 24 to 48. A single corner
     * pixel is cleared first where the code is 0.
     */
    private void renderCellBitmapFull(GameItem item) {
        if (item.bitmap != null && item.bitmap.getHeight() != 64 && item.bitmap.getWidth() != 64) {
            item.bitmap.recycle();
            item.bitmap = null;
        }

        if (item.bitmap == null || item.bitmap.isRecycled() && reuseBitmaps) {
            System.gc();
            item.bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        }
        if (item.bitmap == null || item.bitmap.isRecycled()) {
            System.gc();
            item.bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_4444);
        } else
            item.bitmap.eraseColor(Color.TRANSPARENT);
        if (item.bitmap != null) {
            scratchCanvas.setBitmap(item.bitmap);

            setJellyPaintColor(item);
            cellRect.set(0, 0, 64, 64);

            scratchCanvas.drawRect(cellRect, jellyPaint);

            // top right quarter
            if (getNeighborCode(item, 0, 3) == 0) {
                cellRect.set(63.0f, 0f, 64f, 1f);
                scratchCanvas.drawRect(cellRect, clearPaint);

            }
            spriteSrcRect.set(getNeighborCode(item, 0, 3) * 24, 0, 0, 0);
            spriteSrcRect.set(spriteSrcRect.left, 0, spriteSrcRect.left + 24, 24);
            cellRect.set(32, 0, 64, 32);
            scratchCanvas.drawBitmap(
                    bitmaps.getBitmap(item.type, item.colorId, appContext), spriteSrcRect, cellRect,
                    jellyPaint);

            // top left quarter
            if (getNeighborCode(item, 0, 2) == 0) {
                cellRect.set(0.0f, 0.0f, 1.0f, 1f);
                scratchCanvas.drawRect(cellRect, clearPaint);
            }
            spriteSrcRect.set(getNeighborCode(item, 0, 2) * 24, 0, 0, 0);
            spriteSrcRect.set(spriteSrcRect.left, 24, spriteSrcRect.left + 24, 48);
            cellRect.set(0.0f, 0.0f, 32f, 32f);
            scratchCanvas.drawBitmap(bitmaps.getBitmap(item.type, item.colorId,
                    appContext), spriteSrcRect, cellRect, jellyPaint);

            // bottom left quarter
            if (getNeighborCode(item, 1, 2) == 0) {
                cellRect.set(0.0f, 63.0f, 1.0f, 64f);
                scratchCanvas.drawRect(cellRect, clearPaint);
            }

            spriteSrcRect.set(getNeighborCode(item, 1, 2) * 24, 0, 0, 0);
            spriteSrcRect.set(spriteSrcRect.left, 48, spriteSrcRect.left + 24, 72);
            cellRect.set(0.0f, 32f, 32f, 64f);
            scratchCanvas.drawBitmap(bitmaps.getBitmap(item.type, item.colorId,
                    appContext), spriteSrcRect, cellRect, jellyPaint);

            // bottom right quarter
            if (getNeighborCode(item, 1, 3) == 0) {
                cellRect.set(63.0f, 63.0f, 64f, 64f);
                scratchCanvas.drawRect(cellRect, clearPaint);
            }
            spriteSrcRect.set(getNeighborCode(item, 1, 3) * 24, 0, 0, 0);
            spriteSrcRect.set(spriteSrcRect.left, 72, spriteSrcRect.left + 24, 96);
            cellRect.set(32.0f, 32f, 64f, 64f);
            scratchCanvas.drawBitmap(bitmaps.getBitmap(item.type, item.colorId,
                    appContext), spriteSrcRect, cellRect, jellyPaint);
            // Face tile column is colorId x 24 on the FACES sheet, scaled from 24 to 32 pixels
            // over the centre, 16 to 48.
            spriteSrcRect.set(item.colorId * 24, 0, item.colorId * 24 + 24, 24);
            cellRect.set(16.0f, 16f, 48f, 48f);
            scratchCanvas.drawBitmap(
                    bitmaps.getBitmap(item.type, GameItem.FACES, appContext), spriteSrcRect, cellRect,
                    jellyPaint);
            // Points the shared canvas back at the scratch bitmap; clearing active and
            // textureReady stops rebuilds until the jelly is marked active again.
            scratchCanvas.setBitmap(scratchBitmap);
            item.active = false;
            item.textureReady = false;
        } else {
            onLowMemory();
        }
    }

    /**
     * Each condition stores the saved preference in its field and branches on it, so the fields
     * and button looks are refreshed together.
     */
    private void syncSoundButtons() {
        if (musicMuted = preferences.isMusicMutedStored())
            buttons[4].setPressed(true);
        else
            buttons[4].setPressed(false);
        if (soundMuted = preferences.isSoundMutedStored())
            buttons[5].setPressed(true);
        else
            buttons[5].setPressed(false);

    }

    /**
     * Source tiles for the right-hand quadrants, 24 by 24 pixels, picked by neighbour code 0 to 4,
     * with setQuadRectB for top-right and setSpriteRectB for bottom-right; any other code leaves
     * the previous rectangle in place.
     */
    private void setQuadRectB(Rect spriteSrcRect, int neighborCode) {
        switch (neighborCode) {
            case 0:
                spriteSrcRect.set(224, 56, 248, 80);
                break;
            case 1:
                spriteSrcRect.set(224, 80, 248, 104);
                break;
            case 2:
                spriteSrcRect.set(104, 8, 128, 32);
                break;
            case 3:
                spriteSrcRect.set(104, 104, 128, 128);
                break;
            case 4:
                spriteSrcRect.set(176, 56, 200, 80);
                break;
        }

    }

    private void setSpriteRectB(Rect spriteSrcRect, int neighborCode) {
        switch (neighborCode) {
            case 0:
                spriteSrcRect.set(224, 176, 248, 200);
                break;
            case 1:
                spriteSrcRect.set(224, 80, 248, 104);
                break;
            case 2:
                spriteSrcRect.set(104, 224, 128, 248);
                break;
            case 3:
                spriteSrcRect.set(104, 104, 128, 128);
                break;
            case 4:
                spriteSrcRect.set(176, 176, 200, 200);
                break;
        }

    }

    /**
     * Left-hand counterparts: setQuadRectA for top-left and setSpriteRectA for bottom-left. Code
     * 3, same type on both sides and the diagonal, reads the tile at 104, 104 in all four tables.
     */
    private void setQuadRectA(Rect spriteSrcRect, int neighborCode) {
        switch (neighborCode) {
            case 0:
                spriteSrcRect.set(8, 56, 32, 80);
                break;
            case 1:
                spriteSrcRect.set(8, 80, 32, 104);
                break;
            case 2:
                spriteSrcRect.set(104, 8, 128, 32);
                break;
            case 3:
                spriteSrcRect.set(104, 104, 128, 128);
                break;
            case 4:
                spriteSrcRect.set(56, 56, 80, 80);
                break;
        }
    }

    private void setSpriteRectA(Rect spriteSrcRect, int neighborCode) {
        switch (neighborCode) {
            case 0:
                spriteSrcRect.set(8, 176, 32, 200);
                break;
            case 1:
                spriteSrcRect.set(8, 80, 32, 104);
                break;
            case 2:
                spriteSrcRect.set(104, 224, 128, 248);
                break;
            case 3:
                spriteSrcRect.set(104, 104, 128, 128);
                break;
            case 4:
                spriteSrcRect.set(56, 176, 80, 200);
                break;
        }
    }

    /**
     * Allocates the full-view bitmap for moving jellies. On OutOfMemoryError hwBitmap stays null,
     * OUT_OF_MEMORY is reported at most once per 3 seconds, and renderJellies tries again on the
     * next frame.
     */
    private void allocHwBitmap() {

        try {
            System.gc();
            hwBitmap =
                    Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            hwCanvas = new Canvas(hwBitmap);
        } catch (OutOfMemoryError e) {
            if (System.currentTimeMillis() - lastMemoryEventTime > 3000) {
                dispatchEvent(new GameEvent(this, null, GameEvent.OUT_OF_MEMORY));
                lastMemoryEventTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * Finish burst: 16 copies of the bitmap under kind 3 and id 14, placed π/8 apart around the
     * centre and turning together. Up to half the view height of progress the ring widens and the
     * sprites scale from 0.5 toward 1; after that they sit at a fixed radius at natural size. At
     * three quarters of the height the effect stops and FINISH_ANIMATION_FINISHED is sent; a
     * 720-pixel view with 7.2 px steps takes 75 frames.
     */
    private void drawFinishSpin(Canvas canvas, int frameDelta) {
        if (bitmaps.getBitmap(3, 14, appContext) != null) {
            rotatingBitmap = bitmaps.getBitmap(3, 14, appContext);
            for (spinAngle = 0; spinAngle < 2 * Math.PI; spinAngle += Math.PI / 8f) {
                transformMatrix.reset();
                // Turns 3 x 360/π degrees per half view height of progress, about 344 degrees at
                // the halfway point.
                transformMatrix.setRotate((float) ((animProgress / (canvas.getHeight() / 2))
                        / Math.PI * 360 * 3), rotatingBitmap.getWidth() / 2, rotatingBitmap
                        .getHeight() / 2);
                if (animProgress <= canvas.getHeight() / 2) {
                    transformMatrix.postScale(
                            animProgress / canvas.getHeight() + 0.5f, animProgress
                                    / canvas.getHeight() + 0.5f);
                    // Rounded |sin| x 10 is 0, 7 or 10 exactly at multiples of π/4, so those eight
                    // copies sit at 5/6 of the radius and the other eight at 4/6, making a
                    // staggered ring.
                    if (Math.floor(Math.abs(Math.sin(spinAngle) * 10) + 0.5) != 0
                            && Math.floor(Math.abs(Math.sin(spinAngle) * 10) + 0.5) != 7
                            && Math.floor(Math.abs(Math.sin(spinAngle) * 10) + 0.5) != 10) {
                        transformMatrix.postTranslate(
                                (float) (canvas.getWidth() / 2 + Math.sin(spinAngle) * (double) (animProgress) * 4
                                        / 6),
                                (float) (canvas.getHeight() / 2 + Math.cos(spinAngle)
                                        * (double) (animProgress) * 4 / 6));

                    } else
                        transformMatrix.postTranslate(
                                (float) (canvas.getWidth() / 2 + Math.sin(spinAngle) * (double) (animProgress) * 5
                                        / 6),
                                (float) (canvas.getHeight() / 2 + Math.cos(spinAngle)
                                        * (double) (animProgress) * 5 / 6));

                    // Crossing into the second phase plays the merge-end sound and adds 1 to
                    // progress; the test sits inside the loop, so it runs for each copy until
                    // progress passes the halfway point.
                    if (animProgress + getScrollStep(canvas, frameDelta) > canvas.getHeight() / 2) {
                        playSound(SOUND_MERGE_END);
                        animProgress += 1;
                    }
                } else {
                    if (Math.floor(Math.abs(Math.sin(spinAngle) * 10) + 0.5) != 0
                            && Math.floor(Math.abs(Math.sin(spinAngle) * 10) + 0.5) != 7
                            && Math.floor(Math.abs(Math.sin(spinAngle) * 10) + 0.5) != 10) {
                        transformMatrix.postTranslate(
                                (float) (canvas.getWidth() / 2 + Math.sin(spinAngle)
                                        * (double) (canvas.getHeight()) / 2 * 4 / 6),
                                (float) (canvas.getHeight() / 2 + Math.cos(spinAngle)
                                        * (double) (canvas.getHeight()) / 2 * 4 / 6));
                    } else
                        transformMatrix.postTranslate(
                                (float) (canvas.getWidth() / 2 + Math.sin(spinAngle)
                                        * (double) (canvas.getHeight()) / 2 * 5 / 6),
                                (float) (canvas.getHeight() / 2 + Math.cos(spinAngle)
                                        * (double) (canvas.getHeight()) / 2 * 5 / 6));

                }

                canvas.drawBitmap(bitmaps.getBitmap(3, 14, appContext),
                        transformMatrix, spritePaint);

            }

            animProgress += getScrollStep(canvas, frameDelta);
            if (animProgress >= canvas.getHeight() * 3 / 4) {
                finishAnimating = false;
                animProgress = 0;
                invalidate();
                dispatchEvent(new GameEvent(this, null,
                        GameEvent.FINISH_ANIMATION_FINISHED));
            }
        }

    }

    /**
     * Rebuilds the seven buttons for the current size, scaled by cell height: undo bottom-right
     * and menu bottom-left at 1.1 cells square, close centred on the side panel's right edge at
     * the top, restart and back 1.7 cells square two cells in, music and sound 1.4 cells square
     * side by side lower down. A new array drops pressed and active looks, so syncSoundButtons
     * restores buttons 4 and 5 from the saved preferences.
     */
    private void layoutButtons() {
        buttons = new GameButton[7];

        buttons[1] = new GameButton(this.getWidth() - size.x * 0 - size.y * 1.1f,
                this.getHeight() - size.y * 1.1f, this.getWidth() - size.x * 0, this.getHeight(),
                undoButtonBitmap);
        buttons[2] = new GameButton(0, this.getHeight() - size.y * 1.1f, size.y * 1.1f,
                this.getHeight(), menuButtonBitmap);
        buttons[3] = new GameButton(size.x * 4 - size.y * 1.1f / 2.0f, 0, size.x * 4
                + size.y * 1.1f / 2.0f,
                size.y * 1.1f, closeButtonBitmap);
        buttons[0] = new GameButton(size.x * 2 - size.y * 1.7f / 2.0f,
                size.y * 2, size.x * 2 + size.y * 1.7f / 2.0f, size.y * 2 + size.y * 1.7f,
                restartButtonBitmap);

        buttons[6] = new GameButton(size.x * 2 - size.y * 1.7f / 2.0f,
                size.y * 4, size.x * 2 + size.y * 1.7f / 2.0f, size.y * 1.7f + size.y * 4,
                backArrowBitmap);

        buttons[4] = new GameButton(size.x * 1.2f - size.y * 1.4f / 2.0f,
                size.y * 6.5f, size.x * 1.2f + size.y * 1.4f / 2.0f, size.y * 6.5f + size.y
                        * 1.4f,
                musicButtonBitmap);

        buttons[5] = new GameButton(size.x * 2.8f - size.y * 1.4f / 2.0f,
                size.y * 6.5f, size.x * 2.8f + size.y * 1.4f / 2.0f, size.y * 6.5f + size.y
                        * 1.4f,
                soundButtonBitmap);

        sidePanelRect = new RectF(0f, 0f, size.x * 4, this.getHeight());

        syncSoundButtons();
    }

    /**
     * Loads the scratch bitmap, button images and hint frame, skipping those already present so a
     * retry keeps what succeeded. An OutOfMemoryError stops the batch and is logged; missing
     * assets then schedule delayedRedraw in 200 ms, otherwise the fade-in starts.
     */
    private void loadBitmaps() {
        System.gc();
        try {
            // A recycled scratch bitmap counts as missing and is replaced.
            if (!(scratchBitmap == null) && scratchBitmap.isRecycled()) {
                scratchBitmap = null;
            }
            if (scratchBitmap == null) {
                scratchBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                if (scratchBitmap != null) {
                    scratchCanvas = new Canvas(scratchBitmap);

                    scratchRect =
                            new RectF(0.0f, 0.0f, scratchCanvas.getWidth(), scratchCanvas
                                    .getHeight());
                }
            }
            if (buttonBitmap == null) {
                buttonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gamebutton);
            }
            if (redButtonBitmap == null) {
                redButtonBitmap =
                        BitmapFactory.decodeResource(getResources(), R.drawable.gamebuttonred);
            }
            if (menuButtonBitmap == null) {
                menuButtonBitmap =
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.gamebuttonmenu);
            }
            if (restartButtonBitmap == null) {
                restartButtonBitmap =
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.gamebuttonrestart);
            }
            if (undoButtonBitmap == null) {
                undoButtonBitmap =
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.gamebuttonundo);
            }

            if (closeButtonBitmap == null) {
                closeButtonBitmap =
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.gamebuttonclose);
            }
            if (soundButtonBitmap == null) {
                soundButtonBitmap =
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.gamebuttonsound);
            }
            if (musicButtonBitmap == null) {
                musicButtonBitmap =
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.gamebuttonmusic);
            }
            if (backArrowBitmap == null) {
                backArrowBitmap =
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.gamebuttonbackarrow);
            }
            if (frameDrawable == null) {
                frameDrawable =
                        (NinePatchDrawable) getResources().getDrawable(R.drawable.textframe);
            }
        } catch (OutOfMemoryError e) {
            Log.e("GameView", "Not enough memory");
        }
        if (isMissingAssets())
            handler.postDelayed(delayedRedraw, 200);
        else
            startFadeIn();
    }

    private boolean isMissingAssets() {
        return scratchBitmap == null || buttonBitmap == null || redButtonBitmap == null
                || menuButtonBitmap == null
                || restartButtonBitmap == null || undoButtonBitmap == null
                || closeButtonBitmap == null || soundButtonBitmap == null
                || musicButtonBitmap == null || frameDrawable == null;
    }

    /**
     * Starts from full cover and shrinks to nothing; drawFadeSpin sends FADE_IN_FINISHED at the
     * end.
     */
    public void startFadeIn() {
        fadeDirection = -1;
        fadeAlpha = 100;
        fading = true;
        invalidate();
    }

    /**
     * Starts from nothing and grows to full cover, ending with FADE_OUT_FINISHED.
     */
    public void startFadeOut() {
        fadeDirection = 1;
        fadeAlpha = 0;
        fading = true;
        invalidate();
    }

    /**
     * Rounds boardRect to whole pixels for use as a bitmap source rectangle, reusing one Rect.
     */
    private Rect getSrcRect() {
        boardSrcRect.set(Math.round(boardRect.left), Math.round(boardRect.top),
                Math.round(boardRect.right), Math.round(boardRect.bottom));
        return boardSrcRect;
    }

    /**
     * Draws the joins from a wall cell towards its right, down, left and up neighbours, turned 0,
     * 270, 180 and 90 degrees in the scratch bitmap, then stretches the result onto rect. Each
     * side is asked once with true to see whether a join exists and again with false for its
     * sprite id. Returns false when a needed sprite is not cached.
     */
    private boolean drawJellyLayers(Canvas canvas, GameItem item, RectF rect) {
        boolean result = true;
        scratchBitmap.eraseColor(Color.TRANSPARENT);
        if (levelState.takeRightJoin(item.gridX, item.gridY, true) >= 0) {
            scratchCanvas.save();
            scratchCanvas.rotate(0f, scratchCanvas.getWidth() / 2,
                    scratchCanvas.getHeight() / 2);
            if (bitmaps.getBitmap(7, levelState.takeRightJoin(
                    item.gridX, item.gridY, false), appContext) != null)
                scratchCanvas.drawBitmap(bitmaps.getBitmap(7,
                        levelState.takeRightJoin(item.gridX, item.gridY, false), appContext),
                        null, scratchRect, spritePaint);
            else
                result = false;
            scratchCanvas.restore();
        }
        if (levelState.takeDownJoin(item.gridX, item.gridY, true) >= 0) {
            scratchCanvas.save();
            scratchCanvas.rotate(270f, scratchCanvas.getWidth() / 2,
                    scratchCanvas.getHeight() / 2);
            if (bitmaps.getBitmap(7, levelState.takeDownJoin(
                    item.gridX, item.gridY, false), appContext) != null)
                scratchCanvas.drawBitmap(bitmaps.getBitmap(7,
                        levelState.takeDownJoin(item.gridX, item.gridY, false), appContext),
                        null, scratchRect, spritePaint);
            else
                result = false;
            scratchCanvas.restore();
        }
        if (levelState.takeLeftJoin(item.gridX, item.gridY, true) >= 0) {
            scratchCanvas.save();
            scratchCanvas.rotate(180f, scratchCanvas.getWidth() / 2,
                    scratchCanvas.getHeight() / 2);
            if (bitmaps.getBitmap(7, levelState.takeLeftJoin(
                    item.gridX, item.gridY, false), appContext) != null)
                scratchCanvas.drawBitmap(bitmaps.getBitmap(7,
                        levelState.takeLeftJoin(item.gridX, item.gridY, false), appContext),
                        null, scratchRect, spritePaint);
            else
                result = false;
            scratchCanvas.restore();
        }
        if (levelState.takeUpJoin(item.gridX, item.gridY, true) >= 0) {
            scratchCanvas.save();

            scratchCanvas.rotate(90f, scratchCanvas.getWidth() / 2, scratchCanvas.getHeight() / 2);

            if (bitmaps.getBitmap(7, levelState.takeUpJoin(
                    item.gridX, item.gridY, false), appContext) != null)
                scratchCanvas.drawBitmap(bitmaps.getBitmap(7,
                        levelState.takeUpJoin(item.gridX, item.gridY, false), appContext), null,
                        scratchRect, spritePaint);
            else
                result = false;
            scratchCanvas.restore();

        }

        canvas.drawBitmap(scratchBitmap, null, rect, spritePaint);
        return result;
    }

    // Draws the joins towards neighbouring jellies that are not cells
    private void drawCellEdges(Canvas canvas, GameItem item, RectF rect) {
        // A neighbour gets a join when it exists, is not a gray cell, and is either stuck or
        // absent from the emerging items; left, right, up and down joins turn 180, 0, 270 and 90
        // degrees.
        scratchBitmap.eraseColor(Color.TRANSPARENT);
        scratchCanvas.drawColor(Color.TRANSPARENT);
        if (item.findConnection(GameItem.LEFT) != null && item.findConnection(GameItem.LEFT).type != GameItem.TYPE_GRAY
                && (levelState.findEmergingItemById(item.findConnection(GameItem.LEFT).index) != null && item.findConnection(GameItem.LEFT).stuck
                        || levelState.findEmergingItemById(item.findConnection(GameItem.LEFT).index) == null)) {
            scratchCanvas.save();
            scratchCanvas.rotate(180f, scratchCanvas.getWidth() / 2, scratchCanvas.getHeight() / 2);
            if (bitmaps.getBitmap(7, item.findConnection(GameItem.LEFT).colorId, appContext) != null)
                scratchCanvas.drawBitmap(bitmaps.getBitmap(7, item.findConnection(GameItem.LEFT).colorId, appContext),
                        null, scratchRect, spritePaint);
            scratchCanvas.restore();
        }
        if (item.findConnection(GameItem.RIGHT) != null && item.findConnection(GameItem.RIGHT).type != GameItem.TYPE_GRAY
                && (levelState.findEmergingItemById(item.findConnection(GameItem.RIGHT).index) != null && item.findConnection(GameItem.RIGHT).stuck
                        || levelState.findEmergingItemById(item.findConnection(GameItem.RIGHT).index) == null)) {
            scratchCanvas.save();
            scratchCanvas.rotate(0f, scratchCanvas.getWidth() / 2, scratchCanvas.getHeight() / 2);
            if (bitmaps.getBitmap(7, item.findConnection(GameItem.RIGHT).colorId, appContext) != null)
                scratchCanvas.drawBitmap(bitmaps.getBitmap(7, item.findConnection(GameItem.RIGHT).colorId, appContext),
                        null, scratchRect, spritePaint);
            scratchCanvas.restore();
        }
        if (item.findConnection(GameItem.UP) != null && item.findConnection(GameItem.UP).type != GameItem.TYPE_GRAY
                && (levelState.findEmergingItemById(item.findConnection(GameItem.UP).index) != null && item.findConnection(GameItem.UP).stuck
                        || levelState.findEmergingItemById(item.findConnection(GameItem.UP).index) == null)) {
            scratchCanvas.save();
            scratchCanvas.rotate(270f, scratchCanvas.getWidth() / 2, scratchCanvas.getHeight() / 2);
            if (bitmaps.getBitmap(7, item.findConnection(GameItem.UP).colorId, appContext) != null)
                scratchCanvas.drawBitmap(bitmaps.getBitmap(7, item.findConnection(GameItem.UP).colorId, appContext),
                        null, scratchRect, spritePaint);
            scratchCanvas.restore();
        }
        if (item.findConnection(GameItem.DOWN) != null && item.findConnection(GameItem.DOWN).type != GameItem.TYPE_GRAY
                && (levelState.findEmergingItemById(item.findConnection(GameItem.DOWN).index) != null && item.findConnection(GameItem.DOWN).stuck
                        || levelState.findEmergingItemById(item.findConnection(GameItem.DOWN).index) == null)) {
            scratchCanvas.save();
            scratchCanvas.rotate(90f, scratchCanvas.getWidth() / 2, scratchCanvas.getHeight() / 2);
            if (bitmaps.getBitmap(7, item.findConnection(GameItem.DOWN).colorId, appContext) != null)
                scratchCanvas.drawBitmap(bitmaps.getBitmap(7, item.findConnection(GameItem.DOWN).colorId, appContext),
                        null, scratchRect, spritePaint);
            scratchCanvas.restore();
        }
        // The shader is cleared before the scratch bitmap is drawn onto the target.
        spritePaint.setShader(null);
        canvas.drawBitmap(scratchBitmap, null, rect, spritePaint);
    }

    // Returns which of the two neighbours (and their shared diagonal) have the item's type
    private int getNeighborCode(GameItem item, int first, int second) {
        // The diagonal is reached as the first neighbour's neighbour in the second direction, and
        // only items of the same type count. Codes: 0 none, 1 the first side alone or with the
        // diagonal, 2 the second side alone, 3 both sides and the diagonal, 4 both sides without
        // the diagonal.
        if (item.findConnection(first) != null && item.findConnection(first).type == item.type) {
            if (item.findConnection(first).findConnection(second) != null
                    && item.findConnection(first).findConnection(second).type == item.type) {
                if (item.findConnection(second) != null && item.findConnection(second).type == item.type)
                    return 3;
                return 1;
            }
            if (item.findConnection(second) != null && item.findConnection(second).type == item.type)
                return 4;
            return 1;
        }
        if (item.findConnection(second) != null && item.findConnection(second).type == item.type)
            return 2;
        return 0;
    }

    /**
     * Color of the current ball's outline
     */
    private int getCellColor(GameItem item) {
        // Reads the colour from the ball field, not the parameter; drawBallOverlays passes that
        // same ball, so both agree.
        if (ball.colorId == 0)
            return getResources().getColor(R.color.RED);
        else if (ball.colorId == 1)
            return getResources().getColor(R.color.GREEN);
        else if (ball.colorId == 2)
            return getResources().getColor(R.color.BLUE);
        else if (ball.colorId == 3)
            return getResources().getColor(R.color.YELLOW);
        else
            return 0xffff00ff;
    }

    /**
     * Rebuilds an active jelly's texture first; the shader then wraps that texture, or the cached
     * sprite when there is none, and CLAMP repeats the edge pixels for coordinates outside it.
     */
    private void updateJellyShader(JellyMesh jelly) {
        if (jelly.active)
            renderCellBitmapFull(jelly);
        if (jelly.bitmap == null) {
            jelly.shader =
                    new BitmapShader(bitmaps.getBitmap(jelly.type, jelly.colorId, appContext),
                            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        } else
            jelly.shader =
                    new BitmapShader(jelly.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

    }

    /**
     * Listener list keyed by a class object; lookup compares classes by identity, and there is no
     * removal method.
     */
    public class ListenerRegistry {
        private Vector listeners = new Vector();

        public class ListenerEntry {
            public Class eventType;

            public GameListener listener;

            public ListenerEntry(Class eventType, GameListener listener) {
                this.eventType = eventType;
                this.listener = listener;
            }
        }

        public void register(Class listenerType, GameListener listener) {
            listeners.add(new ListenerEntry(listenerType, listener));
        }

        /**
         * Obtains all listeners for the given type
         */
        public Vector getListeners(Class listenerType) {
            // Returns a new Vector of ListenerEntry objects, not listeners, so callers unwrap the
            // listener field.
            Vector result = new Vector();
            for (int i = 0; i < listeners.size(); i++) {
                if (((ListenerEntry) listeners.get(i)).eventType == listenerType)
                    result.add((ListenerEntry) listeners.get(i));
            }
            return result;
        }

        @Override
        public String toString() {
            // Lists the registered types, each followed by a colon.
            String result = "";
            for (int i = 0; i < listeners.size(); i++) {
                result +=
                        ((ListenerEntry) listeners.get(i)).eventType.toString() + ":";
            }
            return result;
        }
    }

    /**
     * Inner class, so each event needs an enclosing GameView; type holds one of the codes below
     * and point the cell concerned, while level and moves are set only by the statistics
     * constructor.
     */
    public class GameEvent extends EventObject {

        public static final int ASSETS_LOADED_FINISHED = 45;

        public static final int BACK_TO_MAP = 47;

        public static final int CLICK = 1;

        public static final int CLOSE_MENU = 43;

        public static final int FADE_IN_FINISHED = 9;

        public static final int FADE_OUT_FINISHED = 10;

        public static final int FINISHED = 99;

        public static final int FINISH_ANIMATION_FINISHED = 11;

        /** Long press on something */
        public static final int LONG_CLICK = 2;

        public static final int NONE = 0;

        public static final int OPEN_MENU = 42;

        public static final int OUT_OF_MEMORY = 50;

        public static final int RESTART_LEVEL = 40;

        public static final int SIZE_LARGER = 6;

        public static final int SIZE_SMALLER = 5;

        public static final int SWIPE_LEFT = 3;

        public static final int SWIPE_NEXT = 7;

        public static final int SWIPE_PREVIOUS = 8;

        public static final int SWIPE_RIGHT = 4;

        public static final int TOGGLE_MUSIC = 46;

        public static final int TOGGLE_SOUND = 44;

        public static final int UNDO_MOVE = 41;

        private static final long serialVersionUID = 1L;

        Point point;

        int type;

        int level;

        int moves;

        /**
         * @param type
         *            event type
         * @param point
         *            point along with event
         */
        public GameEvent(Object source, Point point, int type) {
            // A null point is left unset, and getX and getY then throw NullPointerException.
            super(source);
            if (point != null)
                this.point = point;
            this.type = type;
        }

        public int getX() {
            return point.x;
        }

        public int getY() {
            return point.y;
        }

        /** Event for game statistics */
        public GameEvent(Object source, int type, int level, int moves) {
            // Statistics events get an empty point at 0, 0, so getX and getY do not throw.
            super(source);
            this.point = new Point();
            this.type = type;
            this.level = level;
            this.moves = moves;

        }
    }

    /**
     * Callback that dispatchEvent calls on each registered listener with each event.
     */
    public interface GameListener extends EventListener {

        void onGameEvent(GameEvent event);
    }
}
