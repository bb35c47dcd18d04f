/*
 * Loads game bitmaps on demand and keeps them in the SparseArray it extends, keyed by the integer
 * sprite ids declared below. loadIcon walks a chain of if/else branches, one per supported id; the
 * matching branch decodes its drawable from the app resources only when get finds nothing stored
 * yet, then returns whatever is stored under that id. Path and marker ids run from 1 to 18 and
 * level icons from 50 to 69, so the two groups never collide. Nothing in loadIcon removes entries,
 * so each decoded bitmap stays in the array after it is first loaded.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.talsarel.jellynopuzzle.R;

/**
 * Caching class of the game sprites.
 */

public final class SpriteSheet extends SparseArray {

    // Sprite Id Constants
    public static final int PATH_LEFT_DOWN = 1;
    /**
     * Two-sided path tiles take ids 1 to 6; each id is a key into this array and selects one
     * branch of loadIcon.
     */
    public static final int PATH_LEFT_UP = 2;
    public static final int PATH_UP_RIGHT = 3;
    public static final int PATH_DOWN_RIGHT = 4;
    public static final int PATH_HORIZONTAL = 5;
    public static final int PATH_VERTICAL = 6;

    /**
     * Three-sided junction tiles take ids 7 to 10; each loads its own drawable, so no tile is
     * produced by rotating another.
     */
    public static final int PATH_LEFT_DOWN_RIGHT = 7;
    public static final int PATH_LEFT_UP_DOWN = 8;
    public static final int PATH_LEFT_UP_RIGHT = 9;
    public static final int PATH_UP_DOWN_RIGHT = 10;

    /**
     * Ids 11 and 12 name single-sided path ends, each with its own branch in loadIcon.
     */
    public static final int PATH_LEFT = 11;
    public static final int PATH_RIGHT = 12;

    /**
     * Id 13 is the four-sided tile; its drawable name lists the directions in a different order
     * than this constant, so search by the constant when tracing it.
     */
    public static final int PATH_LEFT_UP_RIGHT_DOWN = 13;

    /**
     * Ids 14 to 17 are non-path markers, and each of the four has a branch in loadIcon.
     */
    public static final int LEVEL_DONE = 14;

    public static final int GAME_FINISHED_ICON = 15;

    public static final int PROFILE_FRAME = 16;
    public static final int LEVEL_HIGHLIGHT = 17;

    /**
     * TYPE_LOGO has no branch in loadIcon, so loadIcon(TYPE_LOGO, context) returns null and stores
     * nothing under 18.
     */
    public static final int TYPE_LOGO = 18;

    /**
     * Level icons pair each colour with a locked variant whose id is exactly one higher, starting
     * at 50: LEVEL_RED is 64 and LEVEL_LOCKED_RED is 65, covering ten colours in ids 50 to 69.
     */
    public static final int LEVEL_PINK = 50;
    public static final int LEVEL_LOCKED_PINK = 51;
    public static final int LEVEL_GREEN = 52;
    public static final int LEVEL_LOCKED_GREEN = 53;
    public static final int LEVEL_YELLOW = 54;
    public static final int LEVEL_LOCKED_YELLOW = 55;
    public static final int LEVEL_BLUE = 56;
    public static final int LEVEL_LOCKED_BLUE = 57;
    public static final int LEVEL_GRAY = 58;
    public static final int LEVEL_LOCKED_GRAY = 59;
    public static final int LEVEL_ORANGE = 60;
    public static final int LEVEL_LOCKED_ORANGE = 61;
    public static final int LEVEL_PURPLE = 62;
    public static final int LEVEL_LOCKED_PURPLE = 63;
    public static final int LEVEL_RED = 64;
    public static final int LEVEL_LOCKED_RED = 65;
    public static final int LEVEL_BLACK = 66;
    public static final int LEVEL_LOCKED_BLACK = 67;
    public static final int LEVEL_TURQUOISE = 68;
    public static final int LEVEL_LOCKED_TURQUOISE = 69;


    /**
     * Last id passed to loadIcon; it is set on every call before any branch runs, so inside a
     * branch this.key equals the parameter key, and after a call with an unmatched id it still
     * holds that id.
     */
    private int key;

    /**
     * Returns the cached bitmap for key, decoding it from the drawable tied to that id on first
     * use; context is read only when a decode happens, and any id without a branch yields null.
     */
    public Bitmap loadIcon(int key, Context context) {
        // Storing Bitmap to this sprite sheet
        this.key = key;
        // Every branch follows the same three steps: test get(key) for null, decode and put only
        // if it is null, then read back with get(this.key). For example, the first loadIcon(50,
        // ctx) decodes menuiconpink and stores it; a second call finds it and skips decoding.
        if(key == LEVEL_PINK){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconpink));
            // The cast is needed because the SparseArray is used without a type argument, so get
            // returns Object.
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_LOCKED_PINK){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconpinklocked));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_YELLOW){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconyellow));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_LOCKED_YELLOW){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconyellowlocked));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_GREEN){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuicongreen));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_LOCKED_GREEN){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuicongreenlocked));
            return (Bitmap) get(this.key);
        }  else if(key == LEVEL_BLUE){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconblue));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_LOCKED_BLUE){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconbluelocked));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_GRAY){
            // If decodeResource yields null, put stores null, so get(key) stays null and the next
            // call for this id tries the decode again instead of keeping the failure.
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuicongray));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_LOCKED_GRAY){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuicongraylocked));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_ORANGE){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconorange));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_LOCKED_ORANGE){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconorangelocked));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_PURPLE){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconpurple));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_LOCKED_PURPLE){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconpurplelocked));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_RED){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconred));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_LOCKED_RED){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconredlocked));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_BLACK){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconblack));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_LOCKED_BLACK){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconblacklocked));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_TURQUOISE){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconturquoise));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_LOCKED_TURQUOISE){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.menuiconturquoiselocked));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_DONE){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.doneicon));
            return (Bitmap) get(this.key);
        } else if(key == GAME_FINISHED_ICON){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.finishedflag));
            return (Bitmap) get(this.key);
        } else if(key == PROFILE_FRAME){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.profileframe));
            return (Bitmap) get(this.key);
        } else if(key == LEVEL_HIGHLIGHT){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.levelhighlight));
            return (Bitmap) get(this.key);
        }
        else if(key == PATH_LEFT_DOWN){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.gamemapleftdown));
            return (Bitmap) get(this.key);
        }
        else if(key == PATH_LEFT_UP){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.gamemapleftup));
            return (Bitmap) get(this.key);
        }
        else if(key == PATH_UP_RIGHT){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.gamemapupright));
            return (Bitmap) get(this.key);
        }
        else if(key == PATH_DOWN_RIGHT){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.gamemapdownright));
            return (Bitmap) get(this.key);
        }
        else if(key == PATH_HORIZONTAL){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.gamemaphorizontal));
            return (Bitmap) get(this.key);
        }
        else if(key == PATH_VERTICAL){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.gamemapvertical));
            return (Bitmap) get(this.key);
        }
        else if(key == PATH_LEFT_DOWN_RIGHT){
            // Junction ids 7 to 10 are handled the same way as the straight and corner tiles
            // above.
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.gamemapleftdownright));
            return (Bitmap) get(this.key);
        }
        else if(key == PATH_LEFT_UP_DOWN){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.gamemapleftupdown));
            return (Bitmap) get(this.key);
        }
        else if(key == PATH_LEFT_UP_RIGHT){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.gamemapleftupright));
            return (Bitmap) get(this.key);
        }
        else if(key == PATH_UP_DOWN_RIGHT){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.gamemapupdownright));
            return (Bitmap) get(this.key);
        }
        else if(key == PATH_LEFT){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.gamemapleft));
            return (Bitmap) get(this.key);
        }
        else if(key == PATH_RIGHT){
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.gamemapright));
            return (Bitmap) get(this.key);
        }
        else if(key == PATH_LEFT_UP_RIGHT_DOWN){
            // Id 13 is the last supported key; any id not matched above, including TYPE_LOGO and
            // ids 19 to 49, falls through to the null return.
            if (get(key) == null)
                put(this.key, BitmapFactory.decodeResource(context.getResources(), R.drawable.gamemapleftdownupright));
            return (Bitmap) get(this.key);
        }
        // Unknown ids return null without touching the array, so callers must check the result
        // before drawing with it.
        return null;
    }
}
