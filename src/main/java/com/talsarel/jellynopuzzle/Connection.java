package com.talsarel.jellynopuzzle;

/**
 * A link from the item that holds it to a neighbour, in one of the four directions.
 */
public class Connection {
    /**
     * The neighbour at the far end of the link.
     */
    public GameItem item;
    /** GameItem.UP, DOWN, LEFT or RIGHT. */
    public int direction;

    public Connection(GameItem item, int direction) {
        this.item = item;
        this.direction = direction;
    }

    /**
     * Any value other than UP, DOWN or LEFT, RIGHT included, gives LEFT.
     */
    public static int getOppositeDirection(int direction) {
        switch (direction) {
            case GameItem.UP:
                return GameItem.DOWN;
            case GameItem.DOWN:
                return GameItem.UP;
            case GameItem.LEFT:
                return GameItem.RIGHT;
            default:
                return GameItem.LEFT;
        }
    }
}
