/*
 * Builds a fixed, hard-coded level-select map: eight World entries with localized names and one
 * flat list of Path and Level nodes. Each node carries an x column from 0 to 11, a row derived
 * from ymax, and the number of the World it belongs to (0 to 7). The constructor builds both lists
 * once. After that the class only reads them: getItemById scans for a node by its getIndex value,
 * and getItem reads a node by its list position. The getters hand out the stored lists themselves
 * rather than copies.
 */
package app.map;

import android.content.res.Resources;

import com.talsarel.jellynopuzzle.R;
import com.talsarel.jellynopuzzle.menu.map.item.Level;
import com.talsarel.jellynopuzzle.menu.map.item.Path;

import mapitem.World;
import mapitem.LevelNode;

import java.util.ArrayList;

/**
 * Holds the two lists that the constructor fills and that nothing in this class changes
 * afterwards. Callers reach them through the getters below, or through the two lookups that search
 * mapItems.
 */
public class LevelMap {
    /**
     * Eight World entries whose third constructor argument runs 0 to 7, the same numbers the map
     * items pass as their third argument.
     */
    private ArrayList<World> worlds;
    /**
     * Paths and levels in the exact order they are added, which is grouped by world but not sorted
     * by level number. For example, level 7 is added before level 6, so a list position says
     * nothing about level order.
     */
    private ArrayList<LevelNode> mapItems;

    /**
     * The resources are used only to look up the eight world names. If a string id is missing, the
     * framework's getString throws and construction fails.
     */
    public LevelMap(Resources resources) {
        // Both build methods also assign their field themselves, so these assignments store the
        // same list object that was just built.
        worlds = buildWorlds(resources);
        mapItems = buildMapItems();
    }

    /**
     * Adds every path segment and level node world by world. Levels 1-10 are world 0, 11-20 world
     * 1, 21-30 world 2, 31-40 world 3, 41-45 world 4, 46-53 world 5, 54-63 world 6 and 64-70 world
     * 7. Every level number from 1 to 70 appears exactly once. Every Path and Level here passes 1
     * as the fourth argument. A Level usually shares its cell with a Path added just before it, so
     * the path entry comes earlier in the list.
     */
    private ArrayList<LevelNode> buildMapItems(){
        mapItems = new ArrayList<>();
        // Rows are written as ymax minus an offset from 0 to 4, giving y values 6, 5, 4, 3 and 2.
        // This is local to the method, so changing it does not move the 6.0f passed to each World
        // in buildWorlds.
        final float ymax = 6.0f;
        //1 level

        mapItems.add(new Path(1.0f, ymax, 0, 1, Path.PathType.PATH_RIGHT));
        // Arguments after the world number are icon color, level number, the label (here equal to
        // the number as text) and a semicolon-separated list of other level numbers. Level 1 lists
        // "0", which matches no level built here.
        mapItems.add(new Level(1.0f, ymax, 0, 1, Level.IconColor.GREEN, 1, "1", "0"));

        mapItems.add(new Path(2.0f, ymax, 0, 1, Path.PathType.PATH_HORIZONTAL));
        // Junction at column 3, row 6. It continues right to level 2 at column 4 and down through
        // column 3 (rows 5 and 4) to level 3. That is why levels 2 and 3 both list "1".
        mapItems.add(new Path(3.0f, ymax, 0, 1, Path.PathType.PATH_LEFT_UP_RIGHT));
        mapItems.add(new Path(4.0f, ymax, 0, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(4.0f, ymax, 0, 1, Level.IconColor.PINK, 2, "2", "1"));
        mapItems.add(new Path(5.0f, ymax, 0, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(3.0f, ymax - 1.0f, 0, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(3.0f, ymax - 2.0f, 0, 1, Path.PathType.PATH_UP_DOWN_RIGHT));
        mapItems.add(new Level(3.0f, ymax - 2.0f, 0, 1, Level.IconColor.PINK, 3, "3", "1")); //3 level

        mapItems.add(new Path(3.0f, ymax - 3.0f, 0, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(3.0f, ymax - 4.0f, 0, 1, Path.PathType.PATH_DOWN_RIGHT));
        mapItems.add(new Path(4.0f, ymax - 4.0f, 0, 1, Path.PathType.PATH_HORIZONTAL));
        // The list "3;7" holds two numbers: level 3 and level 7. The string is split on ';'
        // wherever it is read.
        mapItems.add(new Level(4.0f, ymax - 4.0f, 0, 1, Level.IconColor.PINK, 4, "4", "3;7"));//4 level
        mapItems.add(new Path(5.0f, ymax - 4.0f, 0, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(6.0f, ymax - 4.0f, 0, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(6.0f, ymax - 4.0f, 0, 1, Level.IconColor.PINK, 7, "7", "4;9"));//7 level
        mapItems.add(new Path(8.0f, ymax - 3.0f, 0, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(4.0f, ymax - 2.0f, 0, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(6.0f, ymax, 0, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(6.0f, ymax, 0, 1, Level.IconColor.PINK, 6, "6", "2;8"));//6 level
        mapItems.add(new Path(8.0f, ymax - 4.0f, 0, 1, Path.PathType.PATH_LEFT_DOWN_RIGHT));
        // Level 9 sits on a three-way piece at column 8, row 2 and names both 7 and 8. The nodes
        // named in these lists are not always a single step away along the drawn paths.
        mapItems.add(new Level(8.0f, ymax - 4.0f, 0, 1, Level.IconColor.PINK, 9, "9", "7;8"));//9level
        mapItems.add(new Path(9.0f, ymax - 4.0f, 0, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(7.0f, ymax, 0, 1, Path.PathType.PATH_LEFT_UP));
        mapItems.add(new Path(7.0f, ymax - 1.0f, 0, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(5.0f, ymax - 2.0f, 0, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(5.0f, ymax - 2.0f, 0, 1, Level.IconColor.PINK, 5, "5", "3;8"));//level 5
        mapItems.add(new Path(6.0f, ymax - 2.0f, 0, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(7.0f, ymax - 2.0f, 0, 1, Path.PathType.PATH_LEFT_DOWN_RIGHT));
        // Level 8 names three others (5, 6 and 9), matching the three directions of its
        // LEFT_DOWN_RIGHT piece plus the corners at columns 7 and 8.
        mapItems.add(new Level(7.0f, ymax - 2.0f, 0, 1, Level.IconColor.PINK, 8, "8", "5;6;9"));// 8 level

        mapItems.add(new Path(7.0f, ymax - 4.0f, 0, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(8.0f, ymax - 2.0f, 0, 1, Path.PathType.PATH_LEFT_UP));

        mapItems.add(new Path(10.0f, ymax - 4.0f, 0, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(10.0f, ymax - 4.0f, 0, 1, Level.IconColor.PINK, 10, "10", "9")); // level 10

        mapItems.add(new Path(11.0f, ymax - 4.0f, 0, 1, Path.PathType.PATH_HORIZONTAL));

        // World 1 starts here. Like every world after the first, its first entry is a path segment
        // at column 0, not a level.
        mapItems.add(new Path(0.0f, ymax - 4.0f, 1, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(1.0f, ymax - 4.0f, 1, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(1.0f, ymax - 4.0f, 1, 1, Level.IconColor.ORANGE, 11, "11", "10")); // level 11

        mapItems.add(new Path(2.0f, ymax - 2.0f, 1, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(2.0f, ymax - 3.0f, 1, 1, Path.PathType.PATH_VERTICAL));

        mapItems.add(new Path(2.0f, ymax - 1.0f, 1, 1, Path.PathType.PATH_UP_RIGHT));
        mapItems.add(new Level(2.0f, ymax - 1.0f, 1, 1, Level.IconColor.ORANGE, 12, "12", "11")); // level 12

        mapItems.add(new Path(3.0f, ymax - 1.0f, 1, 1, Path.PathType.PATH_HORIZONTAL));

        mapItems.add(new Path(4.0f, ymax - 1.0f, 1, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(4.0f, ymax - 1.0f, 1, 1, Level.IconColor.ORANGE, 14, "14", "12")); // level 14
        mapItems.add(new Path(5.0f, ymax - 1.0f, 1, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(6.0f, ymax - 1.0f, 1, 1, Path.PathType.PATH_LEFT_UP_RIGHT));
        mapItems.add(new Level(6.0f, ymax - 1.0f, 1, 1, Level.IconColor.ORANGE, 16, "16", "14;15")); // level 16
        mapItems.add(new Path(7.0f, ymax - 1.0f, 1, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(8.0f, ymax - 1.0f, 1, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(8.0f, ymax - 1.0f, 1, 1, Level.IconColor.ORANGE, 18, "18", "16")); // level 18
        mapItems.add(new Path(9.0f, ymax - 1.0f, 1, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(10.0f, ymax - 1.0f, 1, 1, Path.PathType.PATH_LEFT_UP));
        // Junction at column 2, row 2 right after level 11. It branches right to level 13 and up
        // column 2 to level 12, so both list "11".
        mapItems.add(new Path(2.0f, ymax - 4.0f, 1, 1, Path.PathType.PATH_LEFT_DOWN_RIGHT));
        mapItems.add(new Path(3.0f, ymax - 4.0f, 1, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(3.0f, ymax - 4.0f, 1, 1, Level.IconColor.ORANGE, 13, "13", "11")); // level 13
        mapItems.add(new Path(4.0f, ymax - 4.0f, 1, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(5.0f, ymax - 4.0f, 1, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(5.0f, ymax - 4.0f, 1, 1, Level.IconColor.ORANGE, 15, "15", "13")); // level 15
        mapItems.add(new Path(6.0f, ymax - 4.0f, 1, 1, Path.PathType.PATH_LEFT_DOWN_RIGHT));
        mapItems.add(new Path(7.0f, ymax - 4.0f, 1, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(7.0f, ymax - 4.0f, 1, 1, Level.IconColor.ORANGE, 17, "17", "15;16"));//17 level
        mapItems.add(new Path(8.0f, ymax - 4.0f, 1, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(9.0f, ymax - 4.0f, 1, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(9.0f, ymax - 4.0f, 1, 1, Level.IconColor.ORANGE, 19, "19", "17"));//19 level
        // From here column 10 climbs rows 2 to 4, merging level 19's lower route with level 18's
        // upper route at level 20. Level 20's list is "18;19".
        mapItems.add(new Path(10.0f, ymax - 4.0f, 1, 1, Path.PathType.PATH_LEFT_DOWN));
        mapItems.add(new Path(10.0f, ymax - 3.0f, 1, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(10.0f, ymax - 2.0f, 1, 1, Path.PathType.PATH_UP_DOWN_RIGHT));
        mapItems.add(new Level(10.0f, ymax - 2.0f, 1, 1, Level.IconColor.ORANGE, 20, "20", "18;19"));//20 level
        mapItems.add(new Path(11.0f, ymax - 2.0f, 1, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(6.0f, ymax - 3.0f, 1, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(6.0f, ymax - 2.0f, 1, 1, Path.PathType.PATH_VERTICAL));
        // A left-up-down junction at column 0, row 4 fans out to rows 3 and 5. Levels 21 and 22
        // therefore both list "20".
        mapItems.add(new Path(0.0f, ymax - 2.0f, 2, 1, Path.PathType.PATH_LEFT_UP_DOWN));
        mapItems.add(new Path(0.0f, ymax - 3.0f, 2, 1, Path.PathType.PATH_DOWN_RIGHT));
        mapItems.add(new Path(0.0f, ymax - 1.0f, 2, 1, Path.PathType.PATH_UP_RIGHT));
        mapItems.add(new Path(1.0f, ymax - 3.0f, 2, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(1.0f, ymax - 3.0f, 2, 1, Level.IconColor.GREEN, 21, "21", "20"));//21 level
        mapItems.add(new Path(1.0f, ymax - 1.0f, 2, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(1.0f, ymax - 1.0f, 2, 1, Level.IconColor.GREEN, 22, "22", "20"));//22 level
        mapItems.add(new Path(2.0f, ymax - 3.0f, 2, 1, Path.PathType.PATH_LEFT_DOWN));
        mapItems.add(new Path(2.0f, ymax - 2.0f, 2, 1, Path.PathType.PATH_UP_DOWN_RIGHT));
        mapItems.add(new Path(2.0f, ymax - 1.0f, 2, 1, Path.PathType.PATH_LEFT_UP));

        mapItems.add(new Path(3.0f, ymax - 2.0f, 2, 1, Path.PathType.PATH_HORIZONTAL));
        // Level 23 at column 3, row 4 is where the two branches from 21 and 22 rejoin, so it lists
        // both.
        mapItems.add(new Level(3.0f, ymax - 2.0f, 2, 1, Level.IconColor.GREEN, 23, "23", "21;22"));//23 level
        // Another three-way split: down column 4 to row 2 toward level 24, and up column 4 to row
        // 6 toward level 25. Both list "23".
        mapItems.add(new Path(4.0f, ymax - 2.0f, 2, 1, Path.PathType.PATH_LEFT_UP_DOWN));
        mapItems.add(new Path(4.0f, ymax - 3.0f, 2, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(4.0f, ymax - 4.0f, 2, 1, Path.PathType.PATH_DOWN_RIGHT));

        mapItems.add(new Path(4.0f, ymax - 1.0f, 2, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(4.0f, ymax - 0.0f, 2, 1, Path.PathType.PATH_UP_RIGHT));
        mapItems.add(new Path(5.0f, ymax - 0.0f, 2, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(5.0f, ymax - 0.0f, 2, 1, Level.IconColor.GREEN, 25, "25", "23"));//25 level
        mapItems.add(new Path(6.0f, ymax - 0.0f, 2, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(7.0f, ymax - 0.0f, 2, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(7.0f, ymax - 0.0f, 2, 1, Level.IconColor.GREEN, 27, "27", "25"));//27 level
        mapItems.add(new Path(8.0f, ymax - 0.0f, 2, 1, Path.PathType.PATH_LEFT_UP_RIGHT));
        mapItems.add(new Path(9.0f, ymax - 0.0f, 2, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(9.0f, ymax - 0.0f, 2, 1, Level.IconColor.GREEN, 29, "29", "24;27"));//29 level
        mapItems.add(new Path(10.0f, ymax - 0.0f, 2, 1, Path.PathType.PATH_LEFT_UP));
        mapItems.add(new Path(10.0f, ymax - 1.0f, 2, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(8.0f, ymax - 1.0f, 2, 1, Path.PathType.PATH_VERTICAL));

        mapItems.add(new Path(7.0f, ymax - 2.0f, 2, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(8.0f, ymax - 2.0f, 2, 1, Path.PathType.PATH_LEFT_DOWN));
        mapItems.add(new Path(6.0f, ymax - 2.0f, 2, 1, Path.PathType.PATH_UP_RIGHT));
        mapItems.add(new Path(6.0f, ymax - 3.0f, 2, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(6.0f, ymax - 4.0f, 2, 1, Path.PathType.PATH_LEFT_DOWN_RIGHT));
        mapItems.add(new Path(5.0f, ymax - 4.0f, 2, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(5.0f, ymax - 4.0f, 2, 1, Level.IconColor.GREEN, 24, "24", "23"));//24 level
        mapItems.add(new Path(7.0f, ymax - 4.0f, 2, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(7.0f, ymax - 4.0f, 2, 1, Level.IconColor.GREEN, 26, "26", "24;27"));//26 level
        mapItems.add(new Path(8.0f, ymax - 4.0f, 2, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(9.0f, ymax - 4.0f, 2, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(9.0f, ymax - 4.0f, 2, 1, Level.IconColor.GREEN, 28, "28", "26"));//28 level
        mapItems.add(new Path(10.0f, ymax - 4.0f, 2, 1, Path.PathType.PATH_LEFT_DOWN));
        mapItems.add(new Path(10.0f, ymax - 3.0f, 2, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(10.0f, ymax - 2.0f, 2, 1, Path.PathType.PATH_UP_DOWN_RIGHT));
        // Level 30 rejoins the row-2 and row-6 chains through column 10, naming 28 and 29.
        mapItems.add(new Level(10.0f, ymax - 2.0f, 2, 1, Level.IconColor.GREEN, 30, "30", "28;29"));//30 level
        mapItems.add(new Path(11.0f, ymax - 2.0f, 2, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(0.0f, ymax - 2.0f, 3, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(1.0f, ymax - 2.0f, 3, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(1.0f, ymax - 2.0f, 3, 1, Level.IconColor.RED, 31, "31", "30"));//31 level
        // Splits world 3 into an upper chain (32, 34, 36, 38) and a lower chain (33, 35, 37, 39)
        // that both start from level 31.
        mapItems.add(new Path(2.0f, ymax - 2.0f, 3, 1, Path.PathType.PATH_LEFT_UP_DOWN));
        mapItems.add(new Path(2.0f, ymax - 3.0f, 3, 1, Path.PathType.PATH_DOWN_RIGHT));
        mapItems.add(new Path(3.0f, ymax - 3.0f, 3, 1, Path.PathType.PATH_LEFT_UP));
        mapItems.add(new Level(3.0f, ymax - 3.0f, 3, 1, Level.IconColor.RED, 32, "32", "31"));//32 level
        mapItems.add(new Path(3.0f, ymax - 4.0f, 3, 1, Path.PathType.PATH_DOWN_RIGHT));
        mapItems.add(new Path(4.0f, ymax - 4.0f, 3, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(4.0f, ymax - 4.0f, 3, 1, Level.IconColor.RED, 34, "34", "32"));//34 level
        mapItems.add(new Path(5.0f, ymax - 4.0f, 3, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(6.0f, ymax - 4.0f, 3, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(7.0f, ymax - 4.0f, 3, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(7.0f, ymax - 4.0f, 3, 1, Level.IconColor.RED, 36, "36", "34"));//36 level
        mapItems.add(new Path(8.0f, ymax - 4.0f, 3, 1, Path.PathType.PATH_LEFT_DOWN));
        mapItems.add(new Path(8.0f, ymax - 3.0f, 3, 1, Path.PathType.PATH_UP_RIGHT));
        mapItems.add(new Level(8.0f, ymax - 3.0f, 3, 1, Level.IconColor.RED, 38, "38", "36"));//38 level
        mapItems.add(new Path(9.0f, ymax - 3.0f, 3, 1, Path.PathType.PATH_LEFT_DOWN));

        mapItems.add(new Path(2.0f, ymax - 1.0f, 3, 1, Path.PathType.PATH_UP_RIGHT));
        mapItems.add(new Path(3.0f, ymax - 1.0f, 3, 1, Path.PathType.PATH_LEFT_DOWN));
        mapItems.add(new Level(3.0f, ymax - 1.0f, 3, 1, Level.IconColor.RED, 33, "33", "31"));//33 level
        mapItems.add(new Path(3.0f, ymax - 0.0f, 3, 1, Path.PathType.PATH_UP_RIGHT));
        mapItems.add(new Path(4.0f, ymax - 0.0f, 3, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(4.0f, ymax - 0.0f, 3, 1, Level.IconColor.RED, 35, "35", "33"));//35 level
        mapItems.add(new Path(5.0f, ymax - 0.0f, 3, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(6.0f, ymax - 0.0f, 3, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(7.0f, ymax - 0.0f, 3, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(7.0f, ymax - 0.0f, 3, 1, Level.IconColor.RED, 37, "37", "35"));//37 level
        mapItems.add(new Path(8.0f, ymax - 0.0f, 3, 1, Path.PathType.PATH_LEFT_UP));
        mapItems.add(new Path(8.0f, ymax - 1.0f, 3, 1, Path.PathType.PATH_DOWN_RIGHT));
        mapItems.add(new Level(8.0f, ymax - 1.0f, 3, 1, Level.IconColor.RED, 39, "39", "37"));//39 level
        mapItems.add(new Path(9.0f, ymax - 1.0f, 3, 1, Path.PathType.PATH_LEFT_UP));
        mapItems.add(new Path(9.0f, ymax - 2.0f, 3, 1, Path.PathType.PATH_UP_DOWN_RIGHT));
        mapItems.add(new Path(10.0f, ymax - 2.0f, 3, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(10.0f, ymax - 2.0f, 3, 1, Level.IconColor.RED, 40, "40", "38;39"));//40 level
        mapItems.add(new Path(11.0f, ymax - 2.0f, 3, 1, Path.PathType.PATH_HORIZONTAL));
        // World 4 is a single chain with no branches: each of levels 41 to 45 lists only the level
        // before it.
        mapItems.add(new Path(0.0f, ymax - 2.0f, 4, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(1.0f, ymax - 2.0f, 4, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(2.0f, ymax - 2.0f, 4, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(2.0f, ymax - 2.0f, 4, 1, Level.IconColor.TURQUOISE, 41, "41", "40"));//41 level
        mapItems.add(new Path(3.0f, ymax - 2.0f, 4, 1, Path.PathType.PATH_LEFT_UP));
        mapItems.add(new Path(3.0f, ymax - 3.0f, 4, 1, Path.PathType.PATH_DOWN_RIGHT));
        mapItems.add(new Path(4.0f, ymax - 3.0f, 4, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(4.0f, ymax - 3.0f, 4, 1, Level.IconColor.TURQUOISE, 42, "42", "41"));//42 level
        mapItems.add(new Path(5.0f, ymax - 3.0f, 4, 1, Path.PathType.PATH_LEFT_DOWN));
        mapItems.add(new Path(5.0f, ymax - 2.0f, 4, 1, Path.PathType.PATH_UP_RIGHT));
        mapItems.add(new Path(6.0f, ymax - 2.0f, 4, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(6.0f, ymax - 2.0f, 4, 1, Level.IconColor.TURQUOISE, 43, "43", "42"));//43 level
        mapItems.add(new Path(7.0f, ymax - 2.0f, 4, 1, Path.PathType.PATH_LEFT_UP));
        mapItems.add(new Path(7.0f, ymax - 3.0f, 4, 1, Path.PathType.PATH_DOWN_RIGHT));
        mapItems.add(new Path(8.0f, ymax - 3.0f, 4, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(8.0f, ymax - 3.0f, 4, 1, Level.IconColor.TURQUOISE, 44, "44", "43"));//44 level
        mapItems.add(new Path(9.0f, ymax - 3.0f, 4, 1, Path.PathType.PATH_LEFT_DOWN));
        mapItems.add(new Path(9.0f, ymax - 2.0f, 4, 1, Path.PathType.PATH_UP_RIGHT));
        mapItems.add(new Path(10.0f, ymax - 2.0f, 4, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(10.0f, ymax - 2.0f, 4, 1, Level.IconColor.TURQUOISE, 45, "45", "44"));//45 level
        mapItems.add(new Path(11.0f, ymax - 2.0f, 4, 1, Path.PathType.PATH_HORIZONTAL));
        // World 5 starts on row 4. Level 46 sits on a LEFT_DOWN corner and leads to row 6 through
        // column 1.
        mapItems.add(new Path(0.0f, ymax - 2.0f, 5, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(1.0f, ymax - 2.0f, 5, 1, Path.PathType.PATH_LEFT_DOWN));
        mapItems.add(new Level(1.0f, ymax - 2.0f, 5, 1, Level.IconColor.PURPLE, 46, "46", "45"));//46 level
        mapItems.add(new Path(1.0f, ymax - 1.0f, 5, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(1.0f, ymax - 0.0f, 5, 1, Path.PathType.PATH_UP_RIGHT));
        mapItems.add(new Level(1.0f, ymax - 0.0f, 5, 1, Level.IconColor.PURPLE, 47, "47", "46"));//47 level
        // ".0f" is the same value as 0.0f, so this segment is on row 6 like its neighbors.
        mapItems.add(new Path(2.0f, ymax - .0f, 5, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(3.0f, ymax - 0.0f, 5, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(3.0f, ymax - 0.0f, 5, 1, Level.IconColor.PURPLE, 48, "48", "47"));//48 level
        mapItems.add(new Path(4.0f, ymax - 0.0f, 5, 1, Path.PathType.PATH_HORIZONTAL));
        // Level 49 sits on a three-way piece. Its right branch leads to level 51 on row 6, and its
        // lower branch leads down column 5 to level 50 on row 4. Both list "49".
        mapItems.add(new Path(5.0f, ymax - 0.0f, 5, 1, Path.PathType.PATH_LEFT_UP_RIGHT));
        mapItems.add(new Level(5.0f, ymax - 0.0f, 5, 1, Level.IconColor.PURPLE, 49, "49", "48"));//49 level
        mapItems.add(new Path(5.0f, ymax - 1.0f, 5, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(5.0f, ymax - 2.0f, 5, 1, Path.PathType.PATH_DOWN_RIGHT));
        mapItems.add(new Path(6.0f, ymax - 2.0f, 5, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(6.0f, ymax - 2.0f, 5, 1, Level.IconColor.PURPLE, 50, "50", "49"));//50 level
        mapItems.add(new Path(6.0f, ymax - 0.0f, 5, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(7.0f, ymax - 0.0f, 5, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(7.0f, ymax - 0.0f, 5, 1, Level.IconColor.PURPLE, 51, "51", "49"));//51 level
        mapItems.add(new Path(8.0f, ymax - 0.0f, 5, 1, Path.PathType.PATH_LEFT_UP));
        mapItems.add(new Path(8.0f, ymax - 1.0f, 5, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(7.0f, ymax - 2.0f, 5, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(8.0f, ymax - 2.0f, 5, 1, Path.PathType.PATH_LEFT_DOWN_RIGHT));
        mapItems.add(new Level(8.0f, ymax - 2.0f, 5, 1, Level.IconColor.PURPLE, 52, "52", "50;51"));//52 level
        mapItems.add(new Path(9.0f, ymax - 2.0f, 5, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(10.0f, ymax - 2.0f, 5, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(10.0f, ymax - 2.0f, 5, 1, Level.IconColor.PURPLE, 53, "53", "52"));//53 level
        mapItems.add(new Path(11.0f, ymax - 2.0f, 5, 1, Path.PathType.PATH_HORIZONTAL));
        // World 6 enters on row 4 and splits at column 1 toward row 3 (level 54) and row 5 (level
        // 55). Both list "53".
        mapItems.add(new Path(0.0f, ymax - 2.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(1.0f, ymax - 2.0f, 6, 1, Path.PathType.PATH_LEFT_UP_DOWN));
        mapItems.add(new Path(1.0f, ymax - 3.0f, 6, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Level(1.0f, ymax - 3.0f, 6, 1, Level.IconColor.BLUE, 54, "54", "53"));//54 level
        mapItems.add(new Path(1.0f, ymax - 4.0f, 6, 1, Path.PathType.PATH_DOWN_RIGHT));
        mapItems.add(new Path(1.0f, ymax - 1.0f, 6, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Level(1.0f, ymax - 1.0f, 6, 1, Level.IconColor.BLUE, 55, "55", "53"));//55 level
        mapItems.add(new Path(1.0f, ymax - 0.0f, 6, 1, Path.PathType.PATH_UP_RIGHT));
        mapItems.add(new Path(2.0f, ymax - 4.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(2.0f, ymax - 4.0f, 6, 1, Level.IconColor.BLUE, 56, "56", "54"));//56 level
        mapItems.add(new Path(2.0f, ymax - 0.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(2.0f, ymax - 0.0f, 6, 1, Level.IconColor.BLUE, 59, "59", "55"));//59 level
        mapItems.add(new Path(3.0f, ymax - 4.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(4.0f, ymax - 4.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(3.0f, ymax - 0.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(4.0f, ymax - 0.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        // Junction at column 5, row 2 after level 57. It continues right toward level 61 and up
        // column 5 to level 58 on row 4, so both list "57".
        mapItems.add(new Path(5.0f, ymax - 4.0f, 6, 1, Path.PathType.PATH_LEFT_DOWN_RIGHT));
        mapItems.add(new Level(5.0f, ymax - 4.0f, 6, 1, Level.IconColor.BLUE, 57, "57", "56"));//57 level
        mapItems.add(new Path(5.0f, ymax - 3.0f, 6, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(5.0f, ymax - 2.0f, 6, 1, Path.PathType.PATH_UP_RIGHT));
        mapItems.add(new Path(5.0f, ymax - 0.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(6.0f, ymax - 4.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(6.0f, ymax - 2.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(6.0f, ymax - 2.0f, 6, 1, Level.IconColor.BLUE, 58, "58", "57"));//58 level
        mapItems.add(new Path(6.0f, ymax - 0.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(5.0f, ymax - 0.0f, 6, 1, Level.IconColor.BLUE, 60, "60", "59"));//60 level
        mapItems.add(new Path(7.0f, ymax - 4.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(7.0f, ymax - 2.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(7.0f, ymax - 0.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(8.0f, ymax - 4.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(8.0f, ymax - 4.0f, 6, 1, Level.IconColor.BLUE, 61, "61", "57"));//61 level
        mapItems.add(new Path(8.0f, ymax - 2.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(8.0f, ymax - 0.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(9.0f, ymax - 4.0f, 6, 1, Path.PathType.PATH_LEFT_DOWN));
        mapItems.add(new Path(9.0f, ymax - 3.0f, 6, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(9.0f, ymax - 2.0f, 6, 1, Path.PathType.PATH_LEFT_UP_RIGHT_DOWN));
        mapItems.add(new Path(9.0f, ymax - 1.0f, 6, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Path(9.0f, ymax - 0.0f, 6, 1, Path.PathType.PATH_LEFT_UP));
        mapItems.add(new Level(8.0f, ymax - 0.0f, 6, 1, Level.IconColor.BLUE, 62, "62", "60"));//62 level
        mapItems.add(new Path(10.0f, ymax - 2.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        // The list "61;58;62" gives the three routes meeting at the four-way piece. The order
        // inside the string is not numeric.
        mapItems.add(new Level(10.0f, ymax - 2.0f, 6, 1, Level.IconColor.BLUE, 63, "63", "61;58;62"));//63 level
        mapItems.add(new Path(11.0f, ymax - 2.0f, 6, 1, Path.PathType.PATH_HORIZONTAL));
        // World 7 is the last world and enters on row 4 from column 0.
        mapItems.add(new Path(0.0f, ymax - 2.0f, 7, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(1.0f, ymax - 2.0f, 7, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(1.0f, ymax - 2.0f, 7, 1, Level.IconColor.BLACK, 64, "64", "63"));//64 level
        mapItems.add(new Path(2.0f, ymax - 2.0f, 7, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(3.0f, ymax - 4.0f, 7, 1, Path.PathType.PATH_DOWN_RIGHT));
        mapItems.add(new Path(3.0f, ymax - 3.0f, 7, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Level(3.0f, ymax - 3.0f, 7, 1, Level.IconColor.BLACK, 65, "65", "64"));//65 level
        mapItems.add(new Path(3.0f, ymax - 2.0f, 7, 1, Path.PathType.PATH_LEFT_UP_DOWN));
        mapItems.add(new Path(3.0f, ymax - 1.0f, 7, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Level(3.0f, ymax - 1.0f, 7, 1, Level.IconColor.BLACK, 66, "66", "64"));//66 level
        mapItems.add(new Path(3.0f, ymax - 0.0f, 7, 1, Path.PathType.PATH_UP_RIGHT));
        mapItems.add(new Path(4.0f, ymax - 4.0f, 7, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(4.0f, ymax - 0.0f, 7, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(5.0f, ymax - 4.0f, 7, 1, Path.PathType.PATH_LEFT_DOWN));
        mapItems.add(new Path(5.0f, ymax - 3.0f, 7, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Level(5.0f, ymax - 3.0f, 7, 1, Level.IconColor.BLACK, 67, "67", "65"));//67 level
        mapItems.add(new Path(5.0f, ymax - 1.0f, 7, 1, Path.PathType.PATH_VERTICAL));
        mapItems.add(new Level(5.0f, ymax - 1.0f, 7, 1, Level.IconColor.BLACK, 68, "68", "66"));//68 level
        mapItems.add(new Path(5.0f, ymax - 0.0f, 7, 1, Path.PathType.PATH_LEFT_UP));
        mapItems.add(new Path(5.0f, ymax - 2.0f, 7, 1, Path.PathType.PATH_UP_DOWN_RIGHT));
        mapItems.add(new Path(6.0f, ymax - 2.0f, 7, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Path(7.0f, ymax - 2.0f, 7, 1, Path.PathType.PATH_HORIZONTAL));
        mapItems.add(new Level(7.0f, ymax - 2.0f, 7, 1, Level.IconColor.BLACK, 69, "69", "67;68"));//69 level
        mapItems.add(new Path(8.0f, ymax - 2.0f, 7, 1, Path.PathType.PATH_HORIZONTAL));
        // The final segment is PATH_LEFT and no column-11 segment follows it, unlike the end of
        // each earlier world, so level 70 closes the map.
        mapItems.add(new Path(9.0f, ymax - 2.0f, 7, 1, Path.PathType.PATH_LEFT));
        mapItems.add(new Level(9.0f, ymax - 2.0f, 7, 1, Level.IconColor.BLACK, 70, "70", "69"));//70 level

        // This is the same list already stored in mapItems. The constructor's assignment does not
        // create a second copy.
        return mapItems;
    }

    /**
     * Adds one World per world number, 0 to 7, each named from its own string resource. Any other
     * arguments are the same for all eight. The list is also assigned to the field here.
     */
    private ArrayList<World> buildWorlds (Resources resources){

        worlds = new ArrayList<>();
        // Arguments are 6.0f, .5f, the world number, 1 and the localized name. The world number
        // must match the third argument of that world's paths and levels in buildMapItems.
        worlds.add(new World(6.0f, .5f, 0, 1, resources.getString(R.string.worldname1)));
        worlds.add(new World(6.0f, .5f, 1, 1, resources.getString(R.string.worldname2)));
        worlds.add(new World(6.0f, .5f, 2, 1, resources.getString(R.string.worldname3)));
        worlds.add(new World(6.0f, .5f, 3, 1, resources.getString(R.string.worldname4)));
        worlds.add(new World(6.0f, .5f, 4, 1, resources.getString(R.string.worldname5)));
        worlds.add(new World(6.0f, .5f, 5, 1, resources.getString(R.string.worldname6)));
        worlds.add(new World(6.0f, .5f, 6, 1, resources.getString(R.string.worldname7)));
        worlds.add(new World(6.0f, .5f, 7, 1, resources.getString(R.string.worldname8)));

        return worlds;
    }

    /**
     * Linear search over all nodes, paths included, comparing each node's getIndex with id. The
     * search is O(n) over about 300 entries, and the first match in insertion order wins.
     */
    public LevelInfo getItemById(int id){
        for (int i = 0; i < mapItems.size(); i++){
            if (mapItems.get(i).getIndex() == id){
                // A new LevelInfo is built from the node's four position values on every call, so
                // the caller gets values rather than the stored node.
                return new LevelInfo(mapItems.get(i).getPosX(), mapItems.get(i).getPosY(), mapItems.get(i).getGridX(), mapItems.get(i).getGridY());
            }
        }
        // The -1 values stand for "no match". Callers need to test for them before using the
        // result as a position.
        return new LevelInfo(-1.0f, -1.0f, -1, -1);
        // if index couldn't be found
    }
    /**
     * Unlike getItemById, this reads by list position, not by level number. getItem(0) is the
     * first Path of world 0, not level 1. Ids outside 0 to size-1 make ArrayList throw
     * IndexOutOfBoundsException.
     */
    public LevelNode getItem(int id){
        return mapItems.get(id);
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this map's
     * worlds too.
     */
    public ArrayList<World> getWorlds(){
        return worlds;
    }
    /**
     * Returns the live list. Changing it changes what getItem and getItemById see afterwards.
     */
    public ArrayList<LevelNode> getMapItems(){
        return mapItems;
    }


}
