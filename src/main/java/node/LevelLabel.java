package node;

/**
 * A label drawn on the level map, such as a world's name.
 */
public interface LevelLabel {
    String getLabel();

    /**
     * The grid position may be fractional; the screen position is integer.
     */
    float getColumn();

    float getRow();

    int getScreenX();

    int getScreenY();
}
