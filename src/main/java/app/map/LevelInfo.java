package app.map;

/**
 * Mutable holder of a float position and a grid row and column.
 */
public class LevelInfo {

    public float x, y;
    public int row, column;

    public LevelInfo(float x, float y, int row, int column){
        this.x = x;
        this.y = y;
        this.row = row;
        this.column = column;
    }
}
