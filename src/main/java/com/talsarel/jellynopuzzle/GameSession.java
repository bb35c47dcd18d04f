/*
 * Keeps the whole state of one puzzle level and applies moves, falls, joins, emerging-slot
 * releases and undo to it. Placed items live in items and jellies still held in slots live in
 * emergingItems. A move first runs a recursive can-slide check over grid neighbours and linked
 * items, then a slide pass that records undo actions and sets each item's home cell and drawing
 * offset; commitPositions then copies home cells into grid coordinates. stepAnimations runs each
 * frame, bringing offsets back to zero and reporting a shared MoveState, while linkJellies joins
 * same-coloured neighbours and sets solved. The traversals reuse item flags (visible, dragging,
 * dirty, blinking, active) as visit marks, so the matching mark helper must clear them before each
 * walk. Loop counters are fields too, so a loop on one counter must not call a method that loops
 * on the same counter.
 */
package com.talsarel.jellynopuzzle;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

public class GameSession {

    /**
     * Placed items; getItemAt, the physics and draw passes and commitPositions all scan this list,
     * and a slot jelly joins it when it detaches.
     */
    protected ArrayList<GameItem> items = new ArrayList<GameItem>();
    /**
     * Jellies still held in slots; buildGrid puts them in the grid, but getItemAt never returns
     * them, only findEmergingItemAt, findEmergingItemById and takeEmergingItemAt do.
     */
    public ArrayList<GameItem> emergingItems = new ArrayList<GameItem>();
    /**
     * Bubble animators advanced by tickAnimators; loadLevel empties the list.
     */
    protected ArrayList<BubbleInfo> animators = new ArrayList<BubbleInfo>();
    /**
     * Every entry pushed during one move carries the same moveCounter, which is how undoMove knows
     * where that move's entries end.
     */
    protected Stack<UndoAction> undoStack = new Stack<UndoAction>();
    /**
     * A single instance that stepAnimations updates and returns, so a caller holding it sees its
     * state change on the next call.
     */
    private MoveState moveState = new MoveState();
    /**
     * Raw resource id of the level music, chosen by level number in loadLevel.
     */
    public int musicResId = R.raw.gamesong1;
    /**
     * Maps a colour id to the size of the linked group counted for the first jelly of that colour
     * met in linkJellies, stored as Integer.
     */
    private Map colorCounts = new HashMap();
    /**
     * Colour ids in the order linkJellies first met them; used to sum the counts in colorCounts.
     */
    private ArrayList colorList = new ArrayList();
    private Context context;
    protected int levelNumber;
    /**
     * Snapshot indexed [x][y] that cellType reads; only buildGrid writes it, so it shows positions
     * as of the last buildGrid call and not moves made since.
     */
    GameItem[][] grid = new GameItem[GameView.W][GameView.H];
    public boolean solved = false;
    /**
     * Milliseconds for one cell of sideways slide or rise: a frame of 35 ms moves the offset by
     * 35/140 = 0.25 of a cell.
     */
    double moveDuration = 140f;
    boolean animating = false;
    boolean anyMoving = false;
    boolean anyStalled = false;
    public long lastTickMillis = 0;
    /**
     * Only slots 2 to 4 are used, as a window of the last three frame ticks for tickAnimators.
     */
    int[] frameTimes = new int[5];
    /**
     * Static, so shared by all sessions; loadLevel resets it and only tryMoveLeftAt and
     * tryMoveRightAt raise it.
     */
    public static int totalMoves;
    int jellyColor = ColorInterpolator.MAP_COLOR_0;
    /**
     * True when the last updatePhysics saw any jelly or spring block report a change.
     */
    boolean physicsChanged = true;
    protected LevelBuilder hud;
    GameItem currentItem;
    int moveCounter = 0;
    int animIndex;
    /**
     * Filled by findNearestJellies: slot 0 holds the closest item and slot 1 a further one; a
     * distance of -1 means the slot found nothing in the last search.
     */
    public float[] nearestDistances = new float[2];
    public GameItem[] nearestItems = new GameItem[2];
    float lastDistance;
    /**
     * Set by linkJellies and the detach helpers; the slot try helpers test it so that at most one
     * slot is released in a moveEmerging pass.
     */
    boolean changed;
    float smoothedSpeed;
    int jellyCount;
    GameView gameView;
    GameItem neighbour;
    int linkIndex;
    int colorIndex;
    /**
     * Index into emergingItems of the slot being handled by moveEmerging; the detach, release, try
     * and setUnstuck helpers all read it instead of taking a parameter.
     */
    int emerge;
    int animatorIndex;
    /**
     * Shared loop counters: getItemAt, takeEmergingItemAt and the find methods all use
     * searchIndex, and the mark helpers use scanPos.
     */
    int scanPos, searchIndex, placeIndex, updateIndex;
    int commitIndex;
    int nearestIndex;


    /**
     * The level builder gets this session as a back reference; the view is kept for sounds and the
     * animation flags set during joins and detaches.
     */
    public GameSession(Context appcontext, GameView view) {
        super();
        hud = new LevelBuilder(appcontext, this);
        gameView = view;
        context=appcontext;
    }


    public void loadLevel(int levelnumber)
    {
        levelNumber=levelnumber;
        hud.loadLevels();
        // Must run before items.clear, since it recycles the bitmaps of the items from the
        // previous level.
        clearBitmaps();
        items.clear();
        emergingItems.clear();
        animators.clear();
        undoStack.clear();
        moveCounter = 0;
        solved = false;
        // Resets the shared reversing flag and the item counter before LevelLoader fills items and
        // emergingItems for the new level.
        JellyMesh.isReversing = true;
        GameItem.numberOfItems = 0;
        LevelLoader.level(this, context, levelnumber);
        totalMoves = 0;
        // Ranges are tested in order, so 16 is caught before the under-21 test: level 5 gets
        // gamesong2, 16 gets gamesong1, 17 gets gamesong3, 50 gets gamesong4, and 70 or more keeps
        // whatever value was set before.
        if(levelnumber <11)musicResId=R.raw.gamesong2;
        else if(levelnumber==16)musicResId=R.raw.gamesong1;
        else if(levelnumber<21)musicResId=R.raw.gamesong3;
        else if(levelnumber<31)musicResId=R.raw.gamesong4;
        else if(levelnumber<41)musicResId=R.raw.gamesong5;
        else if(levelnumber<46)musicResId=R.raw.gamesong6;
        else if(levelnumber<54)musicResId=R.raw.gamesong4;
        else if(levelnumber<64)musicResId=R.raw.gamesong5;
        else if(levelnumber < 70)musicResId=R.raw.gamesong6;
    }


    /**
     * Has an empty body, so calling it has no effect.
     */
    public void loadTextures(GL10 gl, Context context, BitmapMap bitmaps) {
    }

    /**
     * Refreshes the layout of placed items first, then of slot jellies.
     */
    public void updateItems() {
        for (scanPos = 0; scanPos < items.size(); scanPos++) {
            items.get(scanPos).updateLayout();
        }
        for (scanPos = 0; scanPos < emergingItems.size(); scanPos++) {
            emergingItems.get(scanPos).updateLayout();
        }
    }

    // Type 11 is a jelly, type 12 a spring block
    private void linkBlobs() {

        // Runs after undoMove has cleared jelly links: each spring block's own connection list is
        // left intact, so walking it restores the matching links on its jelly neighbours.
        for (int k = 0; k < items.size(); k++) {
            GameItem item = items.get(k);
            if (item.type == GameItem.TYPE_GRAY) {
                linkToNeighbours(item);

            }
        }
    }

    /**
     * Spreads a settle offset through a cluster of spring blocks: an unvisited block is marked,
     * told to spread delta, then every linked item and any unlinked spring block directly above is
     * visited. Linked jellies are reached but stop at the type test and return false. Returns true
     * only when t itself is a spring block not yet visited. The caller must clear blinking with
     * resetMarks first, or blocks marked by an earlier walk are skipped.
     */
    private boolean fillConnected(GameItem t,float delta) {

        // blinking is the visit mark that stops the recursion looping through two-way links.
        if (t.blinking)
            return false;
        if (t.type == GameItem.TYPE_GRAY) {
            t.blinking = true;
            ((SpringBlock) t).spread(delta);

            for (int z = 0; z < t.connections.size(); z++) {
                if (t.connections.get(z) != null)
                    fillConnected(t.connections.get(z).item,delta);

            }
            // Also spread to a loose spring block resting on top
            if(t.findConnection(GameItem.UP) == null && getItemAt(t.gridX,t.gridY-1) != null && getItemAt(t.gridX,t.gridY-1).type == GameItem.TYPE_GRAY)
                fillConnected(getItemAt(t.gridX, t.gridY - 1),delta);
            return true;
        }
        return false;
    }

    public void buildGrid() {
        // A fresh 12 by 9 array drops whatever cells an earlier build filled; coordinates outside
        // it are skipped rather than stored.
        grid = new GameItem[12][9];

        for (placeIndex = 0; placeIndex < items.size(); placeIndex++) {
            if (items.get(placeIndex).gridX > -1 && items.get(placeIndex).gridX < 12 && items.get(placeIndex).gridY > -1 && items.get(placeIndex).gridY < 9)
                grid[items.get(placeIndex).gridX][items.get(placeIndex).gridY] = items.get(placeIndex);
        }
        // Slot jellies are written after placed items, so a slot jelly sharing a cell with a
        // placed item wins that cell.
        for (placeIndex = 0; placeIndex < emergingItems.size(); placeIndex++) {
            if (emergingItems.get(placeIndex).gridX > -1 && emergingItems.get(placeIndex).gridX < 12 && emergingItems.get(placeIndex).gridY > -1 && emergingItems.get(placeIndex).gridY < 9)
                grid[emergingItems.get(placeIndex).gridX][emergingItems.get(placeIndex).gridY] = emergingItems.get(placeIndex);

        }
    }
    /**
     * Steps the physics for one frame in four passes: jelly springs, jelly updates, spring block
     * updates with settle spreading, then jelly constraints against grid neighbours.
     */
    public void updatePhysics() {
        // Reset before the spring pass so the value seen afterwards comes only from this frame.
        GameItem.staticAcceleration=0;
        for (updateIndex = 0; updateIndex < items.size(); updateIndex++) {
            if (items.get(updateIndex).type == GameItem.TYPE_JELLY) {
                ((JellyMesh) items.get(updateIndex)).applySprings();
            }
        }

        physicsChanged = false;


        for (updateIndex = 0; updateIndex < items.size(); updateIndex++) {
            if (items.get(updateIndex).type == GameItem.TYPE_JELLY) {

                ((JellyMesh) items.get(updateIndex)).moving=false;
                // update() comes first in the OR so every jelly is updated even once
                // physicsChanged is already true; with the operands swapped the call would be
                // skipped.
                physicsChanged = ((JellyMesh) items.get(updateIndex)).update() || physicsChanged ;
            }
        }
        // Clears the blinking marks so the fillConnected walks below start from unvisited blocks.
        resetMarks();

        for (updateIndex = 0; updateIndex < items.size(); updateIndex++) {
            if (items.get(updateIndex).type == GameItem.TYPE_GRAY ) {

                if (items.get(updateIndex).update() && items.get(updateIndex).type == GameItem.TYPE_GRAY ) {

                    // Spreading happens only when the cell below holds a non-jelly item and the
                    // block has no DOWN link; an empty cell, a jelly or a linked block below skips
                    // it.
                    if(getItemAt((items.get(updateIndex).gridX),(items.get(updateIndex).gridY)+1) != null && getItemAt((items.get(updateIndex).gridX),(items.get(updateIndex).gridY)+1).type != GameItem.TYPE_JELLY && items.get(updateIndex).findConnection(GameItem.DOWN) == null)
                    {
                        // Resting on another spring block, the cluster gets that block's offset so
                        // it follows it; resting on anything else it gets 0.
                        if(getItemAt((items.get(updateIndex).gridX),(items.get(updateIndex).gridY)+1).type == GameItem.TYPE_GRAY  )
                        {
                            resetMarks();
                            fillConnected(items.get(updateIndex), ((SpringBlock)getItemAt((items.get(updateIndex).gridX),(items.get(updateIndex).gridY)+1)).getOffsetY());
                        }
                        else
                        {
                            resetMarks();
                            fillConnected(items.get(updateIndex),0);
                        }
                    }

                    // Any spring block that reported a change marks the frame as changed, whether
                    // or not a spread ran.
                    physicsChanged = true;


                }


            }
        }
        for (updateIndex = 0; updateIndex < items.size(); updateIndex++) {
            // Stuck items of any type get an update call each frame; a stuck spring block is
            // therefore updated twice in one frame.
            if (items.get(updateIndex).stuck) {
                items.get(updateIndex).update();
            }

            if (items.get(updateIndex).type == GameItem.TYPE_JELLY ) {

                // A jelly is constrained against the item below it and attached to the item above
                // it whenever those cells hold placed items.
                if ((getItemAt(items.get(updateIndex).gridX,
                        items.get(updateIndex).gridY + 1)) != null)
                    ((JellyMesh) items.get(updateIndex)).constrainVertical((getItemAt(items
                            .get(updateIndex).gridX, items
                            .get(updateIndex).gridY + 1)));

                if ((getItemAt(items.get(updateIndex).gridX,
                        items.get(updateIndex).gridY - 1)) != null)
                    ((JellyMesh) items.get(updateIndex)).attachAbove((getItemAt(items
                            .get(updateIndex).gridX, items
                            .get(updateIndex).gridY - 1)));
                // Side attachments need both this jelly and the side item exactly on their row
                // (offsetY 0), so an item that is falling or rising is not attached sideways.
                if(items.get(updateIndex).offsetY == 0) {

                    if ((getItemAt(items.get(updateIndex).gridX - 1,
                            items.get(updateIndex).gridY)) != null &&getItemAt(items.get(updateIndex).gridX - 1,
                            items.get(updateIndex).gridY).offsetY == 0)
                        ((JellyMesh) items.get(updateIndex)).attachLeft((getItemAt(items
                                .get(updateIndex).gridX - 1, items
                                .get(updateIndex).gridY)));

                    if ((getItemAt(items.get(updateIndex).gridX + 1,
                            items.get(updateIndex).gridY)) != null && getItemAt(items.get(updateIndex).gridX + 1,
                            items.get(updateIndex).gridY).offsetY == 0)
                        ((JellyMesh) items.get(updateIndex)).attachRight((getItemAt(items
                                .get(updateIndex).gridX + 1, items
                                .get(updateIndex).gridY)));
                }

            }

        }
    }





    /**
     * Checks and performs a left push. The visible flags serve as the visit marks: cleared before
     * canSlideLeft, cleared again because the check left them set and slideLeft would otherwise
     * stop at once, and cleared on failure so growJelly can walk the group. On success
     * commitPositions applies the new cells and clears visible itself; on failure growJelly
     * deforms the pushed jelly and its linked jellies.
     */
    private boolean tryMoveLeft(GameItem i) {

        markOccupiedAt(-1, -1);
        if (canSlideLeft(i)) {
            markOccupiedAt(-1, -1);
            slideLeft(i);
            gameView.playSound(GameView.SOUND_MOVE);

            commitPositions();

            return true;
        } else
            markOccupiedAt(-1, -1);

        growJelly(i);
        return false;

    }
    /**
     * On success the item is marked finished, which stops canSlideDown from moving it again in
     * this pass. An empty cell (null) has nothing to move and fails.
     */
    private boolean tryMoveLeftMarked(GameItem i) {
        if (i != null && tryMoveLeft(i))
        {
            i.finished = true;
            return true;
        }
        return false;
    }
    /**
     * Only a group 0 slot, and only while nothing has changed in this pass; getItemAt searches
     * placed items, so it is the placed jelly sitting on the slot cell that is pushed up.
     */
    private boolean tryMoveUpEmerging() {

        if (!changed && emergingItems.get(emerge).group == 0)
        {
            if(tryMoveUp(getItemAt(emergingItems.get(emerge).gridX,emergingItems.get(emerge).gridY)))
                return true;

        }
        return false;
    }
    /**
     * Only a group 2 slot, and only while nothing has changed in this pass; the second attempt
     * looks at the cell to the right of the slot.
     */
    private boolean tryJoinLeft() {

        if (!changed && emergingItems.get(emerge).group == 2)    {


            // Try pushing the slot jelly left first; if that fails, pull the neighbour on the
            // right. Either way the emerging jelly comes out; with no neighbour it stays in.
            if (tryMoveLeftMarked(getItemAt(emergingItems.get(emerge).gridX,emergingItems.get(emerge).gridY)))
            {
                return true;
            }
            if (tryMoveRightMarked(getItemAt(emergingItems.get(emerge).gridX + 1,emergingItems.get(emerge).gridY)))
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Group 3 mirror of tryJoinLeft: push the slot jelly right, and if that fails push the item on
     * the cell left of the slot further left.
     */
    private boolean tryJoinRight() {

        if (!changed && emergingItems.get(emerge).group == 3)    {

            if (tryMoveRightMarked(getItemAt(emergingItems.get(emerge).gridX,emergingItems.get(emerge).gridY)))
            {
                return true;
            }
            if (tryMoveLeftMarked(getItemAt(emergingItems.get(emerge).gridX - 1,emergingItems.get(emerge).gridY)))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Same sequence as tryMoveLeft with the directions swapped; on failure shrinkJelly deforms the
     * group the other way (-15 instead of +15).
     */
    private boolean tryMoveRight(GameItem i) {

        markOccupiedAt(-1, -1);
        if (canSlideRight(i)) {
            markOccupiedAt(-1, -1);
            slideRight(i);
            gameView.playSound(GameView.SOUND_MOVE);
            commitPositions();
            return true;
        } else
            markOccupiedAt(-1, -1);

        shrinkJelly(i);
        return false;

    }
    /**
     * Same rules as tryMoveLeftMarked: an empty cell fails, and success marks the item finished.
     */
    private boolean tryMoveRightMarked(GameItem i) {
        if (i != null && tryMoveRight(i))
        {
            i.finished = true;
            return true;
        }
        return false;
    }

    /**
     * True only when a placed jelly of the same colour as the slot jelly sits on the slot's cell:
     * with a red slot jelly at (4,3), a red jelly at (4,3) gives true, a blue one or an empty cell
     * gives false.
     */
    private boolean isFixedInSlot() {

        if (getItemAt(
                emergingItems.get(emerge).gridX,
                emergingItems.get(emerge).gridY) != null
                && getItemAt(
                emergingItems.get(emerge).gridX,
                emergingItems.get(emerge).gridY).type == GameItem.TYPE_JELLY
                && getItemAt(
                emergingItems.get(emerge).gridX,
                emergingItems.get(emerge).gridY).colorId==
                emergingItems.get(emerge).colorId)
            return true;
        else
            return false;
    }

    /**
     * Moves the slot jelly into items. Any link change is recorded before the EMERGE action, whose
     * constructor looks the item up by index, and the item is removed from emergingItems last
     * because every earlier step reads emergingItems.get(emerge).
     */
    private void detachRight() {
        changed = true;

        // Unstuck and linked: the link is cut with DISCONNECT records; stuck and linked: only the
        // stuck flag is cleared, recorded as UNSTUCK; with no RIGHT link neither happens.
        if (
                !emergingItems.get(emerge).stuck &&
                        emergingItems.get(emerge).findConnection(GameItem.RIGHT) != null)
            releaseRight();
        else if (emergingItems.get(emerge).stuck &&
                emergingItems.get(emerge).findConnection(GameItem.RIGHT) != null)
            setUnstuck();

        // With offsetX 0 and spriteIndex 3, stepAnimations adds one frame's step, sees the offset
        // pass zero and ends the sideways state on the first frame whose rotation is under the
        // limit.
        emergingItems.get(emerge).spriteIndex=3;
        emergingItems.get(emerge).offsetX=0;
        emergingItems.get(emerge).offsetY=0;
        emergingItems.get(emerge).activate();
        if (emergingItems.get(emerge).type == GameItem.TYPE_JELLY)
            ((JellyMesh) emergingItems.get(emerge)).updateLayout();


        // The cast needs the slot item to be a JellyMesh; any other type would throw
        // ClassCastException here.
        items.add(((JellyMesh) emergingItems.get(emerge)));

        emergingItems.get(emerge).emerging = false;
        emergingItems.get(emerge).finished = true;
        undoStack.push(new UndoAction(moveCounter, UndoAction.EMERGE,
                emergingItems.get(emerge).index));

        emergingItems.remove(emerge);
        gameView.dragging = true;
    }
    /**
     * Same as detachRight but cuts a LEFT link.
     */
    private void detachLeft() {
        changed = true;

        if (
                !emergingItems.get(emerge).stuck &&
                        emergingItems.get(emerge).findConnection(GameItem.LEFT) != null)

        {
            releaseLeft();
        }
        else if (emergingItems.get(emerge).stuck &&
                emergingItems.get(emerge).findConnection(GameItem.LEFT) != null
                )
            setUnstuck();

        emergingItems.get(emerge).spriteIndex=3;
        emergingItems.get(emerge).offsetX=0;
        emergingItems.get(emerge).offsetY=0;
        emergingItems.get(emerge).activate();
        if (emergingItems.get(emerge).type == GameItem.TYPE_JELLY)
            ((JellyMesh) emergingItems.get(emerge)).updateLayout();


        items.add(((JellyMesh) emergingItems.get(emerge)));

        emergingItems.get(emerge).emerging = false;
        emergingItems.get(emerge).finished = true;
        undoStack.push(new UndoAction(moveCounter, UndoAction.EMERGE,
                emergingItems.get(emerge).index));

        emergingItems.remove(emerge);
        gameView.dragging = true;
    }

    /**
     * Same as detachRight but cuts a DOWN link and starts a rise: spriteIndex 1 with offsetY 1
     * makes stepAnimations lift it one cell over moveDuration once no sideways slide is running.
     */
    private void detachDown() {
        changed = true;

        if (
                !emergingItems.get(emerge).stuck &&
                        emergingItems.get(emerge).findConnection(GameItem.DOWN) != null)
            releaseDown();
        else if (emergingItems.get(emerge).stuck &&
                emergingItems.get(emerge).findConnection(GameItem.DOWN) != null)
            setUnstuck();

        emergingItems.get(emerge).spriteIndex=1;
        emergingItems.get(emerge).offsetX=0;
        emergingItems.get(emerge).offsetY=1;
        emergingItems.get(emerge).activate();
        if (emergingItems.get(emerge).type == GameItem.TYPE_JELLY)
            ((JellyMesh) emergingItems.get(emerge)).updateLayout();


        items.add(((JellyMesh) emergingItems.get(emerge)));

        emergingItems.get(emerge).emerging = false;
        emergingItems.get(emerge).finished = true;
        undoStack.push(new UndoAction(moveCounter, UndoAction.EMERGE,
                emergingItems.get(emerge).index));

        emergingItems.remove(emerge);
        gameView.dragging = true;
    }

    // Drops the link between the emerging jelly and its neighbour, keeping it for undo
    private void releaseRight() {
        // The record stores the LEFT link removed from the right neighbour and that neighbour's
        // index, so undo re-adds it there; findConnection(RIGHT) is evaluated twice, so the own
        // RIGHT link must still be in place until the next line removes it.
        undoStack.push(new UndoAction(emergingItems.get(emerge).findConnection(GameItem.RIGHT).removeConnection(GameItem.LEFT),
                moveCounter, UndoAction.DISCONNECT, emergingItems.get(emerge).findConnection(GameItem.RIGHT).index));
        emergingItems.get(emerge).removeConnection(GameItem.RIGHT);
        ((JellyMesh) emergingItems.get(emerge)).reset();
    }

    /**
     * Mirror of releaseRight for the LEFT neighbour.
     */
    private void releaseLeft() {
        undoStack.push(new UndoAction(emergingItems.get(emerge).findConnection(GameItem.LEFT).removeConnection(GameItem.RIGHT),
                moveCounter, UndoAction.DISCONNECT, emergingItems.get(emerge).findConnection(GameItem.LEFT).index));
        emergingItems.get(emerge).removeConnection(GameItem.LEFT);
        ((JellyMesh) emergingItems.get(emerge)).reset();
    }

    /**
     * Mirror of releaseRight for the neighbour below.
     */
    private void releaseDown() {
        undoStack.push(new UndoAction(emergingItems.get(emerge).findConnection(GameItem.DOWN).removeConnection(GameItem.UP),
                moveCounter, UndoAction.DISCONNECT, emergingItems.get(emerge).findConnection(GameItem.DOWN).index));
        emergingItems.get(emerge).removeConnection(GameItem.DOWN);
        ((JellyMesh) emergingItems.get(emerge)).reset();
    }

    /**
     * Depth-first count of the same-coloured jellies reachable through connections, with dirty as
     * the visit mark. A spring block, a different colour or a visited item adds 0 and ends that
     * branch. Three red jellies linked in a row give 1 + 1 + 1 = 3. The caller must clear dirty
     * first (markSelected(-1, -1)), or already marked jellies are left out of the count.
     */
    private int countConnected(GameItem i,int colorId) {

        if (i.dirty || i.colorId!=colorId || i.type == GameItem.TYPE_GRAY)
            return 0;

        i.dirty = true;
        int r = 1;

        for (int z = 0; z < i.connections.size(); z++) {
            if (i.connections.get(z) != null)
                r += countConnected(i.connections
                        .get(z).item,i.colorId);
        }

        return r;
    }

    /**
     * Gives each jelly linked to this spring block a connection back, so links work both ways.
     * RIGHT and LEFT call onLinked, UP and DOWN call onUnlinked, always on the left or upper item.
     */
    private void linkToNeighbours(GameItem i) {
        for (int z = 0; z < i.connections.size(); z++) {
            if (i.connections.get(z).item.type == GameItem.TYPE_JELLY) {
                i.connections.get(z).item.connections
                        .add(new Connection(i, Connection
                                .getOppositeDirection(i.connections
                                        .get(z).direction)));

                if(i.connections.get(z).direction == GameItem.RIGHT)
                    i.onLinked(i.connections.get(z).item);
                else if(i.connections.get(z).direction == GameItem.LEFT)
                    i.connections.get(z).item.onLinked(i);
                else if(i.connections.get(z).direction == GameItem.UP)
                    i.onUnlinked(i.connections.get(z).item);
                else if(i.connections.get(z).direction == GameItem.DOWN)
                    i.connections.get(z).item.onUnlinked(i);

            }

        }

    }

    /**
     * Links each jelly to an unlinked same-coloured jelly above or to the right, activating both
     * groups, and decides whether the level is solved. Group sizes are counted when a colour is
     * first met in the loop, so links added in this call are counted only on a later call. Solved
     * means the counted sizes add up to the number of jellies, no slot jellies remain, and
     * justchecking is false. With two red jellies linked and two blue apart: 2 + 1 = 3, not 4, so
     * not solved.
     */
    public boolean linkJellies(boolean justchecking) {

        changed = false;

        // Counts and colour order are rebuilt on every call.
        colorCounts.clear();
        colorList.clear();
        jellyCount = 0;

        markSelected(-1, -1);
        if (!changed) {

            for (linkIndex = 0; linkIndex < items.size(); linkIndex++) {
                if (items.get(linkIndex).type == GameItem.TYPE_JELLY) {

                    jellyCount++;


                    if (!colorCounts.containsKey(items.get(linkIndex)
                            .colorId)) {
                        colorCounts.put(
                                items.get(linkIndex).colorId,
                                countConnected(items.get(linkIndex),items.get(linkIndex).colorId));
                        colorList.add(items.get(linkIndex).colorId);
                    }
                    // Join with a same-coloured jelly above
                    neighbour = getItemAt(items.get(linkIndex).gridX,
                            items.get(linkIndex).gridY - 1);
                    // Linking needs the item above to be a jelly of the same colour and no
                    // existing UP link, which keeps a pair from being linked twice.
                    if (neighbour != null && neighbour.type == GameItem.TYPE_JELLY
                            && neighbour.colorId == items.get(linkIndex).colorId
                            && items.get(linkIndex)
                            .findConnection(GameItem.UP) == null) {
                        items.get(linkIndex).connections
                                .add(new Connection(neighbour,
                                        GameItem.UP));

                        ((JellyMesh) items.get(linkIndex)).selected = 0;

                        neighbour.connections
                                .add(new Connection(items
                                        .get(linkIndex),
                                        GameItem.DOWN));

                        // The upper jelly gets a DOWN link back, and onUnlinked is called on the
                        // lower jelly for a vertical join.
                        items.get(linkIndex).onUnlinked(neighbour);

                        settleItem(items.get(linkIndex));
                        settleItem(neighbour);
                        gameView.jellyLinked = true;
                        gameView.animating = true;
                        changed = true;
                    }

                    // Join with a same-coloured jelly to the right
                    neighbour = getItemAt(items.get(linkIndex).gridX + 1,
                            items.get(linkIndex).gridY);
                    // Same test for the right neighbour; the left neighbour is covered when that
                    // jelly's own turn comes.
                    if (neighbour != null && neighbour.type == GameItem.TYPE_JELLY
                            && neighbour.colorId == items.get(linkIndex).colorId
                            && items.get(linkIndex)
                            .findConnection(GameItem.RIGHT) == null) {
                        items.get(linkIndex).connections
                                .add(new Connection(neighbour,
                                        GameItem.RIGHT));

                        ((JellyMesh) items.get(linkIndex)).selected = 3;

                        neighbour.connections
                                .add(new Connection(items
                                        .get(linkIndex),
                                        GameItem.LEFT));

                        items.get(linkIndex).onLinked(neighbour);
                        settleItem(items.get(linkIndex));
                        settleItem(neighbour);
                        gameView.jellyLinked = true;
                        gameView.animating = true;
                        changed = true;
                    }

                }

                // Clears finished on every placed item, ending the marks set by the marked slot
                // moves.
                items.get(linkIndex).finished = false;
            }
        }
        int cc =0;
        for (colorIndex = 0; colorIndex < colorList.size(); colorIndex++) {
            cc += ((Integer) colorCounts.get(colorList.get(colorIndex)))
                    .intValue();

        }

        // jellyCount > 0 keeps a level with no jellies from counting as solved.
        if (jellyCount > 0 && !justchecking && jellyCount == cc && emergingItems.isEmpty())
            solved = true;

        // JOIN makes stepAnimations hold that state until staticAcceleration falls below 1.
        if (changed)
            moveState.state = moveState.JOIN;

        return changed;

    }

    /**
     * Draws only jellies; an exception is logged and the remaining jellies are skipped for that
     * frame.
     */
    public void drawJellies(GL10 gl) {

        try {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).type == GameItem.TYPE_JELLY) {
                    items.get(i).draw(gl);
                }
            }
        } catch (Exception e) {
            Log.e("Gamesessoin", "Exception when looping through items" + e.getMessage());
        }

    }

    private void settleJellies() {

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == GameItem.TYPE_JELLY) {

                settleItem(items.get(i));
            }
        }

    }
    /**
     * Activates an inactive item and spreads through its connections; active is the visit mark, so
     * an already active item ends the walk even when items beyond it are inactive.
     */
    private void settleItem(GameItem it) {

        if (it.active)
            return;
        it.activate();
        for (int z = 0; z < it.connections.size(); z++) {
            if (it.connections.get(z) != null)
                settleItem(it.connections.get(z).item);
        }
    }

    /**
     * Drops each item's shader and activates it.
     */
    public void resetItems() {

        for (scanPos = 0; scanPos < items.size(); scanPos++) {
            items.get(scanPos).shader = null;
            items.get(scanPos).activate();

        }
    }

    /**
     * Recycles each bitmap at most once and nulls the reference so it is not used after recycling.
     */
    private void clearBitmaps() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).shader = null;


            if (items.get(i).bitmap != null
                    && !items.get(i).bitmap.isRecycled())
                items.get(i).bitmap.recycle();
            items.get(i).bitmap = null;

        }
    }

    /**
     * Only jelly links are cleared; spring block lists are kept for linkBlobs to rebuild the jelly
     * side.
     */
    private void clearJellyLinks() {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).type == GameItem.TYPE_JELLY) {
                items.get(i).connections.clear();
            }

    }

    // Cell type 1 is a wall; cells off the grid count as walls
    public boolean isPocketAbove(int x, int y) {
        // Walls on both sides and an open cell below: isPocketAbove(0, y) has its left side off
        // the grid, which counts as a wall.
        if (cellType(x - 1, y) == 1 && cellType(x + 1, y) == 1
                && cellType(x, y + 1) != 1)
            return true;
        return false;
    }

    /**
     * Walls to the right and above, open to the left and below.
     */
    public boolean isPocketLeft(int x, int y) {
        if (cellType(x + 1, y) == 1 && cellType(x - 1, y) != 1
                && cellType(x, y + 1) != 1 && cellType(x, y - 1) == 1)
            return true;
        return false;
    }

    /**
     * Walls to the left and above, open to the right and below.
     */
    public boolean isPocketRight(int x, int y) {
        if (cellType(x + 1, y) != 1 && cellType(x - 1, y) == 1
                && cellType(x, y + 1) != 1 && cellType(x, y - 1) == 1)
            return true;
        return false;
    }

    /**
     * Walls on both sides and an open cell above.
     */
    public boolean isPocketDown(int x, int y) {
        if (cellType(x - 1, y) == 1 && cellType(x + 1, y) == 1
                && cellType(x, y - 1) != 1)
            return true;
        return false;
    }

    /**
     * Walls to the left and below, with the lower-left diagonal open.
     */
    public boolean isCornerAboveRight(int x, int y) {
        if (cellType(x - 1, y+1) != 1 && cellType(x - 1, y) == 1
                && cellType(x, y + 1) == 1)
            return true;
        return false;
    }

    /**
     * Walls to the left and above, with the upper-left diagonal open.
     */
    public boolean isCornerAboveLeft(int x, int y) {
        if (cellType(x - 1, y-1) != 1 && cellType(x - 1, y) == 1
                && cellType(x, y - 1) == 1)
            return true;
        return false;
    }

    /**
     * Walls to the right and below, with the lower-right diagonal open.
     */
    public boolean isCornerBelowLeft(int x, int y) {
        if (cellType(x + 1, y + 1) != 1 &&  cellType(x + 1, y) == 1
                && cellType(x, y + 1) == 1)
            return true;
        return false;
    }

    /**
     * Walls to the right and above, with the upper-right diagonal open.
     */
    public boolean isCornerBelowRight(int x, int y) {
        if (cellType(x + 1, y -1) != 1 && cellType(x + 1, y) == 1
                && cellType(x, y-1) == 1)
            return true;
        return false;
    }
    /**
     * Walls to the left and below, open to the right and above.
     */
    public boolean isCrossLeft(int x, int y) {
        if (cellType(x + 1, y) != 1 && cellType(x - 1, y) == 1 && cellType(x, y + 1) == 1
                && cellType(x, y - 1) != 1)
            return true;
        return false;
    }

    /**
     * Walls to the right and below, open to the left and above.
     */
    public boolean isCrossRight(int x, int y) {
        if (cellType(x + 1, y) == 1 && cellType(x - 1, y) != 1 && cellType(x, y + 1) == 1
                && cellType(x, y - 1) != 1)
            return true;
        return false;
    }

    /**
     * A wall only on the left; the other three sides are open.
     */
    public boolean isDeadEndRight(int x, int y) {
        if (cellType(x + 1, y) != 1 && cellType(x - 1, y) == 1 && cellType(x, y + 1) != 1
                && cellType(x, y - 1) != 1)
            return true;
        return false;
    }

    /**
     * A wall only on the right; the other three sides are open.
     */
    public boolean isDeadEndLeft(int x, int y) {
        if (cellType(x + 1, y) == 1 && cellType(x - 1, y) != 1 && cellType(x, y + 1) != 1
                && cellType(x, y - 1) != 1)
            return true;
        return false;
    }

    /**
     * A wall only below; the other three sides are open.
     */
    public boolean isDeadEndUpOpen(int x, int y) {
        if (cellType(x + 1, y) != 1 && cellType(x - 1, y) != 1 && cellType(x, y + 1) == 1
                && cellType(x, y - 1) != 1)
            return true;
        return false;
    }

    /**
     * A wall only above; the other three sides are open.
     */
    public boolean isDeadEndDown(int x, int y) {
        if (cellType(x + 1, y) != 1 && cellType(x - 1, y) != 1 && cellType(x, y + 1) != 1
                && cellType(x, y - 1) == 1)
            return true;
        return false;
    }

    /**
     * Walls above and below with the left open; the right side is not tested.
     */
    public boolean isDeadEndLeftOpen(int x, int y) {
        if (cellType(x - 1, y) != 1 && cellType(x, y + 1) == 1
                && cellType(x, y - 1) == 1)
            return true;
        return false;
    }

    /**
     * Walls above and below with the right open; the left side is not tested.
     */
    public boolean isDeadEndRightOpen(int x, int y) {
        if (cellType(x + 1, y) != 1 && cellType(x, y + 1) == 1
                && cellType(x, y - 1) == 1)
            return true;
        return false;
    }

    /**
     * No wall on any of the four sides; diagonals are not tested.
     */
    public boolean isIsolated(int x, int y) {
        if (cellType(x + 1, y) != 1 && cellType(x - 1, y) != 1 && cellType(x, y + 1) != 1
                && cellType(x, y - 1) != 1)
            return true;
        return false;

    }

    /**
     * Resets jellies and spring blocks only, before undoMove rewinds positions.
     */
    public void prepareItems() {
        for (int k = 0; k < items.size(); k++) {
            if (items.get(k).type == GameItem.TYPE_JELLY || items.get(k).type == GameItem.TYPE_GRAY) {
                items.get(k).reset();
            }
        }
    }

    /**
     * The record's constructor looks the slot jelly up by index and stores its current cell, so it
     * must run while the jelly is still findable.
     */
    private void setUnstuck() {
        emergingItems.get(emerge).stuck = false;
        undoStack.push(new UndoAction(moveCounter,UndoAction.UNSTUCK,emergingItems.get(emerge).index));
    }

    /**
     * State values are compared by size: in stepAnimations most updates only raise the state with
     * <= tests, so a larger value wins within a frame, as SIDE_MOVED (5) over SIDE_FINISHED (0)
     * but not over DIRECTION_LEFT (7).
     */
    public static class MoveState {
        public static final int DIRECTION_SIDE_FINISHED = 0;

        public static final int DIRECTION_DOWN_FINISHED = 1;

        public static final int DIRECTION_UP_FINISHED = 2;

        public static final int DIRECTION_SIDE_MOVED = 5;

        public static final int DIRECTION_RIGHT = 6;

        public static final int DIRECTION_LEFT = 7;

        public static final int DIRECTION_UP = 8;

        public static final int DIRECTION_DOWN = 9;

        public static final int NOT_MOVING = -1;

        public static final int JOIN = 10;

        public static final int JOIN_FINISHED = 11;

        /**
         * Starts as NOT_MOVING (-1), below every other state.
         */
        public int state = NOT_MOVING;

        public int kind = 0;

        /**
         * Readable name for a state value, "unknown" for any value not listed.
         */
        public static String getMovement(int movement_kind) {
            switch (movement_kind) {

                case DIRECTION_DOWN:
                    return "Down";
                case DIRECTION_UP:
                    return "Up";
                case DIRECTION_LEFT:
                    return "Left";
                case DIRECTION_RIGHT:
                    return "Right";
                case DIRECTION_DOWN_FINISHED:
                    return "down finished";
                case DIRECTION_UP_FINISHED:
                    return "up finished";
                case DIRECTION_SIDE_FINISHED:
                    return "side finished";
                case DIRECTION_SIDE_MOVED:
                    return "side moved";
                case JOIN:
                    return "Join";
                case JOIN_FINISHED:
                    return "Join finished";
                case NOT_MOVING:
                    return "not moving";
                default:
                    return "unknown";
            }
        }

    }

    /**
     * Advances every item's slide offsets by one frame and reports the strongest movement state
     * seen. Sideways slides run first; falls and rises only advance while no item is sliding
     * sideways. A slide ends when its offset passes zero and the item's rotation is under a limit;
     * otherwise the offset is held at zero and the slide keeps being reported.
     */
    public MoveState stepAnimations(int timeDiffGui) {


        // A JOIN state survives the frame until staticAcceleration is below 1, then turns into
        // JOIN_FINISHED; every other state restarts at NOT_MOVING.
        if (moveState.state == moveState.JOIN) {
            if (GameItem.staticAcceleration < 1)
                moveState.state = moveState.JOIN_FINISHED;
        } else
            moveState.state = moveState.NOT_MOVING;


        anyStalled = false;
        anyMoving = false;


        // anyMoving: some item has a sideways offset or is in the sideways state; anyStalled: some
        // item is above its row, has a queued fall or is falling.
        for (animIndex = 0; animIndex < items.size(); animIndex++) {
            if (items.get(animIndex).offsetX != 0
                    || items.get(animIndex).spriteIndex == 3)
                anyMoving = true;

            if (items.get(animIndex).offsetY < 0
                    || items.get(animIndex).animState == GameItem.ANIMATE_DOWN
                    || items.get(animIndex).spriteIndex == 0)
                anyStalled = true;
        }


        // spriteIndex 3 slides sideways, 0 falls, 1 rises
        for (animIndex = 0; animIndex < items.size(); animIndex++) {
            currentItem = items.get(animIndex);

            // slideLeft leaves offsetX at +1 and it falls toward 0: at 35 ms per frame it goes 1,
            // 0.75, 0.5, 0.25, 0, and the fifth frame takes it to -0.25, below zero.
            if ((currentItem).spriteIndex == 3
                    && currentItem.offsetX > 0) {


                currentItem.offsetX = currentItem.offsetX
                        - (timeDiffGui / (float) moveDuration);


                // Passing zero ends the slide only if rotation is under the move limit scaled by
                // speedFactor, or some item is stalled; otherwise the else branch holds it just
                // above zero and tries again next frame.
                if (currentItem.offsetX < 0
                        && (currentItem.rotation < speedFactor(currentItem) * LevelStore.ACCELERATION_MOVE_LIMIT || anyStalled)) {


                    currentItem.offsetX = 0;
                    // animState holds a fall or rise that slideUp or slideDown queued while the
                    // item slid sideways; it becomes the new spriteIndex, or -1 when nothing was
                    // queued.
                    currentItem.spriteIndex = currentItem.animState;
                    currentItem.animState = -1;
                    // SIDE_FINISHED only when nothing is queued and no higher state was set this
                    // frame; otherwise SIDE_MOVED.
                    if (moveState.state <= moveState.DIRECTION_SIDE_FINISHED
                            && currentItem.spriteIndex == -1) {
                        moveState.state = moveState.DIRECTION_SIDE_FINISHED;
                        lastTickMillis = System.currentTimeMillis();
                    } else if (moveState.state <= moveState.DIRECTION_SIDE_MOVED) {
                        moveState.state = moveState.DIRECTION_SIDE_MOVED;
                        lastTickMillis = System.currentTimeMillis();

                    }

                } else if (currentItem.offsetX <= 0) {
                    // Held just above zero so the next frame takes this branch again and retests
                    // the rotation limit.
                    currentItem.offsetX = 0.0001f;
                    if (moveState.state <= moveState.DIRECTION_SIDE_MOVED) {
                        moveState.state = moveState.DIRECTION_SIDE_MOVED;
                    }
                    lastTickMillis = System.currentTimeMillis();
                } else
                    moveState.state = moveState.DIRECTION_LEFT;


            } else if ((currentItem).spriteIndex == 3
                    && currentItem.offsetX <= 0) {


                // Mirror for a right slide: slideRight leaves offsetX at -1 and it rises toward 0.
                currentItem.offsetX = currentItem.offsetX
                        + ((timeDiffGui) / (float) moveDuration);

                if (currentItem.offsetX > 0
                        && (currentItem.rotation < speedFactor(currentItem) * LevelStore.ACCELERATION_MOVE_LIMIT || anyStalled)) {

                    currentItem.offsetX = 0;
                    currentItem.spriteIndex = currentItem.animState;
                    currentItem.animState = -1;
                    if (moveState.state <= moveState.DIRECTION_SIDE_FINISHED
                            && currentItem.spriteIndex == -1) {
                        moveState.state = moveState.DIRECTION_SIDE_FINISHED;
                        lastTickMillis = System.currentTimeMillis();
                    } else if (moveState.state <= moveState.DIRECTION_SIDE_MOVED) {
                        moveState.state = moveState.DIRECTION_SIDE_MOVED;
                        lastTickMillis = System.currentTimeMillis();
                    }


                } else if (currentItem.offsetX >= 0) {


                    // Held just below zero so the next frame takes this branch again.
                    currentItem.offsetX = -0.0001f;
                    if (moveState.state <= moveState.DIRECTION_SIDE_MOVED) {
                        moveState.state = moveState.DIRECTION_SIDE_MOVED;
                    }
                    lastTickMillis = System.currentTimeMillis();
                } else {
                    moveState.state = moveState.DIRECTION_RIGHT;
                }


            } else if (currentItem.spriteIndex == 0
                    || currentItem.animState == GameItem.ANIMATE_DOWN) {

                // Falls speed up with time: the step is the square of the milliseconds since
                // lastTickMillis divided by 100000, so 100 ms after the last tick adds 0.1 of a
                // cell and 200 ms adds 0.4 per frame.
                if (!anyMoving)
                    currentItem.offsetY += (System.currentTimeMillis() - lastTickMillis)
                            * (System.currentTimeMillis() - lastTickMillis)
                            / 100000f;


                // Landing needs the rotation under the down limit; otherwise the item is held at
                // its row and DOWN is reported.
                if (currentItem.offsetY >= 0
                        && currentItem.rotation < LevelStore.ACCELERATION_DOWN_LIMIT
                        ) {


                    currentItem.offsetY = 0;


                    currentItem.spriteIndex = currentItem.animState;
                    currentItem.animState = -1;
                    if (moveState.state <= moveState.DIRECTION_DOWN_FINISHED) {
                        moveState.state = moveState.DIRECTION_DOWN_FINISHED;
                    }


                } else if (currentItem.offsetY >= 0) {
                    currentItem.offsetY = 0;


                    moveState.state = moveState.DIRECTION_DOWN;
                } else {
                    if (moveState.state <= moveState.DIRECTION_DOWN) {
                        moveState.state = moveState.DIRECTION_DOWN;
                    }


                }


            } else if (currentItem.spriteIndex == 1) {


                // Rises move at a constant one cell per moveDuration, and only while nothing
                // slides sideways.
                if (!anyMoving)
                    currentItem.offsetY = currentItem.offsetY
                            - (timeDiffGui / (float) moveDuration);


                // Arriving needs the rotation under the up limit; otherwise the item is held at
                // its row and UP is reported.
                if (currentItem.offsetY <= 0
                        && currentItem.rotation < LevelStore.ACCELERATION_UP_LIMIT
                        ) {

                    currentItem.offsetY = 0;


                    currentItem.spriteIndex = currentItem.animState;
                    currentItem.animState = -1;


                    if (moveState.state <= moveState.DIRECTION_UP_FINISHED) {
                        moveState.state = moveState.DIRECTION_UP_FINISHED;

                    }


                } else if (currentItem.offsetY <= 0) {
                    currentItem.offsetY = 0;


                    moveState.state = moveState.DIRECTION_UP;
                } else {
                    if (moveState.state <= moveState.DIRECTION_UP) {
                        moveState.state = moveState.DIRECTION_UP;
                    }

                }


            }

        }
        // Returns the shared instance, not a copy.
        return moveState;
    }


    /**
     * Returns the join slow-down factor when the item is about to meet a same-coloured jelly: a
     * slot jelly on its own cell, or an unlinked same-coloured placed jelly on any of the four
     * sides; otherwise 1. stepAnimations multiplies the sideways rotation limit by it.
     */
    private float speedFactor(GameItem t) {
        if (findEmergingItemAt(t.gridX,t.gridY) != null && findEmergingItemAt(t.gridX,t.gridY).type == GameItem.TYPE_JELLY && findEmergingItemAt(t.gridX,t.gridY).colorId == t.colorId
                )
            return LevelStore.SLOW_DOWN_IF_JOIN_EMERGE_FACTOR;
        if (t.findConnection(GameItem.UP) == null && getItemAt(t.gridX,t.gridY-1) != null && getItemAt(t.gridX,t.gridY-1).type == GameItem.TYPE_JELLY && getItemAt(t.gridX,t.gridY-1).colorId == t.colorId
                )
            return LevelStore.SLOW_DOWN_IF_JOIN_EMERGE_FACTOR;

        if (t.findConnection(GameItem.DOWN) == null && getItemAt(t.gridX,t.gridY+1) != null && getItemAt(t.gridX,t.gridY+1).type == GameItem.TYPE_JELLY && getItemAt(t.gridX,t.gridY+1).colorId == t.colorId
                )
            return LevelStore.SLOW_DOWN_IF_JOIN_EMERGE_FACTOR;
        if (t.findConnection(GameItem.LEFT) == null && getItemAt(t.gridX-1,t.gridY) != null && getItemAt(t.gridX-1,t.gridY).type == GameItem.TYPE_JELLY && getItemAt(t.gridX-1,t.gridY).colorId == t.colorId
                )
            return LevelStore.SLOW_DOWN_IF_JOIN_EMERGE_FACTOR;
        if (t.findConnection(GameItem.RIGHT) == null && getItemAt(t.gridX+1,t.gridY) != null && getItemAt(t.gridX+1,t.gridY).type == GameItem.TYPE_JELLY && getItemAt(t.gridX+1,t.gridY).colorId == t.colorId
                )
            return LevelStore.SLOW_DOWN_IF_JOIN_EMERGE_FACTOR;
         return 1f;

    }

    /**
     * Looks in slot jellies first, flagging the match as emerging, then in placed items; returns
     * null when neither has the cell.
     */
    public GameItem takeEmergingItemAt(int gridX, int gridY) {
        for (searchIndex = 0; searchIndex < emergingItems.size(); searchIndex++)
            try {
                if (gridX == emergingItems.get(searchIndex).gridX
                        && gridY == emergingItems.get(searchIndex).gridY) {
                    emergingItems.get(searchIndex).emerging = true;
                    return emergingItems.get(searchIndex);
                }

            } catch (IndexOutOfBoundsException e) {
                return null;
            }


        for (searchIndex = 0; searchIndex < items.size(); searchIndex++) {
            try {
                if (gridX == items.get(searchIndex).gridX
                        && gridY == items.get(searchIndex).gridY) {

                    return items.get(searchIndex);

                }
            } catch (IndexOutOfBoundsException e) {


            }
        }


        return null;
    }

    /**
     * Reads the grid snapshot: -1 for an empty cell, the item's type for a filled one and 1 off
     * the grid, so cellType(12, 0) is 1.
     */
    public int cellType(int cellx, int celly) {
        if (cellx > -1 && cellx < 12 && celly > -1 && celly < 9)
            if (grid[cellx][celly] != null)
                return grid[cellx][celly].type;
            else
                return -1;
        else
            return 1;


    }

    /**
     * Finds the two items of type 11 or higher closest to the point by straight-line distance. A
     * closer item takes slot 0, otherwise it can take slot 1: for distances 5, 8 and 3 in list
     * order, slot 0 ends at 3 and slot 1 at 8. nearestItems is not cleared, so a slot whose
     * distance stays -1 may still hold an item from an earlier search.
     */
    public void findNearestJellies(int zoomCentreX, int zoomCentreY) {

        nearestDistances[0] = -1;
        nearestDistances[1] = -1;

        for (nearestIndex = 0; nearestIndex < items.size(); nearestIndex++) {

            if (items.get(nearestIndex).type >= 11) {
                lastDistance = (float) (Math.sqrt(Math.pow(
                        (zoomCentreX - items.get(nearestIndex)
                                .getCenterX()), 2)
                        + Math.pow((zoomCentreY - items
                        .get(nearestIndex).getCenterY()), 2)));

                if (nearestDistances[0] == -1
                        || nearestDistances[0] > lastDistance) {
                    nearestDistances[0] = lastDistance;
                    nearestItems[0] = items.get(nearestIndex);
                } else if (nearestDistances[1] == -1
                        || nearestDistances[1] > lastDistance) {
                    nearestDistances[1] = lastDistance;
                    nearestItems[1] = items.get(nearestIndex);
                }
            }
        }

    }

    /**
     * Releases at most one slot jelly per call: once a detach sets changed, the later try helpers
     * return false at once. Returns whether a slot was released; justchecking skips all work and
     * returns false.
     */
    public boolean moveEmerging(boolean justchecking) {

        if (emergingItems.size() == 0)
            return false;

        changed = false;
        // Clears the dragging marks and flags every slot jelly as emerging, which the vertical
        // checks treat as passable.
        markCurrentCell(-1, -1);

        if (!justchecking) {

            for (emerge = 0; emerge < emergingItems.size(); emerge++) {

                // Tries the upward push, then the group 3 side, then the group 2 side; each try
                // returns false unless the slot's group matches.
                if (isFixedInSlot()) {

                    if( tryMoveUpEmerging())
                        detachDown();
                    else if( tryJoinRight())
                        detachLeft();
                    else if( tryJoinLeft())
                        detachRight();

                }
            }
        }


        return changed;


    }


    /**
     * Counts only successful moves in totalMoves.
     */
    public boolean tryMoveLeftAt(int tx, int ty) {

        if (tryMoveLeft(getItemAt(tx, ty))) {
            totalMoves++;
            return true;
        }
        else
            return false;

    }


    /**
     * Same clear, check, clear, slide, commit order as tryMoveLeft, but with dragging as the visit
     * mark and with no sound or deformation.
     */
    public boolean tryMoveDown(GameItem i) {

        markCurrentCell(-1, -1);
        if (canSlideDown(i)) {
            markCurrentCell(-1, -1);
            slideDown(i);
            commitPositions();
            return true;
        }
        return false;
    }
    /**
     * Same as tryMoveDown in the upward direction.
     */
    public boolean tryMoveUp(GameItem i) {

        markCurrentCell(-1, -1);
        if (canSlideUp(i)) {
            markCurrentCell(-1, -1);
            slideUp(i);
            commitPositions();
            return true;
        }
        return false;
    }
    /**
     * Counts only successful moves in totalMoves.
     */
    public boolean tryMoveRightAt(int tx, int ty) {

        if (tryMoveRight(getItemAt(tx, ty))) {
            totalMoves++;
            return true;

        }
        else
            return false;


    }

    /**
     * Looks at the cell below; when the grid shows type 11 there and the slot jelly is stuck and
     * in group 1, it is locked and its colour returned, otherwise -1. During a check an already
     * locked jelly is refused; outside a check it can be taken again.
     */
    public int takeUpJoin(int cellx, int celly, boolean justChecking) {


        if (cellType(cellx, celly + 1) == 11 && takeEmergingItemAt(cellx, celly + 1).stuck
                && !(takeEmergingItemAt(cellx, celly + 1).locked && justChecking)) {

            if (takeEmergingItemAt(cellx, celly + 1).group == 1) {
                takeEmergingItemAt(cellx, celly + 1).locked = true;
                return takeEmergingItemAt(cellx, celly + 1).colorId;
            }

        }

        return -1;
    }

    /**
     * Same as takeUpJoin but for the cell above and group 0.
     */
    public int takeDownJoin(int cellx, int celly, boolean justChecking) {

        if (cellType(cellx, celly - 1) == 11
                && takeEmergingItemAt(cellx, celly - 1).stuck
                && !(takeEmergingItemAt(cellx, celly - 1).locked && justChecking))
            if (takeEmergingItemAt(cellx, celly - 1).group == 0) {
                takeEmergingItemAt(cellx, celly - 1).locked = true;
                return takeEmergingItemAt(cellx, celly - 1).colorId;
            }
        return -1;

    }

    /**
     * Same as takeUpJoin but for the cell to the left and group 2.
     */
    public int takeLeftJoin(int cellx, int celly, boolean justChecking) {

        if (cellType(cellx - 1, celly) == 11
                && takeEmergingItemAt(cellx - 1, celly).stuck
                && !(takeEmergingItemAt(cellx - 1, celly).locked && justChecking))
            if (takeEmergingItemAt(cellx - 1, celly).group == 2) {
                takeEmergingItemAt(cellx - 1, celly).locked = true;
                return takeEmergingItemAt(cellx - 1, celly).colorId;
            }

        return -1;
    }

    /**
     * Same as takeUpJoin but for the cell to the right and group 3.
     */
    public int takeRightJoin(int cellx, int celly, boolean justChecking) {

        if (cellType(cellx + 1, celly) == 11
                && takeEmergingItemAt(cellx + 1, celly).stuck
                && !(takeEmergingItemAt(cellx + 1, celly).locked && justChecking))
            if (takeEmergingItemAt(cellx + 1, celly).group == 3) {
                takeEmergingItemAt(cellx + 1, celly).locked = true;
                return takeEmergingItemAt(cellx + 1, celly).colorId;
            }

        return -1;
    }

    /**
     * Clears locked on every item so the take join checks start fresh.
     */
    public void resetVisitFlags() {

        for (searchIndex = 0; searchIndex < items.size(); searchIndex++) {
            try {
                items.get(searchIndex).locked = false;

            } catch (IndexOutOfBoundsException e) {


            }
        }
        for (searchIndex = 0; searchIndex < emergingItems.size(); searchIndex++) {
            try {
                emergingItems.get(searchIndex).locked = false;

            } catch (IndexOutOfBoundsException e) {


            }
        }

    }

    /**
     * Marks only the item on the given cell; with -1, -1 this clears every dragging mark unless an
     * item sits on that cell.
     */
    public void markCurrentCell(int x, int y) {
        for (scanPos = 0; scanPos < items.size(); scanPos++)

            if (items.get(scanPos).gridX == x
                    && items.get(scanPos).gridY == y)
                items.get(scanPos).dragging = true;
            else
                items.get(scanPos).dragging = false;
        // Every slot jelly is flagged emerging and unmarked, so the vertical checks pass over it
        // and the slides do not push through it.
        for (int i = 0; i < emergingItems.size(); i++) {
            emergingItems.get(i).emerging = true;
            emergingItems.get(i).dragging = false;
        }
    }

    /**
     * Same pattern with dirty, the mark used by countConnected.
     */
    public void markSelected(int x, int y) {
        for (scanPos = 0; scanPos < items.size(); scanPos++)

            if (items.get(scanPos).gridX == x
                    && items.get(scanPos).gridY == y)
                items.get(scanPos).dirty = true;
            else
                items.get(scanPos).dirty = false;
        for (int i = 0; i < emergingItems.size(); i++) {
            emergingItems.get(i).emerging = true;
            emergingItems.get(i).dirty = false;
        }
    }


    /**
     * Clears blinking on placed items only, the mark used by fillConnected.
     */
    public void resetMarks() {
        for (scanPos = 0; scanPos < items.size(); scanPos++)

            items.get(scanPos).blinking = false;

    }

    /**
     * Same pattern with visible, the mark used by the sideways checks, slides and deformations.
     */
    public void markOccupiedAt(int x, int y) {

        for (scanPos = 0; scanPos < items.size(); scanPos++)

            if (items.get(scanPos).gridX == x
                    && items.get(scanPos).gridY == y)
                items.get(scanPos).visible = true;
            else
                items.get(scanPos).visible = false;
        for (int i = 0; i < emergingItems.size(); i++) {
            emergingItems.get(i).emerging = true;
            emergingItems.get(i).visible = false;
        }

    }

    /**
     * Links each slot jelly to at most one neighbouring spring block: group 3 to the left, else
     * group 2 to the right, else group 0 below. Both sides get a Connection; a horizontal link
     * calls onLinked on the left item and a vertical one calls onUnlinked on the item below.
     */
    public void linkEmerging() {

        for (int i = 0; i < emergingItems.size(); i++) {

            if (canEmergeLeft(i)) {
                getItemAt(emergingItems.get(i).gridX - 1,
                        emergingItems.get(i).gridY).connections
                        .add(new Connection(emergingItems.get(i),
                                GameItem.RIGHT));

                emergingItems.get(i).connections
                        .add(new Connection(
                                getItemAt(
                                        emergingItems.get(i).gridX - 1,
                                        emergingItems.get(i).gridY),
                                GameItem.LEFT));
                getItemAt(emergingItems.get(i).gridX - 1,
                        emergingItems.get(i).gridY)
                        .onLinked(emergingItems.get(i));
            } else if (canEmergeRight(i)) {
                emergingItems.get(i).connections
                        .add(new Connection(
                                getItemAt(
                                        emergingItems.get(i).gridX + 1,
                                        emergingItems.get(i).gridY),
                                GameItem.RIGHT));

                getItemAt(emergingItems.get(i).gridX + 1,
                        emergingItems.get(i).gridY).connections
                        .add(new Connection(emergingItems.get(i),
                                GameItem.LEFT));
                emergingItems.get(i).onLinked(getItemAt(emergingItems.get(i).gridX + 1, emergingItems.get(i).gridY));
            } else if (canFallDown(i)) {

                emergingItems.get(i).connections
                        .add(new Connection(
                                getItemAt(
                                        emergingItems.get(i).gridX,
                                        emergingItems.get(i).gridY + 1),
                                GameItem.DOWN));

                getItemAt(emergingItems.get(i).gridX,
                        emergingItems.get(i).gridY + 1).connections
                        .add(new Connection(emergingItems.get(i),
                                GameItem.UP));
                getItemAt(emergingItems.get(i).gridX,
                        emergingItems.get(i).gridY + 1).onUnlinked(emergingItems.get(i));
            }


        }


    }

    /**
     * Copies each home cell into the grid coordinates and clears visible on every item. Slides
     * change only home cells, so lookups during a slide still find original neighbours; the new
     * cells take effect together here.
     */
    public void commitPositions() {
        for (commitIndex = 0; commitIndex < items.size(); commitIndex++) {

            if (items.get(commitIndex).gridX != items.get(commitIndex).homeX
                    || items.get(commitIndex).gridY != items.get(commitIndex).homeY) {
                items.get(commitIndex).gridX = items.get(commitIndex).homeX;
                items.get(commitIndex).gridY = items.get(commitIndex).homeY;
            }
            items.get(commitIndex).visible = false;

        }
        for (commitIndex = 0; commitIndex < emergingItems.size(); commitIndex++) {

            if (emergingItems.get(commitIndex).gridX != emergingItems.get(commitIndex).homeX
                    || emergingItems.get(commitIndex).gridY != emergingItems.get(commitIndex).homeY) {
                emergingItems.get(commitIndex).gridX = emergingItems.get(commitIndex).homeX;
                emergingItems.get(commitIndex).gridY = emergingItems.get(commitIndex).homeY;
            }
            emergingItems.get(commitIndex).visible = false;

        }
    }

    /**
     * Drops at most one item per call: the first jelly or spring block in list order above row 7
     * with an empty placed-item cell below that can slide down. Returns true when it moved one, so
     * the caller can call again until false.
     */
    public boolean dropFloating(boolean justChecking) {
        markCurrentCell(-1, -1);
        if (justChecking)
            return false;

        for (int k = 0; k < items.size(); k++) {
            // Row 7 is the lowest row a vertical move reaches, matching isBlockedBelow.
            if (items.get(k).gridY < 7
                    && (items.get(k).type == GameItem.TYPE_JELLY || items
                    .get(k).type == GameItem.TYPE_GRAY)
                    && getItemAt(items.get(k).gridX,
                    items.get(k).gridY + 1) == null) {

                if (tryMoveDown(items.get(k))) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Recursive test of whether t and everything it would push up can move. Null and slot jellies
     * pass, blocked items fail, and an item already on the walk passes, since its own result is
     * still being computed. Otherwise the cell above and every linked item must pass: a jelly at
     * (3,2) linked to one at (4,2) fails when (4,1) holds a stuck item.
     */
    private boolean canSlideUp(GameItem t) {
        if (t == null)
            return true;

        if (t.emerging)
            return true;
        if (isBlockedAbove(t))
            return false;
        if (t.dragging)
            return true;

        // Marked before recursing, so the two-way links cannot loop forever.
        t.dragging = true;
        boolean free = ((getItemAt(t.gridX, t.gridY
                - 1)) == null || canSlideUp((getItemAt(t.gridX, t.gridY - 1))));
        if (
                free
                ) {

            for (int i = 0; i < t.connections.size(); i++) {
                if (t.connections.get(i) != null)
                    if (
                            free && canSlideUp(t.connections
                                    .get(i).item))
                        free = true;
                    else
                        free = false;
            }
        }

        return free;
    }
    /**
     * Same as canSlideUp downward, except a finished item fails, so a jelly moved by a slot join
     * is not also dropped before linkJellies clears the mark.
     */
    private boolean canSlideDown(GameItem t) {
        if (t == null)
            return true;

        if (t.emerging)
            return true;
        if (t.finished)
            return false;
        if (isBlockedBelow(t))
            return false;
        if (t.dragging)
            return true;

        t.dragging = true;
        boolean free = ((getItemAt(t.gridX, t.gridY
                + 1)) == null || canSlideDown((getItemAt(t.gridX, t.gridY + 1))));
        if (
                free
                ) {

            for (int i = 0; i < t.connections.size(); i++) {
                if (t.connections.get(i) != null)
                    if (
                            free && canSlideDown(t.connections
                                    .get(i).item))
                        free = true;
                    else
                        free = false;
            }
        }

        return free;
    }
    /**
     * Same as canSlideUp to the left, with visible as the visit mark.
     */
    private boolean canSlideLeft(GameItem t) {
        if (t == null)
            return true;

        if (t.emerging)
            return true;
        if (isBlockedLeft(t))
            return false;
        if (t.visible)
            return true;

        t.visible = true;
        boolean free = ((getItemAt(t.gridX - 1, t.gridY)) == null || canSlideLeft((getItemAt(
                t.gridX - 1, t.gridY))));
        if (
                free
                ) {

            for (int i = 0; i < t.connections.size(); i++) {
                if (t.connections.get(i) != null)
                    if (
                        free && canSlideLeft(t.connections.get(i).item))
                        free = true;
                    else
                        free = false;

            }
        }

        return free;
    }

    /**
     * Same as canSlideLeft to the right.
     */
    private boolean canSlideRight(GameItem t) {
        if (t == null)
            return true;

        if (t.emerging)
            return true;
        if (isBlockedRight(t))
            return false;
        if (t.visible)
            return true;

        t.visible = true;
        boolean free = ((getItemAt(t.gridX + 1, t.gridY)) == null || canSlideRight((getItemAt(
                t.gridX + 1, t.gridY))));
        if (
                free
                ) {

            for (int i = 0; i < t.connections.size(); i++) {
                if (t.connections.get(i) != null)
                    if (
                            free && canSlideRight(t.connections.get(i).item))
                        free = true;
                    else
                        free = false;

            }
        }

        return free;
    }
    /**
     * Row 0 blocks; otherwise only an unstuck jelly or spring block can move, and every other type
     * blocks.
     */
    private boolean isBlockedAbove(GameItem t) {
        if (t == null)
            return false;
        if (t.gridY <= 0)

            return true;

        if ((t.type == GameItem.TYPE_JELLY || t.type == GameItem.TYPE_GRAY) && !t.stuck)
            return false;

        return true;

    }

    /**
     * Items on row 7 or below cannot move down, though the grid has rows 0 to 8.
     */
    private boolean isBlockedBelow(GameItem t) {
        if (t == null)
            return false;
        if (t.gridY >= 7) {
            return true;
        }

        if ((t.type == GameItem.TYPE_JELLY || t.type == GameItem.TYPE_GRAY)
                && !t.stuck)
            return false;

        return true;

    }

    private boolean isBlockedLeft(GameItem t) {

        if (t == null)
            return false;
        if (t.gridX == 0)
            return true;
        // An item still in a slide or fall state (spriteIndex not -1) blocks sideways pushes until
        // stepAnimations has finished it.
        if (t.spriteIndex != -1) {
            return true;
        }

        if ((t.type == GameItem.TYPE_JELLY || t.type == GameItem.TYPE_GRAY) && !t.stuck)
            return false;
        return true;

    }

    /**
     * Column 11, the last column, blocks; the other tests match isBlockedLeft.
     */
    private boolean isBlockedRight(GameItem t) {

        if (t == null)
            return false;
        if (t.gridX == 11)
            return true;
        if (t.spriteIndex != -1) {
            return true;
        }

        if ((t.type == GameItem.TYPE_JELLY || t.type == GameItem.TYPE_GRAY) && !t.stuck)
            return false;
        return true;

    }

    /**
     * A group 3 slot with a spring block directly to its left.
     */
    private boolean canEmergeLeft(int emergingNumber) {

        if (emergingItems.get(emergingNumber) != null
                && emergingItems.get(emergingNumber).group == 3)
            if (getItemAt(emergingItems.get(emergingNumber).gridX - 1,
                    emergingItems.get(emergingNumber).gridY) != null
                    && getItemAt(emergingItems.get(emergingNumber).gridX - 1,
                    emergingItems.get(emergingNumber).gridY).type == GameItem.TYPE_GRAY) {

                return true;
            }
        return false;
    }

    /**
     * A group 2 slot with a spring block directly to its right.
     */
    private boolean canEmergeRight(int emergingNumber) {

        if (emergingItems.get(emergingNumber) != null
                && emergingItems.get(emergingNumber).group == 2)
            if (getItemAt(emergingItems.get(emergingNumber).gridX + 1,
                    emergingItems.get(emergingNumber).gridY) != null
                    && getItemAt(emergingItems.get(emergingNumber).gridX + 1,
                    emergingItems.get(emergingNumber).gridY).type == GameItem.TYPE_GRAY) {

                return true;
            }
        return false;
    }

    /**
     * A group 0 slot with a spring block directly below.
     */
    private boolean canFallDown(int emergingNumber) {

        if (emergingItems.get(emergingNumber) != null
                && emergingItems.get(emergingNumber).group == 0)
            if (getItemAt(emergingItems.get(emergingNumber).gridX,
                    emergingItems.get(emergingNumber).gridY + 1) != null
                    && getItemAt(emergingItems.get(emergingNumber).gridX,
                    emergingItems.get(emergingNumber).gridY + 1).type == GameItem.TYPE_GRAY) {

                return true;
            }
        return false;
    }

    /**
     * Recursive push: marks t, pushes the placed item to its right (a slot jelly does not push),
     * then every linked item, then records the move. Undo entries are pushed deepest first, so
     * undo pops them in reverse. gridX is left alone until commitPositions.
     */
    private void slideRight(GameItem t) {

        if (t == null)
            return;
        if (t.visible)
            return;
        t.visible = true;
        if (!t.emerging && getItemAt(t.gridX + 1, t.gridY) != null)
            slideRight((getItemAt(t.gridX + 1, t.gridY)));
        for (int i = 0; i < t.connections.size(); i++) {
            if (t.connections.get(i) != null)
                slideRight(t.connections.get(i).item);
        }

        // A slot jelly's move is recorded as EMERGINGJELLYMOVE instead of MOVE; undo restores both
        // the same way.
        if (!t.emerging)
            undoStack.push(new UndoAction(t.gridX, t.gridY, t.gridX + 1,
                    t.gridY, moveCounter, UndoAction.MOVE, t.index));
        else
            undoStack.push(new UndoAction(t.gridX, t.gridY, t.gridX + 1,
                    t.gridY, moveCounter, UndoAction.EMERGINGJELLYMOVE, t.index));

        t.homeX = t.gridX + 1;
        t.spriteIndex = 3;

        // The offset is relative, so an item at rest gets -1 and is drawn one cell to the left of
        // its new home until stepAnimations brings it back to 0.
        t.offsetX = t.offsetX - 1;
    }

    /**
     * Same recursive push upward, with dragging as the visit mark.
     */
    private void slideUp(GameItem t) {

        if (t == null)
            return;

        if (t.dragging)
            return;
        t.dragging = true;
        if (!t.emerging && getItemAt(t.gridX, t.gridY - 1) != null)
            slideUp((getItemAt(t.gridX, t.gridY - 1)));
        for (int i = 0; i < t.connections.size(); i++) {
            if (t.connections.get(i) != null)
                slideUp(t.connections.get(i).item);
        }

        if (!t.emerging)
            undoStack.push(new UndoAction(t.gridX, t.gridY, t.gridX,
                    t.gridY - 1, moveCounter, UndoAction.UP, t.index));
        else
            undoStack.push(new UndoAction(t.gridX, t.gridY, t.gridX,
                    t.gridY - 1, moveCounter, UndoAction.EMERGINGJELLYMOVE, t.index));

        t.homeY = t.gridY - 1;
        // An item already sliding sideways keeps that state, and the rise is queued in animState
        // for stepAnimations to start when the slide ends.
        if (t.spriteIndex != 3)
            t.spriteIndex = 1;
        else
            t.animState = GameItem.ANIMATE_UP;

        t.offsetY = t.offsetY + 1;
    }
    /**
     * Same as slideUp downward; a queued fall is recorded as ANIMATE_DOWN.
     */
    private void slideDown(GameItem t) {

        if (t == null)
            return;

        if (t.dragging)
            return;
        t.dragging = true;
        if (!t.emerging && getItemAt(t.gridX, t.gridY + 1) != null)
            slideDown((getItemAt(t.gridX, t.gridY + 1)));
        for (int i = 0; i < t.connections.size(); i++) {
            if (t.connections.get(i) != null)
                slideDown(t.connections.get(i).item);
        }

        if (!t.emerging)
            undoStack.push(new UndoAction(t.gridX, t.gridY, t.gridX,
                    t.gridY + 1, moveCounter, UndoAction.DOWN, t.index));
        else
            undoStack.push(new UndoAction(t.gridX, t.gridY, t.gridX,
                    t.gridY + 1, moveCounter, UndoAction.EMERGINGJELLYMOVE, t.index));

        t.homeY = t.gridY + 1;
        if (t.spriteIndex != 3)
            t.spriteIndex = 0;
        else
            t.animState = GameItem.ANIMATE_DOWN;

        t.offsetY = t.offsetY - 1;
    }
    /**
     * Mirror of slideRight: the offset becomes +1 and the home cell moves one column left.
     */
    private void slideLeft(GameItem t) {

        if (t == null)
            return;
        if (t.visible)
            return;
        t.visible = true;
        if (!t.emerging && getItemAt(t.gridX - 1, t.gridY) != null)
            slideLeft((getItemAt(t.gridX - 1, t.gridY)));
        for (int i = 0; i < t.connections.size(); i++) {
            if (t.connections.get(i) != null)
                slideLeft(t.connections.get(i).item);
        }
        if (!t.emerging)
            undoStack.push(new UndoAction(t.gridX, t.gridY, t.gridX - 1,
                    t.gridY, moveCounter, UndoAction.MOVE, t.index));
        else
            undoStack.push(new UndoAction(t.gridX, t.gridY, t.gridX - 1,
                    t.gridY, moveCounter, UndoAction.EMERGINGJELLYMOVE, t.index));

        t.homeX = t.gridX - 1;
        t.spriteIndex = 3;

        t.offsetX = t.offsetX + 1;
    }

    /**
     * Deforms a jelly and its linked jellies by -15 after a failed right push, with visible as the
     * visit mark. Links are re-resolved by grid cell through getItemAt, so a linked slot jelly is
     * skipped.
     */
    private void shrinkJelly(GameItem t) {
        if (t != null && !t.visible && t.type == GameItem.TYPE_JELLY) {
            t.visible = true;
            for (int i = 0; i < t.connections.size(); i++) {
                if (t.connections.get(i) != null)
                    shrinkJelly(getItemAt(t.connections.get(i).item.gridX,
                            t.connections.get(i).item.gridY));
            }
            ((JellyMesh) t).shiftNodes(-15f);
        }

    }

    /**
     * Same as shrinkJelly with +15, after a failed left push.
     */
    private void growJelly(GameItem t) {
        if (t != null && !t.visible && t.type == GameItem.TYPE_JELLY) {
            t.visible = true;
            for (int i = 0; i < t.connections.size(); i++) {
                if (t.connections.get(i) != null)
                    growJelly(getItemAt(t.connections.get(i).item.gridX,
                            t.connections.get(i).item.gridY));
            }
            ((JellyMesh) t).shiftNodes(15f);
        }

    }


    /**
     * Puts the home cell back to the move's origin; a vertical move also sets the grid cell here,
     * and for a sideways move the commitPositions call in undoMove does it.
     */
    private void applyMove(GameItem item, UndoAction action) {
        if (item == null)
            return;
        item.homeX = action.fromX;
        item.homeY = action.fromY;
        if(action.type==UndoAction.DOWN || action.type==UndoAction.UP)
        {
            item.gridX =action.fromX;
            item.gridY =action.fromY;
        }
    }

    /**
     * Undoes every action recorded under the latest move number, popping until the next entry has
     * a different number or the stack empties. Jelly links are cleared first and rebuilt
     * afterwards from positions and spring block lists, so any links added by joins in that move
     * are undone as well.
     */
    public void undoMove() {

        JellyMesh.isReversing = true;
        if (undoStack.empty())
            return;

        prepareItems();
        clearJellyLinks();

        // lastAction starts with moveNumber 0; it is replaced by a peek only while entries remain.
        UndoAction poppedAction = new UndoAction();
        UndoAction lastAction = new UndoAction();

        do {

            poppedAction = (UndoAction) undoStack.pop();
            GameItem item = findItemById(poppedAction.itemId);

            if (item != null) {

                if (item.type == GameItem.TYPE_JELLY)
                    ((JellyMesh) item).reset();


                // Move records restore positions; slot and link records are handled by the
                // branches below.
                if (poppedAction.moveNumber >= 0
                        && (poppedAction.type == UndoAction.MOVE || poppedAction.type == UndoAction.UP
                        || poppedAction.type == UndoAction.DOWN || poppedAction.type == UndoAction.EMERGINGJELLYMOVE))
                    applyMove(item, poppedAction);

                // undo emerging jelly
                else if (poppedAction.type == UndoAction.EMERGE && item.type == GameItem.TYPE_JELLY) {

                    // The jelly goes back to the slot list and is flagged emerging again.
                    emergingItems.add(item);
                    items.remove(item);
                    item.emerging = true;

                } else if (poppedAction.type == UndoAction.DISCONNECT) {
                    // itemId of a DISCONNECT record is the neighbour, so the saved link is
                    // re-added to that neighbour.
                    item.connections.add(poppedAction.connection);
                } else if (poppedAction.type == UndoAction.UNSTUCK) {
                    item.stuck = true;
                }

            }
            if (!undoStack.empty())
                lastAction = (UndoAction) undoStack.peek();
            commitPositions();
        } while (lastAction.moveNumber == poppedAction.moveNumber
                && !undoStack.empty());

        // Relinking can set solved again, since justchecking is false.
        linkJellies(false);
        linkBlobs();
        settleJellies();

    }

    /**
     * Advances bubble animators by the average of the last three frame ticks: ticks 16, 17 and 18
     * give 17. Layer 0 animators wrap their progress to 0 past 1; when distressed only pinned ones
     * wrap, and an unpinned one that passes 1 on both axes is marked finished. Returns true while
     * any animator is still active.
     */
    public boolean tickAnimators(int tick, boolean distressed) {

        animating = false;
        // Slots shift down one place so 2 to 4 always hold the three newest ticks.
        frameTimes[2] = frameTimes[3];
        frameTimes[3] = frameTimes[4];
        frameTimes[4] = tick;
        smoothedSpeed = (frameTimes[2] + frameTimes[3] + frameTimes[4]) / 3f;

        for (animatorIndex = 0; animatorIndex < animators.size(); animatorIndex++) {

            if (!animators.get(animatorIndex).finished) {
                if (animators.get(animatorIndex).layer == 0) {
                    animators.get(animatorIndex).progressX = animators
                            .get(animatorIndex).progressX
                            + smoothedSpeed
                            * animators.get(animatorIndex).speed;
                    if (animators.get(animatorIndex).progressX > 1)
                        if (!distressed
                                || animators.get(animatorIndex).pinned) {
                            animators.get(animatorIndex).progressX = 0;
                        }
                    animators.get(animatorIndex).progressY = animators
                            .get(animatorIndex).progressY
                            + smoothedSpeed
                            * animators.get(animatorIndex).speed;
                    if (animators.get(animatorIndex).progressY > 1)
                        if (!distressed
                                || animators.get(animatorIndex).pinned) {
                            animators.get(animatorIndex).progressY = 0;
                        }
                    if (animators.get(animatorIndex).progressX > 1
                            && animators.get(animatorIndex).progressY > 1
                            && distressed)
                        animators.get(animatorIndex).finished = true;
                    if (!distressed
                            || !animators.get(animatorIndex).pinned)
                        animating = true;


                }

                if (animators.get(animatorIndex).rotating) {
                    animators.get(animatorIndex).angle = animators
                            .get(animatorIndex).angle
                            + smoothedSpeed
                            * animators.get(animatorIndex).speed
                            * 2000;
                    // The angle resets to 0 past 360 instead of wrapping by 360, so the excess is
                    // dropped.
                    if (animators.get(animatorIndex).angle > 360) {
                        animators.get(animatorIndex).angle = 0;
                    }
                    // When distressed, pinned animators no longer count as animating.
                    if (!distressed
                            || !animators.get(animatorIndex).pinned)
                        animating = true;


                }


            }
        }

        return animating;
    }

    /**
     * Looks in placed items by index, then in slot jellies.
     */
    public GameItem findItemById(int idOfItem) {

        for (searchIndex = 0; searchIndex < items.size(); searchIndex++)
            try {
                if (idOfItem == items.get(searchIndex).index) {
                    return items.get(searchIndex);
                }

            } catch (IndexOutOfBoundsException e) {

            }
        return findEmergingItemById(idOfItem);
    }

    /**
     * Flags the found slot jelly as emerging.
     */
    public GameItem findEmergingItemById(int idOfItem) {

        for (searchIndex = 0; searchIndex < emergingItems.size(); searchIndex++)
            try {
                if (idOfItem == emergingItems.get(searchIndex).index) {
                    emergingItems.get(searchIndex).emerging = true;
                    return emergingItems.get(searchIndex);
                }

            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        return null;
    }


    /**
     * Same as findEmergingItemById but by cell.
     */
    public GameItem findEmergingItemAt(int emergingx, int emergingy) {

        for (searchIndex = 0; searchIndex < emergingItems.size(); searchIndex++) {
            try {
                if (emergingx == emergingItems.get(searchIndex).gridX
                        && emergingy == emergingItems
                        .get(searchIndex).gridY) {
                    emergingItems.get(searchIndex).emerging = true;
                    return emergingItems.get(searchIndex);
                }

            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }


        return null;
    }

    /**
     * Only placed items: returns the first in list order on the cell, or null.
     */
    public GameItem getItemAt(int gridX, int gridY) {

        for (searchIndex = 0; searchIndex < items.size(); searchIndex++) {
            try {
                if (gridX == items.get(searchIndex).gridX
                        && gridY == items.get(searchIndex).gridY) {

                    return items.get(searchIndex);

                }
            } catch (IndexOutOfBoundsException e) {
                return null;

            } catch (StackOverflowError e) {
                Log.e("GetItem", "Stack overflow when getting item");
                return null;
            }
        }


        return null;
    }

    /**
     * An inner class, so the three-argument constructor can call findItemById on the session.
     */
    public class UndoAction {
        public static final int MOVE = 0;

        public static final int DOWN = 1;

        public static final int UP = 2;

        public static final int EMERGE = 3;

        public static final int EMERGINGJELLYMOVE = 4;

        public static final int DISCONNECT = 5;

        public static final int UNSTUCK = 6;

        public static final String TYPE = "type";

        public static final String XFROM = "Xfrom";

        public static final String YFROM = "Yfrom";

        public static final String XTO = "xto";

        public static final String YTO = "yto";

        public static final String MOVENUMBER = "movenumber2";

        public static final String CONNECTIONITEM = "connectionitem";

        public static final String ITEMNUMBER = "itemnumber";

        /**
         * The move counter value at the time of recording; undoMove groups by it.
         */
        public int moveNumber;

        public int type;

        /**
         * The index of the affected item, or of the neighbour for DISCONNECT.
         */
        public int itemId;

        public int fromX;

        public int fromY;

        public int toX;

        public int toY;

        /**
         * Set only for DISCONNECT records.
         */
        public Connection connection = null;

        public GameItem item = null;

        public UndoAction() {
        }

        /**
         * Builds a DISCONNECT record holding the removed link.
         */
        public UndoAction(Connection connection, int moveNumber,
                          int type, int itemId) {
            this.connection = connection;
            this.type = type;
            this.moveNumber = moveNumber;
            this.itemId = itemId;
        }

        /**
         * The item must be in items or emergingItems, or item is null and reading gridX throws
         * NullPointerException; its current cell is stored as toX and toY, and fromX and fromY
         * stay 0.
         */
        public UndoAction(int moveNumber, int type, int itemId) {

            item = findItemById(itemId);
            this.type = type;
            toX = item.gridX;
            toY = item.gridY;
            this.moveNumber = moveNumber;
            this.itemId = itemId;
        }

        /**
         * Builds a move record: applyMove restores fromX and fromY, and toX and toY are kept as
         * recorded.
         */
        public UndoAction(int fromX, int fromY, int toX, int toY,
                          int moveNumber, int type, int itemId) {
            this.toX = toX;
            this.toY = toY;
            this.fromX = fromX;
            this.fromY = fromY;
            this.moveNumber = moveNumber;
            this.type = type;
            this.itemId = itemId;
        }
    }

}
