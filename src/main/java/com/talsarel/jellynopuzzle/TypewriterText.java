/*
 * Reveals a level's tutorial or comment text one character at a time, in pages split at '#'
 * markers. start picks the text from the level number and whether the level is beginning or
 * ending, then resets the reveal state. Each toString call steps visibleEnd once TIME_BETWEEN_CHAR
 * milliseconds have passed and sets waiting when it reaches a '#' or the end of the text. advance
 * either jumps to the next marker or, when waiting, moves the page start past it, and getLine
 * splits the current page into lines.
 */
package com.talsarel.jellynopuzzle;

import android.content.Context;

public class TypewriterText {
    /**
     * Milliseconds between revealed characters, compared against System.currentTimeMillis in
     * toString.
     */
    public static final int TIME_BETWEEN_CHAR = 15;
    public int level;
    /**
     * Reset to 0 by start, so the first toString call after it steps at once.
     */
    private long lastTick = 0;
    /**
     * Index where the current page begins; advance moves it one past a '#'.
     */
    private int textStart = 0;
    /**
     * Exclusive end of the shown substring, which runs from textStart up to this index.
     */
    public int visibleEnd;
    private int markerIndex = 0;
    public int lineCount = 0;
    /**
     * Set on reaching a '#' or the end of the text; it stops further steps until advance clears
     * it.
     */
    private boolean waiting = false;
    /**
     * Set at the end of the text, so the next advance while waiting clears the text.
     */
    private boolean finished = false;
    public boolean enabled = false;
    public static final int AT_START = 0;
    public static final int AT_END = 1;
    private Context context;
    private String text;
    private String[] lines;
    public TypewriterText(Context c) {
        visibleEnd = 0;
        context = c;
    }

    /**
     * tutorial5 is chosen only while the stored intro level is 0; storing this level makes later
     * calls for level 2 or 3 get empty text.
     */
    private void applyIntroText(Context c, int level) {
        if (LevelStore.getIntroTextLevel(c) == 0) {
            text = c.getResources().getString(R.string.tutorial5);
            LevelStore.setIntroTextLevel(c, level);
        } else {
            text = "";
        }
    }

    private void applyBuyText(Context c)
    {
        if (LevelStore.getBuyText(c)) {
            text = c.getResources().getString(R.string.paidcomment);
        } else {
            text = "";
        }
    }

    /**
     * modepos is AT_START or AT_END; any other value, and any level without a case, leaves the
     * text empty.
     */
    private void setTextForState(int level, int modepos, Context c) {
        this.level = level;
        if (modepos == AT_START) {
            switch (level) {
                case 0:
                    text = "";
                    break;
                case 1:
                    text = c.getResources().getString(R.string.tutorial0);
                    break;
                case 2:
                case 3:
                    applyIntroText(c, level);
                    break;
                case 9:
                    text = c.getResources().getString(R.string.tutorial7);
                    break;
                case 11:
                    text = c.getResources().getString(R.string.tutorial8);
                    break;
                case 30:
                    text = c.getResources().getString(R.string.tutorial9);
                    break;
                default:
                    text = "";
                    break;
            }
        } else if (modepos == AT_END) {
            switch (level) {
                case 1:
                    text = c.getResources().getString(R.string.comment1);
                    break;
                case 11:
                    applyBuyText(c);
                    break;
                case 70:
                    text = c.getResources().getString(R.string.comment2);
                    break;
                default:
                    text = "";
            }
        } else {
            text = "";
        }
    }

    /**
     * The result is one more than the number of '\n' characters, so text with no newline counts as
     * one line; it is also stored in lineCount.
     */
    private int countLines(String text, String whichNewline) {
        lineCount = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lineCount++;
            }
        }
        return lineCount;
    }

    public int countLinesToMarker() {
        markerIndex = text.indexOf("#", textStart);
        // A marker at index 0 is handled like no marker, which indexOf reports as -1.
        if (markerIndex > 0) {
            return countLines(
                    text.substring(textStart, markerIndex), "\n");
        } else {
            // With no marker, the last character of the text is left out of the count.
            return countLines(
                    text.substring(textStart, text.length() - 1), "\n");
        }
    }

    public boolean hasText() {
        return text.length() > 0;
    }

    /**
     * Example with "ab#cd": a call before the marker sets visibleEnd to 1; the next toString steps
     * it to 2, sees '#', sets waiting and shows "ab"; the following call sets textStart and
     * visibleEnd to 3, the start of "cd".
     */
    public boolean advance() {
        if (waiting) {
            waiting = false;
            if (finished) {
                text = "";
            }
            textStart = ++visibleEnd;
        } else {
            markerIndex = text.indexOf("#", textStart);
            if (markerIndex > 0) {
                visibleEnd = markerIndex - 1;
            } else {
                visibleEnd = text.length() - 1;
            }
        }
        return text == "";
    }

    public void start(int level, int modepos) {
        setTextForState(level, modepos, context);
        lastTick = 0;
        textStart = 0;
        visibleEnd = 0;
        markerIndex = 0;
        lineCount = 0;
        waiting = false;
        finished = false;
    }

    public String getLine(int lineIndex) {
        if (lineIndex == 0)
            lines = this.toString().split("\n");
        if (lines.length > lineIndex)
            return lines[lineIndex];
        return "";
    }

    @Override
    public String toString() {
        if (text.length() == 0) {
            return "";
        }
        if (System.currentTimeMillis() - lastTick > TIME_BETWEEN_CHAR) {
            lastTick = System.currentTimeMillis();
            if (!waiting) {
                visibleEnd++;
            }
        }
        if (text.length() > visibleEnd) {
            if (text.charAt(visibleEnd) == '#') {
                waiting = true;
            }
            // The shown part ends before visibleEnd, so a '#' at visibleEnd is not shown.
            return text.substring(textStart, visibleEnd);
        } else {
            waiting = true;
            finished = true;
            // Past the end of the text, the page is shown without its final character.
            return text.substring(textStart, text.length() - 1);
        }
    }
}
