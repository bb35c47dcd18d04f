/*
 * Immutable LevelLabel for a world: its name, its map column and row, and the screen point for the
 * label, each returned unchanged from the constructor.
 */
package mapitem;

import node.LevelLabel;

/**
 * A world of the level map: its name and where the name is drawn.
 */
public class World implements LevelLabel {
    /**
     * Column and row are floats, so a label may sit between grid cells, while the screen point is
     * whole pixels.
     */
    private final float column, row;
    private final int screenX, screenY;
    private final String name;

    public World(float column, float row, int screenX, int screenY, String name) {
        this.column = column;
        this.row = row;
        this.screenX = screenX;
        this.screenY = screenY;
        this.name = name;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public float getColumn() {
        return column;
    }

    @Override
    public float getRow() {
        return row;
    }

    @Override
    public int getScreenX() {
        return screenX;
    }

    @Override
    public int getScreenY() {
        return screenY;
    }
}
