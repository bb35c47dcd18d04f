package com.talsarel.jellynopuzzle;

import android.content.Context;

public abstract class LevelLoader {
	/**
	 * Each configure method sets jellyColor, but level() overwrites it straight after, so these
	 * values only last when a method is called from elsewhere.
	 */
	private static void configureBasicEmitters(GameSession g) {
		g.jellyColor = ColorInterpolator.MAP_COLOR_0;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BALLOON,0.15f,0.25f,1f,0.1f,-0.5f,0.1f,1.0f,0.1f,0.00003f));
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BALLOON,0.2f,0.35f,1f,0.35f,-0.5f,0.35f,0.5f,0.35f,0.00002f));
		
		// These three differ only in the fourth argument, 0, 0.4 and 0.8, which steps them evenly
		// by 0.4.
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN,0.4005f,0.5f,0f,0.5f));
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN,0.4005f,0.5f,0.4f,0.5f));
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN,0.4005f,0.5f,0.8f,0.5f));
	}
	
	private static void configureRandomSprinkles(GameSession g) {
		g.jellyColor = ColorInterpolator.MAP_COLOR_0;
		for (int i =0; i < 10; i++) {
			// Math.random returns values in [0, 1), so a*0.5+0.1 lies in [0.1, 0.6) and b*1.1-0.1
			// lies in [-0.1, 1.0). For example, a = 0.4 gives 0.3.
			float a = (float)Math.random();
			float b = (float)Math.random();
            // The last argument lies in (0.00004, 0.00005], so each of the ten sprinkles gets a
            // slightly different value. Positions change on every load, so this level never looks
            // the same twice.
            g.animators.add(new BubbleInfo(BubbleInfo.IMG_SMALL_CLOUDS,0.08f,0.06f,1f,a*0.5f+0.1f,-0.1f,a*0.5f+0.1f,b*1.1f-0.1f,a*0.5f+0.1f,0.00005f-(float)Math.random()*0.00001f));
		}
		// This is the same trio of three as in the other methods, but with the first argument 8
		// and the last two values 0.4 and 0.6.
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BLOCKS,0.4005f,0.4f,0f,0.6f));
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BLOCKS,0.4005f,0.4f,0.4f,0.6f));
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BLOCKS,0.4005f,0.4f,0.8f,0.6f));
	}
	
	/**
	 * Recolors every type 1 tile in the parsed layout, then surrounds the 12 x 8 field (columns 0
	 * to 11, rows 0 to 7) with type 1 tiles of the same colorId.
	 */
	private static void setupGridTiles(GameSession g, int myJellyColor) {
		// Only tiles already in the list are recolored; border tiles added below get the colorId
		// through their constructor.
		for (int i = 0; i < g.items.size(); i++) {
            if (g.items.get(i).type == GameItem.TYPE_WALL)
            	g.items.get(i).colorId = myJellyColor;
		}
		
		// border tiles around the 12 x 8 play field
		for (int i = -3; i < 15; i++) {
			for (int j = -2; j < 10; j++) {
				// Side columns take every row, corners included, so the else branch adds only the
				// top and bottom rows between columns 0 and 11.
				if (i < 0 || i > 11) {
					g.items.add(new GameItem(i,j,1,myJellyColor));
				} else if (j < 0 || j > 7) {
					g.items.add(new GameItem(i,j,1,myJellyColor));
				}
			}
		}
	}
	
	private static void configureSimpleEmitters(GameSession g) {
		g.jellyColor = ColorInterpolator.MAP_COLOR_0;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_CLOUD,0.4f,0.4f,1f,0.15f,-0.5f,0.15f,0.5f,0.15f,0.00004f));
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_CLOUD,0.4f,0.4f,1f,0.15f,-0.5f,0.15f,0.0f,0.15f,0.00004f));
		
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN,0.4005f,0.4f,0f,0.6f));
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN,0.4005f,0.4f,0.4f,0.6f)); 
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN,0.4005f,0.4f,0.8f,0.6f));
	}
	
	private static void configureTimedSpawners(GameSession g) {
		g.jellyColor = ColorInterpolator.MAP_COLOR_0;
		
		// The three pinned emitters differ only in the eighth argument, 0, 1/3 and 2/3, which
		// spaces them evenly a third apart.
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_GREENFLUFF,0.501f,0.35f,1f,0.65f,-0.5f,0.65f,0.0f,0.65f,0.00001f));
        // pinned is set through size()-1, so it must come right after its add; adding anything
        // between the two lines would pin the wrong entry.
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_GREENFLUFF,0.501f,0.35f,1f,0.65f,-0.5f,0.65f,0.333333f,0.65f,0.00001f));
        g.animators.get(g.animators.size()-1).pinned = true;
        g.animators.add(new BubbleInfo(BubbleInfo.IMG_GREENFLUFF,0.501f,0.35f,1f,0.65f,-0.5f,0.65f,0.666667f,0.65f,0.00001f));
        g.animators.get(g.animators.size()-1).pinned = true;
		
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_GHOST,0.4f,0.7f,1f,0.3f,-0.4f,0.3f,0.5f,0.3f,0.00002f));
		
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_GRASS,0.501f,0.2f,1f,0.8f,-0.5f,0.8f,0.0f,0.8f,0.00003f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_GRASS,0.501f,0.2f,1f,0.8f,-0.5f,0.8f,0.333333f,0.8f,0.00003f));
        g.animators.get(g.animators.size()-1).pinned = true;
        g.animators.add(new BubbleInfo(BubbleInfo.IMG_GRASS,0.501f,0.2f,1f,0.8f,-0.5f,0.8f,0.666667f,0.8f,0.00003f));
        g.animators.get(g.animators.size() - 1).pinned = true;
	}
	
	private static void configureTargetEmitters(GameSession g) {
		g.jellyColor = ColorInterpolator.MAP_COLOR_0;
		
		// These four differ only in the eighth argument, 0, 0.25, 0.5 and 0.75, spacing them
		// evenly a quarter apart.
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BLUE_CLOUD,0.334f,0.35f,1f,0.65f,-0.333333f,0.65f,0.0f,0.65f,0.00001f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BLUE_CLOUD,0.334f,0.35f,1f,0.65f,-0.333333f,0.65f,0.25f,0.65f,0.00001f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BLUE_CLOUD,0.334f,0.35f,1f,0.65f,-0.333333f,0.65f,0.5f,0.65f,0.00001f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BLUE_CLOUD,0.334f,0.35f,1f,0.65f,-0.333333f,0.65f,0.75f,0.65f,0.00001f));
        g.animators.get(g.animators.size()-1).pinned = true;
		
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_GHOST,0.4f,0.7f,1f,0.3f,-0.4f,0.3f,0.5f,0.3f,0.00002f));
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_GHOST,0.4f,0.7f,1f,0.3f,-0.4f,0.3f,1.0f,0.3f,0.00002f));
		
		// This second pinned set of four uses the same quarter spacing as the set above.
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_LIGHT_BLUE_CLOUD,0.334f,0.25f,1f,0.75f,-0.333333f,0.75f,0.0f,0.75f,0.00003f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_LIGHT_BLUE_CLOUD,0.334f,0.25f,1f,0.75f,-0.333333f,0.75f,0.25f,0.75f,0.00003f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_LIGHT_BLUE_CLOUD,0.334f,0.25f,1f,0.75f,-0.333333f,0.75f,0.5f,0.75f,0.00003f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_LIGHT_BLUE_CLOUD,0.334f,0.25f,1f,0.75f,-0.333333f,0.75f,0.75f,0.75f,0.00003f));
        g.animators.get(g.animators.size()-1).pinned = true;
	}
	
	private static void configureFewTimedSpawners(GameSession g) {
		g.jellyColor = ColorInterpolator.MAP_COLOR_0;
		
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_GREENFLUFF,0.501f,0.35f,1f,0.65f,-0.5f,0.65f,0.0f,0.65f,0.000005f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_GREENFLUFF,0.501f,0.35f,1f,0.65f,-0.5f,0.65f,0.333333f,0.65f,0.000005f));
        g.animators.get(g.animators.size()-1).pinned = true;
        g.animators.add(new BubbleInfo(BubbleInfo.IMG_GREENFLUFF,0.501f,0.35f,1f,0.65f,-0.5f,0.65f,0.666667f,0.65f,0.000005f));
        g.animators.get(g.animators.size() - 1).pinned = true;
	}

	
	private static void configureRandomDrops(GameSession g) {
		g.jellyColor = ColorInterpolator.MAP_COLOR_0;
		
		for (int i = 0; i < 20; i++) {
			// With a in [0, 1), a+0.1 lies in [0.1, 1.1) and a-0.1 lies in [-0.1, 0.9), so the two
			// x values always differ by 0.2. For example, a = 0.5 gives 0.6 and 0.4.
			float a = (float)Math.random();
			float b = (float)Math.random();
			// b is passed twice, so both of those arguments share one random value per drop.
			g.animators.add(new BubbleInfo(BubbleInfo.IMG_SNOW,0.018f,0.032f,a+0.1f,-0.02f,a-0.1f,1.0f,b,b,0.00003f,true));
		}
		
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN,0.4005f,0.4f,0f,0.6f));
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN,0.4005f,0.4f,0.4f,0.6f));
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN,0.4005f,0.4f,0.8f,0.6f));
	}
	
	
	
	private static void configureDarkDrops(GameSession g) {
		g.jellyColor = ColorInterpolator.MAP_COLOR_6;
		
		for (int i = 0; i < 15; i++) {
			float a = (float)Math.random();
			float b = (float)Math.random();
			// This matches the drops in configureRandomDrops apart from the first argument, the
			// count of 15 and a last argument ten times larger, 0.0003.
			g.animators.add(new BubbleInfo(BubbleInfo.IMG_STAR,0.018f,0.032f,a+0.1f,-0.02f,a-0.1f,1f,b,b,0.0003f,true));
		}
		
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN,0.4005f,0.4f,0f,0.6f));
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN,0.4005f,0.4f,0.4f,0.6f));
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_MOUNTAIN,0.4005f,0.4f,0.8f,0.6f));
	}
	
	private static void configureSparseDrops(GameSession g) {
		g.jellyColor = ColorInterpolator.MAP_COLOR_6;
		
		for (int i = 0; i < 25; i++) {
			float a = (float)Math.random();
			float b = (float)Math.random();
			// This uses the same random layout as the other drop loops, but passes an extra
			// trailing true.
			g.animators.add(new BubbleInfo(BubbleInfo.IMG_WHITE_STAR,0.018f,0.032f,a+0.1f,-0.02f,a-0.1f,1f,b,b,0.0002f,true,true));
		}
		
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BLUE_CLOUD,0.334f,0.35f,1f,0.65f,-0.333333f,0.65f,0.0f,0.65f,0.00001f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BLUE_CLOUD,0.334f,0.35f,1f,0.65f,-0.333333f,0.65f,0.25f,0.65f,0.00001f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BLUE_CLOUD,0.334f,0.35f,1f,0.65f,-0.333333f,0.65f,0.5f,0.65f,0.00001f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BLUE_CLOUD,0.334f,0.35f,1f,0.65f,-0.333333f,0.65f,0.75f,0.65f,0.00001f));
        g.animators.get(g.animators.size()-1).pinned = true;
		
		// These two are not pinned; they pass a trailing true instead and differ only in the
		// eighth argument, 0 and 0.5.
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_SUN,0.6f,0.9f,1f,0.4f,-0.6f,0.4f,0.0f,0.7f,0.00002f,true));
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_SUN,0.6f,0.9f,1f,0.4f,-0.6f,0.4f,0.5f,0.7f,0.00002f,true));
		
		// 0.107999995f is written exactly as given; changing it to 0.108f may not give the same
		// float.
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_GHOST2,0.06f,0.107999995f,1f,0.7f,-0.6f,0.7f,0.325f,0.7f,0.00002f));
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_GHOST2,0.06f,0.107999995f,1f,0.7f,-0.6f,0.7f,0.825f,0.7f,0.00002f));
		
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_LIGHT_BLUE_CLOUD,0.334f,0.25f,1f,0.75f,-0.333333f,0.75f,0.0f,0.75f,0.00003f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_LIGHT_BLUE_CLOUD,0.334f,0.25f,1f,0.75f,-0.333333f,0.75f,0.25f,0.75f,0.00003f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_LIGHT_BLUE_CLOUD,0.334f,0.25f,1f,0.75f,-0.333333f,0.75f,0.5f,0.75f,0.00003f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_LIGHT_BLUE_CLOUD,0.334f,0.25f,1f,0.75f,-0.333333f,0.75f,0.75f,0.75f,0.00003f));
        g.animators.get(g.animators.size()-1).pinned = true;
	}
	
	private static void configureMixedEmitters(GameSession g) {
		g.jellyColor = ColorInterpolator.MAP_COLOR_7;
		
		for (int i = 0; i < 10; i++) {
			float a = (float)Math.random();
			float b = (float)Math.random();
			g.animators.add(new BubbleInfo(BubbleInfo.IMG_WHITE_STAR,0.018f,0.032f,a+0.1f,-0.02f,a-0.1f,1f,b,b,0.0003f,true));
		}
		
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BLUE_CLOUD,0.334f,0.35f,1f,0.65f,-0.333333f,0.65f,0.0f,0.65f,0.00001f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BLUE_CLOUD,0.334f,0.35f,1f,0.65f,-0.333333f,0.65f,0.25f,0.65f,0.00001f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BLUE_CLOUD,0.334f,0.35f,1f,0.65f,-0.333333f,0.65f,0.5f,0.65f,0.00001f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_BLUE_CLOUD,0.334f,0.35f,1f,0.65f,-0.333333f,0.65f,0.75f,0.65f,0.00001f));
        g.animators.get(g.animators.size()-1).pinned = true;
		
		// This uses the shorter constructor with five floats and is pinned like the emitters
		// around it.
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_SUN,0.6f,0.9f,0.2f,0.4f,0.00001f));
        g.animators.get(g.animators.size()-1).pinned = true;
		
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_LIGHT_BLUE_CLOUD,0.334f,0.3f,1f,0.7f,-0.333333f,0.7f,0.0f,0.7f,0.00002f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_LIGHT_BLUE_CLOUD,0.334f,0.3f,1f,0.7f,-0.333333f,0.7f,0.25f,0.7f,0.00002f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_LIGHT_BLUE_CLOUD,0.334f,0.3f,1f,0.7f,-0.333333f,0.7f,0.5f,0.7f,0.00002f));
        g.animators.get(g.animators.size()-1).pinned = true;
		g.animators.add(new BubbleInfo(BubbleInfo.IMG_LIGHT_BLUE_CLOUD,0.334f,0.3f,1f,0.7f,-0.333333f,0.7f,0.75f,0.7f,0.00002f));
        g.animators.get(g.animators.size()-1).pinned = true;
	}
	
	/**
	 * Removes every type 1 tile at (xx, yy), including duplicates, and leaves tiles of other types
	 * in that cell alone.
	 */
	private static void removeTiles(GameSession g, int xx, int yy) {
		for (int i = 0; i < g.items.size(); i++) {
			if (g.items.get(i).type == GameItem.TYPE_WALL && g.items.get(i).gridY == yy && g.items.get(i).gridX == xx) {
				g.items.remove(i);
				// Removing shifts the next element down to index i, so the index steps back to
				// check it instead of skipping it.
				i--;
			}
		}
	}
	
	/**
	 * Builds level levelNum into g: replaces g.items with the parsed layout, appends emitters to
	 * g.animators, sets jellyColor and adds the border tiles. Only 1 to 70 match a branch; any
	 * other number leaves g unchanged. Nothing here clears g.animators, so each call appends to
	 * whatever it already holds.
	 */
	public static void level(GameSession g, Context context, int levelNum) {
		if (levelNum == 1) {
			// Items must be assigned before setupGridTiles, because parsing replaces the whole
			// list and would drop the border tiles if it ran later.
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev999)); // import level layout
			configureFewTimedSpawners(g); // set up spawners
			// This overrides the jellyColor the configure method just set, so the value on this
			// line is the one that stays in effect.
			g.jellyColor = ColorInterpolator.MAP_COLOR_0;  // jelly color
			// The second argument is the colorId for type 1 tiles, a separate value from
			// jellyColor; across the levels it mostly cycles through 1 to 5.
			setupGridTiles(g,1);
		}
		
		if (levelNum == 2) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev101)); // import level layout
			configureSimpleEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_0;  // jelly color
			setupGridTiles(g,1);
		}
		
		if (levelNum == 3) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev417)); // import level layout
			configureBasicEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_0;  // jelly color
			setupGridTiles(g,2);
		}
		
		if (levelNum == 4) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev415)); // import level layout
			configureRandomDrops(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_0;  // jelly color
			setupGridTiles(g,5);
		}
		
		if (levelNum == 5) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev102)); // import level layout
			configureSimpleEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_0;  // jelly color
			setupGridTiles(g,1);
		}
		
		if (levelNum == 6) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev105)); // import level layout
			configureBasicEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_0;  // jelly color
			setupGridTiles(g,2);
		}
		
		if (levelNum == 7) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev103)); // import level layout
			configureRandomDrops(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_0;  // jelly color
			setupGridTiles(g,3);
		}
		
		if (levelNum == 8) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev106)); // import level layout
			configureSimpleEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_0;  // jelly color
			setupGridTiles(g,4);
		}
		
		if (levelNum == 9) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev107)); // import level layout
			configureBasicEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_0;  // jelly color
			setupGridTiles(g,5);
		}
		
		if (levelNum == 10) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev418)); // import level layout
			configureRandomDrops(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_0;  // jelly color
			setupGridTiles(g,1);
		}
		
		if (levelNum == 11) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev109)); // import level layout
			configureDarkDrops(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_1;  // jelly color
			setupGridTiles(g,2);
		}
		
		if (levelNum == 12) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev427)); // import level layout
			configureDarkDrops(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_1;  // jelly color
			setupGridTiles(g,3);
		}
		
		if (levelNum == 13) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev420)); // import level layout
			configureDarkDrops(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_1;  // jelly color
			setupGridTiles(g,4);
		}
		
		if (levelNum == 14) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev438)); // import level layout
			configureDarkDrops(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_1;  // jelly color
			setupGridTiles(g,5);
		}
		
		if (levelNum == 15) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev437)); // import level layout
			configureDarkDrops(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_1;  // jelly color
			setupGridTiles(g,1);
		}
		
		if (levelNum == 16) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev434)); // import level layout
			configureTargetEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_1;  // jelly color
			setupGridTiles(g,2);
		}
		
		if (levelNum == 17) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev114)); // import level layout
			configureDarkDrops(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_1;  // jelly color
			setupGridTiles(g,3);
		}
		
		if (levelNum == 18) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev111)); // import level layout
			configureDarkDrops(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_1;  // jelly color
			setupGridTiles(g,4);
		}
		
		if (levelNum == 19) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev426)); // import level layout
			configureDarkDrops(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_1;  // jelly color
			setupGridTiles(g,5);
		}
		
		if (levelNum == 20) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev108)); // import level layout
			configureDarkDrops(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_1;  // jelly color
			setupGridTiles(g,1);
		}
		
		if (levelNum == 21) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev113)); // import level layout
			configureRandomSprinkles(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_2;  // jelly color
			setupGridTiles(g,2);
		}
		
		if (levelNum == 22) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev213)); // import level layout
			configureRandomSprinkles(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_2;  // jelly color
			setupGridTiles(g,3);
		}
		
		if (levelNum == 23) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev112)); // import level layout
			configureRandomSprinkles(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_2;  // jelly color
			setupGridTiles(g,4);
		}
		
		if (levelNum == 24) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev115)); // import level layout
			configureRandomSprinkles(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_2;  // jelly color
			setupGridTiles(g,5);
			// This must run after setupGridTiles, since row 8 lies outside the 0 to 7 play rows
			// and its tiles only exist once the border is added. It opens columns 5 to 7 of the
			// bottom border.
			removeTiles(g,5,8);
			removeTiles(g,6,8);
			removeTiles(g,7,8);
		}
		
		if (levelNum == 25) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev116)); // import level layout
			configureRandomSprinkles(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_2;  // jelly color
			setupGridTiles(g,1);
		}
		
		if (levelNum == 26) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev117)); // import level layout
			configureRandomSprinkles(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_2;  // jelly color
			setupGridTiles(g,2);
		}
		
		if (levelNum == 27) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev118)); // import level layout
			configureRandomSprinkles(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_2;  // jelly color
			setupGridTiles(g,3);
		}
		
		if (levelNum == 28) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev119)); // import level layout
			configureRandomSprinkles(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_2;  // jelly color
			setupGridTiles(g,4);
		}
		
		if (levelNum == 29) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev120)); // import level layout
			configureRandomSprinkles(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_2;  // jelly color
			setupGridTiles(g,5);
		}
		
		if (levelNum == 30) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev121)); // import level layout
			configureRandomSprinkles(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_2;  // jelly color
			setupGridTiles(g,1);
		}
		
		if (levelNum == 31) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev122)); // import level layout
			configureTimedSpawners(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_3;  // jelly color
			setupGridTiles(g,2);
		}
		
		if (levelNum == 32) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev123)); // import level layout
			configureTimedSpawners(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_3;  // jelly color
			setupGridTiles(g,3);
		}
		
		if (levelNum == 33) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev401)); // import level layout
			configureTimedSpawners(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_3;  // jelly color
			setupGridTiles(g,4);
		}
		
		if (levelNum == 34) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev337)); // import level layout
			configureTimedSpawners(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_3;  // jelly color
			setupGridTiles(g,5);
		}
		
		if (levelNum == 35) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev125)); // import level layout
			configureTimedSpawners(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_3;  // jelly color
			setupGridTiles(g,1);
		}
		
		if (levelNum == 36) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev126)); // import level layout
			configureTimedSpawners(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_3;  // jelly color
			setupGridTiles(g,2);
		}
		
		if (levelNum == 37) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev127)); // import level layout
			configureTimedSpawners(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_3;  // jelly color
			setupGridTiles(g,3);
		}
		
		if (levelNum == 38) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev128)); // import level layout
			configureTimedSpawners(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_3;  // jelly color
			setupGridTiles(g,4);
		}
		
		if (levelNum == 39) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev129)); // import level layout
			configureTimedSpawners(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_3;  // jelly color
			setupGridTiles(g,5);
		}
		
		if (levelNum == 40) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev130)); // import level layout
			configureTimedSpawners(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_3;  // jelly color
			setupGridTiles(g,1);
		}
		
		if (levelNum == 41) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev131)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_4;  // jelly color
			setupGridTiles(g,2);
		}
		
		if (levelNum == 42) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev132)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_4;  // jelly color
			setupGridTiles(g,3);
		}
		
		if (levelNum == 43) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev133)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_4;  // jelly color
			setupGridTiles(g,4);
		}
		
		if (levelNum == 44) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev134)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_4;  // jelly color
			setupGridTiles(g,5);
		}
		
		if (levelNum == 45) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev135)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_4;  // jelly color
			setupGridTiles(g,1);
		}
		
		if (levelNum == 46) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev136)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_5;  // jelly color
			setupGridTiles(g,2);
		}
		
		if (levelNum == 47) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev137)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_5;  // jelly color
			setupGridTiles(g,3);
		}
		
		if (levelNum == 48) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev138)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_5;  // jelly color
			setupGridTiles(g,4);
		}
		
		if (levelNum == 49) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev139)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_5;  // jelly color
			setupGridTiles(g,5);
		}
		
		if (levelNum == 50) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev140)); // import level layout
			configureSparseDrops(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_5;  // jelly color
			setupGridTiles(g,1);
		}
		
		if (levelNum == 51) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev202)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_5;  // jelly color
			setupGridTiles(g,2);
		}
		
		if (levelNum == 52) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev234)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_5;  // jelly color
			setupGridTiles(g,3);
		}
		
		if (levelNum == 53) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev428)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_5;  // jelly color
			setupGridTiles(g,4);
		}
		
		if (levelNum == 54) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev331)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_6;  // jelly color
			setupGridTiles(g,5);
		}
		
		if (levelNum == 55) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev315)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_6;  // jelly color
			setupGridTiles(g,1);
		}
		
		if (levelNum == 56) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev410)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_6;  // jelly color
			setupGridTiles(g,2);
		}
		
		if (levelNum == 57) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev333)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_6;  // jelly color
			setupGridTiles(g,3);
		}
		
		if (levelNum == 58) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev235)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_6;  // jelly color
			setupGridTiles(g,4);
		}
		
		if (levelNum == 59) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev104)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_6;  // jelly color
			setupGridTiles(g,5);
		}
		
		if (levelNum == 60) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev110)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_6;  // jelly color
			setupGridTiles(g,1);
		}
		
		if (levelNum == 61) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev409)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_6;  // jelly color
			setupGridTiles(g,2);
		}
		
		if (levelNum == 62) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev217)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_6;  // jelly color
			setupGridTiles(g,3);
		}
		
		if (levelNum == 63) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev408)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_6;  // jelly color
			setupGridTiles(g,4);
		}
		
		if (levelNum == 64) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev407)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_7;  // jelly color
			setupGridTiles(g,5);
		}
		
		if (levelNum == 65) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev322)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_7;  // jelly color
			setupGridTiles(g,1);
		}
		
		if (levelNum == 66) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev334)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_7;  // jelly color
			setupGridTiles(g,2);
		}
		
		if (levelNum == 67) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev228)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_7;  // jelly color
			setupGridTiles(g,3);
		}
		
		if (levelNum == 68) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev124)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_7;  // jelly color
			setupGridTiles(g,4);
		}
		
		if (levelNum == 69) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev226)); // import level layout
			configureMixedEmitters(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_7;  // jelly color
			setupGridTiles(g,5);
		}
		
		if (levelNum == 70) {
			g.items = g.hud.parseLevel(GameUtils.readRawTextFile(context,R.raw.lev227)); // import level layout
			configureSparseDrops(g); // set up spawners
			g.jellyColor = ColorInterpolator.MAP_COLOR_7;  // jelly color
			setupGridTiles(g,1);
		}
		
	}
}
