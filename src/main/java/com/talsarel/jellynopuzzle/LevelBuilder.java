/*
 * Turns level descriptions written as JSON arrays into lists of board pieces, and writes five
 * built-in level descriptions into a LevelStore. parseLevel walks the array in order. It maps each
 * entry's named type, parameter, behavior and direction to int values read reflectively from
 * GameItem. Each entry then becomes a JellyMesh, SpringBlock or plain GameItem, a jelly queued on
 * the GameSession's emergingItems list, or a link between two pieces already built. A connection
 * entry finds only pieces that appear earlier in the same array, so it must follow both of its
 * ends.
 */
package com.talsarel.jellynopuzzle;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the piece list that parseLevel fills and the reflective lookup state for the entry being
 * read; each instance is tied to one Context and one GameSession.
 */
public class LevelBuilder
{
    /**
     * Built from GameView's name rather than this class's, so most log lines here appear under
     * that tag; the join error below uses its own literal tag instead.
     */
    private static final String tag = GameView.class.getSimpleName();

    /**
     * Kept across parseLevel calls and never reset in this class, so each call appends to what
     * earlier calls left and returns the same list object.
     */
    private ArrayList pieces = new ArrayList();
    private JSONArray levelArray = null;
    private JSONObject levelObject = null;
    private Context context;
    private GameSession board;
    /**
     * Passed as the object argument of every reflective getInt call; it is a GameItem made with
     * the no-argument constructor.
     */
    private GameItem probe = new GameItem();
    /**
     * Reused for each entry, so they only ever hold the fields named by the entry currently being
     * read.
     */
    private Field parameterField, typeField, behaviorField, directionField;

    private String json;
    /**
     * Endpoints and coordinates of the connection entry being read, held in fields so the catch
     * block can log them.
     */
    private GameItem from, to;
    private int fromX, fromY, toX, toY;
    /**
     * Created in the constructor from the same Context; loadLevels writes every built-in level
     * into it.
     */
    protected LevelStore store;

    public LevelBuilder(Context context, GameSession board)
    {
        this.context = context;
        this.board = board;
        this.store = new LevelStore(context);
    }

    /**
     * Maps a direction word to the index stored in a Connection: UP 0, DOWN 1, LEFT 2, RIGHT 3,
     * and -1 for anything else. matches tests the whole string as a regex, and these words contain
     * no regex symbols, so this acts as an exact, case-sensitive comparison; "left" gives -1. A
     * null argument throws NullPointerException.
     */
    private int directionToIndex(String dir)
    {
        if (dir.matches("LEFT"))
            return 2;
        else if (dir.matches("RIGHT"))
            return 3;
        else if (dir.matches("UP"))
            return 0;
        else if (dir.matches("DOWN"))
            return  1;
        else
            return -1;
    }

    /**
     * Linear search returning the first piece whose gridX and gridY equal x and y, or null when
     * none does. When two pieces share a cell, the one added earlier is returned. Only the list
     * passed in is searched, so items queued on board.emergingItems are never found.
     */
    private GameItem findPiece(ArrayList pieces, int x, int y)
    {
        GameItem current;
        for (int i = 0; i < pieces.size(); i++)
        {
            current = (GameItem)pieces.get(i);
            if (current.gridX == x && current.gridY == y)
                return current;
        }

        return null;
    }

    /**
     * Adds one piece per array entry, in array order, to the shared pieces list, then returns that
     * list. Any JSONException, IllegalArgumentException, NoSuchFieldException or
     * IllegalAccessException stops the loop at the failing entry. Pieces built before it stay in
     * the list and are returned, so a bad entry yields a partial level rather than an empty one.
     */
    public ArrayList parseLevel(String jsonString)
    {
        try
        {
            // Text that is not a JSON array throws JSONException here, before any piece is added.
            levelArray = new JSONArray(jsonString);
            for (int i = 0; i < levelArray.length(); i++) {
                // The keys "type", "parameter", "behavior" and "direction" are fetched for every
                // entry; "behavior" and "direction" may be left out and then read as NONE. A
                // missing "type" or "parameter" throws JSONException, and one unknown name throws
                // NoSuchFieldException, either of which ends parsing.
                levelObject = levelArray.getJSONObject(i);
                // The JSON values name static fields of GameItem, read reflectively for their int values
                typeField = GameItem.class.getDeclaredField(levelObject.getString("type"));
                parameterField = GameItem.class.getDeclaredField(levelObject.getString("parameter"));
                behaviorField = GameItem.class.getDeclaredField(levelObject.optString("behavior", "NONE"));
                directionField = GameItem.class.getDeclaredField(levelObject.optString("direction", "NONE"));

                // Branches on the int value of the type field. The values 11, 16, 12 and 13 get
                // special handling, and every other value becomes a plain GameItem. For example, a
                // TYPE_WALL entry lands in the final else unless that field holds one of those
                // four values.
                if (typeField.getInt(probe) == 11)
                {
                    // x and y are required here; a missing one throws JSONException and ends
                    // parsing.
                    pieces.add(new JellyMesh(levelObject.getInt("x"), levelObject.getInt("y"),
                            11, parameterField.getInt(probe), directionField.getInt(probe)));

                    // A behavior value of 0 marks the jelly just added as stuck. The last index is
                    // used because add appends to the end, so this check must run right after the
                    // add.
                    if (behaviorField.getInt(probe) == 0)
                        ((GameItem)pieces.get(pieces.size() - 1)).stuck = true;
                }
                else if (typeField.getInt(probe) == 16)
                {
                    // Queued on the board rather than placed directly
                    board.emergingItems.add(new JellyMesh(levelObject.getInt("x"), levelObject.getInt("y"),
                            11, parameterField.getInt(probe), directionField.getInt(probe)));

                    // The queued mesh is built with type 11, the same as a placed jelly, so the
                    // item itself does not record the 16. A behavior value of 0 marks it stuck, as
                    // above.
                    if (behaviorField.getInt(probe) == 0)
                        ((GameItem)board.emergingItems.get(board.emergingItems.size() - 1)).stuck = true;
                }
                else if (typeField.getInt(probe) == 12)
                {
                    // SpringBlock takes no direction; the direction named in the entry is still
                    // looked up but not passed on.
                    pieces.add(new SpringBlock(levelObject.getInt("x"), levelObject.getInt("y"),
                            12, parameterField.getInt(probe)));
                }
                else if (typeField.getInt(probe) == 13)
                {
                    // A connection entry adds no piece of its own; it needs all four coordinates,
                    // its own cell plus the cell given by con_x and con_y.
                    fromX = levelObject.getInt("x");
                    fromY = levelObject.getInt("y");
                    toX = levelObject.getInt("con_x");
                    toY = levelObject.getInt("con_y");
                    // Both ends are looked up only among pieces built so far, so this entry must
                    // come after the entries that create them.
                    from = findPiece(pieces, fromX, fromY);
                    to = findPiece(pieces, toX, toY);

                    try {
                        // The index comes from directionToIndex, so a direction word outside the
                        // four known ones is stored as -1. A missing piece at either end skips
                        // the whole entry.
                        from.connections.add(new Connection(Objects.requireNonNull(to), directionToIndex(levelObject.getString("direction"))));

                        // The callback depends on the direction word: RIGHT calls
                        // from.onLinked(to), LEFT swaps roles and calls to.onLinked(from), UP
                        // calls from.onUnlinked(to), and DOWN calls to.onUnlinked(from). Any other
                        // word adds the Connection with no callback.
                        if (levelObject.getString("direction").matches("RIGHT"))
                            from.onLinked(to);
                        else if (levelObject.getString("direction").matches("LEFT"))
                            to.onLinked(from);
                        else if (levelObject.getString("direction").matches("UP"))
                            from.onUnlinked(to);
                        else if (levelObject.getString("direction").matches("DOWN"))
                            to.onUnlinked(from);
                    } catch (NullPointerException npe) {
                        // Only this join is skipped; unlike the outer catches, the loop goes on
                        // with the next entry.
                        Log.e("LevelBuilder", "Error joining:" + fromX + ":" + fromY + "->" + toX + ":" + toY);
                    }
                }
                else
                    pieces.add(new GameItem(levelObject.getInt("x"), levelObject.getInt("y"),
                                            typeField.getInt(probe), parameterField.getInt(probe)));
            }
        }
        catch (JSONException e)
        {
            // Raised by malformed text, a non-object entry, or a missing type, parameter, x or y
            // key, as well as a missing con_x, con_y or direction key on a connection entry.
            e.printStackTrace();
            Log.e(tag, "Could not parse json");
        }
        catch (IllegalArgumentException iae)
        {
            // Field.getInt throws this when the named field's type cannot be widened to int, for
            // instance a String field.
            iae.printStackTrace();
        }
        catch (NoSuchFieldException nsf)
        {
            nsf.printStackTrace();
            // A name in the entry is not declared directly on GameItem; getDeclaredField does not
            // find inherited fields.
            Log.e(tag, "Field not found");
        }
        catch (IllegalAccessException iae)
        {
            // Thrown when the named field cannot be read from here, for example a private field,
            // since setAccessible is never called.
            iae.printStackTrace();
        }

        // Returns the list held in the field, not a copy, so a caller that changes it also changes
        // the builder's list.
        return pieces;
    }

    /**
     * Writes five fixed level descriptions into the store under level numbers 1 to 5, reusing the
     * json field for each. Each entry is a TYPE_JELLY or TYPE_WALL with a color or wall parameter
     * and no behavior or direction key, so parseLevel reads those two as NONE and never takes the
     * connection branch. Coordinates run from 0 to 11 on x and from 1 to 7 on y, with walls mostly
     * along y 7.
     */
    public void loadLevels()
    {
        // Built-in levels, stored by level number
        json = "[{'x':7,'y':4,'type':'TYPE_JELLY','parameter':'COLOR_RED'}," +
                "{'x':8,'y':6,'type':'TYPE_JELLY','parameter':'COLOR_RED'}," +

                "{'x':1,'y':7,'type':'TYPE_JELLY','parameter':'COLOR_BLUE'}," +
                "{'x':10,'y':6,'type':'TYPE_JELLY','parameter':'COLOR_BLUE'}," +

                "{'x':2,'y':6,'type':'TYPE_JELLY','parameter':'COLOR_GREEN'}," +
                "{'x':5,'y':7,'type':'TYPE_JELLY','parameter':'COLOR_GREEN'}," +

                "{'x':6,'y':5,'type':'TYPE_WALL','parameter':'WALL_1'}," +
                "{'x':7,'y':5,'type':'TYPE_WALL','parameter':'WALL_1'}," +

                "{'x':0,'y':7,'type':'TYPE_WALL','parameter':'WALL_1'}," +
                "{'x':2,'y':7,'type':'TYPE_WALL','parameter':'WALL_1'}," +
                "{'x':3,'y':7,'type':'TYPE_WALL','parameter':'WALL_1'}," +
                "{'x':4,'y':7,'type':'TYPE_WALL','parameter':'WALL_1'}," +
                "{'x':7,'y':7,'type':'TYPE_WALL','parameter':'WALL_1'}," +
                "{'x':8,'y':7,'type':'TYPE_WALL','parameter':'WALL_1'}," +
                "{'x':9,'y':7,'type':'TYPE_WALL','parameter':'WALL_1'}," +
                "{'x':10,'y':7,'type':'TYPE_WALL','parameter':'WALL_1'}," +
                "{'x':11,'y':7,'type':'TYPE_WALL','parameter':'WALL_1'}]";

        // Level 1: two jellies each of red, blue and green, a WALL_1 row at y 7 with no walls at x
        // 1, 5 and 6, and two walls at (6,5) and (7,5). Each setLevelData call must come before
        // json is assigned again.
        store.setLevelData(1, json);

        json = "[{'x':3,'y':6,'type':'TYPE_JELLY','parameter':'COLOR_RED'}," +
                "{'x':5,'y':6,'type':'TYPE_JELLY','parameter':'COLOR_RED'}," +
                "{'x':9,'y':6,'type':'TYPE_JELLY','parameter':'COLOR_RED'}," +


                "{'x':5,'y':5,'type':'TYPE_JELLY','parameter':'COLOR_YELLOW'}," +
                "{'x':9,'y':5,'type':'TYPE_JELLY','parameter':'COLOR_YELLOW'}," +
                "{'x':0,'y':7,'type':'TYPE_WALL','parameter':'WALL_2'}," +
                "{'x':1,'y':7,'type':'TYPE_WALL','parameter':'WALL_2'}," +
                "{'x':2,'y':7,'type':'TYPE_WALL','parameter':'WALL_2'}," +

                "{'x':10,'y':7,'type':'TYPE_WALL','parameter':'WALL_2'}," +
                "{'x':11,'y':7,'type':'TYPE_WALL','parameter':'WALL_2'}," +
                "{'x':3,'y':7,'type':'TYPE_WALL','parameter':'WALL_2'}," +

                "{'x':5,'y':7,'type':'TYPE_WALL','parameter':'WALL_2'}," +
                "{'x':7,'y':7,'type':'TYPE_WALL','parameter':'WALL_2'}," +
                "{'x':9,'y':7,'type':'TYPE_WALL','parameter':'WALL_2'}]";

        // Level 2: three red and two yellow jellies over a WALL_2 row at y 7 with no walls at x 4,
        // 6 and 8.
        store.setLevelData(2, json);

        json = "[{'x':3,'y':4,'type':'TYPE_JELLY','parameter':'COLOR_BLUE'}," +
                "{'x':4,'y':4,'type':'TYPE_JELLY','parameter':'COLOR_GREEN'}," +
                "{'x':6,'y':7,'type':'TYPE_JELLY','parameter':'COLOR_RED'}," +
                "{'x':6,'y':6,'type':'TYPE_JELLY','parameter':'COLOR_BLUE'}," +
                "{'x':6,'y':5,'type':'TYPE_JELLY','parameter':'COLOR_RED'}," +
                "{'x':9,'y':4,'type':'TYPE_JELLY','parameter':'COLOR_GREEN'}," +

                "{'x':0,'y':7,'type':'TYPE_WALL','parameter':'WALL_3'}," +
                "{'x':1,'y':7,'type':'TYPE_WALL','parameter':'WALL_3'}," +
                "{'x':3,'y':7,'type':'TYPE_WALL','parameter':'WALL_3'}," +
                "{'x':4,'y':7,'type':'TYPE_WALL','parameter':'WALL_3'}," +
                "{'x':5,'y':7,'type':'TYPE_WALL','parameter':'WALL_3'}," +

                "{'x':7,'y':7,'type':'TYPE_WALL','parameter':'WALL_3'}," +
                "{'x':8,'y':7,'type':'TYPE_WALL','parameter':'WALL_3'}," +
                "{'x':9,'y':7,'type':'TYPE_WALL','parameter':'WALL_3'}," +
                "{'x':10,'y':7,'type':'TYPE_WALL','parameter':'WALL_3'}," +
                "{'x':11,'y':7,'type':'TYPE_WALL','parameter':'WALL_3'}," +

                "{'x':0,'y':5,'type':'TYPE_WALL','parameter':'WALL_3'}," +
                "{'x':1,'y':5,'type':'TYPE_WALL','parameter':'WALL_3'}," +
                "{'x':3,'y':5,'type':'TYPE_WALL','parameter':'WALL_3'}," +
                "{'x':4,'y':5,'type':'TYPE_WALL','parameter':'WALL_3'}," +
                "{'x':5,'y':5,'type':'TYPE_WALL','parameter':'WALL_3'}," +

                "{'x':7,'y':4,'type':'TYPE_WALL','parameter':'WALL_3'}," +
                "{'x':7,'y':5,'type':'TYPE_WALL','parameter':'WALL_3'}," +

                "{'x':7,'y':5,'type':'TYPE_WALL','parameter':'WALL_3'}," +

                "{'x':8,'y':5,'type':'TYPE_WALL','parameter':'WALL_3'}," +
                "{'x':9,'y':5,'type':'TYPE_WALL','parameter':'WALL_3'}]";

        // Level 3: six jellies, including a red, blue, red column at x 6, with WALL_3 walls mostly
        // along rows y 5 and y 7.
        store.setLevelData(3, json);

        json = "[{'x':1,'y':5,'type':'TYPE_JELLY','parameter':'COLOR_BLUE'}," +
                "{'x':1,'y':4,'type':'TYPE_JELLY','parameter':'COLOR_BLUE'}," +

                "{'x':3,'y':5,'type':'TYPE_JELLY','parameter':'COLOR_RED'}," +
                "{'x':3,'y':4,'type':'TYPE_JELLY','parameter':'COLOR_RED'}," +

                "{'x':7,'y':1,'type':'TYPE_JELLY','parameter':'COLOR_RED'}," +
                "{'x':7,'y':2,'type':'TYPE_JELLY','parameter':'COLOR_BLUE'}," +
                "{'x':10,'y':5,'type':'TYPE_JELLY','parameter':'COLOR_BLUE'}," +

                "{'x':0,'y':7,'type':'TYPE_WALL','parameter':'WALL_4'}," +
                "{'x':0,'y':6,'type':'TYPE_WALL','parameter':'WALL_4'}," +
                "{'x':1,'y':7,'type':'TYPE_WALL','parameter':'WALL_4'}," +
                "{'x':1,'y':7,'type':'TYPE_WALL','parameter':'WALL_4'}," +

                "{'x':1,'y':6,'type':'TYPE_WALL','parameter':'WALL_4'}," +
                "{'x':2,'y':7,'type':'TYPE_WALL','parameter':'WALL_4'}," +
                "{'x':3,'y':7,'type':'TYPE_WALL','parameter':'WALL_4'}," +
                "{'x':3,'y':7,'type':'TYPE_WALL','parameter':'WALL_4'}," +

                "{'x':3,'y':6,'type':'TYPE_WALL','parameter':'WALL_4'}," +
                "{'x':5,'y':7,'type':'TYPE_WALL','parameter':'WALL_4'}," +
                "{'x':6,'y':7,'type':'TYPE_WALL','parameter':'WALL_4'}," +
                "{'x':7,'y':7,'type':'TYPE_WALL','parameter':'WALL_4'}," +
                "{'x':7,'y':3,'type':'TYPE_WALL','parameter':'WALL_4'}," +

                "{'x':8,'y':7,'type':'TYPE_WALL','parameter':'WALL_4'}," +
                "{'x':9,'y':7,'type':'TYPE_WALL','parameter':'WALL_4'}," +
                "{'x':10,'y':7,'type':'TYPE_WALL','parameter':'WALL_4'}," +
                "{'x':10,'y':7,'type':'TYPE_WALL','parameter':'WALL_4'}," +

                "{'x':10,'y':6,'type':'TYPE_WALL','parameter':'WALL_4'}," +
                "{'x':11,'y':7,'type':'TYPE_WALL','parameter':'WALL_4'}," +
                "{'x':11,'y':6,'type':'TYPE_WALL','parameter':'WALL_4'}]";

        // Level 4: four blue and three red jellies; the pair at x 7, y 1 and 2 shares its column
        // with the single WALL_4 block at (7,3).
        store.setLevelData(4, json);

        json = "[{'x':0,'y':5,'type':'TYPE_JELLY','parameter':'COLOR_RED'}," +
                "{'x':0,'y':3,'type':'TYPE_JELLY','parameter':'COLOR_RED'}," +

                "{'x':1,'y':5,'type':'TYPE_JELLY','parameter':'COLOR_GREEN'}," +
                "{'x':1,'y':3,'type':'TYPE_JELLY','parameter':'COLOR_GREEN'}," +

                "{'x':4,'y':3,'type':'TYPE_JELLY','parameter':'COLOR_GREEN'}," +
                "{'x':5,'y':3,'type':'TYPE_JELLY','parameter':'COLOR_GREEN'}," +

                "{'x':0,'y':7,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':1,'y':7,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':2,'y':7,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':3,'y':7,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':4,'y':7,'type':'TYPE_WALL','parameter':'WALL_5'}," +

                "{'x':6,'y':7,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':7,'y':7,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':10,'y':7,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':11,'y':7,'type':'TYPE_WALL','parameter':'WALL_5'}," +

                "{'x':0,'y':6,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':1,'y':6,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':2,'y':6,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':3,'y':6,'type':'TYPE_WALL','parameter':'WALL_5'}," +

                "{'x':6,'y':6,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':7,'y':6,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':11,'y':6,'type':'TYPE_WALL','parameter':'WALL_5'}," +

                "{'x':0,'y':4,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':1,'y':4,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':3,'y':4,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':4,'y':4,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':5,'y':4,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':6,'y':4,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':8,'y':4,'type':'TYPE_WALL','parameter':'WALL_5'}," +
                "{'x':9,'y':4,'type':'TYPE_WALL','parameter':'WALL_5'}]";


        // Level 5: two red and four green jellies, with WALL_5 walls mostly along rows y 4, 6 and
        // 7.
        store.setLevelData(5, json);
    }
}
