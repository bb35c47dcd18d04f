/*
 * Steps a color toward a target color by a bounded amount per call, so that repeated calls fade
 * one into the other. The class also holds named ARGB color constants.
 */
package com.talsarel.jellynopuzzle;

import android.graphics.Color;

public class ColorInterpolator {
	
	public static final int ORANGE = 0xffcc9900;
	public static final int DARK_RED = 0xff660000;
	public static final int LIGHT_BLUE = 0xff80a0ff;
	public static final int DARK_GREEN = 0xff3d993d;
	public static final int GRAY = 0xff464646;
	public static final int PURPLE = 0xff434380;
	public static final int WHITE = 0xffffffff;
	public static final int BLACK = 0xff000000;
	public static final int LIGHT_GREEN = 0xff4ddb4d;
	public static final int DARK_BLUE = 0xff001674;
	
	public static final int MAP_COLOR_0 = LIGHT_BLUE;
	public static final int MAP_COLOR_1 = 0xff6680cc; 
	public static final int MAP_COLOR_2 = 0xff4d6099; 
	public static final int MAP_COLOR_3 = 0xff405080;
	public static final int MAP_COLOR_4 = 0xff334066;
	public static final int MAP_COLOR_5 = 0xff26304c;
	public static final int MAP_COLOR_6 = BLACK;
	public static final int MAP_COLOR_7 = DARK_RED;
	
	boolean changed = false; 
	
	/**
	 * These hold the channels of the color being built between the steps of blendColor.
	 */
	int r,g,b;
	// Moves each channel of c0 toward c1 by at most rate.
	public int blendColor(int c0,int c1,int rate) {
		// Equal inputs come back unchanged, alpha included. Every other result is built by
		// Color.rgb and so is fully opaque.
		if(c0 == c1) {
			return c0;
		}
	        // Each channel is clamped so it never passes c1's value. For LIGHT_BLUE toward BLACK
	        // at rate 20, red 128 becomes 108, green 160 becomes 140 and blue 255 becomes 235. A
	        // channel far from its target needs several calls, at most ceil(255 / rate) for the
	        // full range.
	        if(Color.red(c0) > Color.red(c1)) {
	                this.r = Color.red(c0) - rate;
	                if(this.r < Color.red(c1)) this.r = Color.red(c1);
	        } else if(Color.red(c0) < Color.red(c1)) {
	                this.r = Color.red(c0) + rate;
	                if(this.r > Color.red(c1)) this.r = Color.red(c1);
	        } else this.r = Color.red(c1);
	
	        if(Color.green(c0) > Color.green(c1)) {
	                this.g = Color.green(c0) - rate;
	                if(this.g < Color.green(c1)) this.g = Color.green(c1);
	        } else if(Color.green(c0) < Color.green(c1)) {
	                this.g = Color.green(c0) + rate;
	                if(this.g > Color.green(c1)) this.g = Color.green(c1);
	        } else this.g = Color.green(c1);
	
	        if(Color.blue(c0) > Color.blue(c1)) {
	                this.b = Color.blue(c0) - rate;
	                if(this.b < Color.blue(c1)) this.b = Color.blue(c1);
	        } else if(Color.blue(c0) < Color.blue(c1)) {
	                this.b = Color.blue(c0) + rate;
	                if(this.b > Color.blue(c1)) this.b = Color.blue(c1);
	        } else this.b = Color.blue(c1);
		
        return Color.rgb(r,g,b);
	}
}
