package mapitem;

/**
 * Base of the map's items: a cell position and the board indices.
 */
public abstract class MapItem {
    /**
     * posX and posY may hold fractions of a cell; gridX and gridY are whole indices.
     */
    protected float posX, posY;
    protected int gridX, gridY;
}
