package app.map;

/**
 * Mutable holder of a float position and the screen (world) it is on.
 */
public class LevelInfo {

    public float x, y;
    public int screenX, screenY;

    public LevelInfo(float x, float y, int screenX, int screenY){
        this.x = x;
        this.y = y;
        this.screenX = screenX;
        this.screenY = screenY;
    }
}
