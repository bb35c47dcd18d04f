package com.talsarel.jellynopuzzle;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameUtils {
    /**
     * Steps the size up by 1 until the measured width reaches maxWidth. The result is the first
     * size whose width is at or over the limit, and it is at least 1; an empty string, which has
     * no width at any size, gives 1.
     */
    public static int determineMaxTextSize(String str, float maxWidth, Typeface font) {
        int size = 0;
        Paint paint = new Paint();
        if (font != null) {
            paint.setTypeface(font);
        }
        do {
            size++;
            paint.setTextSize(size);
        } while (!str.isEmpty() && paint.measureText(str) < maxWidth);

        return size;
    }

    public static int generateRandFloat()
    {
        Random g = new Random();
        // This returns an int from 0 to 99, not a float.
        return g.nextInt(100);
    }

    /**
     * Returns the level data with the edits below applied, or null when it cannot be parsed.
     */
    public static String normalizeLevelJson(String data) {
        List<GameItem> demoItems = new ArrayList<GameItem>();
        GameItem item = new GameItem();
        try {
            JSONArray levels = new JSONArray(data);
            // Extract data from the JSON
            for (int i = 0; i < levels.length(); i++) {
                JSONObject jo = levels.getJSONObject(i);
                // Shifts coordinates down by one, for example x=1 becomes x=0.
                jo.put("x", jo.getInt("x") - 1);
                jo.put("y", jo.getInt("y") - 1);
                String type = jo.getString("type");
                // matches() needs the whole string to match, so "WALL" matches but "WALLS" does
                // not.
                if (type.matches("WALL"))
                    jo.put("type", "TYPE_WALL");
                if (type.matches("JELLY"))
                    jo.put("type", "TYPE_JELLY");
                if (type.matches("GRAY"))
                    jo.put("type", "TYPE_GRAY");
                // A missing "parameter" key throws a JSONException, which ends the loop for all
                // the remaining entries.
                if (jo.getString("parameter").matches("NULL"))
                    jo.put("parameter", "WALL_1");
                jo.put("behavior", "NONE");
                jo.put("direction", "NONE");
                jo.remove("mechanics");
                jo.remove("group");
                jo.remove("connections");
                if ((jo.getInt("y") == -1) || (jo.getInt("x") == -1)
                        || (jo.getInt("y") == 8) || (jo.getInt("x") == 8)) {
                }
            }
            return levels.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String readRawTextFile(Context ctx, int resId) {
        InputStream inputStream = ctx.getResources().openRawResource(resId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();
        try {
            // Every line, including the last one, ends with '\n', whatever line ending the file
            // had.
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Closing the reader closes the resource stream under it, on both paths.
            try {
                buffreader.close();
            } catch (IOException e) {
            }
        }
        return text.toString();
    }
}
