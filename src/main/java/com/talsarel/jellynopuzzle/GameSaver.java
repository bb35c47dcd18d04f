/*
 * Stores a game in progress in the app's default SharedPreferences as a level number, a total move
 * count and two JSON array strings. One string holds the undo stack and the other holds the cells
 * and stuck flags of jelly, gray and emerging items. saveGame writes the level, moves and
 * positions, committing each one separately. openGame first checks through canResume that the
 * stored level matches the session and that the session has no undo history yet, then restores
 * moves before positions. On restore, items are matched by index through the session's
 * findItemById, both for moved items and for the item named in a disconnect action.
 */
package com.talsarel.jellynopuzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves and restores the current game session to SharedPreferences
 * so a level can be resumed later.
 */
public abstract class GameSaver {
    /**
     * Preference keys used by every save, restore and clear method; clearSavedData resets all
     * four.
     */
    private static String levelKey = "saveInstanceGameLevel";
    private static String movesKey = "saveInstanceGameMoves";
    private static String totalMovesKey = "saveInstanceGameTotalMoves";
    private static String positionsKey = "saveInstanceGamePositions";

    /**
     * Builds one JSON object per undo action, in stack order; an action that throws while being
     * encoded is dropped and the rest are still written.
     */
    private static String encodeMoves(GameSession session) {
        JSONArray arr = new JSONArray();
        session.undoStack.trimToSize();

        for (int ii = 0; ii < session.undoStack.size(); ii++) {
            try {
                JSONObject object = new JSONObject();
                object.put("movenumber2", session.undoStack.get(ii).moveNumber);
                object.put("itemnumber", session.undoStack.get(ii).itemId);
                object.put("type", session.undoStack.get(ii).type);
                // The to-coordinates go under the from-keys and the from-coordinates under the
                // to-keys. decodeMoves reads them back with the same swap, so a round trip keeps
                // every field, and the two methods must be changed together.
                object.put("Xfrom", session.undoStack.get(ii).toX);
                object.put("xto", session.undoStack.get(ii).fromX);
                object.put("Yfrom", session.undoStack.get(ii).toY);
                object.put("yto", session.undoStack.get(ii).fromY);
                // Undo actions of type 5 also carry the connection they affected
                if (session.undoStack.get(ii).type == GameSession.UndoAction.DISCONNECT) {
                    JSONObject newObj = new JSONObject();
                    // Only the linked item's index and the direction are stored; decodeMoves
                    // rebuilds the Connection from them.
                    newObj.put("itemnumber", session.undoStack.get(ii).connection.item.index);
                    newObj.put("direction", session.undoStack.get(ii).connection.direction);
                    object.put("connectionitem", newObj);
                }
                arr.put(object);
            } catch (Exception e) {
            }
        }

        return arr.toString();
    }

    /**
     * Writes the cell, the stuck flag and an emerging flag for each item. From the placed items,
     * only jelly and gray types are appended: the object is built for every item but dropped for
     * other types. Every emerging item is appended with the flag set to true.
     */
    private static String encodeItems(GameSession session) {
        JSONArray arr = new JSONArray();

        for (int ii = 0; ii < session.items.size(); ii++) {
            try {
                JSONObject object = new JSONObject();
                object.put("itemnumber", session.items.get(ii).index);
                object.put("xkey", session.items.get(ii).gridX);
                object.put("ykey", session.items.get(ii).gridY);
                object.put("emergingJelly", false);
                object.put("stuck", session.items.get(ii).stuck);
                if (session.items.get(ii).type == GameItem.TYPE_JELLY || session.items.get(ii).type == GameItem.TYPE_GRAY) {
                    arr.put(object);
                }
            } catch (Exception e) {
            }
        }

        for (int ii = 0; ii < session.emergingItems.size(); ii++) {
            try {
                JSONObject object = new JSONObject();
                object.put("itemnumber", session.emergingItems.get(ii).index);
                object.put("xkey", session.emergingItems.get(ii).gridX);
                object.put("ykey", session.emergingItems.get(ii).gridY);
                object.put("emergingJelly", true);
                object.put("stuck", session.emergingItems.get(ii).stuck);
                arr.put(object);
            } catch (Exception e) {
            }
        }

        return arr.toString();
    }

    /**
     * The success flag returned by applyPositions is ignored, so a string that fails to parse
     * leaves the session's positions unchanged.
     */
    private static void restorePositions(Context context, GameSession session) {
        SharedPreferences matchData = PreferenceManager.getDefaultSharedPreferences(context);
        String gameData = matchData.getString(positionsKey, "");
        applyPositions(session, gameData);
    }

    /**
     * A stored level of 0 means no save to canResume, so resetting it stops openGame from
     * resuming; the move and position strings are emptied as well.
     */
    public static void clearSavedData(Context context) {
        SharedPreferences matchData = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = matchData.edit();
        editor.putInt(levelKey, 0);
        editor.putInt(totalMovesKey, 0);
        editor.putString(positionsKey, "");
        editor.putString(movesKey, "");
        editor.commit();
    }

    /**
     * Appends the decoded actions to the existing undo stack, then overwrites the static
     * totalMoves counter with the stored value, or 0 if none was saved.
     */
    private static void restoreMoves(Context context, GameSession session) {
        SharedPreferences matchData = PreferenceManager.getDefaultSharedPreferences(context);
        String gameData = matchData.getString(movesKey, "");
        decodeMoves(session, gameData);
        GameSession.totalMoves = matchData.getInt(totalMovesKey, 0);
    }

    private static void savePositions(Context context, GameSession session) {
        SharedPreferences matchData = PreferenceManager.getDefaultSharedPreferences(context);
        String gameData = encodeItems(session);
        SharedPreferences.Editor editor = matchData.edit();
        editor.putString(positionsKey, gameData);
        editor.commit();
    }

    private static void saveLevel(Context context, int levelNumber) {
        SharedPreferences matchData = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = matchData.edit();
        editor.putInt(levelKey, levelNumber);
        editor.commit();
    }

    /**
     * Stores the encoded undo stack together with the static totalMoves counter in a single
     * commit.
     */
    private static void saveMoves(Context context, GameSession session) {
        SharedPreferences matchData = PreferenceManager.getDefaultSharedPreferences(context);
        String gameData = encodeMoves(session);
        SharedPreferences.Editor editor = matchData.edit();
        editor.putString(movesKey, gameData);
        editor.putInt(totalMovesKey, GameSession.totalMoves);
        editor.commit();
    }

    public static int getSavedLevelNumber(Context context) {
        SharedPreferences matchData = PreferenceManager.getDefaultSharedPreferences(context);
        return matchData.getInt(levelKey, 0);
    }

    /**
     * Returns false only when the whole string fails to parse. A single entry with a missing key
     * or a bad value is skipped, and the others are still pushed in their saved order.
     */
    private static boolean decodeMoves(GameSession session, String gameData) {
        JSONArray moves = null;

        try {
            moves = new JSONArray(gameData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (moves == null) {
            return false;
        }

        for (int ii = 0; ii < moves.length(); ii++) {
            try {
                JSONObject moveHistory = moves.getJSONObject(ii);
                GameSession.UndoAction newUndo = session.new UndoAction();
                newUndo.moveNumber = moveHistory.getInt("movenumber2");
                newUndo.itemId = moveHistory.getInt("itemnumber");
                newUndo.type = moveHistory.getInt("type");
                newUndo.toX = moveHistory.getInt("Xfrom");
                newUndo.fromX = moveHistory.getInt("xto");
                newUndo.toY = moveHistory.getInt("Yfrom");
                newUndo.fromY = moveHistory.getInt("yto");
                if (newUndo.type == GameSession.UndoAction.DISCONNECT) {
                    JSONObject moveRn = moveHistory.getJSONObject("connectionitem");
                    // Rebuilds the link by looking up the saved item index in the current session.
                    newUndo.connection = new Connection(session.findItemById(moveRn.getInt("itemnumber")), moveRn.getInt("direction"));
                }
                session.undoStack.add(newUndo);
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Each entry moves its item to the saved cell, makes that cell the home cell as well, and
     * restores the stuck flag. An entry that throws, e.g. because a key is missing, makes the
     * result false, but later entries are still applied.
     */
    private static boolean applyPositions(GameSession session, String gameData) {
        JSONArray places = null;
        boolean success = true;

        try {
            places = new JSONArray(gameData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (places == null) {
            return false;
        }
        for (int ii = 0; ii < places.length(); ii++) {

            try {
                JSONObject itemPosition = places.getJSONObject(ii);
                GameItem targetItem = session.findItemById(itemPosition.getInt(GameItem.ITEMNUMBER));
                targetItem.gridX = itemPosition.getInt(GameItem.Xkey);
                targetItem.gridY = itemPosition.getInt(GameItem.Ykey);
                targetItem.homeX = targetItem.gridX;
                targetItem.homeY = targetItem.gridY;
                targetItem.stuck = itemPosition.getBoolean(GameItem.STUCK);
                // An item that is still emerging in the session but was saved as placed is moved
                // from the emerging list to the item list and marked as no longer emerging.
                if (!itemPosition.getBoolean(GameItem.EMERGINGJELLY) && targetItem.emerging) {
                    session.emergingItems.remove(targetItem);
                    session.items.add(targetItem);
                    targetItem.emerging = false;
                }
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    private static boolean canResume(Context context, GameSession session) {
        SharedPreferences matchData = PreferenceManager.getDefaultSharedPreferences(context);
        int storedLevel = 0;
        try {
            storedLevel = matchData.getInt(levelKey, 0);
        } catch (Exception e) {
        }


        // Example: a stored level 3 resumes only into a session whose levelNumber is 3; a stored 0
        // never resumes.
        if (storedLevel != session.levelNumber || storedLevel == 0) {
            return false;
        }
        // Restoring appends to undoStack, so a session that already has actions is refused rather
        // than given a second copy of the history.
        if (!session.undoStack.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Returns true once restoring has run, even if some saved entries could not be decoded;
     * returns false only when canResume refuses.
     */
    public static boolean openGame(Context context, GameSession session) {

        if (!canResume(context, session)) {
            return false;
        }
        restoreMoves(context, session);
	    restorePositions(context, session);
        return true;
    }

    public static boolean saveGame(Context context, GameSession session) {
        // A session with no moves or with level 0 is not saved, which leaves an earlier save of
        // another level in place. A level undone back to its start drops its own earlier save, so
        // the next start does not resume moves that were taken back.
        if (session.undoStack.size() <= 0 || session.levelNumber == 0) {
            if (canResume(context, session))
                clearSavedData(context);
            return false;
        }
        // The level is written first so that a later canResume matches this session's level; each
        // of the three steps commits on its own.
        saveLevel(context, session.levelNumber);
        saveMoves(context, session);
        savePositions(context, session);
        return true;
    }
}
