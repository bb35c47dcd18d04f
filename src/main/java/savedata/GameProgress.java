/*
 * Keeps the best score for each level in a map keyed by the level number as a decimal string, and
 * moves it to and from a versioned JSON save. Every score change goes through updateLevel, so
 * setScore, recordScore, the merge methods and clone all use the same rule to pick which of two
 * scores is kept. loadFromJson replaces the whole map, while mergeScores, mergeWith, mergeJson and
 * restoreFrom combine another source into it. toString, toBytes and saveTo write the scores back
 * out as JSON, and the world helpers map levels 1–70 onto eight worlds.
 */
package savedata;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.talsarel.jellynopuzzle.LevelStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameProgress {

    /**
     * Outcome codes that recordScore returns as the literals 0–3.
     */
    public static final int LEVEL_NOT_FINISHED = 0;
    public static final int SCORE_NOT_IMPROVED = 1;
    public static final int SCORE_IMPROVED = 2;
    public static final int NEW_LEVEL_FINISHED = 3;

    /**
     * Level number as a string, e.g. "12", mapped to an Integer score. A missing entry reads as 0,
     * importCompleted stores -1, and among positive scores the lower one is better.
     */
    Map levelScores;
    public boolean isLoaded = false;
    public boolean dirty = false;
    /**
     * model and savedTime are set only by loadFromJson; toString writes the current device model
     * and time instead of these.
     */
    public String model = "";
    public long savedTime = 0;

    public GameProgress() {
        this.levelScores = new HashMap();
    }

    /**
     * Decodes bytes from toBytes with the same default charset; null gives an empty map.
     */
    public GameProgress(byte[] data) {
        this.levelScores = new HashMap();
        if (data != null) {
            this.loadFromJson(new String(data));
        }
    }

    /**
     * Runs updateLevel on fixed pairs with level "" so that nothing is stored. It returns the
     * 1-based number of the first pair whose result is unexpected, or 0 if every pair passes; for
     * example, (5, 2) must return 2 because the lower positive score wins.
     */
    private int selfTest() {
        if (this.updateLevel("", 0, 0) != 0) {
            return 1;
        } else if (this.updateLevel("", -1, 0) != 1) {
            return 2;
        } else if (this.updateLevel("", 5, -1) != 1) {
            return 3;
        } else if (this.updateLevel("", 2, 5) != 1) {
            return 4;
        } else if (this.updateLevel("", 5, 0) != 1) {
            return 5;
        } else if (this.updateLevel("", 0, -1) != 2) {
            return 6;
        } else if (this.updateLevel("", -1, 5) != 2) {
            return 7;
        } else if (this.updateLevel("", 5, 2) != 2) {
            return 8;
        } else {
            return this.updateLevel("", 0, 5) != 2 ? 9 : 0;
        }
    }

    // Picks the better of two scores: any non-zero beats 0, any positive beats -1,
    // a lower positive beats a higher one. Stores the winner unless the level is "".
    // Returns 1 if the first score won, 2 if the second, 0 if neither.
    private int updateLevel(String level, int oldScore, int newScore) {
        if (oldScore == 0 && newScore != 0) {
            if (level != "") {
                this.levelScores.put(level, newScore);
            }

            return 2;
        } else if (newScore == 0 && oldScore != 0) {
            if (level != "") {
                this.levelScores.put(level, oldScore);
            }

            return 1;
        } else if (newScore == 0 || oldScore != -1 && (oldScore <= newScore || newScore <= 0)) {
            if (oldScore == 0 || newScore != -1 && (newScore <= oldScore || oldScore <= 0)) {
                return 0;
            } else {
                if (level != "") {
                    this.levelScores.put(level, oldScore);
                }

                return 1;
            }
        } else {
            if (level != "") {
                this.levelScores.put(level, newScore);
            }

            return 2;
        }
    }

    public void clearScores() {
        this.levelScores.clear();
    }

    public int parseLevel(String level) {
        try {
            return Integer.parseInt(level);
        } catch (Exception ignore) {
            return -1;
        }
    }

    public int getScore(int level) {
        return this.lookupScore(String.valueOf(level));
    }

    /**
     * An absent level reads as 0, the same as a stored 0.
     */
    public int lookupScore(String level) {
        Integer existingScore = (Integer) this.levelScores.get(level);
        return existingScore == null ? 0 : ((Integer) this.levelScores.get(level));
    }

    /**
     * A score of 0 is ignored; otherwise updateLevel decides. With 4 stored, setScore(level, 6)
     * keeps 4, while setScore(level, 3) stores 3.
     */
    public void setScore(String level, int score) {
        if (score != 0) {
            this.updateLevel(level, this.lookupScore(level), score);
        }
    }

    public void mergeScores(GameProgress loadedProgress) {
        Iterator iterator = loadedProgress.levelScores.keySet().iterator();

        while (iterator.hasNext()) {
            String level = (String) iterator.next();
            int currentScore = this.lookupScore(level);
            int loadedScore = loadedProgress.lookupScore(level);
            // A win by either side sets dirty, so the flag marks that the two saves disagreed,
            // even when the local score was kept. Equal scores or two zeros leave the flag alone.
            if (this.updateLevel(level, currentScore, loadedScore) > 0) {
                this.dirty = true;
            }
        }
    }

    /**
     * Covers levels 0 through TOTAL_LEVELS inclusive. Because setScore uses updateLevel, a level
     * with a positive score keeps it and only levels at 0 become -1.
     */
    public void importCompleted(LevelStore levelStore) {
        for (int i = 0; i <= LevelStore.TOTAL_LEVELS; ++i) {
            if (levelStore.getLevelDone(i).contains("true")) {
                setScore(String.valueOf(i), -1);
            }
        }
    }

    /**
     * Replaces all scores from a save shaped like
     * {"version":"1.0","levels":{"12":3},"model":...,"time":...}. Null or blank input leaves the
     * map empty.
     */
    public void loadFromJson(String data) {
        this.clearScores();
        if (data != null && !data.trim().equals("")) {
            try {
                JSONObject parsed = new JSONObject(data);
                // A different version returns after the clear, so the map stays empty and model
                // and savedTime keep their old values.
                if (!parsed.getString("version").equals("1.0")) {
                    return;
                }

                JSONObject json = parsed.getJSONObject("levels");
                Iterator iter = json.keys();

                while (iter.hasNext()) {
                    String levelNumber = (String) iter.next();
                    this.levelScores.put(levelNumber, json.getInt(levelNumber));
                }

                // These are read after the levels. A parse error here or in the loop is only
                // logged, which leaves the levels read so far in the map and keeps the old model
                // and savedTime.
                this.model = parsed.getString("model");
                this.savedTime = parsed.getLong("time");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Lists "level:score " pairs in the map's iteration order and then the count; {"3": 2} gives
     * "3:2  (1 objects)".
     */
    public String describe() {
        String d = "";

        String level;
        for (Iterator iterator = this.levelScores.keySet().iterator(); iterator.hasNext(); d = d + level + ":" + this.lookupScore(level) + " ") {
            level = (String) iterator.next();
        }

        d = d + " (" + this.levelScores.size() + " objects)";
        return d;
    }

    /**
     * Counts entries with a non-zero score, so -1 entries count as completed and stored zeros do
     * not.
     */
    public long countCompleted() {
        long completedLevels = 0;

        String level;
        for (Iterator iterator = this.levelScores.keySet().iterator(); iterator.hasNext(); completedLevels = completedLevels + (long) (this.lookupScore(level) != 0 ? 1 : 0)) {
            level = (String) iterator.next();
        }

        return completedLevels;
    }

    /**
     * Largest level number among the entries with a non-zero score, or -1 if there are none. Keys
     * that parseLevel cannot read contribute -1.
     */
    public int maxCompletedLevel() {
        int max = -1;

        String level;
        for (Iterator iterator = this.levelScores.keySet().iterator(); iterator.hasNext(); max = Math.max(max, this.lookupScore(level) != 0 ? this.parseLevel(level) : -1)) {
            level = (String) iterator.next();
        }

        return max;
    }

    /**
     * Scans the world's range, the same ranges getWorld uses, and returns the first level whose
     * score reads as 0, so a -1 entry counts as taken. It returns 0 when every level in the world
     * has a score and -1 for a world outside 1–8.
     */
    public int findFreeLevel(int world) {
        switch (world) {
            case 1:
                for (int i = 1; i <= 10; ++i) {
                    if (this.getScore(i) == 0) {
                        return i;
                    }
                }
                break;
            case 2:
                for (int i = 11; i <= 20; ++i) {
                    if (this.getScore(i) == 0) {
                        return i;
                    }
                }
                break;
            case 3:
                for (int i = 21; i <= 30; ++i) {
                    if (this.getScore(i) == 0) {
                        return i;
                    }
                }
                break;
            case 4:
                for (int i = 31; i <= 40; ++i) {
                    if (this.getScore(i) == 0) {
                        return i;
                    }
                }
                break;
            case 5:
                for (int i = 41; i <= 45; ++i) {
                    if (this.getScore(i) == 0) {
                        return i;
                    }
                }
                break;
            case 6:
                for (int i = 46; i <= 53; ++i) {
                    if (this.getScore(i) == 0) {
                        return i;
                    }
                }
                break;
            case 7:
                for (int i = 54; i <= 63; ++i) {
                    if (this.getScore(i) == 0) {
                        return i;
                    }
                }
                break;
            case 8:
                for (int i = 64; i <= 70; ++i) {
                    if (this.getScore(i) == 0) {
                        return i;
                    }
                }
                break;
            default:
                return -1;
        }

        return 0;
    }

    /**
     * Maps levels to worlds, e.g. 45 gives 5 and 46 gives 6; anything outside 1–70 gives 0.
     */
    public static int getWorld(int level) {
        if (level >= 1 && level <= 10) {
            return 1;
        } else if (level >= 11 && level <= 20) {
            return 2;
        } else if (level >= 21 && level <= 30) {
            return 3;
        } else if (level >= 31 && level <= 40) {
            return 4;
        } else if (level >= 41 && level <= 45) {
            return 5;
        } else if (level >= 46 && level <= 53) {
            return 6;
        } else if (level >= 54 && level <= 63) {
            return 7;
        } else {
            return level >= 64 && level <= 70 ? 8 : 0;
        }
    }

    /**
     * Trace with 4 stored: a score of 3 stores 3 and returns SCORE_IMPROVED, 6 returns
     * SCORE_NOT_IMPROVED, and 0 returns LEVEL_NOT_FINISHED. With nothing stored, 5 returns
     * NEW_LEVEL_FINISHED.
     */
    public int recordScore(int levelNumber, int newScore) {
        // A stored score of -1 counts as unfinished here, so the first real score replaces it. A
        // result of 0 is not stored, and only a positive score can improve a stored one.
        if (this.getScore(levelNumber) <= 0 && newScore != 0) {
            this.setScore(String.valueOf(levelNumber), newScore);
            return 3;
        } else if (newScore > 0 && newScore < this.getScore(levelNumber)) {
            this.setScore(String.valueOf(levelNumber), newScore);
            return 2;
        } else {
            // A negative levelNumber or a non-positive newScore gives LEVEL_NOT_FINISHED even when
            // a score is already stored.
            return levelNumber >= 0 && newScore > 0 ? 1 : 0;
        }
    }

    /**
     * Logs the failing case number from selfTest; the stored scores are not touched.
     */
    public boolean runSelfTest() {
        int testUpdateLevel = this.selfTest();
        if (testUpdateLevel != 0) {
            Log.e("jellynopuzzle", "Test failed: testUpdateLevel=" + testUpdateLevel);
        }

        return testUpdateLevel == 0;
    }

    /**
     * Encodes the toString JSON with the platform default charset, which matches the byte-array
     * constructor.
     */
    public byte[] toBytes() {
        return this.toString().getBytes();
    }

    /**
     * The same merge as mergeScores, applied to a clone so that this object stays unchanged. The
     * result starts with dirty false and has no model or savedTime.
     */
    public GameProgress mergeWith(GameProgress loadedProgress) {
        GameProgress result = this.clone();
        Iterator iterator = loadedProgress.levelScores.keySet().iterator();

        while (iterator.hasNext()) {
            String level = (String) iterator.next();
            int currentScore = result.lookupScore(level);
            int loadedScore = loadedProgress.lookupScore(level);
            if (result.updateLevel(level, currentScore, loadedScore) > 0) {
                result.dirty = true;
            }
        }

        return result;
    }

    /**
     * Folds the JSON save held by the level store into the current scores.
     */
    public void restoreFrom(LevelStore levelStore) {
        String levelsJson = levelStore.getGameProgressJson();
        this.mergeJson(levelsJson);
    }

    /**
     * Merges into the existing scores without clearing them. Null or blank input, or a version
     * other than "1.0", changes nothing. The model and time fields are ignored.
     */
    public void mergeJson(String data) {
        if (data != null && !data.trim().equals("")) {
            try {
                JSONObject parsed = new JSONObject(data);
                if (!parsed.getString("version").equals("1.0")) {
                    return;
                }

                JSONObject json = parsed.getJSONObject("levels");
                Iterator iter = json.keys();

                while (iter.hasNext()) {
                    String level = (String) iter.next();
                    int loadedScore = json.getInt(level);
                    int currentScore = this.levelScores.get(level) == null ? 0 : (Integer) this.levelScores.get(level);
                    // The loaded score is passed first, the reverse of mergeScores. The result is
                    // discarded, so this merge never sets dirty.
                    this.updateLevel(level, loadedScore, currentScore);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed save stops the merge part-way, and levels merged before the error
                // stay merged.
                throw new RuntimeException("Save data has a syntax error: " + data, e);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                throw new RuntimeException("Save data has an invalid number in it: " + data, e);
            }
        }
    }

    /**
     * Writes the format that loadFromJson and mergeJson read, stamped with the current device
     * model and time.
     */
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            Iterator iterator = this.levelScores.keySet().iterator();

            while (iterator.hasNext()) {
                String level = (String) iterator.next();
                json.put(level, this.levelScores.get(level));
            }

            JSONObject root = new JSONObject();
            root.put("version", "1.0");
            root.put("levels", json);
            root.put("model", Build.MODEL);
            root.put("time", System.currentTimeMillis());
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", e);
        }
    }

    /**
     * commit writes synchronously, including any other changes pending in prefsEditor.
     */
    public void saveTo(SharedPreferences.Editor prefsEditor, String address) {
        prefsEditor.putString(address, this.toString());
        prefsEditor.commit();
    }

    /**
     * Copies only the scores, through setScore on an empty object. Each non-zero score lands
     * unchanged because any non-zero score beats 0, stored zeros are dropped, and dirty, model and
     * savedTime keep their defaults.
     */
    @Override
    public GameProgress clone() {
        GameProgress copy = new GameProgress();
        Iterator iterator = this.levelScores.keySet().iterator();

        while (iterator.hasNext()) {
            String level = (String) iterator.next();
            copy.setScore(level, this.lookupScore(level));
        }

        return copy;
    }

}
