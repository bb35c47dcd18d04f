package com.talsarel.jellynopuzzle.menu.map.item;

import app.map.SpriteSheet;
import mapitem.MapItem;
import mapitem.LevelNode;

/**
 * The constructor stores width and height as posX and posY, which MapBoard uses as cell column and
 * row. xPos and yPos become the board indices.
 */
public class Level extends MapItem implements LevelNode {
    /**
     * Adding a color needs a case in both icon switches, or its icons come back as -1.
     */
    public enum IconColor {PINK, GREEN, YELLOW, BLUE, GRAY, ORANGE, PURPLE, RED, BLACK, TURQUOISE  }

    private int index;
    private boolean done, selected;
    private String label, parent;
    private IconColor color;
    private State state;

    public Level(float width, float height, int xPos, int yPos, IconColor color, int index, String label, String parent) {
        this.posX = width;
        this.posY = height;
        this.gridX = xPos;
        this.gridY = yPos;
        this.color = color;
        this.index = index;
        this.label = label;
        this.parent = parent;

        // Every level starts locked until setState changes it.
        this.state = State.LOCKED;
    }

    /**
     * @return  Returns the label of the level.
     */
    @Override
    public String getLabel() {
        return this.label;
    }

    /**
     * @return  Returns the parent of the level.
     */
    @Override
    public String getParent() {
        return this.parent;
    }

    /**
     * @return Returns whether the level is selected or not.
     */
    @Override
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * @return  Gets the state of the level.
     */
    @Override
    public State getState() {
        return state;
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    /**
     * @return  Returns the board x-index.
     */
    @Override
    public int getGridX() {
        return this.gridX;
    }

    /**
     * @return  Returns the board y-index.
     */
    @Override
    public int getGridY() {
        return this.gridY;
    }

    /**
     * Locked ids are the odd numbers 51 to 69, each one above the opened id for the same color. An
     * unmatched color gives -1, and a null color throws.
     */
    private int getLockedIconRes() {
        switch( color ) {
            case PINK: return SpriteSheet.LEVEL_LOCKED_PINK;
            case GREEN: return SpriteSheet.LEVEL_LOCKED_GREEN;
            case YELLOW: return SpriteSheet.LEVEL_LOCKED_YELLOW;
            case BLUE: return SpriteSheet.LEVEL_LOCKED_BLUE;
            case GRAY: return SpriteSheet.LEVEL_LOCKED_GRAY;
            case ORANGE: return SpriteSheet.LEVEL_LOCKED_ORANGE;
            case PURPLE: return SpriteSheet.LEVEL_LOCKED_PURPLE;
            case RED: return SpriteSheet.LEVEL_LOCKED_RED;
            case BLACK: return SpriteSheet.LEVEL_LOCKED_BLACK;
            case TURQUOISE: return SpriteSheet.LEVEL_LOCKED_TURQUOISE;
        }

        return -1;
    }

    /**
     * Must stay in step with getLockedIconRes: the opened id is always the locked id minus one.
     */
    private int getOpenedIconRes() {
        switch( color ) {
            case PINK: return SpriteSheet.LEVEL_PINK;
            case GREEN: return SpriteSheet.LEVEL_GREEN;
            case YELLOW: return SpriteSheet.LEVEL_YELLOW;
            case BLUE: return SpriteSheet.LEVEL_BLUE;
            case GRAY: return SpriteSheet.LEVEL_GRAY;
            case ORANGE: return SpriteSheet.LEVEL_ORANGE;
            case PURPLE: return SpriteSheet.LEVEL_PURPLE;
            case RED: return SpriteSheet.LEVEL_RED;
            case BLACK: return SpriteSheet.LEVEL_BLACK;
            case TURQUOISE: return SpriteSheet.LEVEL_TURQUOISE;
        }

        return -1;
    }

    /**
     * @return  Always true for levels.
     */
    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Returns value for x-position on the map
     * @return      Returns the x-position on the map
     */
    @Override
    public float getPosX() {
        return this.posX;
    }

    /**
     * Returns value for y-position on the map
     * @return      Returns the y-position on the map
     */
    @Override
    public float getPosY() {
        return this.posY;
    }

    /**
     * Returns id of icon for the level object
     *
     * @return  Returns the id of the icon for the current state and color, or -1
     *
     * */
    @Override
    public int getIconId() {
        // A null state gives -1, as does any state added without a branch here.
        if( state == State.OPENED )
            return getOpenedIconRes();
        else if( state == State.LOCKED )
            return getLockedIconRes();

        return -1;
    }

    /**
     * Returns type indicator
     *
     * @return  Returns the object type, which in this case is always LEVEL
     * */
    @Override
    public ObjectType getType() {
        return ObjectType.LEVEL;
    }

    /**
     * Returns  true if the level is done, otherwise false is returned.
     * */
    @Override
    public boolean isDone() {
        return this.done;
    }

    /**
     * Sets level to done state
     * @param flag      Whether to set the level as "done" or not.
     * */
    @Override
    public void setDone(boolean flag) {
        this.done = flag;
    }

    /**
     *  Sets level as selected
     * @param flag      Whether to set the level as "selected" or not.
     * */
    @Override
    public void setSelected(boolean flag) {
        this.selected = flag;
    }

    /**
     * Sets the level its new state.
     * @param   state      Set's a new state.
     * */
    @Override
    public void setState(State state) {
        this.state = state;
    }

}
