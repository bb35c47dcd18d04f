package com.talsarel.jellynopuzzle.menu.map.item;

import app.map.SpriteSheet;
import mapitem.MapItem;
import mapitem.LevelNode;

/**
 * Map item that is never selectable, selected or done; its setters ignore their arguments.
 */
public class Path extends MapItem implements LevelNode {
    /**
     * Ids in getIconId follow declaration order from 1; a constant added without a case gets 0.
     */
    public enum PathType {PATH_LEFT_DOWN, PATH_LEFT_UP, PATH_UP_RIGHT, PATH_DOWN_RIGHT, PATH_HORIZONTAL,
    PATH_VERTICAL, PATH_LEFT_DOWN_RIGHT, PATH_LEFT_UP_DOWN, PATH_LEFT_UP_RIGHT, PATH_UP_DOWN_RIGHT,
    PATH_LEFT, PATH_RIGHT, PATH_LEFT_UP_RIGHT_DOWN }

    private PathType pathType;

    /**
     * As in Level, width and height are stored as posX and posY, the cell column and row.
     */
    public Path(float width, float height, int gridX, int gridY, PathType type) {
        this.posX = width;
        this.posY = height;
        this.gridX = gridX;
        this.gridY = gridY;
        this.pathType = type;
    }

    /**
     * @return  Always "No Label".
     */
    @Override
    public String getLabel() {
        // Placeholder text, not null, unlike getParent.
        return "No Label";
    }

    /**
     * @return  Always null.
     */
    @Override
    public String getParent() {
        return null;
    }

    /**
     * @return  Always false, paths are never selected.
     */
    @Override
    public boolean isSelected() {
        return false;
    }

    /**
     * @return  Always null.
     */
    @Override
    public State getState() {
        // A switch on this result throws NullPointerException.
        return null;
    }

    /**
     * @return Always 0.
     */
    @Override
    public int getIndex() {
        // Every path reports index 0, so the index alone can't tell paths apart.
        return 0;
    }

    /**
     * Gets the board x-index.
     *
     * @return Returns the board x-index.
     */
    @Override
    public int getGridX() {
        return this.gridX;
    }

    /**
     * Does nothing for paths.
     * @param selected      The new state.
     */
    @Override
    public void setState(State selected) {

    }

    /**
     * @return  Always false for paths.
     */
    @Override
    public boolean isSelectable() {
        return false;
    }

    /**
     * Gets the board y-index.
     */
    @Override
    public int getGridY() {
        return this.gridY;
    }

    /**
     * Does nothing for paths.
     * @param selected      Whether to select or deselect the item.
     */
    @Override
    public void setSelected(boolean selected) {

    }

    /**
     * Returns value for x-position on the map
     */
    @Override
    public float getPosX() {
        return posX;
    }

    /**
     * Returns value for y-position on the map
     * @return      Y-position on the map
     */
    @Override
    public float getPosY() {
        return posY;
    }

    /**
     * Returns id of icon for the path object
     * */
    @Override
    public int getIconId() {
        // A null pathType throws NullPointerException here.
        switch( pathType ) {
            case PATH_LEFT_DOWN: return SpriteSheet.PATH_LEFT_DOWN;
            case PATH_LEFT_UP: return SpriteSheet.PATH_LEFT_UP;
            case PATH_UP_RIGHT: return SpriteSheet.PATH_UP_RIGHT;
            case PATH_DOWN_RIGHT: return SpriteSheet.PATH_DOWN_RIGHT;
            case PATH_HORIZONTAL: return SpriteSheet.PATH_HORIZONTAL;
            case PATH_VERTICAL: return SpriteSheet.PATH_VERTICAL;
            case PATH_LEFT_DOWN_RIGHT: return SpriteSheet.PATH_LEFT_DOWN_RIGHT;
            case PATH_LEFT_UP_DOWN: return SpriteSheet.PATH_LEFT_UP_DOWN;
            case PATH_LEFT_UP_RIGHT: return SpriteSheet.PATH_LEFT_UP_RIGHT;
            case PATH_UP_DOWN_RIGHT: return SpriteSheet.PATH_UP_DOWN_RIGHT;
            case PATH_LEFT: return SpriteSheet.PATH_LEFT;
            case PATH_RIGHT: return SpriteSheet.PATH_RIGHT;
            case PATH_LEFT_UP_RIGHT_DOWN: return SpriteSheet.PATH_LEFT_UP_RIGHT_DOWN;
        }

        return 0;
    }

    /**
     * Returns type indicator
     * */
    @Override
    public ObjectType getType() {
        return ObjectType.PATH;
    }

    /**
     * Always false, paths are never done.
     * */
    @Override
    public boolean isDone() {
        return false;
    }

    /**
     * Does nothing for paths.
     * @param isDone      Whether the item is done.
     * */
    @Override
    public void setDone(boolean isDone) {

    }
}
