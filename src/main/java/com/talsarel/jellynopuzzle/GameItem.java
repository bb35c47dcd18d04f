/*
 * Holds the shared state of one board or menu item: its grid cell, home cell, type, colour, group,
 * animation and input flags, texture, and a list of directional connections to other items. Pixel
 * positions come from the grid cell plus a fractional cell offset, scaled by GameView's cell size
 * and padding. A 3x3 set of vertex positions is laid out around that centre in half-cell steps.
 * The hook methods (update, updateLayout, setVertex, draw, onLinked, onUnlinked, reset) do nothing
 * here and are overridden by subclasses such as SpringBlock. The static counter gives each new
 * instance the next index.
 */
package com.talsarel.jellynopuzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.opengl.GLUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base class for the items shown on the board and in menus,
 * such as jelly blocks, walls and buttons.
 */
public class GameItem  {

    public static float staticAcceleration = 0f;
    public static final int TYPE_WALL = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_BULT = 7;
    public static final int TYPE_LINE = 5;
    public static final int TYPE_CORNER = 6;
    public static final int TYPE_JELLY = 11;
    public static final int TYPE_GRAY = 12;
    public static final int TYPE_BUTTON = 10;
    public static final int TYPE_MAPLEVEL = 8;
    public static final int TYPE_MAPPATH = 9;
    public static final int TYPE_MENUIMAGE = 15;
    public static final int TYPE_EMERGEING_JELLY = 16;
    public static final int TYPE_GRAY2 = 17;
    public static final int TYPE_CONNECTION = 13;
    public static final int TYPE_JOINRIGHT = 14;

    public static final int COLOR_RED = 0;
    public static final int COLOR_GREEN = 1;
    public static final int COLOR_BLUE = 2;
    public static final int COLOR_YELLOW = 3;

    public static final int FACES = 100;
    
    public static final int NONE = -1;

    /**
     * Direction codes stored in each Connection and turned into text by printDir; any other value,
     * such as NONE, prints as an empty string.
     */
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    
    /**
     * GameSaver reads saved positions back under these key names but writes them as literal
     * strings, so a rename here must be matched there or saved positions are no longer found.
     */
    public static final String ITEMNUMBER = "itemnumber";
    public static final String Xkey = "xkey";
    public static final String Ykey = "ykey";
    public static final String EMERGINGJELLY = "emergingJelly";
    public static final String STUCK = "stuck";
    /**
     * Incremented once for each construction, through the index field initializer below.
     */
    public static int numberOfItems = 0;
    
    public BitmapShader shader;
    /**
     * Assigned from the counter when the object is created, before any constructor body runs;
     * GameSaver stores it as the item's saved id.
     */
    public int index = numberOfItems++;
    public int gridX;
    public int gridY;
    public int homeX;
    public int homeY;
    public Bitmap bitmap;
    public int group = 0;
    public int colorId = COLOR_GREEN;
    public int type = TYPE_EMPTY;
    public int spriteIndex = -1;
    public int animState = -1;
    public int animFrame = -1;
    public float offsetX = 0f; // Position offset in cells
    public float offsetY = 0f; // Position offset in cells
    public float scale = 0f;
    public int[] textureIds = {-1};
    public boolean blinking;
    public boolean moving = false;
    public float rotation = 0f;
    public Vector2 position = new Vector2(0, 0);
    public Vector2 velocity = new Vector2(0, 0);
    Particle screenPos = new Particle(0, 0);
    public boolean highlighted = false;
    public boolean dragging = false;
    public boolean visible = false;
    public boolean dirty = false;
    public boolean active = true;
    public boolean textureReady = false;
    public boolean stuck = false;
    public boolean locked = false;
    public boolean emerging = false;
    public boolean finished = false;
    public ArrayList<Connection> connections = new ArrayList<Connection>();

    public String label = "";

    /* Texture mapping */
    float texCoords[] = {
            0f, 0f, // top left
            1f, 0f, // top right
            0f, 1f, // bottom left
            1f, 1f // bottom right
    };

    protected int[] textureHandle = new int[1];

    public GameItem() {
    }

    public final static int LINE_1 = 1;
    public final static int LINE_2 = 2;
    public final static int LINE_3 = 3;
    public final static int LINE_4 = 4;
    public final static int WALL_1 = 1;
    public final static int WALL_2 = 2;
    public final static int WALL_3 = 3;
    public final static int WALL_4 = 4;
    public final static int WALL_5 = 5;
    public final static int BEHAVIOR_STUCK = 0;
    public final static int ANIMATE_DOWN = 0;
    public final static int ANIMATE_UP = 1;
    public final static int ANIMATE_DONE = 2;
    public final static int ANIMATE_MOVE = 3;

    /**
     * Maps vertex index 0..8 to its column (index % 3) and returns -1, 0 or +1 half cells; e.g.
     * with a 40 px cell, index 5 is column 2 and gives +20 px.
     */
    protected static float columnOffset(int index) {
        int column = index % 3;
        return (column - 1) * (GameView.size.x / 2.0f);
    }

    /**
     * Row counterpart of columnOffset: index / 3 picks the row, so indexes 0..2 sit half a cell
     * above the centre and 6..8 half a cell below (with a 40 px cell, index 7 gives +20 px).
     */
    protected static float rowOffset(int index) {
        int row = index / 3;
        return (row - 1) * (GameView.size.y / 2.0f);
    }

    /**
     * Get the screen position in pixels of the appropriate vertex.
     * The returned instance is shared and reused on every call.
     * 
     * @param position index 0 - 8 in a 3x3 grid, row by row,
     *            starting at the top left corner; 4 is the centre.
     */
    public Particle getScreenPos(int position) {
        // The same Particle is overwritten on each call, so a caller that keeps a result must read
        // it before asking for another vertex.
        screenPos.setPosition(getCenterX() + columnOffset(position), getCenterY() + rowOffset(position));

        return screenPos;
    }

    /**
     * Get the center X position in pixels
     */
    public float getCenterX() {
        // Adds half a cell to reach the cell centre; e.g. gridX 2, offsetX 0.25, cell width 40 and
        // padding 10 give (2 + 0.5 + 0.25) * 40 + 10 = 120 px.
        return ((gridX + 0.5f + offsetX) * GameView.size.x) + GameView.paddW;
    }

    /**
     * Get the center Y position in pixels
     */
    public float getCenterY() {
        return ((gridY + 0.5f + offsetY) * GameView.size.y) + GameView.paddH;
    }

    /**
     * Reports whether the item is still moving; a plain item never moves, while SpringBlock
     * returns true as long as its centre keeps a velocity.
     */
    public boolean update() {
        return false;
    }

    public void updateLayout() {
    }
    
    public void setVertex(int index, Particle vertex) {
    }

    /**
     * Draw this item. Nothing is rendered by default.
     * 
     * @param gl GL context to draw with
     */
    public void draw(GL10 gl) {
    }

    public void onLinked(GameItem item) {
    }

    public void onUnlinked(GameItem item) {
    }
    
    public void activate() {
        active = true;
    }

    /**
     * Removes every connection in the given direction. The index steps back after each removal so
     * the element shifted into that slot is still checked. Returns the last removed connection, or
     * null if none matched.
     */
    public Connection removeConnection(int direction) {

        Connection deleted = null;

        for (int ii = 0; ii < connections.size(); ii++) {
            if (connections.get(ii).direction == direction) {
                deleted = connections.remove(ii);
                ii--;
            }
        }

        return deleted;
    }

    /**
     * Returns the item of the first connection in that direction, or null when there is none.
     */
    public GameItem findConnection(int direction) {

        for (int ii = 0; ii < connections.size(); ii++) {
            if (connections.get(ii).direction == direction) {
                return connections.get(ii).item;
            }
        }
        return null;
    }

    /**
     * Loads the bitmap into a texture of the given gl context.
     */
    public int[] loadTexture(GL10 gl) {
        if (bitmap != null) {
            // A new GL texture name is generated while textureIds[0] is still -1; the bitmap is
            // then uploaded into textureHandle[0] with linear filtering for both minifying and
            // magnifying.
            if (textureIds[0] == -1) {
                gl.glGenTextures(1, textureHandle, 0);
            }
            // ...and bind it to our array
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureHandle[0]);

            // Use Android GLUtils to specify a two-dimensional texture image
            // from our bitmap
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            textureReady = true;
            return textureHandle;
        }
        // Without a bitmap, nothing is bound or uploaded and textureReady keeps its earlier value.
        return textureHandle;
    }

    public static String printDir(int i) {
        if (i == GameItem.DOWN)
            return "Down";
        if (i == GameItem.UP)
            return "Up";
        if (i == GameItem.LEFT)
            return "Left";
        if (i == GameItem.RIGHT)
            return "Right";
        return "";

    }

    /**
     * Starts with the home cell equal to the given cell; the four-argument form does the same but
     * leaves group at 0.
     */
    public GameItem(int X, int Y, int newType, int newColour, int newGroup) {
        gridX = X;
        gridY = Y;
        type = newType;
        homeX = gridX;
        homeY = gridY;
        colorId = newColour;
        group = newGroup;
    }

    public GameItem(int X, int Y, int newType, int newColour) {
        gridX = X;
        gridY = Y;
        type = newType;
        colorId = newColour;
        homeX = gridX;
        homeY = gridY;
    }

    public void reset() {
    }
}
